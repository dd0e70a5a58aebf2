/*
 * Shows a splash screen, then a grid of games from the server; choosing a game hides the grid,
 * posts a request for that game's posts and ad settings, and fills a vertical post list.
 * selectGame sets gameId, gameTitle and gamePackage, and fetchData, loadConfig and openApp all
 * read those fields. The posts, nativeAds and gmsNativeAds lists are handed to PostListAdapter in
 * onCreate and are afterwards only cleared and refilled, never reassigned. Tapping a post may show
 * an interstitial first, then opens the link directly or through PostDetailsActivity. Back from
 * the post list returns to the grid. onCreate must build both adapters before loadGames or
 * fetchData run, because both call notifyDataSetChanged.
 */
package com.android.rewards;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afusion.gamerewards.R;
import com.android.rewards.adapters.GameListAdapter;
import com.android.rewards.adapters.PostListAdapter;
import com.android.rewards.models.Game;
import com.android.rewards.models.Post;
import com.android.rewards.utils.AdMobHelper;
import com.android.rewards.utils.AppPreferences;
import com.android.rewards.utils.AppUtils;
import com.android.rewards.utils.FacebookAdHelper;
import com.android.rewards.utils.NetworkUtils;
import com.android.rewards.widget.countrypicker.CountrySelector;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import config.ApiEndpoints;
import config.AppCredentials;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostListActivity extends BaseActivity {
    private static final String TAG = PostListActivity.class.getSimpleName();
    /**
     * The three endpoint URLs are also set as the request tags, so
     * AndroidNetworking.cancel(configUrl) can find and stop an in-flight post-list request.
     */
    private static final String gamesUrl = ApiEndpoints.BASE_URL + ApiEndpoints.GAME_LIST;
    private static final String configUrl = ApiEndpoints.BASE_URL + ApiEndpoints.POST_LIST;
    private static final String trackUrl = ApiEndpoints.BASE_URL + ApiEndpoints.POST_VIEW;
    private List<Post> posts = new ArrayList<>();
    /**
     * Native ad lists owned here but shared with PostListAdapter; they are emptied every time the
     * post list is reset, in selectGame and loadPosts.
     */
    private ArrayList<NativeAd> nativeAds = new ArrayList<>();
    private ArrayList<UnifiedNativeAd> gmsNativeAds = new ArrayList<>();
    private List<Game> games = new ArrayList<>();
    private Context context;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView postRecycler;
    private PostListAdapter postAdapter;
    private GameListAdapter gameAdapter;
    /**
     * Set true on the first onResume so the splash countdown runs only once per activity instance;
     * later resumes re-sort the game grid instead.
     */
    private Boolean splashShown = false;
    private RelativeLayout splashScreen,gameListScreen;
    private LinearLayout loaderLayout,appLayout;
    private ProgressBar splashProgress;
    /**
     * Created inside onResume's delayed runnable and cancelled in onDestroy, so it is null if the
     * activity is destroyed within the first 500 ms.
     */
    private CountDownTimer countDownTimer;
    private ImageView progressImage,loaderImage;
    private TextView appTitleView, appDescriptionView, appActionView,noGameText;

    private InterstitialAd facebookInterstitial;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;

    private RelativeLayout bannerLayout;

    /**
     * Empty until a game is picked; onCreate replaces gameTitle with the app name so the toolbar
     * has a title before any selection.
     */
    private String gameId = "",gameTitle="",gamePackage="";
    /**
     * Game id taken from the launch intent's "game_id" extra. The empty string means nothing is
     * pending, and loadGames resets it to empty once that game has been selected.
     */
    private String pendingGameId = "";
    /**
     * Opens a 2000 ms window in onBackPressed in which a second back press exits.
     */
    private Boolean backPressedOnce = false;
    /**
     * Starts true; after a promo dialog is shown it takes that ad's is_every_time value, so a
     * false value stops any further promo dialogs for this activity instance.
     */
    private Boolean showMyAds = true;
    /**
     * Millisecond timestamp of the newest showMyAd call. onBackPressed sets it to 0 so that an
     * image still loading can no longer match and open a dialog.
     */
    private long lastAdRequestTime;
    private CountrySelector countrySelector;
    private RecyclerView gameRecycler;

    /**
     * The post id doubles as the notification id, so it is parsed as an int. A non-numeric id
     * throws NumberFormatException, which the catch prints and ignores.
     */
    private void cancelNotification(String postId) {
        try {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if(notificationManager != null){
                notificationManager.cancel(Integer.parseInt(postId));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With direct open enabled, the link is launched with ACTION_VIEW after an optional first-open
     * report. Otherwise PostDetailsActivity is started for result with code 777, which
     * onActivityResult handles. Any exception, such as no app able to handle the link, is printed
     * and the click does nothing more.
     */
    private void openApp(String link, final Post post) {
        try {
            AppUtils.log("Finished", "Start App : " + link);
            if (AppPreferences.isDirectOpenEnabled()) {
                // Opened post ids are stored per game id, so the same post id under another game
                // counts separately.
                List<String> openedPostIds = AppPreferences.getOpenedPostIds(gameId);
                // Report the first open of this post while the game is installed
                if (getPackageManager().getLaunchIntentForPackage(gamePackage) != null && !openedPostIds.contains(post.getPostId())) {
                    openedPostIds.add(post.getPostId());
                    AppPreferences.setOpenedPostIds(gameId, openedPostIds);
                    // Only bumps the on-screen opened flag and view count; the persisted id list
                    // was already updated just above.
                    if (!post.isOpened()) {
                        markPostAsOpened(post);
                    }

                    // Reports the view to trackUrl. The response and any error are ignored, so the
                    // link opens whether or not the report succeeds.
                    com.androidnetworking.common.ANRequest.PostRequestBuilder postApi = com.androidnetworking.AndroidNetworking.post(trackUrl);
                    postApi.addHeaders("app_token", AppCredentials.APP_TOKEN);
                    postApi.addHeaders("app_package", AppCredentials.APP_PACKAGE);
                    postApi.addBodyParameter("device_type", "android");
                    postApi.addBodyParameter("app_version", String.valueOf(AppPreferences.getAppVersion()));
                    postApi.addBodyParameter("device_id", AppPreferences.getDeviceId());
                    postApi.addBodyParameter("user_id", AppPreferences.getUserId());
                    postApi.addBodyParameter("post_id", post.getPostId());
                    postApi.setTag(trackUrl);
                    postApi.setPriority(com.androidnetworking.common.Priority.HIGH);
                    postApi.build().getAsString(new com.androidnetworking.interfaces.StringRequestListener() {
                        @Override
                        public void onError(com.androidnetworking.error.ANError anError) {

                        }

                        @Override
                        public void onResponse(String response) {

                        }
                    });
                }
                // Runs whether or not the report was sent, so a repeat open of the same post still
                // launches the link.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(link));
                startActivity(intent);
            } else {
                // The post is passed whole and comes back through onActivityResult under request
                // code 777.
                startActivityForResult(new Intent(context, PostDetailsActivity.class).putExtra("post_object", post).putExtra("title", gameTitle), 777);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when both the splash and the game grid are GONE, which means the post list is on
     * screen. It loads the image as a bitmap through Glide and builds the dialog only when the
     * image arrives, so earlier requests can be overtaken by later ones.
     */
    private void showMyAd(String imageUrl, Boolean isPlaystore, String packageName, String link, boolean isEveryTime) {
        if (showMyAds) {
            if (splashScreen != null && splashScreen.getVisibility() == View.GONE) {
                if (gameListScreen != null && gameListScreen.getVisibility() == View.GONE) {
                    lastAdRequestTime = new Date().getTime();
                    // Captured copy compared later in the callback. For example, calls at time
                    // 1000 and time 1200 leave lastAdRequestTime at 1200, so when the image from
                    // the first call arrives, 1000 != 1200 and it is dropped.
                    final long requestTime = lastAdRequestTime;
                    com.bumptech.glide.RequestBuilder<Bitmap> myAdImage = com.bumptech.glide.Glide.with(context).asBitmap();
                    myAdImage.load(imageUrl);
                    myAdImage.into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            AppUtils.log("MyAds","my id = "+ lastAdRequestTime);
                            AppUtils.log("MyAds","this id = "+ requestTime);
                            // Only the most recent request may show the dialog
                            if (requestTime == lastAdRequestTime) {
                                // Applied only when a dialog is actually shown, so a load that was
                                // overtaken does not turn further dialogs off.
                                showMyAds = isEveryTime;
                                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                if (inflater != null) {
                                    View itemView = inflater.inflate(R.layout.dialog_my_ads, null, false);

                                    final ImageView adsImage = (ImageView) itemView.findViewById(R.id.img_ads);
                                    ImageView closeImage = (ImageView) itemView.findViewById(R.id.img_close);

                                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                                    builder.setView(itemView);

                                    final androidx.appcompat.app.AlertDialog dialog = builder.create();

                                    if (dialog.getWindow() != null) {
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    }
                                    dialog.setCancelable(true);
                                    // Can be closed with the back key or the close icon, but not
                                    // by tapping outside the image.
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.show();

                                    adsImage.setImageBitmap(resource);
                                    adsImage.setOnClickListener(v -> {
                                        try {
                                            // Store ads try the market scheme first. If no
                                            // activity handles it, ActivityNotFoundException falls
                                            // back to the web store page for the same package.
                                            if (isPlaystore) {
                                                String url = "market://details?id=" + packageName;
                                                Uri uri = Uri.parse(url);
                                                Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                                                goMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                                                try {
                                                    context.startActivity(goMarket);
                                                } catch (ActivityNotFoundException e) {
                                                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                                                }

                                            } else {
                                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse(link)));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    });

                                    // Closing only dismisses the dialog; showMyAds keeps the value
                                    // set when it opened.
                                    closeImage.setOnClickListener(v -> dialog.dismiss());
                                }
                            }
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Switches the activity from the game grid to that game's post list. The title is built from
     * the xxx_rewards format string and the game's title. The old posts and native ads are cleared
     * before fetching, so another game's entries never show under the new title.
     */
    private void selectGame(String id, String title, String packageName) {

        gameId = id;
        gameTitle = String.format(getString(R.string.xxx_rewards), title);
        gamePackage = packageName;

        // Once the grid is GONE, onBackPressed treats the post list as open and routes back to the
        // grid.
        gameListScreen.setVisibility(View.GONE);

        posts.clear();
        nativeAds.clear();
        gmsNativeAds.clear();
        postAdapter.notifyDataSetChanged();
        loaderLayout.setVisibility(View.VISIBLE);
        // false makes fetchData check the network with NetworkUtils.checkConnection, the branch
        // used for user-started loads.
        fetchData(false);
    }

    /**
     * Rebuilds the shared post list from the server array. Each post is marked opened if its id is
     * in the stored opened-id list for the current gameId. A missing key throws JSONException up
     * to loadConfig's catch. view_count stays a string here and is parsed later in
     * markPostAsOpened.
     */
    private void loadPosts(JSONArray posts) throws JSONException {
        this.posts.clear();
        this.nativeAds.clear();
        this.gmsNativeAds.clear();

        List<String> openedPostIds = AppPreferences.getOpenedPostIds(gameId);
        for (int i = 0; i < posts.length(); i++) {
            JSONObject postObject = posts.getJSONObject(i);
            this.posts.add(new Post(
                    postObject.getString("post_id"),
                    postObject.getString("title"),
                    postObject.getString("link"),
                    postObject.getString("created_at"),
                    openedPostIds.contains(postObject.getString("post_id")),
                    postObject.getString("view_count")
            ));
        }

        postAdapter.notifyDataSetChanged();
        // Only while swipeRefresh.isRefreshing() holds is the spinner stopped and the list scrolled back to
        // the top. A plain load keeps its position.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
            postRecycler.smoothScrollToPosition(0);
        }
    }

    /**
     * Picks at most one interstitial. AdMob comes first while the app-wide shown count is below
     * the configured limit, then Facebook, otherwise none. In each ad path openApp waits for the
     * ad to close or fail to load, and the progress dialog from onPostClicked is hidden just
     * before it.
     */
    private void showInterstitialThenOpen(final Post post) {
        try {
            if (context != null && AppPreferences.isAdsEnabled()) {
                // MyApplication.interstitialShownCount is reset to 0 only when going back to the
                // game grid. For example, with a limit of 2, the first two post clicks request
                // AdMob ads and the third falls through to Facebook, or opens directly if Facebook
                // is off.
                if (AppPreferences.isGoogleAdsEnabled() && AppPreferences.isGoogleInterstitialEnabled() && MyApplication.interstitialShownCount < AppPreferences.getGoogleInterstitialCount()) {

                    adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
                    adMobInterstitial.setAdUnitId(AppPreferences.getGoogleInterstitialId());
                    adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            hideProgressDialog();
                            openApp(post.getLink(), post);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            hideProgressDialog();
                            openApp(post.getLink(), post);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // The ad is shown as soon as it loads; closing it then runs
                            // onAdClosed, which opens the post.
                            adMobInterstitial.show();
                        }
                    });

                    adMobInterstitial.loadAd(AdMobHelper.buildAdRequest());
                    // Counted when the load is requested, not when it shows, so failed loads also
                    // use up the limit.
                    MyApplication.interstitialShownCount++;

                } else if (AppPreferences.isFacebookAdsEnabled() && AppPreferences.isFacebookInterstitialEnabled()) {
                    FacebookAdHelper.init();

                    facebookInterstitial = new InterstitialAd(context, AppPreferences.getFacebookInterstitialId());
                    facebookInterstitial.setAdListener(new AbstractAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) {
                            super.onAdLoaded(ad);
                            facebookInterstitial.show();
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            super.onError(ad, adError);
                            hideProgressDialog();
                            openApp(post.getLink(), post);
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            super.onInterstitialDismissed(ad);
                            hideProgressDialog();
                            openApp(post.getLink(), post);
                        }
                    });
                    facebookInterstitial.loadAd();
                } else {
                    hideProgressDialog();
                    openApp(post.getLink(), post);
                }

            } else {
                hideProgressDialog();
                openApp(post.getLink(), post);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Finds the first post with the same id, sets it opened and adds one to its string view count,
     * for example "12" becomes "13". Other posts are left alone. Nothing changes if the post is no
     * longer in the list, for example after a refresh.
     */
    private void markPostAsOpened(Post post) {
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).getPostId().equals(post.getPostId())) {
                posts.get(i).setOpened(true);
                posts.get(i).setViewCount(String.valueOf(Integer.parseInt(posts.get(i).getViewCount()) + 1));
                postAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Called by PostListAdapter through the listener set in onCreate. Offline clicks do nothing.
     * The notification is cancelled right after the ad flow starts, without waiting for the ad.
     */
    public void onPostClicked(Post post) {
        if (NetworkUtils.checkConnection(context)) {
            showProgressDialog();
            showInterstitialThenOpen(post);
            cancelNotification(post.getPostId());
        }
    }

    /**
     * The starting state shows the loader and hides both the post list and the app message panel;
     * loadConfig's response later chooses which one to show.
     */
    private void bindViews() {
        gameListScreen = (RelativeLayout) findViewById(R.id.screen_game_list);
        noGameText = (TextView) findViewById(R.id.txtNoGame);
        gameRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        loaderImage = (ImageView) findViewById(R.id.img_game_loader);
        splashScreen = (RelativeLayout) findViewById(R.id.screen_splash);

        splashProgress = (ProgressBar) findViewById(R.id.progressBar);
        loaderLayout = (LinearLayout) findViewById(R.id.linear_loader);
        progressImage = (ImageView) findViewById(R.id.img_progress);

        appLayout = (LinearLayout) findViewById(R.id.linear_app_layout);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        postRecycler = (RecyclerView) findViewById(R.id.list_view);

        appTitleView = (TextView) findViewById(R.id.app_title);
        appDescriptionView = (TextView) findViewById(R.id.app_description);
        appActionView = (TextView) findViewById(R.id.app_action);

        bannerLayout = (RelativeLayout) findViewById(R.id.bannerView);

        loaderLayout.setVisibility(View.VISIBLE);
        appLayout.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.GONE);
    }

    /**
     * Empties the grid and shows the loader, then posts to gamesUrl without caching. The reply
     * must be a JSON array of game objects. A pending game from the launch intent is selected as
     * soon as it is parsed. An empty array shows the no-games text. Errors other than a
     * cancellation retry the whole load after 10 seconds, for as long as context is non-null.
     */
    private void loadGames() {
        noGameText.setVisibility(View.GONE);
        loaderImage.setVisibility(View.VISIBLE);
        games.clear();
        gameAdapter.notifyDataSetChanged();

        com.androidnetworking.common.ANRequest.PostRequestBuilder postApi = com.androidnetworking.AndroidNetworking.post(gamesUrl);

        postApi.setTag(gamesUrl);
        postApi.setPriority(com.androidnetworking.common.Priority.HIGH);
        postApi.doNotCacheResponse();

        postApi.build().getAsString(new com.androidnetworking.interfaces.StringRequestListener() {
            @Override
            public void onError(com.androidnetworking.error.ANError anError) {
                // Cancelled requests, for example from AndroidNetworking.cancelAll in loadConfig's
                // 503 branch, are not retried.
                if (!anError.getErrorDetail().equals("requestCancelledError")) {
                    new Handler().postDelayed(() -> {
                        // onDestroy sets context to null, so this check stops the retry loop once
                        // the activity is gone.
                        if (context != null) {
                            loadGames();
                        }
                    }, 10000);

                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    AppUtils.log(TAG, response);
                    JSONArray gamesArray = new JSONArray(response);
                    games.clear();
                    if (gamesArray.length() > 0) {
                        for (int i = 0; i < gamesArray.length(); i++) {
                            games.add(new Game(
                                    gamesArray.getJSONObject(i).getString("_id"),
                                    gamesArray.getJSONObject(i).getString("name"),
                                    gamesArray.getJSONObject(i).getString("title"),
                                    gamesArray.getJSONObject(i).getString("package_name"),
                                    gamesArray.getJSONObject(i).getString("image")
                            ));
                            // Open the game passed in the launch intent once it is listed
                            if(!pendingGameId.equals("")) {
                                if(pendingGameId.equals(gamesArray.getJSONObject(i).getString("_id"))) {
                                    // Runs inside the parse loop, so the post request starts
                                    // before the remaining games are added and sorted.
                                    selectGame(pendingGameId,gamesArray.getJSONObject(i).getString("name"),gamesArray.getJSONObject(i).getString("package_name"));
                                    pendingGameId = "";
                                }
                            }
                        }
                    } else {
                        noGameText.setVisibility(View.VISIBLE);
                    }
                    // Reorders the grid by install state before the loader is hidden. If parsing
                    // throws, the loader stays visible.
                    sortGames();

                    loaderImage.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Cancels any earlier post-list request first, so only the newest answer updates the screen.
     * The body carries device, user, FCM token, the country from countrySelector and the current
     * gameId. A true "result" stores user and ad settings and shows the posts; otherwise "code"
     * selects 503 maintenance, 500 toast, 204 update panel or 404 download panel.
     */
    private void loadConfig() {
        com.androidnetworking.AndroidNetworking.cancel(configUrl);
        com.androidnetworking.common.ANRequest.PostRequestBuilder postApi = com.androidnetworking.AndroidNetworking.post(configUrl);
        postApi.addHeaders("app_token", AppCredentials.APP_TOKEN);
        postApi.addHeaders("app_package", AppCredentials.APP_PACKAGE);
        postApi.addBodyParameter("device_type", "android");
        postApi.addBodyParameter("app_version", String.valueOf(AppPreferences.getAppVersion()));
        postApi.addBodyParameter("device_id", AppPreferences.getDeviceId());
        postApi.addBodyParameter("fcm_token", AppPreferences.getFcmToken());
        postApi.addBodyParameter("user_id", AppPreferences.getUserId());
        postApi.addBodyParameter("country_name", countrySelector.getSelectedCountryName());
        postApi.addBodyParameter("country_code", countrySelector.getSelectedCountryNameCode());
        postApi.addBodyParameter("game_id", gameId);
        postApi.setTag(configUrl);
        postApi.setPriority(com.androidnetworking.common.Priority.HIGH);
        postApi.build().getAsString(new com.androidnetworking.interfaces.StringRequestListener() {
            @Override
            public void onError(com.androidnetworking.error.ANError anError) {
                // Retries through fetchData(true) instead of calling loadConfig directly, so the
                // connection is checked again and the title and adapter game info are refreshed.
                if (!anError.getErrorDetail().equals("requestCancelledError")) {
                    new Handler().postDelayed(() -> {
                        if (context != null) {
                            fetchData(true);
                        }
                    }, 10000);

                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    AppUtils.log(TAG, response);
                    JSONObject mainObject = new JSONObject(response);
                    if (mainObject.getBoolean("result")) {
                        AppPreferences.setUserId(mainObject.getString("user_id"));
                        AppPreferences.setPackageName(mainObject.getString("package_name"));
                        AppPreferences.setDownloadUrl(mainObject.getString("download_url"));

                        if (mainObject.has("fb_ads")) {
                            // Detail keys are read only when ad_open is true, so with ads closed
                            // the earlier stored banner, interstitial and native settings stay as
                            // they were.
                            JSONObject object = mainObject.getJSONObject("fb_ads");
                            AppPreferences.setFacebookAdsEnabled(object.getBoolean("ad_open"));
                            if (object.getBoolean("ad_open")) {
                                AppPreferences.setFacebookBannerEnabled(object.getBoolean("banner"));
                                AppPreferences.setFacebookBannerId(object.getString("banner_id"));
                                AppPreferences.setFacebookInterstitialEnabled(object.getBoolean("interstitial"));
                                AppPreferences.setFacebookInterstitialId(object.getString("interstitial_id"));
                                AppPreferences.setFacebookNativeEnabled(object.getBoolean("native"));
                                AppPreferences.setFacebookNativeId(object.getString("native_id"));
                                AppPreferences.setFacebookNativeCount(object.getInt("native_count"));
                            }
                        }

                        if (mainObject.has("gl_ads")) {
                            JSONObject object = mainObject.getJSONObject("gl_ads");
                            AppPreferences.setGoogleAdsEnabled(object.getBoolean("ad_open"));
                            if (object.getBoolean("ad_open")) {
                                AppPreferences.setGoogleAppId(object.getString("ad_id"));
                                AppPreferences.setGoogleBannerEnabled(object.getBoolean("banner"));
                                AppPreferences.setGoogleBannerId(object.getString("banner_id"));
                                AppPreferences.setGoogleInterstitialEnabled(object.getBoolean("interstitial"));
                                AppPreferences.setGoogleInterstitialId(object.getString("interstitial_id"));
                                // interstitial_count is the limit checked against
                                // MyApplication.interstitialShownCount in
                                // showInterstitialThenOpen.
                                AppPreferences.setGoogleInterstitialCount(object.getInt("interstitial_count"));
                                AppPreferences.setGoogleNativeEnabled(object.getBoolean("native"));
                                AppPreferences.setGoogleNativeId(object.getString("native_id"));
                                AppPreferences.setGoogleNativeCount(object.getInt("native_count"));
                            }
                        }

                        if(mainObject.has("is_claim")){
                            AppPreferences.setClaimEnabled(mainObject.getBoolean("is_claim"));
                        }

                        if (mainObject.has("my_ads")) {
                            // Once a dialog has set showMyAds to false, later responses skip
                            // my_ads entirely.
                            if (showMyAds) {
                                JSONObject adsObject = mainObject.getJSONObject("my_ads");
                                if (adsObject.getBoolean("ad_open")) {
                                    showMyAd(adsObject.getString("image"), adsObject.getBoolean("is_playstore"),
                                            adsObject.getString("package_name"), adsObject.getString("link"),adsObject.getBoolean("is_every_time"));
                                }
                            }
                        }

                        JSONArray posts = mainObject.getJSONArray("data");
                        // Runs before the list is made visible; if parsing throws, the catch skips
                        // the visibility changes and the loader stays on screen.
                        loadPosts(posts);
                        swipeRefresh.setVisibility(View.VISIBLE);
                        appLayout.setVisibility(View.GONE);
                        loaderLayout.setVisibility(View.GONE);


                    } else if (mainObject.getInt("code") == 503) {

                        // Stops every pending request, including the game list and any retries
                        // already in flight, before leaving.
                        com.androidnetworking.AndroidNetworking.cancelAll();
                        Intent intent = new Intent(context, WorkInProgressActivity.class);
                        intent.putExtra("message", mainObject.getString("message"));
                        intent.putExtra("image", mainObject.getString("image"));
                        // Clearing the task means back from the maintenance screen does not return
                        // here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(0, 0);
                        ((Activity) context).finish();
                    } else if (mainObject.getInt("code") == 500) {
                        Toast.makeText(context, mainObject.getString("message"), Toast.LENGTH_LONG).show();
                    } else if (mainObject.getInt("code") == 204) {
                        // Hides the list and shows the app message panel with an update action
                        // that opens the store page.
                        appLayout.setVisibility(View.VISIBLE);
                        loaderLayout.setVisibility(View.GONE);
                        swipeRefresh.setVisibility(View.GONE);
                        appTitleView.setText(getString(R.string.app_name));
                        appDescriptionView.setText(mainObject.getString("message"));
                        appActionView.setText(getString(R.string.update_now));
                        appActionView.setOnClickListener(v -> AppUtils.openPlayStore(context));

                        AppPreferences.setPackageName(mainObject.getString("package_name"));
                        AppPreferences.setDownloadUrl(mainObject.getString("download_url"));
                    } else if (mainObject.getInt("code") == 404) {
                        // For 404 the title, message and package come from the nested "data"
                        // object, but download_url is still read from the top level.
                        JSONObject appObject = mainObject.getJSONObject("data");
                        appLayout.setVisibility(View.VISIBLE);
                        loaderLayout.setVisibility(View.GONE);
                        swipeRefresh.setVisibility(View.GONE);

                        appTitleView.setText(appObject.getString("title"));
                        appDescriptionView.setText(appObject.getString("message"));
                        appActionView.setText(getString(R.string.download_now));
                        appActionView.setOnClickListener(v -> AppUtils.downloadApp(context));

                        AppPreferences.setPackageName(appObject.getString("package_name"));
                        AppPreferences.setDownloadUrl(mainObject.getString("download_url"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after every parsed or failed response, so a swipe spinner never stays on,
                // whichever code came back.
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Pushes the current game title and package to the toolbar and adapter before any request. A
     * user-started load uses NetworkUtils.checkConnection; swipe refreshes and retries use
     * NetworkUtils.isConnected. When the check fails it tries again every 3 seconds as a refresh
     * until the connection returns or context is cleared.
     */
    public void fetchData(boolean isSwipeRefresh) {
        setActionBarTitle(gameTitle);
        postAdapter.setGameTitle(gameTitle);
        postAdapter.setGamePackage(gamePackage);
        if ((!isSwipeRefresh && NetworkUtils.checkConnection(context)) || (isSwipeRefresh && NetworkUtils.isConnected(context))) {
            loadConfig();
        } else {
            new Handler().postDelayed(() -> {
                if (context != null) {
                    fetchData(true);
                }
            }, 3000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && requestCode == 777 && posts != null) {
            try {
                if (intent.hasExtra("post_object")) {
                    Post updatedPost = (Post) intent.getSerializableExtra("post_object");
                    if (updatedPost != null) {
                        for (int i = 0; i < posts.size(); i++) {
                            if (updatedPost.getPostId().equals(posts.get(i).getPostId())) {
                                posts.get(i).setOpened(updatedPost.isOpened());
                                posts.get(i).setViewCount(updatedPost.getViewCount());
                                postAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {

        if (splashScreen != null && splashScreen.getVisibility() == View.GONE) {
            if (gameListScreen != null && gameListScreen.getVisibility() == View.GONE) {
                lastAdRequestTime = 0;
                com.androidnetworking.AndroidNetworking.cancel(configUrl);
                gameListScreen.setVisibility(View.VISIBLE);
                MyApplication.interstitialShownCount = 0;
                return;
            }
        }

        if (splashScreen != null && splashScreen.getVisibility() != View.VISIBLE) {
            if (backPressedOnce) {
                super.onBackPressed();
            } else {
                backPressedOnce = true;
                Toast.makeText(context, getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(() -> backPressedOnce = false, 2000);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_list);
        context = PostListActivity.this;
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        gameTitle = getString(R.string.app_name);
        setActionBarTitle(gameTitle);
        bindViews();

        countrySelector = new CountrySelector(context);

        if(getIntent().hasExtra("game_id")) {
            pendingGameId = getIntent().getStringExtra("game_id");
        }

        swipeRefresh.setColorSchemeResources(R.color.swipe_refresh_color);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_bg_color);
        swipeRefresh.setOnRefreshListener(() -> fetchData(true));

        // The adapter calls onPostClicked for each tap; it shares the posts and both native ad
        // lists with this activity.
        postAdapter = new PostListAdapter(context, posts, nativeAds, gmsNativeAds, this::onPostClicked);
        postRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        postRecycler.setAdapter(postAdapter);

        com.bumptech.glide.Glide.with(context).asGif().load(R.drawable.loading).into(progressImage);
        com.bumptech.glide.Glide.with(context).asGif().load(R.drawable.loading).into(loaderImage);
        splashShown = false;
        gameListScreen.setVisibility(View.VISIBLE);
        splashScreen.setVisibility(View.VISIBLE);

        gameAdapter = new GameListAdapter(context, games, (id, title, packageName) -> PostListActivity.this.selectGame(id, title, packageName));
        // Three columns of games.
        gameRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        gameRecycler.setHasFixedSize(true);
        gameRecycler.setAdapter(gameAdapter);

        if (AppPreferences.isAdsEnabled()) {
            if (AppPreferences.isGoogleAdsEnabled() && AppPreferences.isGoogleBannerEnabled()) {
                AdMobHelper.loadBanner(context, bannerLayout);
            } else if (AppPreferences.isFacebookAdsEnabled() && AppPreferences.isFacebookBannerEnabled()) {
                FacebookAdHelper.loadBanner(context, bannerLayout);
            }
            if (AppPreferences.isGoogleAdsEnabled() && AppPreferences.isGoogleNativeEnabled() && AppPreferences.getGoogleNativeCount() > 0) {
                AdMobHelper.loadNativeAds(context, postAdapter);
            } else if (AppPreferences.isFacebookAdsEnabled() && AppPreferences.isFacebookNativeEnabled() && AppPreferences.getFacebookNativeCount() > 0) {
                FacebookAdHelper.loadNativeAds(context, postAdapter);
            }
        }

        loadGames();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        context = null;
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both actions still pass the item to the superclass.
        switch (item.getItemId()) {
            case R.id.action_share:
                AppUtils.shareApp(context);
                break;

            case R.id.action_rate_us:
                AppUtils.openPlayStore(context);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!splashShown) {
            splashShown = true;
            splashProgress.setProgress(0);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    countDownTimer = new CountDownTimer(3000, 50) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // For example, 1500 ms left gives 100 - 50 = 50,
                            // and 2950 ms left gives 100 - 98 = 2, because the long division truncates
                            // 98.3.
                            int progress = (int) (100 - (millisUntilFinished * 100 / 3000));
                            splashProgress.setProgress(progress);
                        }

                        @Override
                        public void onFinish() {
                            splashProgress.setProgress(100);
                            splashScreen.animate()
                                    .alpha(0f)
                                    .setDuration(500)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            // Setting GONE, not just alpha 0, is what
                                            // onBackPressed and showMyAd check to know the splash
                                            // is over.
                                            splashScreen.setVisibility(View.GONE);
                                        }
                                    });
                        }
                    };
                    countDownTimer.start();
                }
            }, 500);
        } else {
           sortGames();
        }
    }

    // Installed games first, then the ones that still need to be installed
    private void sortGames(){

        List<Game> sortedGame=new ArrayList<>();
        for(int i =0;i<games.size();i++){
            if(getPackageManager().getLaunchIntentForPackage(games.get(i).getPackageName())!=null){
                sortedGame.add(new Game(games.get(i).getId(),games.get(i).getName(),games.get(i).getTitle(),games.get(i).getPackageName(),games.get(i).getImage(),false));
            }
        }
        for(int i =0;i<games.size();i++){
            if(getPackageManager().getLaunchIntentForPackage(games.get(i).getPackageName())==null){
                sortedGame.add(new Game(games.get(i).getId(),games.get(i).getName(),games.get(i).getTitle(),games.get(i).getPackageName(),games.get(i).getImage(),true));
            }
        }
        games.clear();
        games.addAll(sortedGame);
        gameAdapter.notifyDataSetChanged();
        AppUtils.log("sortOrderGame","sortOrderGame");
    }
}
