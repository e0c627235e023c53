package edu.illinois.isws.mrcc.mrcc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;

import edu.illinois.isws.mrcc.mrcc.fragments.StationSelectorLocationFragment;

/**
 * Finds a station by the device's location or a city; the map it opens picks the station.
 */
public class StationSelectorActivity extends FragmentActivity {

    public MRCCApplication mApplication;

    /* Created and connected by StationSelectorLocationFragment */
    public LocationClient mLocationClient;

    public boolean mFavorite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mApplication = (MRCCApplication) getApplication();
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, StationSelectorLocationFragment.newInstance(this, this))
                    .commit();
        }
    }

    /**
     * Whether Google Play services, which the location client needs, are available.
     */
    public boolean servicesConnected() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    /**
     * A station picked on the map ends the search.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
