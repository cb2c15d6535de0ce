/*
 * Hosts the lock screen by showing the default wallpaper as background and placing a new
 * LockScreenFragment in the content container. A static flag tracks whether the activity is
 * between onStart and onStop.
 */
package mobi.qualeren.hellolockscreen;

import android.os.Bundle;
import android.view.View;

import mobi.qualeren.hilocker.R;

/**
 * {@link LockScreenActivity} is activity to show lockscreen
 *
 */
public class LockScreenActivity extends BaseActivity {
	/**
	 * Static, so other code can read it without holding the activity. It is set in onStart and
	 * cleared in onStop.
	 */
	public static boolean isForeground;

	private LockScreenFragment lockScreenFragment;

	private View backgroundView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		backgroundView = findViewById(R.id.background);
		backgroundView.setBackgroundResource(R.drawable.default_wall4);

		lockScreenFragment = new LockScreenFragment();
		// replace puts a fresh fragment into the container on every onCreate.
		getSupportFragmentManager().beginTransaction().replace(R.id.content, lockScreenFragment).commit();
	}

	@Override
	protected void onStart() {
		isForeground = true;
		super.onStart();
	}

	@Override
	protected void onStop() {
		isForeground = false;
		super.onStop();
	}
}
