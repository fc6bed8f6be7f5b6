/*
 * Receives scan events for a BaseBleSearch and writes into its fields. Matching devices are added
 * to host.devices, the progress bar is hidden once the list has entries, and the adapter is
 * refreshed. When a scan stops with results the tip view is shown; cancelling hides it.
 */
package com.example.mylibrary;

import android.view.View;

import com.inuker.bluetooth.library.beacon.Beacon;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.BluetoothLog;

final class BaseBleSearchCallback implements SearchResponse {
    private BaseBleSearch host;

    BaseBleSearchCallback(BaseBleSearch baseBleSearch) {
        host = baseBleSearch;
    }

    @Override
    public final void onSearchStarted() {

    }

    @Override
    public final void onDeviceFounded(SearchResult device) {
        // Every result is logged with its parsed beacon data, before the name filter runs.
        Beacon beacon = new Beacon(device.scanRecord);
        BluetoothLog.v(String.format("beacon for %s\n%s", device.getAddress(), beacon.toString()));
        // Same test as isJgDevice. A name that contains a marker but equals the one excluded name
        // returns early without touching the adapter.
        if ((device.getName().contains("JG") || device.getName().contains("XY")) && device.getName().equals("JGGSM-01") == false) {
            // A repeated report of an equal result is not added twice, but the adapter is still
            // refreshed.
            if (!host.devices.contains(device)) {
                host.devices.add(device);
            }
            if (null != host.progressBar) {
                if (host.devices.size() > 0) {
                    //有数据，去掉进度条
                    host.progressBar.setVisibility(View.GONE);
                }
            }
        } else {
            return;
        }
        // deviceAdapter is used without a null check, so it must be set before the first matching
        // device is found.
        host.deviceAdapter.setDataList(host.devices);
        host.deviceAdapter.notifyDataSetChanged();
    }


    @Override
    public final void onSearchStopped() {
        //关闭扫描后判断是否有设备
        if (null != host.devices && host.devices.size() > 0) {
            host.tipView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public final void onSearchCanceled() {
        //不管搜到没搜到，都要关闭提示
        host.tipView.setVisibility(View.GONE);
    }


}
