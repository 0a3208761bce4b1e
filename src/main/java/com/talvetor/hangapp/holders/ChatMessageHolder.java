/*
 * Caches the views of one chat message: the card, the text inside it and two wrapping layouts, all
 * found by id. It extends the plain view holder, so the row itself has no tap forwarding.
 */
package com.talvetor.hangapp.holders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetor.hangapp.R;

public class ChatMessageHolder extends RecyclerView.ViewHolder {
    public CardView cvChatMessage;
    public LinearLayout llChatMessage, llChatMessageCvHolder;

    public TextView tvChatMessage;

    public ChatMessageHolder(View itemView) {
        super(itemView);

        cvChatMessage = (CardView) itemView.findViewById(R.id.cvChatMessage);
        llChatMessage = (LinearLayout) itemView.findViewById(R.id.llChatMessage);
        llChatMessageCvHolder = (LinearLayout) itemView.findViewById(R.id.llChatMessageCvHolder);

        tvChatMessage = (TextView) itemView.findViewById(R.id.tvChatMessage);
    }
}
