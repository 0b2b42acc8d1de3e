/*
 * Runs the add-track flows end to end against the stub server: picking an artist and then one of
 * their tracks, declining and then meeting a server refusal, a failed artist fetch, title search,
 * and requesting a track that is not listed. Each test starts from the logged-in tracks screen
 * that Host builds and walks the screens the app starts. It checks the rows shown and the track
 * ids the server holds for the demo user.
 */
package com.zalletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.zalletro.activity.AddTrackActivity;
import com.zalletro.activity.ArtistTrackActivity;
import com.zalletro.activity.RequestTrackActivity;
import com.zalletro.activity.SongSearchActivity;
import com.zalletro.activity.TracksActivity;
import com.zalletro.model.Artist;
import com.zalletro.model.Track;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AddTrackTest extends Host {

    /**
     * Rows are either tracks or artists; any other row type would fail the Artist cast.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            rows.add(row instanceof Track ? ((Track) row).getTitle() : ((Artist) row).getName());
        }
        return rows;
    }

    /**
     * Opens the artist list through the tracks screen's menu and builds the activity that the menu
     * starts.
     */
    private static AddTrackActivity artistsScreen(TracksActivity tracks) throws Exception {
        clickMenu(tracks, "Track toevoegen");
        return next(tracks, AddTrackActivity.class);
    }

    /**
     * Presses the given button on the add confirmation and waits until the dialog has closed, so
     * the next step does not act while it is still up.
     */
    private static void confirm(int button) throws Exception {
        AlertDialog dialog = dialogSaying("Wilt u deze track toevoegen?");
        dialog.getButton(button).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void addingATrackByArtist() throws Exception {
        TracksActivity tracks = tracksScreen();
        AddTrackActivity add = artistsScreen(tracks);
        // The stub data has four artists; the check that follows shows that no error dialog was
        // left open while they loaded.
        waitFor(() -> add.getListView().getCount() == 4);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("[De Lantaarns, Mila Verbeek, noorderzon, Ruben Kade]", rows(add.getListView()).toString());
        // Row 1 is the second artist in the list above, and that artist's name becomes the next
        // screen's title.
        tap(add.getListView(), 1);
        ArtistTrackActivity artist = next(add, ArtistTrackActivity.class);
        assertEquals("Mila Verbeek", artist.getTitle().toString());
        waitFor(() -> artist.getListView().getCount() == 2);
        assertEquals("[Zeewind, Zilverstad]", rows(artist.getListView()).toString());
        tap(artist.getListView(), 0);
        confirm(AlertDialog.BUTTON_POSITIVE);
        // The add is sent in the background, so the test polls the server's list until the new id
        // appears.
        waitFor(() -> server.getTracks("demo").contains("1003"));

        // Resuming the tracks screen makes it fetch again; it had six rows before, and the added
        // track makes seven.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(tracks);
        waitFor(() -> tracks.getListView().getCount() == 7);
    }

    @Test
    public void noSendsNothingAndARefusalShowsItsError() throws Exception {
        AddTrackActivity add = artistsScreen(tracksScreen());
        waitFor(() -> add.getListView().getCount() == 4);
        tap(add.getListView(), 0);
        ArtistTrackActivity artist = next(add, ArtistTrackActivity.class);
        waitFor(() -> artist.getListView().getCount() == 2);
        tap(artist.getListView(), 1);
        // Declining sends nothing. Tapping the same row again and accepting is refused because the
        // track is already followed, so the server keeps its three starting ids.
        confirm(AlertDialog.BUTTON_NEGATIVE);
        tap(artist.getListView(), 1);
        confirm(AlertDialog.BUTTON_POSITIVE);
        dialogSaying("U volgt deze track al.");
        assertEquals("[1002, 1001, 1005]", server.getTracks("demo").toString());
    }

    @Test
    public void aFailedArtistsFetchClosesTheScreen() throws Exception {
        TracksActivity tracks = tracksScreen();
        // Pointing the server URL at a path the stub does not serve makes the artist fetch fail.
        App.preferences().edit().putString(Constants.PREF_SERVER_URL, server.getUrl().replace("/rpc", "/elders")).commit();
        AddTrackActivity add = artistsScreen(tracks);
        dialogSaying("Er is een fout opgetreden. Probeer het nog een keer.")
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Acknowledging the error closes the screen instead of leaving it with an empty list.
        waitFor(add::isFinishing);
    }

    @Test
    public void searchingTitlesAndAddingOne() throws Exception {
        AddTrackActivity add = artistsScreen(tracksScreen());
        clickMenu(add, "Zoek een titel");
        // The system's search hands the query to the activity that the manifest names as searchable.
        String searchable = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(add, AddTrackActivity.class), PackageManager.GET_META_DATA)
                .metaData.getString("android.app.default_searchable");
        // The intent targets the searchable activity named in the manifest metadata; that value is
        // appended to the package name to form the class name.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Z")
                .setClassName(add, add.getPackageName() + searchable);
        SongSearchActivity songs = Robolectric.buildActivity(SongSearchActivity.class, search).setup().get();
        // The query Z matches three titles, whatever the artist.
        waitFor(() -> songs.getListView().getCount() == 3);
        assertEquals("[Zeewind, Zilverstad, Zomerregen]", rows(songs.getListView()).toString());
        tap(songs.getListView(), 1);
        confirm(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> server.getTracks("demo").contains("1004"));
    }

    @Test
    public void requestingANewTrack() throws Exception {
        TracksActivity tracks = tracksScreen();
        clickMenu(tracks, "Track aanvragen");
        RequestTrackActivity request = next(tracks, RequestTrackActivity.class);
        type(request, R.id.trackTitle, "Winterzon");
        type(request, R.id.artistName, "Mila Verbeek");
        click(request, "Versturen");
        dialogSaying(request.getString(R.string.request_confirmed)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(request::isFinishing);
        // The request is the first one the stub recorded, and its method and both parameters are
        // checked as one string.
        JSONObject sent = server.getRequests().get(0);
        assertEquals("requestNewTrack Winterzon Mila Verbeek", sent.getString("method") + " "
                + sent.getJSONObject("params").getString("tracktitle") + " "
                + sent.getJSONObject("params").getString("trackartist"));
    }
}
