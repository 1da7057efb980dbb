/* Stand-in for the Play Billing Library 4 client (the real one needs Google Play's billing service, which no machine here has): only the members the app calls. */
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
