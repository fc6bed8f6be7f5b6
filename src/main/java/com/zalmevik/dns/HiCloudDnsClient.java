/*
 * Connects the native DNS client to the shared configuration. Construction registers this object
 * for four network keys. onCheck then vets each proposed value, and onChanged forwards the new
 * value to native code through setOption with the matching HiDnsOption. The public wrappers call
 * native code only with a non-zero handle and non-null arguments. They log the outcome and
 * otherwise return -1 or null.
 */
package com.zalmevik.dns;

import android.text.TextUtils;

import com.zalmevik.configuration.ChangeCallback;
import com.zalmevik.configuration.HiCloudConfiguration;
import com.zalmevik.configuration.HiCloudConfigurationKey;
import com.zalmevik.hirtc.android.kit.HiCloudLog;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

public class HiCloudDnsClient extends DnsClient implements ChangeCallback {
    private static final String TAG = "HiCloudDnsClient";

    public HiCloudDnsClient() {
        super();
        // Runs after super() has set nativeClient, so any callback that fires afterwards already
        // has a handle to use.
        watchSetting();
    }

    private void watchSetting() {
        HiCloudConfiguration configuration = HiCloudConfiguration.sharedInstance();
        HiCloudLog.d(TAG, "watchSetting");
        configuration.addConfigurationCallback(HiCloudConfigurationKey.KEY_STRING_NET_DNS_EXTRA_DOMAIN_IP_LIST, this);
        configuration.addConfigurationCallback(HiCloudConfigurationKey.KEY_STRING_NET_DNS_SERVER, this);
        configuration.addConfigurationCallback(HiCloudConfigurationKey.KEY_STRING_NET_HTTP_DNS_SERVER, this);
        configuration.addConfigurationCallback(HiCloudConfigurationKey.KEY_STRING_NET_DNS_LOG_PATH, this);
    }

    public int setOption(HiDnsOption optionIdx, String value) {
        int ret = -1;
        if (0 != nativeClient && optionIdx != null && value != null) {
            // The enum's ordinal is what reaches native code, so reordering the HiDnsOption
            // constants changes which option each call sets.
            ret = setOption(nativeClient, optionIdx.ordinal(), value);
        }
        HiCloudLog.d(TAG, "setOption:" + optionIdx + "->" + value + ",ret:" + ret);
        return ret;
    }

    public String resolveHost(String domain, int qType) {
        String ip = null;
        if (0 != nativeClient && domain != null) {
            // Returns whatever the native query yields. A null result also covers a zero handle or
            // a null domain, and both cases are logged the same way.
            ip = query(nativeClient, domain, qType);
        }
        HiCloudLog.d(TAG, "resolveHost:" + domain + ",flag:" + qType + ",ip:" + ip);
        return ip;
    }

    public int setCache(String domain, String ip, int expiredTime) {
        int ret = -1;
        if (0 != nativeClient && domain != null && ip != null) {
            ret = setCache(nativeClient, domain, ip, expiredTime);
        }
        // The log treats expiredTime as seconds.
        HiCloudLog.d(TAG, "setCache:" + domain + "->" + ip + ",expiredTimeSeconds:" + expiredTime + ",ret:" + ret);
        return ret;
    }

    public int clearCache() {
        int ret = -1;
        if (0 != nativeClient) {
            ret = clearCache(nativeClient);
        }
        HiCloudLog.d(TAG, "clearCache ret:" + ret);
        return ret;
    }

    @Override
    public boolean onCheck(String key, Object value) {
        // Starts as true, so the HTTP DNS server key and any key without a case below pass
        // unchecked.
        boolean result = true;
        switch (key) {
            case HiCloudConfigurationKey.KEY_STRING_NET_DNS_EXTRA_DOMAIN_IP_LIST: {
                String extraList = (String) value;
                // TextUtils.isEmpty is true for both null and "", so an absent or empty list
                // passes without parsing.
                if (!TextUtils.isEmpty(extraList)) {
                    try {
                        new JSONArray(extraList);
                    } catch (JSONException e) {
                        result = false;
                    }
                }
                break;
            }
            case HiCloudConfigurationKey.KEY_STRING_NET_DNS_SERVER: {
                // Non-string values are rejected before the cast. A null value gets past this test
                // and is then accepted as empty.
                if (value != null && !(value instanceof String)) {
                    result = false;
                    break;
                }
                String servers = (String) value;
                if (!TextUtils.isEmpty(servers)) {
                    try {
                        JSONArray array = new JSONArray(servers);
                        for (int i = 0; i < array.length(); ++i) {
                            if (!(array.get(i) instanceof String) || !isIpV4Address((String) array.get(i))) {
                                result = false;
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        // not a JSON array: accept a single ipv4 address
                        result = isIpV4Address(servers);
                    }
                }
                break;
            }
            case HiCloudConfigurationKey.KEY_STRING_NET_HTTP_DNS_SERVER:
                break;
            case HiCloudConfigurationKey.KEY_STRING_NET_DNS_LOG_PATH: {
                // A null path makes the File constructor throw, and the catch below turns that
                // into false.
                String path = (String) value;
                try {
                    File f = new File(path);
                    if (!f.exists()) {
                        // A missing path passes only if mkdirs creates it, parent directories
                        // included.
                        result = f.mkdirs();
                    } else {
                        if (!f.isDirectory()) {
                            result = false;
                            // This break leaves the switch, so a path that is not a directory gets
                            // no writability check.
                            break;
                        } else {
                            result = f.canWrite();
                        }
                    }
                } catch (Exception e) {
                    result = false;
                    HiCloudLog.w(TAG, "KEY_STRING_NET_DNS_LOG_PATH:" + e);
                }
                break;
            }
        }
        return result;
    }

    @Override
    public void onChanged(String key, Object last, Object value) {
        HiCloudLog.d(TAG, "onChanged:" + key + " " + last + "->" + value);
        switch (key) {
            case HiCloudConfigurationKey.KEY_STRING_NET_DNS_EXTRA_DOMAIN_IP_LIST: {
                // A null value makes setOption return -1 and skip the native call. The result is
                // logged, not returned.
                setOption(HiDnsOption.DNS_OPT_IPDOMAIN_LIST, (String) value);
                break;
            }
            case HiCloudConfigurationKey.KEY_STRING_NET_DNS_SERVER: {
                setOption(HiDnsOption.DNS_OPT_NAME_SERVER, (String) value);
                break;
            }
            case HiCloudConfigurationKey.KEY_STRING_NET_HTTP_DNS_SERVER: {
                setOption(HiDnsOption.DNS_OPT_JHK_HTTPDNS_SERVER, (String) value);
                break;
            }
            case HiCloudConfigurationKey.KEY_STRING_NET_DNS_LOG_PATH: {
                setOption(HiDnsOption.DNS_OPT_LOG_PATH, (String) value);
                break;
            }
            default:
                break;
        }
    }
}
