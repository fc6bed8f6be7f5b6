/*
 * Lets the user pick one of five preset hex colors, shown as image buttons in a window anchored to
 * the bottom of the screen. onCreate styles the navigation bar, wires the buttons in initView, and
 * then in initData preselects the button that matches the userColor intent extra.
 * selectPersonColor keeps mColor and the buttons' selected state in step. The confirm view uploads
 * mColor and closes the screen, and the color is saved to preferences only when the server request
 * succeeds. The static getUserColorDrawable maps a stored color string to its selector drawable.
 */
package com.bradalor.hailianphone.settings;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestResult;

import java.util.HashMap;
import java.util.Map;

public class UserColorSelectActivity extends Activity {
    private static final String TAG = "UserColorSelectActivity";
    private static final int USER_COLOR_NUM = 5;
    /**
     * Index-aligned with mUserColorId and with the drawables in getUserColorDrawable, and its
     * length must equal USER_COLOR_NUM; for example, index 2 is "#967db4", user_color_3 and
     * select_user_color_3.
     */
    private static String[] mUserColorValue = {
            "#000000",
            "#f97664",
            "#967db4",
            "#91c66a",
            "#4fa5f2"
    };

    private ImageButton[] mUserColor = new ImageButton[USER_COLOR_NUM];
    private int[] mUserColorId = {
            R.id.user_color_1,
            R.id.user_color_2,
            R.id.user_color_3,
            R.id.user_color_4,
            R.id.user_color_5,
    };

    /**
     * Holds the color that uploadPersonColor sends; initData and each tap in selectPersonColor
     * replace it.
     */
    private String mColor = "#000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "onCreate");

        // Must come before setContentView, because window features cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_color_select_layout);
        getWindow().setGravity(Gravity.BOTTOM);
        setVisionThemeNavbar();
        // initView must run before initData, because the preselection marks buttons that initView
        // looks up.
        initView();
        initData();
     }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "onDestroy");
    }

    private void setVisionThemeNavbar() {
        Window window = getWindow();
        // Tests the night bit of uiMode to choose between the dark and the light navigation bar
        // colors.
        boolean isNightMode = ((getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
        if (isNightMode) {
            window.setNavigationBarColor(Color.BLACK);
            // The navigation bar divider color can only be set from API 28 (P) on.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.setNavigationBarDividerColor(0x1FFFFFFF);
            }
            int flags = window.getDecorView().getSystemUiVisibility();
            // Clears only the light-navigation flag and keeps the other existing visibility flags,
            // whereas the light branch overwrites all flags with light status and light navigation
            // bars.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            window.getDecorView().setSystemUiVisibility(flags);
        } else {
            window.setNavigationBarColor(Color.WHITE);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.setNavigationBarDividerColor(0x1F000000);
            }
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    private void initData() {
        mColor = getIntent().getStringExtra("userColor");
        Logger.i(TAG, "initData mColor " + mColor);
        for(int i = 0; i < USER_COLOR_NUM; i++) {
            // The comparison is an exact, case-sensitive string match, so "#F97664" selects
            // nothing, leaves every button unselected and keeps the passed value in mColor.
            if(mColor.equals(mUserColorValue[i])) {
                selectPersonColor(mUserColorId[i]);
                Logger.i(TAG, "initData color  " + i + "was selected !!");
            }
        }
    }

    private void initView()
    {
        for(int i = 0; i < USER_COLOR_NUM; i++) {
            mUserColor[i] = (ImageButton) findViewById(mUserColorId[i]);
            mUserColor[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
            		Logger.i(TAG, "color was selected!!!");
                    // The clicked view's id is what tells selectPersonColor which of the five
                    // buttons was tapped.
                    selectPersonColor(v.getId());
                }
            });
        }

        TextView selectOkView = (TextView) findViewById(R.id.select_ok_view);
        selectOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish runs right after the request starts, so its callback arrives while the
                // screen is closing; without a network nothing is sent and nothing is stored.
                uploadPersonColor();
                finish();
            }
        });
    }

    private void selectPersonColor(int viewId) {
        // Marks the button with the given id and clears all the others; an id not in the table
        // clears every button and leaves mColor unchanged.
        for(int i = 0; i < USER_COLOR_NUM; i++) {
            if(mUserColorId[i] == viewId) {
                mColor = mUserColorValue[i];
                mUserColor[i].setSelected(true);
            } else {
                mUserColor[i].setSelected(false);
            }
        }
    }

    private void uploadPersonColor() {
        Logger.d(TAG, "uploadPersonColor mColor:" + mColor);
        if (!Utils.isNetworkAvailable(this)) return;
        Map<String, String> params = new HashMap<>();
        params.put("token", SPUtils.getToken(UserColorSelectActivity.this));
        params.put("groupId", SPUtils.getCompanyId(UserColorSelectActivity.this));
        params.put("userId", SPUtils.getUserId(UserColorSelectActivity.this));
        params.put("color", mColor);
        NetManager.getInstance(UserColorSelectActivity.this).colorSave(params, new ReqCallBack<RequestResult>() {
            @Override
            public void onReqSuccess(Response<RequestResult> response) {
                Logger.d(TAG, "colorSave onReqSuccess response:" + response);
                // The local preference changes only after a successful save, so a failed request
                // leaves the stored color as it was.
                SPUtils.setUserColor(UserColorSelectActivity.this, mColor);
            }

            @Override
            public void onReqFailed(String s) {
                Logger.d(TAG, "colorSave onReqFailed s:" + s);
            }
        });
    }

    /**
     * Any unmatched value falls back to the first drawable; for example, "#123456" yields
     * select_user_color_1.
     */
    public static int getUserColorDrawable(String colorValue) {
        int[] userColorDrawables = {
                R.drawable.select_user_color_1,
                R.drawable.select_user_color_2,
                R.drawable.select_user_color_3,
                R.drawable.select_user_color_4,
                R.drawable.select_user_color_5
        };
        for(int i = 0; i < USER_COLOR_NUM; i++) {
            if (colorValue.equals(mUserColorValue[i])) return userColorDrawables[i];
        }
        return userColorDrawables[0];
    }
}
