/*
 * Drives the station selector, the station map and the main screen's drawer end to end under
 * Robolectric, with Host.prepare run before each test. Activities never start one another here.
 * Each test reads the intent that a screen started for a result, builds the next activity from it
 * with Robolectric, and hands the result back through shadowOf(...).receiveResult. The order of
 * those calls plays the part of a device's back stack. Waits poll with Host.waitFor because
 * markers and data appear only some time after the triggering call. The map's mStationList and
 * mMarkerQueue are read directly to check which markers exist.
 */
package edu.illinois.isws.mrcc.mrcc;

import static edu.illinois.isws.mrcc.mrcc.Host.drawerRows;
import static edu.illinois.isws.mrcc.mrcc.Host.shown;
import static edu.illinois.isws.mrcc.mrcc.Host.text;
import static edu.illinois.isws.mrcc.mrcc.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import edu.illinois.isws.mrcc.mrcc.data.Station;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Finding a station by the device's location or a city, on the map, from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class StationSelectorTest {
    /**
     * The application object from Host.prepare. The results handed back carry no data intent, so
     * the tests read the chosen station and date from here.
     */
    private MRCCApplication mApplication;

    @Before
    public void setUp() throws Exception {
        mApplication = Host.prepare();
    }

    /**
     * Reaches the GoogleMap of the map activity's fragment, so a test can move its camera or tap
     * an info window as a user would.
     */
    private static GoogleMap map(StationMapActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /**
     * Collects marker titles as a set, so a check ignores order and counts a repeated title once.
     * mStationList is keyed by the markers currently on the map.
     */
    private static Set<String> titles(StationMapActivity activity) {
        Set<String> titles = new HashSet<String>();
        for (Marker marker : activity.mStationList.keySet()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /**
     * Picks a date, then "use my location"; returns the map that opens, once it has loaded. With no
     * cached fix, the device's fix arrives as an update.
     */
    private static StationMapActivity openMapAtMyLocation(StationSelectorActivity selector) throws Exception {
        // The date must come first: with no date, my_loc_button only shows a toast and starts
        // nothing, as the first test checks.
        selector.findViewById(R.id.select_date_button).performClick();
        // Month 0 is January in Calendar's zero-based numbering, so this picks 5 January 2024, the
        // day that the station sets and the title "01/05/2024" below depend on.
        Host.pickDate(2024, 0, 5);
        selector.findViewById(R.id.my_loc_button).performClick();
        ShadowActivity shadow = shadowOf(selector);
        // Sent only after the click, so a listener registered by the click can receive it. waitFor
        // then polls until the selector has started the map for a result.
        Host.fixArrives(Host.CHAMPAIGN_LAT, Host.CHAMPAIGN_LNG);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        // The map is built from the very intent the selector asked to start, so its extras (the
        // date and where to look) are the ones the selector chose.
        StationMapActivity map = Robolectric.buildActivity(StationMapActivity.class,
                shadow.getNextStartedActivityForResult().intent).setup().get();
        // Reading mStationList before firstLoad is set would see an empty or partial set of
        // markers.
        waitFor(() -> map.firstLoad);
        return map;
    }

    /** Taps the marker's info window, then hands the map's result back to the selector. */
    private static void tapMarker(StationSelectorActivity selector, StationMapActivity map, String title) {
        // Clicks every marker with that title. With no match nothing happens, and the isFinishing
        // assertion below fails.
        for (Marker marker : map.mStationList.keySet()) {
            if (marker.getTitle().equals(title)) {
                map(map).clickInfoWindow(marker);
            }
        }
        assertTrue(map.isFinishing());
        // The map was built from the intent the selector started, so passing its getIntent lets
        // receiveResult find the matching request. The result code is whatever the map set when
        // its info window was tapped, and no data intent goes back.
        shadowOf(selector).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), null);
    }

    @Test
    public void useMyLocationNeedsDateThenMapPicksStationAndDate() throws Exception {
        // Kept as a controller so the main screen can be paused, stopped and later restarted, as
        // if the selector had covered it.
        ActivityController<MRCCActivity> mainScreen = Robolectric.buildActivity(MRCCActivity.class).setup();
        MRCCActivity main = mainScreen.get();
        View findTitle = main.findViewById(R.id.station_title);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN placed 5 pixels in from the right edge of station_title, halfway
        // down. The next line shows it started the selector for a result.
        findTitle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                findTitle.getWidth() - 5, findTitle.getHeight() / 2, 0));
        // getNext removes the record, unlike peek, so later checks on main see only newer starts.
        Intent selectorIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        StationSelectorActivity selector = Robolectric.buildActivity(StationSelectorActivity.class, selectorIntent).setup().get();
        // Paused and stopped now, so that restart and resume later replay the return to the main
        // screen.
        mainScreen.pause().stop();

        // Tapped before any date is chosen, so the selector must refuse with a toast and leave
        // nothing started.
        selector.findViewById(R.id.my_loc_button).performClick();
        assertEquals("Please select a date!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(selector).peekNextStartedActivityForResult());

        StationMapActivity map = openMapAtMyLocation(selector);
        // Villa Grove's data ends in 2022 and Homer has no temperatures; Rantoul's range ends on the day.
        assertEquals(new HashSet<String>(Arrays.asList("Urbana", "Rantoul", "Tuscola", "Monticello", "Paxton",
                "Mahomet", "Tolono", "Gibson City")), titles(map));
        // Once the first load has finished, the progress view must be hidden.
        assertFalse(shown(map, R.id.progress));

        // Tapping Rantoul's info window finishes the map and then the selector, which leaves the
        // choice on the application.
        tapMarker(selector, map, "Rantoul");
        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        // The selector's result has no data intent, so the station and date can reach the main
        // screen only through the application, which is read here.
        assertEquals(1002, mApplication.getStation().mUid);
        assertEquals(5, mApplication.getDate().get(Calendar.DAY_OF_MONTH));
        // Deliver the result first, then restart and resume so the main screen reloads for the new
        // station. The title gives station, state and date in month/day/year order: 5 January 2024
        // reads 01/05/2024.
        shadowOf(main).receiveResult(selectorIntent, Activity.RESULT_OK, null);
        mainScreen.restart().resume();
        waitFor(() -> shown(main, R.id.data_root) && text(main, R.id.title).equals("Rantoul (IL) on 01/05/2024"));
    }

    @Test
    public void citySearchNeedsDateAndCityThenOpensMapAroundCity() throws Exception {
        StationSelectorActivity selector = Robolectric.buildActivity(StationSelectorActivity.class).setup().get();
        View search = selector.findViewById(R.id.search_city_button);
        // Search is pressed three times: with no date, then with a date but no city, then with
        // both. Only the last press may start the map.
        search.performClick();
        assertEquals("Please select a date!", ShadowToast.getTextOfLatestToast());
        selector.findViewById(R.id.select_date_button).performClick();
        Host.pickDate(2024, 0, 5);
        Spinner states = (Spinner) selector.findViewById(R.id.state_spinner);
        // Chooses the state by its position in R.array.states, so the test does not depend on the
        // list's order.
        states.setSelection(Arrays.asList(selector.getResources().getStringArray(R.array.states)).indexOf("IL"));
        search.performClick();
        assertEquals("Please select a city!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(selector).peekNextStartedActivityForResult());

        ((EditText) selector.findViewById(R.id.city_box)).setText("Champaign");
        search.performClick();
        // The map is not started at once on the click, so the test polls for it.
        waitFor(() -> shadowOf(selector).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(selector).getNextStartedActivityForResult().intent;
        LatLng loc = intent.getParcelableExtra("loc");
        // A LatLng travels as a Parcelable of two doubles, so the point comes back as sent. The
        // 1e-9 is only the tolerance the double comparison needs.
        assertEquals(Host.CHAMPAIGN_LAT, loc.latitude, 1e-9);
        assertEquals(Host.CHAMPAIGN_LNG, loc.longitude, 1e-9);
        // The default is true, so a missing extra fails this check just as a true one would. A
        // city search must mark itself as not being the device's location.
        assertFalse(intent.getBooleanExtra("location", true));
        StationMapActivity map = Robolectric.buildActivity(StationMapActivity.class, intent).setup().get();
        waitFor(() -> map.firstLoad);
        // Eight stations including Urbana: the same set that the device's location in Champaign
        // gives in the first test.
        assertTrue(titles(map).contains("Urbana") && titles(map).size() == 8);
    }

    @Test
    public void cameraMovesAddNewStationsOnceAndKeepAtMostHundred() throws Exception {
        // Opens the map from bounds and a date alone, with no location. Month 0 is January,
        // matching the numbering pickDate(2024, 0, 5) uses.
        Intent intent = new Intent(mApplication, StationMapActivity.class)
                .putExtra("bounds", new LatLngBounds(new LatLng(39.76, -88.71), new LatLng(40.48, -87.77)))
                .putExtra("year", 2024).putExtra("month", 0).putExtra("day", 5);
        StationMapActivity map = Robolectric.buildActivity(StationMapActivity.class, intent).setup().get();
        // Eight markers for this area, as in the other tests around Champaign.
        waitFor(() -> map.mStationList.size() == 8);

        // This area adds Danville and Arcola, and holds Urbana, Tuscola and Tolono again.
        map(map).moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(39.6, -88.5), new LatLng(40.2, -87.5)), 0));
        // Ten, not thirteen. The 8 existing markers plus Danville and Arcola give 10, because the
        // three stations already shown are not added a second time.
        waitFor(() -> map.mStationList.size() == 10);
        // One queue entry per marker. Its order decides which markers are dropped first in the
        // next step.
        assertEquals(10, map.mMarkerQueue.size());
        assertTrue(titles(map).containsAll(Arrays.asList("Danville", "Arcola")));

        // 121 more stations: the oldest markers, those in Illinois, go first.
        map(map).moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(41.3, -91.9), new LatLng(42.0, -91.2)), 0));
        // Waits on the progress view rather than on a count, because the final count is capped.
        waitFor(() -> !shown(map, R.id.progress));
        // 10 + 121 = 131 exceeds the cap of 100, so 31 markers go. The ten Illinois markers are
        // the oldest, so none of them survive, as the loop below checks.
        assertEquals(100, map.mStationList.size());
        assertEquals(100, map.mMarkerQueue.size());
        for (Station station : map.mStationList.values()) {
            assertEquals("IA", station.mState);
        }
    }

    @Test
    public void addFavoriteRowFavoritesStationChosenOnMap() throws Exception {
        // dropFix clears the known location before the main screen starts, so the selector has to
        // take its location from the one fixArrives sends later.
        Host.dropFix();
        MRCCActivity main = Robolectric.buildActivity(MRCCActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.station_list);
        // Clicks drawer row 1, the add-favorite row. The same position later reads "Tolono (IL)".
        // The row's view is built from the adapter because performItemClick takes a view, a
        // position and an id.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The add-favorite row must start the selector with request code 2000. receiveResult below
        // finds that request from started.intent and delivers the result with it.
        assertEquals(2000, started.requestCode);
        StationSelectorActivity selector = Robolectric.buildActivity(StationSelectorActivity.class, started.intent).setup().get();

        tapMarker(selector, openMapAtMyLocation(selector), "Tolono");
        // Here the selector's result goes straight to the main screen, with no pause or restart.
        shadowOf(main).receiveResult(started.intent, shadowOf(selector).getResultCode(), null);
        assertEquals("Tolono (IL)", drawerRows(main).get(1));
        // 1008 is Tolono's uid, stored as a key of the "favorites" preferences. Mode 0 is
        // Context.MODE_PRIVATE.
        assertTrue(main.getSharedPreferences("favorites", 0).contains("1008"));
    }
}
