/*
 * Stand-in for MNProgressHUD (not served): one process-wide progress dialog, a spinner with a
 * message. By default the user can't dismiss it; an MDialogConfig may allow it.
 */
package com.maning.mndialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.maning.mndialoglibrary.config.MDialogConfig;

public class MProgressDialog {
    private static Dialog dialog;

    public static void showProgress(Context context, String message) {
        showProgress(context, message, new MDialogConfig.Builder().build());
    }

    /** Replaces a dialog already showing. */
    public static void showProgress(Context context, String message, MDialogConfig config) {
        dismissProgress();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        content.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setGravity(Gravity.CENTER);
        content.addView(text);
        Dialog d = new Dialog(context);
        d.setContentView(content);
        d.setCancelable(config.cancelable);
        d.setCanceledOnTouchOutside(config.canceledOnTouchOutside);
        try {
            d.show();
            dialog = d;
        } catch (WindowManager.BadTokenException e) {
            // The context has no window to show a dialog in: nothing is shown.
        }
    }

    public static void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // Its window is gone already.
                }
            }
            dialog = null;
        }
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
