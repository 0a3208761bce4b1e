/*
 * Holds the card and the requested-amount text for the user's own offer in a chat list.
 */
package com.talvetor.hangapp.holders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talvetor.hangapp.R;

/**
 * Card view used for displaying my offer.
 */

public class ChatMyOfferHolder extends RecyclerView.ViewHolder {
    public CardView cvChatMyOffer;

    public TextView tvChatMyOfferRequested;

    public ChatMyOfferHolder(View itemView) {
        super(itemView);

        // The card is found under the id cvChatDealRequested, the same id ChatOtherOfferHolder
        // uses for its card.
        cvChatMyOffer = (CardView) itemView.findViewById(R.id.cvChatDealRequested);

        tvChatMyOfferRequested = (TextView) itemView.findViewById(R.id.tvChatMyOfferRequested);
    }

}
