/*
 * BluetoothKit stand-in (com.inuker.bluetooth.library is not served by any package registry):
 * events of a device search, delivered on the main thread.
 */
package com.inuker.bluetooth.library.search.response;

import com.inuker.bluetooth.library.search.SearchResult;

public interface SearchResponse {

    void onSearchStarted();

    void onDeviceFounded(SearchResult device);

    void onSearchStopped();

    void onSearchCanceled();
}
