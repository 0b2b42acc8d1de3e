/*
 * Covers the tracks screen, feature lists, the per-track statistics screen, the sectioned list
 * adapter and the database upgrade. The helpers fake a long-press context menu, read texts by view
 * id, check whether a track row is stored as user-owned, and read the first chart series and the
 * station totals. Most tests start from Host's logged-in tracks screen. Its six rows are two
 * features, the Tracks header and three tracks. The tests check both the screen and the ids the
 * stub server holds.
 */
package com.zalletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalletro.activity.FeatureListActivity;
import com.zalletro.activity.TrackStatsActivity;
import com.zalletro.activity.TracksActivity;
import com.zalletro.activity.adapter.SectionedListAdapter;
import com.zalletro.db.DatabaseHelper;
import com.zalletro.db.ModelCursor;
import com.zalletro.model.Artist;
import com.zalletro.model.SerializableJSONArray;
import com.zalletro.model.StationStats;
import com.zalletro.model.Track;
import com.zalletro.model.access.Tracks;
import com.zalletro.worker.api.ApiHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TracksTest extends Host {

    /** Long-presses the row and picks the context menu item, as the user does. */
    private static void longPress(ListView list, int position, String item) throws Exception {
        // populateItems makes the list's rows exist as child views. The child index is the
        // position minus the first visible position, because getChildAt counts only rows on
        // screen.
        shadowOf(list).populateItems();
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        // The context menu shows as an alert dialog; its first item must carry the expected label,
        // and that item is clicked.
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(item, items.getItemAtPosition(0).toString());
        items.performItemClick(null, 0, 0);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean stored(String id) {
        // A track counts as stored only when its row with that id is marked as user-owned; the
        // cursor is closed after counting.
        ModelCursor<Track> cursor = Tracks.getTable().query("id = ? and user_owned = 1", new String[] {id}, null);
        boolean stored = cursor.getCount() > 0;
        cursor.close();
        return stored;
    }

    private static XYSeries chart(TrackStatsActivity stats) {
        return ((GraphicalView) ((ViewGroup) stats.findViewById(R.id.graphContainer)).getChildAt(0))
                .getDataset().getSeriesAt(0);
    }

    private static String stations(ListView list) {
        List<String> stations = new ArrayList<String>();
        // Starts at row 1, because the station rows begin there; each of them is cast to
        // StationStats.
        for (int i = 1; i < list.getCount(); i++) {
            StationStats stats = (StationStats) list.getItemAtPosition(i);
            stations.add(stats.getStationName() + " " + stats.getPlayCount());
        }
        return stations.toString();
    }

    private ActivityController<TrackStatsActivity> statsOf(TracksActivity tracks, int position) throws Exception {
        tap(tracks.getListView(), position);
        ActivityController<TrackStatsActivity> stats = nextController(tracks, TrackStatsActivity.class);
        // The wait needs more than one row, since station data starts at row 1.
        waitFor(() -> ((ListView) stats.get().findViewById(R.id.list_view)).getCount() > 1);
        return stats;
    }

    @Test
    public void theTracksScreenShowsFeaturesThenTracksByTitle() throws Exception {
        TracksActivity tracks = tracksScreen();
        ListView list = tracks.getListView();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            rows.add(row instanceof Track ? ((Track) row).getTitle() : row.toString());
        }
        // Features come first, then the Tracks header, then the tracks.
        assertEquals("[Top 3 van de week, Nieuw, Tracks, Avondlicht, Noorderlicht, Zomerregen]", rows.toString());
        tap(list, 1);
        assertEquals(FeatureListActivity.class.getName(),
                shadowOf(tracks).getNextStartedActivity().getComponent().getClassName());
        // Row 4 is the second track, whose id is 1005 in the stub data.
        tap(list, 4);
        Intent stats = shadowOf(tracks).getNextStartedActivity();
        assertEquals(TrackStatsActivity.class.getName(), stats.getComponent().getClassName());
        assertEquals("1005", ((Track) stats.getParcelableExtra(TrackStatsActivity.PARAM_TRACK)).getId());
    }

    @Test
    public void deletingFromTheListRemovesTheRow() throws Exception {
        TracksActivity tracks = tracksScreen();
        // Row 3 is the first track. Deleting it drops the list to five rows and removes id 1002
        // from both the server and the local table.
        longPress(tracks.getListView(), 3, "Delete");
        waitFor(() -> tracks.getListView().getCount() == 5);
        assertEquals("[1001, 1005]", server.getTracks("demo").toString());
        assertFalse(stored("1002"));
    }

    @Test
    public void aRefusedDeleteShowsItsErrorAndKeepsTheRow() throws Exception {
        TracksActivity tracks = tracksScreen();
        // Revoking the track directly on the server first makes the later delete from the list be
        // refused while the row is still shown.
        ApiHelper.revokeTrackFromUser((Track) tracks.getListView().getItemAtPosition(3), null).run();
        longPress(tracks.getListView(), 3, "Delete");
        dialogSaying("U volgt deze track niet.");
        assertEquals(6, tracks.getListView().getCount());
        assertTrue(stored("1002"));
    }

    @Test
    public void aFeatureListsItsTracksNumbered() throws Exception {
        TracksActivity tracks = tracksScreen();
        tap(tracks.getListView(), 0);
        FeatureListActivity feature = next(tracks, FeatureListActivity.class);
        assertEquals("Top 3 van de week", feature.getTitle().toString());
        assertEquals("De meest gedraaide tracks van deze week.", text(feature.getWindow().getDecorView(), R.id.feature_desc));
        ListView list = feature.getListView();
        // The feature holds three tracks; getView on the last row shows its number, 3, next to its
        // title and artist.
        waitFor(() -> list.getCount() == 3);
        View last = list.getAdapter().getView(2, null, list);
        assertEquals("3 Noorderlicht Ruben Kade",
                text(last, R.id.track_number) + " " + text(last, R.id.track_title) + " " + text(last, R.id.track_artist));
        tap(list, 0);
        TrackStatsActivity stats = next(feature, TrackStatsActivity.class);
        assertEquals("Zeewind", text(stats.getWindow().getDecorView(), R.id.trackTitle));
        RoboMenu menu = new RoboMenu(stats);
        // An empty menu means the stats screen opened from a feature offers no delete.
        stats.onCreateOptionsMenu(menu);
        assertEquals(0, menu.size());
    }

    @Test
    public void theStatsScreenShowsTheAirplayPerStation() throws Exception {
        // Row 5 is the third track; its three stations are expected in descending play count.
        ActivityController<TrackStatsActivity> controller = statsOf(tracksScreen(), 5);
        TrackStatsActivity stats = controller.get();
        View screen = stats.getWindow().getDecorView();
        assertEquals("Zomerregen De Lantaarns", text(screen, R.id.trackTitle) + " " + text(screen, R.id.artistName));
        ListView list = (ListView) stats.findViewById(R.id.list_view);
        assertEquals("[Radio Noord 7, Kustzender 6, Stadsradio 3]", stations(list));
        XYSeries chart = chart(stats);
        // The chart has 14 points, one per day, and the last point holds 4 plays.
        assertEquals(14, chart.getItemCount());
        assertEquals(4, chart.getY(13), 0);

        // Tapping a station row opens a second stats screen limited to that station, with no menu.
        tap(list, 1);
        TrackStatsActivity station = next(stats, TrackStatsActivity.class);
        assertEquals("[Radio Noord 7]", stations((ListView) station.findViewById(R.id.list_view)));
        assertEquals(3, chart(station).getY(12), 0);
        RoboMenu menu = new RoboMenu(station);
        station.onCreateOptionsMenu(menu);
        assertEquals(0, menu.size());

        // Back from the station, the screen resumes and fetches again, and still shows one chart.
        controller.pause().stop().restart().resume();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, ((ViewGroup) stats.findViewById(R.id.graphContainer)).getChildCount());
    }

    @Test
    public void deletingFromTheStatsScreenClosesIt() throws Exception {
        TrackStatsActivity stats = statsOf(tracksScreen(), 5).get();
        // The menu delete asks first. After yes, the screen finishes and the server keeps only
        // 1002 and 1005.
        clickMenu(stats, "Verwijderen");
        dialogSaying("Wilt u deze track verwijderen?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(stats::isFinishing);
        assertEquals("[1002, 1005]", server.getTracks("demo").toString());
        assertFalse(stored("1001"));
    }

    @Test
    public void aRefusedDeleteFromTheStatsScreenShowsItsError() throws Exception {
        TracksActivity tracks = tracksScreen();
        // Position 5 is id 1001. It is revoked on the server beforehand, so the delete from the
        // stats screen is refused and the screen stays open.
        ApiHelper.revokeTrackFromUser((Track) tracks.getListView().getItemAtPosition(5), null).run();
        TrackStatsActivity stats = statsOf(tracks, 5).get();
        clickMenu(stats, "Verwijderen");
        dialogSaying("Wilt u deze track verwijderen?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialogSaying("U volgt deze track niet.");
        assertFalse(stats.isFinishing());
    }

    @Test
    public void theChartAndStationTotalsCountTheDaysAndTheStationFilter() throws Exception {
        JSONArray rows = new JSONArray();
        // Each entry is a station, a number of days before today, and a play count. The totals are
        // A = 2+3+4+1 = 10 and B = 5+6 = 11; these include today's play and the undated row.
        Object[][] plays = {{"A", 1, 2}, {"A", 1, 3}, {"B", 1, 5}, {"A", 0, 4}, {"A", 14, 1}};
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (Object[] play : plays) {
            Calendar day = Calendar.getInstance();
            // Each day is counted back from today and formatted as year-month-day, the form the
            // stats rows carry.
            day.add(Calendar.DAY_OF_YEAR, -(Integer) play[1]);
            rows.put(new JSONObject().put("station_desc", play[0]).put("day", format.format(day.getTime()))
                    .put("numplays", play[2]));
        }
        // This row has no day, so it counts only toward B's total.
        rows.put(new JSONObject().put("station_desc", "B").put("numplays", 6));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrackStatsActivity.class)
                .putExtra(TrackStatsActivity.PARAM_TRACK, Track.fromJSON(new JSONObject().put("title_id", "1")))
                .putExtra(TrackStatsActivity.PARAM_STATS_DATA, new SerializableJSONArray(rows));
        TrackStatsActivity all = Robolectric.buildActivity(TrackStatsActivity.class, intent).setup().get();
        assertEquals("[B 11, A 10]", stations((ListView) all.findViewById(R.id.list_view)));
        XYSeries chart = chart(all);
        // 14 days up to yesterday; today's plays and undated ones count for their stations only.
        assertEquals(14, chart.getItemCount());
        // Point 13 is yesterday, where 2+3 from A and 5 from B make 10; point 0 is 14 days ago and
        // holds A's single play.
        assertEquals("1.0 10.0", chart.getY(0) + " " + chart.getY(13));

        // With a station name set, only A's rows count, so the total is 10 and yesterday's point
        // drops to 2+3 = 5.
        intent.putExtra(TrackStatsActivity.PARAM_STATION_NAME, "A");
        TrackStatsActivity a = Robolectric.buildActivity(TrackStatsActivity.class, intent).setup().get();
        assertEquals("[A 10]", stations((ListView) a.findViewById(R.id.list_view)));
        assertEquals(5, chart(a).getY(13), 0);
    }

    @Test
    public void theSectionsMapItemsAndViewTypesWithTheFirstHeaderHidden() {
        SectionedListAdapter adapter = new SectionedListAdapter(RuntimeEnvironment.getApplication());
        // hideFirstHeader drops the first section's header. The items 3 + 2 plus one visible
        // header give six positions.
        adapter.hideFirstHeader = true;
        adapter.addSection("Lijsten", new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
                R.layout.feature_item, R.id.textView, new String[] {"f1", "f2", "f3"}));
        adapter.addSection("Tracks", new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
                R.layout.feature_item, R.id.textView, new String[] {"t1", "t2"}));
        assertEquals(6, adapter.getCount());
        // Three view types: 0 for headers, then one type per section, 1 and 2.
        assertEquals(3, adapter.getViewTypeCount());
        // Position 3 is the Tracks header, whose item is its title. Position 6 is past the end and
        // gives null with type -1.
        String[] items = {"f1", "f2", "f3", "Tracks", "t1", "t2", null};
        int[] types = {1, 1, 1, 0, 2, 2, -1};
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], adapter.getItem(i));
            assertEquals(types[i], adapter.getItemViewType(i));
        }
        // Header rows cannot be selected.
        assertFalse(adapter.isEnabled(3));
        assertEquals("Tracks", ((TextView) adapter.getView(3, null, null)).getText().toString());
    }

    @Test
    public void anUpgradeRecreatesOnlyTheTableWhoseVersionChanged() {
        DatabaseHelper helper = App.databaseHelper();
        SQLiteDatabase db = helper.getWritableDatabase();
        // One row is put into each of Artist and Track before the upgrade.
        new Artist("Mila Verbeek").put(db);
        Track.fromJSON(new JSONObject()).put(db);
        // Lowering Track's stored version makes it differ from the version in the code, so the
        // upgrade recreates only Track and empties it; Artist keeps its row.
        db.execSQL("UPDATE DbTableMeta SET version = ? WHERE name = ?", new Object[] {1, "Track"});
        helper.onUpgrade(db, 4, 5);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "Artist"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "Track"));
        // Afterwards the meta table holds Track's current version, 3, and still has exactly two
        // rows.
        assertEquals("3", DatabaseUtils.stringForQuery(db, "SELECT version FROM DbTableMeta WHERE name = ?",
                new String[] {"Track"}));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "DbTableMeta"));
    }
}
