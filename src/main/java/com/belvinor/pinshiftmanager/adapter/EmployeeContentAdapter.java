/*
 * Backs a RecyclerView that lists employee search results as cards with an avatar, name, code,
 * current job and store codes. A permission flag set through setPermission decides both whether
 * the more icon shows and whether rows respond to taps; taps go to one shared listener, with the
 * row's position stored in the tapped view's tag. The avatar is a photo loaded through
 * VolleyController when one exists, otherwise the first character of the display name.
 */
package com.belvinor.pinshiftmanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.model.EmployeeSearch;
import com.belvinor.pinshiftmanager.model.JobInformation;
import com.belvinor.pinshiftmanager.model.Store;
import com.belvinor.pinshiftmanager.networking.VolleyController;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public class EmployeeContentAdapter extends RecyclerView.Adapter<EmployeeContentAdapter.EmployeeContentHolder> {

    ArrayList<EmployeeSearch> employeeContents;
    View.OnClickListener onItemClickListener;
    Activity activity;
    Context context;
    /**
     * Read on each bind, so a change reaches a row only once that row is rebound.
     */
    private boolean canEditEmployee;

    public void setPermission(boolean permission) {
        canEditEmployee = permission;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the list without notifying the RecyclerView, so the caller has to trigger a redraw.
     */
    public void setEmployees(ArrayList<EmployeeSearch> employeeContents) {
        this.employeeContents = employeeContents;
    }

    /**
     * Starts with an empty list so getItemCount works before setEmployees is called.
     */
    public EmployeeContentAdapter(Activity activity) {
        this.activity = activity;
        this.context = activity;
        this.employeeContents = new ArrayList<>();
    }

    public EmployeeContentAdapter(Activity activity, ArrayList<EmployeeSearch> employeeContents) {
        this.activity = activity;
        this.context = activity;
        this.employeeContents = employeeContents;
    }

    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @NotNull
    @Override
    public EmployeeContentHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.view_holder_employee_content, parent, false);
        return new EmployeeContentHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull EmployeeContentHolder holder, int position) {
        EmployeeSearch employeeContent = employeeContents.get(position);
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout is the same with or
        // without permission.
        holder.ivMore.setVisibility(canEditEmployee ? View.VISIBLE : View.INVISIBLE);
        if (canEditEmployee) {
            holder.itemView.setOnClickListener(v -> {
                // The shared listener reads the row from the view tag, for example 2 for the third
                // card.
                v.setTag(position);
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(v);
                }
            });
        } else {
            // setOnClickListener makes the view clickable even when given null, so clickability is
            // turned off afterwards; this also clears a handler left by an earlier bind made with
            // permission on.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
        }
        if (employeeContent != null) {
            String cde = String.valueOf(employeeContent.getDisplay_name().charAt(0));
            if (employeeContent.getPhoto() != null) {
                holder.ivIcon.setVisibility(View.VISIBLE);
                holder.tvIcon.setVisibility(View.GONE);
                VolleyController.getInstance(context).loadPhotoToView(context, false, employeeContent.getPhoto(), holder.ivIcon);
            } else {
                holder.tvIcon.setVisibility(View.VISIBLE);
                holder.ivIcon.setVisibility(View.GONE);
                holder.tvIcon.setText(cde);
            }
            // Example: localized name A and display name B give "A (B)".
            String name = employeeContent.getLocalized_name() + " (" + employeeContent.getDisplay_name() + ")" ;
            holder.tvName.setText(name);
            holder.tvCode.setText(employeeContent.getCode());
            JobInformation jobInformation = employeeContent.getCurrent_job();
            // Without a current job, both the type and the title fall back to the no_job string.
            String type = jobInformation != null ? Utils.codeStringToReadString(context, jobInformation.getJob_nature()) : context.getResources().getString(R.string.no_job);
            String title = jobInformation != null ? jobInformation.getPosition() : context.getResources().getString(R.string.no_job);
            holder.tvPostType.setText(type);
            holder.tvPostTitle.setText(title);
            StringBuilder stringBuilder = new StringBuilder();

            if (employeeContent.getStores() != null && !employeeContent.getStores().isEmpty()) {
                ArrayList<Store> stores = employeeContent.getStores();
                for (int i = 0; i < stores.size(); i++) {
                    stringBuilder.append(stores.get(i).getCode()).append(", ");
                }
                // Each code is followed by ", " and the text is cut at the last comma, so codes S1
                // and S2 build "S1, S2, " and show "S1, S2".
                holder.tvStores.setText(stringBuilder.substring(0, stringBuilder.lastIndexOf(",")));
            } else {
                holder.tvStores.setText(context.getResources().getString(R.string.no_store));
            }
        }
    }

    @Override
    public int getItemCount() {
        return employeeContents.size();
    }

    /**
     * Looks up the card's views once so each bind only sets values.
     */
    static class EmployeeContentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvIcon;
        TextView tvName;
        TextView tvCode;
        TextView tvPostType;
        TextView tvPostTitle;
        TextView tvStores;
        ImageView ivIcon;
        ImageView ivMore;

        public EmployeeContentHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            tvIcon = itemView.findViewById(R.id.tv_employee_content_icon);
            tvName = itemView.findViewById(R.id.tv_employee_content_name);
            tvCode = itemView.findViewById(R.id.tv_employee_content_code);
            tvPostType = itemView.findViewById(R.id.tv_employee_content_post_type);
            tvPostTitle = itemView.findViewById(R.id.tv_employee_content_post_title);
            tvStores = itemView.findViewById(R.id.tv_employee_content_store_name_list);
            ivIcon = itemView.findViewById(R.id.iv_employee_content_icon);
            ivMore = itemView.findViewById(R.id.iv_employee_content_more);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
