/*
 * Shows a store's team roster as a grid of employees by dates, with a side table of balances, and
 * lets a manager stamp shifts, leaves, unavailability or availability onto cells chosen from a
 * sliding panel. Every load goes through the loadData overloads to VolleyController.teamRoster;
 * teamRosterCallBack parses the reply into teamRosterResult, updates the period fields and redraws
 * the header, grid and panel. Cell edits change the table adapter and teamRosterResult at once,
 * then send saveRoster or saveBatchRoster and, for some failures, put the earlier cell contents
 * back. Store, period, range, sort, position filter and balance setting are held in fields and
 * partly mirrored in default SharedPreferences. When a filter is active the grid shows a filtered
 * copy, and getRealRowInFilter maps its rows back to the full data.
 */
package com.belvinor.pinshiftmanager.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.recyclerview.CellRecyclerView;
import com.evrencoskun.tableview.listener.ITableViewListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.adapter.DialogRosterLongPressAdapter;
import com.belvinor.pinshiftmanager.adapter.EmployeeAdapter;
import com.belvinor.pinshiftmanager.adapter.RosterTableAdaptor;
import com.belvinor.pinshiftmanager.adapter.RosterTableRooterAdapter;
import com.belvinor.pinshiftmanager.adapter.ShiftAdapter;
import com.belvinor.pinshiftmanager.adapter.SlidingPanelCardAdapter;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.helper.JsonHelper;
import com.belvinor.pinshiftmanager.helper.LocaleManager;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.model.BalanceSetting;
import com.belvinor.pinshiftmanager.model.Employee;
import com.belvinor.pinshiftmanager.model.Filter;
import com.belvinor.pinshiftmanager.model.LeaveType;
import com.belvinor.pinshiftmanager.model.QuickSetUpEmployee;
import com.belvinor.pinshiftmanager.model.Roster;
import com.belvinor.pinshiftmanager.model.RosterType;
import com.belvinor.pinshiftmanager.model.Shift;
import com.belvinor.pinshiftmanager.model.ShiftLeave;
import com.belvinor.pinshiftmanager.model.ShiftTimeOff;
import com.belvinor.pinshiftmanager.model.Store;
import com.belvinor.pinshiftmanager.model.TeamRosterResult;
import com.belvinor.pinshiftmanager.model.UnavaType;
import com.belvinor.pinshiftmanager.networking.VolleyController;
import com.belvinor.pinshiftmanager.view.BottomCustomSheetBuilder;
import com.belvinor.pinshiftmanager.view.CopyRostersBottomSheet;
import com.belvinor.pinshiftmanager.view.FilterDialogBuilder;
import com.belvinor.pinshiftmanager.view.SlidingPanel;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.LocalDate;

/**
 * Extends BaseActivity, whose showLoadingProgressBarWithDialog and closeProgressBarWithDialog
 * bracket many network calls here: the dialog opens before a request and is closed in that
 * request's callback or, for roster loads, by the refresh methods that run on success.
 */
public class MainRosterActivity extends BaseActivity {

    // required widgets
    TextView tv_storeName, ts_month;
    /**
     * btn_shop and shop_ll both open the same store picker, so either tap target switches the
     * shown store.
     */
    ImageButton btn_shop;
    ImageButton btn_filter;
    LinearLayout shop_ll;
    /**
     * The period buttons step to the neighbouring period using the previous and next dates carried
     * in the last response, not dates computed on the device.
     */
    ImageButton btn_next_period;
    ImageButton btn_previous_period;
    ImageButton btn_setting;
    ImageButton btn_balance_setting;
    /**
     * Wraps the grid. It is hidden in favour of emptyView whenever there is nothing to draw, and
     * pulling is enabled only while the grid's first row is fully visible.
     */
    QMUIPullRefreshLayout swipeRefreshLayout;
    TableView tableView;
    QMUIEmptyView emptyView;
    /**
     * Balance table shown beside the roster grid; its rows are kept in vertical step with the grid
     * by the two scroll listeners set up in initializeTableView.
     */
    RecyclerView viceTableView;
    RelativeLayout viceTableLayout;
    View viceColumnHeader;
    /**
     * Holds the chosen shift, leave and unavailability cards and the mode switches (availability,
     * confirm, direct confirm, trash, multi-shift) whose state decides what a cell tap does.
     */
    SlidingPanel slidingPanel;
    QMUIDialog.CheckableDialogBuilder timeRangePickerBuilder;
    QMUIDialog.CheckableDialogBuilder shopPickerBuilder;
    /**
     * One sheet serves two lists, the store's shifts or its employees; showEmployee, read when the
     * sheet shows, picks which list is loaded and which save call is used.
     */
    QMUIBottomSheet bottomSheet;
    FilterDialogBuilder filterDialogBuilder;
    QMUIDialog.CheckableDialogBuilder sortingDialogBuilder;
    QMUIDialog.CheckableDialogBuilder filterSortingPickerBuilder;

    // sliding panel views
    RelativeLayout sliding_leaves, sliding_shifts, sliding_unavas, sliding_modes;

    // required callback and listener
    private VolleyController.MyCallBack teamRosterCallBack;


    // adapters
    RosterTableAdaptor tableAdapter;
    /**
     * Draws the balance rows; it is given the same TeamRosterResult and the grid adapter, and is
     * renotified after each cell edit so totals follow the grid.
     */
    RosterTableRooterAdapter viceTableAdapter;
    /**
     * Both sheet adapters are created empty when the sheet first inflates and get fresh lists each
     * time the sheet is shown.
     */
    EmployeeAdapter employeeAdapter;
    ShiftAdapter shiftAdapter;

    // data structures
    TeamRosterResult teamRosterResult;
    /**
     * Store whose roster is shown. refreshUI overwrites it from each response and changeStore sets
     * it from the picker; its id is sent with loads, saves, confirms and removes, and many methods
     * call getId on it without a null check.
     */
    Store currentStore;
    /**
     * Balance setting chosen in BalanceSettingActivity and persisted as JSON under
     * balance_setting; wherever it is null, the balance setting from the last response is used
     * instead.
     */
    BalanceSetting currentBalanceSetting;
    /**
     * Positions selected in the filter dialog. It starts as an empty Filter so equals and
     * getSelectedPosition can be called before any selection; an empty selection means the grid
     * shows the full data.
     */
    private Filter filter = new Filter();

    /**
     * currentTimeRange is compared with the range strings from LocaleManager.getDefaultString and
     * stored under timeRange. The two dates are yyyy-MM-dd strings bounding the shown period. Both
     * sort fields are null when no sorting is chosen, and otherwise are sent to the server with
     * each load.
     */
    String currentTimeRange, currentSortBy, currentSortOrder, current_start_date, current_end_date;

    /**
     * The tutorial opens from onCreate only when both flags are false; initializeSetting always
     * sets isHavingTutor to false, so in practice hasQuickTutor from preferences decides.
     */
    private boolean isHavingTutor, hasQuickTutor;

    // bool
    boolean isEnterPrise, isShiftPanelShown, isEmployeePanelShown, isFilterShown, isPaid, showEmployee, canViewRoster, canEditRoster, canEditShift;

    /**
     * Builds the screen, then either loads the stored period or blocks it with a permission alert;
     * nothing is fetched unless the user may view rosters.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The analytics instance is obtained and its result discarded; no event is logged from
        // this class.
        FirebaseAnalytics.getInstance(this);

        // Initialization
        initializeSetting();
        // initializeSetting must run first: it finds the views and creates slidingPanel,
        // bottomSheet and swipeRefreshLayout, all of which initializeTableView's listeners and
        // scroll handlers use.
        initializeTableView();

        // With hasQuickTutor false in preferences the tutorial is started on every create, on top
        // of this screen, which keeps loading underneath.
        if (!hasQuickTutor && !isHavingTutor) {
            Intent intent = new Intent(this, TutorialActivity.class);
            startActivity(intent);
        }

        // loadData(currentTimeRange) uses the dates restored or derived in initializeSetting;
        // without the view permission the alert's dismiss opens SettingActivity and finishes this
        // activity.
        if (canViewRoster) {
            loadData(currentTimeRange);
        } else {
            DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.no_permission), view -> {
                Intent toMainPageIntent = new Intent(MainRosterActivity.this, SettingActivity.class);
                startActivity(toMainPageIntent);
                finish();
            });
        }
    }

    /**
     * Handles intents delivered to this running instance. The source_name extra holds the sender's
     * simple class name and selects the branch; an intent without it changes nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SharedPreferences.Editor sharedPrefEditor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        if (intent.hasExtra("source_name")) {
            // A custom period picked in CalendarActivity replaces both dates, is saved to
            // preferences so it survives a restart, and is loaded with the current range key.
            if (intent.getStringExtra("source_name").equals(CalendarActivity.class.getSimpleName())) {
                current_start_date = intent.getStringExtra("calendar_start_date");
                current_end_date = intent.getStringExtra("calendar_end_date");
                sharedPrefEditor.putString("current_start_date", current_start_date);
                sharedPrefEditor.putString("current_end_date", current_end_date);
                sharedPrefEditor.apply();
                loadData(currentTimeRange);
            } else if (intent.getStringExtra("source_name").equals(BalanceSettingActivity.class.getSimpleName())) {
                // The returned setting may be null; the vice adapter then falls back to the
                // setting from the last response, while currentBalanceSetting and its stored JSON
                // take the value as given.
                BalanceSetting balanceSetting = (BalanceSetting) intent.getSerializableExtra("balance_setting");
                currentBalanceSetting = balanceSetting;
                // update data
                viceTableAdapter.setBalanceSetting(balanceSetting == null ? teamRosterResult.getBalanceSetting() : balanceSetting);
                // update sharedpreference
                sharedPrefEditor.putString("balance_setting", new Gson().toJson(currentBalanceSetting));
                sharedPrefEditor.apply();
            }
        }
    }

    /**
     * Reads permissions and stored state, finds views, builds the roster callback, the sliding
     * panel listeners, the toolbar buttons and the edit bottom sheet. Listeners that edit rosters
     * are registered only with the edit permission, so for viewers those panel buttons do nothing.
     */
    @SuppressLint({"NonConstantResourceId", "ResourceType", "DefaultLocale", "NotifyDataSetChanged"})
    private void initializeSetting() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // call back
        teamRosterCallBack = (status, response) -> {
            // The raw response is wrapped once so the fail and error branches can read its action
            // and errorType fields.
            JsonHelper jHelper = new JsonHelper(response);
            switch (status) {
                case success:
                    // Parsing and drawing come before updateLocalData(true), which copies the
                    // period dates, range, store and balance setting from the new teamRosterResult
                    // into the fields later loads use.
                    doSomethingOnTeamRosterSuccess(response);
                    updateLocalData(true);
                    // Closing the dialog and ending the pull animation follow every outcome, so
                    // neither indicator stays on screen after a load.
                    closeProgressBarWithDialog();
                    swipeRefreshLayout.finishRefresh();
                    break;
                case fail:
                    closeProgressBarWithDialog();
                    swipeRefreshLayout.finishRefresh();
                    DialogHelper.ErrorMessageAlert(MainRosterActivity.this, response, null, view -> {
                        // A failure whose action field is quick_start sends the user to
                        // QuickSetupActivity once the alert is dismissed and finishes this screen;
                        // any other failure only shows the alert.
                        if (jHelper.getString("action") != null && jHelper.getString("action").equals("quick_start")) {
                            Intent intent = new Intent(MainRosterActivity.this, QuickSetupActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    break;
                case error:
                    closeProgressBarWithDialog();
                    swipeRefreshLayout.finishRefresh();
                    // auth failure while a token is stored: log the user out
                    if (jHelper.getString("errorType").equals(AuthFailureError.class.toString()) && sharedPrefs.getString("access_token", null) != null) {
                        Utils.forceLogout(MainRosterActivity.this);
                    } else {
                        // The retry reuses the period of the last response and the current store
                        // when both are known, and otherwise requests with every parameter null.
                        DialogHelper.ErrorMessageAlert(MainRosterActivity.this, null, getString(R.string.system_error_try_later), view -> loadData());
                    }
                    break;
                // Any other status hides the grid and shows an empty view whose refresh button
                // reopens the loading dialog and reloads with the current range.
                default:
                    closeProgressBarWithDialog();
                    DialogHelper.ErrorMessageAlert(MainRosterActivity.this, null, getString(R.string.system_error_try_later));
                    swipeRefreshLayout.setVisibility(View.GONE);
                    emptyView.show(false, getString(R.string.refreshTableFail), null, getString(R.string.refresh),
                            view -> {
                                showLoadingProgressBarWithDialog(MainRosterActivity.this, true, getString(R.string.loading));
                                loadData(currentTimeRange);
                            });
                    break;
            }
        };


        // Panel flags start cleared; isShiftPanelShown is then set by the bottom sheet's show
        // listener and cleared by its dismiss listener.
        isShiftPanelShown = false;
        isEmployeePanelShown = false;
        isFilterShown = false;
        isEnterPrise = sharedPrefs.getBoolean("isEnterPrise", false);
        // isPaid is the inverse of the stored isAd flag, which defaults to true, so a user with no
        // stored flag counts as unpaid.
        isPaid = !sharedPrefs.getBoolean("isAd", true);
        showEmployee = false;
        // The three permission flags come from preference keys and default to false; they gate
        // viewing, editing cells and editing the store's shifts across the activity.
        canViewRoster = sharedPrefs.getBoolean("mobile-manager-roster-view", false);
        canEditRoster = sharedPrefs.getBoolean("mobile-manager-roster-edit", false);
        canEditShift = sharedPrefs.getBoolean("mobile-manager-roster-shift-edit", false);
        // hasQuickTutor defaults to false, which makes onCreate open the tutorial.
        hasQuickTutor = sharedPrefs.getBoolean("hasQuickTutor", false);
        isHavingTutor = false;
        // View lookups must happen before any listener below refers to these fields.
        emptyView = findViewById(R.id.main_emptyView);
        swipeRefreshLayout = findViewById(R.id.main_refreshLayout);
        btn_next_period = findViewById(R.id.main_btn_next_period);
        ts_month = findViewById(R.id.main_ts_month);
        btn_previous_period = findViewById(R.id.main_btn_previous_period);
        shop_ll = findViewById(R.id.shopbtn_ll);
        btn_shop = findViewById(R.id.main_btn_store);
        btn_filter = findViewById(R.id.filter_button);
        btn_setting = findViewById(R.id.main_btn_setting);
        tv_storeName = findViewById(R.id.main_tv_store_name);
        tableView = findViewById(R.id.main_tableview);
        viceTableLayout = findViewById(R.id.main_vice_table_layout);
        viceColumnHeader = findViewById(R.id.main_vice_tableview_column_header);
        btn_balance_setting = findViewById(R.id.ib_balance_setting);
        viceTableView = findViewById(R.id.main_vice_tableview);
        // The range defaults to monthly; both dates stay null until a period has been stored,
        // which the next check handles.
        currentTimeRange = sharedPrefs.getString("timeRange", "monthly");
        current_start_date = sharedPrefs.getString("current_start_date", null);
        current_end_date = sharedPrefs.getString("current_end_date", null);
        // With no stored JSON, Gson receives null and returns null, so the balance setting from
        // the first response will be used.
        currentBalanceSetting = new Gson().fromJson(sharedPrefs.getString("balance_setting", null), BalanceSetting.class);
        // teamRosterResult is still null here, so updateLocalData(false) starts from today's date
        // and fits it to the range; for monthly, any day of a 30-day month becomes the 1st to the
        // 30th.
        if (current_start_date == null) updateLocalData(false);
        // Ads are initialised with an empty completion handler; nothing here waits for it.
        MobileAds.initialize(this, initializationStatus -> {
        });

        // Density converts the dp heights below into pixels.
        float density = getResources().getDisplayMetrics().density;
        slidingPanel = new SlidingPanel(this, findViewById(R.id.main_sliding_rl));
        slidingPanel.setUpPanel(
                new SlidingPanelCardAdapter(this, Roster.Type.shift),
                new SlidingPanelCardAdapter(this, Roster.Type.leave),
                new SlidingPanelCardAdapter(this, Roster.Type.unava));
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) slidingPanel.getSliding_rl().getLayoutParams();
        // Panel height in dp: 334 for paid editors, 102 for paid viewers, 404 for unpaid editors
        // and 172 for unpaid viewers, so unpaid layouts are 70 dp taller either way. At density
        // 2.0 an unpaid editor gets 808 px.
        lp.height = (int) ((isPaid ? (canEditRoster ? 334 : 102) : (canEditRoster ? 404 : 172)) * density);
        slidingPanel.getSliding_rl().setLayoutParams(lp);
        // The panel receives the edit permission so it can adjust its own controls for viewers.
        slidingPanel.setPermission(canEditRoster);

        sliding_modes = findViewById(R.id.sliding_layout_modes);
        sliding_shifts = findViewById(R.id.sliding_layout_shifts);
        sliding_leaves = findViewById(R.id.sliding_layout_leaves);
        sliding_unavas = findViewById(R.id.sliding_layout_unavas);
        // Switching between roster and availability mode reloads the panel's cards from the
        // current data. In availability mode the balance switch is forced off and disabled and the
        // vice table hidden; leaving it re-enables the switch but leaves the table hidden until
        // the switch is turned on again.
        slidingPanel.setOnRosterModeChangedListener(v -> {
            boolean isAvailabilityMode = slidingPanel.isAvailabilityMode();
            slidingPanel.refreshPanel(teamRosterResult);
            if (isAvailabilityMode) {
                slidingPanel.getSw_balance_on().setChecked(false);
                slidingPanel.getSw_balance_on().setEnabled(false);
                viceTableLayout.setVisibility(View.GONE);
            } else {
                slidingPanel.getSw_balance_on().setEnabled(true);
            }
            // The grid adapter gets the mode too, since it decides which cell contents are drawn,
            // and is fully redrawn.
            tableAdapter.setAvailabilityMode(isAvailabilityMode);
            tableAdapter.notifyDataSetChanged();
        });
        // Turning multi-shift mode off deactivates every card in the shift, leave and
        // unavailability adapters and resets the overtime and leave hour pickers, so no multi-mode
        // selection stays chosen.
        slidingPanel.setOnMultiShiftModeChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                slidingPanel.getShiftCardsAdapter().deactivateAll();
                slidingPanel.getShiftCardsAdapter().notifyDataSetChanged();
                slidingPanel.getHourPickerOT().setActive(false, null);
                slidingPanel.getLeaveCardsAdapter().deactivateAll();
                slidingPanel.getLeaveCardsAdapter().notifyDataSetChanged();
                slidingPanel.getLeaveHourPicker().setTimeOffActive(false, null);
                slidingPanel.getUnavaCardsAdapter().deactivateAll();
                slidingPanel.getUnavaCardsAdapter().notifyDataSetChanged();
            }
            // The panel gets the new mode after the clearing above, whichever way the switch
            // moved.
            slidingPanel.setMultiShiftMode(isChecked);
        });
        // In availability mode this switch has no effect on the vice table, which stays hidden.
        slidingPanel.setOnShowBalanceCheckedChangeListener((buttonView, isChecked) -> {
            if (!slidingPanel.isAvailabilityMode())
                viceTableLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });
        // some options depend on the user's permissions
        slidingPanel.getBtn_editShift_icon().setVisibility(canEditShift ? View.VISIBLE : View.GONE);
        // The edit-shift button opens the sheet in shift mode; isShiftPanelShown stops a second
        // open while the sheet is already showing.
        if (canEditShift) {
            slidingPanel.setOnEditShiftClickListener(v -> {
                if (!isShiftPanelShown) {
                    showEmployee = false;
                    bottomSheet.show();
                }
            });
        }
        // Confirm, remove and copy actions are wired only for users with the edit permission.
        if (canEditRoster) {
            slidingPanel.setOnConfirmShiftsClickListener(v -> {
                // Each confirm action first asks for confirmation, then confirms this kind of
                // roster for the current store between the two period dates. Success shows a toast
                // and reloads, and the reload's callback closes the dialog; failures close it and
                // show the server message or a generic error.
                View.OnClickListener onOkListener = okButton -> {
                    showLoadingProgressBarWithDialog(MainRosterActivity.this, true, getString(R.string.loading));
                    // This call passes shift as the roster kind; the leave variant below passes
                    // leave, and the confirm-all variant uses the overload without a kind.
                    VolleyController.getInstance(MainRosterActivity.this).confirmRosters(current_start_date, current_end_date,
                            currentStore.getId(), "shift", (_status, response) -> {
                                if (_status == VolleyController.MyCallBack.Status.success) {
                                    FancyToast.makeText(MainRosterActivity.this, getResources().getString(R.string.succeeded),
                                            50000, FancyToast.SUCCESS, false).show();
                                    loadData(currentTimeRange);
                                } else if (_status == VolleyController.MyCallBack.Status.fail) {
                                    closeProgressBarWithDialog();
                                    DialogHelper.ErrorMessageAlert(MainRosterActivity.this, response, null);
                                } else {
                                    closeProgressBarWithDialog();
                                    DialogHelper.ErrorMessageAlert(MainRosterActivity.this, null, getResources().getString(R.string.system_error_try_later));
                                }
                            });
                };
                DialogHelper.BottomConfirmDialog(MainRosterActivity.this, getResources().getString(R.string.confirm_shift_s_only),
                        getResources().getString(R.string.sure_to_confirm_all_shift_in_this_store_in_this_period),
                        getResources().getString(R.string.confirm), onOkListener);
            });
            // Same flow as confirming shifts, limited to leaves.
            slidingPanel.setOnConfirmLeavesClickListener(v -> {
                View.OnClickListener onOkListener = _v -> {
                    showLoadingProgressBarWithDialog(MainRosterActivity.this, true, getString(R.string.loading));
                    VolleyController.getInstance(this).confirmRosters(current_start_date, current_end_date,
                            currentStore.getId(), "leave", (_status, response) -> {
                                if (_status == VolleyController.MyCallBack.Status.success) {
                                    FancyToast.makeText(MainRosterActivity.this, getResources().getString(R.string.succeeded), 50000, FancyToast.SUCCESS, false).show();
                                    loadData(currentTimeRange);
                                } else if (_status == VolleyController.MyCallBack.Status.fail) {
                                    closeProgressBarWithDialog();
                                    DialogHelper.ErrorMessageAlert(MainRosterActivity.this, response, null);
                                } else {
                                    closeProgressBarWithDialog();
                                    DialogHelper.ErrorMessageAlert(MainRosterActivity.this, null, getResources().getString(R.string.system_error_try_later));
                                }
                            });
                };
                DialogHelper.BottomConfirmDialog(MainRosterActivity.this, getResources().getString(R.string.confirm_leave_s_only),
                        getResources().getString(R.string.sure_to_confirm_all_leave_in_this_store_in_this_period),
                        getResources().getString(R.string.confirm), onOkListener);
            });
            // Confirms every roster kind at once by calling the overload that takes no kind
            // argument.
            slidingPanel.setOnConfirmAllClickListener(v -> {
                View.OnClickListener onOkListener = _v -> {
                    showLoadingProgressBarWithDialog(MainRosterActivity.this, true, getString(R.string.loading));
                    VolleyController.getInstance(MainRosterActivity.this).confirmRosters(current_start_date, current_end_date, currentStore.getId(), (_status, response) -> {
                        if (_status == VolleyController.MyCallBack.Status.success) {
                            FancyToast.makeText(MainRosterActivity.this, getResources().getString(R.string.succeeded), 50000, FancyToast.SUCCESS, false).show();
                            loadData(currentTimeRange);
                        } else if (_status == VolleyController.MyCallBack.Status.fail) {
                            closeProgressBarWithDialog();
                            DialogHelper.ErrorMessageAlert(MainRosterActivity.this, response, null);
                        } else {
                            closeProgressBarWithDialog();
                            DialogHelper.ErrorMessageAlert(MainRosterActivity.this, null, getResources().getString(R.string.system_error_try_later));
                        }
                    });
                };
                DialogHelper.BottomConfirmDialog(MainRosterActivity.this, getResources().getString(R.string.confirm_all),
                        getResources().getString(R.string.sure_to_confirm_all_roster_in_this_store_in_this_period),
                        getResources().getString(R.string.confirm), onOkListener);
            });
            // Each remove action asks first, then removes this kind of roster for the store and
            // period. The panel's remove dialog is dismissed as soon as any response arrives,
            // whatever its status; success reloads the roster.
            slidingPanel.setOnRemoveShiftsClickListener(v -> {
                View.OnClickListener onOkListener = _v -> {
                    showLoadingProgressBarWithDialog(MainRosterActivity.this, true, getString(R.string.loading));
                    VolleyController.getInstance(MainRosterActivity.this).removeRosters(current_start_date, current_end_date,
                            currentStore.getId(), "shift", (_status, response) -> {
                                // Dismissing before the status check closes the remove dialog on
                                // failure too, leaving only the error alert.
                                slidingPanel.getDl_remove_panel().dismiss();
                                switch (_status) {
                                    case success:
                                        FancyToast.makeText(MainRosterActivity.this, getResources().getString(R.string.succeeded), 50000, FancyToast.SUCCESS, false).show();
                                        loadData(currentTimeRange);
                                        break;
                                    case fail:
                                        closeProgressBarWithDialog();
                                        DialogHelper.ErrorMessageAlert(MainRosterActivity.this, response, null);
                                        break;
                                    default:
                                        closeProgressBarWithDialog();
                                        DialogHelper.ErrorMessageAlert(MainRosterActivity.this, null, getResources().getString(R.string.system_error_try_later));
                                        break;
                                }
                            });
                };
                DialogHelper.BottomConfirmDialog(MainRosterActivity.this, getResources().getString(R.string.remove_shift_s_only),
                        getResources().getString(R.string.sure_to_remove_all_shift_in_this_store_in_this_period),
                        getResources().getString(R.string.remove), onOkListener);
            });
            // Same flow as removing shifts, for leaves.
            slidingPanel.setOnRemoveLeavesClickListener(v -> {
                View.OnClickListener onOkListener = _v -> {
                    showLoadingProgressBarWithDialog(MainRosterActivity.this, true, getString(R.string.loading));
                    VolleyController.getInstance(MainRosterActivity.this).removeRosters(current_start_date, current_end_date,
                            currentStore.getId(), "leave", (_status, response) -> {
                                slidingPanel.getDl_remove_panel().dismiss();
                                switch (_status) {
                                    case success:
                                        FancyToast.makeText(MainRosterActivity.this, getResources().getString(R.string.succeeded), 50000, FancyToast.SUCCESS, false).show();
                                        loadData(currentTimeRange);
                                        break;
                                    case fail:
                                        closeProgressBarWithDialog();
                                        DialogHelper.ErrorMessageAlert(MainRosterActivity.this, response, null);
                                        break;
                                    default:
                                        closeProgressBarWithDialog();
                                        DialogHelper.ErrorMessageAlert(MainRosterActivity.this, null, getResources().getString(R.string.system_error_try_later));
                                        break;
                                }
                            });
                };
                DialogHelper.BottomConfirmDialog(MainRosterActivity.this, getResources().getString(R.string.remove_leave_s_only),
                        getResources().getString(R.string.sure_to_remove_all_leave_in_this_store_in_this_period),
                        getResources().getString(R.string.remove), onOkListener);
            });
            // Removes availability entries, sent under the kind name ava.
            slidingPanel.setOnRemoveAvailabilitiesClickListener(v -> {
                View.OnClickListener onOkListener = _v -> {
                    showLoadingProgressBarWithDialog(MainRosterActivity.this, true, getString(R.string.loading));
                    VolleyController.getInstance(MainRosterActivity.this).removeRosters(current_start_date, current_end_date, currentStore.getId(),
                            "ava", (_status, response) -> {
                                slidingPanel.getDl_remove_panel().dismiss();
                                switch (_status) {
                                    case success:
                                        FancyToast.makeText(MainRosterActivity.this, getResources().getString(R.string.succeeded), 50000, FancyToast.SUCCESS, false).show();
                                        loadData(currentTimeRange);
                                        break;
                                    case fail:
                                        closeProgressBarWithDialog();
                                        DialogHelper.ErrorMessageAlert(MainRosterActivity.this, response, null);
                                        break;
                                    default:
                                        closeProgressBarWithDialog();
                                        DialogHelper.ErrorMessageAlert(MainRosterActivity.this, null, getResources().getString(R.string.system_error_try_later));
                                        break;
                                }
                            });
                };
                DialogHelper.BottomConfirmDialog(MainRosterActivity.this, getResources().getString(R.string.remove_availabilities_only),
                        getResources().getString(R.string.sure_to_remove_all_availability_in_this_store_in_this_period),
                        getResources().getString(R.string.remove), onOkListener);
            });
            // Removes unavailability entries, sent under the kind name unava.
            slidingPanel.setOnRemoveUnvailabilitiesClickListener(v -> {
                View.OnClickListener onOkListener = _v -> {
                    showLoadingProgressBarWithDialog(MainRosterActivity.this, true, getString(R.string.loading));
                    VolleyController.getInstance(MainRosterActivity.this).removeRosters(current_start_date, current_end_date, currentStore.getId(),
                            "unava", (_status, response) -> {
                                slidingPanel.getDl_remove_panel().dismiss();
                                switch (_status) {
                                    case success:
                                        FancyToast.makeText(MainRosterActivity.this, getResources().getString(R.string.succeeded), 50000, FancyToast.SUCCESS, false).show();
                                        loadData(currentTimeRange);
                                        break;
                                    case fail:
                                        closeProgressBarWithDialog();
                                        DialogHelper.ErrorMessageAlert(MainRosterActivity.this, response, null);
                                        break;
                                    default:
                                        closeProgressBarWithDialog();
                                        DialogHelper.ErrorMessageAlert(MainRosterActivity.this, null, getResources().getString(R.string.system_error_try_later));
                                        break;
                                }
                            });
                };
                DialogHelper.BottomConfirmDialog(MainRosterActivity.this, getResources().getString(R.string.remove_unavailabilities_only),
                        getResources().getString(R.string.sure_to_remove_all_unavailability_in_this_store_in_this_period),
                        getResources().getString(R.string.remove), onOkListener);
            });
            // Removes every roster kind for the store and period through the overload without a
            // kind.
            slidingPanel.setOnRemoveAllClickListener(v -> {
                View.OnClickListener onOkListener = _v -> {
                    showLoadingProgressBarWithDialog(MainRosterActivity.this, true, getString(R.string.loading));
                    VolleyController.getInstance(MainRosterActivity.this).removeRosters(current_start_date, current_end_date,
                            currentStore.getId(), (_status, response) -> {
                                slidingPanel.getDl_remove_panel().dismiss();
                                switch (_status) {
                                    case success:
                                        FancyToast.makeText(MainRosterActivity.this, getResources().getString(R.string.succeeded), 50000, FancyToast.SUCCESS, false).show();
                                        loadData(currentTimeRange);
                                        break;
                                    case fail:
                                        closeProgressBarWithDialog();
                                        DialogHelper.ErrorMessageAlert(MainRosterActivity.this, response, null);
                                        break;
                                    default:
                                        closeProgressBarWithDialog();
                                        DialogHelper.ErrorMessageAlert(MainRosterActivity.this, null, getResources().getString(R.string.system_error_try_later));
                                        break;
                                }
                            });
                };
                DialogHelper.BottomConfirmDialog(MainRosterActivity.this, getResources().getString(R.string.remove_all),
                        getResources().getString(R.string.sure_to_remove_all_roster_in_this_store_in_this_period),
                        getResources().getString(R.string.remove), onOkListener);
            });
            // The copy sheet is built on each tap with the current store, the shown period and the
            // next period's start date from the last response.
            slidingPanel.setOnCopyClickListener(v -> {
                CopyRostersBottomSheet copyRostersBottomSheet = new CopyRostersBottomSheet(this, currentStore);
                copyRostersBottomSheet.setCopyRange(current_start_date, current_end_date, teamRosterResult.getStrStartDateNextPeriodYmd());
                copyRostersBottomSheet.setUpAllDialog();
                // When copying finishes, the copy target range is loaded with the custom range key
                // so the copied rosters appear; currentTimeRange itself is not changed here.
                copyRostersBottomSheet.setOnFinishedListener(_copyRostersBottomSheet ->
                        loadData(_copyRostersBottomSheet.getCopyToStart(), _copyRostersBottomSheet.getCopyToEnd(), currentStore.getId(),
                                LocaleManager.getDefaultString(MainRosterActivity.this, R.string.custom), currentSortBy, currentSortOrder,
                                teamRosterCallBack, true));
                copyRostersBottomSheet.show();
            });
        }
        // Export is available to viewers too. It passes the shown period, range, store and the
        // last response's employees as JSON; store_id is -1 when no store is loaded.
        slidingPanel.setOnExportClickListener(v -> {
            Intent to_export_rosters_intent = new Intent(this, ExportActivity.class);
            to_export_rosters_intent.putExtra("store_id", currentStore != null ? currentStore.getId() : -1);
            to_export_rosters_intent.putExtra("start_date", current_start_date);
            to_export_rosters_intent.putExtra("end_date", current_end_date);
            to_export_rosters_intent.putExtra("time_range", currentTimeRange);
            to_export_rosters_intent.putExtra("employees", Utils.gson.toJson(teamRosterResult.getRostersEmployees()));
            to_export_rosters_intent.putExtra("store", currentStore);
            startActivity(to_export_rosters_intent);
        });

        // Only onRefresh acts; the two move callbacks are required by the listener interface and
        // left empty.
        swipeRefreshLayout.setOnPullListener(new QMUIPullRefreshLayout.OnPullListener() {
            @Override
            public void onMoveTarget(int offset) {

            }

            @Override
            public void onMoveRefreshView(int offset) {

            }

            @Override
            public void onRefresh() {
                // Pull to refresh reloads the period of the last response for its store and passes
                // false, so no dialog is added over the pull indicator; before any store is known
                // it falls back to loadData(currentTimeRange), which does show the dialog.
                if (teamRosterResult != null && teamRosterResult.getStore() != null) {
                    loadData(teamRosterResult.getStrStartDateCurrentYmd(), teamRosterResult.getStrEndDateCurrentYmd(), teamRosterResult.getStore().getId(),
                            currentTimeRange, currentSortBy, currentSortOrder, teamRosterCallBack, false);
                } else {
                    loadData(currentTimeRange);
                }
            }
        });
        // set onclicklisteners
        btn_shop.setOnClickListener(v -> showStorePicker());
        // The whole store row is tappable, not just its icon.
        shop_ll.setOnClickListener(v -> showStorePicker());
        // Tapping the period label opens the range picker.
        ts_month.setOnClickListener(v -> showTimeRangePicker());
        // For enterprise users the button becomes an arrow that finishes this activity; otherwise
        // it opens SettingActivity as single top. Both icons are rotated 180 degrees.
        btn_setting.setImageResource(isEnterPrise ? R.drawable.ic_arrow : R.drawable.ic_setting);
        btn_setting.setRotation(180);
        btn_setting.setOnClickListener(v -> {
            if (!isEnterPrise) {
                Intent toSetting = new Intent(MainRosterActivity.this, SettingActivity.class);
                toSetting.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(toSetting);
            } else {
                finish();
            }
        });
        // The balance screen receives the chosen setting, or the one from the last response when
        // none was chosen; its result returns through onNewIntent.
        btn_balance_setting.setOnClickListener(view -> {
            Intent toBalanceSetting = new Intent(MainRosterActivity.this, BalanceSettingActivity.class);
            toBalanceSetting.putExtra("balance_setting", currentBalanceSetting == null ? teamRosterResult.getBalanceSetting() : currentBalanceSetting);
            toBalanceSetting.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(toBalanceSetting);
        });
        // The filter icon starts unfilled and switches to filled only while positions are
        // selected.
        btn_filter.setImageResource(R.drawable.ic_filter_unfilled);
        // isFilterShown is never set true in this class, so every tap opens the filter and sorting
        // picker.
        btn_filter.setOnClickListener(v -> {
            if (!isFilterShown) {
                showFilterSortingPicker();
            }
        });
        // Moving to the previous period keeps the current store, range and sort; the tap is
        // ignored until a store is loaded, or when Utils.checkInternetConnection reports no
        // connection.
        btn_previous_period.setOnClickListener(v -> {
            if (teamRosterResult != null && currentStore != null && Utils.checkInternetConnection(this))
                loadData(teamRosterResult.getStrStartDatePrevPeriodYmd(), teamRosterResult.getStrEndDatePrevPeriodYmd(),
                        currentStore.getId(), currentTimeRange, currentSortBy,
                        currentSortOrder, teamRosterCallBack, true);
        });
        // Same as the previous-period button, using the next period dates from the last response.
        btn_next_period.setOnClickListener(v -> {
            if (teamRosterResult != null && currentStore != null && Utils.checkInternetConnection(this))
                loadData(teamRosterResult.getStrStartDateNextPeriodYmd(), teamRosterResult.getStrEndDateNextPeriodYmd(),
                        currentStore.getId(), currentTimeRange, currentSortBy,
                        currentSortOrder, teamRosterCallBack, true);
        });
        // bottom sheet for editing store shifts and employees
        bottomSheet = new BottomCustomSheetBuilder(this).setHowToInflate((bottomSheet, sheetLayout, context) -> {
            // The inflate callback builds the sheet content once. Clickable and focusable settings
            // stop touches from passing through the sheet to the grid behind it.
            sheetLayout.setClickable(true);
            sheetLayout.setFocusable(true);
            sheetLayout.setFocusableInTouchMode(true);
            sheetLayout.setBackgroundColor(context.getResources().getColor(R.color.gray_03));
            View activityMainBottomSheetPanel = LayoutInflater.from(context).inflate(R.layout.activity_main_bottom_sheet_panel, sheetLayout, false);
            ImageButton btn_save = activityMainBottomSheetPanel.findViewById(R.id.main_bottom_sheet_btn_save);
            // Both adapters are created here with empty lists; the show listener fills one of them
            // each time the sheet opens.
            shiftAdapter = new ShiftAdapter(MainRosterActivity.this, activityMainBottomSheetPanel, new ArrayList<>());
            employeeAdapter = new EmployeeAdapter(MainRosterActivity.this, activityMainBottomSheetPanel, new ArrayList<>());
            // Save sends the whole edited list, employees through saveEmpls or the current store's
            // shifts through saveShifts. Nothing is sent unless the adapter's input check passes;
            // success closes the sheet and reloads the roster, failure keeps it open with an
            // alert.
            btn_save.setOnClickListener(v -> {
                if (showEmployee) {
                    // On a failed input check no dialog is opened and nothing is sent, so the
                    // sheet simply stays as it is.
                    if (employeeAdapter.checkInputValid()) {
                        showLoadingProgressBarWithDialog(MainRosterActivity.this, true, getString(R.string.loading));
                        // fetch local data to sync the server
                        ArrayList<QuickSetUpEmployee> quickSetUpEmployees = employeeAdapter.getQuickSetUpEmployees();
                        VolleyController.getInstance(MainRosterActivity.this).saveEmpls(quickSetUpEmployees, (_status, response) -> {
                            closeProgressBarWithDialog();
                            if (_status == VolleyController.MyCallBack.Status.success) {
                                bottomSheet.dismiss();
                                loadData(currentTimeRange);
                            } else {
                                DialogHelper.ErrorMessageAlert(MainRosterActivity.this, null, getString(R.string.updateEmployeeFail));
                            }
                        });
                    }
                } else {
                    if (shiftAdapter.checkInputValid()) {
                        showLoadingProgressBarWithDialog(MainRosterActivity.this, true, getString(R.string.loading));
                        // fetch local data to sync the server
                        ArrayList<Shift> shifts = shiftAdapter.getShifts();
                        int currentStoreId = currentStore.getId();
                        VolleyController.getInstance(MainRosterActivity.this).saveShifts(currentStoreId, shifts, (_status, response) -> {
                            closeProgressBarWithDialog();
                            if (_status == VolleyController.MyCallBack.Status.success) {
                                bottomSheet.dismiss();
                                loadData(currentTimeRange);
                            } else {
                                DialogHelper.ErrorMessageAlert(MainRosterActivity.this, null, getString(R.string.updateShiftFail));
                            }
                        });
                    }
                }
            });
            // The add button and list reuse the quick setup layout ids, and serve both the
            // employee and the shift list.
            QMUIRoundButton btn_add_employee = activityMainBottomSheetPanel.findViewById(R.id.quicksetup_addEmployee_addButton);
            SwipeRecyclerView recyclerView = activityMainBottomSheetPanel.findViewById(R.id.quicksetup_addEmployee_recyclerview);
            TextView tv_swipeDownHint = activityMainBottomSheetPanel.findViewById(R.id.tv_swipeDownHint);
            tv_swipeDownHint.setText(context.getString(R.string.swipeDownCancel));
            tv_swipeDownHint.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // Swipe to dismiss is enabled so items can be removed by swiping.
            recyclerView.setItemViewSwipeEnabled(true);
            // onItemMove returns true to accept moves, while onItemDismiss removes the swiped
            // position from whichever list is active and redraws it.
            recyclerView.setOnItemMoveListener(new com.yanzhenjie.recyclerview.touch.OnItemMoveListener() {
                @Override
                public boolean onItemMove(RecyclerView.ViewHolder currentHolder, RecyclerView.ViewHolder targetHolder) {
                    return true;
                }

                @Override
                public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
                    // The layout position of the swiped holder is the index removed from the
                    // active adapter's list.
                    int position = srcHolder.getLayoutPosition();
                    if (showEmployee) {
                        employeeAdapter.removeEmployee(position);
                        employeeAdapter.notifyDataSetChanged();
                    } else {
                        shiftAdapter.removeShift(position);
                        shiftAdapter.notifyDataSetChanged();
                    }
                }
            });
            // The adapter set here reflects showEmployee at inflate time; the show listener sets
            // the right one again on every showing.
            recyclerView.setAdapter(showEmployee ? employeeAdapter : shiftAdapter);
            // Adding appends an empty entry to the active list and scrolls so the new last item is
            // visible.
            btn_add_employee.setOnClickListener(v -> {
                if (showEmployee) {
                    employeeAdapter.addEmployee();
                    recyclerView.smoothScrollToPosition(employeeAdapter.getItemCount() - 1);
                } else {
                    shiftAdapter.addShift();
                    recyclerView.smoothScrollToPosition(shiftAdapter.getItemCount() - 1);
                }
            });
            return activityMainBottomSheetPanel;
        }).setOnBottomDialogDismissListener(dialog -> isShiftPanelShown = false
        ).setAllowDrag(true).build();
        // Each showing sets the title and add-button text for the active mode and refills its list
        // from the last response.
        bottomSheet.setOnBottomSheetShowListener(() -> {
            View view = bottomSheet.getRootView();

            TextView tv_title = view.findViewById(R.id.main_bottom_sheet_tv_title);
            QMUIRoundButton btn_add_employee = view.findViewById(R.id.quicksetup_addEmployee_addButton);
            SwipeRecyclerView recyclerView = view.findViewById(R.id.quicksetup_addEmployee_recyclerview);

            btn_add_employee.setText(getResources().getString(showEmployee ? R.string.add_employee : R.string.add_new_shift));
            tv_title.setText(getResources().getString(showEmployee ? R.string.your_employees : R.string.store_shifts));


            // Employees are wrapped in new QuickSetUpEmployee objects and shifts passed through
            // the Shift constructor, so the sheet edits these objects rather than the entries of
            // teamRosterResult; the grid changes only after save and reload.
            if (showEmployee) {
                ArrayList<QuickSetUpEmployee> quickSetUpEmployees = new ArrayList<>();
                ArrayList<Employee> employees = teamRosterResult.getRostersEmployees();
                for (int i = 0; i < employees.size(); i++) {
                    Employee employee = employees.get(i);
                    QuickSetUpEmployee quickSetUpEmployee = new QuickSetUpEmployee(employee);
                    quickSetUpEmployees.add(quickSetUpEmployee);
                }
                employeeAdapter.setQuickSetUpEmployees(quickSetUpEmployees);
                recyclerView.setAdapter(employeeAdapter);
            } else {
                ArrayList<Shift> shifts = new ArrayList<>();
                ArrayList<Shift> _shifts = teamRosterResult.getShifts();
                for (int i = 0; i < _shifts.size(); i++) {
                    Shift shift = _shifts.get(i);
                    Shift _shift = new Shift(shift);
                    shifts.add(_shift);
                }
                shiftAdapter.setShifts(shifts);
                recyclerView.setAdapter(shiftAdapter);
            }
            // Set only once content is ready; the dismiss listener clears it, which lets the
            // edit-shift button open the sheet again.
            isShiftPanelShown = true;
        });
    }

    /**
     * Creates the grid and vice table over an empty TeamRosterResult, wires the cell listeners and
     * keeps the two tables scrolling together. Real data arrives later through refreshTable.
     */
    @SuppressLint("NonConstantResourceId")
    private void initializeTableView() {
        // set up all required variables
        teamRosterResult = new TeamRosterResult();
        // The third constructor argument is a click listener: paid users get the tutorial list,
        // others open the bottom sheet in employee mode unless isEmployeePanelShown is set.
        tableAdapter = new RosterTableAdaptor(this, null, null, view -> {
            if (isPaid) {
                // paid users get the tutorial list
                showTutorialList();
            } else {
                if (!isEmployeePanelShown) {
                    showEmployee = true;
                    bottomSheet.show();
                }
            }
        });
        // Remove column header of viceTable
        viceColumnHeader.setVisibility(View.INVISIBLE);

        // The vice adapter shares the same TeamRosterResult and the grid adapter, so both start
        // from one data set.
        viceTableAdapter = new RosterTableRooterAdapter(this, teamRosterResult, tableAdapter);
        tableView.setAdapter(tableAdapter);
        tableView.setTableViewListener(new ITableViewListener() {
            @Override
            public void onCellClicked(@NonNull RecyclerView.ViewHolder cellView, int column, int row) {
                // Taps need the edit permission; viewers get an alert. Header taps arrive with -1
                // indices and, like cells outside the working period, are ignored.
                if (canEditRoster) {
                    if (column != -1 && row != -1 && tableAdapter.checkInWorkingPeriod(row, column)) {
                        // in confirm mode a single click acts like a double click
                        if (slidingPanel.isConfirmMode()) {
                            // In confirm mode a single tap does the same as a double tap,
                            // promoting pending rosters of the cell.
                            onCellDoubleClicked(cellView, column, row);
                        } else if (tableAdapter.getAvailabilityMode()) {
                            // Without a range start, a tap edits one cell's availability; with one
                            // picked from the long-press menu, it edits the rectangle between that
                            // start cell and this cell, and range mode then ends.
                            if (!tableAdapter.getRangeSelectMode()) {
                                setAvailabilityOnTable(cellView, column, row);
                            } else {
                                // The stored start cell is passed first and this cell second; the
                                // range methods sort out which corner is smaller.
                                setRangeAvailabilityOnTable(tableAdapter.getSelectedModeColumn(), tableAdapter.getSelectedModeRow(), column, row);
                                tableAdapter.setRangeSelectMode(false);
                            }
                        } else {
                            // confirm mode is off, proceed to set normal shifts
                            if (!tableAdapter.getRangeSelectMode()) {
                                setRostersOnTable(cellView, column, row);
                            } else {
                                setRangeRostersOnTable(tableAdapter.getSelectedModeColumn(), tableAdapter.getSelectedModeRow(), column, row);
                                tableAdapter.setRangeSelectMode(false);
                            }
                        }
                        // The vice table is redrawn after every accepted tap so balances follow
                        // the grid.
                        viceTableAdapter.notifyDataSetChanged();
                    }
                } else {
                    DialogHelper.ErrorMessageAlert(MainRosterActivity.this, null, R.string.no_permission_to_edit);
                }

            }

            @Override
            public void onCellDoubleClicked(@NonNull RecyclerView.ViewHolder cellView, int column, int row) {
                // Double tap promotes a cell's pending rosters to confirmed, outside availability
                // mode only; availability double taps do nothing.
                if (canEditRoster) {
                    if (column != -1 && row != -1 && tableAdapter.checkInWorkingPeriod(row, column)) {
                        // The provided teamRosterResult from the selected cellView is in the context of the filtered list, therefore need to clarify
                        int realRow = getRealRowInFilter(tableAdapter.getTeamRosterResult(), row);
                        // row is an index into the grid's possibly filtered data; everything read
                        // from teamRosterResult below uses realRow, while the grid calls still use
                        // row.
                        if (!tableAdapter.getAvailabilityMode()) {
                            // The cell's date is formatted with Roster.dateFormatter, the same
                            // form every save request uses.
                            String date = teamRosterResult.getDates().get(column).getValue().format(Roster.dateFormatter);
                            int storeID = teamRosterResult.getStore().getId();
                            int employeeID = teamRosterResult.getRostersEmployees().get(realRow).getId();
                            // These lists are the cell's current confirmed and pending entries
                            // from the full data, and are reused for the rollback below.
                            ArrayList<Roster> confirmedRoster = teamRosterResult.getRostersConfirmed().get(realRow).get(column);
                            ArrayList<Roster> pendingRoster = teamRosterResult.getRostersPending().get(realRow).get(column);
                            ArrayList<Roster> copiedConfirmedRoster = new ArrayList<>();
                            ArrayList<Roster> copiedPendingRoster = new ArrayList<>();
                            // The loop puts pending entries with no store (null or 0) or the
                            // current store into the new confirmed list and sets the flag; pending
                            // entries of other stores go to the new pending list. Example: pending
                            // [A here, B elsewhere] and confirmed [C elsewhere] give confirmed [A,
                            // C] and pending [B].
                            boolean hasPendingInOtherStore = false;
                            // With currentStore null nothing is split, the flag stays false and
                            // the cell's confirmed list is sent unchanged.
                            if (pendingRoster != null && pendingRoster.size() > 0 && currentStore != null) {
                                for (int i = 0; i < pendingRoster.size(); i++) {
                                    if (pendingRoster.get(i).getStore_id() == null || pendingRoster.get(i).getStore_id() == 0 || pendingRoster.get(i).getStore_id() == currentStore.getId()) {
                                        hasPendingInOtherStore = true;
                                        copiedConfirmedRoster.add(pendingRoster.get(i));
                                    } else {
                                        copiedPendingRoster.add(pendingRoster.get(i));
                                    }
                                }
                            }
                            // Confirmed entries of other stores are carried over, so the new
                            // confirmed list keeps them alongside the promoted ones.
                            if (confirmedRoster != null && confirmedRoster.size() > 0 && currentStore != null) {
                                for (int i = 0; i < confirmedRoster.size(); i++) {
                                    if (confirmedRoster.get(i).getStore_id() != null && confirmedRoster.get(i).getStore_id() != 0 && confirmedRoster.get(i).getStore_id() != currentStore.getId()) {
                                        copiedConfirmedRoster.add(confirmedRoster.get(i));
                                    }
                                }
                            }
                            // if this roster is pendingRoster, turn it to confirmed
                            if (pendingRoster != null && !pendingRoster.isEmpty()) {
                                // Promoted entries without a date get the cell's date before they
                                // are shown and sent.
                                for (int i = 0; i < pendingRoster.size(); i++) {
                                    Roster r = pendingRoster.get(i);
                                    if (r.getDate() == null) r.setDate(date);
                                }
                                // When the flag is false no pending entry belonged here, and the
                                // confirmed list is kept as it was.
                                HashMap<String, ArrayList<Roster>> rosters = new HashMap<>();
                                rosters.put("confirmed", hasPendingInOtherStore ? copiedConfirmedRoster : confirmedRoster);
                                rosters.put("pending", copiedPendingRoster);
                                // The grid adapter is updated directly and then again through
                                // addRostersOnTable, which also writes the lists into
                                // teamRosterResult with time-off entries stripped.
                                tableAdapter.addRosters(cellView, "confirmed", rosters.get("confirmed"), row, column);
                                tableAdapter.addRosters(cellView, "pending", rosters.get("pending"), row, column);
                                addRostersOnTable(cellView, "confirmed", rosters.get("confirmed"), row, column);
                                addRostersOnTable(cellView, "pending", rosters.get("pending"), row, column);
                                tableAdapter.notifyDataSetChanged();
                                viceTableAdapter.notifyDataSetChanged();
                                // remove items from pending roster whose store_id is not in this current store because we don't allow editing rosters in other stores
                                ArrayList<Roster> _copiedPendingRoster = rosters.get("pending");
                                // Entries of other stores are removed from the pending list before
                                // sending; index i is stepped back after each removal so the next
                                // entry is not skipped. In the example above B is removed, so
                                // pending is sent empty.
                                if (_copiedPendingRoster != null) {
                                    for (int i = 0; i < _copiedPendingRoster.size(); i++) {
                                        Roster potentialRoster = _copiedPendingRoster.get(i);
                                        if (potentialRoster.getStore_id() != null && potentialRoster.getStore_id() != 0 && potentialRoster.getStore_id() != currentStore.getId()) {
                                            _copiedPendingRoster.remove(potentialRoster);
                                            i--;
                                        }
                                    }
                                }
                                // sent updated rosters to the backend
                                String[] keys = {"confirmed", "pending"};
                                // Two saveRoster requests go out, one per key, each with the same
                                // date, store and employee; they are not chained, so either may
                                // finish first.
                                for (String key : keys) {
                                    VolleyController.getInstance(MainRosterActivity.this).saveRoster(date, storeID, employeeID,
                                            key, rosters.get(key), (_status, response) -> {
                                                // On any non-success the cell is redrawn from the
                                                // lists read before the change: each kind is
                                                // re-added unless its list is empty, in which case
                                                // the kind is cleared.
                                                if (_status != VolleyController.MyCallBack.Status.success) {
                                                    // revise the change if something is wrong
                                                    if (!(confirmedRoster != null && confirmedRoster.isEmpty()))
                                                        addRostersOnTable(cellView, "confirmed", confirmedRoster, row, column);
                                                    else
                                                        removeRostersOnTable("confirmed", row, column);
                                                    // pendingRoster is not empty here, since this block
                                                    // runs only for a non-empty pending list, so the
                                                    // pending list is always re-added.
                                                    if (!pendingRoster.isEmpty())
                                                        addRostersOnTable(cellView, "pending", pendingRoster, row, column);
                                                    else
                                                        removeRostersOnTable("pending", row, column);
                                                    // A fail status shows the server's message; any
                                                    // other non-success shows a generic error.
                                                    if (_status == VolleyController.MyCallBack.Status.fail)
                                                        DialogHelper.ErrorMessageAlert(MainRosterActivity.this, response, null);
                                                    else
                                                        DialogHelper.ErrorMessageAlert(MainRosterActivity.this, null, getResources().getString(R.string.system_error_try_later));
                                                }
                                            });
                                }
                            }
                        }
                    }
                } else {
                    DialogHelper.ErrorMessageAlert(MainRosterActivity.this, null, R.string.no_permission_to_edit);
                }
            }

            @Override
            public void onCellLongPressed(@NonNull RecyclerView.ViewHolder cellView, int column, int row) {
                // Long press opens the cell details for any user inside the working period; only
                // the menu's multiselect button needs edit permission.
                if (column != -1 && row != -1 && tableAdapter.checkInWorkingPeriod(row, column)) {
                    showLongPressMenu(row, column);
                }
            }

            //region Ignored methods
            @Override
            public void onColumnHeaderClicked(@NonNull RecyclerView.ViewHolder columnHeaderView, int column) {
            }

            @Override
            public void onColumnHeaderDoubleClicked(@NonNull RecyclerView.ViewHolder columnHeaderView, int column) {
            }

            @Override
            public void onColumnHeaderLongPressed(@NonNull RecyclerView.ViewHolder columnHeaderView, int column) {
            }

            @Override
            public void onRowHeaderClicked(@NonNull RecyclerView.ViewHolder rowHeaderView, int row) {
            }

            @Override
            public void onRowHeaderDoubleClicked(@NonNull RecyclerView.ViewHolder rowHeaderView, int row) {
            }

            @Override
            public void onRowHeaderLongPressed(@NonNull RecyclerView.ViewHolder rowHeaderView, int row) {
            }
            //endregion
        });

        // Selection colours are ignored so tapping a cell does not tint its row and column.
        tableView.setIgnoreSelectionColors(true);
        // Column widths may vary with cell content.
        tableView.setHasFixedWidth(false);
        // keep the vice table scrolled along with the main table
        tableView.getCellRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Pull to refresh is enabled only while the first row is fully visible, so pulling
                // mid-list scrolls instead of reloading.
                super.onScrolled(recyclerView, dx, dy);
                // allow refresh only when user scroll to top of the tableview
                swipeRefreshLayout.setEnabled(tableView.getCellLayoutManager().findFirstCompletelyVisibleItemPosition() == 0);
                // The vice table is moved by the horizontal delta and by the gap between the two
                // vertical offsets, so it also catches up if they drifted. Example: grid at 300 px
                // and vice table at 280 px scroll the vice table by 20 px.
                CellRecyclerView cellRecyclerView = tableView.getCellRecyclerView();
                viceTableView.scrollBy(dx, cellRecyclerView.getScrolledY() - viceTableView.computeVerticalScrollOffset());
            }
        });
        // The grid starts with the empty data's dates, employees and cells so it can be drawn
        // before the first response.
        tableAdapter.setAllItems(teamRosterResult.getDates(), teamRosterResult.getRostersEmployees(), teamRosterResult.getAllRosters());
        tableAdapter.notifyDataSetChanged();

        // The vice table is a plain vertical list whose height may change with content.
        viceTableView.setHasFixedSize(false);
        viceTableView.setLayoutManager(new LinearLayoutManager(this));
        viceTableView.setAdapter(viceTableAdapter);
        viceTableView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Same refresh rule as for the grid, since either table can be the one the user
                // drags.
                swipeRefreshLayout.setEnabled(tableView.getCellLayoutManager().findFirstCompletelyVisibleItemPosition() == 0);
                CellRecyclerView cellRecyclerView = tableView.getCellRecyclerView();
                // The mirror of the grid listener: the grid is moved by the vice table's offset
                // minus its own, so scrolling either table aligns the other.
                cellRecyclerView.scrollBy(dx, viceTableView.computeVerticalScrollOffset() - cellRecyclerView.getScrolledY());
            }
        });
        viceTableAdapter.setTeamRosterResultItems(teamRosterResult);
        // A stored balance setting wins over the one inside the data, here and in refreshTable.
        viceTableAdapter.setBalanceSetting(currentBalanceSetting == null ? teamRosterResult.getBalanceSetting() : currentBalanceSetting);
    }

    /**
     * Writes the panel's chosen items onto one cell, or clears it in trash mode, updating the grid
     * first and then saving. Rosters of other stores in the cell stay on screen but are never
     * sent. A loading dialog is open until the save answers.
     */
    @SuppressLint("NonConstantResourceId")
    private void setRostersOnTable(RecyclerView.ViewHolder cellView, int column, int row) {
        // Offline, the edit is refused before anything on screen changes.
        if (!Utils.checkInternetConnection(this)) {
            closeProgressBarWithDialog();
            DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.no_internet_connection));
            return;
        }
        // DO NOTHING IF THERE IS NO CHOSEN RosterTYPE
        ArrayList<RosterType> currentChosenRosters = slidingPanel.getCurrentChosenRosters();
        // With no chosen card and trash off there is nothing to write, so only a hint is shown.
        if (currentChosenRosters.isEmpty() && !slidingPanel.isTrashMode()) {
            DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.please_select_shift_leave_trash));
            return;
        }
        // Fetch data
        // The provided teamRosterResult from the selected cellView is in the context of the filtered list, therefore need to clarify
        int realRow = getRealRowInFilter(tableAdapter.getTeamRosterResult(), row);
        // In direct confirm mode new items go straight to confirmed; otherwise they are added as
        // pending.
        String panelType = slidingPanel.isDirectConfirmMode() ? "confirmed" : "pending";
        // This default is replaced in both branches below, by the kind that was cleared or by
        // panelType.
        String rosterType = "confirmed";
        ArrayList<Roster> fullSetRosters = new ArrayList<>();
        LocalDate date = teamRosterResult.getDates().get(column).getValue();
        int storeID = teamRosterResult.getStore().getId();
        int employeeID = teamRosterResult.getRostersEmployees().get(realRow).getId();
        HashMap<String, ArrayList<Roster>> cellItems = new HashMap<>();
        ArrayList<Roster> confirmedRoster = null;
        ArrayList<Roster> pendingRoster = null;
        // The cell's current contents come from the grid adapter as a map keyed confirmed and
        // pending; an empty cell leaves both lists null.
        Object obj = tableAdapter.getCellItem(column, row);

        if (obj != null) {
            cellItems = (HashMap<String, ArrayList<Roster>>) obj;
            confirmedRoster = cellItems.get("confirmed");
            pendingRoster = cellItems.get("pending");
        }
        // Pending entries of other stores are collected so they can stay on screen while the cell
        // is rewritten.
        ArrayList<Roster> pendingRosterToBeKept = new ArrayList<>();
        showLoadingProgressBarWithDialog(this, true, getString(R.string.loading));
        // check if there is pendingRoster from some branches we don't allow to edit
        if (pendingRoster != null && pendingRoster.size() > 0 && currentStore != null) {
            // An entry counts as another store's only with a non-null, non-zero store id differing
            // from the current store; entries without a store are editable here.
            for (int i = 0; i < pendingRoster.size(); i++) {
                if (pendingRoster.get(i).getStore_id() != null && pendingRoster.get(i).getStore_id() != 0 && pendingRoster.get(i).getStore_id() != currentStore.getId()) {
                    pendingRosterToBeKept.add(pendingRoster.get(i));
                }
            }
        }
        // remove if the trash button is checked
        if (slidingPanel.isTrashMode()) {
            // Trash clears the pending kind when the cell has pending entries, and the confirmed
            // kind otherwise; removeRostersOnTable then removes only this store's or storeless
            // entries.
            if (pendingRoster != null && pendingRoster.size() > 0) {
                rosterType = "pending";
            }
            removeRostersOnTable(rosterType, row, column);
        } else {
            // The new cell list is the other stores' pending entries plus every chosen card
            // converted for this date and employee. Example: pending [X elsewhere] with a chosen
            // morning shift shows [X, morning] and sends [morning].
            fullSetRosters.addAll(pendingRosterToBeKept);
            for (int i = 0; i < currentChosenRosters.size(); i++)
                fullSetRosters.addAll(RosterTypeConverter(currentChosenRosters.get(i), date, employeeID));
            // update the table UI
            addRostersOnTable(cellView, panelType, fullSetRosters, row, column);
            // The save key follows the kind just written, pending or confirmed.
            rosterType = panelType;
        }
        // preprocessing rosters before send
        String dateString = date.format(Roster.dateFormatter);
        // In trash mode the list is still empty here, so an empty list is sent for the cleared
        // kind.
        if (currentChosenRosters.isEmpty()) fullSetRosters = new ArrayList<>();
        // Other stores' entries are dropped from the request, so only this store's rosters are
        // replaced on the server.
        fullSetRosters.removeAll(pendingRosterToBeKept);
        // in direct confirm mode, clear the pending rosters first
        if (slidingPanel.isDirectConfirmMode()) {
            // Direct confirm also clears this store's pending entries on screen and sends an empty
            // pending list, whose reply is ignored.
            removeRostersOnTable("pending", row, column);
            VolleyController.getInstance(MainRosterActivity.this).saveRoster(dateString, storeID, employeeID, "pending", new ArrayList<>(),
                    (_status, response) -> {
                        // result is ignored
                    });

        }
        // Effectively final copies let the callback restore the cell from its contents before the
        // edit.
        ArrayList<Roster> finalConfirmedRoster = confirmedRoster;
        ArrayList<Roster> finalPendingRoster = pendingRoster;
        VolleyController.getInstance(MainRosterActivity.this).saveRoster(dateString, storeID, employeeID, rosterType,
                fullSetRosters, (_status, response) -> {
                    // The dialog closes whatever the outcome; success needs no further work
                    // because the grid already shows the change.
                    closeProgressBarWithDialog();
                    // A fail status shows the server message and reloads the roster when the alert
                    // is dismissed, replacing the optimistic change.
                    if (_status == VolleyController.MyCallBack.Status.fail) {
                        DialogHelper.ErrorMessageAlert(MainRosterActivity.this, response, null, view -> loadData(currentTimeRange));
                    } else if (_status != VolleyController.MyCallBack.Status.success) {
                        // For other errors the cell is restored locally instead of reloaded.
                        DialogHelper.ErrorMessageAlert(MainRosterActivity.this, null,
                                getResources().getString(R.string.system_error_try_later));
                        // revise the change if something is wrong
                        // If we don't change the data set on this round, then we don't change anything on the data set
                        if (finalConfirmedRoster == null || finalPendingRoster == null) {
                            // When the cell had no entry map, its earlier lists are unknown, so
                            // the changed cell is left as it is.
                            return;
                        }
                        // Each branch clears both kinds and then re-adds whichever earlier lists
                        // were non-empty, so the cell ends up as it was before the tap.
                        if (finalConfirmedRoster.isEmpty() && finalPendingRoster.isEmpty()) {
                            removeRostersOnTable("confirmed", row, column);
                            removeRostersOnTable("pending", row, column);
                        } else if (finalConfirmedRoster.isEmpty()) {
                            removeRostersOnTable("confirmed", row, column);
                            removeRostersOnTable("pending", row, column);
                            addRostersOnTable(cellView, "pending", finalPendingRoster, row, column);
                        } else if (finalPendingRoster.isEmpty()) {
                            removeRostersOnTable("confirmed", row, column);
                            removeRostersOnTable("pending", row, column);
                            addRostersOnTable(cellView, "confirmed", finalConfirmedRoster, row, column);
                        } else {
                            // reset the table to refresh
                            removeRostersOnTable("confirmed", row, column);
                            removeRostersOnTable("pending", row, column);
                            addRostersOnTable(cellView, "confirmed", finalConfirmedRoster, row, column);
                            addRostersOnTable(cellView, "pending", finalPendingRoster, row, column);
                        }
                    }
                });
    }

    /**
     * Applies the chosen items, or trash, to every cell of the rectangle between two corners,
     * updating the grid per cell and sending one saveBatchRoster per row keyed by date.
     */
    private void setRangeRostersOnTable(int startColumn, int startRow, int endColumn, int endRow) {
        if (!Utils.checkInternetConnection(this)) {
            closeProgressBarWithDialog();
            DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.no_internet_connection));
            return;
        }
        // DO NOTHING IF THERE IS NO CHOSEN RosterTYPE
        ArrayList<RosterType> currentChosenRosters = slidingPanel.getCurrentChosenRosters();
        if (currentChosenRosters.isEmpty() && !slidingPanel.isTrashMode()) {
            DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.please_select_shift_leave_trash));
            return;
        }
        // show progress
        showLoadingProgressBarWithDialog(this, true, getString(R.string.loading));
        String panelType;
        HashMap<String, Object> requests = new HashMap<>();
        // Corners may come in any order, so min and max are taken and the upper bounds made
        // exclusive. Example: start column 5, row 2 and end column 3, row 4 cover rows 2 to 4 and
        // columns 3 to 5, nine cells.
        int smallRow = Math.min(startRow, endRow);
        int smallColumn = Math.min(startColumn, endColumn);
        int bigRow = Math.max(startRow, endRow) + 1;
        int bigColumn = Math.max(startColumn, endColumn) + 1;
        // Each row maps once to its real row in the full data, which gives the employee for every
        // cell of the row.
        for (int i = smallRow; i < bigRow; i++) {
            int realRowInFilter = getRealRowInFilter(tableAdapter.getTeamRosterResult(), i);
            for (int j = smallColumn; j < bigColumn; j++) {
                // panelType is reset for each cell because trash mode may change it for the
                // previous cell.
                panelType = slidingPanel.isDirectConfirmMode() ? "confirmed" : "pending";
                ArrayList<Roster> fullSetRosters = new ArrayList<>();
                LocalDate date = teamRosterResult.getDates().get(j).getValue();
                int employeeID = teamRosterResult.getRostersEmployees().get(realRowInFilter).getId();
                HashMap<String, ArrayList<Roster>> cellItems = new HashMap<>();
                ArrayList<Roster> pendingRoster = null;
                // The grid adapter's cell map supplies the current pending list; only other
                // stores' pending entries are needed from it.
                Object obj = tableAdapter.getCellItem(j, i);
                if (obj != null) {
                    cellItems = (HashMap<String, ArrayList<Roster>>) obj;
                    pendingRoster = cellItems.get("pending");
                }
                ArrayList<Roster> pendingRosterToBeKept = new ArrayList<>();
                // check if there is pendingRoster from some branches we don't allow to edit
                if (pendingRoster != null && pendingRoster.size() > 0 && currentStore != null) {
                    for (int k = 0; k < pendingRoster.size(); k++) {
                        if (pendingRoster.get(k).getStore_id() != null && pendingRoster.get(k).getStore_id() != 0 && pendingRoster.get(k).getStore_id() != currentStore.getId()) {
                            pendingRosterToBeKept.add(pendingRoster.get(k));
                        }
                    }
                }
                // remove if the trash button is checked
                if (slidingPanel.isTrashMode()) {
                    // Trash clears pending when the cell has pending entries, otherwise confirmed,
                    // and the request then carries an empty list under that key.
                    if (pendingRoster != null && pendingRoster.size() > 0) {
                        panelType = "pending";
                    } else {
                        panelType = "confirmed";
                    }
                    removeRostersOnTable(panelType, i, j);
                } else {
                    // Same merge as a single cell: other stores' pending entries stay on screen
                    // alongside the converted chosen items; there is no view holder here, so null
                    // is passed.
                    fullSetRosters.addAll(pendingRosterToBeKept);
                    for (int k = 0; k < currentChosenRosters.size(); k++)
                        fullSetRosters.addAll(RosterTypeConverter(currentChosenRosters.get(k), date, employeeID));
                    // update the table UI
                    addRostersOnTable(null, panelType, fullSetRosters, i, j);
                }
                // preprocessing rosters before send
                String dateString = date.format(Roster.dateFormatter);
                // These steps drop other stores' entries so only this store's rosters go into the
                // request.
                if (currentChosenRosters.isEmpty()) fullSetRosters = new ArrayList<>();
                fullSetRosters.removeAll(pendingRosterToBeKept);
                // convert rosters to request params
                ArrayList<Map<String, Object>> rosterParams = new ArrayList<>();
                // Each roster is turned into its request parameter map with getParams.
                for (int k = 0; k < fullSetRosters.size(); k++) {
                    Roster r = fullSetRosters.get(k);
                    rosterParams.add(r.getParams());
                }
                // Each date maps to a map from kind to parameter list; in direct confirm mode
                // pending is also sent empty and cleared on screen.
                Map<String, Object> date_request = new HashMap<>();
                date_request.put(panelType, rosterParams);
                if (slidingPanel.isDirectConfirmMode()) {
                    removeRostersOnTable("pending", i, j);
                    date_request.put("pending", new ArrayList<>());
                }
                // The date string is the key, so one entry per column is stored for the row.
                requests.put(dateString, date_request);
            }
            // Sent once per row, for that row's employee and the current store; success only
            // closes the dialog since the grid already shows the change.
            VolleyController.getInstance(this).saveBatchRoster(teamRosterResult.getRostersEmployees().get(realRowInFilter).getId(),
                    currentStore.getId(), requests, (_status, response) -> {
                        // Failures show an alert that reloads the roster on dismiss, replacing the
                        // optimistic cells.
                        if (_status == VolleyController.MyCallBack.Status.success) {
                            closeProgressBarWithDialog();
                        } else if (_status == VolleyController.MyCallBack.Status.fail) {
                            closeProgressBarWithDialog();
                            DialogHelper.ErrorMessageAlert(MainRosterActivity.this, response, null, view -> loadData(currentTimeRange));
                        } else {
                            closeProgressBarWithDialog();
                            DialogHelper.ErrorMessageAlert(MainRosterActivity.this, null, getResources().getString(R.string.system_error_try_later),
                                    view -> loadData(currentTimeRange));
                        }
                    });
        }
    }

    /**
     * Writes availability for one cell. Offline, or with nothing chosen and trash off, it returns
     * without any message; no loading dialog is used, and a failed save silently restores the
     * cell.
     */
    private void setAvailabilityOnTable(RecyclerView.ViewHolder cellView, int column, int row) {
        if (!Utils.checkInternetConnection(this)) {
            closeProgressBarWithDialog();
            return;
        }
        // DO NOTHING IF THERE IS NO CHOSEN RosterTYPE
        ArrayList<RosterType> currentChosenRosters = slidingPanel.getCurrentChosenRosters();
        // Trash mode passes this check even with no cards chosen.
        if (currentChosenRosters.isEmpty() && !slidingPanel.isTrashMode()) return;
        // Fetch data
        // The provided teamRosterResult from the selected cellView is in the context of the filtered list, therefore need to clarify
        int realRow = getRealRowInFilter(tableAdapter.getTeamRosterResult(), row);
        ArrayList<Roster> fullSetRosters = new ArrayList<>();
        LocalDate date = teamRosterResult.getDates().get(column).getValue();
        int storeID = teamRosterResult.getStore().getId();
        int employeeID = teamRosterResult.getRostersEmployees().get(realRow).getId();

        HashMap<String, ArrayList<Roster>> cellItems = new HashMap<>();
        ArrayList<Roster> avaRoster = null;
        // The cell's availability list comes from the grid adapter's map under the availability
        // key.
        Object obj = tableAdapter.getCellItem(column, row);

        if (obj != null) {
            cellItems = (HashMap<String, ArrayList<Roster>>) obj;
            avaRoster = cellItems.get("availability");
        }
        // Trash removes only this store's availability entries from the cell.
        if (slidingPanel.isTrashMode()) {
            removeRostersOnTable("availability", row, column);
        } else {
            // Chosen cards are converted to rosters for this date and employee, in the order they
            // were chosen.
            for (int i = 0; i < currentChosenRosters.size(); i++)
                fullSetRosters.addAll(RosterTypeConverter(currentChosenRosters.get(i), date, employeeID));

            // merge existing availabilities that are not replaced
            if (fullSetRosters.size() > 0 && (fullSetRosters.get(0).getType().equals(Roster.Type.shift) ||
                    fullSetRosters.get(0).getType().equals(Roster.Type.unava))) {
                // When the first new item is a shift or unavailability type, existing entries
                // whose store_shift_id and unava_type_id both differ from every new id are kept.
                // Example: existing shifts 3 and 5 with chosen shifts 5 and 7 give ids [5, 7], so
                // only shift 3 is kept.
                if (avaRoster != null) {
                    // ids mixes store shift ids and unavailability type ids, and each existing
                    // entry is checked against both of its own ids.
                    ArrayList<Integer> ids = new ArrayList<>();
                    for (int i = 0; i < fullSetRosters.size(); i++) {
                        if (fullSetRosters.get(i).getType() == Roster.Type.shift)
                            ids.add(fullSetRosters.get(i).getStore_shift_id());
                        else if (fullSetRosters.get(i).getType() == Roster.Type.unava)
                            ids.add(fullSetRosters.get(i).getUnava_type_id());
                    }
                    for (int i = 0; i < avaRoster.size(); i++) {
                        if (!ids.contains(avaRoster.get(i).getStore_shift_id()) && !ids.contains(avaRoster.get(i).getUnava_type_id()))
                            fullSetRosters.add(avaRoster.get(i));
                    }
                }
                // The merged list is sorted by getCode so the cell shows a stable order whichever
                // cards were tapped first.
                Collections.sort(fullSetRosters, (roster1, roster2) -> roster1.getCode().compareTo(roster2.getCode()));
            }

            // update the table UI
            addRostersOnTable(cellView, "availability", fullSetRosters, row, column);
        }
        // preprocessing rosters before send
        String dateString = date.format(Roster.dateFormatter);
        // Trash always sends an empty availability list, clearing the day on the server.
        if (currentChosenRosters.isEmpty()) fullSetRosters = new ArrayList<>();
        // send request to backend
        ArrayList<Roster> finalAvaRoster = avaRoster;
        // The full merged list is sent, replacing the day's availability for this store and
        // employee.
        VolleyController.getInstance(MainRosterActivity.this).saveRoster(dateString, storeID, employeeID, "availability",
                fullSetRosters, (_status, response) -> {
                    // On failure the cell goes back to the list read before the edit, or is
                    // cleared when that list was empty; no alert is shown.
                    if (_status != VolleyController.MyCallBack.Status.success) {
                        // revise the change if something is wrong
                        if (finalAvaRoster != null && finalAvaRoster.isEmpty())
                            removeRostersOnTable("availability", row, column);
                        else
                            addRostersOnTable(cellView, "availability", finalAvaRoster, row, column);
                    }
                });
    }

    /**
     * Writes availability over a rectangle of cells, sending one saveBatchRoster per row. Unlike
     * the single-cell path, each cell is replaced by the chosen items alone, without merging
     * existing availability.
     */
    private void setRangeAvailabilityOnTable(int startColumn, int startRow, int endColumn, int endRow) {
        if (!Utils.checkInternetConnection(this)) {
            closeProgressBarWithDialog();
            DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.no_internet_connection));
            return;
        }
        // DO NOTHING IF THERE IS NO CHOSEN RosterTYPE
        ArrayList<RosterType> currentChosenRosters = slidingPanel.getCurrentChosenRosters();
        if (currentChosenRosters.isEmpty() && !slidingPanel.isTrashMode()) {
            // show message
            DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.please_select_shift_leave_trash));
            return;
        }
        // show progress
        showLoadingProgressBarWithDialog(MainRosterActivity.this, true, getString(R.string.loading));
        // Fetch data
        HashMap<String, Object> requests = new HashMap<>();
        // Corners are ordered by min and max with exclusive upper bounds, as in
        // setRangeRostersOnTable.
        int smallRow = Math.min(startRow, endRow);
        int smallColumn = Math.min(startColumn, endColumn);
        int bigRow = Math.max(startRow, endRow) + 1;
        int bigColumn = Math.max(startColumn, endColumn) + 1;
        for (int i = smallRow; i < bigRow; i++) {
            int realRowInFilter = getRealRowInFilter(tableAdapter.getTeamRosterResult(), i);
            for (int j = smallColumn; j < bigColumn; j++) {
                ArrayList<Roster> fullSetRosters = new ArrayList<>();
                LocalDate date = teamRosterResult.getDates().get(j).getValue();
                int employeeID = teamRosterResult.getRostersEmployees().get(realRowInFilter).getId();
                HashMap<String, ArrayList<Roster>> cellItems = new HashMap<>();
                ArrayList<Roster> avaRoster = null;
                Object obj = tableAdapter.getCellItem(j, i);
                if (obj != null) {
                    cellItems = (HashMap<String, ArrayList<Roster>>) obj;
                    avaRoster = cellItems.get("availability");
                }
                // A cell holding another store's availability stops the whole method with an
                // alert. The check runs as the loops advance, so rows already finished have been
                // changed on screen and sent.
                if (avaRoster != null && avaRoster.size() > 0 && currentStore != null) {
                    for (int k = 0; k < avaRoster.size(); k++) {
                        if (avaRoster.get(k).getStore_id() != null && avaRoster.get(k).getStore_id() != 0 && avaRoster.get(k).getStore_id() != currentStore.getId()) {
                            DialogHelper.ErrorMessageAlert(MainRosterActivity.this, null, getResources().getString(R.string.you_cannot_delete_shift_from_other_store));
                            closeProgressBarWithDialog();
                            return;
                        }
                    }
                }
                // remove if the trash button is checked
                if (slidingPanel.isTrashMode()) {
                    // In trash mode the cell's own availability is cleared and an empty list is
                    // sent for its date.
                    removeRostersOnTable("availability", i, j);
                } else {
                    for (int k = 0; k < currentChosenRosters.size(); k++)
                        fullSetRosters.addAll(RosterTypeConverter(currentChosenRosters.get(k), date, employeeID));
                    // update the table UI
                    addRostersOnTable(null, "availability", fullSetRosters, i, j);
                }
                // preprocessing rosters before send
                String dateString = date.format(Roster.dateFormatter);
                // These steps produce the request for the date: a map with one availability key
                // holding the parameter maps.
                if (currentChosenRosters.isEmpty()) fullSetRosters = new ArrayList<>();
                // send request to backend
                ArrayList<Map<String, Object>> ava = new ArrayList<>();
                for (int k = 0; k < fullSetRosters.size(); k++) {
                    Roster r = fullSetRosters.get(k);
                    ava.add(r.getParams());
                }
                // The date string keys the request entry, one per column of the row.
                Map<String, Object> ava_request = new HashMap<>();
                ava_request.put("availability", ava);
                requests.put(dateString, ava_request);
            }
            // Sent per row for that row's employee and the current store; there is no local
            // rollback here, only an alert on failure.
            VolleyController.getInstance(this).saveBatchRoster(teamRosterResult.getRostersEmployees().get(realRowInFilter).getId(),
                    currentStore.getId(), requests, (_status, response) -> {
                        if (_status == VolleyController.MyCallBack.Status.success) {
                            closeProgressBarWithDialog();
                        } else if (_status == VolleyController.MyCallBack.Status.fail) {
                            closeProgressBarWithDialog();
                            DialogHelper.ErrorMessageAlert(MainRosterActivity.this, response, null);
                        } else {
                            closeProgressBarWithDialog();
                            DialogHelper.ErrorMessageAlert(MainRosterActivity.this, null, getResources().getString(R.string.system_error_try_later));
                        }
                    });
        }
    }

    /**
     * Puts rosters into one cell of the grid and of the full data. The caller's list is copied
     * first, so stripping time-off entries never changes it, and the same copy is shown and
     * stored.
     */
    private void addRostersOnTable(RecyclerView.ViewHolder cellView, String rosterType, ArrayList<Roster> rosters, int row, int column) {
        // work on a copy so the caller's list stays unchanged
        ArrayList<Roster> copyRosters = new ArrayList<>(rosters);
        // Time-off entries are never kept in the grid or in teamRosterResult through this method.
        removeTimeOffRoster(copyRosters);
        // Update the table UI
        tableAdapter.addRosters(cellView, rosterType, copyRosters, row, column);
        // Update the internal data structure
        // The provided teamRosterResult from the selected cellView is in the context of the filtered list, therefore need to clarify
        int realRow = getRealRowInFilter(tableAdapter.getTeamRosterResult(), row);
        // The grid uses the filtered row while the full data uses realRow; an unknown kind updates
        // only the grid.
        switch (rosterType) {
            case "confirmed":
                teamRosterResult.getRostersConfirmed().get(realRow).set(column, copyRosters);
                break;
            case "pending":
                teamRosterResult.getRostersPending().get(realRow).set(column, copyRosters);
                break;
            case "availability":
                teamRosterResult.getRostersAvailability().get(realRow).set(column, copyRosters);
                break;
        }
        // The grid is redrawn at once after every write.
        tableAdapter.notifyDataSetChanged();
    }

    /**
     * Clears one kind from a cell of the full data, removing only entries this store may edit, and
     * then redraws the grid. Needs currentStore set whenever the cell has entries.
     */
    private void removeRostersOnTable(String rosterType, int row, int column) {
        // The provided teamRosterResult from the selected cellView is in the context of the filtered list, therefore need to clarify
        int realRow = getRealRowInFilter(tableAdapter.getTeamRosterResult(), row);
        // Matches are collected first and removed afterwards, so the loop index never skips
        // entries as the list shrinks.
        ArrayList<Roster> toBeRemoved = new ArrayList<>();
        switch (rosterType) {
            case "confirmed":
                ArrayList<Roster> confirmedRoster = teamRosterResult.getRostersConfirmed().get(realRow).get(column);
                // Confirmed and pending entries count as editable when their store id is null, 0
                // or the current store's.
                for (int i = 0; i < confirmedRoster.size(); i++) {
                    if (confirmedRoster.get(i).getStore_id() == null || confirmedRoster.get(i).getStore_id() == 0 || confirmedRoster.get(i).getStore_id() == currentStore.getId()) {
                        toBeRemoved.add(confirmedRoster.get(i));
                    }
                }
                // Removal is by object, so each collected entry leaves the list once.
                for (int i = 0; i < toBeRemoved.size(); i++) {
                    confirmedRoster.remove(toBeRemoved.get(i));
                }
                break;
            case "pending":
                ArrayList<Roster> pendingRoster = teamRosterResult.getRostersPending().get(realRow).get(column);
                for (int i = 0; i < pendingRoster.size(); i++) {
                    if (pendingRoster.get(i).getStore_id() == null || pendingRoster.get(i).getStore_id() == 0 || pendingRoster.get(i).getStore_id() == currentStore.getId()) {
                        toBeRemoved.add(pendingRoster.get(i));
                    }
                }
                for (int i = 0; i < toBeRemoved.size(); i++) {
                    pendingRoster.remove(toBeRemoved.get(i));
                }
                break;
            case "availability":
                ArrayList<Roster> avaRoster = teamRosterResult.getRostersAvailability().get(realRow).get(column);
                for (int i = 0; i < avaRoster.size(); i++) {
                    // Availability is stricter: only entries whose store id is set and equals the
                    // current store's are removed; entries without a store stay.
                    if (avaRoster.get(i).getStore_id() != null && avaRoster.get(i).getStore_id() == currentStore.getId()) {
                        toBeRemoved.add(avaRoster.get(i));
                    }
                }
                for (int i = 0; i < toBeRemoved.size(); i++) {
                    avaRoster.remove(toBeRemoved.get(i));
                }
                break;
        }
        // Only teamRosterResult lists are changed here; the redraw lets the grid show the change.
        tableAdapter.notifyDataSetChanged();
    }

    /**
     * Removes in place every roster whose leave type id is one of the data's time-off ids; entries
     * without a leave type are kept.
     */
    private void removeTimeOffRoster(ArrayList<Roster> rosters) {
        // remove time off roster
        for (Iterator<Roster> iterator = rosters.iterator(); iterator.hasNext(); ) {
            Roster roster = iterator.next();
            // Removal goes through the iterator so the list can shrink during the loop without
            // skipping entries.
            if (roster.getLeave_type_id() != null && teamRosterResult.getTimeOffIDs().contains(roster.getLeave_type_id()))
                iterator.remove();
        }
    }

    /**
     * Turns one chosen panel card into rosters for a date and employee. Classes are compared
     * exactly, so any type that is not exactly one of the first three is cast to LeaveType.
     */
    private ArrayList<Roster> RosterTypeConverter(RosterType obj, LocalDate date, int employeeID) {
        ArrayList<Roster> ret = new ArrayList<>();
        // Time-off cards may yield several rosters and are tagged time_off; no store id is passed
        // for them.
        if (obj.getClass() == ShiftTimeOff.class) {
            ret.addAll(Roster.fromShiftTimeOff((ShiftTimeOff) obj, "time_off", date, employeeID));
        } else if (obj.getClass() == ShiftLeave.class) {
            // Shift leaves may also yield several rosters, and use the current store's id like the
            // unavailability and leave types below.
            ret.addAll(Roster.fromShiftLeave((ShiftLeave) obj, currentStore.getId(), date, employeeID));
        } else if (obj.getClass() == UnavaType.class) {
            ret.add(Roster.fromUnava((UnavaType) obj, currentStore.getId(), date, employeeID));
        } else {
            // LeaveType gets its meridiem from SlidingPanel
            ret.add(Roster.fromLeaveType((LeaveType) obj, null, slidingPanel.getMeridiem(),
                    currentStore.getId(), date, employeeID));
        }
        // The result is never null; callers append it to the cell's new list.
        return ret;
    }



    //region loadData
    // load data with current stored values
    private void loadData() {
        // Reloads the period of the last response for the current store with current range and
        // sort; if the period or store is missing, the request is sent with every parameter null.
        if (teamRosterResult != null && teamRosterResult.getStrStartDateCurrentYmd() != null && teamRosterResult.getStrEndDateCurrentYmd() != null && currentStore != null)
            loadData(teamRosterResult.getStrStartDateCurrentYmd(), teamRosterResult.getStrEndDateCurrentYmd(), currentStore.getId(), currentTimeRange,
                    currentSortBy, currentSortOrder, teamRosterCallBack, true);
        else loadData(null, null, null, null, null, null,
                teamRosterCallBack, true);
    }

    // load data with new timeRange
    private void loadData(String timeRange) {
        // With a range and both stored dates, loads that period for the current store, or with a
        // null store id before any store is known.
        if (timeRange != null) {
            if (current_start_date != null && current_end_date != null) {
                if (currentStore != null)
                    loadData(current_start_date, current_end_date, currentStore.getId(),
                            timeRange, currentSortBy, currentSortOrder, teamRosterCallBack, true);
                else loadData(current_start_date, current_end_date, null, timeRange,
                        currentSortBy, currentSortOrder, teamRosterCallBack, true);
                // Returning here skips the fallback below, which serves only missing dates or a
                // null range.
                return;
            }
        } else {
            // A null range shows an error and still falls through to loadData(), so a request is
            // sent anyway.
            DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.system_error_try_later));
        }
        // Used when no stored period exists, falling back to the last response's period or an
        // all-null request.
        loadData();
    }

    // load data from scratch
    private void loadData(String startDate, String endDate, Integer store_id, String timeRange, String sortBy, String sortOrder,
                          VolleyController.MyCallBack callBack, boolean showLoadingProgress) {
        // Every roster request passes through here. Offline, it closes any open dialog and alerts
        // instead of sending; otherwise it optionally opens the loading dialog.
        if (Utils.checkInternetConnection(this)) {
            if (showLoadingProgress)
                showLoadingProgressBarWithDialog(MainRosterActivity.this, true, getString(R.string.loading));
            // The reply reaches callBack, which is teamRosterCallBack in every call made from this
            // class.
            VolleyController.getInstance(this).teamRoster(startDate, endDate, store_id, timeRange, sortBy, sortOrder, callBack);
        } else {
            closeProgressBarWithDialog();
            DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.make_sure_connect_to_internet));
        }
    }
    //endregion

    //region Refresh
    private void refresh(TeamRosterResult new_teamRosterResult) {
        // refreshUI must run before refreshTable: it sets currentStore from the data, and
        // refreshTable stops when currentStore is null.
        refreshUI(new_teamRosterResult);
        refreshTable(new_teamRosterResult);
        slidingPanel.refreshPanel(new_teamRosterResult);
        closeProgressBarWithDialog();
    }

    // refresh the UI with one data set and the table with another, e.g. a filtered one
    private void refresh(TeamRosterResult new_teamRosterResultForUI, TeamRosterResult new_teamRosterResultForTable) {
        // Used while a position filter is active: header and panel draw the full data, the grid
        // the filtered copy.
        refreshUI(new_teamRosterResultForUI);
        refreshTable(new_teamRosterResultForTable);
        slidingPanel.refreshPanel(new_teamRosterResultForUI);
        closeProgressBarWithDialog();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void refreshTable(TeamRosterResult new_teamRosterResult) {
        // The grid is made visible first; each early return below hides it again behind the empty
        // view.
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        emptyView.hide();
        // teamRosterResult is assigned in initializeTableView and by each successful response, so
        // this branch is reached only if that field is null.
        if (teamRosterResult == null) {
            FancyToast.makeText(
                    this,
                    getString(R.string.refreshTableFail),
                    40000,
                    FancyToast.ERROR,
                    false).show();
            swipeRefreshLayout.setVisibility(View.GONE);
            emptyView.show(false, getString(R.string.refreshTableFail), null, getString(R.string.refresh),
                    view -> {
                        showLoadingProgressBarWithDialog(MainRosterActivity.this, true, getString(R.string.loading));
                        loadData(currentTimeRange);
                    });
            return;
        }
        // Without a store, the grid cannot be drawn; a toast and an empty view with a refresh
        // button appear instead.
        if (currentStore == null) {
            FancyToast.makeText(
                    this,
                    getString(R.string.refreshTableFail),
                    40000,
                    FancyToast.ERROR,
                    false).show();
            swipeRefreshLayout.setVisibility(View.GONE);
            emptyView.show(false, getString(R.string.refreshTableFail), null, getString(R.string.refresh),
                    view -> {
                        showLoadingProgressBarWithDialog(MainRosterActivity.this, true, getString(R.string.loading));
                        loadData(currentTimeRange);
                    });
            return;
        }
        // With no employees the empty view says so and offers a reload.
        if (new_teamRosterResult.getRostersEmployees() == null || new_teamRosterResult.getRostersEmployees().isEmpty()) {
            swipeRefreshLayout.setVisibility(View.GONE);
            emptyView.show(false, getString(R.string.noEmployee), null, getString(R.string.refresh),
                    view -> {
                        showLoadingProgressBarWithDialog(MainRosterActivity.this, true, getString(R.string.loading));
                        loadData(currentTimeRange);
                    });
            return;
        }
        // The adapter keeps this data set; getRealRowInFilter compares it with teamRosterResult to
        // decide whether rows need mapping.
        tableAdapter.setStore(currentStore);
        tableAdapter.setTeamRosterResult(new_teamRosterResult);
        List<List<HashMap<String, ArrayList<Roster>>>> allRosters = new_teamRosterResult.getAllRosters();
        // Time-off entries are stripped in place from every cell list of the new data, so the grid
        // never draws them.
        for (int i = 0; i < allRosters.size(); i++) {
            List<HashMap<String, ArrayList<Roster>>> rosters = allRosters.get(i);
            for (int j = 0; j < rosters.size(); j++) {
                HashMap<String, ArrayList<Roster>> rosterHashMap = rosters.get(j);
                for (String rosterTypeKey : rosterHashMap.keySet()) {
                    ArrayList<Roster> copyRosters = rosterHashMap.get(rosterTypeKey);
                    if (copyRosters != null)
                        removeTimeOffRoster(copyRosters);
                }
            }
        }
        // The vice header, hidden before any data, appears with the first drawn table.
        viceColumnHeader.setVisibility(View.VISIBLE);
        tableAdapter.setAllItems(new_teamRosterResult.getDates(), new_teamRosterResult.getRostersEmployees(), allRosters);
        tableAdapter.notifyDataSetChanged();
        viceTableAdapter.setTeamRosterResultItems(new_teamRosterResult);
        // A stored balance setting wins over the one in the data.
        viceTableAdapter.setBalanceSetting(currentBalanceSetting == null ? new_teamRosterResult.getBalanceSetting() : currentBalanceSetting);
        viceTableAdapter.notifyDataSetChanged();
        closeProgressBarWithDialog();
    }

    private void refreshUI(TeamRosterResult teamRosterResult) {
        // currentStore is replaced by the data's store, which may be null; the name label and
        // panel update only when a store is present.
        currentStore = teamRosterResult.getStore();
        // refresh local variable
        ts_month.setText(teamRosterResult.getStrDateCurrent());

        // The store name shown is its name_en field, not the localized name used in the store
        // picker.
        if (currentStore != null) {
            tv_storeName.setText(currentStore.getName_en());
            slidingPanel.refreshPanel(teamRosterResult);
        }
        closeProgressBarWithDialog();
    }
    //endregion

    //region Dialog Builders
    @SuppressLint("NonConstantResourceId")
    private void showFilterSortingPicker() {
        // Two options keyed 0 and 1; the selected key is parsed back to an int to open the filter
        // dialog or the sorting dialog.
        ArrayList<String> options = new ArrayList<>(Arrays.asList(getResources().getString(R.string.filter),
                getResources().getString(R.string.sorting)));
        HashMap<String, String> optionsMap = new HashMap<>();
        optionsMap.put("0", getResources().getString(R.string.filter));
        optionsMap.put("1", getResources().getString(R.string.sorting));
        String title = getResources().getString(R.string.filter_n_sorting);
        Map<String, String> textStyleMap = new HashMap<>();
        // Style values are passed as strings: centred text, the main project colour and size 18.
        textStyleMap.put("gravity", String.valueOf(Gravity.CENTER));
        textStyleMap.put("textColor", String.valueOf(getResources().getColor(R.color.project_main_color)));
        textStyleMap.put("textSize", String.valueOf(18));
        DialogHelper.BottomOptionsDialog(MainRosterActivity.this, title, null, optionsMap, options,
                null, textStyleMap, false, false,
                view -> {
                    // Other keys cannot occur since only 0 and 1 are offered.
                    int choice = Integer.parseInt(DialogHelper.getDialogOptionsSelectedOption().getKey());
                    switch (choice) {
                        case 0:
                            showFilterDialog();
                            break;
                        case 1:
                            showSortingDialog();
                            break;
                    }
                });
    }

    private void showFilterDialog() {
        // Options are the store's positions keyed by their index in that list.
        ArrayList<String> storePositions = teamRosterResult.getStore_positions();
        HashMap<String, String> oldfilteredPositionMap = new HashMap<>();
        for (int i = 0; i < storePositions.size(); ++i) {
            String position = storePositions.get(i);
            oldfilteredPositionMap.put(String.valueOf(i), position);
        }
        // Previously chosen positions are turned back into indices so they appear checked.
        // Example: positions [Cashier, Cook, Server] with filter [Server] give the preselection
        // ["2"].
        ArrayList<String> selectedPositions = filter == null ? new ArrayList<>() : filter.getSelectedPosition();
        ArrayList<Integer> selectedPositionIndex = getSelectedIndex(storePositions, selectedPositions);
        // transfer Integer to String
        String[] selectedIndex = new String[selectedPositionIndex.size()];
        // The dialog expects string keys, so each index is converted.
        for (int i = 0; i < selectedIndex.length; ++i) {
            selectedIndex[i] = String.valueOf(selectedPositionIndex.get(i));
        }

        DialogHelper.BottomOptionsDialog(this, getResources().getString(R.string.filterTitle),
                getResources().getString(R.string.filterContent), oldfilteredPositionMap, storePositions,
                selectedIndex, null, true, true, view -> {
                    // Selected keys come back as strings and are parsed into indices, then mapped
                    // back to position names.
                    Map<String, String> selectedIndexMap = DialogHelper.getSelectedOptions();
                    List<Integer> selectedIndexList = new ArrayList<>();
                    for (String index : selectedIndexMap.keySet()) {
                        selectedIndexList.add(Integer.valueOf(index));
                    }
                    // The new Filter is built from the indices against the full data's positions.
                    Filter _filter = getNewFilter(ArrayUtils.toPrimitiveArray(selectedIndexList));
                    // An unchanged selection skips the redraw; the toast below appears either way.
                    if (!filter.equals(_filter)) {
                        filter = _filter;
                        if (filter.getSelectedPosition().isEmpty()) {
                            btn_filter.setImageResource(R.drawable.ic_filter_unfilled);
                        } else {
                            btn_filter.setImageResource(R.drawable.ic_filter_filled);
                        }
                        // The grid redraws from a filtered copy of the full data while
                        // teamRosterResult keeps every employee, so no request is needed.
                        refreshTable(new TeamRosterResult(teamRosterResult, filter));
                    }
                    FancyToast.makeText(this, getResources().getString(R.string.filtered), 40000, FancyToast.SUCCESS, false).show();
                });
    }

    private ArrayList<Integer> getSelectedIndex(ArrayList<String> oldPositions, ArrayList<String> selectedPositions) {
        // Indices follow the order of oldPositions; selected names missing from it are ignored.
        ArrayList<Integer> selectedIndex = new ArrayList<>();
        for (int i = 0; i < oldPositions.size(); ++i) {
            if (selectedPositions.contains(oldPositions.get(i)))
                selectedIndex.add(i);
        }
        return selectedIndex;
    }

    private Filter getNewFilter(int[] selectedIndex) {
        // Each index must be valid for the current data's store positions.
        ArrayList<String> selectedPosition = new ArrayList<>();
        for (int index : selectedIndex) {
            selectedPosition.add(teamRosterResult.getStore_positions().get(index));
        }
        return new Filter(selectedPosition);
    }

    /**
     * Maps a row of the possibly filtered grid data to its row in the full data by employee id.
     * When the grid shows the full data itself, the row is returned unchanged. Example: filtered
     * [employee 7, employee 9], full [3, 7, 9]; row 1 is employee 9, full row 2.
     */
    private int getRealRowInFilter(TeamRosterResult filteredTeamRosterResult, int row) {
        // corner case
        if (filteredTeamRosterResult.equals(teamRosterResult)) return row;
        // The provided teamRosterResult from the selected cellView is in the context of the filtered list, therefore need to clarify
        int targetEmployeeId = filteredTeamRosterResult.getRostersEmployees().get(row).getId();
        // Stays -1 when no employee of the full data has that id.
        int realRow = -1;
        // The first employee with a matching id wins.
        for (int i = 0; i < teamRosterResult.getRostersEmployees().size(); ++i) {
            Employee employee = teamRosterResult.getRostersEmployees().get(i);
            if (employee.getId() == targetEmployeeId) {
                realRow = teamRosterResult.getRostersEmployees().indexOf(employee);
                break;
            }
        }
        return realRow;
    }

    private void showSortingDialog() {

        // Three parallel arrays describe the same seven options by index: label, sort field and
        // sort order.
        String[] options = {
                getResources().getString(R.string.display_name) + "(" + getResources().getString(R.string.order_ascending) + ")",
                getResources().getString(R.string.display_name) + "(" + getResources().getString(R.string.order_descending) + ")",
                getResources().getString(R.string.position) + "(" + getResources().getString(R.string.order_ascending) + ")",
                getResources().getString(R.string.position) + "(" + getResources().getString(R.string.order_descending) + ")",
                getResources().getString(R.string.job_nature) + "(" + getResources().getString(R.string.order_ascending) + ")",
                getResources().getString(R.string.job_nature) + "(" + getResources().getString(R.string.order_descending) + ")",
                getResources().getString(R.string.no_sorting)
        };
        // The last option's field and order are the text null, which stands for no sorting.
        String[] sort_bys = {
                "employee_name",
                "employee_name",
                "position",
                "position",
                "job_nature",
                "job_nature",
                "null"
        };
        String[] sort_orders = {
                "asc",
                "desc",
                "asc",
                "desc",
                "asc",
                "desc",
                "null"
        };
        // Keys are the field and order joined by a space, for example position desc, and are split
        // back on selection.
        ArrayList<String> sortingOptions = new ArrayList<>();
        Collections.addAll(sortingOptions, options);
        HashMap<String, String> sortingOptionsMap = new HashMap<>();
        for (int i = 0; i < options.length; ++i) {
            String option = options[i];
            sortingOptionsMap.put(sort_bys[i] + " " + sort_orders[i], option);
        }

        // get selected index
        String selectedOption;
        // The preselected key matches the current sort; when both fields are null, the no-sorting
        // key null null is selected.
        String[] selectedOptionsArray = new String[1];
        for (int i = 0; i < sort_bys.length; ++i) {
            String sort_by = sort_bys[i];
            String sort_order = sort_orders[i];
            if (sort_by.equals(currentSortBy) && sort_order.equals(currentSortOrder)) {
                selectedOption = sort_by + " " + sort_order;
                selectedOptionsArray[0] = selectedOption;
                break;
            } else if (sort_by.equals("null") && currentSortBy == null && sort_order.equals("null") && currentSortOrder == null) {
                selectedOption = sort_by + " " + sort_order;
                selectedOptionsArray[0] = selectedOption;
                break;
            }
        }

        // Single choice, with the current option checked.
        DialogHelper.BottomOptionsDialog(this, getResources().getString(R.string.sorting), null, sortingOptionsMap, sortingOptions,
                selectedOptionsArray, null, true, false,
                view -> {
                    // The key splits at the space into field and order.
                    Map.Entry<String, String> selection = DialogHelper.getDialogOptionsSelectedOption();
                    String _sort_by = selection.getKey().split(" ")[0];
                    String _sort_order = selection.getKey().split(" ")[1];
                    // Picking the already active option changes nothing and sends no request.
                    if (_sort_by.equals(currentSortBy) && _sort_order.equals(currentSortOrder))
                        return;
                    else if (_sort_by.equals("null") && currentSortBy == null && _sort_order.equals("null") && currentSortOrder == null)
                        return;
                    // The no-sorting option sets both fields to null, which the requests then send
                    // as null.
                    if (_sort_by.equals("null") || _sort_order.equals("null")) {
                        currentSortBy = null;
                        currentSortOrder = null;
                    } else {
                        currentSortBy = _sort_by;
                        currentSortOrder = _sort_order;
                    }
                    // Sorting is done by the server, so a new sort reloads the roster with the
                    // current range.
                    loadData(currentTimeRange);
                });
    }

    private void showLongPressMenu(int row, int column) {

        // Builds a full-width dialog pinned to the bottom that previews one cell's confirmed,
        // pending, available and unavailable entries.
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_roster_long_press_options);
        dialog.show();

        // Layout and gravity are applied after show, when the window exists with its content.
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        // The readable date comes from the cell's formatted date string.
        String fullDate = teamRosterResult.getDates().get(column).getValue().format(Roster.dateFormatter);
        String date = Utils.codeDateStringToReadDateString(this, fullDate);

        // Employee and cell lists are read from the full data at the mapped row, as the grid may
        // show a filtered copy.
        Employee employee = teamRosterResult.getRostersEmployees().get(getRealRowInFilter(tableAdapter.getTeamRosterResult(), row));
        ArrayList<Roster> tmpConfirmedRosters = teamRosterResult.getRostersConfirmed().get(getRealRowInFilter(tableAdapter.getTeamRosterResult(), row)).get(column);
        DialogRosterLongPressAdapter confirmedDialogRosterLongPressAdapter = new DialogRosterLongPressAdapter(currentStore, teamRosterResult.getStores(), "confirmed", tmpConfirmedRosters, teamRosterResult.isAllowCrossStoreRosterView());
        ArrayList<Roster> tmpPendingRosters = teamRosterResult.getRostersPending().get(getRealRowInFilter(tableAdapter.getTeamRosterResult(), row)).get(column);
        DialogRosterLongPressAdapter pendingDialogRosterLongPressAdapter = new DialogRosterLongPressAdapter(currentStore, teamRosterResult.getStores(), "pending", tmpPendingRosters, teamRosterResult.isAllowCrossStoreRosterView());
        ArrayList<Roster> tmpAvaRosters = teamRosterResult.getRostersAvailability().get(getRealRowInFilter(tableAdapter.getTeamRosterResult(), row)).get(column);
        ArrayList<Roster> filteredAvaRosters = new ArrayList<>();
        ArrayList<Roster> filteredUnavaRosters = new ArrayList<>();
        // Availability entries are split by is_unava: a non-null, non-zero value marks
        // unavailability, everything else counts as available. Null entries are skipped.
        for (int i = 0; i < tmpAvaRosters.size(); ++i) {
            if (tmpAvaRosters.get(i) == null) continue;
            if (tmpAvaRosters.get(i).getIs_unava() != null &&
                    ((tmpAvaRosters.get(i).getIs_unava() != null) && tmpAvaRosters.get(i).getIs_unava() != 0)) {
                filteredUnavaRosters.add(tmpAvaRosters.get(i));
            } else {
                filteredAvaRosters.add(tmpAvaRosters.get(i));
            }
        }
        // Both split lists go to adapters of the availability kind.
        DialogRosterLongPressAdapter avaDialogRosterLongPressAdapter = new DialogRosterLongPressAdapter(currentStore, teamRosterResult.getStores(), "availability", filteredAvaRosters, teamRosterResult.isAllowCrossStoreRosterView());
        DialogRosterLongPressAdapter unavaDialogRosterLongPressAdapter = new DialogRosterLongPressAdapter(currentStore, teamRosterResult.getStores(), "availability", filteredUnavaRosters, teamRosterResult.isAllowCrossStoreRosterView());
        // find views
        TextView firstLine = dialog.findViewById(R.id.tv_dialog_roster_availability_long_press_options_preview_employee_name);
        TextView secondLine = dialog.findViewById(R.id.tv_dialog_roster_availability_long_press_options_preview_date);
        RecyclerView confirmedRecyclerView = dialog.findViewById(R.id.rv_dialog_roster_availability_long_press_options_preview_confirmed);
        RecyclerView pendingRecyclerView = dialog.findViewById(R.id.rv_dialog_roster_availability_long_press_options_preview_pending);
        RecyclerView avaRecyclerView = dialog.findViewById(R.id.rv_dialog_roster_availability_long_press_options_preview_avas);
        RecyclerView unavaRecyclerView = dialog.findViewById(R.id.rv_dialog_roster_availability_long_press_options_preview_unavas);
        TextView thirdLine = dialog.findViewById(R.id.tv_dialog_roster_availability_long_press_options_preview_summary);
        Button btn_options_multiselect = dialog.findViewById(R.id.btn_dialog_roster_availability_long_press_options_multiselect);
        Button btn_options_back = dialog.findViewById(R.id.btn_dialog_roster_availability_long_press_options_back);
        // set params
        int screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        // 40 dp of padding on each side and 70 dp per item set how many items fit across.
        int paddingPx = (int) (40 * (getApplicationContext().getResources().getDisplayMetrics().density));
        int heightOfItem = (int) (72 * (getApplicationContext().getResources().getDisplayMetrics().density));
        int widthOfItem = (int) (70 * (getApplicationContext().getResources().getDisplayMetrics().density));
        // Column count is the usable width divided by the item width, rounded down. Example: 1080
        // px at density 2.75 gives padding 110 and item 192, so (1080 - 220) / 192 = 4 columns.
        int numOfItems = (screenWidth - (2 * paddingPx)) / widthOfItem;
        // set grid layout manager
        GridLayoutManager confirmedLayoutManager = new GridLayoutManager(this, numOfItems, LinearLayoutManager.VERTICAL, false);
        GridLayoutManager pendingLayoutManager = new GridLayoutManager(this, numOfItems, LinearLayoutManager.VERTICAL, false);
        GridLayoutManager avaLayoutManager = new GridLayoutManager(this, numOfItems, LinearLayoutManager.VERTICAL, false);
        GridLayoutManager unavaLayoutManager = new GridLayoutManager(this, numOfItems, LinearLayoutManager.VERTICAL, false);
        // calculate recyclerView height fit for the showed rosters
        int confirmedRows = (confirmedDialogRosterLongPressAdapter.getItemCount() / numOfItems) + 1;
        // Rows are item count divided by columns, plus one, so an empty list still gets one row
        // and an exact multiple gets a spare one. Example: 5 items in 4 columns give 2 rows.
        int pendingRows = (pendingDialogRosterLongPressAdapter.getItemCount() / numOfItems) + 1;
        int avaRows = (avaDialogRosterLongPressAdapter.getItemCount() / numOfItems) + 1;
        int unavaRows = (unavaDialogRosterLongPressAdapter.getItemCount() / numOfItems) + 1;
        // Heights use the item width per row plus 2 dp, and are raised to at least one 72 dp item
        // height when applied. Example at density 2.75: 2 rows give 389 px.
        int confirmedRecyclerViewHeight = (confirmedRows * widthOfItem) + (int) (2 * (getApplicationContext().getResources().getDisplayMetrics().density));
        int pendingRecyclerViewHeight = (pendingRows * widthOfItem) + (int) (2 * (getApplicationContext().getResources().getDisplayMetrics().density));
        int avaRecyclerViewHeight = (avaRows * widthOfItem) + (int) (2 * (getApplicationContext().getResources().getDisplayMetrics().density));
        int unavaRecyclerViewHeight = (unavaRows * widthOfItem) + (int) (2 * (getApplicationContext().getResources().getDisplayMetrics().density));
        // set recyclerView height, adapter, and layout manager
        confirmedRecyclerView.setMinimumHeight(Math.max(confirmedRecyclerViewHeight, heightOfItem));
        confirmedRecyclerView.setLayoutManager(confirmedLayoutManager);
        confirmedRecyclerView.setAdapter(confirmedDialogRosterLongPressAdapter);
        pendingRecyclerView.setMinimumHeight(Math.max(pendingRecyclerViewHeight, heightOfItem));
        pendingRecyclerView.setLayoutManager(pendingLayoutManager);
        pendingRecyclerView.setAdapter(pendingDialogRosterLongPressAdapter);
        avaRecyclerView.setMinimumHeight(Math.max(avaRecyclerViewHeight, heightOfItem));
        avaRecyclerView.setLayoutManager(avaLayoutManager);
        avaRecyclerView.setAdapter(avaDialogRosterLongPressAdapter);
        unavaRecyclerView.setMinimumHeight(Math.max(unavaRecyclerViewHeight, heightOfItem));
        unavaRecyclerView.setLayoutManager(unavaLayoutManager);
        unavaRecyclerView.setAdapter(unavaDialogRosterLongPressAdapter);
        // set text
        String thirdLineText = confirmedDialogRosterLongPressAdapter.getItemCount() + " " + getResources().getString(R.string.confirmed_roster) + ", " +
                pendingDialogRosterLongPressAdapter.getItemCount() + " " + getResources().getString(R.string.pending_roster) + ", " +
                avaDialogRosterLongPressAdapter.getItemCount() + " " + getResources().getString(R.string.available_roster) + ", " +
                unavaDialogRosterLongPressAdapter.getItemCount() + " " + getResources().getString(R.string.unavailable_roster);
        // Header lines show the employee's display name, the date and a count of each kind.
        firstLine.setText(employee.getDisplay_name());
        secondLine.setText(date);
        thirdLine.setText(thirdLineText);

        // load buttons
        btn_options_multiselect.setVisibility(canEditRoster ? View.VISIBLE : View.GONE);
        // The multiselect button only appears for editors.
        if (canEditRoster) {
            btn_options_multiselect.setOnClickListener(view -> {
                // quit when clicking multiselect
                dialog.dismiss();
                FancyToast.makeText(this, getResources().getString(R.string.please_select_end_date), 40000, FancyToast.INFO, false).show();
                // The tapped cell becomes the range start; the next cell tap in onCellClicked uses
                // it as one corner and then ends range mode.
                tableAdapter.setRangeSelectMode(true);
                tableAdapter.setSelectedModeColumn(column);
                tableAdapter.setSelectedModeRow(row);
                // A 500 ms vibration confirms that range selection has begun.
                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                v.vibrate(500);
            });
        }
        // Back only closes the dialog.
        btn_options_back.setOnClickListener(view -> dialog.dismiss());
    }

    private void showTutorialList() {
        // Shows six tutorial entries as a transparent, untitled dialog that closes on an outside
        // touch.
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.view_list_tutorials);
        dialog.show();

        // layout
        LinearLayoutCompat ll_add_staff = dialog.findViewById(R.id.ll_activity_setting_assign_shift);
        LinearLayoutCompat ll_assign_shift = dialog.findViewById(R.id.ll_activity_setting_assign_leave);
        LinearLayoutCompat ll_copy_roster = dialog.findViewById(R.id.ll_activity_setting_copy_roster);
        LinearLayoutCompat ll_confirm_mode = dialog.findViewById(R.id.ll_activity_setting_confirm_mode);
        LinearLayoutCompat ll_availability = dialog.findViewById(R.id.ll_activity_setting_availability);
        LinearLayoutCompat ll_remove_mode = dialog.findViewById(R.id.ll_activity_setting_remove_mode);

        // Each entry opens TutorialActivity with its own tutorial_num, 0 to 5.
        ll_add_staff.setOnClickListener(view -> showTutorial(0));
        ll_assign_shift.setOnClickListener(view -> showTutorial(1));
        ll_copy_roster.setOnClickListener(view -> showTutorial(2));
        ll_confirm_mode.setOnClickListener(view -> showTutorial(3));
        ll_availability.setOnClickListener(view -> showTutorial(4));
        ll_remove_mode.setOnClickListener(view -> showTutorial(5));
    }

    private void showTutorial(int tutorialNum) {
        // Opens one tutorial as single top, passing its number in tutorial_num.
        Intent toTutorial = new Intent(MainRosterActivity.this, TutorialActivity.class);
        toTutorial.putExtra("tutorial_num", tutorialNum);
        toTutorial.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(toTutorial);
    }

    private void showStorePicker() {
        // Stores come from the values of the data's store map, in its iteration order; the option
        // keys are their list indices.
        ArrayList<Store> stores = convertStores(teamRosterResult);
        ArrayList<String> storeNames = new ArrayList<>();
        // Labels use the localized store name.
        for (Store store : stores) storeNames.add(store.getLocalized_name());
        HashMap<String, String> oldSelectedStores = new HashMap<>();
        String[] selectedOption = new String[1];
        for (int i = 0; i < stores.size(); i++) {
            Store store = stores.get(i);
            oldSelectedStores.put(String.valueOf(i), store.getLocalized_name());
            // The current store's index is preselected; currentStore must be set here.
            if (store.getId() == currentStore.getId()) selectedOption[0] = String.valueOf(i);
        }
        DialogHelper.BottomOptionsDialog(this, getResources().getString(R.string.title_store),
                getResources().getString(R.string.choose_store),
                oldSelectedStores, storeNames, selectedOption,
                null, true, false,
                view -> {
                    // The chosen key is an index into the stores list built above.
                    Map.Entry<String, String> selection = DialogHelper.getDialogOptionsSelectedOption();
                    int chosenIndex = Integer.parseInt(selection.getKey());
                    Store store = stores.get(chosenIndex);
                    if (store != null) {
                        int newId = store.getId();
                        // Picking the current store again does nothing.
                        if (newId != currentStore.getId()) {
                            // clean the filteredPositionDialog when changing to another store
                            if (filterDialogBuilder != null) {
                                // When filterDialogBuilder exists, its selection is cleared and
                                // the filter rebuilt from it, redrawing the grid when the filter
                                // changed.
                                filterDialogBuilder.clear();
                                // apply the filter on the old data set
                                Filter _filter = getNewFilter(ArrayUtils.toPrimitiveArray(filterDialogBuilder.getCheckItems()));
                                if (!filter.equals(_filter)) {
                                    filter = _filter;
                                    if (filter.getSelectedPosition().isEmpty()) {
                                        btn_filter.setImageResource(R.drawable.ic_filter_unfilled);
                                    } else {
                                        btn_filter.setImageResource(R.drawable.ic_filter_filled);
                                    }
                                    refreshTable(new TeamRosterResult(teamRosterResult, filter));
                                }
                            }
                            // The store's id is passed on, not its list index.
                            changeStore(newId);
                            FancyToast.makeText(this, getResources().getString(R.string.store_changed),
                                    40000, FancyToast.SUCCESS, false).show();
                        }
                    }
                });
    }

    // change to another store and load its data
    private void changeStore(int newIndex) {
        // Looks up teamRosterResult.getStores() with the id received from the picker and reloads
        // with the current range; the new store's id is then sent with the request.
        if (teamRosterResult != null) currentStore = teamRosterResult.getStores().get(newIndex);
        else currentStore = null;
        loadData(currentTimeRange);
    }

    private ArrayList<Store> convertStores(TeamRosterResult data) {
        if (data != null) {
            // Returns null when there is no data.
            return new ArrayList<>(data.getStores().values());
        } else return null;
    }

    /**
     * Offers weekly, bi-weekly, monthly and custom; labels are in the app language while option
     * keys are the strings from LocaleManager.getDefaultString.
     */
    private void showTimeRangePicker() {
        int[] intRange = {
                R.string.weekly,
                R.string.bi_weekly,
                R.string.monthly,
                R.string.custom
        };
        // These keys are the same strings currentTimeRange and updateLocalData compare against.
        ArrayList<String> ranges = new ArrayList<>();
        for (int i : intRange) {
            ranges.add(LocaleManager.getDefaultString(this, i));
        }
        ArrayList<String> options = new ArrayList<>();
        HashMap<String, String> optionsMap = new HashMap<>();
        // Each label maps from its default-string key, keeping keys and labels at the same index.
        for (int i = 0; i < intRange.length; i++) {
            options.add(getString(intRange[i]));
            optionsMap.put(ranges.get(i), getString(intRange[i]));
        }
        // The current range key is preselected.
        String[] chosenOption = new String[1];
        chosenOption[0] = currentTimeRange;
        DialogHelper.BottomOptionsDialog(this, null,
                getResources().getString(R.string.select_date_range), optionsMap, options,
                chosenOption, null, true, false,
                view -> {
                    // The selected key is the default string of the chosen range.
                    String range = DialogHelper.getDialogOptionsSelectedOption().getKey();
                    if (range != null) {
                        // A new range is stored and the period refitted from the current start
                        // date through updateLocalData(false).
                        if (!range.equals(currentTimeRange)) {
                            SharedPreferences.Editor sharedPrefEditor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                            currentTimeRange = range;
                            sharedPrefEditor.putString("timeRange", range);
                            sharedPrefEditor.apply();
                            updateLocalData(false);
                        }
                        // Custom opens the calendar, whose chosen period comes back through
                        // onNewIntent; every other range reloads, even when unchanged.
                        if (range.equals(LocaleManager.getDefaultString(this, R.string.custom)))
                            showCalendarPicker();
                        else loadData(currentTimeRange);
                    }
                });
    }

    private void showCalendarPicker() {
        // The calendar starts on the stored dates, or on the last response's period when none is
        // stored.
        if (teamRosterResult != null) {
            Intent toCalendar = new Intent(MainRosterActivity.this, CalendarActivity.class);
            toCalendar.putExtra("calendar_start_date", current_start_date == null ? teamRosterResult.getStrStartDateCurrentYmd() : current_start_date);
            toCalendar.putExtra("calendar_end_date", current_end_date == null ? teamRosterResult.getStrEndDateCurrentYmd() : current_end_date);
            startActivity(toCalendar);
        }
    }
    //endregion

    //region doSomething
    private void doSomethingOnTeamRosterSuccess(JSONObject response) {
        // Replaces teamRosterResult with data parsed from the response's data object; a missing
        // data object shows the response as an error.
        try {
            JSONObject data = response.getJSONObject("data");
            // fetch local data
            teamRosterResult = new TeamRosterResult(data);
            // With selected positions, the grid gets a filtered copy of the fresh data while
            // header and panel use all of it.
            if (filter != null && !filter.getSelectedPosition().isEmpty()) {
                // fetch filtered data
                refresh(teamRosterResult, new TeamRosterResult(teamRosterResult, filter));
            } else refresh(teamRosterResult);
        } catch (JSONException e) {
            // The alert is built from the response itself.
            DialogHelper.ErrorMessageAlert(this, response, null);
            e.printStackTrace();
        }

    }

    // update attributes
    private void updateLocalData(boolean fetch_from_data) {
        // Dates are read and written as yyyy-MM-dd with the app's locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", LocaleManager.getLocale(getResources()));
        Calendar calendar = Calendar.getInstance();

        // fetch store from frequently changing data
        if (currentStore == null && teamRosterResult != null) {
            // Fills currentStore only when it is unset: the data's store first, otherwise the
            // first entry of its store map.
            if (teamRosterResult.getStore() != null)
                currentStore = teamRosterResult.getStore();
            else {
                // The loop stops after one entry, taking the first in the map's iteration order.
                Map.Entry<Integer, Store> defaultStore = null;
                for (Map.Entry<Integer, Store> entry : teamRosterResult.getStores().entrySet()) {
                    defaultStore = entry;
                    break;
                }
                if (defaultStore != null)
                    currentStore = defaultStore.getValue();
            }
        }
        // determine time range
        if (fetch_from_data && teamRosterResult != null) {
            // After a load, the range reported by the server replaces the local one.
            if (!currentTimeRange.equals(teamRosterResult.getStrTimeRange())) {
                currentTimeRange = teamRosterResult.getStrTimeRange();
            }
        }

        // set start date and end date
        if (fetch_from_data) {
            // fetch current start date and end date
            if (teamRosterResult != null) {
                // After a load, the shown period is exactly the one the server returned.
                current_start_date = teamRosterResult.getStrStartDateCurrentYmd();
                current_end_date = teamRosterResult.getStrEndDateCurrentYmd();
            }
        } else {
            // if current start date is not set, then give it a value from back-end or use current date
            if (current_start_date == null) {
                // Without a stored start, the data's start is used, or today's date formatted in
                // US locale when no data exists.
                if (teamRosterResult != null)
                    current_start_date = teamRosterResult.getStrStartDateCurrentYmd();

                else
                    current_start_date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            }
            // try to adjust the date according to time range and current start date
            if (current_start_date != null) {
                try {
                    // A parse failure leaves the calendar at the current time, so the period is
                    // then fitted around today.
                    Date startDate = formatter.parse(current_start_date);
                    if (startDate != null) calendar.setTime(startDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Monthly spans the first to the last day of the start date's month. Example: the
                // 17th of a 30-day month gives the 1st to the 30th.
                if (currentTimeRange.equals(LocaleManager.getDefaultString(this, R.string.monthly))) {
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    current_start_date = formatter.format(calendar.getTime());
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                    current_end_date = formatter.format(calendar.getTime());
                } else if (currentTimeRange.equals(LocaleManager.getDefaultString(this, R.string.weekly)) || currentTimeRange.equals(LocaleManager.getDefaultString(this, R.string.bi_weekly))) {
                    // The Monday chosen stays in the same calendar week, whose first day follows
                    // the default locale of Calendar.getInstance(). Example: with Monday-first
                    // weeks, a Wednesday the 10th moves to Monday the 8th.
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    current_start_date = formatter.format(calendar.getTime());
                    if (currentTimeRange.equals(LocaleManager.getDefaultString(this, R.string.weekly))) {
                        // Weekly ends 6 days after that Monday, so Monday the 8th runs to Sunday
                        // the 14th.
                        calendar.add(Calendar.DATE, 6);
                        current_end_date = formatter.format(calendar.getTime());
                    } else if (currentTimeRange.equals(LocaleManager.getDefaultString(this, R.string.bi_weekly))) {
                        // Bi-weekly ends 13 days after that Monday, covering two full weeks.
                        calendar.add(Calendar.DATE, 13);
                        current_end_date = formatter.format(calendar.getTime());
                    } else {
                        current_end_date = teamRosterResult.getStrEndDateCurrentYmd();
                    }
                }
            }
        }

        // The response's balance setting is adopted only when none was chosen or stored.
        if (currentBalanceSetting == null && teamRosterResult != null) {
            currentBalanceSetting = teamRosterResult.getBalanceSetting();
        }
    }
    // endregion
}
