/*
 * Builds a maintenance screen of face and vehicle recognition settings: each setting is read from
 * SPSettingUtils into a switch or text field and written back when the user changes it.
 * onCreateView inflates the layout, stores the activity as mContext, runs one op method per
 * setting, and then publishes the fragment through the static instance, which onDestroy clears.
 * Each op method reads the stored value and fills its widget before attaching any listener, so
 * filling the widget does not write the value straight back. Turning recognition off also clears
 * three dependent flags, and some changes call HelpUtils.initFace again.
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
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hmcttheme5.HmctSwitch;

/**
 * One screen of the maintenance test area; it keeps all of its state in SPSettingUtils rather than
 * in fields.
 */
public class FaceFragment extends Fragment {
    private final String TAG = "FaceFragment";


    /**
     * Assigned only at the end of onCreateView and cleared in onDestroy, so instance() returns
     * null before the first view is built and after the fragment is destroyed.
     */
    private static FaceFragment instance;
    /**
     * The hosting activity, captured in onCreateView; every SPSettingUtils read and write and
     * every toast in the listeners goes through it.
     */
    private Context mContext;
    /**
     * Root of the inflated layout; each op method looks up its widget here, so the op methods must
     * run only after it is assigned.
     */
    private View view;

    public FaceFragment() {
    }

    public static FaceFragment instance() {
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG, "FaceFragment onCreateView");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.maintern_test_face_fragment, container, false);

        // Must be set before the op calls below, since each one reads its stored value with
        // mContext.
        mContext = getActivity();
        getArguments();

        // Each call binds one widget to one stored setting; the calls do not depend on one
        // another, so their order only matters for opStartRecognition, whose listener writes the
        // flags that three other switches show.
        opStartRecognition();
        opFaceDetect();
        opFaceCompare();
        opFaceDetecVolume();
        opFaceCompareVolume();
        opDetectOrignPic();
        opDetectTime();
        opFeatureExtraTime();
        opFaceUrl();
        opFacePort();
        opFacePro1();
        opFacePro2();
        opFacePro3();
        opFaceThreshold();
        opRecognTime();
        opCarCompare();
        opDetectCarPic();
        opVibrate();
        opSDKLog();
        opFaceBigAngel();
        // Published only after every widget has its value and listener.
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
        // Drops the static reference so instance() no longer hands out a destroyed fragment.
        instance = null;
    }

    private void opStartRecognition() {
        boolean result = SPSettingUtils.getRecognitionMode(mContext);
        // The widget is cast to HmctSwitch but takes a standard CompoundButton listener, so a
        // toggle arrives as a plain checked/unchecked value.
        HmctSwitch hSwitch = (HmctSwitch) view.findViewById(R.id.switch_recognition);
        // Set before the listener is attached, so restoring the saved state does not fire a write.
        hSwitch.setChecked(result);
        hSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The mode is stored first, so initFace on the on branch runs after the new mode
                // has been saved.
                SPSettingUtils.setRecognitionMode(mContext, isChecked);
                // Turning recognition off also stores false for face compare, face detect and car
                // compare, whatever their own switches showed; turning it on calls
                // HelpUtils.initFace instead.
                if (!isChecked) {
                    SPSettingUtils.setFaceCompareEdiable(mContext, false);
                    SPSettingUtils.setFaceDetectEdiable(mContext, false);
                    SPSettingUtils.setCarCompareEdiable(mContext, false);
                } else {
                    HelpUtils.initFace(mContext);
                }
            }
        });
    }

    private void opFaceDetect() {
        boolean result = SPSettingUtils.getFaceDetectEdiable(mContext);
        HmctSwitch hSwitch = (HmctSwitch) view.findViewById(R.id.switch_face_detect);
        // Same order as the other switches: show the stored flag, then listen, so only user
        // toggles are persisted.
        hSwitch.setChecked(result);
        hSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes on every toggle; no other setting changes with it.
                SPSettingUtils.setFaceDetectEdiable(mContext, isChecked);
            }
        });
    }

    private void opFaceCompare() {
        boolean result = SPSettingUtils.getFaceCompareEdiable(mContext);
        HmctSwitch hSwitch = (HmctSwitch) view.findViewById(R.id.switch_face_comp);
        hSwitch.setChecked(result);
        hSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setFaceCompareEdiable(mContext, isChecked);
            }
        });
    }

    private void opCarCompare() {
        boolean result = SPSettingUtils.getCarCompareEdiable(mContext);
        // Car comparison is one of the three flags that switching recognition off forces to false
        // in storage.
        HmctSwitch hSwitch = (HmctSwitch) view.findViewById(R.id.switch_car_comp);
        hSwitch.setChecked(result);
        hSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setCarCompareEdiable(mContext, isChecked);
            }
        });
    }

    private void opFaceDetecVolume() {
        boolean result = SPSettingUtils.getFaceDetectVolume(mContext);
        // Sound on face detection; it is stored independently of the detection switch itself.
        HmctSwitch hSwitch = (HmctSwitch) view.findViewById(R.id.switch_face_detect_vol);
        hSwitch.setChecked(result);
        hSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setFaceDetectVolume(mContext, isChecked);
            }
        });
    }

    private void opFaceCompareVolume() {
        boolean result = SPSettingUtils.getFaceCompareVolume(mContext);
        HmctSwitch hSwitch = (HmctSwitch) view.findViewById(R.id.switch_face_recog_vol);
        hSwitch.setChecked(result);
        hSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setFaceCompareVolume(mContext, isChecked);
            }
        });
    }

    private void opVibrate() {
        boolean result = SPSettingUtils.getVibrateVolume(mContext);
        HmctSwitch hSwitch = (HmctSwitch) view.findViewById(R.id.switch_vibrate_vol);
        hSwitch.setChecked(result);
        hSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setVibrateVolume(mContext, isChecked);
            }
        });
    }

    private void opDetectOrignPic() {
        boolean result = SPSettingUtils.getDetectOrignPicEnable(mContext);
        // The remaining boolean switches follow the same read, show, listen pattern, each writing
        // only its own flag.
        HmctSwitch hSwitch = (HmctSwitch) view.findViewById(R.id.detect_orign_pic);
        hSwitch.setChecked(result);
        hSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setDetectOrignPicEnable(mContext, isChecked);
            }
        });
    }

    private void opDetectTime() {
        boolean result = SPSettingUtils.getDetectTimeEnable(mContext);
        HmctSwitch hSwitch = (HmctSwitch) view.findViewById(R.id.detect_time);
        hSwitch.setChecked(result);
        hSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setDetectTimeEnable(mContext, isChecked);
            }
        });
    }

    private void opFeatureExtraTime() {
        boolean result = SPSettingUtils.getFeatureExtraTimeEnable(mContext);
        HmctSwitch hSwitch = (HmctSwitch) view.findViewById(R.id.feature_extra_time);
        hSwitch.setChecked(result);
        hSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setFeatureExtraTimeEnable(mContext, isChecked);
            }
        });
    }

    private void opFaceUrl() {
        // The stored address is shown as-is; this method attaches no listener.
        String spValue = SPSettingUtils.getFaceUrl(mContext);
        EditText editText = (EditText) view.findViewById(R.id.face_upload_address);
        editText.setText(spValue);
    }

    private void opFacePort() {
        int spValue = SPSettingUtils.getFacePort(mContext);
        EditText editText = (EditText) view.findViewById(R.id.face_upload_port);
        // The stored int is turned into text for the field, for example 8080 becomes "8080".
        editText.setText(String.valueOf(spValue));
    }

    /**
     * Passed as the toast duration; 0 is the value of Toast.LENGTH_SHORT.
     */
    private static final int FACE_INT = 0;

    private void opFacePro1() {
        int resultValue = SPSettingUtils.getFacePro1(mContext);
        EditText resultEt = (EditText) view.findViewById(R.id.face_pro1);
        // Integer.toString gives the field its starting text, for example 3 becomes "3", before
        // the watcher below is attached.
        resultEt.setText(Integer.toString(resultValue));
        resultEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "FaceFragment opFacePro1:" + s.toString());
                try {
                    // Runs after every edit, so typing 85 into an empty field stores 8 and then
                    // 85; each keystroke that leaves a valid integer is saved immediately.
                    SPSettingUtils.setFacePro1(mContext, Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    // Text that parseInt rejects, such as "", a lone "-" or 3000000000 (beyond int
                    // range), only shows the toast, and the previously stored value stays
                    // unchanged.
                    Toast.makeText(mContext, "输入格式不对", FACE_INT).show();
                }
            }
        });
    }

    private void opFacePro2() {
        int resultValue = SPSettingUtils.getFacePro2(mContext);
        EditText resultEt = (EditText) view.findViewById(R.id.face_pro2);
        // Same parse-and-store behaviour as opFacePro1, writing through setFacePro2 instead.
        resultEt.setText(Integer.toString(resultValue));
        resultEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "FaceFragment opFacePro2:" + s.toString());
                try {
                    SPSettingUtils.setFacePro2(mContext, Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    Toast.makeText(mContext, "输入格式不对", FACE_INT).show();
                }
            }
        });
    }

    private void opFacePro3() {
        int resultValue = SPSettingUtils.getFacePro3(mContext);
        EditText resultEt = (EditText) view.findViewById(R.id.face_pro3);
        // Same parse-and-store behaviour as opFacePro1, writing through setFacePro3.
        resultEt.setText(Integer.toString(resultValue));
        resultEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "FaceFragment opFacePro3:" + s.toString());
                try {
                    SPSettingUtils.setFacePro3(mContext, Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    Toast.makeText(mContext, "输入格式不对", FACE_INT).show();
                }
            }
        });
    }

    private void opFaceThreshold() {
        int resultValue = SPSettingUtils.getFaceThreshold(mContext);
        EditText resultEt = (EditText) view.findViewById(R.id.face_threshold);
        // The threshold is parsed as a whole number; "0.8" fails parseInt and only shows the
        // toast.
        resultEt.setText(Integer.toString(resultValue));
        resultEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "FaceFragment opFaceThreshold:" + s.toString());
                try {
                    // Negative input such as "-5" parses and is stored, since only the parse is
                    // checked here.
                    SPSettingUtils.setFaceThreshold(mContext, Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    Toast.makeText(mContext, "输入格式不对", FACE_INT).show();
                }
            }
        });
    }

    private void opRecognTime() {
        int resultValue = SPSettingUtils.getRecognTime(mContext);
        EditText resultEt = (EditText) view.findViewById(R.id.face_recogn_time);
        // Same per-keystroke parsing as the other integer fields; clearing the field to type a new
        // time shows the toast once because "" does not parse.
        resultEt.setText(Integer.toString(resultValue));
        resultEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "FaceFragment opRecognTime:" + s.toString());
                try {
                    SPSettingUtils.setRecognTime(mContext, Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    Toast.makeText(mContext, "输入格式不对", FACE_INT).show();
                }
            }
        });
    }


    private void opDetectCarPic() {
        boolean result = SPSettingUtils.getDetectCarPicEnable(mContext);
        HmctSwitch hSwitch = (HmctSwitch) view.findViewById(R.id.detect_car_pic);
        // Shows the stored flag before listening, like the other switches.
        hSwitch.setChecked(result);
        hSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setDetectCarPicEnable(mContext, isChecked);
            }
        });
    }


    private void opSDKLog() {
        boolean result = SPSettingUtils.getEnableSdkLog(mContext);
        HmctSwitch hSwitch = (HmctSwitch) view.findViewById(R.id.sdk_log);
        hSwitch.setChecked(result);
        hSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is stored before HelpUtils.initFace runs, and initFace is called on
                // every toggle, both on and off.
                SPSettingUtils.setEnableSdkLog(mContext, isChecked);
                HelpUtils.initFace(mContext);
            }
        });
    }

    private void opFaceBigAngel() {
        // Kept as a string, so no parsing happens and any text, including an empty field, is
        // stored as typed.
        String resultValue = SPSettingUtils.getFaceBigAngel(mContext);
        EditText resultEt = (EditText) view.findViewById(R.id.face_big);
        resultEt.setText(resultValue);
        resultEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "FaceFragment opFaceBigAngel:" + s.toString());
                // Saved on every edit without validation, so no toast path exists for this field.
                SPSettingUtils.setFaceBigAngel(mContext, s.toString());
            }
        });
    }

}
