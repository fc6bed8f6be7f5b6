package com.bradalor.hailianphone.player.image;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bradalor.hailianphone.R;
import com.bumptech.glide.Glide;

/**
 * Shows the picture at the URL in extra "video_url" (a member's uploaded image) full screen; a tap
 * closes it.
 */
public class ImageViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_view_activity);
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        Glide.with(this).load(getIntent().getStringExtra("video_url")).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
