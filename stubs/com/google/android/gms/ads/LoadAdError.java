/* Stand-in for the Google Mobile Ads SDK (not served here; an ad service): plain, only the members the app calls. */
package com.google.android.gms.ads;

public final class LoadAdError {
    private final String message;

    /**
     * Keeps only a message; the SDK's error also carries a code and a domain.
     */
    public LoadAdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "LoadAdError: " + message;
    }
}
