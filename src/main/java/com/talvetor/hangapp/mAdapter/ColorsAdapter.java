package com.talvetor.hangapp.mAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.talvetor.hangapp.mData.Colors;

import java.util.ArrayList;

/**
 * Grid of colour swatches: each row's root takes the swatch drawable as background. While a
 * swatch is selected the others are dimmed.
 */
public class ColorsAdapter extends ArrayAdapter<Colors> {

    /**
     * Position of the selected swatch; -1 selects none.
     */
    public int selectedImage = -1;

    private int rowLayout;

    public ColorsAdapter(Context context, int rowLayout, ArrayList<Colors> colors) {
        super(context, rowLayout, colors);
        this.rowLayout = rowLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        }
        row.setBackgroundResource(getItem(position).image);
        row.setAlpha(selectedImage == -1 || selectedImage == position ? 1f : 0.3f);
        return row;
    }
}
