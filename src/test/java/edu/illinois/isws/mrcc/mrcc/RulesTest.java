package edu.illinois.isws.mrcc.mrcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.loopj.android.http.JsonHttpResponseHandler;

import edu.illinois.isws.mrcc.mrcc.adapters.StationListAdapter;
import edu.illinois.isws.mrcc.mrcc.clients.AcisClient;
import edu.illinois.isws.mrcc.mrcc.data.Station;
import edu.illinois.isws.mrcc.mrcc.handlers.FavoritesHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private static Station station(String name, int uid, float distance) {
        Station station = new Station(name, "IL", new LatLng(40.1, -88.2), uid);
        station.mDistance = distance;
        return station;
    }

    @Test
    public void parsersReadTraceAsZeroAndMissingAsZeroOrMinusOne() {
        assertEquals(0.25, Util.parseDouble("0.25"), 0);
        assertEquals(0, Util.parseDouble("T"), 0);
        assertEquals(0, Util.parseDouble("M"), 0);
        assertEquals(0, Util.parseDataDouble("T"), 0);
        assertEquals(-1, Util.parseDataDouble("M"), 0);
        assertEquals(72, Util.parseDataDouble("72"), 0);
    }

    @Test
    public void stationTextReadsBackAndUnknownDistanceSortsLast() {
        Station read = Station.parseStationString(new Station("Urbana", "IL", new LatLng(40.084, -88.24), 1001).toString());
        assertEquals(Arrays.asList("Urbana", "IL", 40.084, -88.24, 1001),
                Arrays.asList(read.mName, read.mState, read.mLoc.latitude, read.mLoc.longitude, read.mUid));
        assertNull(Station.parseStationString("A;B;IL;40.1:-88.2;7"));

        List<Station> stations = new ArrayList<Station>(Arrays.asList(
                station("unknown", 1, -1), station("far", 2, 900), station("near", 3, 20)));
        Collections.sort(stations);
        assertEquals(Arrays.asList(3, 2, 1), Arrays.asList(stations.get(0).mUid, stations.get(1).mUid, stations.get(2).mUid));
        assertEquals(0, station("unknown too", 4, -1).compareTo(stations.get(2)));
    }

    @Test
    public void adapterRowsAndIdsWithFavoritesAndNearby() {
        List<Station> favorites = Arrays.asList(station("F1", 1, -1), station("F2", 2, -1));
        List<Station> nearby = Arrays.asList(station("N1", 3, 1), station("N2", 4, 2), station("N3", 5, 3));
        StationListAdapter adapter = new StationListAdapter(RuntimeEnvironment.getApplication(), favorites, nearby);
        assertEquals(8, adapter.getCount());
        long[] ids = {StationListAdapter.mFavoritesTitleId, 1, 2, StationListAdapter.mAddFavoriteId, StationListAdapter.mNearbyTitleId, 5, 6, 7};
        String[] names = {null, "F1", "F2", null, null, "N1", "N2", "N3"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], adapter.getItemId(i));
            assertEquals(names[i], adapter.getItem(i) == null ? null : adapter.getItem(i).mName);
        }
    }

    @Test
    public void favoriteAddedTwiceIsKeptOnceAndRemoved() {
        FavoritesHandler handler = new FavoritesHandler(Robolectric.buildActivity(MRCCActivity.class).get());
        handler.init();
        handler.addFavStation(station("Urbana", 1001, -1));
        handler.addFavStation(station("Urbana", 1001, -1));
        assertEquals(1, handler.getFavList().size());
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("favorites", 0).getAll().size());
        handler.removeFavStation(station("Urbana", 1001, -1));
        assertEquals(0, handler.getFavList().size());
    }

    /** Keeps the stand-in server's answer, which arrives on the main looper. */
    private static JsonHttpResponseHandler into(final JSONObject[] answer) {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                answer[0] = response;
            }
        };
    }

    @Test
    public void acisRequestsReachBackAcrossTheYearAndAroundThePoint() throws Exception {
        Host.prepare();
        Calendar january2 = Calendar.getInstance();
        january2.set(2024, Calendar.JANUARY, 2);
        JSONObject[] range = new JSONObject[1];
        AcisClient.getDataRangeForStation(1001, january2, into(range));
        Host.waitFor(() -> range[0] != null);
        JSONArray data = range[0].getJSONArray("data");
        assertEquals(7, data.length());
        assertEquals("2023-12-30", data.getJSONArray(0).getString(0));
        assertEquals("2024-01-05", data.getJSONArray(6).getString(0));
        // date, six elements, then the normal maximum and minimum
        assertEquals(Arrays.asList("2024-01-02", "39", "26", "0.00", "32.5", "1.2", "0", "38.7", "26.3"),
                strings(data.getJSONArray(3)));

        JSONObject[] stations = new JSONObject[1];
        AcisClient.getStationsInBounds(new LatLngBounds(new LatLng(39.9, -88.45), new LatLng(40.25, -88.1)), january2, into(stations));
        Host.waitFor(() -> stations[0] != null);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < stations[0].getJSONArray("meta").length(); i++) {
            names.add(stations[0].getJSONArray("meta").getJSONObject(i).getString("name"));
        }
        assertEquals(Arrays.asList("Urbana", "Mahomet", "Tolono"), names);
    }

    private static List<String> strings(JSONArray row) throws JSONException {
        List<String> strings = new ArrayList<String>();
        for (int i = 0; i < row.length(); i++) {
            strings.add(row.getString(i));
        }
        return strings;
    }
}
