/*
 * Stand-in for Google Places' AutocompleteFilter (Google Play services, not served here). The
 * app passes none; the stand-in matches all kinds of place.
 */
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
}
