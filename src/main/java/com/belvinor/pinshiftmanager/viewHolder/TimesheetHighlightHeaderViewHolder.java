/*
 * Plain holder for a highlighted timesheet header row; it keeps no view references of its own.
 */
package com.belvinor.pinshiftmanager.viewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TimesheetHighlightHeaderViewHolder extends RecyclerView.ViewHolder {

    public TimesheetHighlightHeaderViewHolder(View itemView) {
        super(itemView);

    }
}
