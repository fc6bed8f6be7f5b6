/*
 * Routes encoded audio and video from the two controllers into up to two packers. The main
 * Packer's packets go to the main Sender. The optional FlvPacker's record packets go to a
 * LocalSender, but only while the record-and-send flag is on. When the RTC status is 1, encoded
 * video is also copied and pushed to the RTC engine, with codec-config bytes put in front of key
 * frames. Raw PCM goes to the engine only when custom audio is also enabled. Call the setters
 * before any start method: setPacker and setSender feed the main path, setRecordAndSend feeds the
 * local path, and the configuration setters supply sizes and rates for RTC frames.
 */
package hisense.phone.monitor.controller;

import android.media.MediaCodec;
import android.os.SystemClock;
import android.util.Log;

import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.IHiCloudRTCEngine;

import hisense.phone.monitor.audio.OnAudioEncodeListener;
import hisense.phone.monitor.camera.CameraHolder;
import hisense.phone.monitor.configuration.AudioConfiguration;
import hisense.phone.monitor.configuration.VideoConfiguration;
import hisense.phone.monitor.controller.audio.IAudioController;
import hisense.phone.monitor.controller.video.IVideoController;
import hisense.phone.monitor.stream.packer.Packer;
import hisense.phone.monitor.stream.packer.flv.FlvPacker;
import hisense.phone.monitor.stream.sender.Sender;
import hisense.phone.monitor.stream.sender.local.LocalSender;
import hisense.phone.monitor.utils.CommonUtils;
import hisense.phone.monitor.utils.ContextUtil;
import hisense.phone.monitor.utils.SopCastLog;
import hisense.phone.monitor.utils.SopCastUtils;
import hisense.phone.monitor.video.OnVideoEncodeListener;

import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StreamController implements OnAudioEncodeListener, OnVideoEncodeListener, Packer.OnPacketListener, Packer.OnRecordPacketListener {

	private IAudioController mAudioController;
	private IVideoController mVideoController;
	private Packer mPacker;
	private Sender mSender;
	private LocalSender localSender;
	private FlvPacker packer;
	/**
	 * Gates every use of packer and localSender in the callbacks. It is copied into packer
	 * whenever packer is set or the flag changes.
	 */
	private boolean isRecordAndSend = false;
	private boolean isPrint = false;
	private VideoConfiguration mVideoConfiguration;
	private AudioConfiguration mAudioConfiguration;
	private HiCloudRTCBase.AudioFrame audioFrame;
	private ByteBuffer audioBuffer;
	private ByteBuffer frameBuffer;
	/**
	 * Latest codec-config bytes. They are replaced on each config buffer and are not cleared by
	 * stop.
	 */
	private ByteBuffer configBuffer;
	private boolean isKeyFrame;
	public StreamController(IVideoController videoProcessor, IAudioController audioProcessor) {
		mAudioController = audioProcessor;
		mVideoController = videoProcessor;
		SopCastLog.i("SopCast", "appdemo BgVideoService StreamController init");
	}

	public void setVideoConfiguration(VideoConfiguration videoConfiguration) {
		mVideoController.setVideoConfiguration(videoConfiguration);
		this.mVideoConfiguration = videoConfiguration;
		Log.d("SopCast","setVideoConfiguration");
	}

	public void setAudioConfiguration(AudioConfiguration audioConfiguration) {
		mAudioController.setAudioConfiguration(audioConfiguration);
		this.mAudioConfiguration = audioConfiguration;
		Log.d("SopCast","setAudioConfiguration");
	}

	public void setPacker(Packer packer) {
		SopCastLog.i("SopCast", "appdemo StreamController setPacker");
		mPacker = packer;
		// Registers this object, so packets reach mSender through onPacket.
		mPacker.setPacketListener(this);
	}

	public void setSender(Sender sender) {
		SopCastLog.i("SopCast", "appdemo StreamController setSender");
		mSender = sender;
	}

	/**
	 * The flag is kept even when no FlvPacker is set yet, and setRecordAndSend applies it later.
	 */
	public void enableRecordAndSend(boolean enable) {
		SopCastLog.i("SopCast", "appdemo BgVideoService StreamController enableRecordAndSend enable："+enable);
		this.isRecordAndSend = enable;
		if(packer != null) {
			packer.enableRecordAndSend(isRecordAndSend);
		}
	}

	/**
	 * Always returns true. A null packer is accepted, and then only the two references are stored.
	 */
	public boolean setRecordAndSend(FlvPacker packer,LocalSender localSender){
		this.localSender = localSender;
		this.packer = packer;
		if(this.packer != null) {
			this.packer.setRecordPacketListener(this);
			this.packer.enableRecordAndSend(isRecordAndSend);
		}
		SopCastLog.i("SopCast", "appdemo BgVideoService StreamController enableRecordAndSend:"+isRecordAndSend);
		return true;
	}
	/**
	 * 在子线程中start
	 */
	public synchronized void start() {
		// Packers and senders start before the encoders, so the first encoded data has a consumer.
		// If either the main packer or the main sender is null, nothing starts, not even the
		// encoders.
		SopCastUtils.processNotUI(new SopCastUtils.INotUIProcessor(){
			
			@Override
			public void process() {
				Log.i("Video", "appdemo BgVideoService StreamController process 11");
				SopCastLog.i("SopCast", "appdemo BgVideoService CameraLiving start onlyRecordStart");

				if(mPacker == null){
					return;
				}
				if(mSender == null){
					return;
				}
				SopCastLog.i("SopCast", "appdemo BgVideoService StreamController process 22");
				mPacker.start();
				mSender.start();
				if (isRecordAndSend&&packer!=null&&localSender!=null){
					packer.start();
					localSender.start();
				}
				if(!CommonUtils.isAudioBlack()&&CommonUtils.getNeedAduio()) {//若音频开关未打开和参数未获取到，那么不启动音频流
					Log.i("Video", "appdemo BgVideoService StreamController setAudioEncodeListener");
					mAudioController.setAudioEncodeListener(StreamController.this);
					mAudioController.start();
				}
				mVideoController.setVideoEncoderListener(StreamController.this);
				mVideoController.start();
			}
		});
	}
	/**
	 * 在子线程中start
	 */
	public synchronized void start(boolean isPre) {
		SopCastUtils.processNotUI(new SopCastUtils.INotUIProcessor(){
			
			@Override
			public void process() {
				Log.i("Video", "appdemo StreamController BgVideoService  process 11");
				SopCastLog.w("SopCast", "appdemno BgVideoService StreamController CameraLiving start onlyRecordStart");

				if(mPacker == null){
					return;
				}
				if(mSender == null){
					return;
				}
				SopCastLog.w("SopCast", "appdemo BgVideoService StreamController process 22");
				mPacker.start();
				mSender.start();
				if (!isPre&&isRecordAndSend&&packer!=null&&localSender!=null){
					packer.start();
					localSender.start();
				}
				if(!CommonUtils.isAudioBlack()&&CommonUtils.getNeedAduio()) {//若音频开关未打开和参数未获取到，那么不启动音频流
					Log.i("Video", "appdemo BgVideoService StreamController setAudioEncodeListener");
					mAudioController.setAudioEncodeListener(StreamController.this);
					mAudioController.start();
				}
				mVideoController.setVideoEncoderListener(StreamController.this);
				mVideoController.start();
				if (isPre){
					//只在启动预录模式时打开
					enableRecordAndSend(false);
					Log.i("Video", "appdemo BgVideoService StreamController CommonUtils.delayTimer："+CommonUtils.delayTime);
					ScheduledExecutorService  delayScheduler =  Executors.newScheduledThreadPool(1);
					delayScheduler.schedule(new Runnable() {
						@Override
						public void run() {
							CameraHolder.instance().startPreRecord();
							SopCastLog.i("SopCast", "appdemo BgVideoService StreamController stopLocalRecord delayScheduler ");
						}
					}, CommonUtils.delayTime, TimeUnit.MILLISECONDS);
					// shutdown does not cancel the already scheduled task, because a scheduled
					// pool runs pending delayed tasks after shutdown by default. It does let the
					// thread end once that task is done.
					delayScheduler.shutdown();

				}
			}
		});
	}
	/**
	 * Restarts only the main packer and sender. The encoders are not started here, so they must
	 * already be running for data to flow.
	 */
	public synchronized void startRtmp() {
		SopCastUtils.processNotUI(new SopCastUtils.INotUIProcessor(){

			@Override
			public void process() {
				if(mPacker == null){
					return;
				}
				if(mSender == null){
					return;
				}
				SopCastLog.w("SopCast", "appdemo BgVideoService StreamController startRtmp");
				mPacker.start();
				mSender.start();
			}
		});
	}
	/**
	 * Same as startRtmp, but it then starts the encoders on the same worker.
	 */
	public synchronized void firstRtmp() {
		SopCastUtils.processNotUI(new SopCastUtils.INotUIProcessor(){

			@Override
			public void process() {
				if(mPacker == null){
					return;
				}
				if(mSender == null){
					return;
				}
				SopCastLog.w("SopCast", "appdemo BgVideoService StreamController firstRtmp");
				mPacker.start();
				mSender.start();
				startAVStreamController();
			}
		});
	}

	/**
	 * 动态启动本地预录检测
	 */
	public synchronized void startLocalRecord() {
		SopCastUtils.processNotUI(new SopCastUtils.INotUIProcessor(){

			@Override
			public void process() {
				if(isRecordAndSend&&packer!=null&&localSender!=null){
					localSender.start();
					packer.start();
					SopCastLog.d("SopCast", "appdemo BgVideoService StreamController startLocalRecord start");
				}
				startAVStreamController();
			}
		});
	}
	/**
	 * 动态启动本地预录检测
	 */
	public synchronized void startDynamicLocalRecord() {
		SopCastUtils.processNotUI(new SopCastUtils.INotUIProcessor(){

			@Override
			public void process() {
				if(isRecordAndSend&&packer!=null&&localSender!=null){
					SopCastLog.i("SopCast", "appdemo BgVideoService StreamController startDynamicLocalRecord start");
					localSender.start();
					packer.start();
				}
			}
		});
	}
	/**
	 * Runs on the caller's thread, unlike the start methods that hand work to processNotUI.
	 */
	public synchronized void startAVStreamController(){
		if(!CommonUtils.isAudioBlack()&&CommonUtils.getNeedAduio()) {//若音频开关未打开和参数未获取到，那么不启动音频流
			SopCastLog.w("SopCast", "appdemo devuser BgVideoService StreamController startAVStreamController");
			mAudioController.setAudioEncodeListener(StreamController.this);
			mAudioController.start();
		}
		mVideoController.setVideoEncoderListener(StreamController.this);
		mVideoController.start();
	}
	/**
	 * 在子线程中stop
	 */
	public synchronized void stop() {
		SopCastUtils.processNotUI(new SopCastUtils.INotUIProcessor(){
			
			@Override
			public void process() {
				SopCastLog.w("SopCast", "appdemo devuser BgVideoService StreamController stop");
				mVideoController.setVideoEncoderListener(null);
				mAudioController.setAudioEncodeListener(null);
				mAudioController.stop();
				mVideoController.stop();
				if(mSender != null) {
					mSender.stop();
					mSender = null;
				}
				if(mPacker != null) {
					mPacker.stop();
					mPacker = null;
				}
				if (isRecordAndSend){
					if(packer != null) {
						packer.stop();
						packer = null;
					}
					if(localSender != null) {
						localSender.stop();
						localSender = null;
					}
				}

					// Clears the codec parameters stored in CommonUtils. configBuffer in this
					// class is not touched.
					CommonUtils.Vps = null;
					CommonUtils.Sps = null;
					CommonUtils.Pps = null;

				enableRecordAndSend(false);
			}
		});
	}
	//仅停止rtmp推流
	public synchronized void stopRtmp() {
		SopCastUtils.processNotUI(new SopCastUtils.INotUIProcessor(){

			@Override
			public void process() {
				SopCastLog.w("SopCast", "appdemo devuser BgVideoService StreamController stopRtmp");
				if(mSender != null) {
					mSender.stop();
					mSender = null;
				}
				if(mPacker != null) {
					mPacker.stop();
					mPacker = null;
				}
			}
		});
	}
	//仅停止本地录制
	public synchronized void stopLocalRecord() {
		SopCastUtils.processNotUI(new SopCastUtils.INotUIProcessor(){
			
			@Override
			public void process() {
				SopCastLog.w("SopCast", "appdemo devuser BgVideoService StreamController stopLocalRecord");
				if(packer != null) {
					packer.stop();
					enableRecordAndSend(false);
					packer = null;
				}
				if(localSender != null) {
					localSender.stop();
					enableRecordAndSend(false);
					localSender = null;
				}
			}
		});
	}
	
	/**
	 * Affects only the controllers. Packers and senders keep running and simply receive no new
	 * frames.
	 */
	public synchronized void pause() {
		SopCastUtils.processNotUI(new SopCastUtils.INotUIProcessor(){
			
			@Override
			public void process() {
				SopCastLog.i("SopCast", "appdemo devuser BgVideoService StreamController pause");
				mAudioController.pause();
				mVideoController.pause();
			}
		});
	}

	public synchronized void resume() {
		SopCastUtils.processNotUI(new SopCastUtils.INotUIProcessor(){
			
			@Override
			public void process() {
				SopCastLog.i("SopCast", "appdemo devuser BgVideoService StreamController resume");
				mAudioController.resume();
				mVideoController.resume();
			}
		});
	}

	public void mute(boolean mute) {
		mAudioController.mute(mute);
	}

	public int getSessionId() {
		return mAudioController.getSessionId();
	}

	public boolean setVideoBps(int bps) {
		return mVideoController.setVideoBps(bps);
	}
	
	@Override
	public synchronized void onAudioEncode(ByteBuffer bb, MediaCodec.BufferInfo bi) {
		if(mPacker != null) {
			mPacker.onAudioData(bb, bi);
		}
		if(isRecordAndSend&&packer != null) {
			packer.onAudioData(bb, bi);
		}
	}

	@Override
	public void onAudioPcm(byte[] pcm) {
		Log.d("SopCast","onAudioPcm");
		if(CommonUtils.isCustomAudio  && CommonUtils.getWebrtcStatus() == 1){
			Log.d("SopCast","onAudioPcm111 "+mAudioConfiguration.frequency + " , "+mAudioConfiguration.channelCount);
			// The PCM is copied, so the frame owns its bytes apart from the caller's array. The
			// frame is built as 16-bit samples with an uptime timestamp in milliseconds.
			byte[] targetArray = new byte[pcm.length];
			System.arraycopy(pcm,0,targetArray,0,pcm.length);
			audioFrame = new HiCloudRTCBase.AudioFrame(HiCloudRTCBase.AudioFrameFormat.PCM, targetArray, mAudioConfiguration.frequency, mAudioConfiguration.channelCount, 16, SystemClock.uptimeMillis());
			IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).sendCustomAudioData(audioFrame);
		}
	}

	@Override
	public synchronized void onVideoEncode(ByteBuffer bb, MediaCodec.BufferInfo bi) {
		if(mPacker != null) {
			mPacker.onVideoData(bb, bi);
		}
		if(isRecordAndSend&&packer != null) {
			packer.onVideoData(bb, bi);
		}
		// This runs after both packers have been fed, because the lines below change bb's position
		// and limit.
		if ((bi.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
			//sps pps
			Log.i("appdemo", "devuser MediaRecordEx video drainEncoder keyFrame");
			// Narrows bb to the valid bytes. For example, offset 0 and size 30 give position 0 and
			// limit 30.
			bb.position(bi.offset);
			bb.limit(bi.offset + bi.size);
			configBuffer = ByteBuffer.allocateDirect(bi.size);
			configBuffer.put(bb);
		}else if(CommonUtils.getWebrtcStatus() == 1){
			//data
			bb.position(bi.offset);
			bb.limit(bi.offset + bi.size);

			// Only key frames get the config bytes in front. Without a stored config, a key frame
			// is sent alone through the else branch.
			isKeyFrame = ((bi.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0);
			if(isKeyFrame && configBuffer != null){
				// capacity equals the config size, because configBuffer was allocated at exactly
				// bi.size. For example, 30 config bytes plus a 5000-byte key frame give a
				// 5030-byte buffer: the config first, then the frame.
				frameBuffer = ByteBuffer.allocateDirect(bi.size + configBuffer.capacity());
				// The earlier put left configBuffer's position at its end. Without this rewind,
				// nothing would be copied.
				configBuffer.rewind();
				frameBuffer.put(configBuffer);
				frameBuffer.put(bb);
				// Resets the position so the engine reads the frame from its first byte.
				frameBuffer.rewind();
			}else {
				frameBuffer = ByteBuffer.allocateDirect(bi.size);
				frameBuffer.put(bb);
				frameBuffer.rewind();
			}

			HiCloudRTCBase.VideoFrame videoFrame = new HiCloudRTCBase.VideoFrame();
			// Width and height come from setVideoConfiguration, which must have run before RTC
			// frames are sent.
			videoFrame.width = mVideoConfiguration.width;
			videoFrame.height = mVideoConfiguration.height;
			videoFrame.videoFormat = HiCloudRTCBase.VideoPixelFormat.AVC;
			// Uses uptime in milliseconds at send time, not the codec's presentation time.
			videoFrame.timestamp = SystemClock.uptimeMillis();
			videoFrame.data = frameBuffer;
			IHiCloudRTCEngine.sharedInstance(ContextUtil.get()).sendCustomVideoData(videoFrame);
		}
	}

	@Override
	public synchronized void onPacket(byte[] data, int packetType) {
		if(mSender != null) {
			mSender.onData(data, packetType);
		}
	
	}

	@Override
	public void onRecordPacket(byte[] data, int packetType) {
		if(isRecordAndSend&&localSender != null) {
			localSender.onData(data, packetType);
		}
		
	}
}
