/*
 * Lets the user pick a date and then a search centre, either the device's location or a geocoded
 * city and state, and opens StationMapActivity on a box reaching about 25 miles each way from that
 * point. The date chosen in the dialog arrives through setDate and is kept in mDate, which both
 * search buttons require first. The city path sends a query through GoogleClient and reads the
 * coordinates in its JSON handler. The location path connects the activity's LocationClient, whose
 * callbacks land in onConnected and, when no last location exists, onLocationChanged. Every path
 * builds the same bounds from milesToLatitude and milesToLongitude and starts the map with the
 * date as extras.
 */
package edu.illinois.isws.mrcc.mrcc.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.loopj.android.http.JsonHttpResponseHandler;

import edu.illinois.isws.mrcc.mrcc.R;
import edu.illinois.isws.mrcc.mrcc.StationMapActivity;
import edu.illinois.isws.mrcc.mrcc.StationSelectorActivity;
import edu.illinois.isws.mrcc.mrcc.clients.GoogleClient;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationSelectorLocationFragment extends Fragment implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener, DateSelectorFragment {

    /* The radius to look around a location to find stations */
    private static final int mRadius = 25;

    /* Useful constants */
    private static final double EARTH_RADIUS_MILES = 3960;
    /**
     * Together with RADIANS_TO_DEGREES, converts between the degrees used by LatLng and the
     * radians used by Math.cos and by the arc-length formula in the helpers below.
     */
    private static final double DEGREES_TO_RADIANS = Math.PI / 180;
    private static final double RADIANS_TO_DEGREES = 180 / Math.PI;

    /**
     * Set by newInstance and set again in onAttach; supplies the shared LocationClient, the
     * application date and the mFavorite value, and is the activity that starts the map.
     */
    private StationSelectorActivity mActivity;
    private Button mDateSel;
    private Spinner mStateSel;
    private EditText mEditText;
    /**
     * Null until setDate runs; both button listeners refuse to search while it is null. In this
     * fragment the location client is connected only from the use-my-location listener, after that
     * check, so the location callbacks read it unchecked.
     */
    private Calendar mDate;
    /**
     * Used for Toasts and for the map Intent; like mActivity, it is replaced by the attached
     * activity in onAttach.
     */
    private Context mContext;
    /**
     * The state is read straight from the spinner when searching, so neither callback has anything
     * to do.
     */
    AdapterView.OnItemSelectedListener mStateSelectorListener = new AdapterView.OnItemSelectedListener(){
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id){
        }

        @Override 
        public void onNothingSelected(AdapterView<?> parent){
        
        }
    };
        View.OnClickListener mUseMyLocButton = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDate == null) {
                    Toast.makeText(mContext, "Please select a date!", Toast.LENGTH_SHORT).show();
                } else {
                    // Connecting starts an asynchronous flow: onConnected runs when the client is
                    // ready, or onConnectionFailed if it cannot connect.
                    mActivity.mLocationClient.connect();
                }
            }
        };

        View.OnClickListener mSearchCityButton = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected position of 0 is rejected just like a missing item, so the first
                // spinner entry never counts as a state.
                String state = (String)mStateSel.getSelectedItem(); 
                // Text equal to "City" in any letter case is refused with a Toast; any other text
                // is sent to the geocoder.
                String city = mEditText.getText().toString();
                if (mDate == null) {
                    Toast.makeText(mContext, "Please select a date!", Toast.LENGTH_SHORT).show();
                } else if (state == null || mStateSel.getSelectedItemPosition() == 0) {
                    Toast.makeText(mContext, "Please select a state!", Toast.LENGTH_SHORT).show();
                } else if (city.equalsIgnoreCase("City")) {
                    Toast.makeText(mContext, "Please select a city!", Toast.LENGTH_SHORT).show();
                } else {

                    // Nothing waits for the reply here; the map opens from onSuccess once the
                    // geocoder's JSON arrives.
                    JsonHttpResponseHandler h = new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(JSONObject res_json) {
                                try {
                                    // An empty "results" array makes getJSONObject(0) throw; no
                                    // map opens and the user is told the city was not found.
                                    JSONArray results = res_json.getJSONArray("results");
                                    JSONObject first_result = results.getJSONObject(0);
                                    // Only the first result's geometry is used; any further
                                    // matches are ignored.
                                    JSONObject geometry = first_result.getJSONObject("geometry");

                                    JSONObject location = geometry.getJSONObject("location");
                                    double lat = location.getDouble("lat");
                                    double lng = location.getDouble("lng");

                                    LatLng loc = new LatLng(lat, lng);

                                    // 25 miles is about 0.362 degrees of latitude. The longitude
                                    // offset is taken at the shifted latitude, not at lat: from 40
                                    // degrees it is about 0.47 degrees. The first corner has the
                                    // smaller latitude and longitude (southwest), which the
                                    // LatLngBounds constructor requires.
                                    double swLat = lat - milesToLatitude(mRadius);
                                    double swLng = lng - milesToLongitude(swLat, mRadius);
                                    double neLat = lat + milesToLatitude(mRadius);
                                    double neLng = lng + milesToLongitude(neLat, mRadius);

                                    Intent intent = new Intent(mContext, StationMapActivity.class);

                                    LatLngBounds bounds = new LatLngBounds(
                                            new LatLng(swLat, swLng), new LatLng(neLat, neLng)
                                    );

                                    // month is Calendar's zero-based month; "location" is false to
                                    // mark a city search, while the device-location paths set it
                                    // to true.
                                    intent.putExtra("bounds", bounds);
                                    intent.putExtra("loc", loc);
                                    intent.putExtra("year", mDate.get(Calendar.YEAR));
                                    intent.putExtra("month", mDate.get(Calendar.MONTH));
                                    intent.putExtra("day", mDate.get(Calendar.DAY_OF_MONTH));
                                    intent.putExtra("location", false);
                                    intent.putExtra("fav", mActivity.mFavorite);
                                    // Started from the activity rather than the fragment, so the
                                    // result goes to the activity's onActivityResult with request
                                    // code 0.
                                    mActivity.startActivityForResult(intent, 0);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Any missing key or wrongly typed value in the response also
                                    // ends here, not only an empty result list.
                                    Toast.makeText(mContext, "City not found!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        };

                    // The query is the city text and the spinner's state item joined as "city,
                    // state".
                    GoogleClient.getLocation(city + ", " + state, h);
                }
            }
        };

    View.OnClickListener mOpenDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog starts from the application's stored date and is handed this fragment,
            // which implements setDate.
            DialogFragment newFrag = StationSelectorDateDialog.newInstance(getActivity(), StationSelectorLocationFragment.this, mActivity.mApplication.getDate());
            newFrag.show(getFragmentManager(), "datePicker");
        }

    };

    /**
     * Stores the context and activity on the new fragment; onAttach later replaces both with the
     * attaching activity.
     */
    public static StationSelectorLocationFragment newInstance(final Context context, final StationSelectorActivity activity) {
        StationSelectorLocationFragment newFrag = new StationSelectorLocationFragment();
        newFrag.mContext = context;
        newFrag.mActivity = activity;
        return newFrag;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View newView = inflater.inflate(R.layout.fragment_station_location_select, container, false);

        Button useMyLocButton = (Button)newView.findViewById(R.id.my_loc_button);
        useMyLocButton.setOnClickListener(mUseMyLocButton);

        Button searchCityButton = (Button)newView.findViewById(R.id.search_city_button);
        searchCityButton.setOnClickListener(mSearchCityButton);

        mStateSel = (Spinner)newView.findViewById(R.id.state_spinner);
        mStateSel.setOnItemSelectedListener(mStateSelectorListener);

        mEditText = (EditText)newView.findViewById(R.id.city_box);

        // Open the date chooser dialog
        mDateSel = (Button)newView.findViewById(R.id.select_date_button);
        mDateSel.setOnClickListener(mOpenDateClickListener);

        // No date selected yet
        mDate = null;

        // Without Play services no LocationClient is created here and the use-my-location button
        // is disabled, so its listener, which calls connect, cannot be clicked.
        if (mActivity.servicesConnected()) {
            // The client is stored on the activity but reports connection and failure callbacks to
            // this fragment; each new view creation replaces the previous client.
            mActivity.mLocationClient = new LocationClient(mActivity, this, this);
        } else {
            useMyLocButton.setEnabled(false);
        }

        return newView;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a StationSelectorActivity; any other host throws
        // ClassCastException here.
        mActivity = (StationSelectorActivity)activity;
        mContext = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the shared activity title each time this fragment resumes.
        getActivity().setTitle(this.getResources().getString(R.string.station_selector_title));
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        // getLastLocation can return null when no location is cached, which leads to the one-shot
        // request below.
        Location loc = mActivity.mLocationClient.getLastLocation();

        if (loc == null) {
            // Must explicitly request location updates
            LocationRequest request = new LocationRequest();
            // After this single high-accuracy update, onLocationChanged builds the map intent and
            // disconnects the client.
            request.setNumUpdates(1);
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            mActivity.mLocationClient.requestLocationUpdates(request, this);
        } else {
            double lat = loc.getLatitude();
            double lng = loc.getLongitude();

            LatLng position = new LatLng(lat, lng);

            double swLat = lat - milesToLatitude(mRadius);
            double swLng = lng - milesToLongitude(swLat, mRadius);
            double neLat = lat + milesToLatitude(mRadius);
            double neLng = lng + milesToLongitude(neLat, mRadius);

            Intent intent = new Intent(mContext, StationMapActivity.class);

            LatLngBounds bounds = new LatLngBounds(new LatLng(swLat, swLng), new LatLng(neLat, neLng));

            intent.putExtra("bounds", bounds);
            intent.putExtra("loc", position);
            intent.putExtra("year", mDate.get(Calendar.YEAR));
            intent.putExtra("month", mDate.get(Calendar.MONTH));
            intent.putExtra("day", mDate.get(Calendar.DAY_OF_MONTH));
            intent.putExtra("location", true);

            // Disconnecting before the map opens means the next button press connects again and
            // comes back through onConnected.
            mActivity.mLocationClient.disconnect();
            mActivity.startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (result.hasResolution()) {
            try {
                // The resolution is started on the host activity with request code 9000, so its
                // result reaches that activity; without a resolution the failure only ends here,
                // with no message.
                result.startResolutionForResult(mActivity, 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setDate(int year, int month, int day) {
        String[] months = DateFormatSymbols.getInstance().getShortMonths();
        // month is zero-based, matching both the getShortMonths array and Calendar.set; month 0
        // shows January's short name.
        mDateSel.setText(months[month] + " " + day + ", " + year);
        // getInstance keeps the current time of day; only year, month and day are overwritten, and
        // only those three are read back into the intent extras.
        mDate = Calendar.getInstance();
        mDate.set(year, month, day);
    }

    private double milesToLatitude(int miles) {
        // A degree of latitude covers the same distance everywhere, so only the miles matter: 10
        // miles gives 10 / 3960 ≈ 0.002525 rad ≈ 0.145 degrees.
        return (miles / EARTH_RADIUS_MILES) * RADIANS_TO_DEGREES;
    }

    private double milesToLongitude(double lat, int miles) {
        // A parallel's radius shrinks by cos(lat), so the same miles span more longitude away from
        // the equator: at 0 degrees this equals milesToLatitude, and at 60 degrees r is 1980, so
        // 25 miles becomes about 0.723 degrees. As lat nears ±90 the result grows without bound.
        double r = EARTH_RADIUS_MILES * Math.cos(lat * DEGREES_TO_RADIANS);
        return (miles / r) * RADIANS_TO_DEGREES;
    }

    @Override
    public void onLocationChanged(Location loc) {
        // Called after explicitly requesting location updates
        double lat = loc.getLatitude();
        // Receives the single location requested in onConnected and repeats the bounds and extras
        // of its last-location branch, so a change to one of them has to be made in both.
        double lng = loc.getLongitude();

        LatLng position = new LatLng(lat, lng);

        double swLat = lat - milesToLatitude(mRadius);
        double swLng = lng - milesToLongitude(swLat, mRadius);
        double neLat = lat + milesToLatitude(mRadius);
        double neLng = lng + milesToLongitude(neLat, mRadius);

        Intent intent = new Intent(mContext, StationMapActivity.class);

        LatLngBounds bounds = new LatLngBounds(new LatLng(swLat, swLng), new LatLng(neLat, neLng));

        intent.putExtra("bounds", bounds);
        intent.putExtra("loc", position);
        intent.putExtra("year", mDate.get(Calendar.YEAR));
        intent.putExtra("month", mDate.get(Calendar.MONTH));
        intent.putExtra("day", mDate.get(Calendar.DAY_OF_MONTH));
        intent.putExtra("location", true);

        mActivity.mLocationClient.disconnect();
        mActivity.startActivityForResult(intent, 0);
    }
}
