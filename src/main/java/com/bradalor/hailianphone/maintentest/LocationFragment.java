/*
 * Maintenance test page for location settings: a master switch, a location-type radio group, and
 * integer fields for accuracy, distance and the sedentary thresholds. The sedentary fields hold a
 * time and a distance. onCreateView inflates the layout and stores the view and host activity,
 * which every op* method needs. Each op* method then shows the stored value and attaches a
 * listener that persists each change. Turning the master switch on or off also starts or stops
 * LocationService. Integer fields parse their text and quietly ignore anything Integer.parseInt
 * rejects. The static instance is set after the widgets are bound and cleared in onDestroy.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.business.LocationService;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hmcttheme5.HmctSwitch;

public class LocationFragment extends Fragment{
    private final String TAG = "LocationFragment";
    /**
     * Shared handle for instance(); it is null before onCreateView completes and after onDestroy.
     */
    private static LocationFragment instance = null;
    private Context mContext;
    private View view;
    public static LocationFragment instance() {
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG, "LocationFragment onCreateView");
        // The view must be assigned before the op* calls below, since each one finds its widget
        // through this field.
        view = inflater.inflate(R.layout.maintern_test_location_fragment, container,false);
        mContext = getActivity();
        opLocationSwith();
        opLocationType();
        opLocationRate();
        opLocationAcc();
        opLocationDistance();
        opWarnSedentary();
        opTimeEnable();
        opDistanceSedentary();
        // Assigned only after every widget has its listener.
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
        instance = null;
    }

    private void opLocationSwith() {
        HmctSwitch mLocationSwitch = view.findViewById(R.id.location_switch);
        // The stored state is applied before the listener exists, so opening the page neither
        // starts nor stops the service.
        mLocationSwitch.setChecked(SPSettingUtils.getLocationSwitch(mContext));
        mLocationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is written first; then the service is started or stopped to match
                // it.
                SPSettingUtils.setLocationSwitch(mContext, isChecked);
                if (isChecked) {
                    startLocationService();
                } else {
                    // Turning off stops LocationService and wipes the saved location info through
                    // SPUtils.clearLocationInfo; turning on later does not bring that info back.
                    stopLocationService();
                    SPUtils.clearLocationInfo(mContext);
                }
            }
        });
    }
    private void opTimeEnable() {
        HmctSwitch workTimeSwitch = view.findViewById(R.id.time_work_enable);
        // This switch only persists its flag; no service or other component is touched from here.
        workTimeSwitch.setChecked(SPSettingUtils.getWorkTimeEdible(mContext));
        workTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPSettingUtils.setWorkTimeEdible(mContext,isChecked);
            }
        });
    }
    private void opLocationType() {
        String type = SPSettingUtils.getLocationType(mContext);
        RadioGroup groupRG = view.findViewById(R.id.local_type);
        RadioButton gps0Rb = view.findViewById(R.id.radio_gps);
        RadioButton gpsNet = view.findViewById(R.id.radio_gps_net);
        RadioButton gpsMoreRb = view.findViewById(R.id.radio_gps_more);

        // The stored type must be non-null, because equals is called on it. A value other than the
        // three strings leaves no button checked. The mapping mirrors the listener below: "GPS" to
        // radio_gps, "GPSGRID" to radio_gps_more, and "GRID" to radio_gps_net.
        if(type.equals("GPS")){
            gps0Rb.setChecked(true);
        }else if(type.equals("GPSGRID")){
            gpsMoreRb.setChecked(true);
        }else if(type.equals("GRID")){
            gpsNet.setChecked(true);
        }

        // The listener is attached after the initial check, so restoring the stored type does not
        // write it back.
        groupRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is read from the group; an id that matches no case, such as -1
                // after a clear, stores nothing.
                switch (group.getCheckedRadioButtonId()){
                    case R.id.radio_gps:
                        SPSettingUtils.setLocationType(mContext,"GPS");
                        Logger.i(TAG, "LocationFragment GPS");
                        break;
                    case R.id.radio_gps_more:
                        SPSettingUtils.setLocationType(mContext,"GPSGRID");
                        Logger.i(TAG, "LocationFragment GPSGRID");
                        break;
                    case R.id.radio_gps_net:
                        SPSettingUtils.setLocationType(mContext,"GRID");
                        Logger.i(TAG, "LocationFragment GRID");
                        break;
                }
            }
        });

    }
    private void opLocationRate() {
        // The rate is read and written as a String through SPUtils, a different store from the
        // other fields on this page.
        String rate = SPUtils.getSerLocationTime(mContext);
        EditText rateEt = view.findViewById(R.id.location_rate);
        rateEt.setText(rate);
        rateEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "LocationFragment opBitRate:"+ s.toString());
                // If either call throws NumberFormatException, the edit is dropped quietly; when
                // setSerLocationTime throws, adjustGpsTime is not reached.
                try {
                    SPUtils.setSerLocationTime(mContext,s.toString());
                    HelpUtils.adjustGpsTime();
                } catch (NumberFormatException e) {
                    return;
                }
            }
        });
    }
    private void opLocationAcc() {
        // Accuracy is stored as an int and shown with Integer.toString, so a stored 50 appears as
        // "50".
        int accuracy = SPSettingUtils.getLocationAccuracy(mContext);
        EditText accuracyEt = view.findViewById(R.id.location_acc);
        accuracyEt.setText(Integer.toString(accuracy));
        accuracyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "LocationFragment opBitRate:"+ s.toString());
                // Each keystroke is parsed. "12" stores 12, while "", "-" or "12a" throw, and the
                // catch leaves the last good value in place. Clearing the field therefore keeps
                // the previous number stored, and "-5" is stored as -5, since no range is checked.
                try {
                    SPSettingUtils.setLocationAccuracy(mContext,Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    return;
                }
            }
        });
    }
    private void opLocationDistance() {
        int distance = SPSettingUtils.getLocationDistance(mContext);
        EditText distanceEt = view.findViewById(R.id.location_distance);
        distanceEt.setText(Integer.toString(distance));
        distanceEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "LocationFragment opLocationDistance:"+ s.toString());
                try {
                    // This uses the same parse rule: text that Integer.parseInt rejects, including
                    // values above 2147483647, stores nothing.
                    SPSettingUtils.setLocationDistance(mContext,Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    return;
                }
            }
        });
    }
    private void opWarnSedentary() {
        int sedentaryTime = SPSettingUtils.getWarnSedentary(mContext);
        EditText sedentaryTimeEt = view.findViewById(R.id.sit_long_time);
        sedentaryTimeEt.setText(Integer.toString(sedentaryTime));
        sedentaryTimeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "LocationFragment opWarnSedentary:"+ s.toString());
                try {
                    // The sedentary time only changes when the whole text parses as an int;
                    // partial input like "3" on the way to "30" is stored briefly.
                    SPSettingUtils.setWarnSedentary(mContext, Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    return;
                }
            }
        });
    }
    private void opDistanceSedentary() {
        int sedentaryDistance = SPSettingUtils.getDistanceSedentary(mContext);
        EditText sedentaryDistanceEt = view.findViewById(R.id.sit_long_dis);
        sedentaryDistanceEt.setText(Integer.toString(sedentaryDistance));
        sedentaryDistanceEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "LocationFragment opLocationDistance:"+ s.toString());
                try {
                    // Stored through setDistanceSedentary with the same silent skip on unparseable
                    // text.
                    SPSettingUtils.setDistanceSedentary(mContext,Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    return;
                }
            }
        });
    }

    private void startLocationService() {
        // GPS timing is adjusted before the service starts, as it also is after a rate edit.
        HelpUtils.adjustGpsTime();
        Logger.d("Location", "[FragmentSetting] startLocationService ----");
        Intent locIntent = new Intent(mContext, LocationService.class);
            // Starting an already running service delivers another start command to it rather than
            // creating a second one.
            mContext.startService(locIntent);
    }

    private void stopLocationService() {
        Logger.d("Location", "[FragmentSetting] stopLocationService ----");
        Intent locIntent = new Intent(mContext, LocationService.class);
            // stopService stops the service no matter how many start requests it has received.
            mContext.stopService(locIntent);
    }
}
