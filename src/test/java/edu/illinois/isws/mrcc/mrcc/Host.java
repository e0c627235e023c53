package edu.illinois.isws.mrcc.mrcc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandInServers;

/**
 * The host's part for tests and the start: the stand-in servers, the device's location fix, and
 * running the main looper until the app shows a result.
 */
public class Host {
    public static final double CHAMPAIGN_LAT = 40.1164, CHAMPAIGN_LNG = -88.2434;

    /** Starts the stand-in servers and gives the device a fix in Champaign, IL. */
    public static MRCCApplication prepare() throws Exception {
        StandInServers.start();
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(CHAMPAIGN_LAT, CHAMPAIGN_LNG));
        return (MRCCApplication) RuntimeEnvironment.getApplication();
    }

    public static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** Takes the cached fix away, so that the app asks for an update. */
    public static void dropFix() {
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
    }

    /** A new fix reaches those who asked for updates. */
    public static void fixArrives(double lat, double lng) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(locationManager()).simulateLocation(fix(lat, lng));
    }

    /** Runs the main looper until the condition holds, for at most thirty seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets the drawer's animation run to its end; Robolectric does not draw, so it calls computeScroll. */
    public static void settle(Activity activity) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** Picks the date in the date picker that is showing. */
    public static void pickDate(int year, int month, int day) {
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The drawer's rows as they read. */
    public static List<String> drawerRows(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.station_list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }
}
