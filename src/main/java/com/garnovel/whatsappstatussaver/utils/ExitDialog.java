/*
 * Shows a confirm dialog with no title when the user leaves: Stay closes the dialog, and Exit
 * closes it and finishes the owning activity. When a native ad is passed in, its headline goes
 * into the headline view and that view is made visible. With null, the view keeps the visibility
 * set by the layout.
 */
package com.garnovel.whatsappstatussaver.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garnovel.whatsappstatussaver.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/** Asks before leaving the app, showing the native ad when one was loaded. */
public class ExitDialog extends Dialog {
    private final Activity activity;
    private final UnifiedNativeAd nativeAd;

    public ExitDialog(Activity activity, UnifiedNativeAd nativeAd) {
        super(activity);
        this.activity = activity;
        this.nativeAd = nativeAd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exit_dialog);
        if (nativeAd != null) {
            TextView headline = findViewById(R.id.native_ad_headline);
            headline.setText(nativeAd.getHeadline());
            headline.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.stay_button).setOnClickListener(view -> dismiss());
        findViewById(R.id.exit_button).setOnClickListener(view -> {
            // The dialog is dismissed before finishing, so its window is not left attached to a
            // finishing activity.
            dismiss();
            activity.finish();
        });
    }
}
