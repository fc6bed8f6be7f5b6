/*
 * Builds dialogs that show above other apps from any Context: a choice list, a yes/no prompt, an
 * exit prompt, a face compare view, a car plate view, a notice that closes itself and a plain OK
 * dialog. Most methods create a themed HmctAlertDialog, while createAlertDlg uses the platform
 * AlertDialog. Buttons are wired to an OnDialogCallBackListener, and the window is then set to
 * full width, content height, bottom or top gravity and an overlay type so it can appear outside
 * an activity. Most methods show the dialog themselves. createAlertDlg returns it unshown, and the
 * compare and car dialogs return the shown dialog so callers can update or dismiss it.
 */
package com.bradalor.hailianphone.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bradalor.hailianphone.R;
import com.bradalor.hmcttheme5.HmctAlertDialog;

import java.io.File;

public class DialogUtil {
    private static final String TAG = "DialogUtil";

    /**
     * Single-choice list with only a cancel button. A checked index of -1 means nothing starts
     * selected, and each tap on an item reports its index through onCallBack. The listener must be
     * non-null, because neither click handler checks it.
     */
    public static void showFaceDlg(Context context, String[] items, final OnDialogCallBackListener onDialogCallBack) {
        HmctAlertDialog.Builder dialog = new HmctAlertDialog.Builder(context, R.style.DialogTheme);
        // Not cancelable, so back or an outside touch won't close it, and only the buttons and the
        // listener's code can.
        dialog.setCancelable(false);
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDialogCallBack.onCallBackCancel(dialog, which);
            }
        });
        dialog.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDialogCallBack.onCallBack(dialog, which);
            }
        });
        HmctAlertDialog alertDialog = dialog.create();
        Window window = alertDialog.getWindow();
        // This setType is overwritten when setAttributes applies lp.type below. lp.type is
        // TYPE_APPLICATION_OVERLAY from API 26 and TYPE_PHONE before that, and both need the
        // overlay permission.
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        window.setGravity(Gravity.BOTTOM|Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full screen width with the height fitted to the content, anchored to the bottom edge by
        // the gravity above.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            lp.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        window.setAttributes(lp);
        alertDialog.show();
    }

    /**
     * Yes/no prompt. Unlike showFaceDlg and showExitAlertDlg it accepts a null listener, and
     * clicks then reach no callback.
     */
    public static void showAlertDlg(Context context, String message, final OnDialogCallBackListener onDialogCallBack) {
        HmctAlertDialog.Builder dialog = new HmctAlertDialog.Builder(context, R.style.DialogTheme);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.dialog_y, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onDialogCallBack != null) {
                    onDialogCallBack.onCallBack(dialog, which);
                }
            }
        });
        dialog.setNegativeButton(R.string.dialog_n, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onDialogCallBack != null) {
                    onDialogCallBack.onCallBackCancel(dialog, which);
                }
            }
        });
        HmctAlertDialog alertDialog = dialog.create();
        Window window = alertDialog.getWindow();
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        window.setGravity(Gravity.BOTTOM|Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            lp.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        window.setAttributes(lp);
        alertDialog.show();
    }

    /**
     * Same layout as the yes/no prompt with exit wording on the buttons. The listener is called
     * without a null check, so it must be supplied.
     */
    public static void showExitAlertDlg(Context context, String message, final OnDialogCallBackListener onDialogCallBack) {
        HmctAlertDialog.Builder dialog = new HmctAlertDialog.Builder(context, R.style.DialogTheme);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.dialog_exit_y, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDialogCallBack.onCallBack(dialog, which);
            }
        });
        dialog.setNegativeButton(R.string.dialog_exit_n, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDialogCallBack.onCallBackCancel(dialog, which);
            }
        });
        HmctAlertDialog alertDialog = dialog.create();
        Window window = alertDialog.getWindow();
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        window.setGravity(Gravity.BOTTOM|Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            lp.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        window.setAttributes(lp);
        alertDialog.show();
    }

    /**
     * Fills the caller's compare layout (similarity, name and id text plus two images) before
     * creating the dialog, then shows it near the top and lets back close it. view must contain
     * every face_* id read here, or findViewById returns null and setText fails.
     */
    public static HmctAlertDialog showCompareDlg(Context context, View view, String similar, String name, String id, String url, String path) {
        HmctAlertDialog.Builder dialog = new HmctAlertDialog.Builder(context, R.style.DialogTheme);
        dialog.setCancelable(true);
        dialog.setView(view);
        TextView similarTv = (TextView) view.findViewById(R.id.face_similar);
        similarTv.setText(similar);
        TextView nameTv = (TextView) view.findViewById(R.id.face_name);
        nameTv.setText(name);
        TextView idTv = (TextView) view.findViewById(R.id.face_black_id);
        idTv.setText(id);
        ImageView blackIv = (ImageView) view.findViewById(R.id.face_black_people);
        // url and path are local file paths. person_off shows while each image loads, and
        // DiskCacheStrategy.NONE writes nothing to Glide's disk cache, so each load reads the file
        // again.
        Glide.with(context)
             .load(new File(url))
                .placeholder(R.drawable.person_off)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(blackIv);
        ImageView sourceIv = (ImageView) view.findViewById(R.id.face_scan_people);
        Glide.with(context)
             .load(new File(path))
                .placeholder(R.drawable.person_off)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(sourceIv);
        HmctAlertDialog alertDialog = dialog.create();
        Window window = alertDialog.getWindow();
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        window.setGravity(Gravity.TOP|Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            lp.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        window.setAttributes(lp);
        // The dialog is returned after it is shown so the caller can refresh it with
        // updateCompareDialog or dismiss it.
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Refreshes an already built compare view in place, using the same ids as showCompareDlg. It
     * also skips Glide's memory cache, so a new image written to an unchanged path is read from
     * disk and not served from memory.
     */
    public static void updateCompareDialog(Context context, View view,String similar, String name, String id, String url,String path) {
        TextView similarTv = (TextView) view.findViewById(R.id.face_similar);
        similarTv.setText(similar);
        TextView nameTv = (TextView) view.findViewById(R.id.face_name);
        nameTv.setText(name);
        TextView idTv = (TextView) view.findViewById(R.id.face_black_id);
        idTv.setText(id);
        ImageView blackIv = (ImageView) view.findViewById(R.id.face_black_people);
        Glide.with(context)
             .load(new File(url))
                .placeholder(R.drawable.person_off)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(blackIv);
        ImageView sourceIv = (ImageView) view.findViewById(R.id.face_scan_people);
        Glide.with(context)
             .load(new File(path))
                .placeholder(R.drawable.person_off)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(sourceIv);
     }
    /**
     * Works like showCompareDlg but only fills the plate number and type fields, so view must
     * contain face_car_num and face_car_type.
     */
    public static HmctAlertDialog showCarDlg(Context context, View view, String num, String type) {
        HmctAlertDialog.Builder dialog = new HmctAlertDialog.Builder(context, R.style.DialogTheme);
        dialog.setCancelable(true);
        dialog.setView(view);
        TextView numTv = (TextView) view.findViewById(R.id.face_car_num);
        numTv.setText(num);
        TextView typeTv = (TextView) view.findViewById(R.id.face_car_type);
        typeTv.setText(type);
        HmctAlertDialog alertDialog = dialog.create();
        Window window = alertDialog.getWindow();
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        window.setGravity(Gravity.TOP | Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            lp.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        window.setAttributes(lp);
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Short notice that closes itself: it is shown cancelable at the bottom and dismissed 1000 ms
     * later. new Handler() binds to the calling thread's Looper, so this must run on a thread that
     * has one, normally the main thread.
     */
    public static void showAlertDlg(Context context, String message){
        HmctAlertDialog.Builder dialog = new HmctAlertDialog.Builder(context, R.style.DialogTheme);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        // Declared final so the delayed Runnable below can reach it.
        final HmctAlertDialog alertDialog = dialog.create();
        Window window = alertDialog.getWindow();
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            lp.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        window.setAttributes(lp);
        alertDialog.show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                alertDialog.dismiss();
            }
        }, 1000);
    }

    /**
     * Builds a platform AlertDialog with a title, a message and one OK button that reports to
     * listener, and the caller must call show(). Back closes it with no callback, and listener
     * must be non-null by the time OK is pressed.
     */
    public static AlertDialog createAlertDlg(Context context, String title, String message, final OnDialogCallBackListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCallBack(dialog, which);
            }
        });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            lp.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        window.setAttributes(lp);
        return dialog;
    }

    /**
     * Receives button clicks: onCallBack for the positive button or a list item, and
     * onCallBackCancel for the negative button. which is the button constant or the item index.
     */
    public interface OnDialogCallBackListener {
        void onCallBack(DialogInterface dialog, int which);

        void onCallBackCancel(DialogInterface dialog, int which);
    }
}
