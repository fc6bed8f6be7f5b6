/*
 * Holds the shared state of one Bluetooth lock session: the chosen device and its mac, the scan
 * result list, the dialog views and a single reusable MediaPlayer. startSearch starts a scan and
 * shows the search dialog. BaseBleSearchCallback then fills devices and refreshes the adapter.
 * dispatchNotify records the device type and calls the notify hook that BleGpsManager,
 * BleOtgManager and BleManager each implement. mac must be set before startSearch or
 * dispatchNotify, since both read it. disconnectDevice and resetSearch release the player and drop
 * the link, leaving mac empty.
 */
package com.example.mylibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.example.mylibrary.adapter.DeviceListAdapter;
import com.example.mylibrary.util.ClientManager;
import com.example.mylibrary.widget.nicedialog.BaseNiceDialog;
import com.example.mylibrary.widget.nicedialog.NiceDialog;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBleSearch {
    public SearchResult mDevice;
    public String mac;
    /**
     * Replaced by each startSearch call, so dialogs and sounds after that use the latest context.
     */
    Context context;
    public String TAG = this.getClass().getSimpleName();
    DeviceListAdapter deviceAdapter;
    /**
     * Filled by BaseBleSearchCallback during a scan and emptied by resetSearch; the adapter is
     * given this same list.
     */
    List<SearchResult> devices = new ArrayList<>();
    TextView tipView;
    ProgressBar progressBar;
    private SearchRequest searchRequest;
    /**
     * At most one player is kept: each play method releases the previous one before creating the
     * next.
     */
    MediaPlayer mediaPlayer;
    String deviceType = "";
    ListView deviceListView;
    protected BleConnectStatusListener mBleConnectStatusListener = new ConnectStatusListener(this);

    public BaseBleSearch(Context mContext) {
        context = mContext;
    }

    /**
     * 播放连接锁的声音
     */
    final void playLockConnectSound(int soundId) {
        if (null != mediaPlayer) {
            mediaPlayer.release();
        }
        // -1 selects the bundled default sound; any other value is used as a raw resource id. The
        // other two play methods with an id follow the same rule.
        if (soundId == -1) {
            mediaPlayer = MediaPlayer.create(context, R.raw.lockconnet);
        } else {
            mediaPlayer = MediaPlayer.create(context, soundId);
        }
        mediaPlayer.start();
    }

    /**
     * 播放连接钥匙的声音
     */
    final void playKeyConnectSound(int soundId) {
        if (null != mediaPlayer) {
            mediaPlayer.release();
        }
        if (soundId == -1) {
            mediaPlayer = MediaPlayer.create(context, R.raw.keyconnet);
        } else {
            mediaPlayer = MediaPlayer.create(context, soundId);
        }
        mediaPlayer.start();
    }

    /**
     * 播放连接失败的声音
     */
    final void playConnectFailSound(int soundId) {
        if (null != mediaPlayer) {
            mediaPlayer.release();
        }
        if (soundId == -1) {
            mediaPlayer = MediaPlayer.create(context, R.raw.blueboothfalfal);
        } else {
            mediaPlayer = MediaPlayer.create(context, soundId);
        }
        mediaPlayer.start();
    }

    /**
     * 播放蓝牙断开的声音
     */
    final void playBluetoothFailSound() {
        if (null != mediaPlayer) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(context, R.raw.bluetoothfal);
        mediaPlayer.start();
    }

    /**
     * 分发蓝牙设备的notify
     */
    final void dispatchNotify(String bleType) {
        // Stored before the switch, so a type that matches no case is still returned by
        // getDeviceType but registers no notify. For example "ble_gps" calls onBleGpsNotify, which
        // BleGpsManager implements.
        deviceType = bleType;
        switch (bleType) {
            case "ble":
                onBleNotify();
                break;
            case "ble_otg":
                onBleOtgNotify();
                break;
            case "ble_gps":
                onBleGpsNotify();
                break;
        }
    }

    /**
     * 注册BLE的notify
     */
    protected abstract void onBleNotify();

    protected abstract void onBleGpsNotify();

    /**
     * 注册otg设备的notify
     */
    protected abstract void onBleOtgNotify();

    /**
     * 开始搜索蓝牙设备
     */
    final void startSearch(Context mContext) {
        context = mContext;
        // Status of the current mac from the client; only a value other than 1 and 2 reaches the
        // scan branch.
        int status = ClientManager.getClient().getConnectStatus(mac);
        //状态为2时询问是否断开，状态为1时不处理
        if (2 == status) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("已经连接" + mac + "设备，是否要断开？");
            builder.setPositiveButton("确定", new StopAndDismissListener(this));
            builder.setNegativeButton("取消", new DialogDismissListener(this));
            builder.show();
        } else if (1 != status) {
            //开始搜索
            searchRequest = new SearchRequest.Builder()
                    .searchBluetoothLeDevice(1000, 2)
                    .searchBluetoothClassicDevice(2000)
                    .searchBluetoothLeDevice(2000)
                    .build();
            // The scan phases run in the order they were built: two BLE passes of 1000 ms, one
            // classic pass of 2000 ms, then one BLE pass of 2000 ms. Results arrive in
            // BaseBleSearchCallback.
            ClientManager.getClient().search(searchRequest, new BaseBleSearchCallback(this));
            BaseNiceDialog dialog = NiceDialog.init()
                    .setLayoutId(R.layout.dialog_search_blue_tooth)
                    .setConvertListener(new SearchDialogConvertListener(this, mContext))
                    .setDimAmount(0.3f)
                    .setMargin(20)
                    .setShowBottom(false)
                    .setOutCancel(false);
            // The dialog is shown only while deviceAdapter is null; resetSearch sets it back to
            // null so the next search shows the dialog again.
            if (deviceAdapter == null) {
                dialog.show(((FragmentActivity) mContext).getSupportFragmentManager());
            }
        }
    }

    /**
     * 断开设备连接
     */
    final void disconnectDevice() {
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The empty check skips the client call when no device was chosen; mac is cleared either
        // way.
        if (!TextUtils.isEmpty(mac)) {
            ClientManager.getClient().disconnect(mac);
        }
        mac = "";
    }

    /**
     * 获取设备类型
     *
     * @return String
     */
    final String getDeviceType() {
        return deviceType;
    }


    /**
     * 重置搜索 如果之前连接了， 就断开连接
     */
    final void resetSearch() {
        deviceAdapter = null;
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (null != devices && devices.size() > 0) {
            devices.clear();
        }
        // Stops any scan still running, so its callback stops adding to the list that was just
        // cleared.
        ClientManager.getClient().stopSearch();
        if (!TextUtils.isEmpty(mac)) {
            ClientManager.getClient().disconnect(mac);
        }
        mac = "";
    }
}
