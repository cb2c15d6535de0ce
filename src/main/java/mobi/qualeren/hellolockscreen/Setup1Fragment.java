/*
 * Shows the first setup page: a greeting, today's date and a field for the user's name. Tapping
 * next with an empty name shakes the hint text. With a name, it hides the keyboard, stores the
 * name under "yourName" and clears "key_welcome". It then moves the host SetupActivity to the next
 * page, starts the lockscreen and starts a weather load whose callback does nothing.
 */
package mobi.qualeren.hellolockscreen;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;
import mobi.qualeren.hellolockscreen.util.Greeter;
import com.balysv.materialripple.MaterialRippleLayout;
import mobi.qualeren.hellolockscreen.weather.WeatherService;
import mobi.qualeren.hilocker.R;

import org.json.JSONObject;

public class Setup1Fragment extends Fragment implements View.OnClickListener {
    private EditText nameInput;
    private Button nextButton;
    private TextView helloText;
    private TextView dateText;
    private TextView nameSummary;

    public Setup1Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with a null parent, so the container's layout parameters are not
        // applied to the root.
        return inflater.inflate(R.layout.setup_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        helloText = (TextView) view.findViewById(R.id.hello);
        nameInput = (EditText) view.findViewById(R.id.enterName);
        nextButton = (Button) view.findViewById(R.id.btnNext);
        MaterialRippleLayout.on(nextButton).rippleOverlay(true).create();
        nextButton.setOnClickListener(this);
        dateText = (TextView) view.findViewById(R.id.date);
        nameSummary = (TextView) view.findViewById(R.id.enterNameSum);
        String helloTextString = new Greeter(getActivity()).helloGreeting();
        helloText.setText(helloTextString);
        // set date
        long date = System.currentTimeMillis();
        // The pattern and the English locale are fixed: full day name, two-digit day and short
        // month, whatever the device language is.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd MMM", Locale.ENGLISH);
        String dateString = sdf.format(date);
        dateText.setText(dateString);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.btnNext) {
            String name = nameInput.getText().toString();
            // TextUtils.isEmpty is true only for null or a zero-length string, so a name made only
            // of spaces is accepted.
            if (TextUtils.isEmpty(name)) {
                Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shaking);
                nameSummary.startAnimation(shake);
            } else {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                StringPrefs.setString(getActivity(), "yourName", name);
                // key_welcome set to false is one of the three conditions Setup2Fragment checks
                // before it moves on to SetupActivity3.
                Prefs.setBoolean(getActivity(), "key_welcome", false);
                ((SetupActivity) getActivity()).goToNextPage();

                // The host cast on the line above assumes this fragment lives in SetupActivity.
                // The weather request passes null and a callback that ignores both data and error,
                // so nothing on this page waits for it.
                MainActivity.startLockscreen(getActivity());
                WeatherService.getInstance(getActivity()).loadWeather(null,
                        new WeatherService.WeatherCallback() {
                    @Override
                    public final void onWeatherLoaded(JSONObject data, String error) {
                    }
                }, false);
            }
        }
    }
}
