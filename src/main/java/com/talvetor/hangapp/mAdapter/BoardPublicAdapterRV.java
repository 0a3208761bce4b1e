/*
 * Shows a public board of Cloth items in a RecyclerView. addAll appends items and refreshes every
 * row. onBindViewHolder fills each row from products at the same index with the upper-cased name,
 * the description, the hangs cost, the first image and a marker that depends on the status.
 * Position 0 uses a smaller layout than the rest, and a tap on any row opens ClothActivity for
 * that item.
 */
package com.talvetor.hangapp.mAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.activities.ClothActivity;
import com.talvetor.hangapp.mHolders.BoardHolder;
import com.talvetor.hangapp.models.Cloth;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BoardPublicAdapterRV extends RecyclerView.Adapter<BoardHolder> {

    private Context context;
    private Activity activity;
    private static int REQUEST_PRODUCT = 222;
    /**
     * Private backing list, changed only through addAll, so the view is always told when it grows.
     */
    private List<Cloth> products;
    private Boolean isYellow = false;

    private LayoutInflater inflater;
    private Config config;


    public BoardPublicAdapterRV(Context context, Activity activity) {

        this.context = context;
        this.activity = activity;
        products = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        config = new Config(context);
    }

    @Override
    public BoardHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;

        // Type 0 gives the small layout used for the first row and type 1 the regular one, as
        // getItemViewType decides.
        if (viewType == 0) {
            view = inflater.inflate(R.layout.item_public_board_small, parent, false);
        }
        if (viewType == 1) {
            view = inflater.inflate(R.layout.item_public_board, parent, false);
        }
        return new BoardHolder(view);
    }

    @Override
    public void onBindViewHolder(BoardHolder holder, final int position) {

        // Upper-casing uses the device's default locale.
        holder.prodName.setText(products.get(position).getName().toUpperCase());
        holder.prodDescription.setText(products.get(position).getDescription());
        holder.prodHangers.setText(String.valueOf(products.get(position).getHangsCost()));

        if (products.get(position).getImages().size()!=0){
            String photo = products.get(position).getImages().get(0).getImageUrl();
            downloadImageProduct(photo, holder.imgThumb);
        } else {
            holder.imgThumb.setImageDrawable(null);
        }

        // When the status is 1 the "hangeado" marker is hidden; any other status shows it again,
        // so a recycled holder does not keep it hidden.
        if (Integer.valueOf(products.get(position).getStatus()) == 1) {
            holder.hangeado.setVisibility(View.GONE);
        } else {
            holder.hangeado.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ClothActivity.class);
                // The activity is started without expecting a result.
                intent.putExtra("KEY_CLOTH_EXTRA", products.get(position));
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 is a real item shown in the small layout, and positions 1 and up use the
        // regular one, so every entry in products gets a row.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {

        return products.size();
    }

    public void addAll(Collection<Cloth> collection) {

        // Both branches append the items and redraw every row; an empty collection leaves the list
        // unchanged but still triggers a full redraw.
        if (isEmpty()) {
            products.addAll(collection);
            notifyDataSetChanged();
        } else {
            products.addAll(collection);
            notifyDataSetChanged();
        }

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
