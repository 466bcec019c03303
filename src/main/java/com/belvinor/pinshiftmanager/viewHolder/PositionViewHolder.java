/*
 * Holds one position entry in a filter list and paints it as selected or not. Selected rows get
 * the main colour behind white text; others get a white background with dark grey text.
 */
package com.belvinor.pinshiftmanager.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinor.pinshiftmanager.R;

public class PositionViewHolder extends RecyclerView.ViewHolder {

    public final TextView tv_position;
    public final RelativeLayout rootView;
    Context c;

    public PositionViewHolder(View itemView, Context c) {
        super(itemView);
        // The item layout's root must itself be a RelativeLayout, otherwise this cast throws
        // ClassCastException.
        rootView= (RelativeLayout)itemView;
        this.c=c;
        tv_position=itemView.findViewById(R.id.filter_position_text);
    }


    public void setActive(boolean active){
        if(active) {
            rootView.setBackgroundColor(c.getResources().getColor(R.color.project_main_color));
            tv_position.setTextColor(c.getResources().getColor(R.color.colorWhite));
        }
        else {
            rootView.setBackgroundColor(c.getResources().getColor(R.color.colorWhite));
            tv_position.setTextColor(c.getResources().getColor(R.color.gray_800));
        }
    }
}
