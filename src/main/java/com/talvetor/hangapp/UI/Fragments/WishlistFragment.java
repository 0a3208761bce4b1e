/*
 * Lists the user's wishlist products in a two-column staggered grid, loading them page by page
 * from the server. onCreateView builds the adapter and requests the first page behind a blocking
 * progress dialog. Scrolling near the end requests the next page while the flags more and loading
 * allow it, and the counter pag tracks how many pages were asked for. When the device is offline,
 * a NoInternetDialog is shown instead; its dismiss callback checks again and either retries the
 * same load or shows another dialog. Results from product screens can swap in DescubreFragment or
 * open the profile.
 */
package com.talvetor.hangapp.UI.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.Constants;
import com.talvetor.hangapp.MainActivity;
import com.talvetor.hangapp.MainApp;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.ErrorDialog;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.NoInternetDialog;
import com.talvetor.hangapp.activities.ProfileActivity;
import com.talvetor.hangapp.mAdapter.AdapterWishlistRV;
import com.talvetor.hangapp.mData.List.ListProducts;
import com.talvetor.hangapp.mData.Pagination;
import com.talvetor.hangapp.models.Cloth;
import com.talvetor.hangapp.models.User;
import com.talvetor.hangapp.utils.NetworkManager;
import com.talvetor.hangapp.utils.retrofit.RetrofitService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Deprecated
public class WishlistFragment extends Fragment {
    /**
     * Request code compared in onActivityResult; result codes 5 and 9 under it are handled there.
     */
    private static int REQUEST_PRODUCT=222;
    /**
     * True while the last response reported more pages than pag. The scroll listener loads nothing
     * while it is false.
     */
    private Boolean more=false;
    private Context context;
    private DrawerLayout mdrawerLayout;
    private FragmentTransaction transaction;
    private FragmentManager mManager;
    private MainActivity myActivity;
    private View titleLayout;
    private ImageView search;
    private TextView floatingText;
    private RecyclerView inspirameRV;
    private AdapterWishlistRV wishlistAdapter;
    private View noFavourites;
    private Config config;
    private FragmentActivity myContext;
    private Pagination pagination;
    /**
     * Count of pages requested so far, starting at 1 for the first load. moreProducts raises it
     * before each request and lowers it again on an error or failure.
     */
    private int pag=1;

    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisibleItems;
    /**
     * Guards against overlapping page loads: the scroll listener requests a page only while it is
     * true, and clears it as the request starts.
     */
    private boolean loading=true;

    private StaggeredGridLayoutManager staggeredGridLayoutManager;

    public static WishlistFragment newInstance() {
        return new WishlistFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept for the dialogs' fragment managers; the cast throws if the host is not a
        // FragmentActivity.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wishlist, container, false);
        context=getContext();
        config=new Config(context);
        // Assumes the host is MainActivity, and the cast throws otherwise. Its support fragment
        // manager is kept for the swap in onActivityResult.
        myActivity= (MainActivity) context;
        mManager=myActivity.getSupportFragmentManager();
        noFavourites=view.findViewById(R.id.noFavourites);
        setProducts(view);
        return view;
    }

    /**
     * Loops until the device is online. Each time the dialog's listener fires, it checks the
     * network again and either shows a fresh dialog or loads the first page.
     */
    private void noInternetDialogProductos(){
        NoInternetDialog dialog= NoInternetDialog.newInstance();
        dialog.show(myContext.getFragmentManager(),"noInternet");
        dialog.setListener(new NoInternetDialog.Listener() {
            @Override
            public void dismissListener() {
                if(!NetworkManager.isOnline(getContext())){
                    noInternetDialogProductos();
                }else{
                    getProduct();
                }
            }
        });
    }

    /**
     * Same loop as noInternetDialogProductos, but it ends in moreProducts for the next page.
     * loading stays false while the dialog is up, so scrolling cannot start a second request.
     */
    private void noInternetDialogMore(){
        NoInternetDialog dialog= NoInternetDialog.newInstance();
        dialog.show(myContext.getFragmentManager(),"noInternet");
        dialog.setListener(new NoInternetDialog.Listener() {
            @Override
            public void dismissListener() {
                if(!NetworkManager.isOnline(getContext())){
                    noInternetDialogMore();
                }else{
                    moreProducts();
                }
            }
        });
    }

    private void setProducts(View view) {
        inspirameRV=(RecyclerView)view.findViewById(R.id.rvDiscover);
        // Two spans, laid out vertically.
        staggeredGridLayoutManager=new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        inspirameRV.setLayoutManager(staggeredGridLayoutManager);
        wishlistAdapter=new AdapterWishlistRV(getContext(),getActivity(),noFavourites);
        inspirameRV.setAdapter(wishlistAdapter);
        floatingText= (TextView) view.findViewById(R.id.tvClothDistanceText);
        floatingText.getBackground().setAlpha(200);
        if(!NetworkManager.isOnline(getContext())){
            noInternetDialogProductos();
        }else{
            getProduct();
        }
        inspirameRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The child count is the number of views laid out. The position used below is the
                // first visible one in the first of the two spans.
                visibleItemCount = staggeredGridLayoutManager.getChildCount();
                totalItemCount =  staggeredGridLayoutManager.getItemCount();
                int[] firstVisibleItems=null;
                // Passing null lets the layout manager allocate an array with one entry per span.
                firstVisibleItems= staggeredGridLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                if(firstVisibleItems != null && firstVisibleItems.length > 0) {
                    pastVisibleItems = firstVisibleItems[0];
                }
                // Load the next page once the end of the list is reached
                if(loading) {
                    // Worked case: 6 children laid out, first visible position 14 and 20 items in
                    // total give 6 + 14 = 20 >= 20. So the next page is requested, and loading is
                    // cleared first to block repeats while it runs.
                    if (more&&(visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        loading = false;
                        if (!NetworkManager.isOnline(getContext())) {
                            noInternetDialogMore();
                        } else {
                            moreProducts();
                        }
                    }
                }
            }
        });

    }

    /**
     * Converts the distance in metres from the stored user position to the given point into
     * kilometres, with a floor of 1, and shows it in the banner. Worked case: 350 m becomes 0.35,
     * is raised to 1 and shows as 1; 12,400 m becomes 12.4, and %.0f rounds it to 12. All
     * coordinates must be decimal strings, because Double.parseDouble throws otherwise.
     */
    private void comprareDistance(String lat, String lng) {
        Location userLoc = new Location("point A");
        userLoc.setLatitude(Double.parseDouble(config.getUserLatitude()));
        userLoc.setLongitude(Double.parseDouble(config.getUserLongitude()));

        Location display_loc = new Location("point B");
        display_loc.setLatitude(Double.parseDouble(lat));
        display_loc.setLongitude(Double.parseDouble(lng));

        double distance = (userLoc.distanceTo(display_loc))/1000.0;
        if(distance<1){
            distance=1;
        }
        floatingText.setText(String.format("Mostrando productos a %.0f Km de ti", distance));
        floatingText.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the first page behind a non-cancelable progress dialog that every branch closes. A
     * failed call shows errorDialog, whose dismissal calls this again; an unsuccessful HTTP status
     * is only logged.
     */
    public void getProduct() {
        final MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .widgetColor(getResources().getColor(R.color.colorPrimary))
                .content(R.string.loading)
                .progress(true,0)
                .cancelable(false)
                .show();
        // A new Retrofit client with a Gson converter is built on each call rather than shared.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RetrofitService service = retrofit.create(RetrofitService.class);
        Call<ListProducts> call = service.getWishlist(config.getUserApiKey());
        call.enqueue(new Callback<ListProducts>() {
            @Override
            public void onResponse(Call<ListProducts> call, Response<ListProducts> response) {
                if(!response.isSuccessful()){
                    Log.e("FAIL",response.code()+"");
                    dialog.dismiss();
                }else{
                    List<Cloth> productos = response.body().clothes;
                    pagination=response.body().meta.pagination;
                    Log.v("Pagination","TOTAL PRODS: "+pagination.getTotal_pages());
                    wishlistAdapter.addAll(productos);

                    // The check runs on the adapter after adding, so the empty view shows only
                    // when the adapter holds nothing at all.
                    if(wishlistAdapter.isEmpty()){
                        noFavourites.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }else{
                        // Worked case: 3 total pages with pag 1 sets more to true, while 1 total
                        // page sets it false. When the list is empty, more is left unchanged.
                        if(Integer.valueOf(pagination.getTotal_pages())>pag){
                            more=true;
                        }else{
                            more=false;
                        }
                        noFavourites.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<ListProducts> call, Throwable t) {
                dialog.dismiss();
                t.printStackTrace();
                Log.e("FAIL",t.getCause()+"");
                errorDialog();
            }
        });
    }

    /**
     * Loads the page after the one the server last reported, showing MainActivity's loader while
     * it runs.
     */
    private void moreProducts(){
        // Raised before the request so the total-pages check in onResponse compares against the
        // page being fetched.
        pag++;
        ((MainActivity)getContext()).showLoader();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RetrofitService service = retrofit.create(RetrofitService.class);
        // The page number comes from the server's current_page, not from pag: a current page of 2
        // requests page 3, sent as the text "3".
        int nextpage=Integer.valueOf(pagination.getCurrent_page())+1;
        Log.v("NextPage","nº: "+nextpage);
        Call<ListProducts> call = service.getNextWishlist(config.getUserApiKey(),String.valueOf(nextpage));
        call.enqueue(new Callback<ListProducts>() {
            @Override
            public void onResponse(Call<ListProducts> call, Response<ListProducts> response) {
                if(!response.isSuccessful()){
                    Log.e("FAIL",response.code()+"");
                    // The page was not added: the next scroll to the end asks for it again.
                    pag--;
                    loading=true;
                    // myActivity, as getContext() is null once the user has left this screen.
                    myActivity.hideLoader();
                }else{
                    List<Cloth> productos = response.body().clothes;
                    pagination=response.body().meta.pagination;
                    Log.v("Pagination","TOTAL PRODS: "+pagination.getTotal_pages());
                    // Worked case: with 3 total pages, fetching page 2 (pag 2) keeps more and
                    // loading true. Fetching page 3 (pag 3) sets more false and leaves loading
                    // false.
                    if(Integer.valueOf(pagination.getTotal_pages())>pag){
                        more=true;
                        // loading is re-enabled when more pages remain, or after an error or
                        // failure. On the last page, scrolling no longer triggers requests.
                        loading=true;
                    }else{
                        more=false;
                    }
                    wishlistAdapter.addAll(productos);
                    myActivity.hideLoader();
                }
            }

            @Override
            public void onFailure(Call<ListProducts> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL",t.getCause()+"");
                pag--;
                loading=true;
                myActivity.hideLoader();
            }
        });
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("REQUEST",requestCode+" "+resultCode);
        if(requestCode==REQUEST_PRODUCT){
            // Result code 5 hides the activity's title bar, shows the search icon and replaces
            // mainContent with a new DescubreFragment under the tag "inspirame".
            if(resultCode==5){
                titleLayout=myActivity.findViewById(R.id.titlelayout);
                titleLayout.setVisibility(View.GONE);
                search=(ImageView)myActivity.findViewById(R.id.imageLupa);
                search.setVisibility(View.VISIBLE);
                DescubreFragment descubreFragment=new DescubreFragment();
                transaction=mManager.beginTransaction();
                transaction.replace(R.id.mainContent,descubreFragment,"inspirame");
                transaction.commit();
            }

            // Result code 9 opens ProfileActivity for the logged-in user, built from config.
            if(resultCode==9){
                startActivity(new Intent(getActivity(), ProfileActivity.class).putExtra("KEY_USER_EXTRA", User.logged(config)));
            }
        }
    }

    /**
     * Shown only after a failed first-page call. Its dismissal reloads the first page, so repeated
     * failures keep bringing the dialog back.
     */
    private void errorDialog()  {
        ErrorDialog dialog= ErrorDialog.newInstance();
        dialog.show(myActivity.getFragmentManager(),"error");
        dialog.setListener(new ErrorDialog.Listener() {
            @Override
            public void dismissListener() {
                getProduct();
            }
        });
    }

    @Override
    public void onResume() {
        // On each resume, including a return from another screen, reports a screen view and an
        // event, both named "Favoritos", to MainApp.
        super.onResume();
        ((MainApp) getActivity().getApplication()).trackScreenView("Favoritos");
        ((MainApp) getActivity().getApplication()).trackEvent("Favoritos");
    }
}
