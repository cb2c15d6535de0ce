/*
 * Runs the second setup page, shown over a black window, which guides two steps. The first step
 * grants notification access. The second step either shows a dialog that opens a permission editor
 * on hardware-key devices, or opens the screen-lock settings with an optional tutorial overlay.
 * onResume shows only the first button until notification access is on, then hides it and shows
 * the second step. SetupActivity passes every result it receives into onActivityResult. That
 * method reacts to request codes 100, 101 and 102; code 100 can advance to SetupActivity3.
 */
package mobi.qualeren.hellolockscreen;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.hellolockscreen.services.TutorialService;
import mobi.qualeren.hellolockscreen.util.StatusBarHelper;
import mobi.qualeren.hellolockscreen.util.AppUtils;
import com.balysv.materialripple.MaterialRippleLayout;
import mobi.qualeren.hellolockscreen.view.MessageDialog;
import mobi.qualeren.hilocker.R;

public class Setup2Fragment extends Fragment implements View.OnClickListener {

    private Button secondaryButton;
    private Button firstButton;
    private Button secondButton;

    public Setup2Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        StatusBarHelper.setWindowColor(getActivity(), android.R.color.black);
        return inflater.inflate(R.layout.setup_fragment2_new, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        firstButton = (Button) view.findViewById(R.id.btnOne);
        secondButton = (Button) view.findViewById(R.id.btnTwo);
        secondaryButton = (Button) view.findViewById(R.id.btnOne1);
        MaterialRippleLayout.on(firstButton).rippleOverlay(true).create();
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        // Below Jelly Bean MR2, both first-step buttons get the alternative text, which matches
        // onClick opening accessibility settings on those versions.
        if (!AppUtils.isJellyBeanMr2OrLater()) {
            firstButton.setText(getString(R.string.please_turn_on_notification_access_42));
            secondaryButton.setText(getString(R.string.please_turn_on_notification_access_42));
        }
        if (HelloLockscreenApplication.useHardwareKeys) {
            secondButton.setText("2. " + getString(R.string.miui_enable_float_window_1));
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Makes sure the ripple is added to the second button at most once per fragment instance,
     * because onResume runs again each time the user returns from a settings screen.
     */
    private boolean rippleShown;

    @Override
    public void onResume() {
        super.onResume();
        // Re-checked on every resume, so the page reflects what the user granted in the settings
        // screen they just left.
        if (!AppUtils.isNotificationServiceEnabled(getActivity())) {
            secondButton.setVisibility(View.GONE);
            secondaryButton.setVisibility(View.GONE);
            firstButton.setVisibility(View.VISIBLE);
        } else {
            // Visibility is tested before the line below shows the button. The ripple is therefore
            // added only when the button was already visible from the layout or from an earlier
            // resume.
            if (secondButton.getVisibility() == View.VISIBLE && !rippleShown) {
                MaterialRippleLayout.on(secondButton).rippleOverlay(true).create();
                rippleShown = true;
            }
            firstButton.setVisibility(View.GONE);
            secondaryButton.setVisibility(View.VISIBLE);
            // Once access is granted, the secondary button stays visible but disabled, as a marker
            // of the completed first step.
            secondaryButton.setEnabled(false);
            secondButton.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.btnOne) {
            Intent intent;
            if (AppUtils.isJellyBeanMr2OrLater()) {
                intent = new Intent(
                        Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            } else {
                intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            // Below Jelly Bean MR2, the tutorial service is also started with the action
            // extras_42.
            if (!AppUtils.isJellyBeanMr2OrLater()) {
                Intent i = new Intent(getActivity(), TutorialService.class);
                i.setAction("extras_42");
                getActivity().startService(i);
            }
        } else if (id == R.id.btnTwo) {
            if (HelloLockscreenApplication.useHardwareKeys) {
                String message = getString(R.string.miui_display_notifications);
                final MessageDialog messageDialog = new MessageDialog(getActivity());
                // show() runs before the setters, so the title, message and listener are applied
                // to a dialog that is already visible. With cancel hidden and cancelable off, OK
                // is the only way out.
                messageDialog.show();
                messageDialog.hideCancelButton();
                messageDialog.setCancelable(false);
                messageDialog.setTitleText(getString(R.string.miui_enable_float_window_1));

                messageDialog.setMessageText(message);
                messageDialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        messageDialog.dismiss();
                        AppUtils.openMiuiPermissionEditor(getActivity());
                    }
                });
            } else {
                // the tutorial overlay needs the draw-over-apps permission on Android 6+
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(getActivity())) {
                    // On M or later without the overlay permission, the tutorial is skipped, but
                    // the screen-lock settings below still open.
                    Intent i = new Intent(getActivity(), TutorialService.class);
                    getActivity().startService(i);
                }

                Intent intentActive = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                // onActivityResult checks request code 100 to advance. is_start_system is written
                // right after the launch, before any result can be delivered.
                startActivityForResult(intentActive, 100);
                Prefs.setBoolean(getActivity(), "is_start_system", true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shows a dialog whose OK button opens the auto-start settings.
        if (requestCode == 101) {
            final MessageDialog messageDialog = new MessageDialog(getActivity());
            messageDialog.show();
            messageDialog.hideCancelButton();
            messageDialog.setCancelable(false);
            messageDialog.setTitleText(getString(R.string.miui_enable_trust_aurorun_1));
            String message = getString(R.string.miui_enable_truse_autorun_desc);

            messageDialog.setMessageText(message);
            messageDialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    messageDialog.dismiss();
                    AppUtils.openMiuiAutoStartSettings(getActivity());
                }
            });
        } else if (requestCode == 102) {
            // Ends setup: on OK, the activity is finished and the lockscreen is launched through
            // SetupActivity3.launchLockscreen.
            final MessageDialog messageDialog = new MessageDialog(getActivity());
            messageDialog.show();
            messageDialog.hideCancelButton();
            messageDialog.setCancelable(false);
            messageDialog.setTitleText(getString(R.string.welcome_to_hello_lockscreen));
            String message = getString(R.string.you_had_completed_setup);
            messageDialog.setMessageText(message);
            messageDialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    messageDialog.dismiss();
                    getActivity().finish();
                    SetupActivity3.launchLockscreen(getActivity());
                }
            });
        } else if (requestCode == 100) {
            // All three must hold: notification access is on, key_welcome has been cleared by the
            // name page (its default true counts as not done), and is_start_system was set when
            // the lock settings opened. Otherwise the user stays on this page.
            if (AppUtils.isNotificationServiceEnabled(getActivity())
                    && !Prefs.getBoolean(getActivity(), "key_welcome", true)
                    && Prefs.getBoolean(getActivity(), "is_start_system", false)) {
                Intent myintent = new Intent(getActivity(), SetupActivity3.class);
                myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myintent);
                getActivity().finish();
            }
        }
    }
}
