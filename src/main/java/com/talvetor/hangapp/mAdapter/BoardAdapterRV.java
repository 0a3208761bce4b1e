/*
 * Shows the user's board of Cloth items in a RecyclerView and reserves position 0 for a tile that
 * starts adding a new item. The adapter can be built for an Activity or a Fragment, and the host
 * it was given receives the result when a tapped row opens ClothActivity. Adding always goes
 * through the MainActivity that the context is cast to. Callers append items with addAll, which
 * refreshes the whole list, and onBindViewHolder fills each later row from products at the same
 * index, loading its first image with Ion.
 */
package com.talvetor.hangapp.mAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.MainActivity;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.activities.ClothActivity;
import com.talvetor.hangapp.activities.EditClothActivity;
import com.talvetor.hangapp.mHolders.BoardHolder;
import com.talvetor.hangapp.models.Cloth;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Deprecated
public class BoardAdapterRV extends RecyclerView.Adapter<BoardHolder> {

    private Context context;
    private Activity activity;
    /**
     * Request code for opening a cloth from a row; it comes back in onActivityResult of the
     * activity or fragment that started it.
     */
    private static int REQUEST_PRODUCT = 222;
    public List<Cloth> products;
    /**
     * Request code for the add tile's launch of EditClothActivity, returned to MainActivity.
     */
    private static final int REQUEST_ADD_PRODUCT = 888;

    private LayoutInflater inflater;
    private Config config;

    private Fragment fragment;
    /**
     * Same object as context, cast to MainActivity; used for the add launch and by setMenu to
     * reach its flags, toolbar and views.
     */
    private MainActivity myActivity;


    /**
     * For use from an activity: fragment stays null, so row taps start ClothActivity from this
     * activity. The context must be a MainActivity, or the cast throws ClassCastException.
     */
    public BoardAdapterRV(Context context, Activity activity) {

        this.context = context;
        this.activity = activity;
        products = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        config = new Config(context);
        myActivity = (MainActivity)context;

    }

    /**
     * For use from a fragment: activity stays null, so the results of row taps go to the
     * fragment's onActivityResult. The context must still be a MainActivity, or the cast throws
     * ClassCastException.
     */
    public BoardAdapterRV(Context context, Fragment fragment) {

        this.context = context;
        this.fragment =fragment;
        products = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        config = new Config(context);
        myActivity = (MainActivity)context;
    }

    @Override
    public BoardHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;

        // Type 0 is the add tile and type 1 is a normal row, matching getItemViewType.
        if (viewType == 0) {
            view = inflater.inflate(R.layout.item_board_add, parent, false);
        }
        if (viewType == 1) {
            view = inflater.inflate(R.layout.item_board, parent, false);
        }
        return new BoardHolder(view);
    }

    @Override
    public int getItemViewType(int position) {

        // Only position 0 is the add tile; positions 1 and up are cloth rows.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(final BoardHolder holder, final int position) {

        // The add tile binds no product, so products.get(0) is never shown. A row at position n
        // shows products.get(n), and a list of size 1 shows only the tile.
        if (position==0) {
            holder.addProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goAddProduct();
                }
            });
        }else {
            holder.prodName.setText(products.get(position).getName());
            holder.prodDescription.setText("@"+products.get(position).getUser().getNickname());

            holder.prodHangers.setText(String.valueOf(products.get(position).getHangsCost()));

            if (products.get(position).getImages().size()!=0){
                String photo = products.get(position).getImages().get(0).getImageUrl();
                downloadImageProduct(photo, holder.imgThumb);
            } else {
                holder.imgThumb.setImageDrawable(null);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ClothActivity.class);
                    // The position captured at bind time picks the cloth, so a row bound at
                    // position 2 opens products.get(2) until it is rebound.
                    intent.putExtra("KEY_CLOTH_EXTRA", products.get(position));

                    // Each constructor sets only one of activity and fragment, and that one starts
                    // ClothActivity so the result goes back to it.
                    if (activity != null) {
                        activity.startActivityForResult(intent, REQUEST_PRODUCT);

                    } else if (fragment != null) {
                        fragment.startActivityForResult(intent, REQUEST_PRODUCT);
                    }

                }
            });
        }
    }

    @Override
    public int getItemCount() {

        return products.size();
    }

    public void addAll(Collection<Cloth> collection) {

        // Both branches append the items and redraw every row, so the result is the same whether
        // or not the list was empty.
        if (isEmpty()) {
            products.addAll(collection);
            notifyDataSetChanged();
        } else {
            products.addAll(collection);
            notifyDataSetChanged();
        }

    }

    private void goAddProduct() {

        Intent intent = new Intent(context, EditClothActivity.class);
        // Launched through MainActivity whichever constructor was used, so the result reaches
        // MainActivity's onActivityResult even when the adapter belongs to a fragment.
        myActivity.startActivityForResult(intent, REQUEST_ADD_PRODUCT);

    }

    /**
     * Clears the five section flags on MainActivity, paints the four section labels and icons
     * white, and replaces the toolbar's overflow icon with a transparent drawable. Every looked-up
     * id must exist in MainActivity's current layout; otherwise findViewById returns null and the
     * later calls throw.
     */
    private void setMenu(){
        myActivity.isFav=false;
        myActivity.isNotis=false;
        myActivity.isChats=false;
        myActivity.isHome=false;
        myActivity.isMenu=false;

        ImageView homeIcon =  (ImageView)myActivity.findViewById(R.id.homeIcon);
        ImageView misfavIcon  = (ImageView)myActivity.findViewById(R.id.misfavIcon);
        ImageView notisIcon = (ImageView)myActivity.findViewById(R.id.notisIcon);
        ImageView chatIcon = (ImageView)myActivity.findViewById(R.id.chatIcon);
        TextView homeText = (TextView)myActivity.findViewById(R.id.homeText);
        TextView misfavText = (TextView)myActivity.findViewById(R.id.misfavText);
        TextView notisText = (TextView)myActivity.findViewById(R.id.notisText);
        TextView chatText = (TextView)myActivity.findViewById(R.id.chatText);

        myActivity.toolbar.setOverflowIcon(context.getResources().getDrawable(R.drawable.transparent_drawable));
        homeText.setTextColor(context.getResources().getColor(R.color.white));
        homeIcon.setColorFilter(context.getResources().getColor(R.color.white));
        misfavText.setTextColor(context.getResources().getColor(R.color.white));
        misfavIcon.setColorFilter(context.getResources().getColor(R.color.white));
        notisText.setTextColor(context.getResources().getColor(R.color.white));
        notisIcon.setColorFilter(context.getResources().getColor(R.color.white));
        chatText.setTextColor(context.getResources().getColor(R.color.white));
        chatIcon.setColorFilter(context.getResources().getColor(R.color.white));
    }

    public boolean isEmpty() {

        return products.isEmpty();
    }

    /**
     * Ion loads the URL asynchronously, center-crops the bitmap and sets it on the given view.
     */
    private void downloadImageProduct(String urlImage, ImageView imageView) {

        Ion.with(context)
                .load(urlImage)
                .withBitmap()
                .centerCrop()
                .intoImageView(imageView);
    }
}
