package com.zalmevik.hirtc.android.kit;

/**
 * Captures room-connect arguments, including the token and signature, so that run can forward them
 * unchanged to the signaling client.
 */
public final class HiCloudSignalingClientConnectToRoomRunnable implements Runnable {
   private final HiCloudSignalingClient client;

   private final boolean useDomain;

   private final String domain;

   private final int port;

   private final String ip;

   private final String path;

   private final boolean secure;

   private final String tokenId;

   private final String signature;

   private final String[] extraHosts;

   private final int privateId;

   private final int videoClarityMode;

   private final int deviceType;

   private final int role;

   private final String nickName;

   /**
    * The extraHosts array is stored as a reference, not copied.
    */
   public HiCloudSignalingClientConnectToRoomRunnable(HiCloudSignalingClient client, boolean useDomain, String domain, int port, String ip, String path, boolean secure, String tokenId, String signature, String[] extraHosts, int privateId, int videoClarityMode, int deviceType, int role, String nickName) {
      super();
      this.client = client;
      this.useDomain = useDomain;
      this.domain = domain;
      this.port = port;
      this.ip = ip;
      this.path = path;
      this.secure = secure;
      this.tokenId = tokenId;
      this.signature = signature;
      this.extraHosts = extraHosts;
      this.privateId = privateId;
      this.videoClarityMode = videoClarityMode;
      this.deviceType = deviceType;
      this.role = role;
      this.nickName = nickName;
   }

   /**
    * The constructor takes connectToRoom's values in the order they are first used: use_domain,
    * domain, port, ip, path, secure, tokenId, signature, extra hosts, privateId, clarity mode,
    * device type, role, nick name. Many share a type, so the mapping below must stay aligned.
    */
   public final void run() {
      client.connectToRoom("", this.ip, this.port, this.secure, this.path, this.useDomain, this.domain, this.tokenId, this.signature, this.extraHosts, this.privateId, this.videoClarityMode, this.deviceType, this.role, this.nickName);
   }
}
