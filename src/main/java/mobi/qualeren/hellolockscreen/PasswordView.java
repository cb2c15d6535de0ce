/*
 * Builds a numeric PIN keypad from the classic_view layout and uses it both to unlock and to
 * create a PIN in two steps. Digit buttons append their label to enteredPassword and push the
 * whole string into the read-only text field, so every check happens in onTextChanged once the new
 * text reaches passLength. To unlock, the entry's MD5 must equal the hash stored under "security",
 * or the entry must equal the time PIN when that option is on. Success notifies LockscreenService,
 * while failures feed a process-wide counter that locks the keypad for some minutes. To create a
 * PIN, the user types it twice before its hash is stored and the host activity finishes with
 * RESULT_OK.
 */
package mobi.qualeren.hellolockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;
import mobi.qualeren.hellolockscreen.services.LockscreenService;
import mobi.qualeren.hellolockscreen.util.AppUtils;
import mobi.qualeren.hellolockscreen.util.Const;
import mobi.qualeren.hellolockscreen.util.Md5Util;
import mobi.qualeren.hilocker.R;

public final class PasswordView extends ContextWrapper implements TextWatcher, View.OnClickListener, View.OnLongClickListener, Const {
    /**
     * Static, so the count is shared by all PasswordView instances for the life of the process.
     * Only a successful unlock resets it, so after the first lockout each further miss locks the
     * keypad again.
     */
    private static int wrongAttempts = 0;
    private Button digitButton0;
    private Button digitButton1;
    private Button digitButton2;
    private Button digitButton3;
    private Button digitButton4;
    private Button digitButton5;
    private Button digitButton6;
    private Button digitButton7;
    private Button digitButton8;
    private Button digitButton9;
    private ImageButton deleteButton;
    private ImageButton okButton;
    private EditText passwordField;
    private TextView warningText;
    /**
     * Mirrors the field's text: digit taps append to it and the field is always rewritten from it,
     * never the reverse.
     */
    private String enteredPassword = "";
    /**
     * The first entry during setup, kept while the user retypes it for confirmation.
     */
    private String firstEntry = "";
    /**
     * Set true only after a successful unlock and never cleared in this class.
     */
    public boolean unlocked = false;
    private ArrayList<Button> digitButtons = new ArrayList<>();
    /**
     * Create mode, taken from the "create_password" extra; it is only ever true with the
     * two-argument constructor.
     */
    private boolean creatingPassword = false;
    /**
     * False during the first setup entry and true while the retype is awaited.
     */
    private boolean confirmingPassword = false;
    /**
     * Required PIN length: level 0 gives 4, level 1 gives 5, and any other level gives 6.
     */
    public int passLength = 4;
    /**
     * Stays null with the one-argument constructor, which never enters create mode, the only path
     * that uses it.
     */
    private Activity hostActivity;
    private LayoutInflater layoutInflater;
    private ViewGroup keypadContainer;
    private View rootView;

    public PasswordView(Context context) {
        super(context);
        // The level is saved as a string preference and parsed here; for example "1" gives a
        // 5-digit PIN.
        int level = Integer.parseInt(StringPrefs.getString(this, "passLevelClassic", "0"));
        this.passLength = level == 0 ? 4 : (level == 1 ? 5 : 6);
        this.layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rootView = this.layoutInflater.inflate(R.layout.classic_view, null);
        bindViews(this.rootView);
    }

    public PasswordView(Context context, Activity activity) {
        super(context);
        Intent intent = activity.getIntent();

        int level;
        // An "extra_level" value overrides the saved level; -1 marks its absence and makes the
        // code fall back to the preference below.
        if (intent != null && intent.hasExtra("extra_level")) {
            level = intent.getExtras().getInt("extra_level");
        } else {
            level = -1;
        }

        if (level == -1) {
            level = Integer.parseInt(StringPrefs.getString(this, "passLevelClassic", "0"));
        }
        this.passLength = level == 0 ? 4 : (level == 1 ? 5 : 6);
        this.hostActivity = activity;
        this.layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rootView = this.layoutInflater.inflate(R.layout.classic_view, null);
        // Known before bindViews, so the setup keypad is never shuffled.
        this.creatingPassword = intent.hasExtra("create_password");
        bindViews(this.rootView);

        Bundle extras = intent.getExtras();
        if (extras != null) {
            // The prompt depends on which extra is present; with neither, the layout's own prompt
            // text stays.
            if (intent.hasExtra("create_password")) {
                this.warningText.setText(getString(R.string.setup_password));
            } else if (intent.hasExtra("extra_password")) {
                this.warningText.setText(getString(R.string.enter_password));
                this.warningText.setTypeface(HelloLockscreenApplication.latinTypeface);
            }
        }
    }

    public final View getView() {
        return this.rootView;
    }

    /**
     * Looks up the field, the prompt and eleven buttons, registers this object as their listener,
     * and may relabel the digit keys in random order. It must run after inflation and after
     * creatingPassword is set, since it reads that flag.
     */
    private void bindViews(View view) {
        this.keypadContainer = (ViewGroup) view.findViewById(R.id.viewButtonPassword);
        this.passwordField = (EditText) view.findViewById(R.id.etextPass);
        if (AppUtils.isLollipopOrLater()) {
            // setLetterSpacing exists only from API 21, hence the version check.
            this.passwordField.setLetterSpacing(0.25F);
        }
        this.warningText = (TextView) view.findViewById(R.id.textWarning);
        warningText.setTypeface(HelloLockscreenApplication.latinTypeface);
        // Disabling the field means text arrives only through the keypad. The watcher added next
        // then sees every setText made from enteredPassword.
        this.passwordField.setEnabled(false);
        this.passwordField.addTextChangedListener(this);
        this.digitButton0 = (Button) view.findViewById(R.id.button0);
        this.digitButton1 = (Button) view.findViewById(R.id.button1);
        this.digitButton2 = (Button) view.findViewById(R.id.button2);
        this.digitButton3 = (Button) view.findViewById(R.id.button3);
        this.digitButton4 = (Button) view.findViewById(R.id.button4);
        this.digitButton5 = (Button) view.findViewById(R.id.button5);
        this.digitButton6 = (Button) view.findViewById(R.id.button6);
        this.digitButton7 = (Button) view.findViewById(R.id.button7);
        this.digitButton8 = (Button) view.findViewById(R.id.button8);
        this.digitButton9 = (Button) view.findViewById(R.id.button9);
        this.digitButtons.add(this.digitButton0);
        this.digitButtons.add(this.digitButton1);
        this.digitButtons.add(this.digitButton2);
        this.digitButtons.add(this.digitButton3);
        this.digitButtons.add(this.digitButton4);
        this.digitButtons.add(this.digitButton5);
        this.digitButtons.add(this.digitButton6);
        this.digitButtons.add(this.digitButton7);
        this.digitButtons.add(this.digitButton8);
        this.digitButtons.add(this.digitButton9);
        this.deleteButton = (ImageButton) view.findViewById(R.id.buttonDel);
        this.okButton = (ImageButton) view.findViewById(R.id.buttonOK);
        // Collects the digits 0 to 9 in order, one per digit button.
        List<Integer> numbers = new ArrayList<>();
        for (int i = 0; i < this.digitButtons.size(); i++) {
            this.digitButtons.get(i).setOnClickListener(this);
            if (i >= 0 && i <= 9) {
                numbers.add(i);
            }
        }
        this.deleteButton.setOnClickListener(this);
        this.deleteButton.setOnLongClickListener(this);
        this.okButton.setOnClickListener(this);

        // With the random keyboard on, and never during setup, button i gets the digit at position
        // i of the shuffled list. Because onClick appends a button's current label, the digit
        // entered is always the one shown; for example, if button 0 is relabelled "7", tapping it
        // adds "7".
        if (Prefs.getBoolean(getApplicationContext(), "randomKeyboard", false) && !creatingPassword) {
            Collections.shuffle(numbers);
            for (int i = 0; i < numbers.size(); i++) {
                this.digitButtons.get(i).setText(numbers.get(i).toString());
            }
        }
    }

    public final void onClick(View view) {
        // The flags bypass both the view's and the system's haptic settings, so the app's
        // touchVibrate preference alone decides whether the device vibrates.
        if (Prefs.getBoolean(getApplicationContext(), "touchVibrate", false)) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        switch (view.getId()) {
            case R.id.button0:
                // Appends the button's label rather than the digit in its id, so shuffled labels
                // still enter the right digit; setSelection keeps the cursor at the end.
                this.enteredPassword += this.digitButton0.getText().toString();
                this.passwordField.setText(this.enteredPassword);
                this.passwordField.setSelection(this.enteredPassword.length());
                return;
            case R.id.button1:
                this.enteredPassword += this.digitButton1.getText().toString();
                this.passwordField.setText(this.enteredPassword);
                this.passwordField.setSelection(this.enteredPassword.length());
                return;
            case R.id.button2:
                this.enteredPassword += this.digitButton2.getText().toString();
                this.passwordField.setText(this.enteredPassword);
                this.passwordField.setSelection(this.enteredPassword.length());
                return;
            case R.id.button3:
                this.enteredPassword += this.digitButton3.getText().toString();
                this.passwordField.setText(this.enteredPassword);
                this.passwordField.setSelection(this.enteredPassword.length());
                return;
            case R.id.button4:
                this.enteredPassword += this.digitButton4.getText().toString();
                this.passwordField.setText(this.enteredPassword);
                this.passwordField.setSelection(this.enteredPassword.length());
                return;
            case R.id.button5:
                this.enteredPassword += this.digitButton5.getText().toString();
                this.passwordField.setText(this.enteredPassword);
                this.passwordField.setSelection(this.enteredPassword.length());
                return;
            case R.id.button6:
                this.enteredPassword += this.digitButton6.getText().toString();
                this.passwordField.setText(this.enteredPassword);
                this.passwordField.setSelection(this.enteredPassword.length());
                return;
            case R.id.button7:
                this.enteredPassword += this.digitButton7.getText().toString();
                this.passwordField.setText(this.enteredPassword);
                this.passwordField.setSelection(this.enteredPassword.length());
                return;
            case R.id.button8:
                this.enteredPassword += this.digitButton8.getText().toString();
                this.passwordField.setText(this.enteredPassword);
                this.passwordField.setSelection(this.enteredPassword.length());
                return;
            case R.id.button9:
                this.enteredPassword += this.digitButton9.getText().toString();
                this.passwordField.setText(this.enteredPassword);
                this.passwordField.setSelection(this.enteredPassword.length());
                return;
            case R.id.buttonDel:
                // Delete on an empty entry does nothing.
                if (this.enteredPassword.length() > 0) {
                    this.enteredPassword = this.enteredPassword.substring(0, this.enteredPassword.length() - 1);
                    this.passwordField.setText(this.enteredPassword);
                    this.passwordField.setSelection(this.enteredPassword.length());
                    return;
                }
                return;
            case R.id.buttonOK:
                // OK does nothing, because the entry is checked as soon as its length reaches
                // passLength.
                return;
            default:
        }
    }

    public final boolean onLongClick(View view) {
        // A long press on delete clears the whole entry; returning false leaves the event
        // unconsumed.
        this.passwordField.setText(null);
        this.enteredPassword = "";
        return false;
    }

    public final void afterTextChanged(Editable editable) {
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Every change replaces the whole text through setText, so count equals the new text's length.
     * For example, a fourth digit gives count 4, while the clear after a check gives count 0,
     * which falls through without action in either mode.
     */
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (this.creatingPassword) {
            if (count != this.passLength) {
                // An entry longer than passLength is cleared and flagged as wrong; a shorter one
                // just waits for more digits.
                if (count > this.passLength) {
                    this.passwordField.setText("");
                    this.enteredPassword = "";
                    this.warningText.setText(getString(R.string.wrong_pass));
                    return;
                }
                return;
            } else if (this.confirmingPassword) {
                // Compares the retyped text with the first entry. On a match, the MD5 of the PIN
                // is stored under "security" and the host activity closes with RESULT_OK.
                if (s.toString().equals(this.firstEntry)) {
                    this.hostActivity.setResult(Activity.RESULT_OK);
                    this.hostActivity.finish();
                    String md5 = Md5Util.md5(this.enteredPassword);
                    StringPrefs.setString(getApplicationContext(), "security", md5);
                    this.creatingPassword = false;
                } else {
                    // A mismatch starts the setup over, still in create mode.
                    this.warningText.setText(getString(R.string.password_mismatch));
                    this.enteredPassword = "";
                    this.passwordField.setText("");
                }
                this.confirmingPassword = false;
                return;
            } else {
                // First full entry: remember it, clear the field and switch to confirming, so the
                // next full entry is compared with it.
                this.firstEntry = this.enteredPassword;
                this.warningText.setText(getString(R.string.re_type_password));
                this.enteredPassword = "";
                this.passwordField.setText("");
                this.confirmingPassword = true;
                return;
            }
        } else if (count != this.passLength) {
        } else {
            // The entry counts as wrong unless its MD5 equals the stored hash, or the time-PIN
            // option is on and it equals the current time PIN. With no stored hash the lookup
            // yields null and equals fails, so only the time PIN can unlock.
            if (!Md5Util.md5(s.toString()).equals(StringPrefs.getString(getApplicationContext(), "security", null))
                    && !(Prefs.getBoolean(getApplicationContext(), "timePin", false)
                    && s.toString().equals(timePin(this)))) {
                PasswordView.wrongAttempts++;
                this.passwordField.setText("");
                this.enteredPassword = "";
                // Lockout starts once misses reach passLength. With a 4-digit PIN, misses 4 to 7
                // lock for 2 minutes, misses 8 to 11 for 5, and 12 or more for 15.
                if (PasswordView.wrongAttempts >= this.passLength) {
                    int minutes;
                    if (PasswordView.wrongAttempts < 8) {
                        minutes = 2;
                    } else if (PasswordView.wrongAttempts < 12) {
                        minutes = 5;
                    } else {
                        minutes = 15;
                    }
                    // setKeypadEnabled walks the whole container, so buttons in nested rows are
                    // disabled too.
                    setKeypadEnabled(false, this.keypadContainer);
                    this.warningText.setText(getString(R.string.warning_wrong_passord, minutes) + " " + getString(R.string.minutes));
                    // The Handler is bound to the calling thread's looper. After minutes * 60000
                    // ms (for example 5 gives 300000) it re-enables the keypad and restores the
                    // prompt.
                    new Handler().postDelayed(new Runnable() {
                        public final void run() {
                            PasswordView.this.setKeypadEnabled(true, PasswordView.this.keypadContainer);
                            PasswordView.this.warningText.setText(PasswordView.this.getString(R.string.enter_password));
                        }
                    }, minutes * 60000);
                    return;
                }
                this.warningText.setText(getString(R.string.wrong_pass));
                return;
            }

            // On success the unlock flag is saved, the lock screen service is stopped and told it
            // is unlocked, and the miss counter is reset.
            Prefs.setBoolean(getApplicationContext(), "KEY_IS_UNLOCK", true);
            LockscreenService.stopLockscreen(getApplicationContext());
            LockscreenService.setUnlocked(getApplicationContext(), true);
            this.unlocked = true;
            PasswordView.wrongAttempts = 0;
        }
    }

    /**
     * The time PIN: the clock's hours and minutes as the device shows them, e.g. "1435" or "0235".
     */
    static String timePin(Context context) {
        // Always gives four digits, and the unlock check runs only when the entry length equals
        // passLength, so the time PIN can match only with a 4-digit PIN.
        return DateFormat.format(DateFormat.is24HourFormat(context) ? "HHmm" : "hhmm", new Date()).toString();
    }

    /**
     * Recursively sets enabled on every descendant of the group, not just its direct children.
     */
    private void setKeypadEnabled(boolean enabled, ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View currentView = viewGroup.getChildAt(i);
            currentView.setEnabled(enabled);
            if (currentView instanceof ViewGroup) {
                setKeypadEnabled(enabled, (ViewGroup) currentView);
            }
        }
    }
}
