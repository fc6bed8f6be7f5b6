/*
 * Maintenance test page that shows the KCP, USB, cover-delete and speed-test settings and writes
 * every change straight back to where it came from. onCreateView inflates the layout, keeps the
 * view and host activity in fields, then calls the op* setup methods, which all need those two
 * fields. Each setup method reads the current value, shows it, and only then attaches a listener.
 * Switches persist through SPSettingUtils or CommonUtils, and text fields go to the KcpManager
 * singleton as raw strings. The static instance is published at the end of onCreateView and
 * cleared in onDestroy, so instance() can return null.
 */
package com.bradalor.hailianphone.maintentest;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.DataUtils;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hmcttheme5.HmctSwitch;

import hisense.phone.kcp.KcpManager;
import hisense.phone.monitor.utils.CommonUtils;

public class KcpFragment extends Fragment{
    private final String TAG = "KcpFragment";
    /**
     * Shared handle for instance(); it stays null until onCreateView finishes wiring the widgets
     * and is reset in onDestroy, so callers must check for null.
     */
    private static KcpFragment instance = null;
    private Context mContext;
    private View view;
    public static KcpFragment instance() {
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG, "LocationFragment onCreateView");
        // attachToRoot is false because the framework adds the returned view to the container; the
        // field must be set here since every op* method looks up its widget through it.
        view = inflater.inflate(R.layout.maintern_test_kcp_fragment, container,false);
        // The host activity serves as the Context for all preference reads and writes and for the
        // toast; listeners keep using this field after setup.
        mContext = getActivity();
        // Only the two assignments above must come first; each op* call binds a separate widget,
        // so their order among themselves does not matter.
        opSpeedTest();
        opKcpSwith();   //KCP
        opUsbSwith(); //usb
        opCoverDeleteSwith();
        opKcpRemoteIp();
        opKcpRemotePort();
        opKcpLocalPort();
        opKcpMode();
        opKcpRcvSnd();
        opKcpSndwnd();
        // Published last so instance() never hands out a fragment whose widgets are still unbound.
        instance = this;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, "LocationFragment onResume");
    }

    @Override
    public void onPause() {
        Logger.i(TAG, "LocationFragment onPause()");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "LocationFragment onDestroy()");
        // Cleared in onDestroy rather than when the view goes away, so between those two points
        // instance() still returns this fragment.
        instance = null;
    }

    private void opKcpSwith() {
        HmctSwitch kcpSwitch = view.findViewById(R.id.kcp_switch);
        // The stored value is applied before the listener is attached, so showing it does not
        // trigger a write back.
        kcpSwitch.setChecked(SPSettingUtils.getKcpEnable(mContext));
        kcpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setKcpEnable(mContext,isChecked);
            }
        });
    }

    private void opUsbSwith() {
        HmctSwitch mSwitch = view.findViewById(R.id.usb_switch);
        mSwitch.setChecked(SPSettingUtils.getUSbEnable(mContext));
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setUSBEnable(mContext,isChecked);
            }
        });
    }


    private void opCoverDeleteSwith() {
        HmctSwitch mSwitch = view.findViewById(R.id.cover_switch);
        mSwitch.setChecked(SPSettingUtils.getCoverDeleteEnable(mContext));
        // When HelpUtils.isMobile() is true the switch still shows the stored value but cannot be
        // toggled, so the listener below never fires from the UI.
        if(HelpUtils.isMobile())
            mSwitch.setEnabled(false);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setCoverDeleteEnable(mContext,isChecked);
                // The toast appears only when the option is turned on; it says that older files
                // are deleted automatically when storage runs low.
                if(isChecked)
                    Toast.makeText(mContext, "开启覆盖删除会在存储不足的情况下自动删除较早文件", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void opSpeedTest() {
        HmctSwitch speedTestSwitch = view.findViewById(R.id.speed_test);
        // The speed-test flag lives in CommonUtils rather than SPSettingUtils, and the switch
        // starts from that stored flag.
        speedTestSwitch.setChecked(CommonUtils.getEnableSpeed(mContext));
        speedTestSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is stored first, so it is saved whichever branch below runs.
                CommonUtils.setEnableSpeed(mContext, isChecked);
                if(isChecked){
                    // When the flag is turned on, a new download is started only if
                    // DataUtils.scheduler is null or already shut down; a still-running scheduler
                    // just gets a log line, so toggling on twice does not call brandTestDownload
                    // twice.
                    if(DataUtils.scheduler != null && !DataUtils.scheduler.isShutdown()){
                        Logger.i(TAG, "KcpFragment DataUtils opSpeedTest 11");
                    }else{
                        Logger.i(TAG, "KcpFragment DataUtils opSpeedTest 22");
                        DataUtils.brandTestDownload();
                    }
                } else{
                    // When the flag is turned off, an active scheduler is shut down, which makes
                    // isShutdown() true, so the next switch-on takes the brandTestDownload branch
                    // again.
                    if(DataUtils.scheduler != null && !DataUtils.scheduler.isShutdown()){
                        DataUtils.scheduler.shutdown();
                        Logger.i(TAG, "KcpFragment DataUtils opSpeedTest 33");
                    }else{
                        Logger.i(TAG, "KcpFragment DataUtils opSpeedTest 44");
                    }
                }
            }
        });
    }

    private void opKcpRemoteIp() {
        // The text fields below all follow one pattern: read a String from the KcpManager
        // singleton, show it, then push every edit back with the matching setter.
        String opValue = KcpManager.getInstance().getRemoteServerIp();
        EditText opEt = view.findViewById(R.id.kcp_remoteip);
        // The text is filled before the watcher is added, so the initial value is not written
        // back.
        opEt.setText(opValue);
        opEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "KcpFragment opKcpRemoteIp:"+ s.toString());
                KcpManager.getInstance().setRemoteServerIp(s.toString());
            }
        });
    }
    private void opKcpRemotePort() {
        // The port is kept as a String end to end; this code never parses it, so text like "80a"
        // reaches KcpManager unchanged.
        String opValue = KcpManager.getInstance().getRemoteServerPort();
        EditText opEt = view.findViewById(R.id.kcp_remoteport);
        opEt.setText(opValue);
        opEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "KcpFragment opKcpRemotePort:"+ s.toString());
                KcpManager.getInstance().setRemoteServerPort(s.toString());
            }
        });
    }
    private void opKcpLocalPort() {
        // The local port is bound the same way as the remote port, through getLocalServerPort and
        // setLocalServerPort.
        String opValue = KcpManager.getInstance().getLocalServerPort();
        EditText opEt = view.findViewById(R.id.kcp_locale_port);
        opEt.setText(opValue);
        opEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "KcpFragment opKcpLocalPort:"+ s.toString());
                KcpManager.getInstance().setLocalServerPort(s.toString());
            }
        });
    }
    private void opKcpMode() {
        // The mode is free text passed through as a String; nothing here limits it to particular
        // values.
        String opValue = KcpManager.getInstance().getServerMode();
        EditText opEt = view.findViewById(R.id.kcp_mode);
        opEt.setText(opValue);
        opEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "KcpFragment opKcpMode:"+ s.toString());
                KcpManager.getInstance().setServerMode(s.toString());
            }
        });
    }
    private void opKcpSndwnd() {
        // The kcp_sndwnd field is bound to getSndWnd and setSndWnd.
        String opValue = KcpManager.getInstance().getSndWnd();
        EditText opEt = view.findViewById(R.id.kcp_sndwnd);
        opEt.setText(opValue);
        opEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "KcpFragment opKcpSndwnd:"+ s.toString());
                KcpManager.getInstance().setSndWnd(s.toString());
            }
        });
    }
    private void opKcpRcvSnd() {
        // The kcp_rcvwnd field is bound to getRcvWnd and setRcvWnd; the window values stay
        // Strings, as with the ports.
        String opValue = KcpManager.getInstance().getRcvWnd();
        EditText opEt = view.findViewById(R.id.kcp_rcvwnd);
        opEt.setText(opValue);
        opEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "KcpFragment opKcpRcvSnd:"+ s.toString());
                KcpManager.getInstance().setRcvWnd(s.toString());
            }
        });
    }
    private void opRailTime() {

    }
}
