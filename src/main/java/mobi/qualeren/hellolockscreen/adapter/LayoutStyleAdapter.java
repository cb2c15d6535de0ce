/*
 * Lists clock styles as preview rows in which the position is both the style number and the key
 * into layoutByStyle. For each row getView builds a fresh view, fills whichever sample date, day,
 * place, temperature and weather views that style's layout has, then passes them to
 * LockScreenView.applyClockStyle and colours the line view, so the preview follows the same
 * styling code as the lock. The stored clock_style preference decides which row gets the selected
 * background and check.
 */
package mobi.qualeren.hellolockscreen.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import mobi.qualeren.hellolockscreen.ClockStyleActivityNew;
import mobi.qualeren.hellolockscreen.HelloLockscreenApplication;
import mobi.qualeren.hellolockscreen.LockScreenView;
import mobi.qualeren.hellolockscreen.util.AppUtils;
import mobi.qualeren.hellolockscreen.util.LocaleManager;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.IntPrefs;

/**
 * Rows of the clock style list: row n shows the header layout layoutByStyle.get(n), styled as the
 * lock screen styles it for clock style n (LockScreenView.applyClockStyle, the colour of
 * ClockStyleActivityNew.loadColor), with sample date and weather texts. The row equal to the
 * stored "clock_style" is marked.
 */
public class LayoutStyleAdapter extends BaseAdapter {

    private final Context context;
    private final SparseIntArray layoutByStyle;
    private final LayoutInflater inflater;

    public LayoutStyleAdapter(Context context, SparseIntArray layoutByStyle) {
        this.context = context;
        this.layoutByStyle = layoutByStyle;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return layoutByStyle.size();
    }

    @Override
    public Object getItem(int position) {
        // The position is looked up as a key, and SparseIntArray.get gives 0 for an absent key, so
        // the map's keys must run 0 to size-1 for getCount and getView to agree.
        return layoutByStyle.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A row is built anew on every call: the clock views take the current font when they are
     * built, so a font or colour change shows after notifyDataSetChanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never used, so each call pays for a full inflate of the row and of its
        // header layout.
        View row = inflater.inflate(R.layout.item_layout_style, parent, false);
        ViewGroup header = (ViewGroup) row.findViewById(R.id.header);
        // The style's header goes inside the row's header container, and the lookups below search
        // the whole row, so they find views from either layout.
        header.addView(inflater.inflate(layoutByStyle.get(position), header, false));

        TextView titleView = (TextView) row.findViewById(R.id.title);
        TextView summaryView = (TextView) row.findViewById(R.id.sum);
        TextView summaryView2 = (TextView) row.findViewById(R.id.sum2);
        TextView dateView = (TextView) row.findViewById(R.id.date);
        ImageView weatherIcon = (ImageView) row.findViewById(R.id.imageWeather);
        TextView dayView = (TextView) row.findViewById(R.id.day);
        TextView lineView = (TextView) row.findViewById(R.id.line);

        // One Date feeds both formats, so the day name and the date stay in step even across
        // midnight.
        Date now = new Date();
        // Each view is optional: a style layout without it yields null, which is skipped here and
        // handed to applyClockStyle as is.
        if (dateView != null) {
            // Formatting uses the locale from LocaleManager rather than the device default, so
            // month and day names follow the app's chosen language.
            dateView.setText(new SimpleDateFormat(datePattern(position), LocaleManager.getInstance().getLocale()).format(now));
        }
        if (dayView != null) {
            dayView.setText(new SimpleDateFormat("EEEE", LocaleManager.getInstance().getLocale()).format(now));
        }
        if (titleView != null) {
            titleView.setText(R.string.sample_place);
        }
        if (summaryView != null) {
            summaryView.setText(R.string.sample_temperature);
        }
        if (summaryView2 != null) {
            summaryView2.setText(R.string.sample_weather);
        }
        if (weatherIcon != null) {
            weatherIcon.setImageResource(R.drawable.ic_weather);
        }

        // Styling runs after the sample texts are set, with the row position passed as the style
        // number.
        LockScreenView.applyClockStyle(context, dateView, titleView, summaryView, summaryView2, row, position);
        if (lineView != null) {
            // The line view is not among those given to applyClockStyle, so it takes this style's
            // key_font_picker colour here.
            lineView.setTextColor(ClockStyleActivityNew.loadColor(context, "key_font_picker", position));
        }

        // With no clock_style stored, the default style's row counts as chosen.
        boolean chosen = position == IntPrefs.getInt(context, "clock_style", HelloLockscreenApplication.defaultClockStyle);
        header.setBackgroundResource(chosen ? R.color.style_row_selected : R.color.style_row_normal);
        // INVISIBLE rather than GONE keeps the check's space, so chosen and unchosen rows keep the
        // same layout width.
        row.findViewById(R.id.check).setVisibility(chosen ? View.VISIBLE : View.INVISIBLE);
        return row;
    }

    /**
     * The lock screen's date pattern for a style: day and month only where the weekday has its
     * own view, the short weekday for styles 8, 2 and 13 (7, 1 and 12 below Android 4.2).
     */
    private static String datePattern(int style) {
        // The style numbers tested below are one lower before Android 4.2. E.g. style 10 on 4.2 or
        // later, or 9 before it, gives "dd MMM"; style 13 on 4.2 gives "EE, dd MMM"; style 5 falls
        // through to "EEEE, dd MMM".
        boolean mr1 = AppUtils.isJellyBeanMr1OrLater();
        if ((style == 10 && mr1) || (style == 9 && !mr1)) {
            return "dd MMM";
        }
        if (((style == 8 || style == 2 || style == 13) && mr1) || ((style == 7 || style == 1 || style == 12) && !mr1)) {
            return "EE, dd MMM";
        }
        return "EEEE, dd MMM";
    }
}
