/*
 * Hosts the settings screen by placing a SettingsFragment over the whole content area.
 */
package com.garnovel.whatsappstatussaver;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garnovel.whatsappstatussaver.fragment.SettingsFragment;

public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
