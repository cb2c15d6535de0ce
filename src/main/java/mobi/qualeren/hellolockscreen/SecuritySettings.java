/*
 * Provides the lock-screen security settings screen. The user picks none, pattern or PIN, stored
 * as the int "type_security" (0, 1 or 2), and the screen enables the dependent options to match.
 * Choosing pattern or PIN, a new password level, or change password starts a setup flow through
 * PasswordLauncher. onActivityResult then saves the new type and level, re-checks the radio
 * buttons and rebuilds the level list. Fingerprint unlock goes through Samsung Pass on Samsung
 * devices and through the platform fingerprint manager elsewhere. The static helpers at the end
 * read the same stored values for callers outside this screen.
 */
package mobi.qualeren.hellolockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

import mobi.qualeren.prefs.IntPrefs;
import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;
import mobi.qualeren.hellolockscreen.preferences.MCheckPreference;
import mobi.qualeren.hellolockscreen.preferences.MListPreference;
import mobi.qualeren.hellolockscreen.preferences.MPreference;
import mobi.qualeren.hellolockscreen.preferences.MRadioPreference;
import mobi.qualeren.hellolockscreen.services.TutorialService;
import mobi.qualeren.hellolockscreen.util.AnalyticsTrackers;
import mobi.qualeren.hellolockscreen.util.AppUtils;
import mobi.qualeren.hellolockscreen.util.PasswordLauncher;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.hellolockscreen.view.MessageDialog;

/**
 * Listens to both changes and clicks on its own preferences. Every change handler returns false,
 * so the framework never applies a new value by itself; each branch applies it, or waits for a
 * setup result.
 */
public class SecuritySettings extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private MRadioPreference securityNonePref;
    private MRadioPreference securityPatternPref;
    private MRadioPreference securityPinPref;
    private MCheckPreference lockStatusBarPref;
    private MCheckPreference invisibleModePref;
    private MCheckPreference touchVibratePref;
    private MCheckPreference randomKeyboardPref;
    private MCheckPreference incomingCallPref;
    private MCheckPreference fingerPref;
    private MCheckPreference quickOpenShortcutPref;
    private MPreference trustedWifiPref;
    private MPreference changePasswordPref;
    private MPreference trustedDevicesPref;
    private Spass spass;
    private MListPreference passLevelClassicPref;
    private MListPreference passLevelPatternPref;
    private PreferenceGroup passwordManagerGroup;
    private SpassFingerprint fingerprint;

    /**
     * Set once in onCreate from the Samsung Pass check. It stays false on other devices even when
     * the platform enables the fingerprint pref.
     */
    boolean fingerprintEnabled = false;
    private boolean setupPending = false;
    /**
     * Level picked in showPassLevelSetup and waiting for its setup result. -1 means no level is
     * waiting, as with a plain type change or a password change.
     */
    private int pendingPassLevel = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Preferences must be inflated before any findPreference lookup below. Each lookup is cast
        // to its custom type without a null check, so every key must exist in R.xml.security.
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.security);
        securityNonePref = (MRadioPreference) getPreferenceScreen().findPreference("securityNone");
        securityNonePref.setOnPreferenceChangeListener(this);

        securityPatternPref = (MRadioPreference) getPreferenceScreen().findPreference("securityPattern");
        securityPatternPref.setOnPreferenceChangeListener(this);

        securityPinPref = (MRadioPreference) getPreferenceScreen().findPreference("securityPin");
        securityPinPref.setOnPreferenceChangeListener(this);

        lockStatusBarPref = (MCheckPreference) getPreferenceScreen().findPreference("lockStatusBar");
        lockStatusBarPref.setOnPreferenceChangeListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the status-bar lock option is shown but can't be changed.
            lockStatusBarPref.setEnabled(false);
        }

        invisibleModePref = (MCheckPreference) getPreferenceScreen().findPreference("invisibleMode");
        invisibleModePref.setOnPreferenceChangeListener(this);

        touchVibratePref = (MCheckPreference) getPreferenceScreen().findPreference("touchVibrate");
        touchVibratePref.setOnPreferenceChangeListener(this);

        randomKeyboardPref = (MCheckPreference) getPreferenceScreen().findPreference("randomKeyboard");
        randomKeyboardPref.setOnPreferenceChangeListener(this);

        incomingCallPref = (MCheckPreference) getPreferenceScreen().findPreference("incomingCall");
        incomingCallPref.setOnPreferenceChangeListener(this);

        // CheckBox prefs
        fingerPref = (MCheckPreference) getPreferenceScreen().findPreference("finger");
        // Starts disabled, so it stays disabled unless one of the fingerprint checks below turns
        // it on. updateFingerSummary reads this enabled state to show the "not supported" text.
        fingerPref.setEnabled(false);
        fingerPref.setOnPreferenceChangeListener(this);

        quickOpenShortcutPref = (MCheckPreference) getPreferenceScreen().findPreference("quickOpenShortcut");
        quickOpenShortcutPref.setOnPreferenceChangeListener(this);

        trustedWifiPref = (MPreference) getPreferenceScreen().findPreference("trustedWifi");
        trustedWifiPref.setOnPreferenceClickListener(this);

        changePasswordPref = (MPreference) getPreferenceScreen().findPreference("changePassword");
        changePasswordPref.setOnPreferenceClickListener(this);

        trustedDevicesPref = (MPreference) getPreferenceScreen().findPreference("trustedDevices");
        trustedDevicesPref.setOnPreferenceClickListener(this);

        // Update all security state
        updateSecurityState();

        passLevelClassicPref = (MListPreference) getPreferenceScreen().findPreference("passLevelClassic");
        passLevelClassicPref.setOnPreferenceChangeListener(this);

        passLevelPatternPref = (MListPreference) getPreferenceScreen().findPreference("passLevelPattern");
        passLevelPatternPref.setOnPreferenceChangeListener(this);

        passwordManagerGroup = (PreferenceGroup) findPreference("password_manager");

        // Needs passwordManagerGroup and both level prefs, so it must come after their lookups.
        updatePassLevelPrefs();

        // For Samsung devices
        if (HelloLockscreenApplication.isSamsung()) {
            try {
                spass = new Spass();
                // Pass must be initialized before the feature check. If initialize throws, the
                // catches below leave fingerPref disabled and fingerprint null.
                spass.initialize(getActivity());

                fingerprintEnabled = spass.isFeatureEnabled(0);
                fingerPref.setEnabled(fingerprintEnabled);

                if (fingerprintEnabled) {
                    fingerprint = new SpassFingerprint(getActivity());

                    // A stored "on" value is dropped when no finger is registered, so the pref
                    // never shows checked without a usable finger.
                    if (!fingerprint.hasRegisteredFinger()) {
                        fingerPref.setChecked(false);
                    }
                }
            } catch (SsdkUnsupportedException e) {
                // An unsupported SDK or operation is only logged, and the pref keeps whatever
                // enabled state was set before the throw.
                e.printStackTrace();
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
        } else {

            if (HelloLockscreenApplication.fingerprintManager.isHardwareDetected()) {
                // Only ever enables. Without hardware the pref keeps the disabled state set
                // earlier.
                fingerPref.setEnabled(HelloLockscreenApplication.fingerprintManager.isHardwareDetected());
            }
        }

        updateFingerSummary();

    }

    /**
     * Picks one of three summaries. Disabled gives "not supported"; otherwise the checked state
     * gives on or off. It is called after any change to enabled or checked state.
     */
    private void updateFingerSummary() {

        if (!fingerPref.isEnabled()) {
            fingerPref.setSummary(getString(R.string.do_not_support_for_your_devices));
        } else {
            if (fingerPref.isChecked()) {
                fingerPref.setSummary(getString(R.string.on));
            } else {
                fingerPref.setSummary(getString(R.string.off));
            }
        }

    }

    /**
     * Shows at most one level list, based on the stored type. Type 0 hides both, type 1 shows the
     * pattern list, and any other value shows the classic list. It runs at creation and after
     * every setup result.
     */
    private void updatePassLevelPrefs() {
        int type = IntPrefs.getInt(getActivity(), "type_security", 0);

        if (type == 0) {
            passwordManagerGroup.removePreference(passLevelClassicPref);
            passwordManagerGroup.removePreference(passLevelPatternPref);
        } else {

            // Stored levels are strings, because list preferences keep their entry values as
            // strings. A missing value defaults to "0". Each value must be a valid index into its
            // array below, or the summary lookup throws.
            int passLevelClassic = Integer.parseInt(StringPrefs.getString(getActivity(), "passLevelClassic", "0"));

            int passLevelPattern = Integer.parseInt(StringPrefs.getString(getActivity(), "passLevelPattern", "0"));

            String[] entriesPassLevelClassic = getActivity().getResources().getStringArray(R.array.entriesPassLevelClassic);

            String[] entriesPassLevelPattern = getActivity().getResources().getStringArray(R.array.entriesPassLevelPattern);

            if (type == 1) {
                passwordManagerGroup.removePreference(passLevelClassicPref);
                passwordManagerGroup.addPreference(passLevelPatternPref);
            } else {
                passwordManagerGroup.removePreference(passLevelPatternPref);
                passwordManagerGroup.addPreference(passLevelClassicPref);
            }


            // Both summaries are set even though one list is hidden. For example, type 1 with
            // passLevelPattern "2" shows the pattern list with summary entriesPassLevelPattern[2].
            passLevelClassicPref.setSummary(entriesPassLevelClassic[passLevelClassic]);
            passLevelPatternPref.setSummary(entriesPassLevelPattern[passLevelPattern]);
        }
    }

    @Override
    public void onResume() {
        // These summaries are refreshed on every resume because the trusted Wi-Fi and trusted
        // devices options are changed in their own activities.
        super.onResume();

        if (Prefs.getBoolean(getActivity(), "key_enable_trusted_wifi", false)) {
            trustedWifiPref.setSummary(R.string.on);
        } else {
            trustedWifiPref.setSummary(R.string.off);
        }

        if (Prefs.getBoolean(getActivity(), "key_enable_trusted_devices", false)) {
            trustedDevicesPref.setSummary(R.string.on);
        } else {
            trustedDevicesPref.setSummary(R.string.off);
        }

        // The overlay permission can be revoked in system settings while this screen is away. The
        // stored status-bar lock flag and the checkbox are cleared together so they stay in sync.
        // This also undoes a check made in onPreferenceChange when the user never granted the
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !Settings.canDrawOverlays(getActivity())) {
            Prefs.setBoolean(getActivity(), "lockStatusBar", false);

            lockStatusBarPref.setChecked(false);
        }
    }

    /**
     * Radio prefs are checked independently. updateSecurityState only ever checks one, so callers
     * clear all three first to leave exactly one checked.
     */
    private void uncheckSecurityTypes() {
        securityNonePref.setChecked(false);
        securityPatternPref.setChecked(false);
        securityPinPref.setChecked(false);
    }

    /**
     * Maps the stored type to one checked radio and the set of enabled options. Pattern disables
     * the random keyboard and PIN disables invisible mode. An unknown type checks no radio and
     * leaves every enable state unchanged.
     */
    private void updateSecurityState() {
        int securityType = IntPrefs.getInt(getActivity(), "type_security", 0);
        if (securityType == 0) {
            securityNonePref.setChecked(true);

            invisibleModePref.setEnabled(false);
            trustedWifiPref.setEnabled(false);
            trustedDevicesPref.setEnabled(false);
            touchVibratePref.setEnabled(false);
            randomKeyboardPref.setEnabled(false);
            changePasswordPref.setEnabled(false);

            incomingCallPref.setEnabled(false);
        } else if (securityType == 1) {

            securityPatternPref.setChecked(true);

            invisibleModePref.setEnabled(true);
            trustedWifiPref.setEnabled(true);
            trustedDevicesPref.setEnabled(true);
            touchVibratePref.setEnabled(true);
            randomKeyboardPref.setEnabled(false);
            changePasswordPref.setEnabled(true);

            // Incoming call handling is only offered on devices that report telephony support.
            if (AppUtils.hasTelephony(getActivity())) {
                incomingCallPref.setEnabled(true);
            } else {
                incomingCallPref.setEnabled(false);
            }

        } else if (securityType == 2) {

            securityPinPref.setChecked(true);

            invisibleModePref.setEnabled(false);
            trustedWifiPref.setEnabled(true);
            trustedDevicesPref.setEnabled(true);
            touchVibratePref.setEnabled(true);
            randomKeyboardPref.setEnabled(true);
            changePasswordPref.setEnabled(true);

            incomingCallPref.setEnabled(true);

            // The telephony check decides the final enabled state of the incoming-call option.
            if (AppUtils.hasTelephony(getActivity())) {
                incomingCallPref.setEnabled(true);
            } else {
                incomingCallPref.setEnabled(false);
            }

        }
    }

    /**
     * Asks for confirmation, then reruns setup at the chosen level. type picks the setup kind: 1 is
     * the PIN (classic) flow and 0 the pattern flow, matching the callers and the changePassword
     * mapping. On cancel nothing is stored, because onPreferenceChange returned false.
     */
    private void showPassLevelSetup(final Object newValue, final int type) {
        final MessageDialog dialog = new MessageDialog(getActivity());
        dialog.show();

        dialog.setTitleText(getString(R.string.setup_password));
        dialog.setMessageText(getString(R.string.request_setup_new_pass));
        dialog.setCancelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOkClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // newValue is the list entry value as a string, for example "2", which parses to
                // 2. It is kept here rather than saved, and onActivityResult saves it only when
                // setup succeeds.
                pendingPassLevel = Integer.parseInt(String.valueOf(newValue));

                if (type == 1) {
                    PasswordLauncher.launchSetup(getActivity(), 1, pendingPassLevel);
                } else if (type == 0) {
                    PasswordLauncher.launchSetup(getActivity(), 0, pendingPassLevel);
                }

            }
        });
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Choosing none takes effect at once with no setup flow. Pattern and PIN only start a flow
        // here, and their radio is checked later in onActivityResult.
        if ("securityNone".equals(preference.getKey())) {
            IntPrefs.putInt(getActivity(), "type_security", 0);
            uncheckSecurityTypes();
            updateSecurityState();

        } else if ("securityPattern".equals(preference.getKey())) {
            int type = IntPrefs.getInt(getActivity(), "type_security", 0);

            // Re-selecting the current type starts no flow, and because false is returned the
            // radio state is left as it is.
            if (type != 1) {
                // -1 means no level is waiting, so onActivityResult leaves the stored level as it
                // is.
                PasswordLauncher.launchSetup(getActivity(), 0, -1);
            }

        } else if ("securityPin".equals(preference.getKey())) {

            int type = IntPrefs.getInt(getActivity(), "type_security", 0);

            if (type != 2) {

                PasswordLauncher.launchSetup(getActivity(), 1, -1);
            }

        } else if ("passLevelClassic".equals(preference.getKey())) {

            showPassLevelSetup(newValue, 1);
        } else if ("passLevelPattern".equals(preference.getKey())) {

            showPassLevelSetup(newValue, 0);

        } else if ("invisibleMode".equals(preference.getKey())) {
            boolean enable = (Boolean) newValue;
            invisibleModePref.setChecked(enable);

        } else if ("touchVibrate".equals(preference.getKey())) {
            boolean enable = (Boolean) newValue;
            touchVibratePref.setChecked(enable);

        } else if ("quickOpenShortcut".equals(preference.getKey())) {
            boolean enable = (Boolean) newValue;

            // The analytics event is sent before the checkbox changes and records the requested
            // state as "true" or "false".
            AnalyticsTrackers.instance.sendEvent("KEY_QUICK_SHORTCUT", String.valueOf(enable));
            quickOpenShortcutPref.setChecked(enable);

        } else if ("randomKeyboard".equals(preference.getKey())) {
            boolean enable = (Boolean) newValue;
            randomKeyboardPref.setChecked(enable);

        } else if ("lockStatusBar".equals(preference.getKey())) {
            boolean enable = (Boolean) newValue;
            // The checkbox is set before the overlay permission exists. onResume clears it again
            // if the permission is still missing when the user returns.
            lockStatusBarPref.setChecked(enable);

            if (enable) {
                showOverlayPermission(getActivity());
            }
        } else if ("incomingCall".equals(preference.getKey())) {
            boolean enable = (Boolean) newValue;
            incomingCallPref.setChecked(enable);

        } else if ("finger".equals(preference.getKey())) {
            boolean enable = (Boolean) newValue;

            // Turning fingerprint on needs at least one enrolled finger. Without one a warning is
            // shown and, because false is returned, the pref stays unchecked.
            if (enable) {
                try {

                    if (HelloLockscreenApplication.isSamsung()) {

                        if (!fingerprint.hasRegisteredFinger()) {
                            showFingerWarning();
                        } else {
                            fingerPref.setChecked(true);
                        }
                    } else {

                        if (!HelloLockscreenApplication.fingerprintManager.hasEnrolledFingerprints()) {
                            showFingerWarning();

                        } else {
                            fingerPref.setChecked(true);
                        }
                    }
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            } else {
                // Turning it off needs no check and always succeeds.
                fingerPref.setChecked(false);
            }

            updateFingerSummary();
        }
        // Returning false keeps the framework from storing newValue. Each branch above either set
        // the value itself or left it to onActivityResult.
        return false;
    }

    /**
     * Static so other code can ask for the overlay permission with any Context. It shows nothing
     * below API 23 or when the permission is already granted.
     */
    public static void showOverlayPermission(final Context context) {
        // Check if Android M or higher
        if (Build.VERSION.SDK_INT >= 23) {
            // Show alert dialog to the user saying a separate permission is needed
            // Launch the settings activity if the user prefers
            if (!Settings.canDrawOverlays(context)) {

                final MessageDialog dialog = new MessageDialog(context);
                dialog.show();
                dialog.setTitleResource(R.string.allow_display_over);
                // Only an OK button is shown, and it opens the system overlay permission screen.
                // Closing the dialog any other way leaves the permission as it was.
                dialog.hideCancelButton();
                dialog.setMessageText(context.getString(R.string.system_alert_permission));
                dialog.setOkClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        Intent myIntent = new Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        context.startActivity(myIntent);
                    }
                });
            }
        }
    }

    /**
     * Shows a single OK button. On Samsung it opens Pass finger registration with registerListener
     * as the callback; elsewhere it opens the system security settings.
     */
    private void showFingerWarning() {
        final MessageDialog dialog = new MessageDialog(getActivity());
        dialog.show();
        dialog.setTitleText(getString(R.string.warning_finger));
        dialog.setMessageText(getString(R.string.warning_finger_sum_2, getString(android.R.string.cancel)));
        dialog.setOkClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (HelloLockscreenApplication.isSamsung()) {
                    // Uses the SpassFingerprint made in onCreate. registerListener.onFinished runs
                    // when registration ends.
                    fingerprint.registerFinger(getActivity(), registerListener);
                } else {
                    Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                    startActivity(intent);
                }

                dialog.dismiss();
            }
        });
        dialog.hideCancelButton();

    }

    /**
     * Runs after Samsung finger registration. It reads the registered state again rather than
     * assuming success, so a cancelled registration leaves the pref unchecked.
     */
    private SpassFingerprint.RegisterListener registerListener = new SpassFingerprint.RegisterListener() {
        @Override
        public void onFinished() {
            try {
                boolean finger = fingerprint.hasRegisteredFinger();
                fingerPref.setChecked(finger);
                updateFingerSummary();
                // Only a successful registration opens the system new-password screen and starts
                // TutorialService.
                if (finger) {
                    Intent i = new Intent("android.app.action.SET_NEW_PASSWORD");
                    startActivity(i);

                    Intent intent = new Intent(getActivity(), TutorialService.class);
                    getActivity().startService(intent);
                }
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Request codes that onActivityResult matches; results with any other code are ignored.
     */
    private static final int REQUEST_CREATE_PATTERN = 1000;
    private static final int REQUEST_CREATE_PIN = 1001;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set for either known request, whether setup succeeded or was cancelled, so the level
        // list is rebuilt after every setup attempt.
        boolean changed = false;
        switch (requestCode) {
            case REQUEST_CREATE_PATTERN: {
                if (resultCode == Activity.RESULT_OK) {

                    // The pattern comes back as a char array and is stored as a string under
                    // "security" before the type is changed to pattern.
                    char[] pattern = data.getCharArrayExtra(LockPatternActivityUse.EXTRA_PATTERN);
                    String password = new String(pattern);
                    StringPrefs.setString(getActivity(), "security", password);

                    IntPrefs.putInt(getActivity(), "type_security", 1);

                    Toast.makeText(getActivity(), getString(R.string.change_success), Toast.LENGTH_SHORT).show();

                    // A waiting level is saved only after a successful setup. For example, picking
                    // "2" sets pattern level 2 here and then resets the marker.
                    if (pendingPassLevel != -1) {
                        passLevelPatternPref.setValue(String.valueOf(pendingPassLevel));
                        pendingPassLevel = -1;
                    }

                }
                // These run even when setup was cancelled. They re-check the radio for the stored
                // type, since the radio chosen in onPreferenceChange was never applied.
                changed = true;
                uncheckSecurityTypes();
                updateSecurityState();

            }
            break;
            case REQUEST_CREATE_PIN: {
                if (resultCode == Activity.RESULT_OK) {
                    // Only the type is stored here; the PIN value is not read from this result.
                    IntPrefs.putInt(getActivity(), "type_security", 2);

                    uncheckSecurityTypes();
                    updateSecurityState();

                    Toast.makeText(getActivity(), getString(R.string.change_success), Toast.LENGTH_SHORT).show();

                    if (pendingPassLevel != -1) {
                        passLevelClassicPref.setValue(String.valueOf(pendingPassLevel));
                        pendingPassLevel = -1;
                    }
                }
                changed = true;

            }
            break;
        }
        // Resetting pendingPassLevel after applying the level means the next setup started from
        // the pattern or PIN radio or from change password runs with no level waiting.
        // updatePassLevelPrefs then reads back the level saved above for its summary.
        if (changed) {
            // A cancelled setup drops its waiting level too, so a later plain setup keeps the
            // stored one.
            pendingPassLevel = -1;
            updatePassLevelPrefs();
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if ("trustedWifi".equals(preference.getKey())) {
            startActivity(new Intent(getActivity(), TrustedWifiActivity.class));

        } else if ("trustedDevices".equals(preference.getKey())) {
            startActivity(new Intent(getActivity(), TrustedDevicesActivity.class));
        } else if ("changePassword".equals(preference.getKey())) {
            // Restarts setup for the current kind: pattern for type 1, and the PIN flow for any
            // other type. The button is disabled when the type is 0.
            int type = IntPrefs.getInt(getActivity(), "type_security", 0);

            if (type == 1) {
                // Passes no level, so the stored level stays as it is.
                PasswordLauncher.launchSetup(getActivity(), 0, -1);
            } else {
                PasswordLauncher.launchSetup(getActivity(), 1, -1);
            }
        }
        return false;
    }

    /**
     * True only for type 1 (pattern) or 2 (PIN). Unset, 0 and any other value give false.
     */
    public static boolean isSecurityEnabled(Context context) {

        int securityType = IntPrefs.getInt(context, "type_security", 0);

        if (securityType == 0) {
            return false;
        } else if (securityType == 1) {
            return true;
        } else if (securityType == 2) {
            return true;
        }

        return false;
    }

    public static boolean isIncomingCallEnabled(Context context) {

        // Defaults to true when the user has never set it, unlike the other flags here.
        return Prefs.getBoolean(context, "incomingCall", true);
    }

    /**
     * Needs both the stored shortcut flag and an active security type. With security set to none
     * this returns false even when the shortcut is on.
     */
    public static boolean isQuickOpenEnabled(Context context) {

        boolean on = Prefs.getBoolean(context, "quickOpenShortcut", false);

        if (!on) {
            return false;
        }

        return isSecurityEnabled(context);
    }

}
