/*
 * Opens the security screen with an up arrow and a fresh SecuritySettings fragment. Every activity
 * result is handed to that fragment, because the setup screens are started for results from this
 * activity, not from the fragment.
 */
package mobi.qualeren.hellolockscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import mobi.qualeren.hilocker.R;

/**
 * Hosts SecuritySettings. PasswordLauncher starts the PIN and pattern setup screens for results
 * from this activity, so their results are handed on to the fragment.
 */
public class SecurityActivity extends BaseActivity {

    private SecuritySettings securitySettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_activity);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.security);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(getResources().getDimensionPixelSize(R.dimen.elevation));

        // Kept in a field so onActivityResult can reach the same instance that the transaction
        // adds.
        securitySettings = new SecuritySettings();
        getFragmentManager().beginTransaction()
                .replace(R.id.content, securitySettings)
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded without a request-code check; the fragment sorts out PIN and pattern results.
        securitySettings.onActivityResult(requestCode, resultCode, data);
    }
}
