/*
 * Binds a list of chats to ListView rows, choosing the own-chat or other-chat layout by whether
 * the chat's user id equals the signed-in user id from Config. Each getView call looks up the
 * row's views into shared fields and fills product name, cost and a nickname. It then starts an
 * Ion download of the product's first image and shows the last message, with offer and deal JSON
 * shown as fixed labels. A tap starts ChatActivity for a result with the chat and its product.
 * When no avatar bitmap is passed in, the constructor loads one from Config and re-binds the rows
 * once it arrives.
 */
package com.talvetor.hangapp.mAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.MainActivity;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.activities.ChatActivity;
import com.talvetor.hangapp.mData.Chat;
import com.koushikdutta.ion.Ion;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ListChatAdapter extends BaseAdapter {
    /**
     * Request code handed to startActivityForResult, so the hosting activity can match the chat
     * screen's result.
     */
    private static final int REQUEST_CHAT = 111;

    /**
     * Sent as the "OwnerFron" extra; the value is 1 here, while ListOfOtherChatsAdapter sends 2.
     */
    private static final int owner = 1;
    /**
     * Sent as the "ChatFrom" extra; all three chat adapters send 2.
     */
    private static final int From = 2;

    private Activity activity;
    private List<Chat> chats;

    /**
     * These view fields hold the row bound by the latest getView call and are overwritten on each
     * call, so setLastMessage, which writes to the lastMessage field, must run after the lookups
     * in that same call.
     */
    private CircleImageView imageAvatar, userChatAvatar;
    private TextView nomProd, ownerProd, hang_cost, lastMessage;
    /**
     * Avatar put on every row's userChatAvatar; null until it is passed in or loaded by
     * setProfilePicture.
     */
    private Bitmap userAvatar;
    private LayoutInflater inflater;
    private Context context;
    private Config config;

    public ListChatAdapter(Context context, Activity act, List<Chat> chats, Bitmap userAvatar) {
        this.context = context;
        this.chats = chats;
        this.activity = act;
        this.userAvatar = userAvatar;
        inflater = LayoutInflater.from(context);
        config = new Config(context);

        //check profile picture
        if (userAvatar == null) {
            // The load is asynchronous, so rows bound before it arrives skip setting
            // userChatAvatar until notifyDataSetChanged in the callback re-binds them.
            setProfilePicture(config.getUserAvatar());
        }
    }

    @Override
    public int getCount() {
        return chats.size();
    }

    @Override
    public Object getItem(int position) {
        return chats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Own chats (0) and others' chats (1) are recycled apart, so a row keeps the layout of its side.
     */
    @Override
    public int getItemViewType(int position) {
        return String.valueOf(chats.get(position).getUser().getId()).equals(config.getUserId()) ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // The layout is chosen when a row is first inflated; a recycled view is of this chat's side.
        String ownerID = String.valueOf(chats.get(position).getUser().getId());

        //Create layout
        if (convertView == null) {
            if (ownerID.equals(config.getUserId())) {
                view = inflater.inflate(R.layout.item_own_chat, parent, false);
            } else {
                view = inflater.inflate(R.layout.item_other_chats, parent, false);
            }
        }

        //Getting components
        imageAvatar = (CircleImageView) view.findViewById(R.id.image_avatar);
        userChatAvatar = (CircleImageView) view.findViewById(R.id.userChatAvatar);
        nomProd = (TextView) view.findViewById(R.id.txt_nomProd);
        ownerProd = (TextView) view.findViewById(R.id.txt_ownerProd);
        hang_cost = (TextView) view.findViewById(R.id.hang_cost);
        lastMessage = (TextView) view.findViewById(R.id.lastMessage);

        //Get data
        String chatUserNickname;
        // If the signed-in user owns the product, the row is labelled with the chat user's
        // nickname, otherwise with the product owner's; with user id "7" and product owner 7, the
        // chat user's nickname is shown.
        if (chats.get(position).getProduct().getUser().getId() == Integer.valueOf(config.getUserId())) {
            chatUserNickname = "@" + chats.get(position).getUser().getNickname();
        } else {
            chatUserNickname = "@" + chats.get(position).getProduct().getUser().getNickname();
        }

        String prodName = chats.get(position).getProduct().getName();
        String productID = String.valueOf(chats.get(position).getProduct().getId());
        String prodHangs = chats.get(position).getProduct().getHangs_cost();
        // Only the first image is read, so the product needs at least one image for get(0) to
        // succeed.
        String urlImage = chats.get(position).getProduct().getImages().get(0).getImage();

        ownerProd.setText(chatUserNickname);
        nomProd.setText(prodName);
        hang_cost.setText(prodHangs);

        downloadImage(urlImage, imageAvatar);

        setLastMessage(chats.get(position));

        if (userAvatar != null)
            userChatAvatar.setImageBitmap(userAvatar);

        //Open the chat when the row is clicked
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //Create intent to open new Activity
                Intent intent = new Intent(context, ChatActivity.class);

                //Pass data
                intent.putExtra("KEY_CHAT_EXTRA", chats.get(position));
                // Class.toString gives "class " plus the full name, so this extra reads "class
                // com.talvetor.hangapp.MainActivity".
                intent.putExtra("KEY_PREVIOUS_ACTIVITY", MainActivity.class.toString());

                intent.putExtra("Chat", chats.get(position));
                intent.putExtra("producto", chats.get(position).getProduct());

                intent.putExtra("ChatFrom", From);
                intent.putExtra("OwnerFron", owner);
                // Started from the activity given to the constructor, not from the context, so
                // that activity's onActivityResult receives REQUEST_CHAT.
                activity.startActivityForResult(intent, REQUEST_CHAT);
            }
        });
        return view;
    }

    /**
     * A chat with no last message shows an empty string.
     */
    private void setLastMessage(Chat chat) {
        String lastMessageText = "";
        if (chat.getLast_message() != null) {
            lastMessageText = chat.getLast_message().getMessage();
        }

        lastMessage.setText(getMessageText(lastMessageText));
    }

    /**
     * Parses the text as JSON: an object with an "offer" key becomes "Contraoferta", else one with
     * "deal" becomes "Oferta", and "offer" wins when both exist. Plain text such as "hola" or an
     * empty string throws JSONException and is returned unchanged, as is an object with neither
     * key.
     */
    private String getMessageText(String message) {
        try {
            JSONObject json = new JSONObject(message);
            if (json.has("offer")){
                return "Contraoferta";
            } else if (json.has("deal")) {
                return "Oferta";
            }
        } catch (JSONException ignored) {}

        return message;
    }

    private void downloadImage(final String url, final CircleImageView imageView) {

        // The recycled row shows the placeholder while it loads, and only this URL's image is set.
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_profilepicture));
        imageView.setTag(url);
        // With a null URL no load starts and the placeholder stays.
        if (url != null) {
            Ion.with(context).load(url).withBitmap().asBitmap().setCallback(new com.koushikdutta.async.future.FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, Bitmap result) {
                    // If the download fails, the view keeps the placeholder.
                    if (e == null && url.equals(imageView.getTag()))
                        imageView.setImageBitmap(result);
                }
            });
        }
    }

    /**
     * A null URL leaves userAvatar unset, and a null result in the callback changes nothing.
     */
    private void setProfilePicture(String avatarUrl) {
        if (avatarUrl != null) {
            Ion.with(context).load(avatarUrl).asBitmap().setCallback(new com.koushikdutta.async.future.FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, Bitmap result) {
                    if (result != null) {
                        userAvatar = result;
                        // Re-binds the visible rows so getView puts the new bitmap on each
                        // userChatAvatar.
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
