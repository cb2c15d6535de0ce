package mobi.qualeren.hellolockscreen.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import mobi.qualeren.res.ResourceIds;

/**
 * TextView showing the current time, with the 12- or 24-hour pattern picked by the system setting;
 * it ticks every second only when the pattern has a seconds field.
 */
@RemoteViews.RemoteView
public class TextClock extends TextView {

    /**
     * <p>This is the default 12-hour format. The following characters
     * will be replaced when rendering:</p>
     * <ul>
     *     <li>"h", "hh": will be replaced by the hour of the day between 1 and 12</li>
     *     <li>"mm": will be replaced by the minutes of the hour</li>
     *     <li>"aa": will be replaced by the AM/PM string</li>
     * </ul>
     * 
     * @see #setFormat12Hour(CharSequence) 
     */
    public static final CharSequence FORMAT_12H = "h:mm";

    /**
     * <p>This is a 24-hour format. The following characters
     * will be replaced when rendering:</p>
     * <ul>
     *     <li>"k", "kk": will be replaced by the hour of the day between 0 and 23</li>
     *     <li>"mm": will be replaced by the minutes of the hour</li>
     * </ul>
     * 
     * @see #setFormat24Hour(CharSequence) 
     */
    public static final CharSequence FORMAT_24H = "kk:mm";

    @ViewDebug.ExportedProperty
    private CharSequence currentFormat;
    private CharSequence format12Hour;
    private CharSequence format24Hour;

    @ViewDebug.ExportedProperty
    private boolean hasSeconds;

    private Calendar calendar;
    private String timeZoneId;

    private boolean registered;

    /**
     * Fires on any change under Settings.System, which includes the 12/24-hour setting, so the
     * pattern is picked again before the text is redrawn.
     */
    private final ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
        	refreshFormat(true);
            updateTime();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
        	refreshFormat(true);
            updateTime();
        }
    };

    private final BroadcastReceiver timeZoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A time zone given in XML pins the clock, so only a clock without one follows a
            // system zone change. Every other broadcast, including the once-a-minute TIME_TICK,
            // just redraws.
            if (timeZoneId == null && Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                final String tz = intent.getStringExtra("time-zone");
                setTimeZone(tz);
            }
            updateTime();
        }
    };

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            updateTime();
            final long now = SystemClock.uptimeMillis();
            // Aligns the next tick to the next whole second of uptime, e.g. now = 12345 ms gives
            // next = 13000. Needs getHandler(), so it must only run while attached.
            final long next = now + (1000 - now % 1000);
            getHandler().postAtTime(tickRunnable, next);
        }
    };

    /**
     * Creates a new clock using the default patterns.
     *
     * @param context The Context the view is running in, through which it can
*                access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
*        will be applied (beyond what is included in the theme). This may
*        either be an attribute resource, whose value will be retrieved
*        from the current theme, or an explicit style resource.
     */
    @SuppressWarnings({ "UnusedDeclaration" })
    public TextClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Indices 0, 1 and 2 are read as the 12-hour format, the 24-hour format and the time zone
        // id. The array is recycled even if a read throws.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.StyleableIds.TextClock, defStyle, 0);
        try {
            format12Hour = a.getText(0);
            format24Hour = a.getText(1);
            timeZoneId = a.getString(2);
        } finally {
            a.recycle();
        }

        init();
        if(attrs != null){
        	String style = attrs.getAttributeValue(null, "font");
    		if(TextUtils.isEmpty(style)){
    			style = "normal";
    		}	
    		setTypeface(RobotoTextView.loadTypeface(context, style));
        }
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    public TextClock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        // Missing formats get defaults here, so refreshFormat always has a pattern to choose from.
        if (format12Hour == null || format24Hour == null) {
            if (format12Hour == null) {
                format12Hour = FORMAT_12H;
            }
            if (format24Hour == null) {
                format24Hour = FORMAT_24H;
            }
        }

        // The calendar is created here so updateTime never finds it null, even before the view is
        // attached.
        setTimeZone(timeZoneId);
        refreshFormat(false);
    }

    private void setTimeZone(String tz) {
        if(tz != null){
            calendar = Calendar.getInstance(TimeZone.getTimeZone(tz));
        } else {
            calendar = Calendar.getInstance();
        }
    }

    /**
     * Sets the 12-hour format of the clock.
     * 
     * @param format A format string for {@link android.text.format.DateFormat}
     *
     * @see #FORMAT_12H 
     * @see android.text.format.DateFormat
     */
    public final void setFormat12Hour(CharSequence format) {
    	format12Hour = format;
        refreshFormat(true);
        updateTime();
    }

    /**
     * Sets the 24-hour format of the clock.
     *
     * @param format A format string for {@link android.text.format.DateFormat}
     *
     * @see #FORMAT_24H 
     * @see android.text.format.DateFormat 
     */
    public final void setFormat24Hour(CharSequence format) {
    	format24Hour = format;
        refreshFormat(true);
        updateTime();
    }

    /**
     * In 24-hour mode the 24-hour format is preferred, otherwise the 12-hour one; each falls back
     * to the other, then to a default.
     */
    private void refreshFormat(boolean refreshTime) {
        if (DateFormat.is24HourFormat(getContext())) {
        	currentFormat = firstNonNull(format24Hour, format12Hour, FORMAT_24H);
        } else {
        	currentFormat = firstNonNull(format12Hour, format24Hour, FORMAT_12H);
        }

        boolean hadSeconds = hasSeconds;
        hasSeconds = DateFormatChecker.hasSecondsField(currentFormat);

        // The per-second tick starts or stops only when the seconds field appears or disappears,
        // and only while attached, since it needs the handler.
        if (refreshTime && registered) {
            if (hadSeconds != hasSeconds) {
                if (hadSeconds) getHandler().removeCallbacks(tickRunnable);
                else tickRunnable.run();
            }
        }
    }

    @Override
	protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The flag stops a second registration on a repeated attach, and an unregister on detach
        // when nothing was registered.
        if (!registered) {
            registered = true;

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            getContext().registerReceiver(timeZoneReceiver, filter, null, getHandler());
            getContext().getContentResolver().registerContentObserver(
                    Settings.System.CONTENT_URI, true, contentObserver);
            // Rebuilding the calendar picks up a system zone change missed while detached.
            setTimeZone(timeZoneId);
            // With seconds, the runnable redraws and schedules itself; without them, TIME_TICK
            // broadcasts drive the updates.
            if (hasSeconds) {
                tickRunnable.run();
            } else {
                updateTime();
            }
        }
    }

    @Override
	protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (registered) {
            getContext().unregisterReceiver(timeZoneReceiver);
            getContext().getContentResolver().unregisterContentObserver(contentObserver);
            // Pending ticks are dropped so none fires after detach.
            getHandler().removeCallbacks(tickRunnable);
            registered = false;
        }
    }

    public final void updateTime() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        setText(DateFormat.format(currentFormat, calendar));
    }

    private static CharSequence firstNonNull(CharSequence first, CharSequence second, CharSequence third) {
        return first != null ? first : (second != null ? second : third);
    }
}
