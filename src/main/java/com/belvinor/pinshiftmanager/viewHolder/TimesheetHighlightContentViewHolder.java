/*
 * Plain holder for a highlighted timesheet content row; it keeps no view references of its own.
 */
package com.belvinor.pinshiftmanager.viewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TimesheetHighlightContentViewHolder extends RecyclerView.ViewHolder {

    public TimesheetHighlightContentViewHolder(View itemView) {
        super(itemView);


    }

}
