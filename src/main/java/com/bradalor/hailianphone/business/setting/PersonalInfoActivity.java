/*
 * Shows the signed-in user's profile on a settings screen. onCreate applies the theme, fixes
 * orientation and inflates the layout, then builds the toolbar and fills the views from values
 * read through SPUtils. The position label comes from the stored position name, or from the stored
 * position number when that name is empty. A statistics request is then sent through NetManager,
 * carrying the stored user id, company id and token.
 */
package com.bradalor.hailianphone.business.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestStatisticResult;
import com.bradalor.hailianphone.settings.UserColorSelectActivity;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hmcttheme5.HmctToolbar;
import com.bradalor.hmcttheme5.VisionUtils;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;

import java.util.HashMap;
import java.util.Map;

public class PersonalInfoActivity extends AppCompatActivity {

    /**
     * Built in initActionBar with a back button, the vision background and the personal-info
     * title.
     */
    private HmctToolbar mHmctToolBar;

    private TextView scoreTv;

    private TextView taskTv;

    private Context mCtx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the theme is set before the layout is inflated.
        VisionUtils.initVisionTheme(this,0);
        super.onCreate(savedInstanceState);
        // Kept as the Context passed to every SPUtils read and to NetManager.
        mCtx = this;
        Utils.setRequestedOrientation(this);
        setContentView(R.layout.activity_personal_info);
        initActionBar();
        // Runs after setContentView because each findViewById in initView needs the inflated
        // layout.
        initView();
    }

    private void initActionBar() {
        mHmctToolBar = new HmctToolbar(this);
        mHmctToolBar.setNormalModeWithBack(this, this.getDrawable(R.drawable.actionbar_background_vision), getResources().getString(R.string.setting_personal_info));

    }

    private void initView() {
        TextView tvUserId = (TextView) findViewById(R.id.tv_user_id);
        tvUserId.setText(SPUtils.getUserId(mCtx));
        TextView tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvUserName.setText(SPUtils.getUserName(mCtx));
        TextView tvUserCompany = (TextView) findViewById(R.id.tv_user_company);
        tvUserCompany.setText(SPUtils.getCompanyName(mCtx));
        TextView companyIDTv = (TextView) findViewById(R.id.tv_company_id);
        companyIDTv.setText(SPUtils.getCompanyId(mCtx));
        TextView levelTv = (TextView) findViewById(R.id.tv_company_level);
        // This view shows the raw position number, while nameTv below shows the matching title.
        levelTv.setText(SPUtils.getUserAuthNo(mCtx));
        TextView nameTv = (TextView) findViewById(R.id.tv_company_name);
        if(TextUtils.isEmpty(SPUtils.getUserAuthName(mCtx))){//如果未给定职位名称，就通过职位编号判断。
            String level = "普通警员";
            // A number outside "1" to "5" falls to default and keeps the preset title, so "2"
            // picks the second title and "9" shows the same title as "5".
            switch (SPUtils.getUserAuthNo(mCtx)){//1：所长，2：大队长，3：中队长，4：小队长，5：普通警员
                case "1":
                    level = "所长";
                    break;
                case "2":
                    level = "大队长";
                    break;
                case "3":
                    level = "中队长";
                    break;
                case "4":
                    level = "小队长";
                    break;
                case "5":
                    level = "普通警员";
                    break;
                default:
                    break;
            }
            nameTv.setText(level);
        }else {
            nameTv.setText(SPUtils.getUserAuthName(mCtx));
        }
        // The request is asynchronous, so initView goes on to set the color image without waiting
        // for it.
        getStatistic();

        ImageView colorImgView = (ImageView) findViewById(R.id.img_user_color);
        // The stored color value is turned into a drawable resource id by UserColorSelectActivity.
        colorImgView.setImageResource(UserColorSelectActivity.getUserColorDrawable(SPUtils.getUserColor(mCtx)));

    }
    private void getStatistic() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mCtx));
        params.put("groupId", SPUtils.getCompanyId(mCtx));
        params.put("token", SPUtils.getToken(mCtx));
        NetManager.getInstance(mCtx).getStatistic(params,
                new ReqCallBack<RequestStatisticResult>(){
                    @Override
                    public void onReqSuccess(Response<RequestStatisticResult> response) {
                        // A reply counts as successful only with HTTP 200, a non-null body and the
                        // result code "000".
                        if(response.code() == 200){
                            if(response.body() != null){
                                String result = response.body().getResult();
                                if("000".equals(result)){
                                    response.body().getObj();
                                }
                            }
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                    }
                });
    }

}
