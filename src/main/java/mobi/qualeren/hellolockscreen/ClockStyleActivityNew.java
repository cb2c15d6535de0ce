/*
 * Lets the user pick which clock header layout to use, along with its font and colour. A static
 * table maps each style number to a header layout, with one fewer entry before API 17, and the
 * list adapter is built from that table. A tap stores the row position under "clock_style", but
 * for non-premium users only one time in three; otherwise a donate dialog opens instead. The
 * floating menu's font and colour buttons write preferences and redraw the list, and loadColor
 * reads the same per-style colour keys. A banner ad and a billing connection follow the activity
 * lifecycle.
 */
package mobi.qualeren.hellolockscreen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Random;

import mobi.qualeren.hellolockscreen.adapter.LayoutStyleAdapter;
import mobi.qualeren.hellolockscreen.util.AnalyticsTrackers;
import mobi.qualeren.hellolockscreen.util.AppUtils;
import mobi.qualeren.hellolockscreen.util.BillingHelper;
import mobi.qualeren.hellolockscreen.util.StatusBarHelper;
import mobi.qualeren.hellolockscreen.view.FloatingActionButtonFont;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.IntPrefs;

public class ClockStyleActivityNew extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, FloatingActionButtonFont.OnFontChangeListener {

    /**
     * Maps a style number to a header layout resource. The list position, the stored "clock_style"
     * value and the per-style colour key all use this same number, and it is public and static so
     * a stored style can be turned into a layout elsewhere.
     */
    public static SparseIntArray layoutByStyle;

    static {
        layoutByStyle = new SparseIntArray();

        // From API 17 the table has 15 entries (0 to 14), with header4_layout first. Below API 17,
        // header4_layout is left out and every other layout moves down one, giving 14 entries (0
        // to 13). So style 10 here and style 9 below are both header11_layout, which is why the
        // colour defaults test 10 or 9. Likewise the application's default style of 8 or 7 is
        // header9_layout in either table.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutByStyle = new SparseIntArray();
            layoutByStyle.put(0, R.layout.header4_layout);
            layoutByStyle.put(1, R.layout.header3_layout);
            layoutByStyle.put(2, R.layout.header10_layout);
            layoutByStyle.put(3, R.layout.header2_layout);
            layoutByStyle.put(4, R.layout.header0_layout);
            layoutByStyle.put(5, R.layout.header5_layout);
            layoutByStyle.put(6, R.layout.header6_layout);
            layoutByStyle.put(7, R.layout.header7_layout);
            layoutByStyle.put(8, R.layout.header8_layout);
            layoutByStyle.put(9, R.layout.header9_layout);
            layoutByStyle.put(10, R.layout.header11_layout);
            layoutByStyle.put(11, R.layout.header1_layout);
            layoutByStyle.put(12, R.layout.header13_layout);
            layoutByStyle.put(13, R.layout.header14_layout);
            layoutByStyle.put(14, R.layout.header15_layout);
        } else {
            layoutByStyle = new SparseIntArray();
            layoutByStyle.put(0, R.layout.header3_layout);
            layoutByStyle.put(1, R.layout.header10_layout);
            layoutByStyle.put(2, R.layout.header2_layout);
            layoutByStyle.put(3, R.layout.header0_layout);
            layoutByStyle.put(4, R.layout.header5_layout);
            layoutByStyle.put(5, R.layout.header6_layout);
            layoutByStyle.put(6, R.layout.header7_layout);
            layoutByStyle.put(7, R.layout.header8_layout);
            layoutByStyle.put(8, R.layout.header9_layout);
            layoutByStyle.put(9, R.layout.header11_layout);
            layoutByStyle.put(10, R.layout.header1_layout);
            layoutByStyle.put(11, R.layout.header13_layout);
            layoutByStyle.put(12, R.layout.header14_layout);
            layoutByStyle.put(13, R.layout.header15_layout);
        }

    }

    private ListView styleListView;
    LayoutStyleAdapter styleAdapter;
    /**
     * Despite the name, this holds a billing connection. It is bound in onResume, unbound in
     * onUserLeaveHint and onDestroy, and passed to the donate dialog.
     */
    private BillingHelper adHelper;
    private FloatingActionMenu actionMenu;
    private FloatingActionButton fontColorButton;
    private FloatingActionButtonFont fontStyleButton;

    private LinearLayout adContainer;
    /**
     * Stays null for premium users because onCreate only looks it up for non-premium ones, so
     * every lifecycle method checks for null first.
     */
    private AdView adView;

    @Override
    protected void onUserLeaveHint() {
        try {
            adHelper.unbindBillingService();
        } catch (Exception e) {
        }
        super.onUserLeaveHint();
    }

    @Override
    protected void onResume() {
        try {
            adHelper.bindBillingService();
            if (adView != null)
                adView.resume();
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The superclass is torn down first, then billing is unbound and the ad destroyed. An
        // exception from either is swallowed so destruction still completes.
        super.onDestroy();
        try {
            adHelper.unbindBillingService();
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {
        }
        System.gc();
    }

    @Override
    protected void onPause() {
        try {
            if (adView != null)
                adView.pause();
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clock_style_activity_new);

        StatusBarHelper.setStatusBarColor(this, android.R.color.transparent);
        //-------------- set up toolbar --------------------
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        //--------------------------------------------------

        adHelper = new BillingHelper(this);

        actionMenu = (FloatingActionMenu) findViewById(R.id.actionMenu);
        actionMenu.setClosedOnTouchOutside(true);

        fontStyleButton = (FloatingActionButtonFont) findViewById(R.id.action_fontStyle);
        fontStyleButton.setOnClickListener(this);

        fontColorButton = (FloatingActionButton) findViewById(R.id.action_fontColor);
        fontColorButton.setOnClickListener(this);

        fontStyleButton.setOnFontChangeListener(this);

        styleListView = (ListView) findViewById(R.id.listView);
        styleListView.setOnItemClickListener(this);

        // The adapter receives the API-specific table built in the static block.
        styleAdapter = new LayoutStyleAdapter(this, layoutByStyle);

        styleListView.setAdapter(styleAdapter);

        // backgroundView is not declared in this class, so it is inherited from BaseActivity. It
        // is assigned before loadWallpaper() is called.
        backgroundView = (ImageView) findViewById(R.id.background);

        loadWallpaper();

        int clockStyle = IntPrefs.getInt(getApplicationContext(), "clock_style", HelloLockscreenApplication.defaultClockStyle);

        // Scrolls so the row just above the saved style sits at the top; for example, saved style
        // 8 puts row 7 first. Style 0 leaves the list at its start.
        if (clockStyle > 0)
            styleListView.setSelection(clockStyle - 1);

        // Ads appear only for non-premium users. Any failure while loading them is ignored and the
        // screen works without a banner.
        if (!BillingHelper.isPremium(getApplicationContext())) {
            try {
                adContainer = (LinearLayout) findViewById(R.id.adMode);
                adContainer.setVisibility(View.VISIBLE);
                adView = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }

        }
    }

    @Override
    public final void onFontChanged(int style) {
        if (style != -1) {
            HelloLockscreenApplication.reloadLatinFont(HelloLockscreenApplication.getAppContext());
            styleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The event name differs by API level because the same row position names a different
        // layout below API 17.
        if (AppUtils.isJellyBeanMr1OrLater())
            AnalyticsTrackers.instance.sendEvent("ClockStyle_42", String.valueOf(position));
        else
            AnalyticsTrackers.instance.sendEvent("ClockStyle", String.valueOf(position));

        // nextInt(3) gives 0, 1 or 2. A non-premium tap applies the style only on 1 (one chance in
        // three); otherwise the donate dialog opens and "clock_style" is left unchanged. Premium
        // users always apply.
        int showAd = new Random().nextInt(3);
        if (!BillingHelper.isPremium(getApplicationContext()) && showAd != 1) {
            AppUtils.showDonateDialog(this, adHelper);
        } else {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.applied),
                    Toast.LENGTH_SHORT).show();
            IntPrefs.putInt(getApplicationContext(), "clock_style", position);
        }
        styleAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 108 is the request code for the purchase flow. The helper gets the Intent only on
        // RESULT_OK with non-null data, but restorePurchases runs for any result code, including a
        // cancel.
        if (requestCode == 108) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    adHelper.handlePurchaseResult(data);
                }
            }
            BillingHelper.restorePurchases(getApplicationContext());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_fontColor:
                actionMenu.close(false);
                // Colours are stored per style, so the dialog opens on the current style's colour
                // under "key_font_picker_" plus the style number. The default is white, or
                // day_color for the header11_layout style (10 from API 17, 9 before). The value is
                // final because the positive-button listener uses it later, so the colour is saved
                // under the style that was current when the dialog opened.
                final int clockStyle = IntPrefs.getInt(getApplicationContext(), "clock_style", HelloLockscreenApplication.defaultClockStyle);
                int defaultColor = getResources().getColor(android.R.color.white);
                if (AppUtils.isJellyBeanMr1OrLater()) {
                    if (clockStyle == 10) {
                        defaultColor = getResources().getColor(R.color.day_color);
                    }
                } else {
                    if (clockStyle == 9) {
                        defaultColor = getResources().getColor(R.color.day_color);
                    }
                }

                int fontColor = IntPrefs.getInt(this, "key_font_picker_" + clockStyle, defaultColor);

                com.flask.colorpicker.builder.ColorPickerDialogBuilder.with(this)
                        .setTitle(getString(R.string.choose_color))
                        .initialColor(fontColor)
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
                                // Saves only when the dialog supplies a colour array. The selected
                                // ARGB int is written as hex, parsed back with a leading '#', and
                                // stored under the same key loadColor builds; for example, style 3
                                // gives "key_font_picker_3".
                                if (allColors != null) {
                                    String preHexColor = Integer.toHexString(selectedColor);
                                    int color = Color.parseColor("#" + preHexColor);
                                    IntPrefs.putInt(ClockStyleActivityNew.this, "key_font_picker" + "_" + clockStyle, color);
                                    styleAdapter.notifyDataSetChanged();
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
                break;
            case R.id.action_fontStyle:
                actionMenu.close(false);
                fontStyleButton.showFontChooser();
                break;
            default:
        }
        // Runs after every click, including the default case, so the list scroll returns to the
        // saved style after any menu action.
        int clockStyle = IntPrefs.getInt(getApplicationContext(), "clock_style", HelloLockscreenApplication.defaultClockStyle);
        if (clockStyle > 0)
            styleListView.setSelection(clockStyle - 1);
    }

    /**
     * Reads the colour stored under prefPrefix + "_" + style, with the same defaults the colour
     * button uses. With prefix "key_font_picker" and style 10 on API 17+, it reads
     * "key_font_picker_10" and falls back to day_color.
     */
    public static int loadColor(Context context, String prefPrefix, int clockStyle) {
        int defaultColor = context.getResources().getColor(android.R.color.white);
        if (AppUtils.isJellyBeanMr1OrLater()) {
            if (clockStyle == 10) {
                defaultColor = context.getResources().getColor(R.color.day_color);
            }
        } else {
            if (clockStyle == 9) {
                defaultColor = context.getResources().getColor(R.color.day_color);
            }
        }
        return IntPrefs.getInt(context, prefPrefix + "_" + clockStyle, defaultColor);
    }
}
