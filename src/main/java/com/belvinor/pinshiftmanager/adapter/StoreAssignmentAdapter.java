/*
 * Lists the stores as rows of an employee's store assignment. Rows whose store appears in the
 * employee-store JSON entries are ticked and take their dates and job title from that entry; other
 * rows show the store's creation date and its first position. Tapping a date opens a
 * DatePickerFragment and keeps the tapped TextView in a field. onDateSet is called back with the
 * fragment's tag and writes the picked date into that field. setAll swaps the data without
 * notifying RecyclerView.
 */
package com.belvinor.pinshiftmanager.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.activity.BaseActivity;
import com.belvinor.pinshiftmanager.fragment.DatePickerFragment;
import com.belvinor.pinshiftmanager.helper.JsonHelper;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.model.Store;
import com.belvinor.pinshiftmanager.model.StorePosition;

import java.util.ArrayList;

import org.json.JSONObject;

public class StoreAssignmentAdapter extends RecyclerView.Adapter<StoreAssignmentAdapter.StoreAssignmentViewHolder>
 implements DatePickerFragment.OnDateSetListener{
    Activity activity;
    ArrayList<Store> stores;
    /**
     * Holds the employee's store entries as JSON; a row is ticked when one of them has a matching
     * store_id.
     */
    ArrayList<JSONObject> employeeStores;

    /**
     * Keeps the last tapped date views; onDateSet writes into these fields, not into a row found
     * by position.
     */
    TextView tvEffectiveDate;
    TextView tvEndDate;
    public StoreAssignmentAdapter(Activity activity) {
        this.activity = activity;
        this.stores = new ArrayList<>();
        this.employeeStores = new ArrayList<>();
    }

    /**
     * Replaces the references only; the list is not redrawn until RecyclerView is notified.
     */
    public void setAll(Activity activity, ArrayList<Store> stores, ArrayList<JSONObject> employeeStores) {
        this.activity = activity;
        this.stores = stores;
        this.employeeStores = employeeStores;
    }

    @NonNull
    @Override
    public StoreAssignmentAdapter.StoreAssignmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int resId = R.layout.view_holder_edit_employee_store_assignment;
        View view = inflater.inflate(resId, parent, false);
        return new StoreAssignmentAdapter.StoreAssignmentViewHolder(view) {

        };
    }

    @Override
    public void onBindViewHolder(@NonNull StoreAssignmentAdapter.StoreAssignmentViewHolder holder, int position) {
        Store s = stores.get(position);
        View itemView = holder.itemView;
        TextView tvStoreName = holder.tvStoreName;
        ImageView ivTick = holder.ivTick;
        TextView tvEffectiveDate = holder.tvEffectiveDate;
        ImageView ivTo = holder.ivTo;
        TextView tvEndDate = holder.tvEndDate;
        TextView tvJobTitle = holder.tvJobTitle;

        // The listeners are set on every bind and replace the earlier ones, so a recycled row
        // opens the picker for the card it shows now.
        tvEffectiveDate.setOnClickListener(v -> {
            StoreAssignmentAdapter.this.tvEffectiveDate = (TextView)v;
            // The tag "effective" or "end" comes back in onDateSet and picks which stored view
            // receives the date.
            DatePickerFragment fragment = new DatePickerFragment("effective");
            fragment.show(((BaseActivity)activity).getSupportFragmentManager(), "datePicker");
            fragment.setOnDateSetListener((DatePickerFragment.OnDateSetListener)StoreAssignmentAdapter.this);
        });

        tvEndDate.setOnClickListener(v -> {
            StoreAssignmentAdapter.this.tvEndDate = (TextView)v;
            DatePickerFragment fragment = new DatePickerFragment("end");
            fragment.show(((BaseActivity)activity).getSupportFragmentManager(), "datePicker");
            fragment.setOnDateSetListener((DatePickerFragment.OnDateSetListener)StoreAssignmentAdapter.this);
        });
        if (s != null) {
            tvStoreName.setText(s.getNameMustHave());
            // With an empty employeeStores list this loop does not run, and the tick, dates and
            // title are not set here.
            for (int i = 0; i < employeeStores.size(); i++) {
                JSONObject employeeStore = employeeStores.get(i);
                JsonHelper jh = new JsonHelper(employeeStore);
                // An entry without store_id counts as not selected for this store.
                if (Utils.checkJsonNotNull(employeeStore, "store_id") && s.getId() == jh.getInt("store_id")) { // selected stores
                    ivTick.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_round_tick_bg_black));
                    tvEffectiveDate.setText(jh.getString("effective_date"));
                    tvEndDate.setText(jh.getString("end_date"));
                    // A position id of -1 skips the title lookup and leaves tvJobTitle as it was.
                    int position_id = jh.getInt("store_post_id");

                    if (position_id != -1 && s.getPositions() != null) {
                        ArrayList<StorePosition> sp = s.getPositions();
                        // Each non-matching position writes the not-found text until a match
                        // overwrites it and ends the loop; with position ids [7, 9] and id 9, the
                        // first pass writes not-found and the second writes the name.
                        for (int j = 0; j < sp.size(); j++) {
                            StorePosition _sp = sp.get(j);
                            if (_sp.getId() == position_id) {
                                String localized_name = _sp.getLocalized_name();
                                if (localized_name.length() <= 0) {
                                    localized_name = activity.getResources().getString(R.string.position_not_found);
                                }
                                tvJobTitle.setText(localized_name);
                                break;
                            } else {
                                tvJobTitle.setText(activity.getResources().getString(R.string.position_not_found));
                            }
                        }
                    }
                    // The first matching entry decides the row, so later entries of other stores
                    // do not overwrite it.
                    break;

                } else { // not selected
                    ivTick.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_round_bg_black));
                    // Keeps the first ten characters of created_at and shows the same value as
                    // both dates. Each non-matching entry repeats this, and a later matching entry
                    // overwrites it.
                    tvEffectiveDate.setText(s.getCreated_at()!=null ? s.getCreated_at().substring(0, 10) : activity.getResources().getString(R.string.dummy_date));
                    tvEndDate.setText(s.getCreated_at()!=null ? s.getCreated_at().substring(0, 10) : activity.getResources().getString(R.string.dummy_date));
                    // The first position is shown by default. A store without positions shows the
                    // not-found text.
                    String localized_name = s.getPositions() != null && !s.getPositions().isEmpty() ? s.getPositions().get(0).getLocalized_name() : "";
                    if (localized_name.length() <= 0) {
                        localized_name = activity.getResources().getString(R.string.position_not_found);
                    }
                    tvJobTitle.setText(localized_name);

                }
            }

        }
    }

    @Override
    public int getItemCount() {
        if (stores!=null) {
            return stores.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onDateSet(DatePicker view, String tag, int year, int month, int day) {
        // DatePicker months run from 0 to 11, so one is added. Month 8 and day 3 become "09" and
        // "03".
        month = month + 1;
        String m = month > 9 ? String.valueOf(month) : "0" + month;
        String d = day > 9 ? String.valueOf(day) : "0" + day;
        String date =  year + "-" + m + "-" + d;
        // A tag other than "effective" or "end" is ignored.
        switch (tag) {
            case "effective":
                tvEffectiveDate.setText(date);
                break;
            case "end":
                tvEndDate.setText(date);
                break;
        }
    }

    /**
     * Looks up the six row views once per inflated view, so binding does not search the view tree.
     */
    static class StoreAssignmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        TextView tvStoreName;
        ImageView ivTick;
        TextView tvEffectiveDate;
        ImageView ivTo;
        TextView tvEndDate;
        TextView tvJobTitle;
        public StoreAssignmentViewHolder(View view) {
            super(view);
            tvStoreName = view.findViewById(R.id.tv_viewHolder_edit_employee_store_name);
            ivTick = view.findViewById(R.id.iv_viewHolder_edit_employee_enabled);
            tvEffectiveDate = view.findViewById(R.id.tv_activity_edit_employee_job_effective_date);
            ivTo = view.findViewById(R.id.iv_activity_edit_employee_job_date_arrow);
            tvEndDate = view.findViewById(R.id.tv_activity_edit_employee_job_end_date);
            tvJobTitle = view.findViewById(R.id.tv_viewHolder_edit_employee_job);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
