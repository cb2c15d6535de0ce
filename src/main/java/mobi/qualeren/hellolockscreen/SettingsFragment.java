/*
 * Builds the main settings screen from the settings XML and looks up each preference by key in
 * onCreate. This fragment is the change listener for the two toggles and the two lists, and the
 * click listener for the other preferences. A change to the active toggle starts or stops the
 * lockscreen, and a change to the unlock-style or next-event list rewrites that list's summary
 * from the new index. Most clicks open a dedicated activity. The unlock style is stored as a
 * string index under "unlockStyle": 1 is Android L, 2 is iOS, and any other value is classic.
 * onCreate, the change listener and the static style checks all parse that stored string.
 */
package mobi.qualeren.hellolockscreen;

import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import mobi.qualeren.prefs.StringPrefs;
import mobi.qualeren.hellolockscreen.preferences.MPreference;
import mobi.qualeren.hellolockscreen.preferences.MTogglePreference;
import mobi.qualeren.hellolockscreen.util.BillingHelper;
import mobi.qualeren.hellolockscreen.util.AnalyticsTrackers;
import mobi.qualeren.hellolockscreen.util.StatusBarHelper;
import mobi.qualeren.hellolockscreen.util.AppUtils;
import mobi.qualeren.hilocker.R;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * Each field holds the preference found under its key in onCreate. Only unlockStylePref and
     * showNextEventPref are used after onCreate, by the summary helpers.
     */
    private MTogglePreference activeToggle;
    private MTogglePreference whatNextToggle;
    private MPreference securityPref;
    private MPreference turnOffSystemPref;
    private MPreference wallpaperPref;
    private MPreference weatherPref;
    private MPreference shortcutPref;
    private MPreference moreOptionsPref;
    private MPreference clockStylePref;
    private MPreference contentDisplayPref;
    private ListPreference unlockStylePref;
    private ListPreference showNextEventPref;
    private MPreference notificationPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before any findPreference below, because findPreference returns null for a
        // key the screen does not contain. Each cast also assumes the XML declares that key with
        // the matching preference class.
        addPreferencesFromResource(R.xml.settings);
        StatusBarHelper.setStatusBarColor(getActivity(), R.color.hello_lockscreen);

        activeToggle = (MTogglePreference) getPreferenceScreen().findPreference("active");
        activeToggle.setOnPreferenceChangeListener(this);
        activeToggle.setIcon(R.drawable.ic_use_hi_locker);

        whatNextToggle = (MTogglePreference) getPreferenceScreen().findPreference("whatNext");
        whatNextToggle.setOnPreferenceChangeListener(this);
        whatNextToggle.setIcon(R.drawable.ic_whatnext);

        securityPref = (MPreference) getPreferenceScreen().findPreference("security");
        securityPref.setOnPreferenceClickListener(this);
        securityPref.setIcon(R.drawable.ic_security);

        turnOffSystemPref = (MPreference) getPreferenceScreen().findPreference("turnoffSystem");
        turnOffSystemPref.setOnPreferenceClickListener(this);
        turnOffSystemPref.setIcon(R.drawable.ic_lock_off);
        // onPreferenceClick uses these same two conditions to choose its action. Hardware-key
        // devices before Marshmallow get one summary, hardware-key devices on Marshmallow or later
        // get another, and all other devices get a third.
        if (HelloLockscreenApplication.useHardwareKeys) {
            if (!AppUtils.isMarshmallowOrLater()) {
                turnOffSystemPref.setSummary(getString(R.string.turn_off_system_sum_miui));
            } else {
                turnOffSystemPref.setSummary(R.string.turn_off_system_sum_miui_new);
            }
        } else {
            turnOffSystemPref.setSummary(R.string.turn_off_system_sum);
        }

        wallpaperPref = (MPreference) getPreferenceScreen().findPreference("wallpaper");
        wallpaperPref.setOnPreferenceClickListener(this);
        wallpaperPref.setIcon(R.drawable.ic_wallpaper);

        weatherPref = (MPreference) getPreferenceScreen().findPreference("weather");
        weatherPref.setOnPreferenceClickListener(this);
        weatherPref.setIcon(R.drawable.ic_weather);

        shortcutPref = (MPreference) getPreferenceScreen().findPreference("shortcut");
        shortcutPref.setOnPreferenceClickListener(this);
        shortcutPref.setIcon(R.drawable.ic_shortcut);

        moreOptionsPref = (MPreference) getPreferenceScreen().findPreference("moreOptions");
        moreOptionsPref.setOnPreferenceClickListener(this);
        moreOptionsPref.setIcon(R.drawable.ic_more);

        clockStylePref = (MPreference) getPreferenceScreen().findPreference("clockStyle");
        clockStylePref.setOnPreferenceClickListener(this);
        clockStylePref.setIcon(R.drawable.ic_clock_style);

        contentDisplayPref = (MPreference) getPreferenceScreen().findPreference("contentDisplay");
        contentDisplayPref.setOnPreferenceClickListener(this);
        contentDisplayPref.setIcon(R.drawable.ic_change_name);


        unlockStylePref = (ListPreference) getPreferenceScreen().findPreference("unlockStyle");
        unlockStylePref.setOnPreferenceChangeListener(this);

        // A missing key defaults to "0", which shows the classic summary. A stored string that is
        // not numeric throws NumberFormatException. applyUnlockStyle also sends an analytics
        // event, so one is sent each time this screen is created, not only when the user changes
        // the style.
        int currentUnlockStyle = Integer.parseInt(StringPrefs.getString(getActivity(), "unlockStyle", "0"));
        applyUnlockStyle(currentUnlockStyle);

        showNextEventPref = (ListPreference) getPreferenceScreen().findPreference("showNextEvent");
        showNextEventPref.setOnPreferenceChangeListener(this);
        showNextEventPref.setIcon(R.drawable.show_event);

        // The default "1" selects the second summary string, show_next_2. This read goes through
        // the application context, while the unlock-style read above uses the activity.
        updateShowNextSummary(Integer.parseInt(StringPrefs.getString(HelloLockscreenApplication.getAppContext(), "showNextEvent", "1")));
        notificationPref = (MPreference) getPreferenceScreen().findPreference("notificationSettings");
        notificationPref.setOnPreferenceClickListener(this);
        notificationPref.setIcon(R.drawable.ic_notification);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Sets the summary for an unlock-style index and reports the style to analytics. 1 gives the
     * Android L text and 2 gives the iOS text. Every other value, including 0 or an out-of-range
     * number, gives the classic text and event.
     */
    private void applyUnlockStyle(int selected) {
        if (selected == 1) {
            unlockStylePref.setSummary(getString(R.string.android_L));
            AnalyticsTrackers.instance.sendEvent("unlockStyle", "Android L");
        } else if (selected == 2) {
            unlockStylePref.setSummary(getString(R.string.ios));
            AnalyticsTrackers.instance.sendEvent("unlockStyle", "iOS");
        } else {
            AnalyticsTrackers.instance.sendEvent("unlockStyle", "Classic");
            unlockStylePref.setSummary(getString(R.string.android_K));
        }
    }

    /**
     * Indexes 0 to 4 map to show_next_1 through show_next_5. Index 5, and any value with no case,
     * keeps the empty string, so the summary is cleared. For example, 3 gives show_next_4 and 7
     * gives "".
     */
    private void updateShowNextSummary(int position) {
        String nextSummary = "";
        switch (position) {
            case 0:
                nextSummary = getString(R.string.show_next_1);
                break;
            case 1:
                nextSummary = getString(R.string.show_next_2);
                break;
            case 2:
                nextSummary = getString(R.string.show_next_3);
                break;
            case 3:
                nextSummary = getString(R.string.show_next_4);
                break;
            case 4:
                nextSummary = getString(R.string.show_next_5);
                break;
            case 5:
                break;
        }

        showNextEventPref.setSummary(nextSummary);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The view must contain a ListView with android.R.id.list. Padding is applied to the sides
        // only, and the divider is a one-pixel line drawn from a colour resource.
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_list_preferences);
        listView.setPadding(padding, 0, padding, 0);
        listView.setDivider(getResources().getDrawable(R.color.divider));
        listView.setDividerHeight(1);
        super.onViewCreated(view, savedInstanceState);
    }

    // ************************************************
    // Listener
    // ************************************************

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Putting the constant first in equals means a preference with a null key falls through
        // every branch without throwing.
        if ("active".equals(preference.getKey())) {

            // The cast assumes the toggle reports a Boolean. Switching off also sends the
            // action_turn_off_services broadcast to any receiver listening for it.
            if ((Boolean) newValue) {
                MainActivity.startLockscreen(HelloLockscreenApplication.getAppContext());
            } else {
                MainActivity.stopLockscreen(HelloLockscreenApplication.getAppContext());
                Intent intent = new Intent();
                intent.setAction("action_turn_off_services");
                getActivity().sendBroadcast(intent);
            }

        } else if ("unlockStyle".equals(preference.getKey())) {
            // ListPreference values arrive as strings, so the value goes through String.valueOf
            // before it is parsed.
            int selected = Integer.parseInt(String.valueOf(newValue));
            applyUnlockStyle(selected);
            // A user without premium who picks iOS (2) is shown the donate dialog. The choice is
            // still accepted, because the method returns true. The cast assumes this fragment is
            // hosted by MainActivity.
            if (selected == 2 && !BillingHelper.isPremium(getActivity())) {
                AppUtils.showDonateDialog(getActivity(), ((MainActivity) getActivity()).purchaseHelper);
            }
        } else if ("showNextEvent".equals(preference.getKey())) {
            int value = Integer.parseInt(String.valueOf(newValue));
            updateShowNextSummary(value);
        }

        // Returning true for every key lets the framework persist each new value.
        return true;
    }

    // ************************************************
    // Preference Clicks
    // ************************************************

    public static void startLockscreen(Context context) {
        // A static pass-through to MainActivity.startLockscreen for callers that hold only a
        // Context.
        MainActivity.startLockscreen(context);
    }

    /**
     * Tries the YouTube app scheme first and falls back to the web watch URL when no activity
     * handles it. The fallback call has no catch, so if nothing handles the web URL either,
     * ActivityNotFoundException reaches the caller.
     */
    public static void openYoutube(Context context, String id) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id)));
        } catch (ActivityNotFoundException ex) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id)));
        }
    }

    /**
     * Dispatches on the preference key. Most branches build their intent with the application
     * context and start it through the host activity. Returns false for every key.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {

        if ("security".equals(preference.getKey())) {
            Intent intent = new Intent(HelloLockscreenApplication.getAppContext(),
                    SecurityActivity.class);
            getActivity().startActivity(intent);
        } else if ("turnoffSystem".equals(preference.getKey())) {
            // Follows the same conditions as the summary set in onCreate. Hardware-key devices on
            // Marshmallow or later get the general system settings, older hardware-key devices get
            // the developer settings, and all other devices get the screen for choosing a new
            // screen lock.
            if (HelloLockscreenApplication.useHardwareKeys) {
                if (AppUtils.isMarshmallowOrLater()) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    // Unlike the other branches, this one adds FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    try {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                        startActivity(intent);
                    } catch (Exception ex) {
                        openYoutube(getActivity(), "tbMaUkI7Y7w");
                    }

                }
            } else {
                Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                startActivity(intent);
            }
        } else if ("wallpaper".equals(preference.getKey())) {
            Intent intent = new Intent(HelloLockscreenApplication.getAppContext(),
                    WallpaperActivity.class);
            getActivity().startActivity(intent);
        } else if ("weather".equals(preference.getKey())) {
            Intent intent = new Intent(HelloLockscreenApplication.getAppContext(),
                    WeatherActivity.class);
            getActivity().startActivity(intent);
        } else if ("shortcut".equals(preference.getKey())) {
            // The shortcut editor depends on the stored unlock style. Android L or iOS (1 or 2)
            // opens the Lollipop-style editor, and any other value opens the older one.
            if (isAndroidLStyle(getActivity()) || isIosStyle(getActivity())) {
                Intent intent = new Intent(HelloLockscreenApplication.getAppContext(),
                        ShortcutActivityLollipop.class);
                getActivity().startActivity(intent);
            } else {
                Intent intent = new Intent(HelloLockscreenApplication.getAppContext(),
                        ShortcutActivity.class);
                getActivity().startActivity(intent);
            }
        } else if ("moreOptions".equals(preference.getKey())) {
            Intent intent = new Intent(HelloLockscreenApplication.getAppContext(),
                    MoreOptionsActivity.class);
            getActivity().startActivity(intent);
        } else if ("clockStyle".equals(preference.getKey())) {
            Intent intent = new Intent(HelloLockscreenApplication.getAppContext(),
                    ClockStyleActivityNew.class);
            getActivity().startActivity(intent);
        } else if ("contentDisplay".equals(preference.getKey())) {
            Intent intent = new Intent(HelloLockscreenApplication.getAppContext(),
                    ContentDisplayActivity.class);
            getActivity().startActivity(intent);
        } else if ("notificationSettings".equals(preference.getKey())) {
            // This is the only branch whose intent is built from the activity. It passes
            // extra_type 1 to NotificationPreview.
            Intent intent = new Intent(getActivity(), NotificationPreview.class);
            intent.putExtra("extra_type", 1);
            getActivity().startActivity(intent);
        }

        return false;
    }

    /**
     * Both checks re-read the stored string on every call, with default "0", so neither returns
     * true until a style has been saved. A non-numeric value throws NumberFormatException.
     */
    public static boolean isAndroidLStyle(Context context) {
        return Integer.parseInt(StringPrefs.getString(context, "unlockStyle", "0")) == 1;
    }

    public static boolean isIosStyle(Context context) {
        return Integer.parseInt(StringPrefs.getString(context, "unlockStyle", "0")) == 2;
    }
}
