/*
 * Builds a help screen where each row opens something when tapped: five rows start DefaultHelp
 * with an integer extra under "webviewHelp", two social rows try an installed app first and fall
 * back to DefaultHelp with their own value, and the contact row opens an email chooser.
 * onCreateView inflates the layout, keeps the fragment manager and wires all eight listeners.
 * onResume reports a screen view and an event to MainApp every time the fragment returns to the
 * foreground. onActivityResult uses the manager saved in onCreateView to swap DescubreFragment
 * into R.id.mainContent.
 */
package com.talvetor.hangapp.UI.Fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.MainApp;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.ayudas.DefaultHelp;

@Deprecated
public class AyudaFragment extends Fragment {

    private static final int REQUEST_CONTACTO = 888;
    /**
     * Assigned in onCreateView and read only by onActivityResult, which uses it to start the
     * replacement transaction.
     */
    private FragmentManager mManager;
    private FragmentTransaction transaction;

    public AyudaFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ayuda, container, false);

        //get fragment manger
        mManager = getFragmentManager();


        //aqui poner clicklisteners

        goTerm(view);
        goPolicy(view);
        goSecurity(view);
        goTipsAndUse(view);
        goRules(view);
        goFacebook(view);
        goInstagram(view);
        goContacto(view);


        //fin de click listeners


        return view;
    }


    /**
     * Runs on every resume, not only the first, so returning from DefaultHelp, the chooser or an
     * external app reports the screen and event again.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainApp) getActivity().getApplication()).trackScreenView("Ayuda");
        ((MainApp) getActivity().getApplication()).trackEvent("Ayuda");

    }

    /**
     * Each go* helper finds its row by id in the freshly inflated view and attaches a click
     * handler. The values sent under "webviewHelp" in this fragment are 1 to 7, one per
     * destination, and DefaultHelp receives only that integer.
     */
    private void goTerm(View view) {
        View term = view.findViewById(R.id.term);
        term.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), DefaultHelp.class);
                i.putExtra("webviewHelp", 1);
                startActivity(i);
            }
        });
    }

    private void goPolicy(View view) {
        View policy = view.findViewById(R.id.policy);
        policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), DefaultHelp.class);
                i.putExtra("webviewHelp", 2);
                startActivity(i);
            }
        });
    }

    private void goSecurity(View view) {
        View security = view.findViewById(R.id.Security);
        security.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), (DefaultHelp.class));
                i.putExtra("webviewHelp", 3);
                startActivity(i);
            }
        });
    }

    private void goRules(View view) {
        View rules = view.findViewById(R.id.rules);
        rules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), DefaultHelp.class);
                i.putExtra("webviewHelp", 4);
                startActivity(i);
            }
        });
    }

    private void goFacebook(View view) {
        View facebook = view.findViewById(R.id.facebook);
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFacebookPageURL(getContext());
            }
        });
    }

    private void goInstagram(View view) {
        View instagram = view.findViewById(R.id.instagram);
        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInstagram();
            }
        });
    }

    /**
     * Sends 7 because 5 and 6 are the values the Facebook and Instagram fallbacks send.
     */
    private void goTipsAndUse(View view) {
        View tipsAndUse = view.findViewById(R.id.Consejos);
        tipsAndUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), DefaultHelp.class);
                i.putExtra("webviewHelp", 7);
                startActivity(i);
            }
        });
    }

    private void goContacto(View view) {
        View contacto = view.findViewById(R.id.contacto);
        contacto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // ACTION_SEND with type message/rfc822 narrows the chooser to apps that accept
                // email-style messages; the recipient comes from a string resource.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_email)});
                // A new Config is built on each tap, so the subject carries whatever user id is
                // stored at that moment.
                i.putExtra(Intent.EXTRA_SUBJECT, "Contacto HangApp User ID: " + new Config(getContext()).getUserId());
                // When no app can take the intent, the start throws ActivityNotFoundException,
                // which is caught so the tap shows a short toast instead of crashing.
                try {
                    startActivity(Intent.createChooser(i, "Contacto HangApp"));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), R.string.error_no_email_client, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    //ABRIR Y DIRIGIR HACIA FACEBOOK
    private void getFacebookPageURL(Context context) {
        // Starts an activity itself and returns nothing. It asks the package manager for the
        // installed com.facebook.katana package, then picks a URI scheme from that package's
        // version code.
        String FACEBOOK_PAGE_ID = "examplepage";
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                Log.v("FACEBOOK", "NEWER");
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                facebookIntent.setData(Uri.parse("fb://facewebmodal/f?href=" +
                        "https://www.facebook.com/examplepage"));
                startActivity(facebookIntent);
            } else { //older versions of fb app
                Log.v("FACEBOOK", "OLDER");
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                facebookIntent.setData(Uri.parse("fb://page/" + FACEBOOK_PAGE_ID));
                startActivity(facebookIntent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.v("FACEBOOK", "NO APP");
            Intent i = new Intent(getContext(), DefaultHelp.class);
            i.putExtra("webviewHelp", 5);
            startActivity(i);
        }
    }

    /**
     * The view intent is bound to the com.instagram.android package, so no browser can take it in
     * the app's place.
     */
    private void openInstagram() {
        final String instagramUrl = "http://instagram.com/_u/";
        String instagramName = "exampleaccount";
        Uri uri = Uri.parse(instagramUrl + instagramName);
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        likeIng.setPackage("com.instagram.android");
        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            Intent i = new Intent(getContext(), DefaultHelp.class);
            i.putExtra("webviewHelp", 6);
            startActivity(i);
        }
    }

    /**
     * Only a result code of 5 acts; requestCode and data are ignored. The transaction field is
     * reassigned on each such result, and the new fragment gets the tag "inspirame".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 5){
            //lanza el fragment de inspírame
            DescubreFragment descubreFragment = new DescubreFragment();
            transaction = mManager.beginTransaction();
            transaction.replace(R.id.mainContent, descubreFragment, "inspirame");
            transaction.commit();
        }
    }
}
