/*
 * Holds the views of one cloth card in a clickable list: header, image, name, hangs cost, hanger
 * container, a not-available layout, an upload layout and a favourite button. The whole card and
 * the favourite button both send taps to the same listener, which can tell them apart by the view
 * it receives.
 */
package com.talvetor.hangapp.holders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetor.hangapp.R;

/**
 * Card view used for displaying cloth information.
 */
public class ClothHolder extends MainHolder {
    public LinearLayout llClothHangersContainer, llProfileUploadCloth, llClothInfo;
    public RelativeLayout rlClothHeader, rlClothNotAvailable;

    public ImageButton ibClothFavourite;
    public TextView tvClothName, tvClothHangsCost;
    public ImageView ivClothImage;

    public ClothHolder(View itemView, ClickListener listener) {
        super(itemView, listener);

        llClothHangersContainer = (LinearLayout) itemView.findViewById(R.id.llClothHangersContainer);
        llProfileUploadCloth = (LinearLayout) itemView.findViewById(R.id.llProfileUploadCloth);
        rlClothHeader = (RelativeLayout) itemView.findViewById(R.id.rlClothHeader);
        rlClothNotAvailable = (RelativeLayout) itemView.findViewById(R.id.rlClothNotAvailable);
        llClothInfo = (LinearLayout) itemView.findViewById(R.id.llClothInfo);

        ibClothFavourite = (ImageButton) itemView.findViewById(R.id.ibClothFavourite);
        tvClothName = (TextView) itemView.findViewById(R.id.tvClothName);
        tvClothHangsCost = (TextView) itemView.findViewById(R.id.tvClothHangsCost);
        ivClothImage = (ImageView) itemView.findViewById(R.id.ivClothImage);

        // Routes favourite taps through MainHolder.onClick, so the listener gets the button view
        // instead of the item view, with the same adapter position; without this line the button
        // would not report taps to the listener.
        ibClothFavourite.setOnClickListener(this);
    }
}
