package hisense.phone.monitor.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler bound to a looper for posting results back; it keeps no reference to its owner.
 */
public class WeakHandler extends Handler {
    public WeakHandler(Looper looper) {
        super(looper);
    }
}
