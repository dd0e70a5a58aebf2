/*
 * End-to-end tests of PostListActivity against the local backend. Each test changes backend.data
 * or the stored preferences, then drives the screen with taps, back presses, pull-to-refresh and
 * clock advances. It then checks views, toasts, started intents and what the backend recorded.
 * Network answers come on other threads and are awaited with waitFor; timed behaviour such as the
 * splash, retries and the back-press window is stepped with idle.
 */
package com.android.rewards;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afusion.gamerewards.R;
import com.android.rewards.adapters.PostListAdapter;
import com.android.rewards.models.Post;
import com.android.rewards.utils.AppPreferences;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class PostListActivityTest extends AppTestBase {
    private Intent nextStarted() {
        // Takes the oldest started intent not yet read; null when nothing was started since.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes NetworkUtils.isConnected false; the connected Wi-Fi info
        // makes it true.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
    }

    /**
     * Starts the app while the game list fails, and waits until the failure, which comes on the network's
     * thread, has scheduled its retry.
     */
    private static ActivityController<PostListActivity> launchFailing() {
        long start = SystemClock.uptimeMillis();
        ActivityController<PostListActivity> controller = Robolectric.buildActivity(PostListActivity.class).setup();
        // The failure arrives on the network thread, so this waits until a retry at least 10000 ms
        // after launch is on the main looper's schedule.
        waitFor(() -> shadowOf(getMainLooper()).getLastScheduledTaskTime().toMillis() >= start + 10000);
        return controller;
    }

    @Test
    public void splashFillsFadesAndShowsTheGameList() {
        activity = Robolectric.buildActivity(PostListActivity.class).setup().get();
        // Back is ignored during the splash.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Two seconds in, the bar is partly filled; by five seconds the splash is gone and the
        // grid shows.
        idle(2);
        int progress = ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress();
        assertTrue(progress > 0 && progress < 100);
        idle(3);
        assertEquals(View.GONE, shown(R.id.screen_splash));
        assertEquals(View.VISIBLE, shown(R.id.screen_game_list));
    }

    @Test
    public void installedGamesComeFirst() {
        // Installing one game moves it to row 0 at full opacity; the game below it, not installed,
        // is dimmed to 0.5.
        install("com.example.spinbattle");
        launch(new Intent());
        assertEquals("Spin Battle", ((TextView) row(R.id.recyclerView, 0).findViewById(R.id.txt_game_name)).getText());
        assertEquals(1f, row(R.id.recyclerView, 0).getAlpha(), 0);
        assertEquals(0.5f, row(R.id.recyclerView, 1).getAlpha(), 0);
    }

    @Test
    public void failedGameListRetriesAfterTenSecondsUntilClosedAndEmptyListSaysNoGame() throws Exception {
        backend.data.remove("games");
        activity = launchFailing().get();
        // Five seconds after the failure the retry hasn't run yet, so it loads the empty list put
        // here.
        idle(5);
        backend.data.put("games", new JSONArray());
        // Six more seconds pass the ten-second retry; an empty game list shows the no-game text.
        idle(6);
        waitFor(() -> shown(R.id.txtNoGame) == View.VISIBLE);

        backend.data.remove("games");
        ActivityController<PostListActivity> closed = launchFailing();
        idle(5);
        // Destroyed before the retry's ten seconds are up; eleven more seconds would cover it.
        closed.destroy();
        View noGame = closed.get().findViewById(R.id.txtNoGame);
        // loadGames hides this text first, so it stays only if no retry reloads.
        noGame.setVisibility(View.VISIBLE);
        idle(11);
        assertEquals("a closed screen loads no more games", View.VISIBLE, noGame.getVisibility());
    }

    @Test
    public void pickingAGameListsItsPostsAndStoresTheConfig() {
        launch(new Intent());
        // Picking a game also loads its config: the action bar shows the game's title, and the
        // config's user id and direct-open flag are stored.
        pickGame(0);
        assertEquals("Coin Quest Rewards", activity.getSupportActionBar().getTitle());
        assertEquals("25 free spins", postText(0, R.id.txt_title));
        assertEquals("1", AppPreferences.getUserId());
        assertTrue(AppPreferences.isDirectOpenEnabled());
    }

    @Test
    public void configCodesShowTheirScreens() throws Exception {
        launch(new Intent());
        pickGame(0);
        // A token the backend doesn't hold is answered with the Unknown app toast.
        backend.data.put("app_token", "other");
        pullToRefresh();
        waitFor(() -> "Unknown app".equals(ShadowToast.getTextOfLatestToast()));
        // Each backend.load() restores the sample data, so every step tests one config answer by
        // itself.
        backend.load();
        // A minimum version above this build's versionCode shows the update layout, whose action
        // opens the app's own market page.
        backend.data.put("min_app_version", 99);
        pullToRefresh();
        waitFor(() -> shown(R.id.linear_app_layout) == View.VISIBLE);
        assertEquals(activity.getString(R.string.update_now), ((TextView) activity.findViewById(R.id.app_action)).getText());
        activity.findViewById(R.id.app_action).performClick();
        assertEquals("market://details?id=com.afusion.gamerewards", nextStarted().getDataString());
        backend.load();
        // A moved app shows its title, and its action opens the download URL stored from the
        // answer.
        backend.data.put("moved_app", new JSONObject("{title: 'Moved', message: 'Get the new app', package_name: 'com.example.moved', download_url: 'https://example.com/moved.apk'}"));
        pullToRefresh();
        waitFor(() -> "Moved".contentEquals(((TextView) activity.findViewById(R.id.app_title)).getText()));
        activity.findViewById(R.id.app_action).performClick();
        assertEquals("https://example.com/moved.apk", nextStarted().getDataString());
        // Maintenance takes over even with moved_app still set: the screen finishes and starts
        // WorkInProgressActivity with the message as an extra.
        backend.data.put("maintenance", new JSONObject("{message: 'Back soon', image: 'maintenance.png'}"));
        pullToRefresh();
        waitFor(activity::isFinishing);
        Intent maintenance = nextStarted();
        assertEquals(WorkInProgressActivity.class.getName(), maintenance.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(WorkInProgressActivity.class, maintenance).setup().get();
        assertEquals("Back soon", ((TextView) screen.findViewById(R.id.txt_message)).getText());
    }

    @Test
    public void gameIdLaunchOpensThatGame() {
        // A game_id extra skips the grid and opens that game's posts directly.
        launch(new Intent().putExtra("game_id", "2"));
        waitFor(() -> shown(R.id.linear_loader) == View.GONE);
        assertEquals(View.GONE, shown(R.id.screen_game_list));
        assertEquals("5 free battles", postText(0, R.id.txt_title));
    }

    @Test
    public void pullToRefreshReloadsAndOfflineFetchRetries() throws Exception {
        launch(new Intent());
        // Offline, tapping a game leaves the loader showing; once online, a retry within three
        // seconds loads the posts.
        setOnline(false);
        row(R.id.recyclerView, 0).performClick();
        idle(1);
        assertEquals(View.VISIBLE, shown(R.id.linear_loader));
        setOnline(true);
        idle(3);
        waitFor(() -> shown(R.id.linear_loader) == View.GONE);
        // Changing the first post in the backend means only a real reload can show the new title.
        backend.data.getJSONObject("posts").getJSONArray("1").getJSONObject(0).put("title", "50 free spins");
        pullToRefresh();
        waitFor(() -> "50 free spins".contentEquals(postText(0, R.id.txt_title)));
    }

    @Test
    public void directOpenReportsTheFirstOpenOnce() throws Exception {
        // With the game installed and direct open stored, tapping a post opens its link at once.
        install("com.example.coinquest");
        launch(new Intent());
        pickGame(0);
        row(R.id.list_view, 0).performClick();
        assertEquals("https://example.com/reward/101", nextStarted().getDataString());
        // The row shows the new count right away, and the backend's stored count reaches the same
        // 13 once its request is handled.
        assertEquals("13 views", postText(0, R.id.txt_views));
        waitFor(() -> backend.data.optJSONObject("posts").optJSONArray("1").optJSONObject(0).optInt("view_count") == 13);
        row(R.id.list_view, 0).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        // After a reload the count is still 13, so the second tap added no view.
        pullToRefresh();
        waitFor(() -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        assertEquals("13 views", postText(0, R.id.txt_views));
        // Offline, a tap starts nothing.
        setOnline(false);
        row(R.id.list_view, 0).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void detailsScreenOpensTheLinkAndReturnsThePost() throws Exception {
        // With is_claim false, a post tap opens the details screen for a result, with request code
        // 777.
        backend.data.put("is_claim", false);
        launch(new Intent());
        pickGame(0);
        row(R.id.list_view, 0).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(777, forResult.requestCode);
        Intent details = forResult.intent;
        Activity screen = Robolectric.buildActivity(PostDetailsActivity.class, details).setup().get();
        assertEquals("Coin Quest Rewards", ((TextView) screen.findViewById(R.id.txt_game)).getText());
        screen.findViewById(R.id.btn_open).performClick();
        assertEquals("https://example.com/reward/101", shadowOf(screen).getNextStartedActivity().getDataString());
        screen.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Feeding the details result back replaces the row's post, so the list shows the raised
        // count.
        shadowOf(activity).receiveResult(details, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals("13 views", postText(0, R.id.txt_views));
    }

    @Test
    public void ownAdShowsOnceAndOpensTheStore() throws Exception {
        launch(new Intent());
        pickGame(0);
        // The app's own ad dialog appears after the posts load; its image opens the advertised
        // package's market page.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.img_ads).performClick();
        assertEquals("market://details?id=com.example.spinbattle", nextStarted().getDataString());
        dialog.findViewById(R.id.img_close).performClick();
        assertFalse(dialog.isShowing());
        // A reload doesn't show the ad again: after a short sleep and idle for the answer, the
        // latest dialog is still the closed one.
        pullToRefresh();
        Thread.sleep(300);
        idle(1);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void everyTimeAdShowsOnEachLoadAndOpensItsLink() throws Exception {
        // An every-time ad that links outside the store opens its link and appears again on each
        // load.
        backend.data.getJSONObject("my_ads").put("is_every_time", true).put("is_playstore", false).put("link", "https://example.com/ad");
        launch(new Intent());
        pickGame(0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.img_ads).performClick();
        assertEquals("https://example.com/ad", nextStarted().getDataString());
        pullToRefresh();
        waitFor(() -> ShadowDialog.getLatestDialog() != first);
    }

    @Test
    public void backReturnsToTheGamesCancelsThePostsThenLeavesOnASecondPress() throws Exception {
        launch(new Intent());
        // A nonzero count shows that going back resets it.
        MyApplication.interstitialShownCount = 2;
        // Back is pressed before the main looper runs again, so the post request is still open
        // when the grid returns.
        synchronized (backend) {
            row(R.id.recyclerView, 0).performClick();
            activity.onBackPressed();
        }
        assertEquals(View.VISIBLE, shown(R.id.screen_game_list));
        assertEquals(0, MyApplication.interstitialShownCount);
        // Well past any retry, and with the answer delivered, the loader still shows: the
        // cancelled load never fills the list.
        idle(11);
        Thread.sleep(300);
        idle(1);
        assertEquals(View.VISIBLE, shown(R.id.linear_loader));
        // The first back on the grid only warns.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        // After three seconds the warning has lapsed, so the next back warns again (two toasts),
        // and only a quick third press finishes.
        idle(3);
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuSharesTheAppAndOpensTheStorePage() {
        launch(new Intent());
        // Rate us reads the stored package, which this test sets.
        AppPreferences.setPackageName("com.example.coinquest");
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The chooser wraps the ACTION_SEND intent, which is read back from EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.afusion.gamerewards", share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.action_rate_us);
        assertEquals("market://details?id=com.example.coinquest", nextStarted().getDataString());
        Intent webPage = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.coinquest"));
        // With activity checks on, only the web page resolves, so the market intent fails and the
        // web page opens instead.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(webPage, new ResolveInfo());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_rate_us);
        assertEquals(webPage.getData(), nextStarted().getData());
    }

    @Test
    public void storedGoogleSettingsPickTheBannerAndCapTheInterstitial() throws Exception {
        // Google config with an interstitial cap of 1 and a banner id.
        backend.data.put("gl_ads", new JSONObject("{ad_open: true, ad_id: 'app', banner: true, banner_id: 'gl-banner', interstitial: true,"
                + " interstitial_id: 'gl-interstitial', interstitial_count: 1, native: true, native_id: 'gl-native', native_count: 2}"));
        launch(new Intent());
        pickGame(0);
        // The first tap shows the interstitial instead of opening the link; the second, past the
        // cap, opens it.
        row(R.id.list_view, 0).performClick();
        assertEquals(1, MyApplication.interstitialShownCount);
        assertNull(nextStarted());
        row(R.id.list_view, 0).performClick();
        assertEquals("https://example.com/reward/101", nextStarted().getDataString());
        // A new launch builds its banner from the stored Google settings.
        launch(new Intent());
        AdView banner = (AdView) ((ViewGroup) activity.findViewById(R.id.bannerView)).getChildAt(0);
        assertEquals("gl-banner", banner.getAdUnitId());
    }

    @Test
    public void facebookBannerWithoutGoogleAndNativeAdsAfterEveryThreePosts() {
        // Only Facebook settings are stored, so the banner comes from Facebook.
        AppPreferences.setFacebookAdsEnabled(true);
        AppPreferences.setFacebookBannerEnabled(true);
        launch(new Intent());
        assertTrue(((ViewGroup) activity.findViewById(R.id.bannerView)).getChildAt(0) instanceof com.facebook.ads.AdView);
        List<Post> posts = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            posts.add(new Post(String.valueOf(i), "Post", "https://example.com", "2026-12-15", false, "0"));
        }
        // Seven posts and three Facebook ads: adCount = min(3, 7 / 3 = 2) = 2, giving 9 items with
        // ads at positions 3 and 7.
        PostListAdapter adapter = new PostListAdapter(activity, posts, new ArrayList<>(), new ArrayList<>(), post -> { });
        for (int i = 0; i < 3; i++) {
            adapter.addNativeAd(new NativeAd(activity, "fb-native"));
        }
        assertEquals(9, adapter.getItemCount());
        for (int position = 0; position < 9; position++) {
            assertEquals(position == 3 || position == 7, adapter.getItemViewType(position) != 0);
        }
    }
}
