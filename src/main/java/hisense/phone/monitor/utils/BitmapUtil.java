/*
 * Renders watermark overlays and stamps text onto photos and frames, then saves bitmaps as JPEG
 * files. The generate methods each create a fresh ARGB_8888 bitmap of the requested size and draw
 * name, id, time, coordinates, address and road text into it. Each draw step moves the Canvas
 * origin with translate, and these moves add up, so every later row is placed relative to the one
 * before it. The add methods copy or redraw a source image with text on top and recycle the inputs
 * they are given. The save methods compress to memory first, stream the bytes to a file or
 * DocumentFile, and recycle the bitmap on every path.
 */
package hisense.phone.monitor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.documentfile.provider.DocumentFile;

import hisense.phone.monitor.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;

/**
 * Bitmap 操作 工具类
 */
public class BitmapUtil {

    /**
     * 内容生成图片类型2级别水印
     * @param outWidth
     * @param outHeight
     * @param context
     * @param name
     * @param id
     * @return Bitmap
     */
    public static Bitmap generateSimpleWatermarkPlain(int outWidth, int outHeight, Context context, String name, String id, boolean isAddTime, boolean isGps) {

        // The new bitmap starts fully transparent, so only the drawn text shows when it is laid
        // over video.
        Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Names longer than seven characters keep their first four characters plus "...". For
        // example, "ABCDEFGH" becomes "ABCD...". A null or empty name is left as it is.
        if(!TextUtils.isEmpty(name) && name.length() > 7)
            name = name.substring(0, 4)+"...";

        Paint paint = new Paint();
        paint.setColor(Color.LTGRAY);
        // The V240 layout uses fixed small pixel sizes. Other layouts take the text size from a
        // dimension resource, so it scales with screen density.
        if (CommonUtils.isLayoutV240()) {
            paint.setStrokeWidth(3);
            paint.setTextSize(14);
        } else {
            paint.setStrokeWidth(6);
            paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.water_tip_text_size));
        }
        // With the default SRC_OVER mode, drawing a transparent colour changes no pixels, so the
        // background stays clear.
        canvas.drawColor(Color.TRANSPARENT);

        // Bitmaps at least 100 pixels tall get wider row gaps. For example, at outHeight 100 the
        // first offset is 10 and each later row moves down 40; below 100 these are 0 and 20.
        int space1 = 0;
        int space2 = 20;
        if (outHeight >= 100) {
            space1 = 10;
            space2 = 40;
        }

        String lontitude = CommonUtils.getLocationLongitude(context);
        String latitude = CommonUtils.getLocationLatitude(context);
        String address = CommonUtils.getLocationDescribe(context);
        // Shows a fixed placeholder label when no location description is available, so the
        // address row is never blank.
        if (TextUtils.isEmpty(address)) {
            address = "未知";
        }

        if (isAddTime && isGps) {
            // All rows below are drawn relative to this shifted origin. Translations are never
            // undone with save and restore, so every later translate adds to this one.
            canvas.translate(2,space1);

            if (CommonUtils.isLayoutV240()) {
                String tempNameId = name + " ("+ id +") ";
                // Measures the name-and-id string so its right edge lands exactly on outWidth. The
                // time string below is right-aligned the same way.
                float nameIdWidth = paint.measureText(tempNameId);
                canvas.drawText("N:" + latitude,2f,12f,paint);
                canvas.drawText(name + " ("+ id +") ",outWidth - nameIdWidth,12f,paint);
                canvas.translate(0,space2);
                String times = DateUtil.formatCurrentTime("yyyy.MM.dd HH:mm:ss ");
                float timeWidth = paint.measureText(times);
                canvas.drawText("E: " + lontitude,2f,8f,paint);
                canvas.drawText(times,outWidth - timeWidth,8f,paint);

                canvas.translate(0,10);
                canvas.drawText("地址: " + address,2f,12f,paint);

            } else {

                String NameID = name + " "+ id;

                String Lontext = "Lon: "+ lontitude;
                float Lontextwidth = paint.measureText(Lontext);

                String Lattext = "Lat: "+ latitude;
                float Lattextwidth = paint.measureText(Lontext);

                String timesString = DateUtil.formatCurrentTime("yyyy.MM.dd HH:mm:ss ");

                String Addresstext = "地址:" + address;
                float Addresstextwidth = paint.measureText(Addresstext);
                // The three margins and the text size come from dimension resources, so the rows
                // below are laid out in pixels that depend on the device density.
                float topmargen = context.getResources().getDimensionPixelSize(R.dimen.water_tip_text_top_margen);
                float topmargen2 = context.getResources().getDimensionPixelSize(R.dimen.water_tip_text_top_margen2);
                float margen = context.getResources().getDimensionPixelSize(R.dimen.water_tip_text_margen);
                float textSize = context.getResources().getDimensionPixelSize(R.dimen.water_tip_text_size);

                // shorten the address with "..." until it fits between the margins
                if(Addresstextwidth + margen*2 > outWidth)
                {
                     // Tries prefixes from the full length downwards and keeps the first, and so
                     // longest, one that still fits with "..." added. For example, with outWidth
                     // 400 and margen 10, the width must be under 380. If no prefix fits, the
                     // address is left untruncated.
                     for(int i = Addresstext.length(); i > 0; --i)
                     {
                         String tmpstr = Addresstext.substring(0,i);
                         float tmpwidth = paint.measureText(tmpstr + "...");
                         if (tmpwidth + margen*2 < outWidth)
                         {
                             Addresstext = tmpstr + "...";
                             break;
                         }

                     }
                }
                // Each row's baseline is built from the text size plus the top margins. Row one
                // sits at textSize, row two at 2×textSize+topmargen, and the address row at
                // 3×textSize+2×topmargen.
                canvas.drawText(NameID,margen,textSize,paint);
                // Right-aligns the longitude text so its right edge sits margen pixels inside
                // outWidth.
                canvas.drawText(Lontext,outWidth-margen-Lontextwidth,textSize,paint);
                canvas.drawText(DateUtil.formatCurrentTime("yyyy.MM.dd HH:mm:ss"),margen , textSize+textSize+topmargen, paint);
                canvas.drawText(Lattext,outWidth-margen-Lontextwidth,textSize+textSize+topmargen2,paint);
                canvas.drawText(Addresstext,margen,textSize*2+textSize+topmargen*2,paint);
            }

        } else {
            // When only one of the two flags is set, the matching block below draws its rows. If
            // neither is set, only the road line further down can appear.
            if (isAddTime) {
                canvas.translate(2,space1);

                if (CommonUtils.isLayoutV240()) {
                    canvas.drawText(name + " ("+ id +") "+ DateUtil.formatCurrentTime("yyyy.MM.dd HH:mm:ss"), 2, 12, paint);
                } else {
                    canvas.drawText(name + " ("+ id +")            "+ DateUtil.formatCurrentTime("yyyy.MM.dd HH:mm:ss"), 2, 12, paint);
                }
            }

            if (isGps) {
                // In this branch the GPS rows start after the shift from the time block, if that
                // block ran, because translations accumulate.
                canvas.translate(2,space1);

                canvas.drawText(name + " ("+ id +")            ", 2, 12, paint);
                canvas.translate(0,space2);
                canvas.drawText("Lon: "+ lontitude +"       Lat: "+ latitude, 2, 8, paint);

                if (CommonUtils.isLayoutV240()) {
                    canvas.translate(0,space1);
                    canvas.drawText("地址: " + address,2f,12f,paint);
                } else {
                    canvas.translate(0,20);
                    canvas.drawText("地址: " + address,2f,12f,paint);
                }

            }
        }
        // The road line goes below wherever the earlier branches left the origin. Its gap is 15
        // pixels on V240 and space2 on other layouts.
        if (CommonUtils.isLayoutV240()) {
            if (!TextUtils.isEmpty(CommonUtils.getRoadDescribe(context))) {
                canvas.translate(0, 15);
                canvas.drawText(CommonUtils.getRoadDescribe(context), 2f, 12f, paint);
            }
        } else {
            if (!TextUtils.isEmpty(CommonUtils.getRoadDescribe(context))) {
                canvas.translate(0, space2);
                canvas.drawText(CommonUtils.getRoadDescribe(context), 2f, 12f, paint);
            }
        }


        return bitmap;
    }

    /**
     * rtmp使用水印图片
     *
     * @param outWidth
     * @param outHeight
     * @param context
     * @param resolution
     * @param name
     * @param id
     * @return Bitmap
     */
    public static Bitmap generateRtmpWatermark(int outWidth, int outHeight, Context context, String resolution, String name, String id, boolean isAddTime, boolean isGps) {

        Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // These proportional gaps apply only when the resolution matches none of the four known
        // labels. In that case the paint keeps its default text size. For example, at outHeight
        // 100 the gaps are 10 and 40.
        int space1 = outHeight / 10;
        int space2 = outHeight * 4 / 10;
        // For 720P with both flags set, the baselines fall at y=32, 62 and 92: a translate of 20
        // plus the 12 offset, then 30 more for each later row.
        if ("720P".equals(resolution)) {
            space1 = 20;
            space2 = 30;
            paint.setStrokeWidth(5);
            paint.setTextSize(22);
        } else if ("1080P".equals(resolution)) {
            space1 = 20;
            space2 = 40;
            paint.setStrokeWidth(5);
            paint.setTextSize(22);
        } else if ("VGA".equals(resolution)) {
            space1 = 15;
            space2 = 24;
            paint.setStrokeWidth(3);
            paint.setTextSize(14);
        } else if ("QVGA".equals(resolution)) {
            space1 = 5;
            space2 = 15;
            paint.setStrokeWidth(1);
            paint.setTextSize(13);
        }

        // Fills the whole overlay with semi-transparent black so the white text stays readable
        // over bright video.
        canvas.drawColor(Color.parseColor("#88000000"));

        String lontitude = CommonUtils.getLocationLongitude(context);
        String latitude = CommonUtils.getLocationLatitude(context);
        // With both flags set there are three rows: identity and time, then coordinates with the
        // optional road text, then the address line.
        if (isAddTime && isGps) {
            canvas.translate(5,space1);
            canvas.drawText(name + " (" + id + ")            " + DateUtil.formatCurrentTime("yyyy.MM.dd HH:mm:ss"), 2, 12, paint);
            canvas.translate(0,space2);

            if (!TextUtils.isEmpty(CommonUtils.getRoadDescribe(context))) {
                canvas.drawText("Lon: "+ lontitude +"       Lat: "+ latitude + "    " + CommonUtils.getRoadDescribe(context), 2, 12, paint);
            }else {
                canvas.drawText("Lon: "+ lontitude +"       Lat: "+ latitude, 2, 12, paint);
            }

            // The capacity, battery and bandwidth figures are added only when speed display is
            // enabled and the current speed is above zero. Otherwise the row shows just the
            // address.
            if (CommonUtils.getEnableSpeed(context) && CommonUtils.getSpeed(ContextUtil.get()) > 0) {
                canvas.translate(0,space2);
                canvas.drawText("地址: " + CommonUtils.getLocationDescribe(context) + " 剩余容量:" + CommonUtils.getCapacity(context) + " 剩余电量:" + CommonUtils.getBattery(context) + "%  带宽：" + CommonUtils.getSpeedQuality(context),2,12,paint);
            } else {
                canvas.translate(0,space2);
                canvas.drawText("地址: " + CommonUtils.getLocationDescribe(context),2,12,paint);
            }
        } else {
            // The time-only row is drawn with no translate, so its baseline sits 12 pixels from
            // the top edge.
            if (isAddTime) {
                canvas.drawText(name + " (" + id + ")            " + DateUtil.formatCurrentTime("yyyy.MM.dd HH:mm:ss"), 2, 12, paint);
            }

            if (isGps) {
                canvas.translate(5,space1);
                canvas.drawText(name + " (" + id + ")            ", 2, 12, paint);
                canvas.translate(0,space2);
                if (!TextUtils.isEmpty(CommonUtils.getRoadDescribe(context))) {
                    canvas.drawText("Lon: "+ lontitude +"       Lat: "+ latitude + "    " + CommonUtils.getRoadDescribe(context), 2, 12, paint);
                }else {
                    canvas.drawText("Lon: "+ lontitude +"       Lat: "+ latitude, 2, 12, paint);
                }
                canvas.translate(0,space2);
                canvas.drawText("地址: " + CommonUtils.getLocationDescribe(context),2,12,paint);
            }
        }
        return bitmap;
    }

    /**
     * Same layout as the eight-argument overload, but with no darkened background. The text is
     * black when isWrite is set and white otherwise, for contrast against a light or dark
     * underlying image.
     */
    public static Bitmap generateRtmpWatermark(int outWidth, int outHeight, Context context, String resolution, String name, String id, boolean isAddTime, boolean isGps, boolean isWrite) {

        Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();

        if (isWrite) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.WHITE);
        }

        // The same resolution presets as above decide the row gaps and text size. Unknown labels
        // fall back to 1/10 and 4/10 of outHeight.
        int space1 = outHeight / 10;
        int space2 = outHeight * 4 / 10;
        if ("720P".equals(resolution)) {
            space1 = 20;
            space2 = 30;
            paint.setStrokeWidth(5);
            paint.setTextSize(22);
        } else if ("1080P".equals(resolution)) {
            space1 = 20;
            space2 = 40;
            paint.setStrokeWidth(5);
            paint.setTextSize(22);
        } else if ("VGA".equals(resolution)) {
            space1 = 15;
            space2 = 24;
            paint.setStrokeWidth(3);
            paint.setTextSize(14);
        } else if ("QVGA".equals(resolution)) {
            space1 = 5;
            space2 = 15;
            paint.setStrokeWidth(1);
            paint.setTextSize(13);
        }

        String lontitude = CommonUtils.getLocationLongitude(context);
        String latitude = CommonUtils.getLocationLatitude(context);
        if (isAddTime && isGps) {
            canvas.translate(5,space1);
            canvas.drawText(name + " (" + id + ")            " + DateUtil.formatCurrentTime("yyyy.MM.dd HH:mm:ss"), 2, 12, paint);
            canvas.translate(0,space2);

            if (!TextUtils.isEmpty(CommonUtils.getRoadDescribe(context))) {
                canvas.drawText("Lon: "+ lontitude +"       Lat: "+ latitude + "    " + CommonUtils.getRoadDescribe(context), 2, 12, paint);
            }else {
                canvas.drawText("Lon: "+ lontitude +"       Lat: "+ latitude, 2, 12, paint);
            }

            // In this variant the extended address row lists battery and bandwidth but not
            // capacity.
            if (CommonUtils.getEnableSpeed(context) && CommonUtils.getSpeed(ContextUtil.get()) > 0) {
                canvas.translate(0,space2);
                canvas.drawText("地址: " + CommonUtils.getLocationDescribe(context) + " 剩余电量:" + CommonUtils.getBattery(context) + "%  带宽：" + CommonUtils.getSpeedQuality(context),2,12,paint);
            } else {
                canvas.translate(0,space2);
                canvas.drawText("地址: " + CommonUtils.getLocationDescribe(context),2,12,paint);
            }
        } else {
            if (isAddTime) {
                canvas.drawText(name + " (" + id + ")            " + DateUtil.formatCurrentTime("yyyy.MM.dd HH:mm:ss"), 2, 12, paint);
            }

            if (isGps) {
                canvas.translate(5,space1);
                canvas.drawText(name + " (" + id + ")            ", 2, 12, paint);
                canvas.translate(0,space2);
                if (!TextUtils.isEmpty(CommonUtils.getRoadDescribe(context))) {
                    canvas.drawText("Lon: "+ lontitude +"       Lat: "+ latitude + "    " + CommonUtils.getRoadDescribe(context), 2, 12, paint);
                }else {
                    canvas.drawText("Lon: "+ lontitude +"       Lat: "+ latitude, 2, 12, paint);
                }
                canvas.translate(0,space2);
                canvas.drawText("地址: " + CommonUtils.getLocationDescribe(context),2,12,paint);
            }
        }
        return bitmap;
    }

    /**
     * Returns the default display's width in pixels, read through the WindowManager service.
     */
    public static int getScreenPx(Context ctx){
        WindowManager wm =(WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm=new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 文字水印
     *
     * @param context
     * @param src
     * @param txt
     * @return
     */
    public static Bitmap addTextWatermark(Context context, Bitmap src, String title, String txt) {
        // Returns null for a null or zero-sized source, and in that case the source is not
        // recycled.
        if (isEmptyBitmap(src)) {
            return null;
        }
        String name = CommonUtils.getUserName(context);
        String id = CommonUtils.getUserId(context);
        String lontitude = CommonUtils.getLocationLongitude(context);
        String latitude = CommonUtils.getLocationLatitude(context);
        // The pattern shows exactly two decimals with at least one integer digit. For example,
        // 116.4 becomes "116.40".
        DecimalFormat decimalFormat = new DecimalFormat("######0.00");
        // Draws on a mutable copy, because the source is recycled before returning. Callers must
        // use the returned bitmap and must not touch src afterwards.
        Bitmap ret = src.copy(src.getConfig(), true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(ret);
        paint.setColor(Color.GRAY);
        paint.setTextSize(18f);
        Rect bounds = new Rect();

        // Text size and content grow with the image width. Below 330 pixels it is the id, rounded
        // coordinates and time at size 10. Below 650 the address is added at size 12. Wider images
        // get the full name, raw coordinates and address at size 18, right-aligned.
        if (src.getWidth() < 330) {
            paint.setTextSize(10f);
            // The longitude and latitude strings must parse as doubles, or Double.valueOf throws
            // before anything is drawn.
            String  timeid = "ID:" + id +" 经度:" + decimalFormat.format(Double.valueOf(lontitude)) + "纬度:" + decimalFormat.format(Double.valueOf(latitude))+ " " +DateUtil.formatCurrentTime("yyyy.MM.dd HH:mm:ss");
            paint.getTextBounds(timeid, 0, timeid.length(), bounds);
            // The baseline works out to height − bounds.bottom − 5, because bounds.height() equals
            // bottom − top. This puts the lowest glyph pixel 5 pixels above the bottom edge.
            canvas.drawText(timeid, 5, src.getHeight() - bounds.height() - bounds.top - 5, paint);
        } else if (src.getWidth() < 650) {
            paint.setTextSize(12f);
            String  addr = "ID:" + id +" 经度:" + decimalFormat.format(Double.valueOf(lontitude)) + "纬度:" + decimalFormat.format(Double.valueOf(latitude))+ " " +DateUtil.formatCurrentTime("yyyy.MM.dd HH:mm:ss") + " 地址:" + CommonUtils.getLocationDescribe(context);
            paint.getTextBounds(addr, 0, addr.length(), bounds);
            canvas.drawText(addr, 5, src.getHeight() - bounds.height() - bounds.top - 5, paint);
        } else {
            String  addr = "姓名:" + name+ " (ID:" + id +")经度:" + lontitude + "维度:" + latitude +" " + DateUtil.formatCurrentTime("yyyy.MM.dd HH:mm:ss") + " 地址:" + CommonUtils.getLocationDescribe(context);
            // When a road description exists, it is added to the end of the full-width line.
            if (!TextUtils.isEmpty(CommonUtils.getRoadDescribe(context))) {
                addr = "姓名:" + name+ " (ID:" + id +")经度:" + lontitude + "维度:" + latitude +" " + DateUtil.formatCurrentTime("yyyy.MM.dd HH:mm:ss") + " 地址:" + CommonUtils.getLocationDescribe(context) +" "+ CommonUtils.getRoadDescribe(context);
            }
            paint.getTextBounds(addr, 0, addr.length(), bounds);
            // The x value works out to width − 5 − bounds.right, so the text's right edge sits 5
            // pixels inside the right border.
            canvas.drawText(addr, src.getWidth() - 5 - bounds.width() - bounds.left, src.getHeight() - bounds.height() - bounds.top - 5, paint);
        }
        if (!src.isRecycled()) {
            src.recycle();// 释放资源
        }
        return ret;
    }


    /**
     * 判断bitmap对象是否为空
     *
     * @param src 源图片
     * @return 是否为空
     */
    public static boolean isEmptyBitmap(Bitmap src) {
        // Treats a bitmap with zero width or height the same as a null one.
        return src == null || src.getWidth() == 0 || src.getHeight() == 0;
    }

    // 保存视频拍照图片
    public static File saveBitmapToDir(Bitmap orgBitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encodes to JPEG at quality 90 in memory first, so the file is only opened once the
        // compressed bytes are ready.
        orgBitmap.compress(Bitmap.CompressFormat.JPEG, 90 , baos);
        byte[] bitmapdata = baos.toByteArray();

        ByteArrayInputStream fis = new ByteArrayInputStream(bitmapdata);

        try {
            // The target file comes from the file helper. Any failure to create or open it falls
            // into the catch blocks, and the method returns null.
            File tmpFile = FileUtil.getTakePicFile(false);

            FileOutputStream fos = new FileOutputStream(tmpFile);
            try {
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at the end of the array, so the loop stops once every byte has been
            // copied in 1024-byte chunks.
            while ((len = fis.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            fis.close();
            } finally {
                // Closes the file stream even if a write throws, before the exception reaches the
                // outer catch.
                fos.close();
            }

            // Registers the written file with the media index so it shows up without a rescan.
            FileUtil.updateFileFromDatabase(ContextUtil.get().getApplicationContext(), tmpFile);

            return tmpFile;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // The bitmap is recycled whether the save succeeds or fails, so callers must not reuse
            // orgBitmap afterwards.
            orgBitmap.recycle();
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    // 保存视频拍照图片
    public static DocumentFile saveBitmapToDocDir(Bitmap orgBitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        orgBitmap.compress(Bitmap.CompressFormat.JPEG, 90 , baos);
        byte[] bitmapdata = baos.toByteArray();

        ByteArrayInputStream fis = new ByteArrayInputStream(bitmapdata);

        try {
            // Same flow as saveBitmapToDir, but the target is a DocumentFile, and its output
            // stream comes from the document helper instead of a FileOutputStream.
            DocumentFile tmpFileDoc = FileUtil.takeDocPicFile(false);

            OutputStream fos = DocumentUtil.getOutputStream(ContextUtil.get(), tmpFileDoc);

            try {
            byte[] buf = new byte[1024];
            int len;
            while ((len = fis.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            fis.close();
            } finally {
                fos.close();
            }

            FileUtil.updateFileFromDatabase(ContextUtil.get().getApplicationContext(), tmpFileDoc);

            return tmpFileDoc;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            orgBitmap.recycle();
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 文字水印
     *
     * @param context
     * @param src
     * @param txt
     * @return
     */
    public static Bitmap addTextWaterBitmap(Context context, Bitmap src, Bitmap cutBitmap, Bitmap snapBitmap, String name, String id, String txt, String similar, String timeid) {
        // Returns null without recycling anything when src or cutBitmap is null. Once past this
        // check, all three input bitmaps are recycled in the finally block, even if drawing fails.
        if (src == null || cutBitmap == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColor(Color.RED);
        paint.setTextSize(18f);
        Bitmap newb;
        try {
            newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); // 创建一个新的和SRC长度宽度一样的位图
            Canvas canvas = new Canvas(newb);
            canvas.drawBitmap(src, 0, 0, paint); // 在 0，0坐标开始画入原图片
            // 缩放比例
            float scale = 0.6f;
            Matrix matrix = new Matrix();
            // The matrix shrinks both overlay bitmaps to 60 percent. The translations still use
            // unscaled sizes.
            matrix.postScale(scale, scale);
            canvas.save();
            // The first overlay is drawn at (10, 5). The second translate adds to this one, so the
            // second overlay lands at (10 + w − cutBitmap width, 10). For example, with w=640 and
            // a 200-pixel-wide cut image, it lands at x=450.
            canvas.translate(10f, 5f);
            canvas.drawBitmap(cutBitmap, matrix, paint);

            canvas.translate(w - cutBitmap.getWidth(), 5f);
            canvas.drawBitmap(snapBitmap, matrix, paint);
            // Restores the untranslated origin so the three text rows below are placed from the
            // image's bottom edge: at h−130, h−110 and h−90.
            canvas.restore();
            canvas.save();
            canvas.drawText(name + " [" + id + "]  ", 10, h - 130, paint);
            canvas.drawText("相似度： " + similar, 10, h - 110, paint);
            canvas.drawText(txt, 10, h - 90, paint);
            canvas.restore();
        } catch (Exception e) {
            return null;
        } finally {
            src.recycle();
            cutBitmap.recycle();
            snapBitmap.recycle();
        }

        return newb;
    }

    /**
     * 文字水印
     *
     * @param context
     * @param src
     * @param address
     * @return
     */
    public static Bitmap addCarTextWaterBitmap(Context context, Bitmap src, String carBlackType, String id, String address, String time) {
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColor(Color.RED);
        paint.setTextSize(18f);

        Bitmap newb;
        try {
            newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); // 创建一个新的和SRC长度宽度一样的位图
            Canvas canvas = new Canvas(newb);
            canvas.drawBitmap(src, 0, 0, paint); // 在 0，0坐标开始画入原图片
            canvas.save();
            // Two red rows are drawn at 130 and 110 pixels above the bottom: the type with the id,
            // then the address. The time argument is not drawn.
            canvas.drawText(carBlackType + " [" + id + "]  ", 10, h - 130, paint);
            canvas.drawText(address, 10, h - 110, paint);
            canvas.restore();
        } catch (Exception e) {
            return null;
        } finally {
            // The source is always recycled after redrawing, including when an exception leads to
            // a null result.
            src.recycle();
        }
        return newb;
    }

    // 视频通话界面水印
    public static Bitmap generateVideoCallWatermarkPlain(int outWidth, int outHeight, Context context, String name, String id, boolean isAddTime, boolean isGps) {

        Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(Color.LTGRAY);
        if (CommonUtils.isLayoutV240()) {
            paint.setStrokeWidth(3);
            paint.setTextSize(14);
        } else {
            paint.setStrokeWidth(6);
            paint.setTextSize(40);
        }
        canvas.drawColor(Color.TRANSPARENT);

        // The name and id are drawn with a baseline 62 pixels below the top: the translate of 60
        // plus the y of 2.
        canvas.translate(2,60);
        canvas.drawText(name + " ("+ id +")", 2, 2, paint);

        return bitmap;
    }

    /**
     * Returns a fully transparent bitmap of the requested size with no text drawn on it.
     */
    public static Bitmap generateEmptylWatermarkPlain(int outWidth, int outHeight, Context context, String name, String id, boolean isAddTime, boolean isGps) {

        Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(Color.LTGRAY);
        if (CommonUtils.isLayoutV240()) {
            paint.setStrokeWidth(3);
            paint.setTextSize(14);
        } else {
            paint.setStrokeWidth(6);
            paint.setTextSize(40);
        }
        canvas.drawColor(Color.TRANSPARENT);

        canvas.translate(2,30);

        return bitmap;
    }

    /**
     * Packs each int into four bytes with the lowest byte first. For example, 0x11223344 becomes
     * 44 33 22 11. The output is always four times the input length.
     */
    public static byte[] intArrayToByteArray(int[] bt) {
        byte[] ba = new byte[bt.length * 4];
        int k =0 ;
        for (int temp : bt) {
            for (int i = 0; i < 4; i++){
                // Multiplication binds tighter than the shift, and the shift binds tighter than
                // the mask, so this is (temp >> (8*i)) & 0xFF.
                ba[k] =(byte) (temp >> 8 * i & 0xFF);
                k++;
            }
        }
        return ba;
    }

    /**
     * Reads bytes 0, 1 and 2 as red, green and blue by absolute index, so the buffer's position is
     * not changed. Any fourth byte is ignored, and alpha is forced to 255.
     */
    public static int convertArray2Color(ByteBuffer rgba) {
        int b = rgba.get(2) & 0xFF;
        int g = rgba.get(1) & 0xFF;
        int r = rgba.get(0) & 0xFF;

        return Color.argb(255, r, g, b);
    }

    public static boolean isBigWhite(ByteBuffer rgba) {
        // Both values are opaque, so this signed comparison orders them by their packed RGB value:
        // red decides first. For example, red 0x90 with green and blue 0 gives true, while red
        // 0x80 with green and blue 0xFF gives false.
        return (convertArray2Color(rgba) > Color.GRAY);
    }

    // 保存视频拍照图片
    public static DocumentFile saveBitmapToDocDir(DocumentFile tmpFileDoc, Bitmap orgBitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        orgBitmap.compress(Bitmap.CompressFormat.JPEG, 90 , baos);
        byte[] bitmapdata = baos.toByteArray();

        ByteArrayInputStream fis = new ByteArrayInputStream(bitmapdata);

        try {
            OutputStream fos = DocumentUtil.getOutputStream(ContextUtil.get(), tmpFileDoc);

            try {
            byte[] buf = new byte[1024];
            int len;
            while ((len = fis.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            fis.close();
            } finally {
                fos.close();
            }

            FileUtil.updateFileFromDatabase(ContextUtil.get().getApplicationContext(), tmpFileDoc);

            return tmpFileDoc;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            orgBitmap.recycle();
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    // 保存视频拍照图片
    public static File saveBitmapToDir(File tmpFile, Bitmap orgBitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        orgBitmap.compress(Bitmap.CompressFormat.JPEG, 90 , baos);
        byte[] bitmapdata = baos.toByteArray();

        ByteArrayInputStream fis = new ByteArrayInputStream(bitmapdata);

        try {
            FileOutputStream fos = new FileOutputStream(tmpFile);
            try {
            byte[] buf = new byte[1024];
            int len;
            while ((len = fis.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            fis.close();
            } finally {
                fos.close();
            }

            FileUtil.updateFileFromDatabase(ContextUtil.get().getApplicationContext(), tmpFile);

            return tmpFile;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            orgBitmap.recycle();
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
