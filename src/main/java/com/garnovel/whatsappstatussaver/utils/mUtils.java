/*
 * Two static helpers: a search for the first regex match, and a plain-text share through the
 * system chooser.
 */
package com.garnovel.whatsappstatussaver.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class mUtils {
    /** The first part of text that matches regex, or "" when none does. */
    public static String findMatch(String text, String regex) {
        // The pattern is compiled on every call, and an invalid regex throws
        // PatternSyntaxException.
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group() : "";
    }

    public static void shareText(String text, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser always shows, titled "Share via", even when a default app for text exists.
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }
}
