/*
 * Stores the remove-ads flag in a private preferences file named "purchase" under the key
 * "premium"; once set it stays true, since nothing here clears it.
 */
package com.garnovel.whatsappstatussaver.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Remembers that the remove-ads purchase was made. */
public class PurchasePref {
    private final SharedPreferences prefs;

    public PurchasePref(Context context) {
        prefs = context.getSharedPreferences("purchase", Context.MODE_PRIVATE);
    }

    public boolean isPremium() {
        return prefs.getBoolean("premium", false);
    }

    public boolean isPurchased() {
        // Gives the same answer as isPremium; both names read the one flag.
        return isPremium();
    }

    public void setPremium() {
        // apply writes in the background, but the value in memory changes at once, so an isPremium
        // call right after returns true.
        prefs.edit().putBoolean("premium", true).apply();
    }
}
