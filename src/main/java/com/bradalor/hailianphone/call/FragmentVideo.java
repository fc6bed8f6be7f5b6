package com.bradalor.hailianphone.call;

import android.view.View;
import android.view.ViewGroup;

import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.EnumType;
import com.zalmevik.hirtc.android.kit.engine.HiCloudSurfaceView;
import com.zalmevik.hirtc.android.kit.engine.IHiCloudRTCEngine;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.cache.ContextUtil;

/**
 * Video-call screen: the other side's video fills the screen, the own camera sits in the small
 * window, with the hangup button and the call duration.
 */
public class FragmentVideo extends SingleCallFragment implements View.OnClickListener {
    private ViewGroup fullscreenRenderer;
    private ViewGroup pipRenderer;

    @Override
    int getLayout() {
        return R.layout.fragment_video;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        fullscreenRenderer = view.findViewById(R.id.fullscreen_video_view);
        pipRenderer = view.findViewById(R.id.pip_video_view);
        outgoingHangupImageView.setOnClickListener(this);
        incomingHangupImageView.setOnClickListener(this);
        minimizeImageView.setVisibility(View.GONE);
        acceptImageView.setVisibility(View.GONE);
    }

    @Override
    public void init() {
        CallSession session = gEngineKit.getCurrentSession();
        currentState = session.getState();
        if (currentState == EnumType.CallState.Connected) {
            showConnected();
        } else {
            descTextView.setText(isOutgoing ? "正在等待对方接受邀请" : "邀请你进行视频通话");
            outgoingActionContainer.setVisibility(View.VISIBLE);
            incomingActionContainer.setVisibility(View.GONE);
        }
    }

    private void showConnected() {
        descTextView.setVisibility(View.GONE);
        outgoingActionContainer.setVisibility(View.VISIBLE);
        incomingActionContainer.setVisibility(View.GONE);
        startRefreshTime();
    }

    @Override
    public void didChangeState(EnumType.CallState state) {
        boolean connectedNow = state == EnumType.CallState.Connected && currentState != state;
        super.didChangeState(state);
        if (connectedNow) {
            runOnUiThread(this::showConnected);
        }
    }

    @Override
    public void didCreateLocalVideoTrack() {
        HiCloudSurfaceView surfaceView = new HiCloudSurfaceView(ContextUtil.get());
        IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).startLocalPreview(surfaceView);
        show(pipRenderer, surfaceView);
    }

    @Override
    public void didReceiveRemoteVideoTrack(String userId) {
        HiCloudSurfaceView surfaceView = new HiCloudSurfaceView(ContextUtil.get());
        IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).startRemoteView(userId, surfaceView, 0);
        show(fullscreenRenderer, surfaceView);
    }

    @Override
    public void didUpdateRemoteVideoTrack(String userId) {
        didReceiveRemoteVideoTrack(userId);
    }

    private static void show(ViewGroup renderer, View surfaceView) {
        if (renderer == null) {
            return;
        }
        renderer.removeAllViews();
        renderer.addView(surfaceView);
        renderer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.outgoingHangupImageView || id == R.id.incomingHangupImageView) {
            hangupCallFromActivity();
        }
    }
}
