/*
 * Shows the stored NVR address and port and the MQTT address and port in four text fields when its
 * view is built, reading each value through SPSettingUtils. It publishes itself in a static field
 * from view creation until onDestroy, which lets the test activity reuse this fragment instead of
 * creating another.
 */
package com.bradalor.hailianphone.maintentest;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;

public class NVRFragment extends Fragment {
    /**
     * Non-null from onCreateView until onDestroy; the activity treats null as a cue to build a new
     * fragment.
     */
    private static NVRFragment instance;

    public static NVRFragment instance() {
        return instance;
    }
    private final String TAG = "NVRFragment";
    private View view;
    private Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG,"NVRFragment onCreateView");
        // The view must be inflated before the four fill-in calls, because they look up their
        // fields in it.
        view = inflater.inflate(R.layout.maintern_test_nvr_fragment, container, false);
        mContext = getActivity();
        getArguments();
        opNVRAddress();
        opNVRPort();
        opMQTTForNVRAddress();
        opMQTTForNVRPort();

        instance = this;
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, "NVRFragment onResume");
    }

    @Override
    public void onPause() {
        Logger.i(TAG, "NVRFragment onPause()");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "NVRFragment onDestroy()");
        instance = null;
    }
    /**
     * Each op method reads one saved setting through the activity context and puts it into one
     * field, so mContext must be set before these run.
     */
    private void opNVRAddress(){
        String spValue = SPSettingUtils.getNVRUrl(mContext);
        EditText setEt = (EditText) view.findViewById(R.id.nvr_address);
        setEt.setText(spValue);
    }
    private void opNVRPort(){
        String spValue = SPSettingUtils.getNVRPort(mContext);
        EditText setEt = (EditText) view.findViewById(R.id.nvr_port);
        setEt.setText(spValue);
    }
    private void opMQTTForNVRAddress(){
        String spValue = SPSettingUtils.getMQTTUrl(mContext);
        EditText setEt = (EditText) view.findViewById(R.id.nvr_mqtt_address);
        setEt.setText(spValue);
    }
    private void opMQTTForNVRPort(){
        String spValue = SPSettingUtils.getMQTTPort(mContext);
        EditText setEt = (EditText) view.findViewById(R.id.nvr_mqtt_port);
        setEt.setText(spValue);
    }

}
