/*
 * Helpers that start other apps through implicit intents: a store page, a direct download and a
 * share chooser, plus debug logging. Each uses the given Context's startActivity, and the store
 * and download helpers take their target from AppPreferences.
 */
package com.android.rewards.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.afusion.gamerewards.R;

public class AppUtils {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * Opens the store page of the package stored from the config: the Play Store app, else the web page.
     */
    public static void openPlayStore(Context context) {
        String packageName = AppPreferences.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // No app handles market links, so the web page of the same package is opened instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void downloadApp(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppPreferences.getDownloadUrl())));
    }

    public static void shareApp(Context context) {
        // Shares this app's own store page, built from the running package name rather than the
        // stored one that openPlayStore uses.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }
}
