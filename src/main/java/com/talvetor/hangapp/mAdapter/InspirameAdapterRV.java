/*
 * Shows products in a RecyclerView. The row at index 1 uses a small layout and every other row
 * uses the cloth layout. Binding fills the owner, name, cost, first image, status marker and
 * favourite heart. Each bind also overwrites the public latitude and longitude with that product's
 * values. Tapping the heart flips it locally and sends a favourite or unfavourite request whose
 * outcome is only logged. Tapping the row opens ClothActivity with the product. Data enters
 * through addAll and leaves through clear, and each is followed by a full notifyDataSetChanged.
 */
package com.talvetor.hangapp.mAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.Constants;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.activities.ClothActivity;
import com.talvetor.hangapp.mHolders.InspirameHolder;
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

public class InspirameAdapterRV extends RecyclerView.Adapter<InspirameHolder>{

    private static int REQUEST_PRODUCT = 222;
    /**
     * Public list. Callers that change it directly must notify the adapter themselves, as addAll
     * and clear do.
     */
    public List<Cloth> products;
    private Context context;
    private Activity activity;
    private LayoutInflater inflater;
    private Config config;

    /**
     * These hold the coordinates of whichever product was bound last, which is not necessarily one
     * on screen.
     */
    public String latitude;
    public String longitude;

    public InspirameAdapterRV(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.products = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        config = new Config(context);
    }

    @Override
    public InspirameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns 0 or 1. Any other type would leave view null when the
        // holder is built.
        View view = null;
        Log.v("InspirameHolder", "" + viewType);
        if (viewType == 0) {
            view = inflater.inflate(R.layout.item_inspirame_small, parent, false);
        }

        if (viewType == 1) {
            view = inflater.inflate(R.layout.item_cloth, parent, false);
        }

        InspirameHolder mViewHolder = new InspirameHolder(view);

        return mViewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the second row gets the small layout. For example, with four products, row 1 is
        // small and rows 0, 2 and 3 use the cloth layout.
        if (position == 1) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(final InspirameHolder holder, final int position) {
        // Each bind replaces both shared fields, so the last bound row wins.
        latitude = products.get(holder.getAdapterPosition()).getLatitude();
        longitude = products.get(holder.getAdapterPosition()).getLongitude();

        // getUser must not be null here, because the nickname is read from it directly.
        holder.prodOwner.setText("@" + products.get(position).getUser().getNickname());
        holder.prodName.setText(products.get(position).getName());
        holder.prodHangers.setText(String.valueOf(products.get(position).getHangsCost()));

        // Only the first image is loaded. With no images the thumbnail is cleared, so a recycled
        // holder does not show an earlier product.
        if(products.get(position).getImages().size() != 0 ){
            String photo = products.get(position).getImages().get(0).getImageUrl();
            downloadImageProduct(photo, holder.imgThumb);
        } else {
            holder.imgThumb.setImageDrawable(null);
        }

        // Status 1 hides the marker; any other status shows it again on a recycled holder.
        if (Integer.valueOf(products.get(position).getStatus()) == 1){
            holder.hangeado.setVisibility(View.GONE);
        } else {
            holder.hangeado.setVisibility(View.VISIBLE);
        }

        // Both states are applied, so a recycled holder does not keep a previous item's heart.
        if (products.get(position).getIsFavourite()) {
            holder.botonFavorito.setSelected(true);
            holder.botonFavorito.setImageResource(R.drawable.ic_favorite_selected);
        } else {
            holder.botonFavorito.setSelected(false);
            holder.botonFavorito.setImageResource(R.drawable.ic_favorite_normal);
        }

        // The current state is read from isSelected, and the heart flips before the request is
        // made. The request result is only logged, so the heart keeps the flipped state even when
        // the call fails. The id comes from the position captured at bind time.
        holder.botonFavorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Touch", "Favorito");
                int id = products.get(position).getId();
                if (holder.botonFavorito.isSelected()) {
                    holder.botonFavorito.setSelected(false);
                    setClothUnfavorite(id);
                    holder.botonFavorito.setImageResource(R.drawable.ic_favorite_normal);
                } else {
                    holder.botonFavorito.setSelected(true);
                    setClothFavorite(id);
                    holder.botonFavorito.setImageResource(R.drawable.ic_favorite_selected);
                }
            }
        });

        // getAdapterPosition is read at click time, so the product sent matches the row's current
        // place in the list.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ClothActivity.class);
                intent.putExtra("KEY_CLOTH_EXTRA", products.get(holder.getAdapterPosition()));
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Ion loads the URL as a bitmap, center-crops it and sets it on the given ImageView.
     */
    private void downloadImageProduct(String urlImage, ImageView ivProduct) {
        Ion.with(context)
                .load(urlImage)
                .withBitmap()
                .centerCrop()
                .intoImageView(ivProduct);
    }

    /**
     * Multiplies px by xdpi over DENSITY_DEFAULT (160) and rounds. For example, 10 with an xdpi of
     * 240 gives 15.
     */
    private int pxToDp (int px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int dp = Math.round(px* (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    /**
     * Appends after any existing products and refreshes every row, whether or not the list was
     * empty.
     */
    public void addAll(Collection<Cloth> clothRV) {
        if (isEmpty()) {
            products.addAll(clothRV);
            notifyDataSetChanged();
        } else {
            products.addAll(clothRV);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        products.clear();
        notifyDataSetChanged();
    }

    public boolean isEmpty () {
        return products.isEmpty();
    }


    /**
     * Builds a Retrofit client and posts the favourite with the user's API key. Success and
     * failure are only logged.
     */
    private void setClothFavorite(int clothID) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // prepare call in Retrofit 2.0
        RetrofitService service = retrofit.create(RetrofitService.class);

        Call call = service.postClothFavourite(config.getUserApiKey(), clothID);

        //asynchronous call
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    Log.e("onResponse", "" + response.code() + " - " + response.message());
                } else {
                    Log.v("RESULT", "OK");
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                t.printStackTrace();
                Log.e("onFailure", "" + t.getCause());
            }
        });

    }

    /**
     * Sends the delete for the favourite with the user's API key. Only errors and failures are
     * logged, and success is silent.
     */
    private void setClothUnfavorite(int clothID) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // prepare call in Retrofit 2.0
        RetrofitService service = retrofit.create(RetrofitService.class);

        Call call = service.deleteClothFavourite(config.getUserApiKey(), clothID);

        //asynchronous call
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    Log.e("FAIL", "" + response.code() + " - " + response.message());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL", "" + t.getCause());
            }
        });

    }

}
