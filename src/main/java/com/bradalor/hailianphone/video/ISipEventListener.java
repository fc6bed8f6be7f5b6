/*
 * Callback through which each received FsMessageBean is passed to a listener.
 */
package com.bradalor.hailianphone.video;

import com.bradalor.hailianphone.net.FsMessageBean;

public interface ISipEventListener {
    void eventReceived(FsMessageBean entry);
}
