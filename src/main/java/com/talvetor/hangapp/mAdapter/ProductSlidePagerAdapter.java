/*
 * Shows a product's images as swipeable ViewPager pages. instantiateItem inflates a page, starts
 * an Ion download of that ClothImage's URL into the page's ImageView, adds the page to the
 * container and returns it as the page key. destroyItem removes that same view, and
 * isViewFromObject matches pages by identity.
 */
package com.talvetor.hangapp.mAdapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvetor.hangapp.R;
import com.talvetor.hangapp.models.ClothImage;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class ProductSlidePagerAdapter extends PagerAdapter {

    private List<ClothImage> images = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    public ProductSlidePagerAdapter(Context context, List<ClothImage> images) {
        this.context = context;
        this.images = images;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast requires the item_pager root to be a RelativeLayout, and any other root type
        // throws ClassCastException here.
        return view == ((RelativeLayout) object);
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // attachToRoot is false so the page is added exactly once by the explicit addView below.
        // The returned view is the key that isViewFromObject and destroyItem receive.
        View viewItem = inflater.inflate(R.layout.item_pager, container, false);
        ImageView imageView = (ImageView) viewItem.findViewById(R.id.imageView6);
        downLoadImage(images.get(position).getImageUrl(), imageView);
        container.addView(viewItem);

        return viewItem;
    }

    /**
     * Removes the page view that instantiateItem returned, casting the container to ViewPager to
     * do it.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Descarga y pone la imagen en el ImageView respectivo
     *
     * @param url   url de la imagen
     * @param image imageview
     */
    private void downLoadImage(String url, final ImageView image) {

        // Loads asynchronously and center-crops into the ImageView, so a page can appear before
        // its image does.
        Ion.with(context)
                .load(url)
                .withBitmap().centerCrop()
                .intoImageView(image);
    }

}
