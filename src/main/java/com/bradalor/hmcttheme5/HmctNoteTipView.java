/*
 * A note-tip bubble. A layout inflated into this RelativeLayout holds a root whose background
 * drawable points the tip in one of six directions, a text content view, and either a cancel image
 * or a spacer in its place. XML attributes set the direction, text and cancel visibility once at
 * construction; the public setters apply the same rules later. init must run before the attributes
 * are read, since it fills the view fields they use.
 */
package com.bradalor.hmcttheme5;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Hmct theme style
 * @hide
 */
public class HmctNoteTipView extends RelativeLayout {
    /**
     * These values match the cases accepted by setTipAngleDirection and by the
     * hntv_tip_angle_direction attribute.
     */
    public static int DIRECTION_L = 0;
    public static int DIRECTION_LT = 1;
    public static int DIRECTION_LB = 2;
    public static int DIRECTION_R = 3;
    public static int DIRECTION_RT = 4;
    public static int DIRECTION_RB = 5;

    private View mView;
    private LinearLayout mRoot;
    private TextView mContent;
    private View mSpace;
    private ImageView mCancel;

    public HmctNoteTipView(Context context) {
        this(context, null);
    }

    public HmctNoteTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HmctNoteTipView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Every shorter constructor ends up here, so inflation and attribute reading happen once per
     * instance.
     */
    public HmctNoteTipView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.HmctNoteTipView);
        int angle = typedArray.getInteger(R.styleable.HmctNoteTipView_hntv_tip_angle_direction, 0);
        // The default is 0 when the attribute is absent. Values outside 0 to 5 match no case and
        // keep whatever background the inflated layout gives the root.
        switch (angle){
            case 0:
                mRoot.setBackgroundResource(R.drawable.bg_note_tip_l);
                break;
            case 1:
                mRoot.setBackgroundResource(R.drawable.bg_note_tip_l_t);
                break;
            case 2:
                mRoot.setBackgroundResource(R.drawable.bg_note_tip_l_b);
                break;
            case 3:
                mRoot.setBackgroundResource(R.drawable.bg_note_tip_r);
                break;
            case 4:
                mRoot.setBackgroundResource(R.drawable.bg_note_tip_r_t);
                break;
            case 5:
                mRoot.setBackgroundResource(R.drawable.bg_note_tip_r_b);
                break;
        }
        String content = typedArray.getString(R.styleable.HmctNoteTipView_hntv_content);
        // Empty or missing content keeps the layout's own text.
        if(!TextUtils.isEmpty(content)){
            mContent.setText(content);
        }

        // Defaults to showing the cancel button. The spacer is shown only when the button is
        // hidden, so exactly one of the two takes space.
        boolean has_cancel = typedArray.getBoolean(R.styleable.HmctNoteTipView_hntv_has_cancel_button, true);
        if(has_cancel){
            mCancel.setVisibility(View.VISIBLE);
            mSpace.setVisibility(View.GONE);
        }else{
            mCancel.setVisibility(View.GONE);
            mSpace.setVisibility(View.VISIBLE);
        }

        // The TypedArray is returned to the system here, so no attribute may be read after this
        // point.
        typedArray.recycle();
    }

    private void init(){
        mView = inflate(getContext(), R.layout.view_hmct_note_tip, this);

        mRoot = (LinearLayout) mView.findViewById(R.id.root);
        mContent = (TextView) mView.findViewById(R.id.content);
        mCancel = (ImageView) mView.findViewById(R.id.cancel);
        mSpace = mView.findViewById(R.id.space);
    }
    /**
     * 设置内容
     *
     * @param content 内容
     */
    public void setContent(String content) {
        // Null or empty text is ignored, so this method cannot clear the content.
        if (!TextUtils.isEmpty(content)) {
            mContent.setText(content);
        }
    }

    public void setContentMaxWidth(int width){
        if (mContent != null){
            mContent.setMaxWidth(width);
        }
    }
    /**
     * 设置是否有关闭按钮
     *
     * @param has 关闭按钮
     */
    public void setHasCancel(boolean has) {
        if (has) {
            mCancel.setVisibility(View.VISIBLE);
            mSpace.setVisibility(View.GONE);
        } else {
            mCancel.setVisibility(View.GONE);
            mSpace.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runtime form of the direction attribute; unknown values leave the background unchanged.
     */
    public void setTipAngleDirection(int direction) {
        switch (direction) {
            case 0:
                mRoot.setBackgroundResource(R.drawable.bg_note_tip_l);
                break;
            case 1:
                mRoot.setBackgroundResource(R.drawable.bg_note_tip_l_t);
                break;
            case 2:
                mRoot.setBackgroundResource(R.drawable.bg_note_tip_l_b);
                break;
            case 3:
                mRoot.setBackgroundResource(R.drawable.bg_note_tip_r);
                break;
            case 4:
                mRoot.setBackgroundResource(R.drawable.bg_note_tip_r_t);
                break;
            case 5:
                mRoot.setBackgroundResource(R.drawable.bg_note_tip_r_b);
                break;
        }
    }

    /**
     * Returns the cancel image view, e.g. for attaching a click listener; its visibility is
     * controlled by setHasCancel.
     */
    public ImageView getCancel() {
        return mCancel;
    }
}
