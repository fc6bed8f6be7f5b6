/*
 * Shows a toast with a custom layout, configured through a fluent builder. with creates the
 * instance, whose constructor inflates toast_layout and hides the action text and divider.
 * duration, toastText and showProgress then record settings, and show applies the progress bar
 * visibility and duration before displaying. The static showToast helpers chain these calls in one
 * line, and show and cancel print any exception instead of throwing it.
 */
package com.bradalor.hmcttheme5;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class HmctToast extends Toast {
    private Context mContext;

    private TextView mToastText;
    private TextView mActionText;
    private ProgressBar mProgressBar;

    private View mLine;
    private int mDuration = 0;
    private boolean mIsShowProgress = false;

    public HmctToast(Context context) {
        super(context);

        if (mToastText != null) return;

        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_layout, null);
        layout.setClickable(true);

        mToastText = (TextView) layout.findViewById(R.id.toast_text);

        mActionText = (TextView) layout.findViewById(R.id.action_text);
        mActionText.setVisibility(View.GONE);

        mLine = layout.findViewById(R.id.line);
        mLine.setVisibility(View.GONE);

        // The bar takes HmctProgressBarStyle from toast_layout.
        mProgressBar = (ProgressBar)layout.findViewById(R.id.toast_loading);

        // The inflated layout replaces Toast's default view, so the text views found above are the
        // ones that appear.
        setView(layout);
    }

    public static HmctToast with(Context context) {
        HmctToast toast = new HmctToast(context);

        return toast;
    }

    public HmctToast duration(int duration) {
        mDuration = duration;
        return this;
    }

    /**
     * Text is written straight into the view, so this can be called any time before show; a later
     * call replaces the earlier text.
     */
    public HmctToast toastText(String toastText) {
        mToastText.setText(toastText);
        return this;
    }

    public HmctToast toastText(int toastTextRes) {
        mToastText.setText(toastTextRes);
        return this;
    }

    /**
     * Only stored here; the bar's visibility is set from this flag in show.
     */
    public HmctToast showProgress(boolean showProgress) {
        mIsShowProgress = showProgress;
        return this;
    }

    @Override
    public void cancel() {
        try {
            super.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        try {
            if (mIsShowProgress) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
            // Any non-zero duration becomes 1, Toast.LENGTH_LONG, and 0 stays Toast.LENGTH_SHORT;
            // for example duration(3000) still gives the long toast.
            setDuration(mDuration!=0?1 : 0);
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each helper builds a new toast, so repeated calls show separate toasts rather than updating
     * one.
     */
    public static void showToast(Context ctx, String txt) {
        HmctToast.with(ctx).toastText(txt).show();
    }

    public static void showToast(Context ctx, String txt, int dur) {
        HmctToast.with(ctx).toastText(txt).duration(dur).show();
    }

    public static void showToast(Context ctx, int txtId) {
        HmctToast.with(ctx).toastText(txtId).show();
    }

    public static void showToast(Context ctx, int txtId, int dur) {
        HmctToast.with(ctx).toastText(txtId).duration(dur).show();
    }
}
