// Stand-in for Play Billing (com.android.billingclient.api); only what the app calls.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    final List<String> mSkus;

    private SkuDetailsParams(List<String> skus) {
        mSkus = skus;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> mSkus;

        public Builder setSkusList(List<String> skus) {
            mSkus = skus;
            return this;
        }

        public Builder setType(String type) {
            // The type is dropped here; Play Billing keeps and uses it.
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(mSkus);
        }
    }
}
