/*
 * Shows one task's location on a map. onCreate reads the task from the intent extra "taskInfo",
 * wraps it in a one-element list and calls showMap. A second later, showMap fits the map to the
 * bounds of the listed coordinates via getBoundsFromPositions. It then draws each point with
 * addMarkers as an icon marker plus a text label holding the address. The activity forwards pause,
 * resume and destroy to the MapView and clears the field on destroy, so a pending showMap run then
 * does nothing.
 */
package com.bradalor.hailianphone.business.incident;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.UIThreadDispatcher;
import com.bradalor.hailianphone.net.BusiTaskInfoDetail;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hailianphone.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class EventMapActivity extends Activity {

    private static final String TAG = "EventMapActivity";
    private MapView mMapView;
    private Context context;
    /**
     * Task whose latitude, longitude and address are drawn; the coordinates arrive as strings and
     * are parsed when the map is shown.
     */
    private BusiTaskInfoDetail ruleDataBean;
    /**
     * Stays true here and is passed through showMap to addMarkers.
     */
    private boolean isFullTime = true;
    private String patrolName, patrolNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "EventMapActivity onCreate");
        context = this;
        Utils.setRequestedOrientation(this);
        setContentView(R.layout.xunluo_map_activity_main);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.actionbar_background_color);
        Intent intent = getIntent();
        // Without an intent the screen toasts and finishes; the later null check on the task also
        // covers a missing extra.
        if (intent != null) {
            ruleDataBean = (BusiTaskInfoDetail) intent.getSerializableExtra("taskInfo");
        } else {
            Toast.makeText(context, "获取坐标参数失败无法加载", Toast.LENGTH_SHORT).show();
            finish();
        }

        ImageView
                backIv = (ImageView) findViewById(R.id.back_menu);
        TextView titleTv = (TextView) findViewById(R.id.title_contact);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventMapActivity.this.finish();
            }
        });

        // 获取地图控件引用
        mMapView = (MapView) findViewById(R.id.baidu_map);

        // A missing task ends the screen with a toast instead of showing an empty map.
        if (ruleDataBean != null) {
            ArrayList<BusiTaskInfoDetail> posList = new ArrayList<BusiTaskInfoDetail>();
            posList.add(ruleDataBean);
            showMap(posList, isFullTime);
        } else {
            Toast.makeText(context, "没有信息显示", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {

        // 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        if (mMapView != null) {
            mMapView.onDestroy();
            // Cleared so the delayed showMap runnable sees null and skips a destroyed map.
            mMapView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        // 在activity执行onPause时执行mMapView. onPause ()
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 在activity执行onResume时执行mMapView. onResume ()
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    /**
     * Parses each position's latitude and longitude strings and widens the bounds to include it.
     * Any parse failure, including a missing value, makes the whole call return null, which
     * showMap turns into an error toast; e.g. a latitude of "abc" gives null even if every other
     * position is valid.
     */
    private static LatLngBounds getBoundsFromPositions(List<BusiTaskInfoDetail> posList) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (BusiTaskInfoDetail pos : posList) {
            try {
                LatLng latlng = new LatLng(Double.valueOf(pos.getLatitude()), Double.valueOf(pos.getLongitude()));
                builder.include(latlng);
                Logger.i(TAG, "EventMapActivity include:" + latlng.toString());
            } catch (Exception e) {
                Logger.i(TAG, "EventMapActivity NumberFormatException:" + e.getMessage());
                return null;
            }
        }

        return builder.build();
    }

    /**
     * Clears all overlays first so repeated calls do not stack markers. Each position gets two
     * overlays at the same point: the marker icon, and a label built from the xunluo_map_mark
     * layout showing the address, anchored at its top centre so it hangs below the point. A
     * position whose coordinates fail to parse is skipped with a log entry while the others are
     * still drawn.
     */
    private static void addMarkers(Context ctx, BaiduMap map, List<BusiTaskInfoDetail> posList, boolean fulltime) {
        map.clear();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        for (BusiTaskInfoDetail pos : posList) {
            try {
                LatLng latlng = new LatLng(Double.valueOf(pos.getLatitude()), Double.valueOf(pos.getLongitude()));
                BitmapDescriptor forward = BitmapDescriptorFactory.fromBitmap(getBitmapFromDrawable(ctx, R.drawable.ic_patrol_marker));
                OverlayOptions option = new MarkerOptions().position(latlng).icon(forward);
                map.addOverlay(option);

                LinearLayout infoLayout = (LinearLayout) inflater.inflate(R.layout.xunluo_map_mark, null);
                TextView tv = (TextView) infoLayout.findViewById(R.id.patrol_name);
                tv.setText(pos.getAddress());
                BitmapDescriptor castom = BitmapDescriptorFactory.fromView(infoLayout);
                OverlayOptions labelOption = new MarkerOptions().position(latlng).icon(castom).anchor(0.5f, 0);
                map.addOverlay(labelOption);
            } catch (NumberFormatException e) {
                Logger.i(TAG, "EventMapActivity include:" + e.getMessage());
            }
        }
    }

    /**
     * Returns a bitmap-backed drawable's own bitmap, draws a vector drawable onto a new ARGB_8888
     * bitmap of its intrinsic size (a 24 by 24 vector gives a 24 by 24 bitmap), and returns null
     * for any other drawable type.
     */
    private static Bitmap getBitmapFromDrawable(Context context, int drawableId) {
        Drawable drawable = context.getResources().getDrawable(drawableId);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable instanceof VectorDrawable) {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
        return null;
    }

    /**
     * Runs one second later on the UI thread. The map view's width and height feed the bounds
     * update and are zero until the view is laid out, which the delay leaves time for. The null
     * check skips the work if the activity was destroyed first.
     */
    private void showMap(final List<BusiTaskInfoDetail> posList, final boolean isFullTime) {
        UIThreadDispatcher.dispatchDelayed(new Runnable() {

            @Override
            public void run() {
                if (mMapView != null) {
                    LatLngBounds bounds = getBoundsFromPositions(posList);
                    if (bounds == null) {
                        Toast.makeText(context, "坐标信息错误无法正常显示", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The camera is fitted to the bounds before markers are added, and addMarkers
                    // clears the map first, so anything drawn earlier is replaced.
                    mMapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds,
                            mMapView.getWidth(), mMapView.getHeight()));
                    mMapView.showZoomControls(false);

                    Logger.i("dev_user", "EventMapActivity showMap");
                    addMarkers(context, mMapView.getMap(), posList, isFullTime);
                }
            }

        }, 1000L);
    }
}
