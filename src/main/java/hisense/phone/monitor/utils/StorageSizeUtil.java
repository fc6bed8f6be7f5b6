package hisense.phone.monitor.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

public class StorageSizeUtil {

    /**
     * Available bytes on the TF card (the saved document root) when external is true, else on
     * the primary external storage. An unreadable volume gives 0.
     */
    public static long getExternalStorageSizeAvailableSize(Context context, boolean external) {
        File dir = Environment.getExternalStorageDirectory();
        if (external) {
            String root = CommonUtils.getDocRootPath(context);
            if (!TextUtils.isEmpty(root)) {
                dir = new File(root);
            }
        }
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            return statFs.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
