/*
 * Lets the user choose the place used for weather, either from Places autocomplete results or from
 * the device's last known location, and saves it as JSON in StringPrefs. PlaceSearchAdapter feeds
 * both the search field and the list. Tapping a row fetches place details, and SavePlaceTask turns
 * the first place into a PlaceInfo. The location button first checks the permission, then hands a
 * Location to SaveLocationTask, which reverse-geocodes it. Both paths end in savePlace, which also
 * invalidates the weather cache, and then set RESULT_OK and finish; loadSavedPlace reads the
 * stored value back.
 */
package mobi.qualeren.hellolockscreen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import mobi.qualeren.hellolockscreen.adapter.PlaceSearchAdapter;
import mobi.qualeren.hellolockscreen.model.PlaceInfo;
import mobi.qualeren.hellolockscreen.util.PermissionUtils;
import mobi.qualeren.hellolockscreen.util.StatusBarHelper;
import mobi.qualeren.hellolockscreen.weather.WeatherService;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.StringPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SearchPlaceActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

	private static String TAG = SearchPlaceActivity.class.getName();

	/**
	 * Zero-size bounds at 0,0, passed to the adapter as the search area.
	 */
	private static final LatLngBounds BOUNDS = new LatLngBounds(
			new LatLng(0, 0), new LatLng(0, 0));

	protected GoogleApiClient googleApiClient;

	protected Geocoder geocoder;

	private PlaceSearchAdapter placesAdapter;

	private ListView placeList;

	private AutoCompleteTextView searchView;

	private ImageView locationButton;

	private Toolbar toolbar;

	private ActionBar actionBar;

	public static void launch(Activity context) {
		context.startActivity(new Intent(context, SearchPlaceActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// enableAutoManage ties connecting and disconnecting the client to this activity's
		// lifecycle, and failures go to onConnectionFailed.
		googleApiClient = new GoogleApiClient.Builder(this)
				.enableAutoManage(this, 0 /* clientId */, this)
				.addApi(Places.PLACE_DETECTION_API)
				.addApi(Places.GEO_DATA_API)
				.build();
		geocoder = new Geocoder(this);
		setContentView(R.layout.search_activity);
		StatusBarHelper.setStatusBarColor(this, R.color.hello_lockscreen);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ViewCompat.setElevation(toolbar, getResources()
				.getDimension(R.dimen.elevation));
		searchView = (AutoCompleteTextView) findViewById(R.id.searchView);
		placeList = (ListView) findViewById(R.id.listPlace);
		locationButton = (ImageView) findViewById(R.id.location);
		locationButton.setOnClickListener(this);
		// A zero-height dropdown hides suggestions under the field, so results show only in
		// placeList, which shares the same adapter.
		searchView.setDropDownHeight(0);
		placesAdapter = new PlaceSearchAdapter(this, googleApiClient, BOUNDS);
		searchView.setAdapter(placesAdapter);
		placeList.setAdapter(placesAdapter);
		placeList.setOnItemClickListener(itemClickListener);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final String placeId = String.valueOf(placesAdapter.getPrediction(position).placeId);
			Places.GeoDataApi
					.getPlaceById(googleApiClient, placeId)
					.setResultCallback(resultCallback);
		}
	};

	private ResultCallback<PlaceBuffer> resultCallback = new ResultCallback<PlaceBuffer>() {
		@Override
		public final void onResult(PlaceBuffer places) {
			// A failed lookup releases the buffer here. On success, SavePlaceTask takes ownership
			// and releases it after reading.
			if (!places.getStatus()
					.isSuccess()) {
				Log.e(TAG, "Place query did not complete. Error: " +
						places.getStatus()
								.toString());
				places.release();
				return;
			}

			SavePlaceTask savePlaceTask = new SavePlaceTask(places);
			savePlaceTask.execute();
		}
	};

	private final class SavePlaceTask extends AsyncTask<Void, Void, Void> {
		private PlaceBuffer buffer;

		@Override
		protected final void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			setResult(Activity.RESULT_OK);
			finish();
		}

		public SavePlaceTask(PlaceBuffer buffer) {
			this.buffer = buffer;
		}

		@Override
		protected final Void doInBackground(Void[] params) {
			//query the current information place
			Place place = buffer.get(0);
			if (place != null) {
				PlaceInfo address = new PlaceInfo();
				address.setPlaceId(place.getId());
				address.setPlaceName(String.valueOf(place
						.getName()).trim());

				final String addressLine = String.valueOf(place.getAddress());
				// The country is the text after the last comma. For example, "1 Main St,
				// Springfield, France" gives "France", and an address with no comma gives the
				// whole address.
				address.setCountry(addressLine.substring(addressLine.lastIndexOf(",") + 1, addressLine.length()).trim());
				address.setLatitude(place.getLatLng().latitude);
				address.setLongitude(place.getLatLng().longitude);
				savePlace(address);
			}
			this.buffer.release();
			return null;
		}
	}

	private final class SaveLocationTask extends AsyncTask<Void, Void, Void> {
		private Location location;

		public SaveLocationTask(Location location) {
			this.location = location;
		}

		@Override
		protected final void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			setResult(Activity.RESULT_OK);
			finish();
		}

		@Override
		protected final Void doInBackground(Void[] params) {
			//name the place by its city, else by its coordinates
			PlaceInfo address = new PlaceInfo();
			// These defaults apply when geocoding finds nothing: an empty id and country, and the
			// coordinates to four decimals in ROOT locale, such as "48.8566, 2.3522".
			address.setPlaceId("");
			address.setPlaceName(String.format(Locale.ROOT, "%.4f, %.4f", location.getLatitude(), location.getLongitude()));
			address.setCountry("");
			address.setLatitude(location.getLatitude());
			address.setLongitude(location.getLongitude());
			try {
				// At most one address is requested. An IOException keeps the coordinate name, and
				// the place is saved anyway.
				List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (found != null && !found.isEmpty() && found.get(0).getLocality() != null) {
					address.setPlaceName(found.get(0).getLocality());
					address.setCountry(found.get(0).getCountryName() == null ? "" : found.get(0).getCountryName());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			savePlace(address);
			return null;
		}
	}

	/**
	 * The keys written here must match those loadSavedPlace reads. On a JSONException the previous
	 * saved value stays, but the weather cache is still invalidated.
	 */
	private void savePlace(PlaceInfo address) {
		try {
			// Create property object
			JSONObject jObject = new JSONObject();
			jObject.put("placeId", address.getPlaceId());
			jObject.put("placeName", address.getPlaceName());
			jObject.put("country", address.getCountry());
			jObject.put("latitude", address.getLatitude());
			jObject.put("longitude", address.getLongitude());
			StringPrefs.setString(getApplicationContext(), "key_json_place_info", jObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		WeatherService service = WeatherService.getInstance(getApplicationContext());
		// Invalidating the cache makes the next weather request use the newly saved place.
		service.invalidateCache();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Leaving by the home button sets no result, so the caller sees the default cancelled
			// result.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.location) {
			if (PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
				saveMyLocation();
			} else {
				// The user's answer arrives in onRequestPermissionsResult.
				PermissionUtils.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION});
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked because exactly one permission is requested; a denial
		// does nothing.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			saveMyLocation();
		}
	}

	private void saveMyLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The cached GPS fix is preferred and the network fix is the fallback. No new fix is
		// requested, so when neither is cached the toast shows and nothing is saved.
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location == null) {
			Toast.makeText(this, getString(R.string.location_unknown), Toast.LENGTH_SHORT).show();
			return;
		}
		new SaveLocationTask(location).execute();
	}

	/**
	 * Returns null when nothing is saved or the stored JSON cannot be parsed or lacks a key.
	 */
	public static PlaceInfo loadSavedPlace(Context context) {
		String json = StringPrefs.getString(context, "key_json_place_info", "");
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jObject = new JSONObject(json);
				PlaceInfo placeInfo = new PlaceInfo();
				placeInfo.setPlaceId(jObject.getString("placeId"));
				placeInfo.setPlaceName(jObject.getString("placeName"));
				placeInfo.setCountry(jObject.getString("country"));
				placeInfo.setLatitude(jObject.getDouble("latitude"));
				placeInfo.setLongitude(jObject.getDouble("longitude"));
				return placeInfo;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return null;
	}
}
