/*
 * Stand-in for Google Play services app indexing, which no registry serves: only the members that
 * TrackStatsActivity calls. The client it builds connects to nothing.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

    public static final Api API = new Api();
}
