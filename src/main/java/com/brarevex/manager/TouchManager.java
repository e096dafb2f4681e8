/*
 * Counts user touches in shared preferences and uses those counts to decide when to show a rating
 * prompt, a one-time ad dialog and interstitial ads. Intervals come from Firebase Remote Config.
 * `initializeTouch` must run first: it stores the context, preferences and config, and preloads
 * one interstitial. Each `onTouch` first updates a daily tracking counter. It then bumps the total
 * count and tests it against `COUNT_RATE`, `COUNT_START_AD_INTERSTITIAL` or
 * `COUNT_AD_INTERSTITIAL`. Ads loaded by a later touch are only flagged, and the next non-generic
 * touch shows them through `showInterstitialAd`.
 */
package com.brarevex.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.brarevex.R;
import com.brarevex.activities.link.LinkInternActivity;
import com.brarevex.utilitys.AdmobIds;
import com.brarevex.utilitys.BaseUtility;

import hotchemi.android.rate.AppRate;

public class TouchManager {
    private static TouchManager sSoleInstance = new TouchManager();
    private Context mContext;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private SharedPreferences mSharedPreferences;
    /**
     * Set only when an ad loaded from `onTouch` arrives. It is cleared as soon as
     * `showInterstitialAd` acts on it.
     */
    private Boolean mShowInterstitial = false;

    /**
     * private constructor.
     */
    private TouchManager() {

    }

    /**
     * Overwritten by every load callback. The initial preload is what the "no" button of the first
     * ad dialog shows.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * The context is later cast to `Activity` for the rating dialog and for showing ads, so it has
     * to be an activity.
     */
    public void initializeTouch(Context mContext) {
        this.mContext = mContext;
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        mSharedPreferences = this.mContext.getSharedPreferences(this.mContext.getString(R.string.app_name), Context.MODE_PRIVATE);

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(mContext, AdmobIds.INTERSTITIAL,adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull  InterstitialAd ad) {
                        // This ad is stored but not flagged. It is shown only if the user declines
                        // the first ad dialog, never by `showInterstitialAd` on its own.
                        mInterstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull  LoadAdError loadAdError) {
                        // Handle the error
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * A `genericAction` of true counts the touch and may trigger the rating prompt, but skips all
     * ad handling.
     */
    public void onTouch(final Boolean genericAction) {
        // Runs before the total count is read, so the daily counter and the total both include
        // this touch.
        trackClicks();
        String click_key=  mContext.getResources().getString(R.string.MULTIMESSENGER_shpref_click_count);
        int clicks = mSharedPreferences.getInt(mContext.getString(R.string.MULTIMESSENGER_shpref_click_count),0);
        mSharedPreferences.edit().putInt(click_key, clicks + 1).commit();
        // The same pattern is used for every interval below: mod(n, k + 1) == k for the new count
        // n. For example, with `COUNT_RATE` 5 it fires at n = 5, 11, 17 and so on, which is every
        // sixth touch starting with the fifth.
        final Integer countRate = (int) mFirebaseRemoteConfig.getLong("COUNT_RATE");

        if (mod(clicks + 1,countRate + 1) == countRate) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
            mFirebaseAnalytics.logEvent("alert_rate_start",null);
            // The rating library applies its own conditions, so reaching this line does not
            // guarantee a dialog.
            AppRate.showRateDialogIfMeetsConditions((Activity) mContext);
        }

        /** Ads */

        if (!genericAction && mFirebaseRemoteConfig.getBoolean("AD_INTERSTITIAL")) {
            // An interstitial loaded on an earlier touch shows now.
            showInterstitialAd();

            // The preference defaults to true. This branch therefore runs until the first ad
            // dialog has been shown once. It uses the total touch count rather than a separate
            // counter.
            if (mSharedPreferences.getBoolean(mContext.getString(R.string.MULTIMESSENGER_shpref_first_ad_start), true)) {
                final Integer countStartAdInterstitial = (int) mFirebaseRemoteConfig.getLong("COUNT_START_AD_INTERSTITIAL");
                if (mod(clicks + 1,countStartAdInterstitial + 1) == countStartAdInterstitial) {


                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
                    alert.setTitle(mContext.getString(R.string.MULTIMESSENGER_ad_alert_title))
                            .setMessage(mContext.getString(R.string.MULTIMESSENGER_ad_alert_descripton))
                            // Specifying a listener allows you to take an action before dismissing the dialog.
                            // The dialog is automatically dismissed when a dialog button is clicked.
                            .setPositiveButton(mContext.getString(R.string.MULTIMESSENGER_ad_alert_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(mContext, LinkInternActivity.class);
                                    // Opens the billing page inside the app, at the server URL
                                    // followed by the formatted billing path.
                                    intent.putExtra("URL", BaseUtility.getServerURL(mContext) + BaseUtility.formatURL(mContext, mContext.getString(R.string.MULTIMESSENGER_billing_url)));
                                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                                    mFirebaseAnalytics.logEvent("alert_ad_start_ok",null);
                                    mContext.startActivity(intent);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                                    mFirebaseAnalytics.logEvent("alert_ad_start_cancel",null);
                                    // Shows the ad preloaded in `initializeTouch`, if that load
                                    // succeeded.
                                    if (mInterstitialAd != null) {
                                        mInterstitialAd.show((Activity) mContext);
                                    }
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setCancelable(false);
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                    mFirebaseAnalytics.logEvent("alert_ad_start",null);
                    alert.create().show();
                    // Written only after the dialog is shown. From then on, every non-generic
                    // touch takes the `else` branch.
                    mSharedPreferences.edit().putBoolean(mContext.getString(R.string.MULTIMESSENGER_shpref_first_ad_start), false).commit();
                }

            } else {
                // A separate counter that starts at zero once the first ad dialog is done, so
                // `COUNT_AD_INTERSTITIAL` counts only touches after that point. For example, with
                // a value of 3, loads start at counts 3, 7 and 11.
                click_key=  mContext.getResources().getString(R.string.MULTIMESSENGER_shpref_click_count_after_start);
                clicks = mSharedPreferences.getInt(mContext.getString(R.string.MULTIMESSENGER_shpref_click_count_after_start),0);
                mSharedPreferences.edit().putInt(click_key, clicks + 1).commit();

                final Integer countAdInterstitial = (int) mFirebaseRemoteConfig.getLong("COUNT_AD_INTERSTITIAL");
                if (mod(clicks + 1,countAdInterstitial + 1) == countAdInterstitial) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    // Only loads here. The ad appears on the next non-generic touch, through the
                    // `showInterstitialAd` call near the top of this block.
                    InterstitialAd.load(mContext, AdmobIds.INTERSTITIAL,adRequest,
                            new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(@NonNull InterstitialAd ad) {
                                    mInterstitialAd = ad;
                                    // show later
                                    mShowInterstitial = true;
                                }

                                @Override
                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                    // Handle the error
                                    mInterstitialAd = null;
                                }
                            });


                }
            }
        }
    }

    public void showInterstitialAd(){
        if(mShowInterstitial){
            // Reset before showing so that each successful load is shown at most once. A failed
            // preload in a later initializeTouch may have cleared the ad since.
            mShowInterstitial = false;
            if (mInterstitialAd != null) {
                mInterstitialAd.show((Activity) mContext);
            }
        }
    }

    /**
     * Keeps a per-day touch count. When the stored day differs from today, the finished day's
     * count is logged and restarted. For example, with 12 stored from yesterday, the first touch
     * today raises it to 13, logs "11-20" with yesterday's date, and resets the count to 0. That
     * touch is therefore credited to the old day.
     */
    private void trackClicks(){
        //shpref_click_count_tracking
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        String click_key=  mContext.getResources().getString(R.string.MULTIMESSENGER_shpref_click_count_tracking);
        int clicks = mSharedPreferences.getInt(mContext.getString(R.string.MULTIMESSENGER_shpref_click_count_tracking),0);
        editor.putInt(click_key,clicks+1);
        editor.commit();
        // An empty value means no day has been stored yet. Only the date is stored then, and
        // nothing is logged.
        String last_click_date = mSharedPreferences.getString(mContext.getString(R.string.MULTIMESSENGER_shpref_click_date),"");
        if(last_click_date.isEmpty()){
            editor.putString(mContext.getString(R.string.MULTIMESSENGER_shpref_click_date),getDate());
            editor.commit();
        }else {
            // The date strings are only compared for equality, so only the consistency of
            // `getDate` matters.
            if(!last_click_date.equals(getDate())){
                // new day

                Bundle bundle = new Bundle();
                bundle.putString("click_date",last_click_date);

                // Read back after the commit above, so it includes the current touch.
                clicks = mSharedPreferences.getInt(mContext.getString(R.string.MULTIMESSENGER_shpref_click_count_tracking),0);
                bundle.putString("click_count",getClickArea(clicks));

                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                mFirebaseAnalytics.logEvent("click_day",bundle);

                editor.putString(mContext.getString(R.string.MULTIMESSENGER_shpref_click_date),getDate());
                click_key=  mContext.getResources().getString(R.string.MULTIMESSENGER_shpref_click_count_tracking);
                // Reset after the `click_day` event is logged. Each day's event therefore carries
                // the count reached before the switch.
                editor.putInt(click_key,0);
                editor.commit();
            }
        }
    }
    /**
     * Returns a remainder in the range 0 to b - 1 for positive b. For example, mod(7, 6) is 1 and
     * mod(-1, 6) is 5.
     */
    private int mod(int a, int b)
    {
        int ret = a % b ;
        if(ret < 0)
            ret+=b ;
        return ret ;
    }
    /**
     * Today's date in the default time zone and locale, formatted by the fixed pattern below.
     */
    private String getDate(){
        java.util.Calendar cal = java.util.Calendar.getInstance();
        java.util.Date date=cal.getTime();
        java.text.DateFormat dateFormat = new java.text.SimpleDateFormat("dd-MM-yyy");
        return dateFormat.format(date);
    }

    /**
     * Maps a count to a fixed bucket label, with inclusive upper bounds. Buckets are ten wide up
     * to 100, fifty wide up to 200, and a hundred wide up to 400. For example, 0 gives "0-10", 13
     * gives "11-20" and 150 gives "101-150".
     */
    private String getClickArea(long count){
        if(count <= 10){
            return "0-10";
        }else if(count <= 20){
            return "11-20";
        }else if (count <= 30){
            return "21-30";
        }else if (count <= 40){
            return "31-40";
        }else if (count <= 50){
            return"41-50";
        }else if (count <= 60){
            return"51-60";
        }else if (count <= 70){
            return"61-70";
        }else if (count <= 80){
            return"71-80";
        }else if (count <= 90){
            return"81-90";
        }else if (count <= 100){
            return"91-100";
        }else if (count <= 150){
            return "101-150";
        }else if (count <= 200){
            return "151-200";
        }
        else if (count <= 300){
            return "201-300";
        }
        else if (count <= 400){
            return "301-400";
        }
        // Any count above 400 falls into this open-ended bucket.
        return "401-\u221E";
    }

    public static TouchManager getInstance() {
        return sSoleInstance;
    }
}
