// Stand-in for the ACIS web service (StnMeta, StnData) and the Places text search, which these
// machines cannot reach: one HTTP server on 127.0.0.1 over the data files in stubs/data, computing
// every answer from the request and the data. start() points AcisClient and GoogleClient at it
// through the system properties "acis.url" and "places.url".
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServers {
    /* The value columns of observations.csv */
    private static final List<String> ELEMS = Arrays.asList("maxt", "mint", "pcpn", "snow", "snwd");

    /* uid -> name, state, lat, lon */
    private final Map<Integer, String[]> mStations = new LinkedHashMap<Integer, String[]>();
    /* uid -> date -> values in ELEMS order */
    private final Map<Integer, TreeMap<LocalDate, String[]>> mObservations = new HashMap<Integer, TreeMap<LocalDate, String[]>>();
    /* "city, state" in lower case -> lat, lng */
    private final Map<String, String[]> mPlaces = new HashMap<String, String[]>();

    /** Starts the server once per JVM and points the clients at it. */
    public static synchronized void start() throws IOException {
        if (System.getProperty("acis.url") != null) {
            return;
        }
        final StandInServers data = new StandInServers();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/acis/StnMeta", exchange -> data.answer(exchange, "params", data::stnMeta));
        server.createContext("/acis/StnData", exchange -> data.answer(exchange, "params", data::stnData));
        server.createContext("/places", exchange -> data.answer(exchange, "query", data::places));
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("acis.url", base + "/acis/");
        System.setProperty("places.url", base + "/places/json");
    }

    private StandInServers() throws IOException {
        for (String[] row : rows("stations.csv")) {
            mStations.put(Integer.parseInt(row[0]), Arrays.copyOfRange(row, 1, 5));
        }
        for (String[] row : rows("observations.csv")) {
            mObservations.computeIfAbsent(Integer.parseInt(row[0]), uid -> new TreeMap<LocalDate, String[]>())
                    .put(LocalDate.parse(row[1]), Arrays.copyOfRange(row, 2, 7));
        }
        for (String[] row : rows("places.csv")) {
            mPlaces.put((row[0] + ", " + row[1]).toLowerCase(Locale.US), new String[] {row[2], row[3]});
        }
    }

    private static List<String[]> rows(String file) throws IOException {
        return Files.readAllLines(Paths.get("stubs", "data", file)).stream()
                .filter(line -> !line.startsWith("#") && !line.isEmpty())
                .map(line -> line.split(","))
                .collect(java.util.stream.Collectors.toList());
    }

    private interface Answer {
        JSONObject compute(String request) throws JSONException;
    }

    private void answer(HttpExchange exchange, String parameter, Answer answer) throws IOException {
        String request = "";
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            if (pair.startsWith(parameter + "=")) {
                request = URLDecoder.decode(pair.substring(parameter.length() + 1), "UTF-8");
            }
        }
        int status = 200;
        String body;
        try {
            body = answer.compute(request).toString();
        } catch (JSONException | RuntimeException e) {
            status = 400;
            body = "{\"error\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Stations in the box "west,south,east,north", with each element's valid date range. */
    private JSONObject stnMeta(String request) throws JSONException {
        // The response fields are fixed to name, state, ll, uid and valid_daterange, and any
        // "meta" parameter is ignored, while ACIS returns the fields that parameter lists.
        JSONObject params = new JSONObject(request);
        String[] box = params.getString("bbox").split(",");
        double west = Double.parseDouble(box[0]), south = Double.parseDouble(box[1]);
        double east = Double.parseDouble(box[2]), north = Double.parseDouble(box[3]);
        JSONArray meta = new JSONArray();
        for (Map.Entry<Integer, String[]> station : mStations.entrySet()) {
            double lat = Double.parseDouble(station.getValue()[2]);
            double lon = Double.parseDouble(station.getValue()[3]);
            if (lat < south || lat > north || lon < west || lon > east) {
                continue;
            }
            JSONArray ranges = new JSONArray();
            for (String elem : params.getString("elems").split(",")) {
                ranges.put(validRange(station.getKey(), ELEMS.indexOf(elem.trim())));
            }
            meta.put(new JSONObject()
                    .put("name", station.getValue()[0])
                    .put("state", station.getValue()[1])
                    .put("ll", new JSONArray().put(lon).put(lat))
                    .put("uid", station.getKey())
                    .put("valid_daterange", ranges));
        }
        return new JSONObject().put("meta", meta);
    }

    /** The station's observations by date; none for a station without data. */
    private TreeMap<LocalDate, String[]> days(int uid) {
        return mObservations.getOrDefault(uid, new TreeMap<LocalDate, String[]>());
    }

    /** The first and last dates with a value of the element, or [] when there is none. */
    private JSONArray validRange(int uid, int column) {
        JSONArray range = new JSONArray();
        LocalDate first = null, last = null;
        for (Map.Entry<LocalDate, String[]> day : days(uid).entrySet()) {
            if (column >= 0 && !day.getValue()[column].equals("M")) {
                first = first == null ? day.getKey() : first;
                last = day.getKey();
            }
        }
        if (first != null) {
            range.put(first.toString()).put(last.toString());
        }
        return range;
    }

    /** One row a day for "date", or for each day from "sdate" to "edate": the date, then each element. */
    private JSONObject stnData(String request) throws JSONException {
        JSONObject params = new JSONObject(request);
        int uid = params.getInt("uid");
        LocalDate from = date(params.has("date") ? params.getString("date") : params.getString("sdate"));
        LocalDate to = date(params.has("date") ? params.getString("date") : params.getString("edate"));
        JSONArray elems = params.getJSONArray("elems");
        JSONArray data = new JSONArray();
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            JSONArray row = new JSONArray().put(day.toString());
            for (int i = 0; i < elems.length(); i++) {
                JSONObject elem = elems.getJSONObject(i);
                String name = elem.getString("name");
                row.put(elem.optInt("normal") == 1 ? normal(uid, day, name) : value(uid, day, name));
            }
            data.put(row);
        }
        return new JSONObject().put("data", data);
    }

    /** Dates arrive unpadded, like 2014-3-5. */
    private static LocalDate date(String text) {
        // Only hyphenated year-month-day is read here; ACIS also takes forms such as "por" or
        // YYYYMMDD, which throw in this stub and come back as a 400.
        String[] parts = text.split("-");
        return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    /** The day's value as the data holds it ("T" kept), avgt as the mean of maxt and mint, else "M". */
    private String value(int uid, LocalDate day, String name) {
        String[] values = days(uid).get(day);
        if (values == null) {
            return "M";
        } else if (name.equals("avgt")) {
            return values[0].equals("M") || values[1].equals("M") ? "M"
                    : format((Double.parseDouble(values[0]) + Double.parseDouble(values[1])) / 2);
        }
        int column = ELEMS.indexOf(name);
        return column < 0 ? "M" : values[column];
    }

    /** The mean of the element on this calendar day over all the years in the data, or "M". */
    private String normal(int uid, LocalDate day, String name) {
        // Normals here are averaged over whichever years the data file holds for this calendar
        // day, while ACIS's normal option returns the station's published climate normals.
        double sum = 0;
        int count = 0;
        for (LocalDate other : days(uid).keySet()) {
            if (other.getMonth() != day.getMonth() || other.getDayOfMonth() != day.getDayOfMonth()) {
                continue;
            }
            String value = value(uid, other, name);
            if (!value.equals("M") && !value.equals("T")) {
                sum += Double.parseDouble(value);
                count++;
            }
        }
        return count == 0 ? "M" : format(sum / count);
    }

    private static String format(double value) {
        return String.format(Locale.US, "%.1f", value);
    }

    /** The query "city, state" looked up in the gazetteer; no results when it is absent. */
    private JSONObject places(String query) throws JSONException {
        // Any API key or other parameter is ignored, while the Places service answers
        // REQUEST_DENIED to a request without a valid key; a result here carries only
        // geometry.location, with no name, address or place id.
        String[] place = mPlaces.get(query.trim().toLowerCase(Locale.US));
        JSONArray results = new JSONArray();
        if (place != null) {
            results.put(new JSONObject().put("geometry", new JSONObject()
                    .put("location", new JSONObject()
                            .put("lat", Double.parseDouble(place[0]))
                            .put("lng", Double.parseDouble(place[1])))));
        }
        return new JSONObject().put("status", place == null ? "ZERO_RESULTS" : "OK").put("results", results);
    }
}
