/*
 * Opens the "more options" screen: it adds a fresh MoreOptionsSettings to the content container
 * and passes every activity result on to it.
 */
package mobi.qualeren.hellolockscreen;

import android.content.Intent;
import android.os.Bundle;

import mobi.qualeren.hilocker.R;

/**
 * Hosts MoreOptionsSettings; results (100, the device-admin request) come back to the fragment.
 */
public class MoreOptionsActivity extends BaseActivity {

    private MoreOptionsSettings moreOptionsSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_activity);
        getSupportActionBar().setTitle(R.string.more_options);
        getSupportActionBar().setElevation(getResources().getDimensionPixelSize(R.dimen.elevation));

        // The field holds the added instance, so results reach the fragment that is on screen;
        // each onCreate replaces it with a new one.
        moreOptionsSettings = new MoreOptionsSettings();
        getFragmentManager().beginTransaction()
                .replace(R.id.content, moreOptionsSettings)
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on as it is; the fragment decides which request codes to act on.
        moreOptionsSettings.onActivityResult(requestCode, resultCode, data);
    }
}
