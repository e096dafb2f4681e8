// Stand-in for Play Billing (com.android.billingclient.api); only what the app calls.
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String mSku;
    private final long mPurchaseTime = System.currentTimeMillis();
    private boolean mAcknowledged;

    Purchase(String sku) {
        mSku = sku;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(mSku);
        return skus;
    }

    /**
     * Always PURCHASED here; in Play Billing a purchase can also be pending.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return mAcknowledged;
    }

    void acknowledge() {
        mAcknowledged = true;
    }

    public String getPurchaseToken() {
        return "token-" + mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }
}
