/*
 * Shows one chat's messages in a RecyclerView whose layout manager is reversed, so index 0 holds
 * the newest message and is drawn at the bottom. getItemViewType asks each Message for its type,
 * onCreateViewHolder inflates a matching layout, and onBindViewHolder fills it in. Deal and offer
 * rows also wire buttons that either call the server through RetrofitHelper or send a takeit
 * message through ChatActivity. When certain deal rows are bound at index 0, the static
 * ChatActivity.sChat deal id is updated and the EventListener is told. loadMessages merges
 * refreshed lists into the held list, which is edited in place.
 */
package com.talvetor.hangapp.adapters;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.activities.ChatActivity;
import com.talvetor.hangapp.holders.ChatDealHolder;
import com.talvetor.hangapp.holders.ChatGenericSystemHolder;
import com.talvetor.hangapp.holders.ChatMessageHolder;
import com.talvetor.hangapp.holders.ChatMyOfferHolder;
import com.talvetor.hangapp.holders.ChatOtherOfferHolder;
import com.talvetor.hangapp.holders.GenericHolder;
import com.talvetor.hangapp.interfaces.RetrofitResponse;
import com.talvetor.hangapp.mData.Message;
import com.talvetor.hangapp.models.Deal;
import com.talvetor.hangapp.models.Offer;
import com.talvetor.hangapp.utils.Utils;
import com.talvetor.hangapp.utils.retrofit.RetrofitHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class ChatMessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = "ChatMessagesAdapter";

    private ChatActivity mChatActivity;
    private Config mConfig;
    /**
     * This is the caller's own list, not a copy, so every add, clear and remove here also changes
     * it, and getMessages hands back the same object.
     */
    private List<Message> mChatMessages;
    private LinearLayoutManager mLayoutManager;
    private EventListener mEventListener;

    public ChatMessagesAdapter(ChatActivity activity, LinearLayoutManager layoutManager, List<Message> messages, EventListener listener) {
        mChatActivity = activity;
        mLayoutManager = layoutManager;
        mChatMessages = messages;
        mConfig = new Config(activity);
        mEventListener = listener;
        // Reverse layout draws index 0 at the bottom, which is why isFirst and scrollToBottom both
        // treat position 0 as the newest message.
        mLayoutManager.setReverseLayout(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The three system types share one layout and holder class and differ only in the text set
        // at bind time.
        switch (viewType) {
            case Message.TYPE_MESSAGE: return new ChatMessageHolder(inflateLayoutView(parent, R.layout.item_chat_message));
            case Message.TYPE_DEAL: return new ChatDealHolder(inflateLayoutView(parent, R.layout.item_chat_deal));
            // No setup method fills this layout; onBindViewHolder uses this row only to refresh
            // the chat's deal data.
            case Message.TYPE_DEAL_REQUESTED: return new GenericHolder(inflateLayoutView(parent, R.layout.item_chat_deal_requested));
            case Message.TYPE_MY_OFFER: return new ChatMyOfferHolder(inflateLayoutView(parent, R.layout.item_chat_offer_mine));
            case Message.TYPE_OTHER_OFFER: return new ChatOtherOfferHolder(inflateLayoutView(parent, R.layout.item_chat_offer_other));
            case Message.TYPE_OFFER_ACCEPTED: return new ChatGenericSystemHolder(inflateLayoutView(parent, R.layout.item_chat_generic_system));
            case Message.TYPE_TAKE_IT_ACCEPTED: return new ChatGenericSystemHolder(inflateLayoutView(parent, R.layout.item_chat_generic_system));
            case Message.TYPE_TAKE_IT_DECLINED: return new ChatGenericSystemHolder(inflateLayoutView(parent, R.layout.item_chat_generic_system));
            // An unknown type gets a text-message layout, but no case in onBindViewHolder's switch
            // fills it.
            default: return new ChatMessageHolder(inflateLayoutView(parent, R.layout.item_chat_message));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads by the position argument, as the isFirst checks below do; the holder's adapter
        // position can be NO_POSITION while updates are pending.
        Message chatMessage = mChatMessages.get(position);
        switch (holder.getItemViewType()) {
            case Message.TYPE_MESSAGE:
                setUpMessageView((ChatMessageHolder) holder, chatMessage);
                break;
            case Message.TYPE_DEAL:
                setUpDealView((ChatDealHolder) holder, chatMessage);
                // Only the newest row may change the chat's deal state, so an older deal row
                // scrolled back into view cannot overwrite it.
                if (isFirst(position)) {
                    updateChatData(chatMessage, Message.TYPE_DEAL);
                }
                break;
            case Message.TYPE_DEAL_REQUESTED:
                if (isFirst(position)) {
                    // TYPE_DEAL is passed on purpose, so updateChatData reads the "deal" object
                    // from this message as well.
                    updateChatData(chatMessage, Message.TYPE_DEAL);
                }
                break;
            case Message.TYPE_MY_OFFER:
                setUpMyOfferView((ChatMyOfferHolder) holder, chatMessage);
                break;
            case Message.TYPE_OTHER_OFFER:
                setUpOtherOfferView((ChatOtherOfferHolder) holder, chatMessage);
                break;
            case Message.TYPE_OFFER_ACCEPTED:
                setUpOfferAcceptedView((ChatGenericSystemHolder) holder, chatMessage);
                if (isFirst(position)) {
                    updateChatData(chatMessage, Message.TYPE_OFFER_ACCEPTED);
                }
                break;
            case Message.TYPE_TAKE_IT_ACCEPTED:
                setUpTakeItAcceptedView((ChatGenericSystemHolder) holder, chatMessage);
                break;
            case Message.TYPE_TAKE_IT_DECLINED:
                setUpTakeItDeclinedView((ChatGenericSystemHolder) holder, chatMessage);
                if (isFirst(position)) {
                    updateChatData(chatMessage, Message.TYPE_TAKE_IT_DECLINED);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mChatMessages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the message itself, given the config, so the same message can map to
        // different rows for different users.
        return mChatMessages.get(position).getType(mConfig);
    }

    /**
     * Expects the given list in the same order as the held one, newest at index 0. An empty list
     * leaves a non-empty adapter untouched and does not scroll it.
     */
    public void loadMessages (List<Message> messages){
        // An empty adapter simply takes the whole list as it is.
        if (mChatMessages.size() == 0) {
            mChatMessages.addAll(messages);
            notifyItemRangeInserted(0, messages.size());
        } else if (messages.size() != 0) {
            // For example, with [9] held and [9, 8, 7] received, the list becomes [9, 8, 7]. Only
            // indices 1 and 2 are announced, because index 0 was already counted.
            if (mChatMessages.size() == 1 && messages.get(0).getId() == mChatMessages.get(0).getId()) {
                    mChatMessages.clear();
                    mChatMessages.addAll(messages);
                    notifyItemRangeInserted(1, mChatMessages.size() - 1);
                } else {
                // For example, with [5, 4, 3] held and [8, 7, 5, 4, 3] received, id 5 is found at
                // index 2, so this returns 1.
                int lastNewMessagePos = getLastNewMessage(mChatMessages.get(0), messages);
                // Going from 1 down to 0 and inserting each message at index 0 first gives [7, 5,
                // 4, 3], then [8, 7, 5, 4, 3], keeping the newest first.
                for (int i = lastNewMessagePos; i >= 0;i--) {
                    addMessage(messages.get(i), 0);
                }
                // Entries that the adapter does not hold yet are added, each just after the entry
                // before it in the refreshed list, or in front when it is the first.
                for (int i = lastNewMessagePos + 1;i< messages.size();i++) {
                    if (getPosition(messages.get(i)) == -1) {
                        addMessage(messages.get(i), i == 0 ? 0 : getPosition(messages.get(i - 1)) + 1);
                    }
                }
            }
            scrollToBottom();
        }
    }

    /**
     * Returns the index just before the first entry whose id matches lastMessage, which is the
     * oldest of the entries newer than it. It returns -1 when the match is at index 0 or there is
     * no match; then loadMessages skips its first loop and its second loop places every missing
     * entry.
     */
    private int getLastNewMessage(Message lastMessage, List<Message> newList){
        int lastNewMessagePos = -1;
        boolean stop = false;
        // The stop flag ends the scan at the first match, so a repeated id further down cannot
        // move the result.
        for (int i = 0; i<newList.size() && !stop; i++){
           if (newList.get(i).getId() == lastMessage.getId()){
               stop = true;
               lastNewMessagePos = i - 1;
           }
       }
       return lastNewMessagePos;
    }

    /**
     * Returns the index of the held message with this message's id, or -1 when none has it.
     */
    private int getPosition(Message message){
        for (int i = 0; i<mChatMessages.size(); i++){
            if (mChatMessages.get(i).getId() == message.getId()) return i;
        }
        return -1;
    }

    /**
     * Scrolls after every insert, so a batch added by loadMessages scrolls once per message; with
     * the reversed layout each new index-0 row stays in view.
     */
    public void addMessage(Message message, int position){
        mChatMessages.add(position, message);
        notifyItemInserted(position);
        scrollToBottom();
    }

    /**
     * Does not scroll. An out-of-range position makes List.remove throw before any notification is
     * sent.
     */
    public void removeMessage(int position){
        mChatMessages.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Gives the first held message with this temporary id the server's id and creation time, so
     * later id matching in loadMessages finds it. No change is notified, so the visible row is not
     * rebound by this call. An unknown temporary id changes nothing.
     */
    public void setDataFromTmpId(long tmpId, Message apiMessage) {
        // The done flag stops the loop after the first match, so later messages with the same
        // temporary id keep their values.
        for (int i = 0, done = 0; i<mChatMessages.size() && done == 0; i++) {
            if (mChatMessages.get(i).getTempId() == tmpId) {
                mChatMessages.get(i).setId(apiMessage.getId());
                mChatMessages.get(i).setCreated_at(apiMessage.getCreated_at());
                done = 1;
            }
        }
    }

    public List<Message> getMessages(){
        return mChatMessages;
    }

    /**
     * Because of the reversed layout, index 0 is the newest message.
     */
    private boolean isFirst(int position){
        return position == 0;
    }

    private View inflateLayoutView (ViewGroup parentView, int resourceId){
        // attachToRoot is false because RecyclerView attaches the view itself, while passing the
        // parent still gives the view its layout params.
        return LayoutInflater.from(parentView.getContext()).inflate(resourceId, parentView, false);
    }

    private void setUpMessageView (ChatMessageHolder holder, Message chatMessage){
        holder.tvChatMessage.setText(chatMessage.getMessage());
        setLayoutGravity(holder.llChatMessageCvHolder, chatMessage);
        if (chatMessage.isMine(mConfig.getUserId())){
            setMessageMineView(holder);
        } else {
            setMessageOtherView(holder);
        }
    }

    private void setMessageMineView (ChatMessageHolder holder){
        // Clearing the drawable undoes the background that setMessageOtherView sets, since a
        // recycled holder may have shown another user's message.
        holder.llChatMessage.setBackgroundResource(0);
        holder.cvChatMessage.setCardBackgroundColor(ContextCompat.getColor(mChatActivity, R.color.redColor));
        holder.tvChatMessage.setTextColor(ContextCompat.getColor(mChatActivity, R.color.white));
        // setPadding takes pixels: the wide left gap pushes the user's own bubble to the right.
        holder.llChatMessageCvHolder.setPadding(100,0,16,0);
    }

    private void setMessageOtherView (ChatMessageHolder holder){
        holder.llChatMessage.setBackgroundResource(R.drawable.background_chat_others);
        holder.tvChatMessage.setTextColor(ContextCompat.getColor(mChatActivity, R.color.redColor));
        // This mirrors the padding for mine, so other users' bubbles sit on the left.
        holder.llChatMessageCvHolder.setPadding(16,0,100,0);
    }

    private void setUpMyOfferView (ChatMyOfferHolder holder, Message chatMessage) {
        try {
            // The message body is JSON holding an "offer" object. If parsing fails, the exception
            // is only printed and the text keeps whatever the holder showed before.
            Offer offer = Offer.fromJson(new JSONObject(chatMessage.getMessage()).getJSONObject("offer"));
            holder.tvChatMyOfferRequested.setText(mChatActivity.getString(R.string.requested_counteroffer, offer.getHangs()));
        } catch (JSONException | NullPointerException e){
            e.printStackTrace();
        }
    }

    private void setUpOtherOfferView (ChatOtherOfferHolder holder, Message chatMessage) {
        try {
            // The listener is replaced on every bind, before anything below can throw, so a
            // recycled holder always accepts the offer of its current message.
            holder.btnChatOtherOfferAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        acceptOffer(chatMessage);
                    } catch (JSONException | NullPointerException e){
                        e.printStackTrace();
                    }
                }
            });
            // The current price comes from the static sChat's cloth; the NullPointerException
            // catch covers an unset chat or cloth.
            holder.tvChatOtherOfferActualPrice.setText(mChatActivity.getString(R.string.actual_cloth_price, ChatActivity.sChat.getCloth().getHangsCost()));
            Offer offer = Offer.fromJson(new JSONObject(chatMessage.getMessage()).getJSONObject("offer"));
            holder.tvChatOtherOfferNewPrice.setText(mChatActivity.getString(R.string.requested_value, offer.getHangs()));
        } catch (JSONException | NullPointerException e){
            e.printStackTrace();
        }
    }

    private void acceptOffer (Message chatMessage) throws JSONException, NullPointerException{
        // An unverified user only gets the verification dialog, and no request is sent.
        if (!mConfig.getUserVerified()) {
            mChatActivity.displayProfileVerificationDialog();
        } else {
            Offer offer = Offer.fromJson(new JSONObject(chatMessage.getMessage()).getJSONObject("offer"));
            // A successful acceptance leaves the message list untouched; only a failure has any
            // visible effect here.
            new RetrofitHelper().build().acceptOffer(mConfig.getUserApiKey(), offer.getId(), new RetrofitResponse() {
                @Override
                public void onSuccess(Response response) {
                }

                @Override
                public void onFailure(String message, int errorCode) {
                    Log.e(TAG, message);
                    handleAcceptOfferError(errorCode);
                }
            });
        }
    }

    private void handleAcceptOfferError(int errorCode) {
        // FORBIDDEN and GONE get their own explanatory dialogs; every other code goes to the
        // generic error dialog along with the code.
        switch (errorCode) {
            case RetrofitHelper.ERROR_CODE_FORBIDDEN:
                Utils.displayGenericDialog(mChatActivity, "Upss..!", "No tienes los hangers suficientes para aceptar esta oferta! :(");
                break;
            case RetrofitHelper.ERROR_CODE_GONE:
                Utils.displayGenericDialog(mChatActivity, "Upss..!", "Esta oferta ya no es v\u00e1lida, puedes crear una nueva!");
                break;
            default:
                Utils.displayErrorDialog(mChatActivity,errorCode);
                break;
        }
    }

    private void setUpOfferAcceptedView (ChatGenericSystemHolder holder, Message chatMessage) {
        holder.tvChatGenericSystemTitle.setText(R.string.offer_has_been_accepted);
        if (chatMessage.isMine(mConfig.getUserId())){
            holder.tvChatGenericSystemMessage.setText(R.string.my_offer_accepted_message);
            holder.llChatGenericSystemCvHolder.setGravity(Gravity.END);
        } else {
            holder.tvChatGenericSystemMessage.setText(R.string.other_offer_accepted_message);
            holder.llChatGenericSystemCvHolder.setGravity(Gravity.START);
        }
    }

    private void setUpDealView (ChatDealHolder holder, Message chatMessage) {
        // Accepting makes no server call here; it only sends the takeit message with aceptado set
        // to true. Both listeners are replaced on each bind, so they act on the current message.
        holder.llChatDealAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptDeal();
            }
        });
        holder.llChatDealRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The deal id is parsed at click time from the message captured at bind time.
                    Deal deal = Deal.fromJson(new JSONObject(chatMessage.getMessage()).getJSONObject("deal"));
                    assert deal != null;
                    refuseDeal(deal.getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void acceptDeal(){
        // The message text is itself a JSON payload that marks the deal as accepted.
        mChatActivity.sendMessage("{\"takeit\" : \"1\" , \"aceptado\" : true}");
    }

    public void refuseDeal(final int dealId){
        // The deal is deleted on the server first. Only when that succeeds is the declined takeit
        // message sent; on failure an error dialog is shown and nothing is sent.
        new RetrofitHelper().build().deleteDeal(mConfig.getUserApiKey(), dealId, new RetrofitResponse() {
            @Override
            public void onSuccess(Response response) {
                mChatActivity.sendMessage("{\"takeit\" : \"1\" , \"aceptado\" : false}");
            }

            @Override
            public void onFailure(String message, int errorCode) {
                Log.e(TAG, message);
                Utils.displayErrorDialog(mChatActivity, errorCode);
            }
        });
    }

    private void setUpTakeItAcceptedView (ChatGenericSystemHolder holder, Message chatMessage) {
        holder.tvChatGenericSystemTitle.setText(R.string.deal_has_been_accepted);
        holder.tvChatGenericSystemMessage.setText(R.string.deal_has_been_accepted_message);
        // The user's own system rows are aligned to the end and others' to the start, the same as
        // text bubbles.
        setLayoutGravity(holder.llChatGenericSystemCvHolder, chatMessage);
    }

    private void setUpTakeItDeclinedView (ChatGenericSystemHolder holder, Message chatMessage) {
        holder.tvChatGenericSystemTitle.setText(R.string.deal_has_been_declined);
        holder.tvChatGenericSystemMessage.setText(R.string.deal_has_been_declined_message);
        setLayoutGravity(holder.llChatGenericSystemCvHolder, chatMessage);
    }

    private void setLayoutGravity(LinearLayout linearLayout, Message chatMessage) {
        if (chatMessage.isMine(mConfig.getUserId())){
            linearLayout.setGravity(Gravity.END);
        } else {
            linearLayout.setGravity(Gravity.START);
        }
    }

    /**
     * For deal and offer-accepted rows, sets sChat's deal id from the message's "deal" object; for
     * a declined take-it row, sets it to -1. It then calls the listener. If parsing throws, the
     * deal id keeps its old value and the listener is not called.
     */
    private void updateChatData(Message chatMessage, int type) {
        try {
            switch (type) {
                case Message.TYPE_DEAL:
                case Message.TYPE_OFFER_ACCEPTED:
                    ChatActivity.sChat.setDealId(Deal.fromJson(new JSONObject(chatMessage.getMessage()).getJSONObject("deal")).getId());
                    break;
                case Message.TYPE_TAKE_IT_DECLINED:
                    ChatActivity.sChat.setDealId(-1);
                    break;
            }
            mEventListener.onChatDataChanged();
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void scrollToBottom() {
        // The guard skips the scroll on an empty list, where position 0 does not exist.
        if (getItemCount() > 0){
            mLayoutManager.scrollToPosition(0);
        }
    }

    public LinearLayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    /**
     * Called from binding, after the chat's deal id may have changed, so the host can refresh
     * whatever depends on it.
     */
    public interface EventListener {
        void onChatDataChanged();
    }

}
