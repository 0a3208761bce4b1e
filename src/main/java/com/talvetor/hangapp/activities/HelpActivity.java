/*
 * Shows the help menu and sends each entry to its target. Most entries open the in-app DefaultHelp
 * screen with a distinct integer under the webviewHelp extra. The contact entry opens an email
 * chooser, and the two social entries try the installed apps first, falling back to the same help
 * screen with their own integer when an app is missing.
 */
package com.talvetor.hangapp.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.ayudas.DefaultHelp;

public class HelpActivity extends MainAppCompatActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		track("Ayuda");
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		// One listener serves every entry; the back icon simply finishes the activity.
		switch (view.getId()) {
			case R.id.ivProfileBack:
				finish();
				break;
			case R.id.term:
				termsAndConditionsAction();
				break;
			case R.id.policy:
				policyAction();
				break;
			case R.id.Security:
				securityAction();
				break;
			case R.id.rules:
				rulesAction();
				break;
			case R.id.facebook:
				facebookAction();
				break;
			case R.id.instagram:
				instagramAction();
				break;
			case R.id.Consejos:
				tipsAction();
				break;
            case R.id.contacto:
                contactAction();
                break;
		}
	}

	private void initView() {
		setClickListeners();
	}

	private void setClickListeners(){
		findViewById(R.id.ivProfileBack).setOnClickListener(this);
		findViewById(R.id.term).setOnClickListener(this);
		findViewById(R.id.policy).setOnClickListener(this);
		findViewById(R.id.Security).setOnClickListener(this);
		findViewById(R.id.rules).setOnClickListener(this);
		findViewById(R.id.facebook).setOnClickListener(this);
		findViewById(R.id.instagram).setOnClickListener(this);
		findViewById(R.id.Consejos).setOnClickListener(this);
        findViewById(R.id.contacto).setOnClickListener(this);
	}

	private void termsAndConditionsAction(){
		Intent local = new Intent(HelpActivity.this, DefaultHelp.class);
		// The integer is the only thing that differs between these help entries.
		local.putExtra("webviewHelp", 1);
		startActivity(local);
	}

	private void policyAction(){
		Intent local = new Intent(HelpActivity.this, DefaultHelp.class);
		local.putExtra("webviewHelp", 2);
		startActivity(local);
	}

	private void securityAction(){
		Intent local = new Intent(HelpActivity.this, DefaultHelp.class);
		local.putExtra("webviewHelp", 3);
		startActivity(local);
	}

	private void rulesAction(){
		Intent local = new Intent(HelpActivity.this, DefaultHelp.class);
		local.putExtra("webviewHelp", 4);
		startActivity(local);
	}

	private void facebookAction(){
		openFacebookApp();
	}

	private void instagramAction(){
		openInstagramApp();
	}

	private void tipsAction(){
		Intent local = new Intent(HelpActivity.this, DefaultHelp.class);
		local.putExtra("webviewHelp", 7);
		startActivity(local);
	}

    private void contactAction(){
        String email = getString(R.string.support_email);
        String subject = "Contacto HangApp";

        // When the configuration holds a nickname, it is appended to the subject.
        if (mConfig.getUserNickname() != null) {
            subject += " - Usuario: @" + mConfig.getUserNickname();
        }

        // Address and subject go into a mailto URI; ACTION_SENDTO with that data limits the
        // chooser to apps that handle mail links.
        String uriText =
                "mailto:" + email +
                        "?subject=" + subject;
        Uri uri = Uri.parse(uriText);

        Intent send = new Intent(Intent.ACTION_SENDTO);
        send.setData(uri);
        startActivity(Intent.createChooser(send, "Contacto HangApp"));
    }

	private void openFacebookApp() {
		PackageManager pm = getPackageManager();
		try {
			// Looking up the app's package throws NameNotFoundException when it is not installed,
			// which leads to the in-app fallback.
			PackageInfo packageInfo = pm.getPackageInfo("com.facebook.katana", 0);
			// Installed versions at or above this version code get the web-page deep link form,
			// and older ones get the page-id form.
			if (packageInfo.versionCode >= 3002850) {
				Log.v("FACEBOOK", "NEWER");
				Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
				facebookIntent.setData(Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/examplestore"));
				startActivity(facebookIntent);
			} else {
				Log.v("FACEBOOK", "OLDER");
				Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
				facebookIntent.setData(Uri.parse("fb://page/"+"examplestore"));
				startActivity(facebookIntent);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.v("FACEBOOK", "NO APP");
			Intent local = new Intent(HelpActivity.this, DefaultHelp.class);
			local.putExtra("webviewHelp", 5);
			startActivity(local);
		}
	}

	private void openInstagramApp() {
		Uri uri = Uri.parse("http://instagram.com/_u/exampleshop");
		Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
		// Restricting the intent to the app's package makes startActivity throw
		// ActivityNotFoundException when the app is not installed, instead of opening another
		// viewer.
		likeIng.setPackage("com.instagram.android");
		try {
			startActivity(likeIng);
		} catch (ActivityNotFoundException e) {
			Intent local = new Intent(HelpActivity.this, DefaultHelp.class);
			local.putExtra("webviewHelp", 6);
			startActivity(local);
		}
	}
}
