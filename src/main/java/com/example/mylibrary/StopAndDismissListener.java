/*
 * Dialog button handler that resets the search through BaseBleSearch.resetSearch before dismissing
 * the dialog it was clicked in.
 */
package com.example.mylibrary;

import android.content.DialogInterface;

final class StopAndDismissListener implements DialogInterface.OnClickListener {
    private BaseBleSearch search;

    StopAndDismissListener(BaseBleSearch baseBleSearch) {
        this.search = baseBleSearch;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.search.resetSearch();
        dialogInterface.dismiss();
    }
}
