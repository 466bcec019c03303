/*
 * Holds the name and position inputs of one employee card in a setup list. Both fields share the
 * helper's focus listener, and checkInputValid marks any empty field with an error.
 */
package com.belvinor.pinshiftmanager.viewHolder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.view.ExtendedEditText;

public class EmployeeHolder extends RecyclerView.ViewHolder {
    public final ExtendedEditText et_name;
    public final ExtendedEditText et_position;
    Context c;

    public EmployeeHolder(View itemView,Context c) {
        super(itemView);
        this.c=c;
        et_name= itemView.findViewById(R.id.quicksetup_addEmployee_cardView_et_employeeName);
        et_position= itemView.findViewById(R.id.quicksetup_addEmployee_cardView_et_position);

        et_name.setOnFocusChangeListener(Utils.editTextFocusChangeListener);
        et_position.setOnFocusChangeListener(Utils.editTextFocusChangeListener);
    }

    /**
     * Checks each field on its own, so both errors can show at once. Nothing is returned, and text
     * of only spaces counts as filled because isEmpty does not trim.
     */
    public void checkInputValid(){
        if(et_name.getText().toString().isEmpty())
            et_name.setError(c.getString(R.string.employee_name_is_required));
        if(et_position.getText().toString().isEmpty())
            et_position.setError(c.getString(R.string.employee_position_is_required));
    }
}
