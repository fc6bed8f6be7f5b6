/*
 * Shows the home screen as three grids of menu shortcuts (monitor, duty and file groups) and turns
 * each tap into the screen or action tied to that menu's code. onCreateView issues two requests:
 * one for the menu lists and one for the user's subordinate list. A successful menu reply fills
 * the full lists and copies them into visible lists without hidden entries, and initData then
 * sizes each grid and binds an adapter to it. A failed or unusable reply falls back to the
 * built-in set from loadLocalMenuData. The full lists go to the edit screen, a static flag makes
 * onResume fetch again, and the subordinate count decides how the history-trace menu opens.
 */
package com.bradalor.hailianphone.voip;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bradalor.hailianphone.DutyAnalyticsActivity;
import com.bradalor.hailianphone.PhoneManager;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.business.TaskMonitorActivity;
import com.bradalor.hailianphone.business.message.NotificationTaskActivity;
import com.bradalor.hailianphone.business.setting.WorkTimeActivity;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.fence.FenceListActivity;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestHomeMenusResult;
import com.bradalor.hailianphone.net.RequestSubordinateListResult;
import com.bradalor.hailianphone.net.SubordinateBean;
import com.bradalor.hailianphone.objectbox.HomeMenu;
import com.bradalor.hailianphone.patrol.PatrolMainActivity;
import com.bradalor.hailianphone.patrol.PatrolRecordMainActivity;
import com.bradalor.hailianphone.trace.HistoryLocationActivity;
import com.bradalor.hailianphone.trace.HistoryTraceMapActivity;
import com.bradalor.hailianphone.upload.AudioFileListActivity;
import com.bradalor.hailianphone.upload.GifSizeFilter;
import com.bradalor.hailianphone.upload.MemberFileCheckActivity;
import com.bradalor.hailianphone.upload.UploadService;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hailianphone.uvccam.UvcCameraService;
import com.bradalor.hailianphone.video.BgVideoService;
import com.bradalor.hailianphone.video.CheckTypeUtil;
import com.bradalor.hailianphone.video.VideoMonitorTabActivity;
import com.bradalor.hmcttheme5.HmctAlertDialog;
import com.serenegiant.utils.CommonUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnSelectedListener;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VoipHomeFragment extends Fragment {
    private final String TAG = "VoipHomeFragment";
    private Context mContext;
    /**
     * Set when this fragment's view is created and cleared in onDestroy, so instance() gives null
     * before the first onCreateView and after destruction.
     */
    private static VoipHomeFragment instance;
    /**
     * Read and reset only in onResume. When it is true, the next resume requests the menus again
     * and sets it back to false, so one edit causes one refetch.
     */
    public static boolean mHasMenuEdit = false;

    private GridView mMonitorGrid;
    private GridView mDutyGrid;
    private GridView mFileGrid;
    private ImageView mEditMenu;
    private GridViewAdapter mMonitorAdapter;
    private GridViewAdapter mDutyAdapter;
    private GridViewAdapter mFileAdapter;
    /**
     * These are the full menu lists per group as last loaded, including entries with showType "2",
     * and they are what the edit screen receives. Each load replaces these list objects instead of
     * editing them in place.
     */
    private ArrayList<HomeMenu> mMonitorMenus = new ArrayList<HomeMenu>();
    private ArrayList<HomeMenu> mDutyMenus = new ArrayList<HomeMenu>();
    private ArrayList<HomeMenu> mFileMenus = new ArrayList<HomeMenu>();
    /**
     * These are the lists actually shown, derived from the full lists by removeInvisibleMenus.
     * Each adapter keeps a reference to one of them, so when they are replaced initData has to
     * build new adapters.
     */
    private ArrayList<HomeMenu> mVisibleMonitorMenus = new ArrayList<HomeMenu>();
    private ArrayList<HomeMenu> mVisibleDutyMenus = new ArrayList<HomeMenu>();
    private ArrayList<HomeMenu> mVisibleFileMenus = new ArrayList<HomeMenu>();

    /**
     * Filled by getSubordinateList and left empty until that request returns a non-null list. Its
     * size picks the screen that the location-history menu opens.
     */
    private ArrayList<SubordinateBean> allEntities = new ArrayList<SubordinateBean>();

    /**
     * Returns null when no view has been created yet or after onDestroy, so callers have to check
     * for null.
     */
    public static VoipHomeFragment instance() {
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG, "onCreateView...");
        instance = this;
        // This is the host activity. enterMatisseListActivity later casts it to Activity, and the
        // intents, toasts and dialogs here all start from it.
        mContext = getActivity();
        View view = inflater.inflate(R.layout.voip_home_fg, container, false);
        mEditMenu = (ImageView) view.findViewById(R.id.menu_edit_home);
        mEditMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full lists are sent rather than the visible ones, so the settings screen
                // also sees menus with showType "2". The duty list has already lost its
                // apply-process entries. putParcelableArrayListExtra requires HomeMenu to be
                // Parcelable.
                Intent intent = new Intent(mContext,
                        VoipHomeSettingActivity.class);
                intent.putParcelableArrayListExtra("monitorMenus", mMonitorMenus);
                intent.putParcelableArrayListExtra("dutyMenus", mDutyMenus);
                intent.putParcelableArrayListExtra("fileMenus", mFileMenus);
                mContext.startActivity(intent);
            }
        });

        mMonitorGrid = (GridView) view.findViewById(R.id.monitor_grid);
        mDutyGrid = (GridView) view.findViewById(R.id.duty_grid);
        mFileGrid = (GridView) view.findViewById(R.id.file_grid);
        // getHomeMenus changes mEditMenu and may fill the grids from its callback, so all views
        // are looked up before the requests start.
        getHomeMenus();
        getSubordinateList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, "onResume...mHasMenuEdit = " + mHasMenuEdit);
        // The flag is cleared as soon as the request is issued, not when it succeeds, so a refetch
        // that fails is not repeated on the next resume.
        if (mHasMenuEdit) {
            getHomeMenus();
            mHasMenuEdit = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "onDestroy...");
        instance = null;
    }

    /**
     * Sizes each grid from the number of menus it shows and binds a new adapter to the current
     * visible list. A group with fewer than five visible menus gets the small height and one with
     * five or more gets the big height. With the built-in set, monitor (5) and duty (7) get the
     * big height and file (4) gets the small one. New adapters are required because each load
     * replaces the visible lists with new objects.
     */
    private void initData(){
        ViewGroup.LayoutParams layoutParams = mMonitorGrid.getLayoutParams();

        layoutParams.height = mVisibleMonitorMenus.size() < 5 ?
                getResources().getDimensionPixelSize(R.dimen.home_menu_layout_height_small) : getResources().getDimensionPixelSize(R.dimen.home_menu_layout_height_big);
        mMonitorGrid.setLayoutParams(layoutParams);

        layoutParams = mDutyGrid.getLayoutParams();
        layoutParams.height = mVisibleDutyMenus.size() < 5 ?
                getResources().getDimensionPixelSize(R.dimen.home_menu_layout_height_small) : getResources().getDimensionPixelSize(R.dimen.home_menu_layout_height_big);
        mDutyGrid.setLayoutParams(layoutParams);

        layoutParams = mFileGrid.getLayoutParams();
        layoutParams.height = mVisibleFileMenus.size() < 5 ?
                getResources().getDimensionPixelSize(R.dimen.home_menu_layout_height_small) : getResources().getDimensionPixelSize(R.dimen.home_menu_layout_height_big);
        mFileGrid.setLayoutParams(layoutParams);


        mMonitorAdapter = new GridViewAdapter(mVisibleMonitorMenus);
        mDutyAdapter = new GridViewAdapter(mVisibleDutyMenus);
        mFileAdapter = new GridViewAdapter(mVisibleFileMenus);

        mMonitorGrid.setAdapter(mMonitorAdapter);
        mDutyGrid.setAdapter(mDutyAdapter);
        mFileGrid.setAdapter(mFileAdapter);
    }


    /**
     * Sends the saved user id, token and company id. The edit button is shown up front and is
     * hidden again only if the built-in set ends up loaded. On an HTTP 200 reply with a body, a
     * result of "000" replaces all three groups. Any other result only shows the server message
     * and leaves the grids as they were. A non-200 or bodiless reply, or a failed request, loads
     * the built-in menus.
     */
    private void getHomeMenus() {
        Logger.d(TAG, "getHomeMenus");
        mEditMenu.setVisibility(View.VISIBLE);
        Map<String, String> paramsMap = new HashMap<>();

        paramsMap.put("userId",SPUtils.getUserId(mContext));
        paramsMap.put("token",SPUtils.getToken(mContext));
        paramsMap.put("groupId",SPUtils.getCompanyId(mContext));
        NetManager.getInstance(mContext).getHomeMenus(paramsMap,
                new ReqCallBack<RequestHomeMenusResult>() {
                    @Override
                    public void onReqSuccess(Response<RequestHomeMenusResult> response) {
                        Logger.d(TAG, "getHomeMenuList onReqSuccess response = " + response);
                        try {
                            Logger.d(TAG, "getHomeMenuList onReqSuccess response.body() = " + response.body());
                            // Status 200 alone is not treated as success; the result code inside
                            // the body decides below.
                            if (response != null && response.code() == 200 && response.body() != null) {
                                RequestHomeMenusResult body = response.body();
                                Logger.d(TAG, "getHomeMenuList onReqSuccess body.getResult() = " + body.getResult());

                                if ("000".equals(body.getResult())) {

                                    // Each list comes straight from the body. A null list throws
                                    // when removeNoNeedMenus or removeInvisibleMenus copies it,
                                    // and the catch below logs that and leaves the grids
                                    // unchanged.
                                    mMonitorMenus = body.getMonitorMenuList();
                                    mDutyMenus = body.getDutyMenuList();
                                    // Entries with menu code apply-process are dropped from the
                                    // duty group before the visible copy is made, so they are
                                    // neither shown nor handed to the edit screen.
                                    mDutyMenus = removeNoNeedMenus(mDutyMenus);
                                    mFileMenus = body.getFileMenuList();

                                    // removeInvisibleMenus returns new lists, so the full lists
                                    // keep their showType "2" entries for the edit screen.
                                    mVisibleMonitorMenus = removeInvisibleMenus(mMonitorMenus);
                                    mVisibleDutyMenus = removeInvisibleMenus(mDutyMenus);
                                    mVisibleFileMenus = removeInvisibleMenus(mFileMenus);

                                    // If the server returns no menus at all the built-in menu set
                                    // is shown instead. Menus the user hid stay hidden.
                                    if (mMonitorMenus.isEmpty() && mDutyMenus.isEmpty() && mFileMenus.isEmpty()) {
                                        // The fallback needs all three full lists to be empty. If
                                        // any group has menus, initData runs, and an empty group
                                        // shows as an empty grid at the small height.
                                        loadLocalMenuData();
                                    } else {
                                        initData();
                                    }

                                }else{
                                    Logger.d(TAG, "getHomeMenuList onReqSuccess response.getMsg() = " + body.getMsg());
                                    // The ""+ prefix turns a null message into the text null
                                    // instead of failing.
                                    Toast.makeText(mContext, ""+response.body().getMsg(), Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Logger.d(TAG, "getHomeMenuList onReqSuccess loadLocalMenuData");
                                loadLocalMenuData();
                            }
                        }catch (Exception ex){
                            // Any exception while handling the reply, such as a null showType or
                            // menu code, is only logged. The grids keep what they showed before
                            // and no fallback is loaded.
                            Logger.d(TAG, "getHomeMenuList onReqSuccess ex = " + ex);
                        }
                    }

                    @Override
                    public void onReqFailed(String s) {
                        Logger.d(TAG, "getHomeMenuList onReqFailed s = " + s);
                        try {
                            // A failed request still gives the screen menus by loading the
                            // built-in set; an exception there is only logged.
                            loadLocalMenuData();
                        }catch (Exception ex){
                            Logger.d(TAG, "getHomeMenuList onReqFailed ex = " + ex);
                        }
                    }
                });
    }

    /**
     * Returns a copy of the list without entries whose showType is "2", and the list passed in is
     * left untouched. For example, showTypes 1, 2, 1 give a two-item list. An entry with a null
     * showType throws NullPointerException.
     */
    private ArrayList<HomeMenu> removeInvisibleMenus(ArrayList<HomeMenu> menusList) {
        ArrayList<HomeMenu> visibleMenusList = new ArrayList<HomeMenu>(menusList);
        Iterator<HomeMenu> iterator = visibleMenusList.iterator();
        HomeMenu homeMenu = new HomeMenu();
        while (iterator.hasNext()) {
            homeMenu = iterator.next();
            if (homeMenu.getShowType().equals("2")) {
                iterator.remove();
            }
        }
        return visibleMenusList;
    }

    /**
     * Returns a copy without entries whose menu code is apply-process, leaving the input list as
     * it was. A null menu code throws NullPointerException, which getHomeMenus catches.
     */
    private ArrayList<HomeMenu> removeNoNeedMenus(ArrayList<HomeMenu> menusList) {
        ArrayList<HomeMenu> visibleMenusList = new ArrayList<HomeMenu>(menusList);
        Iterator<HomeMenu> iterator = visibleMenusList.iterator();
        HomeMenu homeMenu = new HomeMenu();
        while (iterator.hasNext()) {
            homeMenu = iterator.next();
            if (homeMenu.getMenuCode().equals("apply-process")) {
                iterator.remove();
            }
        }
        return visibleMenusList;
    }

    /**
     * 进入视频监控界面
     */
    private void enterVideoMonitorActivuty(){
        // A plugged-in USB device makes the check use UvcCameraService; otherwise BgVideoService
        // is checked. If that service is already running, no dialog appears and
        // CheckTypeUtil.startBackPassActivity opens directly. Otherwise the items offered depend
        // on HelpUtils.isWriteCard() and GlobalVariable.DianLi. When isWriteCard() is false only
        // the monitoring item is offered, and when DianLi is 1 the separate monitoring item is
        // left out.
        if(CommonUtils.getUSBDevicePlug(mContext)){//已插入USB设备
            if(UvcCameraService.instance()==null){//没有打开USB摄像头
                if (HelpUtils.isWriteCard()) {
                    if (GlobalVariable.DianLi == 1) {
                        // showDlg matches these item texts word for word, so a label changed here
                        // has to be changed in its branches too.
                        final String items[] = {"仅本地录像", "录像和监控", "预览"};
                        showDlg(mContext, items);
                    }else {
                        final String items[] = {"仅本地录像", "视频监控", "录像和监控", "预览"};
                        showDlg(mContext, items);
                    }
                }else{
                    final String items[] = {"视频监控"};
                    showDlg(mContext, items);
                }
            }else{
                //已经打开USB摄像头
                CheckTypeUtil.startBackPassActivity(mContext);
            }
        }else{//没有插入USB设备
            // Offers the same choice of items as the USB branch; only the service being checked
            // differs.
            if(BgVideoService.instance()==null){
                if (HelpUtils.isWriteCard()) {
                    if (GlobalVariable.DianLi == 1) {
                        final String items[] = {"仅本地录像", "录像和监控", "预览"};
                        showDlg(mContext, items);
                    }else {
                        final String items[] = {"仅本地录像", "视频监控", "录像和监控", "预览"};
                        showDlg(mContext, items);
                    }
                }else{
                    final String items[] = {"视频监控"};
                    showDlg(mContext, items);
                }
            }else{
                //已经打开APP内摄像机
                Logger.i(TAG,"BgVideoService.instance()!=null");
                CheckTypeUtil.startBackPassActivity(mContext);
            }
        }
    }

    /**
     * Shows a single-choice dialog of the given labels and acts on the text of the tapped item,
     * not its index. That lets one handler serve every item array built in
     * enterVideoMonitorActivuty. A label that matches none of the four branches does nothing and
     * leaves the dialog open.
     */
    private void showDlg(final Context context, final String[] items) {
        HmctAlertDialog.Builder dialog = new HmctAlertDialog.Builder(context, R.style.DialogTheme);
        // With cancelable set to false, the back key and outside touches do not close the dialog;
        // the cancel button and the item branches do.
        dialog.setCancelable(false);
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        // -1 means no item starts out checked, so each tap reports a real choice.
        dialog.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.i(TAG,"showSingleMonitorDlg which:"+which);
                if ("仅本地录像".equals(items[which])) {
                    CheckTypeUtil.checkAndStartDialog(mContext,CheckTypeUtil.TYPE_ONLY_RECORD);
                    dialog.dismiss();
                } else if ("录像和监控".equals(items[which])) {
                    // The recording-and-monitoring item also speaks a prompt through HelpUtils
                    // before starting its mode.
                    HelpUtils.speakText(mContext, "开启本地录像和监控",HelpUtils.TTS_TYPE_CUSTOM);
                    CheckTypeUtil.checkAndStartDialog(mContext,CheckTypeUtil.TYPE_SEND_AND_RECORD);
                    dialog.dismiss();
                } else if ("预览".equals(items[which])) {
                    CheckTypeUtil.checkAndStartDialog(mContext,CheckTypeUtil.TYPE_ONLY_PREVIEW);
                    dialog.dismiss();
                } else if ("视频监控".equals(items[which])) {
                    // On mobile devices an active SIM call blocks this item: a toast is shown, the
                    // dialog closes and nothing starts. Otherwise this item starts the same
                    // TYPE_ONLY_PREVIEW mode as the preview item.
                    if(HelpUtils.isMobile()){
                        boolean isGsm = PhoneManager.getInstance().getCallGsmON();
                        if(isGsm){
                            Logger.i(TAG,"showDlg isGsm is true");
                            Toast.makeText(mContext,"SIM卡通话中不能使用", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            return;
                        }
                    }
                    CheckTypeUtil.checkAndStartDialog(mContext,CheckTypeUtil.TYPE_ONLY_PREVIEW);
                    dialog.dismiss();
                }
            }
        });
        HmctAlertDialog alertDialog = dialog.create();
        // The window only exists after create(), so gravity and size are set between create() and
        // show(). Bottom gravity with MATCH_PARENT width makes the dialog span the screen width at
        // the bottom.
        Window window = alertDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        alertDialog.show();
    }

    /**
     * Opens the Matisse picker for upload. Type 1 lists only videos, type 2 lists only images, and
     * any other value does nothing. When Utils.isCameraInUse() is true, in-picker video recording
     * (type 1) or photo capture (type 2) is turned off. The cast to Activity holds because
     * mContext comes from getActivity().
     */
    private void enterMatisseListActivity(int type) {
        boolean inUse = Utils.isCameraInUse();
        Logger.d(TAG, "enterMatisseListActivity type = " + type + ", cameraInUse:" + inUse);

        if (1 == type) {
                // Video mode shows a single media type, turns off numbered selection and the
                // original-size option, and sets the selection count to Integer.MAX_VALUE. The
                // selection listener is empty. The third GifSizeFilter argument, 5 * 1024 * 1024,
                // is 5,242,880.
                Matisse.from((Activity) mContext)
                        .choose(MimeType.ofVideo())
                        .theme(R.style.Matisse_Zhihu)
                        .countable(false)
                        .addFilter(new GifSizeFilter(320, 320, 5 * 1024 * 1024))
                        .maxSelectable(Integer.MAX_VALUE)
                        .originalEnable(false)
                        .maxOriginalSize(10)
                        .showSingleMediaType(true)
                        .imageEngine(new GlideEngine())
                        .setOnSelectedListener(new OnSelectedListener() {
                            @Override
                            public void onSelected(
                                    @NonNull List<Uri> uriList, @NonNull List<String> pathList) {
                            }
                        })
                        .captureStrategy(new CaptureStrategy(true, "com.bradalor.hailianphone.fileprovider", "Download"))
                        .capture(false)
                        .videoRecord(!inUse)
                        .forUploadActivity(UploadService.uploadingFlag);
        } else if (2 == type) {
                // Image mode uses the same settings but allows capture instead of recording. The
                // capture strategy names the app's file provider authority and the Download
                // directory.
                Matisse.from((Activity) mContext)
                        .choose(MimeType.ofImage())
                        .theme(R.style.Matisse_Zhihu)
                        .captureStrategy(new CaptureStrategy(true, "com.bradalor.hailianphone.fileprovider", "Download"))
                        .countable(false)
                        .addFilter(new GifSizeFilter(320, 320, 5 * 1024 * 1024))
                        .maxSelectable(Integer.MAX_VALUE)
                        .originalEnable(false)
                        .maxOriginalSize(10)
                        .showSingleMediaType(true)
                        .imageEngine(new GlideEngine())
                        .setOnSelectedListener(new OnSelectedListener() {
                            @Override
                            public void onSelected(
                                    @NonNull List<Uri> uriList, @NonNull List<String> pathList) {
                            }
                        })
                        .captureStrategy(new CaptureStrategy(true, "com.bradalor.hailianphone.fileprovider", "Download"))
                        .capture(!inUse)
                        .videoRecord(false)
                        .forUploadActivity(UploadService.uploadingFlag);
        }
    }

    /**
     * Opens the recording list used by the audio-upload menu.
     */
    private void enterAudioFileListActivity() {
        Intent intent = new Intent(mContext, AudioFileListActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Uses the same saved credentials as the menu request. Only a reply whose body, obj and
     * call-user list are all non-null replaces allEntities. Any other reply, including one without
     * an HTTP status check passing, and a failed request are only logged, so allEntities keeps its
     * earlier value.
     */
    private void getSubordinateList() {

        Logger.d(TAG, "getSubordinateList start...");
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("groupId",SPUtils.getCompanyId(mContext));
        paramsMap.put("token",SPUtils.getToken(mContext));
        paramsMap.put("userId",SPUtils.getUserId(mContext));

        NetManager.getInstance(mContext).getSubordinateList(paramsMap, new ReqCallBack<RequestSubordinateListResult>() {
            @Override
            public void onReqSuccess(Response<RequestSubordinateListResult> response) {
                Logger.d(TAG, "onReqSuccess response = " + response);
                if (response != null && response.body() != null) {
                    if (response.body().getObj() != null) {

                        RequestSubordinateListResult.SubordinateList userList = response.body().getObj();
                        if (userList != null && userList.getCallUserList() != null) {

                            // The returned list object is kept as it is; the location-history
                            // click reads it later.
                            allEntities = userList.getCallUserList();

                            Log.d(TAG, "allEntities="+allEntities.size());
                        } else {
                            Logger.d(TAG, "onReqSuccess patrolRecord data is null");
                        }
                    } else {
                        Logger.d(TAG, "onReqSuccess patrolRecord is null");
                    }
                } else {
                    Logger.d(TAG, "onReqSuccess response is null");
                }

            }

            @Override
            public void onReqFailed(String s) {
                Logger.d(TAG, "onReqFailed s = " + s);
            }
        });

    }

    /**
     * Replaces all three groups with a built-in set of 5 monitor, 7 duty and 4 file menus and
     * hides the edit button, so this set cannot be edited. Every entry has showType "1" and none
     * has menu code apply-process, so no filtering is needed. No runs from 1 to 16 across the
     * groups, while orderNum restarts at 0 in each group. Icons are left empty because getView
     * looks them up by menu code.
     */
    private void loadLocalMenuData() {
        Logger.d(TAG, "loadLocalMenuData");
        mEditMenu.setVisibility(View.GONE);
        mMonitorMenus = new ArrayList<HomeMenu>();
//监控
        HomeMenu homeMenu1 = new HomeMenu();
        homeMenu1.setModelCode("monitor");
        homeMenu1.setModelName("监控");
        homeMenu1.setIcon("");
        homeMenu1.setMenuAction("");
        homeMenu1.setShowType("1");
        homeMenu1.setNo(1);
        homeMenu1.setOrderNum(0);
        // The menu code is what the click handler in getView dispatches on, so each code here has
        // to match one of the codes checked there.
        homeMenu1.setMenuCode("video-flow-upload");
        homeMenu1.setMenuName("视频回传");
        mMonitorMenus.add(homeMenu1);

        HomeMenu homeMenu2 = new HomeMenu();
        homeMenu2.setModelCode("monitor");
        homeMenu2.setModelName("监控");
        homeMenu2.setIcon("");
        homeMenu2.setMenuAction("");
        homeMenu2.setShowType("1");
        homeMenu2.setNo(2);
        homeMenu2.setOrderNum(1);
        homeMenu2.setMenuCode("video-monitor");
        homeMenu2.setMenuName("视频监控");
        mMonitorMenus.add(homeMenu2);

        HomeMenu homeMenu3 = new HomeMenu();
        homeMenu3.setModelCode("monitor");
        homeMenu3.setModelName("监控");
        homeMenu3.setIcon("");
        homeMenu3.setMenuAction("");
        homeMenu3.setShowType("1");
        homeMenu3.setNo(3);
        homeMenu3.setOrderNum(2);
        homeMenu3.setMenuCode("map");
        homeMenu3.setMenuName("地图");
        mMonitorMenus.add(homeMenu3);

        HomeMenu homeMenu4 = new HomeMenu();
        homeMenu4.setModelCode("monitor");
        homeMenu4.setModelName("监控");
        homeMenu4.setIcon("");
        homeMenu4.setMenuAction("");
        homeMenu4.setShowType("1");
        homeMenu4.setNo(4);
        homeMenu4.setOrderNum(3);
        homeMenu4.setMenuCode("location-history");
        homeMenu4.setMenuName("历史轨迹");
        mMonitorMenus.add(homeMenu4);

        HomeMenu homeMenu5 = new HomeMenu();
        homeMenu5.setModelCode("monitor");
        homeMenu5.setModelName("监控");
        homeMenu5.setIcon("");
        homeMenu5.setMenuAction("");
        homeMenu5.setShowType("1");
        homeMenu5.setNo(5);
        homeMenu5.setOrderNum(4);
        homeMenu5.setMenuCode("fence");
        homeMenu5.setMenuName("电子围栏");
        mMonitorMenus.add(homeMenu5);


        mDutyMenus = new ArrayList<HomeMenu>();
//勤务管理
        HomeMenu homeMenu6 = new HomeMenu();
        homeMenu6.setModelCode("duty");
        homeMenu6.setModelName("勤务");
        homeMenu6.setIcon("");
        homeMenu6.setMenuAction("");
        homeMenu6.setShowType("1");
        homeMenu6.setNo(6);
        homeMenu6.setOrderNum(0);
        homeMenu6.setMenuCode("clock-in");
        homeMenu6.setMenuName("考勤打卡");
        mDutyMenus.add(homeMenu6);

        HomeMenu homeMenu7 = new HomeMenu();
        homeMenu7.setModelCode("duty");
        homeMenu7.setModelName("勤务");
        homeMenu7.setIcon("");
        homeMenu7.setMenuAction("");
        homeMenu7.setShowType("1");
        homeMenu7.setNo(7);
        homeMenu7.setOrderNum(1);
        homeMenu7.setMenuCode("attendance-statistic");
        homeMenu7.setMenuName("考勤统计");
        mDutyMenus.add(homeMenu7);

        HomeMenu homeMenu8 = new HomeMenu();
        homeMenu8.setModelCode("duty");
        homeMenu8.setModelName("勤务");
        homeMenu8.setIcon("");
        homeMenu8.setMenuAction("");
        homeMenu8.setShowType("1");
        homeMenu8.setNo(8);
        homeMenu8.setOrderNum(2);
        homeMenu8.setMenuCode("patrol");
        homeMenu8.setMenuName("巡逻巡检");
        mDutyMenus.add(homeMenu8);

        HomeMenu homeMenu9 = new HomeMenu();
        homeMenu9.setModelCode("duty");
        homeMenu9.setModelName("勤务");
        homeMenu9.setIcon("");
        homeMenu9.setMenuAction("");
        homeMenu9.setShowType("1");
        homeMenu9.setNo(9);
        homeMenu9.setOrderNum(3);
        homeMenu9.setMenuCode("patrol-record");
        homeMenu9.setMenuName("巡逻巡检记录");
        mDutyMenus.add(homeMenu9);

        HomeMenu homeMenu10 = new HomeMenu();
        homeMenu10.setModelCode("duty");
        homeMenu10.setModelName("勤务");
        homeMenu10.setIcon("");
        homeMenu10.setMenuAction("");
        homeMenu10.setShowType("1");
        homeMenu10.setNo(10);
        homeMenu10.setOrderNum(4);
        homeMenu10.setMenuCode("task-notice");
        homeMenu10.setMenuName("任务通知");
        mDutyMenus.add(homeMenu10);

        HomeMenu homeMenu11 = new HomeMenu();
        homeMenu11.setModelCode("duty");
        homeMenu11.setModelName("勤务");
        homeMenu11.setIcon("");
        homeMenu11.setMenuAction("");
        homeMenu11.setShowType("1");
        homeMenu11.setNo(11);
        homeMenu11.setOrderNum(5);
        homeMenu11.setMenuCode("event-report");
        homeMenu11.setMenuName("事件上报");
        mDutyMenus.add(homeMenu11);

        HomeMenu homeMenu12 = new HomeMenu();
        homeMenu12.setModelCode("duty");
        homeMenu12.setModelName("勤务");
        homeMenu12.setIcon("");
        homeMenu12.setMenuAction("");
        homeMenu12.setShowType("1");
        homeMenu12.setNo(12);
        homeMenu12.setOrderNum(6);
        homeMenu12.setMenuCode("task-supervision");
        homeMenu12.setMenuName("任务督办");
        mDutyMenus.add(homeMenu12);


        mFileMenus = new ArrayList<HomeMenu>();
//文件管理
        HomeMenu homeMenu13 = new HomeMenu();
        homeMenu13.setModelCode("file");
        homeMenu13.setModelName("文件");
        homeMenu13.setIcon("");
        homeMenu13.setMenuAction("");
        homeMenu13.setShowType("1");
        homeMenu13.setNo(13);
        homeMenu13.setOrderNum(0);
        homeMenu13.setMenuCode("video-upload");
        homeMenu13.setMenuName("视频上传");
        mFileMenus.add(homeMenu13);

        HomeMenu homeMenu14 = new HomeMenu();
        homeMenu14.setModelCode("file");
        homeMenu14.setModelName("文件");
        homeMenu14.setIcon("");
        homeMenu14.setMenuAction("");
        homeMenu14.setShowType("1");
        homeMenu14.setNo(14);
        homeMenu14.setOrderNum(1);
        homeMenu14.setMenuCode("image-upload");
        homeMenu14.setMenuName("图片上传");
        mFileMenus.add(homeMenu14);

        HomeMenu homeMenu15 = new HomeMenu();
        homeMenu15.setModelCode("file");
        homeMenu15.setModelName("文件");
        homeMenu15.setIcon("");
        homeMenu15.setMenuAction("");
        homeMenu15.setShowType("1");
        homeMenu15.setNo(15);
        homeMenu15.setOrderNum(2);
        homeMenu15.setMenuCode("audio-upload");
        homeMenu15.setMenuName("录音上传");
        mFileMenus.add(homeMenu15);

        HomeMenu homeMenu16 = new HomeMenu();
        homeMenu16.setModelCode("file");
        homeMenu16.setModelName("文件");
        homeMenu16.setIcon("");
        homeMenu16.setMenuAction("");
        homeMenu16.setShowType("1");
        homeMenu16.setNo(16);
        homeMenu16.setOrderNum(3);
        homeMenu16.setMenuCode("file-view");
        homeMenu16.setMenuName("文件查看");
        mFileMenus.add(homeMenu16);

        // The visible lists share the same objects as the full lists. That works because these
        // lists were just built and hold no showType "2" entries.
        mVisibleMonitorMenus = mMonitorMenus;
        mVisibleDutyMenus = mDutyMenus;
        mVisibleFileMenus = mFileMenus;
        initData();
    }

    /**
     * Caches one grid cell's views on its convertView tag, so a recycled cell needs no further
     * findViewById calls.
     */
    public class ViewHolder {
        int postion;
        RelativeLayout rootLayout;
        ImageView appIcon;
        TextView appName;
    }

    /**
     * Binds a list of menus to grid cells and turns each tap into the action for that cell's menu
     * code. It keeps the reference it is given, so the caller's list and the adapter's data are
     * the same object.
     */
    public class GridViewAdapter extends BaseAdapter {
        ArrayList<HomeMenu> list = new ArrayList<HomeMenu>();

        public GridViewAdapter(ArrayList<HomeMenu> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids; BaseAdapter's default of no stable ids is not overridden.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A cell is inflated and its views are cached only when the grid has no view to
            // recycle.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.home_menu_layout, null);
                holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.home_menu_root_layout);
                holder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
                holder.appName = (TextView) convertView.findViewById(R.id.app_name);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.postion = position;
            final HomeMenu homeMenu = list.get(position);
            // Visibility is set in both branches because a recycled cell may still be GONE from a
            // hidden menu it showed earlier. A null showType throws here.
            if (homeMenu.getShowType().equals("2")) {
                holder.rootLayout.setVisibility(View.GONE);
            } else {
                holder.rootLayout.setVisibility(View.VISIBLE);
            }

            Drawable icon = null;
            // icon is always null at this point, so the lookup by menu code runs on every bind.
            if (null == icon) {
                icon = Utils.getHomeMenuIconFromCode(mContext, homeMenu.getMenuCode());
            }
            holder.appIcon.setImageDrawable(icon);
            holder.appName.setText(homeMenu.getMenuName());

            // The code is captured on each bind and the listener is replaced each time, so a
            // recycled cell acts for the menu it now shows. The listener is set only on the icon
            // view.
            final String menuCode = homeMenu.getMenuCode();
            holder.appIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d(TAG, "menu on click menuCode = " + menuCode);
                    // A null or empty code does nothing, and a code not listed below also falls
                    // through without any action.
                    if (TextUtils.isEmpty(menuCode)) {
                        return;
                    }
                    if (menuCode.equals("video-flow-upload")) {

                        // This applies the same SIM-call check as showDlg: on mobile devices with
                        // a GSM call active, a toast is shown instead of starting the preview.
                        if(HelpUtils.isMobile()){
                            boolean isGsm = PhoneManager.getInstance().getCallGsmON();
                            if(isGsm){
                                Logger.i(TAG,"showDlg isGsm is true");
                                Toast.makeText(mContext,"SIM卡通话中不能使用", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        CheckTypeUtil.checkAndStartDialog(mContext,CheckTypeUtil.TYPE_ONLY_PREVIEW);
                    } else if (menuCode.equals("video-monitor")) {
                        Intent intent = new Intent(mContext, VideoMonitorTabActivity.class);
                        mContext.startActivity(intent);
                    } else if (menuCode.equals("map")) {
                        Intent intent = new Intent(mContext, ViopMapActivity.class);
                        mContext.startActivity(intent);
                    } else if (menuCode.equals("fence")) {
                        Intent intent = new Intent(mContext, FenceListActivity.class);
                        mContext.startActivity(intent);
                    } else if (menuCode.equals("location-history")) {
                        // Exactly one subordinate opens that user's trace map directly. Zero
                        // subordinates, several, or a subordinate request that has not returned
                        // yet all open the history location list instead.
                        if(allEntities.size() == 1){
                            String userid = allEntities.get(0).getId();
                            Intent intent = new Intent();
                            intent.putExtra("userId", userid);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setClass(mContext, HistoryTraceMapActivity.class);
                            mContext.startActivity(intent);
                        }else{
                            Intent intent = new Intent(mContext, HistoryLocationActivity.class);
                            mContext.startActivity(intent);
                        }
                    } else if (menuCode.equals("clock-in")) {
                        mContext.startActivity(new Intent(mContext, WorkTimeActivity.class));
                    } else if (menuCode.equals("attendance-statistic")) {
                        mContext.startActivity(new Intent(mContext, DutyAnalyticsActivity.class));
                    } else if (menuCode.equals("patrol")) {
                        Intent intent = new Intent(mContext, PatrolMainActivity.class);
                        mContext.startActivity(intent);
                    } else if (menuCode.equals("patrol-record")) {
                        Intent intent = new Intent(mContext, PatrolRecordMainActivity.class);
                        mContext.startActivity(intent);
                    } else if (menuCode.equals("task-notice")) {
                        // These three pages use getContext(), which for an attached fragment is
                        // the same host activity as mContext.
                        NotificationTaskActivity.startTaskPage(getContext());
                    } else if (menuCode.equals("event-report")) {
                        NotificationTaskActivity.startReportPage(getContext());
                    } else if (menuCode.equals("task-supervision")) {
                        TaskMonitorActivity.startTaskMonitorPage(getContext());
                    }
                    //文件--视频上传
                    else if (menuCode.equals("video-upload")) {
                        // 1 selects the video picker; 2, below, selects the image picker.
                        enterMatisseListActivity(1);

                    }
                    //文件--图片上传
                    else if (menuCode.equals("image-upload")) {
                        enterMatisseListActivity(2);
                    }
                    //文件--录音上传
                    else if (menuCode.equals("audio-upload")) {
                        enterAudioFileListActivity();
                    } else if (menuCode.equals("file-view")) {
                        Intent intent = new Intent(mContext, MemberFileCheckActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            });

            return convertView;
        }
    }

}
