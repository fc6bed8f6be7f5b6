/*
 * Restarts the device search when the tip text is tapped: hides the tip and progress bar, stops
 * any scan, disconnects the last chosen device and starts a new search.
 */
package com.example.mylibrary;

import android.text.TextUtils;
import android.view.View;

import com.example.mylibrary.util.ClientManager;

final class RetryClickListener implements View.OnClickListener {
    private SearchDialogConvertListener converter;

    RetryClickListener(SearchDialogConvertListener searchDialogConvertListener) {
        this.converter = searchDialogConvertListener;
    }

    @Override
    public final void onClick(View view) {
        this.converter.search.tipView.setVisibility(View.GONE);
        this.converter.search.progressBar.setVisibility(View.GONE);
        ClientManager.getClient().stopSearch();
        // Skipped when no mac is stored, since there is no device to disconnect.
        if (!TextUtils.isEmpty(this.converter.search.mac)) {
            ClientManager.getClient().disconnect(this.converter.search.mac);
        }
        this.converter.search.startSearch(this.converter.context);
    }
}
