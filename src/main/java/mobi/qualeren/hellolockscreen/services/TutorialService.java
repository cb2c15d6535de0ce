/*
 * Shows a full-screen translucent overlay above other apps with a settings hint, and dismisses it
 * on the first touch or click. onCreate inflates the layout and adds it to the window manager, and
 * onStartCommand then picks the message from the intent action. A touch or click calls stopSelf,
 * and onDestroy detaches the overlay.
 */
package mobi.qualeren.hellolockscreen.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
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

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        this.windowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));
        // TYPE_SYSTEM_ALERT draws above other apps; with flags 0 the overlay receives touches, so
        // it blocks input beneath it until dismissed.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, 0, PixelFormat.TRANSLUCENT);
        this.tutorialView = LayoutInflater.from(this).inflate(R.layout.view_tutorial, null);
        this.rootView = this.tutorialView.findViewById(R.id.rootView);
        this.messageView = (TextView) this.tutorialView.findViewById(R.id.text);
        this.rootView.setOnClickListener(this);
        this.rootView.setOnTouchListener(this);
        this.windowManager.addView(this.tutorialView, params);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // An action that matches neither string leaves the layout's default text.
        if ("extras_42".equals(intent.getAction()))
            this.messageView.setText(getString(R.string.find_and_turn_on));
        else if ("action_floating_windows".equals(intent.getAction()))
            this.messageView.setText(getString(R.string.miui_display_notifications) + "\n"
                    + getString(R.string.miui_enable_float_window_1));
        return START_NOT_STICKY;
    }


    @Override
    public void onDestroy() {
        // Any removal failure is swallowed so super.onDestroy still runs.
        try {
            this.windowManager.removeView(this.tutorialView);
        } catch (Exception e) {

        }

        super.onDestroy();
    }

    public void onClick(View view) {
        stopSelf();
    }

    public boolean onTouch(View view, MotionEvent event) {
        stopSelf();
        // Returning true consumes the touch, so the view's own click handling never runs and
        // onClick is rarely reached.
        return true;
    }
}
