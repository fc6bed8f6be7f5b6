/*
 * Cancel button of the device-search dialog: hides the progress bar, resets the search through
 * BaseBleSearch.resetSearch and closes the dialog, leaving the device adapter in place for the
 * next time it opens.
 */
package com.example.mylibrary;

import android.view.View;

import com.example.mylibrary.widget.nicedialog.BaseNiceDialog;

final class CancelClickListener implements View.OnClickListener {
    private SearchDialogConvertListener converter;
    private BaseNiceDialog dialog;

    CancelClickListener(SearchDialogConvertListener searchDialogConvertListener, BaseNiceDialog baseDialog) {
        this.converter = searchDialogConvertListener;
        this.dialog = baseDialog;
    }

    @Override
    public final void onClick(View view) {
        this.converter.search.progressBar.setVisibility(View.GONE);
        this.converter.search.resetSearch();
        this.dialog.dismiss();
    }
}
