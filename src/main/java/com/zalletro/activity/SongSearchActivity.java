/*
 * Searches tracks by title, caching server results in the local database and listing matches from
 * that database. A search intent starts searchSongs, whose callback inserts the returned tracks in
 * one transaction and then refreshes the list; query() supplies the rows, using the current query
 * as a title prefix. Tapping a row stores the track in mTrackToRequest and asks for confirmation.
 * Yes sends an add-track request for it, and no clears the selection.
 */
package com.zalletro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.zalletro.App;
import com.zalletro.R;
import com.zalletro.db.ModelCursor;
import com.zalletro.model.Track;
import com.zalletro.model.access.Tracks;
import com.zalletro.worker.api.ApiHelper;
import com.zalletro.worker.api.RPCRequest;
import com.zalletro.worker.http.RequestCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Searches tracks by title and lets the user request one of them.
 */
public class SongSearchActivity extends BaseListActivity<Track> {
    
	private static final int DIALOG_PROGRESS = 0;
	
	private static final String TAG = "SongSearchActivity";
	
	/**
	 * Prefix used by query(); set only when onCreate receives a search intent.
	 */
	private String mCurrentQuery;
	
	/**
	 * Track picked in the list, held between the tap and the user's answer in the confirmation
	 * dialog; null when no choice is pending.
	 */
	Track mTrackToRequest = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        //handle case where the search activity was popped up from the search dialog
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
        	mCurrentQuery = intent.getStringExtra(SearchManager.QUERY);
        	searchSongs(mCurrentQuery);
        }
    }
    
    /*
     * Download new songs that match the query, store them in the database and
     * then launch the query to show them in the listview
     */
    public void searchSongs(String query) {
        showDialog(DIALOG_PROGRESS);

        RPCRequest request = ApiHelper.searchTitlesByStartPattern(query, new RequestCallback() {

            @Override
            public Object onResponseInThreadContext(Object response) throws Exception {
                JSONArray results = ((JSONObject) response).optJSONArray("results");

                // Insert results into the database
                SQLiteDatabase db = App.databaseHelper().getWritableDatabase();
                // All rows are written in one transaction. If any parse or insert throws,
                // setTransactionSuccessful is skipped, and endTransaction in the finally block
                // rolls back every insert of this batch while the exception still leaves the
                // method.
                db.beginTransaction();

                try {
                    for (int i = 0; i < results.length(); ++i) {
                        JSONObject trackJson = results.getJSONObject(i);
                        Track track = Track.fromJSON(trackJson);
                        track.put(db);
                    }
                    db.setTransactionSuccessful();

                } finally {
                    db.endTransaction();
                }

                return null;
            }

            @Override
            public void onFinish(Object result) {
                // Runs after the inserts are committed, so the refreshed list can see the new
                // rows.
                notifyDataSetChanged();

                dismissDialog(DIALOG_PROGRESS);
            }

            @Override
            public void onFail(Throwable error) {
                dismissDialog(DIALOG_PROGRESS);

                showErrorDialog(error);
            }
        });

        getWorkerBinding().enqueueJob(request);
    }
    
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_PROGRESS:
                // ProgressDialog.show both creates and displays the dialog. The framework keeps
                // the returned instance for later showDialog and dismissDialog calls with this id.
                return ProgressDialog.show(this, "", getString(R.string.loading), true);
                
            default:
                return null;
        }
    }

    protected void onTrackRequestConfirmed() {
        Log.i(TAG, "Confirmed track request");

        showDialog(DIALOG_PROGRESS);

        RPCRequest request = ApiHelper.addTrackForUser(mTrackToRequest, new RequestCallback() {
        	
            @Override
            public Object onResponseInThreadContext(Object response) throws Exception {
                JSONObject res = (JSONObject) response;
                Log.d(TAG, res.toString());

                // A positive returncode is treated as an error, and an Exception carrying the
                // server's error text is thrown. A missing returncode reads as 0 through optInt
                // and counts as success.
                if (res.optInt("returncode") > 0) {
                    throw new Exception(res.optString("error"));
                }

                return response;
            }

            @Override
            public void onFinish(Object result) {
            	dismissDialog(DIALOG_PROGRESS);
            }

            @Override
            public void onFail(Throwable error) {
                Log.i(TAG, "Request failed");

                dismissDialog(DIALOG_PROGRESS);

                showErrorDialog(error);
            }
        });

        getWorkerBinding().enqueueJob(request);

        // Cleared right after enqueuing. The request already received the track object, so this
        // only resets the pending choice.
        mTrackToRequest = null;
    }

    /**
     * Binds the lowercased query plus % as a LIKE prefix. For example, "Hel" becomes "hel%", which
     * SQLite's LIKE, case-insensitive for ASCII letters, also matches against "Hello". Rows come
     * back sorted by title ascending.
     */
    @Override
    protected ModelCursor<Track> query() {
        //search the database for titles starting with the query
        return Tracks.getTable().query("title LIKE ?", new String[] {mCurrentQuery.toLowerCase() + "%"}, "title asc");
    }

    @Override
    public void onModelClick(Track track) {
    	mTrackToRequest = track;
        showConfirmDialog();
    }
    
    /**
     * Built and shown directly rather than through showDialog, so each tap creates a fresh dialog
     * and the framework does not keep it.
     */
    void showConfirmDialog() {
    	new AlertDialog.Builder(this)
	    	.setMessage(R.string.confirm_track_request)
	        .setCancelable(false)
	        .setPositiveButton(R.string.yes_button_title, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	             	dialog.dismiss();
	             	onTrackRequestConfirmed();                               
	            }
	        })
	        .setNegativeButton(R.string.no_button_title, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	// Declining drops the pending choice, so no stale track is left for a later
	            	// confirmation.
	            	mTrackToRequest = null;
	            	dialog.dismiss();
	            }
	        }).show();
    }
    
    @Override
    protected int getItemLayout() {
        return R.layout.track_item;
    }
}
