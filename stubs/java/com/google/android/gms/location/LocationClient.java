// Stand-in for Google Play services' LocationClient (no registry serves the API generation the app
// uses). Fixes come from Android's LocationManager, whose last known locations and updates the
// host (a device, or Robolectric) provides.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager mManager;
    private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<android.location.LocationListener> mUpdates = new ArrayList<android.location.LocationListener>();

    /**
     * The failure listener is dropped and never called, whereas the Play services client reports a
     * failed connection to it.
     */
    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                          GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mCallbacks = callbacks;
    }

    /** Tells the callbacks that the client is connected, later on the main thread. */
    public void connect() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onConnected(null);
            }
        });
    }

    public void disconnect() {
        for (android.location.LocationListener listener : mUpdates) {
            mManager.removeUpdates(listener);
        }
        mUpdates.clear();
    }

    /** The newest last known fix of the enabled providers, or null when none has one. */
    public Location getLastLocation() {
        Location best = null;
        for (String provider : mManager.getProviders(true)) {
            Location location = mManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /** Hands the enabled providers' updates to the listener until the request's count is reached. */
    public void requestLocationUpdates(final LocationRequest request, final LocationListener listener) {
        // Works even before connect, where Play services throws IllegalStateException. Once the
        // count runs out, the listener stays registered but silent until disconnect.
        android.location.LocationListener forward = new android.location.LocationListener() {
            int mLeft = request.mNumUpdates;

            @Override
            public void onLocationChanged(Location location) {
                if (mLeft > 0) {
                    mLeft--;
                    listener.onLocationChanged(location);
                }
            }
        };
        mUpdates.add(forward);
        for (String provider : mManager.getProviders(true)) {
            mManager.requestLocationUpdates(provider, 0, 0, forward, Looper.getMainLooper());
        }
    }
}
