package com.android.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afusion.gamerewards.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PostListActivityTest extends AppTestBase {
    @Test
    public void splashFillsFadesAndShowsTheGameList() {
        activity = Robolectric.buildActivity(PostListActivity.class).setup().get();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        idle(2);
        int progress = ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress();
        assertTrue(progress > 0 && progress < 100);
        assertEquals(View.VISIBLE, shown(R.id.screen_splash));
        idle(3);
        assertEquals(View.GONE, shown(R.id.screen_splash));
        assertEquals(View.VISIBLE, shown(R.id.screen_game_list));
    }

    @Test
    public void pickingAGameListsItsPosts() {
        launch(new Intent());
        pickGame(0);
        assertEquals("Coin Quest Rewards", activity.getSupportActionBar().getTitle());
        assertEquals("25 free spins", ((TextView) row(R.id.list_view, 0).findViewById(R.id.txt_title)).getText());
    }
}
