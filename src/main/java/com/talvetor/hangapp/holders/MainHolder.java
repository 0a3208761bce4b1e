/*
 * Base holder that makes the whole item view clickable and hands each tap, with the holder's
 * adapter position, to a ClickListener supplied at construction.
 */
package com.talvetor.hangapp.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Card view used for displaying a card but needs an interface.
 */
public class MainHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ClickListener mClickListener;

    MainHolder(View itemView, ClickListener clickListener) {
        super(itemView);
        itemView.setOnClickListener(this);

        this.mClickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is changing;
        // it is passed on unchanged.
        mClickListener.onClick(v, getAdapterPosition());
    }

    public interface ClickListener {
        void onClick(View view, int position);
    }

}
