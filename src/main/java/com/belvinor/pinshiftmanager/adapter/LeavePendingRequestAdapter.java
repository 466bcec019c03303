/*
 * Shows one row per leave type with its localized name and balance, reading from the list given to
 * the constructor.
 */
package com.belvinor.pinshiftmanager.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.model.LeaveType;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public class LeavePendingRequestAdapter extends RecyclerView.Adapter<LeavePendingRequestAdapter.ViewHolder> {
    ArrayList<LeaveType> dataLeavePendingRequests;


    public LeavePendingRequestAdapter(ArrayList<LeaveType> dataLeavePendingRequests) {
        // The list is kept as given rather than copied, so later changes to it appear only after
        // the caller notifies the adapter.
        this.dataLeavePendingRequests = dataLeavePendingRequests;
    }

    @NonNull
    @NotNull
    @Override
    public LeavePendingRequestAdapter.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.view_holder_leave_pending_request, parent, false);
        return  new LeavePendingRequestAdapter.ViewHolder(view) ;
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull LeavePendingRequestAdapter.ViewHolder holder, int position) {
        LeaveType dataItem = dataLeavePendingRequests.get(position);
        holder.txtLeaveRequestName.setText(dataItem.getLocalized_name());
        // A zero balance is written as the literal "0"; any other value goes through
        // String.valueOf.
        if(dataItem.getBal()== 0) {
            holder.txtLeavePendingRequestNum.setText("0");
        } else {
            holder.txtLeavePendingRequestNum.setText(String.valueOf(dataItem.getBal()));
        }

    }

    @Override
    public int getItemCount() {
        // Counts the shared list at call time, so its length has to match what the RecyclerView
        // was last told.
        return dataLeavePendingRequests.size();

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per inflated row so binding only sets text.
         */
        TextView txtLeaveRequestName, txtLeavePendingRequestNum;

        public ViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            txtLeaveRequestName = itemView.findViewById(R.id.tv_viewHolder_leave_pending_request_name);
            txtLeavePendingRequestNum = itemView.findViewById(R.id.tv_viewHolder_leave_pending_request_num);

        }
    }
}
