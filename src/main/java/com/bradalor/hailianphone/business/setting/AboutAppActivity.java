/*
 * Shows an about screen whose only changing content is a version label. onCreate applies the
 * theme, lays out the view behind a transparent status bar and wires the back icon to finish the
 * activity. It then fills the label with the version from Utils plus a suffix chosen from
 * GlobalVariable flags.
 */
package com.bradalor.hailianphone.business.setting;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hmcttheme5.HmctToolbar;
import com.bradalor.hmcttheme5.VisionUtils;

public class AboutAppActivity extends AppCompatActivity {

    private TextView mVersionTextView;
    private String mVersionCode;
    private ImageView mLeft;
    private Context mCtx;
    private HmctToolbar mHmctToolBar;

    protected void onCreate(Bundle savedInstanceState) {
        // The vision theme is applied before super.onCreate and setContentView so that the layout
        // inflates with it.
        VisionUtils.initVisionTheme(AboutAppActivity.this, 0);
        super.onCreate(savedInstanceState);
        mCtx = this;
        Utils.setRequestedOrientation(this);
        setContentView(R.layout.activity_about_app);
        //set status bar bg transparent, draw behind it with light status bar icons
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                |View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initActionBar();
        // initView must run before initData, because initData writes into the mVersionTextView
        // that initView looks up.
        initView();
        initData();
    }

    private void initActionBar() {
        mHmctToolBar = new HmctToolbar(AboutAppActivity.this);
    }
    
    private void initData() {
        mVersionCode = Utils.getAppCurrentVersion(mCtx);
        mVersionTextView.setText(getString(R.string.setting_version_text) + "V" + mVersionCode);

        // DianLi equal to 1 is checked first and wins over TouKui, and inside that branch TieLu
        // picks the suffix. With a version of 2.1, DianLi 1 and TieLu 0 give the label text
        // followed by 2.1ZZ_DianWuduan. With none of the flags at 1, the last branch gives V2.1,
        // and only that case carries the V.
        if(1 == GlobalVariable.DianLi) {
            if(1 == GlobalVariable.TieLu) {
                mVersionTextView.setText(getString(R.string.setting_version_text) +
                        mVersionCode+"ZZ_TieLuju");
            }else {
                mVersionTextView.setText(getString(R.string.setting_version_text) +
                        mVersionCode+"ZZ_DianWuduan");
            }
        } else if(1 == GlobalVariable.TouKui) {
            mVersionTextView.setText(getString(R.string.setting_version_text) +
                    mVersionCode+"Helmet");
        }else{
            mVersionTextView.setText(getString(R.string.setting_version_text) +
                    "V" + mVersionCode);
        }
    }

    private void initView() {
        mVersionTextView = (TextView) findViewById(R.id.about_version);

        mLeft = (ImageView) findViewById(R.id.icon_left);
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
