/*
 * Runs a three-step first-time setup wizard (store, shifts, employees) in a ViewPager2 with
 * swiping disabled, so pages change only through updatePage. The adapter receives this activity,
 * and the public button getters and data setters are its interface to other code. The shop name,
 * shifts and employees must all be set before updatePage is called with 3 or more, because
 * callQuickSetUpApi reads the lists without null checks. That call sends everything in one
 * createQuickSetup request; on success it records the setup in preferences, opens
 * MainRosterActivity and finishes the activities of this affinity. A logout button, shown only on
 * the first page, signs out and returns to OnBoardActivity.
 */
package com.belvinor.pinshiftmanager.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.shashank.sony.fancytoastlib.FancyToast;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.adapter.QuickSetupPagerAdapter;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.model.QuickSetUpEmployee;
import com.belvinor.pinshiftmanager.model.Shift;
import com.belvinor.pinshiftmanager.networking.VolleyController;

import java.util.ArrayList;
import java.util.List;

public class QuickSetupActivity extends BaseActivity {

    /**
     * Index (0–2) of the page on screen. updatePage uses it to clear the old indicator before
     * marking the new one, so it must always match the pager.
     */
    public int currentPage = 0;
    /**
     * Built when the activity is constructed, and shared by the pager adapter and
     * getVisibleFragment.
     */
    FragmentManager fm = getSupportFragmentManager();
    Button btn_next, btn_back, btn_logout;
    ProgressBar progressBar;
    QuickSetupPagerAdapter quickSetupPagerAdapter;
    ImageView imgind1, imgind2, imgind3;
    /**
     * One indicator per page, indexed by page number, so any page passed to updatePage below 3
     * must also be at least 0.
     */
    ImageView[] indicators;
    TextView pageDescription;
    ViewPager2 viewPager;
    private String shopName;
    private ArrayList<Shift> shifts;
    private ArrayList<QuickSetUpEmployee> quickSetUpEmployees;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_setup);

        btn_next = findViewById(R.id.quicksetup_btn_next);
        btn_back = findViewById(R.id.quicksetup_btn_back);
        btn_logout = findViewById(R.id.quicksetup_btn_logout);
        progressBar = findViewById(R.id.quicksetup_progressBar);

        quickSetupPagerAdapter = new QuickSetupPagerAdapter(fm, this.getLifecycle(), this);

        imgind1 = findViewById(R.id.quicksetup_indicator0);
        imgind2 = findViewById(R.id.quicksetup_indicator1);
        imgind3 = findViewById(R.id.quicksetup_indicator2);
        indicators = new ImageView[]{imgind1, imgind2, imgind3};

        pageDescription = findViewById(R.id.quicksetup_pageDescription);

        viewPager = findViewById(R.id.page_container);

        viewPager.setAdapter(quickSetupPagerAdapter);
        // With user swipes disabled, every page change goes through updatePage, keeping
        // currentPage, the buttons and the indicators in step.
        viewPager.setUserInputEnabled(false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {

                // Positions beyond the three pages are only logged, and the description is left
                // unchanged.
                switch (position) {
                    case 0:
                        pageDescription.setText(getString(R.string.create_your_store));
                        break;

                    case 1:
                        pageDescription.setText(getString(R.string.create_store_shifts));
                        break;

                    case 2:
                        pageDescription.setText(getString(R.string.create_store_empl));
                        break;

                    default:
                        Log.e(getClass().getName(), "no such page" + position);
                }
            }
        });
        btn_logout.setOnClickListener(v -> {
            // The connectivity check comes before any dialog is shown, so offline presses end with
            // an error and no request.
            if (!Utils.checkInternetConnection(this)) {
                closeProgressBarWithDialog();
                DialogHelper.ErrorMessageAlert(this, null, getString(R.string.make_sure_connect_to_internet));
                return;
            }
            showLoadingProgressBarWithDialog(this, true, getResources().getString(R.string.loading));

            VolleyController.getInstance(this).logout((status, result) -> {
                closeProgressBarWithDialog();
                // On success, logout changes are written to preferences and OnBoardActivity starts
                // in a cleared task. A "fail" status shows the server's message and also logs out
                // locally; any other status shows a generic error.
                if (status == VolleyController.MyCallBack.Status.success) {
                    Utils.logoutPrefsChange(this);
                    FancyToast.makeText(this, this.getResources().getString(R.string.logout_succeeded), 40000, FancyToast.SUCCESS, false).show();
                    startActivity(new Intent(this, OnBoardActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finishAffinity();
                } else if (status == VolleyController.MyCallBack.Status.fail) {
                    DialogHelper.ErrorMessageAlert(this, result, null);
                    Utils.forceLogout(this);
                } else {
                    DialogHelper.ErrorMessageAlert(this, null, getString(R.string.system_error_try_later));
                }
            });
        });

        updatePage(0);
    }

    // update page status
    public void updatePage(int page) {

        // A page of 3 or more means the last step is done, so it submits without touching the
        // pager or the indicators. Otherwise page 0 shows logout in place of back. Example: on
        // page 1, updatePage(2) unselects indicators[1], selects indicators[2], moves the pager
        // and sets currentPage to 2.
        if (page >= 3) { // finished

            callQuickSetUpApi();

        } else {

            if (page == 0) {
                btn_back.setVisibility(View.INVISIBLE);
                btn_logout.setVisibility(View.VISIBLE);
            } else {
                btn_back.setVisibility(View.VISIBLE);
                btn_logout.setVisibility(View.INVISIBLE);
            }

            indicators[currentPage].setBackgroundResource(R.drawable.img_indicator_unselected);
            indicators[page].setBackgroundResource(R.drawable.img_indicator_selected);
            viewPager.setCurrentItem(page);
            currentPage = page;
        }

    }

    /**
     * Returns the first fragment in the manager's list that is non-null and visible, or null when
     * none is.
     */
    public Fragment getVisibleFragment() {
        List<Fragment> fragmentList = fm.getFragments();
        for (int i = 0; i < fragmentList.size(); i++) {
            Fragment fragment = fragmentList.get(i);
            if (fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setShifts(ArrayList<Shift> shifts) {
        this.shifts = shifts;
    }

    public void setQuickSetUpEmployees(ArrayList<QuickSetUpEmployee> quickSetUpEmployees) {
        this.quickSetUpEmployees = quickSetUpEmployees;
    }

    private void callQuickSetUpApi() {

        // Offline, this returns with no message, leaving the user on the last page to try again.
        if (!Utils.checkInternetConnection(this)) {
            closeProgressBarWithDialog();
            return;
        }

        // Trims in place, so the caller's Shift and QuickSetUpEmployee objects are changed. Each
        // code, name and position must be non-null, or trim() throws.
        for (int i = 0; i < shifts.size(); i++) {
            Shift shift = shifts.get(i);
            shift.setCode(shift.getCode().trim());
        }

        for (int i = 0; i < quickSetUpEmployees.size(); i++) {
            QuickSetUpEmployee employee = quickSetUpEmployees.get(i);
            employee.setName(employee.getName().trim());
            employee.setPosition(employee.getPosition().trim());
        }

        showLoadingProgressBarWithDialog(this, true, getResources().getString(R.string.loading));

        VolleyController.getInstance(this).createQuickSetup(shopName, shifts, quickSetUpEmployees, (status, result) -> {
            closeProgressBarWithDialog();

            if (status == VolleyController.MyCallBack.Status.success) {

                // Both flags are stored before navigation, so the next screen already sees setup
                // as done.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(QuickSetupActivity.this).edit();
                editor.putBoolean("isQuickStarted", true);
                editor.putBoolean("hasQuickTutor", false);
                editor.apply();

                FancyToast.makeText(this, this.getResources().getString(R.string.succeeded), 40000, FancyToast.SUCCESS, false).show();

                // finishAffinity closes this wizard and the activities below it of the same
                // affinity, so Back cannot return to setup.
                startActivity(new Intent(this, MainRosterActivity.class));
                finishAffinity();

            } else if (status == VolleyController.MyCallBack.Status.fail) {
                // A "fail" status carries the server's message in result; any other non-success
                // status gets the generic error.
                DialogHelper.ErrorMessageAlert(this, result, null);
            } else {
                DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.system_error_try_later));
            }
        });
    }

    public Button getBtn_next() {
        return btn_next;
    }

    public Button getBtn_back() {
        return btn_back;
    }

}
