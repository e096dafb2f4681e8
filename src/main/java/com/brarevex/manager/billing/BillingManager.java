/*
 * Connects to Google Play Billing, restores the user's owned in-app products, launches new
 * purchases and turns ownership into feature flags that the UI reads. A single instance comes from
 * getInstance, which ties each flag to a key in the private "billing" preferences file.
 * initializeBilling must then be called with an Activity that implements BillingUpdatesListener.
 * It registers the product ids, builds the client and connects, and on success queries owned
 * purchases and prices. Both the restore path (queryPurchases) and the live path
 * (onPurchasesUpdated) reset the tier counters and feed each purchase to handlePurchase, which
 * sets the flags and works out the next tier id to offer.
 */
package com.brarevex.manager.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.compose.runtime.State;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brarevex.manager.BillingUpdatesListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the client's PurchasesUpdatedListener in initializeBilling, so results of
 * launchBillingFlow come back to onPurchasesUpdated.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManagerLogs";
    private final SharedPreferences sharedpreferences;

    /** A reference to BillingClient **/
    private BillingClient billingClient;

    /**
     * True if billing service is connected now.
     */
    private boolean serviceConnected = false;

    /**
     * Set only by initializeBilling and used as the analytics context and the host of the billing
     * flow, so the other methods assume initializeBilling has run.
     */
    private Activity activity;
    private BillingUpdatesListener listener;
    /**
     * Highest premium tier number seen in the current pass. It is null until a pass starts, and
     * both callers reset it to 0 before handlePurchase compares against it, because unboxing null
     * there would throw.
     */
    private Integer mOldPremiumNumber;
    private Integer mOldAdfreeNumber;
    /**
     * Id of the tier after the highest owned one, without a price suffix: owning "premium.3_0499"
     * gives "premium.4". It stays empty until a premium purchase is handled.
     */
    private String mNewPremiumProduct = "";
    private String mNewAdfreeProduct = "";
    /**
     * Set to true only in handlePurchase and never cleared or stored, so it is false after each
     * process start until purchases are queried again.
     */
    private boolean mPremiumUser = false;

    /**
     * Maps product id to formatted price. The keys double as the list sent to queryProductPrices,
     * and values stay empty until the price response fills them in.
     */
    private final Map<String, String> mSkuList = new HashMap<>();

    public void initializeBilling(Activity activity) {
        this.activity = activity;

        // The cast is checked up front so a wrong host fails at setup with a clear message, rather
        // than later inside a billing callback.
        try {
            listener = (BillingUpdatesListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement BillingUpdatesListener.");
        }

        // Tiers 1 to 8 of each line are registered; handlePurchase's next-tier id for tier 8 would
        // be "adfree.9", which is not in this map.
        mSkuList.put("adfree.1_0399", "");
        mSkuList.put("adfree.2_0399", "");
        mSkuList.put("adfree.3_0399", "");
        mSkuList.put("adfree.4_0399", "");
        mSkuList.put("adfree.5_0399", "");
        mSkuList.put("adfree.6_0399", "");
        mSkuList.put("adfree.7_0399", "");
        mSkuList.put("adfree.8_0399", "");

        mSkuList.put("premium.1_0499", "");
        mSkuList.put("premium.2_0499", "");
        mSkuList.put("premium.3_0499", "");
        mSkuList.put("premium.4_0499", "");
        mSkuList.put("premium.5_0499", "");
        mSkuList.put("premium.6_0499", "");
        mSkuList.put("premium.7_0499", "");
        mSkuList.put("premium.8_0499", "");

        mSkuList.put("module.fontsize_0099", "");
        mSkuList.put("module.linebreak_0099", "");
        mSkuList.put("module.password_0099", "");
        mSkuList.put("module.zoom_0099", "");

        // With pending purchases enabled, purchases can arrive in PENDING state; handlePurchase
        // skips them until their state is PURCHASED.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();

        // Purchases and prices are requested only after a successful setup. If setup fails,
        // neither runs and onBillingClientSetupFinished is never delivered.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                queryPurchases();
                queryProductPrices();
            }
        });
    }

    /**
     * Runs executeOnSuccess only on an OK setup result. Any other result just leaves
     * serviceConnected unchanged, with no retry here.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.i(TAG, "Billing setup finished. Response code: " +
                        billingResult.getResponseCode());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    serviceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i(TAG, "Billing service disconnected");
                // Clearing the flag makes the next executeServiceRequest reconnect before running
                // its request instead of calling a dead client.
                serviceConnected = false;
            }
        });
    }

    /**
     * Only launchPurchaseFlow goes through this guard; queryPurchases and queryProductPrices call
     * the client directly from the setup callback.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (serviceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // OK can still come with a null list, which is treated like any non-success code. Counters
        // are reset so next-tier ids are compared only against this batch.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            mOldPremiumNumber = 0;
            mOldAdfreeNumber = 0;
            for (Purchase purchase : purchases) {
                // Each id becomes an analytics event name, for example "premium.2_0499" gives
                // "fu_premium_2_0499_payed". handlePurchase walks all ids of the purchase on every
                // inner turn, so repeated passes only set the same flags again.
                for (String p : purchase.getSkus()) {
                    String name = "fu_" + p.replace(".", "_") + "_payed";
                    FirebaseAnalytics.getInstance(activity).logEvent(name, null);

                    Bundle bundle = new Bundle();
                    bundle.putString("name", p);
                    FirebaseAnalytics.getInstance(activity).logEvent("purchase_product_payed", bundle);

                    handlePurchase(purchase);
                }
            }

            // Called after all flags are updated, so the listener sees the new values through the
            // accessors.
            listener.onPurchasesUpdated(purchases, this);
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "User canceled.");
        } else {
            Log.i(TAG, "Unknown error. Response code: " + result.getResponseCode());
        }
    }

    /**
     * Starts a purchase flow for the given inapp product
     */
    public void launchPurchaseFlow(String product) {
        // Looks up details for this one id and starts the flow with the first result. If the
        // lookup fails or returns nothing, nothing happens, and the outcome of a started flow
        // arrives in onPurchasesUpdated.
        Log.d(TAG, "launchPurchaseFlow: product: " + product);
        final String finalProduct = product;

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                List<String> skuList = new ArrayList<>();
                skuList.add(finalProduct);

                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(final BillingResult billingResult,
                                                     final List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK
                                && skuDetailsList != null && !skuDetailsList.isEmpty()) {

                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetailsList.get(0))
                                    .build();
                            billingClient.launchBillingFlow(activity, flowParams);
                        }
                    }
                });
            }
        });
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    private void queryPurchases() {
        Log.d(TAG, "queryPurchases: ");
        // "inapp" is the same type string as BillingClient.SkuType.INAPP, so only one-time
        // products are returned, not subscriptions.
        billingClient.queryPurchasesAsync("inapp", (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "queryPurchases: purchases: " + purchases.size());
                // Reset before the loop for the same reason as in onPurchasesUpdated:
                // handlePurchase compares tier numbers against these.
                mOldPremiumNumber = 0;
                mOldAdfreeNumber = 0;

                for (Purchase p : purchases) {
                    // Acknowledges first, so a purchase is still acknowledged even when
                    // handlePurchase throws on it.
                    handleConfirmPurchase(p);

                    // A malformed id, such as a "premium" id with no number after the dot, makes
                    // parseInt or the index throw. That skips the rest of this purchase's ids but
                    // keeps flags already set, and the error goes to Crashlytics.
                    try {
                        handlePurchase(p);
                    } catch (Exception e) {
                        Log.e(TAG, "queryPurchasesAsync: handlePurchase: ", e);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }

                // Flags are cleared only when nothing at all is owned. With at least one purchase,
                // stored true values are left as they are and only set further.
                if (purchases.isEmpty()) {
                    disableAds.set(false);
                    displayLinebreak.set(false);
                    displayZoom.set(false);
                    displayFontsize.set(false);
                    displayPasswordProtect.set(false);
                }

                // Setup counts as finished once the owned purchases are known
                listener.onBillingClientSetupFinished(BillingManager.this);
            }
        });
    }

    /**
     * Acknowledges purchases that are PURCHASED and not yet acknowledged. Pending or already
     * acknowledged purchases are left alone.
     */
    void handleConfirmPurchase(Purchase purchase) {
        Log.w(TAG, "handleConfirmPurchase: ");
        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                billingResult.getResponseCode();
            }
        };

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            // Acknowledge purchase
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
            }
        }
    }

    /**
     * Maps ids by substring. "premium" turns on all four modules and disables ads, "adfree" only
     * disables ads, and each "module." id turns on its own module. One id can match several
     * branches.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Log.d(TAG, "handlePurchase: purchase not completed, state: " + purchase.getPurchaseState());
            return;
        }
        for(String sku : purchase.getSkus()) {
            Log.d(TAG, "handlePurchase: SKU: " + sku);
            if(sku.contains("premium")) {

                displayLinebreak.set(true);
                displayZoom.set(true);
                displayFontsize.set(true);
                displayPasswordProtect.set(true);

                long purchaseTime = purchase.getPurchaseTime();
                long now = System.currentTimeMillis();

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(purchaseTime);
                cal.add(Calendar.YEAR, +5);
                long time = cal.getTimeInMillis();
                Log.d(TAG, "handlePurchase: premiumUser: " + sku + " " + cal.getTimeInMillis() + " " + now);
                disableAds.set(true);
                mPremiumUser = true;

                // The part before the first "_" is split on ".", so "adfree.2_0399" gives
                // ["adfree","2"], tier 2, and a next id of "adfree.3".
                String[] split = sku.split("_")[0].split("\\.");
                Integer productNumber = Integer.parseInt(split[1]);
                // Only a higher tier replaces the stored one, so owning tiers 1 and 3 in any order
                // gives "premium.4".
                if(productNumber > mOldPremiumNumber) {
                    mOldPremiumNumber = productNumber;
                    mNewPremiumProduct = split[0] + "." + (productNumber + 1);
                }
            }

            if(sku.contains("adfree")) {
                long purchaseTime = purchase.getPurchaseTime();
                long now = System.currentTimeMillis();

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(purchaseTime);
                cal.add(Calendar.YEAR, +1);
                long time = cal.getTimeInMillis();
                Log.d(TAG, "handlePurchase: adfree: " + sku + " " + cal.getTimeInMillis() + " " + now);
                disableAds.set(true);

                String[] split = sku.split("_")[0].split("\\.");
                Integer productNumber = Integer.parseInt(split[1]);
                if(productNumber > mOldAdfreeNumber) {
                    mOldAdfreeNumber = productNumber;
                    mNewAdfreeProduct = split[0] + "." + (productNumber + 1);
                }
            }

            if(sku.contains("module.linebreak")) {
                displayLinebreak.set(true);
            }
            if(sku.contains("module.zoom")) {
                displayZoom.set(true);
            }
            if(sku.contains("module.fontsize")) {
                displayFontsize.set(true);
            }
            if(sku.contains("module.password")) {
                displayPasswordProtect.set(true);
            }
        }
    }

    /**
     * Ends the connection only if the client is ready. The singleton stays alive, so a later
     * initializeBilling builds a fresh client on the same instance.
     */
    public void destroy() {
        if((billingClient != null) && (billingClient.isReady())) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Singleton reference to the BillingManager
     */
    private static volatile BillingManager sSoleInstance;

    /**
     * Each flag is bound to its own key in the private "billing" preferences file, with false as
     * the default.
     */
    private BillingManager(Context context) {
        sharedpreferences = context.getSharedPreferences("billing", Context.MODE_PRIVATE);
        disableAds = new StoredBoolState(sharedpreferences, "disableAds", false);
        displayLinebreak = new StoredBoolState(sharedpreferences, "displayLinebreak", false);
        displayZoom = new StoredBoolState(sharedpreferences, "displayZoom", false);
        displayFontsize = new StoredBoolState(sharedpreferences, "displayFontsize", false);
        displayPasswordProtect = new StoredBoolState(sharedpreferences, "displayPasswordProtect", false);
    }

    /**
     * Singleton accessor for the BillingManager. Creates the instance on first use.
     */
    public static BillingManager getInstance(Context context) {
        // Double-checked locking creates the instance once. Only the first caller's context is
        // used; later arguments are ignored.
        if (sSoleInstance == null) {
            synchronized (BillingManager.class) {
                if (sSoleInstance == null) {
                    sSoleInstance = new BillingManager(context);
                }
            }
        }

        return sSoleInstance;
    }

    /**
     * Public, unlike the other flags, which are reached only through the accessors below.
     */
    public final StoredBoolState disableAds ;

    private final StoredBoolState displayLinebreak ;

    private final StoredBoolState displayZoom ;

    private final StoredBoolState displayFontsize ;

    private final StoredBoolState displayPasswordProtect;

    /** Returns if Ads should be disabled */
    public boolean shouldDisableAds() {
        Log.e(TAG, "shouldDisableAds: " + disableAds.get() );
        return disableAds.get();
    }
    /**
     * Compose State view of the same flag, for composables that read it.
     */
    public State<Boolean> disableAdsState() {
        return disableAds.getState();
    }

    /** Returns if Linebreak Module is enabled */
    public boolean shouldDisplayLinebreak(){
        return displayLinebreak.get();
    }

    /** Returns if Zoom Module is enabled */
    public boolean shouldDisplayZoom(){
        return displayZoom.get();
    }

    /** Returns if Fontsize Module is enabled */
    public boolean shouldDisplayFontsize(){
        return displayFontsize.get();
    }

    /** Returns if PasswordProtect Module is enabled */
    public boolean shouldDisplayPasswordProtect(){
        return displayPasswordProtect.get();
    }

    public State<Boolean> passwordProtectEnabledState(){
        return displayPasswordProtect.getState();
    }

    /**
     * Asks prices for every registered id. Ids missing from the response keep their empty price,
     * and a failed query leaves all of them empty.
     */
    private void queryProductPrices() {
        List<String> skuList = new ArrayList<>();
        skuList.addAll(mSkuList.keySet());
        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                                && (skuDetailsList != null)) {
                           for(SkuDetails details : skuDetailsList) {
                                    mSkuList.put(details.getSku(), details.getPrice());
                           }
                        }
                    }
                });
    }

    /**
     * Returns an empty string before prices arrive or for an unavailable product, and null for an
     * id that was never registered.
     */
    public String getProductPrice(String sku) {
        return mSkuList.get(sku);
    }

    /**
     * Next adfree tier id without a price suffix, such as "adfree.3", or empty if no adfree
     * purchase has been handled.
     */
    public String getNewAdfreeProduct() {
        return mNewAdfreeProduct;
    }

    public String getNewPremiumProduct() {
        return mNewPremiumProduct;
    }

    /**
     * True once any premium id has been handled since the instance was created.
     */
    public boolean isPremiumUser() {
        return mPremiumUser;
    }
}
