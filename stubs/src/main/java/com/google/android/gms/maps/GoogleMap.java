/*
 * Stand-in for the Google Maps Android API, which no registry serves: it draws nothing. It keeps
 * the markers, circles and camera the app sets, and its projection's visible region follows the
 * camera. The perform* methods play a user's gestures on the map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2;
    private OnMapClickListener clickListener;
    private OnMapLongClickListener longClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /** The camera moves at once; the callback, if any, is told it finished. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cameraTarget = update.target;
        if (!Float.isNaN(update.zoom)) {
            cameraZoom = update.zoom;
        }
        if (callback != null) {
            callback.onFinish();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public void clear() {
        markers.clear();
        circles.clear();
    }

    /** The region seen around the camera target: 360 / 2^zoom degrees of longitude each side. */
    public Projection getProjection() {
        double halfLongitude = 360 / Math.pow(2, cameraZoom);
        double halfLatitude = halfLongitude / 2;
        LatLngBounds bounds = new LatLngBounds(
                new LatLng(Math.max(-90, cameraTarget.latitude - halfLatitude), cameraTarget.longitude - halfLongitude),
                new LatLng(Math.min(90, cameraTarget.latitude + halfLatitude), cameraTarget.longitude + halfLongitude));
        return new Projection(new VisibleRegion(bounds));
    }

    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public List<Circle> getCircles() {
        return new ArrayList<Circle>(circles);
    }

    /** A tap on the map; ignored when no listener is set, as on the real map. */
    public void performClick(LatLng point) {
        if (clickListener != null) {
            clickListener.onMapClick(point);
        }
    }

    public void performLongClick(LatLng point) {
        if (longClickListener != null) {
            longClickListener.onMapLongClick(point);
        }
    }

    public void performInfoWindowClick(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
