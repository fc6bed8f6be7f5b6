/*
 * Runs a Bluetooth lock screen. The user scans for nearby lock devices and picks one from a dialog
 * list. Connecting to it triggers a battery read and then, after a delay, an open attempt. Every
 * open or close request goes through checkTask, which either bypasses checks when type is 1 or
 * matches the connected MAC and the current time against stored task entities. Open and close each
 * send a command through bleManagerUtils, save a record on success and query the lock state later.
 * After an open, a status other than 1 arms a single three-minute warning that a later close query
 * can cancel. The fields mac, mDevice, elecValue and isCloseLock carry results between these
 * asynchronous callbacks.
 */
package com.bradalor.hailianphone.business.blulock;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mylibrary.BleManagerUtils;
import com.example.mylibrary.response.onBleCloseLockLister;
import com.example.mylibrary.response.onBleOpenLockLister;
import com.example.mylibrary.response.onBleOtgElectricityLister;
import com.example.mylibrary.response.onBleOtgStatusLister;
import com.example.mylibrary.util.ClientManager;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.UIThreadDispatcher;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.net.BluRecordTaskEntity;
import com.bradalor.hailianphone.net.BluTaskEntity;
import com.bradalor.hailianphone.objectbox.ObjectBoxManager;
import com.bradalor.hailianphone.util.DataUtils;
import com.bradalor.hailianphone.util.DateUtils;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hailianphone.util.TipHelp;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hmcttheme5.HmctAlertDialog;
import com.inuker.bluetooth.library.BluetoothContext;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LockMainActivity extends Activity {
    private final String TAG = "LockMainActivity";

    private Context context;
    /**
     * Read from the intent extra "type" with default 0; the value 1 makes checkTask skip task
     * matching and use plan number "-1000".
     */
    private int type = 0;
    /**
     * 蓝牙开关状态监听
     */
    private BluetoothStateListener mBluetoothStateListener = new BluetoothStateListener() {
        // Registered on the shared client at the end of onCreate and unregistered in onDestroy; it
        // only shows a toast and does not pause or retry any lock operation.
        @Override
        public void onBluetoothStateChanged(boolean openOrClosed) {
            if (openOrClosed) {
                Toast.makeText(context, "蓝牙已打开", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "蓝牙关闭，蓝牙锁相关功能不会被执行", Toast.LENGTH_SHORT).show();
            }
        }
    };
    private BleManagerUtils bleManagerUtils;
    private ImageView searchIv;
    private ImageView startIv;
    private ImageView stopIv;

    private ListView listView;
    private HmctAlertDialog alertDialog;
    private ListAdapter deviceListAdapter;
    /**
     * Set only when a list item is picked; connectDialog and mBleConnectStatusListener read its
     * name, so they depend on a pick having happened.
     */
    private SearchResult mDevice;
    /**
     * Address of the picked device, null until the first pick; the open and close buttons and
     * getConnectStatus receive it as is.
     */
    private String mac;
    /**
     * Battery level as text, "-1" until queryBattery succeeds; checkTask passes the value current
     * at call time into the saved records.
     */
    private String elecValue = "-1";
    /**
     * The same list instance is handed to deviceListAdapter, so clearing or adding here changes
     * what the list shows once the adapter is notified.
     */
    private List<SearchResult> mSearchResult = new ArrayList<>();
    /**
     * Holds at most one pending three-minute close check; closeStatusScheduler shuts it down and
     * clears it.
     */
    ScheduledExecutorService lockStatusScheduler;
    /**
     * Set to false by a non-1 open-status result and back to true by a close-status result of 1;
     * the scheduled task reads it on its own thread.
     */
    private boolean isCloseLock = true;// 是否关闭锁状态，若未收到关闭锁的指令，就会振动提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG,"InAndOutDoorActivity onCreate");
        // The activity itself; used for toasts, speech, the adapter and DataUtils calls.
        this.context =this;
        Utils.setRequestedOrientation(this);
        setContentView(R.layout.blue_activity_main);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.actionbar_background_color);

        ImageView backIv= (ImageView) findViewById(R.id.back_menu);
        TextView titleTv=(TextView) findViewById(R.id.title_contact);
        titleTv.setText("蓝牙锁");
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does not finish immediately; it asks for confirmation first.
                finishDialog();
            }
        });
        if (getIntent()!=null){
            type= getIntent().getIntExtra("type", 0);
            Logger.i(TAG,"LockMainActivity type:"+type);
        }

        DataUtils.getRailWorkData(context,null);

        searchIv=(ImageView)findViewById(R.id.lock_search);
        searchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBlueTooth();
            }
        });

        startIv=(ImageView)findViewById(R.id.lock_open);
        startIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any device is picked mac is null, so checkTask finds no matching task (a
                // "lock mismatch" toast) unless type is 1.
                checkTask(mac,1);
            }
        });

        stopIv=(ImageView)findViewById(R.id.lock_close);
        stopIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // opType 2 means close; checkTask treats any value other than 1 as close.
                checkTask(mac,2);
            }
        });

        // The adapter and this activity share mSearchResult by reference.
        deviceListAdapter=new ListAdapter(context,mSearchResult);
        View view = getLayoutInflater().inflate(R.layout.blu_dialog_main, null);
        // The dialog's only button cancels the pick: it clears results, stops the scan,
        // disconnects and closes the dialog.
        alertDialog = new HmctAlertDialog.Builder(this).setTitle("点击条目自动开锁").setView(view).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSearchResult.clear();
                ClientManager.getClient().stopSearch();
                if (bleManagerUtils != null) {
                    bleManagerUtils.disConnect();
                }
                alertDialog.dismiss();
            }
        }).create();
        listView = view.findViewById(R.id.listView);
        listView.setAdapter(deviceListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the item from the shared result list at the tapped position.
                mDevice= (SearchResult) deviceListAdapter.getItem(position);
                // Uses the class constants: one connect retry and one service-discovery retry,
                // each with a 20000 ms timeout.
                BleConnectOptions options = new BleConnectOptions.Builder()
                        .setConnectRetry(CONNECT_RETRY)   // 连接如果失败重试1次
                        .setConnectTimeout(CONNECT_TIMEOUT)   // 连接超时20s
                        .setServiceDiscoverRetry(SERVICE_DISCOVER_RETRY)  // 发现服务如果失败重试1次
                        .setServiceDiscoverTimeout(SERVICE_TIMEOUT)  // 发现服务超时20s
                        .build();
                //蓝牙设备
                bleManagerUtils.setDevice(mDevice);
                // mac is stored before connecting so the delayed checkTask call and the buttons
                // use this device.
                mac=mDevice.getAddress();
                Logger.i(TAG, "lock setOnItemClickListener mac:" + mac+"  name:"+mDevice.getName());
                // On success the battery query runs at 1200 ms and the open attempt at 2500 ms.
                // The battery read is issued first, so the open record can carry the read level if
                // it has already arrived; otherwise it keeps the earlier elecValue.
                ClientManager.getClient().connect(mac, options, new BleConnectResponse() {
                    @Override
                    public void onResponse(int code, BleGattProfile data) {
                        // REQUEST_SUCCESS is 0; any other code is treated as a failed connection
                        // and asks the user to search again.
                        if (code == REQUEST_SUCCESS) {
                            Logger.i(TAG, "lock onResponse REQUEST_SUCCESS");
                            //连接蓝牙获取到电量
                            UIThreadDispatcher.dispatchDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    queryBattery();
                                }
                            }, 1200);

                            UIThreadDispatcher.dispatchDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkTask(mac,1);
                                }
                            }, 2500);

                        }else{
                            showToastMsg("连接蓝牙失败，请重新搜索");
                            bleManagerUtils.playConnectFail(-1);
                            Logger.i(TAG, "lock onResponse not REQUEST_SUCCESS");
                        }
                    }
                });
                // Registered per MAC for each pick; the listener unregisters itself when it sees
                // the disconnected status.
                ClientManager.getClient().registerConnectStatusListener(mac, mBleConnectStatusListener);
                // The scan and list dialog are closed at once, while the connect continues
                // asynchronously and reports through the response above.
                ClientManager.getClient().stopSearch();
                alertDialog.dismiss();
            }
        });

        // Set before BleManagerUtils is built and before the shared client registers the state
        // listener.
        BluetoothContext.set(ContextUtil.get());
        bleManagerUtils = new BleManagerUtils(this);
        ClientManager.getClient().registerBluetoothStateListener(mBluetoothStateListener);

        DataUtils.deleteCompletedPlan(context);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the state listener from the shared client and closes the BLE connection through
        // the helper.
        if (mBluetoothStateListener != null) ClientManager.getClient().unregisterBluetoothStateListener(mBluetoothStateListener);
        bleManagerUtils.closeBleConnect();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 搜索蓝牙锁设备，已连接时提示是否断开
     */
    private void searchBlueTooth(){
        Logger.i(TAG, "lock searchBlueTooth onclick ");
        //打开蓝牙
        if (!ClientManager.getClient().isBluetoothOpened()) {
            ClientManager.getClient().openBluetooth();
        }

        // With mac still null before any pick, the status is looked up for that null value; only
        // status 2 or 1 stops the scan from starting.
        int connectStatus = ClientManager.getClient().getConnectStatus(mac);
        // 2：已连接，1：连接中
        if (2 == connectStatus) {
            connectDialog();
            return;
        } else if (1 == connectStatus) {
            Logger.i(TAG, "lock connectStatus:" + connectStatus);
            return;
        }

        //搜索蓝牙
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(1000, 2)   // 先扫BLE设备2次，每次1s
                .searchBluetoothClassicDevice(2000) // 再扫经典蓝牙2s
                .searchBluetoothLeDevice(2000)      // 再扫BLE设备2s
                .build();
        // The request scans BLE twice for 1 s, classic for 2 s, then BLE for 2 s, about 6 s in
        // total. These callbacks update views and the shared list directly.
        ClientManager.getClient().search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                Logger.i(TAG, "lock onSearchStarted");
                showToastMsg("正在搜索请等待");
                // The search button stays disabled until the scan stops or is canceled, which
                // blocks overlapping scans.
                searchIv.setEnabled(false);
                mSearchResult.clear();
                deviceListAdapter.updateAdapter(mSearchResult);
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                Logger.i(TAG, "lock onDeviceFounded:" + device.rssi + " name：" + device.getName());
                bleManagerUtils.logDevice(device);
                // Only devices whose name passes isJgDevice are listed; duplicates are filtered by
                // SearchResult's equals through contains.
                if (bleManagerUtils.isJgDevice(device.getName())){
                    Logger.i(TAG, "lock onDeviceFounded device.rssi:" + device.rssi +" mac:"+mac);
                    if (!mSearchResult.contains(device)) {
                        mSearchResult.add(device);
                    }
                    deviceListAdapter.updateAdapter(mSearchResult);
                    deviceListAdapter.notifyDataSetChanged();
                    // The list dialog is shown on the first accepted device and is not shown again
                    // while it is already open.
                    if (mSearchResult.size() > 0){
                        if (!alertDialog.isShowing()){
                            alertDialog.show();
                        }
                    }else{
                        showToastMsg("没有搜到相关设备，蓝牙锁是否进入连接状态?");
                    }
                }
            }

            @Override
            public void onSearchStopped() {
                searchIv.setEnabled(true);
                Logger.i(TAG, "lock onSearchStopped");
                // If the full scan ends with no accepted device, a spoken hint asks whether the
                // lock is in pairing mode.
                if (mSearchResult.size() > 0) {
                    Logger.i(TAG, "lock onSearchStopped mSearchResult:" + mSearchResult.size());
                } else {
                    showToastMsg("蓝牙锁是否进入红灯连接状态？");
                    Logger.i(TAG, "lock onSearchStopped mSearchResult.size()==0");
                }
            }

            @Override
            public void onSearchCanceled() {
                Logger.i(TAG, "lock onSearchCanceled");
                searchIv.setEnabled(true);
            }
        });
    }

    /**
     * 打开蓝牙锁的回调
     */
    private void openBluLock(String planNo,String lockElectric,String mac) {
        Logger.i(TAG, "lock openBleLock onclick ");
        bleManagerUtils.openBleLock(new onBleOpenLockLister() {
            @Override
            public void onSuccess(int code) {
                Logger.i(TAG, "lock openBleLock onSuccess code:" + code);
            }

            @Override
            public void onFail(int code, String message) {
                Logger.i(TAG, "lock openBleLock onFail code：" + code +" message:"+message);
                opLog("开启蓝牙","开启蓝牙发送指令失败");
            }
        }, new onBleOtgStatusLister() {

            @Override
            public void onSuccess(int i) {
                Logger.i(TAG, "lock openBleLock onBleOtgStatusLister onSuccess planNo:" + planNo);
                //新增一条开锁记录
                List<BluRecordTaskEntity> bluRecordTaskEntityList = new ArrayList<>();
                BluRecordTaskEntity bluRecordTaskEntity=new BluRecordTaskEntity();
                //开锁时间
                bluRecordTaskEntity.setTime(String.valueOf(System.currentTimeMillis()));
                bluRecordTaskEntity.setPlanNo(planNo);
                bluRecordTaskEntity.setLockElectric(lockElectric);
                bluRecordTaskEntity.setMac(mac);
                bluRecordTaskEntityList.add(bluRecordTaskEntity);
                DataUtils.saveGateRecord(context,bluRecordTaskEntityList,true);

            }

            @Override
            public void onFail(int i, String s) {
                Logger.i(TAG, "lock openBleLock onBleOtgStatusLister onFail");
                opLog("开启蓝牙","开启蓝牙状态回调失败");
            }
        });

        // The status query runs 2 s later, whether or not either callback has fired.
        UIThreadDispatcher.dispatchDelayed(new Runnable() {
            @Override
            public void run() {
                queryOpenLockStatus();
            }
        }, 2000);


    }

    /**
     * 关闭闭蓝牙锁的回调
     */
    private void closeBluLock(String planNo,String lockElectric,String mac) {
        Logger.i(TAG, "lock closeBluLock onclick ");
        bleManagerUtils.closeBleLock(new onBleCloseLockLister() {
            @Override
            public void onSuccess(int code) {
                Logger.i(TAG, "lock closeBleLock onSuccess code:" + code + " planNo:" + planNo);
                List<BluRecordTaskEntity> bluRecordTaskEntityList = new ArrayList<>();
                BluRecordTaskEntity bluRecordTaskEntity=new BluRecordTaskEntity();
                //关闭时间
                bluRecordTaskEntity.setTime(String.valueOf(System.currentTimeMillis()));
                bluRecordTaskEntity.setPlanNo(planNo);
                bluRecordTaskEntity.setLockElectric(lockElectric);
                bluRecordTaskEntity.setMac(mac);
                bluRecordTaskEntityList.add(bluRecordTaskEntity);
                DataUtils.saveGateRecord(context,bluRecordTaskEntityList,true);

            }

            @Override
            public void onFail(int code, String message) {
                Logger.i(TAG, "lock closeBleLock onFail code：" + code+" message:"+message);
                opLog("蓝牙关闭","发送蓝牙关闭指令失败");
            }
        }, new onBleOtgStatusLister() {
            @Override
            public void onSuccess(int i) {
                Logger.i(TAG, "lock closeBleLock onBleOtgStatusLister onSuccess:" + planNo);
            }

            @Override
            public void onFail(int i, String s) {
                Logger.i(TAG, "lock closeBleLock onBleOtgStatusLister onFail");
                opLog("蓝牙关闭","蓝牙关闭状态回调失败");
            }
        });

        UIThreadDispatcher.dispatchDelayed(new Runnable() {
            @Override
            public void run() {
                queryCloseLockStatus();
            }
        }, 3000);
    }

    /**
     * 查询蓝牙锁的关闭状态，发送关锁指令后调用
     */
    private void queryCloseLockStatus() {
        // A result of 1 counts as closed: it marks the lock closed and cancels any pending
        // three-minute warning. Any other result warns at once by vibration and speech, and the
        // pending warning stays.
        bleManagerUtils.getBleLockStatus(new onBleOtgStatusLister() {
            @Override
            public void onSuccess(int code) {
                Logger.i(TAG, "lock queryStatus onSuccess code:" + code);
                if(code != 1){
                    TipHelp.Vibrate(hisense.phone.monitor.utils.ContextUtil.get(), new long[]{ 500, 2000,800,1000,500, 2000 }, false);
                    HelpUtils.speakText(hisense.phone.monitor.utils.ContextUtil.get(),"请检查锁具是否关闭" , HelpUtils.TTS_TYPE_NOTI_SOS);
                }else{
                    isCloseLock = true;
                    closeStatusScheduler();
                }
            }

            @Override
            public void onFail(int code, String message) {
                Logger.i(TAG, "lock queryStatus onFail");
                opLog("状态查询","蓝牙关闭状态查询失败");
            }
        });
    }

    /**
     * 查询蓝牙锁的打开状态，发送开锁指令后调用
     */
    private void queryOpenLockStatus() {
        // A result of 1 does nothing. Any other result marks the lock open, replaces any earlier
        // scheduler and arms a new single-thread check that fires once after three minutes.
        bleManagerUtils.getBleLockStatus(new onBleOtgStatusLister() {
            @Override
            public void onSuccess(int code) {
                Logger.i(TAG, "lock queryOpenLockStatus onSuccess code:" + code);
                if (code != 1) {
                    isCloseLock = false;
                    closeStatusScheduler();
                    //创建定时任务调度器
                    lockStatusScheduler = Executors.newScheduledThreadPool(1);
                    //3分钟后检查锁是否已关闭
                    lockStatusScheduler.schedule(new Runnable() {
                        @Override
                        public void run() {
                            // Warns only if no close query has reported 1 in the meantime.
                            if (!isCloseLock){
                                TipHelp.Vibrate(hisense.phone.monitor.utils.ContextUtil.get(), new long[]{ 500, 2000,800,1000,500, 2000 }, false);
                                HelpUtils.speakText(hisense.phone.monitor.utils.ContextUtil.get(), "锁未关闭请及时关锁", HelpUtils.TTS_TYPE_NOTI_SOS);
                            }

                            // The executor shuts itself down after its single run. If
                            // closeStatusScheduler ran before the delay ended, shutdownNow has
                            // already removed this pending task, so it never runs.
                            lockStatusScheduler.shutdownNow();
                            lockStatusScheduler = null;
                        }
                    }, 3, TimeUnit.MINUTES); //3分钟后执行一次
                }

            }

            @Override
            public void onFail(int code, String message) {
                Logger.i(TAG, "lock queryOpenLockStatus queryStatus onFail");
                opLog("状态查询","蓝牙打开状态查询失败");
            }
        });
    }

    /**
     * 查询蓝牙电量
     */
    private void queryBattery() {
        Logger.i(TAG, "lock queryBattery queryBattery start");
        bleManagerUtils.getBleElectricity(new onBleOtgElectricityLister() {
            @Override
            public void onSuccess(int code, int elec) {
                Logger.i(TAG, "lock queryBattery onSuccess elecValue -->" + elec);
                elecValue = String.valueOf(elec);
            }

            @Override
            public void onFail(int code, String message) {
                Logger.i(TAG, "lock queryBattery onFail code：" + code+" message:"+message);
            }
        });
    }

    /**
     * 设备连接状态
     */
    private void connectDialog() {
        HmctAlertDialog.Builder builder = new HmctAlertDialog.Builder(this);
        builder.setMessage("已经连接" + mDevice.getName() + "设备，是否要断开？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSearchResult.clear();
                bleManagerUtils.disConnect();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Only the confirm button finishes the activity; onDestroy then unregisters the state listener
     * and closes the BLE connection.
     */
    private void finishDialog() {
        HmctAlertDialog.Builder builder = new HmctAlertDialog.Builder(this);
        builder.setMessage("返回后蓝牙锁监听状态将会取消，确定退出？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Displays the shared search results, one row per device, showing its name and RSSI.
     */
    public class ListAdapter extends BaseAdapter {

        private List<SearchResult> listData = new ArrayList<>();
        private Context context;

        public ListAdapter(Context context, List<SearchResult> listData){
            this.listData = listData;
            this.context = context;
        }

        @Override
        public int getCount() {
            // Returns 0 for a null or empty list, so the ListView shows nothing instead of
            // failing.
            if (listData != null && listData.size() > 0){
                return listData.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the row position; rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and reused through the ViewHolder kept in the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.blu_lock_search_item, null);
                viewHolder = new ViewHolder();
                viewHolder.bluNameTv = convertView.findViewById(R.id.tv_blu_name);
                viewHolder.rssiTv = convertView.findViewById(R.id.tv_blu_rssi);
                viewHolder.layout = convertView.findViewById(R.id.child_rlayout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.bluNameTv.setText(listData.get(position).getName());
            // RSSI is turned into a string because setText(int) would treat the number as a
            // resource id.
            viewHolder.rssiTv.setText(""+listData.get(position).rssi);

            return convertView;
        }

        class ViewHolder {
            TextView bluNameTv;
            TextView rssiTv;
            RelativeLayout layout;
        }

        /**
         * Replaces the list reference and refreshes the rows; callers pass the same shared list,
         * so in practice it only triggers a refresh.
         */
        public void updateAdapter(List<SearchResult> entityList){
            this.listData = entityList;
            notifyDataSetChanged();
        }
    }

    /**
     * 输出提示信息
     * @param msg
     */
    private void showToastMsg(String msg) {
        Toast.makeText(this.context, msg, Toast.LENGTH_LONG).show();
        HelpUtils.speakText(this.context, msg, HelpUtils.TTS_TYPE_CUSTOM);
    }

    /**
     * Records the operation only when the account online status is 1, prefixing the current
     * date-time to the text.
     */
    private void opLog(String title,String log) {
        if (SPUtils.getAccountOnlineStatus(this.context)==1){
            DataUtils.recordOptLog(ContextUtil.get(),"蓝牙操作",title,"在"+Utils.getDateTimeString()+log);
        }
    }

    /**
     * shutdownNow drops the pending three-minute task, so its warning never fires.
     */
    private void closeStatusScheduler(){
        if (lockStatusScheduler!=null){
            lockStatusScheduler.shutdownNow();
            lockStatusScheduler=null;

        }
    }

    /**
     * 通过调度指令，判定此锁状态和时间是否与调度表中的数据一致
     * @return
     */
    private boolean checkTask(String mac,int opType){
        // The bypass mode uses the fixed plan number "-1000" and returns true without touching
        // stored tasks.
        if (type==1){
            if (opType==1){
                openBluLock("-1000",elecValue, mac);
            }else{
                closeBluLock("-1000",elecValue, mac);
            }
            return true;
        }

        List<BluTaskEntity> bluTaskEntityList= ObjectBoxManager.getInstance().getAllData(BluTaskEntity.class);
        if (bluTaskEntityList!=null&&bluTaskEntityList.size()>0){
            long currentTime=System.currentTimeMillis();
            long upStartAuthTime;//开锁时间
            long downEndAuthTime;//关锁时间
            boolean isMac=false;
            boolean isOpTime=true;
            for (int i=0;i<bluTaskEntityList.size();i++){
                String deviceMac=bluTaskEntityList.get(i).getMac();//此锁关联的mac
                upStartAuthTime= Long.parseLong(bluTaskEntityList.get(i).getUpStartAuthTime());
                downEndAuthTime= Long.parseLong(bluTaskEntityList.get(i).getDownEndAuthTime());
                Logger.i(TAG,"lock checkTask mac："+mac+" deviceMac:"+deviceMac);

                //判断连接的蓝牙锁是否与schedule关联的蓝牙锁一致，
                // 开锁时间是否在作业范围内
                if (!TextUtils.isEmpty(mac)&&!TextUtils.isEmpty(deviceMac)&&mac.toLowerCase().trim().equals(deviceMac.toLowerCase().trim())){
                    Logger.i(TAG,"lock checkTask currentTime："+currentTime);
                    Logger.i(TAG,"lock checkTask upStartAuthTime："+upStartAuthTime);
                    Logger.i(TAG,"lock checkTask downEndAuthTime："+downEndAuthTime);
                    isMac=true;
                    if (currentTime>=upStartAuthTime&&currentTime<=downEndAuthTime){
                        if (opType==1){//打开
                            // The task's reminder alarms are set before the open command is sent;
                            // closing sets no alarms.
                            setAlarm(bluTaskEntityList.get(i).getReminderTime(),bluTaskEntityList.get(i).getReminderInfo());
                            openBluLock(bluTaskEntityList.get(i).getPlanNo(),elecValue, deviceMac);
                        }else{//关闭
                            closeBluLock(bluTaskEntityList.get(i).getPlanNo(),elecValue, deviceMac);
                        }
                        return true;
                    }else{
                        isOpTime=false;
                    }
                }

            }
            if (!isMac){
                showToastMsg("开启的锁和任务锁不匹配");
            }
            if (!isOpTime){
                showToastMsg("开锁时间不在规定的作业范围");
            }
        }else{
            showToastMsg("没有和此蓝牙锁相关的任何任务");
        }
        return false;
    }

    /**
     * 设置智能工作上能闹钟
     * @param timeData 提醒时间
     * @param infoData  提醒信息
     */
    private void setAlarm(String timeData,String infoData){
        if (TextUtils.isEmpty(timeData)||TextUtils.isEmpty(infoData)){
            showToastMsg("没有工作提醒时间将无法设置闹钟");
            return;
        }
        String[] timeArray=timeData.split(",");
        String[] infoArray=infoData.split(",");

        if (timeArray.length!=infoArray.length){
            showToastMsg("工作闹钟提醒不匹配");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < timeArray.length; i++) {
                    Logger.i(" appdemo","devuser LockMainActivity setAlarm:"+timeArray[i]+" :"+infoArray[i]);
                    try {
                        String[] hhmmArray=DateUtils.StrToDate3(Long.parseLong(timeArray[i])).split(":");
                        HelpUtils.createSysAlarm(context,Integer.parseInt(hhmmArray[0]),Integer.parseInt(hhmmArray[1]),infoArray[i]);
                    }catch (Exception e){
                        Logger.i(" appdemo","devuser LockMainActivity Exception:"+e.getMessage());
                    }
                }
            }
        }).start();
    }

    protected static final int CONNECT_RETRY = 1;// 定义连接重试次数为1次
    protected static final int CONNECT_TIMEOUT = 20000;//定义连接超时时间为20s
    protected static final int SERVICE_DISCOVER_RETRY = 1;// 定义重试发现服务的次数为1次
    protected static final int SERVICE_TIMEOUT = 20000;// 定义重试发现服务的超时时长为20s
    private static final int REQUEST_SUCCESS = 0;//请求成功

    /**
     * 蓝牙状态监听
     */
    protected BleConnectStatusListener mBleConnectStatusListener = new BleConnectStatusListener() {
        // On status 16, the saved device name selects BLE or BLE-OTG type in the helper; a name
        // matching neither leaves the type unchanged.
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            // 16：已连接
            if(status == 16){
                String name = mDevice.getName();
                Logger.i(TAG, "lock onConnectStatusChanged STATUS_CONNECTED name: " + name);
                if (bleManagerUtils.isBle(name)){
                    Logger.i(TAG, "lock onConnectStatusChanged isble true ");
                    bleManagerUtils.setDeviceType(bleManagerUtils.bleType);
                }else if (bleManagerUtils.isBleOtg(name)){
                    bleManagerUtils.setDeviceType(bleManagerUtils.bleOtgType);
                }

            }
            // 32：连接断开
            if(status == 32){
                Logger.i(TAG, "lock onConnectStatusChanged STATUS_DISCONNECTED ");
                bleManagerUtils.playDisconnect(-1);
                // The listener removes itself here, and the next list pick registers it again.
                ClientManager.getClient().unregisterConnectStatusListener(mac, mBleConnectStatusListener);
            }
        }
    };

}
