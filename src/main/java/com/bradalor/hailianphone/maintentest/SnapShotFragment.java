/*
 * Lets a maintenance-test screen edit two snapshot settings: the capture resolution and the upload
 * cycle. The resolution is stored as one of the strings QVGA, VGA or 720P, and the upload cycle is
 * stored as an integer. onCreateView inflates the layout, keeps the activity as the context and
 * calls opResolution and then opUploadRate. Each of these loads the stored value into its widgets
 * before attaching listeners that write edits back. The static instance is set from the end of
 * onCreateView until onDestroy clears it.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;

public class SnapShotFragment extends Fragment {

    private final String TAG = "SnapShotFragment";
    private static SnapShotFragment instance;
    private Context mContext;
    private ListView listView;
    private View view;

    public static SnapShotFragment instance() {
        return instance;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG, "onCreateView");
        view = inflater.inflate(R.layout.maintern_test_snapshot_fragment, container, false);
        mContext = getActivity();
        getArguments();
        opResolution();
        opUploadRate();
        instance = this;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, "SnapShotFragment onResume");
    }

    @Override
    public void onPause() {
        Logger.i(TAG, "SnapShotFragment onPause()");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "SnapShotFragment onDestroy()");
        instance = null;
    }

    /**
     * Maps between the stored strings and the radio buttons in both directions. If the stored
     * value matches none of the three strings, every button is left as the layout sets it.
     */
    private void opResolution() {
        String relo = SPSettingUtils.getSnapShotRelotion(mContext);
        RadioGroup resolutionRG = (RadioGroup) view.findViewById(R.id.resolution_rg);
        RadioButton qvgaRb = (RadioButton) view.findViewById(R.id.radio_320);
        RadioButton vgaRb = (RadioButton) view.findViewById(R.id.radio_640);
        RadioButton v720pRb = (RadioButton) view.findViewById(R.id.radio_1280);
        RadioButton button = (RadioButton) view.findViewById(R.id.radio_1920);
        // The button is checked before the group listener exists, so loading the value does not
        // save it again.
        if (relo.equals("QVGA")) {
            qvgaRb.setChecked(true);
        } else if (relo.equals("VGA")) {
            vgaRb.setChecked(true);
        } else if (relo.equals("720P")) {
            v720pRb.setChecked(true);
        }
        resolutionRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Reads the group's current checked id rather than the i argument. Any id other
                // than the three mapped buttons reaches default and leaves the stored resolution
                // unchanged.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.radio_320:
                        SPSettingUtils.setSnapShotRelotion(mContext, "QVGA");
                        Logger.i(TAG, "VideoMonitorFragment opResolution radio_320 click");
                        break;
                    case R.id.radio_640:
                        SPSettingUtils.setSnapShotRelotion(mContext, "VGA");
                        break;
                    case R.id.radio_1280:
                        SPSettingUtils.setSnapShotRelotion(mContext, "720P");
                        Logger.i(TAG, "VideoMonitorFragment opResolution radio_720 click");
                        break;
                    default:
                        break;
                }
            }
        });
    }
    private void opUploadRate() {
        int uploadCycle = SPSettingUtils.getSnapShotUploadCycle(mContext);
        EditText rateEt = (EditText) view.findViewById(R.id.upload_rate);
        // The stored cycle is shown in decimal, so a stored 30 appears as "30".
        rateEt.setText(Integer.toString(uploadCycle));
        rateEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Logger.i(TAG, "VideoMonitorFragment opBitRate:" + editable.toString());
                try {
                    // Each edit is parsed and saved at once: typing "30" into an empty field
                    // stores 3 and then 30. Clearing the field or entering non-digits throws
                    // NumberFormatException, which is swallowed, so the last good value stays
                    // stored. There is no range check on the number.
                    SPSettingUtils.setSnapShotUploadCycle(mContext, Integer.parseInt(editable.toString()));
                } catch (NumberFormatException ignore) {

                }
            }
        });
    }
}
