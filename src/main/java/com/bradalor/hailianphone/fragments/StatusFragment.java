/*
 * Status bar fragment that inflates the status layout, binds its icons and labels, and decides
 * whether the voicemail count is shown. The count is shown only when the PhoneManager is
 * instantiated and the fragment is not in a call. When hosted by an AssistantActivity, it passes
 * itself to that activity as soon as its view exists. The call quality icon is redrawn only when
 * the whole-number part of the quality changes. onPause cancels any quality updater still queued
 * on the fragment's handler.
 */
package com.bradalor.hailianphone.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.assistant.AssistantActivity;
import com.bradalor.hailianphone.util.Logger;

public class StatusFragment extends Fragment {
    private final String TAG = "StatusFragment";
    private Context context;
    private TextView statusText;
    private ImageView statusLed;
    private TextView voicemailCount;
    private ImageView voicemail;
    private ImageView encryption;
    private ImageView callQuality;
    private RelativeLayout topRelayout;
    private Runnable mCallQualityUpdater;
    private Handler refreshHandler = new Handler();
    /**
     * Both flags start false; isAttached is set true once the view is built and back to false in
     * onDetach.
     */
    private boolean isInCall, isAttached = false;
    private boolean isZrtpAsk;
    private Dialog ZRTPdialog = null;
    /**
     * -1 means no icon has been chosen yet, so the first quality update normally draws one.
     */
    private int mDisplayedQuality = -1;
    private int eslSentCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.status, container, false);
        context = getActivity();
        statusText = (TextView) view.findViewById(R.id.status_text);
        statusLed = (ImageView) view.findViewById(R.id.status_led);
        callQuality = (ImageView) view.findViewById(R.id.call_quality);
        encryption = (ImageView) view.findViewById(R.id.encryption);
        voicemail = (ImageView) view.findViewById(R.id.voicemail);
        voicemailCount = (TextView) view.findViewById(R.id.voicemail_count);
        topRelayout = (RelativeLayout) view.findViewById(R.id.status);
        // Runs before isInCall is assigned below, so it sees the field's default of false and
        // shows the count whenever the manager exists.
        populateSliderContent();
        isAttached = true;
        Activity activity = getActivity();
        if (activity instanceof PhoneActivity) {
            isInCall = false;
        } else if (activity instanceof AssistantActivity) {
            ((AssistantActivity) activity).updateStatusFragment(this);
            isInCall = false;
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttached = false;
    }

    private void populateSliderContent() {
        if (PhoneManager.isInstanciated()) {
            // Hiding first and then re-showing leaves the count visible outside a call and hidden
            // during one.
            voicemailCount.setVisibility(View.GONE);
            if (!isInCall) {
                voicemailCount.setVisibility(View.VISIBLE);
            }

        }
    }

    public void setVisibility(int visibility) {
        topRelayout.setVisibility(visibility);
    }

    void updateQualityOfSignalIcon(float quality) {
        // The cast truncates toward zero. A quality of 3.7 and a later 3.2 both give 3, so the
        // second call returns early. Anything below 1, negatives included, falls through to
        // indicator_0.
        int iQuality = (int) quality;
        if (iQuality == mDisplayedQuality) return;
        if (quality >= 4) {
            callQuality.setImageResource(R.drawable.call_quality_indicator_4);
        } else if (quality >= 3) {
            callQuality.setImageResource(R.drawable.call_quality_indicator_3);
        } else if (quality >= 2) {
            callQuality.setImageResource(R.drawable.call_quality_indicator_2);
        } else if (quality >= 1) {
            callQuality.setImageResource(R.drawable.call_quality_indicator_1);
        } else {
            callQuality.setImageResource(R.drawable.call_quality_indicator_0);
        }
        mDisplayedQuality = iQuality;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, "StatusFragment onResume lc.addListener");

    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.i(TAG, "StatusFragment onPause lc.removeListener");
        // Removing the queued runnable stops quality updates while paused. Nulling the field makes
        // a later pause skip the removal.
        if (mCallQualityUpdater != null) {
            refreshHandler.removeCallbacks(mCallQualityUpdater);
            mCallQualityUpdater = null;
        }
    }

    public boolean getisZrtpAsk() {
        return isZrtpAsk;
    }

    public void setisZrtpAsk(boolean isZrtpAsk) {
        this.isZrtpAsk = isZrtpAsk;
    }

}
