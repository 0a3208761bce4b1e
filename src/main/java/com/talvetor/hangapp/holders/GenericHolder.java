/*
 * Wraps any item view without looking up children, for rows that need no binding.
 */
package com.talvetor.hangapp.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Empty card view.
 */
public class GenericHolder extends RecyclerView.ViewHolder {
    public GenericHolder(View itemView) {
        super(itemView);
    }

}
