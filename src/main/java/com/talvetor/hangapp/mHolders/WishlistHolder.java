/*
 * Caches the views of one wishlist card, looked up once in the constructor from the item view, so
 * an adapter can bind image, favourite icon, name, owner and cost directly.
 */
package com.talvetor.hangapp.mHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetor.hangapp.R;

public class WishlistHolder extends RecyclerView.ViewHolder {

    public ImageView imgThumb;
    public TextView prodName;
    public TextView prodOwner;
    public TextView prodHangers;
    public ImageView imgFavorite;
    public View infoLayout;

    public WishlistHolder(View v) {
        super(v);
        imgThumb = (ImageView) v.findViewById(R.id.ivClothImage);
        // The same ibClothFavourite id that InspirameHolder reads as ImageButton is typed here as
        // plain ImageView, which any ImageButton satisfies.
        imgFavorite = (ImageView) v.findViewById(R.id.ibClothFavourite);
        prodName = (TextView) v.findViewById(R.id.tvClothName);
        prodOwner = (TextView) v.findViewById(R.id.tvClothOwnerNickname);
        prodHangers = (TextView) v.findViewById(R.id.tvClothHangsCost);
        infoLayout = v.findViewById(R.id.llClothInfo);

    }


}
