package com.bradalor.hmcttheme5;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;

/**
 * Progress dialog in spinner (default) or horizontal style. Values set before onCreate are kept in
 * fields and replayed once the views exist; in spinner style mProgress is never assigned, so those
 * fields stay the only store.
 */
public class HmctProgressDialog extends HmctAlertDialog {

    private ProgressBar mProgress;
    private TextView mMessageView;

    private int mProgressStyle = STYLE_SPINNER;
    private TextView mProgressNumber;
    private String mProgressNumberFormat;
    private TextView mProgressPercent;
    private NumberFormat mProgressPercentFormat;

    private int mMax;
    private int mProgressVal;
    private int mSecondaryProgressVal;
    private int mIncrementBy;
    private int mIncrementSecondaryBy;
    private Drawable mProgressDrawable;
    private Drawable mIndeterminateDrawable;
    private CharSequence mMessage;
    private boolean mIndeterminate;

    private boolean mHasStarted;
    private Handler mViewUpdateHandler;

    public static final int STYLE_HORIZONTAL = 1;
    public static final int STYLE_SPINNER = 0;

    // Title of this dialog; when empty, the title dividers are hidden.
    private CharSequence mTitle = "";

    /**
     * Title dividers, hidden when there is no title.
     */
    private View mTitleDivider;
    private View mTitleDivider1;

    /**
     * Creates a ProgressDialog with a circular, spinning progress bar. This is
     * the default.
     */
    public HmctProgressDialog(Context context) {
        super(context);
        initFormats();
    }

    /**
     * Creates a ProgressDialog with a circular, spinning progress bar. This is
     * the default.
     *
     * @param context
     * @param theme   the resource ID of the theme against which to inflate this
     *                dialog
     */
    public HmctProgressDialog(Context context, int theme) {
        super(context, theme);
        initFormats();
    }

    private void initFormats() {
        // The digits are field widths, not argument positions: progress 30 of 100 gives "30/100",
        // but 3 of 5 gives "3/ 5".
        mProgressNumberFormat = "%1d/%2d";
        // Formats the ratio progress/max with no fraction digits, e.g. 30 of 100 gives 0.3 and
        // shows as 30% in the locale's style.
        mProgressPercentFormat = NumberFormat.getPercentInstance();
        mProgressPercentFormat.setMaximumFractionDigits(0);
        // onCreate resets this to false for spinner style only.
        setListStyle(true);
    }

    /**
     * Creates and shows a ProgressDialog.
     * @param context the parent context
     * @param title   the title text for the dialog's window
     * @param message the text to display in the dialog
     * @return the HmctProgressDialog instance
     */
    public static HmctProgressDialog show(Context context, CharSequence title,
                                          CharSequence message) {

        return show(context, title, message, false);
    }

    /**
     * Creates and shows a ProgressDialog.
     * @param context       the parent context
     * @param title         the title text for the dialog's window
     * @param message       the text to display in the dialog
     * @param indeterminate whether the dialog is indeterminate or not
     * @return the HmctProgressDialog instance
     */
    public static HmctProgressDialog show(Context context, CharSequence title,
                                          CharSequence message, boolean indeterminate) {

        return show(context, title, message, indeterminate, false, null);
    }

    /**
     * Creates and shows a ProgressDialog.
     * @param context       the parent context
     * @param title         the title text for the dialog's window
     * @param message       the text to display in the dialog
     * @param indeterminate whether the dialog is indeterminate or not
     * @param cancelable    whether the dialog is cancelable or not
     * @return the HmctProgressDialog instance
     */
    public static HmctProgressDialog show(Context context, CharSequence title,
                                          CharSequence message, boolean indeterminate, boolean cancelable) {
 
        return show(context, title, message, indeterminate, cancelable, null);
    }

    /**
     * Creates and shows a ProgressDialog.
     * @param context        the parent context
     * @param title          the title text for the dialog's window
     * @param message        the text to display in the dialog
     * @param indeterminate  whether the dialog is indeterminate or not
     * @param cancelable     whether the dialog is cancelable or not
     * @param cancelListener The
     *                       {@link DialogInterface.OnCancelListener} to
     *                       use if the dialog is cancelled
     * @return the HmctProgressDialog instance
     */
    public static HmctProgressDialog show(Context context, CharSequence title,
                                          CharSequence message, boolean indeterminate,
                                          boolean cancelable, DialogInterface.OnCancelListener cancelListener) {

        HmctProgressDialog dialog = new HmctProgressDialog(context);
        // The dialog is still in spinner style here, so setTitle only records the title in mTitle.
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // show() runs onCreate, which builds the views and applies the values set above.
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        /**
         * Use a separate handler to update the text views as they must be
         * updated on the same thread that created them.
         */
        if (mProgressStyle == STYLE_HORIZONTAL) {
            mViewUpdateHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    /* Update the number and percent */
                    int progress = mProgress.getProgress();
                    int max = mProgress.getMax();
                    if (mProgressNumberFormat != null) {
                        String format = mProgressNumberFormat;
                        // Reads the bar's current values at handling time, so one message reflects
                        // every change queued before it.
                        mProgressNumber.setText(String.format(format, progress, max));
                    } else {
                        mProgressNumber.setText("");
                    }
                    if (mProgressPercentFormat != null) {
                        // Double division does not throw: with max 0 the ratio becomes NaN or
                        // infinite before it is formatted.
                        double percent = (double) progress / (double) max;
                        String s = mProgressPercentFormat.format(percent);
                        SpannableString tmp = new SpannableString(s);
                        mProgressPercent.setText(tmp);
                    } else {
                        mProgressPercent.setText("");
                    }
                }
            };
            // Only this layout supplies mProgress and the number and percent views. mMessageView
            // stays null, so messages go through the parent dialog.
            View view = inflater.inflate(R.layout.alert_dialog_progress_holo, null);
            mProgress = (ProgressBar) view.findViewById(R.id.progress);
            mProgressNumber = (TextView) view.findViewById(R.id.progress_number);
            mProgressPercent = (TextView) view.findViewById(R.id.progress_percent);
            mTitleDivider = view.findViewById(R.id.title_divider);
            if (!TextUtils.isEmpty(mTitle)) {
                super.setTitle(mTitle);
            }
            setView(view);
        } else {
            // mProgress is not assigned in this branch, so every progress setter keeps buffering
            // and the getters return the buffered values.
            View view = inflater.inflate(R.layout.progress_dialog_holo, null);
            HmctLoadingView loadingView = (HmctLoadingView) view.findViewById(R.id.dlg_loading);
            mMessageView = (TextView) view.findViewById(R.id.message);
            mTitleDivider1 = view.findViewById(R.id.title_divider1);
            if(mTitleDivider1 != null) {
                mTitleDivider1.setVisibility(View.GONE);
            }
            // Undoes the list style turned on in initFormats.
            setListStyle(false);
            setSpinnerProgressStyle(true);
            setView(view);
        }

        // Either divider may be null, depending on which layout was inflated.
        if (TextUtils.isEmpty(mTitle)) {
            if(mTitleDivider != null) {
                mTitleDivider.setVisibility(View.GONE);
            }
            if(mTitleDivider1 != null) {
                mTitleDivider1.setVisibility(View.GONE);
            }
        }

        // Max is applied before progress so progress is not clamped to the bar's default max. Only
        // positive buffered values are replayed.
        if (mMax > 0) {
            setMax(mMax);
        }
        if (mProgressVal > 0) {
            if (mProgress != null) {
                mProgress.setProgress(mProgressVal);
            }
        }
        if (mSecondaryProgressVal > 0) {
            setSecondaryProgress(mSecondaryProgressVal);
        }
        // Increments made before creation were summed, so they are applied here as one step.
        if (mIncrementBy > 0) {
            incrementProgressBy(mIncrementBy);
        }
        if (mIncrementSecondaryBy > 0) {
            incrementSecondaryProgressBy(mIncrementSecondaryBy);
        }
        if (mProgressDrawable != null) {
            setProgressDrawable(mProgressDrawable);
        }
        if (mIndeterminateDrawable != null) {
            setIndeterminateDrawable(mIndeterminateDrawable);
        }
        if (mMessage != null) {
            setMessage(mMessage);
        }
        // Applied even when false, so the number and percent views get their visibility set.
        setIndeterminate(mIndeterminate);
        // Queues the first text update in horizontal style.
        onProgressChanged();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only setProgress checks this flag. The other setters apply as soon as mProgress exists.
        mHasStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHasStarted = false;
    }

    @Override
    public void show() {
        // Runs after super.show() so the window's views can be found. With no visible buttons the
        // panel keeps an 18dp bottom padding; otherwise it has none.
        super.show();
        if (mProgressStyle == STYLE_HORIZONTAL) {
            FrameLayout customPanel = (FrameLayout) getWindow().findViewById(R.id.customPanel);
            if(customPanel != null) {
                if(hasButtons()) {
                    customPanel.setPadding(customPanel.getPaddingStart(), 0, customPanel.getPaddingEnd(), 0);
                } else {
                    customPanel.setPadding(customPanel.getPaddingStart(), 0, customPanel.getPaddingEnd(), VisionUtils.dp2px(getContext(), 18));
                }
            }
        }
    }

    /**
     * True if any of the three standard buttons is visible. If a lookup throws, it logs and
     * returns true, so the panel gets no bottom padding.
     */
    private boolean hasButtons() {
        boolean result = true;
        try {
            if(getWindow().findViewById(android.R.id.button1).getVisibility() == View.VISIBLE
                    || getWindow().findViewById(android.R.id.button2).getVisibility() == View.VISIBLE
                    || getWindow().findViewById(android.R.id.button3).getVisibility() == View.VISIBLE){
                result = true;
            } else {
                result = false;
            }
        } catch(Exception e) {
            Log.e("hmct", " hasButtons ", e);
        }
        return result;
    }

    /**
     * Set the current progress.
     * @param value the current progress, a value between 0 and {@link #getMax()}
     */
    public void setProgress(int value) {
        // Before onStart the value is only stored, even if the bar already exists.
        if (mHasStarted && mProgress != null) {
            mProgress.setProgress(value);
            onProgressChanged();
        } else {
            mProgressVal = value;
        }
    }

    /**
     * Set the secondary progress.
     * @param secondaryProgress the current secondary progress, a value between 0 and
     *                          {@link #getMax()}
     */
    public void setSecondaryProgress(int secondaryProgress) {
        if (mProgress != null) {
            mProgress.setSecondaryProgress(secondaryProgress);
            onProgressChanged();
        } else {
            mSecondaryProgressVal = secondaryProgress;
        }
    }

    /**
     * Gets the current progress.
     * @return the current progress, a value between 0 and {@link #getMax()}
     */
    public int getProgress() {
        if (mProgress != null) {
            return mProgress.getProgress();
        }
        return mProgressVal;
    }

    /**
     * Gets the current secondary progress.
     * @return the current secondary progress, a value between 0 and
     *         {@link #getMax()}
     */
    public int getSecondaryProgress() {
        if (mProgress != null) {
            return mProgress.getSecondaryProgress();
        }
        return mSecondaryProgressVal;
    }

    /**
     * Return the upper range of this progress bar
     * @return Returns the maximum value this progress bar can obtain.
     */
    public int getMax() {
        if (mProgress != null) {
            return mProgress.getMax();
        }
        return mMax;
    }

    /**
     * Set the range of the progress bar
     * @param max The upper range of this progress bar
     */
    public void setMax(int max) {
        if (mProgress != null) {
            mProgress.setMax(max);
            onProgressChanged();
        } else {
            // Stored values are replayed in onCreate only when greater than 0.
            mMax = max;
        }
    }

    /**
     * Increase the progress bar's primary progress by the specified amount.
     * @param diff the amount by which the progress should be increased
     */
    public void incrementProgressBy(int diff) {
        if (mProgress != null) {
            mProgress.incrementProgressBy(diff);
            onProgressChanged();
        } else {
            // Calls before creation add up: two increments of 5 are replayed as one increment of
            // 10.
            mIncrementBy += diff;
        }
    }

    /**
     * Increase the progress bar's secondary progress by the specified amount.
     * @param diff the amount by which the secondary progress should be increased
     */
    public void incrementSecondaryProgressBy(int diff) {
        if (mProgress != null) {
            mProgress.incrementSecondaryProgressBy(diff);
            onProgressChanged();
        } else {
            mIncrementSecondaryBy += diff;
        }
    }

    /**
     * Set the drawable to be used to display the progress value.
     * @param d The drawable to be used.
     */
    public void setProgressDrawable(Drawable d) {
        if (mProgress != null) {
            mProgress.setProgressDrawable(d);
        } else {
            mProgressDrawable = d;
        }
    }

    /**
     * Set the drawable to be used to display the indeterminate progress
     * value.
     * @param d The drawable to be used.
     */
    public void setIndeterminateDrawable(Drawable d) {
        if (mProgress != null) {
            mProgress.setIndeterminateDrawable(d);
        } else {
            mIndeterminateDrawable = d;
        }
    }

    /**
     * Change the indeterminate mode of this dialog. In horizontal style the
     * number and percent views are hidden while indeterminate.
     * @param indeterminate whether the dialog should be indeterminate or
     *                      not
     */
    public void setIndeterminate(boolean indeterminate) {
        if (mProgress != null) {
            mProgress.setIndeterminate(indeterminate);
            if (mProgressStyle == STYLE_HORIZONTAL) {
                if (indeterminate) {
                    if (mProgressPercent != null)
                        mProgressPercent.setVisibility(View.GONE);
                    if (mProgressNumber != null)
                        mProgressNumber.setVisibility(View.GONE);
                } else {
                    if (mProgressPercent != null)
                        mProgressPercent.setVisibility(View.VISIBLE);
                    if (mProgressNumber != null)
                        mProgressNumber.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mIndeterminate = indeterminate;
        }
    }

    /**
     * Check whether the dialog is indeterminate.
     * @return Whether the dialog is indeterminate
     */
    public boolean isIndeterminate() {
        if (mProgress != null) {
            return mProgress.isIndeterminate();
        }
        return mIndeterminate;
    }

    @Override
    public void setMessage(CharSequence message) {
        // With a bar present, only horizontal style forwards to the parent dialog. Either way
        // mMessageView gets the text when it exists.
        if (mProgress != null) {
            if (mProgressStyle == STYLE_HORIZONTAL) {
                super.setMessage(message);
            }
        } else {
            mMessage = message;
        }
        if (mMessageView != null) {
            mMessageView.setText(message);
        }
    }

    /**
     * Sets the style of the progress dialog -- spinner or horizontal. The
     * default is spinner.
     * @param style The style of the progress dialog to be used. One of
     *              {@link #STYLE_HORIZONTAL} or {@link #STYLE_SPINNER}.
     */
    public void setProgressStyle(int style) {
        mProgressStyle = style;
    }

    /**
     * Sets the format of the numeric progress shown in horizontal style. The
     * current progress and the max are passed to
     * {@link String#format(String, Object...)}. The default is "%1d/%2d".
     * <p>
     * If {@code null} is used the TextView is left blank.
     * @param format A format string containing "%1d" and "%2d". Use {@code null}
     *               to hide the numeric progress indicator.
     * @see String#format(String, Object...)
     * @see #STYLE_HORIZONTAL
     * @see #setProgress(int)
     * @see #setMax(int)
     */
    public void setProgressNumberFormat(String format) {
        mProgressNumberFormat = format;
        onProgressChanged();
    }

    /**
     * Sets the format of the percentage progress shown in horizontal style.
     * The ratio of progress to max is formatted with it. By default a percent
     * instance of the current locale without fraction digits is used.
     * <p>
     * If {@code null} is used the TextView is left blank.
     * @param format A NumberFormat used to format the percentage. Use {@code null}
     *               to hide the percentage indicator.
     * @see #STYLE_HORIZONTAL
     * @see #setProgress(int)
     * @see #setMax(int)
     * @see #setProgressStyle
     */
    public void setProgressPercentFormat(NumberFormat format) {
        mProgressPercentFormat = format;
        onProgressChanged();
    }

    /**
     * Sends message 0 only when none is already queued, so rapid updates collapse into one text
     * refresh.
     */
    private void onProgressChanged() {
        if (mProgressStyle == STYLE_HORIZONTAL) {
            if (mViewUpdateHandler != null && !mViewUpdateHandler.hasMessages(0)) {
                mViewUpdateHandler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        /**
         * The spinner style progress dialog doesn't show the title.
         */
        if (mProgressStyle != STYLE_SPINNER) {
            super.setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        mTitle = getContext().getText(titleId);
        /**
         * The spinner style progress dialog doesn't show the title.
         */
        if (mProgressStyle != STYLE_SPINNER) {
            super.setTitle(titleId);
        }
    }
}
