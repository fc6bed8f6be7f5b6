/*
 * Mutable record of one user's stream: user id, nickname, device type, whether it is local, the
 * stream parameters and the subscriptions as string pairs. Defaults are empty strings, device type
 * -1 and not local. The two lists are created once and returned directly, so callers see and
 * change the live contents, and nothing is synchronized.
 */
package com.zalmevik.hirtc.android.kit;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

class HiCloudStreamInfo {

    private String userId = "";
    private String nickName = "";
    private int deviceType = -1;
    private boolean local = false;
    /**
     * Returned as is by getParameters; removeParameters drops the first element that is equal to
     * the argument.
     */
    private final List<HiCloudStreamParameters> parameters = new ArrayList<>();
    /**
     * Cleared only by clearSubscriptions; the same pair added twice is kept twice.
     */
    private final List<Pair<String, String>> subscriptions = new ArrayList<>();

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserId() {
        return userId;
    }
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void addParameters(HiCloudStreamParameters parameter) {
		this.parameters.add(parameter);
    }

    public void removeParameters(HiCloudStreamParameters parameter) {
		this.parameters.remove(parameter);
    }

    public List<HiCloudStreamParameters> getParameters() {
        return parameters;
    }
	
	public void addSubscription(Pair<String, String> subscription) {
		this.subscriptions.add(subscription);
	}
	
	public List<Pair<String, String>> getSubscriptions() {
		return subscriptions;
	}
	
	public void clearSubscriptions() {
		subscriptions.clear();
	}
}
