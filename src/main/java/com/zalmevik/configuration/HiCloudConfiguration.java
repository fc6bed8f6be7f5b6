/*
 * Keeps a process-wide registry of named settings, each a Configurable, whose allowed keys are the
 * public static final String fields of HiCloudConfigurationKey, found by reflection. load()
 * registers a default for every key. load(InputStream) does the same from a JSON file whose
 * manufacturer and model match the device, then overrides the defaults with the file's values.
 * setParameter and setParameters update or lazily register entries and notify their
 * ChangeCallbacks, and typed getters read the values back. Callbacks added before a key has an
 * entry are dropped, so load runs first.
 */
package com.zalmevik.configuration;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalmevik.hirtc.android.kit.HiCloudLog;
import com.zalmevik.hirtc.android.kit.VideoEncodingParameter;
import com.zalmevik.hirtc.android.kit.VideoSpatialParameter;
import com.zalmevik.utils.PropertyUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class HiCloudConfiguration {
    public static final int DEFAULT_CAMERA_WIDTH = 1280;
    public static final int DEFAULT_CAMERA_HEIGHT = 720;
    public static final int DEFAULT_SCREEN_WIDTH = 1920;
    public static final int DEFAULT_SCREEN_HEIGHT = 1080;
    public static final int DEFAULT_SCREEN_FRAME_RATE = 15;
    public static final int DEFAULT_CAMERA_FRAME_RATE = 15;
    public static final int DEFAULT_CAMERA_MIN_BITRATE = 500000;
    public static final int DEFAULT_CAMERA_MAX_BITRATE = 1100000;
    public static final int DEFAULT_SCREEN_MIN_BITRATE = 700000;
    public static final int DEFAULT_SCREEN_MAX_BITRATE = 2000000;
    /**
     * Encoder type 1 is the value parseVideoEncodingLayerParameter counts as hardware, and at most
     * one layer may carry it.
     */
    public static final int DEFAULT_ENCODER_TYPE = 1;
    private static final String TAG = "HiCloudConfiguration";
    private static HiCloudConfiguration configuration;
    /**
     * Registered settings, searched linearly by key, where the first match wins. Guarded by its
     * own monitor, which is held across Configurable.setValue, so listeners run under it.
     */
    private final List<Configurable> configurables = new ArrayList<>();

    private HiCloudConfiguration() {
    }

    /**
     * Lazily creates the singleton under the class lock; a new instance stays empty until load is
     * called.
     */
    public static HiCloudConfiguration sharedInstance() {
        synchronized (HiCloudConfiguration.class) {
            if (configuration == null) {
                configuration = new HiCloudConfiguration();
            }
            return configuration;
        }
    }

    /**
     * Drops every listener and entry, then the instance itself; the next sharedInstance call
     * starts from an empty registry.
     */
    public static void destroyInstance() {
        synchronized (HiCloudConfiguration.class) {
            if (configuration != null) {
                configuration.clear();
                configuration = null;
            }
        }
    }

    /**
     * Reads the first WIDTHxHEIGHT@Nfps match anywhere in the string, e.g. "1280x720@15fps" gives
     * 1280, 720, 15. Returns null when nothing matches, when a number is not positive, or when a
     * number overflows int, since the NumberFormatException is caught.
     */
    public static VideoSpatialParameter parseCaptureParameter(String captureParameters) {
        VideoSpatialParameter parameter = null;
        try {
            // The class [x|X] also accepts a literal '|' as separator, so "640|480@30fps" parses
            // too.
            Pattern pattern = Pattern.compile("(\\d+)[x|X](\\d+)@(\\d+)fps");
            Matcher matcher = pattern.matcher(captureParameters);
            int width, height, fps;
            if (matcher.find()) {
                width = Integer.parseInt(matcher.group(1));
                height = Integer.parseInt(matcher.group(2));
                fps = Integer.parseInt(matcher.group(3));
                if (width > 0 && height > 0 && fps > 0) {
                    parameter = new VideoSpatialParameter();
                    parameter.width = width;
                    parameter.height = height;
                    parameter.fps = fps;
                }
                HiCloudLog.d(TAG, "capture size:" + width + "x" + height + "@" + fps);
            } else {
                HiCloudLog.w(TAG, "wrong capture setting format, please use string like this: 1280x720@15fps");
            }
        } catch (NumberFormatException exception) {
            HiCloudLog.w(TAG, "wrong capture resolution setting");
        }
        return parameter;
    }

    // Each layer takes 6 ints: width, height, fps, minBitrate, maxBitrate, encoderType.
    public static List<VideoEncodingParameter> parseVideoEncodingLayerParameter(int[] videoEncodingParameters) {
        // Returns an empty list, not null, for null input, for a length that is not a multiple of
        // 6, or for more than one hardware layer.
        List<VideoEncodingParameter> encodingParameters = new ArrayList<>();
        if (videoEncodingParameters != null) {
            if (videoEncodingParameters.length % 6 == 0) {
                int hwCount = 0;
                for (int i = 0; i < videoEncodingParameters.length; i++) {
                    // Offset 5 in each layer is encoderType; if two layers both hold 1, hwCount is
                    // 2 and the whole array is rejected.
                    if (i % 6 == 5 && videoEncodingParameters[i] == 1) {
                        hwCount++;
                    }
                }
                if (hwCount > 1) {
                    HiCloudLog.w(TAG, "wrong encoding para, too many hw encoder setting:" + hwCount);
                    return encodingParameters;
                }
                boolean valid;
                for (int i = 0; i < videoEncodingParameters.length; i += 6) {
                    valid = true;
                    // Only the first five fields must be positive; encoderType is copied
                    // unchecked. A failing layer is skipped and the others are kept, e.g.
                    // {1280,720,15,500000,1100000,1, 640,360,15,0,600000,0} yields one layer,
                    // because the second fails at index 9.
                    for (int j = 0; j < 5; j++) {
                        if (videoEncodingParameters[i + j] <= 0) {
                            valid = false;
                            HiCloudLog.w(TAG, "encoding para error:" + videoEncodingParameters[i + j] + " index:" + (i + j));
                            break;
                        }
                    }
                    if (valid) {
                        VideoEncodingParameter parameter = VideoEncodingParameter.builder();
                        parameter.videoParameter.width = videoEncodingParameters[i];
                        parameter.videoParameter.height = videoEncodingParameters[i + 1];
                        parameter.videoParameter.fps = videoEncodingParameters[i + 2];
                        parameter.minBitrate = videoEncodingParameters[i + 3];
                        parameter.maxBitrate = videoEncodingParameters[i + 4];
                        parameter.encoderType = videoEncodingParameters[i + 5];
                        HiCloudLog.d(TAG, "encoding para " + parameter.videoParameter.width + "x" + parameter.videoParameter.height + "@" + parameter.videoParameter.fps + "(" + parameter.minBitrate + ":" + parameter.maxBitrate + ")-" + parameter.encoderType);
                        encodingParameters.add(parameter);
                    }
                }
            } else {
                HiCloudLog.w(TAG, "wrong encoding para size:" + videoEncodingParameters.length + ", not multiple of 6");
            }
        }
        return encodingParameters;
    }

    /**
     * Visits every declared key with duplicate checking on; setDefault returns false, so the scan
     * never stops early and each key gets a default entry.
     */
    public void load() {
        transverseKey(true, (key -> setDefault(key)));
    }

    /**
     * Lines are joined without separators, which suits JSON since newlines are only whitespace
     * there; closing the reader also closes the given stream.
     */
    public void load(InputStream inputStream) throws IOException, JSONException {
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuilder builder = new StringBuilder();
        while ((line = in.readLine()) != null) {
            builder.append(line);
        }
        in.close();
        parseAndSetDefault(builder.toString());
    }

    /**
     * Attaches only to a key that already has an entry; before load, for example, the callback is
     * ignored. Only the first matching entry receives it.
     */
    public void addConfigurationCallback(String key, @NonNull ChangeCallback callback) {
        synchronized (configurables) {
            for (Configurable configurable : configurables) {
                if (configurable.keyEquals(key)) {
                    configurable.addCallback(callback);
                    break;
                }
            }
        }
    }

    /**
     * Called only from destroyInstance; listener lists are emptied before the entries are dropped.
     */
    private void clear() {
        synchronized (configurables) {
            for (Configurable configurable : configurables) {
                configurable.clear();
            }
            configurables.clear();
        }
    }

    /**
     * Applies each declared key present in the JSON object through setParameter, so the callback
     * is called once per applied key; members that are not declared keys are ignored. If the text
     * is not a JSON object, the callback receives the whole string as key and false.
     */
    public void setParameters(String parameter, SetCallback setCallback) {
        try {
            JSONObject jsonObject = new JSONObject(parameter);
            transverseAndSet(jsonObject, false, setCallback);
        } catch (JSONException exception) {
            HiCloudLog.w(TAG, "setParameter exception:" + exception + ",parameters:" + parameter);
            if (setCallback != null) {
                setCallback.onSetResult(parameter, false);
            }
        }
    }

    /**
     * Updates the first matching entry, otherwise registers a new one, but only if the key is a
     * declared one. Undeclared keys change nothing, and the SetCallback is never called for them.
     */
    public void setParameter(String key, Object value, SetCallback setCallback) {
        HiCloudLog.d(TAG, "setParameter:" + key + "->" + value);
        boolean found = false;
        synchronized (configurables) {
            for (Configurable configurable : configurables) {
                if (configurable.keyEquals(key)) {
                    configurable.setValue(value, setCallback);
                    found = true;
                    break;
                }
            }
            if (!found) {
                // The visitor returns true on the match to stop the reflection scan; duplicate
                // checks are off here. The fresh entry has no listeners, so its status is true and
                // the value is stored unless it is null.
                transverseKey(false, (availableKey) -> {
                    if (availableKey.equals(key)) {
                        Configurable configurable = new Configurable(key);
                        configurable.setValue(value, setCallback);
                        configurables.add(configurable);
                        return true;
                    }
                    return false;
                });
            }
        }
    }

    /**
     * Only a Boolean counts; a missing key, a null value or any other type logs a warning and
     * gives false.
     */
    public boolean getBooleanParameter(String key) {
        Object object = getParameter(key);
        if (object instanceof Boolean) {
            return (boolean) object;
        }
        HiCloudLog.w(TAG, "getBooleanParameter WARNING wrong type!!! use false for " + key);
        return false;
    }

    /**
     * Tells absence apart from a wrong type: a missing key or a null value gives null, while a
     * non-Integer such as a Long or Double gives 0.
     */
    public Integer getNullableIntegerParameter(String key) {
        Object object = getParameter(key);
        if (object instanceof Integer) {
            return (int) object;
        }

        if (object == null) {
            return null;
        }

        HiCloudLog.w(TAG, "getIntegerParameter WARNING wrong type!!! use false for " + key);
        return 0;
    }

    /**
     * Only an Integer is accepted; any other Number such as a Long or Double, or a missing key,
     * yields 0.
     */
    public int getIntegerParameter(String key) {
        Object object = getParameter(key);
        if (object instanceof Integer) {
            return (int) object;
        }
        HiCloudLog.w(TAG, "getIntegerParameter WARNING wrong type!!! use false for " + key);
        return 0;
    }

    /**
     * Requires exactly a Float; any other Number, a Double included, yields 0.
     */
    public float getFloatParameter(String key) {
        Object object = getParameter(key);
        if (object instanceof Float) {
            return (float) object;
        }
        HiCloudLog.w(TAG, "getFloatParameter WARNING wrong type!!! use false for " + key);
        return 0;
    }

    /**
     * A missing key or any non-String value gives null.
     */
    public String getStringParameter(String key) {
        Object object = getParameter(key);
        if (object instanceof String) {
            return (String) object;
        }
        HiCloudLog.w(TAG, "getStringParameter use null for " + key);
        return null;
    }

    /**
     * Only an int[] is accepted, and the stored array itself is returned, so writes through it
     * alter the setting without notifying listeners.
     */
    public int[] getIntegerArrayParameter(String key) {
        Object object = getParameter(key);
        if (object instanceof int[]) {
            return (int[]) object;
        }
        HiCloudLog.w(TAG, "getIntegerArrayParameter WARNING wrong type!!! use null for " + key);
        return null;
    }

    /**
     * The main stream reads v_ccp, otherwise v_scp; with defaults these parse to 1280x720@15 and
     * 1920x1080@15. Null when the value is missing or unparsable.
     */
    public VideoSpatialParameter getCaptureParameters(boolean isMainStream) {
        String key = isMainStream ? "v_ccp" : "v_scp";
        String value = getStringParameter(key);
        if (value == null) {
            return null;
        }
        return parseCaptureParameter(value);
    }

    /**
     * The main stream reads v_cep, otherwise v_sep; the camera default gives one layer of
     * 1280x720@15 with bitrates 500000 to 1100000 and encoderType 1. A missing array gives an
     * empty list.
     */
    public List<VideoEncodingParameter> getEncodingParameters(boolean isMainStream) {
        String key = isMainStream ? "v_cep" : "v_sep";
        int[] value = getIntegerArrayParameter(key);
        return parseVideoEncodingLayerParameter(value);
    }

    /**
     * Returns null both when no entry matches and when the matching entry holds null.
     */
    private Object getParameter(String key) {
        Object object = null;
        synchronized (configurables) {
            for (Configurable configurable : configurables) {
                if (configurable.keyEquals(key)) {
                    object = configurable.getValue();
                    break;
                }
            }
        }
        return object;
    }

    /**
     * With loadDefault, the key first gets a default entry; then any value in the JSON overrides
     * it through setParameter, which updates the first matching entry.
     */
    private void parseItemAndSet(@NonNull JSONObject jsonObject, String key, boolean loadDefault, SetCallback setCallback) {
        if (loadDefault) {
            setDefault(key);
        }
        if (jsonObject.has(key)) {
            try {
                Object object = jsonObject.get(key);
                setParameter(key, object, setCallback);
            } catch (JSONException exception) {
                HiCloudLog.w(TAG, "parseItemAndSet exception:" + exception + ",key:" + key);
            }
        }
    }

    /**
     * Always appends a new entry, even for a key already registered or one not in the switch,
     * which then holds null. Each value goes through setValue on an entry with no listeners, so it
     * is stored directly. Returns false so the visitor in load keeps going.
     */
    private boolean setDefault(String key) {
        Configurable configurable = new Configurable(key);

        switch (key) {
            case "a_ans":
            case "a_agc":
            case "a_aec":
            case "a_efb":
                configurable.setValue(true);
                break;
            case "a_aec2":
            case "a_recv_agc":
                configurable.setValue(false);
                break;
            case "a_mm":
            case "a_ai_ns":
            case "a_cbb":
            case "a_rcs":
            case "a_sub_rcs":
            case "v_x264":
            case "v_camera2":
            case "v_cbb":
            case "v_caf":
            case "v_cfl":
            case "m_ffec":
            case "m_bwe":
            case "m_tmjim":
                configurable.setValue(false);
                break;
            case "n_sr":
            case "n_sa":
                configurable.setValue(true);
                break;
            case "a_rs":
                configurable.setValue(7);
                break;
            case "v_rs":
                configurable.setValue(0);
                break;
            case "v_hw_eim":
                configurable.setValue(true);
                break;
            case "a_pl":
            case "a_sub_pl":
                configurable.setValue(150);
                break;
            case "a_pst":
                configurable.setValue(0);
                break;
            case "a_rsr":
            case "a_sub_rsr":
                configurable.setValue(-1);
                break;
            case "a_el":
                configurable.setValue(2);
                break;
            case "v_hwd":
                configurable.setValue(0);
                break;
            case "v_zoom":
                configurable.setValue(0.0f);
                break;
            case "n_av":
            case "n_as":
            case "n_rs":
            case "n_dns":
            case "n_ash":
            case "n_rsh":
                configurable.setValue("");
                break;
            case "n_type":
                configurable.setValue(1);
                break;
            case "a_aec_l":
                configurable.setValue(-1);
                break;
            case "m_svi":
                configurable.setValue(200);
                break;
            case "m_si":
                configurable.setValue(5000);
                break;
            case "v_ccp":
                // Builds "1280x720@15fps", the format parseCaptureParameter reads.
                configurable.setValue(DEFAULT_CAMERA_WIDTH + "x" + DEFAULT_CAMERA_HEIGHT + "@" + DEFAULT_CAMERA_FRAME_RATE + "fps");
                break;
            case "v_scp":
                configurable.setValue(DEFAULT_SCREEN_WIDTH + "x" + DEFAULT_SCREEN_HEIGHT + "@" + DEFAULT_SCREEN_FRAME_RATE + "fps");
                break;
            case "v_cep":
                // One layer in the six-int layout parseVideoEncodingLayerParameter expects.
                int[] cameraEncodeParameters = {DEFAULT_CAMERA_WIDTH, DEFAULT_CAMERA_HEIGHT, DEFAULT_CAMERA_FRAME_RATE, DEFAULT_CAMERA_MIN_BITRATE, DEFAULT_CAMERA_MAX_BITRATE, DEFAULT_ENCODER_TYPE};
                configurable.setValue(cameraEncodeParameters);
                break;
            case "v_sep":
                int[] screenEncodeParameters = {DEFAULT_SCREEN_WIDTH, DEFAULT_SCREEN_HEIGHT, DEFAULT_SCREEN_FRAME_RATE, DEFAULT_SCREEN_MIN_BITRATE, DEFAULT_SCREEN_MAX_BITRATE, DEFAULT_ENCODER_TYPE};
                configurable.setValue(screenEncodeParameters);
                break;
        }

        synchronized (configurables) {
            configurables.add(configurable);
        }
        return false;
    }

    /**
     * getString throws JSONException if manufacturer or model is missing. Values are applied only
     * when both equal the device's; otherwise the file is ignored without a log.
     */
    private void parseAndSetDefault(String content) throws JSONException {
        JSONObject jsonObject = new JSONObject(content);
        String manufacturer = jsonObject.getString("manufacturer");
        String model = jsonObject.getString("model");
        if (TextUtils.equals(manufacturer, PropertyUtil.getManufacture()) && TextUtils.equals(model, PropertyUtil.getModel())) {
            transverseAndSet(jsonObject, true, null);
        }
    }

    /**
     * The visitor always returns false, so every declared key is visited; loadDefault also turns
     * on duplicate-key checking.
     */
    private void transverseAndSet(@NonNull JSONObject jsonObject, boolean loadDefault, SetCallback setCallback) {
        transverseKey(loadDefault, (key) -> {
            parseItemAndSet(jsonObject, key, loadDefault, setCallback);
            return false;
        });
    }

    /**
     * Scans the declared fields of HiCloudConfigurationKey in reflection order and passes each
     * public static final String value to the visitor, stopping when it returns true. With
     * enableCheck, every later field is compared, and an error is logged for each equal pair. A
     * missing class or an access failure is logged and ends the scan.
     */
    private void transverseKey(boolean enableCheck, KeyVisitor visitor) {
        try {
            Class<?> clazz = Class.forName("com.zalmevik.configuration.HiCloudConfigurationKey");
            Field[] fields = clazz.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                field.setAccessible(true);
                Object keyValue = field.get(null);
                int modifier = field.getModifiers();
                if (keyValue instanceof String && Modifier.isPublic(modifier) && Modifier.isStatic(modifier) && Modifier.isFinal(modifier)) {
                    if (enableCheck) {
                        for (int j = i + 1; j < fields.length; j++) {
                            Field laterField = fields[j];
                            laterField.setAccessible(true);
                            if (keyValue.equals(laterField.get(null))) {
                                HiCloudLog.e(TAG, "duplicated key value:" + keyValue + " for " + field.getName() + "&" + laterField.getName());
                            }
                        }
                    }
                    if (visitor != null && visitor.onKey((String) keyValue)) {
                        break;
                    }
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException exception) {
            HiCloudLog.w(TAG, "loadDefault exception:" + exception);
        }
    }

    /**
     * Return true from onKey to stop the key scan.
     */
    private interface KeyVisitor {
        boolean onKey(String key);
    }
}
