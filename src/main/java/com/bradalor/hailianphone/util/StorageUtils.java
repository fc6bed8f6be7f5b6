package com.bradalor.hailianphone.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class StorageUtils {

    /** The storage volumes of the device, the primary one first. */
    public static ArrayList<StorageBean> getStorageData(Context context) {
        ArrayList<StorageBean> list = new ArrayList<>();
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (sm == null) {
            return list;
        }
        for (StorageVolume volume : sm.getStorageVolumes()) {
            File dir = volume.getDirectory();
            if (dir == null) {
                continue;
            }
            StorageBean bean = new StorageBean();
            bean.setPath(dir.getAbsolutePath());
            bean.setMounted(volume.getState());
            bean.setRemovable(volume.isRemovable());
            list.add(bean);
        }
        if (list.isEmpty()) {
            StorageBean bean = new StorageBean();
            bean.setPath(Environment.getExternalStorageDirectory().getAbsolutePath());
            bean.setMounted(Environment.getExternalStorageState());
            bean.setRemovable(false);
            list.add(bean);
        }
        return list;
    }

    /** A size in bytes as B, KB, MB or GB with one decimal. */
    public static String fmtSpace(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.ROOT, "%.1f%s", value, units[unit]);
    }
}
