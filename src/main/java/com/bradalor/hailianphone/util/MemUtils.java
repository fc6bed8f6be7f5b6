/*
 * Reports device RAM and storage sizes. RAM figures are read from the kernel's /proc/meminfo text,
 * and storage figures come from StatFs block counts or from StorageSizeUtil. Results are returned
 * either as raw byte counts or as readable strings. Most storage methods share one branch: they
 * ask HelpUtils.getExOrInternal for an index and pass true to StorageSizeUtil when it is 1 or 2,
 * false otherwise. The threshold checks compare a byte count with a value given in gibibytes.
 * Every member is static and the only fields are constants.
 */
package com.bradalor.hailianphone.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;

import com.bradalor.hailianphone.cache.ContextUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class MemUtils {

    private static final String TAG = MemUtils.class.getName();

    /**
     * Field labels matched by substring against each meminfo line; the first line containing the
     * label is used.
     */
    public static final String MEMTOTAL = "MemTotal";
    public static final String MEMFREE = "MemFree";
    private static final String MEM_INFO_PATH = "/proc/meminfo";

    /**
     * get total memory size
     */
    public static String getTotalMemory(Context context) {
        return getMemInfoIype(context,MEMTOTAL);
    }

    /**
     * get free memory size
     */
    public static String getMemoryFree(Context context) {
        return getMemInfoIype(context,MEMFREE);
    }
    /**
     * read the given field of /proc/meminfo, in bytes
     */
    public static String getMemInfoIype(Context context, String iype) {
        try {
            FileReader fr = new FileReader(MEM_INFO_PATH);
            BufferedReader br = new BufferedReader(fr, 4096);
            String line;
            // Stops at the first line that contains the label, leaving that line in line for
            // parsing below.
            while((line = br.readLine()) != null){
                if(line.contains(iype)){
                    break;
                }
            }
            br.close();
            // Meminfo lines look like "MemTotal:  3821044 kB", so splitting on whitespace puts the
            // number at index 1. Multiplying by 1024 turns kB into bytes, e.g. 3821044 becomes
            // 3912749056.
            String[] array = line.split("\\s+");
            long length = Long.valueOf(array[1])*1024;

            Logger.i(TAG,"MemUtil getMemInfoIype:length:"+ String.valueOf(length) + " text:" + Formatter.formatFileSize(context, length));


            // The byte count is returned as a decimal string; on an I/O exception the stack trace
            // is printed and null is returned.
            return String.valueOf(length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * get inner storage space
     */
    public static String getInternalToatalSpace(Context mContext) {

        // Total size of the data partition is block count times block size, e.g. 1000000 blocks of
        // 4096 bytes gives 4096000000 bytes, formatted with the platform Formatter.
        String path = Environment.getDataDirectory().getPath();
        Logger.d(TAG, "root path is " + path);

        StatFs statFs = new StatFs(path);

        // 获取block的SIZE
        long blockSize = statFs.getBlockSize();

        // 获取BLOCK数量
        long totalBlocks = statFs.getBlockCount();

        // 可使用的Block的数量
        long availableBlocks = statFs.getAvailableBlocks();

        // Only the total is returned; used and available counts do not reach the result.
        long used = totalBlocks - availableBlocks;
        long rom_length = totalBlocks * blockSize;

        return Formatter.formatFileSize(mContext, rom_length);
    }

    /**
     * get  external storage space
     */
    public static String getExternalStorageSpace(Context context){
        String space;
        // Returns the available size from StorageSizeUtil as a decimal string; the boolean flag is
        // true only when the index is 1 or 2.
        int index = HelpUtils.getExOrInternal(context);
        if (index == 1 || index == 2){
            space = String.valueOf(StorageSizeUtil.getExternalStorageSizeAvailableSize(context, true));
        }else{
            space = String.valueOf(StorageSizeUtil.getExternalStorageSizeAvailableSize(context, false));
        }
        return space;
    }

    /**
     * Same lookup as the Context overload, but it uses the context held by ContextUtil and returns
     * the raw long.
     */
    public static long getExternalStorageSpace(){
        long space;
        int index = HelpUtils.getExOrInternal(ContextUtil.get());
        if (index == 1 || index == 2){
            space = StorageSizeUtil.getExternalStorageSizeAvailableSize(ContextUtil.get(), true);
        }else{
            space = StorageSizeUtil.getExternalStorageSizeAvailableSize(ContextUtil.get(), false);
        }
        return space;
    }

    /**
     * get the remaining space of storage
     */
    public static String getSpaceText(Context mContext) {
        String content;
        long size;
        // Same index branch as above, after which the available byte count is formatted as display
        // text and logged.
        int index = HelpUtils.getExOrInternal(mContext);
        Logger.i(TAG,"MemUtil getSpaceText index = " + index);
        if (index == 1 || index == 2){
            size = StorageSizeUtil.getExternalStorageSizeAvailableSize(mContext, true);
        }else{
            size = StorageSizeUtil.getExternalStorageSizeAvailableSize(mContext, false);
        }
        content = Formatter.formatFileSize(mContext, size);
        Logger.i(TAG,"MemUtil mountstemp content" + content);
        return content;
    }

    /**
     * Returns true when available space is below valuePre gibibytes. For example, valuePre 1.5
     * gives a threshold of 1610612736 bytes, so 1073741824 bytes available yields true.
     */
    public static boolean isBig1G(Context context, double valuePre) {
        int index = HelpUtils.getExOrInternal(context);
        boolean isBig = false;
        long size;
        if (index == 1 || index == 2){
            size = StorageSizeUtil.getExternalStorageSizeAvailableSize(context, true);
        }else{
            size = StorageSizeUtil.getExternalStorageSizeAvailableSize(context, false);
        }
        if (size < (valuePre * 1024 * 1024 * 1024)){
            isBig = true;
        }
        Logger.d(TAG, "isBig1G size = " + size + ", res = " + isBig);
        return isBig;
    }

    /**
     * Same test as isBig1G: true when available space is below totalSize gibibytes. The raw and
     * formatted size is logged before the comparison.
     */
    public static boolean isSmallSize(Context context, double totalSize) {
        int index = HelpUtils.getExOrInternal(context);
        boolean isBig = false;
        long size;
        if (index == 1 || index == 2){
            size = StorageSizeUtil.getExternalStorageSizeAvailableSize(context, true);
        }else{
            size = StorageSizeUtil.getExternalStorageSizeAvailableSize(context, false);
        }

        Logger.i(TAG, "MemUtil isSmallSize:" +size + " " + Formatter.formatFileSize(context, size));

        if (size < (totalSize * 1024 * 1024 * 1024)){
            isBig = true;
        }
        return isBig;
    }

    /**
     * Reads free space on the data partition through getSpaceSize and returns true only when it is
     * above valuePre gibibytes. If getSpaceSize failed it returns 0, so the result is false for
     * any threshold of zero or more.
     */
    public static boolean isBig1GNew(Context context, double valuePre) {
        boolean isBig = false;
        long space = getSpaceSize();
        if (space > (valuePre * 1024 * 1024 * 1024)){
            isBig = true;
        }
        Logger.d(TAG, "isBig1GNew size = " + space + ", res = " + isBig);
        return isBig;
    }

    /**
     * Available bytes on the data partition, computed as available blocks times block size. Any
     * exception is logged and 0 is returned, so 0 can mean a full partition or a failure.
     */
    public static long getSpaceSize() {
        long value = 0;
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long blockCount = stat.getAvailableBlocks();
            value = blockCount * blockSize;
        } catch (Exception ex) {
            Logger.d(TAG, "getSpaceSize ex = " + ex);
        }
        return value;
    }

    /**
     * get the remaining space of storage
     */
    public static String getSpaceTextNew(Context context) {
        // Starts as "0" so a failure still returns text, without a unit.
        String value = "0";
        try {
            // Measures the primary external storage directory; the total is computed only for the
            // log line.
            File path = Environment.getExternalStorageDirectory();

            String sPath = path.getPath();
            Logger.d(TAG, "getSpaceTextNew path = " + sPath);
            StatFs stat = new StatFs(sPath);
            long blockSize = stat.getBlockSize();
            long blockCount = stat.getBlockCount();
            long availableBlocks = stat.getAvailableBlocks();


            String totalMemory = convertStorage(blockCount * blockSize);
            String availableMemory = convertStorage(availableBlocks * blockSize);
            value = availableMemory;

            Logger.d(TAG, "getSpaceTextNew totalMemory = " + totalMemory + ", availableMemory = " + availableMemory);

        }catch (Exception ex){
            Logger.d(TAG, "getSpaceTextNew ex = " + ex);
        }
        return value;
    }

    /**
     * Uses binary units. Sizes of at least 1 GiB print two decimals in GB. MB and KB print whole
     * numbers above 100 and two decimals otherwise, e.g. 157286400 bytes gives "150 MB" and
     * 5242880 gives "5.00 MB". Anything below 1024 prints the raw count with B.
     */
    public static String convertStorage(long size) {
        Log.d(TAG, "convertStorage size = " + size);
        long kb = 1024;
        long mb = (kb * 1024);
        long gb = (mb * 1024);

        if (size >= gb) {
            return String.format("%.2f GB", (float) size / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            return String.format(f > 100 ? "%.0f MB" : "%.2f MB", f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            return String.format(f > 100 ? "%.0f KB" : "%.2f KB", f);
        } else
            return String.format("%d B", size);
    }

}
