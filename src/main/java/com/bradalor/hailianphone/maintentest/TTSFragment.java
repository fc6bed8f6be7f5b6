/*
 * Builds a maintenance test screen for text-to-speech settings by binding each switch and count
 * field in the inflated layout to a value stored through SPSettingUtils. onCreateView inflates the
 * layout, and then each op method loads the stored value into its widget before attaching a
 * listener that writes user changes back. The master enable switch also drives the platform, local
 * and notification switches, which is why those three are kept in fields. A static reference to
 * the fragment is set at the end of onCreateView and cleared in onDestroy.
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

import androidx.annotation.Nullable;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hmcttheme5.HmctSwitch;

public class TTSFragment extends Fragment{
    private final String TAG = "TTSFragment";
    private View view;
    private Context mContext;
    /**
     * Returned by instance(), which yields null before onCreateView finishes and after onDestroy.
     */
    private static TTSFragment instance;

    /**
     * Kept as a field, like the next two, so the enable switch listener can change it after all
     * widgets are bound.
     */
    private HmctSwitch platSwitch;//SPSettingUtils.setTtsIsPlatFormSpeak
    private HmctSwitch localSwitch;//SPSettingUtils.setTtsIsLocalSpeak
    private HmctSwitch sosNotiSwitch;//SPSettingUtils.setTtsIsNotificationSpeak

    public static TTSFragment instance() {
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.i(TAG, "TTSFragment onCreateView");
        view = inflater.inflate(R.layout.maintern_test_tts_fragment, container, false);
        // The activity is used as the context for every SPSettingUtils read and write, including
        // those made later from the listeners.
        mContext = getActivity();
        getArguments();
        //使能TTS 开关
        opEnableTTS();
        //取车机音频进行合成
        opPlatformTTS();
        opPlatformCount();
        //本地监听的服务器消息进行合成
        opSOSlocalTTS();
        opSOSlocalTTSCount();
        //区分本地合成和通知合成的开关
        opSOSNotifTTS();
        opSOSNotifCount();
        //是否对任务区的文字进行播报合成
        opTaskTTS();
        opTaskCount();
        //是否在监控时静音视频和合成不受限制
        opMuteMonitorTTS();

        // Assigned only after every widget has been bound and every listener attached.
        instance = this;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, "TTSFragment onResume");

    }

    @Override
    public void onPause() {
        Logger.i(TAG, "TTSFragment onPause()");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "TTSFragment onDestroy()");
        // Clears the static reference so that instance() stops returning this destroyed fragment.
        instance = null;
    }

    /******************** Function *******************/
    private void opEnableTTS(){
        boolean tts = SPSettingUtils.getTtsEnable(mContext);
        HmctSwitch eanbleSwitch = view.findViewById(R.id.able_switch);
        // The stored value is applied before the listener is attached, so filling the switch does
        // not trigger a write.
        eanbleSwitch.setChecked(tts);
        // The listener reads localSwitch, sosNotiSwitch and platSwitch, which are assigned by op
        // calls that run after this one in onCreateView. This works because the listener only
        // fires on a user toggle, after all three have been bound.
        eanbleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // One toggle writes the same state to the master flag and to all three source
                // flags. The task and mute settings are left as they are.
                SPSettingUtils.setTtsEnable(mContext, isChecked);
                SPSettingUtils.setTtsIsLocalSpeak(mContext, isChecked);
                SPSettingUtils.setTtsIsNotificationSpeak(mContext, isChecked);
                SPSettingUtils.setTtsIsPlatFormSpeak(mContext, isChecked);

                // Each setChecked call fires that switch's own listener, so its flag is written a
                // second time with the same value.
                localSwitch.setChecked(isChecked);
                sosNotiSwitch.setChecked(isChecked);
                platSwitch.setChecked(isChecked);
            }
        });
    }

    //本地音频进行合成
    private void opSOSlocalTTS(){
        boolean tts = SPSettingUtils.getTtsIsLocalSpeak(mContext);
        localSwitch = view.findViewById(R.id.local_switch);
        // The same pattern of loading the value before attaching the listener is used here and in
        // the other switch methods below.
        localSwitch.setChecked(tts);
        localSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setTtsIsLocalSpeak(mContext, isChecked);
            }
        });
    }

    private void opSOSlocalTTSCount(){
        int count = SPSettingUtils.getTtsLocalCount(mContext);
        EditText countEt = (EditText) view.findViewById(R.id.local_count);
        // The field is filled before the watcher is added, so showing the stored count does not
        // write it back.
        countEt.setText(Integer.toString(count));
        countEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "VideoMonitorFragment opBitRate:" + s.toString());
                try {
                    // The value is saved on every edit. For example, typing "12" stores 1 and then
                    // 12. Empty text, a lone "-", or a number outside the int range such as
                    // "3000000000" throws NumberFormatException. That exception is swallowed, so
                    // the previously stored count stays in place.
                    SPSettingUtils.setTtsLocalCount(mContext, Integer.parseInt(s.toString()));
                } catch (NumberFormatException nfe) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
    }

    //区分本地合成和通知合成的开关
    private void opSOSNotifTTS(){
        boolean tts = SPSettingUtils.getTtsIsNotificationSpeak(mContext);
        sosNotiSwitch = view.findViewById(R.id.notification_switch);
        sosNotiSwitch.setChecked(tts);
        sosNotiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setTtsIsNotificationSpeak(mContext, isChecked);
            }
        });
    }

    private void opSOSNotifCount(){
        // Works like the local count field: the stored count is shown first, then each parsable
        // edit is saved and unparsable text is skipped.
        int count = SPSettingUtils.getTtsNotiCount(mContext);
        EditText countEt = (EditText) view.findViewById(R.id.notification_count);
        countEt.setText(Integer.toString(count));
        countEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "VideoMonitorFragment opBitRate:" + s.toString());
                try {
                    // Only complete integers reach the setter. Clearing the field leaves the last
                    // saved count unchanged.
                    SPSettingUtils.setTtsNotiCount(mContext, Integer.parseInt(s.toString()));
                } catch (NumberFormatException nfe) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
    }

    //取车机音频进行合成
    private void opPlatformTTS(){
        boolean tts = SPSettingUtils.getTtsIsPlatFormSpeak(mContext);
        // The field is assigned here, after opEnableTTS has already registered the listener that
        // toggles it.
        platSwitch = view.findViewById(R.id.plat_switch);
        platSwitch.setChecked(tts);
        platSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setTtsIsPlatFormSpeak(mContext, isChecked);
            }
        });
    }

    private void opPlatformCount(){
        // Follows the same load, then watch, then parse-or-skip flow as the other count fields.
        int count = SPSettingUtils.getTtsPlatformCount(mContext);
        EditText countEt = (EditText) view.findViewById(R.id.plat_count);
        countEt.setText(Integer.toString(count));
        countEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "VideoMonitorFragment opBitRate:" + s.toString());
                try {
                    SPSettingUtils.setTtsPlatformCount(mContext, Integer.parseInt(s.toString()));
                } catch (NumberFormatException nfe) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
    }

    //是否对任务区的文字进行播报合成
    private void opTaskTTS(){
        // The enable switch does not touch this switch or its flag, so it changes only through its
        // own listener.
        boolean tts = SPSettingUtils.getTtsIsTaskSpeak(mContext);
        HmctSwitch op = view.findViewById(R.id.task_switch);
        op.setChecked(tts);
        op.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setTtsIsTaskSpeak(mContext, isChecked);
            }
        });
    }

    private void opTaskCount(){
        // Edits that cannot be parsed as an int are ignored, so the stored count keeps its last
        // valid value.
        int count = SPSettingUtils.getTtsTaskCount(mContext);
        EditText countEt = (EditText) view.findViewById(R.id.task_count);
        countEt.setText(Integer.toString(count));
        countEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "VideoMonitorFragment opBitRate:" + s.toString());
                try {
                    SPSettingUtils.setTtsTaskCount(mContext, Integer.parseInt(s.toString()));
                } catch (NumberFormatException nfe) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
    }

    //是否在监控时静音视频和合成不受限制
    private void opMuteMonitorTTS(){
        // Like the task switch, this switch is independent of the enable switch and writes only
        // its own flag.
        boolean tts = SPSettingUtils.getTtsMuteMonitor(mContext);
        HmctSwitch op = view.findViewById(R.id.mute_switch);
        op.setChecked(tts);
        op.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setTtsMuteMonitor(mContext, isChecked);
            }
        });
    }
}
