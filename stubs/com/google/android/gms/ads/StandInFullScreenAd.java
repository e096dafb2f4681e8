// Stand-in helper (no such class in Google Mobile Ads): the full-screen ad behind the stand-in
// InterstitialAd and AppOpenAd. It shows a blank full-screen dialog that a tap or back closes,
// reporting both to the FullScreenContentCallback.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public abstract class StandInFullScreenAd {
    private FullScreenContentCallback mCallback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public void show(Activity activity) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View blank = new View(activity);
        blank.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(blank);
        dialog.setOnDismissListener(d -> {
            if (mCallback != null) mCallback.onAdDismissedFullScreenContent();
        });
        dialog.show();
        if (mCallback != null) mCallback.onAdShowedFullScreenContent();
    }
}
