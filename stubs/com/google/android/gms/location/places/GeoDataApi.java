/*
 * Stand-in for Google Places' GeoDataApi (Google Play services, not served here). It holds a
 * small list of places and does the matching itself: a query finds the places whose text
 * ("name, region, country") contains it, ignoring case; a place id finds that place.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class GeoDataApi {
	private static final int MAX_PREDICTIONS = 5;
	private static final int NOT_FOUND = 9011;

	private static final Place[] PLACES = {
			place("Paris", "Paris, France", 48.8566, 2.3522),
			place("Paris", "Paris, TX, USA", 33.6609, -95.5555),
			place("London", "London, UK", 51.5074, -0.1278),
			place("New York", "New York, NY, USA", 40.7128, -74.0060),
			place("Portland", "Portland, OR, USA", 45.5152, -122.6784),
			place("Porto", "Porto, Portugal", 41.1579, -8.6291),
			place("Lisbon", "Lisbon, Portugal", 38.7223, -9.1393),
			place("Tokyo", "Tokyo, Japan", 35.6762, 139.6503),
			place("Sydney", "Sydney NSW, Australia", -33.8688, 151.2093),
			place("Cairo", "Cairo, Egypt", 30.0444, 31.2357),
			place("Moscow", "Moscow, Russia", 55.7558, 37.6173),
			place("Rio de Janeiro", "Rio de Janeiro, Brazil", -22.9068, -43.1729),
			place("Mumbai", "Mumbai, Maharashtra, India", 19.0760, 72.8777),
			place("Reykjavik", "Reykjavik, Iceland", 64.1466, -21.9426),
			place("Singapore", "Singapore", 1.3521, 103.8198),
	};

	private static Place place(String name, String address, double lat, double lng) {
		// Ids here come from the address: "Paris, TX, USA" gives "paris-tx-usa". The real
		// service's place ids are opaque strings that cannot be built from a name.
		String id = address.toLowerCase(Locale.ROOT).replaceAll("[^a-z]+", "-");
		return new Place(id, name, address, new LatLng(lat, lng));
	}

	GeoDataApi() {
	}

	/**
	 * The client, bounds and filter are all ignored here, so nothing needs to be connected; the
	 * real API needs a connected client and uses bounds and filter to bias and narrow its results.
	 */
	public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
			String query, LatLngBounds bounds, AutocompleteFilter filter) {
		String q = query.trim().toLowerCase(Locale.ROOT);
		List<AutocompletePrediction> found = new ArrayList<AutocompletePrediction>();
		for (Place p : PLACES) {
			if (!q.isEmpty() && found.size() < MAX_PREDICTIONS
					&& p.getAddress().toString().toLowerCase(Locale.ROOT).contains(q)) {
				found.add(new AutocompletePrediction(p));
			}
		}
		return new PendingResult<AutocompletePredictionBuffer>(
				new AutocompletePredictionBuffer(new Status(0, null), found));
	}

	public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
		List<Place> found = new ArrayList<Place>();
		for (String id : placeIds) {
			for (Place p : PLACES) {
				if (p.getId().equals(id)) {
					found.add(p);
				}
			}
		}
		Status status = found.size() == placeIds.length ? new Status(0, null) : new Status(NOT_FOUND, "NOT_FOUND");
		return new PendingResult<PlaceBuffer>(new PlaceBuffer(status, Collections.unmodifiableList(found)));
	}
}
