// Stand-in for Google Play Billing (no store here): it sells the three consolidate products at fixed
// prices and answers unpaid: no purchase is owned, a purchase flow ends as cancelled by the user and
// no acknowledgement succeeds. Callbacks come on the main thread after the call returns.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers each call with fixed results, taken from the PRICES table or made up of empty lists and
 * failure codes, and delivers them through one main-thread Handler.
 */
public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static final Map<String, String> PRICES = new LinkedHashMap<>();

    static {
        PRICES.put("active_consolidate_pc", "€4.99");
        PRICES.put("active_consolidate_mac", "€4.99");
        PRICES.put("active_consolidate_all", "€7.99");
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, while the real library uses it to bind to the Play Billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            if (PRICES.containsKey(sku)) details.add(new SkuDetails(sku, PRICES.get(sku)));
        }
        handler.post(() -> detailsListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener purchasesListener) {
        handler.post(() -> purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), new ArrayList<>()));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.skuDetails == null) return result(BillingResponseCode.DEVELOPER_ERROR, "SkuDetails must be provided");
        handler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "No purchase in the stand-in store"), null));
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        handler.post(() -> ackListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "The stand-in store sold nothing")));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Unlike the real builder, which throws when no listener was set or pending purchases were
         * not enabled, this one builds regardless.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
