package com.zalmevik.hirtc.android.kit;

/**
 * Captures a room token request's arguments so that run can forward them unchanged to the service,
 * e.g. on another thread.
 */
public final class HiCloudServiceGetRoomTokenRunnable implements Runnable {
   private final HiCloudService service;

   private final String roomId;

   private final int mode;

   private final String userId;

   private final int sessionType;

   private final boolean secure;

   private final String nonce;

   private final boolean enabled;

   private final String name;

   private final String description;

   private final String url;

   private final String[] servers;

   private final String extra;

   /**
    * The servers array is stored as a reference, so changes the caller makes before run are seen
    * by run.
    */
   public HiCloudServiceGetRoomTokenRunnable(HiCloudService service, String roomId, int mode, String userId, int sessionType, boolean secure, String nonce, boolean enabled, String name, String description, String url, String[] servers, String extra) {
      super();
      this.service = service;
      this.roomId = roomId;
      this.mode = mode;
      this.userId = userId;
      this.sessionType = sessionType;
      this.secure = secure;
      this.nonce = nonce;
      this.enabled = enabled;
      this.name = name;
      this.description = description;
      this.url = url;
      this.servers = servers;
      this.extra = extra;
   }

   /**
    * The constructor takes the token answer in the order its values are first used: reqId, code,
    * host, port, ssl, path, use_domain, domain, tokenId, signature, extra hosts, then err.
    */
   public final void run() {
      service.onGetRoomToken(this.roomId, this.mode, this.extra, this.userId, this.sessionType, this.secure, this.nonce, this.enabled, this.name, this.description, this.url, this.servers);
   }
}
