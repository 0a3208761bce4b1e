/*
 * Lists push notifications in a RecyclerView and binds each row's message, relative date and an
 * image that is fetched asynchronously, with a fallback icon. Tapping a row opens the
 * invite-friends fragment for NEW_REFERRAL items, or otherwise starts the notification's own
 * intent. The list grows by appending batches through loadAlerts or by prepending single alerts
 * through addAlert, which then scrolls to the top. loadAlerts needs the adapter to be attached
 * first, because it uses the RecyclerView captured in onAttachedToRecyclerView.
 */
package com.talvetor.hangapp.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetor.hangapp.MainActivity;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.Fragments.InviteFriendFragment;
import com.talvetor.hangapp.fragments.AlertsFragment;
import com.talvetor.hangapp.holders.AlertHolder;
import com.talvetor.hangapp.holders.MainHolder;
import com.talvetor.hangapp.interfaces.ImageResponseHandler;
import com.talvetor.hangapp.models.PushNotification;
import com.talvetor.hangapp.utils.RecyclerViewEmptySupport;
import com.talvetor.hangapp.utils.TimeUtils;
import com.talvetor.hangapp.utils.WrapContentLinearLayoutManager;

import java.util.List;

public class AlertsAdapter extends RecyclerView.Adapter<AlertHolder> implements MainHolder.ClickListener {

    /**
     * Stored as given, not copied, so addAlert, loadAlerts and deleteAlerts also change the
     * caller's list.
     */
    private List<PushNotification> mPushNotifications;
    private FragmentActivity mActivity;
    private RecyclerViewEmptySupport mRecyclerView;
    private WrapContentLinearLayoutManager mLayoutManager;

    public AlertsAdapter(FragmentActivity activity,
                         WrapContentLinearLayoutManager layoutManager,
                         List<PushNotification> pushNotifications) {
        mActivity = activity;
        mLayoutManager = layoutManager;
        mPushNotifications = pushNotifications;
    }

    @Override
    public AlertHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflateLayoutView(parent, R.layout.item_alert);
        return new AlertHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(final AlertHolder holder, int position) {
        PushNotification pushNotification = mPushNotifications.get(holder.getAdapterPosition());
        holder.tvAlertMessage.setText(pushNotification.getMessage());
        holder.tvAlertDate.setText(String.valueOf(TimeUtils.getRelativeTime(pushNotification.getDate().getTime())));

        pushNotification.getImage(mActivity, new ImageResponseHandler() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // A null bitmap from the image loader falls back to the bundled icon, so every
                // bound row shows some image.
                if (bitmap != null) {
                    holder.ivAlertIcon.setImageBitmap(bitmap);
                } else {
                    holder.ivAlertIcon.setImageBitmap(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_panda_without_borders));
                }
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The cast requires the host RecyclerView to be a RecyclerViewEmptySupport; any other type
        // throws ClassCastException when the adapter is attached.
        mRecyclerView = (RecyclerViewEmptySupport) recyclerView;
    }

    @Override
    public int getItemCount() {
        return mPushNotifications.size();
    }

    @Override
    public void onClick(View view, int position) {
        PushNotification pushNotification = mPushNotifications.get(position);
        Intent i = pushNotification.generateIntent(mActivity);

        // NEW_REFERRAL is checked before the intent, so those items always navigate in-app even
        // when generateIntent returned an intent; other types with a null intent do nothing on
        // tap.
        if (pushNotification.getType().equals("NEW_REFERRAL")) {
            goToReferralsActivity();

        } else if (i != null) {
            // Only chat intents get the extra holding the alerts fragment's class name; other
            // intents start without it.
            if (pushNotification.isChat()) {
                i.putExtra("KEY_PREVIOUS_ACTIVITY", AlertsFragment.class.toString());
            }
            mActivity.startActivity(i);
        }
    }

    /**
     * Assumes the host activity is MainActivity and that its layout holds toolbar_title,
     * notisText, notisIcon and mainContent. It clears isNotis, retitles the toolbar, whitens the
     * alerts tab text and icon, replaces the main content with InviteFriendFragment under tag
     * "INVITA" and sets a white background.
     */
    private void goToReferralsActivity() {

        ((MainActivity)mActivity).isNotis= false;
        ((TextView)mActivity.findViewById(R.id.toolbar_title)).setText(R.string.title_activity_opinion);

        ((TextView)mActivity.findViewById(R.id.notisText)).setTextColor(ContextCompat.getColor(mActivity, R.color.white));
        ((ImageView)mActivity.findViewById(R.id.notisIcon)).setColorFilter(ContextCompat.getColor(mActivity, R.color.white));
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.mainContent,new InviteFriendFragment(),
                "INVITA");
        transaction.commit();
        ((MainActivity) mActivity).changeBackground(ContextCompat.getColor(mActivity, R.color.white));
    }

    public void loadAlerts(List<PushNotification> pushNotifications) {
        // An empty batch shows the empty view and adds nothing to the list.
        if (pushNotifications.size() == 0) {
            mRecyclerView.setEmptyViewVisibility();
        } else {
            // Example: with 5 items and a batch of 3, the new rows are announced as inserted at
            // positions 5 to 7.
            int previousSize = getItemCount();
            mPushNotifications.addAll(pushNotifications);
            notifyItemRangeInserted(previousSize, pushNotifications.size());
        }
    }

    public void addAlert(PushNotification pushNotification) {
        // New alerts go to index 0, so the newest appears first and every existing row shifts down
        // by one.
        mPushNotifications.add(0, pushNotification);
        notifyItemInserted(0);
        scrollToTop();
    }

    public void deleteAlerts() {
        // The removal is announced using the current size before the list is emptied, because that
        // count is read from the list itself.
        notifyItemRangeRemoved(0, mPushNotifications.size());
        mPushNotifications.clear();
    }

    private View inflateLayoutView(ViewGroup parentView, int layoutResource) {
        LayoutInflater li = LayoutInflater.from(parentView.getContext());
        return li.inflate(layoutResource, parentView, false);
    }

    public LinearLayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    private void scrollToTop() {
        // The scroll is posted through runOnUiThread, which runs it immediately when the caller is
        // already on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLayoutManager.scrollToPosition(0);
            }
        });
    }

}
