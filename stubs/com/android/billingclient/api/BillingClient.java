// Stand-in for Play Billing (com.android.billingclient.api); only what the app calls. The store it
// stands for owns no purchase: every user is unpaid and every purchase flow ends cancelled, unless a
// test sets purchases with setTestPurchases. Answers reach the listeners on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final List<Purchase> sPurchases = new ArrayList<>();

    /** For tests only: from now on the store owns these products (none by default). */
    public static synchronized void setTestPurchases(String... skus) {
        sPurchases.clear();
        for (String sku : skus) sPurchases.add(new Purchase(sku));
    }

    private static synchronized List<Purchase> owned() {
        return new ArrayList<>(sPurchases);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No checks here: Play Billing's build() throws IllegalArgumentException without a
         * listener or without enablePendingPurchases.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * Setup here always succeeds and onBillingServiceDisconnected is never called; Play Billing
     * can report a failed setup or a lost connection.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mHandler.post(() -> {
            mReady = true;
            listener.onBillingSetupFinished(ok());
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void endConnection() {
        // Only clears the flag: later queries still answer OK, where Play Billing reports the
        // service as disconnected.
        mReady = false;
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final List<Purchase> purchases = owned();
        mHandler.post(() -> listener.onQueryPurchasesResponse(ok(), purchases));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.mSkus) details.add(new SkuDetails(sku));
        mHandler.post(() -> listener.onSkuDetailsResponse(ok(), details));
    }

    /** The flow pays only for a product a test has set; otherwise the user cancels. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.mSkuDetails.getSku();
        mHandler.post(() -> {
            for (Purchase purchase : owned()) {
                if (purchase.getSkus().contains(sku)) {
                    mListener.onPurchasesUpdated(ok(), Collections.singletonList(purchase));
                    return;
                }
            }
            mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        });
        return ok();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        for (Purchase purchase : owned()) {
            if (purchase.getPurchaseToken().equals(params.mPurchaseToken)) purchase.acknowledge();
        }
        mHandler.post(() -> listener.onAcknowledgePurchaseResponse(ok()));
    }
}
