/*
 * Holds the views of one chat row in a clickable list: layouts for each side of the conversation,
 * a hanger container, cloth name, nickname, last message and hangs cost, plus three circular
 * images from the circle image view library. Every view is looked up once by id when the holder is
 * built.
 */
package com.talvetor.hangapp.holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetor.hangapp.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChatHolder extends MainHolder {
    public LinearLayout llMyChat, llOtherChat, llClothChatHangersContainer;

    public TextView tvClothName, tvUserNickname, tvLastMessage, tvHangsCost;
    public CircleImageView civClothImage, civOtherChatUserAvatar, civMyChatUserAvatar;

    public ChatHolder(View itemView, ClickListener listener) {
        // Taps anywhere on the row reach the listener through the parent class, together with the
        // row's adapter position.
        super(itemView, listener);

        llMyChat = (LinearLayout) itemView.findViewById(R.id.llMyChat);
        llOtherChat = (LinearLayout) itemView.findViewById(R.id.llOtherChat);
        llClothChatHangersContainer = (LinearLayout) itemView.findViewById(R.id.llClothChatHangersContainer);

        tvClothName = (TextView) itemView.findViewById(R.id.tvClothName);
        tvUserNickname = (TextView) itemView.findViewById(R.id.tvUserNickname);
        tvLastMessage = (TextView) itemView.findViewById(R.id.tvLastMessage);
        // The field and layout id differ here: tvHangsCost is bound to the view with id
        // tvClothHangsCost.
        tvHangsCost = (TextView) itemView.findViewById(R.id.tvClothHangsCost);

        civClothImage = (CircleImageView) itemView.findViewById(R.id.civClothImage);
        civOtherChatUserAvatar = (CircleImageView) itemView.findViewById(R.id.civOtherChatUserAvatar);
        civMyChatUserAvatar = (CircleImageView) itemView.findViewById(R.id.civMyChatUserAvatar);
    }
}
