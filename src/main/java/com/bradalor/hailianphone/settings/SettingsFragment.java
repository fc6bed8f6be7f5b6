/*
 * Builds the app's settings screen from an XML preference resource and ties each item to a value
 * kept through SPSettingUtils. onCreate inflates the hierarchy, looks up every item by key, and
 * detaches a few items from their categories. It then runs one init method per item, and each
 * method follows the same cycle. The method reads the stored value, maps it to a display label
 * through the entry and value string arrays, and sets the item's value and summary. It then
 * installs a change listener that writes the new choice back to storage and refreshes the summary.
 * Clicking the user colour item opens a separate activity.
 */
package com.bradalor.hailianphone.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.IHiCloudRTCEngine;
import com.bradalor.hailianphone.JhkManager;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hmcttheme5.HmctListPreference;
import com.bradalor.hmcttheme5.HmctPreferenceCategory;
import com.bradalor.hmcttheme5.HmctSwitchPreference;
import com.bradalor.hmcttheme5.preference.Preference;
import com.bradalor.hmcttheme5.preference.PreferenceFragmentCompat;

public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

    HmctListPreference mResolutionPrefrence;
    HmctListPreference mBitRatePreference;
    HmctListPreference mFrameRatePreference;
    HmctListPreference mVideoCodePrefrence;
    HmctListPreference mViedoExternalCameraPrefrence;
    HmctSwitchPreference mWaterMarkPrefrence;
    /**
     * Taken from getContext() in onCreate; every storage read and write, including those in the
     * listeners, goes through it. Listeners created later still use this same instance.
     */
    private Context mContext;
    /**
     * Log tag shared by every Log and Logger call in the class.
     */
    private String TAG = "SettingsFragment";

    /**
     * Found under the other-settings category and then removed from it in onCreate. The field
     * still holds it, so initVedioCallPowerSavePreference still binds it.
     */
    HmctSwitchPreference mPowerSavingPrefrence;

    /**
     * Removed from the other-settings category in onCreate, like the power saving switch, but
     * initPttVolumnPreference still binds it through this field.
     */
    HmctSwitchPreference mPttVolumnPrefrence;
    //视频参数设置
    HmctListPreference mVideoCallCameraIdPreference;
    //用户颜色设置
    Preference mUserColorSettingPreference;

    /**
     * Loads the preference XML here rather than in onCreatePreferences, then caches each item by
     * key. Any key that is not in the resource leaves its field null, and every init method checks
     * for that before touching the item.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before the findPreference calls, because they search the hierarchy that
        // this call inflates.
        addPreferencesFromResource(R.xml.setting_prefrence);
        mContext = getContext();
        mResolutionPrefrence = (HmctListPreference) findPreference("pref_key_resolution_rate");
        mBitRatePreference = (HmctListPreference) findPreference("pref_key_code_rate");
        mFrameRatePreference = (HmctListPreference) findPreference("pref_key_frame_rate");
        mVideoCodePrefrence = (HmctListPreference) findPreference("pref_key_video_coding");
        mViedoExternalCameraPrefrence = (HmctListPreference) findPreference("pref_key_extern_camera");
        mWaterMarkPrefrence = (HmctSwitchPreference) findPreference("pref_key_mark");
        mAutoSynSytemPrefrence = (HmctSwitchPreference) findPreference("pref_key_video_call_auto_internet");
        mPowerSavingPrefrence = (HmctSwitchPreference) findPreference("pref_key_video_call_power_saving_mode");
        mVedioCallRatioPreference = (HmctListPreference) findPreference("pref_key_vediocall_resolution_rate");
        //视频码率
        mVedioCallCodeRatePrefrence = (HmctListPreference) findPreference("pref_key_vediocall_code_rate");
        //视频帧率
        mVedioCallFrameCodePrefrence = (HmctListPreference) findPreference("pref_key_vediocall_frame_rate");
        mPttVolumnPrefrence = (HmctSwitchPreference) findPreference("pref_key_ptt_volumn_control");
        //摄像头参数 pref_key_videocall_cameraid
        mVideoCallCameraIdPreference = (HmctListPreference) findPreference("pref_key_videocall_cameraid");
        //用户颜色设置
        mUserColorSettingPreference = findPreference("pref_key_user_color_set");
        // Detaches the three video call rate items from their category. Their fields keep the
        // references, so the init methods below still load stored values into them and attach
        // listeners.
        HmctPreferenceCategory ptpPreferenceCategory = (HmctPreferenceCategory) findPreference("pref_key_video_call_category");
        if (null != ptpPreferenceCategory) {
            if (null != mVedioCallRatioPreference) {
                ptpPreferenceCategory.removePreference(mVedioCallRatioPreference);
            }
            if (null != mVedioCallCodeRatePrefrence) {
                ptpPreferenceCategory.removePreference(mVedioCallCodeRatePrefrence);
            }
            if (null != mVedioCallFrameCodePrefrence) {
                ptpPreferenceCategory.removePreference(mVedioCallFrameCodePrefrence);
            }
        }

        // Same detach pattern for the power saving and PTT volume switches. The null checks mean a
        // resource without this category or item is simply skipped.
        HmctPreferenceCategory otherPreferenceCategory = (HmctPreferenceCategory) findPreference("pref_key_other_category");
        if (null != otherPreferenceCategory) {
            if (null != mPowerSavingPrefrence) {
                otherPreferenceCategory.removePreference(mPowerSavingPrefrence);
            }
            if (null != mPttVolumnPrefrence) {
                otherPreferenceCategory.removePreference(mPttVolumnPrefrence);
            }
        }

        // Each init method reads its stored value before it installs a listener. That way, setting
        // the initial value does not pass through the code that writes changes back.
        initResoultonPrefrence();
        initCodeRatePrefrence();
        initFrameRatePrefrence();
        initViedoCodePrefrence();
        initViedoExternalCameraPrefrence();
        initWaterRemarkPreference();

        initVedioCallRatioPreference();
        initVedioCallCodeRatePreference();
        initVedioCallFrameRatePreference();
        initVedioCallAutoPreference();
        initVedioCallPowerSavePreference();
        initPttVolumnPreference();
        initVideoCallCameraPreference();
    }

    /**
     * Left empty because the hierarchy is already added in onCreate.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    /**
     * Restyles the list once the view exists: zero padding, full width with height that wraps its
     * content, and a white background. getListView is only usable after the view has been created,
     * so this runs here and not in onCreate.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        getListView().setLayoutParams(layoutParams);
        getListView().setBackgroundResource(android.R.color.white);
    }


    /**
     * Returns false, so this listener never reports a click as handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }

    /**
     * Opens the colour picker only for the user colour item. It still delegates to super for every
     * item, so the default handling, such as showing list dialogs, is kept.
     */
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        Logger.d(TAG, "onPreferenceTreeClick preference = " + preference);
        if (preference == mUserColorSettingPreference) {
            enterUserColorSelectActivity();
        }
        return super.onPreferenceTreeClick(preference);
    }

    /**
     * Binds the monitor resolution list. D8 devices use their own entry and value arrays, and all
     * other devices use the default pair. The item is disabled after it is filled in, so it shows
     * the stored resolution but the user cannot open it, although a listener is still attached.
     */
    private void initResoultonPrefrence() {

        if (mResolutionPrefrence != null) {
            mResolutionPrefrence.setShowDialogTitle(true);
            final String[] entry = getResources().getStringArray(
                    Utils.isD8Device() ? R.array.d8_resolution_ratio_setting_entries :
                            R.array.resolution_ratio_setting_entries);
            final String[] rateEntryValue = getResources().getStringArray(
                    Utils.isD8Device() ? R.array.d8_resolution_ratio_setting_values :
                            R.array.resolution_ratio_setting_values);
            // The stored string is used directly as the list value. If it matches no value in the
            // array, getEntryByValue returns null and the summary is left empty.
            String current = SPSettingUtils.getMonitorRelotion(mContext);
            mResolutionPrefrence.setValue(current);
            mResolutionPrefrence.setSummary(getEntryByValue(entry,
                    rateEntryValue, current));
            mResolutionPrefrence.setEnabled(false);
            // The listener converts the chosen value to its label, saves the raw value, and then
            // updates both the summary and the selected value.
            mResolutionPrefrence.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    String newValue = value.toString();
                    String newEntry = getEntryByValue(entry,
                            rateEntryValue, newValue);
                    Log.v(TAG,
                            "[VedioCallSettingActivity] mVedioCallRatioPreference onPreferenceChange newValue = "
                                    + newValue + ", newEntry = " + newEntry);
                    SPSettingUtils.setMonitorRelotion(mContext, newValue);
                    mResolutionPrefrence.setSummary(newEntry);
                    mResolutionPrefrence.setValue(newValue);
                    return true;
                }
            });
        }
    }

    /**
     * Bound in onCreate from the auto-internet video call key and set up by
     * initVedioCallAutoPreference.
     */
    HmctSwitchPreference mAutoSynSytemPrefrence;


    /**
     * Binds the monitor bit rate list. The stored value is an int and is turned into a string for
     * the array lookup.
     */
    private void initCodeRatePrefrence() {
        if (mBitRatePreference != null) {
            mBitRatePreference.setShowDialogTitle(true);
            final String[] entry = getResources().getStringArray(
                    R.array.monitor_bitrate_setting_entries);
            final String[] rateEntryValue = getResources().getStringArray(
                    R.array.monitor_bitrate_setting_values);
            int current = SPSettingUtils.getMonitorBitRate(mContext);
            // Caps the stored rate at 4096 and writes the cap back to storage. For example, a
            // stored 8192 becomes 4096 both in storage and in the value shown, and the summary
            // then shows the label for "4096". A value at or below 4096 is left as stored.
            if (current > 4096) {
                current = 4096;
                SPSettingUtils.setMonitorBitRate(mContext, current);
            }
            // If the value, capped or not, is not in the value array, mCurrent is null and the
            // summary is blank.
            String mCurrent = getEntryByValue(
                    entry, rateEntryValue, String.valueOf(current));
            Log.v(TAG,
                    "[VedioCallSettingActivity] initCodeRatePrefrence  current = " + current + ", mCurrent = "
                            + mCurrent);
            mBitRatePreference.setValue(String.valueOf(current));
            mBitRatePreference.setSummary(mCurrent);
            mBitRatePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(
                        Preference preference, Object value) {
                    String newValue = value.toString();
                    String newEntry = getEntryByValue(entry,
                            rateEntryValue, newValue);
                    Log.v(TAG,
                            "[monitorCodeRate] moniter onPreferenceChange newValue = "
                                    + newValue + ", newEntry = " + newEntry);
                    // Integer.parseInt assumes that every entry in the value array is numeric. A
                    // value that is not numeric would throw here, before the summary is updated.
                    SPSettingUtils.setMonitorBitRate(mContext,
                            Integer.parseInt(newValue));
                    mBitRatePreference.setSummary(newEntry);
                    mBitRatePreference.setValue(newValue);
                    return true;
                }
            });
        }
    }

    /**
     * Binds the monitor frame rate. It reuses the video call frame rate arrays, so both frame rate
     * items offer the same choices.
     */
    private void initFrameRatePrefrence() {
        if (mFrameRatePreference != null) {
            mFrameRatePreference.setShowDialogTitle(true);
            final String[] entry = getResources().getStringArray(
                    R.array.vediocall_frame_rate_setting_entries);
            final String[] rateEntryValue = getResources().getStringArray(
                    R.array.vediocall_frame_rate_setting_values);
            int current = SPSettingUtils.getMonitorFrameRate(mContext);
            String mCurrent = getEntryByValue(
                    entry, rateEntryValue, String.valueOf(current));
            mFrameRatePreference.setValue(String.valueOf(current));
            mFrameRatePreference.setSummary(mCurrent);
            mFrameRatePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    // The value is parsed first, so the value stored is an int. The label lookup
                    // then uses the int formatted back into a string, so a value such as "015"
                    // would not match "15" in the array.
                    int newValue = Integer.parseInt(value.toString());
                    String newEntry = getEntryByValue(entry,
                            rateEntryValue, String.valueOf(newValue));
                    Log.v(TAG,
                            "[VedioCallSettingActivity] mVedioCallRatioPreference onPreferenceChange newValue = "
                                    + newValue + ", newEntry = " + newEntry);
                    SPSettingUtils
                            .setMonitorFrameRate(mContext, newValue);
                    mFrameRatePreference.setSummary(newEntry);
                    mFrameRatePreference.setValue(value.toString());
                    return true;
                }
            });

        }
    }


    /**
     * Binds the video encoder list, which is disabled so the user cannot open it. Unlike the rate
     * items, storage holds the display label rather than the list value, so loading goes from
     * label to value.
     */
    private void initViedoCodePrefrence() {
        if (mVideoCodePrefrence != null) {
            mVideoCodePrefrence.setEnabled(false);
            mVideoCodePrefrence.setShowDialogTitle(true);
            final String[] entry = getResources().getStringArray(
                    R.array.vediocall_Vedio_code_setting_entries);
            final String[] rateEntryValue = getResources().getStringArray(
                    R.array.vediocall_Vedio_code_setting_values);
            // The stored label is shown as the summary unchanged. It is converted to a list value
            // with getValueByEntry, which matches by substring.
            String current = SPSettingUtils.getMonitorVideoEncoder(mContext);
            mVideoCodePrefrence.setValue(getValueByEntry(entry, rateEntryValue,
                    current));
            mVideoCodePrefrence.setSummary(current);
            mVideoCodePrefrence.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    String newValue = value.toString();
                    String newEntry = getEntryByValue(entry,
                            rateEntryValue, newValue);
                    Log.v(TAG,
                            "[VedioCallSettingActivity] mVedioCallRatioPreference onPreferenceChange newValue = "
                                    + newValue + ", newEntry = " + newEntry);
                    // Stores the label that matches the chosen value, then reads storage back for
                    // the summary. The summary therefore shows exactly what was persisted, even
                    // when the label lookup returned null.
                    SPSettingUtils
                            .setMonitorVideoEncoder(mContext, newEntry);
                    mVideoCodePrefrence.setSummary(SPSettingUtils.getMonitorVideoEncoder(mContext));
                    mVideoCodePrefrence.setValue(newValue);
                    return true;
                }
            });

        }
    }

    /**
     * Binds the external camera choice. It uses the same label-in-storage scheme as the encoder
     * item: load by label, save the label of the chosen value, and refresh the summary from
     * storage.
     */
    private void initViedoExternalCameraPrefrence() {
        if (mViedoExternalCameraPrefrence != null) {
            mViedoExternalCameraPrefrence.setShowDialogTitle(true);
            final String[] entry = getResources().getStringArray(
                    R.array.vediocall_external_cameral_setting_entries);
            final String[] rateEntryValue = getResources().getStringArray(
                    R.array.vediocall_external_cameral_setting_values);
            String current = SPSettingUtils.getValueRecordExternalCamera(mContext);
            mViedoExternalCameraPrefrence.setValue(getValueByEntry(entry, rateEntryValue,
                    current));
            mViedoExternalCameraPrefrence.setSummary(current);
            mViedoExternalCameraPrefrence.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    String newValue = value.toString();
                    String newEntry = getEntryByValue(entry,
                            rateEntryValue, newValue);
                    Log.v(TAG,
                            "[VedioCallSettingActivity] mVedioCallRatioPreference onPreferenceChange newValue = "
                                    + newValue + ", newEntry = " + newEntry);
                    SPSettingUtils.setRecordExternalCamra(mContext, newEntry);
                    mViedoExternalCameraPrefrence.setSummary(SPSettingUtils.getValueRecordExternalCamera(mContext));
                    mViedoExternalCameraPrefrence.setValue(newValue);
                    return true;
                }
            });

        }
    }

    /**
     * Binds the watermark switch to the stored flag. The listener saves the new boolean and then
     * rechecks the switch to match it.
     */
    private void initWaterRemarkPreference() {
        if (mWaterMarkPrefrence != null) {
            boolean current = SPSettingUtils.getWaterEnable(mContext);
            mWaterMarkPrefrence.setChecked(current);
            mWaterMarkPrefrence.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    // Switch preferences hand a Boolean to their listener, so this cast assumes
                    // the item really is a switch.
                    boolean newValue = (Boolean) value;
                    Log.v(TAG,
                            "[VedioBackpassSettingActivity] mFrameRatePreference onPreferenceChange newValue = "
                                    + newValue);
                    SPSettingUtils.setWaterEnable(mContext, newValue);
                    mWaterMarkPrefrence.setChecked(newValue);
                    return true;
                }

            });
        }
    }


    /**
     * Video call resolution list. It is looked up in onCreate, detached from its category there,
     * and still initialised below.
     */
    HmctListPreference mVedioCallRatioPreference;

    HmctListPreference mVedioCallCodeRatePrefrence;

    HmctListPreference mVedioCallFrameCodePrefrence;

    /**
     * Binds the video call resolution. It uses the default resolution arrays on every device,
     * unlike the monitor resolution, which switches to other arrays on D8 devices.
     */
    private void initVedioCallRatioPreference() {
        if (mVedioCallRatioPreference != null) {
            mVedioCallRatioPreference.setShowDialogTitle(true);
            final String[] entry = getResources().getStringArray(
                    R.array.resolution_ratio_setting_entries);
            final String[] rateEntryValue = getResources().getStringArray(
                    R.array.resolution_ratio_setting_values);
            String current = SPSettingUtils.getVideoCallRelotion(mContext);

            mVedioCallRatioPreference.setValue(current);
            mVedioCallRatioPreference
                    .setSummary(getEntryByValue(entry, rateEntryValue, current));
            mVedioCallRatioPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    String newValue = value.toString();
                    String newEntry = getEntryByValue(entry,
                            rateEntryValue, newValue);
                    Log.v(TAG,
                            "[VedioCallSettingActivity] mVedioCallRatioPreference onPreferenceChange newValue = "
                                    + newValue + ", newEntry = " + newEntry);
                    SPSettingUtils.setVideoCallRelotion(mContext, newValue);
                    mVedioCallRatioPreference.setSummary(newEntry);
                    mVedioCallRatioPreference.setValue(newValue);
                    return true;
                }
            });

        }
    }

    /**
     * Binds the video call bit rate from its own arrays. Unlike the monitor bit rate, no upper cap
     * is applied when loading.
     */
    private void initVedioCallCodeRatePreference() {
        if (mVedioCallCodeRatePrefrence != null) {
            mVedioCallCodeRatePrefrence.setShowDialogTitle(true);
            final String[] entry = getResources().getStringArray(
                    R.array.vediocall_bitrate_setting_entries);
            final String[] rateEntryValue = getResources().getStringArray(
                    R.array.vediocall_bitrate_setting_values);
            int current = SPSettingUtils
                    .getVideoCallBitRate(mContext);
            String mCurrent = getEntryByValue(
                    entry, rateEntryValue, String.valueOf(current));
            mVedioCallCodeRatePrefrence.setValue(String.valueOf(current));
            mVedioCallCodeRatePrefrence.setSummary(mCurrent);
            mVedioCallCodeRatePrefrence.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    String newValue = value.toString();
                    String newEntry = getEntryByValue(entry,
                            rateEntryValue, newValue);
                    Log.v(TAG,
                            "[VedioCallSettingActivity] mVedioCallRatioPreference onPreferenceChange newValue = "
                                    + newValue + ", newEntry = " + newEntry);
                    // The value is parsed to an int before it is saved. A value in the array that
                    // is not numeric would throw out of the listener.
                    SPSettingUtils.setVideoCallBitRate(mContext,
                            Integer.parseInt(newValue));
                    mVedioCallCodeRatePrefrence.setSummary(newEntry);
                    mVedioCallCodeRatePrefrence.setValue(newValue);
                    return true;
                }
            });

        }
    }

    /**
     * Binds the video call frame rate using the same arrays as the monitor frame rate. Storage
     * holds an int, converted to and from a string around the lookups.
     */
    private void initVedioCallFrameRatePreference() {
        if (mVedioCallFrameCodePrefrence != null) {
            mVedioCallFrameCodePrefrence.setShowDialogTitle(true);
            final String[] entry = getResources().getStringArray(
                    R.array.vediocall_frame_rate_setting_entries);
            final String[] rateEntryValue = getResources().getStringArray(
                    R.array.vediocall_frame_rate_setting_values);
            int current = SPSettingUtils.getVideoCallFrameRate(mContext);
            String mCurrent = getEntryByValue(
                    entry, rateEntryValue, String.valueOf(current));
            mVedioCallFrameCodePrefrence.setValue(String.valueOf(current));
            mVedioCallFrameCodePrefrence.setSummary(mCurrent);
            mVedioCallFrameCodePrefrence.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    String newValue = value.toString();
                    String newEntry = getEntryByValue(entry,
                            rateEntryValue, newValue);
                    Log.v(TAG,
                            "[VedioCallSettingActivity] mVedioCallRatioPreference onPreferenceChange newValue = "
                                    + newValue + ", newEntry = " + newEntry);
                    SPSettingUtils
                            .setVideoCallFrameRate(mContext,
                                    Integer.parseInt(newValue));
                    mVedioCallFrameCodePrefrence.setSummary(newEntry);
                    mVedioCallFrameCodePrefrence.setValue(newValue);
                    return true;
                }
            });

        }
    }

    /**
     * Binds the auto-internet switch. Each change is also mirrored into the save-config flag, so
     * both stored flags always take the same boolean from this switch.
     */
    private void initVedioCallAutoPreference() {
        if (mAutoSynSytemPrefrence != null) {
            boolean current = SPSettingUtils.getAutoSynEnable(mContext);
            mAutoSynSytemPrefrence.setChecked(current);
            mAutoSynSytemPrefrence.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    boolean newValue = (Boolean) value;
                    Log.v(TAG,
                            "[VedioBackpassSettingActivity] mFrameRatePreference onPreferenceChange newValue = "
                                    + newValue);
                    SPSettingUtils.setAutoSynEnable(mContext, newValue);
                    mAutoSynSytemPrefrence.setChecked(newValue);
                    SPSettingUtils.setIsSaveConfig(mContext, newValue);
                    return true;
                }
            });
        }
    }

    /**
     * Binds the power saving switch to its stored flag. It does this even though the item was
     * detached from its category in onCreate.
     */
    private void initVedioCallPowerSavePreference() {
        if (mPowerSavingPrefrence != null) {
            boolean current = SPSettingUtils.getPowerSaveEnable(mContext);
            mPowerSavingPrefrence.setChecked(current);
            mPowerSavingPrefrence.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    boolean newValue = (Boolean) value;
                    Log.v(TAG,
                            "[VedioBackpassSettingActivity] mFrameRatePreference onPreferenceChange newValue = "
                                    + newValue);
                    SPSettingUtils.setPowerSaveEnable(mContext, newValue);
                    mPowerSavingPrefrence.setChecked(newValue);
                    return true;
                }
            });
        }
    }

    /**
     * Reverse lookup from a display label to its list value. It matches by substring, not by
     * equality, and the loop does not stop early, so the last entry that contains currentValue
     * wins. For example, with entries {"ab","abc"} and currentValue "ab", both entries contain
     * "ab", the result is index 1, and value[1] is returned. It returns null when any argument is
     * null or nothing matches.
     */
    private String getValueByEntry(String entry[], String value[],
                                   String currentValue) {
        if (currentValue == null || entry == null || value == null) {
            return null;
        }
        int mWhich = -1;
        // Indexes value with the position found in entry, so it relies on the two arrays being
        // parallel.
        for (int i = 0; i < entry.length; i++) {
            if (entry[i].contains(currentValue))
                mWhich = i;
        }
        if (mWhich != -1) {
            return value[mWhich];
        }
        return null;
    }

    /**
     * Maps a stored value to its display label using exact string equality, with the last match
     * winning. For example, with values {"1","2"}, entries {"Low","High"} and currentValue "2",
     * the result is index 1, which gives "High". An empty array, a miss, or any null argument
     * yields null, which the callers pass on as a blank summary.
     */
    private String getEntryByValue(String entry[], String value[],
                                   String currentValue) {
        if (currentValue == null || entry == null || value == null)
            return null;
        int mWhich = -1;
        for (int i = 0; i < value.length; i++) {
            if (currentValue.equals(value[i]))
                mWhich = i;
        }
        if (mWhich != -1) {
            return entry[mWhich];
        }
        return null;
    }

    /**
     * Binds the PTT volume key switch, which was also detached from its category in onCreate. The
     * listener saves the boolean and rechecks the switch.
     */
    private void initPttVolumnPreference() {
        if (mPttVolumnPrefrence != null) {
            boolean current = SPSettingUtils.getVolumnPTTKeyEnable(mContext);
            mPttVolumnPrefrence.setChecked(current);
            mPttVolumnPrefrence.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean value = (Boolean) newValue;
                    Log.v(TAG,
                            "[VedioBackpassSettingActivity] mFrameRatePreference onPreferenceChange newValue = "
                                    + newValue);
                    SPSettingUtils.setVolumnPTTKeyEnable(mContext, value);
                    mPttVolumnPrefrence.setChecked(value);
                    return true;
                }
            });
        }
    }

    /**
     * Chooses how to present the camera selector from the number of camera devices the RTC engine
     * reports. Obtaining the engine uses the context from ContextUtil.get() rather than the
     * fragment's context.
     */
    private void initVideoCallCameraPreference() {
        //设备支持多少个摄像头
        if (null != mVideoCallCameraIdPreference) {
            HiCloudRTCBase.IDeviceCollection deviceCollection = IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).getCameraDevicesList();
            int cameraNumber = deviceCollection.getCount();
            Logger.v(TAG, "cameraNumber=" + cameraNumber);
            // With zero or one camera, the stored id is forced to 0 and the item is disabled. It
            // then shows value "0" with a fixed main-camera label, and no listener is attached, so
            // the id cannot be changed from here.
            if (cameraNumber <= 1) {
                SPSettingUtils.setVideoCameraId(mContext, 0);//没有多个摄像头的时候，摄像头强置为0
                mVideoCallCameraIdPreference.setEnabled(false);
                mVideoCallCameraIdPreference.setValue(String.valueOf(0));
                mVideoCallCameraIdPreference.setSummary("主摄像头");
            } else {
                mVideoCallCameraIdPreference.setShowDialogTitle(true);
                int current = SPSettingUtils.getVideoCameraId(mContext);
                final String[] entry = getResources().getStringArray(
                        R.array.videocall_cameraid_setting_entries);
                final String[] entryValue = getResources().getStringArray(
                        R.array.videocall_cameraid_setting_values);
                // A stored id that is missing from the value array gives a null summary, which
                // TextUtils.isEmpty treats as empty. For example, a stored id of 5 that is not
                // listed makes current 1, saves 1, and looks up the label for "1" instead.
                String summary = getEntryByValue(entry, entryValue, String.valueOf(current));
                if (TextUtils.isEmpty(summary)) {
                    current = 1;
                    SPSettingUtils.setVideoCameraId(mContext, current);
                    summary = getEntryByValue(entry, entryValue, String.valueOf(current));
                }
                mVideoCallCameraIdPreference.setValue(String.valueOf(current));
                mVideoCallCameraIdPreference.setSummary(summary);
                mVideoCallCameraIdPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object value) {
                        String newValue = value.toString();
                        Log.v(TAG,
                                "[VedioBackpassSettingActivity] mVideoCallCameraIdPreference onPreferenceChange newValue = "
                                        + newValue);
                        // Saving, refreshing the summary, and applying the device id to JhkManager
                        // all sit inside one try block. Any exception, such as a value that is not
                        // numeric, shows a failure toast and returns false, which rejects the
                        // change. A failure after the save has already run leaves the new id in
                        // storage.
                        try {
                            SPSettingUtils.setVideoCameraId(mContext, Integer.parseInt(newValue));
                            mVideoCallCameraIdPreference.setSummary(getEntryByValue(entry, entryValue, newValue));
                            JhkManager.instance().setCameraDeviceId(newValue);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "摄像头选择失败", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                });
            }
        }
    }

    /**
     * Starts the colour selection activity from the cached context and passes the current stored
     * colour under the "userColor" extra. It is reached only through onPreferenceTreeClick, when
     * the clicked item is the user colour item.
     */
    private void enterUserColorSelectActivity() {
        Intent colorSelectIntent = new Intent();
        colorSelectIntent.setClass(mContext, UserColorSelectActivity.class);
        colorSelectIntent.putExtra("userColor", SPUtils.getUserColor(mContext));
        mContext.startActivity(colorSelectIntent);
    }
}
