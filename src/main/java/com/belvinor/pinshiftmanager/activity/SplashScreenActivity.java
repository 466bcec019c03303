/*
 * Decides where the app starts. After a connectivity check it picks the first screen from stored
 * preferences, refreshes the signed-in user's quick-start flag and permissions, checks the
 * server's Android version info, and opens the chosen screen after a 300 ms delay. The choice
 * lives in the shared intent field, which the user-profile callback (through
 * onGetUserResponseSuccess), the version-check callback and the delayed launch runnables all read
 * and change. A null intent means no screen is chosen yet, and forceUpdate blocks any later choice
 * once a mandatory update is shown.
 */
package com.belvinor.pinshiftmanager.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.helper.JsonHelper;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.model.User;
import com.belvinor.pinshiftmanager.networking.VolleyController;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends BaseActivity {
    //** Duration of wait **/
    private final int SPLASH_DISPLAY_LENGTH = 300;
    /**
     * Public key of the flag written on the first launch; once it is true, later launches no
     * longer take the first-launch branch.
     */
    public final static String PREF_USER_FIRST_TIME = "pref_previously_started";
    /**
     * The next screen to open. Null means none has been chosen yet, or a version dialog has
     * cancelled the automatic launch.
     */
    private Intent intent;
    /**
     * Set only for a mandatory update, so that onGetUserResponseSuccess stops choosing a screen.
     */
    private boolean forceUpdate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Utils is set up before any of its helpers are used below.
        Utils.setupUtil(getApplicationContext());
        setContentView(R.layout.activity_splash_screen);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String user = prefs.getString("user", null);
        User userModel = new Gson().fromJson(user, User.class);

        // These defaults stay if the package lookup fails. A version code of 0 later turns off the
        // update check.
        String versionName = "0.0";
        int versionCode = 0;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        boolean hasStarted = prefs.getBoolean(PREF_USER_FIRST_TIME, false);
        boolean isQuickStarted = prefs.getBoolean("isQuickStarted", false);
        boolean isLoggedIn = prefs.getBoolean("loggedIn", false);
        boolean isEmailVerified = prefs.getBoolean("isEmailVerified", false);
        boolean isEnterPrise = prefs.getBoolean("isEnterPrise", false);

        try {

            // isConnected can throw InterruptedException or IOException. The outer catch handles
            // both with the same retry dialog as being offline.
            if (isConnected()) {

                // On the first launch the flag is written so later launches take the other branch,
                // and onboarding is shown whatever the login state.
                if (!hasStarted) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(PREF_USER_FIRST_TIME, true);
                    editor.apply();
                    intent = new Intent(getApplicationContext(), OnBoardActivity.class);

                } else {
                    if (isLoggedIn) {
                        (VolleyController.getInstance(getApplicationContext())).getUserObj((status, response) -> {
                            if (status == VolleyController.MyCallBack.Status.success) {
                                try {
                                    SharedPreferences.Editor editor = prefs.edit();

                                    if (Utils.checkJsonNotNull(response, "data")) {
                                        JSONObject data = response.getJSONObject("data");
                                        // Quick start counts if either the web or the mobile flag
                                        // equals 1. getInt throws when a key is missing, which
                                        // leads to the error dialog that closes the screen.
                                        boolean isQuick = data.getInt("is_quick_started") == 1 || data.getInt("is_mobile_quick_started") == 1;
                                        editor.putBoolean("isQuickStarted", isQuick);
                                    }

                                    if (Utils.checkJsonNotNull(response, "direct_permissions")) {
                                        JSONArray directPermissions = response.getJSONArray("direct_permissions");

                                        // Each permission name in Utils.prefs_permissions is
                                        // stored as a boolean: true if direct_permissions lists
                                        // it, false if not. For example, names [p1, p2] with
                                        // direct_permissions ["p2"] store p1=false and p2=true.
                                        for (int i = 0; i < Utils.prefs_permissions.size(); i++) {
                                            String prefs_permission = Utils.prefs_permissions.get(i);
                                            boolean isPermissionFound = false;
                                            for (int j = 0; j < directPermissions.length(); j++) {
                                                String directPermission = directPermissions.getString(j);
                                                if (directPermission.equals(prefs_permission)) {
                                                    editor.putBoolean(prefs_permission, true);
                                                    isPermissionFound = true;
                                                    break;
                                                }
                                            }
                                            if (!isPermissionFound) editor.putBoolean(prefs_permission, false);
                                        }
                                    } else {
                                        // Without a direct_permissions array, every known
                                        // permission is stored as true.
                                        for (int i = 0; i < Utils.prefs_permissions.size(); i++) {
                                            editor.putBoolean(Utils.prefs_permissions.get(i), true);
                                        }
                                    }
                                    // The edits are applied before onGetUserResponseSuccess reads
                                    // "isQuickStarted" again, so it sees the value just fetched.
                                    editor.apply();
                                    onGetUserResponseSuccess();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    DialogHelper.ErrorMessageAlert(SplashScreenActivity.this, null,
                                            getResources().getString(R.string.system_error_try_later), view -> finish());
                                }

                            } else if (status == VolleyController.MyCallBack.Status.fail) {
                                if (Utils.checkJsonNotNull(response, "message")) {

                                    String message;
                                    try {
                                        message = response.getString("message").toLowerCase();
                                        // The message is lowercased and must contain both "login"
                                        // and "again", or both Chinese keywords. Only then is a
                                        // dialog opened that forces logout when dismissed.
                                        if ((message.contains("login") && message.contains("again")) ||
                                                (message.contains("再次") && message.contains("登入"))) {

                                            DialogHelper.ErrorMessageAlert(SplashScreenActivity.this,
                                                    response, null, view -> Utils.forceLogout(SplashScreenActivity.this));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // This dialog with the server's message is shown in every fail
                                // case, including when the forced-logout dialog above was opened.
                                DialogHelper.ErrorMessageAlert(SplashScreenActivity.this, response, null);

                                // Critical failure: do not log user out
                            } else {
                                // Other statuses show a generic error and leave the stored login
                                // as it is.
                                DialogHelper.ErrorMessageAlert(SplashScreenActivity.this, null,
                                        getResources().getString(R.string.system_error_try_later));
                            }
                        });
                        // A verified user waits with a null intent while the profile callback
                        // picks the screen. An unverified user goes to email verification without
                        // waiting.
                        if (isEmailVerified) {
                            intent = null;
                        } else {
                            intent = new Intent(getApplicationContext(), EmailVerifyActivity.class);
                        }
                    } else {
                        intent = new Intent(getApplicationContext(), OnBoardActivity.class);
                    }
                }

                String finalVersionName = versionName;
                String finalVersionCode = String.valueOf(versionCode);

                // The version check runs on every connected launch, alongside the profile request.
                VolleyController.getInstance(this).checkVersion((status, response) -> {
                    JsonHelper json = new JsonHelper(response);
                    switch (status) {
                        case success:
                            JsonHelper androidInfo = new JsonHelper(json.getJSONObject("android"));
                            String currentVersionName = androidInfo.getString("version", "0.0");
                            int currentVersionCode = androidInfo.getInt("version_code", 0);
                            boolean updateWarning = androidInfo.getBoolean("update_warning", false);
                            // A missing "update_force" counts as true, so a reply without that key
                            // is treated as a mandatory update.
                            boolean updateForce = androidInfo.getBoolean("update_force", true);

                            boolean hasNewVersion = false;
                            if (finalVersionName.compareTo(currentVersionName) < 0 && !finalVersionName.equals("0.0")) {
                                hasNewVersion = true;
                            }

                            // The final decision uses version codes. A server code of 13 against
                            // an installed 12 gives true, and an installed code of 0 (failed
                            // lookup) always gives false.
                            hasNewVersion = currentVersionCode > Integer.parseInt(finalVersionCode) && Integer.parseInt(finalVersionCode) != 0;

                            if (hasNewVersion) {
                                if (updateForce) {
                                    // Setting forceUpdate and clearing intent stops both the
                                    // delayed launch below and any later choice by
                                    // onGetUserResponseSuccess. The only way forward is the Play
                                    // Store link, after which this screen finishes.
                                    forceUpdate = true;
                                    intent = null;
                                    DialogHelper.ErrorMessageAlert(this, null, R.string.version_outdate, view -> {
                                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                        startActivity(intent);
                                        finish();
                                    });
                                } else if (updateWarning) {
                                    // The pending screen is copied into a local and the field is
                                    // cleared, so the delayed launch below does not fire and the
                                    // screen opens only when the dialog is dismissed. If no screen
                                    // was chosen yet, dismissing just returns, and the profile
                                    // callback may still choose one.
                                    Intent intent = this.intent == null ? null : new Intent(this.intent);
                                    this.intent = null;
                                    DialogHelper.ErrorMessageAlert(this, null, R.string.new_version, view -> {
                                        if (intent == null) return;
                                        startActivity(intent);
                                        finish();
                                    });
                                }
                            }

                            // The runnable checks again because a version dialog may clear intent,
                            // or the activity may finish, during the 300 ms wait.
                            if (this.intent != null) new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                if (this.intent == null || isFinishing()) return;
                                startActivity(this.intent);
                                finish();
                            }, SPLASH_DISPLAY_LENGTH);
                            break;
                        case fail:
                            // A failed version check shows the server's message and closes this
                            // screen on dismiss.
                            DialogHelper.ErrorMessageAlert(this, response, null, view -> finish());
                            break;
                        default:
                            DialogHelper.ErrorMessageAlert(this, null, R.string.system_error_try_later, view -> finish());
                            break;
                    }
                });
            } else {
                // When offline, dismissing the dialog recreates the activity, which runs the whole
                // start-up sequence again.
                DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.make_sure_connect_to_internet),
                        view -> recreate());
            }
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
            DialogHelper.ErrorMessageAlert(this, null,
                    getResources().getString(R.string.make_sure_connect_to_internet), view -> recreate());
        }
    }

    /**
     * Acts only while intent is still null and no forced update is pending. Quick-started users go to TabBarActivity (enterprise)
     * or MainRosterActivity, and everyone else goes to QuickSetupActivity, after the same 300 ms
     * delay.
     */
    private void onGetUserResponseSuccess() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String user = prefs.getString("user", null);
        User userModel = new Gson().fromJson(user, User.class);
        boolean isQuickStarted = prefs.getBoolean("isQuickStarted", false);
        boolean isEnterPrise = prefs.getBoolean("isEnterPrise", false);

        // intent is still null here for a verified user, or after an update-warning dialog has
        // cleared it. forceUpdate stops this after a mandatory-update dialog.
        if (this.intent == null && !forceUpdate) {
            if (isQuickStarted) {
                intent = isEnterPrise ? new Intent(getApplicationContext(), TabBarActivity.class) :
                        new Intent(getApplicationContext(), MainRosterActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), QuickSetupActivity.class);
            }

            // Uses the same 300 ms delayed launch, skipped if intent was cleared or the activity
            // is already finishing.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (intent == null || isFinishing()) return;
                startActivity(intent);
                finish();
            }, SPLASH_DISPLAY_LENGTH);
        }
    }
}
