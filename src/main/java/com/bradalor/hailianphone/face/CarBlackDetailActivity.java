/*
 * Shows the read-only fields of one CarBlackEntity that CarBackListActivity passes in the intent.
 * onCreate reads the entity only when the "type" extra is "1", wires the back button, and then
 * initView fills the text views. With any other type, or no extras, the entity stays null and
 * every field keeps its layout text.
 */
package com.bradalor.hailianphone.face;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.objectbox.CarBlackEntity;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hailianphone.util.Utils;

public class CarBlackDetailActivity extends Activity {
    private static final String TAG= CarBlackDetailActivity.class.getSimpleName();

    private Context mContext;
    private ImageView backIv;
    private ImageView rightIv;
    private TextView titleTv;
    private CarBlackEntity blackEntity;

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

    /**
     * Called when the activity is first created.
     **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG,"onCreate ++ ");
        super.onCreate(savedInstanceState);
        Utils.setRequestedOrientation(CarBlackDetailActivity.this);
        mContext= this;
        setContentView(R.layout.car_black_detail);

        // Calling equals on the literal returns false instead of throwing when the "type" extra is
        // absent.
        if("1".equals(getIntent().getStringExtra("type"))){
            blackEntity= (CarBlackEntity) getIntent().getSerializableExtra("object");
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.actionbar_background_color);
        backIv= (ImageView) findViewById(R.id.back_menu);
        titleTv= (TextView) findViewById(R.id.title_contact);
        titleTv.setText("车牌详情");
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarBlackDetailActivity.this.finish();
            }
        });

        // The right icon gets an empty listener, and initView later makes it invisible, so the
        // header offers no action on this screen.
        rightIv= (ImageView) findViewById(R.id.icon_right);
        rightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        initView();
    }

    /**
     * 初始化数据
     **/
    private void initView() {
        Logger.d(TAG,"initUserView ++ ");
        ImageView view= findViewById(R.id.contact_detail_icon);
        TextView name= findViewById(R.id.car_name);
        TextView blacklisttypename= findViewById(R.id.car_black_type);
        TextView carnum= findViewById(R.id.car_pai_number);
        TextView carType= findViewById(R.id.car_pai_type);
        TextView carPinpai= findViewById(R.id.car_pinpai);
        TextView carColor= findViewById(R.id.car_pinpai_color);
        TextView phone= findViewById(R.id.car_phone);
        // INVISIBLE rather than GONE keeps the icon's space, so the header layout does not shift.
        rightIv.setVisibility(View.INVISIBLE);

        // If no entity arrived, the layout's default text stays in place.
        if(blackEntity!=null){
            name.setText(blackEntity.getName());
            blacklisttypename.setText(blackEntity.getBlacklisttypename());
            carnum.setText(blackEntity.getBlackCarNum());
            carType.setText(blackEntity.getBlackCarColor());
            carPinpai.setText(blackEntity.getVehiclebrand());
            carColor.setText(blackEntity.getVehiclecolor());
            phone.setText(blackEntity.getPhone());
        }
    }

}
