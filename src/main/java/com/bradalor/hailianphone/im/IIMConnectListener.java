package com.bradalor.hailianphone.im;

import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * Told when the MQTT connection is up, so the topics can be subscribed.
 */
public interface IIMConnectListener {
    void connectSuccess(IMqttToken asyncActionToken);
}
