/*
 * Lists the signed-in user's chats fetched from the server, with filter rows that redraw all
 * chats, own chats or others' chats from a cached list without fetching again. onCreateView calls
 * setUP, which binds the views, starts the first load and the avatar download, and then registers
 * the fragment with ObservingService under "ChatList", so every later update() reloads the list.
 * onDestroyView unregisters the fragment and cancels the pending load. getAllChats fills the
 * shared chats list that the filter methods read. Each adapter is handed userAvatar, which stays
 * null until Ion's download completes, so adapters built before then receive null.
 */
package com.talvetor.hangapp.UI.Fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.Constants;
import com.talvetor.hangapp.MainApp;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.ErrorDialog;
import com.talvetor.hangapp.mAdapter.ListChatAdapter;
import com.talvetor.hangapp.mData.Chat;
import com.talvetor.hangapp.mData.List.ListChats;
import com.talvetor.hangapp.utils.ObservingService;
import com.talvetor.hangapp.utils.Utils;
import com.talvetor.hangapp.utils.retrofit.RetrofitService;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Deprecated
public class ChatListFragment extends Fragment implements Observer {

    private FragmentTransaction transaction;
    private View openChats;
    private View closeChats;
    private View ownerChats;
    private View otherChats;
    /**
     * Shared cache for all filters: emptied at the start of each load, then filled and reversed
     * when the response arrives.
     */
    private List<Chat> chats;
    private FragmentManager mManager;
    private ListView listOfChats;
    private CircleImageView civOwnerChatsProfilePicture;
    private CircleImageView civOthersChatsProfilePicture;
    /**
     * Filled only by a successful avatar download in setProfilePicture; until then it is null.
     */
    private Bitmap userAvatar;
    /**
     * Set first in onAttach and again in onCreateView; it is handed to every ListChatAdapter.
     */
    private Context mContext;
    private View noChats;
    /**
     * Holds the latest progress dialog so onDestroyView can dismiss it.
     */
    private MaterialDialog mDialog;
    /**
     * The latest request, kept so a new load or onDestroyView can cancel it.
     */
    private Call<ListChats> chatsCall;
    private Config config;
    private View view;

    public ChatListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_chat_list, container, false);

        // Created before setUP, because setUP reads the API key and the avatar URL through config.
        config = new Config(getContext());
        mContext = getContext();
        // Runs before the observer is added, so the first load comes from setUP and not from a
        // notification.
        setUP();

        //add observer
        ObservingService.getInstance().addObserver("ChatList", this);

        return view;
    }

    private void setUP() {
        openChats = view.findViewById(R.id.openChats);
        closeChats = view.findViewById(R.id.closeChats);
        ownerChats = view.findViewById(R.id.ownerChats);
        otherChats = view.findViewById(R.id.othersChats);
        civOwnerChatsProfilePicture = (CircleImageView) view.findViewById(R.id.civOwnerProfilePicture);
        civOthersChatsProfilePicture = (CircleImageView) view.findViewById(R.id.civOthersChatsProfilePicture);
        listOfChats = (ListView) view.findViewById(R.id.listOfChats);
        noChats = view.findViewById(R.id.noChats);
        chats = new ArrayList<>();
        getAllChats();
        setProfilePicture(config.getUserAvatar());
        setClickListener();
    }

    /**
     * Any notification triggers a full reload; the observable and data arguments are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        //observa un cambio en los chats y los pide nuevamente
        getAllChats();
    }

    private void setClickListener() {
        openChats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //aqui el listview display todos los chats
                setAllChats();
            }
        });
        closeChats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        ownerChats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //aqui el listview display los chats propios de hangapp
                setOwnChats();
            }
        });
        otherChats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //aqui el listview display los chats generales de algun hang/evento
                setotherChats();
            }
        });
    }

    private void getAllChats() {
        // This progress dialog cannot be cancelled, so every callback path below must dismiss it
        // or the screen stays blocked. Each update() call opens a new one; a load still on its
        // way gives way to it, and its own callback closes its own dialog.
        if (chatsCall != null) chatsCall.cancel();
        final MaterialDialog dialog = mDialog = new MaterialDialog.Builder(getContext())
                .widgetColor(getResources().getColor(R.color.colorPrimary))
                .content(R.string.loading)
                .progress(true, 0)
                .cancelable(false)
                .show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Emptied before the request even goes out, so a filter tapped during loading sees no
        // chats and shows the noChats view.
        chats.clear();
        RetrofitService service = retrofit.create(RetrofitService.class);
        chatsCall = service.getChats(config.getUserApiKey());
        chatsCall.enqueue(new Callback<ListChats>() {
            @Override
            public void onResponse(Call<ListChats> call, Response<ListChats> response) {
                // A non-2xx response shows the error dialog; onFailure below only logs and closes
                // the progress dialog without an error dialog.
                if (!response.isSuccessful()) {
                    Log.e("FAIL Descargar Chats", "" + response.code());
                    errorDialog();
                    dialog.dismiss();
                } else {
                    // Each server-side chat model is converted to the mData Chat type with
                    // Utils.as before being cached.
                    for (com.talvetor.hangapp.models.Chat chat : response.body().chats) chats.add(Utils.as(chat, Chat.class));
                    //aqui dibujar los chats en pantalla
                    //hacer un llamado al adaptador de la listview correspondiente ListChatAdapter
                    if (chats.isEmpty()) {
                        Log.v("ListOfChats", "no chats");
                        noChats.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    } else {
                        // The server order is flipped in place, so a response of a, b, c is shown
                        // as c, b, a. The filters iterate this same reversed list and keep that
                        // order.
                        Collections.reverse(chats);
                        noChats.setVisibility(View.GONE);
                        ListChatAdapter adapter = new ListChatAdapter(mContext, getActivity(), chats, userAvatar);
                        listOfChats.setAdapter(adapter);
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<ListChats> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL", "" + t.getCause());
                dialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds an adapter from the cache. A null adapter empties the ListView, so an earlier list
     * does not stay on screen behind noChats.
     */
    private void setAllChats() {
        if (chats.isEmpty()) {
            listOfChats.setAdapter(null);
            noChats.setVisibility(View.VISIBLE);
        } else {
            noChats.setVisibility(View.GONE);
            ListChatAdapter adapter = new ListChatAdapter(mContext, getActivity(), chats, userAvatar);
            listOfChats.setAdapter(adapter);
        }
    }

    /**
     * Keeps the chats whose user passes isAuth(config); setotherChats applies the same test
     * negated, so a chat lands in one filter or the other.
     */
    private void setOwnChats() {
        ArrayList<Chat> chatsPropios = new ArrayList<>();
        for (Chat chat : chats) {
            if (chat.getUser().isAuth(config)) {
                chatsPropios.add(chat);
            }
        }
        if (chatsPropios.isEmpty()) {
            Log.v("ListOfChats", "no chats");
            listOfChats.setAdapter(null);
            noChats.setVisibility(View.VISIBLE);
        } else {
            noChats.setVisibility(View.GONE);
            ListChatAdapter adapter = new ListChatAdapter(mContext, getActivity(), chatsPropios, userAvatar);
            listOfChats.setAdapter(adapter);
        }
    }

    /**
     * Mirror of setOwnChats: it keeps the chats whose user fails isAuth(config) and shows noChats
     * when none are left.
     */
    private void setotherChats() {
        //aqui dibujar los chats en pantalla
        ArrayList<Chat> chatAjenos = new ArrayList<>();
        for (Chat chat : chats) {
            if (!chat.getUser().isAuth(config)) {
                chatAjenos.add(chat);
            }
        }
        if (chatAjenos.isEmpty()) {
            Log.v("ListOfChats", "no chats");
            listOfChats.setAdapter(null);
            noChats.setVisibility(View.VISIBLE);
        } else {
            noChats.setVisibility(View.GONE);
            ListChatAdapter adapter = new ListChatAdapter(mContext, getActivity(), chatAjenos, userAvatar);
            listOfChats.setAdapter(adapter);
        }
    }

    /**
     * A null avatar URL puts the default drawable on both headers at once. Otherwise Ion loads the
     * bitmap asynchronously; a null result leaves both images and userAvatar as they were.
     */
    private void setProfilePicture(String avatar) {

        if (avatar == null) {
            civOwnerChatsProfilePicture.setImageDrawable(getResources().getDrawable(R.drawable.ic_profilepicture));
            civOthersChatsProfilePicture.setImageDrawable(getResources().getDrawable(R.drawable.ic_profilepicture));
        } else {
            Ion.with(getContext())
                    .load(avatar)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            if (result != null) {
                                userAvatar = result;
                                civOwnerChatsProfilePicture.setImageBitmap(userAvatar);
                                civOthersChatsProfilePicture.setImageBitmap(userAvatar);
                            }
                        }
                    });
        }
    }

    /**
     * Shown through the activity's framework fragment manager rather than the support manager; its
     * dismiss listener does nothing.
     */
    private void errorDialog() {
        ErrorDialog dialog = ErrorDialog.newInstance();
        dialog.show(getActivity().getFragmentManager(), "error");
        dialog.setListener(new ErrorDialog.Listener() {
            @Override
            public void dismissListener() {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A dead view takes no more chat changes, and its load ends with it; a new view loads
        // and listens again.
        ObservingService.getInstance().removeObserver("ChatList", this);
        chatsCall.cancel();
        mDialog.dismiss();
    }

    /**
     * Reports the "Chat" screen to MainApp on every resume, including returns from other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainApp) getActivity().getApplication()).trackScreenView("Chat");
    }

    /**
     * Runs before onCreateView, so mContext is already set when setUP starts a load.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.v("onAttach", "HERE");
        mContext = context;
    }
}
