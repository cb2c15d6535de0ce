/*
 * Stand-in for Google Places' PlaceBuffer (Google Play services, not served here): the answer to
 * a look-up by place id.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public final class PlaceBuffer {
	private final Status status;
	private final List<Place> places;

	PlaceBuffer(Status status, List<Place> places) {
		this.status = status;
		this.places = places;
	}

	public Status getStatus() {
		return status;
	}

	public Place get(int index) {
		return places.get(index);
	}

	/**
	 * Does nothing here; in the library it frees the buffer, after which get must not be called.
	 */
	public void release() {
	}
}
