/*
 * Runs the login screen: it picks a layout by device model, fills the company, user, password,
 * server and port fields from cached preferences, a system setting or a config file, and enables
 * the login button only while every field is valid. A login started by the button, by a QR scan
 * or, when GlobalVariable.TouKui is 1, automatically, reaches loginBusinessServer, which posts the
 * form through NetManager. A "000" result fills the m-fields and static MessUtils values,
 * procLoginSucess persists them, and AssistantActivity opens its socket. setLoginBtttonStatus
 * locks the form during a request and unlocks it on failure.
 */
package com.bradalor.hailianphone.assistant;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanor.skywebrtc.MessUtils;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.business.LocationService;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.common.AccountConst;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestLoginResult;
import com.bradalor.hailianphone.net.SslContextFactory;
import com.bradalor.hailianphone.ui.HmctEditTextIP;
import com.bradalor.hailianphone.util.FileUtils;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.Md5Util;
import com.bradalor.hailianphone.util.MemUtils;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hailianphone.uvccam.UvcCameraService;
import com.bradalor.hailianphone.video.BgVideoService;
import com.bradalor.hailianphone.zxing.activity.CaptureActivity;
import com.bradalor.hmcttheme5.HmctAlertDialog;

import hiretrofit2.Response;

import hisense.phone.monitor.utils.CommonUtils;
import hisense.phone.monitor.utils.DeviceUtil;
import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Per-login state lives in plain instance fields. The m-prefixed strings are filled from the form
 * or a QR scan and then from the login response, and procLoginSucess reads them afterwards. They
 * only hold meaningful values after a successful response in the same fragment instance.
 */
public class WelcomeFragment extends Fragment {

    private static final String TAG = "WelcomeFragment";

    /**
     * Set to the hosting activity in onCreateView. Every SPUtils call and toast uses it, so no
     * other method may run before onCreateView.
     */
    private Context mCtx = null;
    /**
     * True while the password shows as plain text. The eye button toggles it, and it starts false
     * to match the masking set in initView.
     */
    private boolean mIsShowPassWord = false;
    /**
     * True while the account and password panel is visible and the advanced server panel is
     * hidden. mtvChangeConfig flips it.
     */
    private boolean mShowAccountConfig = true;
    private CheckBox mCbRememberPsw;
    private Button mBtLogin;
    private RelativeLayout layoutAccountPwd, layoutAdvanceConfig;
    private TextView mtvChangeConfig;
    private ImageButton mDeleteUserId, mDeletePassword, mDeleteCompany, mPassWordShowHide;

    private EditText mEtCompany, mEtUserName, mEtPwd, mEtPort;

    private TextView ipDescribeTv = null;

    private HmctEditTextIP mHetIP;

    /**
     * Counts automatic retries after failed requests. Any HTTP 200 response with a body resets it
     * to 0, and onReqFailed stops retrying once it reaches 5.
     */
    private int autoLoginCounter = 0;

    /**
     * Only autoLogin sets this, and onDestroy clears it. While it is set, a failed request
     * schedules a timed retry instead of just unlocking the form.
     */
    private boolean isAutoLogin = false;

    private ImageView QR_code;
    /**
     * Passed to startActivityForResult when opening CaptureActivity, and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_QRSCAN_RESULT = 1;

    private String mUserId = "";
    private String mPassword = "";
    /**
     * The hashed password that is actually sent to the server. loginBusinessServer chooses it and
     * procLoginSucess stores it.
     */
    private String mEncryptPwd = "";
    private String mServerIp = "";
    private String mServerPort = "";
    private String mImei = "";
    private String mCompanyID = "";

    /**
     * From here on, the fields receive values from a successful login response, and
     * procLoginSucess writes them out.
     */
    private String mToken = "";
    private String mHeadImg = "";
    private String mLoginName = "";
    private String mWsServerIp = "";

    private String mJsrId = "";
    private String mJsrPassword = "";
    private String mMtsIpAddr = "";
    private String mIMinfoIP = "";
    private String mRtmpAddress = "";
    private String mDepartmentID;
    private String mUserAuthName;
    private String mCompanyName;
    private String userNum;
    private String mUserColor;
    private String mEMQ_IP_ADDR;
    private String mEMQ_TCP_PORT;
    private String mCAM_IP_ADDR;
    private String mCAM_IP_PORT;
    private String mVFS_SERVER_ADDR = "";
    private String mXINTONG1_SERVER = "";
    private String mXINTONG1_PORT = "";
    private String mUPDATE_PASSWORD;
    private String mVFS_DIR_APP_AUDIO;
    private String mVFS_DIR_APP_PIC;
    private String mVFS_DIR_APP_VIDEO;
    private String mFACE_SERVER_IP;
    private String mFACE_SERVER_PORT;
    /**
     * These are starting values only, because a success response overwrites both. procLoginSucess
     * treats an empty mAudioOnly like "0" and stores "10" when mUserAuthNo is empty.
     */
    private String mAudioOnly = "0";
    private String mUserAuthNo = "10";
    private String mAPP_PROTOCOL;
    private String mAPP_HOST_TYPE;
    private String mAPP_BREAKPOINT_RESUME;

    /**
     * Assigned at the end of onCreateView and cleared in onDestroy. instance() therefore returns
     * null before the first view is built and after the fragment is destroyed.
     */
    private static WelcomeFragment instance;

    public static WelcomeFragment instance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCtx = getActivity();
        int layoutView;
        String model = Build.MODEL;
        Logger.d(TAG, "onCreateView model = " + model);
        // Model substrings are tested in this order and the first match wins. A model containing
        // both "D60" and "D7" gets the d60 layout, and one containing "D7" never reaches the "D8"
        // test. Any other model uses the generic layout.
        if (model.contains("D60") || model.contains("CC-IPM-505")) {
            layoutView = R.layout.assistant_welcome_d60;
        } else if (model.contains("D50")) {
            layoutView = R.layout.assistant_welcome_d50;
        } else if (model.contains("D7")) {
            layoutView = R.layout.assistant_welcome_d7;
        } else if (model.contains("D8")) {
            layoutView = R.layout.assistant_welcome_d8;
        } else {
            layoutView = R.layout.assistant_welcome;
        }
        // The attach flag is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(layoutView, container, false);
        // initView has to run before the branches below, because they touch mCbRememberPsw and the
        // text fields it binds.
        initView(view);
        // Until the prompt has been accepted, normal mode shows the statement dialog and leaves
        // initAppData to its agree button. TouKui mode skips the dialog and starts at once.
        if (!SPUtils.getNoPrompt(mCtx)) {
            if (GlobalVariable.TouKui == 1) {
                mCbRememberPsw.setChecked(true);
                SPUtils.setRememberPwd(mCtx, true);//节点式默认记住密码
                initAppData();
            } else {
                showEntryPromptDlg();
            }
        } else {
            // The prompt was accepted earlier, so startup continues directly. Remember-password is
            // still forced on in TouKui mode.
            if (GlobalVariable.TouKui == 1) {
                mCbRememberPsw.setChecked(true);
                SPUtils.setRememberPwd(mCtx, true);//节点式默认记住密码
            }
            initAppData();
        }
        // Published only after initView has run, so callers that go through instance() get a
        // fragment whose widgets are bound.
        instance = this;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, "onResume");
        // The form is refilled from the cache only when the user name is empty. Text the user has
        // already typed is not overwritten on each resume.
        if (mEtUserName != null && TextUtils.isEmpty(mEtUserName.getText())) {
            initLoginInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With isAutoLogin cleared, a retry that was already posted will not schedule another one
        // if it also fails.
        instance = null;
        isAutoLogin = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than a QR scan, and scans that return no Intent, are ignored.
        if (requestCode == REQUEST_CODE_QRSCAN_RESULT && data != null) {
            // "type" defaults to 2, so a result without it is parsed as the pipe-separated form.
            int type = data.getIntExtra("type", 2);
            final String resultString = data.getStringExtra("resultString");
            Logger.i(TAG, "onActivityResult REQUEST_CODE_QRSCAN_RESULT type = " + type);
            String encryptPwd;

            try {
            if (type == 1) {
                String[] tempArray = resultString.split("//");
                String ipAddPort = tempArray[1].split("/")[0];

                mServerIp = ipAddPort.split(":")[0];
                mServerPort = ipAddPort.split(":")[1];

                String[] paramTemps = resultString.split("[?]")[1].split("&");
                mCompanyID = paramTemps[0].split("=")[1];
                mUserId = paramTemps[1].split("=")[1];
                encryptPwd = paramTemps[2].split("=")[1];

            } else {
                String[] resArray = resultString.split("\\|");
                mServerIp = resArray[0];
                mServerPort = resArray[1];
                mCompanyID = resArray[2];
                mUserId = resArray[3];
                encryptPwd = resArray[4];
            }
            } catch (ArrayIndexOutOfBoundsException e) {
                Logger.i(TAG, "onActivityResult unrecognized scan result");
                Toast.makeText(mCtx, "二维码格式不正确", Toast.LENGTH_SHORT).show();
                return;
            }
            Logger.i(TAG, "REQUEST_CODE_QRSCAN_RESULT mServerIp:" + mServerIp + ", mServerPort:" + mServerPort + ", mCompanyID = " + mCompanyID + ", mUserId = " + mUserId);
            mEtCompany.setText(mCompanyID);
            mEtUserName.setText(mUserId);
            // With the field empty, loginBusinessServer reads mPassword as "", and that empty
            // string is what procLoginSucess stores as the user password.
            mEtPwd.setText("");//二维码提供密文不需要明文
            mHetIP.setIpText(mServerIp);
            mEtPort.setText(mServerPort);
            // The scanned hash goes straight to loginBusinessServer, without the one-second delay
            // of locationAndLogin. The form is locked first, and the response handlers unlock it
            // again on failure.
            if (Utils.isNetworkAvailable(mCtx)) {
                setLoginBtttonStatus(true);
                loginBusinessServer(false, encryptPwd);
            } else {
                Toast.makeText(mCtx, R.string.no_network, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs once the prompt is accepted (now or earlier) and from reinitialize. It first asks the
     * activity for permissions if the activity exists. In TouKui mode it auto-logs in only when
     * checkLoginInput accepts the fields that readHelmetConfig loaded. Otherwise it just fills the
     * form from the cache.
     */
    private void initAppData() {
        if (AssistantActivity.isInstanciated()) {
            AssistantActivity.instance().initPermission();
        }
        Logger.d(TAG, "initAppData TouKui = " + GlobalVariable.TouKui);
        if (GlobalVariable.TouKui == 1) {
            // checkLoginInput returns false only in TouKui mode, and this branch is the only place
            // that reads its result.
            boolean isSucee = checkLoginInput();
            if (isSucee) {
                Logger.d(TAG, "toukui WelcomeFragment TouKui ");
                autoLogin();
            } else {
                Logger.d(TAG, "toukui WelcomeFragment TouKui falied ");
            }
        } else {
            initLoginInfo();
        }
    }

    /**
     * 初始化登录信息
     */
    private void initLoginInfo() {
        Logger.d(TAG, "initLoginInfo...");
        // The box is checked unconditionally. In normal mode, procLoginSucess later stores its
        // state as the remember-password setting.
        mCbRememberPsw.setChecked(true);
        // Each setText fires the watchers registered in initView. checkLoginInput therefore reruns
        // for every field, and the button state follows the cached values.
        mEtUserName.setText(SPUtils.getUserId(mCtx));
        mEtPwd.setText(SPUtils.getUserPwd(mCtx));
        mEtCompany.setText(SPUtils.getCompanyId(mCtx));
        String lastIp = SPUtils.getServerIp(mCtx);
        String lastPort = SPUtils.getServerPort(mCtx);
        // IP and port are replaced only when a value is cached. Otherwise the defaults from
        // initView and the config readers remain.
        if (!Utils.isEmpty(lastIp)) {
            mHetIP.setIpText(lastIp);
        }
        if (!Utils.isEmpty(lastPort)) {
            mEtPort.setText(lastPort);
        }
    }

    private void showEntryPromptDlg() {
        Logger.d(TAG, "[showEntryPromptDlg]");
        // The statement dialog cannot be dismissed by back or by an outside touch, so the user
        // must press one of the two buttons.
        HmctAlertDialog.Builder dialog = new HmctAlertDialog.Builder(mCtx, R.style.DialogTheme);
        dialog.setTitle(R.string.hs_statement_dialog_title);
        dialog.setMessage(R.string.required_permission_msg);
        dialog.setCancelable(false);
        // Agree
        dialog.setPositiveButton(R.string.entry_prompt_agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Agreeing stores the no-prompt flag, so onCreateView skips this dialog on later
                // starts.
                SPUtils.setNoPrompt(mCtx, true);
                initAppData();
            }
        });
        // Exit App
        dialog.setNegativeButton(R.string.entry_prompt_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Declining keeps the flag false, so the dialog appears again on the next start.
                // It also asks the activity to quit if the activity exists.
                SPUtils.setNoPrompt(mCtx, false);
                if (AssistantActivity.isInstanciated()) {
                    Logger.i(TAG, "welcom dialog deny,trigger quit login");
                    AssistantActivity.instance().quit();
                }
            }
        });

        HmctAlertDialog alertDialog = dialog.create();
        // The window is shown as a full-width sheet anchored to the bottom centre of the screen.
        Window window = alertDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        alertDialog.show();
    }

    /**
     * Marks the login as automatic, so failures trigger the timed retries in onReqFailed. Unlike
     * the login button, no network check runs first.
     */
    private void autoLogin() {
        Logger.i(TAG, "WelcomFragment autoLogin...");
        isAutoLogin = true;

        locationAndLogin();
    }

    /**
     * Binds the widgets and their listeners. It must run before anything that reads mEtUserName,
     * mHetIP or the other fields. Later setText calls on those fields fire the watchers registered
     * here.
     */
    void initView(View view) {

        layoutAccountPwd = (RelativeLayout) view.findViewById(R.id.account_pwd_layout);
        layoutAdvanceConfig = (RelativeLayout) view.findViewById(R.id.advance_config_layout);


        mCbRememberPsw = (CheckBox) view.findViewById(R.id.cb_remember_psw);
        mtvChangeConfig = (TextView) view.findViewById(R.id.tv_change_config);
        mBtLogin = (Button) view.findViewById(R.id.bt_login);
        mEtUserName = (EditText) view.findViewById(R.id.et_username);
        mEtCompany = (EditText) view.findViewById(R.id.et_company);
        mEtPwd = (EditText) view.findViewById(R.id.et_pwd);

        mDeleteCompany = (ImageButton) view.findViewById(R.id.ibt_et_company);
        mDeleteUserId = (ImageButton) view.findViewById(R.id.ibt_delete_username);
        mDeletePassword = (ImageButton) view.findViewById(R.id.ibt_delete_password);
        mPassWordShowHide = (ImageButton) view.findViewById(R.id.ibt_password_show_hide);
        // The password starts masked, matching mIsShowPassWord being false.
        mEtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

        mHetIP = (HmctEditTextIP) view.findViewById(R.id.ip_input);
        mEtPort = (EditText) view.findViewById(R.id.et_port_input);

        ipDescribeTv = (TextView) view.findViewById(R.id.tv_server_ip);//设置ip或域名
        // HTTPS mode labels the server field as a domain address and preloads
        // AccountConst.AnHuiDianXinPORT. HTTP mode labels it as an IP address and uses
        // AccountConst.DefaultPort. The config readers or the cache may replace either port later.
        if (SPSettingUtils.getUseHttps(mCtx)) {
            ipDescribeTv.setText("服务器域名地址");
            mEtPort.setText(AccountConst.AnHuiDianXinPORT);
        } else {
            ipDescribeTv.setText("服务器IP地址");
            mEtPort.setText(AccountConst.DefaultPort);
        }

        TextView versionTv = (TextView) view.findViewById(R.id.tv_version);
        versionTv.setText("版本号：" + Utils.getAppCurrentVersion(mCtx));

        // TouKui devices read a config file. Other devices read the cache and then a system
        // setting.
        if (GlobalVariable.TouKui == 1) {
            readHelmetConfig();//从配置文件中读取配置信息
        } else {
            readLoginConfig();
        }
        // The IP-change listener is attached only in HTTP mode. In HTTPS mode, editing the server
        // field alone does not rerun checkLoginInput.
        if (!SPSettingUtils.getUseHttps(mCtx)) {
            mHetIP.setOnIpChangedListener(new HmctEditTextIP.onIpChangedListener() {
                public void onIpChanged(CharSequence s) {
                    checkLoginInput();
                }
            });
        }
        // After every edit, the company, user and password watchers rerun checkLoginInput. That
        // refreshes each field's clear button and the login button.
        mEtCompany.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkLoginInput();
            }
        });

        mEtUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkLoginInput();
            }
        });

        mEtPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkLoginInput();
            }
        });
        mDeleteCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field also fires its watcher, which recomputes visibility and
                // leaves this button hidden as well.
                mEtCompany.setText("");
                mDeleteCompany.setVisibility(View.GONE);
            }
        });
        mDeleteUserId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtUserName.setText("");
                mDeleteUserId.setVisibility(View.GONE);
            }
        });

        mDeletePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtPwd.setText("");
                mDeletePassword.setVisibility(View.GONE);
            }
        });

        mPassWordShowHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between masked and plain text and swaps the eye icon to match.
                if (mIsShowPassWord) {
                    mIsShowPassWord = false;
                    mEtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPassWordShowHide.setBackgroundResource(R.drawable.ic_lauch_hide_eye);
                } else {
                    mIsShowPassWord = true;
                    mEtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPassWordShowHide.setBackgroundResource(R.drawable.ic_lauch_show_eye);
                }
                // Moves the cursor to the end after the transformation changes, so typing
                // continues after the existing text.
                if (!TextUtils.isEmpty(mEtPwd.getText())) {
                    mEtPwd.setSelection((mEtPwd.getText()).length());
                }
            }
        });

        mEtPort.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The port is validated in onTextChanged, so the checks below run on every
                // keystroke.
                String port = s.toString().trim();
                if (!TextUtils.isEmpty(port)) {
                    // "0" only produces a warning here. checkLoginInput separately disables login
                    // for it, because it requires a port above 0.
                    if (port.equals("0")) {
                        Toast.makeText(mCtx, "请输入正确的端口号", Toast.LENGTH_SHORT).show();
                    }
                }
                // The range warning is checked only from five characters on, because four digits
                // cannot exceed 65535. For example, "70000" warns and "9999" does not. Non-numeric
                // text of five or more characters also warns, because parsePort maps it to
                // Integer.MAX_VALUE.
                if (s.length() > 4) {
                    if (parsePort(port) > 65535) {
                        Toast.makeText(mCtx, "请输入合法的端口号（0-65535）", Toast.LENGTH_LONG).show();
                    }
                }
                checkLoginInput();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mtvChangeConfig.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Each tap swaps which panel is visible and sets the link text to name the other
                // panel.
                mShowAccountConfig = !mShowAccountConfig;
                if (mShowAccountConfig) {
                    mtvChangeConfig.setText(R.string.login_advance_config);
                    layoutAccountPwd.setVisibility(View.VISIBLE);
                    layoutAdvanceConfig.setVisibility(View.GONE);
                } else {
                    mtvChangeConfig.setText(R.string.login_account_pwd);
                    layoutAccountPwd.setVisibility(View.GONE);
                    layoutAdvanceConfig.setVisibility(View.VISIBLE);

                }
            }
        });


        mBtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the click only shows a toast. With a network, locationAndLogin
                // locks the form and starts the delayed login.
                if (Utils.isNetworkAvailable(mCtx)) {
                    locationAndLogin();
                } else {
                    Toast.makeText(mCtx, R.string.no_network, Toast.LENGTH_SHORT).show();
                }
            }
        });

        QR_code = (ImageView) view.findViewById(R.id.QR_code);
        // The scan entry is hidden when DeviceUtil.isExtStorage() is true, but the click listener
        // below is still attached.
        if (DeviceUtil.isExtStorage()) {
            QR_code.setVisibility(View.GONE);
        }
        QR_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The scanner needs the camera, so scanning is refused while the background video
                // service or the UVC camera service is running.
                if (BgVideoService.instance() != null || UvcCameraService.instance() != null) {
                    Toast.makeText(mCtx, "摄像头资源被占用，请先关闭正在使用的摄像头", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(mCtx, CaptureActivity.class);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_QRSCAN_RESULT);
            }
        });

    }

    /**
     * Shows each clear button only when its field has text. Login is enabled when user, password,
     * server, company and port are non-blank and the port parses to 1..65535. For example, "8080"
     * passes, "0" fails the lower bound, and "70000" and "80a" fail the upper bound, the last
     * because parsePort returns Integer.MAX_VALUE. It returns false only when the check fails in
     * TouKui mode, where it also speaks an error prompt. Every other case returns true.
     */
    private boolean checkLoginInput() {

        if (Utils.isEmpty(mEtUserName.getText().toString().trim())) {
            mDeleteUserId.setVisibility(View.GONE);
        } else {
            mDeleteUserId.setVisibility(View.VISIBLE);
        }

        if (Utils.isEmpty(mEtPwd.getText().toString().trim())) {
            mDeletePassword.setVisibility(View.GONE);
        } else {
            mDeletePassword.setVisibility(View.VISIBLE);
        }

        if (Utils.isEmpty(mEtCompany.getText().toString().trim())) {
            mDeleteCompany.setVisibility(View.GONE);
        } else {
            mDeleteCompany.setVisibility(View.VISIBLE);
        }

        if (!Utils.isEmpty(mEtUserName.getText().toString().trim())
                && !Utils.isEmpty(mEtPwd.getText().toString().trim())
                && !Utils.isEmpty(mHetIP.getText().toString().trim())
                && !Utils.isEmpty(mEtPort.getText().toString().trim())
                && parsePort(mEtPort.getText().toString())<=65535
                && parsePort(mEtPort.getText().toString())>0
                && !Utils.isEmpty(mEtCompany.getText().toString().trim())) {
            setLoginBtnEnabled(true);
        } else {
            setLoginBtnEnabled(false);
            if (GlobalVariable.TouKui == 1) {
                HelpUtils.speakText(ContextUtil.get(), "配置文件出错，请检查配置文件", HelpUtils.TTS_TYPE_CUSTOM);
                return false;
            }
        }
        return true;
    }

    /**
     * Maps any unparsable text, including empty input or digits beyond the int range, to
     * Integer.MAX_VALUE. That value falls outside the valid port range in every caller's check.
     */
    private static int parsePort(String port) {
        try {
            return Integer.parseInt(port);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * The button is enabled only while the fragment is attached to its activity. Every other call
     * disables it.
     */
    private void setLoginBtnEnabled(boolean enabled) {
        if (isAdded() && enabled) {
            mBtLogin.setEnabled(true);
        } else {
            mBtLogin.setEnabled(false);
        }
    }

    /**
     * This form passes no pre-hashed password, so the hash comes from the typed or stored
     * password.
     */
    private void loginBusinessServer(boolean checkAutoLogin) {
        loginBusinessServer(checkAutoLogin, "");
    }

    /**
     * Reads the form again, picks the password hash, saves server ip and port, builds the request
     * map and posts it through NetManager. The hash is chosen in this order: a non-empty
     * encryptPwd is sent as is. Failing that, checkAutoLogin takes the stored MD5. Otherwise the
     * MD5 of the typed password is sent, or the stored MD5 if the field is empty.
     */
    private void loginBusinessServer(boolean checkAutoLogin, String encryptPwd) {
        // Online status is cleared before each attempt and again in onReqFailed.
        SPUtils.setAccountOnlineStatus(mCtx, 0);

        mUserId = mEtUserName.getText().toString().trim();
        mPassword = mEtPwd.getText().toString().trim();
        mCompanyID = mEtCompany.getText().toString().trim();
        Logger.i(TAG, "loginBusinessServer checkAutoLogin = " + checkAutoLogin + ", mCompanyID:" + mCompanyID + ", mUserId :" + mUserId);
        if (TextUtils.isEmpty(encryptPwd)) {
            if (checkAutoLogin) {
                mEncryptPwd = SPUtils.getMD5Pwd(mCtx);
            } else {
                if (mPassword.length() > 0) {
                    mEncryptPwd = Md5Util.getMd5(mPassword);
                } else {
                    mEncryptPwd = SPUtils.getMD5Pwd(mCtx);
                }
            }
        }else {
            mEncryptPwd = encryptPwd;
        }
        mServerIp = mHetIP.getText().toString().trim();
        mServerPort = mEtPort.getText().toString().trim();
        mImei = Utils.getIMEI(mCtx);

        // The server address is saved before the request, so it is remembered even when the login
        // fails.
        SPUtils.setServerIp(mCtx, mServerIp);
        SPUtils.setServerPort(mCtx, mServerPort);
        Logger.i(TAG, "loginBusinessServer mServerIp:" + mServerIp + ", mServerPort:" + mServerPort + ", mImei:" + mImei);
        Map<String, String> params = new HashMap<>();
        params.put("userId", mUserId);
        params.put("password", mEncryptPwd);
        params.put("terminal_imei", mImei);
        params.put("terminal_model", Utils.getMobileModel(mCtx));
        params.put("app_version", Utils.getAppCurrentVersion(mCtx));
        // "-1000" is the fallback value passed to HelpUtils.getSystemProperty for this property.
        params.put("sys_version", HelpUtils.getSystemProperty("ro.hmct.sw.internal.version", "-1000"));
        // Position values are whatever SPUtils last stored. The request does not wait for a new
        // location fix.
        params.put("posInfo_longitude", SPUtils.getLocationLongitude(mCtx));
        params.put("posInfo_latitude", SPUtils.getLocationLatitude(mCtx));
        params.put("posInfo_address", SPUtils.getLocationAddress(mCtx));
        params.put("posInfo_province", SPUtils.getLocationProvince(mCtx));
        params.put("posInfo_city", SPUtils.getLocationCity(mCtx));
        params.put("posInfo_district", SPUtils.getLocationDistrict(mCtx));
        params.put("posInfo_describe", SPUtils.getLocationDescribe(mCtx));
        params.put("dump_energy", Integer.toString(Utils.getBattery(mCtx)));

        params.put("dump_capacity", MemUtils.getExternalStorageSpace(mCtx));
        params.put("groupId", mCompanyID);
        params.put("pdversion", "v3");

        Logger.i(TAG, "loginBusinessServer dump_capacity " + MemUtils.getMemoryFree(mCtx) + " :" + MemUtils.getExternalStorageSpace(mCtx));

        NetManager.getInstance(mCtx).login(params, new ReqCallBack<RequestLoginResult>() {

            @Override
            public void onReqSuccess(Response<RequestLoginResult> response) {
                Logger.i(TAG, "loginBusinessServer onReqSuccess :" + response.code());
                // Only HTTP 200 with a body counts as a server answer. Anything else falls through
                // to the toast showing the status code and message.
                if (response.code() == 200 && null != response.body()) {
                    // Any answered request, including a rejected one, resets the retry counter.
                    autoLoginCounter = 0;
                    // "000" is the only result treated as success.
                    if ("000".equals(response.body().getResult())) {
                        mToken = response.body().getToken();
                        mHeadImg = response.body().getHeadImg();
                        mLoginName = response.body().getLoginName();
                        mWsServerIp = response.body().getWS_SERVER_IP();
                        mJsrId = response.body().getFsUserId();
                        mJsrPassword = response.body().getFsPassword();
                        mMtsIpAddr = response.body().getFS_IP_ADDR();
                        mIMinfoIP = response.body().getFS_IP_LOCAL();
                        mRtmpAddress = response.body().getRTMP_ADDRESS();
                        mDepartmentID = response.body().getCompanyId();
                        Log.i("appdemo", "AssistantActivity getHLCS_WSS_ENABLE:" + response.body().getHLCS_WSS_ENABLE());
                        // The WSS and DNS flags are only ever raised here, never lowered. A later
                        // answer without "1" leaves an earlier true value in the static field.
                        if (!TextUtils.isEmpty(response.body().getHLCS_WSS_ENABLE())) { //服务端配置请求使用wss
                            if ("1".equals(response.body().getHLCS_WSS_ENABLE())) {
                                MessUtils.isWSS = true;
                            }
                        }
                        Log.i("appdemo", "AssistantActivity getHLCS_DNS_ENABLE:" + response.body().getHLCS_DNS_ENABLE());
                        if (!TextUtils.isEmpty(response.body().getHLCS_DNS_ENABLE())) { //服务端下发需要DNS解析
                            if ("1".equals(response.body().getHLCS_DNS_ENABLE())) {
                                MessUtils.isDNS = true;
                            }
                        }
                        Log.d("appdemo", "WelcomeFragment isWSS:" + MessUtils.isWSS + ", isDNS:" + MessUtils.isDNS);

                        if (MessUtils.isWSS) {
                            MessUtils.CUSTOM_IPS = response.body().getHLCS_HOST() + ":" + response.body().getHLCS_PORT();
                            MessUtils.CUSTOM_WSS = "wss://" + MessUtils.CUSTOM_IPS + "/hl?user_id=";
                        } else {
                            MessUtils.CUSTOM_IP = response.body().getHLCS_HOST() + ":" + response.body().getHLCS_PORT();
                            MessUtils.CUSTOM_WS = "ws://" + MessUtils.CUSTOM_IP + "/hl?user_id=";
                        }
                        mVFS_SERVER_ADDR = response.body().getVFS_SERVER_ADDR();
                        mXINTONG1_SERVER = response.body().getXINTONG1_SERVER();
                        mXINTONG1_PORT = response.body().getXINTONG1_PORT();
                        mVFS_DIR_APP_AUDIO = response.body().getVFS_DIR_APP_AUDIO();
                        mVFS_DIR_APP_PIC = response.body().getVFS_DIR_APP_PIC();
                        mVFS_DIR_APP_VIDEO = response.body().getVFS_DIR_APP_VIDEO();

                        String server_sys_time = response.body().getServer_sys_time();
                        // The server time string is passed on through
                        // HelpUtils.sendSetTimeBroadcast.
                        HelpUtils.sendSetTimeBroadcast(mCtx, server_sys_time);
                        mFACE_SERVER_IP = response.body().getFACE_SERVER_IP();
                        mFACE_SERVER_PORT = response.body().getFACE_SERVER_PORT();
                        mAudioOnly = response.body().getAudioOnly();//视频类型
                        mUserAuthNo = response.body().getUserAuthNo();//用户类型
                        mUserAuthName = response.body().getUserAuthName();//用户类型
                        mCompanyName = response.body().getCompanyName();
                        mUserColor = response.body().getUserColor();//用户color
                        mEMQ_IP_ADDR = response.body().getEMQ_IP_ADDR();
                        mEMQ_TCP_PORT = response.body().getEMQ_TCP_PORT();

                        mCAM_IP_ADDR = response.body().getCAM_IP_ADDR();
                        mCAM_IP_PORT = response.body().getCAM_IP_PORT();

                        mUPDATE_PASSWORD = response.body().getUPDATE_PASSWORD();
                        Logger.i(TAG, "onReqSuccess mUPDATE_PASSWORD:" + mUPDATE_PASSWORD);
                        SPUtils.setUpdatePassword(mCtx, mUPDATE_PASSWORD);

                        mAPP_PROTOCOL = response.body().getAPP_PROTOCOL(); //http|https
                        mAPP_HOST_TYPE = response.body().getAPP_HOST_TYPE(); //ip|dns

                        mAPP_BREAKPOINT_RESUME = response.body().getAPP_BREAKPOINT_RESUME();
                        Logger.i(TAG, "AssistantActivity mAPP_BREAKPOINT_RESUME： " + mAPP_BREAKPOINT_RESUME);
                        // An empty value leaves the previous break-upload setting unchanged. "1"
                        // turns it on, and any other value turns it off.
                        if (!TextUtils.isEmpty(mAPP_BREAKPOINT_RESUME)) { //true 断点续传 false 重头传送
                            if ("1".equals(mAPP_BREAKPOINT_RESUME)) {
                                SPSettingUtils.setBreakUpload(mCtx, true);
                            } else {
                                SPSettingUtils.setBreakUpload(mCtx, false);
                            }
                        }
                        String pttNumPattern = response.body().getPttNumPattern();
                        Log.i("appdemo", "AssistantActivity pttNumPattern:" + pttNumPattern);
                        if (!TextUtils.isEmpty(pttNumPattern)) {
                            SPSettingUtils.setCallNumPattern(mCtx, pttNumPattern);
                        }

                        String roomNo = response.body().getROOM_NO();
                        Log.i("appdemo", "AssistantActivity ROOM_NO:" + roomNo);
                        if (!TextUtils.isEmpty(response.body().getROOM_NO())) {
                            MessUtils.jhk_roomId = roomNo;
                        }

                        Log.i("appdemo", "AssistantActivity getHLCS_HOST:" + response.body().getHLCS_HOST());
                        Log.i("appdemo", "AssistantActivity getHLCS_PORT:" + response.body().getHLCS_PORT());
                        // When host and port are both present, CUSTOM_IP and CUSTOM_IPS are both
                        // set to host:port whatever the WSS mode. hlcs_port is fixed at "9321"
                        // instead of taken from the response.
                        if (!TextUtils.isEmpty(response.body().getHLCS_HOST()) && !TextUtils.isEmpty(response.body().getHLCS_PORT())) {
                            MessUtils.CUSTOM_IP = response.body().getHLCS_HOST() + ":" + response.body().getHLCS_PORT();
                            MessUtils.CUSTOM_IPS = response.body().getHLCS_HOST() + ":" + response.body().getHLCS_PORT();

                            MessUtils.hlcs_server = response.body().getHLCS_HOST();
                            MessUtils.hlcs_port = "9321";
                        }
                        Log.i("appdemo", "AssistantActivity JUHAOKAN_DNS_ENABLE:" + response.body().getJUHAOKAN_DNS_ENABLE());
                        if (!TextUtils.isEmpty(response.body().getJUHAOKAN_DNS_ENABLE())) {
                            if ("1".equals(response.body().getJUHAOKAN_DNS_ENABLE())) {
                                MessUtils.jhkDNS = true;
                            }
                        }

                        String hlk_host = response.body().getJUHAOKAN_HOST();
                        Log.i("appdemo", "AssistantActivity JUHAOKAN_HOST:" + hlk_host);
                        String hlk_port = response.body().getJUHAOKAN_PORT();
                        Log.i("appdemo", "AssistantActivity JUHAOKAN_PORT:" + hlk_port);
                        // The host:port value is built only when both parts are present. Otherwise
                        // the earlier static value stays.
                        if (!TextUtils.isEmpty(hlk_host) && !TextUtils.isEmpty(hlk_port)) {
                            MessUtils.jhk_server_port = hlk_host + ":" + hlk_port;
                        }

                        Log.i("appdemo", "AssistantActivity JUHAOKAN_SERVICE_ID:" + response.body().getJUHAOKAN_SERVICE_ID());
                        if (!TextUtils.isEmpty(response.body().getJUHAOKAN_SERVICE_ID())) {
                            MessUtils.serviceId = response.body().getJUHAOKAN_SERVICE_ID();
                        }

                        // Only whether a key arrived is logged, not the key itself.
                        Log.i("appdemo", "AssistantActivity JUHAOKAN_SERVICE_KEY received:" + !TextUtils.isEmpty(response.body().getJUHAOKAN_SERVICE_KEY()));
                        if (!TextUtils.isEmpty(response.body().getJUHAOKAN_SERVICE_KEY())) {
                            MessUtils.serviceKey = response.body().getJUHAOKAN_SERVICE_KEY();
                        }


                        Logger.i(TAG, "AssistantActivity mAPP_PROTOCOL： " + mAPP_PROTOCOL + " mAPP_HOST_TYPE:" + mAPP_HOST_TYPE);
                        // If the server's APP_PROTOCOL differs from the local HTTPS setting, the
                        // domain setting is taken from APP_HOST_TYPE ("ip" gives false, "dns"
                        // gives true, others leave it). A prompt is spoken,
                        // HelpUtils.protocolAccount is called, and the handler returns before
                        // procLoginSucess. For example, local HTTP with "https" and "dns" stores
                        // use-domain true and stops. Any other protocol value skips this check.
                        if (!TextUtils.isEmpty(mAPP_PROTOCOL) || !TextUtils.isEmpty(mAPP_HOST_TYPE)) {
                            if ("https".equals(mAPP_PROTOCOL)) {
                                if (!SPSettingUtils.getUseHttps(mCtx)) { //之前是http协议,修改协议登录，返回登录界面
                                    if ("ip".equals(mAPP_HOST_TYPE)) {
                                        SPSettingUtils.setUseDomain(mCtx, false);
                                    } else if ("dns".equals(mAPP_HOST_TYPE)) {
                                        SPSettingUtils.setUseDomain(mCtx, true);
                                    }
                                    HelpUtils.speakText(mCtx, "登录协议不匹配,系统退出后请使用新协议登录", HelpUtils.TTS_TYPE_CUSTOM);
                                    HelpUtils.protocolAccount(mCtx);
                                    return;
                                }
                            } else if ("http".equals(mAPP_PROTOCOL)) {
                                if (SPSettingUtils.getUseHttps(mCtx)) {
                                    if ("ip".equals(mAPP_HOST_TYPE)) {
                                        SPSettingUtils.setUseDomain(mCtx, false);
                                    } else if ("dns".equals(mAPP_HOST_TYPE)) {
                                        SPSettingUtils.setUseDomain(mCtx, true);
                                    }
                                    HelpUtils.speakText(mCtx, "登录协议不匹配,系统退出后请使用新协议登录", HelpUtils.TTS_TYPE_CUSTOM);
                                    HelpUtils.protocolAccount(mCtx);
                                    return;
                                }
                            }
                        }
                        // A "000" result still counts as a failure when the media user id or media
                        // address is empty. The form is unlocked and a toast is shown.
                        if (TextUtils.isEmpty(mJsrId) || TextUtils.isEmpty(mMtsIpAddr)) {
                            setLoginBtttonStatus(false);
                            Toast.makeText(mCtx, getString(R.string.jsr_param_null), Toast.LENGTH_SHORT).show();
                            if (GlobalVariable.TouKui == 1) {
                                HelpUtils.speakText(ContextUtil.get(), "服务器返回非法参数：" + response.body().getMsg(), HelpUtils.TTS_TYPE_CUSTOM);
                            }
                        } else {
                            // Keeps the form locked on success. procLoginSucess also ends by
                            // locking it.
                            setLoginBtttonStatus(true);
                            // 登录业务服务器成功后操作
                            procLoginSucess();
                            // In HTTPS mode, RequestManager points at the login server with the
                            // SslContextFactory socket factory. In HTTP mode it points at the
                            // media address from the response.
                            if (SPSettingUtils.getUseHttps(mCtx)) {
                                RequestManager.setServiceAddress(mCtx, mServerIp, mServerPort, SslContextFactory.getInstance().sslSocketFactory());
                            } else {
                                RequestManager.setServiceAddress(mCtx, mMtsIpAddr);
                            }
                            // 登录
                            Logger.i(TAG, "AssistantActivity WelcomeFragment genericLogIn start: " + AssistantActivity.instance());
                            // The socket login starts only if the activity is alive. Otherwise
                            // only the persisted state remains.
                            if (AssistantActivity.instance() != null) {
                                AssistantActivity.instance().genericLogInSocket();
                            } else {
                                Logger.i(TAG, "alice AssistantActivity==null ");
                            }
                        }

                    } else {
                        setLoginBtttonStatus(false);
                        // A message containing the specific credential-error text gets the
                        // localized bad-credentials toast. Any other message is shown with its
                        // result code.
                        if (response.body().getMsg() != null && response.body().getMsg().contains("密码或账号错误")) {
                            Toast.makeText(mCtx, R.string.assistant_error_bad_credentials, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mCtx, "登录失败" + response.body().getMsg() + "(" + response.body().getResult() + ")", Toast.LENGTH_SHORT).show();
                        }
                        if (GlobalVariable.TouKui == 1) {
                            HelpUtils.speakText(ContextUtil.get(), "服务器返回结果为：" + response.body().getMsg(), HelpUtils.TTS_TYPE_CUSTOM);
                        }
                    }
                } else {
                    if (GlobalVariable.TouKui == 1) {
                        HelpUtils.speakText(ContextUtil.get(), "连接服务器出错", HelpUtils.TTS_TYPE_CUSTOM);
                    }
                    Logger.i(TAG, "AssistantActivity WelcomeFragment else 1 ");
                    setLoginBtttonStatus(false);
                    Toast.makeText(mCtx, response.code() + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // Runs when the request got no HTTP answer at all, as opposed to an error status.
                Logger.i(TAG, "AssistantActivity WelcomeFragment onReqFailed isAutoLogin = " + isAutoLogin);
                SPUtils.setAccountOnlineStatus(mCtx, 0);
                HelpUtils.speakText(ContextUtil.get(), "登录服务器失败", HelpUtils.TTS_TYPE_CUSTOM);
                Logger.i(TAG, "loginBusinessServer errorMsg :" + errorMsg);

                // Automatic logins retry after 5 seconds each time, and the counter goes 1..5.
                // After six failed attempts in a row the form is unlocked and a failure toast
                // appears. Each retry calls loginBusinessServer(false), which rereads the form and
                // does not reuse a hash passed in from a QR scan.
                if (isAutoLogin) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (autoLoginCounter < 5) {
                                autoLoginCounter++;
                                Logger.i(TAG, "WelcomeFragment autoLoginCounter " + autoLoginCounter);
                                loginBusinessServer(false);
                            } else {
                                // Once the fragment is detached, the UI is left untouched.
                                if (isDetached())
                                    return;
                                // getString throws IllegalStateException when the fragment is not
                                // attached to an activity. The fallback reads the string through
                                // the stored context.
                                try {
                                    setLoginBtttonStatus(false);
                                    Toast.makeText(mCtx, getString(R.string.net_request_fail), Toast.LENGTH_SHORT).show();
                                } catch (IllegalStateException e) {
                                    Toast.makeText(mCtx, mCtx.getString(R.string.net_request_fail), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }, 5 * 1000);
                } else {
                    // A manual login does not retry. It unlocks the form and shows a connection
                    // toast.
                    try {
                        setLoginBtttonStatus(false);
                        Toast.makeText(mCtx, R.string.login_server_connect_err, Toast.LENGTH_LONG).show();
                    } catch (IllegalStateException e) {
                        Toast.makeText(mCtx, getString(R.string.net_request_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 切换输入框以及登录按钮状态
     */
    private void setLoginBtttonStatus(boolean isLoading) {

        // Every call, in either direction, also starts LocationService when
        // GlobalVariable.TEST_BATTERY is 0. It asks a running service for a new location, so each
        // login attempt refreshes the stored position.
        if (GlobalVariable.TEST_BATTERY == 0) {
            Intent locIntent = new Intent(mCtx, LocationService.class);
            mCtx.startService(locIntent);
        }

        if (LocationService.instance() != null) {
            LocationService.instance().requestLocation();
        }

        // true disables every input and shows the loading text on an unclickable button, and false
        // restores them. Nothing changes when the fragment is detached, because getResources needs
        // an activity.
        if (isAdded()) {
            if (null != mBtLogin) {
                if (isLoading) {
                    mBtLogin.setText(getResources().getString(R.string.login_loading_tips));
                    mBtLogin.setClickable(false);
                    mEtUserName.setEnabled(false);
                    mEtCompany.setEnabled(false);
                    mEtPwd.setEnabled(false);
                    mHetIP.setEnabled(false);
                    mEtPort.setEnabled(false);
                    mCbRememberPsw.setEnabled(false);
                } else {
                    mBtLogin.setText(getResources().getString(R.string.login_text_login));
                    mBtLogin.setClickable(true);
                    mEtUserName.setEnabled(true);
                    mEtCompany.setEnabled(true);
                    mEtPwd.setEnabled(true);
                    mHetIP.setEnabled(true);
                    mEtPort.setEnabled(true);
                    mCbRememberPsw.setEnabled(true);
                }
            }
        }
    }

    /**
     * 开始获取位置并且登录服务器
     */
    private void locationAndLogin() {

        // Locking the form also starts the location request. The login runs one second later and
        // is built with whatever position SPUtils holds by then.
        setLoginBtttonStatus(true);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                loginBusinessServer(false);
            }
        }, 1000);
    }

    /**
     * Saves the login results after the business server login succeeded.
     */
    public void procLoginSucess() {
        Logger.d("Location", "[procLoginSucess] ++++");
        try {
            // 初始化缓存
            AccountConst.ACCOUNT_USEID = SPUtils.getUserId(mCtx);
            AccountConst.ACCOUNT_COMPANYID = SPUtils.getCompanyId(mCtx);

            // Then this login's credentials and server are saved. The plain password is stored as
            // typed, which is empty after a QR scan.
            SPUtils.setUserId(mCtx, mUserId);
            SPUtils.setUserPwd(mCtx, mPassword);
            SPUtils.setMD5Pwd(mCtx, mEncryptPwd);
            SPUtils.setCompanyId(mCtx, mCompanyID);
            SPUtils.setServerIp(mCtx, mServerIp);
            SPUtils.setServerPort(mCtx, mServerPort);

            SPUtils.setToken(mCtx, mToken);
            SPUtils.setUserName(mCtx, mLoginName);
            SPUtils.setWsServerIp(mCtx, mWsServerIp);
            SPUtils.setFsUserID(mCtx, mJsrId);
            SPUtils.setIMInfoServerIp(mCtx, mIMinfoIP);

            // The media user id and login name are also kept in static MessUtils fields.
            MessUtils.UserId = mJsrId;
            MessUtils.UserName = mLoginName;
            SPUtils.setDepartmentID(mCtx, mDepartmentID);
            SPUtils.setHeadImg(mCtx, mHeadImg);

            // The face port is stored only together with a URL and only when it parses as an
            // integer. A bad port is logged and skipped.
            if (!TextUtils.isEmpty(mFACE_SERVER_IP)) { //人脸识别地址
                SPSettingUtils.setFaceUrl(mCtx, mFACE_SERVER_IP);
                if (!TextUtils.isEmpty(mFACE_SERVER_PORT)) {
                    try {
                        SPSettingUtils.setFacePort(mCtx, Integer.parseInt(mFACE_SERVER_PORT));
                    } catch (NumberFormatException e) {
                        Logger.i(TAG, "procLoginSucess invalid face port: " + mFACE_SERVER_PORT);
                    }
                }
            }
            SPUtils.setLoginImei(mCtx, mImei);
            CommonUtils.setFileSaveString(mCtx, SPUtils.getUserId(mCtx));

            if (mRtmpAddress != null && mRtmpAddress.contains(":")) {
                String[] rtmpurl = mRtmpAddress.split(":");
                if (rtmpurl.length == 2) { //mIMinfoRTMP ip:port
                    SPSettingUtils.setNVRUrl(mCtx, rtmpurl[0]);
                    SPSettingUtils.setNVRPort(mCtx, rtmpurl[1]);
                }
            } else { //空值,IP置空
                SPSettingUtils.setNVRUrl(mCtx, null);
            }

            // The VFS address is split the same way, but a null or malformed value leaves the
            // previous VFS settings untouched.
            if (mVFS_SERVER_ADDR != null && mVFS_SERVER_ADDR.contains(":")) {
                String[] vfsurl = mVFS_SERVER_ADDR.split(":");
                if (vfsurl.length == 2) { //mVFS_SERVER_ADDR ip:port
                    SPSettingUtils.setVFSUrl(mCtx, vfsurl[0]);
                    SPSettingUtils.setVFSPort(mCtx, vfsurl[1]);
                }
            }
            SPSettingUtils.setMDSUrl(mCtx, mMtsIpAddr);//音视频地址比较特殊，登录是固定返回。mMtsIpAddr
            SPSettingUtils.setMDSPort(mCtx, "8090"); //音视频端口比较特殊，登录时候固定返回，只能为8090

            // When HelpUtils.isWriteCard() is true, the upload folders are fixed public DCIM and
            // SoundRecorder paths. Otherwise the directories from the response are used.
            if (HelpUtils.isWriteCard()) {
                String videoAddress = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) +
                        "/Camera/Video";
                SPSettingUtils.setUploadVideoAddress(mCtx, videoAddress);
                String imgAddress = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/Image";
                SPSettingUtils.setUploadImgAddress(mCtx, imgAddress);
                String recordAddress = Environment.getExternalStorageDirectory() + "/SoundRecorder";
                SPSettingUtils.setUploadRecordAddress(mCtx, recordAddress);

            } else {
                SPSettingUtils.setUploadVideoAddress(mCtx, mVFS_DIR_APP_VIDEO);
                SPSettingUtils.setUploadImgAddress(mCtx, mVFS_DIR_APP_PIC);
                SPSettingUtils.setUploadRecordAddress(mCtx, mVFS_DIR_APP_AUDIO);
            }

            // TouKui mode always remembers the password. Normal mode follows the checkbox.
            if (GlobalVariable.TouKui == 1) {
                SPUtils.setRememberPwd(mCtx, true);
            } else {
                SPUtils.setRememberPwd(mCtx, mCbRememberPsw.isChecked());
            }
            if (LocationService.instance() != null) {
                LocationService.instance().requestLocation();
            }
            // An empty or "0" value enables NVR. Any other value, such as "1", disables it.
            if ("0".equals(mAudioOnly) || TextUtils.isEmpty(mAudioOnly)) { //设置是否音视频类型或者纯音频类型
                SPSettingUtils.setNVREnable(mCtx, true);
            } else {
                SPSettingUtils.setNVREnable(mCtx, false);
            }
            if (TextUtils.isEmpty(mUserAuthNo)) {
                SPUtils.setUserAuthNo(mCtx, "10");
            } else {
                SPUtils.setUserAuthNo(mCtx, mUserAuthNo);
            }
            if (TextUtils.isEmpty(mUserAuthName)) {
                //不设置默认值
                SPUtils.setUserAuthName(mCtx, mUserAuthName);
            } else {
                SPUtils.setUserAuthName(mCtx, mUserAuthName);
            }
            SPUtils.setCompanyName(mCtx, mCompanyName);
            Logger.i(TAG, "AssistantActivity mAudioOnly: " + mAudioOnly + "mUserAuthNo:" + mUserAuthNo);
            SPUtils.setUserColor(mCtx, mUserColor); //设置color

            Logger.i(TAG, "AssistantActivity mUserColor:" + mUserColor);

            // MQTT and GB values are written only when present, so a response without them keeps
            // the earlier settings.
            if (!TextUtils.isEmpty(mEMQ_IP_ADDR)) {
                SPSettingUtils.setMQTTUrl(mCtx, mEMQ_IP_ADDR);
            }
            if (!TextUtils.isEmpty(mEMQ_TCP_PORT)) {
                SPSettingUtils.setMQTTPort(mCtx, mEMQ_TCP_PORT);
            }

            if (!TextUtils.isEmpty(mCAM_IP_ADDR)) {
                SPSettingUtils.setGBIp(mCtx, mCAM_IP_ADDR);
            }
            if (!TextUtils.isEmpty(mCAM_IP_PORT)) {
                SPSettingUtils.setGBPort(mCtx, mCAM_IP_PORT);
            }

            // When HelpUtils.isWriteSetting() allows it, group, user, NFC server and login server
            // are copied into system settings. A rejected write is logged and skips the writes
            // after it in this block.
            if (HelpUtils.isWriteSetting()) {
                try {
                    Settings.System.putString(mCtx.getContentResolver(), "GROUP_ID", mCompanyID);
                    Settings.System.putString(mCtx.getContentResolver(), "USER_ID", mUserId);
                    Settings.System.putString(mCtx.getContentResolver(), "NFC_SERVER", mXINTONG1_SERVER);
                    Settings.System.putString(mCtx.getContentResolver(), "NFC_PORT", mXINTONG1_PORT);
                    Settings.System.putString(mCtx.getContentResolver(), "LOGIN_SERVER", mServerIp);
                    Settings.System.putString(mCtx.getContentResolver(), "LOGIN_PORT", mServerPort);
                } catch (IllegalArgumentException e) {
                    Logger.i(TAG, "AssistantActivity IllegalArgumentException e " + e.getMessage());
                }
            }
        } catch (NullPointerException | NumberFormatException e) {
            Logger.i(TAG, "procLoginSucess Exception e " + e.getMessage());
        }
        setLoginBtttonStatus(true);
    }

    private void readLoginConfig() {

        //1.先取上次登录缓存的信息
        if (SPUtils.getUserId(mCtx) != null) {
            mEtUserName.setText(SPUtils.getUserId(mCtx));
        }
        Logger.i(TAG, "WelcomeFragment SPUtils.getServerIp(mCtx):" + SPUtils.getServerIp(mCtx));
        if (!TextUtils.isEmpty(SPUtils.getServerIp(mCtx))) {
            mHetIP.setIpText(SPUtils.getServerIp(mCtx));
        } else { //2.取系统Setting属性
            String internalIp = null;
            // Reading the setting can throw. That is logged and treated as no setting.
            try {
                internalIp = Settings.System.getString(mCtx.getContentResolver(), "LOGINCONFIG");
            } catch (Exception e) {
                Logger.i(TAG, "WelcomeFragment internalIp read Exception:" + e.getMessage());
            }

            Logger.i(TAG, "WelcomeFragment internalIp read:" + internalIp);
            if (!TextUtils.isEmpty(internalIp) && internalIp.contains("|")) {//3.取系统Setting配置属性
                String[] loginInfo = internalIp.split("\\|");
                // Any field count other than five falls back to the default host.
                if (loginInfo != null && loginInfo.length == 5) {
                    if (!TextUtils.isEmpty(loginInfo[0]) && !loginInfo[0].equals("0")) { //(0,无)
                        mEtCompany.setText(loginInfo[0]);
                    }

                    if (!TextUtils.isEmpty(loginInfo[2]) && !loginInfo[2].equals("0")) {
                        mEtPwd.setText(loginInfo[2]);
                    }
                    if (!TextUtils.isEmpty(loginInfo[3]) && !loginInfo[3].equals("0")) {
                        mHetIP.setIpText(loginInfo[3]);
                    }
                    if (!TextUtils.isEmpty(loginInfo[4]) && !loginInfo[4].equals("0")) {
                        mEtPort.setText(loginInfo[4]);
                    }
                } else { //4.无缓存以及配置信息,设置默认值
                    if (SPSettingUtils.getUseHttps(mCtx)) { //AnHuiDianXinURL
                        mHetIP.setIpText(AccountConst.AnHuiDianXinURL);
                    } else { //DefaultHttp
                        mHetIP.setIpText(AccountConst.DefaultHttp);
                    }
                }
            } else { //4.无缓存以及配置信息,设置默认值
                if (SPSettingUtils.getUseHttps(mCtx)) { //AnHuiDianXinURL
                    mHetIP.setIpText(AccountConst.AnHuiDianXinURL);
                } else { // DefaultHttp
                    mHetIP.setIpText(AccountConst.DefaultHttp);
                }
            }
        }
    }

    /**
     * Reads "helmet.config" under HelpUtils.getSavePath. Without the file, it sets the cached
     * server or the default host and fills the rest from the cache. With the file, it uses the
     * LOGINCONFIG format, including the user name at index 1. A malformed file only sets the
     * default host.
     */
    private void readHelmetConfig() {
        String rootFile = HelpUtils.getSavePath(mCtx) + "/helmet.config";
        File file = new File(rootFile);
        if (!file.exists()) {
            Logger.d(TAG, "readFileByLines readHelmetConfig !file.exists()");
            if (TextUtils.isEmpty(SPUtils.getServerIp(mCtx))) {
                if (SPSettingUtils.getUseHttps(mCtx)) { //AnHuiDianXinURL
                    mHetIP.setIpText(AccountConst.AnHuiDianXinURL);
                } else { //DefaultHttp
                    mHetIP.setIpText(AccountConst.DefaultHttp);
                }
            } else {
                mHetIP.setIpText(SPUtils.getServerIp(mCtx));
            }
            // initLoginInfo sets the IP again when one is cached, so a cached server wins over the
            // default.
            initLoginInfo();
            // Runs the validation explicitly so that, in TouKui mode, an incomplete cache is
            // spoken even if no field changed.
            checkLoginInput();
        } else {
            Logger.d(TAG, "readFileByLines readHelmetConfig");
            String internalIp = FileUtils.readFileByLines(file);
            if (!TextUtils.isEmpty(internalIp) && internalIp.contains("|")) {
                String[] loginInfo = internalIp.split("\\|");
                if (loginInfo != null && loginInfo.length == 5) {
                    if (!TextUtils.isEmpty(loginInfo[0]) && !loginInfo[0].equals("0")) { //(0,无)
                        mEtCompany.setText(loginInfo[0]);
                        Logger.d(TAG, "readFileByLines:" + loginInfo[0]);
                    }
                    if (!TextUtils.isEmpty(loginInfo[1]) && !loginInfo[1].equals("0")) {
                        mEtUserName.setText(loginInfo[1]);
                    }
                    if (!TextUtils.isEmpty(loginInfo[2]) && !loginInfo[2].equals("0")) {
                        mEtPwd.setText(loginInfo[2]);
                    }
                    if (!TextUtils.isEmpty(loginInfo[3]) && !loginInfo[3].equals("0")) {
                        mHetIP.setIpText(loginInfo[3]);
                    }
                    if (!TextUtils.isEmpty(loginInfo[4]) && !loginInfo[4].equals("0")) {
                        mEtPort.setText(loginInfo[4]);
                    }
                } else {
                    if (SPSettingUtils.getUseHttps(mCtx)) { //AnHuiDianXinURL
                        mHetIP.setIpText(AccountConst.AnHuiDianXinURL);
                    } else { //DefaultHttp
                        mHetIP.setIpText(AccountConst.DefaultHttp);
                    }
                }
            } else {
                if (SPSettingUtils.getUseHttps(mCtx)) { //AnHuiDianXinURL
                    mHetIP.setIpText(AccountConst.AnHuiDianXinURL);
                } else { //DefaultHttp
                    mHetIP.setIpText(AccountConst.DefaultHttp);
                }
            }
        }
    }

    /**
     * Public entry point that reloads the form and reruns startup without showing the prompt
     * dialog. Remember-password is forced on. initAppData then either auto-logs in (TouKui mode)
     * or fills the form from the cache.
     */
    public void reinitialize() {

        Logger.d(TAG, "reinitialize ...");

        if (GlobalVariable.TouKui == 1) {
            readHelmetConfig();//从配置文件中读取配置信息
        } else {
            readLoginConfig();
        }
        mCbRememberPsw.setChecked(true);
        SPUtils.setRememberPwd(mCtx, true);//拔退登录以及节点式默认记住密码
        initAppData();
    }


}
