/*
 * Hosts the user's messenger pages as tabs over a ViewPager2 and keeps them in step with shared
 * singletons. MessengerManager holds the parallel page lists (fragments, titles, image names,
 * highlights, mutes), and this activity draws and persists them. onCreate wires the listeners, the
 * notification channels and the hourly JS refresh, and restores pages from JSON saved in shared
 * preferences; onSaveInstanceState and the exit branches of onResume write that JSON back. On each
 * return, onResume decides whether to redirect to the home screen, ask for the password or stay,
 * using static flags and activityStackState that outlive this instance. Runtime permissions go
 * through PermissionActivity.DangerousAction, and picked files reach one pending PickFileCallback.
 */
package com.brarevex.activities;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.brarevex.R;
import com.brarevex.activities.home.PasswordHelperKt;
import com.brarevex.activities.link.LinkInternActivity;
import com.brarevex.activities.password.InputPasswordActivity;
import com.brarevex.activities.permission.PermissionActivity;
import com.brarevex.adapters.SectionPagerAdapter;
import com.brarevex.application.MyApplication;
import com.brarevex.fragments.MessengerFragment;
import com.brarevex.manager.BillingUpdatesListener;
import com.brarevex.manager.FloatingManager;
import com.brarevex.manager.MessengerManager;
import com.brarevex.manager.PasswordManager;
import com.brarevex.manager.SharingManager;
import com.brarevex.manager.TouchManager;
import com.brarevex.manager.UserManager;
import com.brarevex.manager.UserUpdatesListener;
import com.brarevex.manager.WebviewManager;
import com.brarevex.manager.billing.BillingManager;
import com.brarevex.utilitys.BaseUtility;
import com.brarevex.utilitys.JsonUtility;
import com.brarevex.utilitys.PreferenceUtil;
import com.brarevex.utilitys.auxiliary.FrequencyHandling;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/*
 * Implements BillingUpdatesListener to get the list of active subscriptions
 * and update the user's current privilege to remove ads when necessary.
 */
public class MainActivity extends PermissionActivity implements BillingUpdatesListener {
    public static final boolean TOP_BANNER_ENABLED = false;

    static final String TAG = "MainActivityLogs";
    /**
     * Intent extra holding the page title to open. It is matched exactly against
     * MessengerManager's page titles in changeTab, so a name that is not a current title selects
     * nothing.
     */
    public static final String EXTRA_MESSENGER_NAME = "ARG_MESSENGER";
    /**
     * An intent with this action, like one with no action at all, skips lockIfPasswordSet in
     * onCreate and sets the state to FROM_FLUTTER; in onNewIntent it switches to the named tab.
     */
    public static final String ACTION_OPEN_MESSENGER = "ACTION_OPEN_MESSENGER";
    /**
     * Preference key for a Gson JSON array of the page titles, such as ["A","B"]. It is written in
     * onSaveInstanceState and the exit branches of onResume, and read back in onCreate.
     */
    public static final String CURRENT_PAGE_TITLES = "CURRENT_PAGE_TITLES";
    /**
     * Preference key for the matching JSON array of mute flags. Entry i belongs to title i of
     * CURRENT_PAGE_TITLES, so the two must always be written together.
     */
    public static final String CURRENT_PAGE_MUTES = "CURRENT_PAGE_MUTES";
    /**
     * Upper bound in milliseconds for a press to count as a tap in dispatchTouchEvent; a press of
     * exactly 200 ms does not count.
     */
    private static final int MAX_CLICK_DURATION = 200;
    /**
     * Request code that onActivityResult routes to the pending PickFileCallback. It must differ
     * from INPUT_PASSWORD and from the overlay permission code, or the wrong branch would handle
     * the result.
     */
    private static final int PICK_DOCUMENT_FILE = 23543;
    /**
     * Request code for the password screen started from onResume; its result sets
     * activityStackState back to FROM_FLUTTER.
     */
    private static final int INPUT_PASSWORD = 23544;
    /**
     * Package-visible so the ad listener classes in this package can read the ad-free state
     * through it.
     */
    UserManager userManager;
    /*
     * To check if this is called from onCreate()
     */
    private boolean onCreateRunned = true;
    /**
     * Title requested by the last open-messenger intent. onNewIntent sets it, and onResume applies
     * it once more after its adapter refresh and then clears it.
     */
    private String targetMessengerName;
    private Boolean mAdsStarted = false;
    /**
     * Set by every onActivityResult and consumed by the next onResume, which then skips the home
     * redirect once.
     */
    private Boolean activityForResultLaunched = false;
    /**
     * Written by the banner listeners; it is true only after the last load attempt succeeded.
     */
    Boolean mBannerLoaded = false;
    /**
     * Package-visible so the remote config listener classes reach this same instance through the
     * activity.
     */
    FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Limits the overlay dialog to one showing per activity instance, even while the stored
     * preference still allows asking.
     */
    private boolean mOverlayPermissionAsk = true;
    private SectionPagerAdapter mPagerAdapter;
    private TabLayout mTabLayout;
    private ViewPager2 mViewPager;
    private SharedPreferences mSharedPreferences;
    /**
     * One editor is shared by every write in this class. Each batch of writes ends with apply(),
     * which stores the values asynchronously.
     */
    private SharedPreferences.Editor mSharedPreferencesEditor;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AdView mAdView;
    private Dialog mSplashScreen;
    /**
     * Index of the selected tab. It stays null until onTabSelected first runs, and showTabIcon
     * compares tab positions against it.
     */
    private Integer mCurrentTabPosition;
    /**
     * True while the muted icon is shown. It sets the direction of the next toggle, so it must
     * always match the image on mImgViewMute.
     */
    private boolean mMuteImage;
    private ImageView mImgViewMute;
    private Gson mGson;
    /**
     * Maps each messenger name to its field map from JsonUtility; recreateFragments drops any
     * saved title that is not a key here.
     */
    private LinkedHashMap<String, LinkedTreeMap<String, String>> mJsonMap;

    /**
     * The single pending receiver for a picked file, shared by the photo picker and the document
     * picker. It is cleared after delivery, so one pick reaches one caller exactly once.
     */
    private PickFileCallback mPickFileCallback;

    // Registers a photo picker activity launcher in single-select mode.
    ActivityResultLauncher<PickVisualMediaRequest> pickMedia =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
                // The uri is null when the user leaves the picker without choosing. If the
                // callback throws, the exception is only logged, and the callback is not cleared
                // because the clearing line is skipped.
                try {
                    if (mPickFileCallback != null) {
                        mPickFileCallback.onFilePicked(uri);
                        mPickFileCallback = null;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "pick media: ", e);
                }

            });

    /**
     * Static, so it lasts for the process rather than for the activity instance. The first
     * qualifying onResume opens the home screen once, and later instances skip that unless the
     * state is MINIMIZED.
     */
    private static boolean homeOpened;
    private static long BACK_PRESSED;
    /**
     * Set by downloadFile so that the resume after the permission dialog does not redirect to
     * home; onResume clears it when it uses it.
     */
    private static boolean downloadingFile;

    /**
     * Static state shared by every instance in the process: FROM_FLUTTER while a messenger is
     * shown on request, MINIMIZED after onStop has left that state, and DEFAULT before either has
     * happened.
     */
    private static ActivityStackState activityStackState = ActivityStackState.DEFAULT;
    /*
     * To track the start of a touch
     */

    private long startClickTime;
    /**
     * Runs the hourly JS refresh chain on the UI thread; onDestroy removes its pending callbacks.
     */
    private final android.os.Handler mJSRefreshHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        setContentView(R.layout.multimessenger_activity_main);
        // The splash dialog is only built here. The app open manager gets it in onResume, and
        // onDestroy dismisses it so its window does not outlive the activity.
        mSplashScreen = new Dialog(MainActivity.this, android.R.style.Theme_Material);
        //setup splash: remove title
        mSplashScreen.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSplashScreen.setContentView(R.layout.multimessenger_splash);
        mSplashScreen.setCancelable(true);
        // Marks the next onResume as the first one after creation; onResume passes the flag to
        // openSplashScreen and then resets it to false.
        onCreateRunned = true;

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // The preferences file is named after the app_name string. Changing that string would open
        // a different, empty file without the saved pages or password settings.
        mSharedPreferences = this.getSharedPreferences(
                getString(R.string.app_name), Context.MODE_PRIVATE);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Reads the country, not the language: a default locale of en_US stores us.
        mFirebaseAnalytics.setUserProperty(
                "language", Locale.getDefault().getCountry().toLowerCase());

        FloatingManager.getInstance().initializeFloating(this);
        TouchManager.getInstance().initializeTouch(this);

        // Users can buy in-app items (billing) or might have a promo code.
        userManager = UserManager.Companion.getInstance(this);
        // Registered under the key Activity. updatePrivilegeContent also runs on every onResume,
        // so the privilege views are rebuilt on both paths.
        userManager.setOnEventListener("Activity", new UserUpdatesListener() {
            @Override
            public void onUserUpdate() {
                // After user bought something or removed item, user privileges updated.
                // Show Remove-Ad Item (or hide if exists)
                updatePrivilegeContent();
            }
        });

        // Init login / billing
        try {
            // Billing failures are printed and ignored, so the activity still starts.
            BillingManager.getInstance(this).initializeBilling(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Advert Banner from Provider A
        mAdView = findViewById(R.id.adView);
        // Same logic as BannerAdListener, written inline so it reaches the fields directly. A
        // successful load records mBannerLoaded and calls showAdBanner unless the user is ad-free;
        // a failure only records false.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                // Code to be executed when an ad request fails.
                mBannerLoaded = false;
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                mBannerLoaded = true;
                // Check if user has bought _remove ads_-item or is promoUser (we can block ads in GUI)
                Boolean isAdFree = userManager.getAdFree().getValue();
                if (!isAdFree) {
                    showAdBanner();
                }
            }
        });

        // check when keyboard opens than close banner
        final View activityRootView = findViewById(R.id.main_layout);
        // Runs after every layout pass, so the work here must stay cheap. The gap between root and
        // content height grows while the soft keyboard takes space. Example: with a 2000 px root,
        // a 1300 px content view and a density of 3, the 700 px gap exceeds dpToPx(200) of 600 px,
        // so the banner is hidden.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                // Determine if Keyboard is visible (based on ratio/pixels)
                if (heightDiff > BaseUtility.dpToPx(MainActivity.this, 200)) {
                    // Keyboard is visible - collapse banner
                    hideAdBanner();
                } else {
                    // Check if user has bought _remove ads_-item or is promoUser (we can block ads in GUI)
                    Boolean isAdFree = userManager.getAdFree().getValue();
                    if (!isAdFree) {
                        showAdBanner();
                    }

                    // This listener only ever makes the tab container visible; it never hides it.
                    findViewById(R.id.tabLinearContainer).setVisibility(View.VISIBLE);
                }
            }
        });

        // Read the messengers
        JsonUtility jsonUtility = new JsonUtility(this);
        // Read before recreateFragments below, which looks up each saved title in this map.
        mJsonMap = jsonUtility.getMessenger();

        mSharedPreferencesEditor = mSharedPreferences.edit();
        // One Gson instance serves both the restore below and every save of the page lists.
        mGson = new Gson();

        // Rate Tracking action
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(1)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int i) {
                        Log.d(MainActivity.class.getName(), Integer.toString(i));
                        // Every other button, such as the neutral one, is logged as "later".
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("alert_rate_start_ok", null);
                        } else if (i == DialogInterface.BUTTON_NEGATIVE) {
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("alert_rate_start_cancel", null);
                        } else {
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("alert_rate_start_later", null);
                        }
                    }
                })
                .monitor();

        // Create channel to show notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API level O. Creating a channel whose id already exists
            // does not add a second one, so this block can run on every create.
            NotificationChannel channelMessage = new NotificationChannel(
                    getString(R.string.MULTIMESSENGER_notificationchannel_message_id),
                    getString(R.string.MULTIMESSENGER_notificationchannel_message_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(channelMessage);

            // High importance allows heads-up display, and removing the sound below keeps the
            // channel silent.
            NotificationChannel channelCall = new NotificationChannel(
                    getString(R.string.MULTIMESSENGER_notificationchannel_standout_id),
                    getString(R.string.MULTIMESSENGER_notificationchannel_standout_name),
                    NotificationManager.IMPORTANCE_HIGH);
            // Silent channel
            channelCall.setSound(null, null);
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(channelCall);

            NotificationChannel channelNews = new NotificationChannel(
                    getString(R.string.MULTIMESSENGER_notificationchannel_news_id),
                    getString(R.string.MULTIMESSENGER_notificationchannel_news_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(channelNews);
        }

        // Today's day of month is stored on every create, so the hourly check refreshes the JS
        // only once the date moves past this day. Only the day number is kept, so the 14th of one
        // month equals the 14th of the next.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        mSharedPreferencesEditor.putInt("saved_day", day);
        mSharedPreferencesEditor.apply();

        // The first check runs one hour from now, not immediately.
        checkJSRefresh();

        // Get the ViewPager and set its PagerAdapter so that it can display items
        mTabLayout = findViewById(R.id.tabLayoutMessenger);
        mViewPager = findViewById(R.id.pager);
        mPagerAdapter = new SectionPagerAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(mPagerAdapter);
        // Keep up to 10 pages alive offscreen
        mViewPager.setOffscreenPageLimit(10);
        // Do not allow swiping
        mViewPager.setUserInputEnabled(false);

        // The callback computes a title but does not put it on the tab; each tab's label comes
        // from the custom view that showTabIcon sets.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(mTabLayout, mViewPager, (tab, position) -> {
            mPagerAdapter.getPageTitle(position);
        });
        tabLayoutMediator.attach();

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Stored before showTabIcon runs below, because showTabIcon compares tab positions
                // against this field to decide whether the highlight applies.
                mCurrentTabPosition = tab.getPosition();
                Log.d(TAG, "onTabSelected: " + mCurrentTabPosition);
                MessengerFragment fragmentNew = ((MessengerFragment) mPagerAdapter.getItem(tab.getPosition()));
                NotificationManager notificationManager = (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancels every notification of the app, not only those of the selected messenger.
                notificationManager.cancelAll();
                // Set Icon-Status for new selected Messenger
                MessengerManager.getInstance().setPageHighlighted(mCurrentTabPosition, false);
                // The icon is refreshed after the highlight is cleared, so the selected tab loses
                // its highlighted drawable.
                showTabIcon(mPagerAdapter.getPageTitle(mCurrentTabPosition).toString());

                mFirebaseAnalytics.setCurrentScreen(MainActivity.this, mPagerAdapter.getPageTitle(mCurrentTabPosition).toString(), null);

                // Only the selected page may take focus
                List<Fragment> pages = MessengerManager.getInstance().getPages();
                // Order matters: every page is blocked first and only then is the new page opened
                // up. Reversing the steps would leave the selected page blocked too. Pages whose
                // layout is still null have no views yet and are skipped.
                for (int i = 0; i < pages.size(); i++) {
                    MessengerFragment fragment = (MessengerFragment) pages.get(i);
                    if (fragment.getLayout() != null) {
                        fragment.getLayout().setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    }

                }
                if (fragmentNew.getLayout() != null) {
                    fragmentNew.getLayout().setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }

                // Runs for every messenger except the one whose lowercased title equals the
                // MULTIMESSENGER_whatsapp_name string; a null title skips the call.
                if (MessengerManager.getInstance().getPageTitle(mCurrentTabPosition) != null
                        && !MessengerManager.getInstance().getPageTitle(mCurrentTabPosition).toString().toLowerCase().equals(getString(R.string.MULTIMESSENGER_whatsapp_name))) {

                    SharingManager.getInstance().whatsappNote(
                            MessengerManager.getInstance().getPageTitle(mCurrentTabPosition).toString());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // SharingManager gets the tab layout here. Its startSharing result and file chooser flag
        // later steer the redirect chain in onResume.
        SharingManager.getInstance().initializeSharing(this, mTabLayout);

        // Both values are read together because onSaveInstanceState wrote them together, so their
        // entries line up by index.
        String titles = mSharedPreferences.getString(CURRENT_PAGE_TITLES, null);
        String mutes = mSharedPreferences.getString(CURRENT_PAGE_MUTES, null);

        // Restore the pages saved before the app was killed
        if (MessengerManager.getInstance().getCount() < 1 && !TextUtils.isEmpty(titles)) {
            // Restoring runs only when MessengerManager holds no pages, as in a new process, and
            // saved titles exist. Gson needs these TypeToken types to build List<String> and
            // List<Boolean> instead of raw lists.
            Type ARRAYLIST_STRING = new TypeToken<ArrayList<String>>() {
            }.getType();
            Type ARRAYLIST_BOOLEAN = new TypeToken<ArrayList<Boolean>>() {
            }.getType();
            List<String> savedTitles = mGson.fromJson(titles, ARRAYLIST_STRING);
            List<Boolean> savedMutes = mGson.fromJson(mutes, ARRAYLIST_BOOLEAN);
            recreateFragments(savedTitles, savedMutes);
        }

        // Opens the billing page in the in-app link activity. setIgnoreFloating(true) is called
        // before leaving, because onPause runs FloatingManager.startStandoutIfEnabled next.
        findViewById(R.id.imgAdfree).setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this, LinkInternActivity.class);
            intent.putExtra("URL", BaseUtility.getServerURL(MainActivity.this) + BaseUtility.formatURL(MainActivity.this, getString(R.string.MULTIMESSENGER_billing_url)));
            FloatingManager.getInstance().setIgnoreFloating(true);
            startActivity(intent);
        });

        findViewById(R.id.imgSettings).setOnClickListener(view -> BaseUtility.openHomeActivity(MainActivity.this));

        // Reloads the start URL of the selected page; with no pages the button does nothing.
        findViewById(R.id.imgHome).setOnClickListener(view -> {
            if (MessengerManager.getInstance().getPages().size() > 0) {
                try {
                    MessengerFragment messengerFragment = (MessengerFragment) MessengerManager.getInstance().getPages().get(mCurrentTabPosition);
                    messengerFragment.getWebview().loadUrl(
                            messengerFragment.getUrl()
                    );
                    Toast.makeText(MainActivity.this, getString(R.string.MULTIMESSENGER_main_reload_home), Toast.LENGTH_SHORT).show();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    // A NullPointerException restarts the app: an alarm launches MainActivity
                    // again 100 ms later and the process exits at once. This happens, for example,
                    // while mCurrentTabPosition is still null or the page has no web view.
                    Intent mStartActivity = new Intent(MainActivity.this, MainActivity.class);
                    int mPendingIntentId = 123456;
                    // From API level S a PendingIntent must state its mutability, so
                    // FLAG_IMMUTABLE is added there. FLAG_CANCEL_CURRENT replaces any earlier
                    // pending intent with the same request code.
                    int pendingIntentFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT;
                    PendingIntent mPendingIntent = PendingIntent.getActivity(MainActivity.this, mPendingIntentId, mStartActivity, pendingIntentFlag);
                    AlarmManager mgr = (AlarmManager) MainActivity.this.getSystemService(Context.ALARM_SERVICE);
                    // RTC uses wall-clock time and does not wake the device; the restart is due
                    // 100 ms from now.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                    System.exit(0);
                }
            }
        });
        // Lock unless opened to show a messenger
        String action = getIntent().getAction();
        Log.d(TAG, "onCreate: action: " + action);
        // A launcher start carries ACTION_MAIN, so it takes the else branch and locks when a
        // password is stored. An intent without an action, or with ACTION_OPEN_MESSENGER, is not
        // locked here.
        if (action == null || action.equals(ACTION_OPEN_MESSENGER)) {
            activityStackState = ActivityStackState.FROM_FLUTTER;
        } else {
            lockIfPasswordSet();
        }

        Log.d(TAG, "onCreate: done");

        checkFullscreen();
    }


    /**
     * The default value 0 means no password is stored. Any other value locks through
     * PasswordManager, and onResume then asks for it while PasswordHelperKt.isLocked reports true.
     */
    void lockIfPasswordSet() {
        if (!mSharedPreferences.getString(
                getString(R.string.MULTIMESSENGER_shpref_password_value),
                "0")
                .equals("0")) {

            PasswordManager.Companion.getInstance().lock();
        }
    }

    /**
     * super is never called, so back never finishes this activity. It either opens the home screen
     * or, when the app launches in the messenger, does nothing.
     */
    @Override
    public void onBackPressed() {
        // Return to the home screen unless the app launches in the messenger
        if (!PreferenceUtil.getInstance(this).launchAppInMessenger()) {
            BaseUtility.openHomeActivity(this);
        }
    }

    /**
     * Runs before the process may be killed in the background. onCreate restores this JSON when
     * MessengerManager comes back empty.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Put current page titles & mutes in preferences to recreate the pages after the app was killed

        mSharedPreferencesEditor.putString(
                CURRENT_PAGE_TITLES,
                mGson.toJson(MessengerManager.getInstance().getPageTitles())
        );
        mSharedPreferencesEditor.putString(
                CURRENT_PAGE_MUTES,
                mGson.toJson(MessengerManager.getInstance().getPageMutes())
        );
        mSharedPreferencesEditor.apply();
    }

    // Check if landscape or portrait has changed: firebase analystics lanscape, portrait
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FirebaseAnalytics.getInstance(this).logEvent("landscape", null);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            FirebaseAnalytics.getInstance(this).logEvent("portrait", null);
        }
        renewAdBanner();
    }

    /**
     * The file chooser pauses this activity too, so floating is not started while the chooser is
     * open.
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause: sharing: isSharing: " + SharingManager.getInstance().isSharing() + ", isOnShowFileChooser: " + SharingManager.getInstance().isOnShowFileChooser());
        // Keep floating screen
        if (!SharingManager.getInstance().isOnShowFileChooser()) {
            FloatingManager.startStandoutIfEnabled(this);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Leaving while a messenger was shown on request locks the app and sets MINIMIZED, which
        // makes the next onResume redirect to home. A stop in any other state changes nothing.
        super.onStop();
        Log.d(TAG, "onStop: ");
        Log.d(TAG, "onStop: sharing: " + SharingManager.getInstance().isSharing());
        if (activityStackState == ActivityStackState.FROM_FLUTTER) {
            activityStackState = ActivityStackState.MINIMIZED;
            PasswordManager.Companion.getInstance().lock();
        }
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API level TIRAMISU, so below that
     * nothing is asked. Both callbacks are empty. The request runs on every onResume that gets
     * past the redirect and lock checks.
     */
    public void requestNotificationsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionActivity.DangerousAction action = new PermissionActivity.DangerousAction(
                    Manifest.permission.POST_NOTIFICATIONS,
                    R.string.MULTIMESSENGER_permission_denied,
                    R.string.MULTIMESSENGER_main_notifications_denied_message) {
                @Override
                public void onPermissionDenied() {
                }

                @Override
                public void onPermissionGranted() {

                }
            };
            performDangerousAction(action);
        }
    }

    @Override
    protected void onDestroy() {
        if (mSplashScreen != null) {
            mSplashScreen.dismiss();
        }
        // Removing all callbacks ends the hourly checkJSRefresh chain, which would otherwise keep
        // reposting and keep this activity referenced.
        mJSRefreshHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Read on every start, so a change made in settings shows when the user comes back.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
        // Show tabs for this activity
        findViewById(R.id.tabLinearContainer2).setVisibility(
                PreferenceUtil.getInstance(this).showMessengerTabs() ? View.VISIBLE : View.GONE
        );
    }

    private void showSystemToolbar() {
        try {
            Log.d(TAG, "showSystemToolbar: ");
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsControllerCompat windowInsetsController =
                        ViewCompat.getWindowInsetsController(getWindow().getDecorView());
                if (windowInsetsController == null) {
                    return;
                }
                windowInsetsController.show(WindowInsetsCompat.Type.navigationBars());

            }
        } catch (Exception e) {
            Log.e(TAG, "showSystemToolbar: ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void setFullscreen() {

        try {
            ActionBar actionBar = this.getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            // Hides bottom android nav bar if it exists
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Log.d(TAG, "setFullscreen: hide systemUiVisibility");
                WindowInsetsControllerCompat windowInsetsController =
                        ViewCompat.getWindowInsetsController(getWindow().getDecorView());
                // Configure the behavior of the hidden system bars.
                if (windowInsetsController == null) {
                    return;
                }
                windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars());
            } else {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                // Hide status and navigation bar
                                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Passes the page count and the first-after-create flag. The flag is reset right after, so
        // only the first resume after onCreate passes true.
        MyApplication.getAppOpenManager().openSplashScreen(
                mSplashScreen,
                mPagerAdapter.getItemCount(),
                onCreateRunned);
        onCreateRunned = false;


        // Errors are printed and ignored so the rest of onResume still runs.
        try {
            FrequencyHandling.handle(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        FloatingManager.resumeFloating();
        updatePrivilegeContent();

        List<String> pageTitles = MessengerManager.getInstance().getPageTitles();
        Intent intent = getIntent();

        // The extra names the page to select. It is removed at once, so a later resume with the
        // same intent does not select that page again. Example: with titles [A, B, C] and extra B,
        // indexOf gives 1 and tab 1 is selected; an unknown title gives -1, which the contains
        // check skips.
        String selectedTab = intent.getStringExtra(getString(R.string.MULTIMESSENGER_key_notification_intent));
        intent.removeExtra(getString(R.string.MULTIMESSENGER_key_notification_intent));
        if (!TextUtils.isEmpty(selectedTab)) {
            int selectedPageIndex = pageTitles.indexOf(selectedTab);
            if (pageTitles.contains(selectedTab)) {
                TabLayout.Tab selectedTabView = mTabLayout.getTabAt(selectedPageIndex);
                if (selectedTabView != null) {
                    selectedTabView.select();
                }
            }
        }

        mPagerAdapter.notifyDataSetChanged();

        boolean exitFromSettings = getIntent().getBooleanExtra("exit_from_settings", false);
        if (exitFromSettings) {
            // Both exit branches save the page lists as onSaveInstanceState does, since finishing
            // does not run that method. They then set floating to be ignored and finish.
            mSharedPreferencesEditor.putString(CURRENT_PAGE_TITLES, mGson.toJson(MessengerManager.getInstance().getPageTitles()));
            mSharedPreferencesEditor.putString(CURRENT_PAGE_MUTES, mGson.toJson(MessengerManager.getInstance().getPageMutes()));
            mSharedPreferencesEditor.apply();
            FloatingManager.getInstance().setIgnoreFloating(true);
            // finish() does not end this method, so either exit branch returns at once: nothing
            // after it may open Home again.
            finish();
            return;
        }

        boolean exitFromService = getIntent().getBooleanExtra("exit_from_service", false);
        if (exitFromService) {
            mSharedPreferencesEditor.putString(CURRENT_PAGE_TITLES, mGson.toJson(MessengerManager.getInstance().getPageTitles()));
            mSharedPreferencesEditor.putString(CURRENT_PAGE_MUTES, mGson.toJson(MessengerManager.getInstance().getPageMutes()));
            mSharedPreferencesEditor.apply();
            FloatingManager.getInstance().setIgnoreFloating(true);
            finish();
            return;
        }
        boolean hideIcon = getIntent().getBooleanExtra("hide_icon", false);
        // The question is asked only once: both answers store the question flag, and only yes
        // stores hide_icon as true.
        if (hideIcon && !mSharedPreferences.getBoolean(getString(R.string.MULTIMESSENGER_shpref_standout_hide_icon_question), false)) {
            new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Dialog_Alert)
                    .setMessage(getString(R.string.MULTIMESSENGER_settings_standout_icon_descripton) + "?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mSharedPreferencesEditor.putBoolean(
                                    getString(R.string.MULTIMESSENGER_shpref_standout_hide_icon),
                                    true);
                            mSharedPreferencesEditor.putBoolean(
                                    getString(R.string.MULTIMESSENGER_shpref_standout_hide_icon_question),
                                    true);
                            mSharedPreferencesEditor.apply();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mSharedPreferencesEditor.putBoolean(
                                    getString(R.string.MULTIMESSENGER_shpref_standout_hide_icon),
                                    false);
                            mSharedPreferencesEditor.putBoolean(
                                    getString(R.string.MULTIMESSENGER_shpref_standout_hide_icon_question),
                                    true);
                            mSharedPreferencesEditor.apply();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        }


        // init MUTE icon
        mImgViewMute = findViewById(R.id.imgMute);
        // With no pages the loop does not run, so the muted icon is shown and mMuteImage is true.
        boolean anyPageUnmuted = false;
        for (int i = 0; i < MessengerManager.getInstance().getPageMutes().size(); i++) {
            if (!MessengerManager.getInstance().getPageMute(i)) {
                anyPageUnmuted = true;
            }
        }

        // Show LOUD icon if any messenger is unmuted
        if (anyPageUnmuted) {
            mImgViewMute.setImageResource(R.drawable.multimessenger_baseline_volume_up_white_24);
            mMuteImage = false;
        } else {
            mImgViewMute.setImageResource(R.drawable.multimessenger_baseline_volume_off_white_24);
            mMuteImage = true;
        }
        // Handle Mute-state change
        mImgViewMute.setOnClickListener(view -> {
            // The listener is set again on every resume and replaces the last one. One tap puts
            // every page into the state opposite the icon: with mutes [false, true] and the loud
            // icon shown, both become true. Adapter titles are used by index, so the adapter and
            // MessengerManager must list pages in the same order.
            if (MessengerManager.getInstance().getPages().size() > 0) {
                List<Boolean> mutes = MessengerManager.getInstance().getPageMutes();
                // Switch unmuted to muted
                if (!mMuteImage) {
                    for (int i = 0; i < mutes.size(); i++) {
                        MessengerManager.getInstance().setPageMute(i, true);
                        // Change Icon
                        showTabIcon(mPagerAdapter.getPageTitle(i).toString());
                    }
                    Toast.makeText(getBaseContext(),
                            getString(R.string.MULTIMESSENGER_mute_on),
                            Toast.LENGTH_SHORT).show();
                    mImgViewMute.setImageResource(R.drawable.multimessenger_baseline_volume_off_white_24);

                    mMuteImage = true;

                } else {
                    // Switch muted to unmuted
                    for (int i = 0; i < mutes.size(); i++) {
                        MessengerManager.getInstance().setPageMute(i, false);
                        // Change Icon
                        showTabIcon(mPagerAdapter.getPageTitle(i).toString());
                    }
                    Toast.makeText(getBaseContext(),
                            getString(R.string.MULTIMESSENGER_mute_off),
                            Toast.LENGTH_SHORT).show();
                    mImgViewMute.setImageResource(R.drawable.multimessenger_baseline_volume_up_white_24);
                    mMuteImage = false;
                }
            }
        });
        // check portrait / landscape : FIREBASE Analystics
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Any orientation other than landscape, including undefined, is logged as portrait
            // here. onConfigurationChanged, by contrast, logs only the two known orientations.
            FirebaseAnalytics.getInstance(this).logEvent("landscape", null);
        } else {
            FirebaseAnalytics.getInstance(this).logEvent("portrait", null);
        }

        // The checks run only when the second fetch succeeds; a failed fetch skips all of them.
        // fetch does not activate anything, so the getters below read the values that
        // fetchAndActivate activated. The 3600 is the minimum age in seconds before cached values
        // are fetched again.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                mFirebaseRemoteConfig.fetch(3600)    // 3600 = 1 Hour
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    // Kill-switch any user. Show dialog and redirect
                                    if (mFirebaseRemoteConfig.getBoolean("KILLSWITCH")) {
                                        // The kill switch and the update check are independent, so
                                        // both redirects can show in one pass.
                                        BaseUtility.redirect(
                                                getString(R.string.MULTIMESSENGER_killswitch_title),
                                                getString(R.string.MULTIMESSENGER_killswitch_descripton),
                                                mFirebaseRemoteConfig.getString("KILLSWITCH_URL"),
                                                MainActivity.this);
                                    }
                                    // Test if installed app is up to date
                                    if (mFirebaseRemoteConfig.getBoolean("UPDATESWITCH")) {
                                        try {
                                            PackageManager manager = getPackageManager();
                                            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                                            // versionCode is the deprecated int form of the app
                                            // version. Example: with 41 installed and a remote
                                            // value of 42, the update redirect shows. A remote
                                            // value that is not an integer throws
                                            // NumberFormatException, which the catch prints, and
                                            // the check is skipped.
                                            int version = info.versionCode;
                                            if (version < Integer.parseInt(mFirebaseRemoteConfig.getString("UPDATESWITCH_CURRENT_VERSION"))) {
                                                BaseUtility.redirect(
                                                        getString(R.string.MULTIMESSENGER_updateswitch_title),
                                                        getString(R.string.MULTIMESSENGER_updateswitch_descripton),
                                                        getString(R.string.MULTIMESSENGER_updateswitch_url),
                                                        MainActivity.this);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Show intern ad once the click count exceeds the configured limit
                                    int internAdClickLimit = (int) mFirebaseRemoteConfig.getLong("COUNT_INTERN_AD");
                                    if (internAdClickLimit < mSharedPreferences.getInt(getString(R.string.MULTIMESSENGER_shpref_click_count), 0)) {
                                        String adURL = mFirebaseRemoteConfig.getString("INTERN_AD");
                                        if (!adURL.isEmpty()) {
                                            BaseUtility.internAd(adURL, MainActivity.this, mSharedPreferences);
                                        }
                                    }
                                    // BANNER: the ad-free state is read, the banner itself is not shown here
                                    boolean showBanner = mFirebaseRemoteConfig.getBoolean("AD_BANNER");
                                    if (showBanner) {
                                        // Maybe user bought pro privilege
                                        UserManager um = UserManager.Companion.getInstance(MainActivity.this);
                                        boolean isAdFree = um.getAdFree().getValue();
                                    } else {
                                        mAdView.setVisibility(View.GONE);
                                    }

                                }
                            }
                        });
            }
        });

        // The icon is shown only when the password switch is on and a value other than 0 is
        // stored. With the switch on but no stored value, its visibility is left as it was.
        ImageView imgPassword = findViewById(R.id.imgPassword);
        if (mSharedPreferences.getBoolean(getString(R.string.MULTIMESSENGER_shpref_password), false)) {
            if (!mSharedPreferences.getString(getString(R.string.MULTIMESSENGER_shpref_password_value), "0").equals("0")) {
                imgPassword.setVisibility(View.VISIBLE);
            }
        } else {
            imgPassword.setVisibility(View.GONE);
        }
        imgPassword.setOnClickListener(view -> {
            Intent intentInputPassword = new Intent(getApplicationContext(), InputPasswordActivity.class);
            startActivity(intentInputPassword);
        });

        // The reload extra is removed before use, so it applies to one resume only; every page
        // then loads its start URL again.
        boolean reload = intent.getBooleanExtra("reload", false);
        intent.removeExtra("reload");
        if (reload) {
            List<Fragment> pages = MessengerManager.getInstance().getPages();
            for (int i = 0; i < pages.size(); i++) {
                MessengerFragment fragment = (MessengerFragment) pages.get(i);
                fragment.getWebview().loadUrl(fragment.getUrl());
            }
        }

        // canDrawOverlays exists from API level M; the overlay state is logged on every resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                FirebaseAnalytics.getInstance(this).logEvent("status_floating_activate", null);
            } else {
                FirebaseAnalytics.getInstance(this).logEvent("status_floating_deactivate", null);
            }
        }


        Log.d(TAG, "onResume: action: " + getIntent().getAction() + ", onShowFileChooser: " + SharingManager.getInstance().isOnShowFileChooser());
        Log.d(TAG, "onResume: " + activityStackState.name());
        Log.d(TAG, "onResume: isLocked: " + PasswordManager.Companion.getInstance().isLocked());
        Log.d(TAG, "onResume: sharing: " + SharingManager.getInstance().isSharing());
        // The first matching case wins, and each flag it consumes is reset, so the redirect is
        // skipped only once. A share in progress, a finished download, a closed file chooser or a
        // returning activity result keep the user on the current page. Otherwise home opens if it
        // has not opened yet in this process, or if the app was minimized from a messenger. The
        // exception is an app that launches in the messenger and has pages.
        if (SharingManager.getInstance().startSharing()) {
            Log.d(TAG, "onResume: start sharing");
        } else if (downloadingFile) {
            Log.d(TAG, "onResume: downloading file");
            downloadingFile = false;
        } else if (SharingManager.getInstance().isOnShowFileChooser()) {
            SharingManager.getInstance().setShowFileChooser(false);
            Log.d(TAG, "onResume: onShowFileChooser -> SKIP redirect to flutter");
        } else if (activityForResultLaunched) {
            Log.d(TAG, "onResume: coming from activityForResult");
            activityForResultLaunched = false;
        } else if (!homeOpened || activityStackState == ActivityStackState.MINIMIZED) {
            if (PreferenceUtil.getInstance(this).launchAppInMessenger() && MessengerManager.getInstance().getPages().size() != 0) {
                // do not open home
            } else {
                homeOpened = true;
                // Returning here skips the lock check, the permission request and the tab refresh
                // below.
                BaseUtility.openHomeActivity(this);
                return;
            }
        }

        // While locked, the pattern is asked for before anything shows. Its result skips the
        // redirect above and brings back FROM_FLUTTER, which the stop on the way there turned
        // into MINIMIZED.
        if (PasswordHelperKt.isLocked(this)) {
            // Floating is set to be ignored before the password screen starts, because leaving for
            // that screen pauses this activity.
            FloatingManager.getInstance().setIgnoreFloating(true);
            startActivityForResult(new Intent(this, InputPasswordActivity.class), INPUT_PASSWORD);
            return;
        }

        requestNotificationsPermission();
        checkFullscreen();

        // The tab change is applied before the icons are refreshed, because its
        // notifyDataSetChanged rebuilds every tab without its icon. It is cleared so it happens
        // only once.
        if (targetMessengerName != null) {
            Log.d(TAG, "onResume: change TAB");
            changeTab(targetMessengerName);
            targetMessengerName = null;
        }
        // Every tab gets a fresh icon view, so highlight and mute changes made while the activity
        // was away show up.
        int pages = mPagerAdapter.getItemCount();
        for (int i = 0; i < pages; ++i) {
            String pageTitle = mPagerAdapter.getPageTitle(i).toString();
            showTabIcon(pageTitle);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.d(TAG, "onNewIntent: action: " + intent.getAction());
        // setIntent makes the following onResume read this intent's extras instead of the first
        // intent's. A null action returns early and leaves targetMessengerName unchanged.
        setIntent(intent);
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION_OPEN_MESSENGER:
                // The tab changes now and, since targetMessengerName is kept, again in onResume
                // after its adapter refresh.
                targetMessengerName = intent.getStringExtra(EXTRA_MESSENGER_NAME);
                changeTab(targetMessengerName);
                break;
        }
    }

    /**
     * A null title returns without changing any state. Any other title sets FROM_FLUTTER first,
     * even an empty one or one that names no page. setCurrentItem moves without smooth scrolling,
     * and selecting the tab keeps the strip in step with the pager. Example: with titles [A, B], C
     * gives index -1 and nothing moves.
     */
    void changeTab(String title) {
        if (title == null) {
            return;
        }
        activityStackState = ActivityStackState.FROM_FLUTTER;
        mPagerAdapter.notifyDataSetChanged();
        List<String> pageTitles = MessengerManager.getInstance().getPageTitles();

        if (!TextUtils.isEmpty(title)) {
            int selectedPageIndex = pageTitles.indexOf(title);
            Log.d(TAG, "changeTab: change to index " + selectedPageIndex + " , size: " + pageTitles.size());
            if (selectedPageIndex == -1) {
                return;
            }

            mViewPager.setCurrentItem(selectedPageIndex, false);
            TabLayout.Tab tab = mTabLayout.getTabAt(selectedPageIndex);
            if (tab != null) {
                tab.select();
            }
        }
    }

    private void checkFullscreen() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Set for every result, whether it is handled here or not, so the next onResume skips its
        // redirect once. A denied overlay permission leaves the preference unchanged.
        activityForResultLaunched = true;
        if (requestCode == FloatingManager.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (Settings.canDrawOverlays(this)) {
                // You have permission
                mSharedPreferencesEditor.putBoolean(getString(R.string.MULTIMESSENGER_shpref_standout), true);
                mSharedPreferencesEditor.apply();
            }
        } else if (requestCode == PICK_DOCUMENT_FILE) {
            // The intent is null when the user backs out, and the callback then gets null, as
            // from the photo picker. getData() may also be null.
            if (mPickFileCallback != null) {
                mPickFileCallback.onFilePicked(intent == null ? null : intent.getData());
                mPickFileCallback = null;
            }
        } else if (requestCode == INPUT_PASSWORD) {
            // Returning from the password screen restores FROM_FLUTTER, which onStop had turned
            // into MINIMIZED, so the next stop locks again.
            activityStackState = ActivityStackState.FROM_FLUTTER;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Times the press in wall-clock milliseconds from ACTION_DOWN to ACTION_UP. A press from t
        // to t+150 counts as a tap and goes to TouchManager with the ad-free state; a press of 250
        // ms is ignored. Other actions only pass through, and the event always reaches super so
        // views still receive it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startClickTime = Calendar.getInstance().getTimeInMillis();
                break;
            case MotionEvent.ACTION_UP:
                long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                if (clickDuration < MAX_CLICK_DURATION) {
                    TouchManager.getInstance()
                            .onTouch(userManager.getAdFree().getValue());
                }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Handler to billing updates
     */
    @Override
    public void onBillingClientSetupFinished(BillingManager billingManager) {
        // Get the state of registered subscriptions at startup
        userManager.updateUserPrivilege(billingManager,false);
    }

    /**
     * Handler to billing updates
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchases, BillingManager billingManager) {
        // Get the updated state of registered subscriptions
        userManager.updateUserPrivilege(billingManager,true);
    }

    private void updatePrivilegeContent() {
        // The banner stays hidden whatever the ad-free state is
        boolean isAdFree = (Boolean) userManager.getAdFree().getValue();
        hideAdBanner();
        // Show Logo with SPECIAL USERROLE
        boolean noAdWithPrivilege = BillingManager.getInstance(MainActivity.this).isPremiumUser() || userManager.isPromoUser();
        // This method only ever hides the ad-free button, for premium or promo users; it never
        // makes it visible again.
        if (noAdWithPrivilege) {
            findViewById(R.id.imgAdfree).setVisibility(View.GONE);
        }
    }

    /*
     * Ask user if activate standout.
     */
    public void checkOverlayPermission() {
        // Four conditions must all hold: API level M or higher, no overlay permission yet, no
        // earlier dialog in this instance, and a preference that still allows asking. The dialog
        // cannot be cancelled, so the user must answer. Yes opens the system overlay screen, whose
        // result onActivityResult stores; no stores the preference as false, so the dialog never
        // appears again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this) && mOverlayPermissionAsk) {
                if (mSharedPreferences.getBoolean(getString(R.string.MULTIMESSENGER_shpref_overlay_ask), true)) {
                    mOverlayPermissionAsk = false;

                    // Builds the subtitle, a blank line, and then three numbered steps, each on
                    // its own line.
                    String message = getString(R.string.MULTIMESSENGER_background_messages_subtitle)
                            + "\n\n" + "1. " + getString(R.string.MULTIMESSENGER_background_messages_step_1)
                            + "\n" + "2. " + getString(R.string.MULTIMESSENGER_background_messages_step_2)
                            + "\n" + "3. " + getString(R.string.MULTIMESSENGER_background_messages_step_3);
                    new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Dialog_Alert)
                            .setTitle(R.string.MULTIMESSENGER_background_messages_title)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    FirebaseAnalytics.getInstance(MainActivity.this).logEvent("alert_floating_activate_ok", null);
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                            Uri.parse("package:" + getPackageName()));
                                    startActivityForResult(intent, FloatingManager.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    FirebaseAnalytics.getInstance(MainActivity.this).logEvent("alert_floating_activate_cancel", null);
                                    // Do not ask again
                                    mSharedPreferencesEditor.putBoolean(getString(R.string.MULTIMESSENGER_shpref_overlay_ask), false);
                                    mSharedPreferencesEditor.apply();
                                }

                            })
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .show();
                    // Logged right after show(), which returns without waiting for an answer.
                    FirebaseAnalytics.getInstance(this).logEvent("alert_floating_activate", null);
                }
            }
        }
    }

    /**
     * Sets the tab icon of a page from its highlight and mute state.
     * A new custom view is inflated for each update.
     */
    public void showTabIcon(String pageTitle) {
        Log.d(TAG, "showTabIcon: " + pageTitle);
        // Posted with runOnUiThread because tab views may only change on the UI thread; when
        // already on that thread, the code runs at once. The drawable name is
        // multimessenger_ic_tab_ plus the lowercased image name plus a suffix. _highlighted is
        // added only for a highlighted page that is not the selected tab, then _mute for a muted
        // page. For image name Foo, highlighted, unselected and muted, this gives
        // multimessenger_ic_tab_foo_highlighted_mute.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<String> pageTitles = MessengerManager.getInstance().getPageTitles();
                int pagePos = pageTitles.indexOf(pageTitle);
                // The old custom view is removed before a new one is inflated for this update.
                mTabLayout.getTabAt(pagePos).setCustomView(null);
                int resId;
                if (!MessengerManager.getInstance().getPageHighlight(
                        pagePos)) {
                    // Messenger is not highlighted: plain image
                    if (MessengerManager.getInstance().getPageMute(pagePos)) {
                        resId = getResources().getIdentifier(
                                "multimessenger_ic_tab_" + MessengerManager.getInstance().getPageImageName(pagePos).toLowerCase() + "_mute",
                                "drawable",
                                getPackageName()
                        );
                    } else {
                        resId = getResources().getIdentifier(
                                "multimessenger_ic_tab_" + MessengerManager.getInstance().getPageImageName(pagePos).toLowerCase(),
                                "drawable",
                                getPackageName()
                        );
                    }
                } else {
                    // Messenger is highlighted: only show it on tabs that are not selected

                    if (mTabLayout.getTabAt(pagePos).getPosition() == mCurrentTabPosition) {
                        if (MessengerManager.getInstance().getPageMute(
                                pagePos)) {
                            resId = getResources().getIdentifier(
                                    "multimessenger_ic_tab_" + MessengerManager.getInstance().getPageImageName(pagePos).toLowerCase() + "_mute",
                                    "drawable",
                                    getPackageName()
                            );
                        } else {
                            resId = getResources().getIdentifier(
                                    "multimessenger_ic_tab_" + MessengerManager.getInstance().getPageImageName(pagePos).toLowerCase(),
                                    "drawable",
                                    getPackageName()
                            );
                        }

                    } else {
                        if (MessengerManager.getInstance().getPageMute(
                                pagePos)) {
                            resId = getResources().getIdentifier(
                                    "multimessenger_ic_tab_" + MessengerManager.getInstance().getPageImageName(pagePos).toLowerCase() + "_highlighted_mute",
                                    "drawable",
                                    getPackageName()
                            );
                        } else {
                            resId = getResources().getIdentifier(
                                    "multimessenger_ic_tab_" + MessengerManager.getInstance().getPageImageName(pagePos).toLowerCase() + "_highlighted",
                                    "drawable",
                                    getPackageName()
                            );
                        }

                    }

                }

                // getIdentifier returns 0 when no drawable has that name, and
                // setBackgroundResource(0) then leaves the icon without a background.
                View customTab = getLayoutInflater().inflate(R.layout.multimessenger_customtab, null, false);
                customTab.findViewById(R.id.icon).setBackgroundResource(resId);
                TextView tv = customTab.findViewById(R.id.title_tab);
                tv.setText(pageTitle);
                mTabLayout.getTabAt(pagePos).setCustomView(customTab);
                // Clearing the tab text leaves the custom view's title as the only label.
                mTabLayout.getTabAt(pagePos).setText("");
            }
        });

    }

    /**
     * Gives callers the WebviewManager singleton through the activity.
     */
    public WebviewManager getWebviewManager() {
        return WebviewManager.getInstance();
    }

    /**
     * Recreates fragments for messengers already installed before.
     */
    public void recreateFragments(List<String> pageTitles, List<Boolean> pageMutes) {
        // An empty list does nothing. A saved title missing from mJsonMap is dropped together with
        // its mute flag, so the five lists stay aligned. Example: titles [A, X, B] with mutes
        // [false, true, true] and X unknown give pages A and B with mutes [false, true]. pageMutes
        // must be at least as long as pageTitles. Highlights start false, and all five lists
        // replace MessengerManager's before the adapter is refreshed.
        if (pageTitles.size() > 0) {
            List<Fragment> fragments = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            List<String> imageNames = new ArrayList<>();
            List<Boolean> highlights = new ArrayList<>();
            List<Boolean> mutes = new ArrayList<>();

            for (int i = 0; i < pageTitles.size(); i++) {
                String pageName = pageTitles.get(i);
                Boolean isMuted = pageMutes.get(i);
                if (mJsonMap.containsKey(pageName)) {
                    MessengerFragment messengerFragment = new MessengerFragment();
                    Bundle args = new Bundle();
                    LinkedTreeMap<String, String> hashmap = mJsonMap.get(pageName);
                    // The field map and the name go to the fragment as arguments under the keys
                    // hashmap and name.
                    args.putSerializable("hashmap", hashmap);
                    args.putString("name", pageName);

                    messengerFragment.setArguments(args);
                    fragments.add(messengerFragment);
                    titles.add(pageName);
                    // The image name comes from the field named by MULTIMESSENGER_field_image, and
                    // showTabIcon builds the drawable names from it.
                    imageNames.add(hashmap.get(getString(R.string.MULTIMESSENGER_field_image)));
                    highlights.add(false);
                    mutes.add(isMuted);
                }
            }

            MessengerManager.getInstance().setPages(fragments);
            MessengerManager.getInstance().setPageTitles(titles);
            MessengerManager.getInstance().setPageImageNames(imageNames);
            MessengerManager.getInstance().setPageHighlights(highlights);
            MessengerManager.getInstance().setPageMutes(mutes);
            mPagerAdapter.notifyDataSetChanged();
        }
    }


    /**
     * content and mimeType must be non-null, since both are read before any check. downloadingFile
     * is set first so the resume after a permission dialog stays on the page. From API level
     * TIRAMISU the permission follows the mime type by substring: image/png asks for
     * READ_MEDIA_IMAGES and video/mp4 for READ_MEDIA_VIDEO. Before that level,
     * WRITE_EXTERNAL_STORAGE is asked. Where a permission is asked, the file is saved only if it
     * is granted; a denial does nothing.
     */
    public void downloadFile(String content, String mimeType, String link) {
        Log.d(TAG, "downloadFile: " + content.length() + ", " + "link: " + link + ", mimeType: " + mimeType);
        downloadingFile = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String permission = "";
            if (mimeType.contains("image"))
                permission = Manifest.permission.READ_MEDIA_IMAGES;
            else if (mimeType.contains("video"))
                permission = Manifest.permission.READ_MEDIA_VIDEO;
            else if (mimeType.contains("audio"))
                permission = Manifest.permission.READ_MEDIA_AUDIO;
            else {
                // others
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Types other than image, video and audio need no media permission, so
                        // application/pdf, for example, is saved at once on the UI thread.
                        BaseUtility.saveFileWithPermission(MainActivity.this, content, mimeType, link);
                    }
                });
            }
            // An empty string marks the case already saved above, which needs no request.
            if (!permission.equals("")) {
                PermissionActivity.DangerousAction action = new PermissionActivity.DangerousAction(
                        permission,
                        R.string.MULTIMESSENGER_main_permission_denied_title,
                        R.string.MULTIMESSENGER_main_write_external_denied_message) {
                    @Override
                    public void onPermissionDenied() {
                    }

                    @Override
                    public void onPermissionGranted() {
                        BaseUtility.saveFileWithPermission(MainActivity.this, content, mimeType, link);
                    }
                };
                performDangerousAction(action);
            }
        } else {
            PermissionActivity.DangerousAction action = new PermissionActivity.DangerousAction(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    R.string.MULTIMESSENGER_main_permission_denied_title,
                    R.string.MULTIMESSENGER_main_write_external_denied_message) {
                @Override
                public void onPermissionDenied() {
                }

                @Override
                public void onPermissionGranted() {
                    BaseUtility.saveFileWithPermission(MainActivity.this, content, mimeType, link);
                }
            };
            performDangerousAction(action);
        }

    }

    /**
     * Asks for camera, audio and storage in a single request; both callbacks only log.
     */
    @Deprecated
    public void grantFileAccess() {
        Log.d(TAG, "grantFileAccess: ");
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionActivity.DangerousAction action = new PermissionActivity.DangerousAction(
                permissions,
                R.string.MULTIMESSENGER_main_permission_denied_title,
                R.string.MULTIMESSENGER_main_write_external_denied_message) {
            @Override
            public void onPermissionGranted() {
                Log.d(TAG, "onPermissionGranted: ");
                // permission granted
            }

            @Override
            public void onPermissionDenied() {
                Log.d(TAG, "onPermissionDenied: ");
                // permission denied
            }
        };
        performDangerousAction(action);
    }


    /**
     * Asks for RECORD_AUDIO alone; nothing runs on either answer.
     */
    public void grantAudio() {
        PermissionActivity.DangerousAction action = new PermissionActivity.DangerousAction(
                Manifest.permission.RECORD_AUDIO,
                R.string.MULTIMESSENGER_main_permission_denied_title,
                R.string.MULTIMESSENGER_main_permission_denied_title) {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied() {
            }
        };
        performDangerousAction(action);
    }

    /**
     * Asks for CAMERA together with RECORD_AUDIO; neither answer triggers any action.
     */
    public void grantCamera() {

        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        PermissionActivity.DangerousAction action = new PermissionActivity.DangerousAction(
                permissions,
                R.string.MULTIMESSENGER_main_permission_denied_title,
                R.string.MULTIMESSENGER_main_permission_denied_title) {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied() {
            }
        };
        performDangerousAction(action);
    }

    /*
     * Checks every hour whether the day changed and then refreshes the JS of all pages.
     */
    private void checkJSRefresh() {
        // The handler is bound to the main looper. Each run reposts itself, so every call to this
        // method starts its own hourly chain; onDestroy removes it.
        mJSRefreshHandler.postDelayed(new Runnable() {
            public void run() {
                // Refresh JS when the day has changed
                int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                int savedDayOfMonth = mSharedPreferences.getInt("saved_day", 0);
                if (dayOfMonth != savedDayOfMonth) {
                    // The refresh needs a network. While offline, saved_day keeps its old value,
                    // so the next hourly run tries again. Example: for an activity created on the
                    // 14th, the first run after midnight sees 15, refreshes every page's JS and
                    // stores 15.
                    if (BaseUtility.isNetworkAvailable(MainActivity.this)) {
                        // Load JS-bridge again
                        List<Fragment> pages = MessengerManager.getInstance().getPages();
                        for (int i = 0; i < pages.size(); i++) {
                            ((MessengerFragment) pages.get(i)).refreshJS();
                        }
                        mSharedPreferencesEditor.putInt("saved_day", dayOfMonth).apply();
                    }
                }
                // Check again in 1h == 3600sec
                checkJSRefresh();
            }
        }, 3600000);  //the delay time in milliseconds
    }

    //Triggers the document picker
    public void openDocumentPicker() {
        // CATEGORY_OPENABLE limits the choice to documents that can be opened as a stream. The
        // result arrives in onActivityResult under PICK_DOCUMENT_FILE and goes to the callback set
        // through setPickMediaCallback, so set that callback before calling this.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*"); //must set type
        startActivityForResult(intent, PICK_DOCUMENT_FILE);
    }

    /**
     * GONE also frees the banner's space in the layout.
     */
    private void hideAdBanner() {
        // Hide A
        mAdView.setVisibility(View.GONE);
    }

    final void showAdBanner() {
    }

    private void renewAdBanner() {
    }

    /**
     * Callers set a callback with setPickMediaCallback and then launch this; the result reaches
     * that callback once.
     */
    public ActivityResultLauncher<PickVisualMediaRequest> getPickMedia() {
        return pickMedia;
    }

    /**
     * Replaces any pending callback, so only the latest caller of either picker receives a result.
     */
    public void setPickMediaCallback(PickFileCallback callback) {
        this.mPickFileCallback = callback;
    }

    /**
     * Overload without arguments that returns the app_name preferences file this activity uses
     * throughout.
     */
    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }


    /**
     * Receives the picked uri, or null when the picker returned nothing.
     */
    public interface PickFileCallback {
        void onFilePicked(Uri uri);
    }

    /**
     * Transitions: onCreate or changeTab set FROM_FLUTTER, onStop turns FROM_FLUTTER into
     * MINIMIZED and locks, and the password result sets FROM_FLUTTER again.
     */
    enum ActivityStackState {
        /**
         * The value for a new process, before any messenger has been opened on request.
         */
        DEFAULT,
        /**
         * A messenger is shown on request; the next stop locks the app.
         */
        FROM_FLUTTER,
        /**
         * The app was left while in FROM_FLUTTER; the next onResume redirects to home.
         */
        MINIMIZED
    }
}
