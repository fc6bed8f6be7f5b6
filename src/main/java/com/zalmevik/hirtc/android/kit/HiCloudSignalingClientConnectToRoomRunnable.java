package com.zalmevik.hirtc.android.kit;

/**
 * Captures room-connect arguments, including the SDP and token, so that run can forward them
 * unchanged to the signaling client.
 */
public final class HiCloudSignalingClientConnectToRoomRunnable implements Runnable {
   private final HiCloudSignalingClient client;

   private final boolean isMain;

   private final String streamId;

   private final int kind;

   private final String name;

   private final String sdp;

   private final boolean unmute;

   private final String label;

   private final String sessionId;

   private final String[] urls;

   private final int width;

   private final int height;

   private final int fps;

   private final int bitrate;

   private final String token;

   /**
    * The urls array is stored as a reference, not copied.
    */
   public HiCloudSignalingClientConnectToRoomRunnable(HiCloudSignalingClient client, boolean isMain, String streamId, int kind, String name, String sdp, boolean unmute, String label, String sessionId, String[] urls, int width, int height, int fps, int bitrate, String token) {
      super();
      this.client = client;
      this.isMain = isMain;
      this.streamId = streamId;
      this.kind = kind;
      this.name = name;
      this.sdp = sdp;
      this.unmute = unmute;
      this.label = label;
      this.sessionId = sessionId;
      this.urls = urls;
      this.width = width;
      this.height = height;
      this.fps = fps;
      this.bitrate = bitrate;
      this.token = token;
   }

   /**
    * Many arguments share a type, so keep this order aligned with the constructor and the target
    * method.
    */
   public final void run() {
      client._lambda$connectToRoom$0$HiCloudSignalingClient(this.isMain, this.streamId, this.kind, this.name, this.sdp, this.unmute, this.label, this.sessionId, this.urls, this.width, this.height, this.fps, this.bitrate, this.token);
   }
}
