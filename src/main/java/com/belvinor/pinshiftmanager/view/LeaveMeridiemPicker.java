/*
 * Controls a card with a title and a number picker offering full day, AM or PM. setActive either
 * shows, enables and colours the card, or hides, disables and resets it. getValue returns the
 * picker's raw value, which init and deactivation both reset to 0.
 */
package com.belvinor.pinshiftmanager.view;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.shawnlin.numberpicker.NumberPicker;
import com.belvinor.pinshiftmanager.R;

public class LeaveMeridiemPicker {
    final CardView holder;
    final TextView textView;
    final NumberPicker numberPicker;

    private boolean isActive;

    private Integer color;

    public LeaveMeridiemPicker(CardView holder) {
        this.holder = holder;
        textView = holder.findViewById(R.id.tv_picker_leave_meridiem_title);
        numberPicker = holder.findViewById(R.id.np_picker_leave_meridiem);
    }

    public void init(){
        // Fetches the labels from resources on each call and sets them as the picker's displayed
        // values before resetting the value to 0. The constructor does not call this, so the
        // labels appear only after init or setActive(false).
        String [] rangeArray = {
                numberPicker.getContext().getResources().getString(R.string.full_day),
                numberPicker.getContext().getResources().getString(R.string.am),
                numberPicker.getContext().getResources().getString(R.string.pm)
        };
        numberPicker.setDisplayedValues(rangeArray);
        numberPicker.setValue(0);
    }

    public void setActive(boolean active, Integer color){
        if(active){
            holder.setVisibility(View.VISIBLE);
            isActive = true;
            holder.setEnabled(true);
            textView.setEnabled(true);
            numberPicker.setEnabled(true);
            this.color = color;
            // Unlike HourPickerType2, colour is applied on every activation regardless of the
            // picker value.
            setActiveColor();
        }
        else{
            holder.setVisibility(View.GONE);
            isActive = false;
            holder.setEnabled(false);
            textView.setEnabled(false);
            numberPicker.setEnabled(false);
            setDeactiveColor();
            init();
            this.color = null;
        }

    }

    public void setActiveColor(){
        if(color == null){
            setDeactiveColor();
            return;
        }

        holder.setCardBackgroundColor(color);
        int newColor = holder.getContext().getResources().getColor(R.color.colorWhite);
        textView.setTextColor(newColor);
        numberPicker.setSelectedTextColor(newColor);
    }

    /**
     * Also resets the picker to 0, so any deactivation clears the earlier choice.
     */
    public void setDeactiveColor(){
        Resources r = holder.getContext().getResources();
        holder.setCardBackgroundColor(r.getColor(R.color.colorWhite));
        textView.setTextColor(r.getColor(R.color.gray_600));
        numberPicker.setSelectedTextColor(r.getColor(R.color.gray_600));
        numberPicker.setValue(0);
    }

    public void show(boolean isShow){
        holder.setVisibility(isShow? View.VISIBLE : View.GONE);
    }

    public int getValue(){
        return numberPicker.getValue();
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

    public NumberPicker getNumberPicker() {
        return numberPicker;
    }

    /**
     * Reflects both setActive and show, since each of them changes the card's visibility.
     */
    public int getVisibility(){
        return holder.getVisibility();
    }
}
