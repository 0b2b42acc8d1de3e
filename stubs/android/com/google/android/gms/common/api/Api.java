/*
 * Stand-in for Google Play services app indexing, which no registry serves: only the members that
 * TrackStatsActivity calls. The client it builds connects to nothing.
 */
package com.google.android.gms.common.api;

/** An API that a client may be built with. */
public final class Api {
}
