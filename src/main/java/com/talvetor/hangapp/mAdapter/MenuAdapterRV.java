/*
 * Feeds a RecyclerView with menu entries and picks one of three row layouts by position: the last
 * entry gets the logo layout, the entry at index 2 gets the blog layout, and every other entry
 * gets the default row. getItemViewType decides the kind, and onCreateViewHolder inflates the
 * matching layout into a MenuHolder. onBindViewHolder then fills in the name and icon of whichever
 * views that holder found.
 */
package com.talvetor.hangapp.mAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.mData.Menu;
import com.talvetor.hangapp.mHolders.MenuHolder;

import java.util.Collections;
import java.util.List;

public class MenuAdapterRV extends RecyclerView.Adapter<MenuHolder> {

    public static final int DEFAULT_MENU_ITEM = 1;
    public static final int BLOG_MENU_ITEM = 2;
    public static final int LOGO_MENU_ITEM = 3;
    List<Menu> menu = Collections.emptyList();
    private LayoutInflater inflater;
    Context context;
    private Config config;

    public MenuAdapterRV(Context context, List<Menu> menu) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.menu = menu;
        config = new Config(context);
    }

    @Override
    public int getItemViewType(int position) {
        // The last-position test runs first, so in a three-entry list index 2 becomes the logo row
        // rather than the blog row.
        if (position == menu.size() - 1) {
            return LOGO_MENU_ITEM;
        }
        else if (position == 2) {
            return BLOG_MENU_ITEM;
        }
        else {
            return DEFAULT_MENU_ITEM;
        }
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch(viewType){
            case DEFAULT_MENU_ITEM:
                return new MenuHolder(inflater.inflate(R.layout.row_menu, parent, false), context);
            case BLOG_MENU_ITEM:
                return new MenuHolder(inflater.inflate(R.layout.item_menu_blog, parent, false), context);
            case LOGO_MENU_ITEM:
                return new MenuHolder(inflater.inflate(R.layout.last_item_menu, parent, false), context);
        }
        // Only reached for a view type other than the three constants, and falls back to the
        // default row layout.
        return new MenuHolder(inflater.inflate(R.layout.row_menu, parent, false), context);
    }

    @Override
    public void onBindViewHolder(MenuHolder holder, int position) {
        // The null checks let a layout without a name or icon view be bound, since only the views
        // the holder actually found get filled.
        if (holder.name != null) holder.name.setText(menu.get(position).name);
        if (holder.icon != null) holder.icon.setImageResource(menu.get(position).photoID);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return menu.size();
    }


}
