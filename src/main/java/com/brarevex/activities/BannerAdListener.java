package com.brarevex.activities;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Mirrors the anonymous banner listener in onCreate. It records whether the banner loaded and
 * calls showAdBanner unless the user is ad-free.
 */
class BannerAdListener extends AdListener {

    MainActivity mainActivity;

    BannerAdListener (MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
        // Code to be executed when an ad request fails.
        mainActivity.mBannerLoaded = false;
    }

    @Override
    public void onAdLoaded() {
        // Code to be executed when an ad finishes loading.
        mainActivity.mBannerLoaded = true;
        // Check if user has bought _remove ads_-item or is promoUser (we can block ads in GUI)
        Boolean isAdFree = (Boolean) mainActivity.userManager.getAdFree().getValue();
        // The ad-free value is unboxed here, so it must be non-null once an ad loads.
        if (!isAdFree) {
            mainActivity.showAdBanner();
        }
    }
}
