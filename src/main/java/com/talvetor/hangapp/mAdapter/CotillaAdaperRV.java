/*
 * Lists users in a RecyclerView. The row at index 1 uses a small layout and every other row uses
 * the full one. Binding fills the bio, nickname, counts and rating, then loads the avatar with Ion
 * and tags the view so that late downloads are dropped. Tapping a row opens the user's public
 * profile for a result. Data enters through addAll and leaves through clear, and each is followed
 * by a full notifyDataSetChanged.
 */
package com.talvetor.hangapp.mAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.PublicProfileActivity;
import com.talvetor.hangapp.mHolders.CotillaHolder;
import com.talvetor.hangapp.models.User;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Collection;

public class CotillaAdaperRV extends RecyclerView.Adapter<CotillaHolder>{

    /**
     * Request code passed to startActivityForResult, so the hosting activity's onActivityResult
     * can tell profile returns apart.
     */
    private static int REQUEST_USER = 555;
    private ArrayList<User> users;
    private Context context;
    private Activity activity;
    private LayoutInflater inflater;

    public CotillaAdaperRV(Context context, Activity activity) {
        this.activity = activity;
        this.context = context;
        this.users = new ArrayList<>();
        inflater = LayoutInflater.from(context);

    }

    @Override
    public CotillaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns 0 or 1. Any other type would leave view null when the
        // holder is built.
        View view = null;

        if (viewType == 0) {
            view = inflater.inflate(R.layout.item_cotilla_small, parent, false);
        }

        if (viewType == 1) {
            view = inflater.inflate(R.layout.item_cotilla, parent, false);
        }

        CotillaHolder mViewHolder = new CotillaHolder(view);

        return mViewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the second row gets the small layout. For example, with five users, row 1 is small
        // and rows 0, 2, 3 and 4 are full.
        if (position == 1) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(final CotillaHolder holder, final int position) {
        // The placeholder is set first, so a recycled holder does not show the previous user's
        // avatar while the new one downloads.
        holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_profilepicture));
        // With a null biography, the text is cleared, so a recycled holder does not show a previous
        // user's bio.
        if(users.get(position).getBiography() != null) holder.bio.setText(users.get(position).getBiography());
        else holder.bio.setText("");
        holder.nickName.setText("@"+users.get(position).getNickname());
        holder.followers.setText(String.valueOf(users.get(position).getFollowers()));
        holder.followed.setText(String.valueOf(users.get(position).getFollowed()));
        holder.score.setRating(users.get(position).getScore());

        // Set the avatar' image
        final String urlImagen = users.get(position).getAvatar();
        // The holder is tagged with the URL it shows, so a late download for a previous user is
        // dropped. getAvatar must not be null here, because isEmpty is called on it directly.
        holder.avatar.setTag(urlImagen);
        // With an empty URL no request is made and the placeholder stays.
        if (!urlImagen.isEmpty()) {
            Ion.with(holder.avatar.getContext())
                    .load(urlImagen)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            if (result != null && urlImagen.equals(holder.avatar.getTag())) {
                                holder.avatar.setImageBitmap(result);
                            }
                        }
                    });
        }

        // The position is captured at bind time. addAll and clear call notifyDataSetChanged, which
        // rebinds rows, so the captured position follows list changes made through them.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,PublicProfileActivity.class);
                intent.putExtra("user",users.get(position));
                activity.startActivityForResult(intent,REQUEST_USER);
            }
        });

    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Appends after any existing users and refreshes every row, whether or not the list was empty.
     */
    public void addAll(Collection<User> usersCollection) {
        if (isEmpty()) {
            users.addAll(usersCollection);
            notifyDataSetChanged();
        } else {
            users.addAll(usersCollection);
            notifyDataSetChanged();
        }
    }

    public boolean isEmpty () {
        return users.isEmpty();
    }


    /**
     * Multiplies px by xdpi over DENSITY_DEFAULT (160) and rounds. For example, 10 with an xdpi of
     * 320 gives 20.
     */
    private int pxToDp (int px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int dp = Math.round(px* (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    public void clear() {
        users.clear();
        notifyDataSetChanged();
    }
}
