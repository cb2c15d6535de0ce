/*
 * Stand-in for Google Play services' ConnectionResult (not served here): the argument of
 * GoogleApiClient.OnConnectionFailedListener. The stand-in client never fails to connect.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
}
