/*
 * Holds the views of one employee row header in the table: name and position labels plus the root
 * layout, looked up once for an adapter to fill on bind.
 */
package com.belvinor.pinshiftmanager.viewHolder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.belvinor.pinshiftmanager.R;

public class RowHeaderViewHolder extends AbstractViewHolder {

    public final TextView tvName;
    public final TextView tvPosition;
    public final LinearLayout ll;


    public RowHeaderViewHolder(View itemView) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tv_name);
        tvPosition = itemView.findViewById(R.id.tv_pos);
        ll = itemView.findViewById(R.id.row_header_root);
    }
}
