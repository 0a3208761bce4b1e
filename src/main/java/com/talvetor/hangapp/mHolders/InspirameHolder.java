/*
 * Keeps references to the views of one clothing card so an adapter can bind name, owner, cost,
 * image and favourite button without repeated lookups. All references are set once, in the
 * constructor.
 */
package com.talvetor.hangapp.mHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetor.hangapp.R;

public class InspirameHolder extends RecyclerView.ViewHolder {

    public ImageView imgThumb;
    public TextView prodName;
    public TextView prodOwner;
    public TextView prodHangers;
    public View infoLayout;
    public ImageButton botonFavorito;
    public RelativeLayout hangeado;

    /**
     * The ids match those used by WishlistHolder, so both holders can wrap the same card layout;
     * here ibClothFavourite is typed as ImageButton.
     */
    public InspirameHolder(View v) {
        super(v);
        imgThumb = (ImageView) v.findViewById(R.id.ivClothImage);
        prodName = (TextView) v.findViewById(R.id.tvClothName);
        prodOwner = (TextView) v.findViewById(R.id.tvClothOwnerNickname);
        prodHangers = (TextView) v.findViewById(R.id.tvClothHangsCost);
        infoLayout = v.findViewById(R.id.llClothInfo);
        botonFavorito = (ImageButton) v.findViewById(R.id.ibClothFavourite);
        hangeado = (RelativeLayout) v.findViewById(R.id.rlClothNotAvailable);

    }

}
