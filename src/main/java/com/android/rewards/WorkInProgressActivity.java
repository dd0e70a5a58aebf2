/*
 * Fills a static screen from two intent extras. The message text goes straight into a TextView,
 * and the image reference goes to Glide, which loads it into the ImageView asynchronously; nothing
 * is returned to the caller.
 */
package com.android.rewards;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.afusion.gamerewards.R;
import com.bumptech.glide.Glide;

/**
 * Maintenance screen: shows the "message" and "image" extras of the backend's 503 answer.
 */
public class WorkInProgressActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_in_progress);
        ((TextView) findViewById(R.id.txt_message)).setText(getIntent().getStringExtra("message"));
        Glide.with(this).load(getIntent().getStringExtra("image")).into((ImageView) findViewById(R.id.img_work));
    }
}
