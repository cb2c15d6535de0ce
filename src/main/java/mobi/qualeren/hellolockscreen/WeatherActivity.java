/*
 * Opens the weather settings: an up arrow, elevation from R.dimen.elevation, and a fresh
 * WeatherSettings in the content container.
 */
package mobi.qualeren.hellolockscreen;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import mobi.qualeren.hilocker.R;

/**
 * Hosts the weather settings (units, update interval, place).
 */
public class WeatherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_activity);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.weather);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(getResources().getDimensionPixelSize(R.dimen.elevation));

        // The fragment is not kept in a field, because no activity result has to be passed on to
        // it.
        getFragmentManager().beginTransaction()
                .replace(R.id.content, new WeatherSettings())
                .commit();
    }
}
