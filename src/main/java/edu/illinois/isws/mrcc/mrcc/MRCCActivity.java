package edu.illinois.isws.mrcc.mrcc;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;

import edu.illinois.isws.mrcc.mrcc.fragments.ChartFragment;
import edu.illinois.isws.mrcc.mrcc.fragments.DataFragment;
import edu.illinois.isws.mrcc.mrcc.fragments.StationIndicatorFragment;

/**
 * The main screen: the station's data in portrait or its chart in landscape, with the station
 * indicator in the navigation drawer.
 */
public class MRCCActivity extends FragmentActivity {

    private static final String INDICATOR_TAG = "indicator";

    public MRCCApplication mApplication;

    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the fragments attach, since they read it.
        mApplication = (MRCCApplication) getApplication();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mrcc);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The indicator attaches first: it sets the default date that the content fetches with.
        if (savedInstanceState == null) {
            transaction.add(R.id.left_drawer, StationIndicatorFragment.newInstance(this, this), INDICATOR_TAG);
        }
        transaction.replace(R.id.content_frame, landscape ? ChartFragment.newInstance(this, this) : DataFragment.newInstance(this, this));
        transaction.commit();
    }

    /**
     * Lets the screen follow the sensor (true) or holds it where it is (false).
     */
    public void setRotation(boolean rotate) {
        setRequestedOrientation(rotate ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            mDrawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The station chosen from the drawer's "add favorite" row (request 2000) becomes a favorite.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2000 && resultCode == RESULT_OK) {
            ((StationIndicatorFragment) getSupportFragmentManager().findFragmentByTag(INDICATOR_TAG)).favoriteCurrentStation();
        }
    }
}
