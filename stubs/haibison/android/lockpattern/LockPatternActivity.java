// Stand-in for the haibison lockpattern library's LockPatternActivity (not served). It does what
// the app asks of it, creating a pattern: the user draws it, draws it again to confirm, and the
// result is RESULT_OK with EXTRA_PATTERN, the pattern's SHA-1 text (widget.LockPatternUtils.patternToSha1) as chars.
package haibison.android.lockpattern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import haibison.android.lockpattern.widget.LockPatternView;
import haibison.android.lockpattern.widget.LockPatternUtils;

import java.util.List;

import mobi.qualeren.hilocker.R;

public class LockPatternActivity extends Activity {

    private static final String CLASSNAME = LockPatternActivity.class.getName();
    public static final String ACTION_CREATE_PATTERN = CLASSNAME + ".create_pattern";
    /** The action that compares a drawing with a stored pattern. */
    public static final String ACTION_COMPARE_PATTERN = CLASSNAME + ".compare_pattern";
    public static final String EXTRA_PATTERN = CLASSNAME + ".pattern";

    private static final int MIN_DOTS = 4;

    private TextView infoText;
    private LockPatternView patternView;
    /** SHA-1 text of the first drawing, waiting for its confirmation. */
    private String firstPattern;

    /** Number of rows and columns of the grid. */
    public int getGridSize() {
        return 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent's action is never read here, so a compare request also runs the
        // create-and-confirm flow; the library instead checks the drawing against the stored
        // pattern.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alp_42447968_lock_pattern_activity);
        infoText = (TextView) findViewById(R.id.alp_42447968_textview_info);
        infoText.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
        patternView = (LockPatternView) findViewById(R.id.alp_42447968_view_lock_pattern);
        patternView.setGridSize(getGridSize());
        patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                onPatternDrawn(pattern);
            }
        });
    }

    private void onPatternDrawn(List<LockPatternView.Cell> pattern) {
        if (pattern.size() < MIN_DOTS) {
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            infoText.setText(getString(R.string.alp_42447968_msg_connect_at_least_dots, MIN_DOTS));
            return;
        }
        String sha1 = LockPatternUtils.patternToSha1(pattern);
        if (firstPattern == null) {
            firstPattern = sha1;
            patternView.clearPattern();
            infoText.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
        } else if (firstPattern.equals(sha1)) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, sha1.toCharArray()));
            finish();
        } else {
            firstPattern = null;
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            infoText.setText(R.string.alp_42447968_msg_patterns_differ);
        }
    }
}
