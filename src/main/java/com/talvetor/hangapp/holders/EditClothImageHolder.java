/*
 * Holds the views for one editable cloth image: a progress bar, a rounded image and a delete icon.
 */
package com.talvetor.hangapp.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talvetor.hangapp.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class EditClothImageHolder extends MainHolder {
    public ProgressBar pbEditClothImage;

    public RoundedImageView rivEditClothImage;
    public ImageView ivDeleteClothImage;

    public EditClothImageHolder(View itemView, ClickListener listener) {
        super(itemView, listener);

        pbEditClothImage = (ProgressBar) itemView.findViewById(R.id.pbEditClothImage);

        rivEditClothImage = (RoundedImageView) itemView.findViewById(R.id.rivEditClothImage);
        ivDeleteClothImage = (ImageView) itemView.findViewById(R.id.ivDeleteClothImage);

        // The image and the delete icon both reach the shared listener, told apart by the view
        // argument.
        rivEditClothImage.setOnClickListener(this);
        ivDeleteClothImage.setOnClickListener(this);

        // Recycling is turned off, so this holder is never reused for another position.
        setIsRecyclable(false);
    }

}
