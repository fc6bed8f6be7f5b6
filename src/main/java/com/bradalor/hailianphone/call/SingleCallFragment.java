package com.bradalor.hailianphone.call;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.EnumType;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.dalsanor.skywebrtc.entity.BusiIMInfoBean;
import com.bradalor.hailianphone.R;

/**
 * Base of the one-to-one call screens (FragmentAudio, FragmentVideo) that CallOutgoingActivity
 * and CallReceivedActivity host. It holds the views both layouts share, the call duration and the
 * session callbacks the activities hand on; the call ends by closing the host activity.
 */
public abstract class SingleCallFragment extends Fragment {
    private static final String TAG = "SingleCallFragment";
    /** How long the end reason stays on screen before the call screen closes. */
    private static final long FINISH_DELAY_MS = 1500;

    View lytParent;
    ImageView minimizeImageView;
    ImageView outgoingHangupImageView;
    ImageView incomingHangupImageView;
    ImageView acceptImageView;
    TextView descTextView;
    Chronometer durationTextView;
    View outgoingActionContainer;
    View incomingActionContainer;

    SkyEngineKit gEngineKit;
    boolean isOutgoing;
    BusiIMInfoBean busiIMInfoBean;
    EnumType.CallState currentState = EnumType.CallState.Idle;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** elapsedRealtime when the duration started; 0 while the call is not connected. */
    private long connectedBase;

    abstract int getLayout();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        gEngineKit = SkyEngineKit.Instance();
        if (activity instanceof CallOutgoingActivity) {
            isOutgoing = ((CallOutgoingActivity) activity).isOutgoing();
            busiIMInfoBean = ((CallOutgoingActivity) activity).busiIMInfoBean;
        } else if (activity instanceof CallReceivedActivity) {
            busiIMInfoBean = ((CallReceivedActivity) activity).busiIMInfoBean;
        }
        View view = inflater.inflate(getLayout(), container, false);
        initView(view);
        if (gEngineKit != null && gEngineKit.getCurrentSession() != null) {
            init();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if (durationTextView != null) {
            durationTextView.stop();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public void initView(View view) {
        lytParent = view.findViewById(R.id.lytParent);
        minimizeImageView = view.findViewById(R.id.minimizeImageView);
        outgoingHangupImageView = view.findViewById(R.id.outgoingHangupImageView);
        incomingHangupImageView = view.findViewById(R.id.incomingHangupImageView);
        acceptImageView = view.findViewById(R.id.acceptImageView);
        descTextView = view.findViewById(R.id.descTextView);
        durationTextView = view.findViewById(R.id.durationTextView);
        outgoingActionContainer = view.findViewById(R.id.outgoingActionContainer);
        incomingActionContainer = view.findViewById(R.id.incomingActionContainer);
    }

    /** Shows the controls for the session's state when the screen opens. */
    public void init() {
    }

    void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /** Starts the duration display, counted from the session's start time. */
    public void startRefreshTime() {
        CallSession session = gEngineKit != null ? gEngineKit.getCurrentSession() : null;
        long startTime = session != null ? session.getStartTime() : 0;
        if (startTime <= 0) {
            startTime = System.currentTimeMillis();
        }
        connectedBase = SystemClock.elapsedRealtime() - (System.currentTimeMillis() - startTime);
        if (durationTextView != null) {
            durationTextView.setBase(connectedBase);
            durationTextView.start();
            durationTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The talk time as the call log shows it, e.g. "0秒钟" before the call connected, "45秒钟"
     * or "2分5秒钟".
     */
    public String getCallTime() {
        long seconds = connectedBase == 0 ? 0 : (SystemClock.elapsedRealtime() - connectedBase) / 1000;
        if (seconds < 60) {
            return seconds + "秒钟";
        }
        return seconds / 60 + "分" + seconds % 60 + "秒钟";
    }

    /** Back or Home on the host: a connected call ends, a call still ringing out is cancelled. */
    public void hangupCallFromActivity() {
        CallSession session = gEngineKit.getCurrentSession();
        if (session != null) {
            if (currentState == EnumType.CallState.Connected) {
                SkyEngineKit.Instance().endCall();
            } else {
                SkyEngineKit.Instance().cancelOutgoingCall(session.getRoomId());
            }
        }
    }

    public void didChangeState(EnumType.CallState state) {
        currentState = state;
    }

    /** Shows why the call ended, stops the duration and closes the call screen. */
    public void didCallEndWithReason(EnumType.CallEndReason reason, BusiIMInfoBean bean) {
        Log.i(TAG, "didCallEndWithReason " + reason);
        currentState = EnumType.CallState.Idle;
        if (durationTextView != null) {
            durationTextView.stop();
        }
        if (descTextView != null) {
            descTextView.setVisibility(View.VISIBLE);
            descTextView.setText(endText(reason));
        }
        handler.postDelayed(() -> {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }, FINISH_DELAY_MS);
    }

    private static String endText(EnumType.CallEndReason reason) {
        switch (reason) {
            case Busy:
                return "对方忙线中";
            case Timeout:
                return "对方未接听";
            case RemoteHangup:
                return "对方已挂断";
            case SignalError:
            case RemoteSignalError:
            case MediaError:
            case OpenCameraFailure:
                return "通话异常结束";
            default:
                return "通话已结束";
        }
    }

    public void didIceConnectionCompleted(BusiIMInfoBean bean) {
    }

    /** The other side of a one-to-one call dropped out, so the call ends here too. */
    public void didDisconnected(String userId) {
        Log.i(TAG, "didDisconnected " + userId);
        if (gEngineKit != null && gEngineKit.getCurrentSession() != null) {
            SkyEngineKit.Instance().endCall();
        }
    }

    public void didUserLeave(BusiIMInfoBean bean) {
    }

    public void didSig(BusiIMInfoBean bean) {
    }

    public void didCreateLocalVideoTrack() {
    }

    public void didReceiveRemoteVideoTrack(String userId) {
    }

    public void didUpdateRemoteVideoTrack(String userId) {
    }

    public void updateSpeakerImage(boolean isSpeakerOn, boolean isSpeakerEnable) {
    }
}
