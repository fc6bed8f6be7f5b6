/*
 * Lets the signed-in user change the account password on the server. Each of the three masked
 * fields reruns checkPasswordInput on every edit, which shows the clear buttons and enables Save
 * only when all three hold text. Eye buttons toggle masking for each field. Save checks the old
 * password against the one held by SPUtils, then that the new password matches its confirmation,
 * then validatePassword, then network availability. After that, ModifyPasswordAsyncTask posts MD5
 * digests with the user id, token and group id, and procServerModifyPwdResponse acts on the JSON
 * reply. While SPUtils.getUpdatePassword returns "1", neither the back key nor the toolbar lets
 * the user leave.
 */
package com.bradalor.hailianphone.business.setting;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.HttpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.Md5Util;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hmcttheme5.HmctToolbar;
import com.bradalor.hmcttheme5.VisionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends AppCompatActivity {

    private final String TAG = "ModifyPasswordActivity";
    private EditText mEditOldPwd = null;
    private EditText mEditNewPwd = null;
    private EditText mEditComfirmPwd = null;
    private Button mBtnSave = null;
    private Context mCtx;
    /**
     * The Save click copies the trimmed new and old passwords here. The async task reads them on
     * its worker thread, and a successful change stores mNewPassword locally.
     */
    private String mNewPassword = null;
    private String oldPassword = null;
    /**
     * Each flag is true while its field shows plain text. All three start false to match the
     * masking set at the end of initView.
     */
    private boolean mIsShowPassWord = false;
    private boolean mIsNewShowPassWord = false;
    private boolean mIsRenewShowPassWord = false;
    private ImageButton mOldPassWordShowHide;
    private ImageButton mNewPassWordShowHide;
    private ImageButton mReNewPassWordShowHide;
    private ImageButton mDeletePasswordOld;
    private ImageButton mDeletePasswordNew;
    private ImageButton mDeletePasswordReNew;
    /**
     * This field hides the inherited Activity.RESULT_OK (-1) inside this class, so
     * setResult(RESULT_OK) on success hands the caller 1.
     */
    private int RESULT_OK = 1;

    private HmctToolbar mHmctToolBar;

    protected void onCreate(Bundle savedInstanceState) {
        VisionUtils.initVisionTheme(ModifyPasswordActivity.this, 0);
        super.onCreate(savedInstanceState);
        mCtx = this;
        Utils.setRequestedOrientation(this);
        // Utils.isD8Device picks between two layouts. Both layouts must define every view id that
        // initView dereferences.
        setContentView(Utils.isD8Device() ? R.layout.activity_modify_password_d8:R.layout.activity_modify_password);
        initActionBar();
        initView();
    }

    /**
     * While the forced-update flag is "1", the back key shows a toast and returns false without
     * reaching super.onKeyDown. Any other key, or back with the flag unset, goes through the
     * normal handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && SPUtils.getUpdatePassword(ModifyPasswordActivity.this).equals("1")) {
            Toast.makeText(ModifyPasswordActivity.this, R.string.update_password_toast, Toast.LENGTH_SHORT).show();
            return  false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initActionBar() {
        mHmctToolBar = new HmctToolbar(ModifyPasswordActivity.this);
        mHmctToolBar.setNormalModeWithBack(ModifyPasswordActivity.this,
                getDrawable(R.drawable.actionbar_background_vision), getResources().getString(R.string.setting_pwd_modify));
        // Hiding the toolbar back icon works together with onKeyDown, so a forced password change
        // offers no way back.
        if (SPUtils.getUpdatePassword(ModifyPasswordActivity.this).equals("1")) {
           mHmctToolBar.getIconLeft().setVisibility(View.GONE);
        }
    }

    private void initView() {
        ImageView menuIv = (ImageView) findViewById(R.id.back_menu);
        TextView titleTv = (TextView) findViewById(R.id.title_contact);

        mBtnSave = (Button) findViewById(R.id.bt_save_pwd);
        // Save starts disabled; checkPasswordInput enables it once all three fields hold text.
        mBtnSave.setEnabled(false);
        mEditOldPwd = (EditText) findViewById(R.id.et_old_pwd);

        mOldPassWordShowHide = (ImageButton) findViewById(R.id.et_old_password_show_hide);
        mNewPassWordShowHide = (ImageButton) findViewById(R.id.et_new_password_show_hide);
        mReNewPassWordShowHide = (ImageButton) findViewById(R.id.et_renew_password_show_hide);

        mDeletePasswordOld = (ImageButton) findViewById(R.id.et_delete_password);
        mDeletePasswordNew = (ImageButton) findViewById(R.id.et_new_delete_password);
        mDeletePasswordReNew = (ImageButton) findViewById(R.id.et_renew_delete_password);

        // Every watcher calls checkPasswordInput on each change. This keeps the clear buttons and
        // the Save state in step with all three fields, not only the one being edited.
        mEditOldPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkPasswordInput();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mOldPassWordShowHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HideReturnsTransformationMethod shows the text in plain form, and setSelected
                // keeps the button's selected state equal to the flag. The other two toggles do
                // the same for their own fields and flags.
                if (mIsShowPassWord) {
                    mIsShowPassWord = false;
                    mEditOldPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mIsShowPassWord = true;
                    mEditOldPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                mOldPassWordShowHide.setSelected(mIsShowPassWord);
            }
        });

        mDeletePasswordOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which hides this clear button and disables
                // Save.
                mEditOldPwd.setText("");
            }
        });

        mEditNewPwd = (EditText) findViewById(R.id.et_new_pwd);
        mEditNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkPasswordInput();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mNewPassWordShowHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsNewShowPassWord) {
                    mIsNewShowPassWord = false;
                    mEditNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mIsNewShowPassWord = true;
                    mEditNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                mNewPassWordShowHide.setSelected(mIsNewShowPassWord);
            }
        });

        mDeletePasswordNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditNewPwd.setText("");
            }
        });

        mEditComfirmPwd = (EditText) findViewById(R.id.et_renew_pwd);
        mEditComfirmPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkPasswordInput();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mReNewPassWordShowHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsRenewShowPassWord) {
                    mIsRenewShowPassWord = false;
                    mEditComfirmPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mIsRenewShowPassWord = true;
                    mEditComfirmPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                mReNewPassWordShowHide.setSelected(mIsRenewShowPassWord);
            }
        });

        mDeletePasswordReNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditComfirmPwd.setText("");
            }
        });

        // Applied after the listeners are set, so each field starts masked, matching its show flag
        // of false.
        mEditOldPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mEditNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mEditComfirmPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Inputs are trimmed, so leading or trailing spaces are neither checked nor sent.
                // The checks run in order and stop at the first failure, which is shown as a
                // toast.
                String oldPwd = mEditOldPwd.getText().toString().trim();
                String newPwd = mEditNewPwd.getText().toString().trim();
                Logger.d(TAG, "[ModifyPasswordActivity] save password clicked");

                mNewPassword = newPwd;
                oldPassword = oldPwd;
                String confirmNewPwd = mEditComfirmPwd.getText().toString().trim();

                // This local check uses the password SPUtils holds, which
                // procServerModifyPwdResponse updates after a successful change.
                if (!SPUtils.getUserPwd(mCtx).equals(oldPwd)) {
                    Toast.makeText(mCtx, R.string.old_pwd_err, Toast.LENGTH_SHORT).show();
                } else if (!(newPwd.equals(confirmNewPwd))) {
                    Toast.makeText(mCtx, R.string.new_pwd_not_equals, Toast.LENGTH_SHORT).show();
                } else if (!validatePassword(newPwd)) {
                    Toast.makeText(mCtx, R.string.new_pwd_unqualified, Toast.LENGTH_SHORT).show();
                } else {
                    if (Utils.isNetworkAvailable(mCtx)) {
                        ModifyPasswordAsyncTask modifyTask = new ModifyPasswordAsyncTask();
                        modifyTask.execute("");
                    } else {
                        Toast.makeText(mCtx, R.string.jsr_no_network, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    /**
     * {8,16} bounds the length, and each lookahead rejects a string built only from one or two of
     * four kinds: upper case, lower case, digit, and other (where \W and _ count as other).
     * Abcdefg1 passes. abcdefg1 fails the lowercase-and-digit lookahead. Ab1! fails because it is
     * shorter than 8 characters.
     */
    public static boolean validatePassword(String passWord) {
        // 密码为 8-16 位, 至少包含大写字母、小写字母、数字、特殊字符中的三种
        String regex = "^(?![a-zA-Z]+$)(?![A-Z0-9]+$)(?![A-Z\\W_]+$)(?![a-z0-9]+$)(?![a-z\\W_]+$)(?![0-9\\W_]+$)[a-zA-Z0-9\\W_]{8,16}$";
        if (Pattern.matches(regex, passWord)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posts the change off the UI thread. onPreExecute disables Save so a second tap cannot start
     * another request while this one runs, and onPostExecute enables it again.
     */
    public class ModifyPasswordAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setSaveBtnEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            Logger.d(TAG, "[ModifyPasswordActivity] doInBackground ++++");
            // Only the Md5Util digests of the two passwords go into the form, under the keys
            // password and new_password. The userId, token and groupId come from SPUtils.
            String oldPwdEncrypt = Md5Util.getMd5(oldPassword);
            String newPwdEncrypt = Md5Util.getMd5(mNewPassword);
            List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
            paramsList.add(new BasicNameValuePair("userId", SPUtils.getUserId(mCtx)));
            paramsList.add(new BasicNameValuePair("token", SPUtils.getToken(mCtx)));
            paramsList.add(new BasicNameValuePair("password", oldPwdEncrypt));
            paramsList.add(new BasicNameValuePair("new_password", newPwdEncrypt));
            paramsList.add(new BasicNameValuePair("groupId", SPUtils.getCompanyId(mCtx)));
            String serverURL;

            if (SPSettingUtils.getUseHttps(mCtx)) {
                serverURL = "https://" + SPUtils.getServerIp(mCtx) + ":" + SPUtils.getServerPort(mCtx) + "/user/leader/updateUserPassword";
            } else {
                serverURL = "http://" + SPUtils.getServerIp(mCtx) + ":" + SPUtils.getServerPort(mCtx) + "/user/leader/updateUserPassword";
            }

            // The response string is passed unchanged to onPostExecute on the UI thread.
            String responseStr = HttpUtils.doPost(serverURL, paramsList);
            return responseStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            setSaveBtnEnabled(true);

            // A reply of "-1" is treated as a failed connection; anything else is parsed as JSON.
            if ("-1".equals(result)) {
                Toast.makeText(mCtx, R.string.login_server_connect_err, Toast.LENGTH_SHORT)
                        .show();
            } else {
                procServerModifyPwdResponse(result);
            }
        }
    }

    /**
     * A result of "000" stores the new password locally so the next old-password check matches,
     * reports success and finishes with setResult. Any other code shows msg followed by the code
     * in brackets: {"result":"105","msg":"x"} gives x(105), and a missing msg gives (105) because
     * optString returns an empty string. A missing result key or a non-JSON reply throws
     * JSONException and shows the connection error.
     */
    private void procServerModifyPwdResponse(String result) {
        try {
            JSONObject resultModifyPwd = new JSONObject(result);
            String resultCode = resultModifyPwd.getString("result");
            String msg = resultModifyPwd.optString("msg");
            Logger.d(TAG, "[ModifyPasswordActivity] resultCode = " + resultCode);

            if ("000".equals(resultCode)) {
                SPUtils.setUserPwd(mCtx, mNewPassword);
                Toast.makeText(mCtx, R.string.modify_password_success, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(mCtx, msg + "(" + resultCode + ")", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.d("Location", "JSONException = " + e);
            Toast.makeText(mCtx, R.string.login_server_connect_err, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each clear button is shown only while its field's trimmed text passes Utils.isEmpty as
     * non-empty. Save is enabled only when all three fields pass that check.
     */
    void checkPasswordInput() {
        if (Utils.isEmpty(mEditOldPwd.getText().toString().trim())) {
            mDeletePasswordOld.setVisibility(View.GONE);
        } else {
            mDeletePasswordOld.setVisibility(View.VISIBLE);
        }

        if (Utils.isEmpty(mEditNewPwd.getText().toString().trim())) {
            mDeletePasswordNew.setVisibility(View.GONE);
        } else {
            mDeletePasswordNew.setVisibility(View.VISIBLE);
        }

        if (Utils.isEmpty(mEditComfirmPwd.getText().toString().trim())) {
            mDeletePasswordReNew.setVisibility(View.GONE);
        } else {
            mDeletePasswordReNew.setVisibility(View.VISIBLE);
        }

        if (!Utils.isEmpty(mEditOldPwd.getText().toString().trim())
                && !Utils.isEmpty(mEditNewPwd.getText().toString().trim())
                && !Utils.isEmpty(mEditComfirmPwd.getText().toString().trim())) {
            setSaveBtnEnabled(true);
        } else {
            setSaveBtnEnabled(false);
        }
    }

    /**
     * Called by checkPasswordInput and by the async task before and after each request.
     */
    void setSaveBtnEnabled(boolean isSaveEnabled) {
        if (isSaveEnabled) {
            mBtnSave.setEnabled(true);
        } else {
            mBtnSave.setEnabled(false);
        }
    }

}
