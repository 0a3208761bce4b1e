/*
 * Lets the user create a new cloth listing or edit an existing one. An optional Cloth read from
 * the launching intent switches every branch between create mode and edit mode. Choices from
 * ClothViewParametersHelper and setBodyParameter collect in mBodyParameters. Camera or gallery
 * images are cropped and placed into EditClothImagesAdapter slots, and drags reorder them through
 * onItemMove. On submit, checkRequiredValues gates a multipart body that is either posted as a new
 * item or sent as an update, and the activity then finishes with RESULT_OK.
 */
package com.talvetor.hangapp.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.SubidaProductoOK;
import com.talvetor.hangapp.adapters.EditClothImagesAdapter;
import com.talvetor.hangapp.enums.ClothKey;
import com.talvetor.hangapp.interfaces.RetrofitResponse;
import com.talvetor.hangapp.mData.List.NewProduct;
import com.talvetor.hangapp.models.Cloth;
import com.talvetor.hangapp.models.ClothImage;
import com.talvetor.hangapp.utils.ClothViewParametersHelper;
import com.talvetor.hangapp.utils.Utils;
import com.talvetor.hangapp.utils.retrofit.RetrofitHelper;
import com.talvetor.hangapp.utils.touchhelper.ItemTouchHelperAdapter;
import com.talvetor.hangapp.utils.touchhelper.SimpleItemTouchHelperCallback;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.recyclerview.animators.LandingAnimator;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

public class EditClothActivity extends MainAppCompatActivity implements ItemTouchHelperAdapter,
		View.OnClickListener, ClothViewParametersHelper.OnParameterSelectedListener {

	private static final String TAG = "EditClothActivity";

	/**
	 * Request codes for the camera and gallery pickers. onActivityResult routes on them, and both
	 * lead into the crop screen before an image reaches the grid.
	 */
	public static final int CAMERA_REQUEST_CODE = 1001;
	public static final int GALLERY_REQUEST_CODE = 1002;

	/**
	 * Form values keyed by ClothKey.getValue(). Every entry becomes a form-data part of the
	 * request, so any key left in the map is always sent.
	 */
	public HashMap<String, String> mBodyParameters = new HashMap<>();

	private ClothViewParametersHelper mParametersHelper;
	private EditClothImagesAdapter mClothImagesAdapter;
	/**
	 * Null in create mode; otherwise the cloth being edited, whose id addresses the update
	 * request.
	 */
	private Cloth mCloth;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built before the layout exists so setClothParameters can load existing images into it.
		// The adapter owns its four-column grid manager, which setUpRecyclerView attaches later.
		mClothImagesAdapter = new EditClothImagesAdapter(this, new GridLayoutManager(this, 4));

		mCloth = getClothFromIntentExtra();

		/**
		 * Introduce delay to inflate the view.
		 */
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Every findViewById call in initView and its helpers is valid only after this
				// setContentView runs, so the whole view setup has to stay inside this delayed
				// block.
				View editClothLayout = getLayoutInflater().inflate(R.layout.activity_cloth_edit, null, false);
				Animation anim = AnimationUtils.loadAnimation(EditClothActivity.this, android.R.anim.fade_in);
				editClothLayout.startAnimation(anim);
				setContentView(editClothLayout);

				findViewById(R.id.rlMain).requestFocus();

				initView();
			}
		}, 80);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The tracked screen name follows the mode: no cloth means a new upload, otherwise an
		// edit.
		if (mCloth == null) track("Subir Producto");
		else track("Editar Producto");
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		switch (view.getId()) {
			case R.id.llEditClothAction:
				editClothAction();
				break;
			case R.id.llEditClothTips:
				displayTipsDialog();
				break;
		}
	}

	@Override
	public void onItemMove(int fromPosition, int toPosition) {
		// A drag is applied only when the dragged slot holds an image and the target is slot 0 or
		// another filled slot. Example: with slots 0 and 1 filled and slot 2 empty, dragging 1 to
		// 2 is ignored, while dragging 1 to 0 reaches moveImage.
		if (!mClothImagesAdapter.getClothImages()[fromPosition].isEmpty()
				&& (toPosition == 0 || !mClothImagesAdapter.getClothImages()[toPosition].isEmpty())) {
			mClothImagesAdapter.moveImage(fromPosition, toPosition);
		}
	}

	@Override
	public void onItemDismiss(int position) { }

	@Override
	public void onBackPressed() {
		// A back press goes to the parameters helper first; the activity closes only when the
		// helper had no autocomplete to dismiss.
		if (!mParametersHelper.handleBackToDismissAutocomplete()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Permission results are forwarded to the base class's permissions helper when one has
		// been set.
		if (mPermissionsHelper != null) {
			mPermissionsHelper.getHelper().onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results from any of the three screens are ignored, so the selected
		// slot keeps its previous image.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case CAMERA_REQUEST_CODE:
					// The camera result is read from the fixed file tmp.jpg in the external cache
					// directory, not from the intent. With no external cache the capture is
					// dropped.
					if (getExternalCacheDir() != null) {
						startCropImageActivity(Uri.fromFile(new File(getExternalCacheDir().getPath(), "tmp.jpg")));
					}
					break;
				case GALLERY_REQUEST_CODE:
					startCropImageActivity(data.getData());
					break;
				case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
					setCroppedImage(data);
					break;
			}
		}
	}

	@Override
	public void onParameterSelected(ClothKey key, String value) {
		setBodyParameter(key, value);
	}

	private void initView() {
		setToolbar();
		setUpRecyclerView();
		setClickListeners();

		// In edit mode the map and fields are filled before the helper is built, so the helper
		// starts from the cloth's current values.
		if (mCloth != null) {
			setClothParameters();
			setPreviousValues();
			setSaveButtonText();
		}

		initParametersHelper();
	}

	/**
	 * The request later takes name, description and price from these fields, so prefilling them
	 * keeps the old values unless the user changes them.
	 */
	private void setPreviousValues() {
		((EditText) findViewById(R.id.etClothName)).setText(mCloth.getName());
		((EditText) findViewById(R.id.etClothDescription)).setText(mCloth.getDescription());
		((EditText) findViewById(R.id.etClothHangs)).setText(String.valueOf(mCloth.getHangsCost()));
	}

	private void setToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.tbCloth);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}

		if (mCloth == null) {
			((TextView) findViewById(R.id.tvClothEditToolbarTitle)).setText("NUEVO");
		} else {
			((TextView) findViewById(R.id.tvClothEditToolbarTitle)).setText("EDITAR");
		}
	}

	private Cloth getClothFromIntentExtra() {
		Cloth result = null;

		// Without the extra the result stays null, which puts the whole activity into create mode.
		if (getIntent().hasExtra("KEY_CLOTH_EXTRA")) {
			result = (Cloth) getIntent().getExtras().get("KEY_CLOTH_EXTRA");
		}

		return result;
	}

	private void setClothParameters() {
		mClothImagesAdapter.setClothImages(mCloth.getImages().toArray(new ClothImage[mCloth.getImages().size()]));

		setBodyParameter(ClothKey.LONGITUDE, mCloth.getLongitude());
		setBodyParameter(ClothKey.LATITUDE, mCloth.getLatitude());
		setBodyParameter(ClothKey.POSTAL_CODE, mCloth.getPostalCode());
		setBodyParameter(ClothKey.COLOR, mCloth.getColor());
		setBodyParameter(ClothKey.SIZE, mCloth.getSize());
		setBodyParameter(ClothKey.SEX, mCloth.getSex());

		// Brand, category and subcategory are optional on the cloth; when one is absent, its id
		// and name keys are never set.
		if (mCloth.getBrand() != null) {
			setBodyParameter(ClothKey.BRAND_ID, mCloth.getBrand().getId());
			setBodyParameter(ClothKey.BRAND_NAME, mCloth.getBrand().getName());
		}
		if (mCloth.getCategory() != null) {
			setBodyParameter(ClothKey.CATEGORY_ID, mCloth.getCategory().getId());
			setBodyParameter(ClothKey.CATEGORY_NAME, mCloth.getCategory().getName());
		}
		if (mCloth.getSubcategory() != null) {
			setBodyParameter(ClothKey.SUBCATEGORY_ID, mCloth.getSubcategory().getId());
			setBodyParameter(ClothKey.SUBCATEGORY_NAME, mCloth.getSubcategory().getName());
		}
	}

	private void setBodyParameter(ClothKey key, String value) {
		// A key not yet in the map accepts any non-null value, even an empty one. An existing key
		// is replaced only by a non-empty value, and a null or empty value removes it. Example:
		// setting COLOR to an empty value on a fresh map stores it, and setting it to an empty
		// value again then removes the key.
		if (mBodyParameters.get(key.getValue()) == null && value != null) {
			mBodyParameters.put(key.getValue(), value);
		} else if (value != null && !value.isEmpty()) {
			mBodyParameters.put(key.getValue(), value);
		} else {
			mBodyParameters.remove(key.getValue());
		}
	}

	private void startCropImageActivity(Uri imageUri) {
		// Opens the crop screen with a square 4:4 frame and asks for output scaled to fit inside
		// 1000x1000. The result returns to onActivityResult under the library's crop request code.
		CropImage.activity(imageUri)
				.setRequestedSize(1000, 1000, CropImageView.RequestSizeOptions.RESIZE_INSIDE)
				.setBorderLineColor(ContextCompat.getColor(this, R.color.redColor))
				.setBorderCornerColor(ContextCompat.getColor(this, R.color.redColor))
				.setGuidelinesColor(ContextCompat.getColor(this, R.color.redColor))
				.setAspectRatio(4, 4)
				.start(this);
	}

	private void setCroppedImage(Intent data) {
		CropImage.ActivityResult result = CropImage.getActivityResult(data);
		Uri croppedImageUri = result.getUri();

		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), croppedImageUri);
		} catch (IOException | NullPointerException e) {
			e.printStackTrace();
		}

		if (bitmap != null) {
			final ClothImage croppedImage = new ClothImage(bitmap);
			// Prepares the byte payload that addRequestBodyImages later reads through
			// getBytesFile.
			croppedImage.setBytesFile(this);

			// The image goes into whichever slot the adapter reports as selected.
			mClothImagesAdapter.setClothImage(croppedImage, mClothImagesAdapter.getSelectedPosition());
		}
	}

	private void setUpRecyclerView() {
		final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rvEditClothImages);
		recyclerView.setLayoutManager(mClothImagesAdapter.getLayoutManager());
		recyclerView.setAdapter(mClothImagesAdapter);
		recyclerView.setItemAnimator(new LandingAnimator());

		// The touch helper reports drags back to this activity's onItemMove, which decides whether
		// each move is allowed.
		ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(this);
		ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
		touchHelper.attachToRecyclerView(recyclerView);
	}

	private void setClickListeners() {
		findViewById(R.id.llEditClothAction).setOnClickListener(this);
		findViewById(R.id.llEditClothTips).setOnClickListener(this);
	}

	private void initParametersHelper() {
		// The helper receives the shared parameter map and this activity as its listener.
		// Location, gender, size, color and category inputs all report back through
		// onParameterSelected.
		mParametersHelper = new ClothViewParametersHelper(this, mBodyParameters, this)
				.withLocation()
				.withGender()
				.withSizes()
				.withColors()
				.withCategoriesSpinner();
	}

	private void editClothAction() {
		if (checkRequiredValues()) {
			if (mCloth == null) {
				postCloth(buildPostClothRequestBody());
			} else {
				editCloth(buildEditClothRequestBody());
			}
		}
	}

	private MultipartBody buildPostClothRequestBody() {
		MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

		requestBodyBuilder = addRequestBodyParameters(requestBodyBuilder);
		requestBodyBuilder = addRequestBodyImages(requestBodyBuilder);

		return requestBodyBuilder.build();
	}

	private MultipartBody buildEditClothRequestBody() {
		MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

		//The PUT method is sent as a form field of the multipart request
		requestBodyBuilder.addFormDataPart("_method", "PUT");
		requestBodyBuilder = addRequestBodyParameters(requestBodyBuilder);

		// Images are resent only when the adapter reports a change, so an edit of the text fields
		// alone sends no image parts.
		if (mClothImagesAdapter.imagesChanged()) {
			requestBodyBuilder = addRequestBodyImages(requestBodyBuilder);
		}

		return requestBodyBuilder.build();
	}

	private void postCloth(MultipartBody requestBody) {
		trackEvent("Subir Producto");

		// The loader is tied to this activity while the request runs. On success the confirmation
		// dialog appears, and dismissing it closes the screen.
		new RetrofitHelper()
				.withLoader(this)
				.build()
				.postCloth(mConfig.getUserApiKey(), requestBody, new RetrofitResponse() {
					@Override
					public void onSuccess(Response response) {
						displayClothUploadedDialog();
					}

					@Override
					public void onFailure(String message, int code) {
						Log.e(TAG, message);
						Utils.displayErrorDialog(EditClothActivity.this, code);
					}
				});
	}

	private void editCloth(MultipartBody requestBody) {
		trackEvent("Editar Producto");

		new RetrofitHelper()
				.withLoader(this)
				.build()
				.updateCloth(mConfig.getUserApiKey(), mCloth.getId(), requestBody, new RetrofitResponse() {
					@Override
					public void onSuccess(Response response) {
						// The updated product from the response is handed back to the caller on
						// the original intent, under the same extra key used to receive the cloth.
						Intent returnIntent = getIntent();
						returnIntent.putExtra("KEY_CLOTH_EXTRA", ((NewProduct) response.body()).product);

						setResult(Activity.RESULT_OK, returnIntent);
						finish();
					}

					@Override
					public void onFailure(String message, int code) {
						Log.e(TAG, message);
						Utils.displayErrorDialog(EditClothActivity.this, code);
					}
				});
	}

	private void displayClothUploadedDialog() {
		// RESULT_OK is set and the activity finished only when the dialog is dismissed, not when
		// the upload succeeds.
		SubidaProductoOK.newInstance().setListener(new SubidaProductoOK.Listener() {
			@Override
			public void dismissListener() {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}).show(getFragmentManager(), "SubidaOK");
	}

	private MultipartBody.Builder addRequestBodyImages(MultipartBody.Builder requestBodyBuilder) {
		// Images are sent in slot order, and the loop stops at the first empty slot. Example: with
		// slots 0, 1 and 3 filled and slot 2 empty, only slots 0 and 1 are sent.
		for (int i = 0; i < mClothImagesAdapter.getItemCount(); i++) {
			if (!isValidImage(i)) {
				break;
			} else {
				// Every image uses the same field name, so the images arrive as repeated parts in
				// slot order.
				requestBodyBuilder.addFormDataPart(ClothKey.IMAGES.getValue(),
						mClothImagesAdapter.getClothImages()[i].getBytesFile().name,
						RequestBody.create(MediaType.parse("image/*"), mClothImagesAdapter.getClothImages()[i].getBytesFile().bytes));
			}
		}

		return requestBodyBuilder;
	}

	private boolean isValidImage(int position) {
		return !(mClothImagesAdapter.getClothImages()[position].isEmpty());
	}

	private MultipartBody.Builder addRequestBodyParameters(MultipartBody.Builder requestBodyBuilder) {
		// Map entries are added first. Name, description and price are then always added from the
		// text fields, so these parts carry what is typed at submit time.
		for (Map.Entry<String, String> entry : mBodyParameters.entrySet()) {
			requestBodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
		}

		final EditText etClothName = (EditText) findViewById(R.id.etClothName);
		final EditText etClothDescription = (EditText) findViewById(R.id.etClothDescription);
		final EditText etClothHangs = (EditText) findViewById(R.id.etClothHangs);

		requestBodyBuilder.addFormDataPart(ClothKey.NAME.getValue(), etClothName.getText().toString());
		requestBodyBuilder.addFormDataPart(ClothKey.DESCRIPTION.getValue(), etClothDescription.getText().toString());
		requestBodyBuilder.addFormDataPart(ClothKey.HANGS_COST.getValue(), etClothHangs.getText().toString());

		return requestBodyBuilder;
	}

	private boolean checkRequiredValues() {
		// Checks run in a fixed order (main image, name, description, location, price, gender),
		// and only the first failure is shown as a snackbar. The result is true only when all of
		// them pass.
		boolean result = false;

		final TextView etName = (TextView) findViewById(R.id.etClothName);
		final TextView etDescription = (TextView) findViewById(R.id.etClothDescription);
		final TextView etHangs = (TextView) findViewById(R.id.etClothHangs);
		final RadioGroup rgGender = (RadioGroup) findViewById(R.id.rgClothGender);

		if (mClothImagesAdapter.getClothImages()[0].isEmpty()) {
			Utils.displaySnackbar(findViewById(android.R.id.content), getString(R.string.error_upload_cloth_image));
		} else if (etName.getText().toString().isEmpty()) {
			Utils.displaySnackbar(findViewById(android.R.id.content), getString(R.string.error_upload_cloth_name));
		} else if (etDescription.getText().toString().isEmpty()) {
			Utils.displaySnackbar(findViewById(android.R.id.content), getString(R.string.error_upload_cloth_description));
		} else {
			// Location exists only in the map, filled by the helper or from the edited cloth, so a
			// missing or empty latitude or longitude blocks submission.
			String latitude = mBodyParameters.get(ClothKey.LATITUDE.getValue());
			String longitude = mBodyParameters.get(ClothKey.LONGITUDE.getValue());
			if (latitude == null || latitude.isEmpty() || longitude == null || longitude.isEmpty()) {
				Utils.displaySnackbar(findViewById(android.R.id.content), getString(R.string.error_upload_cloth_location));
			} else if (etHangs.getText().toString().isEmpty()) {
				Utils.displaySnackbar(findViewById(android.R.id.content), getString(R.string.error_upload_cloth_price));
			} else if (rgGender.getCheckedRadioButtonId() == -1) {
				Utils.displaySnackbar(findViewById(android.R.id.content), getString(R.string.error_upload_cloth_gender));
			} else {
				result = true;
			}
		}

		return result;
	}

	private void setSaveButtonText() {
		((TextView) findViewById(R.id.tvEditClothAction)).setText(getString(R.string.save));
	}

	private void displayTipsDialog() {
		Dialog dialog = new Dialog(EditClothActivity.this);

		// The title feature must be requested before setContentView, which is why that call comes
		// first.
		if (dialog.getWindow() != null) {
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.view_content);
			dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(EditClothActivity.this, R.drawable.transparent_drawable));
			dialog.show();
		}
	}
}
