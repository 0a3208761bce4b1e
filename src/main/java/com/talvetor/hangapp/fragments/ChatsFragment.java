/*
 * Lists the user's chats with filters for all chats, chats the user owns and other users' chats,
 * and keeps the list current from three sources. A fetch through the Retrofit helper loads the
 * whole list when the network returns to an empty adapter, and it clears the chats badge. Chat
 * objects posted to the shared observing service update or add rows while the screen is started.
 * Results from the chat screen, with request code 101, update or remove the returned chat. The
 * user's avatar is downloaded once per view and shared by both filter headers and the adapter.
 */
package com.talvetor.hangapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvetor.hangapp.MainActivity;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.adapters.ChatsAdapter;
import com.talvetor.hangapp.interfaces.ImageResponseHandler;
import com.talvetor.hangapp.interfaces.RetrofitResponse;
import com.talvetor.hangapp.mData.List.ListChats;
import com.talvetor.hangapp.models.Chat;
import com.talvetor.hangapp.models.User;
import com.talvetor.hangapp.utils.ObservingService;
import com.talvetor.hangapp.utils.RecyclerViewEmptySupport;
import com.talvetor.hangapp.utils.Utils;
import com.talvetor.hangapp.utils.WrapContentLinearLayoutManager;
import com.talvetor.hangapp.utils.retrofit.RetrofitHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import jp.wasabeef.recyclerview.animators.LandingAnimator;

import retrofit2.Response;

public class ChatsFragment extends MainFragment implements Observer {
    public static final String TAG = "ChatsFragment";
    /**
     * True between onStart and onStop; update ignores pushed chats while it is false.
     */
    public static boolean sActive = false;

    private View mView;
    private ChatsAdapter mChatsAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than with the view, so loaded chats and the active filter
        // outlive a recreated view.
        mChatsAdapter = new ChatsAdapter(getActivity(), ChatsFragment.this,
                new WrapContentLinearLayoutManager(getActivity()), new ArrayList<>());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_chats, container, false);
        initView();
        // Removed in onDestroy rather than onDestroyView, so registration lasts until the fragment
        // itself is destroyed.
        ObservingService.getInstance().addObserver("CHATS_OBSERVER", this);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        track("Chats");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ObservingService.getInstance().removeObserver("CHATS_OBSERVER", this);
    }
    @Override
    public void update(Observable observable, Object object) {
        // Pushes that arrive while the screen is stopped are dropped, not queued; the posted
        // object must be a Chat because it is cast without a check.
        if (sActive) {
            onChatNotificationReceived(((Chat) object));
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // The three headers map to no filter, own chats and other users' chats; any other id
            // gets only the base handling from super.
            case R.id.tvChatListAll:
                mChatsAdapter.removeFilter();
                break;
            case R.id.llOwnerChats:
                mChatsAdapter.filterMyChats();
                break;
            case R.id.llOthersChats:
                mChatsAdapter.filterOtherChats();
                break;
        }
    }

    @Override
    public void networkAvailable() {
        super.networkAvailable();
        if(mChatsAdapter.getItemCount() == 0) {
            getChats();
        }
    }

    @Override
    public void networkUnavailable() {
        super.networkUnavailable();
        Utils.displayNoInternetDialog(getActivity(), false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from request 101 except a cancel reads the Chat extra; 201 then updates that
        // chat in place, 202 removes it by id, and other codes change nothing.
        if(requestCode == 101 && resultCode != Activity.RESULT_CANCELED) {
            handleChatActivityResult(getChatExtra(data), resultCode);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        sActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        sActive = false;
    }

    private void initView() {
        setClickListeners();
        setUpRecyclerView();
        setProfilePicture();
    }

    private void setClickListeners() {
        mView.findViewById(R.id.tvChatListAll).setOnClickListener(this);
        mView.findViewById(R.id.llOwnerChats).setOnClickListener(this);
        mView.findViewById(R.id.llOthersChats).setOnClickListener(this);
    }

    private void setUpRecyclerView() {
        RecyclerViewEmptySupport recyclerView = mView.findViewById(R.id.rvChats);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mChatsAdapter.getLayoutManager());
        recyclerView.setEmptyView(mView.findViewById(R.id.llEmptyView));
        recyclerView.setAdapter(mChatsAdapter);
        recyclerView.setItemAnimator(new LandingAnimator());
        recyclerView.addOnScrollListener(setUpRvOnScrollListener(null,null));
    }

    private void setProfilePicture() {
        User user = new User();
        user.setAvatar(mConfig.getUserAvatar());
        // A throwaway User holds the stored avatar only to build the thumbnail URL with the 50x50
        // suffix.
        Utils.downloadImage(getContext(), user.getAvatarThumbnailUrl("-thumbnail(50x50)"),
                false , new ImageResponseHandler() {
                    @Override
                    public void onResponse(Bitmap imageBitmap) {
                        // A failed download falls back to the bundled default picture, so the
                        // headers and the adapter get that picture instead of nothing.
                        if(imageBitmap == null) {
                            imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_profilepicture);
                        }
                        ((CircleImageView) mView.findViewById(R.id.civOwnerProfilePicture)).setImageBitmap(imageBitmap);
                        ((CircleImageView) mView.findViewById(R.id.civOthersChatsProfilePicture)).setImageBitmap(imageBitmap);
                        mChatsAdapter.setUserAvatar(imageBitmap);
                    }
                });
    }

    private void onChatNotificationReceived(Chat chat){
        // Update the chat if it is already listed, otherwise add it
        if(mChatsAdapter.searchChatPosById(chat.getId(), mChatsAdapter.getChats()) != -1) {
            mChatsAdapter.updateChat(chat);
        }else {
            mChatsAdapter.addChat(chat);
        }

        // Only the scroll is posted to the UI thread, so the newest change is brought into view;
        // the list changes above run on the thread that called update.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mChatsAdapter.scrollToTop();
            }
        });
    }

    private void getChats() {
        // There is no pull-to-refresh here, so every fetch shows the loader, and the whole chat
        // list arrives in one unpaged call.
        showLoader();
        new RetrofitHelper().build().getChats(mConfig.getUserApiKey(), new RetrofitResponse() {
            @Override
            public void onSuccess(Response response) {
                hideLoader();

                updateNotificationBadge();
                mChatsAdapter.loadChats(((ListChats) response.body()).chats);
            }

            @Override
            public void onFailure(String error, int code) {
                hideLoader();
                Utils.displayErrorDialog(getActivity(), code);
            }
        });
    }

    private void updateNotificationBadge() {
        MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null) {
            // Reset only when the activity is present, so the stored chats count is kept while the
            // fragment is detached.
            mConfig.resetChatsNotificationNumber();
            mainActivity.updateChatsNotificationBadge();
        }
    }

    private void handleChatActivityResult(Chat chat, int resultCode) {
        switch (resultCode) {
            case 201:
                mChatsAdapter.updateChat(chat);
                break;
            case 202:
                mChatsAdapter.removeChat(chat.getId());
                break;
        }
    }

    private Chat getChatExtra(Intent data) {
        // Reads the Chat stored as a Serializable under KEY_CHAT_EXTRA; both data and its extras
        // must be non-null here.
        return (Chat) data.getExtras().getSerializable("KEY_CHAT_EXTRA");
    }
}
