/*
 * Runs the app's side drawer: it fills a RecyclerView menu, connects the activity's DrawerLayout
 * and toolbar so the drawer can open, and keeps the header (name, nickname, avatar, hangers count,
 * login links) in step with the session held by Config. The host must create the fragment's view
 * and then call setUp before onStart runs. setUp is the only place that stores the DrawerLayout
 * and looks up the nickname and hangers views, which setUserData and actualizarHangers later
 * write. Header taps lead to LoginActivity when logged out, or to ProfileActivity, ConsigueHangers
 * or the coffee-time dialog. LoginActivity and ProfileActivity start after a 300 ms delay.
 */
package com.talvetor.hangapp.UI.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.MainActivity;
import com.talvetor.hangapp.MainApp;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.ConsigueHangers;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.CoffeeTimeDialog;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.LoginDialogFragment;
import com.talvetor.hangapp.activities.LoginActivity;
import com.talvetor.hangapp.activities.ProfileActivity;
import com.talvetor.hangapp.mAdapter.MenuAdapterRV;
import com.talvetor.hangapp.mData.Menu;
import com.talvetor.hangapp.models.User;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the last fragment to run onCreate. getInstance returns null until one has, and returns
     * the newest one after that.
     */
    private static NavigationDrawerFragment Instance = null;
    private static final int REQUEST_REGISTER = 999 ;
    private MenuAdapterRV adapter;
    private View containerView;
    private RecyclerView rv_menu;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Assigned only in setUp. onStart, changeFragment and the toolbar's navigation click all use
     * it, so each of them needs setUp to have run.
     */
    public DrawerLayout mDrawerLayout;
    private Toolbar toolbar;
    private FragmentManager mManager;
    private View titleLayout;
    private ImageView search;
    private ImageView filters;
    private ImageView icon, chatIcon, homeIcon, notisIcon, misfavIcon;
    private TextView name, chatText, homeText, notisText, misfavText;
    private TextView userName;
    private View userData;
    private FragmentActivity myContext;
    private FragmentTransaction transaction;
    private Config config;
    private TextView toolbarTitle;
    private ImageView toolbarLogo;
    private LinearLayout layoutBotonesLogin;
    private MainActivity myActivity;
    public static NavigationDrawerFragment getInstance(){
        return Instance;
    }
    private TextView nickName;
    private TextView userHangers;

    /**
     * Looked up by setUserData, or lazily by setCircleAvatar while still null. goToProfile
     * attaches its click listener, so a lookup must come first.
     */
    public CircleImageView circleAvatar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Instance = this;
    }

    @Override
    public void onStart(){
        super.onStart();
        // Refreshes the header each time the fragment starts again, for example on return from
        // LoginActivity, and starts with the drawer shut.
        setUserData();
        mDrawerLayout.closeDrawers();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the hangers count on every resume, so a balance changed on another screen shows
        // on return. Nothing is written while logged out.
        actualizarHangers();
    }

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException unless the host is a FragmentActivity. The coffee-time click
        // target and dialogs go through this reference.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Config is created here, so any method that reads the session can only run after
        // onCreateView.
        config = new Config(getContext());

        rv_menu = (RecyclerView)layout.findViewById(R.id.rv_menu);
        adapter = new MenuAdapterRV(getActivity(), getData());
        rv_menu.setAdapter(adapter);
        rv_menu.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Throws ClassCastException if the host is not MainActivity. myActivity is the context for
        // the delayed LoginActivity and ProfileActivity intents.
        myActivity = (MainActivity) getContext();


        return layout;
    }

    /**
     * Builds the menu rows by pairing titles and icons by index. Rows with an empty title are
     * still added.
     */
    private List<Menu> getData() {

        List<Menu> menu = new ArrayList<>();
        int icons[] = {   R.drawable.ic_home,R.drawable.ic_cotilla, R.drawable.ic_blog, R.drawable.burger_consigue,
                                R.drawable.ic_addfriend, R.drawable.ic_help, R.drawable.logo_hangapp};
        String[] titles = new String[]{getString(R.string.drawer_discover), getString(R.string.drawer_closet), "",
                getString(R.string.drawer_earn_hangers), getString(R.string.drawer_invite_friends), getString(R.string.drawer_help), ""};

        // Stops at the shorter array. Both hold seven entries, so seven rows are built, and index
        // 2 pairs ic_blog with an empty title.
        for(int i = 0; i<titles.length && i < icons.length; i++){
            Menu currrent = new Menu();
            currrent.name = titles[i];
            currrent.photoID = icons[i];
            menu.add(currrent);

        }
        return menu;
    }

    /**
     * Every lookup here goes through the activity, not the fragment's own layout, so the header
     * views must be in the activity's layout. The call must also follow onCreateView, because
     * rv_menu and config are set there.
     */
    public void setUp(int fragmentID, DrawerLayout drawerLayout, final Toolbar toolbar){
        containerView = getActivity().findViewById(fragmentID);
        mDrawerLayout = drawerLayout;

        // Opening the drawer refreshes the options menu and the hangers count and logs a "Menu
        // Burger" event. Closing it only refreshes the menu.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close){
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();

                actualizarHangers();

                ((MainApp) getActivity().getApplication()).trackEvent("Menu Burger");
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };

        // The toggle's own indicator is off, so the toolbar shows ic_burger_menu and its click
        // handler opens the drawer from the left instead.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_burger_menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });


        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState is posted so it runs after the layout pass, once the drawer's open or closed
        // state is settled.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        nickName = (TextView)getActivity().findViewById(R.id.textUserNick);
        userName = (TextView)getActivity().findViewById(R.id.textUserName);

        userHangers = (TextView)getActivity().findViewById(R.id.userHangers);

        // Routed to this fragment's onClick, which shows the coffee-time popup.
        myContext.findViewById(R.id.ivCoffeeTime).setOnClickListener(this);

        setUserData();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rv_menu.setLayoutManager(linearLayoutManager);

        // Depends on circleAvatar, which the setUserData call above has just looked up.
        goToProfile();
        LinearLayout layoutHanger = (LinearLayout) getActivity().findViewById(R.id.layoutHangers);
        layoutHanger.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ConsigueHangers starts on the press itself. Returning false leaves the event
                // unconsumed, so the layout gets no further events from that gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    Intent inten = new Intent(getActivity(), ConsigueHangers.class);
                    startActivity(inten);

                }

                return false;
            }

        });
    }

    /**
     * Writes only when logged in, so a logged-out header keeps the "0" that setUserData put there.
     */
    private void actualizarHangers() {

        if (config.getIsLogged()) {
            userHangers.setText(config.getUserHangs());
        }
    }


    /**
     * Rebuilds the header from Config. Logged in, it shows the name, nickname, hangers and avatar
     * and hides the login links. Logged out, it hides the name, shows the links and attaches their
     * touch handlers.
     */
    public void setUserData() {
        // These views are looked up again on every call because onStart calls this too. nickName
        // and userHangers are not looked up here; they come from setUp.
        userName = (TextView) getActivity().findViewById(R.id.textUserName);
        layoutBotonesLogin = (LinearLayout) getActivity().findViewById(R.id.layoutBotonesLogin);
        circleAvatar = (CircleImageView) getActivity().findViewById(R.id.imageAvatar);

        if (config.getIsLogged()) {

            userName.setVisibility(View.VISIBLE);
            layoutBotonesLogin.setVisibility(View.INVISIBLE);

            // For nickname ana the header shows "@ana". A null nickname would produce "@null", so
            // that case shows the choose-name prompt instead.
            String nick = "@" + config.getUserNickname();
            if ( config.getUserNickname() == null) {
                nickName.setText("Elegir nombre de usuario");
            } else {
                nickName.setText(nick);
            }
            userName.setText(config.getUserName() + " " + config.getUserSurname());

            userHangers.setText(config.getUserHangs());

            setCircleAvatar(config.getUserAvatar());
        } else {
            userName.setVisibility(View.INVISIBLE);
            layoutBotonesLogin.setVisibility(View.VISIBLE);
            // No trace of a user who logged out stays in the header.
            nickName.setText("");
            userHangers.setText("0");
            setCircleAvatar(null);

            TextView botonRegistro = (TextView) getActivity().findViewById(R.id.botonRegistro);
            // Underlines the register link by adding the flag to its existing paint flags.
            botonRegistro.setPaintFlags(botonRegistro.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            // setOnTouchListener replaces any earlier listener, so repeated logged-out calls leave
            // a single handler on each link.
            botonRegistro.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Log.d("Touch", "Registro");
                        startLoginActivity();
                    }
                    return false;
                }

            });

            TextView botonLogin = (TextView) getActivity().findViewById(R.id.botonLogin);
            botonLogin.setPaintFlags(botonRegistro.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            botonLogin.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        startLoginActivity();
                    }
                    return false;
                }

            });

        }
    }

    private void startLoginActivity() {
        // The Handler is bound to the looper of the thread that creates it, the UI thread here, so
        // startActivity runs there once 300 ms have passed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(myActivity, LoginActivity.class));
            }
        }, 300);

    }


    private void goToProfile() {

        userData = getActivity().findViewById(R.id.dataUser);

        // Tapping the user block does nothing while logged out. Tapping the avatar always goes
        // through changeFragment, which sends a logged-out user to LoginActivity.
        userData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (config.getIsLogged()) {
                    changeFragment();
                }

            }
        });

        circleAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFragment();
            }
        });

    }

      private void showLoginDialog() {
        LoginDialogFragment dialog = LoginDialogFragment.newInstance(getString(R.string.welcome1), getString(R.string.defaultMessage));
        dialog.show(getActivity().getFragmentManager(), "LOGIN DIALOG");
    }

    /**
     * For a logged-in user, closes the drawer, then after 300 ms opens the profile. The delay lets
     * the drawer close first.
     */
    private void changeFragment() {
        // A logged-out caller, such as an avatar tap, is sent to LoginActivity instead.
        if ( !config.getIsLogged() ) {
            startLoginActivity();
        } else {
            mDrawerLayout.closeDrawers();
            // The own profile is ProfileActivity, opened once the drawer has closed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The profile receives the logged-in User, built from Config, under the extra
                    // key KEY_USER_EXTRA.
                    startActivity(new Intent(myActivity, ProfileActivity.class).putExtra("KEY_USER_EXTRA", User.logged(config)));
                }
            }, 300);
        }

    }

    public void mostrarDescubre(){
        // Puts a new DescubreFragment into mainContent under the tag "inspirame" and makes the
        // search, filter, title and logo views visible before committing.
        DescubreFragment descubreFragment = new DescubreFragment();
        transaction = mManager.beginTransaction();
        transaction.replace(R.id.mainContent, descubreFragment, "inspirame");
        search.setVisibility(View.VISIBLE);
        filters.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.VISIBLE);
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText(R.string.title_activity_home);
        toolbarLogo.setVisibility(View.VISIBLE);
        transaction.commit();
    }


    public void setCircleAvatar (String avatar) {
        if ( circleAvatar == null ) {
            circleAvatar = (CircleImageView) getActivity().findViewById(R.id.imageAvatar);
        }
        if (avatar == null) {
            // A null URL, as on logout, resets the avatar to the default profile drawable.
            circleAvatar.setImageDrawable(getResources().getDrawable(R.drawable.ic_profilepicture));
        } else {
            // Ion downloads the URL in the background and passes the bitmap or an error to the
            // callback. Only a non-null bitmap replaces the picture, so a failed load leaves the
            // previous image showing.
            Ion.with(getContext())
                    .load(avatar)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            if ( result != null) {
                                circleAvatar.setImageBitmap(result);
                            }
                        }
                    });
        }
    }



    private void registerDialog () {

        LoginDialogFragment dialog = LoginDialogFragment.newInstance(getResources().getString(R.string.welcome1), getResources().getString(R.string.defaultMessage) );
        dialog.show(myContext.getFragmentManager(), "LOGIN DIALOG");
    }


    private void registerDialog2 () {

        LoginDialogFragment dialog = LoginDialogFragment.newInstance(getResources().getString(R.string.welcome2), getResources().getString(R.string.chatMessage));
        dialog.show(myContext.getFragmentManager(), "LOGIN DIALOG");
    }



    @Override
    public void onClick(View view) {

        // Only ivCoffeeTime is registered with this listener in setUp, so other ids fall through
        // untouched.
        switch (view.getId()) {
            case R.id.ivCoffeeTime:

                showCoffeeTimePopup();

                break;
        }
    }

    private void showCoffeeTimePopup() {
        // Logged-out users get LoginActivity after the 300 ms delay instead of the popup.
        if ( !config.getIsLogged() ) {

            startLoginActivity();

        } else {

            // dismissListener closes the dialog itself while it is still on its screen (not once
            // the screen has turned); no other action is taken when it is dismissed.
            final CoffeeTimeDialog dialog = CoffeeTimeDialog.newInstance();
            dialog.show(myContext.getFragmentManager(), "error");
            dialog.setListener(new CoffeeTimeDialog.Listener() {
                @Override
                public void dismissListener() {
                    if (dialog.isAdded()) dialog.dismiss();
                }
            });
        }
    }

}
