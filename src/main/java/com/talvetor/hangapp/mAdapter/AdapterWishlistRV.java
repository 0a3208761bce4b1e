/*
 * Shows the user's wishlist of Cloth items in a RecyclerView and lets each item be opened or
 * removed from favourites. Callers fill the list through addAll, which appends items and reports
 * the inserted range. onBindViewHolder then fills a row from products at its position and loads
 * the first image with Ion. A tap on the row opens ProductActivity for a result. A tap on the
 * favourite icon asks for confirmation, then calls the server through deleteProduct, and only a
 * successful response drops the row through deleteItem.
 */
package com.talvetor.hangapp.mAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.Constants;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.ProductActivity;
import com.talvetor.hangapp.mHolders.WishlistHolder;
import com.talvetor.hangapp.models.Cloth;
import com.talvetor.hangapp.utils.retrofit.RetrofitService;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Deprecated
public class AdapterWishlistRV extends RecyclerView.Adapter<WishlistHolder> {

    /**
     * Request code passed to startActivityForResult when a product is opened; the hosting activity
     * gets it back in onActivityResult.
     */
    private static int REQUEST_PRODUCT = 222;
    /**
     * Backing list for every row; adapter positions index straight into it, so any change made
     * from outside must be followed by the matching notify call.
     */
    public List<Cloth> products;
    /**
     * Overwritten on each bind with the coordinates of the row being bound, so they hold the
     * values of whichever row was bound last.
     */
    public String latitude, longitude;
    private Context context;
    private Activity activity;
    private View noFavourites;

    private LayoutInflater inflater;
    private Config config;

    /**
     * The context inflates rows, builds dialogs and feeds Ion and Config; the activity starts
     * ProductActivity, so the result returns to it.
     */
    public AdapterWishlistRV(Context context, @NonNull Activity activity, View noFavourites) {

        this.context = context;
        this.activity = activity;
        this.noFavourites = noFavourites;
        inflater = LayoutInflater.from(context);
        products = new ArrayList<>();
        config = new Config(context);
    }

    @Override
    public WishlistHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;

        // Only the two types produced by getItemViewType are handled; any other value would leave
        // view null.
        if (viewType == 1) {
            view = inflater.inflate(R.layout.item_wishlist, parent, false);
        }
        if (viewType == 0) {
            view = inflater.inflate(R.layout.item_wishlist_small, parent, false);
        }
        return new WishlistHolder(view);
    }

    @Override
    public int getItemViewType(int position) {

        // Position 1 gets the small layout (type 0) and every other position gets the full one
        // (type 1): position 0 uses item_wishlist, 1 uses item_wishlist_small and 2 uses
        // item_wishlist.
        return position == 1 ? 0 : 1;

    }

    @Override
    public void onBindViewHolder(final WishlistHolder holder, final int position) {

        latitude = products.get(holder.getAdapterPosition()).getLatitude();
        longitude = products.get(holder.getAdapterPosition()).getLongitude();

        // The owner's nickname is shown with a leading "@".
        holder.prodOwner.setText("@" + products.get(position).getUser().getNickname());
        holder.prodName.setText(products.get(position).getName());
        holder.prodHangers.setText(String.valueOf(products.get(position).getHangsCost()));

        // A product with an empty image list gets no download, and its thumbnail is cleared so a
        // recycled holder does not keep the one it showed before.
        if (products.get(position).getImages().size()!=0){
            String photo = products.get(position).getImages().get(0).getImageUrl();
            downloadImageProduct(photo, holder.imgThumb);
        } else {
            holder.imgThumb.setImageDrawable(null);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, ProductActivity.class);
                // The product is looked up when the row is tapped, not when it was bound, so the
                // right item opens even if rows above it were removed in between.
                intent.putExtra("producto", products.get(holder.getAdapterPosition()));
                activity.startActivityForResult(intent, REQUEST_PRODUCT);
            }
        });

        holder.imgFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is removed unless the user confirms; the positive button triggers the
                // server call and the negative one only closes the dialog.
                new MaterialDialog.Builder(context)
                        .content("¿Estas seguro que quieres eliminar este producto de tu Wishlist?")
                        .positiveText("Si")
                        .negativeText("No")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                // The id and the position are read when the user confirms, and the
                                // position is kept for the asynchronous callback, which removes
                                // the row at that index.
                                deleteProduct(products.get(holder.getAdapterPosition()).getId(), holder.getAdapterPosition());
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Asks the server to remove the cloth from the user's favourites; on success the row goes too.
     * Errors are only logged.
     */
    private void deleteProduct(int clothID, final int position) {

        // A new Retrofit client is built on each call, with the Gson converter for the response
        // body.
        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService service = mRetrofit.create(RetrofitService.class);
        // The user's API key from Config goes with the request; the response body is typed as
        // Object and is never read.
        Call<Object> call = service.deleteClothFavourite(config.getUserApiKey(), clothID);

        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {

                // A non-2xx response is only logged with its code and message, and the row stays
                // in place.
                if (!response.isSuccessful()) {
                    Log.e("FAIL", response.code()+" - "+response.message());
                } else {
                    // On Android, Retrofit delivers this callback on the main thread, so the
                    // adapter can be changed here directly.
                    deleteItem(position);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL", ""+t.getCause());
            }
        });
    }

    @Override
    public int getItemCount() {

        return products.size();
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

    public void addAll(Collection<Cloth> collection){

        products.addAll(collection);
        // The range starts at the old size: with 3 rows and 2 added, the size becomes 5 and rows 3
        // and 4 are reported as inserted; an empty collection reports a range of zero.
        notifyItemRangeInserted(products.size() - collection.size(), collection.size());
    }

    private void deleteItem(int position){

        // The adapter is notified and then the entry is removed, which shifts every later row down
        // by one index; both steps must use the same position.
        notifyItemRemoved(position);
        products.remove(position);
    }
    public boolean isEmpty(){

        return products.isEmpty();
    }

}
