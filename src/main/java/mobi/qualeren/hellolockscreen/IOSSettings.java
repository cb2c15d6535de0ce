/*
 * A settings screen for a lock-screen style that lets the user change three things: the
 * slide-to-unlock text, the font and the font colour. onCreate loads the preference layout,
 * registers this fragment as the click and change listener, and fills in each title or summary
 * from the stored value. Each dialog saves its result to StringPrefs or IntPrefs, under
 * "valueSlidetoContent" or "iosFontColor", and then refreshes what is shown. When
 * SettingsFragment.isIosStyle is false, the font and slide-text entries are disabled but the
 * colour entry stays enabled.
 */
package mobi.qualeren.hellolockscreen;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;

import mobi.qualeren.hellolockscreen.preferences.MListPreferenceFont;
import mobi.qualeren.hellolockscreen.preferences.MPreference;
import mobi.qualeren.hellolockscreen.view.MessageDialog;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.IntPrefs;
import mobi.qualeren.prefs.StringPrefs;

public class IOSSettings extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener ,Preference.OnPreferenceClickListener{
	private MListPreferenceFont fontPreference;
	private MPreference slideToContentPreference,
	fontColorPreference;
	private String fontSummaryPrefix;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.ios_settings);
		// The keys looked up here must exist in R.xml.ios_settings; a missing key gives null and
		// the following listener call throws.
		slideToContentPreference = (MPreference) getPreferenceScreen().findPreference(
				"slidetoContent");
		slideToContentPreference.setOnPreferenceClickListener(this);
		updateSlideToTitle();

		fontColorPreference = (MPreference) getPreferenceScreen().findPreference(
				"fontColorIOS");
		fontColorPreference.setOnPreferenceClickListener(this);

		fontPreference = (MListPreferenceFont) getPreferenceScreen().findPreference(
				"fontIOS");
		fontPreference.setOnPreferenceClickListener(this);
		fontPreference.setOnPreferenceChangeListener(this);

		// The font choice is stored as a numeric string, so parseInt throws if the stored value is
		// not a number.
		int fontIndex = Integer.parseInt(StringPrefs.getString(
				HelloLockscreenApplication.getAppContext(), "fontIOS", "0"));
		// The prefix must be set before the first updateFontSummary call, or the summary would
		// start with "null".
		fontSummaryPrefix = getString(R.string.font)+": ";
		updateFontSummary(fontIndex);

		if(!SettingsFragment.isIosStyle(getActivity())){
			fontPreference.setEnabled(false);
			slideToContentPreference.setEnabled(false);
		}
	}
	/**
	 * Uses the resource text both when the key is missing and when the stored value is empty.
	 */
	final void updateSlideToTitle(){
		String slideTo = StringPrefs.getString(HelloLockscreenApplication.getAppContext(),
					"valueSlidetoContent", getString(R.string.slide_to_unlock));
		if(TextUtils.isEmpty(slideTo)){
			slideToContentPreference.setTitle(getString(R.string.slide_to_unlock));
		}else{
			slideToContentPreference.setTitle(slideTo);
		}
	}
	/**
	 * The index must be inside listEntriesFont. For example, a stored "2" gives the summary prefix
	 * plus fonts[2].
	 */
	private void updateFontSummary(int index){
		String[] fonts = getResources().getStringArray(R.array.listEntriesFont);
		fontPreference.setSummary(fontSummaryPrefix + fonts[index]);

	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		if ("fontIOS".equals(preference.getKey())) {
			int index = Integer.parseInt( StringPrefs.getString(HelloLockscreenApplication.getAppContext(), "fontIOS", "0"));
			updateFontSummary(index);
			// Reloads the font so the activity picks up the new choice; returning true accepts the
			// change.
			HelloLockscreenApplication.reloadIosFont(getActivity());
		} 
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if ("slidetoContent".equals(preference.getKey())) {
			LayoutInflater layoutInflater = LayoutInflater
					.from(getActivity());
			View dialogView = layoutInflater.inflate(
					R.layout.dialog_edittext_new, null);
			final EditText text = (EditText) dialogView
					.findViewById(R.id.etext);
			final MessageDialog dialog = new MessageDialog(
					getActivity());
			dialog.show();
			dialog.addContent(dialogView);
			String slideTo = StringPrefs.getString(HelloLockscreenApplication.getAppContext(),
					"valueSlidetoContent", getString(R.string.slide_to_unlock));
			text.setText(slideTo);
			// Puts the cursor after the existing text.
			text.setSelection(slideTo.length());
			dialog.setOkClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String input = text.getText().toString();
					// Empty input only shows a toast and leaves the dialog open, so nothing is
					// saved.
					if(TextUtils.isEmpty(input)){
						Toast.makeText(HelloLockscreenApplication.getAppContext(), getString(R.string.please_enter_content), Toast.LENGTH_SHORT).show();
						return;
					}
					StringPrefs.setString(HelloLockscreenApplication.getAppContext(),
							"valueSlidetoContent", input);
					// Refreshes the title after saving so the new text shows straight away.
					updateSlideToTitle();
					dialog.dismiss();
				}
			});
			dialog.setCancelClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		else if ("fontColorIOS".equals(preference.getKey())) {
			// The picker starts at the stored colour, or at the resource colour if none is stored.
			int defaultColor=IntPrefs.getInt(getActivity(),
					"iosFontColor",getResources().getColor(R.color.slide_to_color));
			com.flask.colorpicker.builder.ColorPickerDialogBuilder.with(getActivity())
			.setTitle(getString(R.string.choose_color))
				.initialColor(defaultColor)
			.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
			.density(12)
			.setOnColorSelectedListener(new com.flask.colorpicker.OnColorSelectedListener() {
				@Override
				public void onColorSelected(int selectedColor) {
				}
			})
			.setPositiveButton(getString(android.R.string.ok), new com.flask.colorpicker.builder.ColorPickerClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
					// The colour is saved only if allColors holds at least one non-null entry;
					// when every entry is null, the stored colour stays as it was.
					if(allColors != null) {
						StringBuilder sb = null;
						for(Integer color: allColors) {
							if(color == null)
								continue;
							if(sb == null)
								sb = new StringBuilder("Color List:");
							sb.append("\r\n#" + Integer.toHexString(color).toUpperCase());
						}

						if(sb != null) {
							// Converts to hex and back. For example, 0xFF336699 becomes
							// "#ff336699" and parses to the same int.
							String c = "#"+Integer.toHexString(selectedColor);
							int colorLock=Color.parseColor(c);
							IntPrefs.putInt(getActivity(),
									"iosFontColor", colorLock);

						}
					}
				}
			})
			.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {

				}
			})
			.build()
			.show();
		}

		// Returns false for every key, so the framework's default click handling still runs.
		return false;
	}
	/**
	 * Lets other code read the colour with the same key and default that the picker uses.
	 */
	public static int getFontColor(Context context){
		return IntPrefs.getInt(context,
				"iosFontColor",context.getResources().getColor(R.color.slide_to_color));
	}
}
