/*
 * Shows the Account tab inside TabBarActivity: the user's name and email, the current interface
 * language, tutorial shortcuts, legal pages and logout. onCreateView reads the host activity, the
 * action bar, the ad flag, the current user and the language preference into fields. It then calls
 * initializeUISetting to find views and wire listeners, and updateUI to fill them, so those fields
 * must be set before either runs. Logout and language changes both end by starting a new activity
 * and calling finishAffinity on the host. The host's progress dialog is opened and closed around
 * each of those steps.
 */
package com.belvinor.pinshiftmanager.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.shashank.sony.fancytoastlib.FancyToast;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.activity.AccountPrivacyActivity;
import com.belvinor.pinshiftmanager.activity.AccountTermsActivity;
import com.belvinor.pinshiftmanager.activity.AccountWebsiteActivity;
import com.belvinor.pinshiftmanager.activity.MainRosterActivity;
import com.belvinor.pinshiftmanager.activity.OnBoardActivity;
import com.belvinor.pinshiftmanager.activity.ResetPasswordActivity;
import com.belvinor.pinshiftmanager.activity.TabBarActivity;
import com.belvinor.pinshiftmanager.activity.TutorialActivity;
import com.belvinor.pinshiftmanager.helper.ActionBarHelper;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.helper.LocaleManager;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.model.Shift;
import com.belvinor.pinshiftmanager.model.User;
import com.belvinor.pinshiftmanager.networking.VolleyController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class AccountFragment extends Fragment {

    private TabBarActivity activity;
    private Context context;
    private User user;
    private ActionBarHelper actionBarHelper;
    private String currentLanguageKey;
    boolean isPaid;

    View vActionBar, vTutorials;
    TextView tvActionBarLeft, tvActionBarTitle, tvActionBarRight, tvUsername, tvEmail, tvCurrentLanguage;
    RelativeLayout rlTutorials;
    NestedScrollView nsvAccount;
    SwipeRefreshLayout srlAccount;
    LinearLayoutCompat btn_assign_shift, btn_assign_leave, btn_confirm_roster, btn_remove_roster, btn_share_to_staff, btn_availability, btn_pinshiftweb, btn_terms, btn_privacy, btn_account;
    Button btn_logout, btnResetPassword;
    CardView  btn_language;

    ProgressBar progressBar;
    final double fadeFactor = 3;

    /**
     * Returns a new list of three Shift entries labelled A, B and C, each with a color resolved
     * from resources. Because the list is new on every call, callers can change it without
     * affecting other callers.
     */
    private ArrayList<Shift> getDefaultList() {
        ArrayList<Shift> defaultList = new ArrayList<>();
        defaultList.add(new Shift("A", 7, 0, 15, 0, this.getResources().getColor(R.color.orange)));
        defaultList.add(new Shift("B", 15, 0, 23, 0, this.getResources().getColor(R.color.yellow)));
        defaultList.add(new Shift("C", 23, 0, 7, 0, this.getResources().getColor(R.color.green)));
        return defaultList;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup parentView, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account, parentView, false);
        // getActivity() is preferred, and requireActivity() is only reached when it is null, where
        // it throws IllegalStateException. The cast requires the host to be a TabBarActivity, or a
        // ClassCastException is thrown.
        this.activity = (TabBarActivity) (this.getActivity() != null ? this.getActivity()
                : this.requireActivity());
        this.context = activity;
        // The helper wraps the host's shared top action bar, so setupActionBar and the scroll
        // listener change a view that other tabs also use.
        this.actionBarHelper = new ActionBarHelper(this.activity.getTopActionBar());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The stored flag is inverted: a missing "isAd" key defaults to true, so isPaid is true
        // only when the key was saved as false.
        isPaid = !preferences.getBoolean("isAd", true);
        this.user = Utils.getCurrentUser(context);
        this.currentLanguageKey = LocaleManager.getLanguagePref(context);
        this.initializeUISetting(rootView);
        this.updateUI();
        return rootView;
    }

    private void initializeUISetting(View rootView) {
        this.vActionBar = this.actionBarHelper.getActionBarView();
        this.tvActionBarLeft = this.vActionBar.findViewById(R.id.tv_action_bar_left_action);
        this.tvActionBarTitle = this.vActionBar.findViewById(R.id.tv_action_bar_title);
        this.tvActionBarRight = this.vActionBar.findViewById(R.id.tv_action_bar_right_action);
        this.srlAccount = rootView.findViewById(R.id.srl_fragment_account);
        // Pull-to-refresh is turned off; the layout is kept only as a container.
        this.srlAccount.setEnabled(false);
        this.nsvAccount = rootView.findViewById(R.id.nsv_fragment_account);
        // Assumes the scroll view's first child is a LinearLayout whose first child is the large
        // title TextView; a different layout would throw ClassCastException here on the first
        // scroll.
        nsvAccount.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener)
                (scrollView, x, y, oldX, oldY) -> {
                    LinearLayout layout = (LinearLayout) scrollView.getChildAt(0);
                    TextView tv = (TextView) layout.getChildAt(0);
                    // Header alpha is the part of the header still visible, floored at 0. With a
                    // 100px header and y=30 it is 0.7, and it reaches 0 once y is at least 100.
                    float alphaValue = Math.max((tv.getMeasuredHeight() - y) * 1.0f / tv.getMeasuredHeight(), 0.0f);
                    float alphaValueForBar = Math.min(alphaValue, 0.5f);
                    Objects.requireNonNull(activity);
                    // Maps header alpha 0.5..0 onto title alpha 0..1, so the bar title stays
                    // hidden until the header is half scrolled away. At y=30: min(0.7,0.5)=0.5
                    // gives 0. At y=80: header 0.2 gives 1-0.4=0.6. At y>=100 it gives 1.
                    alphaValueForBar = 1.0f + (alphaValueForBar / -0.5f);
                    alphaValueForBar = Math.min(alphaValueForBar, 1.0f);
                    tv.setAlpha(alphaValue);
                    this.tvActionBarTitle.setAlpha(alphaValueForBar);
                });

        // progress bar
        this.progressBar = rootView.findViewById(R.id.setting_progress_bar);
        // tutorial intro
        this.rlTutorials = rootView.findViewById(R.id.rl_fragment_account_tutorials);

        // account section
        this.btn_account = rootView.findViewById(R.id.ll_activity_setting_account);
        this.tvUsername = rootView.findViewById(R.id.tv_activity_setting_username);
        this.tvEmail = rootView.findViewById(R.id.tv_activity_setting_email);
        this.btnResetPassword = rootView.findViewById(R.id.btn_activity_setting_reset_password);
        this.btnResetPassword.setOnClickListener(view -> startActivity(new Intent(context, ResetPasswordActivity.class)));

        // language section
        this.btn_language = rootView.findViewById(R.id.cv_activity_setting_accessibility);
        this.btn_language.setOnClickListener(view -> showLanguagePicker());
        this.tvCurrentLanguage = rootView.findViewById(R.id.tv_activity_setting_language);

        // tutorial section
        this.vTutorials = rootView.findViewById(R.id.v_setting_tutorial);
        // assign shift
        this.btn_assign_shift = rootView.findViewById(R.id.ll_activity_setting_assign_shift);
        // The tutorial numbers (0 shifts, 1 leave, 3 confirming, 5 removing, 4 availability) are
        // passed to TutorialActivity as "tutorial_num". Each button has to keep its own index.
        this.btn_assign_shift.setOnClickListener(view -> showTutorial(0));
        // assign leave
        this.btn_assign_leave = rootView.findViewById(R.id.ll_activity_setting_assign_leave);
        this.btn_assign_leave.setOnClickListener(view -> showTutorial(1));
        // confirm roster
        this.btn_confirm_roster = rootView.findViewById(R.id.ll_activity_setting_confirm_mode);
        this.btn_confirm_roster.setOnClickListener(view -> showTutorial(3));
        // remove roster
        this.btn_remove_roster = rootView.findViewById(R.id.ll_activity_setting_remove_mode);
        this.btn_remove_roster.setOnClickListener(view -> showTutorial(5));
        // availability
        this.btn_availability = rootView.findViewById(R.id.ll_activity_setting_availability);
        this.btn_availability.setOnClickListener(view -> showTutorial(4));

        // website
        this.btn_pinshiftweb = rootView.findViewById(R.id.ll_activity_setting_website);
        this.btn_pinshiftweb.setOnClickListener(view -> startActivity(new Intent(context, AccountWebsiteActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)));

        // terms and conditions
        this.btn_terms = rootView.findViewById(R.id.ll_activity_setting_terms);
        this.btn_terms.setOnClickListener(view -> startActivity(new Intent(context, AccountTermsActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)));

        // privacy statement
        this.btn_privacy = rootView.findViewById(R.id.ll_activity_setting_privacy);
        this.btn_privacy.setOnClickListener(view -> startActivity(new Intent(context, AccountPrivacyActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)));

        // logout
        this.btn_logout = rootView.findViewById(R.id.btn_activity_setting_logout);
        this.btn_logout.setOnClickListener(view -> {
            // With no connection, any open loading dialog is closed first so the error alert is
            // not hidden behind it, and no request is sent.
            if (!Utils.checkInternetConnection(activity)) {
                this.activity.closeProgressBarWithDialog();
                DialogHelper.ErrorMessageAlert(
                        activity,
                        null,
                        this.getString(R.string.make_sure_connect_to_internet));
            } else {
                this.activity.showLoadingProgressBarWithDialog(activity, true,
                        this.getString(R.string.loading));
                // The callback closes the progress dialog before branching, so each of the three
                // outcomes starts with it dismissed.
                VolleyController.getInstance(context).logout((status, data) -> {
                    this.activity.closeProgressBarWithDialog();
                    if (status == VolleyController.MyCallBack.Status.success) {
                        // Local login preferences are cleared before the onboarding screen starts.
                        // CLEAR_TOP with NEW_TASK plus finishAffinity removes this task's screens,
                        // so back cannot return to a logged-in screen.
                        Utils.logoutPrefsChange(context);
                        startActivity(new Intent(context, OnBoardActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_NEW_TASK));
                        FancyToast.makeText(activity, context.getResources()
                                .getString(R.string.logout_succeeded), 50000,
                                FancyToast.SUCCESS, false).show();
                        activity.finishAffinity();
                    } else if (status == VolleyController.MyCallBack.Status.fail) {
                        // On a plain failure the server data is shown as the message and the user
                        // stays logged in.
                        DialogHelper.ErrorMessageAlert(activity, data, null);
                    } else {
                        // Any status other than success or fail shows the server data with a
                        // generic retry text and then forces a local logout.
                        DialogHelper.ErrorMessageAlert(activity, data,
                                context.getResources().getString(
                                        R.string.system_error_try_later));
                        Utils.forceLogout(activity);
                    }
                });
            }
        });
    }

    /**
     * Needs initializeUISetting to have run first, since it writes to the views found there. user
     * comes from Utils.getCurrentUser in onCreateView.
     */
    private void updateUI() {
        this.tvUsername.setText(user.getName());
        this.tvEmail.setText(user.getEmail());

        // Only the exact key "en" shows the English label; any other stored key, including an
        // empty one, shows the Chinese label.
        this.tvCurrentLanguage.setText(this.getString(
                currentLanguageKey.equals("en")
                        ? R.string.english
                        : R.string.chinese));
        // The tutorial block is shown only when isPaid is false.
        this.rlTutorials.setVisibility(isPaid ? View.GONE : View.VISIBLE);
    }

    private void showLanguagePicker() {
        String currentLanguage = LocaleManager.getLanguagePref(context);
        // Index 0 stands for Chinese and 1 for English. Only the exact preference "zh-rHK" selects
        // 0; every other value, including "en", selects 1.
        int currentIndex = currentLanguage.equals("zh-rHK") ? 0 : 1;
        HashMap<String, String> options = new HashMap<>();
        options.put("0", "中文");
        options.put("1", "English");
        ArrayList<String> rowLabels = new ArrayList<>(options.values());
        // Single-element array holding the current index as a string, passed to the dialog as the
        // preselected option.
        String[] selectedLanguage = new String[]{String.valueOf(currentIndex)};
        String title = this.getResources().getString(R.string.system_interface_language);
        String message = this.getResources().getString(R.string.choose_language);
        DialogHelper.BottomOptionsDialog(
                activity, title, message,
                options, rowLabels, selectedLanguage, null,
                true, false, view -> {
                    // The loading dialog opens before the choice is checked. Both branches must
                    // close it: changeLanguage closes it itself, and the else branch closes it
                    // directly.
                    this.activity.showLoadingProgressBarWithDialog(
                            this.activity, true,
                            this.getResources().getString(R.string.loading));
                    int selected = Integer.parseInt(DialogHelper.getDialogOptionsSelectedOption().getKey());
                    if (selected != currentIndex) {
                        // The words "chinese" and "english" are keys into
                        // LocaleManager.language_keys, looked up in changeLanguage to get the
                        // locale code to store.
                        String newLocale = selected == 0 ? "chinese" : "english";
                        changeLanguage(newLocale);
                    } else {
                        this.activity.closeProgressBarWithDialog();
                    }
                });
    }

    /**
     * Linear search that returns the first position whose language_keys mapping equals
     * currentLanguage. For example, with ["english","chinese"] and a current value matching the
     * "chinese" mapping, it returns 1. An empty array or no match throws IllegalArgumentException
     * rather than returning a default.
     */
    private int getCurrentIndex(String[] languages, String currentLanguage) {
        for (int i = 0; i < languages.length; i++) {
            if (currentLanguage.equals(LocaleManager.language_keys.get(languages[i]))) {
                return i;
            }
        }
        throw new IllegalArgumentException(getClass().toString() + "no current language");
    }

    private void changeLanguage(String selectLocale) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The "isEnterPrise" preference picks which activity is restarted under the new locale:
        // TabBarActivity when true, MainRosterActivity otherwise, and the latter when the key is
        // missing.
        boolean isEnterprise = preferences.getBoolean("isEnterPrise",false);
        // The locale is saved before the new activity starts, so that activity is created under
        // the new language.
        LocaleManager.setNewLocale(context, LocaleManager.language_keys.get(selectLocale));
        startActivity(new Intent(context, isEnterprise ? TabBarActivity.class : MainRosterActivity.class));
        FancyToast.makeText(activity, this.getResources().getString(R.string.succeeded),
                50000, FancyToast.SUCCESS, false).show();
        this.activity.closeProgressBarWithDialog();
        // finishAffinity closes this task's existing screens so none remain in the old language;
        // the activity just started takes their place.
        this.activity.finishAffinity();
    }

    /**
     * Opens TutorialActivity with the given index under the "tutorial_num" extra. SINGLE_TOP
     * reuses an instance already on top of the stack instead of stacking a copy.
     */
    private void showTutorial(int num) {
        Intent intent = new Intent(context, TutorialActivity.class);
        intent.putExtra("tutorial_num", num);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivity(intent);
    }

    /**
     * Hides the left and right action bar items and shows the title with the account tab text in
     * dark gray. The null check makes a call before onCreateView a no-op, since the helper is
     * created there.
     */
    public void setupActionBar() {
        if (this.actionBarHelper != null) {
            this.actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_left_action, false);
            this.actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_title, true,
                    R.string.tab_account, R.color.colorDarkGray, null);
            this.actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_right_action, false);
        }
    }
}
