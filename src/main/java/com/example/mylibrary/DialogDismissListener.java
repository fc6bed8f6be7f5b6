/*
 * Dialog button handler that only dismisses the dialog; unlike StopAndDismissListener it leaves
 * the search state as it is.
 */
package com.example.mylibrary;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    private BaseBleSearch search;

    DialogDismissListener(BaseBleSearch baseBleSearch) {
        this.search = baseBleSearch;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
