package edu.illinois.isws.mrcc.mrcc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.loopj.android.http.JsonHttpResponseHandler;

import edu.illinois.isws.mrcc.mrcc.clients.AcisClient;
import edu.illinois.isws.mrcc.mrcc.data.Station;
import edu.illinois.isws.mrcc.mrcc.tasks.FilterStationsTask;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Shows the stations in the area on the map that have data on the chosen date. Tapping a marker's
 * info window makes its station and the date current.
 */
public class StationMapActivity extends FragmentActivity {

    /* The fields below are read and written by FilterStationsTask */
    public boolean firstLoad = false;
    public HashMap<Marker, Station> mStationList = new HashMap<Marker, Station>();
    public LinkedList<Marker> mMarkerQueue = new LinkedList<Marker>();
    public ProgressBar mProgress;

    private GoogleMap mMap;
    private Calendar mDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_map);
        mProgress = (ProgressBar) findViewById(R.id.progress);
        mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

        Intent intent = getIntent();
        // Midnight, so that a station whose valid range ends on this day keeps it.
        mDate = Calendar.getInstance();
        mDate.clear();
        mDate.set(intent.getIntExtra("year", 0), intent.getIntExtra("month", 0), intent.getIntExtra("day", 1));

        mMap.setMyLocationEnabled(intent.getBooleanExtra("location", false));
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                MRCCApplication application = (MRCCApplication) getApplication();
                application.setStation(mStationList.get(marker));
                application.setDate(mDate);
                setResult(RESULT_OK);
                finish();
            }
        });
        // Every camera move, the first one included, loads the stations in the area shown.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                loadStations(mMap.getProjection().getVisibleRegion().latLngBounds);
            }
        });
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds((LatLngBounds) intent.getParcelableExtra("bounds"), 0));
    }

    private void loadStations(final LatLngBounds bounds) {
        mProgress.setVisibility(View.VISIBLE);
        AcisClient.getStationsInBounds(bounds, mDate, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                new FilterStationsTask(mMap, mStationList, mMarkerQueue, bounds, response, mDate, StationMapActivity.this).execute();
            }
        });
    }
}
