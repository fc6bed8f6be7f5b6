package com.bradalor.hailianphone.im;

import android.util.Log;

import com.bradalor.hailianphone.util.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 *IM功能的监听管理类
 */
public class IMListenerManager {
	private static IMListenerManager instance;
    public static final String TAG = "IMListenerManager";
    private IIMConnectListener      conncetListerner;
    /**
     * One worker thread, so all notifications run off the caller's thread, one at a time, in the
     * order they were queued. The thread is named IMListenerManager-1.
     */
    private final Executor eventListenerExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        AtomicInteger threadNumber = new AtomicInteger(1);
        public Thread newThread(Runnable r) {
            return new Thread(r, "IMListenerManager-" + threadNumber.getAndIncrement());
        }
    });

    /**
     * Copy-on-write, so dispatch iterates a snapshot. A listener added or removed during a
     * dispatch does not affect that event.
     */
    private final List<IIMEventListener> imEventListeners = new CopyOnWriteArrayList<>();
    public static final  boolean isInstanciated()
    {
        return instance != null;
    }

    /**
     * Lazily created under the class lock. isInstanciated reads the field without that lock.
     */
    public static final synchronized IMListenerManager instance()
    {
        if (instance == null)
        {
            instance = new IMListenerManager();
        }
        return instance;
    }

    public void addIMListener (IIMEventListener listener){
        // Null is ignored. Duplicates are kept, so a listener added twice gets every event twice.
        if (listener != null && imEventListeners != null){
            this.imEventListeners.add(listener);
        }
    }
    public void removeIMListener (IIMEventListener listener){
        if (listener != null && imEventListeners != null && imEventListeners.contains(listener)){
            // Removes one occurrence only.
            imEventListeners.remove(listener);
        }
    }

    public void messageArrived(final String topic, final String message, final int qos) {

        // Each listener gets its own task. A throwing listener is logged and does not stop the
        // others.
        for (final IIMEventListener listener : imEventListeners) {
            this.eventListenerExecutor.execute(new Runnable() {

                public void run() {
                    try {
                        listener.messageArrived(topic,message,qos);
                    } catch (Throwable t) {
                        Logger.i(TAG, "IMListenerManager Error caught notifying:"+t);
                    }
                }
            });
        }
    }

    public void connectComplete(final boolean reconnect, final String serverURI) {

        for (final IIMEventListener listener : imEventListeners) {
            this.eventListenerExecutor.execute(new Runnable() {

                public void run() {
                    try {
                        listener.connectComplete(reconnect,serverURI);
                    } catch (Throwable t) {
                        Logger.i(TAG, "IMListenerManager Error caught notifying:"+t);
                    }
                }
            });
        }

    }

    public void connectionLost(final Throwable cause) {

        for (final IIMEventListener listener : imEventListeners) {
            this.eventListenerExecutor.execute(new Runnable() {

                public void run() {
                    try {
                        listener.connectionLost(cause);
                    } catch (Throwable t) {
                        Logger.i(TAG, "IMListenerManager Error caught notifying:"+t);
                    }
                }
            });
        }

    }
    public void setIMConncetListerner(IIMConnectListener conncetListerner){
        this.conncetListerner=conncetListerner;
    }

    /**
     * 通知订阅主题
     */
    public void startSubscribe(IMqttToken iMqttToken) {
        // Unlike the event methods, this runs on the caller's thread and reaches only the single
        // connect listener.
        if(conncetListerner!=null)
            conncetListerner.connectSuccess(iMqttToken);

    }
    public int getImEventListenersSize(){
        return imEventListeners.size();
    }

    public void addUnreadMsg(final String contactId){
        for (final IIMEventListener listener : imEventListeners) {
            this.eventListenerExecutor.execute(new Runnable() {

                public void run() {
                    try {
                        listener.addUnreadMsg(contactId);
                    } catch (Throwable t) {
                        Log.i("appdemo", "IMListenerManager Error addUnreadMsg:"+t);
                    }
                }
            });
        }

    }
}
