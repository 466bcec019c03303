/*
 * Builds the app's dialogs: a non-cancelable error alert, a plain option list, a bottom confirm
 * sheet and a bottom option sheet with single or multiple choice. Each method creates a borderless
 * Dialog on a transparent background, fills a layout and shows it only while the activity is not
 * finishing. Option rows come from DialogOptionAdapter, and the chosen entries are read through
 * the static selectedOptions map, which is shared by every dialog. The error alert takes its text
 * either directly or from a server-style JSON "message" field.
 */
package com.belvinor.pinshiftmanager.helper;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.adapter.DialogOptionAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogHelper {

    /**
     * Static, so one map serves every option dialog at a time; Clear in a multi-select sheet
     * replaces it with a new empty map.
     */
    public static HashMap<String,String> selectedOptions;

    /**
     * 錯誤訊息彈窗
     *
     * @param activity 父層 Activity
     * @param json     欲解析的 JSONObject
     * @param message  訊息字串資源 id
     */
    public static void ErrorMessageAlert(Activity activity, JSONObject json, int message) {
        // Resolves the string resource and delegates. A non-null message always wins over the
        // JSON, so json is ignored on this path.
        ErrorMessageAlert(activity, json, activity.getResources().getString(message));
    }

    /**
     * 錯誤訊息彈窗
     *
     * @param activity 父層 Activity
     * @param json     欲解析的 JSONObject
     * @param message  訊息內容
     */
    public static void ErrorMessageAlert(Activity activity, JSONObject json, String message) {
        // No callback: OK only dismisses.
        ErrorMessageAlert(activity, json, message, null);
    }

    /**
     * 錯誤訊息彈窗
     *
     * @param activity         父層 Activity
     * @param json             欲解析的 JSONObject
     * @param message          訊息字串資源 id
     * @param onClickListener 按鈕的 OnClickListener
     */
    public static void ErrorMessageAlert(Activity activity, JSONObject json, int message, View.OnClickListener onClickListener) {
        ErrorMessageAlert(activity, json, activity.getResources().getString(message), onClickListener);
    }

    /**
     * 錯誤訊息彈窗
     *
     * @param activity         父層 Activity
     * @param json            欲解析的 JSONObject
     * @param message         訊息內容
     * @param onClickListener 按鈕的 OnClickListener
     */
    public static void ErrorMessageAlert(Activity activity, JSONObject json, String message, View.OnClickListener onClickListener) {
        // Every overload ends here.
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The title feature must be requested before setContentView, or the window rejects it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With both back-press and outside-touch cancelling off, only the OK button closes the
        // alert.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_error_message);

        Window window = dialog.getWindow();
        window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);

        TextView tv_messages = dialog.findViewById(R.id.tv_dialog_error_messages);
        Button btn_ok = dialog.findViewById(R.id.btn_dialog_error_message);

        // 從 JSON 解析訊息
        if (json != null && message == null) {
            // Expected form: "message" maps to an object of arrays, e.g.
            // {"message":{"name":["required"],"date":["invalid"]}} gives
            // "required\n\ninvalid\n\n", with the keys in the iteration order of the JSON object.
            StringBuilder sb = new StringBuilder();
            try {
                JSONObject messageJSON = json.getJSONObject("message");
                Iterator<String> keys = messageJSON.keys();
                while (keys.hasNext()) {
                    JSONArray messages = messageJSON.getJSONArray(keys.next());
                    for (int i = 0; i < messages.length(); i++) {
                        sb.append(messages.getString(i)).append("\n\n");
                    }
                }
            } catch (Exception e) {
                try {
                    // When "message" is not an object of arrays, e.g. a plain string, its string
                    // value is appended instead, after any lines already collected.
                    sb.append(json.getString("message"));
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();

                }
            }
            tv_messages.setText(sb.toString());
        }

        // 由 App 自行設定
        if (message != null) {
            // When message and json are both null, the text keeps whatever the layout defines.
            tv_messages.setText(message);
        }

        btn_ok.setOnClickListener(e -> {
            dialog.dismiss();
            // The dialog is dismissed before the callback runs, so the callback may safely open
            // another dialog.
            if (onClickListener != null) onClickListener.onClick(e);
        });

        // A finishing activity cannot host a new window, so the dialog is built but never shown.
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Dialog 選項
     *
     * @param activity          父層 Activity
     * @param options           List of options
     * @param onClickListener  Click Listener
     */

    public static void OptionsDialog(Activity activity, HashMap<String,String> options,
                                     View.OnClickListener onClickListener) {
        // This dialog can be closed by an outside tap and sets no gravity, unlike the error alert.
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_options);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ArrayList<String> values = new ArrayList<>();
        // Values are listed in HashMap iteration order, which is not the insertion order; the
        // adapter also gets the full map to link each row back to its key.
        for (Map.Entry<String, String> entry : options.entrySet()) {
            values.add(entry.getValue());
        }
        RecyclerView options_recyclerview = dialog.findViewById(R.id.rv_dialog_options);
        DialogOptionAdapter adapter = new DialogOptionAdapter(values, dialog, options);
        adapter.setOnClickListener(onClickListener);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        options_recyclerview.setAdapter(adapter);
        options_recyclerview.setLayoutManager(manager);
        adapter.notifyDataSetChanged();

        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }
    /**
     * onClickListener must not be null: Confirm calls it without a check, after dismissing. Cancel
     * only dismisses.
     */
    public static void BottomConfirmDialog(Activity activity, String title,
                                           String content, String confirmBtn,
                                           View.OnClickListener onClickListener) {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_bottom_confirm);
        Window window = dialog.getWindow();
        window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Gravity BOTTOM with MATCH_PARENT width makes a full-width sheet at the foot of the
        // screen.
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);

        TextView tv_title = dialog.findViewById(R.id.tv_bottom_confirm_dialog_title);
        TextView tv_content = dialog.findViewById(R.id.tv_bottom_confirm_dialog_content);
        Button btn_confirm = dialog.findViewById(R.id.btn_bottom_confirm_dialog_confirm);
        Button btn_cancel = dialog.findViewById(R.id.btn_bottom_confirm_dialog_dismiss);

        tv_title.setText(title);
        tv_content.setText(content);
        btn_confirm.setText(confirmBtn);
        btn_confirm.setOnClickListener(e -> {
            dialog.dismiss();
            onClickListener.onClick(e);
        });
        btn_cancel.setOnClickListener(e -> dialog.dismiss());

        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 顯示自定義 Bottom Dialog 選項
     *
     * @param activity            父層 Activity
     * @param title               Dialog title text
     * @param content             Dialog content text
     * @param options             Options
     * @param values              Options content
     * @param selectedValues      預設為被選的 option(s)
     * @param optionTVProperties  option TextView 設定
     * @param isCanCancel         是否顯示目前選項
     * @param isMultiSelect       是否可多選
     * @param optionOnClickAction 選項的 OnClickListener
     */
    public static void BottomOptionsDialog(Activity activity,
                                           String title, String content,
                                           HashMap<String,String> options,
                                           ArrayList<String> values,
                                           String[] selectedValues,
                                           Map<String,String> optionTVProperties,
                                           boolean isCanCancel,
                                           boolean isMultiSelect,
                                           View.OnClickListener optionOnClickAction) {
        /* Set Dialog style */
        final Dialog dialog = new Dialog(activity);
        // Same window setup as BottomConfirmDialog, with the options layout.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_bottom_options);
        Window window = dialog.getWindow();
        window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);

        /* Header */
        TextView tv_title = dialog.findViewById(R.id.tv_bottom_options_dialog_header_title);
        TextView tv_content = dialog.findViewById(R.id.tv_bottom_options_dialog_header_content);
        View header_divider = dialog.findViewById(R.id.v_bottom_options_dialog_header_divider);

        /* Options */
        RecyclerView options_rv = dialog.findViewById(R.id.rv_bottom_options_dialog_options);

        /* confirm Button */
        CardView btn_confirm_base = dialog.findViewById(R.id.cv_bottom_options_dialog_confirm_base);
        CardView btn_cancel_base = dialog.findViewById(R.id.cv_bottom_options_dialog_dismiss_base);
        Button btn_confirm = dialog.findViewById(R.id.btn_bottom_options_dialog_confirm);
        Button btn_cancel = dialog.findViewById(R.id.btn_bottom_options_dialog_dismiss);

        /* Set title, content */
        boolean setHeader = title != null || content != null;
        tv_title.setVisibility(title != null ? View.VISIBLE : View.GONE);
        tv_content.setVisibility(content != null ? View.VISIBLE : View.GONE);
        header_divider.setVisibility(setHeader ? View.VISIBLE : View.GONE);
        if (setHeader) {
            tv_title.setText(title);
            tv_content.setText(content);
        }

        /* Set option content */
        DialogOptionAdapter adapter = new DialogOptionAdapter(values, dialog, options);
        // The adapter is configured before it is attached, so the first layout pass already
        // reflects current-item display, multi-choice and the preselected keys.
        adapter.setShowCurrent(isCanCancel);
        adapter.setCanMultiChoice(isMultiSelect);
        // A null selection becomes an empty array, so the adapter never receives null.
        adapter.setActiveKeys(selectedValues != null ? selectedValues : new String[0]);
        // props (used for text view)
        if (optionTVProperties != null) {
            adapter.setTvProperties(optionTVProperties);
        }
        // In single choice, tapping a row is the confirmation: the dialog closes and the action
        // runs. In multi choice, rows get no listener here, and only Confirm finishes.
        if (!isMultiSelect) {
            adapter.setOnClickListener(e -> {
                dialog.dismiss();
                optionOnClickAction.onClick(e);
            });        }
        options_rv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        options_rv.setAdapter(adapter);

        /* Set confirm button */
        btn_confirm_base.setVisibility(!isMultiSelect ? View.GONE : View.VISIBLE);
        btn_confirm.setOnClickListener(e -> {
            dialog.dismiss();
            optionOnClickAction.onClick(e);
        });
        if (isMultiSelect) {
            btn_cancel.setText(R.string.clear);
            // Color.RED is used only when there is no activity to resolve the themed red.
            btn_cancel.setTextColor(activity != null ? activity.getResources().getColor(R.color.red) : Color.RED);
            btn_cancel.setOnClickListener(e -> {
                // Clear empties the shared selection and redraws every row, but leaves the sheet
                // open.
                selectedOptions = new HashMap<>();
                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            });
        } else {
            btn_cancel.setText(R.string.cancel);
            btn_cancel.setTextColor(activity.getResources().getColor(R.color.project_main_color));
            btn_cancel.setOnClickListener(e -> dialog.dismiss());
        }

        // Shown only while the activity can still host a window.
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }


    public static Map.Entry<String, String> getDialogOptionsSelectedOption() {
        // Returns the first entry in HashMap iteration order, which is meaningful only when one
        // option is selected; an empty map throws NoSuchElementException.
        return selectedOptions.entrySet().iterator().next();
    }

    /**
     * @return Selected options
     */
    public static HashMap<String,String> getSelectedOptions() {
        // Returns the shared map itself, so later changes by a dialog show through.
        return selectedOptions;
    }
}
