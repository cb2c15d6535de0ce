package mobi.qualeren.hellolockscreen;

import android.view.animation.Animation;

import mobi.qualeren.hilocker.R;

final class LockScreenView$6 implements Animation.AnimationListener {
    final LockScreenView screen;

    LockScreenView$6(LockScreenView screen) {
        this.screen = screen;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        if (screen.swipeBackView != null) {
            if (screen.isSwipeFinished) {
                screen.swipeBackView.setBackgroundResource(R.drawable.item_swipe_open);
                screen.slideRightImage.setVisibility(0);
                screen.slideLeftImage.setVisibility( 8);
            } else {
                screen.swipeBackView.setBackgroundResource(R.drawable.item_swipe_dismiss);
                screen.slideRightImage.setVisibility( 8);
                screen.slideLeftImage.setVisibility(0);
            }
            screen.isSwipeFinished = !screen.isSwipeFinished;
        }
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
