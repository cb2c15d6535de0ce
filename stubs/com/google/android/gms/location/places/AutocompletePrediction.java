/*
 * Stand-in for Google Places' AutocompletePrediction (Google Play services, not served here):
 * one place that matches a typed query.
 */
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
	private final Place place;

	AutocompletePrediction(Place place) {
		this.place = place;
	}

	public String getPlaceId() {
		return place.getId();
	}

	/** The place's name and address; the style would mark the matched part, the stand-in marks none. */
	public CharSequence getFullText(CharacterStyle matchStyle) {
		return place.getAddress();
	}
}
