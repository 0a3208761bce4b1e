/*
 * Binds reviews to item_review rows, showing the reviewer's nickname, the comment text, the star
 * score and the reviewer's avatar loaded with Ion. After filling the comment, getView measures it
 * with getTextViewHeight at the display width. It then sets the layoutDatos container's height to
 * that measure plus 100 pixels, so the container grows with the comment.
 */
package com.talvetor.hangapp.mAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.mData.Valoracion;
import com.github.ornolfr.ratingview.RatingView;
import com.koushikdutta.ion.Ion;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ListReviewsAdapter extends BaseAdapter {

    private List<Valoracion> valoraciones;

    private CircleImageView imageAvatar;
    private TextView userName, comentario;
    private RatingView ratingView;
    private String urlImg;
    private LayoutInflater inflater;
    private RelativeLayout layoutR;
    private Context context;
    private Config config;

    public ListReviewsAdapter(Context context, List<Valoracion> valoraciones) {
        this.context = context;
        this.valoraciones = valoraciones;
        inflater = LayoutInflater.from(context);
        config = new Config(context);
    }

    @Override
    public int getCount() {
        return valoraciones.size();
    }

    @Override
    public Object getItem(int position) {
        return valoraciones.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Rows share one layout, so any recycled view fits and the review can be read before the
        // layout check.
        Valoracion valoracion = valoraciones.get(position);

        //Create layout
        if (convertView == null) {
                view = inflater.inflate(R.layout.item_review, parent, false);
        }

        //Getting components
        imageAvatar = (CircleImageView) view.findViewById(R.id.image_avatar);

        // Placeholder first, so a recycled row does not keep the previous reviewer's avatar while
        // the new one loads, or at all when the new URL is null.
        imageAvatar.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_profilepicture));

        userName = (TextView) view.findViewById(R.id.userName);
        comentario = (TextView) view.findViewById(R.id.comentReview);

        ratingView = (RatingView) view.findViewById(R.id.ratingView);

        layoutR = (RelativeLayout) view.findViewById(R.id.layoutDatos);

        //Get data
        userName.setText("@" + valoracion.getUser().getNickname());
        comentario.setText(valoracion.getDescription());

        ratingView.setRating(valoracion.score);

        urlImg = valoracion.getUser().getAvatar();
        downloadImage(urlImg, imageAvatar);

        // Measured after setText, so the height is this row's comment and not the recycled view's
        // earlier text.
        int heightText = getTextViewHeight(comentario);

        ViewGroup.LayoutParams params = layoutR.getLayoutParams();
        // Height in pixels: a comment measuring 60 px gives a container height of 160 px.
        int altura = heightText+100;
        params.height = altura;
        layoutR.setLayoutParams(params);


        return view;
    }

    private void downloadImage(final String url, final CircleImageView imageView) {

        // The row is tagged with its reviewer's URL, so a late download for a previous one is dropped.
        imageView.setTag(url);
        // A null URL still replaces the tag, so a pending load for the previous reviewer is
        // dropped and the placeholder stays.
        if (url != null) {
            Ion.with(context).load(url).withBitmap().asBitmap().setCallback(new com.koushikdutta.async.future.FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, Bitmap result) {
                    if (e == null && result != null && url.equals(imageView.getTag())) {
                        imageView.setImageBitmap(result);
                    }
                }
            });
        }
    }

    /**
     * Measures the TextView with its current text, allowing up to the full display width (AT_MOST)
     * and any height (UNSPECIFIED), and returns the measured height in pixels. The text wraps at
     * up to that display width.
     */
    @SuppressWarnings("deprecation")
    public static int getTextViewHeight(TextView textView) {
        WindowManager wm = (WindowManager) textView.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int deviceWidth;

        // getSize exists from API 13 (HONEYCOMB_MR2); older devices use the deprecated getWidth,
        // whose warning the annotation on this method suppresses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            deviceWidth = size.x;
        } else {
            deviceWidth = display.getWidth();
        }

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        return textView.getMeasuredHeight();
    }
}
