/*
 * Pages through a cloth's images in a ViewPager, one inflated layout per page, and opens a
 * full-screen Fresco image viewer at the tapped page. Page 0 can show a bitmap already in memory,
 * and every page also loads a small thumbnail and the full image by URL. The viewer builder is
 * created once in the constructor over the same image list, so page indexes and viewer positions
 * match.
 */
package com.talvetor.hangapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvetor.hangapp.R;
import com.talvetor.hangapp.models.ClothImage;
import com.talvetor.hangapp.utils.BlurImageView;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.util.List;

public class ClothImagesAdapter extends PagerAdapter {

    private Context mContext;
    private Bitmap mFirstImage;
    private List<ClothImage> mClothImages;
    private LayoutInflater mInflater;
    private ImageViewer.Builder mImageViewer;

    public ClothImagesAdapter(Context context, Bitmap firstImage, List<ClothImage> clothImages) {
        this.mContext = context;
        this.mFirstImage = firstImage;
        this.mClothImages = clothImages;
        this.mInflater = LayoutInflater.from(context);
        this.mImageViewer = buildImageViewer(context, clothImages);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View imageLayout = mInflater.inflate(R.layout.item_cloth_image, container, false);
        setImage((BlurImageView) imageLayout.findViewById(R.id.bivClothImage), position);
        container.addView(imageLayout, 0);
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mImageViewer.setStartPosition(position)
                        .show();
            }
        });
        return imageLayout;
    }

    private void setImage(BlurImageView bivClothImage, int position) {
        // Only page 0 receives the preloaded bitmap; other pages pass null and rely on their URLs.
        Bitmap firstImage = (position == 0) ? mFirstImage : null;
        bivClothImage.setFullImageByUrl(
                firstImage,
                mClothImages.get(position).getThumbnailUrl("-thumbnail(50x50)"),
                mClothImages.get(position).getImageUrl()
        );
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mClothImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * The formatter tells the viewer which URL to load for each ClothImage, and the same drawable
     * serves as both the failure and the progress image.
     */
    private ImageViewer.Builder buildImageViewer(Context context, List<ClothImage> clothImages) {
        GenericDraweeHierarchyBuilder hierarchyBuilder = GenericDraweeHierarchyBuilder.newInstance(context.getResources())
                .setFailureImage(R.drawable.ic_setcamera)
                .setProgressBarImage(R.drawable.ic_setcamera);
        return new ImageViewer.Builder<>(context, clothImages)
                .setFormatter(new ImageViewer.Formatter<ClothImage>() {
                    @Override
                    public String format(ClothImage image) {
                        return image.getImageUrl();
                    }
                })
                .hideStatusBar(false)
                .setCustomDraweeHierarchyBuilder(hierarchyBuilder);
    }

}
