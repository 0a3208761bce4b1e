/*
 * Binds one row of the navigation drawer list and acts on taps. A tap updates the bottom menu
 * selection and closes the drawer, then after 320 ms picks an action from the row's adapter
 * position: it swaps a fragment into mainContent and adjusts the toolbar, or starts an activity.
 * The constructor reaches into the activity's own layout through setUpView, so the context must be
 * the MainActivity with its content already inflated. The holder also reads and writes the
 * activity's isHome, isFav, isNotis, isChats and isMenu flags, which it shares with the activity.
 */
package com.talvetor.hangapp.mHolders;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.MainActivity;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.ConsigueHangers;
import com.talvetor.hangapp.UI.Fragments.AyudaFragment;
import com.talvetor.hangapp.UI.Fragments.CotillaDeArmariosFragment;
import com.talvetor.hangapp.UI.Fragments.InviteFriendFragment;
import com.talvetor.hangapp.fragments.BlogFragment;
import com.talvetor.hangapp.fragments.DiscoverFragment;
import com.talvetor.hangapp.views.spacenavigation.SpaceNavigationView;

/**
 *
 * ViewHolder for "BehangMenu".
 * Chnage fragments and color for each onClic event.
 *
 */

public class MenuHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	//Layout components.
	public TextView name;
	public ImageView icon;
    /**
     * These toolbar and bottom-menu views belong to the activity, not to the row; setUpView finds
     * them and setComponentsVisibility or goHome change them.
     */
    private ImageView filters;
	private ImageView search;
    private View titleLayout;
	public TextView toolbarTitle;
	public ImageView toolbarLogo;


	public ImageView homeIcon;
	public ImageView misfavIcon;
	public ImageView notisIcon;
	public ImageView chatIcon;

	public TextView homeText;
	public TextView misfavText;
	public TextView notisText;
	public TextView chatText;

	private Context context;


	private MainActivity myActivity;
	private FragmentManager mManager;
	/**
	 * Reassigned on every fragmentTransaction call; it never outlives a single commit.
	 */
	private FragmentTransaction transaction;
	private DrawerLayout mdrawerLayout;
	private Config config;


	/**
	 * Instantiates the view's UI components.
	 */
	public MenuHolder(View v, Context ctx) {
		super(v);
        this.context = ctx;
		name = (TextView) v.findViewById(R.id.menuView);
		icon = (ImageView) v.findViewById(R.id.iconView);
		// The whole row is the click target, so a tap anywhere on it reaches onClick.
		v.setClickable(true);
		v.setOnClickListener(this);		
		// The cast throws ClassCastException if ctx is not a MainActivity, and setUpView below
		// needs this field set first.
		myActivity = (MainActivity)ctx;
		config = new Config(ctx);
		setUpView();
	}

    /**
     * Row 0 (Discover) selects bottom item 0; every other row passes -1 to changeCurrentItem. The
     * bottom view is looked up again on each call.
     */
    private void changeBottomMenuSelectedItemColor(int position) {
        SpaceNavigationView spaceNavigationView = (SpaceNavigationView) myActivity.findViewById(R.id.snvMainMenu);
        if (position == 0) {
            spaceNavigationView.changeCurrentItem(0);
        }
        else {
            spaceNavigationView.changeCurrentItem(-1);
        }
    }

    /**
	 * This listener waits for the user's option selected and set the selected fragment.
	 * 
	 */
	@Override
	public void onClick(View view) {
        changeBottomMenuSelectedItemColor(getAdapterPosition());
        mdrawerLayout.closeDrawers();

		// Delay the fragment change until the drawer has closed
		final Handler handler = new Handler();
		// The position is read again when the runnable runs, not captured at click time; if the
		// holder is no longer bound, getAdapterPosition returns -1 and changeFragment falls to its
		// default branch.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				changeFragment(getAdapterPosition());
			}
		}, 320);
	}

	/**
	 * Change the fragment selected.
	 *
	 * @param tag
	 * 		Integert value to choose which fragment to select.
	 */
	private void changeFragment(int tag) {
		// Rows 0 to 5 map to actions, and any other value does nothing. For example, tag 2 shows
		// BlogFragment under the blog title with the tag "TAG_FRAGMENT_BLOG".
		switch (tag) {
		case 0:// Discover
			// The arguments set search and filters, title layout, title text and logo, in that
			// order; only Discover shows all four, while the other fragment cases hide search,
			// filters and logo.
			setComponentsVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE);
            DiscoverFragment discoverFragment = new DiscoverFragment();
            fragmentTransaction(discoverFragment, context.getString(R.string.title_activity_home), "Descubre");
			// Runs after the transaction so the bottom menu is recoloured to the home item once
			// Discover is shown.
			goHome();
			break;
		

		
		case 1: // View Closet
			setComponentsVisibility(View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE);


            CotillaDeArmariosFragment cotillaDeArmariosFragment = new CotillaDeArmariosFragment();
            fragmentTransaction(cotillaDeArmariosFragment, context.getString(R.string.title_activity_cotilla),"Cotilla");
			break;
		
		case 2: // Blog
			setComponentsVisibility(View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE);

            BlogFragment fragmentBlog = new BlogFragment();
            fragmentTransaction(fragmentBlog, context.getString(R.string.title_activity_blog), "TAG_FRAGMENT_BLOG");
			break;

		// Only this case leaves the toolbar and current fragment untouched.
		case 3: // Get Hangers
            // New activity
            Intent myIntent = new Intent(myActivity, ConsigueHangers.class);
            myActivity.startActivity(myIntent);

			break;
		
		case 4: // Invite friend
			// When not logged in, the tap only closes the drawer and moves the bottom selection,
			// with no screen change; the white background is set only in this case.
			if (config.getIsLogged()) {
				setComponentsVisibility(View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE);

                InviteFriendFragment inviteFriendFragment = new InviteFriendFragment();
                fragmentTransaction(inviteFriendFragment, context.getString(R.string.title_activity_opinion),"Invite");
				myActivity.changeBackground(ContextCompat.getColor(myActivity, R.color.white));
			}
			break;
			
		case 5: // Help
			setComponentsVisibility(View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE);

            AyudaFragment ayudaFragment = new AyudaFragment();
            fragmentTransaction(ayudaFragment, context.getString(R.string.title_activity_help),"Help");
			break;
			
		default:
			break;	
		}
	}

	/**
	 * Get the layout's views in a single instance.
	 * 
	 */
	private void setUpView() {
		// Searches the activity's view tree, not the row view, so each row holds its own
		// references to the same shared views.
		search = (ImageView) myActivity.findViewById(R.id.imageLupa);
        filters = (ImageView) myActivity.findViewById(R.id.ivFilters);
		titleLayout = myActivity.findViewById(R.id.titlelayout);
		toolbarTitle = (TextView) myActivity.findViewById(R.id.toolbar_title);
		toolbarLogo = (ImageView) myActivity.findViewById(R.id.toolbar_logo);

		// Nuevo bottom menu
		homeIcon = (ImageView) myActivity.findViewById(R.id.homeIcon);
		misfavIcon = (ImageView) myActivity.findViewById(R.id.misfavIcon);
		notisIcon = (ImageView) myActivity.findViewById(R.id.notisIcon);
		chatIcon = (ImageView) myActivity.findViewById(R.id.chatIcon);
		// Each holder that is built clears the activity's isMenu flag.
		myActivity.isMenu = false;
		homeText = (TextView) myActivity.findViewById(R.id.homeText);
		misfavText = (TextView) myActivity.findViewById(R.id.misfavText);
		notisText = (TextView) myActivity.findViewById(R.id.notisText);
		chatText = (TextView) myActivity.findViewById(R.id.chatText);
		mManager = myActivity.getSupportFragmentManager();

		mdrawerLayout = (DrawerLayout) myActivity.findViewById(R.id.drawer_layout);

	}

	/**
	 * The first argument sets both the search and the filters icons. The overflow icon is cleared
	 * only when the activity has a toolbar.
	 */
	private void setComponentsVisibility(int search, int titleLayout, int toolbarTitle, int toolbarLogo) {
		this.search.setVisibility(search);
        this.filters.setVisibility(search);
		this.titleLayout.setVisibility(titleLayout);
		this.toolbarTitle.setVisibility(toolbarTitle);
		this.toolbarLogo.setVisibility(toolbarLogo);
		if (myActivity.toolbar != null) {

			myActivity.toolbar.setOverflowIcon(null);
		}

	}
	
	//Configure the fragment's layout
	private void fragmentTransaction(Fragment fragment, String title, String tag) {
		// A fresh transaction is needed for each change because a committed one cannot be reused;
		// replace removes whatever fragment sits in mainContent, and the tag lets it be found
		// later with findFragmentByTag.
		transaction = mManager.beginTransaction();
		toolbarTitle.setText(title);
		transaction.replace(R.id.mainContent, fragment, tag);
		transaction.commit();
	}
	
	/**
	 * The other section flags end up false in every case, but recolouring happens only when isHome
	 * was false, so a second Discover tap leaves the colours as they are.
	 */
	private void goHome() {
		if (myActivity.isFav || myActivity.isNotis || myActivity.isChats) {
			myActivity.isFav = false;
			myActivity.isNotis = false;
			myActivity.isChats = false;
		}
		if (!myActivity.isHome) {
		myActivity.isHome = true;
		homeText.setTextColor(context.getResources().getColor(R.color.redColor));
		homeIcon.setColorFilter(context.getResources().getColor(R.color.redColor));

		misfavText.setTextColor(context.getResources().getColor(R.color.white));
		misfavIcon.setColorFilter(context.getResources().getColor(R.color.white));
		
		notisText.setTextColor(context.getResources().getColor(R.color.white));
		notisIcon.setColorFilter(context.getResources().getColor(R.color.white));
		
		chatText.setTextColor(context.getResources().getColor(R.color.white));
		chatIcon.setColorFilter(context.getResources().getColor(R.color.white));
		}
	}
}
