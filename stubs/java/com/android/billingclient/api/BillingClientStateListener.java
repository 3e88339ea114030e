package com.android.billingclient.api;

/** Stand-in for Google Play Billing's BillingClientStateListener (the library is not served). */
public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
