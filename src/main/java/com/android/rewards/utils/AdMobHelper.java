/*
 * Builds Google Mobile Ads views and loaders from ids and counts stored in AppPreferences, each
 * with a default AdRequest. A banner is added to the given layout before it loads; native ads are
 * handed to PostListAdapter one by one as they arrive.
 */
package com.android.rewards.utils;

import android.content.Context;
import android.widget.RelativeLayout;

import com.android.rewards.adapters.PostListAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Google Mobile Ads with the ids and counts stored from the config.
 */
public class AdMobHelper {
    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static void loadBanner(Context context, RelativeLayout bannerLayout) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AppPreferences.getGoogleBannerId());
        bannerLayout.addView(adView);
        adView.loadAd(buildAdRequest());
    }

    public static void loadNativeAds(Context context, PostListAdapter adapter) {
        // Asks for getGoogleNativeCount() ads in one call; each arrival calls addGmsNativeAd,
        // which rebinds the list.
        new AdLoader.Builder(context, AppPreferences.getGoogleNativeId())
                .forUnifiedNativeAd(adapter::addGmsNativeAd)
                .build()
                .loadAds(buildAdRequest(), AppPreferences.getGoogleNativeCount());
    }
}
