package mobi.qualeren.hellolockscreen.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import mobi.qualeren.hilocker.R;

public class TutorialService extends Service implements View.OnClickListener, View.OnTouchListener {

    private WindowManager windowManager;

    private View tutorialView;
    private View rootView;
    private TextView messageView;

    public IBinder onBind(Intent paramIntent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        this.windowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(-1, -1, 2003, 0, -3);
        this.tutorialView = LayoutInflater.from(this).inflate(R.layout.view_tutorial, null);
        this.rootView = this.tutorialView.findViewById(R.id.rootView);
        this.messageView = (TextView) this.tutorialView.findViewById(R.id.text);
        this.rootView.setOnClickListener(this);
        this.rootView.setOnTouchListener(this);
        this.windowManager.addView(this.tutorialView, localLayoutParams);
    }

    public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2) {
        if ("extras_42".equals(paramIntent.getAction()))
            this.messageView.setText(getString(R.string.find_and_turn_on));
        else if ("action_floating_windows".equals(paramIntent.getAction()))
            this.messageView.setText(getString(R.string.miui_display_notifications) + "\n"
                    + getString(R.string.miui_enable_float_window_1));
        return 2;
    }


    @Override
    public void onDestroy() {
        try {
            this.windowManager.removeView(this.tutorialView);
        } catch (Exception localException) {

        }

        super.onDestroy();
    }

    public void onClick(View paramView) {
        stopSelf();
    }

    public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
        stopSelf();
        return true;
    }
}
