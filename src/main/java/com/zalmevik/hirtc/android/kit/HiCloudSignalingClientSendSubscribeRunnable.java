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
    * The order of the arguments matches the constructor; swapping the boolean flags would go
    * unnoticed by the compiler.
    */
   public final void run() {
      client._lambda$sendSubscribe$11$HiCloudSignalingClient(this.roomId, this.userId, this.type, this.audioEnabled, this.videoEnabled, this.screenEnabled, this.rtcpEnabled, this.bitrate);
   }
}
