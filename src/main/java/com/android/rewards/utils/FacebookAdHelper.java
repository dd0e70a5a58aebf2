/*
 * Loads Facebook Audience Network banners and native ads with ids and counts from AppPreferences,
 * starting the SDK lazily before each load. Native ads reach PostListAdapter once the manager
 * reports its batch. AppPreferences.init must already have run, because the SDK is started with
 * its context.
 */
package com.android.rewards.utils;

import android.content.Context;
import android.widget.RelativeLayout;

import com.android.rewards.adapters.PostListAdapter;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAdsManager;

/**
 * Facebook Audience Network ads with the ids and counts stored from the config.
 */
public class FacebookAdHelper {
    public static void init() {
        // Starts the SDK once per process, with the application context kept by AppPreferences
        // rather than the caller's screen.
        if (!AudienceNetworkAds.isInitialized(AppPreferences.context)) {
            AudienceNetworkAds.initialize(AppPreferences.context);
        }
    }

    public static void loadBanner(Context context, RelativeLayout bannerLayout) {
        init();
        AdView adView = new AdView(context, AppPreferences.getFacebookBannerId(), AdSize.BANNER_HEIGHT_50);
        bannerLayout.addView(adView);
        adView.loadAd();
    }

    public static void loadNativeAds(Context context, PostListAdapter adapter) {
        init();
        NativeAdsManager manager = new NativeAdsManager(context, AppPreferences.getFacebookNativeId(), AppPreferences.getFacebookNativeCount());
        manager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                // Hands every unique ad in the batch to the adapter; each call rebinds the list.
                for (int i = 0; i < manager.getUniqueNativeAdCount(); i++) {
                    adapter.addNativeAd(manager.nextNativeAd());
                }
            }

            // On error no ad is added, and the list keeps showing posts only.
            @Override
            public void onAdError(AdError adError) {
            }
        });
        manager.loadAds();
    }
}
