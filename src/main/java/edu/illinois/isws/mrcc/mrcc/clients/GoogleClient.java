package edu.illinois.isws.mrcc.mrcc.clients;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class GoogleClient {
	// The system property "places.url" points the client at another server, such as a local stand-in.
	private static final String BASE_URL = System.getProperty("places.url", "https://maps.googleapis.com/maps/api/place/textsearch/json");
	private static AsyncHttpClient client = new AsyncHttpClient();
	
	public static void getLocation(String searchtext, JsonHttpResponseHandler handler) {
		RequestParams reqParams = new RequestParams();
		// RequestParams builds the query string from these values, so the search text is passed as
		// typed.
		reqParams.put("key", "YOUR_GOOGLE_API_KEY");
		reqParams.put("sensor", "false");
		reqParams.put("query", searchtext);
		client.get(BASE_URL, reqParams, handler);
	}
}
