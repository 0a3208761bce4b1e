/*
 * Shows users from a paged REST service in a two-column staggered grid, with a search box and four
 * filter icons above it. onCreateView wires the search controls, then builds the list and loads
 * the first page, or shows a no-internet dialog that retries once the device is online. First-page
 * loads replace the adapter's content behind a blocking progress dialog, and next-page loads
 * append behind the activity's loader. The scroll listener and the network callbacks share pag,
 * more, loading and pagination to decide when the next page is requested, and busqueda picks the
 * plain or the search endpoints.
 */
package com.talvetor.hangapp.UI.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.talvetor.hangapp.mAdapter.CotillaAdaperRV;
import com.talvetor.hangapp.mData.ListUsers;
import com.talvetor.hangapp.mData.Pagination;
import com.talvetor.hangapp.models.User;
import com.talvetor.hangapp.utils.NetworkManager;
import com.talvetor.hangapp.utils.retrofit.RetrofitService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CotillaDeArmariosFragment extends Fragment {

    private static int REQUEST_PUBLIC_USER = 555;

    private Context context;

    /**
     * The attaching activity, cast once in onAttach. Dialogs are shown on its fragment manager,
     * and the paging callbacks hide the loader through it.
     */
    private FragmentActivity myContext;

    private View layoutIconSearch;

    private ImageView person, cp, ciudad, ubicacion;

    private EditText cotillaSearch;

    private RecyclerView cotillaRV;

    private StaggeredGridLayoutManager staggeredGridLayoutManager;

    private CotillaAdaperRV cotillaAdaper;

    /**
     * Refreshed from the layout manager on every scroll event; pastVisibleItems keeps its last
     * value when no first position comes back.
     */
    private int visibleItemCount, totalItemCount, pastVisibleItems;

    private Config config;

    /**
     * True when the last successful response reported more pages than pag. The scroll listener
     * requests a page only while it is true, so paging cannot start before the first page has
     * arrived.
     */
    private Boolean more = false;

    /**
     * One-based count of pages in the list. moreUsers and moreUsersFind raise it before asking for
     * a page and pageNotAdded lowers it again, so while a request is in flight it equals the page
     * being fetched.
     */
    private int pag = 1;

    /**
     * Gate for the scroll listener. It starts true so that the first time the list end is reached
     * after the first page, a request can be made.
     */
    private boolean loading = true;

    /**
     * Pagination metadata of the latest successful response; the next page number is its current
     * page plus one. It is null until a first page arrives, and more staying false until then
     * keeps paging from reading it.
     */
    private Pagination pagination;

    /**
     * Set by any search action, including an empty one, and not cleared anywhere here; from then
     * on, retries and paging use the search endpoints.
     */
    private Boolean busqueda = false;

    /**
     * Text of the last submitted search, sent with every search page request.
     */
    private String parametrosBusqueda = "";

    ////    KEYBOARD  //////
    private boolean mKeyboardStatus;

    /**
     * The cast throws ClassCastException if the host is not a FragmentActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        myContext=(FragmentActivity) activity;
        super.onAttach(activity);
    }

    /**
     * setSearch runs before setProducts because the list's scroll listener hides the keyboard
     * through the search field that setSearch finds.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cotilla_de_armarios, container, false);


        config = new Config(getContext());

        setSearch(view);
        setProducts(view);

        return view;
    }

    private void setSearch(View view) {

        layoutIconSearch = view.findViewById(R.id.layoutIconSearch);
        person = (ImageView) view.findViewById(R.id.person);
        cp = (ImageView) view.findViewById(R.id.cp);
        ciudad = (ImageView) view.findViewById(R.id.ciudad);
        ubicacion = (ImageView) view.findViewById(R.id.ubicacion);


        cotillaSearch = (EditText) view.findViewById(R.id.cotillaSearch);
        // Tapping the field toggles the keyboard from the tracked flag rather than from the real
        // input method state, and shows the cursor only while the keyboard is meant to be open.
        cotillaSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isKeyboardActive()) {
                    showKeyboard();
                    cotillaSearch.setCursorVisible(true);
                } else {
                    dismissKeyboard();
                    cotillaSearch.setCursorVisible(false);
                }
            }
        });

        cotillaSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key starts a load; other editor actions are ignored. Returning
                // false also leaves the action to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    busqueda = true;
                    parametrosBusqueda = v.getText().toString();
                    // A new search pages from its own first page.
                    pag = 1;
                    // Re-arms scroll paging, which stays off after the last page of the previous
                    // list.
                    loading = true;

                    // An empty query loads the unfiltered first page.
                    if (parametrosBusqueda.isEmpty()) {
                        getUsers();
                    } else {
                        getUsersFind();
                    }
                }
                return false;
            }
        });

        setIconSearch();

    }

    //// Iconos de la búsqueda /////
    private void setIconSearch() {

        // Each icon behaves like a radio button that can be cleared: selecting one clears the
        // other three, and tapping the selected one deselects it. With these listeners, at most
        // one icon ends up selected.
        person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!person.isSelected()) {
                    person.setSelected(true);
                    cp.setSelected(false);
                    ciudad.setSelected(false);
                    ubicacion.setSelected(false);
                } else {
                    person.setSelected(false);

                }
            }
        });
        cp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cp.isSelected()) {
                    cp.setSelected(true);
                    person.setSelected(false);
                    ciudad.setSelected(false);
                    ubicacion.setSelected(false);
                } else {
                    cp.setSelected(false);
                }
            }
        });
        ciudad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ciudad.isSelected()) {
                    ciudad.setSelected(true);
                    cp.setSelected(false);
                    person.setSelected(false);
                    ubicacion.setSelected(false);
                } else {
                    ciudad.setSelected(false);
                }
            }
        });
        ubicacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ubicacion.isSelected()) {
                    ubicacion.setSelected(true);
                    cp.setSelected(false);
                    ciudad.setSelected(false);
                    person.setSelected(false);
                } else {
                    ubicacion.setSelected(false);
                }
            }
        });
    }

    /**
     * On dismissal the dialog checks connectivity again. If the device is still offline a new
     * dialog is shown, so this repeats until it is online. Then the first page is loaded from the
     * search or plain endpoint according to busqueda.
     */
    private void noInternetDialogUsers() {
        NoInternetDialog dialog = NoInternetDialog.newInstance();
        dialog.show(myContext.getFragmentManager(), "noInternet");

        dialog.setListener(new NoInternetDialog.Listener() {
            @Override
            public void dismissListener() {

                if (!NetworkManager.isOnline(getContext())) {
                    noInternetDialogUsers();
                } else {
                    if (busqueda) {
                        getUsersFind();
                    } else {
                        getUsers();
                    }
                }
            }
        });
    }

    /**
     * Same retry loop for a next page. The scroll listener has already cleared loading and pag has
     * not yet been raised, so the retry requests the page that was due.
     */
    private void noInternetDialogMore() {
        NoInternetDialog dialog = NoInternetDialog.newInstance();
        dialog.show(myContext.getFragmentManager(), "noInternet");

        dialog.setListener(new NoInternetDialog.Listener() {
            @Override
            public void dismissListener() {

                if (!NetworkManager.isOnline(getContext())) {
                    noInternetDialogMore();
                } else {
                    if (busqueda) {
                        moreUsersFind();
                    } else {
                        moreUsers();
                    }
                }
            }
        });
    }

    private void setProducts(View view) {
        cotillaRV = (RecyclerView) view.findViewById(R.id.cotillaRV);

        // Two columns laid out top to bottom; each column is one span.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        cotillaRV.setLayoutManager(staggeredGridLayoutManager);

        cotillaAdaper = new CotillaAdaperRV(getContext(), getActivity());
        cotillaRV.setAdapter(cotillaAdaper);

        // The first load happens as soon as the view is built.
        if (!NetworkManager.isOnline(getContext())) {
            noInternetDialogUsers();
        } else {
            getUsers();
        }


        cotillaRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Any change of scroll state hides the keyboard if the flag says it is open.
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (isKeyboardActive()) {
                    dismissKeyboard();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                visibleItemCount = staggeredGridLayoutManager.getChildCount();
                totalItemCount = staggeredGridLayoutManager.getItemCount();
                int [] firstVisibleItems = null;
                // With a null argument the layout manager allocates an array holding one first
                // visible position per span; only the first span's position is used.
                firstVisibleItems = staggeredGridLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);

                if(firstVisibleItems != null && firstVisibleItems.length>0) {
                    pastVisibleItems = firstVisibleItems[0];
                }

                if (loading) {
                    // Example: with 6 children shown, the first span starting at item 10 and 16
                    // items in the adapter, 6 + 10 >= 16, so the next page is requested once.
                    if ( more && (visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        // Clearing the flag stops further scroll events from sending duplicate
                        // page requests. A page response that reports more pages, or a failed
                        // page, sets it back to true. After the last page it stays false, so
                        // scrolling no longer triggers loads.
                        loading = false;
                        Log.d("tag","LOAD NEXT ITEM");

                        if (!NetworkManager.isOnline(getContext())) {
                            noInternetDialogMore();
                        } else if (busqueda) {
                            moreUsersFind();
                        } else {
                            moreUsers();
                        }

                    }
                }

            }
        });
    }

    public void getUsers() {

        // Loads the first page of the unfiltered list behind a non-cancelable progress dialog,
        // building a new Retrofit client on each call. pag is not changed here; the more check
        // uses its current value.
        final MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .widgetColor(getResources().getColor(R.color.colorPrimary))
                .content(R.string.loading)
                .progress(true, 0)
                .cancelable(false)
                .show();

        // Inicializar Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);

        Call<ListUsers> call = service.getUsers();
        call.enqueue(new Callback<ListUsers>() {
            @Override
            public void onResponse(Call<ListUsers> call, Response<ListUsers> response) {

                if (!response.isSuccessful()) {
                    dialog.dismiss();
                    errorDialog();
                } else {
                    List<User> users = response.body().users;

                    pagination = response.body().meta.pagination;

                    // Example: total pages 3 with pag 1 sets more, so reaching the list end asks
                    // for page 2.
                    if (Integer.valueOf(pagination.getTotal_pages()) > pag) {
                        more = true;
                    } else {
                        more = false;
                    }

                    // Clearing first makes a reload replace the list instead of appending to it.
                    cotillaAdaper.clear();
                    cotillaAdaper.addAll(users);

                    dialog.dismiss();
                }

            }

            @Override
            public void onFailure(Call<ListUsers> call, Throwable t) {
                t.printStackTrace();
                dialog.dismiss();
                errorDialog();
            }
        });
    }

    /**
     * Appends the next unfiltered page. The loader is shown through getContext(), so the host must
     * be a MainActivity and the fragment must still be attached when this runs.
     */
    private void moreUsers() {

        ((MainActivity) getContext()).showLoader();

        pag++;

        // Inicializar Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);

        // The page sent is the server's current page plus one, not pag. Example: a current page of
        // 2 requests page 3, while pag goes from 2 to 3.
        int nextpage = Integer.valueOf(pagination.getCurrent_page()) + 1;
        Log.v("NextPage", "nº: "+ nextpage +" - "+ pag);

        Call<ListUsers> call = service.getNextUsers(String.valueOf(nextpage));
        call.enqueue(new Callback<ListUsers>() {
            @Override
            public void onResponse(Call<ListUsers> call, Response<ListUsers> response) {

                if (!response.isSuccessful()) {
                    Log.e("FAIL", response.code()+ " "+ response.errorBody());
                    pageNotAdded();
                } else {
                    List<User> users = response.body().users;

                    pagination = response.body().meta.pagination;

                    // Example: after page 3 of 3, 3 > 3 is false, so more turns false and loading
                    // stays false, and scrolling stops asking for pages.
                    if (Integer.valueOf(pagination.getTotal_pages()) > pag) {
                        more = true;
                        loading = true;
                    } else {
                        more = false;
                    }

                    cotillaAdaper.addAll(users);

                    // The activity kept from onAttach, as getContext() is null once the user has
                    // left this screen.
                    ((MainActivity) myContext).hideLoader();

                }

            }

            @Override
            public void onFailure(Call<ListUsers> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL", ""+ t.getCause());
                pageNotAdded();
            }
        });

    }

    /**
     * Same flow as getUsers, but it records an analytics event first and sends parametrosBusqueda
     * to the search endpoint. When called from the search action, pag has just been reset to 1, so
     * the more check starts from the first page.
     */
    public void getUsersFind() {

        ((MainApp) getActivity().getApplication()).trackEvent("Buscar Usuario");

        final MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .widgetColor(getResources().getColor(R.color.colorPrimary))
                .content(R.string.loading)
                .progress(true, 0)
                .cancelable(false)
                .show();

        // Inicializar Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);

        Call<ListUsers> call = service.findUsers(parametrosBusqueda);
        call.enqueue(new Callback<ListUsers>() {
            @Override
            public void onResponse(Call<ListUsers> call, Response<ListUsers> response) {

                if (!response.isSuccessful()) {
                    dialog.dismiss();
                    errorDialog();
                } else {
                    List<User> users = response.body().users;

                    pagination = response.body().meta.pagination;

                    if (Integer.valueOf(pagination.getTotal_pages()) > pag) {
                        more = true;
                    } else {
                        more = false;
                    }

                    // Replaces whatever list was shown before, plain or from an earlier search.
                    cotillaAdaper.clear();
                    cotillaAdaper.addAll(users);

                    dialog.dismiss();
                }

            }

            @Override
            public void onFailure(Call<ListUsers> call, Throwable t) {
                t.printStackTrace();
                dialog.dismiss();
                errorDialog();
            }
        });
    }

    /**
     * Appends the next page of the current search; page counting and failure handling match
     * moreUsers.
     */
    private void moreUsersFind() {

        ((MainActivity) getContext()).showLoader();

        pag++;

        // Inicializar Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);

        int nextpage = Integer.valueOf(pagination.getCurrent_page()) + 1;
        Log.v("NextPage", "nº: "+ nextpage +" - "+ pag);

        // The query and the next page number are sent together, so each page comes from the same
        // search.
        Call<ListUsers> call = service.findNextUsers(parametrosBusqueda, String.valueOf(nextpage));
        call.enqueue(new Callback<ListUsers>() {
            @Override
            public void onResponse(Call<ListUsers> call, Response<ListUsers> response) {

                if (!response.isSuccessful()) {
                    Log.e("FAIL", response.code()+ " "+ response.errorBody());
                    pageNotAdded();
                } else {
                    List<User> users = response.body().users;

                    pagination = response.body().meta.pagination;

                    if (Integer.valueOf(pagination.getTotal_pages()) > pag) {
                        more = true;
                        loading = true;
                    } else {
                        more = false;
                    }

                    cotillaAdaper.addAll(users);

                    ((MainActivity) myContext).hideLoader();

                }

            }

            @Override
            public void onFailure(Call<ListUsers> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL", ""+ t.getCause());
                pageNotAdded();
            }
        });

    }

    /**
     * A page that failed was not added: the counter goes back and the next scroll to the end asks
     * for it again. The loader is hidden through the activity kept from onAttach, as getContext()
     * is null once the user has left this screen.
     */
    private void pageNotAdded() {
        pag--;
        loading = true;
        ((MainActivity) myContext).hideLoader();
    }

    /**
     * The error dialog is shown only after a failed first-page load. Paging failures show no
     * dialog; the next scroll to the end retries them.
     */
    private void errorDialog() {
        // Shown on the activity's fragment manager under the tag "error".
        ErrorDialog dialog = ErrorDialog.newInstance();
        dialog.show(myContext.getFragmentManager(), "error");
    }

    /**
     * Hides the soft keyboard using the search field's window token and clears the tracked flag.
     */
    public void dismissKeyboard() {

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(cotillaSearch.getWindowToken(), 0);

        mKeyboardStatus = false;
    }

    /**
     * Forces the soft keyboard open through toggleSoftInput and sets the tracked flag, which is
     * the value isKeyboardActive reports.
     */
    public void showKeyboard() {

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        mKeyboardStatus = true;

    }

    private boolean isKeyboardActive() {
        return mKeyboardStatus;
    }

    /**
     * Each time the fragment resumes, it sends a screen view and an event through the
     * application's tracking methods.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainApp) getActivity().getApplication()).trackScreenView("Cotilla de Armarios");
        ((MainApp) getActivity().getApplication()).trackEvent("Cotilla de Armarios");
    }

}
