/*
 * Loads the tracks of one feature from the server without storing them. getFeatureTracks sends the
 * login credentials and the feature's id, parses the results array on the worker's side into a
 * Track array in server order, and hands that array to the callback in onFinish.
 */
package com.zalletro.model.access;

import android.util.Log;

import com.zalletro.App;
import com.zalletro.model.Feature;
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
 * related to Features.
 * 
 *
 */
public final class Features {
	private static final String TAG = "Features";
	
	public static int getFeatureTracks(Feature feature, WorkerBinding worker, final AsyncCallback<Track[]> callback) {
		Log.i(TAG, "Loading tracks for feature with id: " + feature.getId());
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("username", App.loginSession().getUsername());
			requestData.put("userpwd", App.loginSession().getPassword());
			requestData.put("feature_id", feature.getId());
		} catch (JSONException e) { }
		
		
		final RPCRequest r = new RPCRequest("getFeature", requestData);
		r.setCallback(new RequestCallback() {
			@Override public Object onResponseInThreadContext(Object result) throws Exception {
				JSONObject jsonRoot = (JSONObject) result;
				JSONArray featureData = jsonRoot.optJSONArray("results");

				// Sized to the results count, so the loop fills every slot; an empty results array
				// gives an empty Track array.
				Track[] ret = new Track[featureData.length()];
				Log.i(TAG, "Number of tracks in feature: " + featureData.length());
				for (int i=0; i<featureData.length(); i++) {
					ret[i] = Track.fromJSON(featureData.getJSONObject(i));
				}
				return ret;
			}
			
			@Override public void onFinish(Object result) {
				// Any result other than a Track array ends here without calling the callback.
				if (!(result instanceof Track[])) { return; }				
				callback.onSuccess((Track[])result);
			}
			
			@Override public void onFail(Throwable t) {
				Log.w(TAG, "Failed to load features");
				callback.onFail(t);
			}
		});
		
		return worker.enqueueJob(r);
	}
	
	/**
	 * Static helpers only, so no instances are made.
	 */
	private Features() { }
}
