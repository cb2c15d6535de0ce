/*
 * Builds a lock-screen view that asks for a pattern and unlocks the lockscreen service when the
 * pattern matches the stored one. The constructor inflates the layout, sizes the grid from
 * preferences and attaches the pattern listener. Each finished pattern starts a background task
 * that compares it with the stored pattern, either through the encrypter or by SHA-1 string
 * comparison. The result returns on the main thread: success stops the lockscreen and resets the
 * failure counter, and failure raises it and may disable input for some minutes. resetPatternTask
 * and the listener share the pattern view and info text to return the screen to its idle state.
 */
package mobi.qualeren.hellolockscreen;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import haibison.android.lockpattern.LockPatternActivity;
import haibison.android.lockpattern.utils.AlpSettings;
import haibison.android.lockpattern.utils.IEncrypter;
import haibison.android.lockpattern.utils.LoadingView;
import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;

import java.util.Arrays;
import java.util.List;

import mobi.qualeren.hellolockscreen.services.LockscreenService;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;

/**
 * Extends ContextWrapper so the constructor's context serves for inflating, resources and
 * preferences, and the screen can be added wherever getView() is placed.
 */
public final class LockPatternScreen extends ContextWrapper {
    /**
     * Prefix for every EXTRA_ key, so the keys share LockPatternActivity's name space.
     */
    private static final String activityClassName = LockPatternActivity.class.getName();
    public static final String EXTRA_CREATE_PATTERN;
    public static final String EXTRA_COMPARE_PATTERN;
    public static final String EXTRA_VERIFY_CAPTCHA;
    public static final String EXTRA_RETRY_COUNT;
    public static final String EXTRA_THEME;
    public static final String EXTRA_PATTERN;
    public static final String EXTRA_RESULT_RECEIVER;
    public static final String EXTRA_PENDING_INTENT_OK;
    public static final String EXTRA_PENDING_INTENT_CANCELLED;
    public static final String EXTRA_PENDING_INTENT_FORGOT_PATTERN;
    /**
     * Static, so the count of failed unlocks is shared by every instance and outlives a single
     * screen.
     */
    static int failedAttempts;
    /**
     * When non-null, verification compares against its decrypt() output instead of the stored
     * hash.
     */
    IEncrypter patternStore;
    private View rootView;
    /**
     * Resolved in the field initializer, which runs after super(base), so the system service is
     * reachable from the wrapped context.
     */
    private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    private View progressGroup;
    /**
     * Holds the most recent verification task; a new pattern replaces the reference without
     * cancelling the earlier task.
     */
    private LoadingView<Void, Void, Object> verifyTask;
    /**
     * Setting a click listener makes the progress overlay clickable, so taps on it during
     * verification are taken here and do nothing.
     */
    private final View.OnClickListener noOpClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
        }
    };
   LockPatternView patternView;
    private final LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        @Override
        public final void onPatternStart() {
            // Cancels a pending reset so that an earlier wrong pattern's delayed clear cannot wipe
            // the pattern now being drawn.
            LockPatternScreen.this.patternView.removeCallbacks(LockPatternScreen.this.resetPatternTask);
            LockPatternScreen.this.patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            LockPatternScreen.this.infoText.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
        }

        @Override
        public final void onPatternCleared() {
            LockPatternScreen.this.patternView.removeCallbacks(LockPatternScreen.this.resetPatternTask);
            LockPatternScreen.this.patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            LockPatternScreen.this.infoText.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
        }

        @Override
        public final void onPatternDetected(final List<LockPatternView.Cell> list) {
            if (list != null) {
                // The loading view is built with the progress group, and the result is handled in
                // onPostExecute on the main thread.
                verifyTask = new LoadingView<Void, Void, Object>(LockPatternScreen.this.progressGroup) {

                    @Override
                    protected final void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        // doInBackground always returns a Boolean, so this cast holds.
                        if (((Boolean) result).booleanValue()) {
                            LockscreenService.stopLockscreen(getApplicationContext());
                            LockscreenService.setUnlocked(getApplicationContext(), true);
                            LockPatternScreen.failedAttempts = 0;
                            return;
                        }
                        LockPatternScreen.failedAttempts++;
                        // Below four failures only the wrong state is shown; from four on, input
                        // is locked for a timeout.
                        if (LockPatternScreen.failedAttempts >= 4) {
                            int timeOutValue = 0;
                            // Worked values: the 4th failure gives 2 minutes, the 8th gives 5, the
                            // 12th and later give 15; other counts keep 0, so the re-enable runs
                            // without delay.
                            if (LockPatternScreen.failedAttempts == 4) {
                                timeOutValue = 2;
                            } else if (LockPatternScreen.failedAttempts == 8) {
                                timeOutValue = 5;
                            } else if (LockPatternScreen.failedAttempts >= 12) {
                                timeOutValue = 15;
                            }
                            patternView.setEnabled(false);
                            infoText.setText((getString(R.string.warning_wrong_passord, timeOutValue) + " ") + getString(R.string.minutes));
                            // A Handler created here binds to the main looper, so the re-enable
                            // runs on the UI thread after timeOutValue × 60000 ms, for example
                            // 120000 ms at four failures.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    patternView.setEnabled(true);
                                    infoText.setText(getString(R.string.enter_password));
                                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                                    patternView.postDelayed(resetPatternTask, 1000);
                                }
                            }, ((long) timeOutValue) * 60000);
                            return;
                        }
                        // Shows the pattern in the wrong state for one second, after which
                        // resetPatternTask clears it and restores the prompt.
                        patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        patternView.postDelayed(resetPatternTask, 1000);
                        infoText.setText(getString(R.string.wrong_pass));
                    }

                    @Override
                    protected final Object doInBackground(Void... params) {
                        // Reads the stored pattern from the "security" preferences under a fixed
                        // key, on the background thread so disk access stays off the UI thread.
                        char[] storedPattern = StringPrefs.getString(getApplicationContext(), "security", "ffec1e70d113b0b96c7e6cb2b33460e24407a96e").toCharArray();
                        if (storedPattern == null) {
                            storedPattern = AlpSettings.Security.getPattern(getApplicationContext());
                        }
                        if (storedPattern != null) {
                            if (patternStore != null) {
                                // Compares cell lists directly, so the decrypted pattern must list
                                // the same cells in the same order.
                                return list.equals(patternStore.decrypt());
                            }
                            // The drawn cells are hashed with patternToSha1 and compared character
                            // by character with the stored hash string.
                            return Arrays.equals(storedPattern, LockPatternUtils.patternToSha1(list).toCharArray());
                        }
                        return Boolean.FALSE;
                    }
                };
                verifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };
     TextView infoText;
    /**
     * Clears the drawn pattern, then calls onPatternCleared to cancel further resets and restore
     * the normal mode and prompt text.
     */
    final Runnable resetPatternTask = new Runnable() {
        @Override
        public final void run() {
            LockPatternScreen.this.patternView.clearPattern();
            LockPatternScreen.this.patternListener.onPatternCleared();
        }
    };

    public LockPatternScreen( Context base) {
        super(base);
        CharSequence charSequence = null;
        // Inflated without a parent; the caller attaches the view returned by getView().
        this.rootView = this.inflater.inflate(R.layout.alp_42447968_lock_pattern_activity, null);
        View view = this.rootView;
        if (this.infoText != null) {
            charSequence = this.infoText.getText();
        }
        this.infoText = (TextView) view.findViewById(R.id.alp_42447968_textview_info);
        this.infoText.setTypeface(HelloLockscreenApplication.latinTypeface);
        this.patternView = (LockPatternView) view.findViewById(R.id.alp_42447968_view_lock_pattern);
        // Maps the stored level to a grid size: "0" gives 3, "1" gives 4, "2" gives 5, and any
        // other number keeps 3. Text that is not a number makes parseInt throw.
        int passLevel = Integer.parseInt(StringPrefs.getString(this, "passLevelPattern", "0"));
        int gridSize = 3;
        if (passLevel != 0) {
            if (passLevel == 1) {
                gridSize = 4;
            } else if (passLevel == 2) {
                gridSize = 5;
            }
        }
        this.patternView.setGridSize(gridSize);
        this.progressGroup = view.findViewById(R.id.alp_42447968_view_group_progress_bar);
        this.progressGroup.setOnClickListener(this.noOpClickListener);
        // On large and extra-large screens the pattern view gets a fixed square size from the
        // dimension resource in place of its layout size.
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                ViewGroup.LayoutParams params = patternView.getLayoutParams();
                int lockpatternviewSize = getResources().getDimensionPixelSize(R.dimen.alp_42447968_lockpatternview_size);
                params.width = lockpatternviewSize;
                params.height = lockpatternviewSize;
                this.patternView.setLayoutParams(params);
                break;
        }
        // Applies the "invisibleMode" preference, which defaults to false.
        this.patternView.setInStealthMode(Prefs.getBoolean(getApplicationContext(), "invisibleMode", false));
        this.patternView.setOnPatternListener(this.patternListener);
        if (TextUtils.isEmpty(charSequence)) {
            this.infoText.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
        } else {
            this.infoText.setText(charSequence);
        }
    }

    public final View getView() {
        return this.rootView;
    }

    static {
        // Each key is the activity class name plus a suffix, for example the class name followed
        // by ".create_pattern".
        EXTRA_CREATE_PATTERN = activityClassName + ".create_pattern";
        EXTRA_COMPARE_PATTERN = activityClassName + ".compare_pattern";
        EXTRA_VERIFY_CAPTCHA = activityClassName + ".verify_captcha";
        EXTRA_RETRY_COUNT = activityClassName + ".retry_count";
        EXTRA_THEME = activityClassName + ".theme";
        EXTRA_PATTERN = activityClassName + ".pattern";
        EXTRA_RESULT_RECEIVER = activityClassName + ".result_receiver";
        EXTRA_PENDING_INTENT_OK = activityClassName + ".pending_intent_ok";
        EXTRA_PENDING_INTENT_CANCELLED = activityClassName + ".pending_intent_cancelled";
        EXTRA_PENDING_INTENT_FORGOT_PATTERN = activityClassName + ".pending_intent_forgot_pattern";
        // The count starts at zero when the class loads and goes back to zero only after a
        // successful unlock.
        failedAttempts = 0;
    }
}
