/*
 * Binds the device-search dialog's views into BaseBleSearch each time the dialog builds them, so
 * the search can update the progress bar, tip text and list. It wires the three user actions:
 * tapping a device connects to it, tapping the tip retries the search, and cancel resets the
 * search and closes the dialog.
 */
package com.example.mylibrary;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.mylibrary.adapter.DeviceListAdapter;
import com.example.mylibrary.widget.nicedialog.BaseNiceDialog;
import com.example.mylibrary.widget.nicedialog.ViewConvertListener;
import com.example.mylibrary.widget.nicedialog.ViewHolder;

final class SearchDialogConvertListener extends ViewConvertListener {
    /**
     * Package-visible so the click listeners can reach the search state and context through this
     * object.
     */
    final BaseBleSearch search;
    final Context context;

    SearchDialogConvertListener(BaseBleSearch search, Context context) {
        this.search = search;
        this.context = context;
    }

    @Override
    protected final void convertView(ViewHolder viewHolder, final BaseNiceDialog baseDialog) {
        this.search.progressBar = (ProgressBar) viewHolder.getView(R.id.id_progress_bar);
        this.search.tipView = (TextView) viewHolder.getView(R.id.id_dialog_sc);
        this.search.deviceListView = (ListView) viewHolder.getView(R.id.id_dialog_list);
        // The adapter outlives the dialog, so it is created, and the progress bar shown, only the
        // first time; later dialogs list the devices already found.
        if (this.search.deviceAdapter == null) {
            this.search.progressBar.setVisibility(View.VISIBLE);
            this.search.deviceAdapter = new DeviceListAdapter(this.context);
        }
        this.search.deviceListView.setAdapter(this.search.deviceAdapter);
        this.search.deviceListView.setOnItemClickListener(new DeviceClickListener(this, baseDialog));
        this.search.tipView.setOnClickListener(new RetryClickListener(this));

        viewHolder.setOnClickListener(R.id.id_dialog_cancel, new CancelClickListener(this, baseDialog));
    }
}
