package hisense.phone.monitor.utils;

import android.os.Looper;

/**
 * Runs work off the UI thread: on a new thread when called from the main looper, else in place.
 */
public class SopCastUtils {

    public interface INotUIProcessor {
        void process();
    }

    public static void processNotUI(final INotUIProcessor processor) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    processor.process();
                }
            }, "SopCast-worker").start();
        } else {
            processor.process();
        }
    }
}
