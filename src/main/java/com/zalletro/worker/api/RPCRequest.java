/*
 * Wraps a server method call as a RequestJob. It builds a JSON-RPC style body with the method
 * name, a fixed id, and the parameters plus a fixed client_device_id. It targets the server URL
 * from preferences, or a built-in default when none is set.
 */
package com.zalletro.worker.api;

import android.util.Log;

import com.zalletro.App;
import com.zalletro.Constants;
import com.zalletro.worker.http.RequestJob;

import org.json.JSONException;
import org.json.JSONObject;

public class RPCRequest extends RequestJob {
	private static final String TAG = "RPCRequest";
	
	public RPCRequest(final String action, JSONObject params) {
		String json = null;
		
		try {
			JSONObject baseJson = new JSONObject();
			baseJson.put("method", action);
			baseJson.put("id",  1234);
			
			if (params == null) {
				params = new JSONObject();
			}
	
			// This mutates the caller's params object.
			params.put("client_device_id", "abc123");
			
			baseJson.put("params", params);
			
			json = baseJson.toString();
			
		} catch (JSONException e) {
			// If building the body fails, json stays null and is still passed to setHttpRequest.
			Log.w(TAG, "JSON exception");
		}
		
		setHttpRequest(App.preferences().getString(Constants.PREF_SERVER_URL, "https://appserver.example/SAWebService/v20/Airplayjson3.ashx"), action, json);
	}

	
	@Override
	public Object onResponse(JSONObject response) throws Exception {
		// Any "error" object makes the call fail, whatever its contents.
		JSONObject errors = response.optJSONObject("error");
		if (errors != null) {
			throw new Exception("Invalid API request");
		}
		
		// The callback's return value from the "result" field becomes the job's value. Without a
		// callback the value is null.
		return (getCallback() != null) ? getCallback().onResponseInThreadContext(response.opt("result")) : null;
	}
}
