/*
 * Reuses ShortcutActivity with two keys of its own, camera and phone. In the iOS style it also
 * places IOSSettings in the content container.
 */
package mobi.qualeren.hellolockscreen;

import android.os.Bundle;

import mobi.qualeren.hilocker.R;

/**
 * The L and iOS styles' two corner shortcuts; in the iOS style the iOS settings show below them.
 */
public class ShortcutActivityLollipop extends ShortcutActivity {

    @Override
    protected String[] getKeys() {
        // Separate keys from the classic ring, so each style keeps its own choices.
        return new String[]{"key_shortcut_0_lollipop", "key_shortcut_1_lollipop"};
    }

    @Override
    protected int[] getTitles() {
        return new int[]{R.string.shortcut_camera, R.string.shortcut_phone};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the framework brings the fragment back itself, so it is added only on the
        // first creation.
        if (savedInstanceState == null && SettingsFragment.isIosStyle(this)) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.content, new IOSSettings())
                    .commit();
        }
    }
}
