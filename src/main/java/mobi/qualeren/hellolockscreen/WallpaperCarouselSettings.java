/*
 * Preference screen for the wallpaper carousel, with an on/off toggle gated by a premium check, a
 * change frequency, a source choice and two checkboxes. onPreferenceChange applies each new value
 * itself and always returns false, so the framework never applies newValue on its own. Enabling
 * the toggle without premium shows a donate dialog instead, and any purchase reply arrives through
 * onActivityResult. The static getters read the same keys through the application context, so
 * other code can query the settings without this fragment.
 */
package mobi.qualeren.hellolockscreen;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import mobi.qualeren.hellolockscreen.preferences.MCheckPreference;
import mobi.qualeren.hellolockscreen.preferences.MListPreference;
import mobi.qualeren.hellolockscreen.preferences.MTogglePreference;
import mobi.qualeren.hellolockscreen.util.AlarmScheduler;
import mobi.qualeren.hellolockscreen.util.AppUtils;
import mobi.qualeren.hellolockscreen.util.BillingHelper;
import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;
import mobi.qualeren.hilocker.R;

public class WallpaperCarouselSettings extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {

    private MTogglePreference carouselToggle;
    private MListPreference frequencyPref;
    private MCheckPreference dataPref;
    private MListPreference sourcesPref;
    private MCheckPreference hideIconPref;
    /**
     * Created in onCreate; its billing service is bound while the fragment is resumed and unbound
     * on pause.
     */
    private BillingHelper carouselManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.wallpaper_settings);
        carouselManager = new BillingHelper(getActivity());


        carouselToggle = (MTogglePreference) getPreferenceScreen().findPreference("wallpaperCarousel");
        frequencyPref = (MListPreference) getPreferenceScreen().findPreference("wallpaperCarouselFrequency");
        dataPref = (MCheckPreference) getPreferenceScreen().findPreference("wallpaperCarouselData");
        sourcesPref = (MListPreference) getPreferenceScreen().findPreference("wallpaperCarouselSources");
        hideIconPref = (MCheckPreference) getPreferenceScreen().findPreference("wallpaperCarouselHideIcon");


        // The values "0", "1" and "2" are indices into this entries array, which
        // updateSourcesSummary rebuilds in the same order; for example "2" shows "online & local".
        String entries[] =  {getString(R.string.online), getString(R.string.local),getString(R.string.online) + " & " +getString(R.string.local)};
        String values[] = {"0", "1", "2"};
        sourcesPref.setEntries(entries);
        sourcesPref.setEntryValues(values);
        sourcesPref.setDefaultValue("0");

        carouselToggle.setOnPreferenceChangeListener(this);
        frequencyPref.setOnPreferenceChangeListener(this);
        dataPref.setOnPreferenceChangeListener(this);
        sourcesPref.setOnPreferenceChangeListener(this);
        hideIconPref.setOnPreferenceChangeListener(this);

        // Summaries are filled from the stored values at creation and refreshed after each change.
        updateFrequencySummary();
        updateSourcesSummary();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (carouselManager != null) {
                // Any exception from unbinding is swallowed, so onPause never throws because of
                // billing.
                carouselManager.unbindBillingService();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (carouselManager != null) {
                // As in onPause, any exception from binding is swallowed and the screen keeps
                // working without it.
                carouselManager.bindBillingService();
            }
        } catch (Exception ex) {
        }
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        switch (preference.getKey()) {
            case "wallpaperCarousel":
                boolean enabled = (boolean) newValue;
                if (enabled) {
                    // Turning the toggle on is allowed only for premium users. Otherwise it is
                    // forced back off and the donate dialog is shown, with carouselManager passed
                    // along for the purchase.
                    if (BillingHelper.isPremium(getActivity())){
                        carouselToggle.setChecked(true);
                        AlarmScheduler.scheduleCarousel(getActivity());
                    } else {
                        carouselToggle.setChecked(false);
                        AppUtils.showDonateDialog(getActivity(), carouselManager);
                    }
                } else{
                    // Turning the toggle off cancels the scheduled carousel and unchecks it.
                    AlarmScheduler.cancelCarousel(getActivity());
                    carouselToggle.setChecked(false);

                }
                break;
            case "wallpaperCarouselFrequency":
                frequencyPref.setValue(newValue.toString());
                updateFrequencySummary();
                break;
            case "wallpaperCarouselSources":
                sourcesPref.setValue(newValue.toString());
                updateSourcesSummary();
                break;
            case "wallpaperCarouselData":
                dataPref.setChecked((boolean) newValue);
                break;
            case "wallpaperCarouselHideIcon":
                hideIconPref.setChecked((boolean) newValue);
                break;
        }
        // Each branch has already set its value, so false stops the framework applying newValue
        // again. For the toggle, this also keeps it off when premium is missing.
        return false;
    }

    private void updateFrequencySummary() {
        // The stored frequency string is used as an index into entriesWall; for example "2" picks
        // the third entry.
        int interval = Integer.parseInt(StringPrefs.getString(HelloLockscreenApplication.getAppContext(), "wallpaperCarouselFrequency", "0"));

        String[] entries = getResources().getStringArray(R.array.entriesWall);


        frequencyPref.setSummary(entries[interval]);
    }

    private void updateSourcesSummary() {
        int source = Integer.parseInt(StringPrefs.getString(HelloLockscreenApplication.getAppContext(), "wallpaperCarouselSources", "0"));

        String entries[] =  {getString(R.string.online), getString(R.string.local),getString(R.string.online) + " & " +getString(R.string.local)};

        sourcesPref.setSummary(entries[source]);
    }

    public static long getIntervalMillis() {
        // Maps the stored index to an alarm period: 0 gives 1 hour, 1 gives 3, 2 gives 6, 3 gives
        // 12, and anything else a day. For example "3" gives 12 × 3,600,000 = 43,200,000 ms.
        long interval = Integer.parseInt(StringPrefs.getString(HelloLockscreenApplication.getAppContext(), "wallpaperCarouselFrequency", "0"));
        if (interval == 0){
            return AlarmManager.INTERVAL_HOUR;
        } else if (interval == 1){
            return AlarmManager.INTERVAL_HOUR * 3;
        } else if (interval == 2){
            return AlarmManager.INTERVAL_HOUR * 6;
        } else if (interval == 3){
            return AlarmManager.INTERVAL_HOUR * 12;
        } else {
            return AlarmManager.INTERVAL_DAY;
        }
    }

    public static boolean isCarouselEnabled() {
        return Prefs.getBoolean(HelloLockscreenApplication.getAppContext(), "wallpaperCarousel", false);
    }

    public static boolean isDataEnabled() {
        return Prefs.getBoolean(HelloLockscreenApplication.getAppContext(), "wallpaperCarouselData", false);
    }

    public static boolean isHideIconEnabled() {
        return Prefs.getBoolean(HelloLockscreenApplication.getAppContext(), "wallpaperCarouselHideIcon", false);
    }

    /**
     * Returns 0 for online, 1 for local and 2 for both, matching the values set in onCreate.
     */
    public static int getSources() {
        return Integer.parseInt(StringPrefs.getString(HelloLockscreenApplication.getAppContext(), "wallpaperCarouselSources", "0"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 108 is handled. A cancelled or data-less reply turns the toggle back
        // off, while a completed one goes to handlePurchaseResult before purchases are restored.
        if (requestCode == 108) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                carouselToggle.setChecked(false);
            } else {
                carouselManager.handlePurchaseResult(data);
                BillingHelper.restorePurchases(getActivity());
            }
        }
    }
}
