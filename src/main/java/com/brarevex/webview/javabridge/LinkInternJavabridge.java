/*
 * Bridge from the internal pages onto BillingManager. A page can read a product's price, which is
 * answered directly on the calling thread. It can also start a purchase, which is posted to the
 * activity's UI thread. Both take the product id exactly as the page sends it.
 */
package com.brarevex.webview.javabridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.brarevex.manager.billing.BillingManager;

/**
 * Bridge of the internal pages ("NativeInterface"): the products page reads prices and starts
 * purchases through it.
 */
public class LinkInternJavabridge {

    private final BillingManager mBillingManager;
    private final Activity mActivity;

    public LinkInternJavabridge(BillingManager billingManager, Activity activity) {
        mBillingManager = billingManager;
        mActivity = activity;
    }

    /** Page calls come on a background thread; the purchase flow starts on the UI thread. */
    @JavascriptInterface
    public void launchPurchaseFlow(final String product) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBillingManager.launchPurchaseFlow(product);
            }
        });
    }

    /** Store price of the product, empty while not yet known. */
    @JavascriptInterface
    public String getProductPrice(String product) {
        // Unlike the purchase, this runs with no hop to the UI thread, because the page needs the
        // value as the call's return.
        return mBillingManager.getProductPrice(product);
    }
}
