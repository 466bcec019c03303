/*
 * Shows the account settings screen, filled with the signed-in user's name, email and current
 * interface language, and wires each row to another screen, a tutorial, the language picker or
 * logout. Every tutorial row goes through showTutorial, which starts TutorialActivity with a
 * numeric "tutorial_num" extra. A language change runs showLanguagePicker, then changeLanguage,
 * which stores the new locale and restarts at the main screen. Logout calls VolleyController and,
 * on success, updates the stored session and restarts at onboarding. The whole layout fades as it
 * is dragged from the top edge.
 */
package com.belvinor.pinshiftmanager.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;

import com.liuguangqiang.swipeback.SwipeBackLayout;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.helper.LocaleManager;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.model.Shift;
import com.belvinor.pinshiftmanager.model.User;
import com.belvinor.pinshiftmanager.networking.VolleyController;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingActivity extends BaseActivity {

    SwipeBackLayout swipeBackLayout;
    LinearLayoutCompat btn_terms, btn_privacy, btn_account, btn_pinshiftweb, btn_availability,
            btn_assign_shift, btn_remove_roster, btn_share_to_staff, btn_confirm_roster, btn_assign_leave;
    Button btn_logout, btnResetPassword;
    CardView btn_language;
    TextView tv_username, tv_email, tv_currentLanguage;
    RelativeLayout rlTutorials;
    View v_tutorial;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        progressBar = findViewById(R.id.setting_progress_bar);

        //** Link Views **/
        tv_username = findViewById(R.id.tv_activity_setting_username);
        tv_email = findViewById(R.id.tv_activity_setting_email);
        tv_currentLanguage = findViewById(R.id.tv_activity_setting_language);
        swipeBackLayout = findViewById(R.id.setting_swipeBackLayout);
        btn_account = findViewById(R.id.ll_activity_setting_account);
        btn_language = findViewById(R.id.cv_activity_setting_accessibility);
        rlTutorials = findViewById(R.id.setting_rl_tutorials);
        v_tutorial = findViewById(R.id.v_setting_tutorial);
        btn_assign_shift = findViewById(R.id.ll_activity_setting_assign_shift);
        btn_assign_leave = findViewById(R.id.ll_activity_setting_assign_leave);
        btn_confirm_roster = findViewById(R.id.ll_activity_setting_confirm_mode);
        btn_remove_roster = findViewById(R.id.ll_activity_setting_remove_mode);
        btn_availability = findViewById(R.id.ll_activity_setting_availability);
        btn_pinshiftweb = findViewById(R.id.ll_activity_setting_website);
        btn_terms = findViewById(R.id.ll_activity_setting_terms);
        btn_privacy = findViewById(R.id.ll_activity_setting_privacy);
        btn_logout = findViewById(R.id.btn_activity_setting_logout);
        btnResetPassword = findViewById(R.id.btn_activity_setting_reset_password);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // currentUser is used straight away, so this screen depends on Utils returning a stored,
        // non-null user; it is meant to be reached only while signed in.
        User currentUser = Utils.getCurrentUser(getApplicationContext());

        tv_username.setText(currentUser.getName());
        tv_email.setText(currentUser.getEmail());

        String currentLanguage = LocaleManager.getLanguagePref(this);
        // Only the exact code "en" is labelled English; any other stored value, including
        // "zh-rHK", is labelled Chinese.
        tv_currentLanguage.setText(getString(currentLanguage.equals("en") ? R.string.english : R.string.chinese));

        swipeBackLayout.setDragEdge(SwipeBackLayout.DragEdge.TOP);
        swipeBackLayout.setOnSwipeBackListener((position, swipeBackFraction) -> {
            final double fadeFactor = 3;
            // Alpha is 1 minus the drag fraction cubed, so the screen stays mostly opaque at first
            // and fades fast near the end. A fraction of 0.5 gives 1 - 0.125 = 0.875, and 0.9
            // gives about 0.27.
            swipeBackLayout.setAlpha((float) (1 - Math.pow(swipeBackFraction, fadeFactor)));
        });

        btnResetPassword.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), ResetPasswordActivity.class)));

        // tutorials are hidden when the "isAd" preference is false
        String stringIsAd = "isAd";
        // The preference defaults to true, so on a device that never stored it isAd is false and
        // the tutorials section is visible.
        boolean isAd = !(prefs.getBoolean(stringIsAd, true));
        rlTutorials.setVisibility(isAd ? View.GONE : View.VISIBLE);

        btn_language.setOnClickListener(v -> {
            //** Show dialog for list of languages and change language accordingly **/
            showLanguagePicker();
        });

        // Tutorial numbers (as in TutorialActivity) are passed to TutorialActivity as the "tutorial_num" extra.
        btn_assign_shift.setOnClickListener(v -> showTutorial(0));

        // The tutorial numbers do not follow row order: confirm mode uses 3, availability 4 and
        // remove mode 5, and no row here passes 2.
        btn_assign_leave.setOnClickListener(v -> showTutorial(1));

        btn_confirm_roster.setOnClickListener(v -> showTutorial(3));

        btn_remove_roster.setOnClickListener(v -> showTutorial(5));

        btn_availability.setOnClickListener(v -> showTutorial(4));

        // SINGLE_TOP stops a second copy of the target being stacked when it is already on top,
        // for example after a double tap.
        btn_pinshiftweb.setOnClickListener(v -> startActivity(new Intent(SettingActivity.this,
                AccountWebsiteActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)));

        btn_terms.setOnClickListener(v -> startActivity(new Intent(SettingActivity.this,
                AccountTermsActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)));

        btn_privacy.setOnClickListener(v -> startActivity(new Intent(SettingActivity.this,
                AccountPrivacyActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)));

        btn_logout.setOnClickListener(v -> {
            if (!Utils.checkInternetConnection(SettingActivity.this)) {
                // On this path the spinner has not been shown yet, so closing it here only makes
                // sure none is left on screen before the dialog appears.
                closeProgressBarWithDialog();
                DialogHelper.ErrorMessageAlert(SettingActivity.this, null, getString(R.string.make_sure_connect_to_internet));
                return;
            }
            showLoadingProgressBarWithDialog(this, true, getString(R.string.loading));

            VolleyController.getInstance(SettingActivity.this).logout((status, response) -> {
                // The spinner is closed first, whatever the result, so every branch below starts
                // with it gone.
                closeProgressBarWithDialog();
                //** Logout succeed **/
                if (status == VolleyController.MyCallBack.Status.success) {
                    // The stored prefs change before onboarding starts, so the new screen already
                    // sees the signed-out state.
                    Utils.logoutPrefsChange(SettingActivity.this);

                    // NEW_TASK with CLEAR_TOP, together with finishAffinity below, closes this
                    // screen and the ones under it in the task, so Back from onboarding cannot
                    // return to signed-in screens.
                    startActivity(new Intent(SettingActivity.this, OnBoardActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    FancyToast.makeText(this, getResources().getString(R.string.logout_succeeded), 50000, FancyToast.SUCCESS ,false).show();
                    finishAffinity();
                    //** Logout failed with message **/
                } else if (status == VolleyController.MyCallBack.Status.fail) {
                    // fail means the server replied with an error, and the dialog takes its text
                    // from that response.
                    DialogHelper.ErrorMessageAlert(SettingActivity.this, response, null);
                    //** Critical error **/
                } else {
                    // Any other status counts as critical: the error is shown and the user is also
                    // logged out locally through Utils.forceLogout.
                    DialogHelper.ErrorMessageAlert(SettingActivity.this, response,
                            getResources().getString(R.string.system_error_try_later));
                    Utils.forceLogout(SettingActivity.this);
                }
            });
        });
    }

    /**
     * Builds three fixed Shift entries named A, B and C, each with numeric arguments and its own
     * color resource. C's numbers run from 23 to 7, the reverse direction of A and B.
     */
    private ArrayList<Shift> getDefaultList() {
        ArrayList<Shift> shifts = new ArrayList<>();
        shifts.add(new Shift("A", 7, 0, 15, 0, getResources().getColor(R.color.orange)));
        shifts.add(new Shift("B", 15, 0, 23, 0, getResources().getColor(R.color.yellow)));
        shifts.add(new Shift("C", 23, 0, 7, 0, getResources().getColor(R.color.green)));
        return shifts;
    }

    private void showLanguagePicker() {
        String currentLanguage = LocaleManager.getLanguagePref(this);
        // "zh-rHK" maps to option "0" (中文). Every other stored code, including "en", maps to "1"
        // (English).
        int currentIndex = currentLanguage.equals("zh-rHK") ? 0 : 1;

        HashMap<String, String> languages = new HashMap<>();
        languages.put("0", "中文");
        languages.put("1", "English");

        ArrayList<String> languageOptions = new ArrayList<>(languages.values());
        String[] selectedOption = new String[1];
        selectedOption[0] = String.valueOf(currentIndex);

        DialogHelper.BottomOptionsDialog(SettingActivity.this, getResources().getString(R.string.system_interface_language),
                getResources().getString(R.string.choose_language), languages, languageOptions, selectedOption,
                null, true, false, view -> {
                    showLoadingProgressBarWithDialog(this, true,
                            getResources().getString(R.string.loading));
                    // The chosen option's key is parsed back to 0 or 1. For example, a current
                    // "en" gives currentIndex 1, and picking key "0" gives newIndex 0, so
                    // changeLanguage("chinese") runs. Picking the current language only closes the
                    // spinner.
                    int newIndex = Integer.parseInt(DialogHelper.getDialogOptionsSelectedOption().getKey());
                    if (newIndex != currentIndex) changeLanguage(newIndex == 0 ? "chinese" : "english");
                    else closeProgressBarWithDialog();
                });
    }

    /**
     * Returns the first position whose entry, looked up in LocaleManager.language_keys, equals
     * currentLanguage. When nothing matches, it throws IllegalArgumentException instead of
     * returning a default.
     */
    private int getCurrentIndex(String[] languages, String currentLanguage) {
        for (int i = 0; i < languages.length; i++) {
            String lang = languages[i];
            if (currentLanguage.equals(LocaleManager.language_keys.get(lang))) {
                return i;
            }
        }
        throw new IllegalArgumentException(getClass().toString() + "no current language");
    }

    private void changeLanguage(String language) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        boolean isEnterPrise = prefs.getBoolean("isEnterPrise", false);
        // language_keys turns "chinese" or "english" into the locale value that setNewLocale
        // stores.
        LocaleManager.setNewLocale(this, LocaleManager.language_keys.get(language));
        // The restart target follows the stored "isEnterPrise" flag: TabBarActivity when it is
        // true, MainRosterActivity when it is false or unset.
        startActivity(new Intent(SettingActivity.this, isEnterPrise ?
                TabBarActivity.class : MainRosterActivity.class));
        FancyToast.makeText(this, getResources().getString(R.string.succeeded), 50000, FancyToast.SUCCESS, false).show();
        closeProgressBarWithDialog();
        // finishAffinity closes this activity and those below it in the task, leaving only the
        // newly started main screen. The spinner is closed just before.
        finishAffinity();
    }

    private void showTutorial(int tutorialNum) {
        Intent in = new Intent(this, TutorialActivity.class);
        in.putExtra("tutorial_num", tutorialNum);
        in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(in);
    }
}
