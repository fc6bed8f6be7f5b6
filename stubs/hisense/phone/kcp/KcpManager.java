/*
 * Stand-in for the KCP tunnel client (hisense.phone.kcp), which is not available. It keeps the
 * tunnel settings the maintenance screen edits, in the app's preferences; no tunnel process is run,
 * so killKcp has nothing to end.
 */
package hisense.phone.kcp;

import android.content.Context;
import android.content.SharedPreferences;

import com.serenegiant.utils.ContextUtil;

public class KcpManager {
    private static final String PREFS = "kcp.settings";
    private static KcpManager sInstance;

    public static synchronized KcpManager getInstance() {
        if (sInstance == null) {
            sInstance = new KcpManager();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return ContextUtil.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String get(String key, String def) {
        return prefs().getString(key, def);
    }

    private void set(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public String getRemoteServerIp() {
        return get("remote_ip", "");
    }

    public void setRemoteServerIp(String ip) {
        set("remote_ip", ip);
    }

    public String getRemoteServerPort() {
        return get("remote_port", "");
    }

    public void setRemoteServerPort(String port) {
        set("remote_port", port);
    }

    public String getLocalServerPort() {
        return get("local_port", "");
    }

    public void setLocalServerPort(String port) {
        set("local_port", port);
    }

    public String getServerMode() {
        return get("mode", "");
    }

    public void setServerMode(String mode) {
        set("mode", mode);
    }

    public String getSndWnd() {
        return get("snd_wnd", "");
    }

    public void setSndWnd(String wnd) {
        set("snd_wnd", wnd);
    }

    public String getRcvWnd() {
        return get("rcv_wnd", "");
    }

    public void setRcvWnd(String wnd) {
        set("rcv_wnd", wnd);
    }

    public void killKcp() {
    }
}
