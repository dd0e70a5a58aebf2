/*
 * Shows one Post received as an extra, using the same binder as the list row. It always holds an
 * OK result that carries the post, so the caller can replace its row however the screen is left.
 */
package com.android.rewards;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.afusion.gamerewards.R;
import com.android.rewards.adapters.PostListAdapter;
import com.android.rewards.models.Post;

/**
 * Shows one post under the game title. Its button opens the link and marks the post opened; the
 * post goes back to PostListActivity as "post_object".
 */
public class PostDetailsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_details);
        final Post post = (Post) getIntent().getSerializableExtra("post_object");
        final String title = getIntent().getStringExtra("title");
        final View postView = findViewById(R.id.post);
        PostListAdapter.bindPost(postView, post, title);
        // Set before any click, so leaving without opening still returns the unchanged post.
        setResult(RESULT_OK, new Intent().putExtra("post_object", post));

        findViewById(R.id.btn_open).setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(post.getLink())));
            // Only the first open marks the post and adds one to the view count (e.g. "12" becomes
            // "13"). The row is then redrawn dimmed and the result is replaced with the updated
            // post.
            if (!post.isOpened()) {
                post.setOpened(true);
                post.setViewCount(String.valueOf(Integer.parseInt(post.getViewCount()) + 1));
                PostListAdapter.bindPost(postView, post, title);
                setResult(RESULT_OK, new Intent().putExtra("post_object", post));
            }
        });
    }
}
