/*
 * Holds the process-wide Application instance and lazily creates the shared login session and
 * database helper. The static shortcuts reach these through getInstance. Preferences are read from
 * one private file named by Constants.PREFS_NAME, and getUniqueInt hands out increasing integers
 * under the instance lock.
 */
package com.zalletro;

import android.app.Application;
import android.content.SharedPreferences;

import com.zalletro.auth.LoginSession;
import com.zalletro.db.DatabaseHelper;

/**
 * Application setup, to be accessed statically,
 * but via {@link App#getInstance()}
 */
public class App extends Application {

    // Singleton
    private static App sInstance;

    private LoginSession mLoginSession = null;
    private DatabaseHelper mDatabaseHelper = null;

    private int mUnique = 1;

    public App() {
        // The platform builds the Application once per process before any activity, so the static
        // shortcuts resolve only after this runs.
        sInstance = this;
    }

    public static App getInstance() {
        return sInstance;
    }

    /** Just a shortcut */
    public static LoginSession loginSession() {
        return App.getInstance().getLoginSession();
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate() {
        super.onCreate();


    }

    public LoginSession getLoginSession() {
        if(mLoginSession == null) {
            mLoginSession = new LoginSession();
        }
        return mLoginSession;
    }

    /** Just a shortcut */
    public static SharedPreferences preferences() {
        return App.getInstance().getPreferences();
    }

    public SharedPreferences getPreferences() {
        return getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
    }

    public static DatabaseHelper databaseHelper() {
        return App.getInstance().getDatabaseHelper();
    }

    public DatabaseHelper getDatabaseHelper() {
        if(mDatabaseHelper == null) {
            mDatabaseHelper = new DatabaseHelper(this);
        }
        return mDatabaseHelper;
    }

    public synchronized int getUniqueInt() {
        // Pre-increment from a start of 1, so the first call returns 2, then 3, and so on.
        return ++mUnique;
    }
}
