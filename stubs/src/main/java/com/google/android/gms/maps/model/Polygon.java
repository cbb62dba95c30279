/* Stand-in for the Google Maps API (see GoogleMap): the app only declares a field of this type. */
package com.google.android.gms.maps.model;

public final class Polygon {
}
