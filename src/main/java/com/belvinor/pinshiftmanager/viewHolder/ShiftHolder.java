/*
 * Holds the inputs of one shift row in a setup list: a shift name, start and end time fields and a
 * colour button. Only the name field gets the helper's focus listener.
 */
package com.belvinor.pinshiftmanager.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.view.ExtendedEditText;

public class ShiftHolder extends RecyclerView.ViewHolder{
    public final View rootView;
    public final ExtendedEditText et_shiftName;
    public final ExtendedEditText et_startTime;
    public final ExtendedEditText et_endTime;
    public final Button btn_color;
    Context c;

    public ShiftHolder(View itemView, Context c) {
        super(itemView);
        this.c=c;
        rootView = itemView;
        et_shiftName=itemView.findViewById(R.id.quicksetup_setshift_et_shiftname);
        et_shiftName.setOnFocusChangeListener(Utils.editTextFocusChangeListener);


        et_startTime=itemView.findViewById(R.id.quicksetup_setshift_et_start);
        et_endTime=itemView.findViewById(R.id.quicksetup_setshift_et_end);

        btn_color=itemView.findViewById(R.id.quicksetup_setshift_color);
    }

    /**
     * Returns the same view the holder was built with, which is also the superclass's itemView.
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * Returns false and sets an error only when the shift name is empty. The time fields are not
     * checked, so a true result says nothing about them.
     */
    public boolean checkInputValid(){
        if(et_shiftName.getText().toString().isEmpty()) {
            et_shiftName.setError(c.getString(R.string.shift_code_is_required));
            return false;
        }
        return true;
    }


}
