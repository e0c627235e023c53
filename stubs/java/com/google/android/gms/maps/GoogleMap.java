// Stand-in for the Maps API's GoogleMap (a renderer that needs Play services on a device): it keeps
// its markers and camera in memory and draws nothing. clickInfoWindow is the host's tap on a
// marker's info window.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private LatLngBounds mShown;
    private boolean mMyLocationEnabled;
    private OnCameraChangeListener mCameraChangeListener;
    private OnInfoWindowClickListener mInfoWindowClickListener;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mMarkers, options);
        mMarkers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        mShown = update.mBounds;
        if (mCameraChangeListener != null) {
            mCameraChangeListener.onCameraChange(new CameraPosition(new LatLng(
                    (mShown.southwest.latitude + mShown.northeast.latitude) / 2,
                    (mShown.southwest.longitude + mShown.northeast.longitude) / 2)));
        }
    }

    /**
     * Before any moveCamera the region's bounds are null here; the Maps API always reports the
     * area on screen.
     */
    public Projection getProjection() {
        return new Projection(mShown);
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    /** A tap on the info window of a marker that is on this map. */
    public void clickInfoWindow(Marker marker) {
        if (mMarkers.contains(marker) && mInfoWindowClickListener != null) {
            mInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
