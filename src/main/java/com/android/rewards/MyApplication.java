/*
 * Process entry point that sets up AppPreferences before any screen runs, because its static
 * getters need the stored context and preferences.
 */
package com.android.rewards;

import android.app.Application;

import com.android.rewards.utils.AppPreferences;

public class MyApplication extends Application {
    /**
     * Google interstitials requested in the current game visit; PostListActivity resets it on back.
     */
    public static int interstitialShownCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        AppPreferences.init(this);
    }
}
