/*
 * Filters a JSON list of weather stations, off the UI thread, down to those valid on a chosen
 * date, and shows them as markers on a Google map. The constructor indexes the existing markers by
 * title. doInBackground reads the "meta" array, checks each station's date ranges and builds
 * marker options. It then drops stations whose title is already shown, moving their markers to the
 * back of the shared queue. onPostExecute adds the new markers, trims the queue to 100 from its
 * front, and hands the marker map and queue back to the activity.
 */
package edu.illinois.isws.mrcc.mrcc.tasks;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import edu.illinois.isws.mrcc.mrcc.StationMapActivity;
import edu.illinois.isws.mrcc.mrcc.data.Station;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterStationsTask extends AsyncTask<Void, Void, HashMap<MarkerOptions, Station>> {

    GoogleMap mMap;
    HashMap<Marker, Station> mStationList;
    HashMap<String, Marker> mStationTitleList;
    LinkedList<Marker> mMarkerQueue;
    JSONObject mResponse;
    Calendar mDate;
    StationMapActivity mActivity;
    LatLngBounds mBounds;

    public FilterStationsTask(GoogleMap map, HashMap<Marker, Station> stationList, LinkedList<Marker> markerQueue, LatLngBounds bounds, JSONObject response, Calendar date, StationMapActivity activity) {
        mMap = map;
        mStationList = stationList;
        // Title index built once from the markers passed in; if two markers share a title, the
        // later one seen replaces the earlier here.
        mStationTitleList = new HashMap<>();
        for (Marker mark : stationList.keySet()) {
            mStationTitleList.put(mark.getTitle(), mark);
        }
        mMarkerQueue = markerQueue;
        mResponse = response;
        mDate = date;
        mActivity = activity;
        mBounds = bounds;
    }

    @Override
    protected HashMap<MarkerOptions, Station> doInBackground(Void... voids) {
        HashMap<MarkerOptions, Station> addList = new HashMap<>();

        try {
            // A JSONException anywhere, such as a missing key or a range with only one entry, ends
            // the whole loop, yet stations already collected are still filtered and returned.
            JSONArray stationArray = mResponse.getJSONArray("meta");
            Date date = mDate.getTime();
            for (int i = 0; i < stationArray.length(); i++) {
                JSONObject station = stationArray.getJSONObject(i);

                String stationName = station.getString("name");
                int uid = station.getInt("uid");
                String state = station.getString("state");

                JSONArray location = station.getJSONArray("ll");
                JSONArray validDates = station.getJSONArray("valid_daterange");

                boolean valid = true;
                // The station is kept only if every listed range contains the date, and an empty
                // range, or one that does not read as dates, rejects it.
                for (int j = 0; j < validDates.length(); j++) {
                    JSONArray dateRange = validDates.getJSONArray(j);
                    if (dateRange.length() == 0) {
                        valid = false;
                        break;
                    }
                    // Dates parse in the default time zone and are compared with the instant held
                    // by mDate.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Date low = null, high = null;
                    try {
                        low = format.parse(dateRange.getString(0));
                        high = format.parse(dateRange.getString(1));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        valid = false;
                        break;
                    }
                    // Both bounds on the same side of the date means the date is outside the range
                    if (low.compareTo(date) * high.compareTo(date) > 0) {
                        valid = false;
                        break;
                    }
                }

                if (valid) {
                    // The "ll" array holds longitude first, then latitude.
                    double lng = location.getDouble(0);
                    double lat = location.getDouble(1);
                    addList.put(new MarkerOptions().position(new LatLng(lat, lng))
                            .title(stationName)
                            .snippet("Tap to select"),
                            new Station(stationName, state, new LatLng(lat, lng), uid));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Keep only stations not already on the map; existing ones are moved to the back of the queue
        HashMap<MarkerOptions, Station> newAddList = new HashMap<>();
        for (MarkerOptions mO : addList.keySet()) {
            boolean exists = false;
            // Matching is by exact title string against the markers present when the task was
            // built.
            for (String m : mStationTitleList.keySet()) {
                if (mO.getTitle().equals(m)) {
                    exists = true;
                    // Remove then add puts a station seen again at the tail, so the queue front
                    // holds markers least recently matched, which are trimmed first.
                    mMarkerQueue.remove(mStationTitleList.get(m));
                    mMarkerQueue.add(mStationTitleList.get(m));
                    break;
                }
            }
            if (!exists) newAddList.put(mO, addList.get(mO));
        }
        return newAddList;
    }
    @Override
    protected void onPostExecute(HashMap<MarkerOptions, Station> addList) {
        // Runs on the UI thread, where markers can be added to the map; each new marker is
        // recorded in both the station map and the queue.
        for (MarkerOptions mO : addList.keySet()) {
            Marker mark = mMap.addMarker(mO);
            mStationList.put(mark, addList.get(mO));
            mMarkerQueue.add(mark);
        }

        // Drop the oldest markers once more than 100 are shown
        while (mMarkerQueue.size() > 100) {
            Marker mark = mMarkerQueue.remove();
            mStationList.remove(mark);
            mark.remove();
        }


        // The hint toast appears only while firstLoad is false, so it shows once per activity
        // instance.
        if (!mActivity.firstLoad) {
            mActivity.firstLoad = true;

            Toast.makeText(mActivity, "Tap a station to select.", Toast.LENGTH_SHORT).show();

        }
        // The same collections that were passed in and updated here are stored back on the
        // activity.
        mActivity.mStationList = mStationList;
        mActivity.mMarkerQueue = mMarkerQueue;
        mActivity.mProgress.setVisibility(View.GONE);
    }
    /**
     * True when the position lies inside the bounds with edges included, testing latitude against
     * south and north and longitude against west and east separately.
     */
    private boolean contains(LatLng position) {
        LatLng ne = mBounds.northeast, sw = mBounds.southwest;
        double north = ne.latitude, east = ne.longitude, south = sw.latitude, west = sw.longitude;
        return !(position.latitude > north || position.latitude < south || position.longitude > east || position.longitude < west);
    }
}
