/*
 * Settings screen for the greeting name and custom content text, loaded from the content_display
 * XML. One change listener serves all four preferences and dispatches on the preference key to
 * update titles or toggle state. A billing helper, bound on resume and unbound on destroy, handles
 * purchase results returned to this fragment.
 */
package mobi.qualeren.hellolockscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.text.TextUtils;

import mobi.qualeren.hellolockscreen.preferences.MTogglePreference;
import mobi.qualeren.hellolockscreen.util.BillingHelper;
import mobi.qualeren.hellolockscreen.util.Greeter;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.StringPrefs;

public class ContentDisplayFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceChangeListener {

    private MTogglePreference defaultContentToggle;
    private MTogglePreference yourContentToggle;
    private EditTextPreference nameEditPreference;
    private EditTextPreference contentEditPreference;
    private BillingHelper adHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.content_display);

        adHelper = new BillingHelper(getActivity());

        // findPreference returns null for a key missing from the XML, so these casts and listener
        // calls expect all four keys to exist with these types.
        nameEditPreference = (EditTextPreference) getPreferenceScreen().findPreference("yourName");
        nameEditPreference.setOnPreferenceChangeListener(this);

        Greeter greeter = new Greeter(HelloLockscreenApplication.getAppContext());
        String hello = greeter.helloGreeting();

        // The initial title comes from Greeter; after an edit, onPreferenceChange replaces it with
        // the hello string, a comma and the name.
        nameEditPreference.setTitle(hello);
        nameEditPreference.setText(StringPrefs.getString(getActivity(), "yourName", ""));

        contentEditPreference = (EditTextPreference) getPreferenceScreen().findPreference("content");
        contentEditPreference.setOnPreferenceChangeListener(this);

        String description = StringPrefs.getString(HelloLockscreenApplication.getAppContext(), "content", getString(R.string.undefine));
        updateContentTitle(description);

        defaultContentToggle = (MTogglePreference) getPreferenceScreen().findPreference("defaultContent");
        defaultContentToggle.setOnPreferenceChangeListener(this);

        yourContentToggle = (MTogglePreference) getPreferenceScreen().findPreference("yourContent");
        yourContentToggle.setOnPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        adHelper.bindBillingService();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Unbinds only in onDestroy, not onPause, so the connection stays up while paused, and
        // onResume binds again each time the fragment returns.
        adHelper.unbindBillingService();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Empty or null text shows the undefine placeholder as the title. The editor text is then
     * copied from the title, so in that case it holds the placeholder string.
     */
    private void updateContentTitle(String title) {
        if (TextUtils.isEmpty(title))
            contentEditPreference.setTitle(getString(R.string.undefine));
        else
            contentEditPreference.setTitle(title);
        contentEditPreference.setText(this.contentEditPreference.getTitle().toString());
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if ("defaultContent".equals(preference.getKey())) {
            boolean checked = (Boolean) newValue;
            defaultContentToggle.setChecked(checked);
        } else if ("yourContent".equals(preference.getKey())) {
            boolean checked = (Boolean) newValue;
            yourContentToggle.setChecked(checked);
        } else if ("yourName".equals(preference.getKey())) {
            String name = String.valueOf(newValue);
            String hello = getString(R.string.hello) + ", " + name;
            nameEditPreference.setTitle(hello);
        }
        else if ("content".equals(preference.getKey())) {
            String description = String.valueOf(newValue);
            updateContentTitle(description);
        }
        // Returning true for every key, including unmatched ones, lets the preference framework
        // save newValue under that key.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles request code 108 the same way as the clock style screen: the helper gets the
        // Intent only on RESULT_OK with data, and purchases are restored for any result code.
        if (requestCode == 108) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    adHelper.handlePurchaseResult(data);
                }
            }
            BillingHelper.restorePurchases(getActivity());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
