/*
 * Boots the main activity under Robolectric after Host.prepare has set up the app, then waits
 * until a station is known and either the data layout or the missing-data layout shows. It then
 * prints the station, the date, each weather row (or "missing" when that row's layout is hidden)
 * and every drawer row to standard output. It asserts nothing.
 */
package edu.illinois.isws.mrcc.mrcc;

import static edu.illinois.isws.mrcc.mrcc.Host.drawerRows;
import static edu.illinois.isws.mrcc.mrcc.Host.shown;
import static edu.illinois.isws.mrcc.mrcc.Host.text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a device would, under Robolectric, with the stand-in servers and a location fix
 * in Champaign, IL, and prints the main screen: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MRCCApplication application = Host.prepare();
        MRCCActivity activity = Robolectric.buildActivity(MRCCActivity.class).setup().get();
        // Reading the views before either layout shows would print a screen that is still loading.
        // The station check keeps the wait going until getStation returns one too.
        Host.waitFor(() -> application.getStation() != null
                && (shown(activity, R.id.data_root) || shown(activity, R.id.missing_layout)));
        StringBuilder screen = new StringBuilder("\n=== main screen ===\n");
        screen.append("station: ").append(text(activity, R.id.station_name)).append('\n');
        screen.append("date:    ").append(text(activity, R.id.date_text)).append('\n');
        if (shown(activity, R.id.data_root)) {
            screen.append(text(activity, R.id.title)).append('\n');
            // Each pair is a row's layout, whose visibility chooses between the value and
            // "missing", and the text view that holds the value. names[i] labels rows[i], so both
            // arrays must keep the same order and length.
            int[][] rows = {{R.id.max_temp_layout, R.id.max_temp}, {R.id.min_temp_layout, R.id.min_temp},
                    {R.id.avg_temp_layout, R.id.avg_temp}, {R.id.precip_layout, R.id.precip},
                    {R.id.snow_layout, R.id.snow}, {R.id.snwd_layout, R.id.snwd}};
            String[] names = {"max", "min", "avg", "precip", "snow", "snow depth"};
            for (int i = 0; i < rows.length; i++) {
                screen.append("  ").append(names[i]).append(": ")
                        .append(shown(activity, rows[i][0]) ? text(activity, rows[i][1]) : "missing").append('\n');
            }
        } else {
            screen.append(text(activity, R.id.missing_station_name)).append(": no data for this day\n");
        }
        screen.append("drawer:\n");
        for (String row : drawerRows(activity)) {
            screen.append("  ").append(row).append('\n');
        }
        System.out.println(screen);
    }
}
