/*
 * Screen for adding a vehicle blacklist entry, with a three-item category spinner and one picture
 * picked or captured through Matisse. Tapping the picture starts the picker with
 * REQUEST_CODE_CHOOSE, and onActivityResult decodes the first returned path into that same
 * ImageView. The save button only logs the selected spinner index; nothing is sent or stored.
 */
package com.bradalor.hailianphone.face;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hailianphone.util.Utils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.angmarch.views.NiceSpinner;

public class AddCarBlackActivity extends Activity {
    public final String TAG="AddCarBlackActivity";

    private Context mCtx;

    private ImageView picIv;
    private EditText nameEt;
    private NiceSpinner niceSpinner;
    private Button saveBn;

    /**
     * The code onActivityResult matches on; a result for any other request code is ignored there.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx=this;
        Utils.setRequestedOrientation(this);
        setContentView(R.layout.car_addblack_main);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.actionbar_background_color);
        initView();
    }

    private void initView() {
        ImageView backIv = (ImageView) findViewById(R.id.back_menu);
        TextView titleTv = (TextView) findViewById(R.id.title_contact);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView carAddNum=findViewById(R.id.car_add_num);
        TextView carAddColor=findViewById(R.id.car_add_color);

        niceSpinner = (NiceSpinner) findViewById(R.id.nice_spinner);
        // Wrapped in a LinkedList so the spinner gets a modifiable list, since Arrays.asList alone
        // is fixed-size.
        List<String> dataset = new LinkedList<>(Arrays.asList("车牌黑名单", "年检超期", "违法未处理"));
        niceSpinner.attachDataSource(dataset);
        saveBn = (Button) findViewById(R.id.bt_save_modify);
        // Only logs the index, for example 1 when the second item is selected.
        saveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i(TAG,"AddCarBlackActivity niceSpinner" + niceSpinner.getSelectedIndex());
            }
        });

        picIv = (ImageView) findViewById(R.id.face_add_black);
        picIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String fileProviderAuthority = "com.bradalor.hailianphone.fileprovider";
                String captureDirectory = "Download";
                // The first argument marks captured photos as public, and "Download" is the
                // directory they go into. The authority must match a FileProvider declared for
                // this app, or building the capture URI fails.
                CaptureStrategy captureStrategy = new CaptureStrategy(true, fileProviderAuthority, captureDirectory);
                Matisse.from(AddCarBlackActivity.this).choose(MimeType.ofImage())
                        .theme(R.style.Matisse_Zhihu)
                        .capture(true)
                        .captureStrategy(captureStrategy)
                        .addFilter(new GifSizeFilter(320, 320, 5 * 1024 * 1024))
                        .countable(false)
                        .maxSelectable(1)
                        .originalEnable(false)
                        .maxOriginalSize(10)
                        .showSingleMediaType(true)
                        .imageEngine(new PicassoEngine())
                        .forResult(REQUEST_CODE_CHOOSE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick arrives as RESULT_CANCELED and is ignored, so the previous image stays.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            Logger.i(TAG,"AddCarBlackActivity"+Matisse.obtainOriginalState(data));
            Logger.i(TAG,"AddCarBlackActivity"+ Matisse.obtainCapture(data));
            Logger.i(TAG,"AddCarBlackActivity" + Matisse.obtainPathResult(data));
            if(Matisse.obtainPathResult(data)!=null && Matisse.obtainPathResult(data).size()>0){
                // decodeFile returns null for an unreadable file, which clears the ImageView. The
                // image is decoded at full size.
                picIv.setImageBitmap(BitmapFactory.decodeFile(Matisse.obtainPathResult(data).get(0)));
            }
        }
    }

}
