// Stands in for Google Maps' CircleOptions: a plain local stand-in for a host service that is not on this machine.
package com.google.android.gms.maps.model;

public class CircleOptions {

    private LatLng mCenter;
    private double mRadius;
    private int mStrokeColor;
    private int mFillColor;
    private float mStrokeWidth;

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        mRadius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        mStrokeWidth = width;
        return this;
    }
}
