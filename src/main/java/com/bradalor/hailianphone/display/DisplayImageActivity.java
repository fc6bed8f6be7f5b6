/*
 * Shows a single image full screen, chosen by the "type" intent extra: "2" carries a serialized
 * face comparison record, "3" a serialized vehicle record, and any other value means a file path
 * string under "imgpath". For the two record types, onCreate decodes the stored image files and
 * passes them, with the record's text fields, to BitmapUtil to get one annotated bitmap, which it
 * shows in a plain ImageView. For a path, it hands the path to a zoomable
 * SubsamplingScaleImageView instead. Missing or unusable input shows a toast and ends the
 * activity.
 */
package com.bradalor.hailianphone.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.objectbox.CarCompareEntity;
import com.bradalor.hailianphone.objectbox.FaceCompareEntity;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hailianphone.util.Utils;

import hisense.phone.monitor.utils.BitmapUtil;

/***
 * image 显示展示
 */
public class DisplayImageActivity extends Activity {
    private final String TAG = "DisplayImageActivity";

    private byte[] bytes;

    private String url;

    private String imgpath;

    private Context mCtx;

    private ImageView scrBitmap;

    private FaceCompareEntity compareEntity;

    private CarCompareEntity carEntity;

    /**
     * Holds the "type" extra read in onCreate; the same value selects both the input check and the
     * display branch, so the two if-chains must stay in step.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = this;
        Utils.setRequestedOrientation(this);
        setContentView(R.layout.activity_display_image);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.actionbar_background_color);
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getStringExtra("type");
            if ("2".equals(type)) {
                // A face record must arrive as the Serializable "object" extra; a null one stops
                // here so the display branch below can dereference compareEntity.
                compareEntity = (FaceCompareEntity) intent.getSerializableExtra("object");
                if (compareEntity == null) {
                    Toast.makeText(mCtx, "数据内容不对", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            }else if ("3".equals(type)) {//车辆
                carEntity = (CarCompareEntity) intent.getSerializableExtra("object");
                if (carEntity == null) {
                    Toast.makeText(mCtx, "数据内容不对", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            }  else {
                // Any type other than "2" or "3", including a missing one, is treated as a plain
                // path display.
                imgpath = intent.getStringExtra("imgpath");
                Logger.i(TAG, "DisplayImageActivity imgpath:" + imgpath);
                if (TextUtils.isEmpty(imgpath)) {
                    Toast.makeText(mCtx, "路径出错不能解析", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            }
        }

        ImageView backIv = (ImageView) findViewById(R.id.back_menu);
        TextView title = (TextView) findViewById(R.id.title_contact);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) findViewById(R.id.imageView);
        scrBitmap = (ImageView) findViewById(R.id.src_pic);
        // Only one of the two image views is visible at a time: composed bitmaps go to scrBitmap,
        // while plain paths use the zoomable view.
        if ("2".equals(type)) {
            // decodeFile returns null for an unreadable path; these results go to BitmapUtil
            // unchecked, and only its null result is treated as failure.
            Bitmap sourceBgBitmap = BitmapFactory.decodeFile(compareEntity.getSourceBgPath());
            Bitmap blackBitmap = BitmapFactory.decodeFile(compareEntity.getBlackPath());
            Bitmap scanBitmap = BitmapFactory.decodeFile(compareEntity.getScanPath());
            String blackName = compareEntity.getBlackName();
            String identityCard = compareEntity.getBlackUsrNum();
            String time = compareEntity.getTime();
            String address = compareEntity.getAddress();
            String smilar = compareEntity.getSmilar();
            Bitmap bitmap = BitmapUtil.addTextWaterBitmap(this, sourceBgBitmap, blackBitmap, scanBitmap, blackName, identityCard, address, smilar, time);
            // A null composed bitmap is reported with a toast and closes the activity.
            if (bitmap != null) {
                scrBitmap.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                scrBitmap.setImageBitmap(bitmap);
            } else {
                Toast.makeText(mCtx, "生成图片失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if ("3".equals(type)) {//车辆
            Bitmap sourceBgBitmap = BitmapFactory.decodeFile(carEntity.getBgPath());
            String time = carEntity.getTime();//时间
            String address = carEntity.getAddress();//地址
            String carId = carEntity.getBlackCarId();//车牌
            String alarmType = carEntity.getCarBlackType();//报警类型
            Bitmap bitmap = BitmapUtil.addCarTextWaterBitmap(this, sourceBgBitmap, alarmType, carId, address, time);
            if (bitmap != null) {
                scrBitmap.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                scrBitmap.setImageBitmap(bitmap);
            } else {
                Toast.makeText(mCtx, "生成图片失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            scrBitmap.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            // The zoomable view loads the image itself from the raw path string, rather than from
            // a decoded Bitmap.
            imageView.setImage(ImageSource.uri(imgpath));
        }
    }

}
