/*
 * Controls a card whose label, switch and number picker together give an hour count plus a before
 * flag read from the switch. setActive shows or hides the card, while setTimeOffActive leaves its
 * visibility alone. Both enable or disable every view and store the highlight colour, and when
 * deactivating they reset the picker to 0 and the switch to unchecked. The colour methods repaint
 * the card, and the normal pair treats a picker value of 0 as no selection.
 */
package com.belvinor.pinshiftmanager.view;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.kyleduo.switchbutton.SwitchButton;
import com.shawnlin.numberpicker.NumberPicker;
import com.belvinor.pinshiftmanager.R;

public class HourPickerType2 {


    final CardView holder;
    final TextView textView;
    final SwitchButton switchButton;
    final NumberPicker numberPicker;


    private boolean isActive;
    private Integer color;

    /**
     * A picker value of 0 and an unchecked switch form the reset state that init restores; a value
     * of 0 counts as unset.
     */
    private final int initialNumberPickerState = 0;
    private final boolean initialSwitchState = false;

    public HourPickerType2(CardView holder) {
        this.holder = holder;
        this.textView = holder.findViewById(R.id.hourPicker_tv);
        this.switchButton = holder.findViewById(R.id.hourPicker_switch);
        this.numberPicker = holder.findViewById(R.id.hour_picker_numberpicker);
    }

    /**
     * When activating, colour is applied only if the picker already holds a non-zero value, so a
     * fresh card stays white until setActiveColor is called. Deactivating paints the card white,
     * resets both controls and drops the colour, so a later setActiveColor without a new setActive
     * falls back to the inactive look.
     */
    public void setActive(boolean active, Integer color){
        if(active){
            holder.setVisibility(View.VISIBLE);
            isActive = true;
            holder.setEnabled(true);
            textView.setEnabled(true);
            switchButton.setEnabled(true);
            numberPicker.setEnabled(true);
            this.color = color;
            if(numberPicker.getValue() != initialNumberPickerState){
                setActiveColor();
            }
        }
        else{
            holder.setVisibility(View.GONE);
            isActive = false;
            holder.setEnabled(false);
            textView.setEnabled(false);
            switchButton.setEnabled(false);
            numberPicker.setEnabled(false);
            setDeactiveColor();
            init();
            this.color = null;
        }

    }

    /**
     * Follows the same enable and reset flow as setActive, but leaves visibility unchanged and
     * uses the time-off colours, so a deactivated card stays visible in red.
     */
    public void setTimeOffActive(boolean active, Integer color){
        if(active){
            isActive = true;
            holder.setEnabled(true);
            textView.setEnabled(true);
            switchButton.setEnabled(true);
            numberPicker.setEnabled(true);
            this.color = color;
            if(numberPicker.getValue() != initialNumberPickerState){
                setTimeOffActiveColor();
            }
        }else{
            isActive = false;
            holder.setEnabled(false);
            textView.setEnabled(false);
            switchButton.setEnabled(false);
            numberPicker.setEnabled(false);
            setTimeOffDeactiveColor();
            init();
            this.color = null;
        }
    }

    public void init(){
        numberPicker.setValue(initialNumberPickerState);
        switchButton.setChecked(initialSwitchState);
    }

    public void setActiveColor(){
        if(color == null){
            setDeactiveColor();
            return;
        }
        // Highlighting implies a selection: a picker at 0 is moved to 1, so a value of 0 becomes 1
        // while 3 stays 3.
        if(numberPicker.getValue()==initialNumberPickerState){
            numberPicker.setValue(1);
        }
        holder.setCardBackgroundColor(color);
        int newColor = holder.getContext().getResources().getColor(R.color.colorWhite);
        textView.setTextColor(newColor);
        numberPicker.setSelectedTextColor(newColor);
    }

    public void setDeactiveColor(){
        Resources r = holder.getContext().getResources();
        holder.setCardBackgroundColor(r.getColor(R.color.colorWhite));
        textView.setTextColor(r.getColor(R.color.gray_600));
        numberPicker.setSelectedTextColor(r.getColor(R.color.gray_600));
        // Deactivating also resets the picker to 0, unlike setTimeOffDeactiveColor, which leaves
        // the value as it is.
        numberPicker.setValue(initialNumberPickerState);
    }

    /**
     * Unlike setActiveColor, this does not change the picker value, so 0 can stay selected while
     * the card is highlighted.
     */
    public void setTimeOffActiveColor(){
        if(color == null){
            setTimeOffDeactiveColor();
            return;
        }
        holder.setCardBackgroundColor(color);
        int newColor = Color.WHITE;
        textView.setTextColor(newColor);
        numberPicker.setSelectedTextColor(newColor);
    }

    public void setTimeOffDeactiveColor(){
        Resources r = holder.getContext().getResources();
        holder.setCardBackgroundColor(r.getColor(R.color.red));
        textView.setTextColor(r.getColor(R.color.colorWhite));
        numberPicker.setSelectedTextColor(r.getColor(R.color.colorWhite));
    }

    public void show(boolean isShow){
        holder.setVisibility(isShow? View.VISIBLE : View.GONE);
    }

    public int getValue(){
        return numberPicker.getValue();
    }

    /**
     * Returns true when the switch is unchecked, which is also the reset state, so a new or reset
     * card reports before.
     */
    public boolean isBefore(){
        return !switchButton.isChecked();
    }

    public boolean isActive(){
        return isActive;
    }

    public CardView getHolder() {
        return holder;
    }

    public TextView getTextView() {
        return textView;
    }

    public SwitchButton getSwitchButton() {
        return switchButton;
    }

    public NumberPicker getNumberPicker() {
        return numberPicker;
    }
}
