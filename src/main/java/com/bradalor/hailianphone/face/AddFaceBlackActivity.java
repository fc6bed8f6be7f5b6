/*
 * Screen for adding a person to the face blacklist and uploading the entry to the server. The user
 * picks or captures one image through Matisse; onActivityResult stores its path in imgPath and
 * shows it with Glide. Saving maps the spinner choice to a type code and calls addFaceBlack once
 * imgPath is set. That method packs the image, stored session values, the type and an optional
 * name into a multipart map and posts it via HttpManager. On a "000" result it copies the returned
 * record into a FaceBlackEntity and fetches its image on a worker thread.
 */
package com.bradalor.hailianphone.face;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.net.BlackPeopleBean;
import com.bradalor.hailianphone.net.HttpManager;
import com.bradalor.hailianphone.net.RequestAddFaceResult;
import com.bradalor.hailianphone.objectbox.FaceBlackEntity;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hailianphone.util.Utils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import hiretrofit2.Response;
import hiretrofit2.Retrofit;

import hisense.phone.net.ReqCallBack;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.angmarch.views.NiceSpinner;

public class AddFaceBlackActivity extends Activity {
    public final String TAG="AddFaceBlackActivity";
    private Context mCtx;

    private ImageView picIv;
    private EditText nameEt;
    private NiceSpinner niceSpinner;
    private Button saveBn;

    /**
     * Path of the last picked image. It stays null until a pick succeeds, and while it is null the
     * save handler refuses to upload.
     */
    private String imgPath;
    /**
     * Labels in display order; the save handler reads the selected label back from this list to
     * choose the type code.
     */
    private List<String> dataset;
    private static final int REQUEST_CODE_CHOOSE = 23;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx=this;
        Utils.setRequestedOrientation(this);
        setContentView(R.layout.face_addblack_main);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.actionbar_background_color);
        initView();
    }

    private void initView() {
        ImageView backIv = (ImageView) findViewById(R.id.back_menu);
        TextView titleTv = (TextView) findViewById(R.id.title_contact);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nameEt = (EditText) findViewById(R.id.face_add_name);
        // All three callbacks are empty, so typing triggers nothing; the name is read only when
        // saving.
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        niceSpinner = (NiceSpinner) findViewById(R.id.nice_spinner);
        dataset = new LinkedList<>(Arrays.asList("其他", "涉恐人员", "涉稳人员", "重大刑事犯罪前科人员", "涉毒人员", "在逃人员", "肇事肇祸精神病人", "重点上访人员"));
        niceSpinner.attachDataSource(dataset);
        saveBn = (Button) findViewById(R.id.bt_save_modify);
        saveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matching uses contains on the label text, not the position. With the current
                // list, index 0 falls to the else branch as "8", and indices 1 to 7 give "1" to
                // "7" in list order; for example, the fifth item (index 4) gives "4".
                String sType="8";
                if (dataset.get(niceSpinner.getSelectedIndex()).contains("涉恐人员")) {
                    sType="1";
                }else if (dataset.get(niceSpinner.getSelectedIndex()).contains("涉稳人员")) {
                    sType="2";
                }else if (dataset.get(niceSpinner.getSelectedIndex()).contains("重大刑事犯罪前科人员")) {
                    sType="3";
                }else if (dataset.get(niceSpinner.getSelectedIndex()).contains("涉毒人员")) {
                    sType="4";
                }else if (dataset.get(niceSpinner.getSelectedIndex()).contains("在逃人员")) {
                    sType="5";
                }else if (dataset.get(niceSpinner.getSelectedIndex()).contains("肇事肇祸精神病人")) {
                    sType="6";
                }else if (dataset.get(niceSpinner.getSelectedIndex()).contains("重点上访人员")) {
                    sType="7";
                }else{
                    sType="8";
                }
                Logger.i(TAG,"AddFaceBlackActivity niceSpinner" + niceSpinner.getSelectedIndex()+" "+dataset.get(niceSpinner.getSelectedIndex()));
                if(imgPath!=null){
                    addFaceBlack(mCtx,imgPath,sType);
                }else{
                    Toast.makeText(mCtx, "请选择人脸图片",Toast.LENGTH_SHORT).show();
                }
            }
        });

        picIv = (ImageView) findViewById(R.id.face_add_black);
        picIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String fileProviderAuthority = "com.bradalor.hailianphone.fileprovider";
                String captureDirectory = "Download";
                CaptureStrategy captureStrategy = new CaptureStrategy(true, fileProviderAuthority, captureDirectory);
                Matisse.from(AddFaceBlackActivity.this).choose(MimeType.ofImage())
                        .theme(R.style.Matisse_Zhihu)
                        .capture(true)
                        .captureStrategy(captureStrategy)
                        .addFilter(new GifSizeFilter(320, 320, 5 * 1024 * 1024))
                        .countable(false)
                        .maxSelectable(1)
                        .originalEnable(false)
                        .maxOriginalSize(10)
                        .showSingleMediaType(true)
                        .imageEngine(new PicassoEngine())
                        .forResult(REQUEST_CODE_CHOOSE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            Logger.i(TAG,"AddFaceBlackActivity"+Matisse.obtainOriginalState(data));
            Logger.i(TAG,"AddFaceBlackActivity"+ Matisse.obtainCapture(data));
            Logger.i(TAG,"AddFaceBlackActivity" + Matisse.obtainPathResult(data));
            if(Matisse.obtainPathResult(data)!=null && Matisse.obtainPathResult(data).size()>0){
                // Only the first path is kept, replacing any earlier pick, and Glide loads it into
                // the preview asynchronously.
                imgPath = Matisse.obtainPathResult(data).get(0);
                Glide.with(this).load(new File(imgPath)).into(picIv);
            }
        }
    }

    /**
     * Builds one multipart map in which every value is a RequestBody, text fields included, and
     * passes it with an empty query map to HttpManager.addFaceBlack. The callback handles HTTP
     * status, the server result code and transport failure separately.
     */
    private void addFaceBlack(final Context context, String imgPath,String type) {
        Map<String, RequestBody> userMap = new HashMap<>();
        File file = new File(imgPath);
        RequestBody fileRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // the part name carries the file name for the multipart upload
        String imageFname = "imgfile\";filename=\"" + file.getName();
        userMap.put(imageFname, fileRequestBody);
        // All values come from SPUtils. Note the pairing: groupId is filled from the company id,
        // and companyId from the department id.
        RequestBody userid = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getUserId(context));
        RequestBody groupid = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getCompanyId(context));
        RequestBody token = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getToken(context));
        RequestBody companyid = RequestBody.create(MediaType.parse("multipart/form-data"), SPUtils.getDepartmentID(context));
        RequestBody blacktype = RequestBody.create(MediaType.parse("multipart/form-data"), type);
        userMap.put("userId", userid);
        userMap.put("groupId", groupid);
        userMap.put("token", token);
        userMap.put("companyId", companyid);
        userMap.put("blacklistType", blacktype);
        // The name part is added only when the field is non-empty; otherwise no name key is sent
        // at all.
        if(!TextUtils.isEmpty(nameEt.getText())){
            RequestBody blackname = RequestBody.create(MediaType.parse("multipart/form-data"), nameEt.getText().toString());
            userMap.put("name", blackname);
        }

        Map<String, String> params = new HashMap<>();
        // A new Retrofit is built for each upload from the stored server IP and port, which are
        // read again at call time.
        Retrofit retrofit = HttpManager.getRetrofit(SPUtils.getServerIp(ContextUtil.get()), SPUtils.getServerPort(ContextUtil.get()), 10);

        HttpManager.addFaceBlack(retrofit, params,userMap, new ReqCallBack<RequestAddFaceResult>() {
            @Override
            public void onReqSuccess(Response<RequestAddFaceResult> result) {
                // Success needs both HTTP 200 and a non-null body. A 200 with no body falls to the
                // else branch and shows the HTTP message followed by (200).
                if (result.code() == 200 && result.body()!=null) {
                    // Any result other than "000" shows the server's msg with its code; for
                    // example, result 001 appears as the message followed by (001).
                    if ("000".equals(result.body().getResult())) {
                        BlackPeopleBean blackPeopleBean= result.body().getObj();
                        // A success without an obj does nothing further and shows no message.
                        if(blackPeopleBean!=null) {
                            // Copies the returned record field by field, with the record id
                            // becoming the faceId.
                            FaceBlackEntity faceBlackEntity = new FaceBlackEntity();
                            faceBlackEntity.setBlackUrl(blackPeopleBean.getImgurl());
                            faceBlackEntity.setBlackName(blackPeopleBean.getName());
                            faceBlackEntity.setBlackType(blackPeopleBean.getBlacklisttype());
                            faceBlackEntity.setFaceId(blackPeopleBean.getId());
                            faceBlackEntity.setBlackCertType(blackPeopleBean.getCerttype());
                            faceBlackEntity.setBlackCertNum(blackPeopleBean.getCertnum());
                            faceBlackEntity.setBlackSex(blackPeopleBean.getSex());

                            // Glide's blocking get() must not run on the main thread, hence the
                            // separate thread. blackPeopleBean and context are captured from the
                            // enclosing callback.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Integer.MIN_VALUE requests the original image size
                                        File imageFile = Glide.with(context).load(blackPeopleBean.getImgurl()).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                                    } catch (Exception ex) {
                                        Logger.i(TAG,"FaceBackListActivity [FaceFilelTask] doInBackground Exception: " + ex.getMessage());
                                        // Toasts need the UI thread, so the failure message is
                                        // posted back through runOnUiThread.
                                        AddFaceBlackActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, "生成人脸特征值失败", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }
                    } else {
                        Toast.makeText(context, "" + result.body().getMsg() + "(" + result.body().getResult() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Covers a non-200 status or a missing body, for example "Not Found(404)".
                    Toast.makeText(context, "" + result.message() + "(" + result.code() + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // The failure text is shown unchanged, using the longer toast duration.
                Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

}
