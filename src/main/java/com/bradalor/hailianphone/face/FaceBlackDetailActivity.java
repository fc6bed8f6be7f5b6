/*
 * Shows one face library entry passed in by intent. When the type extra is "1", the
 * FaceBlackEntity in the object extra is read, and its photo, name, certificate fields, sex and
 * list type are filled into a contact-detail layout. The back icon closes the screen, and the
 * right icon is hidden.
 */
package com.bradalor.hailianphone.face;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.objectbox.FaceBlackEntity;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hailianphone.util.Utils;

/***
 * 库名单档案展示
 *
 */
public class FaceBlackDetailActivity extends Activity {
    private static final String TAG = FaceBlackDetailActivity.class.getSimpleName();
    private Context mContext;
    private ImageView backIv;
    private TextView titleTv;
    private ImageView rightIv;
    private FaceBlackEntity blackEntity;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "FaceBlackDetailActivity onDestroy()");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate ++ ");
        super.onCreate(savedInstanceState);
        Utils.setRequestedOrientation(this);
        mContext = this;
        setContentView(R.layout.face_black_detail);
        // Only type "1" carries an entity. Any other value leaves blackEntity null, so initView
        // fills nothing and the layout's own texts stay.
        String type = getIntent().getStringExtra("type");
        if ("1".equals(type)) {
            blackEntity = (FaceBlackEntity) getIntent().getSerializableExtra("object");
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.actionbar_background_color);
        backIv = (ImageView) findViewById(R.id.back_menu);
        titleTv = (TextView) findViewById(R.id.title_contact);
        titleTv.setText(getString(R.string.contact_item_detail));
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Must be found here, before initView, which hides it.
        rightIv = (ImageView) findViewById(R.id.icon_right);
        rightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        initView();
    }

    private void initView() {
        Logger.d(TAG, "initUserView ++ ");
        ImageView imageIcon = (ImageView) findViewById(R.id.contact_detail_icon);
        TextView name = (TextView) findViewById(R.id.contact_detail_name);
        TextView status = (TextView) findViewById(R.id.contact_detail_status);
        TextView num = (TextView) findViewById(R.id.contact_detail_number);
        TextView role = (TextView) findViewById(R.id.contact_detail_role);
        TextView companyStr = (TextView) findViewById(R.id.contact_detail_company);
        TextView view = (TextView) findViewById(R.id.contact_detail_level);

        rightIv.setVisibility(View.INVISIBLE);
        if (blackEntity != null) {
            // Shows person_off until the image at the URL loads.
            Glide   .with(mContext) .load(blackEntity.getBlackUrl())
                    .placeholder(R.drawable.person_off)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(imageIcon);
            name.setText(blackEntity.getBlackName());
            // The contact-detail views are reused: the certificate type name goes in the number
            // view, the certificate number in the role view, sex in the company view and the list
            // type name in the status view.
            num.setText(blackEntity.getBlackcerttypename());
            role.setText(blackEntity.getBlackCertNum());
            String sex = blackEntity.getBlackSex();
            // Sex code "0" shows 女 and "1" shows 男; any other value, including null, leaves the
            // view as inflated.
            if ("0".equals(sex)) {
                companyStr.setText("女");
            } else if ("1".equals(sex)) {
                companyStr.setText("男");
            }
            status.setText((blackEntity.getBlacklisttypename()));
        }
    }


}
