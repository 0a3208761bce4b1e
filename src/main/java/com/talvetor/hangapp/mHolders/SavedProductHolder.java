/*
 * Holds the image, name and update icon of one saved product row, found once in the constructor so
 * an adapter can bind them directly.
 */
package com.talvetor.hangapp.mHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetor.hangapp.R;

public class SavedProductHolder extends RecyclerView.ViewHolder {

    public ImageView imgThumb;
    public TextView prodName;
    public ImageView imageUpdate;


    public SavedProductHolder(View v) {
        super(v);
        imgThumb = (ImageView) v.findViewById(R.id.imageProd);
        prodName = (TextView) v.findViewById(R.id.nomProd);
        imageUpdate = (ImageView) v.findViewById(R.id.imageUpdate);

    }

}
