/*
 * Gives the storage-mode check that picks between the older and the scoped folder layouts for
 * statuses and saves.
 */
package com.garnovel.whatsappstatussaver.utils;

import android.os.Build;

public class MyUtils {
    /** From Android 11 (API 30) WhatsApp keeps its statuses under Android/media, read through a document tree. */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
