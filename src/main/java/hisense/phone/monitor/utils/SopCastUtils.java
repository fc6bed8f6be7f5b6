package hisense.phone.monitor.utils;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the UI thread: called from the main looper it goes to one worker thread, in call
 * order (so a stop never overtakes the start before it); called from any other thread it runs in
 * place.
 */
public class SopCastUtils {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    public interface INotUIProcessor {
        void process();
    }

    public static void processNotUI(final INotUIProcessor processor) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            WORKER.execute(new Runnable() {
                @Override
                public void run() {
                    processor.process();
                }
            });
        } else {
            processor.process();
        }
    }
}
