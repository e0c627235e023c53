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

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import edu.illinois.isws.mrcc.mrcc.fragments.ChartFragment;
import edu.illinois.isws.mrcc.mrcc.fragments.DataFragment;
import edu.illinois.isws.mrcc.mrcc.fragments.StationIndicatorFragment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The main screen, started as Robolectric starts the launcher, with the stand-in ACIS server and
 * a device fix in Champaign, IL.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MRCCApplication mApplication;

    @Before
    public void setUp() throws Exception {
        mApplication = Host.prepare();
    }

    private MRCCActivity launch() {
        return Robolectric.buildActivity(MRCCActivity.class).setup().get();
    }

    private String title(MRCCActivity activity) {
        return shown(activity, R.id.data_root) ? text(activity, R.id.title) : "";
    }

    @Test
    public void startShowsDrawerWithIndicatorAndYesterday() {
        MRCCActivity activity = launch();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(yesterday.getTime()), text(activity, R.id.date_text));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer) instanceof StationIndicatorFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DataFragment);
        assertEquals(Arrays.asList("Favorites", "Add favorite", "Nearby"), drawerRows(activity).subList(0, 3));
    }

    @Test
    public void nearbyListsTenClosestValidStationsAndClosestBecomesCurrent() throws Exception {
        Host.dropFix();
        ActivityController<MRCCActivity> controller = Robolectric.buildActivity(MRCCActivity.class).setup();
        MRCCActivity activity = controller.get();
        Host.fixArrives(Host.CHAMPAIGN_LAT, Host.CHAMPAIGN_LNG);
        waitFor(() -> drawerRows(activity).size() > 3);
        assertEquals(1001, mApplication.getStation().mUid);
        assertEquals("Urbana (IL)", text(activity, R.id.station_name));
        // Homer has no temperature data (an empty range), Danville and Decatur are 11th and 12th.
        assertEquals(Arrays.asList("Urbana (IL)", "Tolono (IL)", "Mahomet (IL)", "Rantoul (IL)", "Villa Grove (IL)",
                "Monticello (IL)", "Tuscola (IL)", "Gibson City (IL)", "Paxton (IL)", "Arcola (IL)"),
                drawerRows(activity).subList(3, drawerRows(activity).size()));
        // Closing the screen drops the request for location updates.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(Host.locationManager()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void noStationNearbyLeavesNoneCurrent() throws Exception {
        Host.dropFix();
        boolean[] told = new boolean[1];
        mApplication.addOnStationChangedListener(station -> told[0] = true);
        MRCCActivity activity = launch();
        Host.fixArrives(0, 0);
        waitFor(() -> told[0]);
        assertNull(mApplication.getStation());
        assertEquals(activity.getString(R.string.no_station), text(activity, R.id.station_name));
    }

    @Test
    public void dailyDataShowsValuesMissingRowsAndMissingPanel() throws Exception {
        mApplication.setDate(2024, 0, 5);
        MRCCActivity activity = launch();
        waitFor(() -> title(activity).equals("Urbana (IL) on 01/05/2024"));
        assertEquals(Arrays.asList("30.0", "15.0", "22.5", "0.12", "1.2", "2.0"), Arrays.asList(text(activity, R.id.max_temp),
                text(activity, R.id.min_temp), text(activity, R.id.avg_temp), text(activity, R.id.precip),
                text(activity, R.id.snow), text(activity, R.id.snwd)));

        // Maximum, precipitation and snow depth are missing; snow is a trace.
        mApplication.setDate(2024, 0, 6);
        waitFor(() -> title(activity).endsWith("01/06/2024"));
        assertTrue(shown(activity, R.id.max_temp_missing) && !shown(activity, R.id.max_temp_layout));
        assertTrue(shown(activity, R.id.precip_missing) && shown(activity, R.id.snwd_missing));
        assertTrue(shown(activity, R.id.min_temp_layout) && !shown(activity, R.id.min_temp_missing));
        assertEquals("0.0", text(activity, R.id.snow));

        mApplication.setDate(2024, 0, 8);
        waitFor(() -> shown(activity, R.id.missing_layout));
        assertFalse(shown(activity, R.id.data_root));
        assertEquals("Urbana (IL) on 01/08/2024", text(activity, R.id.missing_station_name));
    }

    @Test
    @Config(qualifiers = "land")
    public void chartShowsSevenDaysAndNormalsInLandscape() throws Exception {
        Host.dropFix();
        ActivityController<MRCCActivity> controller = Robolectric.buildActivity(MRCCActivity.class).setup();
        MRCCActivity activity = controller.get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        assertTrue(fragments.findFragmentById(R.id.content_frame) instanceof ChartFragment);
        // Before any station, the date chosen from the menu is only kept.
        assertTrue(shadowOf(activity).clickMenuItem(ChartFragment.dateMenuItemId));
        Host.pickDate(2024, 0, 4);
        Host.fixArrives(Host.CHAMPAIGN_LAT, Host.CHAMPAIGN_LNG);
        waitFor(() -> shown(activity, R.id.chart_root));
        ViewGroup chartRoot = (ViewGroup) activity.findViewById(R.id.chart_root);
        assertEquals(1, chartRoot.getChildCount());
        GraphicalView chart = (GraphicalView) chartRoot.getChildAt(0);
        assertEquals("Urbana, IL on 01/04/2024", chart.getRenderer().getChartTitle());
        XYMultipleSeriesDataset dataset = chart.getDataset();
        // Normal range (two points a day), precipitation, snow, maximum (missing on the 6th), minimum
        int[] counts = {14, 7, 7, 6, 7};
        for (int i = 0; i < counts.length; i++) {
            assertEquals(counts[i], dataset.getSeriesAt(i).getItemCount());
        }
        // January 1st's normals over 2022 to 2024: minimum (25 + 33 + 20) / 3, maximum (35 + 44 + 34) / 3
        assertEquals(26.0, dataset.getSeriesAt(0).getY(0), 1e-9);
        assertEquals(37.7, dataset.getSeriesAt(0).getY(1), 1e-9);
        assertEquals(34.0, dataset.getSeriesAt(3).getY(0), 1e-9);

        // Coming back to the screen fetches again and the new chart replaces the old one.
        controller.pause().resume();
        waitFor(() -> chartRoot.getChildAt(chartRoot.getChildCount() - 1) != chart);
        assertEquals(1, chartRoot.getChildCount());

        // A view made again for the same fragment starts from five series.
        Fragment fragment = fragments.findFragmentById(R.id.content_frame);
        fragments.beginTransaction().detach(fragment).commit();
        fragments.executePendingTransactions();
        fragments.beginTransaction().attach(fragment).commit();
        fragments.executePendingTransactions();
        waitFor(() -> shown(activity, R.id.chart_root));
        ViewGroup shownRoot = (ViewGroup) activity.findViewById(R.id.chart_root);
        assertEquals(5, ((GraphicalView) shownRoot.getChildAt(0)).getDataset().getSeriesCount());

        // Once the screen is made again, a new date leaves the old chart alone.
        controller.recreate();
        mApplication.setDate(2024, 0, 5);
        assertEquals(1, shownRoot.getChildCount());
    }

    @Test
    public void dateItemOpensPickerAndShowsChosenDate() throws Exception {
        Host.dropFix();
        ActivityController<MRCCActivity> controller = Robolectric.buildActivity(MRCCActivity.class).setup();
        MRCCActivity activity = controller.get();
        // Before any station, the date is only kept.
        assertTrue(shadowOf(activity).clickMenuItem(DataFragment.dateMenuItemId));
        Host.pickDate(2024, 0, 5);
        assertEquals("01/05/2024", text(activity, R.id.date_text));
        Host.fixArrives(Host.CHAMPAIGN_LAT, Host.CHAMPAIGN_LNG);
        waitFor(() -> title(activity).equals("Urbana (IL) on 01/05/2024"));

        // The picker, open while the screen is made again, hands its date to the new screen.
        assertTrue(shadowOf(activity).clickMenuItem(DataFragment.dateMenuItemId));
        TextView oldDate = (TextView) activity.findViewById(R.id.date_text);
        TextView oldTitle = (TextView) activity.findViewById(R.id.title);
        MRCCActivity rotated = controller.recreate().get();
        waitFor(() -> title(rotated).equals("Urbana (IL) on 01/05/2024"));
        Host.pickDate(2024, 0, 7);
        waitFor(() -> title(rotated).equals("Urbana (IL) on 01/07/2024"));
        // Answers still on their way reach only the screen that shows.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01/05/2024", oldDate.getText().toString());
        assertEquals("Urbana (IL) on 01/05/2024", oldTitle.getText().toString());
        assertEquals("01/07/2024", text(rotated, R.id.date_text));
        assertEquals("36.0", text(rotated, R.id.max_temp));
    }

    @Test
    public void favoriteToggleAddsAndRemovesAndFavoritesSurviveRestart() throws Exception {
        ActivityController<MRCCActivity> first = Robolectric.buildActivity(MRCCActivity.class).setup();
        waitFor(() -> mApplication.getStation() != null);
        ((ToggleButton) first.get().findViewById(R.id.fav_button)).performClick();
        assertEquals(Arrays.asList("Favorites", "Urbana (IL)", "Add favorite"), drawerRows(first.get()).subList(0, 3));
        first.pause().stop().destroy();

        MRCCActivity again = launch();
        ToggleButton toggle = (ToggleButton) again.findViewById(R.id.fav_button);
        assertEquals("Urbana (IL)", drawerRows(again).get(1));
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertEquals(Arrays.asList("Favorites", "Add favorite", "Nearby"), drawerRows(again).subList(0, 3));
        assertTrue(again.getSharedPreferences("favorites", 0).getAll().isEmpty());
    }

    @Test
    public void tappingNearbyRowMakesItCurrentAndClosesDrawer() throws Exception {
        mApplication.setDate(2024, 0, 5);
        MRCCActivity activity = launch();
        waitFor(() -> drawerRows(activity).contains("Rantoul (IL)") && title(activity).startsWith("Urbana"));
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        Host.settle(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        ListView list = (ListView) activity.findViewById(R.id.station_list);
        int position = drawerRows(activity).indexOf("Rantoul (IL)");
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        Host.settle(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(1002, mApplication.getStation().mUid);
        waitFor(() -> title(activity).equals("Rantoul (IL) on 01/05/2024"));
        assertEquals("Rantoul (IL)", text(activity, R.id.station_name));
    }
}
