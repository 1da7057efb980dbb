/* Stand-in for the Google Mobile Ads SDK (not served here; an ad service): plain, only the members the app calls. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/** Loads a native ad: a plain one whose headline names the ad unit. */
public final class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        if (builder.nativeListener != null) {
            // A native ad is delivered at once, with no network involved; onAdFailedToLoad is
            // reached only when no native listener was set.
            builder.nativeListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd("Ad (" + builder.adUnitId + ")"));
        } else if (builder.adListener != null) {
            builder.adListener.onAdFailedToLoad(new LoadAdError("no ad format requested"));
        }
    }

    public static final class Builder {
        final String adUnitId;
        AdListener adListener;
        UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
