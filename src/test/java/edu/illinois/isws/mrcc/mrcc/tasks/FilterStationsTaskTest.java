/*
 * Tests FilterStationsTask's date filter by calling doInBackground directly on hand-made station
 * metadata, with no map, markers or application. Each station lists valid_daterange pairs, and the
 * expected result keeps a station only when the day falls inside every pair, ends included. uid
 * 1's second pair is exactly the day, so it stays. uid 2 ends a day early and uid 3 starts a day
 * late, so both go. A "present" end is not a date and drops uid 6, and an empty pair drops uid 4.
 */
package edu.illinois.isws.mrcc.mrcc.tasks;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import edu.illinois.isws.mrcc.mrcc.data.Station;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterStationsTaskTest {
    @Test
    public void stationIsKeptOnlyWhenEveryRangeHoldsTheDate() throws Exception {
        String meta = "{'meta': ["
                + "{'name': 'ends on the day', 'uid': 1, 'state': 'IL', 'll': [-88, 40], 'valid_daterange': [['2020-01-01', '2024-01-05'], ['2024-01-05', '2024-01-05']]},"
                + "{'name': 'ends the day before', 'uid': 2, 'state': 'IL', 'll': [-88, 40], 'valid_daterange': [['2020-01-01', '2024-01-05'], ['2020-01-01', '2024-01-04']]},"
                + "{'name': 'starts the day after', 'uid': 3, 'state': 'IL', 'll': [-88, 40], 'valid_daterange': [['2024-01-06', '2025-01-01']]},"
                + "{'name': 'not a date', 'uid': 6, 'state': 'IL', 'll': [-88, 40], 'valid_daterange': [['2020-01-01', 'present']]},"
                + "{'name': 'empty range', 'uid': 4, 'state': 'IL', 'll': [-88, 40], 'valid_daterange': [['2020-01-01', '2025-01-01'], []]},"
                + "{'name': 'inside', 'uid': 5, 'state': 'IL', 'll': [-88, 40], 'valid_daterange': [['2020-01-01', '2025-01-01']]}]}";
        Calendar midnight = Calendar.getInstance();
        // clear() zeroes every field, hours and milliseconds included, so the date is midnight and
        // a range ending on "2024-01-05" still holds it.
        midnight.clear();
        midnight.set(2024, Calendar.JANUARY, 5);
        HashMap<MarkerOptions, Station> kept = new FilterStationsTask(null, new HashMap<Marker, Station>(),
                new LinkedList<Marker>(), null, new JSONObject(meta), midnight, null).doInBackground();
        Set<String> names = new TreeSet<String>();
        for (Station station : kept.values()) {
            names.add(station.mName);
        }
        assertEquals(new TreeSet<String>(java.util.Arrays.asList("ends on the day", "inside")), names);
    }
}
