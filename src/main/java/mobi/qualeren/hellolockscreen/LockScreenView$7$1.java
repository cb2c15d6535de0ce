package mobi.qualeren.hellolockscreen;

import android.view.MotionEvent;
import android.view.View;

final class LockScreenView$7$1 implements View.OnTouchListener {
    final LockScreenView$7 parent;

    LockScreenView$7$1(LockScreenView$7 parent) {
        this.parent = parent;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case 0:
                parent.screen.swipeBackView.setAlpha(0.0f);
                break;
            case 1:
                parent.screen.swipeBackView.setAlpha(0.7f);
                parent.screen.swipeBackView.startAnimation(parent.screen.flashAnimation);
                break;
        }
        return parent.screen.swipeBackView.onTouchEvent(event);
    }
}
