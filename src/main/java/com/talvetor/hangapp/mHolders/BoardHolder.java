/*
 * Holds the child views of one product card so an adapter can fill them on each bind without
 * searching the layout again; every field is looked up once, in the constructor, from the item
 * view passed in.
 */
package com.talvetor.hangapp.mHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetor.hangapp.R;

public class BoardHolder extends RecyclerView.ViewHolder {

    public TextView prodName;
    public TextView prodDescription;
    public TextView prodHangers;
    public RelativeLayout hangeado;
    public ImageView imgThumb;
    public View layoutHangerMB;

    public View infoLayout;
    public View addProduct;


    /**
     * Each cast assumes the layout declares that id with that widget type, so a mismatch throws
     * ClassCastException here rather than later at bind time.
     */
    public BoardHolder(View v) {
        super(v);
        imgThumb = (ImageView) v.findViewById(R.id.imagembProduct);
        prodName = (TextView) v.findViewById(R.id.textmbName);
        prodDescription = (TextView) v.findViewById(R.id.textmbDescription);
        prodHangers = (TextView) v.findViewById(R.id.tvClothHangsCost);
        addProduct = v.findViewById(R.id.addProduct);
        layoutHangerMB = v.findViewById(R.id.layoutHangerMB);

        infoLayout = v.findViewById(R.id.llClothInfo);
        hangeado = (RelativeLayout) v.findViewById(R.id.rlClothNotAvailable);
    }

}
