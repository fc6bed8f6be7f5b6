/*
 * Screen that inflates car_compare_main; its only wired control is the back icon, which finishes
 * the activity, and onResume and onPause just call through to the superclass.
 */
package com.bradalor.hailianphone.face;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.Utils;

public class CarCompareActivity extends Activity {
    private Context mContext;
    private final String TAG= "CarCompareActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG,"CarCompareActivity onCreate ++ ");
        super.onCreate(savedInstanceState);
        // The orientation is requested before setContentView, so the layout is inflated once in
        // the final orientation.
        Utils.setRequestedOrientation(CarCompareActivity.this);
        mContext= this;
        setContentView(R.layout.car_compare_main);

        ImageView backIv= (ImageView) findViewById(R.id.back_menu);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarCompareActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
