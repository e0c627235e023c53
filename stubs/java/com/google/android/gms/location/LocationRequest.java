// Stand-in for Google Play services' LocationRequest: it carries the number of updates wanted.
// The stand-in client asks every enabled provider whatever the priority.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int mNumUpdates = Integer.MAX_VALUE;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        mNumUpdates = numUpdates;
        return this;
    }

    /**
     * The priority is ignored here; Play services keeps it on the request.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
