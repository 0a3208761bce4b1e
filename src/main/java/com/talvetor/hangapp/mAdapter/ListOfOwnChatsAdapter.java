/*
 * Binds chats from the models package to item_own_chat rows, reading product data through
 * getCloth: owner nickname, name, hang cost and first image URL. As in the other-chats list, each
 * bind starts an Ion image load and a Retrofit request for the chat's messages. The views are
 * tagged so replies for a recycled row are dropped. A tap opens ChatActivity for a result with the
 * chat and its cloth.
 */
package com.talvetor.hangapp.mAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.Constants;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.ChatActivity;
import com.talvetor.hangapp.mData.List.ListMessages;
import com.talvetor.hangapp.mData.Message;
import com.talvetor.hangapp.models.Chat;
import com.talvetor.hangapp.utils.retrofit.RetrofitService;
import com.koushikdutta.ion.Ion;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Deprecated
public class ListOfOwnChatsAdapter extends BaseAdapter{

    private static final int REQUEST_CHAT = 111;

    /**
     * Sent as "OwnerFron"; 1 here and 2 in the other-chats adapter, both with a ChatFrom of 2.
     */
    private static final int owner = 1;
    private static final int From = 2;

    private Activity activity;
    private List<Chat> chats;

    /**
     * Reassigned on each getView call to the row being bound; the helpers get the views as
     * arguments so their callbacks keep the right ones.
     */
    private CircleImageView imageAvatar;
    private TextView nomProd, ownerProd, hang_cost, lastMessage;
    private LayoutInflater inflater;
    private Context context;
    private Config config;

    public ListOfOwnChatsAdapter (Context context, Activity act, List<Chat> chats){
        this.context=context;
        this.chats=chats;
        this.activity = act;
        inflater = LayoutInflater.from(context);
        config = new Config(context);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view=convertView;

        //Create layout
        if(convertView==null){
            view=inflater.inflate(R.layout.item_own_chat,parent,false);
        }

        //Getting components
        imageAvatar = (CircleImageView)view.findViewById(R.id.image_avatar);
        nomProd=(TextView) view.findViewById(R.id.txt_nomProd);
        ownerProd=(TextView)view.findViewById(R.id.txt_ownerProd);
        hang_cost=(TextView)view.findViewById(R.id.hang_cost);
        lastMessage=(TextView)view.findViewById(R.id.lastMessage);

        //Get data
        String prodOwner = chats.get(position).getCloth().getUser().getNickname();
        String prodName = chats.get(position).getCloth().getName();
        String clothID = String.valueOf(chats.get(position).getCloth().getId());
        // The cost is turned into text with String.valueOf, so a cost of 25 shows as "25".
        String prodHangs = String.valueOf(chats.get(position).getCloth().getHangsCost());
        // The cloth must have at least one image, as only get(0) is read.
        String urlImage = chats.get(position).getCloth().getImages().get(0).getImageUrl();

        ownerProd.setText("@"+prodOwner);
        nomProd.setText(prodName);
        hang_cost.setText(prodHangs);

        downloadImage(urlImage, imageAvatar);

        // The last message is fetched using the chat's id, not the cloth id kept in clothID.
        getLastMessage(lastMessage, String.valueOf(chats.get(position).getId()));

        //Open the chat when the row is clicked
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //Create intent to open new Activity
                Intent intent = new Intent(context,ChatActivity.class);

                //Pass data
                intent.putExtra("Chat", chats.get(position));
                intent.putExtra("producto", chats.get(position).getCloth());
                intent.putExtra("ChatFrom", From);
                intent.putExtra("OwnerFron", owner);
                // Started from the constructor's activity, so REQUEST_CHAT comes back to its
                // onActivityResult.
                activity.startActivityForResult(intent, REQUEST_CHAT);

            }
        });
        return view;
    }

    /**
     * A new Retrofit client is built on every call, which means one per bound row. The TextView is
     * cleared and tagged with the chat id, and a reply is written only while it still shows that
     * chat.
     */
    private void getLastMessage(final TextView lastMessage, final String chatID) {
        lastMessage.setText("");
        lastMessage.setTag(chatID);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);

        // The numeric id was turned into a string for the tag and is parsed back here; for id 42
        // the tag is "42" and the request carries 42.
        Call<ListMessages> call = service.getMessage(config.getUserApiKey(), Integer.valueOf(chatID));

        call.enqueue(new Callback<ListMessages>() {
            @Override
            public void onResponse(Call<ListMessages> call, Response<ListMessages> response) {

                // An HTTP error is logged with its code, ahead of the tag check, and leaves the
                // text empty.
                if (!response.isSuccessful()) {
                    Log.e("FAIL", "" + response.code());
                    return;
                }
                if (!chatID.equals(lastMessage.getTag())) return;

                // Success is read as giving a body with a non-null messages list, and the first
                // message is displayed.
                List<Message> messages = response.body().messages;

                if (!messages.isEmpty()) {
                    lastMessage.setText(messages.get(0).getMessage());
                } else {
                    lastMessage.setText("");
                }
            }

            @Override
            public void onFailure(Call<ListMessages> call, Throwable t) {
                t.printStackTrace();
                // Only the cause is logged, printed as "null" if there is none.
                Log.e("FAIL", "" + t.getCause());
            }
        });

    }

    private void downloadImage(final String url, final CircleImageView imageView) {
        Log.v("URL",url);

        // The recycled row shows the placeholder while it loads, and only this URL's image is set.
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_profilepicture));
        imageView.setTag(url);
        Ion.with(context).load(url).withBitmap().asBitmap().setCallback(new com.koushikdutta.async.future.FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap result) {
                // A failed load keeps the placeholder.
                if (e == null && url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(result);
                }
            }
        });
    }
}
