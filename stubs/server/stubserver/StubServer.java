/*
 * Stand-in for the app's JSON-RPC server, which can't be had here: a small working replacement that
 * serves HTTPS on 127.0.0.1 with the self-signed key that build/android.sh makes (system properties
 * stub.keystore and stub.password) and answers the app's methods from a data file: users with their
 * passwords and tracks, titles, features and airplay rows whose days count back from today.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

    private final HttpsServer mServer;
    private final JSONObject mData;
    private final List<JSONObject> mRequests = new ArrayList<JSONObject>();

    /** Serves the data file on the port, or on a free one for port 0. */
    public StubServer(String dataFile, int port) throws Exception {
        mData = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));

        char[] password = System.getProperty("stub.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.createContext("/rpc", this::handle);
        mServer.start();
    }

    public String getUrl() {
        return "https://127.0.0.1:" + mServer.getAddress().getPort() + "/rpc";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The kept requestNewTrack and requestRegistration calls: method and params. */
    public synchronized List<JSONObject> getRequests() {
        return new ArrayList<JSONObject>(mRequests);
    }

    /** The title ids the user follows now. */
    public synchronized List<String> getTracks(String username) {
        List<String> ids = new ArrayList<String>();
        JSONArray tracks = findUser(username).optJSONArray("tracks");
        for (int i = 0; i < tracks.length(); i++) {
            ids.add(tracks.optString(i));
        }
        return ids;
    }

    private void handle(HttpExchange exchange) {
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject reply = new JSONObject().put("id", request.opt("id"));
            try {
                reply.put("result", call(request.getString("method"), request.getJSONObject("params")));
            } catch (IllegalArgumentException e) {
                reply.put("error", new JSONObject().put("message", e.getMessage()));
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(400, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized JSONObject call(String method, JSONObject params) throws JSONException {
        JSONObject logged = new JSONObject(params.toString());
        logged.remove("userpwd");
        System.out.println("stub server: " + method + " " + logged);

        if (method.equals("requestRegistration")) {
            return keep(method, params);
        }
        JSONObject user = findUser(params.optString("username"));
        if (user == null || !user.getString("password").equals(params.optString("userpwd"))) {
            throw new IllegalArgumentException("Invalid username or password");
        }
        JSONArray tracks = user.getJSONArray("tracks");
        JSONArray results = new JSONArray();
        JSONArray titles = mData.getJSONArray("titles");

        switch (method) {
            case "getAvailableTracksForUser":
                return new JSONObject().put("results", titlesById(tracks));

            case "getAvailableArtists":
                TreeSet<String> artists = new TreeSet<String>();
                for (int i = 0; i < titles.length(); i++) {
                    artists.add(titles.getJSONObject(i).getString("artist"));
                }
                return new JSONObject().put("results", new JSONArray(artists));

            case "getAvailableTracksForArtist":
                for (int i = 0; i < titles.length(); i++) {
                    if (titles.getJSONObject(i).getString("artist").equals(params.getString("artist_name"))) {
                        results.put(titles.getJSONObject(i));
                    }
                }
                return new JSONObject().put("results", results);

            case "searchTitlesByStartPattern":
                String pattern = params.getString("startpattern").toLowerCase();
                for (int i = 0; i < titles.length() && results.length() < params.getInt("maxnumrows"); i++) {
                    if (titles.getJSONObject(i).getString("title").toLowerCase().startsWith(pattern)) {
                        results.put(titles.getJSONObject(i));
                    }
                }
                return new JSONObject().put("results", results);

            case "getTitleDailyAirplay":
                JSONArray airplay = mData.getJSONArray("airplay");
                for (int i = 0; i < airplay.length(); i++) {
                    JSONObject row = airplay.getJSONObject(i);
                    Calendar day = Calendar.getInstance();
                    day.add(Calendar.DAY_OF_YEAR, -row.getInt("days_ago"));
                    String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
                    if (row.getString("title_id").equals(params.getString("title_id"))
                            && date.compareTo(params.getString("startdate")) >= 0) {
                        results.put(new JSONObject().put("station_desc", row.getString("station"))
                                .put("day", date).put("numplays", row.getInt("numplays")));
                    }
                }
                return new JSONObject().put("results", results);

            case "getAvailableFeatures":
                JSONArray features = mData.getJSONArray("features");
                for (int i = 0; i < features.length(); i++) {
                    JSONObject feature = new JSONObject(features.getJSONObject(i).toString());
                    feature.remove("tracks");
                    results.put(feature);
                }
                return new JSONObject().put("results", results);

            case "getFeature":
                features = mData.getJSONArray("features");
                for (int i = 0; i < features.length(); i++) {
                    if (features.getJSONObject(i).getString("feature_id").equals(params.getString("feature_id"))) {
                        results = titlesById(features.getJSONObject(i).getJSONArray("tracks"));
                    }
                }
                return new JSONObject().put("results", results);

            case "addTrackForUser":
            case "revokeTrackFromUser":
                String id = params.getString("title_id");
                int index = indexOf(tracks, id);
                boolean add = method.equals("addTrackForUser");
                if (add == (index >= 0)) {
                    return new JSONObject().put("returncode", 1)
                            .put("error", add ? "U volgt deze track al." : "U volgt deze track niet.");
                }
                if (add) {
                    tracks.put(id);
                } else {
                    tracks.remove(index);
                }
                return new JSONObject().put("returncode", 0);

            case "requestNewTrack":
                return keep(method, params);

            default:
                throw new IllegalArgumentException("Unknown method " + method);
        }
    }

    private JSONObject keep(String method, JSONObject params) throws JSONException {
        params.remove("userpwd");
        mRequests.add(new JSONObject().put("method", method).put("params", params));
        return new JSONObject();
    }

    private JSONObject findUser(String username) {
        JSONArray users = mData.optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.optJSONObject(i).optString("username").equals(username)) {
                return users.optJSONObject(i);
            }
        }
        return null;
    }

    /** The titles in the order of the ids. */
    private JSONArray titlesById(JSONArray ids) throws JSONException {
        JSONArray titles = mData.getJSONArray("titles");
        JSONArray results = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            for (int j = 0; j < titles.length(); j++) {
                if (titles.getJSONObject(j).getString("title_id").equals(ids.getString(i))) {
                    results.put(titles.getJSONObject(j));
                }
            }
        }
        return results;
    }

    private static int indexOf(JSONArray values, String value) throws JSONException {
        for (int i = 0; i < values.length(); i++) {
            if (values.getString(i).equals(value)) {
                return i;
            }
        }
        return -1;
    }
}
