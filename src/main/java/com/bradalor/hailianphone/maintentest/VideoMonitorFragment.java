/*
 * Builds a settings page for video monitoring and recording: each setting is read from its store,
 * shown as a checked radio button, a switch or a numeric field, and written back as soon as the
 * user changes it. onCreateView inflates the layout, keeps the activity as context, looks up the
 * two bit-rate views and then runs the op methods in a fixed order. The resolution controls and
 * the bit-rate field share those two views, so a resolution click also rewrites the bit rate.
 * Values go through SPSettingUtils and two CommonUtils classes, and resolution and video format
 * are also mirrored into system settings. A static instance is published at the end of
 * onCreateView and cleared in onDestroy.
 */
package com.bradalor.hailianphone.maintentest;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hmcttheme5.HmctSwitch;

import hisense.phone.monitor.utils.CommonUtils;

/**
 * Holds no setting values itself. It keeps only view references and the context that listeners
 * need, because those listeners fire long after onCreateView has returned.
 */
public class VideoMonitorFragment extends Fragment {
    private final String TAG = "VideoMonitorFragment";
    /**
     * Root of the inflated layout. Every op method looks up its widgets from it, so none of them
     * can run before onCreateView assigns it.
     */
    private View view;
    /**
     * Activity returned by getActivity when the view was built. Every stored read and write done
     * from a listener, and both system-setting writes, go through this reference.
     */
    private Context mContext;
    /**
     * Set at the end of onCreateView and cleared in onDestroy. A newer fragment that builds its
     * view overwrites the reference to an older one.
     */
    private static VideoMonitorFragment instance;
    /**
     * Shared by opBitRate, which fills and watches this field, and the resolution listener, which
     * overwrites it with a preset value.
     */
    private EditText bitRateEt;
    /**
     * Label showing the expected bit-rate range for the current resolution. It is written in
     * onCreateView, in opResolution and in the resolution listener.
     */
    private TextView bitRateTv;

    /**
     * Public no-argument constructor, which the Android Fragment framework needs in order to
     * recreate the fragment.
     */
    public VideoMonitorFragment() {
    }

    /**
     * Returns the live fragment, or null before any view is built or after onDestroy, so callers
     * must check for null.
     */
    public static VideoMonitorFragment instance() {
        return instance;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG, "VideoMonitorFragment onCreateView");
        // attachToRoot is false because the framework itself adds the returned view to the
        // container.
        view = inflater.inflate(R.layout.maintern_test_moniror_fragment, container, false);
        mContext = getActivity();
        getArguments();
        // Both bit-rate views are looked up before any op method runs, because opResolution writes
        // the label and its listener writes both the field and the label.
        bitRateEt = (EditText) view.findViewById(R.id.bit_rate);
        bitRateTv = (TextView) view.findViewById(R.id.tv_bit_rate);
        // This label starts with the 720P range. The resolution listener replaces it when the
        // selection changes, and opResolution sets it for a stored resolution.
        bitRateTv.setText("码率(1500-3000)");
        // opResolution runs before opBitRate, so the field is still empty when the label is set
        // here. opBitRate then shows the stored bit rate and attaches the watcher that later
        // resolution clicks will trigger.
        opResolution();
        opCameraAngel();
        opBitRate();
        opFrameRate();
        opRecordBitRate();
        opChunkSize();
        // When DianLi is 1, the record notify and auto-end fields keep the text from the layout
        // and no watcher is attached, so edits to them are not stored.
        if (GlobalVariable.DianLi != 1) {
            opRecordNotify();
            opRecordEnd();
        }
        opCameraLight();
        opTakePic();
        opWaterMark();
        opVideoEncoder();
        opAudioEncoder();
        opExitCall();
        opAnalyzeMaxDuration();
        opFrameDrop();
        opProbesize();
        opAPPMonitorAlert();
        opMonitorAuthNo();
        opDistortionSettings();
        opExCamera();
        opExCameraDuration();
        opAntiShakeSettings();
        opDebugScale();
        opLocalSaveFormat();
        opPreDuration();
        opDelayDuration();
        opMonitorRecord();
        // Published last, after every view and listener is in place.
        instance = this;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, "VideoMonitorFragment onResume");
    }

    @Override
    public void onPause() {
        Logger.i(TAG, "VideoMonitorFragment onPause()");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clearing the static reference stops instance() from handing out this destroyed fragment.
        super.onDestroy();
        Logger.i(TAG, "VideoMonitorFragment onDestroy()");
        instance = null;
    }

    /**
     * Checks the button for the stored resolution name and shows its bit-rate range. Choosing
     * another button stores the new name and a matching default bit rate. A stored name other than
     * QVGA, VGA, 720P or 1080P leaves every button unchecked and keeps the 720P range that
     * onCreateView set.
     */
    private void opResolution() {
        String relo = SPSettingUtils.getMonitorRelotion(mContext);
        Logger.i(TAG, "VideoMonitorFragment opResolution relo:" + relo);
        final RadioGroup resolutionRG = (RadioGroup) view.findViewById(R.id.resolution_rg);
        RadioButton qvgaRb = (RadioButton) view.findViewById(R.id.radio_320);
        RadioButton vgaRb = (RadioButton) view.findViewById(R.id.radio_640);
        RadioButton v720pRb = (RadioButton) view.findViewById(R.id.radio_1280);
        RadioButton v1080Rb = (RadioButton) view.findViewById(R.id.radio_1920);
        // 1080P is hidden on D5 and D8 devices
        if (Utils.isD5Device() || Utils.isD8Device()) {
            // INVISIBLE rather than GONE, so the hidden button still takes up its space in the
            // row. A stored 1080P still checks this button even though it cannot be seen.
            v1080Rb.setVisibility(RadioButton.INVISIBLE);
        } else {
            v1080Rb.setVisibility(RadioButton.VISIBLE);
        }

        if (relo.equals("QVGA")) {
            qvgaRb.setChecked(true);
            bitRateTv.setText("码率(400-800)");
        } else if (relo.equals("VGA")) {
            vgaRb.setChecked(true);
            bitRateTv.setText("码率(800-1300)");
        } else if (relo.equals("720P")) {
            // 720P needs no label change here because onCreateView already shows its range.
            v720pRb.setChecked(true);
        } else if (relo.equals("1080P")) {
            v1080Rb.setChecked(true);
            bitRateTv.setText("码率(3000-6000)");
        }

        // Buttons are checked before this listener is attached, so showing the stored resolution
        // does not write anything back.
        resolutionRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The switch reads the group's current checked id. An id that matches no case
                // stores nothing.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radio_1280:
                        // Choosing 720P stores the name and a bit rate of 2000, then sets the
                        // field to 2000. The opBitRate watcher reacts to that text and stores 2000
                        // a second time, so the field and the stored value agree.
                        SPSettingUtils.setMonitorRelotion(mContext, "720P");
                        SPSettingUtils.setMonitorBitRate(mContext, 2000);
                        bitRateEt.setText("2000");
                        bitRateTv.setText("码率(1500-3000)");
                        Logger.i(TAG, "VideoMonitorFragment opResolution radio_720 click");
                        // The system RESOLUTION setting is written only for 720P and 1080P. If
                        // that write throws IllegalArgumentException, the exception is logged and
                        // the values already stored above stay written.
                        try {
                            Settings.System.putString(mContext.getContentResolver(), "RESOLUTION", "720P");
                        } catch (IllegalArgumentException e) {
                            Logger.i(TAG, "VideoMonitorFragment IllegalArgumentException e " + e.getMessage());
                        }
                        break;
                    case R.id.radio_1920:
                        // For 1080P the field text is set before the store calls, so the watcher
                        // stores 3500 first and the explicit call stores it again. The final value
                        // is the same either way.
                        bitRateEt.setText("3500");
                        bitRateTv.setText("码率(3000-6000)");
                        SPSettingUtils.setMonitorBitRate(mContext, 3500);
                        SPSettingUtils.setMonitorRelotion(mContext, "1080P");
                        try {
                            Settings.System.putString(mContext.getContentResolver(), "RESOLUTION", "1080P");
                        } catch (IllegalArgumentException e) {
                            Logger.i(TAG, "VideoMonitorFragment IllegalArgumentException e " + e.getMessage());
                        }
                        break;
                    case R.id.radio_320:
                        // QVGA and VGA store their name and default bit rates of 600 and 900, but
                        // they leave the system RESOLUTION setting at its last value.
                        SPSettingUtils.setMonitorRelotion(mContext, "QVGA");
                        Logger.i(TAG, "VideoMonitorFragment opResolution radio_320 click");
                        SPSettingUtils.setMonitorBitRate(mContext, 600);
                        bitRateEt.setText("600");
                        bitRateTv.setText("码率(400-800)");
                        break;
                    case R.id.radio_640:
                        SPSettingUtils.setMonitorRelotion(mContext, "VGA");
                        SPSettingUtils.setMonitorBitRate(mContext, 900);
                        bitRateEt.setText("900");
                        bitRateTv.setText("码率(800-1300)");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Maps a stored rotation of 0, 90, 180 or 270 to a checked button. Any other number leaves the
     * group unchecked until the user picks a button, which then stores one of those four values.
     */
    private void opCameraAngel() {
        int angel = SPSettingUtils.getCameraAngel(mContext);
        final RadioGroup groupRG = (RadioGroup) view.findViewById(R.id.camera_angel);
        RadioButton ange0Rb = (RadioButton) view.findViewById(R.id.radio_0);
        RadioButton ang90Rb = (RadioButton) view.findViewById(R.id.radio_90);
        RadioButton ang180Rb = (RadioButton) view.findViewById(R.id.radio_180);
        RadioButton ang270Rb = (RadioButton) view.findViewById(R.id.radio_270);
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
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radio_0:
                        SPSettingUtils.setCameraAngel(mContext, 0);
                        Logger.i(TAG, "VideoMonitorFragment opCameraAngel 0 click");
                        break;
                    case R.id.radio_90:
                        SPSettingUtils.setCameraAngel(mContext, 90);
                        break;
                    case R.id.radio_180:
                        SPSettingUtils.setCameraAngel(mContext, 180);
                        Logger.i(TAG, "VideoMonitorFragment opCameraAngel 180 click");
                        break;
                    case R.id.radio_270:
                        SPSettingUtils.setCameraAngel(mContext, 270);
                        Logger.i(TAG, "VideoMonitorFragment opCameraAngel 2700 click");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Every stored integer maps to exactly one button: 0 or below shows close, 1 shows auto, and 2
     * or above shows open. For example, a stored 5 shows open, and choosing any button stores only
     * 0, 1 or 2.
     */
    private void opCameraLight() {
        LinearLayout li = (LinearLayout) view.findViewById(R.id.li_light);
        // On mobile the row is hidden, but the value is still loaded and the listener is still
        // attached.
        if (HelpUtils.isMobile()) {
            li.setVisibility(View.GONE);
        }
        int light = SPSettingUtils.getMonitorInfraredLight(mContext);
        final RadioGroup groupRG = (RadioGroup) view.findViewById(R.id.camera_light);
        final RadioButton closeRb = (RadioButton) view.findViewById(R.id.radio_close);
        RadioButton openRb = (RadioButton) view.findViewById(R.id.radio_open);
        RadioButton autoRb = (RadioButton) view.findViewById(R.id.radio_auto);
        if (light <= 0) {
            closeRb.setChecked(true);
        } else if (light == 1) {
            autoRb.setChecked(true);
        } else if (light >= 2) {
            openRb.setChecked(true);
        }

        groupRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radio_close:
                        SPSettingUtils.setMonitorInfraredLight(mContext, 0);
                        Logger.i(TAG, "VideoMonitorFragment opCameraLight radio_close click");
                        break;
                    case R.id.radio_auto:
                        SPSettingUtils.setMonitorInfraredLight(mContext, 1);
                        Logger.i(TAG, "VideoMonitorFragment opCameraLight radio_auto click");
                        break;
                    case R.id.radio_open:
                        SPSettingUtils.setMonitorInfraredLight(mContext, 2);
                        Logger.i(TAG, "VideoMonitorFragment opCameraLight radio_open click");
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * 畸变屏设置
     */
    private void opDistortionSettings() {
        LinearLayout li = (LinearLayout) view.findViewById(R.id.li_jibian);
        if (HelpUtils.isMobile()) {
            li.setVisibility(View.GONE);
        }
        // A stored value of 1 or more shows open, and 0 or below shows close. The listener writes
        // only 1 or 0.
        int distortion = SPSettingUtils.getMonitorDistortion(mContext);
        final RadioGroup groupRG = (RadioGroup) view.findViewById(R.id.distortion_setting);
        RadioButton closeRb = (RadioButton) view.findViewById(R.id.distortion_close);
        RadioButton openRb = (RadioButton) view.findViewById(R.id.distortion_open);
        if (distortion <= 0) {
            closeRb.setChecked(true);
        } else if (distortion >= 1) {
            openRb.setChecked(true);
        }

        groupRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.distortion_close:
                        SPSettingUtils.setMonitorDistortion(mContext, 0);
                        Logger.i(TAG, "VideoMonitorFragment opDistortionSettings radio_close click");
                        break;
                    case R.id.distortion_open:
                        SPSettingUtils.setMonitorDistortion(mContext, 1);
                        Logger.i(TAG, "VideoMonitorFragment opDistortionSettings radio_open click");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 防抖设置
     */
    private void opAntiShakeSettings() {
        LinearLayout li = (LinearLayout) view.findViewById(R.id.li_antishake);
        if (HelpUtils.isMobile()) {
            li.setVisibility(View.GONE);
        }
        // The else branch covers every value below 1, including negative ones, so exactly one
        // button is always checked.
        int antiShake = SPSettingUtils.getMonitorAntiShake(mContext);
        final RadioGroup groupRG = (RadioGroup) view.findViewById(R.id.antishake_setting);
        RadioButton closeRb = (RadioButton) view.findViewById(R.id.antishake_close);
        RadioButton openRb = (RadioButton) view.findViewById(R.id.antishake_open);
        if (antiShake >= 1) {
            openRb.setChecked(true);
        } else {
            closeRb.setChecked(true);
        }

        groupRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.antishake_open:
                        SPSettingUtils.setMonitorAntiShake(mContext, 1);
                        Logger.i(TAG, "VideoMonitorFragment opAntiShakeSettings radio_open click");
                        break;
                    case R.id.antishake_close:
                        SPSettingUtils.setMonitorAntiShake(mContext, 0);
                        Logger.i(TAG, "VideoMonitorFragment opAntiShakeSettings radio_close click");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Hidden on mobile like the other camera rows.
     */
    private void opTakePic() {
        LinearLayout li = (LinearLayout) view.findViewById(R.id.li_takepic);
        if (HelpUtils.isMobile()) {
            li.setVisibility(View.GONE);
        }
        // A value of 1 or below checks one, and 2, 3 and 5 check their own buttons. A stored 4, or
        // anything above 5, leaves the group empty until a choice stores 1, 2, 3 or 5.
        int picNum = SPSettingUtils.getTakePicNum(mContext);
        final RadioGroup groupRG = (RadioGroup) view.findViewById(R.id.camera_take_pic);
        RadioButton oneRb = (RadioButton) view.findViewById(R.id.radio_one);
        RadioButton twoRb = (RadioButton) view.findViewById(R.id.radio_two);
        RadioButton threeRb = (RadioButton) view.findViewById(R.id.radio_three);
        RadioButton fiveRb = (RadioButton) view.findViewById(R.id.radio_five);
        if (picNum <= 1) {
            oneRb.setChecked(true);
        } else if (picNum == 2) {
            twoRb.setChecked(true);
        } else if (picNum == 3) {
            threeRb.setChecked(true);
        } else if (picNum == 5) {
            fiveRb.setChecked(true);
        }

        groupRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radio_one:
                        SPSettingUtils.setTakePicNum(mContext, 1);
                        Logger.i(TAG, "VideoMonitorFragment opTakePic radio_one click");
                        break;
                    case R.id.radio_two:
                        SPSettingUtils.setTakePicNum(mContext, 2);
                        Logger.i(TAG, "VideoMonitorFragment opTakePic radio_two click");
                        break;
                    case R.id.radio_three:
                        SPSettingUtils.setTakePicNum(mContext, 3);
                        Logger.i(TAG, "VideoMonitorFragment opTakePic radio_three click");
                        break;
                    case R.id.radio_five:
                        SPSettingUtils.setTakePicNum(mContext, 5);
                        Logger.i(TAG, "VideoMonitorFragment opTakePic radio_five click");
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Shows the stored monitor bit rate and stores every edit that parses, one keystroke at a
     * time. Deleting 2000 one digit at a time stores 200, 20 and then 2. The empty field fails to
     * parse, so 2 stays stored. No range is enforced here; the label only shows the expected
     * range.
     */
    private void opBitRate() {
        int bitRate = SPSettingUtils.getMonitorBitRate(mContext);
        // The text is set before the watcher is added, so showing the stored value does not write
        // it back.
        bitRateEt.setText(Integer.toString(bitRate));
        bitRateEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "VideoMonitorFragment opBitRate:" + s.toString());
                try {
                    // Empty text, a lone minus sign, letters or a number beyond int range throw
                    // NumberFormatException. The exception is swallowed and the stored value stays
                    // unchanged.
                    SPSettingUtils.setMonitorBitRate(mContext, Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {

                }
            }
        });
    }

    /**
     * 帧率
     */
    private void opFrameRate() {
        // Uses the same store-on-every-edit pattern as the bit-rate field, with no range check.
        // For example, typing 25 stores 2 and then 25.
        int frameRate = SPSettingUtils.getMonitorFrameRate(mContext);
        EditText frameRateEt = (EditText) view.findViewById(R.id.frame_rate);
        frameRateEt.setText(Integer.toString(frameRate));
        frameRateEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "VideoMonitorFragment opBitRate:" + s.toString());
                try {
                    SPSettingUtils.setMonitorFrameRate(mContext, Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {

                }
            }
        });
    }


    /**
     * Works like the other numeric fields but enforces an upper bound of 8000 in the watcher. The
     * field is final so that the anonymous watcher can reset it.
     */
    private void opRecordBitRate() {
        final int bitRate = SPSettingUtils.getRecordBitRate(mContext);
        final EditText recordRateEt = (EditText) view.findViewById(R.id.et_record_bitrate);
        recordRateEt.setText(Integer.toString(bitRate));
        recordRateEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "VideoMonitorFragment opBitRate:" + s.toString());
                try {
                    // Values above 8000 are rejected by resetting the field to the last stored
                    // record bit rate. That setText re-enters this watcher with that value, which
                    // then takes the else branch and is stored again. For example, a stored 4000
                    // and a typed 90000 shows the toast, puts 4000 back in the field and writes
                    // 4000. Exactly 8000 is accepted.
                    if (Integer.parseInt(s.toString()) > 8000) {
                        // Typing 8001 key by key stores 8, 80, 800 and 8000 along the way. So when
                        // 8001 is rejected, the reset restores 8000 rather than the value that was
                        // stored before typing began.
                        recordRateEt.setText(Integer.toString(SPSettingUtils.getRecordBitRate(mContext)));
                        Toast.makeText(mContext, "录像码率不能超过8000", Toast.LENGTH_SHORT).show();
                    } else {
                        SPSettingUtils.setRecordBitRate(mContext, Integer.parseInt(s.toString()));
                    }
                } catch (NumberFormatException e) {

                }
            }
        });
    }


    /**
     * Stores each edit that parses as the chunk size, with no bounds. Zero and negative numbers
     * typed with a minus sign are stored as they are.
     */
    private void opChunkSize() {
        int chunkSize = SPSettingUtils.getMonitorChunkSize(mContext);
        EditText chunkSizeEt = (EditText) view.findViewById(R.id.chunk_size);
        chunkSizeEt.setText(Integer.toString(chunkSize));
        chunkSizeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "VideoMonitorFragment opBitRate:" + s.toString());
                try {
                    SPSettingUtils.setMonitorChunkSize(mContext, Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {

                }
            }
        });
    }


    /**
     * Reads the value through a getter that takes no context but writes it through a setter that
     * does. Reached only when DianLi is not 1.
     */
    private void opRecordNotify() {
        int recordNotify = SPSettingUtils.getRecordNotify();
        EditText notifyEt = (EditText) view.findViewById(R.id.record_notify);
        notifyEt.setText(Integer.toString(recordNotify));
        notifyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "VideoMonitorFragment opBitRate:" + s.toString());
                try {
                    SPSettingUtils.setRecordNotify(mContext, Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {

                }
            }
        });
    }

    /**
     * Uses the same watcher pattern for the auto-end value. The local notifyEt here refers to the
     * record_end field.
     */
    private void opRecordEnd() {
        int recordAutoEnd = SPSettingUtils.getRecordAutoEnd();
        EditText notifyEt = (EditText) view.findViewById(R.id.record_end);
        notifyEt.setText(Integer.toString(recordAutoEnd));
        notifyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "VideoMonitorFragment opBitRate:" + s.toString());
                try {
                    SPSettingUtils.setRecordAutoEnd(mContext, Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {

                }
            }
        });
    }


    /**
     * Only a stored 1 turns the switch on; 0 or any other number shows it off. Toggling writes
     * back 1 or 0.
     */
    private void opExitCall() {
        int value = SPSettingUtils.getMonitorExitCall(mContext);
        HmctSwitch hmctSwitch = (HmctSwitch) view.findViewById(R.id.call_exit_switch);
        if (value == 1) {
            hmctSwitch.setChecked(true);
        } else {
            hmctSwitch.setChecked(false);
        }
        hmctSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SPSettingUtils.setMonitorExitCall(mContext, 1);
                } else {
                    SPSettingUtils.setMonitorExitCall(mContext, 0);
                }
            }
        });
    }

    /**
     * The switch mirrors the stored boolean directly, and each toggle stores the new state at
     * once.
     */
    private void opWaterMark() {
        boolean isAddWater = SPSettingUtils.getWaterEnable(mContext);
        HmctSwitch watermarkSwitch = (HmctSwitch) view.findViewById(R.id.watermark_switch);
        watermarkSwitch.setChecked(isAddWater);
        watermarkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setWaterEnable(mContext, isChecked);
            }
        });
    }

    /**
     * Binds the save-local switch to its stored boolean, and each toggle stores the new state
     * immediately.
     */
    private void opSaveLocal() {
        boolean isSave = SPSettingUtils.getMonitorSaveLocal(mContext);
        HmctSwitch hmctSwitch = (HmctSwitch) view.findViewById(R.id.save_local_switch);
        hmctSwitch.setChecked(isSave);
        hmctSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setMonitorSaveLocal(mContext, isChecked);
            }
        });
    }

    /**
     * Same direct boolean binding, for the app monitor alert flag.
     */
    private void opAPPMonitorAlert() {
        boolean isSave = SPSettingUtils.getMonitorAppAlert(mContext);
        HmctSwitch hmctSwitch = (HmctSwitch) view.findViewById(R.id.save_app_switch);
        hmctSwitch.setChecked(isSave);
        hmctSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setMonitorAppAlert(mContext, isChecked);
            }
        });
    }

    /**
     * Same direct boolean binding, for the monitor auth flag.
     */
    private void opMonitorAuthNo() {
        boolean isSave = SPSettingUtils.getMonitorAuthEnable(mContext);
        HmctSwitch hmctSwitch = (HmctSwitch) view.findViewById(R.id.auth_app_switch);
        hmctSwitch.setChecked(isSave);
        hmctSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setMonitorAuthEnable(mContext, isChecked);
            }
        });
    }

    /**
     * Shows H265 only for a stored format of "2"; any other value shows H264. It then disables
     * H265 when the encoder check fails, and forces the H264 check when DianLi or XinDa is 1. All
     * of this happens before the listener is attached, so forcing H264 changes only what is shown,
     * not the stored format.
     */
    private void opVideoEncoder() {
        String videoStr = CommonUtils.getVideoEncodeFormat();
        Logger.i(TAG, "VideoMonitorFragment opVideoEncoderh videoStr:" + videoStr);
        RadioGroup videoRG = (RadioGroup) view.findViewById(R.id.video_encode);
        RadioButton h264Rb = (RadioButton) view.findViewById(R.id.radio_h264);
        RadioButton h265Rb = (RadioButton) view.findViewById(R.id.radio_h265);
        if (videoStr.equals("2")) {
            h265Rb.setChecked(true);
        } else {
            h264Rb.setChecked(true);
        }

        //检测当前芯片平台是否支持h265编码
        boolean isH265 = Utils.isH265EncoderSupport();
        Logger.i(TAG, "VideoMonitorFragment opVideoEncoderh isH265:" + isH265);
        if (!isH265) {
            // A stored "2" stays checked while disabled. Once the user moves to H264, H265 cannot
            // be chosen again.
            h265Rb.setEnabled(false);
        }

        if (GlobalVariable.DianLi == 1 || GlobalVariable.XinDa == 1) {
            h265Rb.setEnabled(false);
            h264Rb.setChecked(true);
        }

        videoRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radio_h264:
                        // Format codes "1" and "2" are written to CommonUtils first and then
                        // mirrored as H264 or H265 in a system setting. If the system write throws
                        // IllegalArgumentException, it is logged and the stored code stays.
                        CommonUtils.setVideoEncodeFormat("1");
                        Logger.i(TAG, "VideoMonitorFragment opVideoEncoderh 264 click");
                        try {
                            Settings.System.putString(mContext.getContentResolver(), "VIDEO_FORMAT", "H264");
                        } catch (IllegalArgumentException e) {
                            Logger.i(TAG, "VideoMonitorFragment IllegalArgumentException e " + e.getMessage());
                        }
                        break;
                    case R.id.radio_h265:
                        CommonUtils.setVideoEncodeFormat("2");
                        try {
                            Settings.System.putString(mContext.getContentResolver(), "VIDEO_FORMAT", "H265");
                        } catch (IllegalArgumentException e) {
                            Logger.i(TAG, "VideoMonitorFragment IllegalArgumentException e " + e.getMessage());
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Only AAC and OPUS are recognised. Any other stored string leaves both buttons unchecked
     * until the user picks one.
     */
    private void opAudioEncoder() {
        String audioStr = SPSettingUtils.getMonitorAudioEncoder(mContext);
        final RadioGroup groupRG = (RadioGroup) view.findViewById(R.id.audio_encode);
        RadioButton aacRb = (RadioButton) view.findViewById(R.id.radio_aac);
        RadioButton opusRb = (RadioButton) view.findViewById(R.id.radio_opus);
        if (audioStr.equals("AAC")) {
            aacRb.setChecked(true);
        } else if (audioStr.equals("OPUS")) {
            opusRb.setChecked(true);
        }

        groupRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radio_aac:
                        SPSettingUtils.setMonitorAudioEncoder(mContext, "AAC");
                        Logger.i(TAG, "VideoMonitorFragment opVideoEncoderh AAC click");
                        break;
                    case R.id.radio_opus:
                        SPSettingUtils.setMonitorAudioEncoder(mContext, "OPUS");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Stores each edit that parses as the play analyze max duration. Empty or invalid text is
     * ignored.
     */
    private void opAnalyzeMaxDuration() {
        int value = SPSettingUtils.getPlayAnalyzeMaxDuration(mContext);
        EditText valueEt = (EditText) view.findViewById(R.id.play_maxtime);
        valueEt.setText(Integer.toString(value));
        valueEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "VideoMonitorFragment opAnalyzeMaxDuration:" + s.toString());
                try {
                    SPSettingUtils.setPlayAnalyzeMaxDuration(mContext, Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {

                }
            }
        });
    }

    /**
     * Same watcher pattern, for the play probe size; the log tag in the watcher reuses the
     * analyze-duration text.
     */
    private void opProbesize() {
        int value = SPSettingUtils.getPlayProbeSize(mContext);
        EditText valueEt = (EditText) view.findViewById(R.id.play_size);
        valueEt.setText(Integer.toString(value));
        valueEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "VideoMonitorFragment opAnalyzeMaxDuration:" + s.toString());
                try {
                    SPSettingUtils.setPlayProbeSize(mContext, Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {

                }
            }
        });
    }

    /**
     * Same watcher pattern, for the play frame drop value.
     */
    private void opFrameDrop() {
        int value = SPSettingUtils.getPlayFrameDrop(mContext);
        EditText valueEt = (EditText) view.findViewById(R.id.play_framedrop);
        valueEt.setText(Integer.toString(value));
        valueEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "VideoMonitorFragment opFrameDrop:" + s.toString());
                try {
                    SPSettingUtils.setPlayFrameDrop(mContext, Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {

                }
            }
        });
    }

    /**
     * Binds the save-config switch to its stored boolean, and each toggle stores the new state at
     * once.
     */
    private void opSaveConfig() {
        boolean isSave = SPSettingUtils.getIsSaveConfig(mContext);
        HmctSwitch hmctSwitch = (HmctSwitch) view.findViewById(R.id.save_config);
        hmctSwitch.setChecked(isSave);
        hmctSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setIsSaveConfig(mContext, isChecked);
            }
        });
    }

    /**
     * A stored 0 shows MJPEG and any other value shows YUYV. Choosing a button writes 0 or 1.
     */
    private void opExCamera() {
        int resultValue = SPSettingUtils.getExCamera(mContext);
        final RadioGroup groupRG = (RadioGroup) view.findViewById(R.id.camera_ext);
        RadioButton yuyvRb = (RadioButton) view.findViewById(R.id.radio_yuyv);
        RadioButton mjpegRb = (RadioButton) view.findViewById(R.id.radio_mjpeg);
        if (resultValue == 0) {
            mjpegRb.setChecked(true);
        } else {
            yuyvRb.setChecked(true);
        }

        groupRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radio_mjpeg:
                        SPSettingUtils.setExCamera(mContext, 0);
                        Logger.i(TAG, "VideoMonitorFragment opExCamera mjpegRb click");
                        break;
                    case R.id.radio_yuyv:
                        SPSettingUtils.setExCamera(mContext, 1);
                        Logger.i(TAG, "VideoMonitorFragment opExCamera yuyvRb click");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * default10
     */
    private void opExCameraDuration() {
        // Written with the full package name because CommonUtils already refers to the imported
        // hisense class. This duration lives in a different class whose getter takes no context.
        int resultValue = com.serenegiant.utils.CommonUtils.getRecordDuration();
        RadioGroup groupRG = (RadioGroup) view.findViewById(R.id.uvc_duration_rg);
        RadioButton duration5 = (RadioButton) view.findViewById(R.id.uvc_duration_5);
        RadioButton duration10 = (RadioButton) view.findViewById(R.id.uvc_duration_10);
        RadioButton duration30 = (RadioButton) view.findViewById(R.id.uvc_duration_30);
        RadioButton duration60 = (RadioButton) view.findViewById(R.id.uvc_duration_60);
        // 5, 10, 30 and 60 check their own buttons, and any other value checks 10. The odd value
        // stays stored until the user picks a button.
        if (resultValue == 5) {
            duration5.setChecked(true);
        } else if (resultValue == 10) {
            duration10.setChecked(true);
        } else if (resultValue == 30) {
            duration30.setChecked(true);
        } else if (resultValue == 60) {
            duration60.setChecked(true);
        } else {
            duration10.setChecked(true);
        }

        groupRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.uvc_duration_5:
                        com.serenegiant.utils.CommonUtils.setRecordDuration(5);
                        Logger.i(TAG, "VideoMonitorFragment opExCameraDuration 5 click");
                        break;
                    case R.id.uvc_duration_10:
                        com.serenegiant.utils.CommonUtils.setRecordDuration(10);
                        Logger.i(TAG, "VideoMonitorFragment opExCameraDuration 10 click");
                        break;
                    case R.id.uvc_duration_30:
                        com.serenegiant.utils.CommonUtils.setRecordDuration(30);
                        Logger.i(TAG, "VideoMonitorFragment opExCameraDuration 30 click");
                        break;
                    case R.id.uvc_duration_60:
                        com.serenegiant.utils.CommonUtils.setRecordDuration(60);
                        Logger.i(TAG, "VideoMonitorFragment opExCameraDuration 60 click");
                        break;

                    default:
                        break;
                }
            }
        });
    }


    /**
     * Stores 1 for MP4 and 0 for FLV.
     */
    private void opLocalSaveFormat() {
        int resultValue = SPSettingUtils.getLocalFormat(mContext);
        final RadioGroup groupRG = (RadioGroup) view.findViewById(R.id.rg_local_format);
        RadioButton mp4Rb = (RadioButton) view.findViewById(R.id.radio_local_mp4);
        RadioButton flvRb = (RadioButton) view.findViewById(R.id.radio_local_flv);
        // On API 23 and below, or when TouKui is 1, MP4 is disabled. A stored 1 still shows MP4
        // checked, and the user can only move to FLV, which stores 0.
        if (Build.VERSION.SDK_INT <= 23 || GlobalVariable.TouKui == 1) {
            mp4Rb.setEnabled(false);
            flvRb.setEnabled(true);
        }
        if (resultValue == 1) {
            mp4Rb.setChecked(true);
        } else {
            flvRb.setChecked(true);
        }

        groupRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radio_local_mp4:
                        SPSettingUtils.setLocalFormat(mContext, 1);
                        Logger.i(TAG, "VideoMonitorFragment opLocalSaveFormat mp4Rb click");
                        break;
                    case R.id.radio_local_flv:
                        SPSettingUtils.setLocalFormat(mContext, 0);
                        Logger.i(TAG, "VideoMonitorFragment opLocalSaveFormat flvRb click");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * default5
     */
    private void opPreDuration() {
        // 0, 10, 15 and 30 check their own buttons, and any other value checks 5. For example, a
        // stored 20 shows 5 but keeps 20 stored until a button is picked.
        int resultValue = CommonUtils.getPreDuration(mContext);
        RadioGroup groupRG = (RadioGroup) view.findViewById(R.id.rg_pre_record);
        RadioButton duration0 = (RadioButton) view.findViewById(R.id.radio_pre_0);
        RadioButton duration5 = (RadioButton) view.findViewById(R.id.radio_pre_5);
        RadioButton duration10 = (RadioButton) view.findViewById(R.id.radio_pre_10);
        RadioButton duration15 = (RadioButton) view.findViewById(R.id.radio_pre_15);
        RadioButton duration30 = (RadioButton) view.findViewById(R.id.radio_pre_30);
        if (resultValue == 0) {
            duration0.setChecked(true);
        } else if (resultValue == 10) {
            duration10.setChecked(true);
        } else if (resultValue == 15) {
            duration15.setChecked(true);
        } else if (resultValue == 30) {
            duration30.setChecked(true);
        } else {
            duration5.setChecked(true);
        }

        groupRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radio_pre_0:
                        CommonUtils.setPreDuration(mContext, 0);
                        Logger.i(TAG, "VideoMonitorFragment opPreDuration 0 click");
                        break;
                    case R.id.radio_pre_5:
                        CommonUtils.setPreDuration(mContext, 5);
                        Logger.i(TAG, "VideoMonitorFragment opPreDuration 5 click");
                        break;
                    case R.id.radio_pre_10:
                        CommonUtils.setPreDuration(mContext, 10);
                        Logger.i(TAG, "VideoMonitorFragment opPreDuration 10 click");
                        break;
                    case R.id.radio_pre_15:
                        CommonUtils.setPreDuration(mContext, 15);
                        Logger.i(TAG, "VideoMonitorFragment opPreDuration 15 click");
                        break;
                    case R.id.radio_pre_30:
                        CommonUtils.setPreDuration(mContext, 30);
                        Logger.i(TAG, "VideoMonitorFragment opPreDuration 30 click");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void opDelayDuration() {
        // 0 and 10 check their own buttons, and every other value checks 5, the middle of the
        // three presets.
        int resultValue = CommonUtils.getDelayDuration(mContext);
        RadioGroup groupRG = (RadioGroup) view.findViewById(R.id.rg_delay_record);
        RadioButton duration0 = (RadioButton) view.findViewById(R.id.radio_delay_0);
        RadioButton duration5 = (RadioButton) view.findViewById(R.id.radio_delay_5);
        RadioButton duration10 = (RadioButton) view.findViewById(R.id.radio_delay_10);
        if (resultValue == 0) {
            duration0.setChecked(true);
        } else if (resultValue == 10) {
            duration10.setChecked(true);
        } else {
            duration5.setChecked(true);
        }

        groupRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radio_delay_0:
                        CommonUtils.setDelayDuration(mContext, 0);
                        Logger.i(TAG, "VideoMonitorFragment opDelayDuration 0 click");
                        break;
                    case R.id.radio_delay_5:
                        CommonUtils.setDelayDuration(mContext, 5);
                        Logger.i(TAG, "VideoMonitorFragment opDelayDuration 5 click");
                        break;
                    case R.id.radio_delay_10:
                        CommonUtils.setDelayDuration(mContext, 10);
                        Logger.i(TAG, "VideoMonitorFragment opDelayDuration 10 click");
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Turning the switch on stores true, sets recognition mode to false, calls initFace and clears
     * the face compare, face detect and car compare editable flags. Turning it off stores false
     * and recognition mode true and calls initFace, but leaves those three flags as they were.
     */
    private void opDebugScale() {
        boolean isSave = SPSettingUtils.getDebugScale(mContext);
        HmctSwitch hmctSwitch = (HmctSwitch) view.findViewById(R.id.debug_redio);
        hmctSwitch.setChecked(isSave);
        hmctSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setDebugScale(mContext, isChecked);
                SPSettingUtils.setRecognitionMode(mContext, !isChecked);
                // initFace runs after debug scale and recognition mode are written and before the
                // three editable flags are cleared.
                HelpUtils.initFace(mContext);
                // debug scale on: disable face and plate recognition
                if (isChecked) {
                    SPSettingUtils.setFaceCompareEdiable(mContext, false);
                    SPSettingUtils.setFaceDetectEdiable(mContext, false);
                    SPSettingUtils.setCarCompareEdiable(mContext, false);

                }
            }
        });
    }

    /**
     * Unlike the rows hidden on mobile, this row is shown only on mobile. The stored string is
     * inverted: "0" means the switch is on.
     */
    private void opMonitorRecord() {
        LinearLayout li = (LinearLayout) view.findViewById(R.id.li_record_monitor);
        if (!HelpUtils.isMobile()) {
            li.setVisibility(View.GONE);
        }
        String value = CommonUtils.getIsRecord(mContext);
        HmctSwitch hmctSwitch = (HmctSwitch) view.findViewById(R.id.monitor_record);
        // The literal is the receiver of equals, so a null value gives false and shows the switch
        // off instead of throwing.
        if ("0".equals(value)) {
            hmctSwitch.setChecked(true);
        } else {
            hmctSwitch.setChecked(false);
        }
        hmctSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // checked stores "0", unchecked stores "1"
                if (isChecked) {
                    CommonUtils.setIsRecord(mContext, "0");
                } else {
                    CommonUtils.setIsRecord(mContext, "1");
                }
            }
        });
    }

}
