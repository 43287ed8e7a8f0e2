// Stand-in for Google Play Billing (no store here): which products to look up.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only the product ids: setType drops the type, which Play Billing uses in its query.
 */
public class SkuDetailsParams {
    final List<String> skus = new ArrayList<>();

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setType(String skuType) {
            return this;
        }

        public Builder setSkusList(List<String> skus) {
            params.skus.addAll(skus);
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
