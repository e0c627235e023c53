// Stand-in for Google Play services' ConnectionResult (no registry serves the API generation the
// app uses). The stand-in client never fails to connect, so no result has a resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    /**
     * Always false here; in Play services, a result that holds a resolution gives true.
     */
    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("Play services stand-in: nothing to resolve");
    }
}
