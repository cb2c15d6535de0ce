/*
 * Builds the "more options" settings screen from R.xml.more_settings, makes this fragment the
 * change or click listener of each row it uses, and keeps each list row's summary in step with its
 * stored index. onPreferenceChange branches on the row key: list keys refresh their summary, the
 * language key prompts for and performs an app restart, and the double-tap-sleep key requests or
 * revokes device-admin rights, with the result of a request coming back through onActivityResult.
 * The static getters let other code read the same stored keys, turning list indexes into
 * milliseconds or effect codes, without creating the fragment.
 */
package mobi.qualeren.hellolockscreen;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.qualeren.hellolockscreen.preferences.MCheckPreference;
import mobi.qualeren.hellolockscreen.preferences.MListPreference;
import mobi.qualeren.hellolockscreen.preferences.MPreference;
import mobi.qualeren.hellolockscreen.services.MyDeviceAdminReceiver;
import mobi.qualeren.hellolockscreen.view.MessageDialog;
import mobi.qualeren.hellolockscreen.weather.WeatherService;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;

public class MoreOptionsSettings extends BasePreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private MCheckPreference unlockSoundPref;
    private MCheckPreference contrastPref;
    private MCheckPreference hideStatusBarPref;
    private MCheckPreference doubleTabPref;
    private MCheckPreference use24hPref;
    private MListPreference blurWallpaperPref;
    private MListPreference artworkPref;
    private MCheckPreference doubleTabSleepPref;

    private MListPreference sleepAfterPref;
    private MListPreference delayLockPref;
    private MListPreference languagePref;

    private MPreference translatePref;
    private MPreference aboutPref;

    private MListPreference wallpaperEffectPref;

    /**
     * Looked up once in onCreate and shared by onCreate, onPreferenceChange and onActivityResult
     * to check, request and remove admin rights for adminComponent.
     */
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.more_settings);

        devicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(getActivity(), MyDeviceAdminReceiver.class);

        unlockSoundPref = (MCheckPreference) getPreferenceScreen().findPreference("unlockSound");
        unlockSoundPref.setOnPreferenceChangeListener(this);

        contrastPref = (MCheckPreference) getPreferenceScreen().findPreference("contrast");
        contrastPref.setOnPreferenceChangeListener(this);

        hideStatusBarPref = (MCheckPreference) getPreferenceScreen().findPreference("hideStatusBar");
        hideStatusBarPref.setOnPreferenceChangeListener(this);
        // From Android 8.0 (API 26) the row is shown disabled so it can't be toggled here;
        // onResume may still clear its stored value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            hideStatusBarPref.setEnabled(false);
        }

        doubleTabPref = (MCheckPreference) getPreferenceScreen().findPreference("doubletab");
        doubleTabPref.setOnPreferenceChangeListener(this);

        doubleTabSleepPref = (MCheckPreference)
                getPreferenceScreen().findPreference("doubletabSleep");
        doubleTabSleepPref.setOnPreferenceChangeListener(this);
        // The box starts off whenever the receiver is not an active device admin, whatever was
        // stored before.
        if (!devicePolicyManager.isAdminActive(adminComponent))
            doubleTabSleepPref.setChecked(false);

        final boolean isNewUser = Prefs
                .getBoolean(getActivity(), "key_is_new_user", false);
        // For a user flagged as new the row is removed from its category; the field and its
        // listener stay set but the row is not shown.
        if (isNewUser)
            ((PreferenceCategory) getPreferenceScreen().findPreference("otherCategory"))
                    .removePreference(doubleTabSleepPref);

        use24hPref = (MCheckPreference) getPreferenceScreen().findPreference("use24h");
        use24hPref.setOnPreferenceChangeListener(this);

        wallpaperEffectPref = (MListPreference) getPreferenceScreen().findPreference("wallpaperEffectNew");
        wallpaperEffectPref.setOnPreferenceChangeListener(this);
        // List values are stored as numeric strings and parsed here, so a non-numeric stored value
        // makes parseInt throw. The default "2" falls to the last branch of
        // updateWallpaperEffectSummary, the motion label.
        updateWallpaperEffectSummary(Integer.parseInt(StringPrefs.getString(HelloLockscreenApplication.getAppContext(), "wallpaperEffectNew", "2")));

        blurWallpaperPref = (MListPreference) findPreference("blurWallpaper");
        blurWallpaperPref.setOnPreferenceChangeListener(this);
        updateBlurSummary(Integer.parseInt(StringPrefs.getString(HelloLockscreenApplication.getAppContext(), "blurWallpaper", "0")));

        artworkPref = (MListPreference) findPreference("artwork");
        artworkPref.setOnPreferenceChangeListener(this);
        updateArtworkSummary(Integer.parseInt(StringPrefs.getString(HelloLockscreenApplication.getAppContext(), "artwork", "0")));

        sleepAfterPref = (MListPreference) findPreference("sleepAfter");
        sleepAfterPref.setOnPreferenceChangeListener(this);
        // Uses the same default "1" as getSleepAfterMillis, so the summary and the timeout agree
        // when nothing is stored; the index must also be within listEntriesSleep.
        updateSleepAfterSummary(Integer.parseInt(StringPrefs.getString(HelloLockscreenApplication.getAppContext(), "sleepAfter", "1")));

        delayLockPref = (MListPreference) findPreference("delaylock");
        delayLockPref.setOnPreferenceChangeListener(this);
        // Default "0" matches getDelayLockMillis, where it means no delay, and must be a valid
        // index into listEntriesDelay.
        updateDelayLockSummary(Integer.parseInt(StringPrefs.getString(HelloLockscreenApplication.getAppContext(), "delaylock", "0")));

        languagePref = (MListPreference) findPreference("language");
        // The entries are relabelled before the summary is set; buildLanguageEntries reads the raw
        // entries as language codes, so it has to run on the unmodified array.
        languagePref.setEntries(buildLanguageEntries());
        languagePref.setOnPreferenceChangeListener(this);
        updateLanguageSummary(Integer.parseInt(StringPrefs.getString(HelloLockscreenApplication.getAppContext(), "language", "0")));

        translatePref = (MPreference) getPreferenceScreen().findPreference("translate");
        translatePref.setOnPreferenceClickListener(this);

        aboutPref = (MPreference) getPreferenceScreen().findPreference("about");
        // license and brightenScreen keep no field; they only need the click listener.
        findPreference("license").setOnPreferenceClickListener(this);
        findPreference("brightenScreen").setOnPreferenceClickListener(this);

        // If the package lookup fails the exception is only logged and the about row keeps
        // whatever summary it had.
        try {
            final String versionName = HelloLockscreenApplication.getAppContext().getPackageManager()
                    .getPackageInfo(HelloLockscreenApplication.getAppContext().getPackageName(), 0).versionName;
            aboutPref.setSummary(String.format(getString(R.string.build_version_sum), versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


    }

    /**
     * 0 shows the none label, 1 the Ken Burns label and any other value, including the default 2,
     * the motion label.
     */
    private void updateWallpaperEffectSummary(final int newValue) {
        if (newValue == 0) {
            wallpaperEffectPref.setSummary(getString(R.string.none));
        } else if (newValue == 1) {
            wallpaperEffectPref.setSummary(getString(R.string.kenburnview));
        } else {
            wallpaperEffectPref.setSummary(getString(R.string.motion));
        }
    }

    /**
     * Reads the same key and default as the settings row, so callers see 2 until the user picks
     * another effect.
     */
    public static int getWallpaperEffect() {
        return Integer.parseInt(StringPrefs.getString(HelloLockscreenApplication.getAppContext(), "wallpaperEffectNew", "2"));
    }

    /**
     * Index 0 shows the default-language label; any other index builds a Locale from the parallel
     * language and country arrays at that index and names it in its own language, for example "de"
     * with "DE" gives "Deutsch (Deutschland)". The index must be valid for both arrays.
     */
    private void updateLanguageSummary(final int newValue) {
        Locale locale = new Locale("en");
        String[] listValueCountry = getResources().getStringArray(R.array.entriesListCountry);
        String[] listValueLanguage = getResources().getStringArray(R.array.entriesListLanguage);
        if (newValue == 0)
            languagePref.setSummary(getString(R.string.default_language));
        else {
            locale = new Locale(listValueLanguage[newValue], listValueCountry[newValue]);
            languagePref.setSummary(locale.getDisplayLanguage(locale) + " (" + locale.getDisplayCountry(locale) + ")");
        }
    }

    /**
     * Takes the label at the given index and appends a space and R.string.of_inactive, e.g. index
     * 1 gives the array's second entry plus that suffix.
     */
    private void updateSleepAfterSummary(final int newValue) {
        String name = getResources().getStringArray(R.array.listEntriesSleep)[newValue];
        name = name + " " + getString(R.string.of_inactive);
        sleepAfterPref.setSummary(name);
    }

    private void updateDelayLockSummary(final int newValue) {
        final String name = getResources().getStringArray(R.array.listEntriesDelay)[newValue];
        delayLockPref.setSummary(name);
    }

    /**
     * Slot 0 becomes the default-language label; each later slot i pairs entries[i] as a language
     * code with country i and names the locale in its own language. A country value without a
     * space is replaced by the locale's display country, while one containing a space is shown as
     * written. The labels are written back over the array from getEntries and that array is
     * returned, so the country array needs at least as many items as the entries.
     */
    private CharSequence[] buildLanguageEntries() {
        final CharSequence[] entries = languagePref.getEntries();
        final String[] listValueCountry = getResources().getStringArray(R.array.entriesListCountry);
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.default_language));
        for (int i = 1; i < entries.length; i++) {
            final Locale locale = new Locale(entries[i].toString(), listValueCountry[i]);
            if (TextUtils.isEmpty(listValueCountry[i]) || listValueCountry[i].indexOf(" ") == -1) {
                items.add(locale.getDisplayLanguage(locale) + " (" + locale.getDisplayCountry(locale) + ")");
            } else {
                items.add(locale.getDisplayLanguage(locale) + " (" + listValueCountry[i] + ")");
            }
        }

        // For a non-empty entries array, items holds exactly entries.length labels, the default
        // plus one per loop pass, so every slot is overwritten.
        for (int i = 0; i < items.size(); i++) {
            entries[i] = items.get(i);
        }
        return entries;
    }

    /**
     * 0 shows the blur-on-new-notification text, 1 the always-blur text and any other value the
     * never-blur text.
     */
    private void updateBlurSummary(final int newValue) {
        if (newValue == 0) {
            blurWallpaperPref.setSummary(getString(R.string.blur_when_has_new_notification));
        } else if (newValue == 1) {
            blurWallpaperPref.setSummary(getString(R.string.always_blur_wallpaper_sum));
        } else {
            blurWallpaperPref.setSummary(getString(R.string.never_blur));
        }
    }

    /**
     * 0 shows the do-not-use text, 1 the blurred-wallpaper text and any other value the
     * normal-wallpaper text.
     */
    private void updateArtworkSummary(final int newValue) {
        if (newValue == 0) {
            artworkPref.setSummary(getString(R.string.dont_use));
        } else if (newValue == 1) {
            artworkPref.setSummary(getString(R.string.wallpaper_with_blur));
        } else {
            artworkPref.setSummary(getString(R.string.wallpaper_with_normal));
        }
    }

    /**
     * Always returns true, so every change is saved; the branch chosen by the key only adds side
     * effects.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if ("hideStatusBar".equals(preference.getKey())) {
            final boolean enabled = (boolean) newValue;
            if (enabled) {
                // Turning the option on asks for the draw-over-apps permission; if that permission
                // is still missing when the screen resumes on API 23 or later, onResume turns the
                // option back off.
                SecuritySettings.showOverlayPermission(getActivity());
            }
        } else if ("blurWallpaper".equals(preference.getKey())) {
            // List values arrive as strings, so String.valueOf and parseInt turn, say, "1" into
            // index 1.
            final int index = Integer.parseInt(String.valueOf(newValue));
            updateBlurSummary(index);
        } else if ("artwork".equals(preference.getKey())) {
            final int index = Integer.parseInt(String.valueOf(newValue));
            updateArtworkSummary(index);
        } else if (preference.getKey().equals("language")) {
            languagePref.setValue(newValue.toString());
            updateLanguageSummary(Integer.parseInt(newValue.toString()));
            // The dialog is not cancelable, so back does not dismiss it; its button restarts the
            // app.
            final MessageDialog dialog = new MessageDialog(getActivity());
            dialog.show();
            dialog.setCancelable(false);
            dialog.showMessage();
            dialog.setTitleText(languagePref.getTitle().toString());
            dialog.setMessageText(getString(R.string.require_restart_application));
            dialog.setOnButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    WeatherService.getInstance(getActivity()).invalidateCache();
                    // Starts MainActivity in a new task, clearing activities above it, then kills
                    // this process so the app comes back up with the new language; an exception
                    // from killProcess is ignored.
                    Intent intent = new Intent(HelloLockscreenApplication.getAppContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    try {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } catch (Exception e) {
                    }
                }
            });
            // The weather cache is also dropped right away, before the user presses the button.
            WeatherService.getInstance(getActivity()).invalidateCache();
        } else if ("sleepAfter".equals(preference.getKey())) {
            final int index = Integer.parseInt(String.valueOf(newValue));
            updateSleepAfterSummary(index);
        } else if ("delaylock".equals(preference.getKey())) {
            final int index = Integer.parseInt(String.valueOf(newValue));
            updateDelayLockSummary(index);
        } else if ("wallpaperEffectNew".equals(preference.getKey())) {
            final int index = Integer.parseInt(String.valueOf(newValue));
            updateWallpaperEffectSummary(index);
        } else if ("doubletabSleep".equals(preference.getKey())) {
            final boolean setDoubleTabSleep = (boolean) newValue;
            if (setDoubleTabSleep) {
                // Enabling opens the system screen that grants device-admin rights; the box is
                // saved as checked now, and onActivityResult for request 100 then sets it to the
                // real admin state.
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                startActivityForResult(intent, 100);
            } else {
                // Disabling revokes admin rights at once, without a prompt.
                devicePolicyManager.removeActiveAdmin(adminComponent);
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings.canDrawOverlays exists from API 23, so older versions skip the check. Without
        // the permission both the stored flag and the checkbox are cleared, so isHideStatusBar
        // then returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canOverlay = Settings.canDrawOverlays(getActivity());
            if (!canOverlay) {
                Prefs.setBoolean(getActivity(), "hideStatusBar", false);
                hideStatusBarPref.setChecked(false);
            }
        }
    }

    /**
     * Default 0 matches updateBlurSummary's first branch, blur when a new notification arrives.
     */
    public static int getBlurWallpaper(final Context context) {
        return Integer.parseInt(StringPrefs.getString(context, "blurWallpaper", "0"));
    }

    /**
     * Returns false after acting, so the click is reported as not handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if ("translate".equals(preference.getKey())) {
            // Opens the translation project page in whichever app handles the view intent.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://translate.example/collaboration/project?id=PROJECT_ID")));
        } else if ("license".equals(preference.getKey())) {
            final MessageDialog dialog = new MessageDialog(getActivity());
            dialog.show();
            dialog.setTitleResource(R.string.license);
            dialog.setMessageResource(R.string.license_sum1_);
            dialog.showMessage();
            dialog.setOnButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else if ("brightenScreen".equals(preference.getKey())) {
            Intent intent = new Intent(getActivity(), NotificationPreview.class);
            // Opens NotificationPreview with navigation entry 2 selected.
            intent.putExtra("extra_type", 2);
            startActivity(intent);
        }
        return false;
    }

    /**
     * Reads false once onResume has found the overlay permission missing, even if the user had
     * checked the row.
     */
    public static boolean isHideStatusBar(final Context context) {
        return Prefs.getBoolean(context, "hideStatusBar", false);
    }

    /**
     * Index 0..6 maps to 5 s up to 10 min, for example 3 gives 60,000 ms. Unknown values give
     * 5,000 ms; the default "1", the one the settings row shows, gives 15,000 ms.
     */
    public static int getSleepAfterMillis() {
        final int sleepAfter = Integer.parseInt(StringPrefs.getString(HelloLockscreenApplication.getAppContext(), "sleepAfter", "1"));
        switch (sleepAfter) {
            case 0:
                return 5 * 1000;
            case 1:
                return 15 * 1000;
            case 2:
                return 30 * 1000;
            case 3:
                return 1 * 60 * 1000;
            case 4:
                return 2 * 60 * 1000;
            case 5:
                return 5 * 60 * 1000;
            case 6:
                return 10 * 60 * 1000;
            default:
                return 5 * 1000;
        }
    }

    /**
     * Index 0..6 maps to 0 s up to 5 min, for example 4 gives 60,000 ms; index 0, the default and
     * any unknown value all give 0, no delay.
     */
    public static int getDelayLockMillis() {
        final int delaylock = Integer.parseInt(StringPrefs.getString(HelloLockscreenApplication.getAppContext(), "delaylock", "0"));
        switch (delaylock) {
            case 0:
                return 0;
            case 1:
                return 5 * 1000;
            case 2:
                return 15 * 1000;
            case 3:
                return 30 * 1000;
            case 4:
                return 1 * 60 * 1000;
            case 5:
                return 2 * 60 * 1000;
            case 6:
                return 5 * 60 * 1000;
            default:
                return 0;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 comes only from the admin request in onPreferenceChange. The box follows
        // isAdminActive rather than resultCode, so a refused or cancelled grant leaves it
        // unchecked.
        if (requestCode == 100) {
            if (devicePolicyManager.isAdminActive(adminComponent)) {
                doubleTabSleepPref.setChecked(true);
            } else {
                doubleTabSleepPref.setChecked(false);
            }
        }
    }

    /**
     * Returns the manager only when double-tap sleep is switched on and the receiver is still an
     * active admin; otherwise null, so callers must check before using it.
     */
    public static DevicePolicyManager getActiveDeviceAdmin(Context context) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager)
                context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(context, MyDeviceAdminReceiver.class);
        if (Prefs.getBoolean(context, "doubletabSleep", false) && devicePolicyManager.isAdminActive(componentName)) {
            return devicePolicyManager;
        }
        return null;
    }

    /**
     * False until the use24h row has been checked.
     */
    public static boolean is24hEnabled(final Context context) {
        return Prefs.getBoolean(context, "use24h", false);
    }
}
