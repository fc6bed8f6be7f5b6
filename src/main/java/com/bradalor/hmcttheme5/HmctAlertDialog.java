package com.bradalor.hmcttheme5;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The kit's alert dialog: title, message, a custom view or a list of items, and up to three
 * buttons, laid out by R.layout.hmct_alert_dialog in the Hmct dialog theme. Values set before the
 * dialog is created are kept and applied in onCreate; later changes go straight to the views.
 * A button click calls its listener and then dismisses the dialog; a plain item click does the
 * same, a single-choice click only reports the choice.
 */
public class HmctAlertDialog extends Dialog implements DialogInterface {

    private CharSequence mTitle;
    private CharSequence mMessage;
    private View mView;
    private CharSequence[] mItems;
    private int mCheckedItem = -1;
    private boolean mSingleChoice;
    private OnClickListener mItemsListener;
    private final CharSequence[] mButtonTexts = new CharSequence[3];
    private final OnClickListener[] mButtonListeners = new OnClickListener[3];
    private boolean mListStyle;
    private boolean mSpinnerProgressStyle;
    private boolean mPanelStyle;
    private boolean mCustomStyle;
    private int mGravity = Gravity.CENTER;

    private TextView mTitleView;
    private TextView mMessageView;
    private FrameLayout mCustomPanel;
    private ListView mListView;
    private final Button[] mButtons = new Button[3];

    public HmctAlertDialog(Context context) {
        this(context, 0);
    }

    public HmctAlertDialog(Context context, int theme) {
        super(context, theme != 0 ? theme : resolveDialogTheme(context, R.style.Theme_Hmct_Light_Dialog_Alert_Blue));
    }

    /**
     * The dialog theme named by the context theme's hmctDialogTheme attribute, or the fallback when
     * the context theme has none (as in a service or an activity without an Hmct theme).
     */
    public static int resolveDialogTheme(Context context, int fallback) {
        TypedValue outValue = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.hmctDialogTheme, outValue, true)
                && outValue.resourceId != 0) {
            return outValue.resourceId;
        }
        return fallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hmct_alert_dialog);
        mTitleView = (TextView) findViewById(R.id.alertTitle);
        mMessageView = (TextView) findViewById(android.R.id.message);
        mCustomPanel = (FrameLayout) findViewById(R.id.customPanel);
        mListView = (ListView) findViewById(R.id.select_dialog_listview);
        mButtons[0] = (Button) findViewById(android.R.id.button1);
        mButtons[1] = (Button) findViewById(android.R.id.button2);
        mButtons[2] = (Button) findViewById(android.R.id.button3);

        // Applied through the private helpers: subclasses override the public setters.
        applyTitle();
        applyMessage();
        applyView();
        setupItems();
        for (int i = 0; i < mButtons.length; i++) {
            setupButton(i);
        }
        View buttonPanel = findViewById(R.id.buttonPanel);
        buttonPanel.setVisibility(hasButton() ? View.VISIBLE : View.GONE);
        applyStyle();
    }

    private boolean hasButton() {
        for (CharSequence text : mButtonTexts) {
            if (text != null) {
                return true;
            }
        }
        return false;
    }

    private void setupButton(final int index) {
        Button button = mButtons[index];
        if (mButtonTexts[index] == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(mButtonTexts[index]);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0, 1, 2 are BUTTON_POSITIVE (-1), BUTTON_NEGATIVE (-2), BUTTON_NEUTRAL (-3).
                if (mButtonListeners[index] != null) {
                    mButtonListeners[index].onClick(HmctAlertDialog.this, -1 - index);
                }
                dismiss();
            }
        });
    }

    private void setupItems() {
        if (mItems == null) {
            mListView.setVisibility(View.GONE);
            return;
        }
        mListView.setVisibility(View.VISIBLE);
        int rowLayout = mSingleChoice ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_1;
        mListView.setAdapter(new ArrayAdapter<CharSequence>(getContext(), rowLayout, mItems));
        if (mSingleChoice) {
            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (mCheckedItem >= 0) {
                mListView.setItemChecked(mCheckedItem, true);
                mListView.setSelection(mCheckedItem);
            }
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mItemsListener != null) {
                    mItemsListener.onClick(HmctAlertDialog.this, position);
                }
                if (!mSingleChoice) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Panel style puts the dialog at the bottom, full width, with a flush content panel. List and
     * custom style drop the content panel's side padding so lists and pickers span the dialog.
     * Spinner progress style makes the window only as wide as the spinner and its message.
     */
    private void applyStyle() {
        Window window = getWindow();
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.vc_dialog_padding_horizontal);
        if (mPanelStyle || mListStyle || mCustomStyle) {
            mCustomPanel.setPadding(0, mCustomPanel.getPaddingTop(), 0, mCustomPanel.getPaddingBottom());
        } else {
            mCustomPanel.setPadding(padding, mCustomPanel.getPaddingTop(), padding, mCustomPanel.getPaddingBottom());
        }
        if (window == null) {
            return;
        }
        window.setGravity(mPanelStyle ? Gravity.BOTTOM : mGravity);
        WindowManager.LayoutParams lp = window.getAttributes();
        if (mPanelStyle) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (mSpinnerProgressStyle) {
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        window.setAttributes(lp);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        applyTitle();
    }

    private void applyTitle() {
        if (mTitleView != null) {
            mTitleView.setText(mTitle);
            mTitleView.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
        applyMessage();
    }

    private void applyMessage() {
        if (mMessageView != null) {
            mMessageView.setText(mMessage);
            ((View) mMessageView.getParent()).setVisibility(TextUtils.isEmpty(mMessage) ? View.GONE : View.VISIBLE);
        }
    }

    public void setView(View view) {
        mView = view;
        applyView();
    }

    private void applyView() {
        View view = mView;
        if (mCustomPanel != null) {
            FrameLayout custom = (FrameLayout) mCustomPanel.findViewById(android.R.id.custom);
            custom.removeAllViews();
            if (view != null) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                custom.addView(view, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            mCustomPanel.setVisibility(view != null ? View.VISIBLE : View.GONE);
        }
    }

    protected void setListStyle(boolean listStyle) {
        mListStyle = listStyle;
    }

    protected void setSpinnerProgressStyle(boolean spinnerProgressStyle) {
        mSpinnerProgressStyle = spinnerProgressStyle;
    }

    public static class Builder {
        private final Context mContext;
        private final int mTheme;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        private CharSequence[] mItems;
        private int mCheckedItem = -1;
        private boolean mSingleChoice;
        private OnClickListener mItemsListener;
        private final CharSequence[] mButtonTexts = new CharSequence[3];
        private final OnClickListener[] mButtonListeners = new OnClickListener[3];
        private boolean mCancelable = true;
        private boolean mPanelStyle;
        private boolean mCustomStyle;
        private OnDismissListener mOnDismissListener;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int theme) {
            mContext = context;
            mTheme = theme;
        }

        public Context getContext() {
            return mContext;
        }

        public Builder setTitle(int titleId) {
            mTitle = mContext.getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            mMessage = mContext.getText(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setPositiveButton(int textId, OnClickListener listener) {
            return setButton(0, mContext.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            return setButton(0, text, listener);
        }

        public Builder setNegativeButton(int textId, OnClickListener listener) {
            return setButton(1, mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            return setButton(1, text, listener);
        }

        private Builder setButton(int index, CharSequence text, OnClickListener listener) {
            mButtonTexts[index] = text;
            mButtonListeners[index] = listener;
            return this;
        }

        public Builder setItems(CharSequence[] items, OnClickListener listener) {
            mItems = items;
            mItemsListener = listener;
            mSingleChoice = false;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, OnClickListener listener) {
            mItems = items;
            mCheckedItem = checkedItem;
            mItemsListener = listener;
            mSingleChoice = true;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /**
         * Bottom panel style: the dialog sits at the bottom of the screen, full width.
         */
        public Builder setPanelStyle(boolean panelStyle) {
            mPanelStyle = panelStyle;
            return this;
        }

        /**
         * Custom style: the custom view spans the dialog without side padding.
         */
        public Builder setCustomStyle(boolean customStyle) {
            mCustomStyle = customStyle;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            mOnDismissListener = listener;
            return this;
        }

        public HmctAlertDialog create() {
            return create(Gravity.CENTER);
        }

        public HmctAlertDialog create(int gravity) {
            HmctAlertDialog dialog = new HmctAlertDialog(mContext, mTheme);
            dialog.mTitle = mTitle;
            dialog.mMessage = mMessage;
            dialog.mView = mView;
            dialog.mItems = mItems;
            dialog.mCheckedItem = mCheckedItem;
            dialog.mSingleChoice = mSingleChoice;
            dialog.mItemsListener = mItemsListener;
            System.arraycopy(mButtonTexts, 0, dialog.mButtonTexts, 0, 3);
            System.arraycopy(mButtonListeners, 0, dialog.mButtonListeners, 0, 3);
            dialog.mPanelStyle = mPanelStyle;
            dialog.mCustomStyle = mCustomStyle;
            dialog.mGravity = gravity;
            dialog.setCancelable(mCancelable);
            if (mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnDismissListener(mOnDismissListener);
            return dialog;
        }

        public HmctAlertDialog show() {
            HmctAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
