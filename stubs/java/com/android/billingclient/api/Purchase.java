package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's Purchase (the library is not served): a bought product and
 * the store's token for the purchase, which the client's auth provider registers with its server.
 * Only a test makes one (BillingClient.Store.setPurchaseResult).
 */
public class Purchase {
    private final String sku;
    private final String purchaseToken;

    public Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
