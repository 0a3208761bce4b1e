/*
 * Holds the views of a deal card in a chat list: the card and its accept and refuse areas, each
 * found by id once per holder. As a plain view holder, it registers no click listener on any of
 * them.
 */
package com.talvetor.hangapp.holders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.talvetor.hangapp.R;

public class ChatDealHolder extends RecyclerView.ViewHolder {
    public CardView cvChatDeal;
    public LinearLayout llChatDealAccept, llChatDealRefuse;

    public ChatDealHolder(View itemView) {
        super(itemView);

        cvChatDeal = (CardView) itemView.findViewById(R.id.cvChatDeal);
        llChatDealAccept = (LinearLayout) itemView.findViewById(R.id.llChatDealAccept);
        llChatDealRefuse = (LinearLayout) itemView.findViewById(R.id.llChatDealRefuse);
    }

}
