/*
 * Builds a dial pad from one of two layouts, chosen by the device check. It pushes the DTMF
 * playback setting and the address widget down to every Digit or AddressAware leaf found in its
 * view tree, and reports the star key as type 0 and the hash key as type 1 to a
 * NumPadTypeListener. A listener must be set before those keys are tapped, because the click
 * handlers call it without a null check.
 */
package com.bradalor.hailianphone.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Utils;

import java.util.ArrayList;
import java.util.Collection;

public class Numpad extends LinearLayout implements AddressAware {
    private boolean mPlayDtmf;
    private Digit star2AudioCall;
    private Digit hash2VideoCall;
    private View view;
    private NumPadTypeListener numPadTypeListener;
    private Context mContext;
    
    public void setNumPadTypeListener(NumPadTypeListener numPadTypeListener) {
        this.numPadTypeListener = numPadTypeListener;
    }

    public void setPlayDtmf(boolean sendDtmf) {
    	mPlayDtmf = sendDtmf;
    }
	
    /**
     * onFinishInflate is called by hand because this view builds its content in code, so the
     * framework never calls it here. Without that call the Digits would not receive mPlayDtmf.
     */
    public Numpad(Context context, boolean playDtmf) {
        super(context);
        mContext = context;
        mPlayDtmf = playDtmf;
        String deviceName = Build.MODEL;
        if(Utils.isZ2Device()){
        	view = LayoutInflater.from(context).inflate(R.layout.keybord_numpad, this);
        }
        else{
        	view = LayoutInflater.from(context).inflate(R.layout.numpad, this);
        }

        setLongClickable(true);
        onFinishInflate();
        star2AudioCall = (Digit)view.findViewById(R.id.DigitStar);
        hash2VideoCall = (Digit)view.findViewById(R.id.DigitHash);
        star2AudioCall.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				 numPadTypeListener.onNumPadType(0);
			}
        	
        });
        hash2VideoCall.setOnClickListener(new OnClickListener() {       	
			@Override
			public void onClick(View arg0) {
				 numPadTypeListener.onNumPadType(1);
			}
        	
        });
    }

    public Numpad(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Numpad);
        // Attribute index 0 defaults to 1, so DTMF playback is on unless the layout sets another
        // value.
        mPlayDtmf = 1 == a.getInt(0, 1);
        a.recycle();
        String deviceName = Build.MODEL;
        if(Utils.isZ2Device()){
        	view = LayoutInflater.from(context).inflate(R.layout.keybord_numpad, this);
        }
        else{
        	view = LayoutInflater.from(context).inflate(R.layout.numpad, this);
        }
        setLongClickable(true);
        star2AudioCall = (Digit)view.findViewById(R.id.DigitStar);
        hash2VideoCall = (Digit)view.findViewById(R.id.DigitHash);
        // Under the checkNVR condition the hash key stays in place but is hidden, and the click is
        // dropped when checkNVR(context, v) returns true.
        if (HelpUtils.checkNVR(mContext)) hash2VideoCall.setVisibility(View.INVISIBLE);
        star2AudioCall.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				 numPadTypeListener.onNumPadType(0);
			}
        	
        });
        hash2VideoCall.setOnClickListener(new OnClickListener() {       	
			@Override
			public void onClick(View v) {
				if (HelpUtils.checkNVR(mContext, v))return ;
				 numPadTypeListener.onNumPadType(1);				
			}
        	
        });
    }

    /**
     * Final, so no subclass can skip the step that pushes mPlayDtmf to every Digit.
     */
    @Override protected final void onFinishInflate() {
    	for (Digit v : retrieveChildren(this, Digit.class)) {
        	v.setPlayDtmf(mPlayDtmf);
        }
		super.onFinishInflate();
	}

    @Override
    public void setAddressWidget(AddressText address) {
        for (AddressAware v : retrieveChildren(this, AddressAware.class)) {
            v.setAddressWidget(address);
        }
    }

    /**
     * Collects depth-first in child order. A ViewGroup is always recursed into and never added
     * itself, even if it is an instance of clazz.
     */
    private final <T> Collection<T> retrieveChildren(ViewGroup viewGroup, Class<T> clazz) {
        Collection<T> views = new ArrayList<T>();
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof ViewGroup) {
                views.addAll(retrieveChildren((ViewGroup) v, clazz));
            } else if (clazz.isInstance(v)) {
                views.add(clazz.cast(v));
            }
        }

        return views;
    }
}
