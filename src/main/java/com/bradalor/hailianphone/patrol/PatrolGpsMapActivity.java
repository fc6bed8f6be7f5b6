/*
 * Shows the check-in sites of one patrol task on a Baidu map. Each incoming intent supplies the
 * task number "no" and title "patrolName" and starts a GetPositionTask. In the background, that
 * task reads the task's time-limit flag and the current user's subtask rows for that number
 * through the content provider. On the UI thread it copies the rows into mPositionList and, after
 * 500 ms, fits the map to the sites and draws two markers per site. MapView lifecycle calls are
 * forwarded from the activity. onDestroy nulls mMapView, and the delayed drawing checks for that
 * before it runs.
 */
package com.bradalor.hailianphone.patrol;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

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
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hmcttheme5.VisionUtils;

import java.util.ArrayList;

public class PatrolGpsMapActivity extends AppCompatActivity {
    private static final String TAG = "PatrolGpsMapActivity";

    private ImageView mBackView;
    private TextView mTitleView;
    private MapView mMapView;
    private ArrayList<PatrolHandle.SubtaskBrief> mPositionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VisionUtils.initVisionTheme(this, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_patrol_map);
        int uiFlag = getWindow().getDecorView().getSystemUiVisibility();
        // The flags are ORed into the current visibility, so existing flags stay. Together with
        // the transparent status bar, the layout draws under it with dark status icons.
        uiFlag = uiFlag | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiFlag);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        mBackView = findViewById(R.id.img_actionbar_back);
        mTitleView = findViewById(R.id.tv_actionbar_title);
        mMapView = findViewById(R.id.baidu_map);
        mPositionList = new ArrayList<>();
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives task number 0, and that number is still passed to the task.
            int taskNo = intent.getIntExtra("no", 0);
            String title = intent.getStringExtra("patrolName");
            mTitleView.setText(title);
            new GetPositionTask().execute(taskNo);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            int taskNo = intent.getIntExtra("no", 0);
            String title = intent.getStringExtra("patrolName");
            mTitleView.setText(title);
            new GetPositionTask().execute(taskNo);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
            // Nulled so that a delayed runnable posted by GetPositionTask after destruction skips
            // drawing.
            mMapView = null;
        }
    }

    /**
     * Widens a bounds builder over every site whose latitude and longitude strings parse as
     * numbers. Sites that throw NumberFormatException are logged and left out of the bounds.
     */
    private static LatLngBounds getBoundsFromPositions(ArrayList<PatrolHandle.SubtaskBrief> posList) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (PatrolHandle.SubtaskBrief item : posList) {
            try {
                // LatLng takes latitude first, then longitude.
                LatLng pos = new LatLng(Double.valueOf(item.siteLatitude), Double.valueOf(item.siteLongitude));
                builder.include(pos);
                Log.d(TAG, "include:" + pos.toString());
            } catch (NumberFormatException e) {
                Log.e(TAG, "Error parse STB :" + e.getLocalizedMessage());
            }
        }
        return builder.build();
    }

    /**
     * Clears all overlays first, so reloading for a new intent does not stack markers. Each parsed
     * site gets two overlays at the same point: a pin and a label bubble built from
     * layout_patrol_info.
     */
    private static void addMarkers(Context ctx, BaiduMap map, ArrayList<PatrolHandle.SubtaskBrief> posList, boolean fulltime) {
        map.clear();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        int i = 0;
        BitmapDescriptor markerIcon1 = BitmapDescriptorFactory.fromBitmap(getBitmapFromDrawable(ctx, R.drawable.patrol_marker_1));
        BitmapDescriptor markerIcon2 = BitmapDescriptorFactory.fromBitmap(getBitmapFromDrawable(ctx, R.drawable.patrol_marker_2));
        for (PatrolHandle.SubtaskBrief item : posList) {
            try {
                LatLng pos = new LatLng(Double.valueOf(item.siteLatitude), Double.valueOf(item.siteLongitude));
                // The icon is picked before i is incremented, so the first site gets marker 1 and
                // label "1.", and the second gets marker 2 and "2.". A site that fails to parse
                // leaves i unchanged, so numbering and alternation skip it.
                OverlayOptions option = new MarkerOptions().position(pos).icon(i % 2 == 0 ? markerIcon1 : markerIcon2);
                map.addOverlay(option);
                LinearLayout infoView = (LinearLayout) inflater.inflate(R.layout.layout_patrol_info, null);
                TextView name = infoView.findViewById(R.id.patrol_name);
                TextView time = infoView.findViewById(R.id.patrol_time);
                i++;
                name.setText(i + "." + item.siteName);
                if (fulltime) {
                    // Full-time tasks show one fixed label; other tasks show each site's start and
                    // end strings joined by "--".
                    time.setText("打卡时间：全时");
                } else {
                    time.setText("打卡时间：" + item.siteStartS + "--" + item.siteEndS);
                }
                BitmapDescriptor icon2 = BitmapDescriptorFactory.fromView(infoView);
                // An anchor of (0.5, 0) centers the bubble horizontally and puts its top edge on
                // the site, so it hangs below the point.
                OverlayOptions option2 = new MarkerOptions().position(pos).icon(icon2).anchor(0.5f, 0f);
                map.addOverlay(option2);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Error parse STB :" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * A BitmapDrawable returns its own bitmap. A VectorDrawable is drawn onto a new ARGB_8888
     * bitmap at its intrinsic size, which must be positive for createBitmap. Any other drawable
     * type yields null.
     */
    private static Bitmap getBitmapFromDrawable(Context context, @DrawableRes int res) {
        Drawable drawable = ContextCompat.getDrawable(context, res);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof VectorDrawable) {
            Log.d(TAG, "drawable.getIntrinsicWidth()" + drawable.getIntrinsicWidth() + "drawable.getIntrinsicHeight()" + drawable.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * mFullTime is written in doInBackground and read after onPostExecute; AsyncTask makes those
     * background writes visible on the UI thread.
     */
    private class GetPositionTask extends AsyncTask<Integer, Void, ArrayList<PatrolHandle.SubtaskBrief>> {
        private boolean mFullTime = false;

        @Override
        protected ArrayList<PatrolHandle.SubtaskBrief> doInBackground(Integer... inputs) {
            Log.d(TAG, "GetPositionTask start...");
            int taskno = inputs[0];
            PatrolHandle.TaskBrief brief = PatrolHandle.get().getTaskBrief(taskno);
            // Full-time means patrolTimeLimit equals PATROL_TIME_FULL; addMarkers uses this flag
            // to pick the time label.
            mFullTime = (brief.patrolTimeLimit == PatrolHandle.PATROL_TIME_FULL);
            ArrayList<PatrolHandle.SubtaskBrief> result = new ArrayList<>();
            // The ? placeholders bind in order from selectionParams: the stored user id, then the
            // task number as a string.
            String selection = "userId = ? and no = ?";
            String[] selectionParams = new String[]{
                    SPUtils.getUserId(PatrolGpsMapActivity.this),
                    "" + taskno,
            };
            try {
                Cursor cursor = getContentResolver().query(
                        Uri.parse("content://com.bradalor.hailianphone.provider/" + PatrolDatabaseHelper.TABLE_NAME_SUBTASK),
                        null, selection, selectionParams, null);
                // A fresh cursor starts before the first row, so moveToNext visits every row once.
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        PatrolHandle.SubtaskBrief item = PatrolHandle.get().getSubtaskBrief(cursor);
                        result.add(item);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                // On any exception, the rows collected so far are returned, and the map shows only
                // those.
                Log.e(TAG, "punchInByGPS query exception: " + e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<PatrolHandle.SubtaskBrief> result) {
            // Replaces the list contents on the UI thread, so a reload drops the previous task's
            // sites.
            mPositionList.clear();
            mPositionList.addAll(result);
            UIThreadDispatcher.dispatchDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mMapView != null) {
                        LatLngBounds bounds = getBoundsFromPositions(mPositionList);
                        Log.d(TAG, "new bounds:" + bounds.toString());
                        // Fits every parsed site into a view of the map's current width and
                        // height, as read when the delayed runnable runs.
                        mMapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds, mMapView.getWidth(), mMapView.getHeight()));
                        mMapView.showZoomControls(false);
                        Log.d(TAG, "after update MapStatus");
                        addMarkers(PatrolGpsMapActivity.this, mMapView.getMap(), mPositionList, mFullTime);
                    }
                }
            }, 500);
        }
    }
}
