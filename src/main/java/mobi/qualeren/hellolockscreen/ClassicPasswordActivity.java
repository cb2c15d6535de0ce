/*
 * Hosts the classic password entry screen: the password view is built in code and added to a
 * layout container, and the inherited background view is filled by the base class's wallpaper
 * loader.
 */
package mobi.qualeren.hellolockscreen;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.ImageView;
import android.widget.LinearLayout;

import mobi.qualeren.hellolockscreen.util.StatusBarHelper;
import mobi.qualeren.hilocker.R;

public class ClassicPasswordActivity extends BaseActivity
{
    private LinearLayout classicView;
    private PasswordView passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.classic_activity);
        StatusBarHelper.setStatusBarColor(this, android.R.color.transparent);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        classicView = (LinearLayout) findViewById(R.id.linearClassicView);
        passwordView = new PasswordView(getApplicationContext(), this);
        classicView.addView(passwordView.getView());
        // Must be assigned before loadWallpaper, which is inherited and uses this field.
        backgroundView = (ImageView) findViewById(R.id.background);
        loadWallpaper();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Requests no transition animation when this screen stops.
        overridePendingTransition(0, 0);
    }
}
