/*
 * Shared Robolectric setup for screen tests: one backend for the whole test process, reset before
 * every test, and helpers that drive PostListActivity as a user would. The main looper runs
 * paused, so helpers either advance its clock (idle) or poll while the backend answers on other
 * threads (waitFor). row() forces a layout so that RecyclerView rows exist before they are read or
 * clicked.
 */
package com.android.rewards;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afusion.gamerewards.R;

import backend.StandInBackend;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs PostListActivity against the stand-in backend, which starts once on a free port before the app's
 * classes read ApiEndpoints.BASE_URL.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final StandInBackend backend;

    static {
        try {
            backend = new StandInBackend(new File("stubs/backend/sample.json"));
            // Port 0 lets the system choose a free port; start returns the base URL that the app
            // then reads.
            System.setProperty("rewards.base_url", backend.start(0));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    PostListActivity activity;

    @Before
    public void setUpDevice() throws Exception {
        // Reloads the sample data, so changes one test makes to backend.data don't reach the next.
        backend.load();
        // The static counter outlives each activity, so it is reset by hand.
        MyApplication.interstitialShownCount = 0;
        // A fixed device id keeps getDeviceId the same in every test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    /**
     * Starts the app as the launcher does, with the intent's extras, and lets the splash run out.
     */
    PostListActivity launch(Intent intent) {
        activity = Robolectric.buildActivity(PostListActivity.class, intent).setup().get();
        idle(5);
        waitFor(() -> shown(R.id.img_game_loader) == View.GONE);
        return activity;
    }

    static void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Lets the answers of the stand-in reach the main thread until the condition holds.
     */
    static void waitFor(BooleanSupplier condition) {
        // Up to 1000 rounds of 10 ms, about ten seconds of real time. Each round runs whatever
        // reached the main looper, and the final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    int shown(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Installs a game with a launcher activity.
     */
    static void install(String packageName) {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        // A launcher activity for the package makes it resolve, and the app then treats the game
        // as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }

    View row(int recyclerId, int position) {
        RecyclerView recycler = activity.findViewById(recyclerId);
        // RecyclerView creates rows only during layout; findViewByPosition returns null for any
        // position not laid out in 1080 by 1920.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1920);
        return recycler.getLayoutManager().findViewByPosition(position);
    }

    CharSequence postText(int position, int textId) {
        return ((android.widget.TextView) row(R.id.list_view, position).findViewById(textId)).getText();
    }

    /**
     * Picks the game in this grid position and waits for its posts.
     */
    void pickGame(int position) {
        row(R.id.recyclerView, position).performClick();
        waitFor(() -> shown(R.id.linear_loader) == View.GONE);
    }

    void pullToRefresh() throws Exception {
        // SwipeRefreshLayout has no public way to fire its listener, so the private field is read
        // and called after setting the state a drag would set.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }
}
