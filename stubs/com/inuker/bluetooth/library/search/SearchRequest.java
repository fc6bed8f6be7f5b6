/*
 * BluetoothKit stand-in (com.inuker.bluetooth.library is not served by any package registry): a
 * device search as a list of timed passes, run one after another: BLE scans and classic discovery.
 */
package com.inuker.bluetooth.library.search;

import java.util.ArrayList;
import java.util.List;

public class SearchRequest {
    final List<Pass> passes;

    private SearchRequest(List<Pass> passes) {
        this.passes = passes;
    }

    static final class Pass {
        final boolean ble;
        final int duration;

        Pass(boolean ble, int duration) {
            this.ble = ble;
            this.duration = duration;
        }
    }

    public static class Builder {
        private final List<Pass> passes = new ArrayList<>();

        public Builder searchBluetoothLeDevice(int duration) {
            return searchBluetoothLeDevice(duration, 1);
        }

        public Builder searchBluetoothLeDevice(int duration, int times) {
            for (int i = 0; i < times; i++) {
                passes.add(new Pass(true, duration));
            }
            return this;
        }

        public Builder searchBluetoothClassicDevice(int duration) {
            passes.add(new Pass(false, duration));
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(new ArrayList<>(passes));
        }
    }
}
