/*
 * Hands the result of an app open ad load back to its AppOpenManager: a loaded ad is stored there.
 */
package com.brarevex.manager;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

class AdLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {

    final AppOpenManager appOpenManager;

    AdLoadCallback(AppOpenManager appOpenManager) {
        super();
        this.appOpenManager = appOpenManager;
    }

    @Override
    public void onAdLoaded(AppOpenAd ad) {
        appOpenManager.appOpenAd = ad;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // A failed load closes the splash with a delay rather than at once.
        appOpenManager.closeSplashScreen(false);
    }


}
