package com.belvinor.pinshiftmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import server.Server;

/** Steps and looks several tests share. The seeded accounts are those of server.Seed. */
final class Steps {
    static final String ANNA = "anna@harbourcafe.test";
    static final String ANNA_PASSWORD = "harbour1";
    static final String BEN = "ben@harbourcafe.test";
    static final String BEN_PASSWORD = "harbour2";
    static final String CARMEN = "carmen@lanternbooks.test";
    static final String CARMEN_PASSWORD = "lantern1";

    private Steps() {
    }

    /** From the start of the app: onboarding, log in with email and password. */
    static Host logIn(String email, String password) throws Exception {
        return new Host().launch().act("tap:btn_login;type:login_et_email=" + email
                + ";type:login_et_password=" + password + ";tap:login_btn_login");
    }

    /** From the start of the app: onboarding, register a new account. */
    static Host register(String email, String password) throws Exception {
        return new Host().launch().act("tap:btn_register;type:et_register_email=" + email
                + ";type:et_register_password=" + password + ";tap:register_btn");
    }

    /** Closes every screen, as a user leaving the app, and starts the app again. */
    static Host restart(Host host) throws Exception {
        while (!host.screen().equals("the app has closed\n")) {
            host.top().finish();
            host.settle();
        }
        return new Host().launch();
    }

    /** A returning user on this device has seen the roster tutorial, so it does not cover the roster screen. */
    static void tutorialSeen() {
        prefs().edit().putBoolean("hasQuickTutor", true).apply();
    }

    /** The stand-in in its initial state, for a returning user on this device (see tutorialSeen). */
    static Server returningUser() {
        tutorialSeen();
        return Server.start().reset();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The message of the error dialog open over the current screen, or null. */
    static String dialog(Host host) {
        Dialog dialog = host.topDialog();
        if (dialog == null) return null;
        Context owner = dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
        if (owner != host.top()) return null;
        TextView message = dialog.findViewById(R.id.tv_dialog_error_messages);
        return message == null ? null : message.getText().toString();
    }

    static String text(Host host, int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }
}
