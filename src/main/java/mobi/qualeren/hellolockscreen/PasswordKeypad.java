/*
 * Drives the numeric password keypad of the lockscreen: it inflates the layout and either checks
 * an entered code or records a new one. Digit and delete clicks rewrite enteredPassword and copy
 * it into the disabled password field. That field's text watcher, onTextChanged, acts once the
 * entry reaches passLength characters. In unlock mode it compares the MD5 of the entry with the
 * stored "security" value (or a time PIN), then either unlocks or counts the failure toward a
 * timed lockout. In setup mode, chosen by the create_password extra, it asks for the code twice
 * and stores its MD5 when both entries match.
 */
package mobi.qualeren.hellolockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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
import java.util.List;

import mobi.qualeren.prefs.BooleanPrefs;
import mobi.qualeren.prefs.StringPrefs;
import mobi.qualeren.hellolockscreen.services.LockscreenService;
import mobi.qualeren.hellolockscreen.util.Const;
import mobi.qualeren.hellolockscreen.util.Md5Util;
import mobi.qualeren.hellolockscreen.util.AppUtils;
import mobi.qualeren.hilocker.R;

/**
 * Helper class containing views and logic for the classic numeric password lockscreen.
 */
public final class PasswordKeypad extends ContextWrapper implements
        TextWatcher, View.OnClickListener, View.OnLongClickListener, Const {
    /**
     * Digits typed so far; the field's text is rewritten from this string, so the two are kept in
     * step.
     */
    private String enteredPassword = "";
    /**
     * First setup entry, held until the confirmation entry is compared against it.
     */
    private String firstEntry = "";
    private Button digitButton0, digitButton1, digitButton2, digitButton3, digitButton4, digitButton5,
            digitButton6, digitButton7, digitButton8, digitButton9;
    private ImageButton deleteButton, okButton;
    /**
     * Set to true once a correct code unlocks, for callers to read.
     */
    public boolean unlocked = false;
    private EditText passwordField;
    private TextView warningText;
    /**
     * Static, so failures add up across every keypad in the process and are reset only by a
     * correct code.
     */
    private static int wrongAttempts = 0;
    private ViewGroup buttonContainer;
    private ArrayList<Button> digitButtons = new ArrayList<Button>();
    /**
     * True while creating a password; it selects the setup branch of onTextChanged and keeps the
     * keypad unshuffled.
     */
    private boolean settingUp = false;
    private View root;
    private Activity activity;
    /**
     * In setup mode, true after the first entry, so that the next full-length entry is checked as
     * the confirmation.
     */
    private boolean confirmingPassword = false;
    /**
     * Entry length that triggers a check; it is 4, 5 or 6 once a constructor has run.
     */
    public int passLength = 4;
    private LayoutInflater inflater;

    /**
     * Builds an unlock keypad with no activity; the length comes from the stored passLevelClassic
     * string, parsed as an int.
     */
    public PasswordKeypad(Context base) {
        super(base);

        passLength = lengthForLevel(Integer.parseInt(StringPrefs
                .getString(PasswordKeypad.this, "passLevelClassic", "0")));

        inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        root = inflater.inflate(R.layout.classic_view, null);

        setupViews(root);
    }

    /**
     * Builds a keypad for an activity, reading extra_level and create_password from its intent to
     * pick the length and the mode.
     */
    public PasswordKeypad(Context base, Activity ctxt) {
        super(base);

        int level = -1;
        Intent intent = ctxt.getIntent();
        if (intent != null && intent.hasExtra("extra_level")) {
            level = intent.getExtras().getInt("extra_level");
        }

        // a level passed with the intent wins over the stored one
        passLength = lengthForLevel(level == -1 ? Integer.parseInt(StringPrefs
                .getString(PasswordKeypad.this, "passLevelClassic", "0")) : level);

        activity = ctxt;

        inflater = (LayoutInflater) getApplicationContext().getSystemService(
                LAYOUT_INFLATER_SERVICE);
        root = inflater.inflate(R.layout.classic_view, null);

        // known before setupViews, so the setup keypad is never shuffled
        settingUp = intent.hasExtra("create_password");
        setupViews(root);

        if (intent.getExtras() != null) {
            // The setup prompt takes precedence when both create_password and extra_password are
            // present.
            if (intent.hasExtra("create_password")) {
                warningText.setText(getString(R.string.setup_password));
            } else if (intent.hasExtra("extra_password")) {
                warningText.setText(getString(R.string.enter_password));
                warningText.setTypeface(HelloLockscreenApplication.latinTypeface);
            }
        }
    }

    /**
     * Maps a level to a length: 0 gives 4, 1 gives 5, and any other value, such as 2 or 7, gives
     * 6.
     */
    private static int lengthForLevel(int level) {
        return level == 0 ? 4 : level == 1 ? 5 : 6;
    }

    /**
     * @return the top-level view for this lockscreen widget
     */

    public final View getView() {
        return root;
    }

    /**
     * Used to initialize the views for the {@link #root}
     */
    private void setupViews(View ancestor) {
        buttonContainer = (ViewGroup) ancestor.findViewById(R.id.viewButtonPassword);
        passwordField = (EditText) ancestor.findViewById(R.id.etextPass);
        if (AppUtils.isLollipopOrLater()) {
            passwordField.setLetterSpacing(0.25f);
        }
        warningText = (TextView) ancestor.findViewById(R.id.textWarning);
        warningText.setTypeface(HelloLockscreenApplication.latinTypeface);

        // Disabled so the field takes no typing; only the keypad changes its text, and the
        // listener sees every such change.
        passwordField.setEnabled(false);
        passwordField.addTextChangedListener(this);

        digitButton0 = (Button) ancestor.findViewById(R.id.button0);
        digitButton1 = (Button) ancestor.findViewById(R.id.button1);
        digitButton2 = (Button) ancestor.findViewById(R.id.button2);
        digitButton3 = (Button) ancestor.findViewById(R.id.button3);
        digitButton4 = (Button) ancestor.findViewById(R.id.button4);
        digitButton5 = (Button) ancestor.findViewById(R.id.button5);
        digitButton6 = (Button) ancestor.findViewById(R.id.button6);
        digitButton7 = (Button) ancestor.findViewById(R.id.button7);
        digitButton8 = (Button) ancestor.findViewById(R.id.button8);
        digitButton9 = (Button) ancestor.findViewById(R.id.button9);
        digitButtons.add(digitButton0);
        digitButtons.add(digitButton1);
        digitButtons.add(digitButton2);
        digitButtons.add(digitButton3);
        digitButtons.add(digitButton4);
        digitButtons.add(digitButton5);
        digitButtons.add(digitButton6);
        digitButtons.add(digitButton7);
        digitButtons.add(digitButton8);
        digitButtons.add(digitButton9);
        deleteButton = (ImageButton) ancestor.findViewById(R.id.buttonDel);
        okButton = (ImageButton) ancestor.findViewById(R.id.buttonOK);

        // Collects the labels 0 through 9 in button order, so an unshuffled keypad keeps each
        // button's layout text.
        List<Integer> numbers = new ArrayList<Integer>();

        for (int i = 0; i < digitButtons.size(); i++) {
            digitButtons.get(i).setOnClickListener(this);
            if (i >= 0 && i <= 9) {
                numbers.add(i);
            }
        }
        deleteButton.setOnClickListener(this);
        deleteButton.setOnLongClickListener(this);
        okButton.setOnClickListener(this);

        // Relabels the buttons with a random order of digits, on the unlock keypad only. Since
        // onClick reads the label, pressing button0 when it shows "7" enters 7.
        if (BooleanPrefs.getBoolean(getApplicationContext(), "randomKeyboard", false) && !settingUp) {
            Collections.shuffle(numbers);
            for (int i = 0; i < numbers.size(); i++) {
                digitButtons.get(i).setText(numbers.get(i).toString());
            }
        }
    }

    @Override
    public final void onClick(View view) {
        // The flags ignore the view and system haptic settings, so the touchVibrate preference
        // alone decides.
        if (BooleanPrefs.getBoolean(getApplicationContext(), "touchVibrate", false)) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        switch (view.getId()) {
            case R.id.buttonDel:
                // Drops the last digit, so "123" becomes "12"; on empty input nothing happens. The
                // selection puts the cursor after the last character.
                if (enteredPassword.length() > 0) {
                    enteredPassword = enteredPassword.substring(0, enteredPassword.length() - 1);
                    passwordField.setText(enteredPassword);
                    passwordField.setSelection(enteredPassword.length());
                }
                break;
            case R.id.button0:
                // Appends the button's current label rather than the digit in its id, which
                // matters when the keypad is shuffled.
                enteredPassword += digitButton0.getText().toString();
                passwordField.setText(enteredPassword);
                passwordField.setSelection(enteredPassword.length());
                break;
            case R.id.button1:
                enteredPassword += digitButton1.getText().toString();
                passwordField.setText(enteredPassword);
                passwordField.setSelection(enteredPassword.length());
                break;
            case R.id.button2:
                enteredPassword += digitButton2.getText().toString();
                passwordField.setText(enteredPassword);
                passwordField.setSelection(enteredPassword.length());
                break;
            case R.id.button3:
                enteredPassword += digitButton3.getText().toString();
                passwordField.setText(enteredPassword);
                passwordField.setSelection(enteredPassword.length());
                break;
            case R.id.button4:
                enteredPassword += digitButton4.getText().toString();
                passwordField.setText(enteredPassword);
                passwordField.setSelection(enteredPassword.length());
                break;
            case R.id.button5:
                enteredPassword += digitButton5.getText().toString();
                passwordField.setText(enteredPassword);
                passwordField.setSelection(enteredPassword.length());
                break;
            case R.id.button6:
                enteredPassword += digitButton6.getText().toString();
                passwordField.setText(enteredPassword);
                passwordField.setSelection(enteredPassword.length());
                break;
            case R.id.button7:
                enteredPassword += digitButton7.getText().toString();
                passwordField.setText(enteredPassword);
                passwordField.setSelection(enteredPassword.length());
                break;
            case R.id.button8:
                enteredPassword += digitButton8.getText().toString();
                passwordField.setText(enteredPassword);
                passwordField.setSelection(enteredPassword.length());
                break;
            case R.id.button9:
                enteredPassword += digitButton9.getText().toString();
                passwordField.setText(enteredPassword);
                passwordField.setSelection(enteredPassword.length());
                break;
        }

    }

    @Override
    public final boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.buttonDel:
                // Clearing here fires onTextChanged with count 0, which never equals passLength.
                // Returning false leaves the long press unconsumed; any click that follows finds
                // enteredPassword empty, so the delete case changes nothing.
                passwordField.setText(null);
                enteredPassword = "";
                return false;

            default:
                return false;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before,
                                    int count) {
        // setText replaces the whole text, so count equals the new length: the fourth digit of a
        // 4-digit code arrives as count 4.
        if (!settingUp) {
            if (count == passLength) {
                String num = StringPrefs.getString(getApplicationContext(), "security", null);

                // Accepts either a match with the stored MD5 hash or, when timePin is on, the code
                // from PasswordView.timePin.
                if (Md5Util.md5(s.toString()).equals(num) || (BooleanPrefs.getBoolean(getApplicationContext(), "timePin", false)
                        && s.toString().equals(PasswordView.timePin(this)))) {
                    // Records the unlock in preferences, then stops the lockscreen service and
                    // marks it unlocked.
                    BooleanPrefs.setBoolean(getApplicationContext(), "KEY_IS_UNLOCK", true);
                    LockscreenService.stopLockscreen(getApplicationContext());
                    LockscreenService.setUnlocked(getApplicationContext(), true);
                    unlocked = true;
                    wrongAttempts = 0;
                } else {
                    wrongAttempts++;
                    // Clearing fires onTextChanged again with count 0, which falls through without
                    // another check.
                    passwordField.setText("");
                    enteredPassword = "";

                    // The first passLength - 1 failures only warn; with 4 digits, attempts 1 to 3
                    // warn and the 4th locks the keypad.
                    if (wrongAttempts < passLength) {
                        warningText.setText(getString(R.string.wrong_pass));
                    } else {
                        // too many wrong entries: disable the keypad for a while
                        int minutes = 0;
                        // The lockout grows with failures: fewer than 8 gives 2 minutes, 8 to 11
                        // gives 5, and 12 or more gives 15. With 4 digits, the 4th through 7th
                        // failures each lock for 2 minutes.
                        if (wrongAttempts < 8) {
                            minutes = 2;
                        } else if (wrongAttempts < 12) {
                            minutes = 5;
                        } else {
                            minutes = 15;
                        }
                        // Disables every button, nested ones included, so no digits can be entered
                        // during the lockout.
                        setChildrenEnabled(false, buttonContainer);
                        warningText.setText(getString(R.string.warning_wrong_passord, minutes) + " " + getString(R.string.minutes));
                        int finalMinutes = minutes;
                        // Re-enables the keypad after the delay; 2 minutes is 2 * 60 * 1000 =
                        // 120000 ms. The Handler posts to the looper of the thread running this
                        // callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setChildrenEnabled(true, buttonContainer);
                                warningText.setText(getString(R.string.enter_password));
                            }
                        }, finalMinutes * 60 * 1000);
                    }
                }
            }
        } else {
            if (count == passLength) {
                if (!confirmingPassword) {
                    // The first full-length entry is kept, and the field is cleared for the
                    // confirmation.
                    firstEntry = enteredPassword;
                    warningText.setText(getString(R.string.re_type_password));
                    enteredPassword = "";
                    passwordField.setText("");
                    confirmingPassword = true;
                } else {
                    // On a match, the activity finishes with RESULT_OK and the MD5 of the code is
                    // saved under "security", where the unlock branch reads it.
                    if (s.toString().equals(firstEntry)) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                        String md5 = Md5Util.md5(enteredPassword);
                        StringPrefs.setString(getApplicationContext(), "security", md5);
                        settingUp = false;
                    } else {
                        // a mismatch starts the setup over, still setting up
                        warningText.setText(getString(R.string.password_mismatch));
                        enteredPassword = "";
                        passwordField.setText("");
                    }
                    // Reset on both outcomes, so after a mismatch the next entry counts as a new
                    // first entry.
                    confirmingPassword = false;
                }
            } else if (count > passLength) {
                // Entries longer than passLength are thrown away with a warning.
                passwordField.setText("");
                enteredPassword = "";
                warningText.setText(getString(R.string.wrong_pass));
            }
        }
    }

    /**
     * Recursively enables or disables every descendant of viewGroup; the group itself is left
     * unchanged.
     */
    private void setChildrenEnabled(boolean enable, ViewGroup viewGroup) {
        for (int idx = 0; idx < viewGroup.getChildCount(); ++idx) {
            View child = viewGroup.getChildAt(idx);
            child.setEnabled(enable);
            if (child instanceof ViewGroup) {
                setChildrenEnabled(enable, (ViewGroup) child);
            }
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {

    }

}
