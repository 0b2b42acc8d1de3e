package com.zalletro;

public final class Constants {

    /**
     * Name of the preferences file that App.getPreferences() opens.
     */
    public static final String PREFS_NAME = "com.zalletro";
    public static final String PREF_USERNAME = "com.zalletro.Username";
    public static final String PREF_PASSWORD = "com.zalletro.Password";
    // Overrides the server address that RPCRequest posts to.
    public static final String PREF_SERVER_URL = "com.zalletro.ServerUrl";

    // The default name used when the application creates a database.
    public static final String DATABASE_NAME = "ZalleTro";

}
