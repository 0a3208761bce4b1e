package com.talvetor.hangapp.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.talvetor.hangapp.models.SpinnerItem;

import java.util.List;

/**
 * Spinner adapter of SpinnerItem entries, each shown by its name in a TextView row.
 */
public class SpinnerAdapter extends ArrayAdapter<SpinnerItem> {

    public SpinnerAdapter(Context context, int layout, List<SpinnerItem> items) {
        super(context, layout, items);
    }

    /**
     * Position of the item with that id; 0 (the hint entry) when there is none.
     */
    public int searchPositionById(int id) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getId() == id) {
                return i;
            }
        }
        return 0;
    }
}
