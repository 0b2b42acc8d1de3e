/*
 * Fetches the artist list from the server and stores it locally. fetchArtists builds a request
 * carrying the login session's username and password, attaches a callback and enqueues it on the
 * given worker, returning what enqueueJob returns. The response is parsed and written to the
 * database in onResponseInThreadContext; only after that does onFinish notify the optional caller
 * callback, while failures go to onFail.
 */
package com.zalletro.model.access;

import android.database.sqlite.SQLiteDatabase;

import com.zalletro.App;
import com.zalletro.db.table.ArtistTable;
import com.zalletro.model.Artist;
import com.zalletro.worker.AsyncCallback;
import com.zalletro.worker.WorkerBinding;
import com.zalletro.worker.api.RPCRequest;
import com.zalletro.worker.http.RequestCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a high level interface for fetching and utilizing models
 * related to Artists.
 * 
 *
 */
public final class Artists {

	private static final String TAG = "Artists";
	
	public static ArtistTable getTable() {
		return ArtistTable.getInstance();
	}
	
	public static int fetchArtists(WorkerBinding worker, final AsyncCallback<Void> callback) {
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("username", App.loginSession().getUsername());
			requestData.put("userpwd", App.loginSession().getPassword());
		} catch (JSONException e) { }
		
		final RPCRequest r = new RPCRequest("getAvailableArtists", requestData);
		r.setCallback(new RequestCallback() {
			@Override
			public Object onResponseInThreadContext(Object result) throws Exception {
				JSONObject jsonRoot = (JSONObject) result;
				// optJSONArray returns null when results is absent, so the length call below then
				// throws inside the transaction.
				JSONArray artists = jsonRoot.optJSONArray("results");
				
				SQLiteDatabase db = App.databaseHelper().getWritableDatabase();
				// All artists go in one transaction: setTransactionSuccessful runs only after
				// every put, and a thrown exception skips it so endTransaction rolls back, leaving
				// no partial list.
				db.beginTransaction();
				try {
					for (int i=0; i<artists.length(); i++) {
						String artistName = artists.getString(i);
						Artist newArtist = new Artist(artistName);
						newArtist.put(db);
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
				// The caller gets null because the data now lives in the database, not in the
				// result.
				if (callback != null) { callback.onSuccess(null); }
			}
			
			@Override
			public void onFail(Throwable t) {
				if (callback != null) { callback.onFail(t); }
			}
		});
		
		return worker.enqueueJob(r);
	}
}
