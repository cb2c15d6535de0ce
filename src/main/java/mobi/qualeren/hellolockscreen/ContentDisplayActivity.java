/*
 * Opens the content display screen: it puts a fresh ContentDisplayFragment in the content
 * container and forwards every activity result to that fragment.
 */
package mobi.qualeren.hellolockscreen;

import android.content.Intent;
import android.os.Bundle;

import mobi.qualeren.hilocker.R;

/**
 * Hosts ContentDisplayFragment; results (108, the purchase) come back to the fragment.
 */
public class ContentDisplayActivity extends BaseActivity {

    private ContentDisplayFragment contentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_activity);
        getSupportActionBar().setTitle(R.string.content_display);
        getSupportActionBar().setElevation(getResources().getDimensionPixelSize(R.dimen.elevation));

        // The field keeps the same instance the transaction adds, so onActivityResult forwards to
        // the fragment on screen.
        contentFragment = new ContentDisplayFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.content, contentFragment)
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded without filtering; the fragment checks the request code itself.
        contentFragment.onActivityResult(requestCode, resultCode, data);
    }
}
