/*
 * Holds the views of one date column header in the table: a weekday label, a day number label and
 * the root layout, looked up once so an adapter can fill them on bind.
 */
package com.belvinor.pinshiftmanager.viewHolder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.belvinor.pinshiftmanager.R;

public class ColumnHeaderViewHolder extends AbstractViewHolder {
    public final TextView tvWeekDay;
    public final TextView tvDay;
    public final LinearLayout ll;

    public ColumnHeaderViewHolder(View itemView) {
        super(itemView);
        tvWeekDay = itemView.findViewById(R.id.tv_weekday);
        tvDay = itemView.findViewById(R.id.tv_date_number);
        ll = itemView.findViewById(R.id.table_view_column_root);
    }
}
