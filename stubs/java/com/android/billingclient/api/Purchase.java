package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's Purchase (the library is not served). The app core only
 * names the type (AuthService.linkBillingPurchases).
 */
public class Purchase {
}
