/*
 * Extends the library toggle switch into a single-choice selector whose selection can be cleared,
 * tracked in mCheckedPosition (null when nothing is chosen). User clicks go through
 * onToggleSwitchClicked, which picks setCheckedPosition or uncheck depending on the checkable and
 * uncheckable flags. Both paths update the separators and, when asked, notify every registered
 * OnChangeListener in registration order. onRedrawn re-applies the stored selection after the base
 * class redraws.
 */
package com.belvinor.pinshiftmanager.view;

import android.content.Context;
import android.util.AttributeSet;

import com.llollox.androidtoggleswitch.widgets.BaseToggleSwitch;
import com.llollox.androidtoggleswitch.widgets.ToggleSwitchButton;

import java.util.ArrayList;

public class MyToggleSwitch extends BaseToggleSwitch {

    ArrayList<OnChangeListener> listeners = new ArrayList<>();
    /**
     * Index into getButtons() of the checked button, or null when none is checked; it must stay
     * within the button list.
     */
    Integer mCheckedPosition;
    /**
     * Both default to true; checkable gates selecting an unchecked button, uncheckable gates
     * clearing a selection by click.
     */
    boolean uncheckable = true, checkable = true;

    public MyToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyToggleSwitch(Context context) {
        super(context);
    }

    @Override
    protected void onRedrawn() {
        // After a redraw the stored choice is checked again and made non-clickable.
        if(mCheckedPosition != null) {
            getButtons().get(mCheckedPosition).check();
            getButtons().get(mCheckedPosition).setClickable(false);
        }
        manageSeparatorVisiblity();
    }

    @Override
    public void onToggleSwitchClicked(ToggleSwitchButton toggleSwitchButton) {
        if(!toggleSwitchButton.isEnabled()) {
            // 沒有 enabled, 表示按鈕被設定為不可使用，不可讓使用者點擊
            return;
        }

        // An unchecked button clicked while checkable is false falls to the else branch, so with
        // uncheckable true it clears whatever is currently selected.
        if(!toggleSwitchButton.isChecked() && this.checkable) {
            // 還沒被點擊且可被點擊
            setCheckedPosition(getButtons().indexOf(toggleSwitchButton), true);
        }
        else if(this.uncheckable) {
            // 本身已被點擊且可取消點擊
            uncheck(true);
        }
    }

    public void disable(int position) {
        getButtons().get(position).setEnabled(false);
    }

    public void enable(int position) {
        getButtons().get(position).setEnabled(true);
    }

    public void addOnChangeListener(OnChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnChangeListener(OnChangeListener listener) {
        listeners.remove(listener);
    }

    public void removeAllOnChangeListener() {
        listeners.clear();
    }

    private void runListeners(int selected, boolean status) {
        for(int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onToggleSwitchChange(selected, status);
        }
    }

    public Integer getCheckedPosition() {
        return mCheckedPosition;
    }

    public void setCheckedPosition(int position){
        setCheckedPosition(position, false);
    }

    public void setCheckedPosition(int position, boolean onChange) {
        // Clears the previous button without notifying, so listeners only see the new (position,
        // true) event.
        uncheck(false);
        getButtons().get(position).check();
        mCheckedPosition = position;

        manageSeparatorVisiblity();
        if(onChange)
            runListeners(position, true);
    }

    public void uncheck(boolean onChange) {
        if(mCheckedPosition == null)
            return;

        getButtons().get(mCheckedPosition).uncheck();
        // Copied before the field is nulled so listeners still learn which position was released.
        int uncheckedPosition = mCheckedPosition;
        mCheckedPosition = null;

        manageSeparatorVisiblity();
        if(onChange)
            runListeners(uncheckedPosition, false);
    }
    public void uncheck() {  uncheck(false); }

    public boolean isUncheckable() {
        return uncheckable;
    }
    public void setUncheckable(boolean uncheckable) {
        this.uncheckable = uncheckable;
    }

    public boolean isCheckable() {
        return checkable;
    }
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public interface OnChangeListener {
        void onToggleSwitchChange(int position, boolean status);
    }
}
