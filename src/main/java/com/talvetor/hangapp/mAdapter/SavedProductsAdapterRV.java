/*
 * Shows saved products in a RecyclerView, each row with the product name, a thumbnail loaded from
 * its first image path and an edit control. Tapping the control starts EditClothActivity for that
 * product through the hosting activity with request code 222, so the result returns to that
 * activity. removeItem deletes an entry from the shared list and tells the RecyclerView which rows
 * moved.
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
import com.talvetor.hangapp.activities.EditClothActivity;
import com.talvetor.hangapp.mData.SavedProduct;
import com.talvetor.hangapp.mHolders.SavedProductHolder;
import com.koushikdutta.ion.Ion;

import java.util.List;

public class SavedProductsAdapterRV extends RecyclerView.Adapter<SavedProductHolder> {

    /**
     * Holds the caller's own list object, so outside changes reach the screen only after a notify
     * call.
     */
    public List<SavedProduct> savedProducts;
    private Context context;
    /**
     * context inflates rows and builds the intent, while activity is needed because
     * startActivityForResult is an Activity method.
     */
    private Activity activity;
    private LayoutInflater inflater;
    private Config config;
    /**
     * The request code the hosting activity sees when the edit screen returns.
     */
    private static int REQUEST_PRODUCT = 222;

    public SavedProductsAdapterRV(Context context, Activity activity, List<SavedProduct> savedProducts) {

        this.context = context;
        this.activity = activity;
        this.savedProducts = savedProducts;
        inflater = LayoutInflater.from(context);
        config = new Config(context);

    }

    @Override
    public SavedProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_save_cloth, parent, false);
        SavedProductHolder holder = new SavedProductHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(SavedProductHolder holder, final int position) {
        holder.prodName.setText(savedProducts.get(position).getNAME());
        downloadImageProduct(savedProducts.get(position).getIMAGE1(), holder.imgThumb);

        holder.imageUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, EditClothActivity.class);
                // Reads the product at the position captured when the row was bound, and putExtra
                // accepts it only as a Serializable or Parcelable.
                intent.putExtra("producto", savedProducts.get(position));
                activity.startActivityForResult(intent, REQUEST_PRODUCT);
            }
        });
    }

    @Override
    public int getItemCount() {
        return savedProducts.size();
    }

    /**
     * Descarga, y muestra la imagen del producto
     *
     * @param pathImage path de la imagen
     */
    private void downloadImageProduct(String pathImage, final ImageView imageView) {

        // Ion fetches the image asynchronously and center-crops it into the row thumbnail.
        Ion.with(context)
                .load(pathImage)
                .withBitmap().centerCrop()
                .intoImageView(imageView);
    }

    public void removeItem(int position) {
        savedProducts.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one shift up, and this call rebinds them so their click listeners
        // capture the new positions. For example, removing index 1 of four items leaves three, and
        // the former items 2 and 3 are rebound at 1 and 2.
        notifyItemRangeChanged(position, savedProducts.size());
    }


}
