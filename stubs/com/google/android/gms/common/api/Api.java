/*
 * Stand-in for Google Play services' Api (not served here): the type of Places.GEO_DATA_API and
 * PLACE_DETECTION_API that GoogleApiClient.Builder.addApi takes.
 */
package com.google.android.gms.common.api;

public final class Api {
	public Api(String name) {
	}
}
