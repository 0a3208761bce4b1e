/*
 * Stand-in for the TagView library: the tags as TextViews in a row, each on its colour with its
 * border. Tapping a deletable tag (shown with a trailing x) removes it and tells the listener.
 */
package me.kaede.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TagView extends LinearLayout {
    private final List<Tag> mTags = new ArrayList<>();
    private OnTagDeleteListener mDeleteListener;

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Tags stay in one horizontal row that never wraps, while the library's TagView starts a
        // new line when a row is full.
        setOrientation(HORIZONTAL);
    }

    public void setOnTagDeleteListener(OnTagDeleteListener listener) {
        mDeleteListener = listener;
    }

    public void addTag(final Tag tag) {
        SpannableString label = new SpannableString(tag.isDeletable ? tag.text + "  \u00d7" : tag.text);
        if (tag.isDeletable) {
            label.setSpan(new ForegroundColorSpan(tag.deleteIndicatorColor), tag.text.length(), label.length(), 0);
        }
        TextView view = new TextView(getContext());
        view.setText(label);
        view.setTextColor(tag.tagTextColor);
        GradientDrawable background = new GradientDrawable();
        background.setColor(tag.layoutColor);
        background.setStroke(Math.round(tag.layoutBorderSize), tag.layoutBorderColor);
        view.setBackground(background);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        view.setPadding(pad * 2, pad, pad * 2, pad);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(pad, pad, 0, pad);
        if (tag.isDeletable) {
            view.setOnClickListener(v -> {
                int position = mTags.indexOf(tag);
                mTags.remove(position);
                removeViewAt(position);
                if (mDeleteListener != null) mDeleteListener.onTagDeleted(position, tag);
            });
        }
        mTags.add(tag);
        addView(view, params);
    }

    public void removeAllTags() {
        mTags.clear();
        removeAllViews();
    }
}
