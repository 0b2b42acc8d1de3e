/*
 * Static factories that build RPCRequest jobs for named server methods. Each one fills a
 * JSONObject with parameters, and all except requestRegistration include the username and password
 * from App.loginSession(). It then wraps the parameters in an RPCRequest under the method name and
 * attaches the callback. The request is returned for the caller to run, since nothing here
 * enqueues it.
 */
package com.zalletro.worker.api;

import com.zalletro.App;
import com.zalletro.model.Track;
import com.zalletro.worker.http.RequestCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiHelper {
	private static final String TAG = "ApiHelper";

	///
	/// General API overloads
	///
	
	
	public static RPCRequest searchTitlesByStartPattern(String pattern, RequestCallback callback) {
		JSONObject params = new JSONObject();
		
		try {
			// JSONObject.put with a null value removes the key, so a missing username, password or
			// pattern is simply left out of the request.
			params.put("username", App.loginSession().getUsername());
			params.put("userpwd",  App.loginSession().getPassword());
			params.put("startpattern",  pattern);
			// Caps the server's reply at 100 matching titles.
			params.put("maxnumrows",  100);
		} catch (JSONException e) { e.printStackTrace(); }
		
		RPCRequest rpc = new RPCRequest("searchTitlesByStartPattern", params);
		rpc.setCallback(callback);
		return rpc;
	}

	
	public static RPCRequest getTitleDailyAirplay(Track track, RequestCallback callback) {
		// Start date two weeks ago
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    Calendar calendar = Calendar.getInstance();
	    // Subtracting two weeks moves back exactly 14 days in the default time zone and rolls
	    // across year boundaries. The resulting date is formatted as yyyy-MM-dd.
	    calendar.add(Calendar.WEEK_OF_YEAR, -2);
	    Date date = calendar.getTime();
	    
	    return getTitleDailyAirplay(track, sdf.format(date), callback);
	}
	
	
	/**
	 * startDate is a yyyy-MM-dd date.
	 */
	public static RPCRequest getTitleDailyAirplay(Track track, String startDate, RequestCallback callback) {
		JSONObject params = new JSONObject();
		
		try {
			params.put("username", App.loginSession().getUsername());
			params.put("userpwd",  App.loginSession().getPassword());
			// track must be non-null because its id is read here.
			params.put("title_id", track.getId());
			params.put("startdate", startDate);
		} catch (JSONException e) { e.printStackTrace(); }
		
		RPCRequest rpc = new RPCRequest("getTitleDailyAirplay", params);
		rpc.setCallback(callback);
		return rpc;
	}
	
	
	/**
	 * This is the only factory that sends no login credentials, since it is used before an account
	 * exists.
	 */
	public static RPCRequest requestRegistration(String firstName, String lastName, String mail, String company, RequestCallback callback) {
		JSONObject params = new JSONObject();		
		
		try {
			params.put("firstname", firstName);
			params.put("surname", lastName);
			params.put("email",  mail);
			params.put("company", company);
		} catch (JSONException e) { e.printStackTrace(); }
		
		RPCRequest rpc = new RPCRequest("requestRegistration", params);
		rpc.setCallback(callback);
		return rpc;
	}
	
	
	public static RPCRequest requestNewTrack(String title, String artist, RequestCallback callback) {
		JSONObject params = new JSONObject();		
		
		try {
			params.put("username", App.loginSession().getUsername());
			params.put("userpwd",  App.loginSession().getPassword());
			params.put("tracktitle", title);
			params.put("trackartist",  artist);
		} catch (JSONException e) { e.printStackTrace(); }
		
		RPCRequest rpc = new RPCRequest("requestNewTrack", params);
		rpc.setCallback(callback);
		return rpc;
	}
	
	
	public static RPCRequest revokeTrackFromUser(Track track, RequestCallback callback) {
		JSONObject params = new JSONObject();		
		
		try {
			params.put("username", App.loginSession().getUsername());
			params.put("userpwd",  App.loginSession().getPassword());
			params.put("title_id", track.getId());
		} catch (JSONException e) { e.printStackTrace(); }
		
		RPCRequest rpc = new RPCRequest("revokeTrackFromUser", params);
		rpc.setCallback(callback);
		return rpc;
	}
	
	
	public static RPCRequest addTrackForUser(Track track, RequestCallback callback) {
		JSONObject params = new JSONObject();		
		
		try {
			params.put("username", App.loginSession().getUsername());
			params.put("userpwd",  App.loginSession().getPassword());
			params.put("title_id", track.getId());
		} catch (JSONException e) { e.printStackTrace(); }
		
		RPCRequest rpc = new RPCRequest("addTrackForUser", params);
		rpc.setCallback(callback);
		return rpc;
	}
		
	
	public static RPCRequest availableFeatures(RequestCallback callback) {
		JSONObject params = new JSONObject();		
		
		// Unlike the other factories, a JSONException here is swallowed without printing anything.
		try {
			params.put("username", App.loginSession().getUsername());
			params.put("userpwd",  App.loginSession().getPassword());
		} catch (JSONException e) { }
		
		RPCRequest rpc = new RPCRequest("getAvailableFeatures", params);
		rpc.setCallback(callback);
		return rpc;
	}
	
	
	
	///
	/// Useful constants
	///
	
	public static String getUserAgent() {
		// A fixed string that does not follow the app's real version.
		return "AirplayApp/1.0 Android";
	}
}
