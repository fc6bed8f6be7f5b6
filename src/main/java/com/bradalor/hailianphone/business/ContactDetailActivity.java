/*
 * Shows one contact's details and a bottom action bar for audio and video calls, chat, remote
 * monitoring, map location, history trace and collecting the contact. onCreate gets a
 * ContactUserEntry from one of three places: a serialized search bean, the local SQLite store, or,
 * for a collected contact the store lacks, a server user search. initUserView then fills the
 * labels, compares rank numbers and builds the menu through updateBottomLayout. The shared flags
 * userSelf, onLine, hasHigherLevel and collected decide which items exist, which are enabled and
 * which collect label is shown. The collect-list, add and delete requests update collected and
 * rebuild the menu when the server answers with success.
 */
package com.bradalor.hailianphone.business;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bradalor.hailianphone.JhkManager;
import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.PhoneUtils;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.UIThreadDispatcher;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.im.ListViewChatActivity;
import com.bradalor.hailianphone.monitorplayer.webrtcPlayerActivity;
import com.bradalor.hailianphone.net.BusiCollectBean;
import com.bradalor.hailianphone.net.BusiMemberBean;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestAddCallCollectResult;
import com.bradalor.hailianphone.net.RequestDeleteCallCollect;
import com.bradalor.hailianphone.net.RequestGetUserCallCollectList;
import com.bradalor.hailianphone.net.RequestSearchUsersResult;
import com.bradalor.hailianphone.sqlitedb.SqliteDBOpt;
import com.bradalor.hailianphone.trace.HistoryTraceMapActivity;
import com.bradalor.hailianphone.util.FileUtils;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hailianphone.video.CheckTypeUtil;
import com.bradalor.hmcttheme5.HmctActionBar;
import com.bradalor.hmcttheme5.HmctBottomLayout;
import com.bradalor.hmcttheme5.HmctMenuItem;
import com.bradalor.hmcttheme5.VisionUtils;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestManager;
import hisense.phone.net.RequestResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity that also takes permission results through ActivityCompat's callback. Request
 * callbacks, the broadcast receiver and menu clicks all read and write the same instance fields,
 * so the entry and flags must be set before the menu is built.
 */
public class ContactDetailActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = ContactDetailActivity.class.getSimpleName();
    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult. Of
     * these, only PERMISSIONS_RECORD_AUDIO is ever passed by checkAndRequestPermission calls in
     * this class.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 0x00CA;
    private static final int PERMISSIONS_ENABLED_CAMERA = 0x00CB;
    private static final int PERMISSIONS_ENABLED_MIC = 0x00CC;
    private static final int PERMISSIONS_RECORD_AUDIO = 0x00CD;
    /**
     * Set to this activity in onCreate. Anonymous listeners, the receiver and network callbacks
     * use it for toasts, intents and preference reads.
     */
    Context mContext;
    /**
     * User id of the shown contact, taken from the search bean's id or the "number" extra. It keys
     * the collect requests and the history trace, and it is the text put in the number label.
     */
    String number = null;
    private TextView name;
    private TextView num;
    private HmctBottomLayout mBottomLayout;
    private LayoutInflater mInflater;
    private MyReceiver receiver;
    /**
     * Contact data used by every menu action. It is replaced when a server search returns a user,
     * and it can stay null only if the store lookup returns null.
     */
    ContactUserEntry userEntry;
    private ImageView headIcon;

    /**
     * Ids given to each HmctMenuItem and compared against item.id in the bottom menu click
     * listener.
     */
    private static final int ACTION_MENU_AUDIO=1;
    private static final int ACTION_MENU_VIDEO=2;
    private static final int ACTION_MENU_MESSAGE=3;
    private static final int ACTION_MENU_COLLECT=4;
    private static final int ACTION_MENU_MONITOR=5;
    private static final int ACTION_MENU_HISTORY=6;
    private static final int ACTION_MENU_MAP=7;
    /**
     * Status value treated as online; both the onLine flag and the call guards compare
     * userEntry.getStatus() against it.
     */
    private static int USER_STATU_ON = 1;
    /**
     * Rebuilt from empty on every updateBottomLayout call, so the positions used to pick out items
     * stay fixed for each build.
     */
    private ArrayList<HmctMenuItem> listMenuItem=new ArrayList<HmctMenuItem>();
    private HmctMenuItem audioItem;
    private HmctMenuItem videoItem;
    private HmctMenuItem msgItem;
    private HmctMenuItem collectItem;
    private HmctMenuItem monitorItem;
    private HmctMenuItem historyItem;
    private HmctMenuItem locationItem;

    /**
     * userSelf is set when the contact id equals the logged-in user id after trimming. onLine is
     * set when the status equals USER_STATU_ON. hasHigherLevel is set in initUserView and adds the
     * monitor, map, history items. collected mirrors the server's collect list.
     */
    private boolean userSelf = false;
    private boolean onLine = false;
    private boolean hasHigherLevel = false;
    private boolean collected = false;

    private ArrayList<BusiCollectBean> collectBeanArrayList=new ArrayList<>();

    /**
     * Set only when a collected contact is missing rank data locally. While set, onCreate skips
     * initUserView and leaves it to the search callback.
     */
    private boolean searchFlag;

    private ImageView backIv;
    private TextView titleTv;
    private ImageView rightIv;

    boolean showPopupWindow=false;
    private PopupWindow window;
    private View popupView;
    /**
     * Time of the last onResume, in milliseconds. The call handlers ignore a repeat tap that comes
     * less than 1000 ms after it.
     */
    private long callTime = 0L;
    private boolean isClick = false;
    private static final int SECONDS_BEFORE_HIDING_CONTROLS = 4000;
    private static final int SECONDS_BEFORE_DENYING_CALL_UPDATE = 30000;
    /**
     * Screen size in pixels, stored by initUserView from the default display metrics.
     */
    int width;
    int height;

    @Override
    protected void onResume() {
        Log.i("appdemo","jdoe ContactDetailActivity onResume()");
        super.onResume();
        // Restarts the one-second tap window each time the page comes back to the front.
        callTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        Log.i("appdemo","jdoe ContactDetailActivity onPause()");
        super.onPause();
    }

    /**
     * Listens for the monitor resend broadcast and repeats the same stream start that the monitor
     * menu item sends.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction() is dereferenced directly, so this relies on the filter registered in
            // onCreate, which only delivers the single action.
            if (intent.getAction().equals("hisense.phone.monitor.resend")) {
                // The stream key is the company id with the contact id appended. For example,
                // company "C1" and user "42" give "C142", the same key the monitor menu item
                // builds.
                HelpUtils.startClientRTMP(mContext,SPUtils.getCompanyId(mContext) + userEntry.getId(),"webrtc");
                Logger.i(TAG, "appdemo MyReceiver hisense.phone.monitor.resend");
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration at the end of onCreate. onCreate always registers the
        // receiver, so it is present here.
        mContext.unregisterReceiver(receiver);
        Logger.i(TAG, "ContactDetailActivity onDestroy()");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate ++ ");
        // The theme is applied before super.onCreate so the window is created with it.
        VisionUtils.initVisionTheme(this, 0);
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this must stay ahead of the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Utils.setRequestedOrientation(this);
        mContext = this;
        int layoutId = R.layout.contact_activity_item_detail;
        // Devices whose model string contains "D8" get their own layout. Both layouts must supply
        // the same view ids looked up below.
        if (Build.MODEL.contains("D8")) {
            layoutId = R.layout.contact_activity_item_detail_d8;
        }
        setContentView(layoutId);
        headIcon = (ImageView) findViewById(R.id.contact_detail_icon);
        name = (TextView) findViewById(R.id.contact_detail_name);
        num = (TextView) findViewById(R.id.contact_detail_number);
        setTextBold(num);

        Intent intent = getIntent();
        // A missing "fromSearch" extra counts as true, so callers that want the store path must
        // pass false explicitly.
        if (intent.getBooleanExtra("fromSearch", true)) {
            BusiMemberBean busiMemberBean = (BusiMemberBean) getIntent().getSerializableExtra("membean");
            Logger.i(TAG, "ContactDetailActivity from search page:" + busiMemberBean.getCallNo());
            Logger.i(TAG, "ContactDetailActivity from search page:" + busiMemberBean.getId());

            number = busiMemberBean.getId();
            // A non-empty stored name decides the source. With one, the full entry comes from the
            // local store; without one, it is assembled from the search bean.
            String name = SqliteDBOpt.getInstance(mContext).getUnameByUserId(number);
            Logger.i(TAG, "ContactDetailActivity from search page: name" + name);
            if (TextUtils.isEmpty(name)) {
                userEntry = new ContactUserEntry();
                userEntry.setId(busiMemberBean.getId());
                userEntry.setName(busiMemberBean.getName());
                userEntry.setCallNo(busiMemberBean.getCallNo());
                if (!TextUtils.isEmpty(busiMemberBean.getAddress())) {
                    userEntry.setAddress(busiMemberBean.getAddress());
                }
                // Role and status arrive as strings and are parsed to int. Optional text and
                // coordinate fields are copied only when non-empty, so blanks keep the entry's
                // defaults.
                userEntry.setRoleNo(Integer.parseInt(busiMemberBean.getRoleNo()));
                userEntry.setStatus(Integer.parseInt(busiMemberBean.getUserStatusValue()));
                if (!TextUtils.isEmpty(busiMemberBean.getLatitude())) {
                    userEntry.setLatitude(Double.parseDouble(busiMemberBean.getLatitude()));
                }
                if (!TextUtils.isEmpty(busiMemberBean.getLongitude())) {
                    userEntry.setLongitude(Double.parseDouble(busiMemberBean.getLongitude()));
                }
                if (!TextUtils.isEmpty(busiMemberBean.getAuthNo())) {
                    userEntry.setAuthNo(busiMemberBean.getAuthNo());
                }
                if (!TextUtils.isEmpty(busiMemberBean.getAuthName())) {
                    userEntry.setAuthName(busiMemberBean.getAuthName());
                }
            } else {
                // The entry is read from the local store by user id and used as returned.
                userEntry = SqliteDBOpt.getInstance(mContext).getDetailByUserId(number);
                Logger.i(TAG, "ContactDetailActivity from contact page number:" + number + " getAuthNo()" + userEntry.getAuthNo());
            }
            // On either branch, head image and company name come from the search bean, overwriting
            // what the store held.
            userEntry.setHeadImg(busiMemberBean.getHeadImg());
            userEntry.setCompanyName(busiMemberBean.getCompanyName());
        } else {

            // The store path: the id comes from the "number" extra and the entry from the local
            // store.
            number = intent.getStringExtra("number");
            userEntry = SqliteDBOpt.getInstance(mContext).getDetailByUserId(number);

            String itemName = intent.getStringExtra("name");
            String headImg = intent.getStringExtra("headImg");

            Logger.i(TAG, "ContactDetailActivity from contact page number:" + number + " getAuthNo()" + userEntry.getAuthNo() + ", headImg = " + headImg);

            // The head image from the extra is shown at once, before the rest of the view is
            // filled.
            FileUtils.setHeadImg(this, headImg, headIcon, R.drawable.contact_detail_profile);

            // 从收藏页点入详情页时，联系人detail页查无此人，手动转发搜索请求
            if (intent.getBooleanExtra("fromCollect", false)) {
                if (TextUtils.isEmpty(userEntry.getAuthNo())) {
                    // Setting searchFlag stops the block below from calling initUserView. Until
                    // the search answers, only the name, number and head image passed in the
                    // intent are shown.
                    searchFlag = true;
                    userEntry.setHeadImg(headImg);
                    name.setText(itemName);
                    num.setText(number);

                    searchUsers(number, "");
                }
            }
        }
        Logger.i(TAG, "ContactDetailActivity searchFlag = " + searchFlag);
        if (!searchFlag) {
            if (userEntry != null && !TextUtils.isEmpty(userEntry.getId())) {
                // Both ids are trimmed before comparing, so stray spaces on either side still mark
                // the contact as the current user, whose actions are then all disabled.
                if (!TextUtils.isEmpty(SPUtils.getUserId(mContext)) && SPUtils.getUserId(mContext).trim().equals(userEntry.getId().trim())) {
                    userSelf = true;
                }
            }

            if (userEntry != null && USER_STATU_ON == userEntry.getStatus()) {
                onLine = true;
            }
            // Runs only when no server search is pending, so the view and menu are built from the
            // entry resolved above.
            initUserView(number);
        }
        receiver=new MyReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction("hisense.phone.monitor.resend");
        // Registered as not exported, so only broadcasts from inside the app reach the receiver.
        ContextCompat.registerReceiver(mContext, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        HmctActionBar cab=new HmctActionBar(this);
        cab.setNormalModeWithBack(this,getDrawable(R.drawable.actionbar_background_vision),"");
        backIv=(ImageView)findViewById(R.id.back_menu);
        titleTv=(TextView)findViewById(R.id.title_contact);
        titleTv.setText(getString(R.string.contact_item_detail));
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightIv=(ImageView)findViewById(R.id.icon_right);
        // The top-right icon opens the single-user map, under the same conditions as the map menu
        // item plus an online status and a role other than 2.
        rightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userEntry != null && userEntry.getRoleNo() != 2 && USER_STATU_ON == userEntry.getStatus()) {
                    Logger.i(TAG, "ContactDetailActivity longitude:" + userEntry.getLongitude() + "latitude:" + userEntry.getLatitude());
                    // Coordinates of exactly 0.0 and 0.0 are treated as having no location: a
                    // toast is shown instead of opening the map.
                    if(userEntry.getLongitude() == 0.0 && userEntry.getLatitude() == 0.0){
                        Toast.makeText(mContext,"不能获取当前用户坐标",Toast.LENGTH_SHORT).show();
                    }else{
                        Intent SingleMapIntent = new Intent(mContext,MapUserDetailActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("userId", userEntry.getId());
                        SingleMapIntent.putExtras(bundle);
                        startActivity(SingleMapIntent);
                    }
                }
            }
        });
        View decorView = getWindow().getDecorView();
        // Content is laid out behind the status bar, and dark status bar icons are requested.
        int options = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(options);
    }

    /**
     * Builds the bottom menu. flag chooses which of the two collect labels is shown. Without
     * hasHigherLevel the menu is audio, video, message, collect (4 items). With it, monitor, map
     * and history are added before collect (7 items).
     */
    private void updateBottomLayout(boolean flag){
        // The bottom layout view is looked up once and reused on later rebuilds.
        if(mBottomLayout==null){
            mBottomLayout = (HmctBottomLayout)findViewById(R.id.contact_activity_soft_Button);
        }
        listMenuItem.clear();
        listMenuItem.add(new HmctMenuItem(getString(R.string.contact_audio),getResources().getDrawable(R.drawable.contact_bottom_audio_background), ACTION_MENU_AUDIO));
        // Items are taken back by index right after each add. The indexes hold only because the
        // list was cleared above and items are added in a fixed order.
        audioItem=listMenuItem.get(0);
        listMenuItem.add(new HmctMenuItem(getString(R.string.contact_video_call),getResources().getDrawable(R.drawable.contact_bottom_video_background),ACTION_MENU_VIDEO));
        videoItem=listMenuItem.get(1);
        listMenuItem.add(new HmctMenuItem(getString(R.string.contact_im_message),getResources().getDrawable(R.drawable.contact_bottom_msg_background),ACTION_MENU_MESSAGE));
        msgItem=listMenuItem.get(2);
        if (hasHigherLevel) {
            listMenuItem.add(new HmctMenuItem(getString(R.string.contact_video_monit),getResources().getDrawable(R.drawable.contact_bottom_monitor_background),ACTION_MENU_MONITOR));
            monitorItem=listMenuItem.get(3);

            listMenuItem.add(new HmctMenuItem(getString(R.string.contact_map_loc),getResources().getDrawable(R.drawable.contact_map_off),ACTION_MENU_MAP));
            locationItem=listMenuItem.get(4);

            listMenuItem.add(new HmctMenuItem("历史轨迹",getResources().getDrawable(R.drawable.contact_map_off),ACTION_MENU_HISTORY));
            historyItem=listMenuItem.get(5);

            if(flag){
                listMenuItem.add(new HmctMenuItem("取消收藏",getResources().getDrawable(R.drawable.contact_bottom_collect_background),ACTION_MENU_COLLECT));
            }else {
                listMenuItem.add(new HmctMenuItem("收藏联系人",getResources().getDrawable(R.drawable.contact_bottom_collect_background),ACTION_MENU_COLLECT));
            }
            // With the higher-level items present, collect is the seventh entry, at index 6.
            collectItem=listMenuItem.get(6);
        }else {
            if(flag){
                listMenuItem.add(new HmctMenuItem("取消收藏",getResources().getDrawable(R.drawable.contact_bottom_collect_background),ACTION_MENU_COLLECT));
            }else {
                listMenuItem.add(new HmctMenuItem("收藏联系人",getResources().getDrawable(R.drawable.contact_bottom_collect_background),ACTION_MENU_COLLECT));
            }
            // Without them, collect directly follows message, at index 3.
            collectItem=listMenuItem.get(3);
        }

        // When viewing oneself, every item present is disabled. The null checks cover the items
        // that exist only when hasHigherLevel is set.
        if(userSelf){
            audioItem.setEnabled(false);
            videoItem.setEnabled(false);
            msgItem.setEnabled(false);
            collectItem.setEnabled(false);
            if(monitorItem!=null) {
                monitorItem.setEnabled(false);
            }
            if(historyItem!=null) {
                historyItem.setEnabled(false);
            }
            if(locationItem!=null) {
                locationItem.setEnabled(false);
            }
        }else {
            // An offline contact cannot be called, monitored or located, but message, history and
            // collect stay enabled.
            if(!onLine){
                audioItem.setEnabled(false);
                videoItem.setEnabled(false);
                if(monitorItem!=null) {
                    monitorItem.setEnabled(false);
                }
                if(locationItem!=null) {
                    locationItem.setEnabled(false);
                }
            }

            // Role 5 disables the message item. Role 2, checked below, disables monitor, location
            // and history.
            if(userEntry.getRoleNo() == 5){
                msgItem.setEnabled(false);
            }
            Log.v(TAG,"size = "+SPUtils.mSelectOnlineUserEntries.size());
            // Monitoring is also disabled once the shared selected-online list holds more than
            // three entries. For example, 4 entries disable it and 3 do not.
            if((monitorItem!=null)&&(SPUtils.mSelectOnlineUserEntries.size()>3)){
                monitorItem.setEnabled(false);
            }

            if(userEntry.getRoleNo() == 2){
                if(monitorItem!=null) {
                    monitorItem.setEnabled(false);
                }
                if(locationItem!=null) {
                    locationItem.setEnabled(false);
                }
                if(historyItem!=null) {
                    historyItem.setEnabled(false);
                }
            }
        }

        // Click handling is matched on item.id, not on list position, so the ids hold even when
        // the higher-level items are absent.
        mBottomLayout.setHmctMenu(listMenuItem, 4, new HmctBottomLayout.OnHmctMenuItemClickListener() {
            @Override
            public void OnMenuItemClick(HmctMenuItem item) {
                Log.v(TAG,"item = "+item.id);

                if(item.id ==ACTION_MENU_AUDIO){
                    bottomAudioCall();
                }else if(item.id ==ACTION_MENU_VIDEO){
                    bottomVideoCall();
                }else if(item.id == ACTION_MENU_MESSAGE){
                    Intent intent = new Intent(mContext,ListViewChatActivity.class);
                    intent.putExtra("contactsId",userEntry.getId());
                    intent.putExtra("contactsName",userEntry.getName());
                    intent.putExtra("contactsType",
                            "个人");
                    startActivity(intent);
                }else if(item.id ==ACTION_MENU_MONITOR){
                    Toast.makeText(mContext,"正在发送远程指令，请等待",Toast.LENGTH_SHORT).show();
                    Logger.i(TAG, "ContactDetailActivity userEntry.getId():" + userEntry.getId());
                    // The contact's name and id go into globals before the stream request, so
                    // whatever handles the stream can label it.
                    GlobalVariable.NAME_FROM_CONTACT_DETAIL_ACTIVITY=userEntry.getName();
                    GlobalVariable.NUM_FROM_CONTACT_DETAIL_ACTIVITY=userEntry.getId();
                    HelpUtils.startClientRTMP(mContext,SPUtils.getCompanyId(mContext) + userEntry.getId(),"webrtc");
                }else if(item.id ==ACTION_MENU_COLLECT){
                    // collected chooses the request. After a server success, the callback flips
                    // the flag and rebuilds the menu, which swaps the label.
                    if(collected){
                        deleteCallCollect(number);
                    }else {
                        addCallCollect(number);
                    }

                }else if(item.id ==ACTION_MENU_HISTORY){
                    Intent intent = new Intent(mContext,HistoryTraceMapActivity.class);
                    // The history trace activity is started in a new task, with the contact id as
                    // "userId".
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("userId", number);
                    startActivity(intent);
                }else if(item.id ==ACTION_MENU_MAP){
                    if(userEntry.getLongitude() == 0.0 && userEntry.getLatitude() == 0.0){
                        Toast.makeText(mContext,"不能获取当前用户坐标",Toast.LENGTH_SHORT).show();
                    }else{
                        Intent SingleMapIntent = new Intent(mContext,MapUserDetailActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("userId", userEntry.getId());
                        SingleMapIntent.putExtras(bundle);
                        startActivity(SingleMapIntent);
                    }

                }
            }
        });
    }
    /**
     * Starts an audio call only for someone other than the current user who is online. It then
     * applies the one-second debounce and checks the microphone permission before choosing a call
     * path.
     */
    private  void bottomAudioCall(){
        Logger.i(TAG, "ContactDetailActivity bottomAudioCall");
        if (userEntry != null && !SPUtils.getUserId(mContext).trim().equals(userEntry.getId().trim())) {
            if (userEntry != null && USER_STATU_ON == userEntry.getStatus()) {

                // 页面恢复后一秒内的重复点击不再发起呼叫
                if(System.currentTimeMillis() - callTime < 1000L && isClick){
                    Logger.i(TAG, "ContactDetailActivity audioCallClickListener onClick return");
                    return;
                }
                // isClick is set by the first tap that passes and is not cleared in this class.
                // From then on, every tap less than 1000 ms after onResume returns early. For
                // example, with a resume at t=5000, a tap at 5400 is dropped and a tap at 6100
                // goes through.
                isClick=true;

                // Without the record-audio permission, no call is placed: the permission is
                // requested, and onRequestPermissionsResult continues the call if it is granted.
                int permissionCheck = getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, getPackageName());
                if(permissionCheck == PackageManager.PERMISSION_GRANTED){
                    if(SPSettingUtils.getCallEnable(mContext) && userEntry.getRoleNo()!=2){ //语音动触开关打开，点击在线联系人，发起临时群语音；单兵不能进临时群
                        // The temporary call gets two members: the current user id and the contact
                        // id.
                        ArrayList<String> mSelectedList	= new ArrayList<String>();
                        mSelectedList.add(SPUtils.getUserId(mContext));
                        mSelectedList.add(userEntry.getId());
                        PhoneUtils.startTempCall(mSelectedList,"0");
                    }else{
                        //如果正在观看音视频，关闭音视频
                        if(JhkManager.instance().getRoomStatus()==JhkManager.RoomStatus.DISTRIBUTE || JhkManager.instance().getRoomStatus()==JhkManager.RoomStatus.MONITOR_DISTRIBUTE){
                            // An ongoing distribute or monitor-distribute room is closed before
                            // the call starts.
                            webrtcPlayerActivity.instance().closeMonitorPlayer();
                        }
                        if(SPSettingUtils.getCallEnable(mContext) && userEntry.getRoleNo()!=2){  //动触开关打开，点击在线联系人，待机界面发起临时群语音
                            ArrayList<String> memberList = new ArrayList<String>();
                            memberList.add(SPUtils.getUserId(mContext));
                            memberList.add(userEntry.getCallNo());
                            PhoneUtils.startTempCall(memberList,"0");
                            if(PhoneActivity.isInstanciated()){
                                PhoneActivity.instance().displayCallGroupFragment("",false);
                            }
                        }else{
                            // If either global send-and-record or monitor-only state is set, the
                            // audio call dialog is shown. Otherwise the call goes straight to
                            // PhoneManager with true as the last argument.
                            if(GlobalVariable.SEND_AND_RECORD || GlobalVariable.ONLY_MONITOR){
                                CheckTypeUtil.showAudioCallDlg(mContext,userEntry.getCallNo(),userEntry.getName());
                            }else{
                                PhoneManager.getInstance().choiceCloseCalls(mContext, userEntry.getCallNo(), userEntry.getName(), true);
                            }
                        }
                    }
                }else{
                    this.checkAndRequestPermission(Manifest.permission.RECORD_AUDIO, PERMISSIONS_RECORD_AUDIO);
                }
            }
        }
    }
    /**
     * Mirrors bottomAudioCall's self, online and debounce checks. It checks only the record-audio
     * permission, then picks between a direct call and a dialog depending on whether the camera is
     * taken.
     */
    private void bottomVideoCall(){
        Logger.i(TAG, "ContactDetailActivity bottomVideoCall");
        if (userEntry != null && !SPUtils.getUserId(mContext).trim().equals(userEntry.getId().trim())) {
            if (userEntry != null && USER_STATU_ON == userEntry.getStatus()) {
                // 页面恢复后一秒内的重复点击不再发起呼叫
                if(System.currentTimeMillis() - callTime < 1000L && isClick){
                    Logger.i(TAG, "ContactDetailActivity videoCallClickListener onClick return ");
                    return;
                }
                isClick=true;
                try {
                    int permissionCheck = getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, getPackageName());
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        //如果正在观看音视频，关闭音视频
                        if(JhkManager.instance().getRoomStatus()==JhkManager.RoomStatus.DISTRIBUTE || JhkManager.instance().getRoomStatus()==JhkManager.RoomStatus.MONITOR_DISTRIBUTE){
                            webrtcPlayerActivity.instance().closeMonitorPlayer();
                        }
                        if(!CheckTypeUtil.checkCamTakeUp()){  //摄像头是否占用
                            // With the camera free, PhoneManager is called with false as the last
                            // argument. The audio path passes true. If the camera is taken, the
                            // video call dialog is shown instead.
                            PhoneManager.getInstance().choiceCloseCalls(mContext, userEntry.getCallNo(), userEntry.getName(), false);
                        }else{
                            CheckTypeUtil.showVideoCallDlg(mContext,userEntry.getCallNo(),userEntry.getName());
                        }

                    } else {
                        this.checkAndRequestPermission(Manifest.permission.RECORD_AUDIO, PERMISSIONS_RECORD_AUDIO);
                    }
                }catch (Exception e){

                }
            }
        }
    }

    /**
     * Fetches the current user's collect list and sets collected when any entry's callUserId
     * equals number, then rebuilds the menu with that value.
     */
    private void getUserCallCollectList(){
        Log.v(TAG,"getUserCallCollectList");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("groupId", SPUtils.getCompanyId(mContext));


        NetManager.getInstance(mContext).getUserCallCollectList(params, new ReqCallBack<RequestGetUserCallCollectList>() {
            @Override
            public void onReqSuccess(Response<RequestGetUserCallCollectList> result) {
                // HTTP 200 with a body is needed before the result code is read. Other HTTP codes
                // show the code and message in a toast.
                if(result.code()==200 && result.body() != null) {
                    Log.v(TAG,"getUserCallCollectList success 200");
                    // Result "000" is treated as success. Any other result shows the server's
                    // message and leaves the menu as it is.
                    if("000".equals(result.body().getResult())) {

                        if(result.body().getObj()!=null) {

                            Log.v(TAG, "getUserCallCollectList had data");
                            collectBeanArrayList = result.body().getObj();
                            // Stops at the first match. For example, a list whose callUserIds are
                            // "7" and "42" marks number "42" as collected. If nothing matches,
                            // collected keeps its current value.
                            for(int i =0;i<collectBeanArrayList.size();i++){
                                if(collectBeanArrayList.get(i).getCallUserId().equals(number)){
                                    collected=true;
                                    break;
                                }
                            }
                            updateBottomLayout(collected);
                        }else {
                            Log.v(TAG, "getUserCallCollectList had no data");
                            // A null list means nothing is collected, so the flag is cleared and
                            // the non-collected label is shown.
                            collected=false;
                            updateBottomLayout(collected);
                        }
                    }else{
                        Toast.makeText(mContext, ""+result.body().getMsg(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(mContext, result.code() + result.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {

                Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Asks the server to add contactId to the current user's collect list. Only a "000" result
     * sets collected and rebuilds the menu with the collected label.
     */
    private void addCallCollect(String contactId){
        Log.v(TAG,"addCallCollect");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("groupId", SPUtils.getCompanyId(mContext));
        params.put("callUserId",contactId);

        NetManager.getInstance(mContext).addCallCollect(params, new ReqCallBack<RequestAddCallCollectResult>() {
            @Override
            public void onReqSuccess(Response<RequestAddCallCollectResult> result) {
                if(result.code()==200 && result.body() != null) {
                    Log.v(TAG, "addCallCollect success 200");
                    if ("000".equals(result.body().getResult())) {
                        Log.v(TAG, "addCallCollect success 000");
                        collected = true;
                        updateBottomLayout(collected);
                    }else {
                        Toast.makeText(mContext, "" + result.body().getMsg(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(mContext, result.code() + result.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {

                Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
            }
        });

    }
    /**
     * Asks the server to remove contactId from the current user's collect list. Only a "000"
     * result clears collected and rebuilds the menu with the add label.
     */
    private void deleteCallCollect(String contactId){
        Log.v(TAG,"deleteCallCollect");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("groupId", SPUtils.getCompanyId(mContext));
        params.put("callUserId",contactId);

        NetManager.getInstance(mContext).deleteCallCollect(params, new ReqCallBack<RequestDeleteCallCollect>() {
            @Override
            public void onReqSuccess(Response<RequestDeleteCallCollect> result) {
                if(result.code()==200 && result.body() != null) {
                    Log.v(TAG, "deleteCallCollect success 200");
                    if ("000".equals(result.body().getResult())) {
                        Log.v(TAG, "deleteCallCollect success 000");
                        collected = false;
                        updateBottomLayout(collected);
                    }else {
                        Toast.makeText(mContext, "" + result.body().getMsg(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(mContext, result.code() + result.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {

                Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Fills the detail view from userEntry, sets hasHigherLevel from the rank numbers and builds
     * the menu. It assumes userEntry is non-null. The number parameter hides the field of the same
     * name and is what the number label shows.
     */
    private void initUserView(String number) {
        Logger.d(TAG, "initUserView ++ ");
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        Log.v(TAG,"screen width and height="  + width+"X" +height);

        // The collect-list request is started first but answers later. The
        // updateBottomLayout(false) at the end builds the menu now, and the callback rebuilds it
        // with the real collected state.
        getUserCallCollectList();
        ImageView ImageIcon = (ImageView) findViewById(R.id.contact_detail_icon);
        TextView status = (TextView) findViewById(R.id.contact_detail_status);
        setTextBold(status);
        TextView role = (TextView) findViewById(R.id.contact_detail_role);
        setTextBold(role);
        TextView companyStr = (TextView) findViewById(R.id.contact_detail_company);
        setTextBold(companyStr);
        TextView levelTv = (TextView) findViewById(R.id.contact_detail_level);
        setTextBold(levelTv);
        //加载用户头像
        FileUtils.setHeadImg(this, userEntry.getHeadImg(), ImageIcon, R.drawable.contact_detail_profile);

        name.setText(userEntry.getName());
        status.setText(userEntry.getStatusStr());
        Logger.i(TAG, "initUserView getStatusStr() :" + userEntry.getStatusStr());
        Logger.i(TAG, "initUserView getId() :" + userEntry.getId());
        Logger.i(TAG, "initUserView getCallNo() :" + userEntry.getCallNo() + " getAuthNo" + userEntry.getAuthNo());
        status.setTextColor(getResources().getColor(R.color.onLine));
        num.setText(number);
        // The company label uses the entry's company name. When that is empty, it uses the stored
        // company only if the contact is the current user; otherwise the label is left unchanged.
        if (!TextUtils.isEmpty(userEntry.getCompanyName())) {
            companyStr.setText(userEntry.getCompanyName());
        } else if (userSelf) {
            companyStr.setText(SPUtils.getCompanyName(mContext));
        }
        if (!TextUtils.isEmpty(userEntry.getAuthNo())) {
            // The rank number is shown with a suffix. The contact's rank and the user's stored
            // rank are both parsed as ints. A larger contact number turns hasHigherLevel on, for
            // example contact "4" against own "2". It is never turned off here.
            levelTv.setText(userEntry.getAuthNo() + "级");
            int te= Integer.parseInt(userEntry.getAuthNo());
            int my =Integer.parseInt(SPUtils.getUserAuthNo(this));
            if(te>my){
                hasHigherLevel=true;
            }
        }


        try {
            // A non-empty authName is shown as it is. Otherwise the authNo values "1" to "5" are
            // mapped to fixed labels, and any other value keeps the default label, which is the
            // same as for "5".
            if (TextUtils.isEmpty(userEntry.getAuthName())) {
                String toBecomePeasant = "普通警员";
                if ("1".equals(userEntry.getAuthNo())) {
                    toBecomePeasant = "所长";
                } else if ("2".equals(userEntry.getAuthNo())) {
                    toBecomePeasant = "大队长";
                } else if ("3".equals(userEntry.getAuthNo())) {
                    toBecomePeasant = "中队长";
                } else if ("4".equals(userEntry.getAuthNo())) {
                    toBecomePeasant = "小队长";
                } else if ("5".equals(userEntry.getAuthNo())) {
                    toBecomePeasant = "普通警员";
                }
                role.setText(toBecomePeasant);
            } else {
                role.setText(userEntry.getAuthName());
            }
        } catch (Exception e) {
            Logger.i(TAG, "initUserView Exception e:" + e.getMessage());
            // If anything in the block throws, the default label is shown.
            role.setText("普通警员");
        }

        // Runs after hasHigherLevel is known, so the first menu already has the rank-dependent
        // items. The collected label is fixed later by the collect-list callback.
        updateBottomLayout(false);
    }


    /**
     * Uses the paint's fake-bold flag, so the label is drawn bold whatever typeface the layout
     * assigns.
     */
    private void setTextBold(TextView textView) {
        textView.getPaint().setFakeBoldText(true);
    }

    /**
     * Asks for one permission when it is not granted yet. The rationale state is only logged.
     */
    public void checkAndRequestPermission(String permission, int permission_request_phone) {
        int permissionCheck = getPackageManager().checkPermission(permission, getPackageName());
        Logger.i(TAG, "[Permission] " + permission + " is " + ( permissionCheck == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                Logger.i(TAG, "[Permission] Rationale should be shown for " + permission);
            }
            Logger.i(TAG, "[Permission] Asking for " + permission);
            // The result comes back through onRequestPermissionsResult with the same request code.
            ActivityCompat.requestPermissions(this, new String[]{	permission}, permission_request_phone);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Logs the grant state of each permission in the result, index by index.
        for (int i = 0; i < permissions.length; i++) {
            Logger.i(TAG, "[Permission] " + permissions[i] + " is " + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
        }

        switch (requestCode) {
            case PERMISSIONS_REQUEST_CAMERA:
                UIThreadDispatcher.dispatch(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                break;
            case PERMISSIONS_ENABLED_MIC:
            {
                UIThreadDispatcher.dispatch(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
            break;
            case PERMISSIONS_ENABLED_CAMERA:
            {
                UIThreadDispatcher.dispatch(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
            break;
            // Record-audio is the only request code whose handler does any work. A grant in the
            // first result slot starts a call to the contact's call number through PhoneUtils,
            // with true as the last argument.
            case PERMISSIONS_RECORD_AUDIO:
            {
                UIThreadDispatcher.dispatch(new Runnable() {
                    @Override
                    public void run() {
                        // An empty grant array, such as when the request is interrupted, fails the
                        // length check, so no call is placed.
                        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                            PhoneUtils.choiceCloseCalls(mContext, userEntry.getCallNo(), userEntry.getName(), true);
                        }
                    }
                });
            }
            break;
        }

    }



    /**
     * Sends a create request for a temporary talk group. On HTTP 200 with result "000", it
     * switches an existing PhoneActivity to the group fragment for groupNum. A 200 answer with
     * another result does nothing. Other HTTP codes and failures show a toast.
     */
    private void createTmpPttGroup(final Context context, Map<String, String> paramMap, final String groupNum) {
        RequestManager.getInstance(context).createTmpPttGroup(paramMap, new ReqCallBack<RequestResult>() {
            @Override
            public void onReqSuccess(Response<RequestResult> result) {
                if(result.code()==200){
                    if(result.body()!=null && result.body().getResult().equals("000")){
                        if (PhoneActivity.isInstanciated()) {
                            PhoneActivity.instance().displayCallGroupFragment(groupNum,false);
                        }
                    }
                } else {
                    Toast.makeText(context, result.code()+result.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {

                Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    //检查网络
    private static boolean isNetConnect(Context context) {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取网络连接管理的对象
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        // Returns true as soon as any network is in the CONNECTED state and is mobile or Wi-Fi. A
        // null array or no match gives false.
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED
                        && (info[i].getType() == ConnectivityManager.TYPE_MOBILE || info[i]
                        .getType() == ConnectivityManager.TYPE_WIFI)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Searches users by keyword and rebuilds the page from the first user returned. A companyId
     * parameter is added only when companyID is non-null.
     */
    private void searchUsers(String searchWord,String companyID){

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("keywords", searchWord);

        params.put("groupId", SPUtils.getCompanyId(mContext));
        if(companyID!=null){
            params.put("companyId", companyID);
        }

        NetManager.getInstance(mContext).searchUsers(params, new ReqCallBack<RequestSearchUsersResult>() {
            @Override
            public void onReqSuccess(Response<RequestSearchUsersResult> result) {
                if(result.code()==200 && result.body() != null) {
                    if("000".equals(result.body().getResult())) {
                        // A null or empty user list leaves the page showing the name and number
                        // passed in the intent, and no menu is built.
                        if (null != result.body().getUserList() && !result.body().getUserList().isEmpty()) {
                            ArrayList<BusiMemberBean> memList = result.body().getUserList();
                            BusiMemberBean memBean = memList.get(0);
                            userEntry=new ContactUserEntry();

                            userEntry.setId(memBean.getId());
                            userEntry.setHeadImg(memBean.getHeadImg());
                            userEntry.setName(memBean.getName());
                            userEntry.setCallNo(memBean.getCallNo());
                            if (!TextUtils.isEmpty(memBean.getAddress())) {
                                userEntry.setAddress(memBean.getAddress());
                            }
                            userEntry.setRoleNo(Integer.parseInt(memBean.getRoleNo()));
                            userEntry.setStatus(Integer.parseInt(memBean.getUserStatusValue()));

                            if (!TextUtils.isEmpty(memBean.getAuthNo())) {
                                userEntry.setAuthNo(memBean.getAuthNo());
                            }
                            if (!TextUtils.isEmpty(memBean.getAuthName())) {
                                userEntry.setAuthName(memBean.getAuthName());
                            }
                            userEntry.setCompanyName(memBean.getCompanyName());
                            // userSelf and onLine are derived again from the new entry, because
                            // onCreate skipped that step while searchFlag was set.
                            if (userEntry != null && SPUtils.getUserId(mContext).trim().equals(userEntry.getId().trim())) {
                                userSelf = true;
                            }

                            if (userEntry != null &&USER_STATU_ON == userEntry.getStatus()) {
                                onLine = true;
                            }
                            // Passes the id from the intent, not the returned user's id, so the
                            // number label and the collect key stay as they were opened.
                            initUserView(number);
                        }
                    }else{
                        // For a non-"000" result, the server's message is shown with the result
                        // code in parentheses. The following branch shows the HTTP message with
                        // its status code the same way.
                        Toast.makeText(mContext, result.body().getMsg()+"("+result.body().getResult()+")", Toast.LENGTH_SHORT).show();}
                } else {
                    Toast.makeText(mContext, result.message()+"("+result.code()+")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
