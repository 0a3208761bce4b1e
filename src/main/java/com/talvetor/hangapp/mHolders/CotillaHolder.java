/*
 * Caches the views of one user row in a RecyclerView: avatar, nickname, counters, bio, a rating
 * widget and two image buttons. Every field is resolved once in the constructor, so an adapter
 * only has to set values when it binds the row.
 */
package com.talvetor.hangapp.mHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetor.hangapp.R;
import com.github.ornolfr.ratingview.RatingView;

public class CotillaHolder extends RecyclerView.ViewHolder {

    public ImageView avatar;
    public TextView nickName;
    public TextView hangers;
    public TextView followers;
    public TextView followed;
    public TextView bio;
    /**
     * The rating widget comes from the ratingview library and is cast like the platform views, so
     * the layout must declare it with that class.
     */
    public RatingView score;
    public ImageView imageMore;
    public ImageView imageLess;

    public CotillaHolder(View v) {
        super(v);
        avatar = (ImageView) v.findViewById(R.id.cotilla_imageAvatar);
        nickName = (TextView) v.findViewById(R.id.textNick);
        hangers = (TextView) v.findViewById(R.id.userHangers);
        followers = (TextView) v.findViewById(R.id.userFollowers);
        followed = (TextView) v.findViewById(R.id.userFollow);
        bio = (TextView) v.findViewById(R.id.bio);
        score = (RatingView) v.findViewById(R.id.userRating);
        // Both images are looked up separately, so an adapter can set the visibility or listener
        // of each on its own.
        imageMore = (ImageView) v.findViewById(R.id.friendMore);
        imageLess = (ImageView) v.findViewById(R.id.friendLess);
    }

}
