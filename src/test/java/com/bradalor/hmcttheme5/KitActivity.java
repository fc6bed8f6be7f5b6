package com.bradalor.hmcttheme5;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * A screen set up as the app's screens are: the Hmct theme first, then a layout with a Toolbar.
 */
public class KitActivity extends AppCompatActivity {
    Toolbar toolbar;
    LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VisionUtils.initVisionTheme(this, VisionUtils.THEME_BLUE);
        super.onCreate(savedInstanceState);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(this);
        content.addView(toolbar);
        setContentView(content);
    }
}
