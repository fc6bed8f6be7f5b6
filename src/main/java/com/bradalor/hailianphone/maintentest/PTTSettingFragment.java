/*
 * Shows four PTT-related switches on a maintenance-test screen, each mirroring one boolean in
 * SPSettingUtils. onCreateView inflates the layout, stores the activity as the context and then
 * calls the four op methods. Each op method loads its stored flag into its switch and then
 * attaches a listener that saves every toggle immediately. The static instance is set once the
 * switches are wired and cleared in onDestroy, so instance() returns null outside that span.
 */
package com.bradalor.hailianphone.maintentest;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hmcttheme5.HmctSwitch;

public class PTTSettingFragment extends Fragment  {
    private final String TAG = "PTTSettingFragment";
    private static PTTSettingFragment instance;
    private Context mContext;
    private ListView listView;
    private View view;

    public static PTTSettingFragment instance() {
        return instance;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG,"PTTSettingFragment onCreateView");
        view = inflater.inflate(R.layout.maintern_test_ptt_fragment, container, false);
        // mContext has to be assigned before the op calls, which all read and write settings
        // through it.
        mContext = getActivity();
        getArguments();
        opEnterPTT();
        opPTTKey();
        opCallKey();
        opALLChoice();
        instance = this;
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG,"PTTSettingFragment onResume");
    }
    @Override
    public void onPause() {
        Logger.i(TAG,"PTTSettingFragment onPause()");
        super.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG,"PTTSettingFragment onDestroy()");
        instance = null;
    }
    private void opEnterPTT(){

        boolean ptt = SPSettingUtils.getPTTGroupAutoEnter(mContext);
        HmctSwitch pttSwitch = (HmctSwitch)view.findViewById(R.id.ptt_switch);
        // Setting the checked state before the listener is attached keeps this initial load from
        // being written back as if the user had changed it.
        pttSwitch.setChecked(ptt);
        pttSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the stored auto-enter flag changes here; no other state in this fragment is
                // updated by a toggle.
                SPSettingUtils.setPTTGroupAutoEnter(mContext,isChecked);
            }
        });
    }
    private void opPTTKey(){

        boolean ptt = SPSettingUtils.getPTTKeyEnable(mContext);
        HmctSwitch pttSwitch = (HmctSwitch)view.findViewById(R.id.ptt_key);
        // Loaded before the listener exists, following the same order as the auto-enter switch.
        pttSwitch.setChecked(ptt);
        pttSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the PTT-key flag on every toggle, with no confirmation or other side
                // effect.
                SPSettingUtils.setPTTKeyEnable(mContext,isChecked);
            }
        });
    }
    private void opCallKey(){
        boolean ptt = SPSettingUtils.getCallEnable(mContext);
        HmctSwitch pttSwitch = (HmctSwitch)view.findViewById(R.id.ptt_call);
        // The call-enable flag is applied to the switch before any listener exists, so loading it
        // does not re-save it.
        pttSwitch.setChecked(ptt);
        pttSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the call-enable flag on every toggle.
                SPSettingUtils.setCallEnable(mContext,isChecked);
            }
        });
    }
    private void opALLChoice(){
        boolean ptt = SPSettingUtils.getPTTChoiceEnable(mContext);
        HmctSwitch pttSwitch = (HmctSwitch)view.findViewById(R.id.ptt_all_choice);
        pttSwitch.setChecked(ptt);
        pttSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the all-choice flag (getPTTChoiceEnable / setPTTChoiceEnable) on every
                // toggle, in the same load-then-listen order as the other three switches.
                SPSettingUtils.setPTTChoiceEnable(mContext,isChecked);
            }
        });
    }
}
