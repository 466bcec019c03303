/*
 * Wraps a CardView holding a trash icon as a two-state button: toggle records isOn and swaps
 * between a black card with white icon and a white card with black icon. Click and long-press
 * listeners are passed straight to the card.
 */
package com.belvinor.pinshiftmanager.view;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.belvinor.pinshiftmanager.R;

public class TrashButton {

    boolean isOn = false;
    ImageView img;
    CardView view;
    View.OnClickListener onClickListener;
    View.OnLongClickListener onLongPressListener;

    public TrashButton(CardView cardView) {
        this.view = cardView;
        // The card must contain a view with this id; it is found once here.
        this.img = this.view.findViewById(R.id.btn_trash_image);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        this.view.setOnClickListener(onClickListener);
    }

    public void setOnLongPressListener(View.OnLongClickListener onLongPressListener) {
        this.onLongPressListener = onLongPressListener;
        this.view.setOnLongClickListener(onLongPressListener);
    }

    public View getRootView() { return this.view; }

    public void toggle(boolean isOn) {
        this.isOn = isOn;
        this.view.setCardBackgroundColor( isOn ? Color.BLACK : Color.WHITE );
        this.img.setColorFilter( isOn ? Color.WHITE : Color.BLACK );
    }

    public boolean getIsON() { return this.isOn; }
}
