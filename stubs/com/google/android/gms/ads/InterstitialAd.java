/* Stand-in for the Google Mobile Ads SDK (not served here; an ad service): plain, only the members the app calls. */
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad: loads at once; showing it stands for the user seeing and closing it. */
public final class InterstitialAd {
    private AdListener listener;
    private boolean loaded;
    private AdRequest request;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return false;
    }

    /**
     * onAdClosed fires at once here; the SDK fires it only when the user dismisses the shown ad.
     */
    public void show() {
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
