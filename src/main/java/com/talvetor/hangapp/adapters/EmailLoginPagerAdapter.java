/*
 * Runs a two-form ViewPager on the login screen. Each page position maps to an EmailLoginPages
 * value, whose layout is inflated; the login and register layouts also get click and text
 * listeners. Submitting a form first checks its fields locally, then waits for a GetToken callback
 * and sends the credentials plus that token through RetrofitHelper. On success the InitSesion user
 * goes to LoginActivity.handleLoginResult; on failure handleAuthError picks a dialog. The
 * forgot-password link opens an input dialog that calls the reset endpoint, and the hosting
 * LoginActivity is the only shared state.
 */
package com.talvetor.hangapp.adapters;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.activities.LoginActivity;
import com.talvetor.hangapp.enums.EmailLoginPages;
import com.talvetor.hangapp.interfaces.RetrofitResponse;
import com.talvetor.hangapp.mData.List.InitSesion;
import com.talvetor.hangapp.utils.GetToken;
import com.talvetor.hangapp.utils.Utils;
import com.talvetor.hangapp.utils.retrofit.RetrofitHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit2.Response;

public class EmailLoginPagerAdapter extends PagerAdapter {

	private static final String TAG = "EmailLoginPagerAdapter";

	/**
	 * Hosting activity, used to inflate pages, resolve titles, show dialogs and loaders, and
	 * receive the logged-in user.
	 */
	private LoginActivity mActivity;

	public EmailLoginPagerAdapter(LoginActivity loginActivity) {
		mActivity = loginActivity;
	}

	@Override
	@NonNull
	public Object instantiateItem(@NonNull ViewGroup collection, int position) {
		// The page position indexes straight into the enum, so page order and page count both
		// follow the declaration order of EmailLoginPages.
		EmailLoginPages modelObject = EmailLoginPages.values()[position];
		final LayoutInflater inflater = LayoutInflater.from(mActivity);
		// Passing false for attachToRoot lets the parent's layout params apply while the add below
		// stays explicit; attaching here as well would add the view twice.
		final ViewGroup layout = (ViewGroup) inflater.inflate(modelObject.getLayoutResId(), collection, false);
		collection.addView(layout);
		// The switch goes by layout resource rather than enum constant, so a page whose layout is
		// neither form is inflated and shown but gets no listeners.
		switch (modelObject.getLayoutResId()) {
			case R.layout.component_email_login_login_form:
				initLoginFormView(layout);
				break;
			case R.layout.component_email_login_register_form:
				initRegisterFormView(layout);
				break;
		}
		// The inflated view is itself the key object that isViewFromObject compares and
		// destroyItem removes.
		return layout;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup collection, int position, @NonNull Object view) {
		collection.removeView((View) view);
	}

	@Override
	public int getCount() {
		return EmailLoginPages.values().length;
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		// Identity comparison works because instantiateItem returns the page view itself.
		return view == object;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		EmailLoginPages customPagerEnum = EmailLoginPages.values()[position];
		// Titles come from the same enum index as the pages, so the tabs and the pages stay
		// aligned.
		return mActivity.getString(customPagerEnum.getTitleResId());
	}

	private void initLoginFormView(final ViewGroup loginForm) {
		initLoginClickListeners(loginForm);
		initLoginTextChangeListeners(loginForm);
	}

	private void initLoginClickListeners(final ViewGroup loginForm) {
		loginForm.findViewById(R.id.bLoginAction).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				login(loginForm);
			}
		});
		loginForm.findViewById(R.id.tvLoginForgotPassword).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forgotPasswordAction();
			}
		});
	}

	private void login(final ViewGroup loginForm) {
		// Perform local error detection
		if (checkLoginFields(loginForm)) {
			// Email and password are read once, before the token request, so the values sent are
			// the ones present at the moment of the click, even if the user edits the fields while
			// the token is pending.
			final String email = ((AppCompatEditText) loginForm.findViewById(R.id.acetLoginEmail)).getText().toString();
			final String password = ((AppCompatEditText) loginForm.findViewById(R.id.acetLoginPassword)).getText().toString();
			// The login request is only built inside onTokenReady, so no call reaches the server
			// until GetToken delivers a token.
			new GetToken(mActivity, new GetToken.OnTokenReadyListener() {
				@Override
				public void onTokenReady(String token) {
					// Log in with manual account and HangApp token
					new RetrofitHelper()
							.withLoader(mActivity)
							.build()
							.loginWithEmail(email, password, token, new RetrofitResponse() {
								@Override
								public void onSuccess(Response response) {
									// The body is cast to InitSesion, and only its user field is
									// handed to the activity.
									mActivity.handleLoginResult(((InitSesion) response.body()).user);
								}

								@Override
								public void onFailure(String errorBody, int code) {
									// The LOGIN tag is passed to handleAuthError, but both form
									// types end in the same showDialogFormError call.
									handleAuthError(FormType.LOGIN, errorBody, code);
								}
							});
				}
			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void initLoginTextChangeListeners(final ViewGroup loginForm) {
		final AppCompatEditText acetLoginEmail = (AppCompatEditText) loginForm.findViewById(R.id.acetLoginEmail);
		final AppCompatEditText acetLoginPassword = (AppCompatEditText) loginForm.findViewById(R.id.acetLoginPassword);
		acetLoginEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// charSequence is the email's new text and acetLoginPassword is read live. For
				// example, email "a" with an empty password keeps the button disabled, and typing
				// one password character enables it.
				loginForm.findViewById(R.id.bLoginAction).setEnabled(
						charSequence.length() > 0 &&
								acetLoginPassword.length() > 0);
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		acetLoginPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// This mirrors the email watcher. Each watcher tests its own new text plus the
				// other field's current length, so the button is enabled only while both fields
				// are non-empty.
				loginForm.findViewById(R.id.bLoginAction).setEnabled(
						charSequence.length() > 0 &&
								acetLoginEmail.length() > 0);
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
	}

	private boolean checkLoginFields(final ViewGroup loginForm) {
		boolean goodFormat = true;
		final String email = ((AppCompatEditText) loginForm.findViewById(R.id.acetLoginEmail)).getText().toString();
		final String password = ((AppCompatEditText) loginForm.findViewById(R.id.acetLoginPassword)).getText().toString();
		final TextInputLayout tilLoginEmail = (TextInputLayout) loginForm.findViewById(R.id.tilLoginEmail);
		final TextInputLayout tilLoginPassword = (TextInputLayout) loginForm.findViewById(R.id.tilLoginPassword);
		if (!Utils.isValidEmail(email)) {
			displayInputError(tilLoginEmail, "Introduzca un email válido.");
			goodFormat = false;
		} else {
			hideInputError(tilLoginEmail);
			// The rule is at least 6 characters, so a password of exactly 6 characters passes.
			if (password.length() < 6) {
				displayInputError(tilLoginPassword, "La contraseña debe tener al menos 6 carácteres.");
				goodFormat = false;
			} else {
				hideInputError(tilLoginPassword);
			}
		}
		return goodFormat;
	}
	
	private void displayInputError(TextInputLayout textInputLayout, String errorMessage) {
		// Error display is enabled before the message is set; hideInputError reverses both steps.
		textInputLayout.setErrorEnabled(true);
		textInputLayout.setError(errorMessage);
	}

	private void hideInputError(TextInputLayout textInputLayout) {
		textInputLayout.setErrorEnabled(false);
		textInputLayout.setError(null);
	}

	private void initRegisterFormView(final ViewGroup registerForm) {
		initRegisterClickListeners(registerForm);
		initRegisterTextChangeListeners(registerForm);
	}

	private void initRegisterClickListeners(final ViewGroup registerForm) {
		registerForm.findViewById(R.id.bRegisterAction).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				register(registerForm);
			}
		});
	}

	/**
	 * These watchers enable the register button only while name, email and password are all
	 * non-empty. Each watcher tests its own new text against the other two fields' current
	 * lengths.
	 */
	private void initRegisterTextChangeListeners(final ViewGroup registerForm) {
		final AppCompatEditText acetRegisterName = (AppCompatEditText) registerForm.findViewById(R.id.acetRegisterName);
		final AppCompatEditText acetRegisterEmail = (AppCompatEditText) registerForm.findViewById(R.id.acetRegisterEmail);
		final AppCompatEditText acetRegisterPassword = (AppCompatEditText) registerForm.findViewById(R.id.acetRegisterPassword);
		acetRegisterName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				registerForm.findViewById(R.id.bRegisterAction).setEnabled(
						charSequence.length() > 0 &&
								acetRegisterEmail.length() > 0 &&
								acetRegisterPassword.length() > 0);
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		acetRegisterEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				registerForm.findViewById(R.id.bRegisterAction).setEnabled(
						charSequence.length() > 0 &&
								acetRegisterName.length() > 0 &&
								acetRegisterPassword.length() > 0);
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		acetRegisterPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				registerForm.findViewById(R.id.bRegisterAction).setEnabled(
						charSequence.length() > 0 &&
								acetRegisterName.length() > 0 &&
								acetRegisterEmail.length() > 0);
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
	}

	private void register(final ViewGroup registerForm) {
		// Perform local error detection
		if (checkRegisterFields(registerForm)) {
			// The three fields are captured before the token request, just as in login.
			final String name = ((AppCompatEditText) registerForm.findViewById(R.id.acetRegisterName)).getText().toString();
			final String email = ((AppCompatEditText) registerForm.findViewById(R.id.acetRegisterEmail)).getText().toString();
			final String password = ((AppCompatEditText) registerForm.findViewById(R.id.acetRegisterPassword)).getText().toString();
			// Registration waits for the same GetToken callback as login, and the token is sent
			// along with the name, email and password.
			new GetToken(mActivity, new GetToken.OnTokenReadyListener() {
				@Override
				public void onTokenReady(String token) {
					// Register with manual account info and HangApp token
					new RetrofitHelper()
							.withLoader(mActivity)
							.build()
							.registerEmail(name, email, password, token, new RetrofitResponse() {
								@Override
								public void onSuccess(Response response) {
									// A successful registration takes the same path as a login:
									// the InitSesion user goes to handleLoginResult.
									mActivity.handleLoginResult(((InitSesion) response.body()).user);
								}

								@Override
								public void onFailure(String errorBody, int code) {
									handleAuthError(FormType.REGISTER, errorBody, code);
								}
							});
				}
			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void handleAuthError(FormType formType, String errorBody, int code) {
		// A null errorBody means there is no server message to read, so a dialog is chosen from
		// the code alone.
		if (errorBody == null) {
			Utils.displayErrorDialog(mActivity, code);
		} else {
			JsonObject jsonError = null;
			// Only an ERROR_WRONG_ARGS body is parsed, and the field keys are taken from its
			// error.message object. For any other code jsonError stays null, and
			// showDialogFormError then falls back to the code.
			if (code == RetrofitHelper.ERROR_WRONG_ARGS)
				jsonError = new JsonParser().parse(errorBody).getAsJsonObject().getAsJsonObject("error").getAsJsonObject("message");
			switch (formType) {
				case LOGIN:
					showDialogFormError(jsonError, code);
					break;
				case REGISTER:
					showDialogFormError(jsonError, code);
					break;
			}
		}
	}

	/**
	 * Code 7 means bad credentials. Code 8 is resolved by the first field key found in the message
	 * object, checked in the order email, device_token, nickname, promotion_code. Other codes, or
	 * code 8 with none of these keys, show the dialog for the code.
	 */
	private void showDialogFormError(@Nullable JsonObject jsonError, int code) {
		if (code == RetrofitHelper.ERROR_UNAUTHORIZED) Utils.displayGenericDialog(mActivity
				, "Ups.."
				, "El email o la contraseña son incorrectos.");
		else if (code == RetrofitHelper.ERROR_WRONG_ARGS && jsonError != null) {
			if (jsonError.get("email") != null) Utils.displayGenericDialog(mActivity
					, "Ups.."
					, "El email introducido ya existe, prueba con otro.");
			else if (jsonError.get("device_token") != null) Utils.displayGenericDialog(mActivity
					, "Ups.."
					, "Ha habido un problema con el token del dispositivo.");
			else if (jsonError.get("nickname") != null) Utils.displayGenericDialog(mActivity
					, "Ups.."
					, "El nickname introducido ya existe, prueba con otro.");
			else if (jsonError.get("promotion_code") != null) Utils.displayGenericDialog(mActivity
					, "Ups.."
					, "El código secreto no es válido.");
			else Utils.displayErrorDialog(mActivity, code);
		} else Utils.displayErrorDialog(mActivity, code);
	}

	/**
	 * Tags which form produced a failure when handleAuthError is called.
	 */
	private enum FormType {
		LOGIN, REGISTER
	}

	/**
	 * Checks run in the order name, email, password, and each is reached only after the one before
	 * it passes. The name is trimmed, so "   " enables the button through the watchers but fails
	 * here with the name error.
	 */
	private boolean checkRegisterFields(final ViewGroup registerForm) {
		boolean goodFormat = true;
		final String name = ((AppCompatEditText) registerForm.findViewById(R.id.acetRegisterName)).getText().toString();
		final String email = ((AppCompatEditText) registerForm.findViewById(R.id.acetRegisterEmail)).getText().toString();
		final String password = ((AppCompatEditText) registerForm.findViewById(R.id.acetRegisterPassword)).getText().toString();
		final TextInputLayout tilRegisterName = (TextInputLayout) registerForm.findViewById(R.id.tilRegisterName);
		final TextInputLayout tilRegisterEmail = (TextInputLayout) registerForm.findViewById(R.id.tilRegisterEmail);
		final TextInputLayout tilRegisterPassword = (TextInputLayout) registerForm.findViewById(R.id.tilRegisterPassword);
		if (name.trim().isEmpty()) {
			displayInputError(tilRegisterName, "Introduzca su nombre.");
			goodFormat = false;
		} else {
			hideInputError(tilRegisterName);
			if (!Utils.isValidEmail(email)) {
				displayInputError(tilRegisterEmail, "Introduzca un email válido.");
				goodFormat = false;
			} else {
				hideInputError(tilRegisterEmail);
				if (password.length() < 6) {
					displayInputError(tilRegisterPassword, "La contraseña debe tener al menos 6 carácteres.");
					goodFormat = false;
				} else {
					hideInputError(tilRegisterPassword);
				}
			}
		}
		return goodFormat;
	}

	private void forgotPasswordAction() {
		new MaterialDialog.Builder(mActivity)
				.content("Para reestablecer tu contraseña, introduce tu email:")
				.input("Email", null, false, new MaterialDialog.InputCallback() {
					@Override
					public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
						resetPassword(input.toString());
					}
				})
				.show();
	}

	private void resetPassword(String email) {
		// Unlike login and register, the reset call does not wait for GetToken and sends only the
		// email.
		new RetrofitHelper().withLoader(mActivity).build().resetPassword(email, new RetrofitResponse() {
			@Override
			public void onSuccess(Response response) {
				Utils.displayGenericDialog(mActivity
						, "¡Correo enviado!"
						, "Se ha enviado un correo para restablecer tu contraseña, no olvides revisar los no deseados. ;)");
			}

			@Override
			public void onFailure(String errorBody, int code) {
				// ERROR_CODE_NOT_FOUND gets its own message saying the address does not exist;
				// every other failure code gets the generic dialog for that code.
				if (code == RetrofitHelper.ERROR_CODE_NOT_FOUND) Utils.displayGenericDialog(mActivity
						, "Ups.."
						, "El correo introducido no existe.");
				else Utils.displayErrorDialog(mActivity, code);
			}
		});
	}
}
