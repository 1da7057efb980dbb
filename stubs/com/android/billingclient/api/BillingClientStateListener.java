/* Stand-in for the Play Billing Library 4 client (the real one needs Google Play's billing service, which no machine here has): only the members the app calls. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
