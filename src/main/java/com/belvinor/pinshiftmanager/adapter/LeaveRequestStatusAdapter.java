/*
 * Renders the leave status filter chips, with position 0 as "All" and position n mapped to
 * dataLeaveStatus[n-1]. Tapping a chip first calls the external listener, then records it as
 * activatedPosition and redraws every chip so only that one is highlighted. It then filters a copy
 * of the full leave list by the chip's status value and hands the result to the shared
 * LeaveRequestDetailAdapter. This class never changes the full list it holds.
 */
package com.belvinor.pinshiftmanager.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.fragment.LeaveFragment;
import com.belvinor.pinshiftmanager.helper.LocaleManager;
import com.belvinor.pinshiftmanager.model.LeaveDetail;
import com.belvinor.pinshiftmanager.model.LeaveStatus;

import java.util.ArrayList;

public class LeaveRequestStatusAdapter extends RecyclerView.Adapter<LeaveRequestStatusAdapter.ViewHolder> {

    ArrayList<LeaveStatus> dataLeaveStatus;
    ArrayList<LeaveDetail> dataLeaveRequests;
    Context context;
    View.OnClickListener onStatusChangeListener;
    /**
     * Uses chip positions, offset by one from dataLeaveStatus because 0 means "All".
     */
    Integer activatedPosition;
    LeaveRequestDetailAdapter leaveRequestDetailAdapter;
    LeaveFragment fragment;


    public LeaveRequestStatusAdapter(ArrayList<LeaveStatus> dataLeaveStatus, Context context, ArrayList<LeaveDetail> leaveDetailArrayList, LeaveRequestDetailAdapter leaveRequestDetailAdapter, LeaveFragment fragment) {

        this.dataLeaveStatus = dataLeaveStatus;
        this.dataLeaveRequests = leaveDetailArrayList;
        this.context = context;

        // default = "all" status
        activatedPosition = 0;

        this.leaveRequestDetailAdapter = leaveRequestDetailAdapter;

        this.fragment = fragment;
    }

    public void setOnStatusChangeListener(View.OnClickListener onStatusChangeListener) {
        this.onStatusChangeListener = onStatusChangeListener;
    }

    public Integer getActivatedPosition() {
        return activatedPosition;
    }

    // filter LeaveDetailList by status
    public void filterLeaveDetailList() {

        // clone
        ArrayList<LeaveDetail> leaveDetailArrayList = new ArrayList<>(dataLeaveRequests);

        // All selected, do nothing
        if (getActivatedPosition() != 0){

            // get current filter selected status
            int selectedStatusPosition = getActivatedPosition();

            // remove un relative leave status
            for (int k = 0; k < dataLeaveRequests.size(); k++) {

                LeaveDetail leaveDetail = dataLeaveRequests.get(k);

                // The comparison is an exact, case-sensitive match. For example, activatedPosition
                // 2 keeps only details whose status equals dataLeaveStatus.get(1).getValue().
                if (!leaveDetail.getStatus().equals(dataLeaveStatus.get(selectedStatusPosition - 1).getValue())) {

                    // Elements are removed from the copy while the loop walks the original, so the
                    // index k stays valid.
                    leaveDetailArrayList.remove(leaveDetail);
                }
            }

        }
        // With "All" selected, the unfiltered copy is passed on, so the detail adapter never holds
        // the original list itself.
        leaveRequestDetailAdapter.setAll(fragment, leaveDetailArrayList);
        leaveRequestDetailAdapter.notifyDataSetChanged();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_holder_leave_status, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Resources res = context.getResources();

        // initial color
        holder.cvStatus.setCardBackgroundColor(res.getColor(R.color.colorWhite));
        holder.tvStatus.setTextColor(res.getColor(R.color.colorPrimary));

        holder.itemView.setOnClickListener(view -> {

            // onStatusChangeListener must be set before any chip is tapped, since it is called
            // without a null check.
            onStatusChangeListener.onClick(view);

            // Update activatedPosition
            activatedPosition = position;
            // refresh LeaveStatus list
            notifyDataSetChanged();

            // filter the leave detail list by the new status
            filterLeaveDetailList();
        });

        if (position == 0) {

            holder.tvStatus.setText(context.getString(R.string.all));

        } else {

            LeaveStatus leaveStatus = dataLeaveStatus.get(position - 1);

            if (leaveStatus != null) {

                // The chosen localized text is written back into the shared LeaveStatus object, so
                // the display value follows the current locale each time the chip is bound.
                if (LocaleManager.getLocale(context.getResources()).getLanguage().equalsIgnoreCase("zh")) {

                    leaveStatus.setDisplay(leaveStatus.getDisplay_tc());
                } else {

                    leaveStatus.setDisplay(leaveStatus.getDisplay_en());
                }

                holder.tvStatus.setText(dataLeaveStatus.get(position - 1).getDisplay());
            }
        }

        // set CardView color when activatedPosition match position
        if (activatedPosition.intValue() == position) {

            // Only the chip at activatedPosition gets the inverted primary and white colors.
            holder.cvStatus.setCardBackgroundColor(res.getColor(R.color.colorPrimary));
            holder.tvStatus.setTextColor(res.getColor(R.color.colorWhite));
        }
    }

    @Override
    public int getItemCount() {

        // + 1 for "All" leave status
        return dataLeaveStatus.size() + 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvStatus;
        CardView cvStatus;

        public ViewHolder(View v){
            super(v);

            cvStatus = v.findViewById(R.id.cv_viewHolder_leave_status);
            tvStatus = v.findViewById(R.id.tv_viewHolder_leave_status);
        }
    }
}
