/*
 * Shows an app open ad behind a splash dialog when the app returns to the foreground. The manager
 * registers for activity callbacks, to track the activity to show on, and for process ON_START,
 * which arms openSplashScreen for one run. openSplashScreen shows the dialog, schedules a close
 * button and calls showAdIfAvailable, which shows the loaded ad only on counted starts and
 * otherwise closes the splash. Loads report back through AdLoadCallback, and a new ad is fetched
 * after each one ends.
 */
package com.brarevex.manager;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.brarevex.R;
import com.brarevex.application.MyApplication;
import com.brarevex.utilitys.AdmobIds;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = "AppOpenManager";

    /**
     * Static, so every instance shares it; showAdIfAvailable will not start a second show while it
     * is set.
     */
    private static boolean isShowingAd = false;

    /**
     * Package-private so AdLoadCallback can store a loaded ad; null means none is ready, and it is
     * nulled again once an ad is dismissed or fails to show.
     */
    AppOpenAd                 appOpenAd = null;

    private final MyApplication mApplication;
    private final FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * showAdIfAvailable dereferences this, so an activity must have started and not yet been
     * destroyed.
     */
    private Activity                   currentActivity;
    private Dialog                     mSplashScreen;
    /**
     * Created only in openSplashScreen; until then closeSplashScreen does nothing, since both its
     * branches check it for null.
     */
    private Handler                    mSplashScreenHandler;
    private Boolean                    mStop   = false;
    /**
     * Set on process ON_START and cleared at the end of every non-fetch openSplashScreen call, so
     * the splash opens at most once per return to the foreground.
     */
    private Boolean                    mOnStart = false;

    public AppOpenManager(MyApplication myApplication, FirebaseRemoteConfig firebaseRemoteConfig) {
        this.mApplication = myApplication;
        // Activity callbacks keep currentActivity up to date, while the process lifecycle observer
        // drives onStart.
        myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        this.mFirebaseRemoteConfig = firebaseRemoteConfig;

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        mOnStart = true;
    }

    public void fetchAd() {
        // Returns before the load finishes; the callback later fills appOpenAd or closes the
        // splash.
        AppOpenAd.load(mApplication, AdmobIds.APP_OPEN, getAdRequest(), new AdLoadCallback(this));
    }

    private AdRequest getAdRequest() {
        AdRequest request = new AdRequest.Builder().build();
        return request;
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    /**
     * Utility method that checks if ad exists and can be shown.
     */
    public void showAdIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.");
            // In both end cases the callback frees the ad slot and fetches a replacement, so a
            // later start can have an ad ready.
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            AppOpenManager.this.appOpenAd = null;
                            isShowingAd = false;

                            fetchAd();

                            // A dismissed ad closes the splash at once, which also cancels the
                            // pending close-button reveal.
                            closeSplashScreen(true);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // The failed ad is dropped for a new one, and the splash closes as
                            // when no ad is shown.
                            AppOpenManager.this.appOpenAd = null;
                            fetchAd();
                            closeSplashScreen(false);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };

            // Ad-free users, or a false AD_INTERSTITIAL remote flag, get no ad; the splash just
            // closes after a delay.
            if (!UserManager.Companion.getInstance(this.mApplication).isAdfree() && mFirebaseRemoteConfig.getBoolean("AD_INTERSTITIAL")) {

                SharedPreferences sharedPref = currentActivity.getSharedPreferences(currentActivity.getString(R.string.app_name), Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = currentActivity.getSharedPreferences(currentActivity.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                // Counts this start; both getSharedPreferences calls return the same object and
                // apply() updates it in memory at once, so the getInt below reads the new value.
                editor.putInt(currentActivity.getResources().getString(R.string.MULTIMESSENGER_shpref_start_count), sharedPref.getInt(currentActivity.getString(R.string.MULTIMESSENGER_shpref_start_count), 0) + 1).apply();

                final Integer countAdNumber = (int) mFirebaseRemoteConfig.getLong("COUNT_AD_START_ADS");

                // An ad is due when count mod (N + 1) equals N, N being COUNT_AD_START_ADS; with N
                // = 2 the counts 2, 5, 8 match, so every third start shows one, and with N = 0
                // every start does.
                Integer adNumbers = mod(sharedPref.getInt(currentActivity.getString(R.string.MULTIMESSENGER_shpref_start_count), 0), countAdNumber + 1);
                if (adNumbers.equals(countAdNumber)) {
                    // Check if activity is not closed already
                    if (!mStop) {
                        // The callback must be set before show() so dismissal and failure reach
                        // this manager.
                        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                        appOpenAd.show(currentActivity);
                    }
                } else {
                    closeSplashScreen(false);
                }

            } else {
                closeSplashScreen(false);
            }

        } else {
            // Either an ad is already on screen or none is loaded; the splash closes after a delay
            // and a load starts for a later start.
            Log.d(LOG_TAG, "Can not show ad.");
            closeSplashScreen(false);

            fetchAd();
        }
    }

    // Modulo that always returns a non-negative result
    private int mod(int value, int divisor) {
        // Java's % keeps the dividend's sign: mod(-5, 3) computes -2 and returns 1.
        int result = value % divisor;
        return result < 0 ? result + divisor : result;
    }

    /**
     * true dismisses now and removes every pending runnable on the splash handler, the
     * close-button reveal included; false posts the same work to run one second later.
     */
    public void closeSplashScreen(Boolean immediately) {
        // Close loading dialog
        if (immediately) {
            if (mSplashScreenHandler != null && mSplashScreen != null) {
                mSplashScreen.dismiss();
                mSplashScreenHandler.removeCallbacksAndMessages(null);
            }
        } else {
            final Runnable closeDialogDelayedRunnable = new Runnable() {
                public void run() {
                    if (mSplashScreen != null && mSplashScreenHandler != null) {
                        mSplashScreen.dismiss();
                        mSplashScreenHandler.removeCallbacksAndMessages(null);
                    }
                }
            };

            if (mSplashScreenHandler != null) {
                mSplashScreenHandler.postDelayed(closeDialogDelayedRunnable, 1000);
            }
        }
    }

    /**
     * fetchOnly only starts a load; otherwise the dialog shows only when ON_START has fired since
     * the last call and adCount is positive.
     */
    public void openSplashScreen(Dialog splashScreen, Integer adCount, Boolean fetchOnly) {
        if (fetchOnly) {
            fetchAd();
        } else {
            mStop = false;

            // We open splash screen
            mSplashScreen = splashScreen;

            if (mOnStart) {
                if (adCount > 0) {
                    // We hide the close button and show all the time
                    Button buttonClose = mSplashScreen.findViewById(R.id.btn_close);
                    buttonClose.setVisibility(View.GONE);

                    mSplashScreen.show();
                    // Handler() binds to the calling thread's Looper, so this must run on a thread
                    // that has one, such as the main thread.
                    mSplashScreenHandler = new Handler();

                    final Runnable switchButtonRunnable = new Runnable() {
                        public void run() {
                            if (mSplashScreen != null) {
                                Button buttonClose = mSplashScreen.findViewById(R.id.btn_close);
                                buttonClose.setVisibility(View.VISIBLE);
                                buttonClose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // If Close button is clicked, then interrupt and close the loading dialog
                                        mStop = true;
                                        closeSplashScreen(true);
                                    }
                                });

                            }
                        }
                    };

                    // After 7.5 seconds the close button appears; pressing it sets mStop and
                    // closes the splash at once.
                    mSplashScreenHandler.postDelayed(switchButtonRunnable, 7500);

                    // If showAdIfAvailable throws, the splash closes as when no ad is shown.
                    try {
                        showAdIfAvailable();
                    } catch (Exception e) {
                        e.printStackTrace();
                        closeSplashScreen(false);
                    }

                }
            }

            // Cleared even when no splash was shown, so the next splash needs a fresh ON_START.
            mOnStart = false;
        }
    }

    /**
     * ActivityLifecycleCallback methods.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Both started and resumed update it, so it follows the foreground activity.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the current activity is forgotten: an older one may end after a newer one started.
        if (currentActivity == activity) {
            currentActivity = null;
        }

    }
}
