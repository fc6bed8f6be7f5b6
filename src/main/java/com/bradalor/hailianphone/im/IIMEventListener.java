package com.bradalor.hailianphone.im;

/**
 * Events of the IM connection, handed on by IMListenerManager from the MQTT service.
 */
public interface IIMEventListener {
    void messageArrived(String topic, String message, int qos);

    void connectComplete(boolean reconnect, String serverURI);

    void connectionLost(Throwable cause);

    void addUnreadMsg(String contactId);
}
