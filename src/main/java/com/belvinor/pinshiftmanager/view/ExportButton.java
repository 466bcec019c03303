/*
 * Wraps a card holding a tv_export label and an iv_export icon, sets the export label once at
 * construction and takes clicks on the card itself.
 */
package com.belvinor.pinshiftmanager.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.belvinor.pinshiftmanager.R;

public class ExportButton {

    CardView cardView;
    TextView textView;
    ImageView imageView;


    public ExportButton(CardView cardView) {
        this.cardView = cardView;
        // The card must contain tv_export, since setText is called on it immediately; if the view
        // is missing, the call throws.
        textView = cardView.findViewById(R.id.tv_export);
        textView.setText(cardView.getContext().getString(R.string.export));
        imageView = cardView.findViewById(R.id.iv_export);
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
