/*
 * Caches the card, the current and proposed price texts and an accept button for an offer from the
 * other user. Being a plain view holder, it registers no listener on the button.
 */
package com.talvetor.hangapp.holders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvetor.hangapp.R;

/**
 * Card view used for displaying other user offer.
 */

public class ChatOtherOfferHolder extends RecyclerView.ViewHolder {
    public CardView cvChatOtherOffer;
    public TextView tvChatOtherOfferActualPrice, tvChatOtherOfferNewPrice;
    public Button btnChatOtherOfferAccept;

    public ChatOtherOfferHolder(View itemView) {
        super(itemView);

        // Uses the cvChatDealRequested id, shared with the card in ChatMyOfferHolder.
        cvChatOtherOffer = (CardView) itemView.findViewById(R.id.cvChatDealRequested);

        tvChatOtherOfferActualPrice = (TextView) itemView.findViewById(R.id.tvChatOtherOfferActualPrice);
        tvChatOtherOfferNewPrice = (TextView) itemView.findViewById(R.id.tvChatOtherOfferNewPrice);
        btnChatOtherOfferAccept = (Button) itemView.findViewById(R.id.btnChatOtherOfferAccept);
    }

}
