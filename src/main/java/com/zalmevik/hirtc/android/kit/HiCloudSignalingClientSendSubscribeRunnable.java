package com.zalmevik.hirtc.android.kit;

/**
 * Captures subscribe arguments so that run can forward them unchanged to the signaling client
 * later.
 */
public final class HiCloudSignalingClientSendSubscribeRunnable implements Runnable {
   private final HiCloudSignalingClient client;

   private final String userId;

   private final String publishId;

   private final int maxVideoBw;

   private final boolean videoEnable;

   private final boolean audioEnable;

   private final boolean videoMute;

   private final boolean audioMute;

   private final int layerIndex;

   public HiCloudSignalingClientSendSubscribeRunnable(HiCloudSignalingClient client, String userId, String publishId, int maxVideoBw, boolean videoEnable, boolean audioEnable, boolean videoMute, boolean audioMute, int layerIndex) {
      super();
      this.client = client;
      this.userId = userId;
      this.publishId = publishId;
      this.maxVideoBw = maxVideoBw;
      this.videoEnable = videoEnable;
      this.audioEnable = audioEnable;
      this.videoMute = videoMute;
      this.audioMute = audioMute;
      this.layerIndex = layerIndex;
   }

   /**
    * The constructor takes sendSubscribe's values in the order they are first used: userId,
    * publishId, maxVideoBw, video enable, audio enable, video mute, audio mute, layer index;
    * swapping the boolean flags would go unnoticed by the compiler.
    */
   public final void run() {
      HiCloudStreamParameters parameter = new HiCloudStreamParameters(this.publishId);
      parameter.setPublishId(this.publishId);
      parameter.setVideoEnable(this.videoEnable);
      parameter.setAudioEnable(this.audioEnable);
      parameter.setLocalVideoMuteStatus(this.videoMute);
      parameter.setLocalAudioMuteStatus(this.audioMute);
      client.sendSubscribe(this.userId, this.maxVideoBw, parameter, this.layerIndex);
   }
}
