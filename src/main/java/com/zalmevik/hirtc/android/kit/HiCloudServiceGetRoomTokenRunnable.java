package com.zalmevik.hirtc.android.kit;

/**
 * Captures a room token request's arguments so that run can forward them unchanged to the service,
 * e.g. on another thread.
 */
public final class HiCloudServiceGetRoomTokenRunnable implements Runnable {
   private final HiCloudService service;

   private final String reqId;

   private final int code;

   private final String host;

   private final int port;

   private final boolean ssl;

   private final String collaborationUrl;

   private final boolean testAddress;

   private final String mainAddress;

   private final String serviceId;

   private final String bmcsToken;

   private final String[] extraHosts;

   private final String err;

   /**
    * The extraHosts array is stored as a reference, so changes the caller makes before run are seen
    * by run.
    */
   public HiCloudServiceGetRoomTokenRunnable(HiCloudService service, String reqId, int code, String host, int port, boolean ssl, String collaborationUrl, boolean testAddress, String mainAddress, String serviceId, String bmcsToken, String[] extraHosts, String err) {
      super();
      this.service = service;
      this.reqId = reqId;
      this.code = code;
      this.host = host;
      this.port = port;
      this.ssl = ssl;
      this.collaborationUrl = collaborationUrl;
      this.testAddress = testAddress;
      this.mainAddress = mainAddress;
      this.serviceId = serviceId;
      this.bmcsToken = bmcsToken;
      this.extraHosts = extraHosts;
      this.err = err;
   }

   /**
    * The constructor takes the token answer in the order its values are first used: reqId, code,
    * host, port, ssl, path, use_domain, domain, tokenId, signature, extra hosts, then err.
    */
   public final void run() {
      service.onGetRoomToken(this.reqId, this.code, this.err, this.host, this.port, this.ssl, this.collaborationUrl, this.testAddress, this.mainAddress, this.serviceId, this.bmcsToken, this.extraHosts);
   }
}
