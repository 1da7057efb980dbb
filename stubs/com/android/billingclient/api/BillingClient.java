/* Stand-in for the Play Billing Library 4 client (the real one needs Google Play's billing service, which no machine here has): only the members the app calls. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The store: connects, lists every product asked for, and owns no purchase, so it answers
 * unpaid: the billing flow ends with the user cancelling, and there is nothing to consume.
 */
public class BillingClient {
    protected final PurchasesUpdatedListener purchasesUpdatedListener;

    protected BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        // OK is reported at once on the caller's thread, with no service connection; the library
        // answers only after it connects.
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.skus) {
                details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", "inapp")
                        .put("price", "US$0.99").toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The flow never opens: the listener hears USER_CANCELED with a null list, and only then
        // is OK returned.
        purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), Collections.emptyList());
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        listener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken());
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No checks are made here; the library's build throws when pending purchases were not
         * enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
