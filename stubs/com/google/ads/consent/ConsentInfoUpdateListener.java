/* Stand-in for the Google consent SDK (not served here; a consent service): plain, only the members the app calls. */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
