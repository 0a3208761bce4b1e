package com.talvetor.hangapp.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Map fragment that keeps the map handed to it, shows one location on it and reports every touch
 * to a listener, so an enclosing scroll view can stop intercepting.
 */
public class CustomMapView extends SupportMapFragment {

    public interface OnTouchListener {
        void onTouch();
    }

    private GoogleMap mGoogleMap;
    private OnTouchListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mListener != null) {
                    mListener.onTouch();
                }
                return true;
            }
        });
        return view;
    }

    public GoogleMap getGoogleMap() {
        return mGoogleMap;
    }

    public void setGoogleMap(GoogleMap googleMap) {
        mGoogleMap = googleMap;
    }

    /**
     * Needs setGoogleMap first: marks the location and centres the camera on it.
     */
    public void setLocation(LatLng latLng) {
        mGoogleMap.addMarker(new MarkerOptions().position(latLng));
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
    }

    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }
}
