/*
 * A compound view that lets the user pick a point on a Google map, optionally by searching for a
 * typed place. Construction runs initData before initView, so mLatLng holds the saved user
 * coordinates or a fixed default before the map fragment is asked for the map. onMapReady then
 * geocodes that point and places a draggable marker. A search geocodes the typed text on a worker
 * thread, and a my-location tap geocodes the device's last location. Both paths go through
 * updateAddress and moveMarker, and moveMarker posts the marker and camera changes to the UI
 * thread. A drag only records the marker, and getSelectedPosition reads its position. The hosting
 * context must be an AppCompatActivity that contains mapFragment and, for touches, nsvUploadCloth.
 */
package com.talvetor.hangapp.views.custommap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.location.Address;
import android.location.Location;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.utils.CustomMapView;
import com.talvetor.hangapp.utils.LocationHelper;
import com.talvetor.hangapp.utils.PermissionsHelper;
import com.talvetor.hangapp.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class CustomMap extends LinearLayout
    implements OnMapReadyCallback, GoogleMap.OnMarkerDragListener, View.OnClickListener,
    GoogleMap.OnMyLocationButtonClickListener, CustomMapView.OnTouchListener {
  /**
   * Fallback used when the stored coordinates are missing, cannot be parsed, or fail the validity
   * check.
   */
  private static final LatLng DEFAULT_POSITION = new LatLng(41.390205, 2.154007);
  /**
   * Field initializers run after super(context, attrs) returns, so getContext is already set; the
   * cast throws ClassCastException if the context is not an AppCompatActivity.
   */
  private AppCompatActivity mActivity = (AppCompatActivity) getContext();
  /**
   * Null until the first placement; after that, moveMarker reuses this single marker instead of
   * adding another.
   */
  private Marker mMarker;
  /**
   * The point that the next moveMarker call places the marker at.
   */
  private LatLng mLatLng;
  /**
   * Null until onMapReady; moveMarker dereferences it, so it must not run before the map is ready.
   */
  private GoogleMap mGoogleMap;

  public CustomMap(Context context, AttributeSet attrs) {
    super(context, attrs);
    // initData runs first so that mLatLng is set before getMapAsync can call back into onMapReady.
    initData();
    initView(context, attrs);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.ivCustomMapSearch:
        handleMapSearchAction();
        break;
      default:
        break;
    }
  }

  @Override
  public void onTouch() {
    NestedScrollView scrollView = mActivity.findViewById(R.id.nsvUploadCloth);
    // Stops the enclosing scroll view from intercepting this touch sequence, so the gesture pans
    // the map instead of scrolling the page.
    scrollView.requestDisallowInterceptTouchEvent(true);
  }

  @Override
  public boolean onMyLocationButtonClick() {
    setLastLocation();
    // Returning false lets the map also run its default my-location behaviour of centering the
    // camera.
    return false;
  }

  @Override
  @SuppressLint("MissingPermission")
  public void onMapReady(GoogleMap googleMap) {
    mGoogleMap = googleMap;
    mGoogleMap.setOnMarkerDragListener(this);
    mGoogleMap.setOnMyLocationButtonClickListener(this);
    // The my-location layer is enabled only when the permission is already granted; that check is
    // why the lint warning is suppressed above.
    if (PermissionsHelper.hasPermissions(mActivity, PermissionsHelper.LOCATION_PERMISSION)) {
      mGoogleMap.setMyLocationEnabled(true);
    }
    // Places the first marker at mLatLng, which initData set before the map finished loading,
    // snapped to its address, or where it is when no address is found.
    updateAddress(null, mLatLng, true);
    // onMapReady runs on the UI thread, where runOnUiThread runs its task at once, so mMarker is
    // already set if an address was found; otherwise the marker goes at the raw mLatLng.
    if (mMarker == null) moveMarker(true);
  }

  @Override
  public void onMarkerDragStart(Marker marker) {
  }

  @Override
  public void onMarkerDrag(Marker marker) {
  }

  @Override
  public void onMarkerDragEnd(Marker marker) {
    // mLatLng is not updated by a drag, so getSelectedPosition reads the position from the marker.
    mMarker = marker;
  }

  private void initView(Context context, AttributeSet attrs) {
    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER_VERTICAL);

    LayoutInflater layoutInflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // If the inflater is unavailable, nothing is inflated and the map is never requested.
    if (layoutInflater != null) {
      layoutInflater.inflate(R.layout.view_custom_map, this, true);
      enableSearch(context, attrs);
      initMapFragment();
    }
  }

  private void initMapFragment() {
    CustomMapView mapFragment =
        (CustomMapView) mActivity.getSupportFragmentManager().findFragmentById(R.id.mapFragment);
    mapFragment.getMapAsync(this);
    mapFragment.setListener(this);
  }

  private void enableSearch(Context context, AttributeSet attrs) {
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomMap, 0, 0);
    // Reads index 0 of the CustomMap styleable, defaulting to false; the value is copied out
    // before recycle.
    boolean mSearchEnabled = typedArray.getBoolean(0, false);
    typedArray.recycle();
    if (mSearchEnabled) {
      // The first child of the inflated layout is shown, and the search click is wired, only when
      // the attribute is true.
      getChildAt(0).setVisibility(VISIBLE);
      findViewById(R.id.ivCustomMapSearch).setOnClickListener(this);
    } else {
      getChildAt(0).setVisibility(GONE);
    }
  }

  private void handleMapSearchAction() {
    Utils.hideKeyboard((Activity) getContext());
    displayLoader(true);
    // Geocoding runs off the UI thread
    new Thread(new Runnable() {
      @Override
      public void run() {
        EditText et = findViewById(R.id.etCustomMapSearch);
        // Geocodes synchronously on this thread; the loader is then hidden on the UI thread
        // whether or not an address was found.
        updateAddress(et.getText().toString(), null, true);
        mActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            displayLoader(false);
          }
        });
      }
    }).start();
  }

  private void displayLoader(boolean show) {
    // Swaps the search icon for the progress bar while a search runs, and swaps them back
    // afterwards.
    if (show) {
      mActivity.findViewById(R.id.ivCustomMapSearch).setVisibility(GONE);
      mActivity.findViewById(R.id.pbCustomMapSearch).setVisibility(VISIBLE);
    } else {
      mActivity.findViewById(R.id.ivCustomMapSearch).setVisibility(VISIBLE);
      mActivity.findViewById(R.id.pbCustomMapSearch).setVisibility(GONE);
    }
  }

  private void initData() {
    // Double.valueOf throws on a null or non-numeric string; the exception is caught, so the
    // coordinate stays 0 for the validity check below.
    double lat = 0,
        lng = 0;
    try {
      lat = Double.valueOf(new Config(getContext()).getUserLatitude());
      lng = Double.valueOf(new Config(getContext()).getUserLongitude());
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Both coordinates must pass the check; if either fails, the default position is used.
    if (Utils.isValidCoordinate(lat) && Utils.isValidCoordinate(lng)) {
      mLatLng = new LatLng(lat, lng);
    } else {
      mLatLng = DEFAULT_POSITION;
    }
  }

  private void updateAddress(String query, LatLng latLng, boolean moveCamera) {
    Address location = null;
    // A query takes precedence over latLng. With both null, or when the lookup returns no address,
    // mLatLng and the marker stay unchanged.
    if (query != null) {
      location = LocationHelper.extractAddressFromQuery(mActivity, query);
    } else if (latLng != null) {
      location = LocationHelper
          .extractAddressFromLocation(mActivity, latLng.latitude, latLng.longitude);
    }
    if (location != null) {
      // mLatLng becomes the geocoded address's coordinates, which can differ from the input point,
      // so the marker snaps to the address.
      setLatLng(location.getLatitude(), location.getLongitude());
      moveMarker(moveCamera);
    }
  }

  private void moveMarker(final boolean moveCamera) {
    ((Activity) getContext()).runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mMarker == null) {
          mMarker = mGoogleMap.addMarker(new MarkerOptions().position(mLatLng).draggable(true));
        } else {
          mMarker.setPosition(mLatLng);
        }
        if (moveCamera) {
          // Jumps to zoom 18 at the point, then animates out to zoom 14 over 2000 ms.
          mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 18));
          mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(14), 2000, null);
        }
      }
    });
  }

  private void setLastLocation() {
    LocationHelper locationHelper =
        new LocationHelper(mActivity, new LocationHelper.OnLocationGetListener() {
          @Override
          public void onLocationReady(Location location) {
            setLatLng(location);
            // Moves the marker without moving the camera, since the default my-location behaviour
            // already moves it.
            updateAddress(null, mLatLng, false);
          }

          @Override
          public void onError(int id) {
            // Errors are only logged with their id; the marker stays where it is.
            Log.e("ERR", "" + id);
          }
        });
    locationHelper.getLastLocation();
  }

  public LatLng getSelectedPosition() {
    // Before any marker has been placed, the point the map was set to.
    return mMarker != null ? mMarker.getPosition() : mLatLng;
  }

  private void setLatLng(Location location) {
    // Both overloads replace mLatLng with a new LatLng rather than changing it in place.
    mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
  }

  private void setLatLng(double latitude, double longitude) {
    mLatLng = new LatLng(latitude, longitude);
  }
}
