package com.brarevex.manager

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.brarevex.utilitys.AdmobIds
import com.brarevex.utilitys.FirebaseRemoteConfigUtil
import com.brarevex.utilitys.PreferenceUtil

/**
 * Keeps one preloaded interstitial for Home. Each ad is shown once; closing it loads the next. At
 * most one ad shows in MIN_INTERVAL_MS.
 */
class InterstitialAdLoader private constructor() {
    private var interstitialAd: InterstitialAd? = null

    interface OnAdListener {
        fun onAdClosed()
    }

    fun loadAd(context: Context) {
        InterstitialAd.load(context, AdmobIds.INTERSTITIAL, AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    interstitialAd = null
                }
            })
    }

    /**
     * An ad is loaded, the remote switch INTERSTITIALS_ON is on and the last one showed at least
     * MIN_INTERVAL_MS ago. The caller checks ad-free itself.
     */
    fun canShowAd(context: Context): Boolean {
        return interstitialAd != null && FirebaseRemoteConfigUtil.getInstance().interstitialsOn() &&
                System.currentTimeMillis() - PreferenceUtil.getInstance(context).lastInterstitialAt >= MIN_INTERVAL_MS
    }

    /**
     * The listener hears onAdClosed once the ad is gone, or at once when there is none to show.
     */
    fun showAd(activity: Activity, listener: OnAdListener) {
        val ad = interstitialAd
        if (ad == null) {
            listener.onAdClosed()
            return
        }
        interstitialAd = null
        PreferenceUtil.getInstance(activity).setLastInterstitialAt(System.currentTimeMillis())
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                listener.onAdClosed()
                loadAd(activity)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                listener.onAdClosed()
                loadAd(activity)
            }
        })
        ad.show(activity)
    }

    companion object {
        private const val MIN_INTERVAL_MS = 5 * 60 * 1000L
        private val instance = InterstitialAdLoader()

        fun getInstance(): InterstitialAdLoader = instance
    }
}
