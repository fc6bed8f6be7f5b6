/*
 * Shows one alarm record in detail. The alarm number comes in as the alarmNo extra, onCreate binds
 * the views, and initView wires the back button and starts the detail request. On a successful
 * reply the record fills in device name, message, time and address, Glide loads the preview image
 * with a placeholder, and the image becomes clickable. A click runs FileTask, which downloads the
 * full-size image on a background thread and opens DisplayImageActivity with the local file path,
 * or shows an error toast when no file comes back.
 */
package com.bradalor.hailianphone.devicestream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.display.DisplayImageActivity;
import com.bradalor.hailianphone.net.DeviceAlarmRecords;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestDeviceAlarmDetailRecordsResult;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hailianphone.util.Utils;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DeviceHistoryAlarmDetailActivity extends Activity {
    /**
     * 设备名称
     */
    private TextView deviceNameTv;

    /**
     * 时间
     */
    private TextView timeTv;

    /**
     * 标题内容
     */
    private TextView deviceContentTv;

    /**
     * 地址
     */
    private TextView addressTv;

    /**
     * 图片
     */
    private ImageView imgIv;

    private Context mContext;

    /**
     * 告警对象
     */
    private DeviceAlarmRecords deviceAlarmRecords;

    /**
     * 告警记录ID
     */
    private String alarmNo;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setRequestedOrientation(this);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.actionbar_background_color);
        mContext = this;
        setContentView(R.layout.device_alarm_list_item_detail);
        Intent intent=getIntent();
        if(intent!=null){
            // If the extra is missing, alarmNo stays null and null is sent under "no" in the
            // detail request.
            alarmNo = getIntent().getStringExtra("alarmNo");
        }
        deviceNameTv=(TextView) findViewById(R.id.device_detail_tv);
        deviceContentTv=(TextView) findViewById(R.id.device_detail_content_title);
        timeTv=(TextView) findViewById(R.id.device_detail_content_time);
        addressTv=(TextView) findViewById(R.id.device_detail_content);
        imgIv=(ImageView) findViewById(R.id.face_child_icon);
        // Must come after the findViewById calls, because the response handler started from
        // initView writes into those views.
        initView();
    }

    /**
     * 初始化
     */
    protected void initView() {
        ImageView backIv = findViewById(R.id.back_menu);
        TextView titleTv = findViewById(R.id.title_contact);
        titleTv.setText("告警详情");
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The detail is requested once per creation; nothing reloads it on resume.
        getExpAlarmRecords();
    }

    /**
     * Along with the stored user id, token and company id, it sends the alarm number under "no",
     * which picks the record to return.
     */
    private void getExpAlarmRecords(){
        Map<String,String> params=new HashMap<>();
        params.put("userId",SPUtils.getUserId(mContext));
        params.put("token",SPUtils.getToken(mContext));
        params.put("groupId",SPUtils.getCompanyId(mContext));
        params.put("no",alarmNo);
        NetManager.getInstance(mContext)
                .getExpAlarmDetail(params, new ReqCallBack<RequestDeviceAlarmDetailRecordsResult>(){

                    @Override
                    public void onReqSuccess(Response<RequestDeviceAlarmDetailRecordsResult> response) {
                        // Only HTTP 200 with a body goes on; otherwise the toast shows the HTTP
                        // message and status code.
                        if(response.code()==200&&null!=response.body()){
                            // "000" means success; other results toast the server message with the
                            // code, and a success with no record leaves the fields blank.
                            if("000".equals(response.body().getResult())){
                                if(null!=response.body().getObj()){
                                    deviceAlarmRecords = response.body().getObj();
                                    deviceNameTv.setText(deviceAlarmRecords.getUserName());
                                    deviceContentTv.setText(deviceAlarmRecords.getAlarmMsg());
                                    timeTv.setText(deviceAlarmRecords.getAlarmTime());
                                    addressTv.setText(deviceAlarmRecords.getAlarmAddr());
                                    // The preview URL is shown in the view, with person_off
                                    // displayed while it loads; RESOURCE caches the decoded,
                                    // transformed image on disk.
                                    Glide.with(mContext).load(deviceAlarmRecords.getImgPrewviewUrl())
                                            .placeholder(R.drawable.person_off).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                            .into(imgIv);
                                    // The listener is attached only after a record arrives, so
                                    // FileTask always finds deviceAlarmRecords set when it runs.
                                    imgIv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            new FileTask().execute();
                                        }
                                    });
                                }
                            }else{
                                Toast.makeText(mContext,response.body().getMsg()+"("+response.body().getResult()+")",Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(mContext,response.message()+"("+response.code()+")",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Toast.makeText(mContext,errorMsg,Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * 查询图片
     */
    public class FileTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread because Glide's blocking get() waits for the download and may
         * not be called on the main thread.
         */
        @Override
        protected String doInBackground(String... params) {
            // Stays null when anything goes wrong, since every exception from the download is
            // caught and dropped here.
            String imgpath = null;
            try {
                File imgFile = Glide.with(mContext)
                        .load(deviceAlarmRecords.getImgUrl()).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                // downloadOnly at SIZE_ORIGINAL fetches the full image from getImgUrl, not the
                // smaller preview shown on screen.
                if (imgFile != null) {
                    imgpath = imgFile.getAbsolutePath();
                }
            } catch (Exception e) {
            }
            return imgpath;
        }


        @Override
        protected void onPostExecute(String file) {
            super.onPostExecute(file);
            // A null path and an empty path both lead to the "图片地址错误" toast instead of opening the
            // viewer.
            if (!TextUtils.isEmpty(file)) {
                Intent intent = new Intent(mContext, DisplayImageActivity.class);
                // "imgpath" is the extra key under which DisplayImageActivity receives the local
                // file path.
                intent.putExtra("imgpath", file);
                startActivity(intent);
            } else {
                Toast.makeText(mContext, "图片地址错误", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
