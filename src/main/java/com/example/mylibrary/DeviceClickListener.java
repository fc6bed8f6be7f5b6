/*
 * Handles a tap on a found device: stores it as the current device, connects, watches its
 * connection state, stops scanning and closes the dialog. mDevice and mac are set before connect
 * because ConnectResultHandler and ConnectStatusListener read them when results arrive.
 */
package com.example.mylibrary;

import android.view.View;
import android.widget.AdapterView;

import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.widget.nicedialog.BaseNiceDialog;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.search.SearchResult;

final class DeviceClickListener implements AdapterView.OnItemClickListener {
    /**
     * Package-visible so ConnectResultHandler can reach the search state and context through it.
     */
    final SearchDialogConvertListener converter;
    private BaseNiceDialog dialog;

    DeviceClickListener(SearchDialogConvertListener searchDialogConvertListener, BaseNiceDialog baseDialog) {
        this.converter = searchDialogConvertListener;
        this.dialog = baseDialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.converter.search.mDevice = (SearchResult) this.converter.search.deviceAdapter.getItem(position);
        // One retry each, and 20-second limits for connecting and for service discovery.
        BleConnectOptions options = new BleConnectOptions.Builder().setConnectRetry(1).setConnectTimeout(20000).setServiceDiscoverRetry(1).setServiceDiscoverTimeout(20000).build();
        this.converter.search.mac = this.converter.search.mDevice.getAddress();
        ClientManager.getClient().connect(this.converter.search.mac, options, new ConnectResultHandler(this));
        ClientManager.getClient().registerConnectStatusListener(this.converter.search.mac, this.converter.search.mBleConnectStatusListener);
        ClientManager.getClient().stopSearch();
        this.dialog.dismiss();
    }
}
