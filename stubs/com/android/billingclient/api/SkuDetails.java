// Stand-in for Play Billing (com.android.billingclient.api); only what the app calls.
package com.android.billingclient.api;

public class SkuDetails {
    private final String mSku;

    SkuDetails(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }

    /** The product ids end in the price in cents ("premium.1_0499" costs 4.99). */
    public String getPrice() {
        // Play Billing gives the store's price; here, always EUR.
        int cents = Integer.parseInt(mSku.substring(mSku.lastIndexOf('_') + 1));
        return String.format(java.util.Locale.US, "%d.%02d EUR", cents / 100, cents % 100);
    }
}
