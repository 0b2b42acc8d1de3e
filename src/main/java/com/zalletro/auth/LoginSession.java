/*
 * Keeps one user's login name and password in memory and in the app preferences, and signs in by
 * asking the server for the tracks that user can use. The constructor restores both values from
 * preferences and clears both if either is missing. login queues an RPC request: on a worker
 * thread every returned track is written to the database in one transaction, then onFinish saves
 * the credentials and reports success, while onFail clears the session before passing the error
 * on. logout and saveCredentials keep the fields and the preferences in step.
 */
package com.zalletro.auth;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalletro.App;
import com.zalletro.Constants;
import com.zalletro.activity.LoginActivity;
import com.zalletro.model.Track;
import com.zalletro.worker.AsyncCallback;
import com.zalletro.worker.WorkerBinding;
import com.zalletro.worker.api.RPCRequest;
import com.zalletro.worker.http.RequestCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginSession {
    
    public static final String TAG = "LoginSession";
    
    /**
     * isAuthenticated needs both of these to be non-null, so setting or clearing only one of them
     * leaves the session unauthenticated.
     */
    private String mUsername = null;
    private String mPassword = null;
    
    public LoginSession() {
        restoreSession();
    }
    
    private void restoreSession() {
        SharedPreferences preferences = App.preferences();
        String username = preferences.getString(Constants.PREF_USERNAME, null);
        String password = preferences.getString(Constants.PREF_PASSWORD, null);
        // A half-stored pair, with only one key present, counts as no session, and logout then
        // removes both keys so the preferences match the cleared fields.
        if(username != null && password != null) {
            mUsername = username;
            mPassword = password;
        } else {
            logout();
        }
    }
    
    public boolean isAuthenticated() {
        return mUsername != null && mPassword != null;
    }
    
    public String getUsername() {
        return mUsername;
    }
    
    public String getPassword() {
        return mPassword;
    }
    
    /**
     * Returns the int from enqueueJob at once; the fields and preferences stay as they were until
     * the server answers.
     */
    public int login(WorkerBinding workerBinding, final String username, final String password, final AsyncCallback<Void> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("username", username);
            params.put("userpwd", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        RPCRequest request = new RPCRequest("getAvailableTracksForUser", params);
    
        request.setCallback(new RequestCallback() {
    
            @Override
            public Object onResponseInThreadContext(Object response) throws Exception{
                JSONObject jsonResponse = (JSONObject) response;
                Log.d(TAG, jsonResponse.toString());
                
                JSONArray array = jsonResponse.optJSONArray("results");
                if(array == null) {
                    throw new IllegalArgumentException();
                }
                
                SQLiteDatabase db = App.databaseHelper().getWritableDatabase();
                // All tracks of one reply share a transaction, so if any entry fails to parse or
                // store, setTransactionSuccessful is skipped and endTransaction rolls back every
                // track written from this reply.
                db.beginTransaction();
                try {
                    for(int i = 0; i < array.length(); i++) {
                        Track track = Track.fromJSON(array.getJSONObject(i));
                        track.put(db);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return null;
            }

            @Override
            public void onFail(Throwable e) {
                // Clearing first means a failed login also ends any session restored by the
                // constructor.
                logout();
                callback.onFail(e);
            }

            @Override
            public void onFinish(Object result) {
                // Credentials are only persisted here, so isAuthenticated is already true when the
                // caller's onSuccess runs.
                saveCredentials(username, password);
                callback.onSuccess(null);
            }
        });
        
        return workerBinding.enqueueJob(request);
    }
    
    public void logout() {
        mUsername = null;
        mPassword = null;
        
        SharedPreferences.Editor editor = App.preferences().edit();
        editor.remove(Constants.PREF_USERNAME);
        editor.remove(Constants.PREF_PASSWORD);
        // commit writes to disk synchronously and blocks the calling thread until it is done.
        editor.commit();
    }
    
    public void logoutAndToLogin(Activity activity) {
        // Cleared before navigating so the login screen starts with no stored credentials.
        logout();
        LoginActivity.toLogin(activity);
    }
    
    public void saveCredentials(String username, String password) {
        mUsername = username;
        mPassword = password;
        SharedPreferences.Editor editor = App.preferences().edit();
        editor.putString(Constants.PREF_USERNAME, username);
        editor.putString(Constants.PREF_PASSWORD, password);
        editor.commit();
    }
}
