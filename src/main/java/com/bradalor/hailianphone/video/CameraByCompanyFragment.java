/*
 * Shows the company's cameras in a checkable list and, when the start button is pressed, asks a
 * server to play each camera picked on this screen, then closes the host activity.
 * initReceiverData fills mUsersEntries from the network, and VideoMonitorAdapter renders it. Row
 * clicks keep two selection lists in step: the static SPUtils.mSelectOnlineUserEntries, which is
 * shared beyond this screen, and the local mCurrentSelectEntries. Type 1 entries get a GB play
 * request whose reply opens SmartPlayerActivity, and type 0 entries get a SIP message through
 * startClientRTMP. onCreate must set mContext before onCreateView starts the list request.
 */
package com.bradalor.hailianphone.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalsanor.skywebrtc.entity.BusiIMInfoBean;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.monitorplayer.daniu.SmartPlayerActivity;
import com.bradalor.hailianphone.net.BusiCameraByCompanyBean;
import com.bradalor.hailianphone.net.BusiOnlineUserBean;
import com.bradalor.hailianphone.net.CommonOnlineUser;
import com.bradalor.hailianphone.net.HttpManager;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestCameraByCompanyResult;
import com.bradalor.hailianphone.net.RequestGBPlayResult;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.maning.mndialoglibrary.MProgressDialog;

import hiretrofit2.Response;
import hiretrofit2.Retrofit;

import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestManager;
import hisense.phone.net.RequestResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CameraByCompanyFragment extends Fragment {

    private static final String TAG = "CameraByCompanyFragment";
    private ListView usersList;
    private ArrayList<BusiOnlineUserBean> mContactEntries;
    /**
     * Raw camera list from the last successful list response; each item is copied into
     * mUsersEntries.
     */
    private ArrayList<BusiCameraByCompanyBean> mCameraEntries;
    /**
     * Rows the adapter displays; it is cleared and refilled by initReceiverData.
     */
    private ArrayList<CommonOnlineUser> mUsersEntries = new ArrayList<>();
    /**
     * Entries checked on this screen only; the start button acts on these, while the count limits
     * use the shared SPUtils lists.
     */
    private ArrayList<CommonOnlineUser> mCurrentSelectEntries = new ArrayList<>();
    private final Handler mHandler = new Handler();
    private VideoMonitorAdapter mVideoMonitorAdapter;
    Button mStartButton;
    Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for preferences and toasts, including inside network callbacks that may run after
        // the view is gone.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
        View v = inflater.inflate(R.layout.video_monitor_activity, container, false);
        ((TextView)v.findViewById(R.id.searchbar_tips)).setText(R.string.video_monitor_menu_search_device);
        usersList = (ListView) v.findViewById(R.id.contact_listview);

        View emptyview = v.findViewById(R.id.empty);
        ImageView mEmptyImage = (ImageView) v.findViewById(R.id.image);
        TextView mEmptyText = (TextView)v.findViewById(R.id.no_user);
        mEmptyImage.setImageResource(R.drawable.no_company_camera);
        mEmptyText.setText(R.string.no_online_company_text);
        // The empty view shows while mUsersEntries is empty, including the time before the list
        // request answers.
        usersList.setEmptyView(emptyview);

        mVideoMonitorAdapter = new VideoMonitorAdapter(getActivity());
        usersList.setAdapter(mVideoMonitorAdapter);

        mStartButton = (Button) v.findViewById(R.id.button_start);
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected globally, no request is sent and the code falls through to
                // clearing the local selection and finishing the activity.
                if (SPUtils.mSelectOnlineUserEntries.size() > 0) {
                    int selectUserCount = SPUtils.mSelectOnlineUserEntries.size();
                    int runingListCount = SPUtils.mRuningList.size();
                    Logger.d(TAG, "mStartButton onClick selectUserCount = " + selectUserCount + ", runingListCount = " + runingListCount);
                    // For example, five selected or five running entries show the limit toast and
                    // return, keeping the selection and the activity open.
                    if(selectUserCount > 4 || runingListCount > 4){
                        Toast.makeText(CameraByCompanyFragment.this.getActivity(), CameraByCompanyFragment.this.getActivity().getString(R.string.select_count_max), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    for(CommonOnlineUser userEntry : mCurrentSelectEntries){
                        // A true result from checkNVR returns at once, so later entries are not
                        // sent and the local selection is neither cleared nor the activity
                        // finished.
                        if (HelpUtils.checkNVR(mContext,v)){
                            return;
                        }
                        Toast.makeText(mContext,
                                "正在发送远程指令，请等待",Toast.LENGTH_SHORT).show();
                        Logger.i(TAG,"ContactDetailActivity userEntry.getId():"+userEntry.getId() + ", getType:" + userEntry.getType());

                        if(userEntry.getType() == 0){
                            // The destination id is the company id string followed by the entry
                            // id, so company "12" and entry "34" give "1234".
                            startClientRTMP(mContext, SPUtils.getCompanyId(mContext)+userEntry.getId());
                        }else {
                            // The progress dialog is shown per entry and dismissed by whichever
                            // callback answers.
                            MProgressDialog.showProgress(ContextUtil.get(), "正在执行请求...");
                            Map<String, String> params = new HashMap<>();
                            // Copied into a final local so the callback can pass the device id to
                            // the player after this loop has moved on.
                            final String id = userEntry.getId();
                            params.put("deviceId", userEntry.getId());
                            params.put("transport", "TCP");
                            params.put("grpId", SPUtils.getCompanyId(ContextUtil.get()));
                            Retrofit retrofit = HttpManager.getRetrofit(SPSettingUtils.getGBIp(ContextUtil.get()), SPSettingUtils.getGBPort(ContextUtil.get()), 10);
                            HttpManager.gbPlay(retrofit, params, new ReqCallBack<RequestGBPlayResult>() {
                                /**
                                 * 服务器响应返回成功
                                 *
                                 * @param response response body
                                 */
                                @Override
                                public void onReqSuccess(Response<RequestGBPlayResult> response) {
                                    Logger.i(TAG, "gbPlay onReqSuccess response = " + response);
                                    if (MProgressDialog.isShowing()) {
                                        MProgressDialog.dismissProgress();
                                    }
                                    if (response.code() == 200 && response.body() != null) {
                                        // Only body code "000" counts as success; any other code
                                        // shows the server message with the code in parentheses.
                                        if ("000".equals(response.body().getCode())) {

                                            // A success reply without data opens nothing and shows
                                            // no message.
                                            if(response.body().getData() !=null){
                                                Intent monitorIntent = new Intent(ContextUtil.get(), SmartPlayerActivity.class);
                                                // NEW_TASK is set because the player is started from
                                                // ContextUtil.get() rather than from the hosting
                                                // activity.
                                                monitorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                monitorIntent.putExtra("rtmpurl",response.body().getData().getRtmpUrl());
                                                monitorIntent.putExtra("ssrc",response.body().getData().getSsrc());
                                                monitorIntent.putExtra("type", "1");
                                                monitorIntent.putExtra("deviceId",id);
                                                ContextUtil.get().startActivity(monitorIntent);
                                            }
                                        } else {
                                            Toast.makeText(mContext, response.body().getMsg() + "(" + response.body().getCode() + ")", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // An HTTP status other than 200, or a missing body, shows
                                        // the status message and code.
                                        Toast.makeText(mContext, response.message() + "(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                /**
                                 * 链接服务器失败
                                 *
                                 * @param errorMsg 错误信息
                                 */
                                @Override
                                public void onReqFailed(String errorMsg) {
                                    Logger.i(TAG, "gbPlay onReqSuccess onReqFailed = " + errorMsg);
                                    if (MProgressDialog.isShowing()) {
                                        MProgressDialog.dismissProgress();
                                    }
                                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }

                // Clearing happens right after the requests are sent; the callbacks do not read
                // this list, so they still work after it is emptied.
                mCurrentSelectEntries.clear();
                try {
                    // getActivity() returns null once the fragment is detached, so finishing is
                    // wrapped to swallow the resulting exception.
                    getActivity().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Tapping the search bar opens CameraByCompanySearchActivity in a new task.
        View top_search = v.findViewById(R.id.top_search);
        top_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CameraByCompanySearchActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // The list is requested each time the view is created; initReceiverData clears the rows
        // first, so a recreated view does not show duplicates.
        initReceiverData();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getView reads checked and running states from the static SPUtils lists, so a rebind on
        // resume brings rows and the button in line with changes made while paused.
        mVideoMonitorAdapter.notifyDataSetChanged();
        updateStartButtonState();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 通过SIP消息请求目标客户端开始RTMP推流
     */
    public static void startClientRTMP(final Context context,String id){
        BusiIMInfoBean msgBean = new BusiIMInfoBean();
        msgBean.setSrcId(SPUtils.getFsUserID(context));
        msgBean.setMsgType("DaRtmpS");
        msgBean.setDestId(id);
        msgBean.setUserName(SPUtils.getUserName(context));
        String content = Utils.jsonToString(msgBean);
        String src = SPUtils.getFsUserID(context);
        String dest = id;
        Map<String, String> params = new HashMap<>();
        params.put("token", SPUtils.getToken(context));
        params.put("callerFrom", src);
        params.put("callerTo", dest);
        params.put("content", content);
        RequestManager.getInstance(context).sendSipMessage(params, new ReqCallBack<RequestResult>() {
            /**
             * 服务器响应返回成功
             *
             * @param response response body
             */
            @Override
            public void onReqSuccess(Response<RequestResult> response) {
                if(response.code() == 200 && response.body()!=null){
                    // HTTP 200 with a result other than "000" shows the server message; "000"
                    // shows nothing.
                    if(!("000".equals(response.body().getResult()))){
                        Toast.makeText(context, ""+response.body().getMsg(),Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // The int code and the message are joined without a space, so 500 and
                    // "Internal Server Error" give "500Internal Server Error".
                    Toast.makeText(context, response.code() + response.message(), Toast.LENGTH_SHORT).show();
                }
            }
            /**
             * 链接服务器失败
             *
             * @param errorMsg 错误信息
             */
            @Override
            public void onReqFailed(String errorMsg) {
                Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Backed by the outer mUsersEntries, so any change to that list needs notifyDataSetChanged;
     * item ids are simply positions.
     */
    class VideoMonitorAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;

        public VideoMonitorAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mUsersEntries.size();
        }

        @Override
        public CommonOnlineUser getItem(int position) {
            return mUsersEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Views are looked up once per inflated row and cached in a ViewHolder tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.video_monitor_adapter,
                        parent, false);
                viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
                viewHolder.userId = (TextView) convertView.findViewById(R.id.user_id);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.select_checkbox);
                viewHolder.mainView = (RelativeLayout) convertView.findViewById(R.id.adapter_main);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The click listener is replaced on every bind so that it captures the entry for the
            // current position, not the one a recycled row last showed.
            final CommonOnlineUser entry = getItem(position);
            int type = entry.getType();
            String getUserName = entry.getUserName();
            viewHolder.userName.setText(getUserName);
            viewHolder.userId.setText("(" + entry.getId() + ")");
            viewHolder.mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox is looked up inside the clicked row, so the toggle acts on this
                    // row's box.
                    CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.select_checkbox);
                    // Adding is refused once four entries are selected globally, but an already
                    // checked row can still be unchecked; with four selected, a fifth row shows
                    // the limit toast.
                    if (SPUtils.mSelectOnlineUserEntries.size() > 3 && !mCheckBox.isChecked()) {
                        Toast.makeText(CameraByCompanyFragment.this.getActivity(), CameraByCompanyFragment.this.getActivity().getString(R.string.select_count_max), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The box is toggled first and its new state decides whether the entry is
                    // added to or removed from both selection lists.
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                    if (mCheckBox.isChecked()) {
                        // The contains checks keep each entry at most once in each list, even
                        // after repeated taps or rebinds.
                        if (!SPUtils.mSelectOnlineUserEntries.contains(entry)) {
                            SPUtils.mSelectOnlineUserEntries.add(entry);
                        }
                        if (!mCurrentSelectEntries.contains(entry)) {
                            mCurrentSelectEntries.add(entry);
                        }
                    } else {
                        // The shared list is checked and cleaned through SPUtils by entry and id,
                        // while the local list uses contains and remove on the entry itself.
                        if (SPUtils.selectEntriesContext(entry)) {
                            SPUtils.removeSelectEntriesById(entry.getId());
                        }
                        if (mCurrentSelectEntries.contains(entry)) {
                            mCurrentSelectEntries.remove(entry);
                        }
                    }
                    // The button state is recomputed after every toggle because it depends on the
                    // types of the global selection.
                    updateStartButtonState();
                }
            });

            /* entries that are already running stay checked and cannot be changed */
            if (SPUtils.mRuningList.contains(entry.getId())) {
                viewHolder.checkBox.setChecked(true);
                viewHolder.mainView.setEnabled(false);
                viewHolder.checkBox.setEnabled(false);
            } else {
                // Rows not running mirror the global selection and are re-enabled, since a
                // recycled row may have been disabled for a running entry.
                viewHolder.checkBox.setChecked(SPUtils.selectEntriesContext(entry));
                viewHolder.mainView.setEnabled(true);
                viewHolder.checkBox.setEnabled(true);
            }

            return convertView;
        }
    }

    /**
     * Holds one row's views, stored as that row's tag.
     */
    class ViewHolder {
        public TextView userName;
        public TextView userId;
        public CheckBox checkBox;
        public RelativeLayout mainView;
    }

    /**
     * Clears the rows, then asks for the company's camera list using the user id, token and
     * company id from preferences. Each returned camera becomes a type 1 CommonOnlineUser appended
     * to mUsersEntries, and the adapter is notified once after the loop. Failures and non-200
     * replies are only logged, leaving the list empty.
     */
    protected void initReceiverData() {
        Logger.d(TAG, "initReceiverData() ++ ");
        mUsersEntries.clear();
        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("groupId", SPUtils.getCompanyId(mContext));
        NetManager.getInstance(mContext).getCameraByCompanyList(params, new ReqCallBack<RequestCameraByCompanyResult>() {
            @Override
            public void onReqSuccess(Response<RequestCameraByCompanyResult> response) {
                Logger.d(TAG, "initReceiverData() ++onReqSuccess  response.code() = " + response.code());
                if (response.code() == 200) {
                    Logger.d(TAG, "initReceiverData() ++onReqSuccess  response.body()!=null = " + (response.body() != null));
                    Logger.d(TAG, "initReceiverData() ++onReqSuccess  response.body().getUserList()!=null = " + (response.body() != null ? response.body().getUserList() : null));
                    if (response.body() != null && response.body().getUserList() != null) {
                        mCameraEntries = response.body().getUserList();
                        Logger.d(TAG, "getCameraByCompanyList getAllUserOnline() ++ " + response.body().getUserList());
                        // An empty camera list returns without notifying the adapter.
                        if (mCameraEntries == null || mCameraEntries.size() == 0) {
                            Logger.d(TAG, "mCameraEntries length is " + mCameraEntries.size());
                            return;
                        }
                        Logger.d(TAG, "getCameraByCompanyList mCameraEntries length is: " + mCameraEntries.size());
                        for (BusiCameraByCompanyBean tmp : mCameraEntries) {
                            CommonOnlineUser now = new CommonOnlineUser();
                            now.setId(tmp.getId());
                            // Type 1 sends these entries down the GB play branch of the start
                            // button and lets them enable it in updateStartButtonState.
                            now.settype(1);
                            now.setUserName(tmp.getUserName());
                            Logger.d(TAG, "getCameraByCompanyList mCameraEntries length is: " + mCameraEntries.size());
                            mUsersEntries.add(now);
                        }
                        mVideoMonitorAdapter.notifyDataSetChanged();
                    }
                } else {
                    Logger.d(TAG, "initReceiverData() ++onReqSuccess message = " + response.message() + "(" + response.code() + ")");
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Logger.d(TAG, "initReceiverData() ++onReqFailed errorMsg = " + errorMsg);
            }

        });
    }

    /**
     * Enables the button only when the global selection holds at least one type 1 entry; a null or
     * empty selection, or one made only of type 0 entries, leaves it disabled. For example,
     * selections of types {0, 1} enable it, while {0, 0} do not.
     */
    private void updateStartButtonState() {
        if(null == SPUtils.mSelectOnlineUserEntries||SPUtils.mSelectOnlineUserEntries.size()==0){
            mStartButton.setEnabled(false);
        } else{
            for (CommonOnlineUser tmp : SPUtils.mSelectOnlineUserEntries) {
                if (tmp.getType() == 1) {
                    mStartButton.setEnabled(true);
                    return;
                }
            }
            mStartButton.setEnabled(false);
        }
    }
}
