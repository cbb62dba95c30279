/* Stand-in for the Google Maps API (see GoogleMap): what a new circle shows. */
package com.google.android.gms.maps.model;

public final class CircleOptions {

    LatLng center;
    double radius;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }
}
