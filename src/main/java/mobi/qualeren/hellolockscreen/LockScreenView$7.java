package mobi.qualeren.hellolockscreen;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import mobi.qualeren.hellolockscreen.model.ModelNotification;
import mobi.qualeren.hilocker.R;

final class LockScreenView$7 implements Runnable {
    final LockScreenView screen;
    final ModelNotification notification;

    LockScreenView$7(LockScreenView screen, ModelNotification notification) {
        this.screen = screen;
        this.notification = notification;
    }

    @Override
    public final void run() {
        try {
            int position = this.screen.notificationAdapter.getPosition(this.notification);
            View view = this.screen.notificationList.getChildAt(position);
            this.screen.swipeBackView = view.findViewById(R.id.backView1);
            this.screen.slideLayout = (LinearLayout) view.findViewById(R.id.linearSlide);
            this.screen.slideLayout.setVisibility( 0);
            this.screen.slideRightImage = (ImageView) view.findViewById(R.id.slideToRight);
            this.screen.slideLeftImage = (ImageView) view.findViewById(R.id.slideToLeft);
            this.screen.slideRightAnimation = (AnimationDrawable) this.screen.slideRightImage.getBackground();
            this.screen.slideLeftAnimation = (AnimationDrawable) this.screen.slideLeftImage.getBackground();
            this.screen.slideRightAnimation.start();
            this.screen.slideLeftAnimation.start();
            if (this.screen.swipeBackView != null) {
                this.screen.swipeBackView.setOnTouchListener(new LockScreenView$7$1(this));
                this.screen.swipeBackView.setAlpha(0.7f);
                this.screen.swipeBackView.startAnimation(this.screen.flashAnimation);
            }
        } catch (Exception e) {
        }
    }
}
