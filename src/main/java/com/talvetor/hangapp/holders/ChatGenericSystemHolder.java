/*
 * Caches the views of a system-message card in a chat list: an outer layout around the card, the
 * card, and its title and message texts. It extends the plain view holder rather than MainHolder,
 * so no tap forwarding is set up.
 */
package com.talvetor.hangapp.holders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetor.hangapp.R;

/**
 * Card view used for system generated messages.
 */
public class ChatGenericSystemHolder extends RecyclerView.ViewHolder {
    /**
     * Outer layout around the card, kept apart from the card itself so both can be styled on their
     * own.
     */
    public LinearLayout llChatGenericSystemCvHolder;
    public CardView cvChatGenericSystem;
    public TextView tvChatGenericSystemTitle, tvChatGenericSystemMessage;

    public ChatGenericSystemHolder(View itemView) {
        super(itemView);

        llChatGenericSystemCvHolder = (LinearLayout) itemView.findViewById(R.id.llChatGenericSystemCvHolder);
        cvChatGenericSystem = (CardView) itemView.findViewById(R.id.cvChatGenericSystem);
        tvChatGenericSystemTitle = (TextView) itemView.findViewById(R.id.tvChatGenericSystemTitle);
        tvChatGenericSystemMessage = (TextView) itemView.findViewById(R.id.tvChatGenericSystemMessage);
    }

}
