/*
 * Shows a list of chats in a RecyclerView using two lists: mChats holds every chat the adapter has
 * received, and mChatsFiltered holds the rows actually displayed. The filter switches rebuild
 * mChatsFiltered in place, sending an insert or remove notice for each row so the list animates.
 * mFilterType records the current filter, so addChat shows a new chat only if it passes that
 * filter. Outside updates arrive through addChat, removeChat, updateChat and loadChats, and each
 * finds a chat by id in both lists. onAttachedToRecyclerView must run before loadChats gets an
 * empty list, because it stores the view that shows the empty state.
 */
package com.talvetor.hangapp.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.activities.ChatActivity;
import com.talvetor.hangapp.fragments.ChatsFragment;
import com.talvetor.hangapp.holders.ChatHolder;
import com.talvetor.hangapp.holders.MainHolder;
import com.talvetor.hangapp.mData.Message;
import com.talvetor.hangapp.models.Chat;
import com.talvetor.hangapp.utils.RecyclerViewEmptySupport;
import com.talvetor.hangapp.utils.Utils;
import com.talvetor.hangapp.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ChatsAdapter extends RecyclerView.Adapter<ChatHolder> implements MainHolder.ClickListener {

    private RecyclerViewEmptySupport mRecyclerView;
    private WrapContentLinearLayoutManager mLayoutManager;
    private List<Chat> mChats;
    /**
     * Every position the RecyclerView passes in, for binding or for clicks, indexes this list and
     * not mChats.
     */
    private List<Chat> mChatsFiltered;
    private Bitmap mUserAvatar;
    private Activity mActivity;
    private Fragment mFragment;
    private Config mConfig;
    /**
     * Holds one of the three CHAT_FILTER constants and starts at CHAT_FILTER_ALL; addChat and the
     * filter switches read it to decide how mChatsFiltered must change.
     */
    private int mFilterType;

    private static final int CHAT_FILTER_ALL = 1;
    private static final int CHAT_FILTER_MY = 2;
    private static final int CHAT_FILTER_OTHER = 3;

    public ChatsAdapter(Activity activity, Fragment fragment, WrapContentLinearLayoutManager layoutManager, List<Chat> chats) {
        this.mActivity = activity;
        this.mFragment = fragment;
        this.mLayoutManager = layoutManager;
        this.mChats = chats;
        // The copy lets filters remove rows without touching mChats.
        this.mChatsFiltered = chats == null ? null : new ArrayList<>(chats);
        this.mConfig = new Config(activity);
        this.mFilterType = CHAT_FILTER_ALL;
    }

    @Override
    public ChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChatHolder(inflateLayoutView(parent, R.layout.item_chat), this);
    }

    @Override
    public void onBindViewHolder(ChatHolder holder, int position) {
        // The bound position indexes mChatsFiltered; the holder's adapter position can be
        // NO_POSITION while updates are pending.
        Chat chat = mChatsFiltered.get(position);
        // Shows the nickname of the participant who is not the current user.
        String userNickname = "@" + chat.getOtherUser(Integer.valueOf(mConfig.getUserId())).getNickname();
        holder.tvUserNickname.setText(userNickname);
        holder.tvClothName.setText(chat.getCloth().getName());
        holder.tvLastMessage.setText(getLastMessageText(chat.getLastMessage()));
        holder.tvHangsCost.setText(String.valueOf(chat.getCloth().getHangsCost()));
        // Only the first cloth image is shown, loaded with the 50x50 thumbnail suffix.
        Utils.downloadImageIntoImageView(mActivity, chat.getCloth().getImages().get(0).getThumbnailUrl("-thumbnail(50x50)"), holder.civClothImage, false);
        // The same bitmap goes on both avatar views; setUserAvatar rebinds every row once the
        // bitmap is known.
        if (mUserAvatar != null) {
            holder.civMyChatUserAvatar.setImageBitmap(mUserAvatar);
            holder.civOtherChatUserAvatar.setImageBitmap(mUserAvatar);
        }
        // Exactly one of the two row layouts is visible, chosen by whether the current user owns
        // the chat.
        if (chat.isMine(mConfig.getUserId())) {
            holder.llMyChat.setVisibility(View.VISIBLE);
            holder.llOtherChat.setVisibility(View.GONE);
        } else {
            holder.llMyChat.setVisibility(View.GONE);
            holder.llOtherChat.setVisibility(View.VISIBLE);
        }
        // The hangers container is hidden for cloth 292
        if(chat.getCloth().getId() == 292) {
            holder.llClothChatHangersContainer.setVisibility(View.GONE);
        } else {
            holder.llClothChatHangersContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The cast requires the adapter to be attached to a RecyclerViewEmptySupport; a plain
        // RecyclerView would throw ClassCastException here.
        mRecyclerView = (RecyclerViewEmptySupport) recyclerView;
    }

    @Override
    public int getItemCount() {
        return mChatsFiltered.size();
    }

    /**
     * Appends a page of chats to the end of mChats; an empty page only shows the empty view and
     * changes no data. For example, with 10 rows shown and no filter, loading 5 chats gives
     * notifyItemRangeInserted(10, 5).
     */
    public void loadChats(List<Chat> chats) {
        if (chats.size() == 0) {
            mRecyclerView.setEmptyViewVisibility();
        } else {
            int previousSize = mChatsFiltered.size();
            mChats.addAll(chats);
            // The visible list is rebuilt from every chat, so any active filter is not applied to
            // the loaded chats. Only the rows past the ones already shown are reported as inserted.
            mChatsFiltered = new ArrayList<>(mChats);
            notifyItemRangeInserted(previousSize, mChats.size() - previousSize);
        }
    }

    @Override
    public void onClick(View view, int position) {
        // NO_POSITION (-1) is ignored so that a tap during a pending layout never indexes the
        // list.
        if (position != RecyclerView.NO_POSITION) startChatActivity(mChatsFiltered.get(position));
    }

    /**
     * The activity is started through mFragment with request code 101, so the fragment receives
     * the result.
     */
    private void startChatActivity(Chat chat) {
        Intent intent = new Intent(mActivity, ChatActivity.class);
        intent.putExtra("KEY_CHAT_EXTRA", chat);
        intent.putExtra("KEY_PREVIOUS_ACTIVITY", ChatsFragment.class.toString());
        mFragment.startActivityForResult(intent, 101);
    }

    /**
     * A new chat always goes to the top of mChats and enters the visible list only if it passes
     * the current filter, so both lists keep the same relative order.
     */
    public void addChat(Chat chat) {
        mChats.add(0, chat);
        switch (mFilterType) {
            case CHAT_FILTER_ALL:
                mChatsFiltered.add(0, chat);
                notifyItemInserted(0);
                break;
            case CHAT_FILTER_MY:
                if (chat.isMine(mConfig.getUserId())) {
                    mChatsFiltered.add(0, chat);
                    notifyItemInserted(0);
                }
                break;
            case CHAT_FILTER_OTHER:
                if (!chat.isMine(mConfig.getUserId())) {
                    mChatsFiltered.add(0, chat);
                    notifyItemInserted(0);
                }
                break;
        }
    }

    /**
     * The two lists are searched separately, and only a removal from mChatsFiltered is notified
     * because only that list is displayed; an unknown id changes nothing.
     */
    public void removeChat(int chatId) {
        int chatPos = searchChatPosById(chatId, mChats);
        if (chatPos != -1) mChats.remove(chatPos);
        chatPos = searchChatPosById(chatId, mChatsFiltered);
        if (chatPos != -1) {
            mChatsFiltered.remove(chatPos);
            notifyItemRemoved(chatPos);
        }
    }

    /**
     * newPosition is used as an index in both lists. The chat must be present in mChats, because
     * its position there is not checked before get.
     */
    private void moveChat(int chatId, int newPosition) {
        int oldPosition = searchChatPosById(chatId, mChats);
        Chat chat = mChats.get(oldPosition);
        mChats.remove(oldPosition);
        mChats.add(newPosition, chat);
        oldPosition = searchChatPosById(chatId, mChatsFiltered);
        if (oldPosition != -1) {
            Chat filteredChat = mChatsFiltered.get(oldPosition);
            mChatsFiltered.remove(oldPosition);
            mChatsFiltered.add(newPosition, filteredChat);
            notifyItemMoved(oldPosition, newPosition);
        }
    }

    /**
     * Sorts both lists by Chat's own ordering and redraws everything, since a full reorder cannot
     * be described as single moves.
     */
    private void order() {
        Collections.sort(mChats);
        Collections.sort(mChatsFiltered);
        notifyDataSetChanged();
    }

    /**
     * From ALL, the rows that are not the user's are removed one by one. From OTHER, no row can
     * stay, so the list is emptied and matching chats are re-added from mChats. If MY is already
     * active, no case matches and only the scroll happens.
     */
    public void filterMyChats() {
        switch (mFilterType) {
            case CHAT_FILTER_ALL:
                removeFilteredChats(CHAT_FILTER_MY);
                break;
            case CHAT_FILTER_OTHER:
                removeAllChats();
                addFilteredChats(CHAT_FILTER_MY);
                break;
        }
        mFilterType = CHAT_FILTER_MY;
        scrollToTop();
    }

    public void filterOtherChats() {
        switch (mFilterType) {
            case CHAT_FILTER_ALL:
                removeFilteredChats(CHAT_FILTER_OTHER);
                break;
            case CHAT_FILTER_MY:
                removeAllChats();
                addFilteredChats(CHAT_FILTER_OTHER);
                break;
        }
        mFilterType = CHAT_FILTER_OTHER;
        scrollToTop();
    }

    /**
     * Restoring works because, under a filter, mChatsFiltered is an ordered subsequence of mChats.
     */
    public void removeFilter() {
        if (mFilterType != CHAT_FILTER_ALL) {
            restoreChats();
        }
        mFilterType = CHAT_FILTER_ALL;
        scrollToTop();
    }

    /**
     * Called only after removeAllChats, so it fills an empty list, placing matching chats at
     * consecutive positions in mChats order. For example, mChats [A mine, B, C mine] with MY gives
     * A at 0 and C at 1.
     */
    private void addFilteredChats(int filterType) {
        int j = 0;
        for (int i = 0; i < mChats.size(); i++) {
            // && binds tighter than ||, so this reads as (OTHER and not mine) or (MY and mine).
            if (filterType == CHAT_FILTER_OTHER && !mChats.get(i).isMine(mConfig.getUserId())
                    || filterType == CHAT_FILTER_MY && mChats.get(i).isMine(mConfig.getUserId())) {
                mChatsFiltered.add(j, mChats.get(i));
                notifyItemInserted(j);
                j++;
            }
        }
    }

    /**
     * filterType is the filter being applied; rows it excludes are removed, each with its own
     * notification.
     */
    private void removeFilteredChats(int filterType) {
        for (int i = 0; i < mChatsFiltered.size(); i++) {
            if (filterType == CHAT_FILTER_MY && !mChatsFiltered.get(i).isMine(mConfig.getUserId())
                    || filterType == CHAT_FILTER_OTHER && mChatsFiltered.get(i).isMine(mConfig.getUserId())) {
                mChatsFiltered.remove(i);
                notifyItemRemoved(i);
                // Steps back because the next element has shifted into index i; without this, two
                // excluded rows in a row would leave the second one in place.
                i--;
            }
        }
    }

    private void removeAllChats() {
        int listSize = mChatsFiltered.size();
        mChatsFiltered.clear();
        notifyItemRangeRemoved(0, listSize);
    }

    /**
     * Merges mChats back into the visible list, inserting each chat whose id differs from the row
     * at the same index. For example, mChats [A,B,C] and filtered [B]: at i=0 A differs, so it is
     * inserted, giving [A,B]; at i=1 B matches; at i=2 the index is past the end, so C is
     * inserted, giving [A,B,C].
     */
    private void restoreChats() {
        for (int i = 0; i < mChats.size(); i++) {
            if (!(i < mChatsFiltered.size() && mChats.get(i).getId() == mChatsFiltered.get(i).getId())) {
                mChatsFiltered.add(i, mChats.get(i));
                notifyItemInserted(i);
            }
        }
    }

    /**
     * The deal id is always copied, while the last message is applied only if it is newer than the
     * stored one.
     */
    public void updateChat(Chat chat) {
        int allChatsPosition = searchChatPosById(chat.getId(), mChats);
        int filteredChatsPosition = searchChatPosById(chat.getId(), mChatsFiltered);
        updateChatDealId(allChatsPosition, filteredChatsPosition, chat.getDealId());
        updateChatLastMessage(allChatsPosition, filteredChatsPosition, chat.getLastMessage());
    }

    private void updateChatDealId(int allChatsPosition, int filteredChatsPosition, int dealId) {
        if (allChatsPosition != -1) {
            mChats.get(allChatsPosition).setDealId(dealId);
        }
        if (filteredChatsPosition != -1) {
            mChatsFiltered.get(filteredChatsPosition).setDealId(dealId);
        }
    }

    /**
     * Acts only when the chat is in mChats and the incoming message date is strictly later than
     * the stored last date; equal or older dates are ignored.
     */
    private void updateChatLastMessage(int allChatsPosition, int filteredChatsPosition, Message lastMessage) {
        if (allChatsPosition == -1) return;
        Date date1 = mChats.get(allChatsPosition).getLastDate();
        Date date2 = lastMessage.getDate();
        if (date1.before(date2)) {
            mChats.get(allChatsPosition).setLastMessage(lastMessage);
            if (filteredChatsPosition != -1) {
                mChatsFiltered.get(filteredChatsPosition).setLastMessage(lastMessage);
                notifyItemChanged(filteredChatsPosition);
                // When ChatsFragment.sActive is set, the row animates to the top; otherwise both
                // lists are fully re-sorted.
                if (ChatsFragment.sActive) {
                    moveChat(mChatsFiltered.get(filteredChatsPosition).getId(), 0);
                } else {
                    order();
                }
            }
        }
    }

    /**
     * A linear scan that returns the first index whose id matches, or -1; the found flag stops the
     * loop at the first match.
     */
    public int searchChatPosById(int chatId, List<Chat> chats) {
        int chatPos = -1;
        boolean found = false;
        for (int i = 0; i < chats.size() && !found; i++) {
            if (chats.get(i).getId() == chatId) {
                found = true;
                chatPos = i;
            }
        }
        return chatPos;
    }

    private View inflateLayoutView(ViewGroup parentView, int layoutResource) {
        return LayoutInflater.from(parentView.getContext()).inflate(layoutResource, parentView, false);
    }

    public void setUserAvatar(Bitmap userAvatar) {
        this.mUserAvatar = userAvatar;
        // Rebinds every shown row so both avatar views pick up the new bitmap.
        notifyItemRangeChanged(0, mChatsFiltered.size());
    }

    private String getLastMessageText(Message lastMessage) {
        // A chat with no last message gets null text.
        return (lastMessage == null) ? null : lastMessage.generateGenericMessage(mActivity);
    }

    public void scrollToTop() {
        if (getItemCount() > 0) {
            // runOnUiThread runs the scroll at once when called on the UI thread and posts it
            // otherwise; the scroll is skipped when no rows are shown.
            this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLayoutManager.scrollToPosition(0);
                }
            });
        }
    }

    public LinearLayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    public List<Chat> getChats() {
        // Returns the adapter's own list, so changes a caller makes to it send no notifications.
        return mChats;
    }

}
