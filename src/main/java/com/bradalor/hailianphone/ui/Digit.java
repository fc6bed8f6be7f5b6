package com.bradalor.hailianphone.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A key of the dial pad: a tap types the key's character into the address field at the cursor
 * (with its DTMF tone when playDtmf is on); a long press on 0 types "+".
 */
public class Digit extends Button implements AddressAware, View.OnClickListener, View.OnLongClickListener {
    private static final int TONE_MS = 150;

    private AddressText mAddress;
    private boolean mPlayDtmf;

    public Digit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    public void setPlayDtmf(boolean playDtmf) {
        mPlayDtmf = playDtmf;
    }

    @Override
    public void setAddressWidget(AddressText address) {
        mAddress = address;
    }

    private char key() {
        CharSequence text = getText();
        return text.length() > 0 ? text.charAt(0) : ' ';
    }

    @Override
    public void onClick(View v) {
        char c = key();
        if (mPlayDtmf) {
            playTone(c);
        }
        insert(String.valueOf(c));
    }

    @Override
    public boolean onLongClick(View v) {
        if (key() == '0') {
            insert("+");
            return true;
        }
        return false;
    }

    private void insert(String s) {
        if (mAddress == null) {
            return;
        }
        Editable text = mAddress.getText();
        int start = Math.max(0, mAddress.getSelectionStart());
        int end = Math.max(start, mAddress.getSelectionEnd());
        text.replace(start, end, s);
        mAddress.setSelection(start + s.length());
    }

    private void playTone(char c) {
        int tone;
        if (c >= '0' && c <= '9') {
            tone = ToneGenerator.TONE_DTMF_0 + (c - '0');
        } else if (c == '*') {
            tone = ToneGenerator.TONE_DTMF_S;
        } else if (c == '#') {
            tone = ToneGenerator.TONE_DTMF_P;
        } else {
            return;
        }
        try {
            final ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
            generator.startTone(tone, TONE_MS);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    generator.release();
                }
            }, TONE_MS + 50);
        } catch (RuntimeException e) {
            // no tone generator on this device
        }
    }
}
