/*
 * Callbacks that MyWebSocket invokes for incoming text, opening, reconnecting and close or error
 * reports.
 */
package com.bradalor.hailianphone.socket;

public interface IEvent {
    void handleMessage(String message);
    void onOpen();
    void reConnect();
    void onLocalConnect(String reason, String code);
}
