/*
 * Builds one list row per key from getKeys and getTitles, and tags each row with its preference
 * key. A tap records that key in pickingKey and opens the app picker. The picker's result stores a
 * package name under the key. showShortcuts then redraws every row from StringPrefs. pickingKey
 * survives recreation through the saved state, so a result that arrives after a rotation still
 * lands on the right key.
 */
package mobi.qualeren.hellolockscreen;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.qualeren.hellolockscreen.model.ModelApp;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.StringPrefs;

/**
 * The classic ring's shortcuts: one row per key the lock screen reads. A row opens the app picker;
 * the chosen package is stored under the row's key ("none" hides the shortcut, unset keeps the
 * default app).
 */
public class ShortcutActivity extends BaseActivity implements View.OnClickListener {

    private ViewGroup shortcutList;
    /**
     * The key of the row whose picker is open; null until a row is tapped.
     */
    private String pickingKey;

    /**
     * The numbers follow the ring's target indices, skipping 2, the unlock target, which has no
     * shortcut. Subclasses may override this, and it must stay the same length as getTitles.
     */
    protected String[] getKeys() {
        return new String[]{"key_shortcut_0", "key_shortcut_1", "key_shortcut_3", "key_shortcut_4"};
    }

    protected int[] getTitles() {
        return new int[]{R.string.shortcut_camera, R.string.shortcut_browser, R.string.shortcut_sms, R.string.shortcut_phone};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut);
        getSupportActionBar().setTitle(R.string.shortcut);
        // Restored before any result can arrive, so onActivityResult still knows which row started
        // the picker.
        if (savedInstanceState != null) {
            pickingKey = savedInstanceState.getString("picking_key");
        }
        shortcutList = (ViewGroup) findViewById(R.id.shortcutList);
        String[] keys = getKeys();
        int[] titles = getTitles();
        for (int i = 0; i < keys.length; i++) {
            View row = getLayoutInflater().inflate(R.layout.preference, shortcutList, false);
            // The tag is the only link from a row to its key, read back by showShortcuts and
            // onClick.
            row.setTag(keys[i]);
            ((TextView) row.findViewById(R.id.title)).setText(titles[i]);
            row.setOnClickListener(this);
            shortcutList.addView(row);
        }
        // Fills the summaries once at start; it runs again after each pick.
        showShortcuts();
    }

    /**
     * Each row's summary and icon show the stored choice: the default app, hidden, or the app.
     */
    private void showShortcuts() {
        PackageManager pm = getPackageManager();
        for (int i = 0; i < shortcutList.getChildCount(); i++) {
            View row = shortcutList.getChildAt(i);
            String value = StringPrefs.getString(this, (String) row.getTag(), null);
            TextView summary = (TextView) row.findViewById(R.id.sum);
            ImageView icon = (ImageView) row.findViewById(R.id.image);
            // Cleared first, so a row that changes from an app to default or hidden does not keep
            // the old icon.
            icon.setImageDrawable(null);
            // Unset or empty means the default app.
            if (TextUtils.isEmpty(value)) {
                summary.setText(R.string.default_app);
            } else if ("none".equals(value)) {
                summary.setText(R.string.hide_shortcut);
            } else {
                try {
                    ApplicationInfo app = pm.getApplicationInfo(value, 0);
                    summary.setText(app.loadLabel(pm));
                    icon.setImageDrawable(app.loadIcon(pm));
                } catch (PackageManager.NameNotFoundException e) {
                    // A package that can no longer be found, for example an uninstalled app, shows
                    // its raw package name and no icon.
                    summary.setText(value);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Remembered before the picker opens, because the result comes back in a separate
        // callback.
        pickingKey = (String) v.getTag();
        AppPickerActivity.start(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("picking_key", pickingKey);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks, other request codes and results with no open row. Only a result
        // for 321 with RESULT_OK and data is stored.
        if (requestCode == 321 && resultCode == RESULT_OK && data != null && pickingKey != null) {
            ModelApp app = data.getParcelableExtra("key_result_app_picker");
            StringPrefs.setString(this, pickingKey, app.packageName);
            // Redraws every row, not only the one that changed.
            showShortcuts();
        }
    }
}
