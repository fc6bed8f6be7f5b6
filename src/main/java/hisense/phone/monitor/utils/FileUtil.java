/*
 * Builds destination paths for captured photos, face images, call and recorded videos and other
 * files, inside day-named folders. Without external storage they sit under the public DCIM or
 * Downloads directory; when DeviceUtil.isExtStorage is true they sit under
 * CommonUtils.getDocRootPath, and the DocumentFile variants always go there through
 * DocumentUtil.createFile. File names join a fixed tag, CommonUtils.getFilePartPrefix and a
 * per-second timestamp, taken from two shared static formatters. The GL capture methods read the
 * current framebuffer into a Bitmap and write it to a path from getTakePicFile. The media-scanner
 * helpers make new or deleted files visible to the gallery, and isStorageLow tests free space
 * against a fixed limit.
 */
package hisense.phone.monitor.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.microedition.khronos.opengles.GL10;

public class FileUtil {

    /**
     * Prepended only to document-root paths, because Environment's public DCIM directory already
     * ends in the DCIM folder.
     */
    public static final String DCIM_DIR_NAME = "/DCIM";

    public static final String RECORD_DIR_NAME = "/SoundRecorder";

    public static final String HONOR_PIC_DIR_NAME = "/Camera";

    public static final String HONOR_VIDEO_DIR_NAME = "/Camera";

    public static final String P9_RECORD_IMG = "/SoundRecorder";

    public static final String D5_RECORD_IMG = "/Audio/Record";

    public static final String P9_DIR_VIDEO_IMG = "/Camera";

    public static final String D5_DIR_VIDEO_IMG = "/Camera";

    public static final String VIDEO_DIR_NAME = "/Camera/Video";

    public static final String FACE_DIR_NAME = "/Camera/Face";

    public static final String PIC_DIR_NAME = "/Camera/Image";

    private static final String DIR_NAME = "WSLive";

    public static final String FACE_SCAN_DIR = "/Camera/FaceScan";

    public static final String DOWNLOAD_DIR_NAME = "/Download";

    /**
     * The pattern runs year, month, day, underscore, hour, minute, second, so two names with the
     * same tag built within one second are identical.
     */
    private static final SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    /**
     * Day-only stamp, so every capture made on the same calendar day shares one folder.
     */
    private static final SimpleDateFormat folderTimeFormat = new SimpleDateFormat("yyyyMMdd");

    private static BufferedOutputStream mBuffer;

    private FileOutputStream mOutStream;

    /**
     * Returns a path only; the image file is not created here. Callers must handle null, which
     * comes back when the chosen day folder cannot be written.
     */
    public static File getTakePicFile() {
        File docDir = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+
                PIC_DIR_NAME + "/" + getFolderTimeString());
        if (DeviceUtil.isExtStorage()) {
            docDir = new File(CommonUtils.getDocRootPath(ContextUtil.get()) + DCIM_DIR_NAME +
                    PIC_DIR_NAME + "/" + getFolderTimeString());
        }
        Log.i("z2videosdk", "getTakePicFile dir:" + docDir.getAbsolutePath());

        // The result of mkdirs is ignored because it is also false when the folder already exists;
        // canWrite below decides instead.
        docDir.mkdirs();
        if (docDir.canWrite()) {
            return new File(docDir, "IMG_" + CommonUtils.getFilePartPrefix() + "_" + getDateTimeString() + ".jpg");
        } else {
            Log.i("z2videosdk", "getTakePicFixFile dir is not write:");
            return null;
        }
    }

    /**
     * Same folder choice as the no-argument version; the flag picks only the extension, ".png" or
     * ".jpg".
     */
    public static File getTakePicFile(boolean isPng) {
        File docDir = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+
                PIC_DIR_NAME + "/" + getFolderTimeString());
        if (DeviceUtil.isExtStorage()) {
            docDir = new File(CommonUtils.getDocRootPath(ContextUtil.get()) + DCIM_DIR_NAME +
                    PIC_DIR_NAME + "/" + getFolderTimeString());
        }
        Log.i("z2videosdk", "getTakePicFile dir:" + docDir.getAbsolutePath());

        docDir.mkdirs();
        if (docDir.canWrite()) {
            if (isPng){
                return new File(docDir, "IMG_" + CommonUtils.getFilePartPrefix() + "_" + getDateTimeString() + ".png");
            }else {
                return new File(docDir, "IMG_" + CommonUtils.getFilePartPrefix() + "_" + getDateTimeString() + ".jpg");
            }

        } else {
            Log.i("z2videosdk", "getTakePicFixFile dir is not write:");
            return null;
        }
    }

    /**
     * Ignores DeviceUtil.isExtStorage and always builds the path under the document root, then
     * passes it to DocumentUtil.createFile as an "image" item.
     */
    public static DocumentFile takeDocPicFile(boolean isPng) {
        File targetFile = null;
        if(isPng){
            targetFile = new File(CommonUtils.getDocRootPath(ContextUtil.get()) + DCIM_DIR_NAME +
                    PIC_DIR_NAME + "/" + getFolderTimeString() + "/IMG_" + CommonUtils.getFilePartPrefix() + "_" + getDateTimeString() + ".png");
        }else {
            targetFile = new File(CommonUtils.getDocRootPath(ContextUtil.get()) + DCIM_DIR_NAME +
                    PIC_DIR_NAME + "/" + getFolderTimeString() + "/IMG_" + CommonUtils.getFilePartPrefix() + "_" + getDateTimeString() + ".jpg");
        }
        return DocumentUtil.createFile(ContextUtil.get(), targetFile, "image");
    }

    /**
     * Call recordings go to the document root under Camera/Video with a "Call_" tag and the
     * current timestamp.
     */
    public static DocumentFile takeCallVideo() {
        File targetFile = null;
        targetFile = new File(CommonUtils.getDocRootPath(ContextUtil.get()) + DCIM_DIR_NAME +
                VIDEO_DIR_NAME + "/" + getFolderTimeString() + "/Call_" + CommonUtils.getFilePartPrefix() + "_" + getDateTimeString() + ".mp4");
        return DocumentUtil.createFile(ContextUtil.get(), targetFile, "video");
    }

    /**
     * The caller's prefix is placed directly before the timestamp with no separator, so prefix
     * "A_" yields "A_<stamp>.jpeg". The non-PNG extension here is ".jpeg", and only the public
     * DCIM directory is used.
     */
    public static File getTakePicFile(String prefix, boolean isPng) {
        File docDir = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) +
                FACE_DIR_NAME + "/" + getFolderTimeString());
        Log.i("z2videosdk", "getTakePicFile dir:" + docDir.getAbsolutePath());

        docDir.mkdirs();
        if (docDir.canWrite()) {
            if (isPng){
                return new File(docDir, prefix + getDateTimeString() + ".png");
            }else {
                return new File(docDir, prefix + getDateTimeString() + ".jpeg");
            }

        } else {
            Log.i("z2videosdk", "getTakePicFixFile dir is not write:");
            return null;
        }
    }

    /**
     * Always returns the same "snapshot.png" path with no day folder, so each capture replaces the
     * one before.
     */
    public static File getTakePicFixFile() {
        File docDir = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+
                PIC_DIR_NAME);
        if (DeviceUtil.isExtStorage()) {
            docDir = new File(CommonUtils.getDocRootPath(ContextUtil.get()) + DCIM_DIR_NAME +
                    PIC_DIR_NAME);
        }
        Log.i("SopCast", "getTakePicFixFile dir:" + docDir.getAbsolutePath());

        docDir.mkdirs();
        if (docDir.canWrite()) {
            return new File(docDir, "snapshot.png");
        } else {
            Log.i("SopCast", "getTakePicFixFile dir is not write:");
            return null;
        }
    }

    /**
     * The file name uses the caller's date, but the folder uses today's date, so a date from an
     * earlier day still lands in today's folder.
     */
    public static File getFacePicFile(Date date) {
        File docDir = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+
                FACE_SCAN_DIR + "/" + getFolderTimeString());
        Log.i("z2videosdk", "getTakePicFile dir:" + docDir.getAbsolutePath());

        docDir.mkdirs();
        if (docDir.canWrite()) {
            return new File(docDir, "FACE_" + getDateTimeString(date) + ".jpg");
        } else {
            Log.i("z2videosdk", "getTakePicFixFile dir is not write:");
            return null;
        }
    }

    /**
     * The suffix must include its dot: ".txt" gives "Normal_<prefix>_<stamp>.txt" inside
     * Downloads/<day>.
     */
    public static final File getFileBySuffix(String suffix) {
        File docDir = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/" +
                getFolderTimeString());
        Log.i("z2videosdk", "LocalSender dir:" + docDir.getAbsolutePath());

        docDir.mkdirs();
        if (docDir.canWrite()) {
            return new File(docDir, "Normal_" + CommonUtils.getFilePartPrefix() + "_" + getDateTimeString() + suffix);
        } else {
            Log.i("z2videosdk", "LocalSender dir is not write:");
            return null;
        }
    }

    /**
     * Uses the caller's creatTime verbatim instead of the current time; the flag chooses the
     * "SOS_" or "Normal_" tag.
     */
    public static final File getVideoFile(String creatTime, boolean isSOS) {
        File docDir = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+
                VIDEO_DIR_NAME + "/" + getFolderTimeString());
        Log.i("z2videosdk", "LocalSender dir:" + docDir.getAbsolutePath());

        docDir.mkdirs();
        if (docDir.canWrite()) {
            if(isSOS){
                return new File(docDir, "SOS_" + CommonUtils.getFilePartPrefix() + "_"  + creatTime + ".mp4");
            }else {
                return new File(docDir, "Normal_" + CommonUtils.getFilePartPrefix() + "_"  + creatTime + ".mp4");
            }
        } else {
            Log.i("z2videosdk", "LocalSender dir is not write:");
            return null;
        }
    }

    /**
     * Document-root counterpart of getVideoFile, but it stamps the name with the current time
     * instead of a caller-supplied one.
     */
    public static DocumentFile takeDocMp4VideoFile(boolean isSOS) {
        File targetFile = null;
        if(isSOS){
            targetFile = new File(CommonUtils.getDocRootPath(ContextUtil.get()) + DCIM_DIR_NAME +
                    VIDEO_DIR_NAME + "/" + getFolderTimeString() + "/SOS_" + CommonUtils.getFilePartPrefix() + "_" + getDateTimeString() + ".mp4");
        }else {
            targetFile = new File(CommonUtils.getDocRootPath(ContextUtil.get()) + DCIM_DIR_NAME +
                    VIDEO_DIR_NAME + "/" + getFolderTimeString() + "/Normal_" + CommonUtils.getFilePartPrefix() + "_" + getDateTimeString() + ".mp4");
        }
        return DocumentUtil.createFile(ContextUtil.get(), targetFile, "video");
    }

    /**
     * Places the file under the document root's DCIM/Download/<day> folder and passes it to
     * DocumentUtil.createFile with the "video" kind.
     */
    public static DocumentFile takeDocFileBySuffix(String suffix) {
        File targetFile = null;
        targetFile = new File(CommonUtils.getDocRootPath(ContextUtil.get()) + DCIM_DIR_NAME +
                DOWNLOAD_DIR_NAME + "/" + getFolderTimeString() + "/Normal_" + CommonUtils.getFilePartPrefix() + "_" + getDateTimeString() + suffix);
        return DocumentUtil.createFile(ContextUtil.get(), targetFile, "video");
    }

    /**
     * Public so that callers can build names that match the timestamps used here.
     */
    public static final String getDateTimeString() {
        final GregorianCalendar now = new GregorianCalendar();
        return mDateTimeFormat.format(now.getTime());
    }

    private static final String getDateTimeString(Date date) {
        final GregorianCalendar now = new GregorianCalendar();
        return mDateTimeFormat.format(date);
    }

    private static final String getFolderTimeString() {
        final GregorianCalendar now = new GregorianCalendar();
        return folderTimeFormat.format(now.getTime());
    }

    /**
     * Must run on the GL thread with a current context, since it reads the bound framebuffer from
     * the origin. Returns true only after the JPEG bytes have been fully written; any failure is
     * printed and gives false.
     */
    public static boolean getGLESPic(
            int w, int h, GL10 gl) {
        boolean ret = false;
        try {
            Log.i("SopCast", "w:" + w + "-----h:" + h);
            // Each array holds one int per pixel; a 1280x720 read needs 921600 ints, about 3.7 MB
            // per array.
            int b[] = new int[w * h];
            int bt[] = new int[w * h];
            IntBuffer ib = IntBuffer.wrap(b);
            ib.position(0);
            // RGBA bytes land in ints that read, on a little-endian device, as 0xAABBGGRR. Bitmap
            // int arrays expect 0xAARRGGBB, hence the swap below.
            GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);
            // swap red and blue channels and flip the image vertically
            for (int i = 0, k = 0; i < h; i++, k++) {

                // GL rows start at the bottom, so source row i is written to row h-1-i. With
                // h=720, row 0 becomes row 719.
                for (int j = 0; j < w; j++) {
                    int pix = b[i * w + j];
                    // Moves bits 16-23 (blue as read) down to the low byte.
                    int pb = (pix >> 16) & 0xff;
                    // Moves the low byte (red as read) up to bits 16-23.
                    int pr = (pix << 16) & 0xff0000;
                    // The 0xff00ff00 mask keeps alpha and green in place; 0xFF0000FF as read
                    // becomes 0xFFFF0000.
                    int pix1 = (pix & 0xff00ff00) | pr | pb;
                    bt[(h - k - 1) * w + j] = pix1;
                }
            }

            int bm_len = bt.length;
            byte[] argb = new byte[bm_len * 4];
            int i = 0;
            for (int bmp : bt) {
                for (int j = 0; j < 4; j++) {
                    argb[i] = (byte) ((bmp >> (j * 8)) & 0xFF);
                    i++;
                }
            }
            Bitmap inBitmap = Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Quality 100 JPEG; the alpha channel is dropped by the format.
            inBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            ByteArrayInputStream fis = new ByteArrayInputStream(bitmapdata);

            try {
                // A null path from an unwritable folder makes the FileOutputStream constructor
                // throw. The outer catch absorbs it after the inner finally has recycled the
                // bitmap, so the method returns false.
                File tmpFile = FileUtil.getTakePicFile();
                int len;
                FileOutputStream fos = new FileOutputStream(tmpFile);
                try {
                    byte[] buf = new byte[1024];
                    // Copies in 1024-byte chunks; read returns -1 once the in-memory JPEG is
                    // exhausted.
                    while ((len = fis.read(buf)) > 0) {
                        fos.write(buf, 0, len);
                    }
                    // Set only after the whole image has been copied, so a write error mid-way
                    // leaves the result false.
                    ret = true;
                    fis.close();
                } finally {
                    fos.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not the write succeeded, so the bitmap must not be used after
                // this point.
                inBitmap.recycle();
                bos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reads straight into a direct byte buffer. ARGB_8888 stores bytes in R,G,B,A order in memory,
     * so copyPixelsFromBuffer needs no channel swap. It returns nothing, and failures are only
     * printed.
     */
    public static void getGLESPic2(int w, int h, GL10 gl) {
        try {
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(w * h * 4);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
            Bitmap inBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            inBitmap.copyPixelsFromBuffer(byteBuffer);
            // A 180-degree rotation followed by a horizontal mirror maps (x, y) to (x, -y): a pure
            // vertical flip, which corrects GL's bottom-up row order.
            Matrix m = new Matrix();
            m.setScale(-1, 1);
            m.preRotate(180);
            inBitmap = Bitmap.createBitmap(inBitmap, 0, 0, w, h, m, false);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value has no effect on the output.
            inBitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
            byte[] bitmapdata = bos.toByteArray();
            ByteArrayInputStream fis = new ByteArrayInputStream(bitmapdata);
            try {
                // Asks for a ".png" name so the extension matches the encoded data.
                File tmpFile = FileUtil.getTakePicFile(true);
                int len;
                FileOutputStream fos = new FileOutputStream(tmpFile);
                try {
                    byte[] buf = new byte[1024];
                    while ((len = fis.read(buf)) > 0) {
                        fos.write(buf, 0, len);
                    }
                    // Pushes any buffered bytes out before the stream is closed in the finally
                    // block.
                    fos.flush();
                    fis.close();
                } finally {
                    fos.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                inBitmap.recycle();
                bos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes MediaStore rows whose DATA column equals the file's absolute path. The result comes
     * only from whether the file still exists afterwards, not from the row count that delete
     * returns.
     */
    public static boolean delete(Context context, File file) {

        String[] fileName = {file.getAbsolutePath()};
        ContentResolver resolver = context.getContentResolver();

        Uri uri = MediaStore.Files.getContentUri("external");
        resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", fileName);

        // A second delete is tried once if the file is still present after the first.
        if (file.exists()) {
            resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", fileName);
        }
        return !file.exists();
    }

    public static void updateFileFromDatabase(Context context, File file) {
        // From KitKat on, the whole external root is scanned, then the single file; both callbacks
        // do nothing. Older versions broadcast ACTION_MEDIA_MOUNTED for the storage root, which
        // triggers a full rescan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String[] paths = new String[]{Environment.getExternalStorageDirectory().toString()};
            MediaScannerConnection.scanFile(context, paths, null, null);
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Scans only the given path on KitKat and later and logs when the scan completes. The fallback
     * for older versions is the same full-storage broadcast.
     */
    public static void updateMediaFile(Context context, String path) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(context,
                    new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("TAG", "Finished scanning " + path);
                        }
                    });
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Scans the path from file.getUri().getPath(), which is a file-system path only when the
     * DocumentFile wraps a file: URI.
     */
    public static void updateFileFromDatabase(Context context, DocumentFile file) {
        Log.d("FileUtil","updateFileFromDatabase...");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String[] paths = new String[]{Environment.getExternalStorageDirectory().toString()};
            MediaScannerConnection.scanFile(context, paths, null, null);
            MediaScannerConnection.scanFile(context, new String[]{file.getUri().getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    public static boolean isStorageLow(Context context){
        // 536870912 bytes is 512 * 1024 * 1024, i.e. 512 MiB; the result is true when less than
        // this remains.
        long setSize = 536870912;
        long size;
        // Before Android N the free space of the external root is used; from N on, the figure
        // comes from StorageSizeUtil.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            size = Environment.getExternalStorageDirectory().getFreeSpace();
        } else {
            size = StorageSizeUtil.getExternalStorageSizeAvailableSize(context, false);
        }
        return size < setSize;
    }

}
