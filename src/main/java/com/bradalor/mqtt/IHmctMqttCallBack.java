/*
 * Defines the events HmctMqttService forwards to its caller: connection loss, connection
 * completion and delivery from the Paho client callback, connect and subscribe outcomes from its
 * action listeners, and each incoming message with its payload already decoded to a string and its
 * QoS.
 */
package com.bradalor.mqtt;

import java.io.Serializable;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public interface IHmctMqttCallBack extends Serializable {
    /**
     * 连接断开时调用
     **/
    void connectionLost(Throwable cause);

    /**
     * 收到消息时调用
     *
     * @param topic
     * @param message
     */
    void messageArrived(String topic, String message, int qos);

    void deliveryComplete(IMqttDeliveryToken token);

    /**
     * 连接完成时调用
     *
     * @param reconnect true 为重新连接
     * @param serverURI
     */
    void connectComplete(boolean reconnect, String serverURI);

    /**
     * Also receives the successful results of disconnect, publishCallBack and unsubscribeCallBack,
     * which share the connect listener.
     */
    void connectSuccess(IMqttToken asyncActionToken);

    void connectFailed(IMqttToken asyncActionToken,
                       Throwable exception);

    void subscribeFailed(IMqttToken asyncActionToken,
                         Throwable exception);

    void subscribeSuccess(IMqttToken asyncActionToken);


}
