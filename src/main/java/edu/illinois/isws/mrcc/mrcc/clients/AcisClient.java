/*
 * Sends station queries to the ACIS web service. Each method builds a JSON object of query
 * options, serializes it into a single "params" request parameter and issues an asynchronous GET
 * on the one shared AsyncHttpClient. getStationsInBounds asks StnMeta for stations inside a box,
 * while getDataForStation and getDataRangeForStation ask StnData for the daily values of one
 * station by uid. Nothing is returned; the response, or a failure, reaches the caller only through
 * the given handler.
 */
package edu.illinois.isws.mrcc.mrcc.clients;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcisClient {
	// The system property "acis.url" points the client at another server, such as a local stand-in.
	private static final String BASE_URL = System.getProperty("acis.url", "http://data.rcc-acis.org/");
	private static final String STN_META = "StnMeta";
	private static final String STN_DATA = "StnData";
	/**
	 * One client instance is shared by every request from this class.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	
	/**
	 * Get stations in the given bounds (southwest longitude, southwest latitude, northeast longitude, northeast latitude),
	 * with the given required date.
	 */
	public static void getStationsInBounds(LatLngBounds bounds, Calendar date, JsonHttpResponseHandler handler) {
		String url = BASE_URL + STN_META;
		JSONObject jsonBounds = new JSONObject();
		LatLng ne = bounds.northeast;
		LatLng sw = bounds.southwest;
		// The box is west longitude, south latitude, east longitude, north latitude; a map view
		// from (40, -90) to (42, -87) gives "-90.0,40.0,-87.0,42.0".
		String boundsString = sw.longitude + "," + sw.latitude + "," + ne.longitude + "," + ne.latitude; 
		
		try {
			jsonBounds.put("bbox", boundsString);
			jsonBounds.put("meta", "ll,uid,name,state,valid_daterange");
			jsonBounds.put("elems", "maxt,mint,pcpn");
			// Calendar months count from zero, hence the +1; the parts are not zero-padded, so 5
			// March 2014 becomes "2014-3-5".
			jsonBounds.put("date", date.get(Calendar.YEAR) + "-" + (date.get(Calendar.MONTH)+1) + "-" + date.get(Calendar.DAY_OF_MONTH));
		} catch (JSONException e) {
			// A JSONException is only printed; the request below is still sent with whatever keys
			// were added before it.
			e.printStackTrace();
		}
		
		RequestParams params = new RequestParams();
		params.put("params", jsonBounds.toString());
		client.get(url, params, handler);
	}
	
	/**
	 * Get station data for the given date and station
	 */
	public static void getDataForStation(int uid, Calendar date, JsonHttpResponseHandler handler) {
		String url = BASE_URL + STN_DATA;
		JSONObject params = new JSONObject();
		
		try {
			JSONArray elems = new JSONArray();
			JSONObject maxt = new JSONObject();
			JSONObject pcpn = new JSONObject();
			JSONObject mint = new JSONObject();
			JSONObject avgt = new JSONObject();
			JSONObject snow = new JSONObject();
			JSONObject snowd = new JSONObject();
			String dateStr;

			dateStr = date.get(Calendar.YEAR) + "-" + (date.get(Calendar.MONTH)+1) + "-" + date.get(Calendar.DAY_OF_MONTH);
			
			// The uid is the same station id that a StnMeta query returns in its uid field.
			params.put("uid", uid);
			
			// Each element asks for daily values; the six elements are listed in the fixed order
			// maxt, mint, pcpn, avgt, snow, snwd.
			maxt.put("interval", "dly");
			mint.put("interval", "dly");
			pcpn.put("interval", "dly");
			avgt.put("interval", "dly");
			snow.put("interval", "dly");
			snowd.put("interval", "dly");
			
			maxt.put("name", "maxt");
			mint.put("name", "mint");
			pcpn.put("name", "pcpn");
			avgt.put("name", "avgt");
			snow.put("name", "snow");
			snowd.put("name", "snwd");
			
			elems.put(maxt);
			elems.put(mint);
			elems.put(pcpn);
			elems.put(avgt);
			elems.put(snow);
			elems.put(snowd);

			params.put("elems", elems);
			// A single date asks for one day of values for the listed elements.
			params.put("date", dateStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		RequestParams reqParams = new RequestParams();
		reqParams.put("params", params.toString());
		client.get(url, reqParams, handler);
	}
	
	/**
	 * Get 7 days of station data centered on the given date for the station, including norms
	 */
	public static void getDataRangeForStation(int uid, Calendar date, JsonHttpResponseHandler handler) {
		String url = BASE_URL + STN_DATA;
		JSONObject params = new JSONObject();
		
		try {
			JSONArray elems = new JSONArray();
			JSONObject maxt = new JSONObject();
			JSONObject pcpn = new JSONObject();
			JSONObject mint = new JSONObject();
			JSONObject avgt = new JSONObject();
			JSONObject snow = new JSONObject();
			JSONObject snowd = new JSONObject();
			JSONObject normMaxt = new JSONObject();
			JSONObject normMint = new JSONObject();
			// Working on copies leaves the caller's Calendar unchanged.
			Calendar earlier = Calendar.getInstance();
			Calendar later = Calendar.getInstance();
			String sdateStr, edateStr;
			
			earlier.setTime(date.getTime());
			// Shifting by 3 days each way gives a 7-day inclusive range; Calendar.add crosses
			// month and year edges, so 1 March 2014 starts at 2014-2-26 and ends at 2014-3-4.
			earlier.add(Calendar.DATE, -3);
			later.setTime(date.getTime());
			later.add(Calendar.DATE, 3);
			
			sdateStr = earlier.get(Calendar.YEAR) + "-" + (earlier.get(Calendar.MONTH)+1) + "-" + earlier.get(Calendar.DAY_OF_MONTH);
			edateStr = later.get(Calendar.YEAR) + "-" + (later.get(Calendar.MONTH)+1) + "-" + later.get(Calendar.DAY_OF_MONTH);
			
			params.put("uid", uid);
			
			maxt.put("interval", "dly");
			mint.put("interval", "dly");
			pcpn.put("interval", "dly");
			avgt.put("interval", "dly");
			snow.put("interval", "dly");
			snowd.put("interval", "dly");
			normMaxt.put("interval", "dly");
			normMint.put("interval", "dly");
			
			maxt.put("name", "maxt");
			mint.put("name", "mint");
			pcpn.put("name", "pcpn");
			avgt.put("name", "avgt");
			snow.put("name", "snow");
			snowd.put("name", "snwd");
			// The normal entries reuse the names maxt and mint and differ from the observed ones
			// only by the normal flag set below.
			normMaxt.put("name", "maxt");
			normMint.put("name", "mint");
			
			// normals, appended at the end of the element list
			normMaxt.put("normal", 1);
			normMint.put("normal", 1);
			
			elems.put(maxt);
			elems.put(mint);
			elems.put(pcpn);
			elems.put(avgt);
			elems.put(snow);
			elems.put(snowd);
			elems.put(normMaxt);
			elems.put(normMint);

			params.put("elems", elems);
			params.put("sdate", sdateStr);
			// sdate and edate take the place of the single date key used by getDataForStation.
			params.put("edate", edateStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		RequestParams reqParams = new RequestParams();
		reqParams.put("params", params.toString());
		client.get(url, reqParams, handler);
	}
}
