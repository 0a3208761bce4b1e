package com.talvetor.hangapp.UI.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.Constants;
import com.talvetor.hangapp.MainActivity;
import com.talvetor.hangapp.MainApp;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.ErrorDialog;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.NoInternetDialog;
import com.talvetor.hangapp.UI.ProductActivity;
import com.talvetor.hangapp.activities.ProfileActivity;
import com.talvetor.hangapp.UI.PublicProfileActivity;
import com.talvetor.hangapp.mAdapter.InspirameAdapterRV;
import com.talvetor.hangapp.mData.List.ListProducts;
import com.talvetor.hangapp.mData.Pagination;
import com.talvetor.hangapp.models.Cloth;
import com.talvetor.hangapp.models.User;
import com.talvetor.hangapp.utils.GetToken;
import com.talvetor.hangapp.utils.NetworkManager;
import com.talvetor.hangapp.utils.retrofit.RetrofitService;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shows a two-column staggered grid of products and loads further pages as the user scrolls near
 * the end of the list.
 */
@Deprecated
public class DescubreFragment extends Fragment {

    private View view;
    private TextView floatingText; // muestra los km a los que buscamos productos

    private Config config;
    private RecyclerView inspirameRV;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private InspirameAdapterRV inspirameAdapter;
    private Pagination pagination;
    /**
     * True only while the last response reported more pages than the counter pag; the scroll
     * listener requests a new page only when this is true.
     */
    private Boolean more = false;
    /**
     * Counts pages already requested, starting at 1 for the first page. It is compared with
     * total_pages, not used to build the request.
     */
    private int pag = 1;

    private View progressLayout;

    private int visibleItemCount; //visibleItemCount - número de elementos visibles
    private int totalItemCount; //totalItemCount - número total de elementos
    private int pastVisibleItems; //pastVisibleItems - número de elementos que no son visibles

    /**
     * Gates the scroll listener. It is set to false as soon as a next-page request starts and back
     * to true only when a later page still reports more pages left. This keeps repeated scroll
     * events from starting duplicate requests.
     */
    private boolean loading = true;

    //ProductActivityFragmentTransaction
    private FragmentTransaction transaction;
    private FragmentManager mManager;
    private static int REQUEST_PRODUCT = 222;
    private FragmentActivity myContext;

    @Override
    public void onAttach(Activity activity) {
        // This cast requires the host to be a FragmentActivity. myContext is later used to show
        // the dialogs.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    // Creamos nuestra nueva instancia de fragment utilizando el constructor por defecto
    public static DescubreFragment newInstance(){
        DescubreFragment fragment = new DescubreFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_discover, container, false);

        // Sacando las preferencias de configuración
        config = new Config(getContext());

        // Fragment Manager
        mManager = getFragmentManager();

        Bundle bundle = this.getArguments();
        // When both keys are present, idCloth wins and only the product screen opens. The product
        // list below is loaded in every case.
        if(bundle!=null&&bundle.containsKey("idCloth")){
            String id = bundle.getString("idCloth");

            Intent i = new Intent(getActivity(), ProductActivity.class);
            i.putExtra("ProdID", id);
            startActivity(i);

        }else
        if(bundle!=null&&bundle.containsKey("idUser")){
            String id = bundle.getString("idUser");

            Intent i = new Intent(getActivity(), PublicProfileActivity.class);
            i.putExtra("UserID",Integer.valueOf(id));
            startActivity(i);
        }

        //Método para traer todos los productos que se muestran en Inspirame utilizando retrofit.
        setProducts();

        return view;
    }

    /**
     * Dialog para recuperar productos en caso de pérdida de internet
     */
    private void noInternetDialogProductos() {
        NoInternetDialog dialog = NoInternetDialog.newInstance();
        dialog.show(myContext.getFragmentManager(), "noInternet");
        dialog.setListener(new NoInternetDialog.Listener() {
            @Override
            public void dismissListener() {
                // While the device stays offline, dismissing the dialog opens another one, so the
                // first page is only requested once a connection exists.
                if (!NetworkManager.isOnline(getContext())) {
                    noInternetDialogProductos();
                } else {
                    getAllProducts();
                }
            }
        });
    }

    /**
     * Dialog para cargar más productos en caso de pérdida de internet
     */
    private void noInternetDialogMore() {
        NoInternetDialog dialog = NoInternetDialog.newInstance();
        dialog.show(myContext.getFragmentManager(), "noInternet");
        dialog.setListener(new NoInternetDialog.Listener() {
            @Override
            public void dismissListener() {
                // Same retry loop as for the first page, but it resumes with the next page.
                // loading stays false until that request fails or reports more pages.
                if (!NetworkManager.isOnline(getContext())) {
                    noInternetDialogMore();
                } else {
                    moreProducts();
                }
            }
        });
    }

    /**
     * Método para mostrar los productos más 'inspiradores' de hangapp, se traen desde el servicio /clothes/discover
     */
    private void setProducts() {

//Carga productos en una grilla(RecyclerView) de dos columnas, dentro de un fragment. Se necesita como adaptador InspirameAdapterRV
        inspirameRV = (RecyclerView) view.findViewById(R.id.rvDiscover);
        inspirameRV.setHasFixedSize(true);

        // Para las grillas se utiliza el StaggeredGridLayoutManager, se debe especificar el número de columnas.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        inspirameRV.setLayoutManager(staggeredGridLayoutManager);

        // The adapter's latitude and longitude are read on every scroll to update the distance
        // label.
        inspirameAdapter = new InspirameAdapterRV(getActivity().getApplicationContext(), getActivity());
        inspirameRV.setAdapter(inspirameAdapter);

        progressLayout = view.findViewById(R.id.progressLayout);

        floatingText = (TextView) view.findViewById(R.id.tvClothDistanceText);
        // Alpha 200 out of 255 leaves the label's background slightly transparent over the grid.
        floatingText.getBackground().setAlpha(200);




        //Verifica si tiene acceso a Internet, sino muestra dialog
        if (!NetworkManager.isOnline(getContext())){
            noInternetDialogProductos();
        }else {
            //Si tiene internet se ejecuta método para obtener la cantidad de página 1 y sus productos
            getAllProducts();
        }

        //Comportamiento al hacer scroll en el RecyclerView InspirameRV
        inspirameRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // This runs before the paging check so the distance label follows every scroll
                // event. It parses the adapter's coordinates as doubles, so they must be numeric
                // strings.
                comprareDistance(inspirameAdapter.latitude, inspirameAdapter.longitude);

                visibleItemCount = staggeredGridLayoutManager.getChildCount();
                totalItemCount = staggeredGridLayoutManager.getItemCount();

                int[] firstVisibleItems = null;
                // Passing null lets the layout manager allocate one slot per column. Only the
                // first column's position is used as the count of items scrolled past.
                firstVisibleItems = staggeredGridLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                    pastVisibleItems = firstVisibleItems[0];
                }

                if (loading) {
                    //pastVisibleItems + visibleItemCount >= totalItemCount -> ELemento visible + numero de los items mostrados >= numero de elementos totale
                    //condiciones para traer más productos
                    if (pastVisibleItems + visibleItemCount >= totalItemCount && more == true) {
                        // Cuando cumpla esta condición es porque se termino de leer todos los productos de la página.
                        loading = false;
                        //Verificación de conexión una vez se termina de leer la primera página y se pide nuevos productos de la siguiente.
                        if (!NetworkManager.isOnline(getContext())){
                            noInternetDialogMore();
                        }else {
                            //Si tiene acceso a internet se trae la siguiente página de productos.
                            moreProducts();
                        }

                    }
                }
            }

        });

    }

    private void comprareDistance(String sLatitude, String sLongitud){
        Location pointA = new Location("point A");
        // A missing stored coordinate counts as 0 here. When both are 0 the label below falls back
        // to a fixed 1 Km.
        if (config.getUserLatitude() != null)
            pointA.setLatitude(Double.parseDouble(config.getUserLatitude()));
        else
            pointA.setLatitude(0);
        if (config.getUserLongitude() != null)
            pointA.setLongitude(Double.parseDouble(config.getUserLongitude()));
        else
            pointA.setLongitude(0);

        Location pointB = new Location("point B");
        pointB.setLatitude(Double.parseDouble(sLatitude));
        pointB.setLongitude(Double.parseDouble(sLongitud));

        double iDistance = pointA.distanceTo(pointB);
        double iKDistance = (iDistance / 1000);
        // Distances under one kilometre are shown as 1 Km. For example, 350 m gives 0.35 and is
        // shown as 1.
        if (iKDistance < 1) iKDistance = 1;

        String sDistance;
        if (pointA.getLatitude() == 0 && pointA.getLongitude() == 0)
            sDistance = String.format("Mostrando productos a %s Km de ti", 1);
        else
            sDistance = String.format("Mostrando productos a %.0f Km de ti", iKDistance);

        floatingText.setText(sDistance);
        floatingText.setVisibility(View.VISIBLE);
    }

    /**
     * Método para traer todos los productos que se muestran en inspirame utilizando retrofit.
     * Primera página de productos, se llama al enqueue de la clase RetrofitService con el metodo getDiscover
     */
    public void getAllProducts() {

        // The progress dialog cannot be cancelled. Every path of the callback must dismiss it, or
        // it stays on screen.
        final MaterialDialog dialog = new MaterialDialog.Builder(getContext()) //cargando productos en inspirame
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

        // Created before the request is sent. Its constructor is the only call made here.
        new GetToken(myContext);

        //Verifica su está logueado y segun eso llama al productos más inspiradores
        Call<ListProducts> call;
        //Llama al metodo del servicio getDiscover - Solo si está Logueado
        if (config.getIsLogged())
            call = service.getDiscover(config.getUserApiKey(), config.getUserLatitude(), config.getUserLongitude(), 1, new HashMap<String, String>());
        else //Llama al método getClothes
            call = service.getClothes(config.getUserLatitude(), config.getUserLongitude(), 1, new HashMap<String, String>());

        call.enqueue(new Callback<ListProducts>() {

            @Override
            public void onResponse(Call<ListProducts> call, Response<ListProducts> response) {

                okhttp3.Response raw=response.raw();
                Log.e("Datos Descubre", String.valueOf(raw));
                // Si la respuesta detecto algun tipo de error en las validacines.
                if (!response.isSuccessful()) {
                    Log.e("Inspirame - product", response.code() + " - " + response.errorBody());
                    dialog.dismiss();
                } else {

                    List<Cloth> productos = response.body().clothes;

                    pagination = response.body().meta.pagination;
                    //Verifica si hay más de 1 página y ( primera_página: 1 < total_páginas: ) es mayor a 1, para traer la siguiente página
                    if ((Integer.valueOf(pagination.getTotal_pages()) > pag)) {
                        more = true;
                    } else {
                        more = false;
                    }
                    Log.i("Numero Productos", String.valueOf(productos.size()));
                    // addAll appends to the adapter rather than replacing its contents, so pages
                    // accumulate in order.
                    inspirameAdapter.addAll(productos);

                    dialog.dismiss();

                }
            }

            @Override
            public void onFailure(Call<ListProducts> call, Throwable t) {
                dialog.dismiss();
                t.printStackTrace();
                // A network failure offers a retry through the error dialog, which calls this
                // method again. An unsuccessful HTTP code only closes the progress dialog.
                errorDialog();
            }

        });
    }

    /**
     * Metodo para traer las siguientes paginas
     */

    private void moreProducts(){
        // The counter goes up before the request is sent; a request that fails takes it back.
        pag++; // se lleva el contador de las páginas
        // Se activa el loader mientras que se traen los productos
        ((MainActivity) getContext()).showLoader();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);

        //Obtenemos el número de la siguiente página para realizar la petición.
        int nextpage = Integer.valueOf(pagination.getCurrent_page()) + 1;
        Log.v("NextPage", "nº: "+nextpage +" - "+pag);
        Call<ListProducts> call;

        //Verificar si está logueado trae la siguiente de página del método getMoreDiscoverAuth
        if(config.getIsLogged())
            call = service.getMoreDiscoverAuth(config.getUserApiKey(), config.getUserLatitude(), config.getUserLongitude(), String.valueOf(nextpage));
        else
            call = service.getNextInspirame(config.getUserLatitude(), config.getUserLongitude(), String.valueOf(nextpage));

        call.enqueue(new Callback<ListProducts>() {
            @Override
            public void onResponse(Call<ListProducts> call, Response<ListProducts> response) {
                // Si la respuesta detecto algun tipo de error en las validacines.
                if (!response.isSuccessful()){
                    // Muestro el log del error retornado de la propiedad message de la respuesta http.
                    Log.e("FAIL","" + response.code());
                    // The page was not added: the next scroll to the end asks for it again.
                    pag--;
                    loading = true;
                    ((MainActivity) myContext).hideLoader();
                } else {

                    List<Cloth> productos = response.body().clothes;

                    pagination = response.body().meta.pagination;

                    //Verifica si hay más de 1 página y ( primera_página: 1 < total_páginas: ) es mayor a 1, para traer la siguiente página
                    if ((Integer.valueOf(pagination.getTotal_pages()) > pag)) {
                        more = true;
                        // loading is re-armed here, or after a failed page, so scrolling fetches
                        // again only once the page before has ended.
                        loading=true;
                    } else {
                        more = false;
                    }
                    //se agrega la siguiente página al recycleview
                    inspirameAdapter.addAll(productos);

                    // Se desactiva el loader, through the activity kept from onAttach, as
                    // getContext() is null once the user has left this screen.
                    ((MainActivity) myContext).hideLoader();
                }
            }

            @Override
            public void onFailure(Call<ListProducts> call, Throwable t) {
                t.printStackTrace();
                Log.e("onFailure",""+ t.getCause());
                pag--;
                loading = true;
                ((MainActivity) myContext).hideLoader();
            }

        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PRODUCT){
            // Result code 5 reloads this screen by replacing it with a fresh instance. Result code
            // 9 replaces it with the profile screen. Other codes change nothing.
            if (resultCode == 5){
                //Reload
                DescubreFragment fragment = new DescubreFragment();
                transaction = mManager.beginTransaction();
                transaction.replace(R.id.mainContent, fragment, "inspirame");
                transaction.commit();
            }
            if (resultCode == 9){
                //Ir perfil
                startActivity(new Intent(getActivity(), ProfileActivity.class).putExtra("KEY_USER_EXTRA", User.logged(config)));
            }

        }
    }

    private void errorDialog(){
        ErrorDialog dialog = ErrorDialog.newInstance();
        dialog.show(myContext.getFragmentManager(), "error");
        dialog.setListener(new ErrorDialog.Listener() {
            @Override
            public void dismissListener() {
                // Every dismissal of the error dialog reloads the first page.
                getAllProducts();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainApp) getActivity().getApplication()).trackScreenView("Descubre");
        ((MainApp) getActivity().getApplication()).trackEvent("Descubre");
    }
}
