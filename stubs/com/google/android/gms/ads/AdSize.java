/* Stand-in for the Google Mobile Ads SDK (not served here; an ad service): plain, only the members the app calls. */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    final int height;

    /**
     * The width is dropped here, unlike the SDK's AdSize, which keeps it.
     */
    public AdSize(int width, int height) {
        this.height = height;
    }
}
