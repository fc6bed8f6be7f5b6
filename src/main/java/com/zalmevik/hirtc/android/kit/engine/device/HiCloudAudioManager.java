/*
 * Tracks and switches the audio output route between speakerphone, earpiece, wired headset and
 * Bluetooth devices, and saves and restores the system audio settings it changes. The single
 * shared instance keeps the list of available devices, the selected device and the saved settings.
 * Public calls, the Bluetooth callbacks and the headset-plug broadcasts each hand their work to
 * workingThread. enableModule(true) must run first: until startMonitor sets the state to RUNNING,
 * most public operations return without doing anything. Every route change goes through
 * updateAudioDeviceState, which applies the device when needed and then reports the selected
 * device to the registered AudioManagerEvents.
 */
package com.zalmevik.hirtc.android.kit.engine.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.hirtc.android.kit.HiCloudLog;
import com.zalmevik.hirtc.android.kit.HiCloudThreadHelper;
import com.zalmevik.hirtc.android.kit.SharedRuntime;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.HiCloudUtils;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase.AudioDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HiCloudAudioManager implements HiCloudRTCBase.IDeviceCollection, HiCloudBluetoothManager.BluetoothEvents {
    /**
     * Thread that receives the posted work; the device list, selection and saved settings are
     * changed from these posted runnables.
     */
    @NonNull
    final HiCloudThreadHelper workingThread;
    private final String TAG = "HiCloudAudioManager";
    private static HiCloudAudioManager hiCloudAudioManager;
    private final List<HiCloudRTCBase.AudioDeviceEx> audioDevices = new ArrayList<>();
    /**
     * Starts false, so the first Bluetooth selection does not call startScoAudio here; it becomes
     * true once a speaker, earpiece or wired route stops SCO audio.
     */
    private boolean disabledBlueToothHeadset;
    @Nullable
    private AudioManager audioManager;
    @Nullable
    private AudioManagerEvents audioManagerEvents;
    private AudioManagerState amState;
    private BroadcastReceiver wiredHeadsetReceiver;
    /**
     * -2 means no mode has been saved; changeMode stores the mode found on its first call and
     * restoreSettings puts it back.
     */
    private int savedAudioMode = -2;
    /**
     * null means not saved yet; backupSpeakerOn fills it once and restoreSettings clears it.
     */
    private Boolean savedIsSpeakerPhoneOn = null;
    /**
     * null means not saved yet; startMicrophone fills it once and restoreSettings clears it.
     */
    private Boolean savedIsMicrophoneMute = null;
    /**
     * Cached plug state, updated by WiredHeadsetReceiver; initAudioDevice reads this value rather
     * than querying the system again.
     */
    private boolean hasWiredHeadset;
    /**
     * Fallback route used by initAudioDevice, restoreSettings and the unplug handlers when no
     * better device is listed.
     */
    private HiCloudRTCBase.AudioDeviceEx defaultAudioDevice;
    private HiCloudRTCBase.AudioDeviceEx selectedAudioDevice;
    private final HiCloudBluetoothManager bluetoothManager;

    /**
     * Picks the first default route available: speakerphone, then earpiece (telephony feature),
     * then NONE. Also reads the wired-headset state once.
     */
    private HiCloudAudioManager(@NonNull HiCloudThreadHelper thread) {
        HiCloudLog.d(TAG, "ctor");
        audioManager = ((AudioManager) SharedRuntime.sharedInstance().getSystemService(Context.AUDIO_SERVICE));
        bluetoothManager = HiCloudBluetoothManager.create(this, thread);
        wiredHeadsetReceiver = new WiredHeadsetReceiver();
        amState = AudioManagerState.UNINITIALIZED;
        hasWiredHeadset = hasWiredHeadset();
        if (hasSpeakerPhone()) {
            defaultAudioDevice = new HiCloudRTCBase.AudioDeviceEx(HiCloudRTCBase.AudioDevice.SPEAKER_PHONE);
        } else if (hasEarpiece()) {
            defaultAudioDevice = new HiCloudRTCBase.AudioDeviceEx(HiCloudRTCBase.AudioDevice.EARPIECE);
        } else {
            defaultAudioDevice = new HiCloudRTCBase.AudioDeviceEx(HiCloudRTCBase.AudioDevice.NONE);
        }
        HiCloudLog.d(TAG, "defaultAudioDevice: " + defaultAudioDevice);
        HiCloudUtils.logDeviceInfo(TAG);
        this.workingThread = thread;
    }

    /**
     * Lazily builds the single instance under the class lock; the thread argument is used only by
     * the call that first creates it.
     */
    public static HiCloudAudioManager sharedInstance(HiCloudThreadHelper thread) {
        synchronized (HiCloudAudioManager.class) {
            if (hiCloudAudioManager == null) {
                hiCloudAudioManager = new HiCloudAudioManager(thread);
            }
            return hiCloudAudioManager;
        }
    }

    /**
     * Clears the callback before disabling the module, so the final restoreSettings device report
     * has no listener to reach.
     */
    public static void destroyInstance() {
        synchronized (HiCloudAudioManager.class) {
            if (hiCloudAudioManager != null) {
                hiCloudAudioManager.setAudioDeviceEventCallback(null);
                hiCloudAudioManager.enableModule(false);
                hiCloudAudioManager = null;
            }
        }
    }

    @Override
    public int getCount() {
        return audioDevices.size();
    }

    /**
     * Returns null when index is at or past the list size, or when the entry is null.
     */
    @Override
    public String getDeviceName(int index) {
        String deviceName = null;
        if (audioDevices.size() > index) {
            HiCloudRTCBase.AudioDeviceEx ade = audioDevices.get(index);
            if (ade != null) {
                deviceName = ade.getDeviceName();
            }
        }
        return deviceName;
    }

    /**
     * The ID is the entry's toString(), the same string that selectAudioDevice matches through
     * getAudioDeviceEx.
     */
    @Override
    public String getDeviceID(int index) {
        String deviceID = null;
        if (audioDevices.size() > index) {
            HiCloudRTCBase.AudioDeviceEx ade = audioDevices.get(index);
            if (ade != null) {
                deviceID = ade.toString();
            }
        }
        return deviceID;
    }

    public void setAudioDeviceEventCallback(AudioManagerEvents audioManagerEvents) {
        // The listener is assigned on workingThread, so the feedback methods read it from that
        // thread.
        workingThread.postRunnableIfNeeded(() -> this.audioManagerEvents = audioManagerEvents);
    }

    private void feedbackDeviceChangedOnThread(final HiCloudRTCBase.AudioDeviceEx audioDeviceEx) {
        if (audioManagerEvents != null) {
            audioManagerEvents.onAudioDeviceChanged(audioDeviceEx);
        }
    }

    private void feedbackDeviceDisconnectOnThread(AudioDevice audioDevice, AudioDevice fallbackDevice) {
        if (audioManagerEvents != null) {
            audioManagerEvents.onAudioDeviceDisconnected(audioDevice,fallbackDevice);
        }
    }

    @Override
    public void enableModule(boolean enable) {
        if (enable) {
            startMonitor();
        } else {
            stopMonitor();
        }
    }

    /**
     * audioMode 0 selects MODE_IN_COMMUNICATION and any other value selects MODE_NORMAL. For
     * example, a first call of changeMode(0) while the system is in MODE_NORMAL saves MODE_NORMAL
     * and then switches modes. A later call changeMode(1) switches back without overwriting the
     * saved value.
     */
    public void changeMode(int audioMode) {
        workingThread.postRunnableIfNeeded(() -> {
            if (amState == AudioManagerState.UNINITIALIZED) {
                return;
            }
            if (audioManager != null) {
                int currentAudioMode = audioManager.getMode();
                if (savedAudioMode == -2) {
                    savedAudioMode = currentAudioMode;
                }

                int workAudioMode = audioMode == 0 ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL;
                if (currentAudioMode != workAudioMode) {
                    HiCloudLog.d(TAG, "changeMode:" + currentAudioMode + "->" + workAudioMode);
                    audioManager.setMode(workAudioMode);
                }
            }
        });
    }

    /**
     * Saves the current mute state only when none is saved yet, then unmutes; repeated calls do
     * nothing until restoreSettings clears the saved value.
     */
    public void startMicrophone() {
        workingThread.postRunnableIfNeeded(() -> {
            if (amState == AudioManagerState.UNINITIALIZED) {
                return;
            }
            if (audioManager != null && savedIsMicrophoneMute == null) {
                HiCloudLog.d(TAG, "startMicrophone");
                savedIsMicrophoneMute = audioManager.isMicrophoneMute();
                setMicrophoneMute(false);
            }
        });
    }

    public void startBluetoothMonitor() {
        workingThread.postRunnableIfNeeded(() -> {
            if (amState == AudioManagerState.UNINITIALIZED) {
                return;
            }
            bluetoothManager.start();
        });
    }

    /**
     * Acts only when backupSpeakerOn actually saves a value. initAudioDevice already saves it at
     * start, so this re-applies the route only after restoreSettings has cleared the saved speaker
     * state.
     */
    public void applyPlaybackDevice() {
        workingThread.postRunnableIfNeeded(() -> {
            if (amState == AudioManagerState.UNINITIALIZED) {
                return;
            }
            if (backupSpeakerOn()) {
                if (selectedAudioDevice != null) {
                    setAudioDeviceInternal(selectedAudioDevice);
                } else {
                    initAudioDevice();
                }
            }
        });
    }

    /**
     * Returns true only on the call that stores the speakerphone state; it returns false while a
     * saved value is still held or when audioManager is null.
     */
    private boolean backupSpeakerOn() {
        boolean ret = false;
        if (audioManager != null && savedIsSpeakerPhoneOn == null) {
            HiCloudLog.d(TAG, "backupSpeakerOn");
            savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
            ret = true;
        }

        return ret;
    }

    private void startMonitor() {
        HiCloudLog.d(TAG, "start");

        // A second enable while RUNNING returns here, so the receiver is never registered twice.
        workingThread.postRunnableIfNeeded(() -> {
            if (amState != AudioManagerState.UNINITIALIZED) {
                return;
            }
            HiCloudLog.d(TAG, "AudioManager starts...");
            amState = AudioManagerState.RUNNING;
            // initAudioDevice runs before the receiver is registered, so the initial sticky
            // headset broadcast finds a populated device list.
            initAudioDevice();
            bluetoothManager.start();
            SharedRuntime
                    .sharedInstance()
                    .registerReceiver(wiredHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            HiCloudLog.d(TAG, "AudioManager started");
        });
    }

    /**
     * Each saved value is written back and reset to its "not saved" marker, so calling this twice
     * restores only once. Afterwards the default device is re-applied and reported.
     */
    public void restoreSettings() {
        workingThread.postRunnableIfNeeded(() -> {
            if (amState == AudioManagerState.UNINITIALIZED) {
                return;
            }
            HiCloudLog.d(TAG, "restoreSettings:" + savedIsSpeakerPhoneOn + " " + savedIsMicrophoneMute
                              + " " + savedAudioMode);

            if (savedIsSpeakerPhoneOn != null) {
                setSpeakerphoneOn(savedIsSpeakerPhoneOn);
                savedIsSpeakerPhoneOn = null;
            }

            if (savedIsMicrophoneMute != null) {
                setMicrophoneMute(savedIsMicrophoneMute);
                savedIsMicrophoneMute = null;
            }

            if (savedAudioMode != -2) {
                audioManager.setMode(savedAudioMode);
                savedAudioMode = -2;
            }

            // Re-applying the default device also corrects the speakerphone flag if the restore
            // left it out of line with the selected route.
            updateAudioDeviceState(defaultAudioDevice);
        });
    }

    private void stopMonitor() {
        workingThread.postRunnableIfNeeded(() -> {
            HiCloudLog.d(TAG, "stop");
            if (amState == AudioManagerState.UNINITIALIZED) {
                HiCloudLog.e(TAG, "Trying to stop AudioManager in incorrect state: " + amState);
                return;
            }
            SharedRuntime.sharedInstance().unregisterReceiver(wiredHeadsetReceiver);
            bluetoothManager.stop();
            // Called while amState is still RUNNING, because restoreSettings's body returns early
            // once the state is UNINITIALIZED.
            restoreSettings();
            amState = AudioManagerState.UNINITIALIZED;
            HiCloudLog.d(TAG, "AudioManager stopped");
        });
    }

    /**
     * SPEAKER_PHONE is consistent only when the speakerphone is on; every other type is consistent
     * only when it is off.
     */
    private boolean isDeviceConsistentWithSetting(HiCloudRTCBase.AudioDevice device) {
        boolean wasOn = audioManager.isSpeakerphoneOn();

        boolean isConsistent = true;
        switch (device) {
            case SPEAKER_PHONE:
                isConsistent = wasOn;
                break;
            default:
                isConsistent = !wasOn;
        }

        HiCloudLog.d(TAG, "isDeviceConsistentWithSetting(device=" + device + ")" + isConsistent);
        return isConsistent;
    }

    /**
     * Devices not in audioDevices are only logged, and selectedAudioDevice keeps its old value.
     * For a listed device, the switch and the selection update run under the same lock that
     * getSelectedAudioDevice uses.
     */
    private void setAudioDeviceInternal(HiCloudRTCBase.AudioDeviceEx device) {
        HiCloudLog.d(TAG, "setAudioDeviceInternal(device=" + device + ")");

        if (isAvailableDevice(device)) {
            synchronized (this) {
                switch (device.deviceType) {
                    case SPEAKER_PHONE:
                    case EARPIECE:
                    case WIRED_HEADSET:
                        setSpeakerphoneOn(device.deviceType == AudioDevice.SPEAKER_PHONE);
                        bluetoothManager.stopScoAudio();
                        disabledBlueToothHeadset = true;
                        break;
                    case BLUETOOTH:
                        setSpeakerphoneOn(false);
                        bluetoothManager.start();
                        // SCO audio is restarted only when an earlier non-Bluetooth selection
                        // stopped it.
                        if (disabledBlueToothHeadset) {
                            disabledBlueToothHeadset = false;
                            bluetoothManager.startScoAudio(null);
                        }
                        break;
                    default:
                        HiCloudLog.w(TAG, "Invalid audio device selection");
                        break;
                }
                selectedAudioDevice = device;
            }
        } else {
            HiCloudLog.w(TAG, "setAudioDeviceInternal Invalid audio device selection:" + device + ", available devices:" + audioDevices);
        }
    }

    /**
     * Matches through AudioDeviceEx.equals against the current list; a null device is never
     * available.
     */
    private boolean isAvailableDevice(HiCloudRTCBase.AudioDeviceEx device) {
        boolean ret = false;
        if (device != null) {
            for (HiCloudRTCBase.AudioDeviceEx ade : audioDevices) {
                if (ade.equals(device)) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * EARPIECE falls back to SPEAKER_PHONE on devices without the telephony feature. Any other
     * type is logged and leaves the default unchanged. The new default only takes effect when a
     * later step selects it.
     */
    public void setDefaultAudioDevice(final HiCloudRTCBase.AudioDevice defaultDevice) {
        workingThread.postRunnableIfNeeded(() -> {
            switch (defaultDevice) {
                case SPEAKER_PHONE:
                    defaultAudioDevice = new HiCloudRTCBase.AudioDeviceEx(defaultDevice);
                    break;
                case EARPIECE:
                    if (hasEarpiece()) {
                        defaultAudioDevice = new HiCloudRTCBase.AudioDeviceEx(defaultDevice);
                    } else {
                        defaultAudioDevice = new HiCloudRTCBase.AudioDeviceEx(AudioDevice.SPEAKER_PHONE);
                    }
                    break;
                default:
                    HiCloudLog.e(TAG, "Invalid default audio device selection");
                    break;
            }
            HiCloudLog.d(TAG, "setDefaultAudioDevice(device=" + defaultAudioDevice + ")");
        });
    }

    /**
     * An unknown or empty ID gives a null device, which fails the availability check and is only
     * logged.
     */
    public void selectAudioDevice(String deviceId) {
        workingThread.postRunnableIfNeeded(() -> {
            HiCloudRTCBase.AudioDeviceEx device = getAudioDeviceEx(deviceId);
            if (!isAvailableDevice(device)) {
                HiCloudLog.e(TAG, "Can not select " + device + " from available " + audioDevices);
            } else if (!device.equals(getSelectedAudioDevice())) {
                updateAudioDeviceState(device);
            } else {
                HiCloudLog.w(TAG, "already select the audio device: " + device);
            }
        });
    }

    public HiCloudRTCBase.AudioDeviceEx getSelectedAudioDevice() {
        synchronized (this) {
            return selectedAudioDevice;
        }
    }

    /**
     * Returns the list object itself, which the working-thread code clears and refills.
     */
    public List<HiCloudRTCBase.AudioDeviceEx> getAvailableAudioDevice() {
        synchronized (this) {
            return audioDevices;
        }
    }

    /**
     * Re-sends the current selection to the listener without changing any route.
     */
    public void getDeviceInfo() {
        workingThread.postRunnableIfNeeded(() -> feedbackDeviceChangedOnThread(getSelectedAudioDevice()));
    }

    private HiCloudRTCBase.AudioDeviceEx getAudioDeviceEx(String deviceId) {
        HiCloudRTCBase.AudioDeviceEx ret = null;

        if (!TextUtils.isEmpty(deviceId)) {
            for (HiCloudRTCBase.AudioDeviceEx ade : audioDevices) {
                if (TextUtils.equals(ade.toString(), deviceId)) {
                    ret = ade;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Skips the system call when the speakerphone is already in the requested state.
     */
    private void setSpeakerphoneOn(boolean on) {
        boolean wasOn = audioManager.isSpeakerphoneOn();
        if (wasOn == on) {
            return;
        }
        audioManager.setSpeakerphoneOn(on);
    }

    private void setMicrophoneMute(boolean on) {
        boolean wasMuted = audioManager.isMicrophoneMute();
        if (wasMuted == on) {
            return;
        }
        audioManager.setMicrophoneMute(on);
    }

    /**
     * Treats the telephony feature as the sign that an earpiece exists.
     */
    private boolean hasEarpiece() {
        Context context = SharedRuntime.sharedInstance().getAppContext();
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public boolean hasMicrophone() {
        Context context = SharedRuntime.sharedInstance().getAppContext();
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    /**
     * Before API 23 this relies on isWiredHeadsetOn. From API 23 a wired headset or any USB output
     * (sink) device counts, so a USB audio output is listed as WIRED_HEADSET.
     */
    private boolean hasWiredHeadset() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return audioManager.isWiredHeadsetOn();
        } else {
            final AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
            for (AudioDeviceInfo device : devices) {
                final int type = device.getType();
                if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    HiCloudLog.d(TAG, "hasWiredHeadset: found wired headset");
                    return true;
                } else if (type == AudioDeviceInfo.TYPE_USB_DEVICE && device.isSink()) {
                    HiCloudLog.d(TAG, "hasWiredHeadset: found USB audio device");
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Before API 23 the device list is not queried and a speaker is assumed.
     */
    private boolean hasSpeakerPhone() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            final AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
            for (AudioDeviceInfo device : devices) {
                final int type = device.getType();
                if (type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                    HiCloudLog.d(TAG, "hasSpeakerPhone");
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Rebuilds the list from scratch, so any Bluetooth entries are dropped until onBluetoothDevice
     * adds them again. The selection becomes the wired headset when one is cached as plugged,
     * otherwise the default device. If the default is not in the rebuilt list (for example NONE),
     * setAudioDeviceInternal only logs and keeps the previous selection.
     */
    private void initAudioDevice() {
        HiCloudLog.d(TAG, "initAudioDevice: wired headset=" + hasWiredHeadset);

        backupSpeakerOn();

        audioDevices.clear();
        HiCloudRTCBase.AudioDeviceEx newAudioDevice = defaultAudioDevice;
        if (hasSpeakerPhone()) {
            audioDevices.add(new HiCloudRTCBase.AudioDeviceEx(AudioDevice.SPEAKER_PHONE));
        }
        if (hasEarpiece()) {
            audioDevices.add(new HiCloudRTCBase.AudioDeviceEx(AudioDevice.EARPIECE));
        }

        // Always use wired headset if present.
        if (hasWiredHeadset) {
            newAudioDevice = new HiCloudRTCBase.AudioDeviceEx(AudioDevice.WIRED_HEADSET);
            audioDevices.add(newAudioDevice);
        }
        setAudioDeviceInternal(newAudioDevice);

        HiCloudLog.d(TAG, "New device status: " + "available=" + audioDevices + ", " + "selected=" + newAudioDevice);

        feedbackDeviceChangedOnThread(getSelectedAudioDevice());
    }

    /**
     * Removes only the first wired entry; the loop stops right after the removal, so the for-each
     * iterator is not advanced over the modified list.
     */
    private void removeWiredHeadSet() {
        for (HiCloudRTCBase.AudioDeviceEx ade : audioDevices) {
            if (ade.deviceType == AudioDevice.WIRED_HEADSET) {
                audioDevices.remove(ade);
                break;
            }
        }
    }

    /**
     * The route is re-applied when the device differs from the selection, or when the speakerphone
     * flag disagrees with it. When select is null, equals is false and the second check is
     * skipped. The listener is notified even when nothing changed or the device is not listed.
     */
    public void updateAudioDeviceState(HiCloudRTCBase.AudioDeviceEx device) {
        HiCloudLog.d(TAG, "--- updateAudioDeviceState:" + device + ", " + (hasWiredHeadset ? "has" : "no")
                          + " wired, available:" + audioDevices
                          + ", selected:" + selectedAudioDevice);

        if (isAvailableDevice(device)) {
            HiCloudRTCBase.AudioDeviceEx select = getSelectedAudioDevice();
            if (!device.equals(select) || !isDeviceConsistentWithSetting(select.deviceType)) {
                setAudioDeviceInternal(device);
                HiCloudLog.d(TAG, "updateAudioDeviceState changed:" + device);
            } else {
                HiCloudLog.d(TAG, "updateAudioDeviceState no select devices changed");
            }
        }

        // notify device changed.
        feedbackDeviceChangedOnThread(getSelectedAudioDevice());

        HiCloudLog.d(TAG, "--- updateAudioDeviceState done");
    }

    @Override
    public void onBluetoothDevice(HiCloudBluetoothDevice selectedDevice, List<HiCloudBluetoothDevice> availableDevices) {
        // Posted with postRunnable rather than postRunnableIfNeeded, so the list update is queued
        // onto workingThread.
        workingThread.postRunnable(() -> {
            // update available devices for this.
            HiCloudLog.d(TAG, "onBluetoothDevice, selectedDevice:" + selectedDevice + ",availableDevices:" + availableDevices);

            // Every Bluetooth entry is removed and rebuilt from availableDevices, so the list
            // always mirrors the latest report.
            Iterator<HiCloudRTCBase.AudioDeviceEx> it = audioDevices.iterator();
            while (it.hasNext()) {
                HiCloudRTCBase.AudioDeviceEx ade = it.next();
                if (ade.deviceType == AudioDevice.BLUETOOTH) {
                    it.remove();
                }
            }

            HiCloudRTCBase.AudioDeviceEx select = null;
            if (availableDevices.size() > 0) {
                for (HiCloudBluetoothDevice device : availableDevices) {
                    HiCloudRTCBase.AudioDeviceEx ade = new HiCloudRTCBase.AudioDeviceEx(AudioDevice.BLUETOOTH);
                    ade.setDeviceName(device.getDevice().getName());
                    ade.setDeviceAddress(device.getDevice().getAddress());
                    audioDevices.add(ade);

                    if (device.equals(selectedDevice)) {
                        select = ade;
                    }
                }
            }

            boolean hasBlueToothHeadset = false;
            if (select != null) {
                hasBlueToothHeadset = true;
            }

            // Runs only when a listed device equals selectedDevice; a report with devices but no
            // matching selection is treated like a disconnect.
            if (hasBlueToothHeadset) {
                updateAudioDeviceState(select);
            } else {
                // previous select is bluetooth, fall back to wired headset, earpiece or default.
                if (selectedAudioDevice.deviceType == AudioDevice.BLUETOOTH) {
                    HiCloudRTCBase.AudioDeviceEx ade = new HiCloudRTCBase.AudioDeviceEx(AudioDevice.WIRED_HEADSET);
                    boolean available = isAvailableDevice(ade);
                    if (!available) {
                        ade = new HiCloudRTCBase.AudioDeviceEx(AudioDevice.EARPIECE);
                        if (!isAvailableDevice(ade)) {
                            ade = defaultAudioDevice;
                        }
                    }

                    HiCloudLog.i(TAG, "onBluetoothDevice unplugged, fallback:"+ade);
                    updateAudioDeviceState(ade);
                    feedbackDeviceDisconnectOnThread(AudioDevice.BLUETOOTH,ade.deviceType);
                } else {
                    HiCloudLog.d(TAG, "onBluetoothDevice unplugged, not using, ignore");
                    // A null fallback tells the listener that the lost Bluetooth device was not
                    // the active route.
                    feedbackDeviceDisconnectOnThread(AudioDevice.BLUETOOTH,null);
                }
            }
        });
    }

    @Override
    public void beforeBluetoothInit() {
        // Runs directly on the caller's thread, not through workingThread.
        setSpeakerphoneOn(false);
    }

    public interface AudioManagerEvents {
        /**
         * Callback fired once audio device is changed or list of available audio devices changed.
         */
        void onAudioDeviceChanged(HiCloudRTCBase.AudioDeviceEx selectedAudioDevice);

        /**
         * fallbackDevice is null when the disconnected device was not the selected route.
         */
        void onAudioDeviceDisconnected(HiCloudRTCBase.AudioDevice disconnectedDevice, @Nullable HiCloudRTCBase.AudioDevice fallbackDevice);
    }

    /**
     * Only UNINITIALIZED and RUNNING are assigned in this class; public calls check for
     * UNINITIALIZED to decide whether to act.
     */
    private enum AudioManagerState {
        UNINITIALIZED,
        INITIALIZED,
        RUNNING,
    }

    /**
     * Handles ACTION_HEADSET_PLUG broadcasts; "state" is 1 when plugged and 0 when unplugged, and
     * 0 is assumed if the extra is missing.
     */
    private class WiredHeadsetReceiver extends BroadcastReceiver {
        private static final int STATE_UNPLUGGED = 0;
        private static final int STATE_PLUGGED = 1;
        private static final int HAS_NO_MIC = 0;
        private static final int HAS_MIC = 1;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Read before posting, because isInitialStickyBroadcast only reflects the broadcast
            // being handled during onReceive.
            final boolean sticky = isInitialStickyBroadcast();
            workingThread.postRunnable(() -> {
                int state = intent.getIntExtra("state", STATE_UNPLUGGED);
                int microphone = intent.getIntExtra("microphone", HAS_NO_MIC);
                String name = intent.getStringExtra("name");
                HiCloudLog.d(TAG, "WiredHeadsetReceiver.onReceive" + HiCloudUtils.getThreadInfo()
                                  + ": "
                                  + "a=" + intent.getAction()
                                  + ", s=" + (state == STATE_UNPLUGGED ? "unplugged" : "plugged")
                                  + ", m=" + (microphone == HAS_MIC ? "mic" : "no mic")
                                  + ", n=" + name
                                  + ", sb=" + sticky);

                // The sticky broadcast sent at registration is acted on only if it disagrees with
                // the cached state. For example, if a headset was plugged in at start,
                // hasWiredHeadset is true and state is 1, so it is ignored. Non-sticky broadcasts
                // are always processed.
                if (!sticky || hasWiredHeadset != (state == STATE_PLUGGED)) {
                    hasWiredHeadset = state == STATE_PLUGGED;

                    if (hasWiredHeadset) {
                        HiCloudRTCBase.AudioDeviceEx ade = new HiCloudRTCBase.AudioDeviceEx(AudioDevice.WIRED_HEADSET);
                        // Adds the wired entry only if it is not already listed, so repeated plug
                        // events do not create duplicates.
                        if (!isAvailableDevice(ade)) {
                            audioDevices.add(ade);
                        }

                        if (selectedAudioDevice != null) {
                            HiCloudLog.i(TAG, "change to wired headset from:" + selectedAudioDevice.deviceType);
                        }
                        // The wired headset always takes over the route when it is plugged in,
                        // whatever was selected before.
                        updateAudioDeviceState(ade);
                    } else {
                        removeWiredHeadSet();
                        if (selectedAudioDevice != null &&
                                selectedAudioDevice.deviceType == AudioDevice.WIRED_HEADSET) {
                            // previous select is wired headset, use bluetooth or earpiece.
                            // fallback from bluetooth --> earpiece.
                            HiCloudRTCBase.AudioDeviceEx ade = null;
                            // The first listed Bluetooth entry is preferred; without one the
                            // fallback is EARPIECE, then the default device.
                            for (HiCloudRTCBase.AudioDeviceEx device : audioDevices) {
                                if (device.deviceType == AudioDevice.BLUETOOTH) {
                                    ade = device;
                                    break;
                                }
                            }

                            if (ade == null) {
                                ade = new HiCloudRTCBase.AudioDeviceEx(AudioDevice.EARPIECE);
                                if (!isAvailableDevice(ade)) {
                                    ade = defaultAudioDevice;
                                }
                            }

                            HiCloudLog.i(TAG, "on wired headset unplugged, fallback:"+ade);
                            updateAudioDeviceState(ade);
                            // Reports WIRED_HEADSET as lost, together with the fallback route type
                            // chosen above.
                            feedbackDeviceDisconnectOnThread(AudioDevice.WIRED_HEADSET,ade.deviceType);
                        } else {
                            HiCloudLog.d(TAG, "on wired headset unplugged, not using, ignore");
                            // A null fallback means the unplugged headset was not the active
                            // route.
                            feedbackDeviceDisconnectOnThread(AudioDevice.WIRED_HEADSET,null);
                        }
                    }
                }
            });
        }
    }
}
