/* Stand-in for the Google consent SDK (not served here; a consent service): plain, only the members the app calls. */
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;

import java.net.URL;

/** The form: a plain dialog offering the options that the builder enabled; the choice is stored. */
public final class ConsentForm {
    private final Builder builder;

    private ConsentForm(Builder builder) {
        this.builder = builder;
    }

    public void load() {
        // Reports loaded at once on the caller's thread, where the SDK first loads a web form and
        // may call onConsentFormError.
        builder.listener.onConsentFormLoaded();
    }

    public void show() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(builder.context)
                .setTitle("Ads and your data")
                .setMessage("Choose how ads are picked for you. Privacy policy: " + builder.privacyUrl)
                .setCancelable(false);
        if (builder.personalized) {
            dialog.setPositiveButton("Personalised ads", (d, which) -> choose(ConsentStatus.PERSONALIZED));
        }
        if (builder.nonPersonalized) {
            dialog.setNegativeButton("Non-personalised ads", (d, which) -> choose(ConsentStatus.NON_PERSONALIZED));
        }
        dialog.show();
        builder.listener.onConsentFormOpened();
    }

    private void choose(ConsentStatus status) {
        ConsentInformation.getInstance(builder.context).setConsentStatus(status);
        // userPrefersAdFree is always false, since this form offers no ad-free option.
        builder.listener.onConsentFormClosed(status, false);
    }

    public static final class Builder {
        final Context context;
        final URL privacyUrl;
        ConsentFormListener listener = new ConsentFormListener() {
        };
        boolean personalized, nonPersonalized;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
