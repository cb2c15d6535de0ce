/*
 * Preference screen for weather, with a Fahrenheit/Celsius pair, five update-interval rows and a
 * location row. The radio rows are grouped by hand: a change writes an int to IntPrefs
 * ("temperature" 0 or 1, "weatherUpdate" 0, 1, 3, 6 or 12), clears the group, then rechecks the
 * row that matches the stored value. An interval change also invalidates the weather cache.
 * Tapping the location row opens SearchPlaceActivity, and onResume shows the chosen place on
 * return.
 */
package mobi.qualeren.hellolockscreen;

import android.os.Bundle;
import android.preference.Preference;

import mobi.qualeren.prefs.IntPrefs;
import mobi.qualeren.hellolockscreen.model.PlaceInfo;
import mobi.qualeren.hellolockscreen.preferences.MPreference;
import mobi.qualeren.hellolockscreen.preferences.MRadioPreference;
import mobi.qualeren.hellolockscreen.weather.WeatherService;
import mobi.qualeren.hilocker.R;

import org.json.JSONObject;

public class WeatherSettings extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {


    private MRadioPreference fahrenheitPref;
    private MRadioPreference celsiusPref;

    private MRadioPreference weatherEvery0Pref;
    private MRadioPreference weatherEvery1Pref;
    private MRadioPreference weatherEvery3Pref;
    private MRadioPreference weatherEvery6Pref;
    private MRadioPreference weatherEvery12Pref;

    private MPreference locationPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.weather);

        fahrenheitPref = (MRadioPreference) getPreferenceScreen().findPreference("fahrenheit");
        fahrenheitPref.setOnPreferenceChangeListener(this);

        celsiusPref = (MRadioPreference) getPreferenceScreen().findPreference("celsius");
        celsiusPref.setOnPreferenceChangeListener(this);

        weatherEvery0Pref = (MRadioPreference) getPreferenceScreen().findPreference("weather_shedule");
        weatherEvery0Pref.setOnPreferenceChangeListener(this);

        weatherEvery1Pref = (MRadioPreference) getPreferenceScreen().findPreference("weather_shedule1");
        weatherEvery1Pref.setOnPreferenceChangeListener(this);

        weatherEvery3Pref = (MRadioPreference) getPreferenceScreen().findPreference("weather_shedule3");
        weatherEvery3Pref.setOnPreferenceChangeListener(this);

        weatherEvery6Pref = (MRadioPreference) getPreferenceScreen().findPreference("weather_shedule6");
        weatherEvery6Pref.setOnPreferenceChangeListener(this);

        weatherEvery12Pref = (MRadioPreference) getPreferenceScreen().findPreference("weather_shedule12");
        weatherEvery12Pref.setOnPreferenceChangeListener(this);

        locationPref = (MPreference) getPreferenceScreen().findPreference("locationPref");
        locationPref.setOnPreferenceClickListener(this);

        applyTemperatureChecks();
        applyUpdateIntervalChecks();

        // With no saved place, a weather load starts with a null place and an empty callback; its
        // reply is ignored here.
        if (SearchPlaceActivity.loadSavedPlace(getActivity()) == null){
            WeatherService.getInstance(getActivity()).loadWeather(null, new WeatherService.WeatherCallback() {
                @Override
                public void onWeatherLoaded(JSONObject object, String error) {}
                }, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PlaceInfo placeInfo = SearchPlaceActivity.loadSavedPlace(getActivity());
        if (placeInfo != null) {
            // Runs on every resume, so the title updates after returning from the place search;
            // with no saved place it keeps its original title.
            locationPref.setTitle(placeInfo.getPlaceName() + ", " + placeInfo.getCountry());
        }
    }

    private void applyTemperatureChecks() {
        int userUnit = IntPrefs.getInt(HelloLockscreenApplication.getAppContext(), "temperature", 0);
        // 0 means Fahrenheit; any other stored value shows Celsius.
        if (userUnit == 0) {
            fahrenheitPref.setChecked(true);
            celsiusPref.setChecked(false);
        } else {
            fahrenheitPref.setChecked(false);
            celsiusPref.setChecked(true);
        }
    }

    private void clearTemperatureChecks() {
        celsiusPref.setChecked(false);
        fahrenheitPref.setChecked(false);
    }

    private void applyUpdateIntervalChecks() {

        // Defaults to 3. This only ever checks a row and never unchecks one, so callers must clear
        // the group first; a stored value outside 0, 1, 3, 6 and 12 leaves every row unchecked.
        int freq = IntPrefs.getInt(HelloLockscreenApplication.getAppContext(), "weatherUpdate", 3);

        if (freq == 0) {
            weatherEvery0Pref.setChecked(true);
        } else if (freq == 1) {
            weatherEvery1Pref.setChecked(true);
        } else if (freq == 3) {
            weatherEvery3Pref.setChecked(true);
        } else if (freq == 6) {
            weatherEvery6Pref.setChecked(true);
        } else if (freq == 12) {
            weatherEvery12Pref.setChecked(true);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if ("locationPref".equals(preference.getKey())) {
            SearchPlaceActivity.launch(getActivity());
        }

        // Returns false after launching the search, leaving the click unconsumed.
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Clears both rows, saves the unit, then checks the row that matches the saved value.
        if ("celsius".equals(preference.getKey())) {
            clearTemperatureChecks();
            IntPrefs.putInt(HelloLockscreenApplication.getAppContext(), "temperature", 1);
            applyTemperatureChecks();
        } else if ("fahrenheit".equals(preference.getKey())) {
            clearTemperatureChecks();
            IntPrefs.putInt(HelloLockscreenApplication.getAppContext(), "temperature", 0);
            applyTemperatureChecks();
        } else {
            // Every key other than the two units is treated as an interval row; an unknown key
            // writes nothing but still resets the checks and the cache.
            if ("weather_shedule".equals(preference.getKey())){

                IntPrefs.putInt(HelloLockscreenApplication.getAppContext(), "weatherUpdate", 0);
            } else if ("weather_shedule1".equals(preference.getKey())){

                IntPrefs.putInt(HelloLockscreenApplication.getAppContext(), "weatherUpdate", 1);
            } else if ("weather_shedule3".equals(preference.getKey())){

                IntPrefs.putInt(HelloLockscreenApplication.getAppContext(), "weatherUpdate", 3);
            } else if ("weather_shedule6".equals(preference.getKey())){

                IntPrefs.putInt(HelloLockscreenApplication.getAppContext(), "weatherUpdate", 6);
            } else if ("weather_shedule12".equals(preference.getKey())){

                IntPrefs.putInt(HelloLockscreenApplication.getAppContext(), "weatherUpdate", 12);
            }

            // All five rows are cleared first so that exactly one ends up checked by
            // applyUpdateIntervalChecks.
            weatherEvery0Pref.setChecked(false);
            weatherEvery1Pref.setChecked(false);
            weatherEvery3Pref.setChecked(false);
            weatherEvery6Pref.setChecked(false);
            weatherEvery12Pref.setChecked(false);

            applyUpdateIntervalChecks();

            // Cached weather is dropped after any interval change, including a tap on the row that
            // was already checked.
            WeatherService.getInstance(getActivity()).invalidateCache();
        }

        // the rows were checked above; true would let the tapped row flip itself, unchecking a checked one
        return false;
    }

}
