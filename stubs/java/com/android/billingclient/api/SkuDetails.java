package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's SkuDetails (the library is not served): a store product, with
 * the obfuscated getters the app calls (a() = price, b() = title).
 */
public class SkuDetails {
    private final String sku;
    private final String title;
    private final String price;

    public SkuDetails(String sku, String title, String price) {
        this.sku = sku;
        this.title = title;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String a() {
        return price;
    }

    public String b() {
        return title;
    }
}
