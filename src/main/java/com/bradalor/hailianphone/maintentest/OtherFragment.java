/*
 * Builds a maintenance-test screen of miscellaneous options, each backed by a stored setting in
 * SPSettingUtils. onCreateView inflates the layout and keeps the hosting activity as the context.
 * It then runs one op method per control; each reads the stored value into its widget and then
 * attaches a listener that writes changes back. The op methods need view and mContext to be set
 * before they run. The static instance points at this fragment from the end of onCreateView until
 * onDestroy, so instance() returns null outside that span.
 */
package com.bradalor.hailianphone.maintentest;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.business.KeyboardActivity;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.common.AccountConst;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hmcttheme5.HmctSwitch;

public class OtherFragment extends Fragment  {
	
	private final String TAG = "OtherFragment";
	/**
	 * Static handle read through instance(); it is assigned only after every control is wired and
	 * is cleared in onDestroy.
	 */
	private static OtherFragment instance;
	private View view;
	private Context mContext;
	public static OtherFragment instance() {
		return instance;
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
	    Logger.i(TAG,"LocationFragment onCreateView");

		view = inflater.inflate(R.layout.maintern_test_other_fragment, container, false);
		// mContext must be set before the op calls below, since each one reads and writes settings
		// through it.
		mContext = getActivity();
		opSaveBattery();
        opSaveConfig();
        opSosKey();
        opOtherTime();
        opDataAirbag();
        opHttps();
        opBluLock();

		instance = this;
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		Logger.i(TAG,"LocationFragment onResume");
	}
	@Override
	public void onPause() {
        Logger.i(TAG,"LocationFragment onPause()");
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.i(TAG,"LocationFragment onDestroy()");
		instance = null;
	}
    /**
     * Binds the alarm-time field: it shows the stored text, saves each edit with an upper bound of
     * 100, and then restarts the alarm schedule through HelpUtils.startAlarmManager(-1).
     */
    private void opOtherTime() {
        String opValue = SPSettingUtils.getOtherAlarmTime(mContext);
        final EditText opEt = (EditText) view.findViewById(R.id.other_alarm);
        opEt.setText(opValue);
        opEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Logger.i(TAG, "OtherFragment opOtherTime:" + editable.toString());
                try {
                    // Every keystroke is saved: typing "150" stores "1", then "15", then clamps
                    // "150" to "100". Empty or non-numeric text makes parseInt throw, so nothing
                    // is stored and the alarm is not restarted. Values of 100 or below, zero and
                    // negatives included, are stored exactly as typed.
                    int min = Integer.parseInt(editable.toString());
                    if (min > 100) {
                        // setText re-enters afterTextChanged with "100", which takes the else
                        // branch, stores it and restarts the alarm; this outer call then stores
                        // "100" and restarts the alarm a second time.
                        opEt.setText("100");
                        SPSettingUtils.setOtherAlarmTime(mContext, "100");
                        Toast.makeText(mContext,"最大值100",Toast.LENGTH_SHORT).show();
                    } else {
                        SPSettingUtils.setOtherAlarmTime(mContext, editable.toString());
                    }
                   // Reached only when parsing succeeded, after the new value has been saved.
                   HelpUtils.startAlarmManager(-1);
                } catch (Exception ignore) {

                }
            }
        });
    }
	private void opSaveBattery() {
		boolean isSave = SPSettingUtils.getNeedBatterySaving(mContext);
		HmctSwitch hmctSwitch = (HmctSwitch) view.findViewById(R.id.save_battery);
        // The stored value is applied before the listener is attached, so this initial setChecked
        // does not write the setting back.
        hmctSwitch.setChecked(isSave);
        hmctSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The new value is saved at once, but the toast tells the user it only applies on
				// the next start.
				SPSettingUtils.setNeedBatterySaving(mContext,isChecked);
				Toast.makeText(mContext,"下次启动才生效",Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void opSaveConfig() {
        boolean isSave = SPSettingUtils.getIsSaveConfig(mContext);
        HmctSwitch hmctSwitch = (HmctSwitch) view.findViewById(R.id.save_config);
        hmctSwitch.setChecked(isSave);
        hmctSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setIsSaveConfig(mContext,isChecked);
            }
        });
    }
    private void opSosKey() {
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.sos_li);
        // The SOS row is shown only when HelpUtils.isMobile() is true; the switch below is still
        // loaded and wired when the row is hidden.
        if(HelpUtils.isMobile()){
            linearLayout.setVisibility(View.VISIBLE);
        }else {
            linearLayout.setVisibility(View.GONE);
        }
        boolean isOp = SPSettingUtils.getEnableSosKey(mContext);
        Logger.i(TAG, "OtherFragment opSosKey:" + isOp);
        HmctSwitch hmctSwitch = (HmctSwitch) view.findViewById(R.id.sos_key);
        hmctSwitch.setChecked(isOp);
        hmctSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setEnableSosKey(mContext, isChecked);
                Logger.i(TAG, "OtherFragment opSosKey isChecked:" + isChecked);
            }
        });
    }
    private void opDataAirbag() {
        boolean isSave = SPSettingUtils.getDataAirbag(mContext);
        HmctSwitch hmctSwitch = (HmctSwitch) view.findViewById(R.id.save_dataairbag);
        hmctSwitch.setChecked(isSave);
        hmctSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setDataAirbag(mContext,isChecked);
            }
        });
    }
    private void opHttps() {
        boolean isSave = SPSettingUtils.getUseHttps(mContext);
        HmctSwitch hmctSwitch = (HmctSwitch) view.findViewById(R.id.https_switch);
        hmctSwitch.setChecked(isSave);
        hmctSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag and the server address change together. Switching on selects the
                // AccountConst AnHuiDianXin URL and port, and switching off restores DefaultHttp
                // and DefaultPort. Both are written through ContextUtil.get() rather than
                // mContext, and the toast asks the user to go back and log in again before they
                // apply.
                SPSettingUtils.setUseHttps(mContext, isChecked);
                if(isChecked){
                    SPUtils.setServerIp(ContextUtil.get(), AccountConst.AnHuiDianXinURL);
                    SPUtils.setServerPort(ContextUtil.get(), AccountConst.AnHuiDianXinPORT);
                }else {
                    SPUtils.setServerIp(ContextUtil.get(), AccountConst.DefaultHttp);
                    SPUtils.setServerPort(ContextUtil.get(), AccountConst.DefaultPort);
                }
                Toast.makeText(mContext,"请返回重新登录才能生效",Toast.LENGTH_SHORT).show();
            }
        });
    }
    private void opBluLock() {
        // The row becomes visible only when GlobalVariable.TieLu is 1; otherwise it keeps whatever
        // visibility the layout gives it.
        if(GlobalVariable.TieLu ==1){
            LinearLayout li = (LinearLayout)view.findViewById(R.id.blu_li);
            li.setVisibility(View.VISIBLE);
        }
        HmctSwitch hmctSwitch = (HmctSwitch) view.findViewById(R.id.blu_super_switch);
        hmctSwitch.setChecked(false);
        // The switch only opens the keyboard screen and then flips back off
        hmctSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    Intent intent = new Intent(mContext, KeyboardActivity.class);
                    mContext.startActivity(intent);
                    // Unchecking re-enters this listener with isChecked false, which does nothing,
                    // so there is no loop and the switch always comes to rest off. No setting is
                    // stored for this switch.
                    hmctSwitch.setChecked(false);
                }
            }
        });
    }
}
