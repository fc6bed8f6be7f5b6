/*
 * Builds a test screen for video-call settings. Each op helper reads a stored value through
 * SPSettingUtils, shows it in a radio group, edit text or switch, and then installs a listener
 * that writes user changes back. Some listeners also act on running objects: rotation goes to
 * PhoneActivity when one exists, and the camera id goes to JhkManager. Choosing a resolution also
 * rewrites the bit-rate field, its label and the stored bit rate. Every helper reads view and
 * mContext, so it may run only after onCreateView has set both.
 */
package com.bradalor.hailianphone.maintentest;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bradalor.hailianphone.JhkManager;
import com.bradalor.hailianphone.PhonePreferences;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hmcttheme5.HmctSwitch;

public class VideoCallFragment extends Fragment {

    private final String TAG = "VideoCallFragment";

    private Context mContext;
    private View view;
    private EditText bitRateEt;
    private TextView bitRateTv;
    /**
     * Static handle to the fragment whose view was built most recently. It is set at the end of
     * onCreateView and cleared in onDestroy.
     */
    private static VideoCallFragment instance;

    public VideoCallFragment() {
    }

    /**
     * Returns null before any view has been created and after onDestroy. Callers must check for
     * null before using the result.
     */
    public static VideoCallFragment instance() {
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG, "onCreateView");
        // The bit-rate widgets are kept in fields rather than looked up locally because the
        // resolution listener in opResolution rewrites them later.
        view = inflater.inflate(R.layout.maintern_test_call_fragment, container, false);
        // Every op helper reads mContext and view, so both must be assigned before the helper
        // calls below.
        mContext = getActivity();
        Bundle bundle = getArguments();

        bitRateEt = (EditText) view.findViewById(R.id.bit_rate);
        bitRateTv = (TextView) view.findViewById(R.id.tv_bit_rate);

        // Each helper marks its widget as checked before attaching its listener. Restoring the
        // saved state therefore does not write it back to storage.
        opResolution();
        opCameraAngel();
        opCameraId();
        opBitRate();
        opFrameRate();
        opInfrareLight();
        opAutoCall();
        opVideoEncoder();
        opAudioEncoder();
        opStartLocalVideo();


        // Publishing the instance only after setup means instance() never returns a fragment whose
        // widgets are still missing.
        instance = this;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, "onResume");
    }

    @Override
    public void onPause() {
        Logger.i(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "onDestroy()");
        // Clearing the static reference lets instance() report that no fragment is alive, instead
        // of returning a destroyed one.
        instance = null;

    }


    /**
     * Maps the stored resolution string to one of three radio buttons.
     */
    private void opResolution() {
        String relo = SPSettingUtils.getVideoCallRelotion(mContext);

        RadioGroup resolutionRG = view.findViewById(R.id.resolution_rg);
        RadioButton qvgaRb = view.findViewById(R.id.radio_320);
        RadioButton vgaRb = view.findViewById(R.id.radio_640);
        RadioButton v720pRb = view.findViewById(R.id.radio_1280);

        // A stored value other than QVGA, VGA or 720P leaves all three buttons unchecked. The
        // first tap on any button then fires the listener.
        if (relo.equals("QVGA")) {
            qvgaRb.setChecked(true);
        } else if (relo.equals("VGA")) {
            vgaRb.setChecked(true);
        } else if (relo.equals("720P")) {
            v720pRb.setChecked(true);
        }

        // Reads the checked id from the group rather than using checkedId, though both name the
        // button the user picked.
        resolutionRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                PhonePreferences instance = PhonePreferences.instance();
                int radioButtonId = group.getCheckedRadioButtonId();//得到被选中的RadioButton的id
                switch (radioButtonId) {
                    case R.id.radio_320: {
                        // The setting is kept in two stores: an upper-case name in SPSettingUtils
                        // and a lower-case size in SPUtils. Both must be changed together.
                        SPSettingUtils.setVideoCallRelotion(mContext, "QVGA");
                        Logger.i(TAG, "VideoMonitorFragment opResolution radio_320 click");

                        SPUtils.setCallPreferedVideoSize(mContext, "qvga");
                        // Setting this text fires the TextWatcher from opBitRate, which stores
                        // 600. The explicit store two lines below writes the same value again. The
                        // label shows the allowed range for this resolution.
                        bitRateEt.setText("600");
                        bitRateTv.setText("码率(400-800)");
                        SPSettingUtils.setVideoCallBitRate(mContext, 600);
                    }
                    break;
                    case R.id.radio_640: {
                        SPSettingUtils.setVideoCallRelotion(mContext, "VGA");
                        SPUtils.setCallPreferedVideoSize(mContext, "vga");
                        // Same pattern for VGA: the default is 900 with a label range of 800 to
                        // 1300, and the watcher and the explicit call both store 900.
                        bitRateEt.setText("900");
                        bitRateTv.setText("码率(800-1300)");
                        SPSettingUtils.setVideoCallBitRate(mContext, 900);
                    }
                    break;

                    case R.id.radio_1280: {
                        SPSettingUtils.setVideoCallRelotion(mContext, "720P");
                        Logger.i(TAG, "VideoMonitorFragment opResolution radio_720 click");


                        SPUtils.setCallPreferedVideoSize(mContext, "720p");
                        // For 720P the default becomes 2000 with a 1500 to 3000 range. This is
                        // written to the field, to the label and to storage.
                        bitRateEt.setText("2000");
                        bitRateTv.setText("码率(1500-3000)");
                        SPSettingUtils.setVideoCallBitRate(mContext, 2000);
                    }
                    break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Keeps the camera rotation in degrees. Only 0, 90, 180 and 270 have buttons, so any other
     * stored value leaves the group unchecked.
     */
    private void opCameraAngel() {
        int angel = SPSettingUtils.getVideoCameraAngel(mContext);

        RadioGroup groupRG = view.findViewById(R.id.camera_angel);
        RadioButton ange0Rb = view.findViewById(R.id.radio_0);
        RadioButton ang90Rb = view.findViewById(R.id.radio_90);
        RadioButton ang180Rb = view.findViewById(R.id.radio_180);
        RadioButton ang270Rb = view.findViewById(R.id.radio_270);


        if (angel == 0) {
            ange0Rb.setChecked(true);
        } else if (angel == 90) {
            ang90Rb.setChecked(true);
        } else if (angel == 180) {
            ang180Rb.setChecked(true);
        } else if (angel == 270) {
            ang270Rb.setChecked(true);
        }


        groupRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();//得到被选中的RadioButton的id
                switch (radioButtonId) {
                    case R.id.radio_0: {
                        SPSettingUtils.setVideoCameraAngel(mContext, 0);
                        // The rotation is always saved, but it reaches the live call only when a
                        // PhoneActivity exists. Otherwise it takes effect only from storage later.
                        if (PhoneActivity.isInstanciated()) {
                            PhoneActivity.instance().setDeviceRotaion(0);
                        }
                        Logger.i(TAG, "VideoMonitorFragment opCameraAngel 0 click");
                    }
                    break;
                    case R.id.radio_90: {
                        SPSettingUtils.setVideoCameraAngel(mContext, 90);
                        if (PhoneActivity.isInstanciated()) {
                            PhoneActivity.instance().setDeviceRotaion(90);
                        }
                    }
                    break;
                    case R.id.radio_180: {
                        SPSettingUtils.setVideoCameraAngel(mContext, 180);
                        if (PhoneActivity.isInstanciated()) {
                            PhoneActivity.instance().setDeviceRotaion(180);
                        }
                        Logger.i(TAG, "VideoMonitorFragment opCameraAngel 60 click");
                    }
                    break;

                    case R.id.radio_270: {
                        SPSettingUtils.setVideoCameraAngel(mContext, 270);
                        if (PhoneActivity.isInstanciated()) {
                            PhoneActivity.instance().setDeviceRotaion(270);
                        }
                        Logger.i(TAG, "VideoMonitorFragment opCameraAngel 60 click");
                    }
                    break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Stored id 0 checks the back camera. Any other value, for example 1 or 5, checks the front
     * camera.
     */
    private void opCameraId() {
        int cameraId = SPSettingUtils.getVideoCameraId(mContext);

        RadioGroup groupCameraId = view.findViewById(R.id.camera_select);
        RadioButton backCamera = view.findViewById(R.id.back_camera);
        RadioButton frontCamera = view.findViewById(R.id.front_camera);

        if (cameraId == 0) {
            backCamera.setChecked(true);
        } else {
            frontCamera.setChecked(true);
        }

        groupCameraId.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                switch (radioButtonId) {
                    case R.id.back_camera: {
                        // The stored id and the JhkManager device id are written in the same try
                        // block. If the manager call throws after the store, the saved choice and
                        // the active camera can differ. The user then sees a short failure toast.
                        try {
                            SPSettingUtils.setVideoCameraId(mContext, 0);
                            // JhkManager takes the camera id as a string, so the integer setting 0
                            // is passed as "0".
                            JhkManager.instance().setCameraDeviceId("0");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "摄像头选择失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                    case R.id.front_camera: {
                        Log.i("appdemo", "VideoCallFragment setVideoDevice 1 rotation 0");
                        try {
                            SPSettingUtils.setVideoCameraId(mContext, 1);
                            JhkManager.instance().setCameraDeviceId("1");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "摄像头选择失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                    default:
                        break;
                }
            }
        });

    }

    /**
     * Fills the field from storage before adding the watcher, so showing the saved value does not
     * store it again.
     */
    private void opBitRate() {
        int bitRate = SPSettingUtils.getVideoCallBitRate(mContext);
        bitRateEt.setText(Integer.toString(bitRate));


        bitRateEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Runs after every edit, including programmatic setText from the resolution listener.
            // Typing 1200 stores 1, then 12, then 120, then 1200, one value per keystroke.
            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "VideoMonitorFragment opBitRate:" + s.toString());
                // Empty text, a lone minus sign or a number beyond the int range makes parseInt
                // throw. The exception is caught, so the last stored bit rate stays in place. No
                // range check is done here, so any parsable int, even a negative one, is stored.
                try {
                    SPSettingUtils.setVideoCallBitRate(mContext, Integer.parseInt(s.toString()));
                    PhonePreferences instance = PhonePreferences.instance();
                } catch (NumberFormatException e) {
                    ;
                }
            }
        });
    }

    /**
     * Works like opBitRate, but for frame rate. The field is local because no other method
     * rewrites it.
     */
    private void opFrameRate() {
        int frameRate = SPSettingUtils.getVideoCallFrameRate(mContext);

        final EditText frameRateEt = (EditText) view.findViewById(R.id.frame_rate);

        frameRateEt.setText(Integer.toString(frameRate));
        frameRateEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "VideoMonitorFragment opBitRate:" + s.toString());
                try {
                    // As with bit rate, text that does not parse leaves the previous frame rate
                    // stored and skips the preset change below.
                    SPSettingUtils.setVideoCallFrameRate(mContext, Integer.parseInt(s.toString()));
                    PhonePreferences instance = PhonePreferences.instance();
                    // Any valid frame-rate edit switches the stored video preset to "custom". This
                    // happens only after the parse succeeds.
                    SPUtils.setCallVideoPreset(mContext, "custom");
                } catch (NumberFormatException e) {
                    ;
                }
            }
        });
    }

    /**
     * On devices where HelpUtils.isMobile() is true, the infrared row is hidden. The switch is
     * still set up, so the stored value is kept but cannot be changed from this screen.
     */
    private void opInfrareLight() {
        LinearLayout li = view.findViewById(R.id.li_light);
        if (HelpUtils.isMobile()) {
            li.setVisibility(View.GONE);
        }
        int light = SPSettingUtils.getVideoCallInfraredLight(mContext);

        final HmctSwitch lightSwitch = (HmctSwitch) view.findViewById(R.id.infras_switch);

        // The setting is stored as an int flag. Only 1 means on, and any other stored value shows
        // the switch off.
        if (light == 1) {
            lightSwitch.setChecked(true);
        } else {
            lightSwitch.setChecked(false);
        }

        // Converts the switch's boolean back to the 1 or 0 flag that the getter above expects.
        lightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SPSettingUtils.setVideoCallInfraredLight(mContext, 1);
                } else {
                    SPSettingUtils.setVideoCallInfraredLight(mContext, 0);
                }
            }
        });
    }

    /**
     * Same int-flag pattern as the infrared light, applied to the auto-call setting. Only a stored
     * 1 turns the switch on.
     */
    private void opAutoCall() {
        int autoCall = SPSettingUtils.getVideoCallAuto(mContext);

        final HmctSwitch autoCallSwitch = (HmctSwitch) view.findViewById(R.id.autocall_switch);

        if (autoCall == 1) {
            autoCallSwitch.setChecked(true);
        } else {
            autoCallSwitch.setChecked(false);
        }

        autoCallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SPSettingUtils.setVideoCallAuto(mContext, 1);
                } else {
                    SPSettingUtils.setVideoCallAuto(mContext, 0);
                }
            }
        });
    }

    private void opSaveLocal() {
        boolean isSave = SPSettingUtils.getVideoCallSave(mContext);
        HmctSwitch hmctSwitch = view.findViewById(R.id.save_local_switch);
        hmctSwitch.setChecked(isSave);
        hmctSwitch.setEnabled(false);
        hmctSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setVideoCallSave(mContext, isChecked);
            }
        });
    }
    /**
     * Unlike the int flags, this setting is stored as a boolean, so the switch state is written
     * through unchanged.
     */
    private void opStartLocalVideo() {
        boolean isSave = SPSettingUtils.getAutoStartLocalVideo(mContext);
        Logger.i(TAG,"VideoMonitorFragment opStartLocalVideo isSave:"+isSave);
        HmctSwitch hmctSwitch = view.findViewById(R.id.start_local_video_switch);
        hmctSwitch.setChecked(isSave);
        hmctSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setAutoStartLocalVideo(mContext, isChecked);
                Logger.i(TAG,"VideoMonitorFragment opStartLocalVideo isChecked:"+isChecked);
            }
        });
    }

    /**
     * Two codecs are offered, and the stored strings must match H264 or VP8 exactly. Any other
     * value, including different letter case, leaves both buttons unchecked.
     */
    private void opVideoEncoder() {
        String videoStr = SPSettingUtils.getVideoCallEncoder(mContext);
        RadioGroup videoRG = view.findViewById(R.id.video_encode);
        RadioButton h264Rb = view.findViewById(R.id.radio_h264);
        RadioButton v8Rb = view.findViewById(R.id.radio_v8);

        if (videoStr.equals("H264")) {
            h264Rb.setChecked(true);
        } else if (videoStr.equals("VP8")) {
            v8Rb.setChecked(true);
        }

        videoRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                int radioButtonId = group.getCheckedRadioButtonId();//得到被选中的RadioButton的id
                switch (radioButtonId) {
                    case R.id.radio_h264: {
                        // The same literal is used here and in the comparison above. If one
                        // changes without the other, the saved choice no longer restores on the
                        // next visit.
                        SPSettingUtils.setVideoCallEncoder(mContext, "H264");
                        Logger.i(TAG, "VideoMonitorFragment opVideoEncoderh 264 click");
                    }
                    break;
                    case R.id.radio_v8: {
                        SPSettingUtils.setVideoCallEncoder(mContext, "VP8");
                    }
                    break;

                    default:
                        break;
                }
            }

        });
    }

    /**
     * Audio codec selection follows the same exact-string scheme, with AAC and OPUS as the only
     * recognized stored values.
     */
    private void opAudioEncoder() {
        String audioStr = SPSettingUtils.getAudioCallEncoder(mContext);
        RadioGroup groupRG = view.findViewById(R.id.audio_encode);
        RadioButton aacRb = view.findViewById(R.id.radio_aac);
        RadioButton opusRb = view.findViewById(R.id.radio_opus);

        if (audioStr.equals("AAC")) {
            aacRb.setChecked(true);
        } else if (audioStr.equals("OPUS")) {
            opusRb.setChecked(true);
        }

        groupRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                int radioButtonId = group.getCheckedRadioButtonId();//得到被选中的RadioButton的id
                switch (radioButtonId) {
                    case R.id.radio_aac: {
                        // A selection only updates storage. Nothing here pushes the codec to a
                        // call already running.
                        SPSettingUtils.setAudioCallEncoder(mContext, "AAC");
                        Logger.i(TAG, "VideoMonitorFragment opVideoEncoderh AAC click");
                    }
                    break;
                    case R.id.radio_opus: {
                        SPSettingUtils.setAudioCallEncoder(mContext, "OPUS");
                    }
                    break;

                    default:
                        break;
                }
            }

        });
    }
}
