package com.brarevex.manager;

import com.android.billingclient.api.Purchase;
import com.brarevex.manager.billing.BillingManager;

import java.util.List;

/**
 * Implemented by the activities that start billing; BillingManager reports to them.
 */
public interface BillingUpdatesListener {
    void onBillingClientSetupFinished(BillingManager billingManager);

    void onPurchasesUpdated(List<Purchase> purchases, BillingManager billingManager);
}
