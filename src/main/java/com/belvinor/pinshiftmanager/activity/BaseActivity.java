/*
 * Base class for the app's activities. It wraps each activity's base context through LocaleManager
 * so that resources follow the locale it returns, and it offers two kinds of loading dialog. The
 * single dialog is tracked in one field, so a new one replaces the old reference. The listed
 * dialogs are all kept, so they can be dismissed together. onDestroy dismisses both kinds.
 */
package com.belvinor.pinshiftmanager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.helper.LocaleManager;

import java.io.IOException;
import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity {
    static {
        // Runs once, when the class is first loaded, so the setting is in place before any
        // subclass inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so every later resource lookup, including
        // subclass layouts, goes through the context that LocaleManager returns.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    /**
     * Holds only the latest dialog from showLoadingProgressBar. A second call overwrites it, and
     * the earlier dialog can then no longer be closed through closeProgressBar.
     */
    Dialog            dialog;
    /**
     * Collects every dialog made by showLoadingProgressBarWithDialog, so
     * closeProgressBarWithDialog can dismiss them all.
     */
    ArrayList<Dialog> arrDialogs = new ArrayList<>();

    /**
     * Sets the title from this activity's manifest label. A labelRes of 0 means no label resource,
     * and the current title is kept; a lookup failure is only logged.
     */
    protected void resetTitles() {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            if (info.labelRes != 0) {
                setTitle(info.labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Asks the system whether a network is connected, without blocking the calling thread.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        // getActiveNetworkInfo returns null when there is no default network, and that case counts
        // as not connected.
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public void showLoadingProgressBar(Activity activity, boolean isCancelable, String message) {
        dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCancelable);
        dialog.setContentView(R.layout.alert_dialog_progressbar_layout);

        Window window = dialog.getWindow();
        // The dialog spans the full width, takes only the height its content needs, and is
        // centered vertically.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);

        TextView textView = dialog.findViewById(R.id.idTextViewMessage);
        textView.setText(message);

        if (!dialog.isShowing()) {
            try {
                // Showing throws BadTokenException when the activity's window is no longer valid.
                // That exception is swallowed, so the dialog simply does not appear.
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }
    }

    public void showLoadingProgressBarWithDialog(Activity activity, boolean isCancelable, String message) {
        Dialog dialog_temp = new Dialog(activity);
        dialog_temp.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog_temp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_temp.setCancelable(isCancelable);
        dialog_temp.setCanceledOnTouchOutside(isCancelable);
        dialog_temp.setContentView(R.layout.alert_dialog_progressbar_layout);

        Window window = dialog_temp.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);

        TextView textView = dialog_temp.findViewById(R.id.idTextViewMessage);
        textView.setText(message);

        if (!dialog_temp.isShowing()) {
            try {
                dialog_temp.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }

        // The dialog is stored even when showing failed, so the close pass still covers it.
        arrDialogs.add(dialog_temp);

    }

    /**
     * Dismisses only the single tracked dialog; it does nothing when there is none or it is
     * already hidden.
     */
    public void closeProgressBar() { if (dialog != null && dialog.isShowing()) { dialog.dismiss(); } }

    /**
     * Dismisses every listed dialog but leaves them in the list; only onDestroy empties it.
     */
    public void closeProgressBarWithDialog() {
        if(arrDialogs != null && arrDialogs.size() > 0 ) {
            for(int i = 0; i < arrDialogs.size(); i++) {
                Dialog dialog_temp = arrDialogs.get(i);
                dialog_temp.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps loading dialogs from outliving the activity, and clearing the list
        // drops the references to them.
        closeProgressBar();
        closeProgressBarWithDialog();
        arrDialogs.clear();
    }


}
