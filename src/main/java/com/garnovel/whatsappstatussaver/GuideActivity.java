/*
 * Shows the guide text as the activity's only view, a single padded text view.
 */
package com.garnovel.whatsappstatussaver;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** How to use the app. */
public class GuideActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // Padding is in raw pixels, so it stays 48 on every screen density.
        text.setPadding(48, 48, 48, 48);
        text.setText(R.string.guide_text);
        setContentView(text);
    }
}
