/*
 * Touch hook for a roster list: drag-to-move is refused, and a swiped-away row is removed from
 * whichever list MainRosterActivity is showing, employees when showEmployee is set, otherwise
 * shifts.
 */
package com.belvinor.pinshiftmanager.activity;

import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;

class RosterItemMoveListener implements OnItemMoveListener {
    final MainRosterActivity rosterActivity;

    RosterItemMoveListener(MainRosterActivity rosterActivity) {
        this.rosterActivity = rosterActivity;
    }

    public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
        // moving is not supported, the list order stays unchanged
        return false;
    }

    public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
        // The holder's adapter position is passed unchanged to the matching adapter's remove
        // method.
        int position = srcHolder.getAdapterPosition();
        if (rosterActivity.showEmployee) {
            rosterActivity.employeeAdapter.removeEmployee(position);
        }
        else rosterActivity.shiftAdapter.removeShift(position);
    }
}
