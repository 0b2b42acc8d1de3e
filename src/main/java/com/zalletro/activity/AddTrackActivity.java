/*
 * Lists artists from the local table, showing a non-cancelable spinner while Artists.fetchArtists
 * loads them through the worker binding. On success the list is re-queried and the spinner closed.
 * On failure an error dialog is shown, and its OK button closes the activity. Tapping an artist
 * opens ArtistTrackActivity with that artist's name, and an always-visible search action starts
 * the platform search.
 */
package com.zalletro.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.zalletro.R;
import com.zalletro.db.ModelCursor;
import com.zalletro.model.Artist;
import com.zalletro.model.access.Artists;
import com.zalletro.worker.AsyncCallback;

public class AddTrackActivity extends BaseListActivity<Artist> {

    private static final String TAG = "AddTrackActivity";

    private static final int MENU_SEARCH = Menu.FIRST;

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog  = new ProgressDialog(AddTrackActivity.this);
        progressDialog.setTitle(R.string.loading);
        progressDialog.setMessage("Bezig met laden ...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        // Not cancelable, so the user stays on this spinner until one of the fetch callbacks
        // dismisses it.
        progressDialog.show();

        Artists.fetchArtists(getWorkerBinding(), new AsyncCallback<Void>() {
            @Override
            public void onSuccess(Void arg) {

                // Rebuilds the cursor from the now-filled table before removing the spinner.
                notifyDataSetChanged();
                progressDialog.dismiss();
                progressDialog = null;
            }


            @Override
            public void onFail(Throwable e) {

                progressDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(AddTrackActivity.this);
                builder.setTitle(R.string.dialog_error_title);
                builder.setCancelable(true);
                builder.setMessage("Er is een fout opgetreden. Probeer het nog een keer.");
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Leaves the screen once the error is acknowledged, since no
                                // adapter was ever set and the list would stay empty.
                                AddTrackActivity.this.finish();
                            }
                        }
                );
                builder.create().show();
            }

        });

        getListView().setFastScrollEnabled(true);
    }

    @Override
    protected int getItemLayout() {

        return R.layout.single_line_item;
    }

    @Override
    protected ModelCursor<Artist> query() {

        // UPPER makes the id ordering case-insensitive, so "abba" and "ABBA" sort next to each
        // other instead of all uppercase ids coming first.
        return Artists.getTable().queryAllOrderedBy("UPPER(id) asc");
    }

    @Override
    public void onModelClick(Artist item) {

        Intent intent = new Intent(AddTrackActivity.this,
                ArtistTrackActivity.class);
        // Only the name is passed, and ArtistTrackActivity filters its tracks by it.
        intent.putExtra(ArtistTrackActivity.PARAM_ARTIST_NAME, item.getName());
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuItem menuItem = menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE,
                R.string.song_search_hint);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setIcon(android.R.drawable.ic_menu_search);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case MENU_SEARCH:
            // Returning true marks the item handled, so the superclass is not consulted.
            onSearchRequested();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
