/* Stand-in for the Google Mobile Ads SDK (not served here; an ad service): plain, only the members the app calls. */
package com.google.ads.mediation.admob;

/** Names the network whose extras (such as npa=1, non-personalised ads) go with a request. */
public final class AdMobAdapter {
}
