/*
 * Static store over one private SharedPreferences file, shared by every screen and helper. init
 * must run first, because context and preferences stay null until then. Missing keys read as
 * false, an empty string or 0, so no network is enabled and no ad id is set before a config is
 * stored. Writes use apply(): a value reads back at once, and the disk write follows later.
 */
package com.android.rewards.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The app's settings, most of them from the backend's config answer. MyApplication calls init at start.
 */
public class AppPreferences {
    /**
     * The application context, package-visible so FacebookAdHelper can start its SDK with it;
     * unlike an activity context, it outlives every screen.
     */
    static Context context;
    private static SharedPreferences preferences;

    public static void init(Context context) {
        AppPreferences.context = context.getApplicationContext();
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    private static boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    private static String getString(String key) {
        return preferences.getString(key, "");
    }

    private static int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    private static void put(String key, boolean value) {
        // Each put writes one key by itself, so several related settings are not saved as one
        // unit.
        preferences.edit().putBoolean(key, value).apply();
    }

    private static void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private static void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static int getAppVersion() {
        try {
            // The running app's own versionCode; 0 if its package info can't be read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getDeviceId() {
        // The system's ANDROID_ID, read again on each call; the tests fix it through
        // Settings.Secure.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getFcmToken() {
        return getString("fcm_token");
    }

    public static String getUserId() {
        return getString("user_id");
    }

    public static void setUserId(String userId) {
        put("user_id", userId);
    }

    public static String getPackageName() {
        return getString("package_name");
    }

    public static void setPackageName(String packageName) {
        put("package_name", packageName);
    }

    public static String getDownloadUrl() {
        return getString("download_url");
    }

    public static void setDownloadUrl(String downloadUrl) {
        put("download_url", downloadUrl);
    }

    /**
     * The config's "is_claim": posts open their link directly instead of the details screen.
     */
    public static boolean isDirectOpenEnabled() {
        return getBoolean("is_claim");
    }

    public static void setClaimEnabled(boolean enabled) {
        // Writes the same is_claim key that isDirectOpenEnabled reads.
        put("is_claim", enabled);
    }

    public static List<String> getOpenedPostIds(String gameId) {
        // Opened posts are kept per game, under a key that ends in the game id. The stored set is
        // copied into a new list in no fixed order, so callers may change the list without
        // touching the stored set.
        return new ArrayList<>(preferences.getStringSet("opened_post_ids_" + gameId, new HashSet<>()));
    }

    public static void setOpenedPostIds(String gameId, List<String> postIds) {
        // Stores a fresh set, so duplicate ids collapse and later changes to the passed list
        // aren't saved.
        preferences.edit().putStringSet("opened_post_ids_" + gameId, new HashSet<>(postIds)).apply();
    }

    public static boolean isAdsEnabled() {
        // True when either network is switched on, whatever its placement flags say.
        return isGoogleAdsEnabled() || isFacebookAdsEnabled();
    }

    public static boolean isGoogleAdsEnabled() {
        return getBoolean("gl_ad_open");
    }

    public static void setGoogleAdsEnabled(boolean enabled) {
        put("gl_ad_open", enabled);
    }

    public static void setGoogleAppId(String id) {
        put("gl_ad_id", id);
    }

    public static boolean isGoogleBannerEnabled() {
        return getBoolean("gl_banner");
    }

    public static void setGoogleBannerEnabled(boolean enabled) {
        put("gl_banner", enabled);
    }

    public static String getGoogleBannerId() {
        // Ad unit id that AdMobHelper.loadBanner gives the Google banner.
        return getString("gl_banner_id");
    }

    public static void setGoogleBannerId(String id) {
        put("gl_banner_id", id);
    }

    public static boolean isGoogleInterstitialEnabled() {
        return getBoolean("gl_interstitial");
    }

    public static void setGoogleInterstitialEnabled(boolean enabled) {
        put("gl_interstitial", enabled);
    }

    public static String getGoogleInterstitialId() {
        return getString("gl_interstitial_id");
    }

    public static void setGoogleInterstitialId(String id) {
        put("gl_interstitial_id", id);
    }

    public static int getGoogleInterstitialCount() {
        // Acts as the cap on interstitials in one game visit. With 1, the first post tap shows one
        // and the second opens the link.
        return getInt("gl_interstitial_count");
    }

    public static void setGoogleInterstitialCount(int count) {
        put("gl_interstitial_count", count);
    }

    public static boolean isGoogleNativeEnabled() {
        return getBoolean("gl_native");
    }

    public static void setGoogleNativeEnabled(boolean enabled) {
        put("gl_native", enabled);
    }

    public static String getGoogleNativeId() {
        return getString("gl_native_id");
    }

    public static void setGoogleNativeId(String id) {
        put("gl_native_id", id);
    }

    public static int getGoogleNativeCount() {
        // Number of native ads that AdMobHelper asks for in one AdLoader call.
        return getInt("gl_native_count");
    }

    public static void setGoogleNativeCount(int count) {
        put("gl_native_count", count);
    }

    public static boolean isFacebookAdsEnabled() {
        return getBoolean("fb_ad_open");
    }

    public static void setFacebookAdsEnabled(boolean enabled) {
        put("fb_ad_open", enabled);
    }

    public static boolean isFacebookBannerEnabled() {
        return getBoolean("fb_banner");
    }

    public static void setFacebookBannerEnabled(boolean enabled) {
        put("fb_banner", enabled);
    }

    public static String getFacebookBannerId() {
        // Placement id for the banner built by FacebookAdHelper.loadBanner.
        return getString("fb_banner_id");
    }

    public static void setFacebookBannerId(String id) {
        put("fb_banner_id", id);
    }

    public static boolean isFacebookInterstitialEnabled() {
        return getBoolean("fb_interstitial");
    }

    public static void setFacebookInterstitialEnabled(boolean enabled) {
        put("fb_interstitial", enabled);
    }

    public static String getFacebookInterstitialId() {
        return getString("fb_interstitial_id");
    }

    public static void setFacebookInterstitialId(String id) {
        put("fb_interstitial_id", id);
    }

    public static boolean isFacebookNativeEnabled() {
        return getBoolean("fb_native");
    }

    public static void setFacebookNativeEnabled(boolean enabled) {
        put("fb_native", enabled);
    }

    public static String getFacebookNativeId() {
        return getString("fb_native_id");
    }

    public static void setFacebookNativeId(String id) {
        put("fb_native_id", id);
    }

    public static int getFacebookNativeCount() {
        // Number of ads the Facebook NativeAdsManager is asked for.
        return getInt("fb_native_count");
    }

    public static void setFacebookNativeCount(int count) {
        put("fb_native_count", count);
    }
}
