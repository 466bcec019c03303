/*
 * Wraps a card holding a tv_copy label and an iv_copy icon, sets the copy-roster label once at
 * construction and makes the whole card the click target.
 */
package com.belvinor.pinshiftmanager.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.belvinor.pinshiftmanager.R;

public class CopyButton {

    CardView cardView;
    TextView textView;
    ImageView imageView;


    public CopyButton(CardView cardView) {
        this.cardView = cardView;
        // The card must contain tv_copy, since setText is called on it right away; if the view is
        // missing, the call throws.
        textView = cardView.findViewById(R.id.tv_copy);
        textView.setText(cardView.getContext().getString(R.string.copy_roster));
        imageView = cardView.findViewById(R.id.iv_copy);
    }

    public CardView getCardView() {
        return cardView;
    }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setOnClickListener(View.OnClickListener listener){
        cardView.setOnClickListener(listener);
    }
}
