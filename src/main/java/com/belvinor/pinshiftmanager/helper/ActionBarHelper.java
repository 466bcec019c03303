/*
 * Drives a custom layout inside an AppCompat ActionBar: it installs the layout and background,
 * then shows, hides, labels and decorates TextViews found by id inside it. The methods that look
 * up items call findViewById on the custom view, so a custom view must already be set, through
 * setUpCustomActionBar or clearActionBar, before they run. The text-item setters form a chain: the
 * resource-id overload resolves a string and a colour, then calls the String/Integer overload,
 * which does the actual view work.
 */
package com.belvinor.pinshiftmanager.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.belvinor.pinshiftmanager.R;

public class ActionBarHelper {
    private final Context context;
    private final ActionBar actionBar;

    public ActionBarHelper(ActionBar actionBar) {
        this.actionBar = actionBar;
        // The themed context is used to resolve the default background colour in clearActionBar.
        this.context = actionBar.getThemedContext();
    }

    /**
     * 取得 Custom Action Bar
     *
     * @return Custom Action Bar
     */
    public View getActionBarView() {
        // Returns null until a custom view has been set on the bar, and every lookup below depends
        // on it.
        return actionBar.getCustomView();
    }

    /**
     * 清除 Custom Action Bar 的設定
     */
    public void clearActionBar() {
        // Reinstalls the standard layout in light grey, then hides its left action, title and
        // right action.
        setUpCustomActionBar(
                R.layout.view_custom_action_bar,
                context.getResources().getColor(R.color.actionBarLightGray));
        setTopActionBarItem(R.id.tv_action_bar_left_action, false);
        setTopActionBarItem(R.id.tv_action_bar_title, false);
        setTopActionBarItem(R.id.tv_action_bar_right_action, false);
    }

    public void setUpCustomActionBar(int layoutId, int bgColor) {
        // Zero elevation removes the bar's shadow.
        actionBar.setElevation(0);
        actionBar.setBackgroundDrawable(new ColorDrawable(bgColor));
        // Replaces every display option with the custom one, so the stock title and home views are
        // not shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(layoutId);
        // The colour is applied to the custom view as well as to the bar, so the two cannot show
        // different shades.
        getActionBarView().setBackgroundColor(bgColor);
    }

    /**
     * 設定 Custom Action Bar 的頂端按鈕
     *
     * @param buttonId    按鈕 id
     * @param show        是否顯示
     */
    public void setTopActionBarItem(int buttonId, boolean show) {
        // Plain null literals cannot match the int overload, so this calls the String/Integer
        // version, which clears the text and the listener and keeps the current colour.
        setTopActionBarItem(buttonId, show, null, null, null);
    }

    /**
     * Here title and titleColor are resource ids, resolved with the action bar view's context.
     */
    public void setTopActionBarItem(int buttonId, boolean show, int title, int titleColor, View.OnClickListener clickAction) {
        if (show) {
            String titleString = null;
            Integer titleColorInt = null;
            try {
                Resources resources = getActionBarView().getContext().getResources();
                titleString = resources.getString(title);
                // If the string resolves but the colour does not, the exception leaves the colour
                // null, so the text is set and the existing colour is kept.
                titleColorInt = resources.getColor(titleColor);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            setTopActionBarItem(buttonId, true, titleString, titleColorInt, clickAction);
        } else {
            setTopActionBarItem(buttonId, false);
        }
    }

    public void setTopActionBarItem(int buttonId, boolean show, String title, Integer titleColor, View.OnClickListener clickAction) {
        View v = getActionBarView().findViewById(buttonId);
        if (v != null) {
            TextView button = (TextView) v;
            // Hidden items use INVISIBLE, so they keep their space and the title does not shift.
            button.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            button.setText(title == null ? "" : title);
            button.setTextColor(titleColor == null ? button.getCurrentTextColor() : titleColor);
            // A null listener removes any earlier click action.
            button.setOnClickListener(clickAction);
        }
    }


    /**
     * 設定 Action Bar 內任一按鈕的 DrawableStart
     *
     * @param id         按鈕 id
     * @param drawableId Drawable id
     * @param iconPadding  drawablePadding
     */
    public void setDrawableStart(int id, int drawableId, int iconPadding) {
        // The view must exist and be a TextView; unlike setTopActionBarItem, there is no null
        // check here.
        TextView tv = getActionBarView().findViewById(id);
        int oriColor = tv.getCurrentTextColor();
        // Relative drawables sit at the start edge: left in left-to-right layouts, right in
        // right-to-left ones.
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableId, 0, 0, 0);
        tv.setCompoundDrawablePadding(iconPadding);
        for (Drawable drawable : tv.getCompoundDrawablesRelative()) {
            if (drawable != null) {
                // The icon is tinted to the text colour read before the change, e.g. a grey label
                // gets a grey icon.
                drawable.setTint(oriColor);
            }
        }
    }

    /**
     * 設定 Action Bar 內任一按鈕的 DrawableStart
     *
     * @param id        按鈕 id
     * @param drawable  Drawable
     * @param iconPadding drawablePadding
     */
    public void setDrawableStart(int id, Drawable drawable, int iconPadding) {
        TextView tv = getActionBarView().findViewById(id);
        int oriColor = tv.getCurrentTextColor();
        // Same as the resource-id version, but with a ready Drawable; the drawable object itself
        // is tinted.
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        tv.setCompoundDrawablePadding(iconPadding);
        for (Drawable iconDrawable : tv.getCompoundDrawablesRelative()) {
            if (iconDrawable != null) {
                iconDrawable.setTint(oriColor);
            }
        }
    }
}
