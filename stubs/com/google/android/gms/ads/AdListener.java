/* Stand-in for the Google Mobile Ads SDK (not served here; an ad service): plain, only the members the app calls. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
