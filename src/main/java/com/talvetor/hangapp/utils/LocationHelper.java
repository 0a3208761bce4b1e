/*
 * Obtains the device's current location and converts between place names, coordinates and Address
 * objects. getLastLocation checks location permissions, then Google Play services, then asks the
 * fused provider for its last known fix; failures are reported through OnLocationGetListener error
 * codes, and a missing fused result falls back to findLocation, which reads the platform
 * LocationManager directly. The static geocoding methods try the platform Geocoder first and fall
 * back to ManualGeocoder when it yields nothing.
 */
package com.talvetor.hangapp.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.Locale;

public class LocationHelper {


    /**
     * Receives either a location or one of the ERROR_ codes declared below.
     */
    public interface OnLocationGetListener {
        void onError(int error);

        void onLocationReady(Location currentLocation);
    }

    private static final String TAG = "LocationHelper";

    public static final int ERROR_GPS_DISABLED = 1;
    public static final int ERROR_PLAY_SERVICES_NOT_INSTALLED = 2;
    public static final int ERROR_PERMISSIONS_NOT_GRANTED = 3;

    private final Activity mActivity;
    private FusedLocationProviderClient mFusedLocationClient;
    private OnLocationGetListener mListener;
    /**
     * Created once and reused, so repeated Play services failures do not stack several dialogs.
     */
    private Dialog mErrorDialog;

    public LocationHelper(@NonNull Activity activity, @NonNull OnLocationGetListener onLocationGetListener) {
        mActivity = activity;
        mListener = onLocationGetListener;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mActivity);
    }


    /**
     * Callers must obtain location permissions beforehand; unless both coarse and fine are granted
     * it reports ERROR_PERMISSIONS_NOT_GRANTED and requests nothing.
     */
    public void getLastLocation() {
        //check permission
        if (checkLocationPermissions()) {
            if (checkPlayServices()) {
                //everything is enabled
                mFusedLocationClient.getLastLocation()
                        .addOnCompleteListener(mActivity, new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(@NonNull Task<Location> task) {
                                // The fused provider can succeed with a null result when no fix is
                                // cached, so null is treated like a failure and sent to the
                                // fallback.
                                if (task.isSuccessful() && task.getResult() != null) {
                                    Location location = task.getResult();
                                    mListener.onLocationReady(location);
                                } else {
                                    //fallback
                                    findLocation(mActivity);
                                }
                            }
                        });
            } else {
                //show error playservices
                mListener.onError(ERROR_PLAY_SERVICES_NOT_INSTALLED);
            }
        } else {
            //show error permissions
            mListener.onError(ERROR_PERMISSIONS_NOT_GRANTED);
        }
    }

    /**
     * Only reached after checkLocationPermissions has passed. For each enabled provider it
     * registers an update listener and at once reports that provider's last known location, or
     * ERROR_GPS_DISABLED if it has none, so mListener is called once per enabled provider and not
     * at all when none is enabled. The update listener only unregisters itself on its first fix
     * and passes nothing to mListener.
     */
    private void findLocation(Context context) throws SecurityException {
        final LocationManager mLocationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        List<String> providers = mLocationManager.getProviders(true);
        for (String provider : providers) {
            // Updates every 1000 ms with 0 m minimum distance, until the provider's first fix
            // removes the listener.
            mLocationManager.requestLocationUpdates(provider, 1000, 0, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    mLocationManager.removeUpdates(this);
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {

                }

                @Override
                public void onProviderEnabled(String s) {

                }

                @Override
                public void onProviderDisabled(String s) {

                }

            });
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l != null) {
                mListener.onLocationReady(l);
            } else {
                mListener.onError(ERROR_GPS_DISABLED);
            }
        }


    }

    private boolean checkLocationPermissions() {
        int ACLCoarse = mActivity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        int ACLFine = mActivity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);

        boolean coarseLocation = ACLCoarse == PackageManager.PERMISSION_GRANTED;
        boolean fineLocation = ACLFine == PackageManager.PERMISSION_GRANTED;

        // Both permissions must be granted; coarse alone counts as not permitted.
        return coarseLocation && fineLocation;
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(mActivity);
        boolean ok = false;

        // A user-resolvable failure shows the non-cancelable Play services dialog, while an
        // unresolvable one returns false with no UI; either way the caller then reports
        // ERROR_PLAY_SERVICES_NOT_INSTALLED.
        if (result != ConnectionResult.SUCCESS) {

            if (googleAPI.isUserResolvableError(result)) {
                if (mErrorDialog == null) {
                    mErrorDialog = googleAPI.getErrorDialog(mActivity, result, 2404);
                    mErrorDialog.setCancelable(false);
                }

                if (!mErrorDialog.isShowing()) {
                    mErrorDialog.show();
                }
            }

        } else {
            ok = true;
        }
        return ok;
    }

    public static Address extractAddressFromQuery(Activity activity, String query) {
        // Locale.ENGLISH fixes the language of the returned address fields regardless of the
        // device locale.
        Geocoder geocoder = new Geocoder(activity, Locale.ENGLISH);
        Address ad = null;
        try {
            // An empty result list makes get(0) throw, which the catch below turns into a null
            // address, as it does for a geocoder I/O failure.
            ad = geocoder.getFromLocationName(query, 1).get(0);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        //fall back to the manual geocoder if the platform one found nothing
        if (ad == null) {
            ad = manualAddressFromQuery(query);
        }
        return ad;
    }

    /**
     * Returns the first ManualGeocoder match, or null when it returns null or an empty list, so
     * extractAddressFromQuery can still return null.
     */
    private static Address manualAddressFromQuery(String query) {
        List<Address> addresses = ManualGeocoder.getFromLocationName(query, 1);
        Address address = null;
        if (addresses != null && addresses.size() > 0) {
            address = addresses.get(0);
        }
        return address;
    }

    public static Address extractAddressFromLocation(Activity activity, double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(activity, Locale.ENGLISH);
        Address ad = null;
        try {
            // Same pattern as the query variant: an empty list or a geocoder error leaves ad null
            // and triggers the manual fallback.
            ad = geocoder.getFromLocation(latitude, longitude, 1).get(0);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        if (ad == null) {
            ad = manualAddressFromLocation(latitude, longitude);
        }
        return ad;
    }

    private static Address manualAddressFromLocation(double latitude, double longitude) {
        List<Address> addresses = ManualGeocoder.getFromLocation(latitude, longitude, 1);
        Address address = null;
        if (addresses != null && addresses.size() > 0) {
            address = addresses.get(0);
        }
        return address;
    }

}
