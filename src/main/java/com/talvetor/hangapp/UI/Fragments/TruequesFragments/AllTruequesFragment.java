/*
 * Shows the logged-in user's chats as a list. When the view is created, it checks the stored
 * configuration; if the user is logged in, it binds the list and empty-state views and then
 * requests the chats with the user's API key through Retrofit. A modal progress dialog stays up
 * from the request until the callback, and every callback branch dismisses it. An empty result
 * reveals the empty-state view instead of filling the list.
 */
package com.talvetor.hangapp.UI.Fragments.TruequesFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.Constants;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.mAdapter.ListOfOwnChatsAdapter;
import com.talvetor.hangapp.mData.List.ListChats;
import com.talvetor.hangapp.models.Chat;
import com.talvetor.hangapp.utils.retrofit.RetrofitService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AllTruequesFragment extends Fragment {
    private ListView listOfAllTrueques;
    private Config config;
    private MaterialDialog mDialog;
    private Call<ListChats> mCall;
    private View noChats;

    public static AllTruequesFragment newInstance() {
        return new AllTruequesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_trueques, container, false);
        // Config is rebuilt from the context each time the view is created. When the user is not
        // logged in, setUP is skipped, so the list and empty-state fields stay null and no request
        // is sent.
        config = new Config(getContext());

        if(config.getIsLogged()){
            this.setUP(view);
        }

        return view;
    }

    private void setUP(View view){
        listOfAllTrueques = (ListView) view.findViewById(R.id.listOfAllTrueques);
        noChats = view.findViewById(R.id.noChats);

        // The request must come after both view lookups, because the callback writes to both
        // fields.
        this.getAllChats();
    }

    private void getAllChats(){
        // The dialog is not cancelable, so the user waits for either a response or a failure; each
        // path in the callback below dismisses it.
        mDialog =  new MaterialDialog.Builder(this.getContext())
                .widgetColor(getResources().getColor(R.color.colorPrimary))
                .content(R.string.loading)
                .progress(true, 0)
                .cancelable(false)
                .show();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);

        mCall = service.getChats(config.getUserApiKey());
        // The call runs in the background, and on Android Retrofit delivers these callbacks on the
        // main thread, which lets them touch views directly.
        mCall.enqueue(new Callback<ListChats>() {
            @Override
            public void onResponse(Call<ListChats> call, Response<ListChats> response) {
                if(response.isSuccessful()){
                    List<Chat> chats = response.body().chats;
                    if(chats.isEmpty()){
                        Log.v("ListOfChats", "no chats");
                        noChats.setVisibility(View.VISIBLE);
                        mDialog.dismiss();
                    }else{
                        noChats.setVisibility(View.GONE);
                        ListOfOwnChatsAdapter adapter = new ListOfOwnChatsAdapter(getContext(), getActivity(), chats);
                        listOfAllTrueques.setAdapter(adapter);
                        mDialog.dismiss();
                    }
                }else{
                    // Non-success status codes are only logged by number; the list and the
                    // empty-state view keep whatever they showed before.
                    Log.e("FAIL", ""+response.code());
                    mDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ListChats> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL", ""+t.getCause());
                mDialog.dismiss();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A request still on its way ends with the view, and so does its dialog; a new view
        // requests again. Neither exists when the user is not logged in.
        if (mCall != null) mCall.cancel();
        if (mDialog != null) mDialog.dismiss();
    }
}
