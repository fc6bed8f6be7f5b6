/*
 * Lists historical alarm records. On create it requests the records for the stored company id,
 * using the stored user id and token, and on a successful reply wraps the returned list in the
 * inner ListAdapter set on the list view. Pull-down, pull-up and scroll loading are all switched
 * off on the refresh wrapper, and onResume does nothing, so the one request in onCreate is the
 * only load. Tapping a row opens DeviceHistoryAlarmDetailActivity with that record's number as the
 * alarmNo extra, which the detail screen uses to fetch its data.
 */
package com.bradalor.hailianphone.devicestream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestDeviceAlarmRecordsResult;
import com.bradalor.hailianphone.ui.pulltorefresh.PullToRefreshBase;
import com.bradalor.hailianphone.ui.pulltorefresh.PullToRefreshListView;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hailianphone.util.Utils;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史告警
 */
public class DeviceHistoryAlarmActivity extends Activity {
    private final String TAG = "DeviceHistoryAlarmActivity";

    // 组件
    private PullToRefreshListView refreshlistview;
    /**
     * The inner ListView taken from the refresh wrapper; adapters are set on it directly, not on
     * the wrapper.
     */
    private ListView mListView;

    /**
     * Null until the first successful response, and stays null if the request fails or returns no
     * list.
     */
    private ListAdapter adapter;
    private Context mContext;
    private int pageCount = 15;
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setRequestedOrientation(this);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.actionbar_background_color);
        setContentView(R.layout.device_history_alarm_main);
        mContext = this;
        TextView titleTv = findViewById(R.id.title_contact);
        ImageView backIv = findViewById(R.id.back_menu);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshlistview = findViewById(R.id.listview);
        // With every loading gesture turned off, the records come only from the single request in
        // onCreate.
        refreshlistview.setPullRefreshEnabled(false);
        refreshlistview.setPullLoadEnabled(false);
        refreshlistview.setScrollLoadEnabled(false);
        refreshlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                Logger.i(TAG, "CarScanFragment onPullUpToRefresh");
            }

        });
        refreshlistview.onRefreshComplete(); // 刷新完毕
        mListView = refreshlistview.getRefreshableView();
        getExpAlarmRecords();


    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void setAdapter() {

        if (adapter != null) {
            adapter.updateAdapter(null);
        }
    }

    public void addtoBottom() {

    }


    /**
     * Sends the stored user id, token and company id, the last under the key groupId; no paging
     * values go with it, so the server decides how many records come back.
     */
    private void getExpAlarmRecords(){
        Map<String,String> params=new HashMap<>();
        params.put("userId",SPUtils.getUserId(mContext));
        params.put("token",SPUtils.getToken(mContext));
        params.put("groupId",SPUtils.getCompanyId(mContext));
        NetManager.getInstance(mContext)
                .getExpAlarmRecords(params, new ReqCallBack<RequestDeviceAlarmRecordsResult>(){

                    @Override
                    public void onReqSuccess(Response<RequestDeviceAlarmRecordsResult> response) {
                        // Same outcome handling as the other screens: only HTTP 200 with a body
                        // goes on, otherwise the HTTP message and code are toasted.
                        if(response.code()==200&&null!=response.body()){
                            // "000" means success; any other result shows the server message with
                            // the result code in parentheses, e.g. "msg(001)".
                            if("000".equals(response.body().getResult())){
                                if(null!=response.body().getObj()){
                                    ArrayList<RequestDeviceAlarmRecordsResult.AlarmRecords> remindInfo=response.body().getObj();
                                    // Each successful reply creates a new adapter bound to the
                                    // returned list, replacing whatever adapter was there.
                                    adapter = new ListAdapter(mContext, remindInfo);
                                    mListView.setAdapter(adapter);
                                }
                            }else{
                                Toast.makeText(mContext,response.body().getMsg()+"("+response.body().getResult()+")",Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(mContext,response.message()+"("+response.code()+")",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Toast.makeText(mContext,errorMsg,Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Adapter over the alarm records; each row shows the alarm time and message, and a tap on the
     * row opens its detail screen.
     */
    public class ListAdapter extends BaseAdapter {
        private List<RequestDeviceAlarmRecordsResult.AlarmRecords> listData;
        private Context context;

        public ListAdapter(Context mContext,
                           List<RequestDeviceAlarmRecordsResult.AlarmRecords> result) {
            this.listData = result;
            this.context = mContext;
        }

        @Override
        public int getCount() {
            // A null list and an empty list both give zero rows, so the list shows nothing instead
            // of throwing.
            if (null != listData && listData.size() > 0) {
                return listData.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Has no null guard; the list view only asks for positions below getCount, which is
            // zero when listData is null.
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated and its three views are cached in a ViewHolder tag; a recycled
            // row reuses the cached views and skips the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.device_history_alarm_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.RelativeLayout = (RelativeLayout)convertView.findViewById(R.id.alarm_list_layout);
                viewHolder.timeTv = (TextView) convertView.findViewById(R.id.alarm_list_time);
                viewHolder.titleTv = (TextView) convertView.findViewById(R.id.alarm_list_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
                viewHolder.timeTv.setText(listData.get(position).getAlarmTime());
                viewHolder.titleTv.setText(listData.get(position).getAlarmMsg());
            // A new listener is set on every bind, so a recycled row always opens the record at
            // its current position, not the one it first showed.
            viewHolder.RelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent detailIntent = new Intent(mContext,
                            DeviceHistoryAlarmDetailActivity.class);
                    // The alarmNo key must match the extra DeviceHistoryAlarmDetailActivity reads
                    // to request the detail.
                    detailIntent.putExtra("alarmNo", listData.get(position).getNo());
                    startActivity(detailIntent);
                }
            });
            return convertView;
        }

        /**
         * Replaces the data reference and asks the list to redraw; passing null makes getCount
         * return 0 and empties the list.
         */
        public void updateAdapter(
                List<RequestDeviceAlarmRecordsResult.AlarmRecords> entityList) {
            listData = entityList;
            this.notifyDataSetChanged();
        }

        /**
         * Caches the row's views so that getView does not look them up again on each recycle.
         */
        class ViewHolder {
            RelativeLayout RelativeLayout;
            TextView titleTv;
            TextView timeTv;
        }
    }
}
