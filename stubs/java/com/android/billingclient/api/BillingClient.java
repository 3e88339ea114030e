package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Billing's BillingClient (the library is not served). There is no store
 * here: {@link Store} holds what it answers. By default setup reports BILLING_UNAVAILABLE (3), no
 * product is listed and a purchase flow ends canceled (1) with no purchase; only a test's own
 * calls on Store change that.
 */
public class BillingClient {
    /** The stand-in store's state. */
    public static final class Store {
        static int setupCode = 3;
        static final List<SkuDetails> products = new ArrayList<>();
        static int purchaseCode = 1;
        static final List<Purchase> purchases = new ArrayList<>();

        private Store() {
        }

        /** Setup answers OK (0) and the store lists these products. */
        public static void open(List<SkuDetails> listed) {
            setupCode = 0;
            products.clear();
            products.addAll(listed);
        }

        /** The next purchase flows end with this code and these purchases. */
        public static void setPurchaseResult(int code, List<Purchase> bought) {
            purchaseCode = code;
            purchases.clear();
            purchases.addAll(bought);
        }

        /** Back to no store, nothing bought. */
        public static void reset() {
            setupCode = 3;
            products.clear();
            purchaseCode = 1;
            purchases.clear();
        }
    }

    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connected = Store.setupCode == 0;
        stateListener.onBillingSetupFinished(Store.setupCode);
    }

    public void endConnection() {
        connected = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!connected) {
            responseListener.onSkuDetailsResponse(-1, null);
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : Store.products) {
            if (params.skus.contains(details.getSku())) {
                found.add(details);
            }
        }
        responseListener.onSkuDetailsResponse(0, found);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return -1;
        }
        listener.onPurchasesUpdated(Store.purchaseCode, Store.purchaseCode == 0 ? new ArrayList<>(Store.purchases) : null);
        return 0;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
