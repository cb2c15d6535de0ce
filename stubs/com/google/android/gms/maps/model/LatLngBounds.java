/*
 * Stand-in for Google Maps' LatLngBounds (Google Play services, not served here). The Places
 * stand-in takes bounds only as a bias, as the real service does, and ignores them.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
	/**
	 * Keeps and checks nothing; Maps' LatLngBounds throws IllegalArgumentException when southwest
	 * lies north of northeast.
	 */
	public LatLngBounds(LatLng southwest, LatLng northeast) {
	}
}
