/*
 * Fetches tracks from the server and stores them locally, in two variants: tracks for a named
 * artist, and tracks available to the logged-in user. Each builds a request with the login
 * session's credentials, enqueues it on the worker and returns what enqueueJob returns. Parsing
 * and database writes happen in onResponseInThreadContext inside one transaction; onFinish then
 * reports success with null to the optional callback, and onFail passes errors through.
 */
package com.zalletro.model.access;

import android.database.sqlite.SQLiteDatabase;

import com.zalletro.App;
import com.zalletro.db.table.TrackTable;
import com.zalletro.model.Track;
import com.zalletro.worker.AsyncCallback;
import com.zalletro.worker.WorkerBinding;
import com.zalletro.worker.api.RPCRequest;
import com.zalletro.worker.http.RequestCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a high level interface for fetching and utilizing models
 * related to Tracks.
 * 
 *
 */
public final class Tracks {

	private static final String TAG = "Tracks";
	
	public static TrackTable getTable() {
		return TrackTable.getInstance();
	}
	
	/**
	 * Each returned track is tagged with artistName, replacing any artist value from the JSON,
	 * before it is saved.
	 */
	public static int fetchTracksForArtist(final String artistName, WorkerBinding worker, final AsyncCallback<Void> callback) {
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("username", App.loginSession().getUsername());
			requestData.put("userpwd", App.loginSession().getPassword());
			requestData.put("artist_name", artistName);
		} catch (JSONException e) { }
		
		final RPCRequest r = new RPCRequest("getAvailableTracksForArtist", requestData);
		r.setCallback(new RequestCallback() {
			@Override
			public Object onResponseInThreadContext(Object result) throws Exception {
				JSONObject jsonRoot = (JSONObject) result;
				JSONArray tracks = jsonRoot.optJSONArray("results");
				
				SQLiteDatabase db = App.databaseHelper().getWritableDatabase();
				// One transaction per response: setTransactionSuccessful runs only after every
				// put, so a thrown exception leaves endTransaction to roll back all rows from this
				// response.
				db.beginTransaction();
				try {
					for (int i=0; i<tracks.length(); i++) {
						Track newTrack = Track.fromJSON(tracks.getJSONObject(i));
						newTrack.setArtist(artistName);
						newTrack.put(db);
					}
					
					db.setTransactionSuccessful();
				} catch (Exception e) {
					// Rollback by throwing the exception
					throw e;
				} finally {
					db.endTransaction();
				}
				
				return null;
			}
			
			@Override
			public void onFinish(Object result) {
				if (callback != null) { callback.onSuccess(null); }
			}
			
			@Override
			public void onFail(Throwable t) {
				if (callback != null) { callback.onFail(t); }
			}
		});
		
		return worker.enqueueJob(r);
	}
	
	/**
	 * Marks every returned track as owned by the user before saving it; a missing results array
	 * makes the loop throw, and nothing is committed.
	 */
	public static int fetchTracks(WorkerBinding worker, final AsyncCallback<Void> callback) {
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("username", App.loginSession().getUsername());
			requestData.put("userpwd", App.loginSession().getPassword());
		} catch (JSONException e) { }
		
		final RPCRequest r = new RPCRequest("getAvailableTracksForUser", requestData);
		r.setCallback(new RequestCallback() {
			@Override
			public Object onResponseInThreadContext(Object result) throws Exception {
				JSONObject jsonRoot = (JSONObject) result;
				JSONArray tracks = jsonRoot.optJSONArray("results");
				
				SQLiteDatabase db = App.databaseHelper().getWritableDatabase();
				db.beginTransaction();
				try {
					for (int i=0; i<tracks.length(); i++) {
						Track newTrack = Track.fromJSON(tracks.getJSONObject(i));
						// Set after fromJSON, which always leaves ownership false.
						newTrack.setUserOwned(true);
						newTrack.put(db);
					}
					db.setTransactionSuccessful();
				} catch (Exception e) {
					// Rollback by throwing the exception
					throw e;
				} finally {
					db.endTransaction();
				}
				
				return null;
			}
			
			@Override
			public void onFinish(Object result) {
				// Null because the tracks were written to the database rather than returned.
				if (callback != null) { callback.onSuccess(null); }
			}
			
			@Override
			public void onFail(Throwable t) {
				if (callback != null) { callback.onFail(t); }
			}
		});
		
		return worker.enqueueJob(r);
	}
	
	private Tracks() { }
}
