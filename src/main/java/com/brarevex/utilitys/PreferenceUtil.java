/*
 * Singleton around the default SharedPreferences that holds persisted flags for banner fullscreen,
 * app recommendations, messenger tabs and launching in a messenger, plus the last interstitial
 * time. Two values live only in static fields and reset when the process restarts: a random number
 * picked once per process, and whether the bottom banner was closed.
 */
package com.brarevex.utilitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Random;

public class PreferenceUtil {

    private static final String LAUNCH_APP_IN_MESSENGER = "launch_app_in_messenger";
    private static final String HIDE_APP_RECOMMENDATIONS = "hide_app_recommendations";
    private static final String BANNER_FULLSCREEN_ON = "banner_fullscreen_on";
    private static final String SHOW_MESSENGER_TABS ="show_messenger_tabs" ;
    private static final String TAG = "PreferenceUtil";
    private static final String LAST_INTERSTITIAL_AT = "last_interstitial_at";
    private static boolean BANNER_BOTTOM_CLOSED=false;
    private static PreferenceUtil sInstance;

    private final SharedPreferences mPreferences;
    private final SharedPreferences.Editor editor;

    private static int RANDOM_0_TO_100_NUMBER =-1;

    private PreferenceUtil(final Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor=mPreferences.edit();
    }

    /**
     * Keeps the application context, so the singleton holds no reference to an Activity. Later
     * calls ignore their context argument.
     */
    public static PreferenceUtil getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new PreferenceUtil(context.getApplicationContext());
        }

        return sInstance;
    }

    public int getRandom0To100Number() {
        // nextInt(100) yields 0 to 99, so -1 can mark "not yet chosen". The same number is then
        // returned for the rest of the process and is never saved.
        if(RANDOM_0_TO_100_NUMBER==-1) RANDOM_0_TO_100_NUMBER=new Random().nextInt(100);
        return RANDOM_0_TO_100_NUMBER;
    }

    public final void setBannerFullscreenOn(final boolean bannerFullscreenOn) {
        Log.d(TAG, "setBannerFullscreenOn: "+bannerFullscreenOn);
        final SharedPreferences.Editor editor =mPreferences.edit();
        editor.putBoolean(BANNER_FULLSCREEN_ON,bannerFullscreenOn);
        editor.apply();
    }

    public final boolean bannerFullscreenOn(){
        // Unlike the other flags, this one defaults to true until it is set.
        return mPreferences.getBoolean(BANNER_FULLSCREEN_ON,true);
    }

    public final void setHideAppRecommendations(final boolean hideAppRecommendations) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(HIDE_APP_RECOMMENDATIONS, hideAppRecommendations);
        editor.apply();
    }

    public final boolean hideAppRecommendations() {
        return mPreferences.getBoolean(HIDE_APP_RECOMMENDATIONS, false);
    }

    public final void setShowMessengerTabs(final boolean showMessengerTabs) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(SHOW_MESSENGER_TABS, showMessengerTabs);
        editor.apply();
    }

    public final boolean showMessengerTabs() {
        return mPreferences.getBoolean(SHOW_MESSENGER_TABS, false);
    }

    public final void setLaunchAppInMessenger(final boolean launchAppInMessenger) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(LAUNCH_APP_IN_MESSENGER, launchAppInMessenger);
        editor.apply();
    }

    public final boolean launchAppInMessenger() {
        return mPreferences.getBoolean(LAUNCH_APP_IN_MESSENGER, false);
    }

    public void setLastInterstitialAt(long time){
        // Uses the editor created in the constructor instead of a fresh one. apply writes to disk
        // in the background.
        editor.putLong(LAST_INTERSTITIAL_AT,time);
        editor.apply();
    }

    public long getLastInterstitialAt() {
        // Returns 0 when no interstitial time has ever been stored.
        return mPreferences.getLong(LAST_INTERSTITIAL_AT,0L);
    }

    public final boolean bannerBottomClosed() {
        return BANNER_BOTTOM_CLOSED;
    }

    public final void setBannerBottomClosed(boolean bannerBottomClosed) {
        // The field is static and not persisted, so all callers share it and it reverts to false
        // after a process restart.
        PreferenceUtil.BANNER_BOTTOM_CLOSED =bannerBottomClosed;
    }
}
