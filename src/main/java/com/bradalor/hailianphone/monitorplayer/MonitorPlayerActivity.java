/*
 * Full-screen player for a remote monitoring RTMP stream. onCreate takes the stream URL and the
 * remote ID from the intent. Depending on HelpUtils flags, it then shows buttons that send close
 * or record commands to the remote end. initVideo configures PlayerManager and starts playback.
 * Errors from either the PlayerManager listener or the video view's listener end the screen. The
 * static instance is set at the end of onCreate and cleared in onDestroy, which lets other code
 * call closeMonitorPlayer.
 */
package com.bradalor.hailianphone.monitorplayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.monitorplayer.media.IjkVideoView;
import com.bradalor.hailianphone.monitorplayer.media.PlayerManager;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MonitorPlayerActivity extends Activity {
	private final String TAG = "MonitorPlayerActivity";
	private PlayerManager player;
	private Context context;
	private IjkVideoView mVideoView;
	/**
	 * Replaced by the "rtmpurl" extra when that extra is non-empty.
	 */
	private String url="rtmp://203.0.113.1:9290/live/888888";//默认监控视频地址
	private String destID;
	/**
	 * Tracks only which command this screen last sent; it starts false on every launch and is not
	 * confirmed by the remote end.
	 */
	private boolean isRecord=false;//是否正在录像标识
	
	private static MonitorPlayerActivity instance;
	
	/**
	 * True only between a completed onCreate and onDestroy; the early return in onCreate leaves it
	 * false.
	 */
	public static final boolean isInstanciated() {
		return instance != null;
	}

	public static final MonitorPlayerActivity instance() {
		if (null != instance) {
			return instance;
		}
		return null;
	}


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monitor_player);
        context = this;
		Toast.makeText(context,"请等待正在加载视频",Toast.LENGTH_SHORT).show();
		// Both a non-null intent and a non-empty URL are required. dstID is read only in this
		// branch and may still be null.
		if(getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("rtmpurl"))){
			url = getIntent().getStringExtra("rtmpurl");
			destID=getIntent().getStringExtra("dstID");//远端ID
			Logger.i(TAG,"destID:"+destID);
		}else{
			Toast.makeText(this,getString(R.string.monitor_play_url_error),Toast.LENGTH_LONG).show();
			// Returning here leaves the layout with no player, no button listeners and no instance
			// set.
			return;
		}

		mVideoView = (IjkVideoView) findViewById(R.id.video_view);
		if (HelpUtils.isPlayerMonitor()){
			ImageButton closeRemoteIB = (ImageButton) findViewById(R.id.btn_stop);
			closeRemoteIB.setVisibility(View.VISIBLE);
			closeRemoteIB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Without a remote ID no command is sent and the screen stays open.
					if (TextUtils.isEmpty(destID)) {
						Toast.makeText(MonitorPlayerActivity.this, "关闭远端失败，没有获取相关数据", Toast.LENGTH_LONG).show();
					} else {
						HelpUtils.speakText(MonitorPlayerActivity.this,"发送关闭监控指令",HelpUtils.TTS_TYPE_CUSTOM);
						// Sends the close command, then finishes this screen without waiting for
						// any reply.
						HelpUtils.closeClientRTMP(MonitorPlayerActivity.this, destID);
						finish();
					}
				}
			});
		}

		if(HelpUtils.isPlayerRecord()){
			ImageButton recordIB = (ImageButton) findViewById(R.id.btn_record);
			recordIB.setVisibility(View.VISIBLE);
			recordIB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (TextUtils.isEmpty(destID)) {
						Toast.makeText(MonitorPlayerActivity.this, "没有获取相关数据不能执行指令", Toast.LENGTH_LONG).show();
					} else {
						// Alternates between the two commands: the first tap sends DaVideoS and
						// sets the flag, and the next tap sends DaVideoE and clears it.
						if(!isRecord){
							HelpUtils.speakText(MonitorPlayerActivity.this,"发送开启录像指令",HelpUtils.TTS_TYPE_CUSTOM);
							HelpUtils.remoteControl(MonitorPlayerActivity.this,destID,"DaVideoS");
							isRecord=true;
						}else{
							HelpUtils.speakText(MonitorPlayerActivity.this,"发送结束录像指令",HelpUtils.TTS_TYPE_CUSTOM);
							HelpUtils.remoteControl(MonitorPlayerActivity.this,destID,"DaVideoE");
							isRecord=false;
						}
					}
				}
			});
		}

        ImageButton exitBn = (ImageButton) findViewById(R.id.btn_exit);
        exitBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initVideo();
		// Assigned after initVideo, so a non-null instance means the player has already been
		// created.
		instance=this;
    }
    
    @Override
    protected void onDestroy() {
		super.onDestroy();
		Logger.i(TAG,"MonitorPlayerActivity onDestroy");
		instance=null;
		if(player!=null){
			// Sets the music stream volume to 15 on exit, replacing the 11 set in initVideo, and
			// stops playback only if the player is playing.
			player.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
			if(player.isPlaying())
				player.stop();
		}
		// Cleared on every destroy, including after the early return in onCreate.
		GlobalVariable.ONLY_MONITOR=false;
		player=null;
	}
	
	
	//初始化视频 
	private void initVideo(){
		player = new PlayerManager(this);
		player.setFullScreenOnly(true);
		player.live(true);
		player.setScaleType("fitXY");
		player.playInFullScreen(true);
		// Music stream volume is set to 11 while the stream plays.
		player.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 11, 0);
		player.setPlayerStateListener(new PlayerManager.PlayerStateListener() {			
			@Override
			public void onPlay() {
				Logger.e(TAG, "play");
			}
			
			@Override
			public void onLoading() {
				Logger.e(TAG, "loading");
			}
			
			@Override
			public void onError() {
				Logger.e(TAG, "error");
				// A player error is shown to the user and closes the screen.
				Toast.makeText(MonitorPlayerActivity.this, "播放失败，网络不好或对方已关掉监控", Toast.LENGTH_LONG).show();
				finish();
			}
			
			@Override
			public void onComplete() {
				Logger.e(TAG, "MonitorPlayerActivity play onComplete");
			}
		});
		player.play(url);
		IjkVideoView videoView = player.getVideoView();
		videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            	Logger.i(TAG,"MonitorPlayerActivity onInfo:"+what);
                // The switch has only a default case, so every info event is logged and reported
                // as not handled.
                switch(what) {
                    default:
                        return false;
                }
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {		
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				Logger.i(TAG,"MonitorPlayerActivity setOnErrorListener:"+what);
				Toast.makeText(MonitorPlayerActivity.this, "播放失败，网络不好或对方已关掉监控", Toast.LENGTH_LONG).show();
				finish();
				// Shows the same message as the PlayerManager error path, finishes, and returns
				// false after finishing.
				return false;
			}
		});
        
        Logger.i(TAG,"player.getDuration():"+player.getDuration());
	}
	 
	/**
	 * 远端关闭直播
	 */
	public void closeMonitorPlayer() {
		// Public entry point used through instance(); finishing runs the onDestroy cleanup above.
		finish();
	}
    
}
