package mobi.qualeren.hellolockscreen;

import android.os.Handler;
import android.view.View;

import haibison.android.lockpattern.a.e;
import haibison.android.lockpattern.widget.LockPatternView;

import java.util.Arrays;
import java.util.List;

import mobi.qualeren.hellolockscreen.services.LockscreenService;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.StringPrefs;

final class LockPatternScreen$3 extends e<Void, Void, Object> {
    final LockPatternScreen screen;
    final List patternList;

    LockPatternScreen$3(LockPatternScreen screen, View view, List list) {
        super(view);
        this.screen = screen;
        this.patternList = list;
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (((Boolean) result).booleanValue()) {
            LockscreenService.stopLockscreen(this.screen.getApplicationContext());
            LockscreenService.setUnlocked(this.screen.getApplicationContext(), true);
            LockPatternScreen.failedAttempts = 0;
            return;
        }
        LockPatternScreen.failedAttempts++;
        if (LockPatternScreen.failedAttempts >= 4) {
            int timeOutValue = 0;
            if (LockPatternScreen.failedAttempts == 4) {
                timeOutValue = 2;
            } else if (LockPatternScreen.failedAttempts == 8) {
                timeOutValue = 5;
            } else if (LockPatternScreen.failedAttempts >= 12) {
                timeOutValue = 15;
            }
            this.screen.patternView.setEnabled(false);
            this.screen.infoText.setText((this.screen.getString(R.string.warning_wrong_passord, Integer.valueOf(timeOutValue)) + " ") + this.screen.getString(R.string.minutes));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LockPatternScreen$3.this.screen.patternView.setEnabled(true);
                    LockPatternScreen$3.this.screen.infoText.setText(LockPatternScreen$3.this.screen.getString(R.string.enter_password));
                    LockPatternScreen$3.this.screen.patternView.a(LockPatternView.b.Wrong);
                    LockPatternScreen$3.this.screen.patternView.postDelayed(LockPatternScreen$3.this.screen.resetPatternTask, 1000);
                }
            }, ((long) timeOutValue) * 60000);
            return;
        }
        this.screen.patternView.a(LockPatternView.b.Wrong);
        this.screen.patternView.postDelayed(this.screen.resetPatternTask, 1000);
        this.screen.infoText.setText(this.screen.getString(R.string.wrong_pass));
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        char[] temp = StringPrefs.getString(this.screen.getApplicationContext(), "security", "ffec1e70d113b0b96c7e6cb2b33460e24407a96e").toCharArray();
        if (temp == null) {
            temp = haibison.android.lockpattern.a.a_2.a_3.a(this.screen.getApplicationContext());
        }
        if (temp != null) {
            if (this.screen.patternStore != null) {
                this.screen.getApplicationContext();
                return this.patternList.equals(this.screen.patternStore.b());
            }
            return Boolean.valueOf(Arrays.equals(temp, haibison.android.lockpattern.widget.a_2.b(this.patternList).toCharArray()));
        }
        return Boolean.FALSE;
    }
}
