/*
 * BluetoothKit stand-in (com.inuker.bluetooth.library is not served by any package registry): runs
 * the passes of one SearchRequest on the Bluetooth adapter (BLE scanner, classic discovery) and
 * reports every device found, then the end of the search or its cancelling.
 */
package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.BluetoothContext;
import com.inuker.bluetooth.library.search.response.SearchResponse;

public final class BluetoothSearcher {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SearchRequest request;
    private final SearchResponse response;
    private int next;
    private boolean running;
    private BluetoothLeScanner scanner;
    private BroadcastReceiver discoveryReceiver;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            found(new SearchResult(result.getDevice(), result.getRssi(),
                    result.getScanRecord() == null ? null : result.getScanRecord().getBytes()));
        }
    };

    private final Runnable endPass = new Runnable() {
        @Override
        public void run() {
            stopPass();
            startPass();
        }
    };

    public BluetoothSearcher(SearchRequest request, SearchResponse response) {
        this.request = request;
        this.response = response;
    }

    public void start() {
        running = true;
        response.onSearchStarted();
        startPass();
    }

    /**
     * Ends the search early; onSearchCanceled follows.
     */
    public void cancel() {
        if (!running) {
            return;
        }
        handler.removeCallbacks(endPass);
        stopPass();
        running = false;
        response.onSearchCanceled();
    }

    private void startPass() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (next >= request.passes.size() || adapter == null || !adapter.isEnabled()) {
            running = false;
            response.onSearchStopped();
            return;
        }
        SearchRequest.Pass pass = request.passes.get(next++);
        if (pass.ble) {
            scanner = adapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.startScan(scanCallback);
            }
        } else {
            discoveryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        found(new SearchResult(device, intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE), null));
                    }
                }
            };
            BluetoothContext.registerReceiver(discoveryReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            adapter.startDiscovery();
        }
        handler.postDelayed(endPass, pass.duration);
    }

    private void stopPass() {
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
        if (discoveryReceiver != null) {
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            BluetoothContext.get().unregisterReceiver(discoveryReceiver);
            discoveryReceiver = null;
        }
    }

    private void found(final SearchResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (running) {
                    response.onDeviceFounded(result);
                }
            }
        });
    }
}
