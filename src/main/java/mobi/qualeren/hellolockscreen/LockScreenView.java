/*
 * Builds and runs a full lock screen on top of a ContextWrapper. The constructor inflates the
 * clock header, the notification list and the music card. It picks one of three page layouts: a
 * GlowPad screen, a vertical shortcut pager, or a carousel with the password page to the left. It
 * stacks a sharp and a blurred wallpaper layer and connects the fingerprint, media and weather
 * sources. Touches and page-scroll offsets drive the blurred layer's alpha, shortcut launches and
 * unlocking, while updateWallpaperOverlay holds the blur on through isBlurHeld once rows or music
 * appear. The notifications list is handed to the adapter and changed under this object's monitor
 * by the add, replace, remove and dismiss methods. Unlocking goes through dismissOrUnlock, which
 * shows the pattern or password view when one is set, or straight to stopLockService for app
 * launches and fingerprint matches.
 */
package mobi.qualeren.hellolockscreen;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nvanbenschoten.motion.ParallaxImageView;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import mobi.qualeren.cancel.FingerprintHelper;
import mobi.qualeren.hellolockscreen.GlowPadBackport.GlowPadView;
import mobi.qualeren.hellolockscreen.adapter.NotificationAdapter;
import mobi.qualeren.hellolockscreen.blur.BitmapBlur;
import mobi.qualeren.hellolockscreen.data.AppDatabase;
import mobi.qualeren.hellolockscreen.model.ModelMusic;
import mobi.qualeren.hellolockscreen.model.ModelNotification;
import mobi.qualeren.hellolockscreen.model.PlaceInfo;
import mobi.qualeren.hellolockscreen.model.WallpaperItem;
import mobi.qualeren.hellolockscreen.services.HelloLockScreenService;
import mobi.qualeren.hellolockscreen.services.LockscreenService;
import mobi.qualeren.hellolockscreen.services.NotificationService;
import mobi.qualeren.hellolockscreen.services.NotificationService43;
import mobi.qualeren.hellolockscreen.services.NotificationService44Only;
import mobi.qualeren.hellolockscreen.swipe.SwipeTouchListener;
import mobi.qualeren.hellolockscreen.util.AppUtils;
import mobi.qualeren.hellolockscreen.util.BillingHelper;
import mobi.qualeren.hellolockscreen.util.Greeter;
import mobi.qualeren.hellolockscreen.util.ImageFilter;
import mobi.qualeren.hellolockscreen.util.LocaleManager;
import mobi.qualeren.hellolockscreen.util.NotificationPermission;
import mobi.qualeren.hellolockscreen.util.TemperatureUnits;
import mobi.qualeren.hellolockscreen.util.WeatherIconMap;
import mobi.qualeren.hellolockscreen.view.AutoResizeTextView;
import mobi.qualeren.hellolockscreen.view.NonSwipeVerticalViewPager;
import mobi.qualeren.hellolockscreen.view.RobotoTextClock;
import mobi.qualeren.hellolockscreen.view.RobotoTextView;
import mobi.qualeren.hellolockscreen.view.TextClock;
import mobi.qualeren.hellolockscreen.view.VerticalViewPager;
import mobi.qualeren.hellolockscreen.weather.WeatherService;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.IntPrefs;
import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;

import org.electricwisdom.unifiedremotemetadataprovider.media.RemoteMetadataProvider;
import org.electricwisdom.unifiedremotemetadataprovider.media.enums.MediaCommand;
import org.electricwisdom.unifiedremotemetadataprovider.media.enums.PlayState;
import org.electricwisdom.unifiedremotemetadataprovider.media.enums.RemoteControlFeature;
import org.electricwisdom.unifiedremotemetadataprovider.media.listeners.OnArtworkChangeListener;
import org.electricwisdom.unifiedremotemetadataprovider.media.listeners.OnMetadataChangeListener;
import org.electricwisdom.unifiedremotemetadataprovider.media.listeners.OnPlaybackStateChangeListener;
import org.electricwisdom.unifiedremotemetadataprovider.media.listeners.OnRemoteControlFeaturesChangeListener;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Is a ContextWrapper, not a View: it inflates its own view tree and hands out the root through
 * getContentView. It implements the click, touch, GlowPad, swipe-dismiss, position and weather
 * callbacks, so this one object is the listener for most views it builds. onClick and onTouch tell
 * the sources apart by view id or by comparing the view against the stored fields.
 */
public final class LockScreenView extends ContextWrapper implements View.OnClickListener,
        View.OnTouchListener, GlowPadView.OnTriggerListener, GlowPadView.onDoubleTap,
        SwipeTouchListener.DismissCallback, SwipeTouchListener.PositionListener,
        WeatherService.WeatherCallback {

    /**
     * Tag given to the MediaSession that the constructor creates on Lollipop and later;
     * stopLockService releases that session.
     */
    private static String sessionTag = "LockScreenView";
    /**
     * Static, so every instance shares it; while it is true, dismissOrUnlock calls stopLockService
     * directly even when a pattern or password is configured.
     */
    public static boolean isLockEnabled = false;
    /**
     * Static playing flag, written by setPlayingState and by the KitKat remote-controller
     * callbacks; the play/pause button reads it to choose between pause and play.
     */
    public static boolean isMusicPlaying = false;
    /**
     * Packages opened through the dial intent
     */
    private static HashSet<String> dialerPackages = new HashSet<>();
    /**
     * Clock style numbers whose date and summary views get the regular typeface in
     * applyClockStyle; on Jelly Bean MR1 and later the title view gets it too.
     */
    public static HashSet<Integer> regularTypefaceStyles;
    /**
     * Second style set, built in the static block with the same one-step shift between API levels
     * as regularTypefaceStyles.
     */
    public static HashSet<Integer> secondaryClockStyles;

    static {
        // launchApp opens these packages with ACTION_DIAL instead of their launcher intent, so a
        // shortcut set to any of them lands on the dial pad.
        dialerPackages.add("com.android.contacts");
        dialerPackages.add("com.android.htccontacts");
        dialerPackages.add("com.htc.htcdialer");
        dialerPackages.add("com.android.dialer");
        // Style numbers run one higher on Jelly Bean MR1 and later than below it: each entry here
        // is the matching older entry plus one, so 0 becomes 1 and 12 becomes 13. The
        // constructor's date patterns follow the same shift, where style 10 on newer levels pairs
        // with style 9 on older ones.
        if (AppUtils.isJellyBeanMr1OrLater()) {
            // Static fields start out null, so on class load each check passes and the set is
            // created.
            if (regularTypefaceStyles == null) {
                (regularTypefaceStyles = new HashSet<>()).add(1);
                regularTypefaceStyles.add(2);
                regularTypefaceStyles.add(5);
                regularTypefaceStyles.add(6);
                regularTypefaceStyles.add(7);
                regularTypefaceStyles.add(8);
                regularTypefaceStyles.add(9);
                regularTypefaceStyles.add(10);
                regularTypefaceStyles.add(11);
                regularTypefaceStyles.add(12);
                regularTypefaceStyles.add(13);
            }
            if (secondaryClockStyles == null) {
                (secondaryClockStyles = new HashSet<>()).add(2);
                secondaryClockStyles.add(3);
                secondaryClockStyles.add(4);
                secondaryClockStyles.add(7);
                secondaryClockStyles.add(8);
                secondaryClockStyles.add(10);
                secondaryClockStyles.add(13);
            }
        } else {
            if (regularTypefaceStyles == null) {
                (regularTypefaceStyles = new HashSet<>()).add(0);
                regularTypefaceStyles.add(1);
                regularTypefaceStyles.add(4);
                regularTypefaceStyles.add(5);
                regularTypefaceStyles.add(6);
                regularTypefaceStyles.add(7);
                regularTypefaceStyles.add(8);
                regularTypefaceStyles.add(9);
                regularTypefaceStyles.add(10);
                regularTypefaceStyles.add(11);
                regularTypefaceStyles.add(12);
            }
            if (secondaryClockStyles == null) {
                (secondaryClockStyles = new HashSet<>()).add(1);
                secondaryClockStyles.add(2);
                secondaryClockStyles.add(3);
                secondaryClockStyles.add(6);
                secondaryClockStyles.add(7);
                secondaryClockStyles.add(9);
                secondaryClockStyles.add(12);
            }
        }
    }

    /**
     * Charging frames keyed by battery percentage, 0 to 100. The constructor fills them only when
     * the hide-status-bar option is on; otherwise every lookup in setBatteryLevel finds no key,
     * and SparseIntArray.get returns 0.
     */
    public SparseIntArray batteryIcons = new SparseIntArray();
    /**
     * Non-charging battery icons, keyed the same way from 0 to 100 and filled under the same
     * condition.
     */
    public SparseIntArray batteryLevelIcons = new SparseIntArray();
    /**
     * Rows for the notification list, handed to notificationAdapter in the constructor. The add,
     * replace, remove and set methods change it while holding this object's monitor, and
     * updateWallpaperOverlay and updateDefaultContent read its size.
     */
    private ArrayList<ModelNotification> notifications = new ArrayList<>();
    /**
     * True while updateWallpaperOverlay keeps the blurred layer backgroundImageB fully shown;
     * while it is set, both page listeners stop driving that layer's alpha from scroll offsets.
     */
    private boolean isBlurHeld = false;
    /**
     * Pages of pagerLollipop, keyed by position: 0 is the header, and 1 is page2View in Lollipop
     * mode or an empty full-size filler in carousel mode.
     */
    private SparseArray<View> lollipopViews = new SparseArray<>();
    /**
     * Pages of mainPager, keyed by position. ShortcutPagerAdapter keeps this same array, so the
     * keys must run from 0 to size-1 with no gaps. Classic mode holds the header and optionally
     * the what's-next card. Lollipop mode holds lollipopView and the card. Carousel mode holds
     * page2View, lollipopView and the card at key 2.
     */
    private SparseArray<View> mainViews = new SparseArray<>();
    private LayoutInflater inflater;
    private View headerView;
    private LinearLayout headerLayout;
    /**
     * horizontalPageListener moves moveView up by the inner pager's scroll offset, and the
     * listener's IDLE handler resets it to 0.
     */
    private View moveView, notificationView, helloView, bottomView;
    private TextView titleView, summaryView, summaryView2, dateView;
    private ImageView clearButton, artworkView, backgroundImageB, backgroundImageA, weatherIcon;
    private View whatNextView, weatherView, backgroundView;

    private LinearLayout passwordLayout;
    private AutoResizeTextView helloText;
    private RobotoTextView helloSummary;
    /**
     * Built over the notifications list; the positions that the list view and the swipe helper
     * report index into it.
     */
    NotificationAdapter notificationAdapter;
    ListView notificationList;
    /**
     * Shown only in classic mode; the Lollipop and carousel branch of the constructor sets it
     * GONE.
     */
    private GlowPadView glowPad;
    private View lollipopView, page2View;
    /**
     * Null in classic mode, which is why the page listeners, isSecondPageActive and the overlay
     * checks test it before use.
     */
    private NonSwipeVerticalViewPager pagerLollipop;
    /**
     * Assigned only in Lollipop and carousel modes; every code path that touches them runs only
     * under those modes or behind an isLollipopMode check.
     */
    public ImageView cameraShortcut,
            phoneShortcut;
    /**
     * lollipopAdapter serves lollipopViews to the vertical inner pager, and backgroundAdapter
     * serves mainViews to mainPager.
     */
    private ShortcutPagerAdapter lollipopAdapter;
    private ShortcutPagerAdapter backgroundAdapter;
    /**
     * Animated slide hint that onTouch shows while the inner pager is pressed on its header page.
     */
    public ImageView slideToUnlock;

    private ImageView lockIcon;
    private ShimmerTextView slideTextView;
    private Shimmer shimmer;
    /**
     * Null when the whatNext preference is off; refreshWhatNextCard checks both conditions before
     * refreshing.
     */
    private WhatNextCard whatNextCard;
    private LockPatternScreen patternLockView;
    private PasswordView passwordLockView;
    private ViewPager mainPager;
    private View statusBarView;
    private ImageView batteryIcon;
    private TextView batteryText;
    private ImageView whatNextHelp;
    private Spass spassManager;
    private SpassFingerprint fingerprintManager;
    private FingerprintHelper fingerprintHelper;
    /**
     * Page layout flags read once in the constructor. Where both could be true, showPasswordView,
     * showHelloView and the main pager listener test the carousel flag first.
     */
    private boolean isCarouselEnabled, isLollipopMode;
    private AppDatabase appStore;
    /**
     * Created on Lollipop and later in the constructor and released in stopLockService.
     */
    private MediaSession mediaSession;
    /**
     * The last session found at construction whose playback state passes isPlayingState; it stays
     * null when nothing plays or the lookup throws. The music buttons use it only on Lollipop and
     * later.
     */
    private MediaController mediaController;
    private MediaController.Callback mediaCallback;
    protected NotificationService44Only musicService;
    /**
     * The shortcut view pressed last; an ACTION_UP on the inner pager clears its activated state.
     */
    private View activeShortcutView;
    /**
     * touchDownX and touchDownY hold the press point on the music card; on release only the Y
     * value is compared, while X uses the raw value.
     */
    private float touchDownX;
    private float touchDownY;
    private LocationManager locationManager;
    private ImageButton carouselButton;
    /**
     * Set when a remote-control source reports PLAYING. While it is true, the music buttons send
     * their commands through remoteMetadataProvider; clearFlag resets it.
     */
    private boolean remoteActive = false;
    /**
     * isCameraTouched and isPhoneTouched record which shortcut started the current drag, so
     * scrolling the inner pager past 0.9 launches that shortcut instead of unlocking.
     */
    private boolean isCameraTouched = false;
    private boolean isPhoneTouched = false;
    /**
     * Field initializers run after super(context), so this already wraps a base context when the
     * preference is read here.
     */
    private int clockStyle = IntPrefs.getInt(this, "clock_style", HelloLockscreenApplication.defaultClockStyle);
    /**
     * Flipped on each repeat of flashAnimation, which swaps the incoming-call row between its open
     * hint and its dismiss hint.
     */
    boolean isSwipeFinished = false;
    // camera & phone shortcut
    private String cameraShortcutPackage, phoneShortcutPackage;
    // fingerprint related
    boolean hasFingerprintFeature = false;
    /**
     * Read from the finger preference; the start, cancel and success paths for the fingerprint all
     * check it.
     */
    private boolean fingerprintEnabled = false;
    /**
     * 1 = pattern, 2 = password
     */
    private int securityType = IntPrefs.getInt(this, "type_security", 0);
    /**
     * 0 means plain images, 1 KenBurnsView and 2 ParallaxImageView. The constructor builds
     * backgroundImageA and backgroundImageB to match, and onWakeUp, onScreenShown and
     * stopBackgroundAnimation cast them according to this value.
     */
    private int wallpaperMode = MoreOptionsSettings.getWallpaperEffect();

    /**
     * Listener for the Samsung's fingerprint
     */
    private SpassFingerprint.IdentifyListener fingerprintListener = new SpassFingerprint.IdentifyListener() {

        // Any result other than 0 or 100 restarts identification while the screen is on, so a
        // failed try does not end fingerprint unlock. Statuses 16 and 12 post or replace the
        // failed-authentication row, status 4 removes it, and other statuses only restart.
        @Override
        public void onFinished(int eventStatus) {
            // An IllegalStateException thrown while handling the result is printed and dropped.
            try {
                // 0 and 100 mean the user was identified
                if (eventStatus != 0 && eventStatus != 100) {
                    if (eventStatus != 16 && eventStatus != 12) {
                        if (eventStatus == 4) {
                            removeFingerprintNotification();
                        }
                    } else {
                        ModelNotification item1 = new ModelNotification();
                        item1.setType(100006);
                        item1.setIconRes(R.drawable.fingerprint_failed);
                        item1.setTitle(getString(R.string.authentification_failed));
                        item1.setLabel(getString(R.string.try_again));
                        addOrReplaceNotification(item1);
                    }

                    // Cancel comes before start, so each restart begins a fresh identification;
                    // the Spass start itself runs on a new thread in startFingerprintIdentify.
                    if (HelloLockScreenService.isScreenOn) {
                        cancelFingerprintIdentify();
                        startFingerprintIdentify();
                    }
                } else if (fingerprintEnabled) {
                    // A match unlocks directly through stopLockService and skips the pattern or
                    // password page.
                    stopLockService();
                }
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }

        // Only onFinished acts; the ready and started events do nothing.
        @Override
        public void onReady() {
        }

        @Override
        public void onStarted() {
        }
    };
    /**
     * Wallpaper loader callback which shows the new wallpaper
     */
    private SimpleTarget<Bitmap> wallpaperTarget = new SimpleTarget<Bitmap>() {
        // Glide calls this with the decoded wallpaper. The blur setting decides which layers get
        // an image: 0 fills A with the sharp image and B with a blurred copy, 1 fills only B, and
        // 2 fills only A. B's visibility and alpha are then driven through setBackgroundAlpha.
        @Override
        public void onResourceReady(Bitmap wallpaper, GlideAnimation<? super Bitmap> glideAnimation) {
            if (wallpaper != null) {
                int imageMode = MoreOptionsSettings.getBlurWallpaper(LockScreenView.this);
                if (imageMode == 0) {
                    backgroundImageA.setImageBitmap(wallpaper);
                    // blurBitmap may return null, in which case B keeps its previous image.
                    Bitmap blurred = BitmapBlur.blurBitmap(LockScreenView.this, wallpaper);
                    if (blurred != null) {
                        backgroundImageB.setImageBitmap(blurred);
                    }
                } else if (imageMode == 1) { // blur
                    Bitmap blurred = BitmapBlur.blurBitmap(LockScreenView.this, wallpaper);
                    if (blurred != null) {
                        backgroundImageB.setImageBitmap(blurred);
                    }
                } else if (imageMode == 2) {
                    backgroundImageA.setImageBitmap(wallpaper);
                }
                // In KenBurns mode both layers switch to MATRIX scaling once an image is in place;
                // the constructor sets FIT_XY for every mode.
                if (wallpaperMode == 1) {
                    backgroundImageA.setScaleType(ImageView.ScaleType.MATRIX);
                    backgroundImageB.setScaleType(ImageView.ScaleType.MATRIX);
                }
            } else {
                // A null bitmap makes Glide load the bundled default wallpaper, center-cropped,
                // into this same target.
                Glide.with(getApplicationContext()).load(R.drawable.default_wall4).asBitmap().
                        centerCrop().into(wallpaperTarget);
            }
        }
    };


    /**
     * Music card in the header. setPlayingState, showMusicControlIfActive and the remote callbacks
     * show it, and a sideways swipe in onTouch hides it.
     */
    private View musicControlView;

    protected ImageView prevButton, playPauseButton, nextButton, albumArt;
    protected TextView titleText, artistText;
    private RemoteController.OnClientUpdateListener remoteClientListener;
    private ServiceConnection musicServiceConnection;
    protected boolean isMusicServiceBound = false;
    /**
     * Track duration in milliseconds taken from KitKat metadata; it defaults to 1 when the player
     * gives none.
     */
    protected long artworkDuration = 1;
    /**
     * Starts at 1 and is set to the card's width on every touch, before the swipe alpha formula
     * divides by it.
     */
    protected int musicControlWidth = 1;
    /**
     * Raw screen X at ACTION_DOWN on the music card. The swipe distance is measured from it, and
     * it is zeroed when a drag that was not a click ends.
     */
    protected float touchRawX;
    Rect tempRect = new Rect();
    int[] tempLocation = new int[2];
    /**
     * Set on ACTION_UP over the inner pager. horizontalPageListener clears it once the pager
     * settles within 0.1 of page 0, and at that point it also resets the touched-shortcut flags.
     */
    private boolean isPageDragging = false;
    /**
     * Attached to pagerLollipop, the vertical inner pager, whose page 0 is the header. Small
     * offsets move the header and fade in the blurred layer. An offset of 0.9 or more launches the
     * pressed shortcut, or unlocks when no shortcut is pressed.
     */
    private ViewPager.OnPageChangeListener horizontalPageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Scales the pressed shortcut by 1 plus the offset: at an offset of 0.5 it is drawn at
            // 1.5 times its size.
            if (isCameraTouched()) {
                float scale = Math.abs(positionOffset + 1);
                cameraShortcut.setScaleX(scale);
                cameraShortcut.setScaleY(scale);
            } else if (isPhoneTouched()) {
                float scale = Math.abs(positionOffset + 1);
                phoneShortcut.setScaleX(scale);
                phoneShortcut.setScaleY(scale);
            }
            // Back at rest on page 0: passing false to the two shortcut methods turns INVISIBLE
            // shortcuts VISIBLE again, and the hello view returns.
            if (position == 0 && positionOffset == 0) {
                setCameraShortcutVisible(false, true);
                setPhoneShortcutVisible(false, true);
                showHelloView();
            } else if (position == 0 && positionOffset < 1) {
                // The touched flag clears only after a release has set isPageDragging and the
                // pager has come back within 0.1, so a later scroll is not taken as a shortcut
                // launch.
                if (positionOffset <= 0.1 && isPageDragging) {
                    if (isCameraTouched()) {
                        resetCameraTouch();
                    } else if (isPhoneTouched()) {
                        resetPhoneTouch();
                    }

                    isPageDragging = false;
                }

                // The blurred layer's alpha follows the offset from 0 to 1, unless
                // updateWallpaperOverlay holds it or mainPager is away from its first page.
                if (!isBlurHeld && mainPager.getCurrentItem() == 0) {
                    setBackgroundAlpha(positionOffset);
                }
                // Moves the header up with the finger: at 300 px of scroll the translation is 1 -
                // 300 = -299 px.
                float offsetPixels = positionOffsetPixels;
                float value = 1.0f - offsetPixels;
                moveView.setTranslationY(value);
            } else {
                // Any other position shows the blurred layer fully, under the same hold and page
                // conditions.
                if (!isBlurHeld && mainPager.getCurrentItem() == 0) {
                    setBackgroundAlpha(1);
                }
            }
            // Page 1
            if (positionOffset >= 0.9f || position == 1) {
                // Reached when the offset is 0.9 or more, or when page 1 is current. The pressed
                // shortcut opens its configured package, or the default camera or dialer when no
                // package is set. A swipe that started without a shortcut unlocks instead.
                carouselButton.setVisibility(View.GONE);
                if (isCameraTouched()) {
                    cameraShortcut.setAlpha(0f);

                    if (!TextUtils.isEmpty(cameraShortcutPackage)) {
                        launchApp(cameraShortcutPackage, true);
                    } else {
                        openCamera();
                    }
                } else if (isPhoneTouched()) {
                    phoneShortcut.setAlpha(0f);

                    if (!TextUtils.isEmpty(phoneShortcutPackage)) {
                        launchApp(phoneShortcutPackage, true);
                    } else {
                        openPhone();
                    }
                } else {
                    dismissOrUnlock();
                }
            } else {
                // Below the threshold the carousel button comes back, unless the hide-icon option
                // is on.
                if (!WallpaperCarouselSettings.isHideIconEnabled()) {
                    carouselButton.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // On IDLE the header returns to 0, the shortcuts and slide hint go back to their
            // resting alpha of 0.55, and both touched flags clear. On DRAGGING both shortcuts are
            // hidden.
            if (state == ViewPager.SCROLL_STATE_IDLE) { // page restored to origin
                moveView.setTranslationY(0);

                // reset shortcut views
                cameraShortcut.setAlpha(0.55f);
                phoneShortcut.setAlpha(0.55f);

                // reset slide to unlock image
                slideToUnlock.setAlpha(0.55f);

                resetCameraTouch();
                resetPhoneTouch();
            } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                cameraShortcut.setAlpha(0f);
                phoneShortcut.setAlpha(0f);
            }
        }

        @Override
        public void onPageSelected(int position) {
        }
    };
    /**
     * Attached to mainPager. In carousel mode page 0 is the password page, 1 the main screen and 2
     * the what's-next card; in the other modes page 1 is the card. The blurred layer fades in
     * toward the card and, in carousel mode, toward the password page, and a carousel swipe that
     * comes within 0.1 of page 0 unlocks.
     */
    private ViewPager.OnPageChangeListener verticalPageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Inverse offset used between pages 0 and 1: at an offset of 0.4 the blurred layer
            // gets alpha 0.6, and it rises as page 0 comes into view.
            float value = 1 - positionOffset;
            if (isCarouselEnabled) {
                // Position 2 means the card fills the screen, so the swipe hint is recorded as
                // used.
                if (position == 2) {
                    carouselButton.setVisibility(View.GONE);
                    // remember that the swipe hint was used
                    if (!Prefs.getBoolean(getApplicationContext(), "key_swipe_what_next", false)) {
                        Prefs.setBoolean(getApplicationContext(), "key_swipe_what_next", true);
                    }

                    // Blur control gives way to isBlurHeld and to the inner pager being away from
                    // its header page.
                    if (!isBlurHeld && pagerLollipop != null && pagerLollipop.getCurrentItem() == 0) {
                        setBackgroundAlpha(1);
                    }
                } else if (position == 1) {
                    if (!WallpaperCarouselSettings.isHideIconEnabled()) {
                        carouselButton.setVisibility(View.VISIBLE);
                    }

                    if (isLollipopMode && position == 1 && positionOffset == 1) {
                        setCameraShortcutVisible(false, true);
                        setPhoneShortcutVisible(false, true);
                    }

                    if (!isBlurHeld && pagerLollipop != null && pagerLollipop.getCurrentItem() == 0) {
                        // Between the main page and the card, the blur rises with the offset.
                        setBackgroundAlpha(positionOffset);
                    }
                } else {
                    carouselButton.setVisibility(View.GONE);

                    // page 0
                    if (position == 0 && positionOffset == 0) {
                        // At rest on page 0 only the camera shortcut is restored; the phone
                        // shortcut keeps its current state.
                        setCameraShortcutVisible(false, true);
                    }

                    if (!isBlurHeld && pagerLollipop != null && pagerLollipop.getCurrentItem() == 0) {
                        setBackgroundAlpha(value);
                    }
                }

                // At position 0 an offset of 0.1 or less means page 0 covers at least 90 percent
                // of the screen; dismissOrUnlock then unlocks or shows the password view.
                if (positionOffset <= 0.1 && position == 0) {
                    dismissOrUnlock();
                }
            } else if (mainViews.size() == 2) {
                // Two-page layout, classic or Lollipop with the card: page 1 is the card.
                if (position == 1) {
                    carouselButton.setVisibility(View.GONE);
                    // hide the swipe hint once it was used
                    if (!Prefs.getBoolean(getApplicationContext(), "key_swipe_what_next", false)) {
                        // The first use of the swipe hides the help animation and stores that the
                        // hint was used.
                        whatNextHelp.setVisibility(View.GONE);
                        Prefs.setBoolean(getApplicationContext(), "key_swipe_what_next", true);
                    }

                    // The blur follows only while no artwork covers the background and, in
                    // Lollipop mode, only while the inner pager is on its header.
                    if (!isBlurHeld && (!isLollipopMode || pagerLollipop != null && pagerLollipop.getCurrentItem() == 0)
                            && artworkView.getVisibility() == View.GONE) {
                        setBackgroundAlpha(1);
                    }
                } else {
                    // Back at rest on page 0 in Lollipop mode, both shortcuts are shown again.
                    if (isLollipopMode && position == 0 && positionOffset == 0) {
                        setCameraShortcutVisible(false, true);
                        setPhoneShortcutVisible(false, true);
                    }

                    // Both branches show the carousel button unless the hide-icon option is on.
                    if (pagerLollipop != null && pagerLollipop.getCurrentItem() == 0) {
                        if (!WallpaperCarouselSettings.isHideIconEnabled()) {
                            carouselButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (!WallpaperCarouselSettings.isHideIconEnabled()) {
                            carouselButton.setVisibility(View.VISIBLE);
                        }
                    }

                    // The blur rises with the offset toward the card, under the same artwork and
                    // inner-pager conditions.
                    if (!isBlurHeld && (!isLollipopMode || pagerLollipop != null && pagerLollipop.getCurrentItem() == 0)
                            && artworkView.getVisibility() == View.GONE) {
                        setBackgroundAlpha(positionOffset);
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
        }

    };

    /**
     * Builds every view and source in an order that later steps depend on. The header and clock
     * come first, then the page layout for the mode, then the lock view inside passwordLayout, and
     * then the background layers and mainPager. Last come the date, the music sources, the
     * wallpaper overlay and the weather. The wallpaper load, the list request broadcast and the
     * weather load all answer later through callbacks.
     */
    @SuppressLint({"InflateParams", "NewApi"})
    @TargetApi(19)
    public LockScreenView(Context context) {
        super(context);
        // The battery icon maps are filled only when the app draws its own battery indicator
        // because the system status bar is hidden. The keys are percentages from 0 to 100.
        if (MoreOptionsSettings.isHideStatusBar(getApplicationContext())) {
            batteryLevelIcons.put(0, R.drawable.stat_sys_battery_0);
            batteryLevelIcons.put(1, R.drawable.stat_sys_battery_1);
            batteryLevelIcons.put(2, R.drawable.stat_sys_battery_2);
            batteryLevelIcons.put(3, R.drawable.stat_sys_battery_3);
            batteryLevelIcons.put(4, R.drawable.stat_sys_battery_4);
            batteryLevelIcons.put(5, R.drawable.stat_sys_battery_5);
            batteryLevelIcons.put(6, R.drawable.stat_sys_battery_6);
            batteryLevelIcons.put(7, R.drawable.stat_sys_battery_7);
            batteryLevelIcons.put(8, R.drawable.stat_sys_battery_8);
            batteryLevelIcons.put(9, R.drawable.stat_sys_battery_9);

            batteryLevelIcons.put(10, R.drawable.stat_sys_battery_10);
            batteryLevelIcons.put(11, R.drawable.stat_sys_battery_11);
            batteryLevelIcons.put(12, R.drawable.stat_sys_battery_12);
            batteryLevelIcons.put(13, R.drawable.stat_sys_battery_13);
            batteryLevelIcons.put(14, R.drawable.stat_sys_battery_14);
            batteryLevelIcons.put(15, R.drawable.stat_sys_battery_15);
            batteryLevelIcons.put(16, R.drawable.stat_sys_battery_16);
            batteryLevelIcons.put(17, R.drawable.stat_sys_battery_17);
            batteryLevelIcons.put(18, R.drawable.stat_sys_battery_18);
            batteryLevelIcons.put(19, R.drawable.stat_sys_battery_19);

            batteryLevelIcons.put(20, R.drawable.stat_sys_battery_20);
            batteryLevelIcons.put(21, R.drawable.stat_sys_battery_21);
            batteryLevelIcons.put(22, R.drawable.stat_sys_battery_22);
            batteryLevelIcons.put(23, R.drawable.stat_sys_battery_23);
            batteryLevelIcons.put(24, R.drawable.stat_sys_battery_24);
            batteryLevelIcons.put(25, R.drawable.stat_sys_battery_25);
            batteryLevelIcons.put(26, R.drawable.stat_sys_battery_26);
            batteryLevelIcons.put(27, R.drawable.stat_sys_battery_27);
            batteryLevelIcons.put(28, R.drawable.stat_sys_battery_28);
            batteryLevelIcons.put(29, R.drawable.stat_sys_battery_29);

            batteryLevelIcons.put(30, R.drawable.stat_sys_battery_30);
            batteryLevelIcons.put(31, R.drawable.stat_sys_battery_31);
            batteryLevelIcons.put(32, R.drawable.stat_sys_battery_32);
            batteryLevelIcons.put(33, R.drawable.stat_sys_battery_33);
            batteryLevelIcons.put(34, R.drawable.stat_sys_battery_34);
            batteryLevelIcons.put(35, R.drawable.stat_sys_battery_35);
            batteryLevelIcons.put(36, R.drawable.stat_sys_battery_36);
            batteryLevelIcons.put(37, R.drawable.stat_sys_battery_37);
            batteryLevelIcons.put(38, R.drawable.stat_sys_battery_38);
            batteryLevelIcons.put(39, R.drawable.stat_sys_battery_39);

            batteryLevelIcons.put(40, R.drawable.stat_sys_battery_40);
            batteryLevelIcons.put(41, R.drawable.stat_sys_battery_41);
            batteryLevelIcons.put(42, R.drawable.stat_sys_battery_42);
            batteryLevelIcons.put(43, R.drawable.stat_sys_battery_43);
            batteryLevelIcons.put(44, R.drawable.stat_sys_battery_44);
            batteryLevelIcons.put(45, R.drawable.stat_sys_battery_45);
            batteryLevelIcons.put(46, R.drawable.stat_sys_battery_46);
            batteryLevelIcons.put(47, R.drawable.stat_sys_battery_47);
            batteryLevelIcons.put(48, R.drawable.stat_sys_battery_48);
            batteryLevelIcons.put(49, R.drawable.stat_sys_battery_49);

            batteryLevelIcons.put(50, R.drawable.stat_sys_battery_50);
            batteryLevelIcons.put(51, R.drawable.stat_sys_battery_51);
            batteryLevelIcons.put(52, R.drawable.stat_sys_battery_52);
            batteryLevelIcons.put(53, R.drawable.stat_sys_battery_53);
            batteryLevelIcons.put(54, R.drawable.stat_sys_battery_54);
            batteryLevelIcons.put(55, R.drawable.stat_sys_battery_55);
            batteryLevelIcons.put(56, R.drawable.stat_sys_battery_56);
            batteryLevelIcons.put(57, R.drawable.stat_sys_battery_57);
            batteryLevelIcons.put(58, R.drawable.stat_sys_battery_58);
            batteryLevelIcons.put(59, R.drawable.stat_sys_battery_59);

            batteryLevelIcons.put(60, R.drawable.stat_sys_battery_60);
            batteryLevelIcons.put(61, R.drawable.stat_sys_battery_61);
            batteryLevelIcons.put(62, R.drawable.stat_sys_battery_62);
            batteryLevelIcons.put(63, R.drawable.stat_sys_battery_63);
            batteryLevelIcons.put(64, R.drawable.stat_sys_battery_64);
            batteryLevelIcons.put(65, R.drawable.stat_sys_battery_65);
            batteryLevelIcons.put(66, R.drawable.stat_sys_battery_66);
            batteryLevelIcons.put(67, R.drawable.stat_sys_battery_67);
            batteryLevelIcons.put(68, R.drawable.stat_sys_battery_68);
            batteryLevelIcons.put(69, R.drawable.stat_sys_battery_69);
            batteryLevelIcons.put(70, R.drawable.stat_sys_battery_70);
            batteryLevelIcons.put(71, R.drawable.stat_sys_battery_71);
            batteryLevelIcons.put(72, R.drawable.stat_sys_battery_72);
            batteryLevelIcons.put(73, R.drawable.stat_sys_battery_73);
            batteryLevelIcons.put(74, R.drawable.stat_sys_battery_74);
            batteryLevelIcons.put(75, R.drawable.stat_sys_battery_75);
            batteryLevelIcons.put(76, R.drawable.stat_sys_battery_76);
            batteryLevelIcons.put(77, R.drawable.stat_sys_battery_77);
            batteryLevelIcons.put(78, R.drawable.stat_sys_battery_78);
            batteryLevelIcons.put(79, R.drawable.stat_sys_battery_79);
            batteryLevelIcons.put(80, R.drawable.stat_sys_battery_80);

            batteryLevelIcons.put(81, R.drawable.stat_sys_battery_81);
            batteryLevelIcons.put(82, R.drawable.stat_sys_battery_82);
            batteryLevelIcons.put(83, R.drawable.stat_sys_battery_83);
            batteryLevelIcons.put(84, R.drawable.stat_sys_battery_84);
            batteryLevelIcons.put(85, R.drawable.stat_sys_battery_85);
            batteryLevelIcons.put(86, R.drawable.stat_sys_battery_86);
            batteryLevelIcons.put(87, R.drawable.stat_sys_battery_87);
            batteryLevelIcons.put(88, R.drawable.stat_sys_battery_88);
            batteryLevelIcons.put(89, R.drawable.stat_sys_battery_89);
            batteryLevelIcons.put(90, R.drawable.stat_sys_battery_90);
            batteryLevelIcons.put(91, R.drawable.stat_sys_battery_91);
            batteryLevelIcons.put(92, R.drawable.stat_sys_battery_92);
            batteryLevelIcons.put(93, R.drawable.stat_sys_battery_93);
            batteryLevelIcons.put(94, R.drawable.stat_sys_battery_94);
            batteryLevelIcons.put(95, R.drawable.stat_sys_battery_95);
            batteryLevelIcons.put(96, R.drawable.stat_sys_battery_96);
            batteryLevelIcons.put(97, R.drawable.stat_sys_battery_97);
            batteryLevelIcons.put(98, R.drawable.stat_sys_battery_98);
            batteryLevelIcons.put(99, R.drawable.stat_sys_battery_99);
            batteryLevelIcons.put(100, R.drawable.stat_sys_battery_100);

            // Charging frames use the same 0 to 100 keys, so setBatteryLevel can index either map
            // with the raw percentage.
            batteryIcons.put(0, R.drawable.stat_sys_battery_charge_anim0);
            batteryIcons.put(1, R.drawable.stat_sys_battery_charge_anim1);
            batteryIcons.put(2, R.drawable.stat_sys_battery_charge_anim2);
            batteryIcons.put(3, R.drawable.stat_sys_battery_charge_anim3);
            batteryIcons.put(4, R.drawable.stat_sys_battery_charge_anim4);
            batteryIcons.put(5, R.drawable.stat_sys_battery_charge_anim5);
            batteryIcons.put(6, R.drawable.stat_sys_battery_charge_anim6);
            batteryIcons.put(7, R.drawable.stat_sys_battery_charge_anim7);
            batteryIcons.put(8, R.drawable.stat_sys_battery_charge_anim8);
            batteryIcons.put(9, R.drawable.stat_sys_battery_charge_anim9);

            batteryIcons.put(10, R.drawable.stat_sys_battery_charge_anim10);
            batteryIcons.put(11, R.drawable.stat_sys_battery_charge_anim11);
            batteryIcons.put(12, R.drawable.stat_sys_battery_charge_anim12);
            batteryIcons.put(13, R.drawable.stat_sys_battery_charge_anim13);
            batteryIcons.put(14, R.drawable.stat_sys_battery_charge_anim14);
            batteryIcons.put(15, R.drawable.stat_sys_battery_charge_anim15);
            batteryIcons.put(16, R.drawable.stat_sys_battery_charge_anim16);
            batteryIcons.put(17, R.drawable.stat_sys_battery_charge_anim17);
            batteryIcons.put(18, R.drawable.stat_sys_battery_charge_anim18);
            batteryIcons.put(19, R.drawable.stat_sys_battery_charge_anim19);

            batteryIcons.put(20, R.drawable.stat_sys_battery_charge_anim20);
            batteryIcons.put(21, R.drawable.stat_sys_battery_charge_anim21);
            batteryIcons.put(22, R.drawable.stat_sys_battery_charge_anim22);
            batteryIcons.put(23, R.drawable.stat_sys_battery_charge_anim23);
            batteryIcons.put(24, R.drawable.stat_sys_battery_charge_anim24);
            batteryIcons.put(25, R.drawable.stat_sys_battery_charge_anim25);
            batteryIcons.put(26, R.drawable.stat_sys_battery_charge_anim26);
            batteryIcons.put(27, R.drawable.stat_sys_battery_charge_anim27);
            batteryIcons.put(28, R.drawable.stat_sys_battery_charge_anim28);
            batteryIcons.put(29, R.drawable.stat_sys_battery_charge_anim29);

            batteryIcons.put(30, R.drawable.stat_sys_battery_charge_anim30);
            batteryIcons.put(31, R.drawable.stat_sys_battery_charge_anim31);
            batteryIcons.put(32, R.drawable.stat_sys_battery_charge_anim32);
            batteryIcons.put(33, R.drawable.stat_sys_battery_charge_anim33);
            batteryIcons.put(34, R.drawable.stat_sys_battery_charge_anim34);
            batteryIcons.put(35, R.drawable.stat_sys_battery_charge_anim35);
            batteryIcons.put(36, R.drawable.stat_sys_battery_charge_anim36);
            batteryIcons.put(37, R.drawable.stat_sys_battery_charge_anim37);
            batteryIcons.put(38, R.drawable.stat_sys_battery_charge_anim38);
            batteryIcons.put(39, R.drawable.stat_sys_battery_charge_anim39);

            batteryIcons.put(40, R.drawable.stat_sys_battery_charge_anim40);
            batteryIcons.put(41, R.drawable.stat_sys_battery_charge_anim41);
            batteryIcons.put(42, R.drawable.stat_sys_battery_charge_anim42);
            batteryIcons.put(43, R.drawable.stat_sys_battery_charge_anim43);
            batteryIcons.put(44, R.drawable.stat_sys_battery_charge_anim44);
            batteryIcons.put(45, R.drawable.stat_sys_battery_charge_anim45);
            batteryIcons.put(46, R.drawable.stat_sys_battery_charge_anim46);
            batteryIcons.put(47, R.drawable.stat_sys_battery_charge_anim47);
            batteryIcons.put(48, R.drawable.stat_sys_battery_charge_anim48);
            batteryIcons.put(49, R.drawable.stat_sys_battery_charge_anim49);

            batteryIcons.put(50, R.drawable.stat_sys_battery_charge_anim50);
            batteryIcons.put(51, R.drawable.stat_sys_battery_charge_anim51);
            batteryIcons.put(52, R.drawable.stat_sys_battery_charge_anim52);
            batteryIcons.put(53, R.drawable.stat_sys_battery_charge_anim53);
            batteryIcons.put(54, R.drawable.stat_sys_battery_charge_anim54);
            batteryIcons.put(55, R.drawable.stat_sys_battery_charge_anim55);
            batteryIcons.put(56, R.drawable.stat_sys_battery_charge_anim56);
            batteryIcons.put(57, R.drawable.stat_sys_battery_charge_anim57);
            batteryIcons.put(58, R.drawable.stat_sys_battery_charge_anim58);
            batteryIcons.put(59, R.drawable.stat_sys_battery_charge_anim59);

            batteryIcons.put(60, R.drawable.stat_sys_battery_charge_anim60);
            batteryIcons.put(61, R.drawable.stat_sys_battery_charge_anim61);
            batteryIcons.put(62, R.drawable.stat_sys_battery_charge_anim62);
            batteryIcons.put(63, R.drawable.stat_sys_battery_charge_anim63);
            batteryIcons.put(64, R.drawable.stat_sys_battery_charge_anim64);
            batteryIcons.put(65, R.drawable.stat_sys_battery_charge_anim65);
            batteryIcons.put(66, R.drawable.stat_sys_battery_charge_anim66);
            batteryIcons.put(67, R.drawable.stat_sys_battery_charge_anim67);
            batteryIcons.put(68, R.drawable.stat_sys_battery_charge_anim68);
            batteryIcons.put(69, R.drawable.stat_sys_battery_charge_anim69);

            batteryIcons.put(70, R.drawable.stat_sys_battery_charge_anim70);
            batteryIcons.put(71, R.drawable.stat_sys_battery_charge_anim71);
            batteryIcons.put(72, R.drawable.stat_sys_battery_charge_anim72);
            batteryIcons.put(73, R.drawable.stat_sys_battery_charge_anim73);
            batteryIcons.put(74, R.drawable.stat_sys_battery_charge_anim74);
            batteryIcons.put(75, R.drawable.stat_sys_battery_charge_anim75);
            batteryIcons.put(76, R.drawable.stat_sys_battery_charge_anim76);
            batteryIcons.put(77, R.drawable.stat_sys_battery_charge_anim77);
            batteryIcons.put(78, R.drawable.stat_sys_battery_charge_anim78);
            batteryIcons.put(79, R.drawable.stat_sys_battery_charge_anim79);

            batteryIcons.put(80, R.drawable.stat_sys_battery_charge_anim80);
            batteryIcons.put(81, R.drawable.stat_sys_battery_charge_anim81);
            batteryIcons.put(82, R.drawable.stat_sys_battery_charge_anim82);
            batteryIcons.put(83, R.drawable.stat_sys_battery_charge_anim83);
            batteryIcons.put(84, R.drawable.stat_sys_battery_charge_anim84);
            batteryIcons.put(85, R.drawable.stat_sys_battery_charge_anim85);
            batteryIcons.put(86, R.drawable.stat_sys_battery_charge_anim86);
            batteryIcons.put(87, R.drawable.stat_sys_battery_charge_anim87);
            batteryIcons.put(88, R.drawable.stat_sys_battery_charge_anim88);
            batteryIcons.put(89, R.drawable.stat_sys_battery_charge_anim89);

            batteryIcons.put(90, R.drawable.stat_sys_battery_charge_anim90);
            batteryIcons.put(91, R.drawable.stat_sys_battery_charge_anim91);
            batteryIcons.put(92, R.drawable.stat_sys_battery_charge_anim92);
            batteryIcons.put(93, R.drawable.stat_sys_battery_charge_anim93);
            batteryIcons.put(94, R.drawable.stat_sys_battery_charge_anim94);
            batteryIcons.put(95, R.drawable.stat_sys_battery_charge_anim95);
            batteryIcons.put(96, R.drawable.stat_sys_battery_charge_anim96);
            batteryIcons.put(97, R.drawable.stat_sys_battery_charge_anim97);
            batteryIcons.put(98, R.drawable.stat_sys_battery_charge_anim98);
            batteryIcons.put(99, R.drawable.stat_sys_battery_charge_anim99);
            batteryIcons.put(100, R.drawable.stat_sys_battery_charge_anim100);
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // With the finger preference off, no fingerprint object is created, and start, cancel and
        // the listener then do nothing.
        fingerprintEnabled = Prefs.getBoolean(this, "finger", false);
        try {
            if (fingerprintEnabled) {
                // When isSamsung() is true, the Spass SDK is initialised and asked for the
                // feature. If initialisation throws, hasFingerprintFeature stays false and
                // startFingerprintIdentify skips identification.
                if (HelloLockscreenApplication.isSamsung()) {
                    fingerprintManager = new SpassFingerprint(this);
                    spassManager = new Spass();
                    try {
                        spassManager.initialize(this);
                        hasFingerprintFeature = spassManager.isFeatureEnabled(0);
                    } catch (SsdkUnsupportedException e) {
                        e.printStackTrace();
                    } catch (UnsupportedOperationException e) {
                        e.printStackTrace();
                    }
                } else {
                    // When isSamsung() is false, FingerprintHelper is used instead: onFailed posts
                    // the failed-authentication row and onSucceeded unlocks.
                    fingerprintHelper = new FingerprintHelper(HelloLockscreenApplication.fingerprintManager,
                            new FingerprintHelper.Callback() {

                                @Override
                                public void onFailed() {
                                    ModelNotification item1 = new ModelNotification();
                                    item1.setType(100006);
                                    item1.setIconRes(R.drawable.fingerprint_failed);
                                    item1.setTitle(getString(R.string.authentification_failed));
                                    item1.setLabel(getString(R.string.try_again));
                                    addOrReplaceNotification(item1);
                                }

                                @Override
                                public void onSucceeded() {
                                    stopLockService();
                                }
                            });
                }
            }
        } catch (Exception e) {
        }

        // Layout mode flags: carousel gives the layout with a password page to the left and a
        // shimmer slide text; Lollipop mode gives the vertical shortcut pager.
        isCarouselEnabled = SettingsFragment.isIosStyle(this);
        isLollipopMode = SettingsFragment.isAndroidLStyle(this);
        appStore = AppDatabase.getInstance(this);
        // Views are inflated with a null parent, since mainPager and the inner pager attach them
        // later.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        headerView = inflater.inflate(R.layout.lockscreen, null);
        moveView = headerView.findViewById(R.id.moveView);
        bottomView = headerView.findViewById(R.id.bottom);

        /**
         * + Clock and text clock + Weather display.
         */
        // Setup clock style
        headerLayout = (LinearLayout) headerView.findViewById(R.id.header);
        // The clock layout for the saved style comes from ClockStyleActivityNew.layoutByStyle and
        // is added to the header before its child views are looked up.
        headerLayout.addView(inflater.inflate(ClockStyleActivityNew.layoutByStyle.get(clockStyle), null));
        // header view
        helloView = headerLayout.findViewById(R.id.helloView);
        // A touch anywhere on the header goes to onTouch, which brings back the hello view and
        // resets the GlowPad.
        headerLayout.setOnTouchListener(this);

        notificationView = headerView.findViewById(R.id.notiView);
        titleView = (TextView) headerView.findViewById(R.id.title);
        summaryView = (TextView) headerView.findViewById(R.id.sum);
        summaryView2 = (TextView) headerView.findViewById(R.id.sum2);
        weatherIcon = (ImageView) headerView.findViewById(R.id.imageWeather);
        dateView = (TextView) headerView.findViewById(R.id.date);
        // applyClockStyle runs before the weather and hello views are set up. It sets the typeface
        // on dateView without a null check when the style is in regularTypefaceStyles.
        applyClockStyle(this, dateView, titleView, summaryView, summaryView2, headerView, clockStyle);
        weatherView = headerView.findViewById(R.id.weatherView);
        // Not every clock layout has a weather view, so the click hookup is guarded.
        if (weatherView != null) {
            weatherView.setOnClickListener(this);
        }

        // onClick uses the clear button to remove known rows and broadcast the removal of the
        // rest.
        clearButton = (ImageView) headerView.findViewById(R.id.imageClear);
        clearButton.setOnClickListener(this);

        /**
         * Say hello
         */
        helloText = (AutoResizeTextView) headerView.findViewById(R.id.hello);
        if (helloText != null) {
            helloText.setTypeface(HelloLockscreenApplication.latinTypeface);
        }

        helloSummary = (RobotoTextView) headerView.findViewById(R.id.helloSum);
        if (helloSummary != null) {
            helloSummary.setVisibility(View.GONE);
            helloSummary.setTypeface(HelloLockscreenApplication.regularTypeface);
        }

        TextView lineView = (TextView) headerView.findViewById(R.id.line);
        if (lineView != null) {
            lineView.setTextColor(ClockStyleActivityNew.loadColor(this, "key_font_picker", clockStyle));
        }

        // The adapter receives the same notifications list object that the add and remove methods
        // change.
        notificationAdapter = new NotificationAdapter(context, notifications);

        /**
         * GlowPad
         */
        glowPad = (GlowPadView) headerView.findViewById(R.id.glowPad);
        // The trigger and double-tap callbacks both route to this object; onTrigger handles
        // targets 0 to 4.
        glowPad.setDoStartWave(true);
        glowPad.setOnTriggerListener(this);
        glowPad.setOnDoubleTap(this);

        notificationList = (ListView) headerView.findViewById(R.id.listNotification);
        notificationList.setAdapter(notificationAdapter);
        // Tapping the permission row, type 100004, unlocks first and then opens the
        // notification-listener settings screen; taps on other rows do nothing here.
        notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // permission request item opens the notification listener settings
                ModelNotification item = notificationAdapter.getItem(position);
                if (item.getType() == 100004) {
                    dismissOrUnlock();
                    Intent intent = new Intent(
                            "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        /**
         * Lollipop
         */
        if (!isLollipopMode && !isCarouselEnabled) {
            // Classic mode: one main page holding the header, with the GlowPad as the unlock
            // control and the password area inside the header.
            if (glowPad.getVisibility() == View.GONE) {
                glowPad.setVisibility(View.VISIBLE);
            }
            passwordLayout = (LinearLayout) headerView.findViewById(R.id.passwordView);
            bottomView.setVisibility(View.GONE);
            mainViews.put(0, headerView);
        } else {
            // Lollipop and carousel modes share a vertical inner pager whose page 0 is the header;
            // the shortcut and slide-hint views are set up only on this path.
            lollipopView = inflater.inflate(R.layout.lollipop_view, null);
            page2View = inflater.inflate(R.layout.page2_view, null);
            pagerLollipop = (NonSwipeVerticalViewPager) lollipopView.findViewById(R.id.pagerLollipop);
            // horizontalPageListener reacts to the inner pager's scroll offsets, and
            // VerticalSlideTransformer moves only the page being left.
            pagerLollipop.setOnPageChangeListener(horizontalPageListener);
            pagerLollipop.setPageTransformer(new VerticalSlideTransformer());
            pagerLollipop.setOverScrollMode(View.OVER_SCROLL_NEVER);
            lollipopViews.put(0, headerView);
            cameraShortcut = (ImageView) headerView.findViewById(R.id.camera);
            phoneShortcut = (ImageView) headerView.findViewById(R.id.phone);

            // Lollipop: the inner pager's second page is page2View with the password area, and the
            // inner pager is itself main page 0.
            if (isLollipopMode) {
                lollipopViews.put(1, page2View);
                mainViews.put(0, lollipopView);
            } else {
                // Carousel: the inner pager gets an empty full-size filler as page 1, which gives
                // the 0.9 launch threshold a page to scroll toward. page2View becomes main page 0,
                // to the left of the inner pager.
                View filler = new View(this);
                filler.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                lollipopViews.put(1, filler);
                mainViews.put(0, page2View);
                mainViews.put(1, lollipopView);
            }

            // false tells ShortcutPagerAdapter to cast its container to VerticalViewPager.
            lollipopAdapter = new ShortcutPagerAdapter(lollipopViews, false);
            pagerLollipop.setAdapter(lollipopAdapter);
            glowPad.setVisibility(View.GONE);

            // In these modes the password area lives in page2View, so showPasswordView scrolls to
            // that page instead of hiding the header.
            passwordLayout = (LinearLayout) page2View.findViewById(R.id.passwordView);
            bottomView.setVisibility(View.VISIBLE);

            // The slide hint's background has to be an AnimationDrawable; it starts once here, and
            // onTouch shows or hides it.
            slideToUnlock = (ImageView) headerView.findViewById(R.id.slidetoUnLock);
            ((AnimationDrawable) slideToUnlock.getBackground()).start();

            lockIcon = (ImageView) headerView.findViewById(R.id.lock);
            lockIcon.setAlpha(0.55f);

            slideTextView = (ShimmerTextView) headerView.findViewById(R.id.textSlideToUnLock);
            // Carousel only: a shimmer over a slide text prefixed with "> ". onScreenShown starts
            // the shimmer and onWakeUp cancels it.
            if (isCarouselEnabled) {
                shimmer = new Shimmer();
                shimmer.setDuration(2500L);
                shimmer.setStartDelay(2000L);

                slideTextView.setTextColor(IOSSettings.getFontColor(this));
                slideTextView.setVisibility(View.VISIBLE);
                slideTextView.setText("> " + StringPrefs.getString(this, "valueSlidetoContent",
                        getString(R.string.slide_to_unlock)));
                slideTextView.setTypeface(HelloLockscreenApplication.iosTypeface);
                // bottom
                moveView.setPadding(0, 0, 0, getResources()
                        .getDimensionPixelSize(R.dimen.padding_content_bottom_ios));
            } else {
                slideTextView.setVisibility(View.GONE);

                moveView.setPadding(0, 0, 0, getResources()
                        .getDimensionPixelSize(R.dimen.padding_content_bottom_l));
            }

            cameraShortcut.setOnTouchListener(this);
            phoneShortcut.setOnTouchListener(this);
            pagerLollipop.setOnTouchListener(this);

            // load shortcut preferences

            PackageManager pm = getPackageManager();

            // Shortcut preferences: null or empty means the built-in camera or dialer, "none"
            // hides the shortcut, and any other value is a package name whose icon is used.
            cameraShortcutPackage = StringPrefs.getString(this, "key_shortcut_0_lollipop", null);
            phoneShortcutPackage = StringPrefs.getString(this, "key_shortcut_1_lollipop", null);
            // A device without telephony hides the phone shortcut when it is set to none; the none
            // branch further down then sets it GONE as well.
            if (!AppUtils.hasTelephony(this)
                    && "none".equals(phoneShortcutPackage)) {
                phoneShortcut.setVisibility(View.INVISIBLE);
            }

            // Built-in icons use the default size, and app icons switch to the large size.
            int iconSize = getResources().getDimensionPixelSize(R.dimen.shortcut_size_large_default);
            int innerPadding = getResources().getDimensionPixelSize(R.dimen.padding_shortcut);
            Drawable icon;

            if (TextUtils.isEmpty(cameraShortcutPackage)) {
                icon = getResources().getDrawable(R.drawable.ic_camera_l);
            } else if ("none".equals(cameraShortcutPackage)) {
                cameraShortcut.setVisibility(View.GONE);
                icon = getResources().getDrawable(android.R.color.transparent);
            } else {
                try {
                    iconSize = getResources().getDimensionPixelSize(R.dimen.shortcut_size_large);
                    icon = pm.getApplicationIcon(cameraShortcutPackage);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    icon = null;
                }
            }

            // A null icon, from a missing package, keeps the layout's own image; otherwise the
            // icon is wrapped in its normal and activated glow states.
            if (icon != null) {
                cameraShortcut.setImageDrawable(createGlowDrawable(icon, innerPadding, iconSize));
            }

            int phoneIconSize = getResources().getDimensionPixelSize(R.dimen.shortcut_size_large_default);
            Drawable phoneIcon;

            // An empty phone shortcut on a device without telephony is hidden but still gets the
            // default icon.
            if (TextUtils.isEmpty(phoneShortcutPackage)) {
                if (!AppUtils.hasTelephony(this)) {
                    phoneShortcut.setVisibility(View.INVISIBLE);
                }
                phoneIcon = getResources().getDrawable(R.drawable.ic_call_l);
            } else if ("none".equals(phoneShortcutPackage)) {
                phoneIcon = getResources().getDrawable(android.R.color.transparent);
                phoneShortcut.setVisibility(View.GONE);
            } else {
                try {
                    phoneIconSize = getResources().getDimensionPixelSize(R.dimen.shortcut_size_large);
                    phoneIcon = pm.getApplicationIcon(phoneShortcutPackage);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    phoneIcon = null;
                }
            }

            if (phoneIcon != null) {
                phoneShortcut.setImageDrawable(createGlowDrawable(phoneIcon, innerPadding, phoneIconSize));
            }

            // The shortcuts rest at alpha 0.55, the same value that the inner pager's IDLE handler
            // restores.
            cameraShortcut.setAlpha(0.55f);
            phoneShortcut.setAlpha(0.55f);
        }

        /**
         * What's next
         */
        if (Prefs.getBoolean(this, "whatNext", true)) {
            // WhatNextCard receives this object for both constructor arguments. Its view goes at
            // key 2 in carousel mode and at key 1 otherwise, straight after the existing pages.
            whatNextCard = new WhatNextCard(this, this);
            whatNextView = whatNextCard.getView();
            if (isCarouselEnabled) {
                mainViews.put(2, whatNextView);
            } else {
                mainViews.put(1, whatNextView);
            }
        }

        // setup pattern or password
        if (securityType == 1) {
            // securityType 1 adds a pattern view to passwordLayout and 2 adds a password view. 0
            // adds nothing, and dismissOrUnlock then unlocks without showing the area.
            patternLockView = new LockPatternScreen(this);
            passwordLayout.addView(patternLockView.getView());
        } else if (securityType == 2) {
            passwordLockView = new PasswordView(this);
            passwordLayout.addView(passwordLockView.getView());
        }

        /**
         * Main views
         */
        backgroundView = inflater.inflate(R.layout.lockscreen_main, null);
        // setup background secondary image
        FrameLayout backGround = (FrameLayout) backgroundView.findViewById(R.id.framBackground);
        // The two background layers are plain, KenBurns or parallax views according to the
        // wallpaper effect; the casts in onWakeUp, onScreenShown and stopBackgroundAnimation
        // depend on this match.
        if (wallpaperMode == 0) {
            backgroundImageA = new ImageView(this);
            backgroundImageB = new ImageView(this);

            backgroundImageA.setScaleType(ImageView.ScaleType.FIT_XY);
            backgroundImageB.setScaleType(ImageView.ScaleType.FIT_XY);
        } else if (wallpaperMode == 1) {
            backgroundImageA = new KenBurnsView(this);
            backgroundImageB = new KenBurnsView(this);

            backgroundImageA.setScaleType(ImageView.ScaleType.FIT_XY);
            backgroundImageB.setScaleType(ImageView.ScaleType.FIT_XY);
        } else if (wallpaperMode == 2) {
            // Parallax settings are changed between unregistering and registering the sensor
            // listener, so the views start listening with the new tilt and intensity.
            backgroundImageA = new ParallaxImageView(this);
            backgroundImageB = new ParallaxImageView(this);

            ((ParallaxImageView) backgroundImageA).unregisterSensorManager();
            ((ParallaxImageView) backgroundImageB).unregisterSensorManager();

            ((ParallaxImageView) backgroundImageA).setTiltSensitivity(2.25f);
            ((ParallaxImageView) backgroundImageA).setParallaxIntensity(1.06f);
            ((ParallaxImageView) backgroundImageA).registerSensorManager();

            ((ParallaxImageView) backgroundImageB).setTiltSensitivity(2.25f);
            ((ParallaxImageView) backgroundImageB).setParallaxIntensity(1.06f);
            ((ParallaxImageView) backgroundImageB).registerSensorManager();
        }

        // A holds the sharp wallpaper fully shown, and B holds the blurred copy and starts
        // transparent; setBackgroundAlpha later changes only B.
        backgroundImageA.setAlpha(1f);
        backgroundImageB.setAlpha(0f);
        backGround.addView(backgroundImageA);
        backGround.addView(backgroundImageB);

        // The artwork layer starts GONE, and setBackgroundAlpha hides the blurred layer whenever
        // artwork is visible.
        artworkView = new ImageView(this);
        artworkView.setClickable(false);
        artworkView.setFocusable(false);
        artworkView.setFocusableInTouchMode(false);
        artworkView.setVisibility(View.GONE);
        // setup artwork
        int artworkMode = Integer.parseInt(StringPrefs.getString(this, "artwork", "0"));
        // Artwork mode 0 never adds the view to the frame, so it stays GONE. Mode 1 stretches the
        // image to fill the view and mode 2 center-crops it.
        if (artworkMode != 0) {
            if (artworkMode == 1) {
                artworkView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else if (artworkMode == 2) {
                artworkView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // Added last, so a FrameLayout draws it above both wallpaper layers.
            backGround.addView(artworkView);
        }

        mainPager = (ViewPager) backgroundView.findViewById(R.id.pagerMain);
        statusBarView = backgroundView.findViewById(R.id.statusBar);

        carouselButton = (ImageButton) backgroundView.findViewById(R.id.ivCarousel);
        if (WallpaperCarouselSettings.isHideIconEnabled()) {
            carouselButton.setVisibility(View.GONE);
        } else {
            carouselButton.setVisibility(View.VISIBLE);
        }
        carouselButton.setOnClickListener(this);
        // With the system status bar hidden, the carousel button moves to the top-right corner
        // with the same margin on every side.
        if (MoreOptionsSettings.isHideStatusBar(getApplicationContext())) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP | Gravity.RIGHT;
            int margin = getResources().getDimensionPixelSize(R.dimen.image_carousel_padding);
            params.setMargins(margin, margin, margin, margin);
            carouselButton.setLayoutParams(params);
        }

        batteryIcon = (ImageView) backgroundView.findViewById(R.id.battery);
        batteryText = (TextView) backgroundView.findViewById(R.id.textBattery);
        whatNextHelp = (ImageView) backgroundView.findViewById(R.id.helpWhatNext);
        // The swipe help animation shows only while the card is enabled and the swipe has never
        // been used.
        if (Prefs.getBoolean(this, "whatNext", true)) {
            if (!Prefs.getBoolean(this, "key_swipe_what_next", false)) { // show swipe help
                whatNextHelp.setVisibility(View.VISIBLE);
                ((AnimationDrawable) whatNextHelp.getBackground()).start();
            }
        }

        // Starts the asynchronous Glide load; wallpaperTarget fills the layers whenever it
        // finishes.
        loadWallpaper();
        // mainPager gets its adapter only after every mainViews key is in place, because getCount
        // reads the array's size.
        backgroundAdapter = new ShortcutPagerAdapter(mainViews, true);
        mainPager.setAdapter(backgroundAdapter);
        mainPager.setOnPageChangeListener(verticalPageListener);

        // Carousel opens on page 1, the main screen, with the password page at 0 to its left.
        if (isCarouselEnabled) {
            mainPager.setCurrentItem(1);
        }

        // The swipe helper takes over touches and scrolling on the list and reports back through
        // this object's DismissCallback and PositionListener methods.
        notificationSwipeHelper = new SwipeTouchListener(notificationList, this);
        notificationSwipeHelper.setPositionListener(this);
        notificationList.setOnTouchListener(notificationSwipeHelper);
        notificationList.setOnScrollListener(notificationSwipeHelper.getScrollListener());

        // ask for the current notification list
        Intent requestIntent = new Intent();
        // Broadcast asking for the current notification list.
        requestIntent.setAction("action_request_list_notification");
        sendBroadcast(requestIntent);

        // The greeting and the default summary are set before any rows arrive, so the summary
        // starts with the no-rows text.
        updateHelloText();
        updateDefaultContent();
        final long current = System.currentTimeMillis();
        SimpleDateFormat format;
        try {
            // Update date and day
            final String pattern;

            // Style 10 on Jelly Bean MR1 and later, or 9 below it, shows the full weekday in its
            // own day view and only the day and short month in dateView. Styles 8, 2 and 13, or 7,
            // 1 and 12 below, get a short weekday. Every other style gets the full weekday, the
            // day and the short month.
            if (((clockStyle == 10 && AppUtils.isJellyBeanMr1OrLater()) || (clockStyle == 9 && !AppUtils.isJellyBeanMr1OrLater()))) {
                pattern = "dd MMM";
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE",
                        LocaleManager.getInstance().getLocale());
                TextView dayView = (TextView) headerView.findViewById(R.id.day);
                dayView.setText(sdf.format(current));
            } else if (((clockStyle == 8 || clockStyle == 2 || clockStyle == 13) && AppUtils.isJellyBeanMr1OrLater())
                    || ((clockStyle == 7 || clockStyle == 1 || clockStyle == 12) && !AppUtils.isJellyBeanMr1OrLater())) {
                pattern = "EE, dd MMM";
            } else {
                pattern = "EEEE, dd MMM";
            }

            format = new SimpleDateFormat(pattern, LocaleManager.getInstance().getLocale());
        } catch (Exception e) {
            // Any failure while building the locale format falls back to the full pattern in
            // English.
            format = new SimpleDateFormat("EEEE, dd MMM", Locale.ENGLISH);
        }

        String currentDate = format.format(current);

        if (dateView != null) {
            dateView.setText(currentDate);
        }

        // The music card and its buttons are part of the header layout; the buttons route through
        // onClick, and the card's swipe goes through onTouch.
        musicControlView = headerView.findViewById(R.id.viewMusicControl);
        musicControlView.setOnTouchListener(this);

        prevButton = (ImageView) headerView.findViewById(R.id.prev_button);
        playPauseButton = (ImageView) headerView.findViewById(R.id.play_pause_button);
        nextButton = (ImageView) headerView.findViewById(R.id.next_button);
        titleText = (TextView) headerView.findViewById(R.id.title_text);
        artistText = (TextView) headerView.findViewById(R.id.artist_text);
        albumArt = (ImageView) headerView.findViewById(R.id.album_art);
        albumArt.setImageResource(R.drawable.ic_music_no_artwork);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);

        // Lollipop and later: lists the active sessions visible to the NotificationService43
        // listener component. getActiveSessions requires that listener to be enabled, and any
        // exception skips the whole block and leaves mediaController null.
        if (AppUtils.isLollipopOrLater()) { // enable for lollipop
            try {
                mediaSession = new MediaSession(this, sessionTag);
                MediaSessionManager manager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
                List<MediaController> sessions = manager.getActiveSessions(new ComponentName(this,
                        NotificationService43.class));
                // Later matches overwrite earlier ones, so with two playing sessions the one
                // listed last is kept.
                for (MediaController session : sessions) {
                    if (session.getPlaybackState() != null && isPlayingState(session.getPlaybackState().getState())) {
                        mediaController = session;
                    }
                }

                if (mediaController != null) {
                    final MediaMetadata metadata = mediaController.getMetadata();
                    if (metadata != null) {
                        ModelMusic music = createMusicFromMetadata(metadata);
                        // The current track goes to LockscreenService only while that service is
                        // running.
                        if (music != null && LockscreenService.running) {
                            Intent musicIntent = new Intent(LockScreenView.this,
                                    LockscreenService.class);
                            if (music != null) {
                                musicIntent.putExtra("extra_music", music);
                            }
                            startService(musicIntent);
                        }
                    }
                    // The callback is stored in mediaCallback so that releaseMusicControls can
                    // unregister it.
                    mediaController.registerCallback(mediaCallback = new MediaController.Callback() {
                        ModelMusic music;

                        @Override
                        public void onMetadataChanged(MediaMetadata metadata) {
                            super.onMetadataChanged(metadata);
                            music = createMusicFromMetadata(metadata);
                            if (music != null && LockscreenService.running) {
                                Intent musicIntent = new Intent(getApplicationContext(),
                                        LockscreenService.class);
                                if (music != null) {
                                    musicIntent.putExtra("extra_music", music);
                                }
                                startService(musicIntent);
                            }
                        }

                        // Playback changes update the last model built from metadata; before any
                        // metadata change it is built from the session's current metadata.
                        @Override
                        public void onPlaybackStateChanged(PlaybackState state) {
                            super.onPlaybackStateChanged(state);
                            if (music == null) {
                                music = createMusicFromMetadata(mediaController.getMetadata());
                            }
                            if (music != null) {
                                // Each playback change resends the last model, with its selected
                                // flag set by isPlayingState.
                                music.setSelected(isPlayingState(state.getState()));

                                if (LockscreenService.running) {
                                    Intent musicIntent = new Intent(getApplicationContext(),
                                            LockscreenService.class);
                                    if (music != null) {
                                        musicIntent.putExtra("extra_music", music);
                                    }
                                    startService(musicIntent);
                                }
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // ignore
            }
        }

        // Below KitKat, remote metadata is always set up. On KitKat it is set up only once
        // notification access is enabled. On later levels the call sets nothing up.
        if (!AppUtils.isKitKat()) {
            initRemoteMetadata();
        } else if (AppUtils.isKitKat()) {
            if (AppUtils.isNotificationServiceEnabled(this)) {
                initRemoteMetadata();
            }
        }

        // Sets the clear button and the blurred layer for the list, which is still empty at this
        // point.
        updateWallpaperOverlay();
        refreshWhatNextCard();

        // load weather for the saved place
        PlaceInfo place = SearchPlaceActivity.loadSavedPlace(getApplicationContext());
        // Weather for the saved place arrives later through onWeatherLoaded on this object.
        WeatherService.getInstance(getApplicationContext()).loadWeather(place, this, false);
        // check premium
        BillingHelper.isPremium(getApplicationContext());
    }

    /**
     * Clears remoteActive, so the music buttons stop routing through remoteMetadataProvider and
     * fall back to the service, session or broadcast paths.
     */
    public final void clearFlag() {
        remoteActive = false;
    }

    /**
     * Removes only the first failed-fingerprint row (type 100006); the fingerprint paths add it
     * through addOrReplaceNotification, which removes an existing one first.
     */
    public final void removeFingerprintNotification() {
        if (notificationAdapter != null) {
            for (int i = 0; i < notificationAdapter.getCount(); i++) {
                ModelNotification item = notificationAdapter.getItem(i);
                if (item.getType() == 100006) {
                    notificationAdapter.remove(item);
                    break;
                }
            }
        }
    }

    /**
     * Identification starts only when the feature is enabled and LockscreenService is running. The
     * Spass path starts on a new thread and needs the feature and a registered finger; other
     * devices use FingerprintHelper.start. Every exception is dropped, so a failed start leaves
     * fingerprint unlock off until the next call.
     */
    public final void startFingerprintIdentify() {
        if (fingerprintEnabled && LockscreenService.running) {
            try {
                if (HelloLockscreenApplication.isSamsung()) {
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (hasFingerprintFeature) {
                                    if (fingerprintManager != null && fingerprintManager.hasRegisteredFinger()) {
                                        fingerprintManager.startIdentify(fingerprintListener);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                    thread.start();
                } else if (fingerprintHelper != null) {
                    fingerprintHelper.start();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Counterpart of startFingerprintIdentify; any exception from the SDK or FingerprintHelper is
     * dropped.
     */
    public final void cancelFingerprintIdentify() {
        if (fingerprintEnabled) {
            try {
                if (HelloLockscreenApplication.isSamsung()) {
                    if (fingerprintManager != null) {
                        fingerprintManager.cancelIdentify();
                    }
                } else if (fingerprintHelper != null) {
                    fingerprintHelper.cancel();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds a model only when a controller exists, the title and artist are non-empty and the
     * title differs from the one shown, or when artworkView has no background. The title goes into
     * album, the artist into title and the album artist into artist; updateMusicInfo reads them
     * back the same way. Applying the artwork is a side effect. Any exception, such as null
     * metadata or a null playback state, yields null.
     */
    @SuppressLint("NewApi")
    private ModelMusic createMusicFromMetadata(MediaMetadata metadata) {
        ModelMusic music;

        try {
            String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
            String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);

            if ((mediaController != null && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(artist) && !title.equals(titleText
                    .getText().toString())) || artworkView.getBackground() == null) {
                music = new ModelMusic();
                String album = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM_ARTIST);
                music.setAlbum(title);
                music.setTitle(artist);
                music.setArtist(album);
                music.setSelected(isPlayingState(mediaController.getPlaybackState().getState()));

                // artwork
                Bitmap bm = metadata
                        .getBitmap(MediaMetadata.METADATA_KEY_ART);
                // Falls back from the general art key to the album art key.
                if (bm == null) {
                    bm = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
                }

                setArtwork(bm);
            } else {
                music = null;
            }
        } catch (Exception e) {
            music = null;
        }

        return music;
    }

    /**
     * albumArt changes only for a non-null bitmap or, with artwork mode on, back to the
     * placeholder. With the mode on, a bitmap shows the full-screen artwork layer blurred in mode
     * 1 or darkened in any other non-zero mode, and a null bitmap hides it. Mode 0 leaves the
     * background layer untouched.
     */
    private void setArtwork(Bitmap bitmap) {
        if (bitmap != null) {
            albumArt.setImageBitmap(bitmap);
        }

        // artwork mode, 0 = off
        int mode = Integer.parseInt(StringPrefs.getString(this, "artwork", "0"));
        if (mode != 0) {
            if (bitmap != null) {
                artworkView.setBackground(null);

                if (artworkView.getVisibility() == View.GONE) {
                    artworkView.setVisibility(View.VISIBLE);
                }

                if (mode == 1) { // blur
                    Bitmap blurred = BitmapBlur.blurBitmap(this, bitmap);
                    artworkView.setImageBitmap(blurred);
                } else { // darken
                    Bitmap darkened = BitmapBlur.darken(bitmap);
                    artworkView.setImageBitmap(darkened);
                }
            } else {
                if (artworkView.getVisibility() == View.VISIBLE) {
                    artworkView.setVisibility(View.GONE);
                }

                albumArt.setImageResource(R.drawable.ic_music_no_artwork);
            }
        }
    }

    /**
     * Cancels the carousel shimmer, returns to the hello view and resets the GlowPad. Then it
     * pauses the KenBurns panning or stops the parallax sensor listening; onScreenShown restarts
     * both.
     */
    public final void onWakeUp() {
        if (isCarouselEnabled) {
            if (shimmer != null) {
                shimmer.cancel();
            }
        }
        showHelloView();
        resetGlowPad();

        if (wallpaperMode == 1) {
            ((KenBurnsView) backgroundImageA).pause();
            ((KenBurnsView) backgroundImageB).pause();
        } else if (wallpaperMode == 2) {
            ((ParallaxImageView) backgroundImageA).unregisterSensorManager();
            ((ParallaxImageView) backgroundImageB).unregisterSensorManager();
        }
    }

    /**
     * Performs the same pause as onWakeUp without resetting any views, and drops any error.
     */
    public final void stopBackgroundAnimation() {
        try {
            if (wallpaperMode == 1) {
                ((KenBurnsView) backgroundImageA).pause();
                ((KenBurnsView) backgroundImageB).pause();
            } else if (wallpaperMode == 2) {
                ((ParallaxImageView) backgroundImageA).unregisterSensorManager();
                ((ParallaxImageView) backgroundImageB).unregisterSensorManager();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Refreshes the greeting, pings the GlowPad and redraws the list. It also starts the carousel
     * shimmer and resumes the background effect that onWakeUp or stopBackgroundAnimation paused.
     */
    public final void onScreenShown() {
        updateHelloText();
        glowPad.ping();

        notificationAdapter.notifyDataSetChanged();
        if (isCarouselEnabled) {
            if (shimmer != null) {
                shimmer.start(slideTextView);
            }
        }

        if (wallpaperMode == 1) {
            ((KenBurnsView) backgroundImageA).resume();
            ((KenBurnsView) backgroundImageB).resume();
        } else if (wallpaperMode == 2) {
            ((ParallaxImageView) backgroundImageA).registerSensorManager();
            ((ParallaxImageView) backgroundImageB).registerSensorManager();
        }
    }

    /**
     * Static, so other screens that use the same clock layouts can style them. It sets the regular
     * typeface for styles in regularTypefaceStyles, fixes the hour format from the use24h
     * preference and colours the views with the saved font colour. If the layout has no
     * textClock1, it returns before any colour is set.
     */
    @SuppressLint("NewApi")
    public static void applyClockStyle(Context context, TextView dateView,
                                       TextView titleView, TextView summaryView, TextView summaryView2,
                                       View headerView, int clockStyle) {
        boolean use24h = Prefs.getBoolean(context, "use24h", true);
        RobotoTextClock clock = null;
        RobotoTextClock clock2;
        TextClock legacyClock;

        // Jelly Bean MR1 and later use RobotoTextClock; older levels use the app's own TextClock
        // view.
        if (AppUtils.isJellyBeanMr1OrLater()) {
            if (regularTypefaceStyles.contains(clockStyle)) {
                dateView.setTypeface(HelloLockscreenApplication.regularTypeface);
                if (summaryView != null) {
                    summaryView.setTypeface(HelloLockscreenApplication.regularTypeface);
                }

                if (summaryView2 != null) {
                    summaryView2.setTypeface(HelloLockscreenApplication.regularTypeface);
                }

                if (titleView != null) {
                    titleView.setTypeface(HelloLockscreenApplication.regularTypeface);
                }
            }

            clock = (RobotoTextClock) headerView.findViewById(R.id.textClock1);
            clock2 = (RobotoTextClock) headerView.findViewById(R.id.textClock2);
            if (clock == null) {
                return;
            }
            // The 12-hour and 24-hour formats get the same pattern, so the app preference decides
            // the format whatever the system 24-hour setting is.
            if (use24h) {
                clock.setFormat24Hour("kk");
                clock.setFormat12Hour("kk");
            } else {
                clock.setFormat24Hour("h");
                clock.setFormat12Hour("h");
            }
            legacyClock = null;
        } else { // jellybean
            if (regularTypefaceStyles.contains(clockStyle)) {
                dateView.setTypeface(HelloLockscreenApplication.regularTypeface);

                if (summaryView != null) {
                    summaryView.setTypeface(HelloLockscreenApplication.regularTypeface);
                }

                if (summaryView2 != null) {
                    summaryView2.setTypeface(HelloLockscreenApplication.regularTypeface);
                }
            }

            legacyClock = (TextClock) headerView.findViewById(R.id.textClock1);
            if (legacyClock == null) {
                return;
            }

            if (use24h) {
                legacyClock.setFormat24Hour(TextClock.FORMAT_24H);
                legacyClock.setFormat12Hour(TextClock.FORMAT_24H);
            } else {
                legacyClock.setFormat24Hour(TextClock.FORMAT_12H);
                legacyClock.setFormat12Hour(TextClock.FORMAT_12H);
            }
            clock2 = null;
        }

        int color = ClockStyleActivityNew.loadColor(context, "key_font_picker", clockStyle);

        // Every style except 10 on newer levels, or 9 on older ones, colours the date, title,
        // summaries and clocks; that one style colours only its separate day view.
        boolean isShowBottomLine = (AppUtils.isJellyBeanMr1OrLater() && clockStyle != 10) || (!AppUtils.isJellyBeanMr1OrLater() && clockStyle != 9);
        if (isShowBottomLine) {
            if (dateView != null) {
                dateView.setTextColor(color);
            }

            if (titleView != null) {
                titleView.setTextColor(color);
            }

            if (summaryView != null) {
                summaryView.setTextColor(color);
            }

            if (summaryView2 != null) {
                summaryView2.setTextColor(color);
            }

            if (legacyClock != null) {
                legacyClock.setTextColor(color);
            }

            if (clock != null) {
                clock.setTextColor(color);
            }

            if (clock2 != null) {
                clock2.setTextColor(color);
            }
        } else {
            TextView day = (TextView) headerView.findViewById(R.id.day);
            if (day != null) {
                day.setTextColor(color);
            }
        }
    }

    /**
     * padding is the inset of the icon inside the glow, and iconSize is the square size the icon
     * is scaled to: a 192 px icon with iconSize 96 becomes 96 x 96. Both layers share one
     * BitmapDrawable. States are matched in order: enabled, not active and not focused shows the
     * normal glow, while active or focused shows the activated glow.
     */
    private StateListDrawable createGlowDrawable(Drawable drawable, int padding, int iconSize) {
        Bitmap bm = Bitmap.createScaledBitmap(AppUtils.drawableToBitmap(drawable),
                iconSize, iconSize, true);

        // The contrast preference is applied after scaling, so the filter works on the iconSize
        // bitmap.
        if (Prefs.getBoolean(getApplicationContext(), "contrast", false)) {
            bm = ImageFilter.applyContrast(bm);
        }
        drawable = new BitmapDrawable(getResources(), bm);

        Drawable[] layers = new Drawable[2];
        layers[0] = getResources().getDrawable(R.drawable.item_glow_normal_large);
        layers[1] = drawable;
        LayerDrawable normalGlow = new LayerDrawable(layers);
        normalGlow.setLayerInset(1, padding, padding, padding, padding);
        // mutate gives each LayerDrawable its own state, so the inset settings do not spread to
        // other drawables loaded from the same glow resource.
        normalGlow.mutate();

        Drawable[] layers2 = new Drawable[2];
        layers2[0] = getResources().getDrawable(R.drawable.item_glow_actived_large);
        layers2[1] = drawable;
        LayerDrawable activeGlow = new LayerDrawable(layers2);
        activeGlow.setLayerInset(1, padding, padding, padding, padding);
        activeGlow.mutate();

        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{
                        android.R.attr.state_enabled, -android.R.attr.state_active,
                        -android.R.attr.state_focused},
                normalGlow);
        background.addState(new int[]{
                        android.R.attr.state_enabled, android.R.attr.state_active,
                        -android.R.attr.state_focused},
                activeGlow);
        background.addState(new int[]{
                        android.R.attr.state_enabled, -android.R.attr.state_active,
                        android.R.attr.state_focused},
                activeGlow);

        return background;
    }

    /**
     * Shows the app's own status bar on the first call and picks the icon by raw percentage: 45
     * while not charging uses the level icon at key 45, and 45 while charging uses the charging
     * frame at key 45. Values outside 0 to 100 find no key, and get returns 0.
     */
    public final void setBatteryLevel(int percentage, boolean isCharging) {
        if (statusBarView.getVisibility() == View.GONE) {
            statusBarView.setVisibility(View.VISIBLE);
        }

        batteryText.setText(percentage + "%");
        if (!isCharging) {
            batteryIcon.setImageResource(batteryLevelIcons.get(percentage));
        } else {
            batteryIcon.setImageResource(batteryIcons.get(percentage));
        }
    }

    /**
     * A new Greeter supplies the next greeting; an empty greeting hides the whole hello view
     * instead of showing blank text.
     */
    private void updateHelloText() {
        // Update hello
        if (helloText != null) {
            Greeter greeter = new Greeter(this);

            String hello = greeter.nextGreeting();
            if (!TextUtils.isEmpty(hello)) {
                if (helloText != null) {
                    helloText.setText(hello);
                    helloText.setTextColor(ClockStyleActivityNew.loadColor(this, "key_font_picker", clockStyle));
                }

                if (helloView != null) {
                    helloView.setVisibility(View.VISIBLE);
                }
            } else {
                if (helloView != null) {
                    helloView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Does nothing when the card is turned off or was never built.
     */
    public final void refreshWhatNextCard() {
        if (Prefs.getBoolean(this, "whatNext", true)) {
            if (whatNextCard != null) {
                whatNextCard.refresh();
            }
        }
    }

    /**
     * Skipped when the layout has no summary view. It uses helloText without a check, so it relies
     * on both views being present together. The summary shows hello_sum3 for no rows, hello_sum1
     * with 1 for one row, and otherwise hello_sum2 with the count, for example 3 for three rows.
     */
    private void updateDefaultContent() {
        if (helloSummary != null) {
            helloText.setTextColor(ClockStyleActivityNew.loadColor(this, "key_font_picker", clockStyle));
            /**
             * Update default content
             */
            if (Prefs.getBoolean(this, "defaultContent", true)) {
                helloSummary.setVisibility(View.VISIBLE);

                if (notifications.size() == 0) {
                    helloSummary.setText(getString(R.string.hello_sum3));
                } else if (notifications.size() == 1) {
                    helloSummary.setText(String.format(getString(R.string.hello_sum1), 1));
                } else {
                    helloSummary.setText(String.format(getString(R.string.hello_sum2),
                            notifications.size()));
                }
            } else {
                helloSummary.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dialer packages get the dial pad and other packages their launcher intent; a missing intent
     * only shows a toast. When security and quick open are both active, TempActivityQuickOpen
     * starts first. Afterwards, quick open or shouldStopLockService stops the lock screen and
     * restarts HelloLockScreenService; otherwise dismissOrUnlock runs. The stop or dismiss step
     * runs even when the launch failed.
     */
    private void launchApp(String packageName, boolean shouldStopLockService) {
        if (isSecurityLockActive()) {
            TempActivityQuickOpen.start(getApplicationContext());
        }

        if (dialerPackages.contains(packageName)) {
            try {
                Intent i = new Intent(Intent.ACTION_DIAL);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            } catch (Exception e) {
                Toast.makeText(LockScreenView.this,
                        getString(R.string.not_found_app), Toast.LENGTH_SHORT).show();
            }
        } else {
            PackageManager pm = getPackageManager();

            try {
                // getLaunchIntentForPackage returns null for a package without a launcher
                // activity; that case is turned into the same not-found toast.
                Intent i = pm.getLaunchIntentForPackage(packageName);
                if (i == null) {
                    throw new PackageManager.NameNotFoundException();
                }

                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(i);
            } catch (PackageManager.NameNotFoundException e) {
                Toast.makeText(LockScreenView.this,
                        getString(R.string.not_found_app), Toast.LENGTH_SHORT).show();
            }
        }

        if (SecuritySettings.isQuickOpenEnabled(this.getApplicationContext()) || shouldStopLockService) {
            stopLockService();
            HelloLockScreenService.start(this.getApplicationContext());
        } else {
            dismissOrUnlock();
        }
    }

    /**
     * Opens the fixed weather package through launchApp when it has a launcher intent, and
     * otherwise its page in the store through a market URI. With no store handler installed, it
     * returns without unlocking.
     */
    public final void openWeatherApp() {
        PackageManager pm = getPackageManager();
        if (pm.getLaunchIntentForPackage("mobi.meldalio.weather") != null) {
            launchApp("mobi.meldalio.weather", true);
        } else {
            Uri uri = Uri.parse("market://details?id="
                    + "mobi.meldalio.weather");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                return;
            }
        }
    }

    /**
     * Sends the row's content intent. If the PendingIntent was cancelled, it launches the package
     * named by getText() instead and ignores a missing package. A row without a content intent
     * sends nothing. It calls dismissOrUnlock in every case.
     */
    private void runNotificationAction(ModelNotification notification) {
        try {
            if (notification.getContentIntent() != null) {
                notification.getContentIntent().send();
            }
        } catch (PendingIntent.CanceledException e) {
            PackageManager pm = getPackageManager();
            try {
                Intent i = pm.getLaunchIntentForPackage(notification.getText());
                if (i == null) {
                    throw new PackageManager.NameNotFoundException();
                }

                i.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(i);
            } catch (PackageManager.NameNotFoundException ex) {
            }
        }

        dismissOrUnlock();
    }

    /**
     * True when the inner pager shows its second page, and always false in classic mode, where the
     * pager is null.
     */
    private boolean isSecondPageActive() {
        return pagerLollipop != null && pagerLollipop.getCurrentItem() == 1;
    }

    private boolean isMusicControlVisible() {
        return musicControlView != null && musicControlView.getVisibility() == View.VISIBLE;
    }

    /**
     * Drives the blurred layer only while no artwork is visible: alpha 0.3 draws B at 30 percent
     * opacity over A. With artwork visible, B is hidden, so the artwork is not blended.
     */
    public final void setBackgroundAlpha(float alpha) {
        if (artworkView.getVisibility() == View.GONE) {
            backgroundImageB.setVisibility(View.VISIBLE);
            backgroundImageB.setAlpha(alpha);
        } else {
            if (backgroundImageB.getVisibility() == View.VISIBLE) {
                backgroundImageB.setVisibility(View.GONE);
            }
        }
    }

    /**
     * isBlurHeld here means the blurred layer is held on. In mode 0 it fades in over 1000 ms
     * once there are notifications or visible music controls. It fades out when the list empties,
     * except while the inner pager is on its second page. In mode 1 it fades in once and stays.
     * Mode 2 never shows it.
     */
    private void updateWallpaperOverlay() {
        // INVISIBLE keeps the clear button's space in the layout while the list is empty.
        if (notifications.size() == 0) {
            clearButton.setVisibility(View.INVISIBLE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }

        int imageMode = MoreOptionsSettings.getBlurWallpaper(this);
        if (imageMode == 0) {
            // The first row or a visible music card fades B in over 1000 ms and holds it.
            if (!isBlurHeld && (notifications.size() > 0 || isMusicControlVisible())) {
                AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
                alphaAnim.setDuration(1000);
                backgroundImageB.startAnimation(alphaAnim);
                setBackgroundAlpha(1);
                isBlurHeld = true;
            } else if (notifications.size() == 0) {
                // An empty list releases the hold and fades B out, unless the inner pager is on
                // its second page.
                isBlurHeld = false;
                if (!isSecondPageActive()) {
                    AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnim.setDuration(1000);
                    // The animation only changes how B is drawn; the listener sets its real alpha
                    // to 0 at the end, or B would jump back to its earlier opacity.
                    alphaAnim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            setBackgroundAlpha(0);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    });
                    backgroundImageB.startAnimation(alphaAnim);
                }
            }
        } else if (imageMode == 1) {
            // With the always-blur setting, B fades in once and stays.
            if (!isBlurHeld) {
                AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
                alphaAnim.setDuration(1000);
                backgroundImageB.startAnimation(alphaAnim);
                setBackgroundAlpha(1);
                isBlurHeld = true;
            }
        }
    }

    /**
     * Load the current wallpaper based on the user's selection
     */
    public final void loadWallpaper() {
        // Two sources. With the predefined flag on, which is the default, the stored value is an
        // index for WallpaperItem.getResIdFor and defaults to 10004. Otherwise it is a file path.
        // Both are decoded at screen size and delivered to wallpaperTarget.
        boolean fromPredefined = Prefs.getBoolean(this, "key_wall_local_schedule", true);
        String pathOrIndex = StringPrefs.getString(this, "key_wall_selected_schedule", "10004");
        if (fromPredefined) { // load from pre-defined wallpaper
            int index = Integer.parseInt(pathOrIndex);
            int resId = WallpaperItem.getResIdFor(index);
            Glide.with(this).load(resId).asBitmap().
                    override(HelloLockscreenApplication.screenWidth, HelloLockscreenApplication.screenHeight).
                    dontAnimate().into(wallpaperTarget);
        } else {
            File file = new File(pathOrIndex);
            if (file.exists()) {
                Glide.with(this).load("file://" + pathOrIndex).asBitmap().
                        override(HelloLockscreenApplication.screenWidth, HelloLockscreenApplication.screenHeight).
                        dontAnimate().into(wallpaperTarget);
            } else {
                Glide.with(this).load(R.drawable.default_wall4).
                        asBitmap().override(HelloLockscreenApplication.screenWidth, HelloLockscreenApplication.screenHeight).
                        dontAnimate().into(wallpaperTarget);
            }
        }
    }

    /**
     * Root of the background layout, which holds the wallpaper layers, mainPager and every page
     * built in the constructor.
     */
    public final View getContentView() {
        return backgroundView;
    }

    /**
     * false is passed through to GlowPadView.reset, while the none cases in onTrigger pass true.
     */
    private void resetGlowPad() {
        glowPad.reset(false);
    }

    /**
     * On Jelly Bean MR1 and later it prefers the secure still-image camera when an activity
     * handles it, and otherwise uses the normal one. If the start fails, it resolves the
     * image-capture handler and launches that app's main activity, and a second failure is only
     * printed. Afterwards the lock screen stops, and it is restarted only when security is on.
     */
    private void openCamera() {
        boolean cameraSecureAvailable = true;
        if (isSecurityLockActive()) {
            TempActivityQuickOpen.start(getApplicationContext());
        }

        Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                cameraIntent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);

                PackageManager packageManager = getPackageManager();
                List<ResolveInfo> resolved = packageManager.queryIntentActivities(cameraIntent,
                        PackageManager.GET_ACTIVITIES);

                // A null or empty query result means no secure camera, so the plain still-image
                // action is used instead.
                if (resolved == null || resolved.size() <= 0) {
                    cameraSecureAvailable = false;
                }

                if (!cameraSecureAvailable) {
                    cameraIntent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                }
            }
            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(cameraIntent);
        } catch (Exception e) {
            // Fallback path: if resolveActivity returns null, the access on the next lines throws
            // inside this try, and the error is only printed.
            Intent intent2 = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);

            try {
                ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent2, 0);

                intent2 = new Intent();
                intent2.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name));
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent2.setAction(Intent.ACTION_MAIN);
                intent2.addCategory(Intent.CATEGORY_LAUNCHER);

                startActivity(intent2);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Runs whether or not a camera activity started.
        stopLockService();
        if (SecuritySettings.isSecurityEnabled(this)) {
            HelloLockScreenService.start(this.getApplicationContext());
        }
    }

    /**
     * True only when security and quick open are both on, hasHashedPackageName is false and
     * NotificationService is not running. Launch paths then start TempActivityQuickOpen before
     * opening an app.
     */
    private boolean isSecurityLockActive() {
        return SecuritySettings.isSecurityEnabled(getApplicationContext())
                && SecuritySettings.isQuickOpenEnabled(getApplicationContext())
                && !HelloLockscreenApplication.hasHashedPackageName(getApplicationContext())
                && !NotificationService.serviceRunning;
    }

    /**
     * Opens the dial pad, or the music player action on a device without telephony, and shows the
     * not-found toast on failure. With quick open, it stops the lock screen and restarts it when
     * security is on; without quick open, it calls dismissOrUnlock.
     */
    private void openPhone() {
        if (isSecurityLockActive()) {
            TempActivityQuickOpen.start(getApplicationContext());
        }

        if (AppUtils.hasTelephony(this)) {
            try {
                Intent i = new Intent(Intent.ACTION_DIAL);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            } catch (Exception e) {
                Toast.makeText(LockScreenView.this,
                        getString(R.string.not_found_app), Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.MUSIC_PLAYER");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(LockScreenView.this,
                        getString(R.string.not_found_app), Toast.LENGTH_SHORT).show();
            }
        }

        if (SecuritySettings.isQuickOpenEnabled(this.getApplicationContext())) {
            stopLockService();
            if (SecuritySettings.isSecurityEnabled(this)) {
                HelloLockScreenService.start(this.getApplicationContext());
            }
        } else {
            dismissOrUnlock();
        }
    }

    /**
     * GlowPad targets: 0 camera, 1 browser, 2 unlock, 3 messaging, 4 phone, each read from its own
     * key_shortcut_ preference. An empty value uses the built-in action, "none" resets the pad
     * with true and stays locked, and a package name goes to launchApp. Camera and phone packages
     * stop the lock service after launch; browser and messaging packages do so only with quick
     * open.
     */
    @Override
    public void onTrigger(View v, int target) {
        switch (target) {
            case 0: {
                final String cameraApp = StringPrefs.getString(LockScreenView.this,
                        "key_shortcut_0", null);

                if (TextUtils.isEmpty(cameraApp)) { // default app
                    openCamera();
                } else {
                    if (!cameraApp.equals("none")) {
                        launchApp(cameraApp, true);
                    } else { // do nothing
                        glowPad.reset(true);
                    }
                }
                break;
            }
            case 1: {
                final String browserApp = StringPrefs.getString(this,
                        "key_shortcut_1", null);
                if (TextUtils.isEmpty(browserApp)) { // default app
                    if (isSecurityLockActive()) {
                        TempActivityQuickOpen.start(getApplicationContext());
                    }

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://"));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                    if (SecuritySettings.isQuickOpenEnabled(this.getApplicationContext())) {
                        stopLockService();
                        HelloLockScreenService.start(this.getApplicationContext());
                    } else {
                        dismissOrUnlock();
                    }
                } else {
                    if (!browserApp.equals("none")) {
                        launchApp(browserApp, false);
                    } else { // do nothing
                        glowPad.reset(true);
                    }
                }
                break;
            }
            // Target 2 unlocks, or shows the password view when security is set.
            case 2:
                dismissOrUnlock();
                break;
            case 3: {
                final String smsApp = StringPrefs.getString(this,
                        "key_shortcut_3", null);
                if (TextUtils.isEmpty(smsApp)) { // default app
                    if (isSecurityLockActive()) {
                        TempActivityQuickOpen.start(getApplicationContext());
                    }

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("sms:"));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                    if (SecuritySettings.isQuickOpenEnabled(this.getApplicationContext())) {
                        stopLockService();
                        HelloLockScreenService.start(this.getApplicationContext());
                    } else {
                        dismissOrUnlock();
                    }
                } else {
                    if (!smsApp.equals("none")) {
                        launchApp(smsApp, false);
                    } else { // do nothing
                        glowPad.reset(true);
                    }
                }
                break;
            }
            case 4: {
                final String phoneApp = StringPrefs.getString(LockScreenView.this,
                        "key_shortcut_4", null);
                if (TextUtils.isEmpty(phoneApp)) { // default app
                    openPhone();
                } else {
                    if (!phoneApp.equals("none")) {
                        launchApp(phoneApp, true);
                    } else { // do nothing
                        glowPad.reset(true);
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Unlocks when no security type is set or the static isLockEnabled flag is true. Otherwise it
     * shows the pattern or password page, and unlocking waits for that.
     */
    @SuppressLint("NewApi")
    public final void dismissOrUnlock() {
        if (securityType == 0 || LockScreenView.isLockEnabled) {
            stopLockService();
        } else {
            showPasswordView();
        }
    }

    /**
     * Stops the lock screen through LockscreenService, marks it unlocked and releases the media
     * session. If any step throws, the error is printed and the steps after it are skipped.
     */
    @SuppressLint("NewApi")
    private void stopLockService() {
        try {
            LockscreenService.stopLockscreen(LockScreenView.this);
            LockscreenService.setUnlocked(LockScreenView.this, true);
            if (mediaSession != null) {
                mediaSession.release();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Carousel scrolls mainPager to page 0, fades the password in and returns at once. Lollipop
     * scrolls the inner pager to its password page and shows the blurred layer fully. Classic
     * swaps the header's notification and hello views for the password area with a slide-in. These
     * last two then leave the card page when mainPager holds two child views and is on page 1.
     */
    private void showPasswordView() {
        if (isCarouselEnabled) {
            mainPager.setCurrentItem(0, true);
            passwordLayout.setVisibility(View.VISIBLE);
            passwordLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_fade_in));
            return;
        } else {
            if (isLollipopMode) {
                pagerLollipop.scrollToItem(1);
                passwordLayout.setVisibility(View.VISIBLE);

                setBackgroundAlpha(1);
            } else {
                notificationView.setVisibility(View.GONE);

                if (helloView != null) {
                    helloView.setVisibility(View.GONE);
                }

                passwordLayout.setAnimation(
                        AnimationUtils.loadAnimation(this, R.anim.abc_slide_in_bottom));
                passwordLayout.setVisibility(View.VISIBLE);
            }
        }

        if (mainPager.getChildCount() == 2) {
            if (mainPager.getCurrentItem() == 1) {
                mainPager.setCurrentItem(0, true);
            }
        }
    }

    /**
     * Reverses showPasswordView: carousel returns to page 1, Lollipop returns the inner pager to
     * the header, and classic swaps the password area back out for the notifications and hello
     * view.
     */
    public final void showHelloView() {
        if (isCarouselEnabled) {
            if (mainPager.getCurrentItem() == 0) {
                mainPager.setCurrentItem(1, true);
            }
        } else {
            if (isLollipopMode) {
                if (pagerLollipop.getCurrentItem() == 1) {
                    pagerLollipop.setCurrentItem(0);
                }
                passwordLayout.setVisibility(View.GONE);
            } else {
                passwordLayout.setVisibility(View.GONE);
                notificationView.setVisibility(View.VISIBLE);
                if (helloView != null) {
                    helloView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Cancelled before each new incoming-call row whenever it is set.
     */
    private Timer hideTimer;
    /**
     * Flash animation of the incoming call notification
     */
    AlphaAnimation flashAnimation;
    /**
     * The incoming call row's back view, slide layout and slide hint images
     */
    private View swipeBackView;
    /**
     * slideLayout, slideRightImage and slideLeftImage belong to the incoming-call row and are
     * looked up 300 ms after that row is added.
     */
    private LinearLayout slideLayout;
    private ImageView slideRightImage;
    private ImageView slideLeftImage;

    /**
     * Alpha animations built for the tutorial rows by showSlideRightHint and showSlideLeftHint.
     */
    private AlphaAnimation tutorialLeftAnimation;
    private AlphaAnimation tutorialRightAnimation;

    /**
     * Puts an incoming-call row of type 100000 at the top, titled with the contact name or the raw
     * number. After 300 ms it finds the row's views and starts both slide animations. It also
     * starts a flash that repeats 200 times at 1500 ms, 201 runs or about 301 seconds, swapping
     * the hints on each repeat. removeIncomingNotification and resetAnimations stop it.
     */
    public final synchronized void addIncomingNotification(String number) {
        final ModelNotification item = new ModelNotification();
        item.setType(100000);
        item.setIconRes(R.drawable.ic_incoming);

        String name = AppUtils.getContactName(this, number);

        if (TextUtils.isEmpty(name)) {
            item.setTitle(number);
        } else {
            item.setTitle(name);
        }

        item.setLabel(getString(R.string.incoming));

        // Index 0 keeps the call row first, and addOrReplaceNotification inserts later rows at
        // index 1 while this row is present.
        notifications.add(0, item);
        notificationAdapter.notifyDataSetChanged();

        if (hideTimer != null) {
            hideTimer.cancel();
        }

        flashAnimation = new AlphaAnimation(0.0f, 0.7f);
        flashAnimation.setRepeatCount(200);
        flashAnimation.setDuration(1500);
        flashAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Each repeat swaps the row between the open hint and the dismiss hint.
                if (swipeBackView != null) {
                    if (isSwipeFinished) {
                        swipeBackView.setBackgroundResource(R.drawable.item_swipe_open);
                        slideRightImage.setVisibility(View.VISIBLE);
                        slideLeftImage.setVisibility(View.GONE);
                    } else {
                        swipeBackView.setBackgroundResource(R.drawable.item_swipe_dismiss);
                        slideRightImage.setVisibility(View.GONE);
                        slideLeftImage.setVisibility(View.VISIBLE);
                    }
                    isSwipeFinished = !isSwipeFinished;
                }
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }

        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // getChildAt takes an index among the list's current child views. Any failure
                    // while finding the row, such as no child at that index, drops the whole setup
                    // silently.
                    int position = notificationAdapter.getPosition(item);
                    View childAt = notificationList.getChildAt(position);
                    swipeBackView = childAt.findViewById(R.id.backView1);
                    slideLayout = (LinearLayout) childAt.findViewById(R.id.linearSlide);
                    slideLayout.setVisibility(View.VISIBLE);
                    slideRightImage = (ImageView) childAt.findViewById(R.id.slideToRight);
                    slideLeftImage = (ImageView) childAt.findViewById(R.id.slideToLeft);
                    slideRightAnimation = (AnimationDrawable) slideRightImage.getBackground();
                    slideLeftAnimation = (AnimationDrawable) slideLeftImage.getBackground();
                    slideRightAnimation.start();
                    slideLeftAnimation.start();
                    if (swipeBackView != null) {
                        // The back view hides while touched and flashes again once released.
                        swipeBackView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        swipeBackView.setAlpha(0.0f);
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        swipeBackView.setAlpha(0.7f);
                                        swipeBackView.startAnimation(flashAnimation);
                                        break;
                                }
                                return swipeBackView.onTouchEvent(event);
                            }
                        });
                        // Starts at alpha 0.7, the same end value the flash animates to.
                        swipeBackView.setAlpha(0.7f);
                        swipeBackView.startAnimation(flashAnimation);
                    }
                } catch (Exception e) {
                }
            }
        }, 300);

        // A first row makes the blurred layer fade in.
        updateWallpaperOverlay();
    }

    /**
     * Stops the incoming-call flash and both slide animations. Setting the adapter again then
     * rebuilds every row view without the hint state.
     */
    private void resetAnimations() {
        if (flashAnimation != null) {
            flashAnimation.cancel();
        }

        if (slideRightAnimation != null) {
            slideRightAnimation.stop();
        }

        if (slideLeftAnimation != null) {
            slideLeftAnimation.stop();
        }

        notificationList.setAdapter(notificationAdapter);
        notificationAdapter.notifyDataSetChanged();
    }

    /**
     * Runs only while the tutorial preference is on. Both rows are pushed to index 0, so the
     * 100003 row ends up above the 100002 row. After 500 ms the right-swipe hint goes on the
     * 100002 row and the left-swipe hint on the 100003 row.
     */
    public final synchronized void showTutorialNotifications() {
        if (Prefs.getBoolean(this, "key_tutorial", true)) {
            // Slide from right to left (show on left)
            final ModelNotification item1 = new ModelNotification();
            item1.setType(100002);
            item1.setTitle(getString(R.string.tutorial_left));

            item1.setIconRes(R.drawable.ic_help_swipe);
            item1.setLabel(getString(R.string.tutorial_left_sum));
            notifications.add(0, item1);

            // slide from left to right (show on right)
            final ModelNotification item2 = new ModelNotification();
            item2.setType(100003);
            item2.setTitle(getString(R.string.tutorial_right));

            item2.setLabel(getString(R.string.tutorial_right_sum));
            item2.setIconRes(R.drawable.ic_help_swipe);
            notifications.add(0, item2);

            notificationAdapter.notifyDataSetChanged();

            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSlideRightHint(item1);
                    showSlideLeftHint(item2);
                }
            }, 500);

            updateWallpaperOverlay();
        }
    }

    /**
     * Removes the first incoming-call row under the instance lock. It always stops the call
     * animations, even when no such row existed.
     */
    public final void removeIncomingNotification() {
        synchronized (this) {
            for (int i = 0; i < notificationAdapter.getCount(); i++) {
                ModelNotification item = notificationAdapter.getItem(i);
                if (item != null) {
                    if (100000 == item.getType()) {
                        notificationAdapter.remove(item);
                        break;
                    }
                }
            }

            notificationAdapter.notifyDataSetChanged();
            resetAnimations();
        }
    }

    /**
     * Replaces at most one existing row, then inserts the new one. The scan stops at the first
     * failed-fingerprint row, or at the first row matching the model by these rules. For text
     * found by AppDatabase.existsInTable in table 1, the text must be equal. Below Lollipop the
     * type must be equal. On Lollipop and later a match needs equal sub text, a contained label or
     * equal text. A null row ends the method before anything is added.
     */
    public final void addOrReplaceNotification(ModelNotification model) {
        synchronized (this) {
            ModelNotification item1;

            // remove an existing entry for the same notification
            for (int i = 0; i < notificationAdapter.getCount(); i++) {
                item1 = notificationAdapter.getItem(i);
                if (item1 != null) {
                    // A failed-fingerprint row is removed whatever is being added, and the scan
                    // ends there.
                    if (item1.getType() == 100006) { // fingerprint
                        notificationAdapter.remove(item1);
                        break;
                    } else {
                        if (AppDatabase.existsInTable(item1.getText(), 1)) {
                            if (item1.getText().equals(
                                    model.getText())) {
                                notificationAdapter.remove(item1);
                                break;
                            }
                        } else {
                            if (!AppUtils.isLollipopOrLater()) {
                                if (item1.getType() == model.getType()) {
                                    notificationAdapter.remove(item1);
                                    break;
                                }
                            } else {
                                if (AppUtils.isStringEqual(item1.getSubText(), model.getSubText())
                                        || AppUtils.isStringContained(item1.getLabel(), model.getLabel())
                                        || AppUtils.isStringEqual(item1.getText(), model.getText())) {
                                    notificationAdapter.remove(item1);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    return;
                }
            }

            // the incoming call item always stays on top
            boolean hasIncomingIcon = false;
            // Checks notifications itself, not the adapter, for the incoming-call row. The new row
            // goes to index 0, or to index 1 when that row exists: [call, A] plus B gives [call,
            // B, A].
            for (ModelNotification row : notifications) {
                if (row.getType() == 100000) {
                    hasIncomingIcon = true;
                    break;
                }
            }

            if (!hasIncomingIcon) {
                notifications.add(0, model);
            } else {
                notifications.add(1, model);
            }

            notificationAdapter.notifyDataSetChanged();
            updateWallpaperOverlay();
            updateDefaultContent();
        }
    }

    /**
     * Replaces the whole list with the given rows, copying them into the existing list object, so
     * this.notifications stays the same object. It then redraws the list and updates the overlay
     * and summary.
     */
    public final synchronized void setNotifications(
            ArrayList<ModelNotification> notifications) {
        this.notifications.clear();
        this.notifications.addAll(notifications);
        notificationAdapter.notifyDataSetChanged();
        updateWallpaperOverlay();
        updateDefaultContent();
    }

    /**
     * Removes the first row that matches the model: equal type below Lollipop, and on Lollipop and
     * later equal sub text, a contained label or equal text. A null row ends the method before any
     * update. Afterwards, if one row is left, that row gets its tutorial hint.
     */
    public final void removeNotification(ModelNotification model) {
        synchronized (this) {
            List<ModelNotification> toEjectNotifications = new ArrayList<>();
            ModelNotification temp;

            for (int i = 0; i < notifications.size(); i++) {
                temp = notifications.get(i);
                if (temp != null) {
                    if (!AppUtils.isLollipopOrLater()) {
                        if (temp.getType() == model.getType()) {
                            toEjectNotifications.add(temp);
                            break;
                        }
                    } else {
                        if (AppUtils.isStringEqual(temp.getSubText(), model.getSubText())
                                || AppUtils.isStringContained(temp.getLabel(), model.getLabel())
                                || AppUtils.isStringEqual(temp.getText(), model.getText())) {
                            toEjectNotifications.add(temp);
                            break;
                        }
                    }
                } else {
                    return;
                }
            }

            notifications.removeAll(toEjectNotifications);
            notificationAdapter.notifyDataSetChanged();
            updateWallpaperOverlay();
            updateDefaultContent();

            showNextTutorial();
        }
    }

    /**
     * Tells the notification service which notifications were dismissed.
     */
    private void broadcastRemoveNotifications(int[] reverseSortedPositions) {
        // Reads the rows by position, so it has to run before removeNotificationsAt removes them;
        // the rows are sent with the remove action.
        ArrayList<ModelNotification> notifications = new ArrayList<>();
        for (int i = 0; i < reverseSortedPositions.length; i++) {
            notifications.add(notificationAdapter.getItem(reverseSortedPositions[i]));
        }

        Intent intent = new Intent();
        intent.setAction("action_remove_notification");
        intent.putParcelableArrayListExtra("extra_remove_notification", notifications);
        sendBroadcast(intent);
    }

    /**
     * Collects the rows at every position first and removes them in one removeAll, so no removal
     * can shift the index of another. Setting the adapter again rebuilds the rows, and the list
     * then selects the row above the first given position. The try keeps a selection error from
     * stopping the updates that follow.
     */
    private void removeNotificationsAt(int[] reverseSortedPositions) {
        synchronized (this) {
            List<ModelNotification> elementsToRemove = new ArrayList<>();
            for (int position : reverseSortedPositions) {
                elementsToRemove.add(notifications.get(position));
            }
            notifications.removeAll(elementsToRemove);
            notificationList.setAdapter(notificationAdapter);
            try {
                notificationList.setSelection(reverseSortedPositions[0] - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateWallpaperOverlay();
            showNextTutorial();
        }
    }

    /**
     * With the tutorial on and exactly one row left, that row gets its hint: the left hint for
     * type 100003 and the right hint for any other type.
     */
    private void showNextTutorial() {
        if (Prefs.getBoolean(LockScreenView.this, "key_tutorial", true)) {
            if (notificationAdapter.getCount() == 1) {
                ModelNotification item = notificationAdapter.getItem(0);
                if (item.getType() == 100003) {
                    showSlideLeftHint(item);
                } else {
                    showSlideRightHint(item);
                }
            }
        }
    }

    /**
     * Notification
     */
    private SwipeTouchListener notificationSwipeHelper;

    /**
     * Only the row at the first position decides the action, after a bounds check on that index.
     * Weather, rating, settings and tutorial rows run their action only when isSwipe is true, but
     * are removed either way. The permission row always opens its settings screen. Type 100008
     * only unlocks and stays in the list. When the list ends up empty, the tutorial preference is
     * turned off.
     */
    @Override
    public void onDismiss(int[] reverseSortedPositions, boolean isSwipe) {
        if (reverseSortedPositions[0] >= 0 && reverseSortedPositions[0] < notificationAdapter.getCount()) {
            ModelNotification item = notificationAdapter.getItem(reverseSortedPositions[0]);
            int type = item.getType();
            switch (type) {
                // Incoming call with isSwipe: below Lollipop it requests notification permission
                // and removes the row, and on Lollipop and later it only unlocks and keeps the
                // row. Without isSwipe it unlocks only when permission is missing, and it removes
                // the row in both cases.
                case 100000: // incoming
                    if (isSwipe) {
                        if (!AppUtils.isLollipopOrLater()) {
                            NotificationPermission.request(this);
                            removeNotificationsAt(reverseSortedPositions);
                            resetAnimations();
                        } else {
                            dismissOrUnlock();
                        }
                    } else {
                        if (!NotificationPermission.isGranted(this)) {
                            dismissOrUnlock();
                        }

                        removeNotificationsAt(reverseSortedPositions);
                        resetAnimations();
                    }
                    break;
                // Weather row: isSwipe unlocks and opens the weather app. Either way the weather
                // row is marked as dismissed in preferences and removed.
                case 100001: // weather
                    if (isSwipe) {
                        dismissOrUnlock();
                        openWeatherApp();
                    }
                    Prefs.setBoolean(this, "key_is_dismiss_weather", true);
                    removeNotificationsAt(reverseSortedPositions);
                    notificationAdapter.notifyDataSetChanged();
                    break;
                case 100004: { // notification listener permission
                    if (isSwipe) {
                        dismissOrUnlock();
                    }
                    Intent intent = new Intent(
                            "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    removeNotificationsAt(reverseSortedPositions);
                    break;
                }
                // A failed-fingerprint row is only removed.
                case 100006: // authentification failed
                    removeNotificationsAt(reverseSortedPositions);
                    break;
                case 100007: // rate app
                    if (isSwipe) {
                        AppUtils.rateApp(this);
                        dismissOrUnlock();
                    }

                    Prefs.setBoolean(this, "key_is_show_rate", true);
                    removeNotificationsAt(reverseSortedPositions);
                    break;
                case 100008:
                    dismissOrUnlock();
                    break;
                // Tutorial rows and the settings row; only 100005 opens MainActivity, and only
                // when isSwipe is true.
                case 100002: // slide to left tutorial
                case 100003: // slide to right tutorial
                case 100005: // go to setting application
                    if (isSwipe) {
                        if (item.getType() == 100005) {
                            Intent i = new Intent(this, MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                        dismissOrUnlock();
                    }
                    removeNotificationsAt(reverseSortedPositions);
                    break;
                // Any other row: with isSwipe it runs its content intent or launches the package
                // in getText(). On Jelly Bean MR2 and later the removal is broadcast before the
                // row is removed locally, because the broadcast reads rows by position.
                default: // launch apps for other notifications
                    if (isSwipe) {
                        if (item.getContentIntent() != null) {
                            runNotificationAction(item);
                        } else {
                            launchApp(item.getText(), false);
                        }
                    }

                    // On Jelly Bean MR2 and later, tell packages the notification is dismissed
                    if (AppUtils.isJellyBeanMr2OrLater()) {
                        broadcastRemoveNotifications(reverseSortedPositions);
                    }
                    removeNotificationsAt(reverseSortedPositions);
                    break;
            }
        }

        if (Prefs.getBoolean(this, "key_tutorial", true)
                && notificationAdapter.getCount() == 0) {
            Prefs.setBoolean(this, "key_tutorial", false);
        }
    }

    /**
     * Lollipop and later with a controller: uses the transport pause, or, for the player package
     * named in the check, a widget broadcast. Other cases send the pause command as a
     * music-service broadcast. Errors are dropped.
     */
    @SuppressLint("NewApi")
    private void pauseMusic() {
        try {
            if (AppUtils.isLollipopOrLater() && mediaController != null) {
                if ("com.spotify.music".equals(mediaController.getPackageName())) {
                    playSpotify();
                } else {
                    mediaController.getTransportControls().pause();
                }
            } else {
                Intent intent = new Intent("com.android.music.musicservicecommand");
                intent.putExtra("command", "pause");
                sendBroadcast(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Broadcasts the widget PLAY action used for the player package that pauseMusic and onClick
     * check for.
     */
    private void playSpotify() {
        Intent i = new Intent();
        i.setAction("com.spotify.mobile.android.ui.widget.PLAY");
        sendBroadcast(i);
    }

    /**
     * Click router by view id. The music buttons try, in order, the bound KitKat service, the
     * remote-metadata provider while remoteActive is set, the Lollipop media controller and
     * finally a music-service command broadcast. Each returns or breaks after the first path that
     * applies.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ivCarousel: {
                final PopupMenu menu = new PopupMenu(this, carouselButton);
                // The menu depends on premium state; the menu for users without premium also
                // offers an upgrade item.
                if (BillingHelper.isPremium(getApplicationContext())) {
                    menu.inflate(R.menu.lockscreen_view);
                } else {
                    menu.inflate(R.menu.lockscreen_view_with_upgrade);
                }
                // when the menu is clicked
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        if (id == R.id.carousel) {
                            menu.dismiss();
                            CarouselPagerActivity.start(LockScreenView.this.getApplicationContext());
                            final Handler mHandler = new Handler();
                            // Unlocking waits 250 ms after the carousel screen or the upgrade page
                            // is started.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissOrUnlock();
                                }
                            }, 250);
                            return false;
                        }
                        if (id == R.id.upgrade) {
                            Intent intent = new Intent(LockScreenView.this.getBaseContext(),
                                    MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("extra_upgrade_pro", true);
                            startActivity(intent);
                            final Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissOrUnlock();
                                }
                            }, 250);
                            return false;
                        }
                        return false;
                    }
                });

                menu.show();
                break;
            }
            case R.id.prev_button:
                if (isMusicServiceBound && AppUtils.isKitKat()) {
                    musicService.skipToPrevious();
                    return;
                }

                if (remoteActive) {
                    remoteMetadataProvider.sendMediaCommand(MediaCommand.PREVIOUS);
                    return;
                }

                if (AppUtils.isLollipopOrLater() && mediaController != null) {
                    if ("com.spotify.music".equals(mediaController.getPackageName())) {
                        Intent i = new Intent();
                        i.setAction("com.spotify.mobile.android.ui.widget.PREVIOUS");
                        sendBroadcast(i);
                    } else {
                        mediaController.getTransportControls().skipToPrevious();
                    }
                } else {
                    Intent intent = new Intent("com.android.music.musicservicecommand");
                    intent.putExtra("command", "previous");
                    sendBroadcast(intent);
                }
                break;

            case R.id.next_button:
                if (isMusicServiceBound && AppUtils.isKitKat()) {
                    musicService.skipToNext();

                    return;
                }

                if (remoteActive) {
                    remoteMetadataProvider.sendMediaCommand(MediaCommand.NEXT);
                    return;
                }

                if (AppUtils.isLollipopOrLater() && mediaController != null) {
                    if ("com.spotify.music".equals(mediaController.getPackageName())) {
                        Intent i = new Intent();
                        i.setAction("com.spotify.mobile.android.ui.widget.NEXT");
                        sendBroadcast(i);
                    } else {
                        mediaController.getTransportControls().skipToNext();
                    }
                } else {
                    Intent intent = new Intent("com.android.music.musicservicecommand");
                    intent.putExtra("command", "next");
                    sendBroadcast(intent);
                }
                break;

            case R.id.play_pause_button:
                if (isMusicServiceBound && AppUtils.isKitKat()) {
                    if (isMusicPlaying) {
                        musicService.pause();
                    } else {
                        musicService.play();
                    }

                    return;
                }

                if (remoteActive) {
                    remoteMetadataProvider.sendMediaCommand(MediaCommand.PLAY_PAUSE);
                    return;
                }

                // Without the bound service or the remote flag, isMusicPlaying decides between
                // pause and play.
                if (isMusicPlaying) {
                    pauseMusic();
                } else {
                    if (AppUtils.isLollipopOrLater() && mediaController != null) {
                        if ("com.spotify.music".equals(mediaController.getPackageName())) {
                            playSpotify();
                        } else {
                            mediaController.getTransportControls().play();
                        }
                    } else {
                        Intent intent = new Intent("com.android.music.musicservicecommand");
                        intent.putExtra("command", "play");
                        sendBroadcast(intent);
                    }
                }
                break;

            case R.id.weatherView:
                openWeatherApp();
                break;

            // Removes the rows whose type ModelNotification.isKnownType accepts, and marks the
            // weather row as dismissed whenever the list was not empty. Below Jelly Bean MR2 the
            // remaining rows are cleared locally. On MR2 and later they are only broadcast for
            // removal and stay in this list.
            case R.id.imageClear: {
                List<ModelNotification> knownRows = new ArrayList<>();

                for (int i = notifications.size() - 1; i >= 0; i--) {
                    ModelNotification model = notifications.get(i);
                    if (ModelNotification.isKnownType(model)) {
                        knownRows.add(model);
                    }
                    Prefs.setBoolean(this, "key_is_dismiss_weather", true);
                }
                notifications.removeAll(knownRows);

                if (notifications != null && notifications.size() > 0) {
                    if (!AppUtils.isJellyBeanMr2OrLater()) {
                        notifications.clear();
                    } else { // broadcast remove notification
                        Intent intent = new Intent();
                        intent.setAction("action_remove_notification");
                        intent.putParcelableArrayListExtra("extra_remove_notification", notifications);
                        sendBroadcast(intent);
                    }
                }

                notificationAdapter.notifyDataSetChanged();
                updateWallpaperOverlay();

                break;
            }

            default:
                break;
        }
    }

    /**
     * Right-swipe tutorial hint for one row. After 1 ms it finds the row view, shows the slide
     * layout and right arrow, and starts the arrow's frame animation. The back view's touch
     * listener passes events to the view's own onTouchEvent. Failures while finding the row are
     * dropped.
     */
    private void showSlideRightHint(final ModelNotification item) {
        tutorialRightAnimation = new AlphaAnimation(0.0f, 0.7f);
        tutorialRightAnimation.setRepeatCount(200);
        tutorialRightAnimation.setDuration(1500);
        tutorialRightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
                // On each repeat the right icon is made visible again.
                slideRightIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });

        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    int position = notificationAdapter.getPosition(item);
                    View childAt = notificationList.getChildAt(position);

                    slideRightBackView = childAt.findViewById(R.id.backView1);
                    slideRightLayout = (LinearLayout) childAt.findViewById(R.id.linearSlide);
                    slideRightLayout.setVisibility(View.VISIBLE);
                    slideRightIcon = (ImageView) childAt.findViewById(R.id.slideToRight);
                    slideRightIcon.setVisibility(View.VISIBLE);

                    slideRightAnimation = (AnimationDrawable) slideRightIcon.getBackground();
                    slideRightAnimation.start();

                    if (slideRightBackView != null) {
                        slideRightBackView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return slideRightBackView.onTouchEvent(event);
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        }, 1);
    }

    /**
     * Views and frame animations of the tutorial hints. The incoming-call row also sets
     * slideRightAnimation and slideLeftAnimation, and resetAnimations stops them.
     */
    private View slideRightBackView;
    private View slideLeftBackView;
    private ImageView slideRightIcon;
    private ImageView slideLeftIcon;
    private LinearLayout slideRightLayout;
    private LinearLayout slideLeftLayout;
    AnimationDrawable slideRightAnimation;
    AnimationDrawable slideLeftAnimation;

    /**
     * Remote-control metadata source used below KitKat, set only by initRemoteMetadata.
     */
    private RemoteMetadataProvider remoteMetadataProvider;

    /**
     * Left-swipe hint: the same steps as showSlideRightHint, except that the back view also gets
     * the dismiss background.
     */
    private void showSlideLeftHint(final ModelNotification item) {
        tutorialLeftAnimation = new AlphaAnimation(0.0f, 0.7f);
        tutorialLeftAnimation.setRepeatCount(200);
        tutorialLeftAnimation.setDuration(1500);
        tutorialLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });

        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    int position = notificationAdapter.getPosition(item);
                    View childAt = notificationList.getChildAt(position);
                    slideLeftBackView = childAt.findViewById(R.id.backView1);
                    slideLeftBackView.setBackgroundResource(R.drawable.item_swipe_dismiss);
                    slideLeftLayout = (LinearLayout) childAt.findViewById(R.id.linearSlide);
                    slideLeftLayout.setVisibility(View.VISIBLE);
                    slideLeftIcon = (ImageView) childAt.findViewById(R.id.slideToLeft);
                    slideLeftIcon.setVisibility(View.VISIBLE);

                    slideLeftAnimation = (AnimationDrawable) slideLeftIcon.getBackground();
                    slideLeftAnimation.start();

                    if (slideLeftBackView != null) {
                        slideLeftBackView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return slideLeftBackView.onTouchEvent(event);
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        }, 1);
    }

    /**
     * A GlowPad double tap unlocks unless the doubletab preference is off; it defaults to on.
     */
    @Override
    public void doubleTap() {
        if (Prefs.getBoolean(LockScreenView.this, "doubletab", true)) {
            dismissOrUnlock();
        }
    }

    /**
     * Stores the static flag and swaps the button image. Playing also reveals a hidden music card,
     * while pausing leaves the card as it is.
     */
    public final void setPlayingState(boolean isPlaying) {
        isMusicPlaying = isPlaying;
        if (isMusicPlaying) {
            playPauseButton.setImageResource(R.drawable.button_pause);
            if (musicControlView.getVisibility() == View.GONE) {
                musicControlView.setVisibility(View.VISIBLE);
            }
        } else {
            playPauseButton.setImageResource(R.drawable.button_play);
        }
    }

    /**
     * Reveals the card when audio is active and refreshes the overlay while the blur is not held.
     * createMusicFromMetadata stores the artist in title and the track title in album, so these
     * two lines put each value in its matching view.
     */
    public final void updateMusicInfo(ModelMusic music) {
        showMusicControlIfActive();
        if (!isBlurHeld) {
            updateWallpaperOverlay();
        }
        artistText.setText(music.getTitle());
        titleText.setText(music.getAlbum());
    }

    /**
     * Works by API level. Below KitKat it acquires the RemoteMetadataProvider (with the arguments
     * 144 and 144 on Jelly Bean MR2) and its listeners update the card. On KitKat it binds a
     * service by action and registers remoteClientListener once connected. Other levels set
     * nothing up. Exceptions are dropped.
     */
    @SuppressLint("NewApi")
    private void initRemoteMetadata() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                remoteMetadataProvider = RemoteMetadataProvider
                        .getInstance(getApplicationContext());
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    remoteMetadataProvider.acquireRemoteControls();
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    remoteMetadataProvider.acquireRemoteControls(144, 144);
                }

                remoteMetadataProvider.setOnMetadataChangeListener(new OnMetadataChangeListener() {
                    @Override
                    public void onMetadataChanged(String artist, String title, String album, String genre, long duration) {
                        artistText.setText(artist);
                        titleText.setText(title);
                    }
                });

                remoteMetadataProvider.setOnArtworkChangeListener(new OnArtworkChangeListener() {
                    @Override
                    public void onArtworkChanged(Bitmap bitmap) {
                        if (musicControlView.getVisibility() == View.VISIBLE) {
                            setArtwork(bitmap);
                        }
                    }
                });

                remoteMetadataProvider.setOnRemoteControlFeaturesChangeListener(new OnRemoteControlFeaturesChangeListener() {
                    @Override
                    public void onFeaturesChanged(List<RemoteControlFeature> list) {
                    }
                });

                // PLAYING marks the remote source active, shows the card and switches to the pause
                // icon; PAUSED only switches to the play icon. The state name from
                // PlayState.toString() is compared without regard to case.
                remoteMetadataProvider.setOnPlaybackStateChangeListener(new OnPlaybackStateChangeListener() {
                    @Override
                    public void onPlaybackStateChanged(PlayState state) {
                        String stateName = state.toString();

                        if ("PAUSED".equalsIgnoreCase(stateName)) {
                            playPauseButton.setImageResource(R.drawable.button_play);
                        } else if ("PLAYING".equalsIgnoreCase(stateName)) {
                            remoteActive = true;
                            musicControlView.setVisibility(View.VISIBLE);
                            playPauseButton.setImageResource(R.drawable.button_pause);
                        }
                    }
                });
            } else {
                if (AppUtils.isKitKat()) {
                    // The connection sets musicService and isMusicServiceBound, and the music
                    // buttons use the service only while it is bound and on KitKat.
                    musicServiceConnection = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName arg0, IBinder binder) {
                            musicService = ((NotificationService44Only.LocalBinder) binder).getService();
                            musicService.registerRemoteController();
                            musicService.setClientUpdateListener(remoteClientListener);
                            isMusicServiceBound = true;
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName arg0) {
                            isMusicServiceBound = false;
                        }
                    };

                    // Listener handed to the service when it connects; bindService is called only
                    // after both this listener and the connection exist.
                    remoteClientListener = new RemoteController.OnClientUpdateListener() {
                        // set when the client supports position updates
                        private boolean transportControlActive = false;

                        @Override
                        public void onClientTransportControlUpdate(int transportControlFlags) {
                            // Bit test on the transport flags for support of position updates.
                            if ((transportControlFlags & RemoteControlClient.FLAG_KEY_MEDIA_POSITION_UPDATE) != 0) {
                                transportControlActive = true;
                            } else {
                                transportControlActive = false;
                            }
                        }

                        // Any state other than PLAYING clears the flag and shows the play icon.
                        // PLAYING reveals the card, marks the remote source active and shows the
                        // pause icon.
                        @Override
                        public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs,
                                                                long currentPosMs, float speed) {
                            if (state != RemoteControlClient.PLAYSTATE_PLAYING) {
                                isMusicPlaying = false;
                                playPauseButton.setImageResource(R.drawable.button_play);
                            } else { // playing

                                showMusicControlIfActive();
                                isMusicPlaying = true;
                                remoteActive = true;
                                playPauseButton.setImageResource(R.drawable.button_pause);
                            }
                        }

                        @Override
                        public void onClientPlaybackStateUpdate(int state) {
                            if (state != RemoteControlClient.PLAYSTATE_PLAYING) {
                                isMusicPlaying = false;
                                playPauseButton.setImageResource(R.drawable.button_play);
                            } else { // playing

                                isMusicPlaying = true;
                                remoteActive = true;
                                playPauseButton.setImageResource(R.drawable.button_pause);
                                showMusicControlIfActive();
                            }
                        }

                        // Metadata is applied only while the card is visible and either the title
                        // changed or artworkView has no background. The artist falls back to the
                        // album artist and then to the unknown string. While the card is hidden,
                        // the full-screen artwork is hidden too.
                        @SuppressLint({"InlinedApi", "NewApi"})
                        @Override
                        public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
                            if (musicControlView.getVisibility() == View.VISIBLE) { // check artwork
                                String currentTitle = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_TITLE,
                                        getString(R.string.unknown));

                                if (!currentTitle.equals(titleText.getText().toString()) || artworkView.getBackground() == null) {
                                    String currentArtist = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ARTIST,
                                            metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST,
                                                    getString(R.string.unknown)));

                                    artistText.setText(currentArtist);
                                    titleText.setText(currentTitle);
                                    artworkDuration = metadataEditor.getLong(MediaMetadataRetriever.METADATA_KEY_DURATION, 1);

                                    Bitmap bitmap = metadataEditor.getBitmap(RemoteController.MetadataEditor.BITMAP_KEY_ARTWORK,
                                            null);
                                    setArtwork(bitmap);
                                }
                            } else {
                                if (artworkView.getVisibility() == View.VISIBLE) { // artwork
                                    artworkView.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void onClientChange(boolean clearing) {
                        }
                    };

                    // Binds by action string with BIND_AUTO_CREATE; releaseMusicControls unbinds.
                    Intent serviceIntent = new Intent(
                            "mobi.qualeren.hilocker.BIND_RC_CONTROL_SERVICE");
                    bindService(serviceIntent, musicServiceConnection, Context.BIND_AUTO_CREATE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * AudioManager.isMusicActive reports whether any app is playing music audio right now.
     */
    private static boolean isMusicActive(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return manager.isMusicActive();
    }

    /**
     * Show music control panel if music is playing
     */
    public final void showMusicControlIfActive() {
        // Alpha goes back to 1 because a swipe-dismiss faded the card to 0 before hiding it.
        if (musicControlView.getVisibility() == View.GONE && isMusicActive(this)) {
            musicControlView.setVisibility(View.VISIBLE);

            // restore control view
            musicControlView.setAlpha(1);
        }
    }

    /**
     * Undoes initRemoteMetadata for the same API level: on KitKat it unregisters and then unbinds,
     * and below KitKat it drops the remote controls. The media session callback is unregistered
     * first. Errors are dropped, including the one from unbinding a connection that never bound.
     */
    public final void releaseMusicControls() {
        try {
            if (mediaCallback != null) {
                mediaController.unregisterCallback(mediaCallback);
            }
            if (AppUtils.isKitKat()) {
                if (isMusicServiceBound) {
                    musicService.unregisterRemoteController();
                }

                if (musicServiceConnection != null) {
                    unbindService(musicServiceConnection);
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    if (remoteMetadataProvider != null) {
                        remoteMetadataProvider.dropRemoteControls(true);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Touch router. Header touches reset the header and are consumed. Inner-pager touches show or
     * hide the shortcuts and slide hint and are then forwarded to the pager. Shortcut touches
     * record which shortcut started the drag and forward moves to the pager. Music-card touches
     * drag the card sideways and dismiss it past half its width. All other views return false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (v == headerLayout) {
            showHelloView();
            resetGlowPad();
            return true;
        } else if (v == pagerLollipop) {
            // In carousel mode the inner pager moves only when a drag began on a shortcut; other
            // touches are consumed here and never reach it.
            if (isCarouselEnabled && !isCameraTouched && !isPhoneTouched) {
                return true;
            } else {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // A new press toggles the shortcuts with the true argument, which turns
                        // VISIBLE ones INVISIBLE with a fade. With no shortcut pressed, the slide
                        // hint and lock icon appear while the pager is on the header page.
                        isPageDragging = false;
                        // show shortcut views
                        if (!isCameraTouched) {
                            setCameraShortcutVisible(true, true);
                        }

                        if (!isPhoneTouched) {
                            setPhoneShortcutVisible(true, true);
                        }

                        if (!isCameraTouched && !isPhoneTouched) {
                            if (pagerLollipop.getCurrentItem() == 0) {
                                slideToUnlock.setVisibility(View.VISIBLE);
                                lockIcon.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        slideToUnlock.setVisibility(View.INVISIBLE);
                        lockIcon.setVisibility(View.INVISIBLE);

                        // On release outside a drag, the shortcuts come back on the header page
                        // and both touched flags clear. During a drag they are kept for
                        // horizontalPageListener.
                        if (!pagerLollipop.isDragging()) {
                            if (pagerLollipop.getCurrentItem() == 0) {
                                // hide shortcut views
                                setCameraShortcutVisible(false, true);
                                setPhoneShortcutVisible(false, true);
                            }

                            isCameraTouched = false;
                            isPhoneTouched = false;
                        }

                        if (activeShortcutView != null) {
                            activeShortcutView.setActivated(false);
                        }

                        // Marks the release, so horizontalPageListener resets the touched flags
                        // once the pager settles within 0.1 of page 0.
                        isPageDragging = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Clears any running show or hide animation before the shortcuts are
                        // toggled without animation.
                        cameraShortcut.clearAnimation();
                        phoneShortcut.clearAnimation();

                        // show shortcut views
                        if (!isCameraTouched) {
                            setCameraShortcutVisible(true, false);
                        }

                        if (!isPhoneTouched) {
                            setPhoneShortcutVisible(true, false);
                        }

                        if (!isCameraTouched && !isPhoneTouched) {
                            if (pagerLollipop.getCurrentItem() == 0) {
                                slideToUnlock.setVisibility(View.VISIBLE);
                                lockIcon.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            return pagerLollipop.onTouchEvent(event);
        } else if (id == R.id.camera || id == R.id.phone) {
            int action = event.getAction();
            switch (action) {
                // A release on a shortcut only clears its activated state and consumes the event.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setActivated(false);
                    return true;
                // A press records which shortcut was touched and activates its view, then reaches
                // the final return false.
                case MotionEvent.ACTION_DOWN:
                    if (id == R.id.camera) {
                        isCameraTouched = true;
                    } else {
                        isPhoneTouched = true;
                    }

                    activeShortcutView = v;
                    activeShortcutView.setActivated(true);
                    break;
                // Moves feed the inner pager; in carousel mode only when a shortcut press started
                // the drag.
                case MotionEvent.ACTION_MOVE:
                    if (isCarouselEnabled) {
                        if (isCameraTouched || isPhoneTouched) {
                            return pagerLollipop.onTouchEvent(event);
                        }
                        return true;
                    }
                    return pagerLollipop.onTouchEvent(event);
                default:
                    break;
            }
            return false;
        } else if (v == musicControlView) {
            // Keeps mainPager from taking the card's sideways drag as a page swipe.
            this.mainPager.requestDisallowInterceptTouchEvent(true);
            this.musicControlWidth = v.getWidth();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.touchRawX = event.getRawX();
                    this.touchDownX = event.getX();
                    this.touchDownY = event.getY();
                    v.setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    // The card follows the finger, so a release within 20 px of the press on both
                    // axes counts as a click and leaves the card where it is.
                    boolean click = false;

                    // The card follows the finger, so sideways only the raw positions tell a swipe.
                    float upRawX = event.getRawX();
                    float upY = event.getY();
                    float downRawX = this.touchRawX;
                    float downY = this.touchDownY;
                    // Avoid treating very small scrolls as click events
                    if (Math.abs(downRawX - upRawX) < 20 && Math.abs(downY - upY) < 20) {
                        click = true;
                    }

                    if (!click) {
                        // Past half the card width, for example 201 px on a 400 px card, the card
                        // fades out in 100 ms, hides and pauses any music playing. Shorter drags
                        // spring back to full alpha in 200 ms.
                        int dragDistance = Math.abs(this.musicControlWidth / 2);
                        boolean isDeleteEvent = Math.abs(event.getRawX() - this.touchRawX) > dragDistance;

                        if (isDeleteEvent) {
                            ViewPropertyAnimator
                                    .animate(v).translationX(0).alpha(0.0f)
                                    .setDuration(100).setListener(new AnimatorListenerAdapter() {

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    musicControlView.setVisibility(View.GONE);
                                    if (isMusicServiceBound && AppUtils.isKitKat()) {
                                        if (isMusicPlaying) {
                                            musicService.pause();
                                        }
                                    } else {
                                        if (isMusicPlaying) {
                                            pauseMusic();
                                        }
                                    }
                                }
                            });
                        } else {
                            ViewPropertyAnimator.animate(v).translationX(0).alpha(1.0f)
                                    .setDuration(200).setListener(new AnimatorListenerAdapter() {
                            });
                        }
                        // Zeroed after a drag; a click keeps the old value until the next press
                        // sets it.
                        this.touchRawX = 0;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The card follows the finger's raw X with alpha 1 - |raw| / width: a 100 px
                    // drag on a 400 px card gives 1 - 100 * 2 / 400 / 2 = 0.75, clamped to the
                    // range 0 to 1.
                    float raw = event.getRawX() - this.touchRawX;
                    ViewHelper.setTranslationX(v, raw);

                    ViewHelper.setAlpha(
                            v,
                            Math.max(0,
                                    Math.min(1, 1 - (Math.abs(raw) * 2 / musicControlWidth / 2))));
                    break;
                default:
                    break;
            }

            return true;
        }

        return false;
    }

    /**
     * Touched-shortcut flags that horizontalPageListener reads and clears.
     */
    public final boolean isCameraTouched() {
        return isCameraTouched;
    }

    public final void resetCameraTouch() {
        isCameraTouched = false;
    }

    public final boolean isPhoneTouched() {
        return isPhoneTouched;
    }

    public final void resetPhoneTouch() {
        isPhoneTouched = false;
    }

    /**
     * With isVisible true, a VISIBLE shortcut becomes INVISIBLE with anim_gone. With false, an
     * INVISIBLE one becomes VISIBLE with anim_visible. A shortcut set to "none" is forced
     * INVISIBLE and never shown, and a GONE shortcut is left alone in both directions.
     */
    public final void setCameraShortcutVisible(boolean isVisible, boolean animate) {
        if ("none".equals(cameraShortcutPackage)) {
            cameraShortcut.setVisibility(View.INVISIBLE);
            return;
        }

        if (isVisible) {
            if (cameraShortcut.getVisibility() == View.VISIBLE) {
                cameraShortcut.setVisibility(View.INVISIBLE);
                if (animate) {
                    cameraShortcut.startAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.anim_gone));
                }
            }
        } else {
            if (cameraShortcut.getVisibility() == View.INVISIBLE) {
                if (!"none".equals(cameraShortcutPackage)) {
                    cameraShortcut.setVisibility(View.VISIBLE);
                }
                if (animate) {
                    cameraShortcut.startAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.anim_visible));
                }
            }
        }
    }

    /**
     * The same toggle as the camera version, except that the phone shortcut becomes visible again
     * only on a device with telephony; the show animation still runs otherwise.
     */
    public final void setPhoneShortcutVisible(boolean isVisible, boolean animate) {
        if ("none".equals(phoneShortcutPackage)) {
            phoneShortcut.setVisibility(View.INVISIBLE);
            return;
        }

        if (isVisible) {
            if (phoneShortcut.getVisibility() == View.VISIBLE) {
                phoneShortcut.setVisibility(View.INVISIBLE);
                if (animate) {
                    phoneShortcut.startAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.anim_gone));
                }
            }
        } else {
            if (phoneShortcut.getVisibility() == View.INVISIBLE) {
                if (AppUtils.hasTelephony(this) && !"none".equals(phoneShortcutPackage)) {
                    phoneShortcut.setVisibility(View.VISIBLE);
                }
                if (animate) {
                    phoneShortcut.startAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.anim_visible));
                }
            }
        }
    }

    /**
     * Position -1 locks the device through the active device admin, if there is one, and errors
     * are dropped. Other positions act on the tapped row the way onDismiss does for a swipe. Types
     * without their own case here take the default branch, and 100008 does nothing.
     */
    @Override
    public void onItemTouched(int position) {
        if (position == -1) { // lock the device
            try {
                DevicePolicyManager manager = MoreOptionsSettings.getActiveDeviceAdmin(this);
                if (manager != null) {
                    manager.lockNow();
                }
            } catch (Exception e) {
            }
        } else {
            try {
                // Wraps the single index in an array so that removeNotificationsAt and
                // broadcastRemoveNotifications, which take arrays, can be reused.
                final int[] POSITION = new int[]{
                        position
                };

                ModelNotification notification = notificationAdapter.getItem(position);
                switch (notification.getType()) {
                    case 100001: // weather
                        dismissOrUnlock();
                        openWeatherApp();
                        removeNotificationsAt(POSITION);
                        notificationAdapter.notifyDataSetChanged();
                        Prefs.setBoolean(this, "key_is_dismiss_weather", true);
                        break;

                    case 100004: {
                        dismissOrUnlock();
                        Intent intent = new Intent(
                                "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        removeNotificationsAt(POSITION);
                        break;
                    }

                    case 100005: // go to settings
                        if (notification.getType() == 100005) {
                            Intent i = new Intent(this, MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                        dismissOrUnlock();
                        removeNotificationsAt(POSITION);
                        break;
                    case 100007:
                        AppUtils.rateApp(this);
                        dismissOrUnlock();
                        Prefs.setBoolean(this, "key_is_show_rate", true);
                        removeNotificationsAt(POSITION);
                        break;

                    case 100008:
                        break;

                    default: // launch apps for other notifications
                        if (notification != null) {

                            if (notification.getContentIntent() != null) {
                                runNotificationAction(notification);
                            } else {
                                launchApp(notification.getText(), false);
                            }

                            // On Jelly Bean MR2 and later, tell packages the notification is dismissed
                            if (AppUtils.isJellyBeanMr2OrLater()) {
                                broadcastRemoveNotifications(POSITION);
                            }
                            removeNotificationsAt(POSITION);
                        }
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows the received weather info
     */
    @Override
    public void onWeatherLoaded(JSONObject weatherData, String title) {
        // Reads name, weather[0].icon, weather[0].description and main.temp, treating the
        // temperature as Celsius. Unit 0 converts to Fahrenheit, so 20 gives 20 / (5/9) + 32 = 68,
        // and the int cast truncates. Other units truncate the Celsius value. A non-empty title
        // argument replaces the place name. Any JSON or lookup error is printed, and the views
        // keep their old text.
        try {
            String name = weatherData.getString("name");
            JSONArray array = weatherData.getJSONArray("weather");
            if (array.length() > 0) {
                JSONObject current = array.getJSONObject(0);
                String icon = current.getString("icon");
                double temp = weatherData.getJSONObject("main").getDouble("temp");
                String temperature;
                int tempUnit = IntPrefs.getInt(getApplicationContext(), "temperature", 0);
                if (tempUnit == 0) { // fahrenheit
                    // The double cast makes this a floating division; in ints, 5 / 9 would be 0.
                    temperature = (int) (temp / (5 / (double) 9) + 32)
                            + TemperatureUnits.DEGREE + "F";
                } else {
                    temperature = (int) temp + TemperatureUnits.DEGREE
                            + "C";
                }

                String description = current.getString("description");

                if (titleView != null) {

                    if (!TextUtils.isEmpty(title)) {
                        titleView.setText(title);
                    } else {
                        titleView.setText(name);
                    }
                }
                if (weatherIcon != null) {
                    weatherIcon.setImageResource(WeatherIconMap.ICONS.get(icon));
                }
                if (summaryView != null) {
                    summaryView.setText(temperature);
                }
                if (summaryView2 != null) {
                    summaryView2.setText(description);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Buffering, fast-forwarding and rewinding count as playing as well.
     */
    private static boolean isPlayingState(int state) {
        return state == PlaybackState.STATE_PLAYING
                || state == PlaybackState.STATE_BUFFERING
                || state == PlaybackState.STATE_FAST_FORWARDING
                || state == PlaybackState.STATE_REWINDING;
    }

    /**
     * These GlowPad events take no action; onTrigger and doubleTap do the work.
     */
    @Override
    public void onFinishFinalAnimation() {
    }

    @Override
    public void onGrabbed(View arg0, int arg1) {
    }

    @Override
    public void onGrabbedStateChange(View arg0, int arg1) {
    }

    @Override
    public void onReleased(View arg0, int arg1) {
    }

    /**
     * Serves a SparseArray of fixed views to a pager. It keeps the caller's array, so the keys
     * must run from 0 to size-1. getItemPosition returns POSITION_NONE, so every
     * notifyDataSetChanged makes the pager destroy and re-add all of its pages.
     */
    private final class ShortcutPagerAdapter extends PagerAdapter {

        private SparseArray<View> views;
        private boolean isHorizontal;

        public ShortcutPagerAdapter(SparseArray<View> views, boolean isHorizontal) {
            this.views = views;
            this.isHorizontal = isHorizontal;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            // isHorizontal selects the cast: true for mainPager's ViewPager, and false for the
            // inner VerticalViewPager.
            if (isHorizontal) {
                ((ViewPager) container).addView(view, 0);
            } else {
                ((VerticalViewPager) container).addView(view, 0);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes whatever view instantiateItem returned, while the view stays in the
            // SparseArray for the next instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Translates only the page on the leaving side, between positions -1 and 0, by -position times
     * its height: at -0.25 on a 1000 px page it moves 250 px down. Pages at positions above 0, or
     * below -1, keep their normal place.
     */
    public final class VerticalSlideTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            // NaN positions are skipped.
            if (Float.isNaN(position)) {
                return;
            }

            int pageHeight = page.getHeight();

            // only pages between -1 and 0 are moved
            if (!(position < -1) && position <= 0) {
                page.setTranslationY(-position * pageHeight);
            }
        }
    }
}
