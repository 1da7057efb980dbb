/* Stand-in for the Google Mobile Ads SDK (not served here; an ad service): plain, only the members the app calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** A banner: a plain grey strip marked "Ad" once a request is loaded. */
public final class AdView extends TextView {
    private AdRequest request;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdSize(AdSize adSize) {
        setMinHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * No ad is fetched here; the SDK requests one for the ad unit, but this only shows "Ad".
     */
    public void loadAd(AdRequest request) {
        this.request = request;
        setText("Ad");
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        request = null;
    }
}
