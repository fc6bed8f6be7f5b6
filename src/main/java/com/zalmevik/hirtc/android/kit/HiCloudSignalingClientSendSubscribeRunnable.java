package com.zalmevik.hirtc.android.kit;

/**
 * Captures subscribe arguments so that run can forward them unchanged to the signaling client
 * later.
 */
public final class HiCloudSignalingClientSendSubscribeRunnable implements Runnable {
   private final HiCloudSignalingClient client;

   private final String roomId;

   private final String userId;

   private final int type;

   private final boolean audioEnabled;

   private final boolean videoEnabled;

   private final boolean screenEnabled;

   private final boolean rtcpEnabled;

   private final int bitrate;

   public HiCloudSignalingClientSendSubscribeRunnable(HiCloudSignalingClient client, String roomId, String userId, int type, boolean audioEnabled, boolean videoEnabled, boolean screenEnabled, boolean rtcpEnabled, int bitrate) {
      super();
      this.client = client;
      this.roomId = roomId;
      this.userId = userId;
      this.type = type;
      this.audioEnabled = audioEnabled;
      this.videoEnabled = videoEnabled;
      this.screenEnabled = screenEnabled;
      this.rtcpEnabled = rtcpEnabled;
      this.bitrate = bitrate;
   }

   /**
    * The constructor takes sendSubscribe's values in the order they are first used: userId,
    * publishId, maxVideoBw, video enable, audio enable, video mute, audio mute, layer index;
    * swapping the boolean flags would go unnoticed by the compiler.
    */
   public final void run() {
      HiCloudStreamParameters parameter = new HiCloudStreamParameters(this.userId);
      parameter.setPublishId(this.userId);
      parameter.setVideoEnable(this.audioEnabled);
      parameter.setAudioEnable(this.videoEnabled);
      parameter.setLocalVideoMuteStatus(this.screenEnabled);
      parameter.setLocalAudioMuteStatus(this.rtcpEnabled);
      client.sendSubscribe(this.roomId, this.type, parameter, this.bitrate);
   }
}
