/*
 * Process-wide singleton that passes each incoming SIP call event to every registered listener on
 * one background thread. Listeners are kept in a copy-on-write list, so they can be added or
 * removed while a dispatch is running. sipCall queues one task per listener, the single thread
 * runs them in order, and an exception in one listener is logged without stopping the others.
 */
package com.bradalor.hailianphone.video;

import com.bradalor.hailianphone.net.FsMessageBean;
import com.bradalor.hailianphone.util.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class SipListenManager {

    private static final String TAG = "SipListenManager";

    private static SipListenManager instance = null;

    /**
     * Reports whether the singleton exists without creating it.
     */
    public static final boolean isInstanciated() {
        return instance != null;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static final synchronized SipListenManager instance() {
        if (instance == null) {
            instance = new SipListenManager();
        }

        return instance;
    }

    // sip信息监听事件发送线程
    private final Executor eventListenerExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        // Numbers the worker threads; with a single-thread executor the first is named
        // "SipListenManager-1".
        AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "SipListenManager-" + threadNumber.getAndIncrement());
        }
    });
    /**
     * Copy-on-write, so iterating it in sipCall is never disturbed by concurrent adds or removes.
     */
    private final List<ISipEventListener> sipEventListeners = new CopyOnWriteArrayList<ISipEventListener>();

    public void addSipListener(ISipEventListener listener) {
        if (listener != null && sipEventListeners != null) {
            sipEventListeners.add(listener);
        }
    }

    public void removeSIPListener(ISipEventListener listener) {
        if (listener != null && sipEventListeners != null && sipEventListeners.contains(listener)) {
            sipEventListeners.remove(listener);
        }
    }

    /**
     * 回调方法，通知监听器Sip服务器呼叫消息的到达
     */
    public void sipCall(final FsMessageBean eventBean) {

        // Iterates over a snapshot, so a listener added during this loop does not receive this
        // event.
        for (final ISipEventListener listener : sipEventListeners) {
            eventListenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.eventReceived(eventBean);
                    } catch (Throwable t) {
                        Logger.i(TAG, "Error caught notifying:" + t);
                    }
                }
            });
        }
    }
}
