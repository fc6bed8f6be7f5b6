/*
 * Wraps the Java-WebSocket client, forwards its events to an IEvent and tracks a coarse ConStatus.
 * onOpen marks CONNECTING and arms auto-reconnect through connectFlag, and each text message marks
 * CONNECTED. On a close while connectFlag is set, onClose blocks its calling thread on BLOCK for
 * up to the connect timeout, then asks IEvent to reconnect; notifyWait wakes that wait early while
 * the state is not CONNECTED. Calling setConnectFlag(false) before closing skips the reconnect. A
 * nested trust manager delegates certificate checks to the platform default.
 */
package com.bradalor.hailianphone.socket;

import android.util.Log;

import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.PingFrame;
import org.java_websocket.handshake.ServerHandshake;

public class MyWebSocket extends WebSocketClient {
    private final static String TAG="appdemo";
    /**
     * volatile so that a value set through setConnectFlag on another thread is seen by onClose.
     */
    private volatile boolean connectFlag = false;
    private final IEvent iEvent;
    private final Object BLOCK = new Object();
    /**
     * Also serves as the reconnect delay in onClose; the one-argument constructor keeps 5000.
     */
    private int  connectTimeout = 5000;

    public enum ConStatus
    {
        IDLE,
        CONNECTING,
        CONNECTED,
        CLOSED
    }

    /**
     * Stays IDLE until the first open; CONNECTED is set on incoming messages, not on open.
     */
    private ConStatus conStatus = ConStatus.IDLE;

    public MyWebSocket(URI serverUri, IEvent iEvent) {
        super(serverUri);
        this.iEvent = iEvent;
        Log.i(TAG,"lihua MyWebSocket" );
    }

    public MyWebSocket(URI serverURI, IEvent iEvent, int connectTimeout) {
        // Draft_6455 selects the RFC 6455 protocol, and null passes no extra handshake headers.
        super(serverURI, new Draft_6455(), null, connectTimeout);
        this.iEvent = iEvent;
        this.connectTimeout = connectTimeout;
        Log.i(TAG,"lihua MyWebSocket connectTimeout:"+connectTimeout );
    }

    public MyWebSocket(URI serverURI, IEvent iEvent, int connectTimeout, Draft protocolDraft) {
        super(serverURI, protocolDraft, null, connectTimeout);
        this.iEvent = iEvent;
        this.connectTimeout = connectTimeout;
        Log.i(TAG,"lihua MyWebSocket connectTimeout:"+connectTimeout );
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.i(TAG,"lihua MyWebSocket onClose code："+code+
                " remote:"+remote+" connectFlag:"+connectFlag+" reason:"+reason);
        conStatus = ConStatus.CLOSED;
        if(connectFlag)
        {
            // Example: a connectTimeout of 0 or less keeps 2000 ms, while 8000 waits up to 8000
            // ms.
            int waitTime = 2000;
            if(connectTimeout > 0)
            {
                waitTime = connectTimeout;
            }
            synchronized (BLOCK)
            {
                try {
                    // wait releases BLOCK and returns on timeout or on notifyWait; an interrupt is
                    // only logged, and the reconnect still goes ahead.
                    BLOCK.wait(waitTime);
                } catch (InterruptedException e) {
                    Log.i(TAG,"lihua MyWebSocket InterruptedException:"+e.getMessage());
                }
            }
            conStatus = ConStatus.CONNECTING;
            iEvent.reConnect();
        }
        // Reported on every close, after any reconnect request.
        iEvent.onLocalConnect(reason,String.valueOf(code));
    }

    @Override
    public void onError(Exception ex) {
        Log.i(TAG,"lihua MyWebSocket  onError:"+ex.toString());
        conStatus = ConStatus.CLOSED;
        // Errors report the fixed code "2000" in place of a close code.
        iEvent.onLocalConnect(ex.getMessage(),"2000");
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.i(TAG,"lihua MyWebSocket  onOpen:"+handshakedata.getHttpStatus());
        conStatus = ConStatus.CONNECTING;
        iEvent.onOpen();
        // Set after iEvent.onOpen returns, so any close from this point on takes the reconnect
        // path.
        connectFlag=true;
    }

    @Override
    public void onMessage(String message) {
        Log.i(TAG,"lihua MyWebSocket onMessage  receive message:"+message);
        conStatus = ConStatus.CONNECTED;
        iEvent.handleMessage(message);
    }

    @Override
    public PingFrame onPreparePing(WebSocket webSocket) {
        return super.onPreparePing(webSocket);
    }

    @Override
    public void onWebsocketPing(WebSocket conn, Framedata f) {
        super.onWebsocketPing(conn, f);
        Log.i(TAG,"lihua MyWebSocket onWebsocketPing receive ping");
    }

    @Override
    public void onWebsocketPong(WebSocket conn, Framedata f) {
        super.onWebsocketPong(conn, f);
        Log.i(TAG,"lihua MyWebSocket receive onWebsocketPong");
    }

    public void setConnectFlag(boolean flag)
    {
        this.connectFlag =flag;
    }

    // Checks certificate chains with the platform's default trust manager
    public static class TrustManagerTest implements X509TrustManager {

        /**
         * Initializes the default-algorithm factory with the platform key store (null) and returns
         * its first X509 manager; setup failures are rethrown as CertificateException.
         */
        private static X509TrustManager platformTrustManager() throws CertificateException {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            throw new CertificateException("No X509TrustManager available");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platformTrustManager().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platformTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            try {
                return platformTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                // This method cannot throw a checked exception, so an empty array stands for no
                // accepted issuers when the platform manager cannot be built.
                return new X509Certificate[0];
            }
        }

    }

    public void notifyWait()
    {
        Log.i(TAG,"lihua MyWebSocket notifyWait:"+conStatus);
        // Wakes waiters only while not CONNECTED; notifyAll requires holding BLOCK's monitor.
        if(conStatus != ConStatus.CONNECTED) {
            synchronized (BLOCK) {
                Log.i(TAG,"lihua MyWebSocket notifyWait");
                BLOCK.notifyAll();
            }
        }
    }

    public ConStatus getConStatus()
    {
        return conStatus;
    }

    public boolean isConnected()
    {
        // Reports false when there is no underlying socket, otherwise that socket's own connected
        // state.
        if(this.getSocket() != null)
        {
            return this.getSocket().isConnected();
        }
        else
        {
            return false;
        }

    }

}
