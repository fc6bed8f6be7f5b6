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
    * The constructor takes connectToRoom's values in the order they are first used: use_domain,
    * domain, port, ip, path, secure, tokenId, signature, extra hosts, privateId, clarity mode,
    * device type, role, nick name. Many share a type, so the mapping below must stay aligned.
    */
   public final void run() {
      client.connectToRoom("", this.name, this.kind, this.unmute, this.sdp, this.isMain, this.streamId, this.label, this.sessionId, this.urls, this.width, this.height, this.fps, this.bitrate, this.token);
   }
}
