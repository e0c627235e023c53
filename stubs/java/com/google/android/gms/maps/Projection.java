// Stand-in for the Maps API's Projection: gives the area the camera shows.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final LatLngBounds mShown;

    Projection(LatLngBounds shown) {
        mShown = shown;
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(mShown);
    }
}
