package edu.illinois.isws.mrcc.mrcc.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.loopj.android.http.JsonHttpResponseHandler;

import edu.illinois.isws.mrcc.mrcc.MRCCApplication;
import edu.illinois.isws.mrcc.mrcc.clients.AcisClient;
import edu.illinois.isws.mrcc.mrcc.data.Station;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects a LocationClient, takes one location fix and fetches stations within 50 miles that have
 * data for the application's current date. Results reach the listener on the UI thread.
 */
public class NearbyHandler implements	GooglePlayServicesClient.ConnectionCallbacks,
										GooglePlayServicesClient.OnConnectionFailedListener,
										LocationListener{

	public interface OnNearbyStationsListener{
		/**
		 * Indicates that the list of nearby stations has been fetched with the given
		 * current date.
		 * 
		 * Stations with no data for this date are filtered out of the list. The list is sorted.
		 * 
		 * @param stations A list of nearby stations.
		 * @param closest The closest station in the list nearby.
		 */
		void onNearbyStations(List<Station> stations, Station closest);
		
	}
	
    /* Radius around location to look for stations */
    private static final int mRadius = 50;
    
    /* Useful constants */
    private static final double EARTH_RADIUS_MILES = 3960;
    private static final double DEGREES_TO_RADIANS = Math.PI/180;
    private static final double RADIANS_TO_DEGREES = 180/Math.PI;
    
    /* Request code for resolving connection failures */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	/* Location services client */
	private LocationClient mLocationClient;
	
	/* Stored date */
	private Calendar mDate;
	
	/* Have we fetch stations based on a location yet? */
	private boolean mGotLocation = false;
	
	/* Current context */
	private Context mContext;
	
	/* Current activity */
	private Activity mActivity;
	
	/* Listener for nearby stations callback */
	private OnNearbyStationsListener mNearbyStationsListener;
	
	/* Are we currently paused */
	private boolean mPaused;


	public NearbyHandler(Activity activity){
		mContext = activity;
		mActivity = activity;
	}

	/**
	 * Initializes the nearby station handler. Checks if location features
	 * are enabled on the device and connects the LocationClient.
	 */
	public void init(Calendar date){

		final LocationManager manager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);

		// This is only a warning: the client still connects, and with no provider enabled a fix
		// may never arrive.
		if(manager.getProviders(true).size()<1){
			Toast.makeText(mContext, "Location updates are not enabled on this device. " +
					"Nearby stations will not work until they are enabled.", Toast.LENGTH_LONG).show();
		}

		mLocationClient = new LocationClient(mContext, this, this);
		mLocationClient.connect();
	}
	
	public void setOnNearbyStationsListener(OnNearbyStationsListener l){
		mNearbyStationsListener = l;
	}
	
	public void removeOnNearbyStationsListener(){
		mNearbyStationsListener = null;
	}
	
	/** ConnectionCallbacks Implementation **/
	
	/**
	 * Called when the location client has connected. If this fails to
	 * get the last location, we must explicitly request an update.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		// Get the last known location
		Location loc = mLocationClient.getLastLocation();
		
		if(loc==null){
			// Must explicitly request location updates
			LocationRequest request = LocationRequest.create();
			// One update is enough. onLocationChanged starts the fetch and ignores anything after
			// the first fetch.
			request.setNumUpdates(1);
			mLocationClient.requestLocationUpdates(request, this);
		} else {
			// Set before fetching so a later onLocationChanged cannot start a second fetch.
			mGotLocation = true;
			// Request nearby stations for the active activity date
			getNearbyStations(loc, ((MRCCApplication)mActivity.getApplication()).getDate());
		}
	}

	/**
	 * Called when the client disconnects from the location client.
	 */
	@Override
	public void onDisconnected() {
		/* Nothing to do here */
	}

	/**
	 * Called when Google Play Services is installed but connection to the location
	 * client handler had failed.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(mActivity, CONNECTION_FAILURE_RESOLUTION_REQUEST);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		}
	
	}
	
	/**
	 * Starts a new thread to fetch nearby stations with data near an initial location
	 * and the given date.
	 * 
	 * It is the responsibility of the calling thread to set an onNearbyStationsListener to get
	 * a hook to the generated list.
	 * 
	 * @param loc Initial location.
	 * @param date Date to use.
	 */
	public void getNearbyStations(Location loc, Calendar date){

		NearbyStationsFetcher fetch = new NearbyStationsFetcher(loc, date);
		fetch.start();

	}
	
	@Override
	public void onLocationChanged(Location loc) {
		/* We requested a single location update; this is called when it is returned. */
		if(!mGotLocation && !mPaused){
			mGotLocation = true;
			getNearbyStations(loc, ((MRCCApplication)mActivity.getApplication()).getDate());
		}
		
	}
	
	public void onResume(){
		mPaused = false;
	}
	
	public void onPause(){
		mPaused = true;
	}

	/**
	 * Disconnects the location client, which also drops its update request.
	 */
	public void onDetach(){
		mLocationClient.disconnect();
	}

	/**
	 * Thread to generate the list of nearby stations at runtime.
	 */
	class NearbyStationsFetcher extends Thread{
		
		/**
		 * Date to use.
		 */
		Calendar mDate;
		
		/**
		 * Initial location.
		 */
		Location mLoc;

		/**
		 * Response handler for the bounds request. See getNearbyStations().
		 */
	    JsonHttpResponseHandler mStationBoundsResponseHandler = new JsonHttpResponseHandler() {
	        @Override
	        public void onSuccess(JSONObject response) {
	        	
	        	List<Station> nearbyList = new ArrayList<Station>();

	        	try {
	        		// "ll" holds [longitude, latitude], so index 0 is read as lng below.
	        		JSONArray stationArray = response.getJSONArray("meta");

	        		for (int i = 0; i < stationArray.length(); i++) {
	        			JSONObject station = stationArray.getJSONObject(i);

	        			String stationName = station.getString("name");
	        			int uid = station.getInt("uid");
	        			String state = station.getString("state");

	        			JSONArray location = station.getJSONArray("ll");

	        			JSONArray validDates = station.getJSONArray("valid_daterange");

	        			boolean valid = true;

	        			// A station is dropped if any of its valid_daterange entries is an empty
	        			// array, which stands for no data for the date. A station with no entries
	        			// at all is kept.
	        			for (int j = 0; j < validDates.length(); j++) {
	        				JSONArray dateRange = validDates.getJSONArray(j);
	        				if (dateRange.length() == 0) {
	        					valid = false;
	        					break;
	        				}

	        			}

	        			if (valid) {
	        				double lng = location.getDouble(0);
	        				double lat = location.getDouble(1);

	        				nearbyList.add(new Station(stationName, state, new LatLng(lat, lng), uid));
	        			}
	        		}

	        	} catch (JSONException e) {
	        		// Parsing stops at the first malformed station. Stations already read are
	        		// still sorted and reported.
	        		e.printStackTrace();
	        	}

	        	// Runs before the sort and stores each station's distance in meters in mDistance.
	        	// Returns null for an empty list, and the listener receives that null.
	        	Station closestStation = getClosestStation(nearbyList);
	        	
	        	// Sort the nearbyList
	        	Collections.sort(nearbyList);
	        	
	        	// Finish the fetch with the generated data
	        	finishFetch(nearbyList, closestStation);
	    }
	};
		
		/**
		 * Returns a new, initialized, thread. Must call start()
		 * 
		 * @param loc Initial location
		 * @param date Date to check against.
		 */
		public NearbyStationsFetcher(Location loc, Calendar date){
			mLoc = loc;
			mDate = date;
		}
		
		@Override
	    public void run() {
			// Resolves to this thread's own private getNearbyStations, which shadows the outer
			// one, so no further thread is started.
			getNearbyStations(mLoc, mDate);
		}
		
		/**
		 * Requests the stations within the radius around the location for the given date.
		 * Stations with no data are removed in the response handler.
		 */
	    private void getNearbyStations(Location loc, Calendar date) {
	        double lat = loc.getLatitude();
	        double lng = loc.getLongitude();

	        // 50 miles is about 0.723 degrees of latitude. From 40 degrees, the longitude offset
	        // taken at the shifted latitude is about 0.93 degrees.
	        double swLat = lat - milesToLatitude(mRadius);
	        double swLng = lng - milesToLongitude(swLat, mRadius);
	        double neLat = lat + milesToLatitude(mRadius);
	        double neLng = lng + milesToLongitude(neLat, mRadius);

	        LatLngBounds bounds = new LatLngBounds(new LatLng(swLat, swLng), new LatLng(neLat, neLng));

	        AcisClient.getStationsInBounds(bounds, date, mStationBoundsResponseHandler);

	    }

	    /**
	     * Filters a list of nearby stations for the closest station to mLoc.
	     * @param nearbyList List of nearby stations to filter
	     * @return Closest station to the current location.
	     */
	    private Station getClosestStation(List<Station> nearbyList) {
	        float minDist = Float.MAX_VALUE;
	        float[] distances = new float[1];
	        Station closestStation = null;

	        for (Station station : nearbyList) {
	            // The first station seeds minDist; on a tie the earlier station stays closest.
	            if (closestStation == null) {
	                Location.distanceBetween(mLoc.getLatitude(), mLoc.getLongitude(), 
	                        station.mLoc.latitude, station.mLoc.longitude, distances);
	                minDist = distances[0];
	                station.mDistance = distances[0];
	                closestStation = station;
	            } else {
	                Location.distanceBetween(mLoc.getLatitude(), mLoc.getLongitude(), 
	                        station.mLoc.latitude, station.mLoc.longitude, distances);
	                station.mDistance = distances[0];
	                if (distances[0] < minDist) {
	                    minDist = distances[0];
	                    closestStation = station;
	                }
	            }
	        }
	        
	        return closestStation;
	    }
	    
	    /**
	     * Runs the OnNearbyStationsListener callback on the UI thread if one exists.
	     * 
	     * @param nearbyList Generated list of stations
	     * @param closestStation Closest station to location
	     */
	    private void finishFetch(final List<Station> nearbyList,final Station closestStation){

	    	/* Fetch callback on the UI thread */
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Checked when the Runnable runs, so removing the listener before then
					// suppresses the callback.
					if(mNearbyStationsListener!=null)
						mNearbyStationsListener.onNearbyStations(nearbyList, closestStation);
				}
			});
	    	
	    }
	}


	private double milesToLatitude(int miles) {
		return (miles / EARTH_RADIUS_MILES) * RADIANS_TO_DEGREES;
	}

	/**
	 * Longitude degrees shrink with cos(lat), and r approaches zero near the poles.
	 */
	private double milesToLongitude(double lat, int miles) {
		double r = EARTH_RADIUS_MILES * Math.cos(lat * DEGREES_TO_RADIANS);
		return (miles / r) * RADIANS_TO_DEGREES;
	}

}
