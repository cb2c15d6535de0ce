/*
 * Builds the lock screen content: a glow pad whose target 0 closes the host activity, and a
 * notification list that can be swiped away. The notifications list is the one store shared by the
 * adapter, the receiver that appends to it and onDismiss, which removes from it. Each change is
 * followed by notifyDataSetChanged. The receiver is registered in onStart and unregistered in
 * onStop, so broadcasts sent while the fragment is stopped are never received.
 */
package mobi.qualeren.hellolockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import mobi.qualeren.hellolockscreen.GlowPadBackport.GlowPadView;
import mobi.qualeren.hellolockscreen.adapter.NotificationAdapter;
import mobi.qualeren.hellolockscreen.swipe.SwipeTouchListener;
import mobi.qualeren.hellolockscreen.model.ModelNotification;
import mobi.qualeren.hilocker.R;

public class LockScreenFragment extends Fragment implements GlowPadView.OnTriggerListener,
        SwipeTouchListener.DismissCallback {

    private GlowPadView glowPad;

    private SwipeTouchListener gestureListener;

    private ListView notificationList;
    private NotificationAdapter notificationAdapter;
    private ArrayList<ModelNotification> notifications = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lockScreen = inflater.inflate(R.layout.lockscreen, null);

        // The adapter wraps this same ArrayList instance, so changes made through the
        // notifications field show up after notifyDataSetChanged. It is attached to the ListView
        // in onViewCreated.
        notificationAdapter = new NotificationAdapter(getActivity(), notifications);


        return lockScreen;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        glowPad = (GlowPadView) view.findViewById(R.id.glowPad);
        glowPad.setOnTriggerListener(this);

        notificationList = (ListView) view.findViewById(R.id.listNotification);
        notificationList.setAdapter(notificationAdapter);
        // One SwipeTouchListener serves as both the touch listener and the scroll listener of the
        // list, and it reports dismissed rows back through onDismiss.
        gestureListener = new SwipeTouchListener(notificationList, this);
        notificationList.setOnTouchListener(gestureListener);
        notificationList.setOnScrollListener(gestureListener.getScrollListener());

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * A row swiped out of the list leaves it.
     */
    @Override
    public void onDismiss(int[] reverseSortedPositions, boolean isSwipe) {
        // Positions come in descending order, so removing from the end keeps the lower indices
        // valid. For example, [5, 2] removes 5 and then 2, whereas ascending order would shift old
        // index 5 down to 4.
        for (int position : reverseSortedPositions) {
            notifications.remove(position);
        }
        notificationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTrigger(View view, int target) {
        // The pad is reset with animation after every trigger. Only target 0 finishes the host
        // activity; other targets leave it showing.
        glowPad.reset(true);
        if (target == 0) {
            getActivity().finish();
        }
    }

    @Override
    public void onGrabbed(View v, int handle) {
    }

    @Override
    public void onReleased(View v, int handle) {
    }

    @Override
    public void onGrabbedStateChange(View v, int handle) {
    }

    @Override
    public void onFinishFinalAnimation() {
    }

    @Override
    public void onStart() {
        IntentFilter notificationIntentFilter = new IntentFilter();
        notificationIntentFilter.addAction("action_send_notification");
        // From API 33 the receiver is registered as not exported. Older versions instead require
        // senders to hold a package-specific permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(notificationReceiver, notificationIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(notificationReceiver, notificationIntentFilter,
                    getActivity().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            // Any exception from unregistering is swallowed, for example when the receiver is not
            // currently registered.
            getActivity().unregisterReceiver(notificationReceiver);
        } catch (Exception e) {}

        super.onStop();
    }

    private BroadcastReceiver notificationReceiver= new BroadcastReceiver() {
        @Override
        public final void onReceive(Context ctx, Intent intent) {
            if ("action_send_notification".equals(intent.getAction()) &&
                    intent != null) {
                if (intent.hasExtra("extra_notification")) {
                    // The parcelled ModelNotification is added to the end of the list. Broadcasts
                    // without extra_notification are ignored.
                    ModelNotification item = intent.getExtras().getParcelable("extra_notification");
                    Log.e("item", item.getText() + " ");
                    notifications.add(item);
                    notificationAdapter.notifyDataSetChanged();
                }
            }
        }
    };
}
