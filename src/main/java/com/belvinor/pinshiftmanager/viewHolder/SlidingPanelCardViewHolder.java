/*
 * Holds one shift or unavailability card in a sliding panel and switches its look between active
 * and inactive. setColor stores the card's colour and repaints in the current state, while
 * setActive repaints only when the state actually changes. Active cards use the colour as
 * background with white text; inactive ones use a white background with the colour as text. Two
 * holders are equal when their card views are equal.
 */
package com.belvinor.pinshiftmanager.viewHolder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinor.pinshiftmanager.R;

import java.util.ArrayList;
import java.util.Objects;

public class SlidingPanelCardViewHolder extends RecyclerView.ViewHolder {
    public final TextView startTime;
    public final TextView endTime;
    public final TextView cardCode;
    public final CardView cardView;
    public final TextView unavaCode;
    public final TextView unavaDescription;
    public final View itemView;

    /**
     * Starts false, so the first setColor paints a new card in the inactive style.
     */
    private boolean active;
    ArrayList<Integer> selectedPosition = new ArrayList<>();
    Context c;
    /**
     * Boxed and null until setColor runs. getColor and the inactive painting both unbox it and
     * throw NullPointerException while it is null.
     */
    private Integer color;

    public SlidingPanelCardViewHolder(View itemView, Context c) {
        super(itemView);
        this.active = false;
        this.c = c;
        this.itemView = itemView;
        startTime = itemView.findViewById(R.id.shift_cardview_tv_startTime);
        endTime = itemView.findViewById(R.id.shift_cardview_tv_endTime);
        cardCode = itemView.findViewById(R.id.shift_cardview_tv_cardCode);
        cardView = itemView.findViewById(R.id.shift_cardview);

        unavaCode = itemView.findViewById(R.id.unava_cardview_tv_cardCode);
        unavaDescription = itemView.findViewById(R.id.unava_cardview_tv_description);
    }

    public ArrayList<Integer> getSelectedPosition() {
        return selectedPosition;
    }


    public void setSelectedPosition(ArrayList<Integer> selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        if (active)
            changeActiveColor();
        else
            changeDeactivateColor();
    }

    /**
     * Equality and hash both go by the card view alone, so holders can be found in collections by
     * the card they show.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SlidingPanelCardViewHolder)) return false;
        SlidingPanelCardViewHolder that = (SlidingPanelCardViewHolder) o;
        return Objects.equals(cardView, that.cardView);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cardView);
    }


    private void changeActiveColor() {
        // When this.color is null, unboxing it on the first line of the try is what fails, before
        // any text is recoloured.
        int color;
        try {
            cardView.setCardBackgroundColor(this.color);
            color = c.getResources().getColor(R.color.colorWhite);
            startTime.setTextColor(color);
            endTime.setTextColor(color);
            cardCode.setTextColor(color);
            unavaCode.setTextColor(color);
            unavaDescription.setTextColor(color);
        } catch (Exception e) {
            // no card color set yet: fall back to a white card
            e.printStackTrace();
            cardView.setCardBackgroundColor(Color.WHITE);
            color = Color.BLACK;
            startTime.setTextColor(color);
            endTime.setTextColor(color);
            cardCode.setTextColor(color);
            unavaCode.setTextColor(color);
            unavaDescription.setTextColor(color);
        }
    }

    private void changeDeactivateColor() {
        cardView.setCardBackgroundColor(Color.WHITE);
        startTime.setTextColor(this.color);
        endTime.setTextColor(this.color);
        cardCode.setTextColor(this.color);
        unavaCode.setTextColor(this.color);
        unavaDescription.setTextColor(this.color);
    }

    public void setActive(boolean active) {
        // Parsed as (!this.active) == active, so it holds only when the requested state differs.
        // With active false, setActive(true) repaints and setActive(false) does nothing.
        if (!this.active==active) {
            this.active = active;
            if (active) {
                changeActiveColor();
            } else {
                changeDeactivateColor();
            }
        }
    }
}
