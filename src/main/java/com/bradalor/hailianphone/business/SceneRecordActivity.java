/*
 * Shows a list of recording scenes and, when the user picks one or types a custom code, stores it
 * as the current scene and builds the save-file name before starting or switching a recording. The
 * list comes from the server on the first eligible opening and replaces the local ObjectBox store.
 * Otherwise it comes from that store, or from eight built-in scenes when the store is empty. State
 * is shared through GlobalVariable: the current scene bean, the first-visit flag, and the
 * ONLY_RECORD, SEND_AND_RECORD and ONLY_MONITOR mode flags. Those mode flags decide both how each
 * row is drawn and what a click does. Every recording path calls setRecordPathName before it
 * starts or switches the recording.
 */
package com.bradalor.hailianphone.business;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.UIThreadDispatcher;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.assistant.AssistantActivity;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RecordSceneBean;
import com.bradalor.hailianphone.net.RequestReocrdSceneResult;
import com.bradalor.hailianphone.objectbox.ObjectBoxManager;
import com.bradalor.hailianphone.util.DateUtils;
import com.bradalor.hailianphone.util.DialogUtil;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.RtmpUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hailianphone.video.CheckTypeUtil;
import com.bradalor.hailianphone.video.TakePicUtil;
import com.maning.mndialoglibrary.MProgressDialog;

import hiretrofit2.Response;

import hisense.phone.monitor.utils.CommonUtils;
import hisense.phone.net.ReqCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneRecordActivity extends Activity {

    private final String TAG = "SceneRecordActivity";
    /**
     * The list being shown. A successful fetch or a store read replaces it, while offlineData
     * appends to it, and the adapter keeps this same list reference.
     */
    private List<RecordSceneBean> sceneArrayList = new ArrayList<RecordSceneBean>();
    private ListView listView;
    private ListAdapter listAdapter;
    private Context mCtx;
    /**
     * Number of stored scenes, read once in onCreate. showStoredScenes relies on this value and
     * does not query the store again.
     */
    private double count;

    private EditText customEt;
    private Button customBn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCtx = SceneRecordActivity.this;
        Utils.setRequestedOrientation(this);
        setContentView(R.layout.scene_record_main);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.actionbar_background_color);
        ImageView backIv = (ImageView) findViewById(R.id.back_menu);
        TextView title_contact = (TextView) findViewById(R.id.title_contact);

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.scene_record_list);
        if (AssistantActivity.instance() != null) {
            AssistantActivity.instance().stopBatteryExit();
        }

        customEt = (EditText) findViewById(R.id.et_custom_scene);
        customBn = (Button) findViewById(R.id.bt_scene);
        customBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = customEt.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(mCtx, "名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A custom code must be plain ASCII letters and digits with at least one of each.
                // For example "ab12" is accepted and stored as code "AB12", while "abcd" and
                // "ab-1" are rejected with a toast.
                if (isLetterDigit(text)) {
                    RecordSceneBean entrity = new RecordSceneBean();
                    entrity.setCode(text.toUpperCase());
                    entrity.setFullName("自定义场景");
                    entrity.setShortName("自定义");
                    Logger.d(TAG, "SceneRecordActivity custom text: " + text + " toUpperCase:" + text.toUpperCase());
                    // The scene and file name are set first, then record-only monitoring is
                    // started directly, whatever mode flag is set. Unlike a list click, this path
                    // shows no confirmation and does not finish the activity.
                    setRecordPathName(entrity);
                    CheckTypeUtil.startMonitorOp(mCtx, CheckTypeUtil.TYPE_ONLY_RECORD);
                } else {
                    Toast.makeText(mCtx, "只能有数字和字母", Toast.LENGTH_SHORT).show();
                }


            }
        });

        // Stored as a double, so a count of 0 reads as 0.0 and showStoredScenes treats it as "no
        // stored scenes".
        count = ObjectBoxManager.getInstance().getStoreCount(RecordSceneBean.class);
        // The server is asked only when the network is up, a PhoneActivity instance exists and the
        // first-visit flag is still set. The flag is cleared before the request is sent, so a
        // later opening reads the store even if this request fails.
        if (Utils.isNetworkAvailable(mCtx) && PhoneActivity.instance() != null && GlobalVariable.isFisrtRecordScene) {
            GlobalVariable.isFisrtRecordScene = false;
            getSceneList();
        } else {
            showStoredScenes();

        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A progress dialog shown from a row click may still be up when the activity is destroyed,
        // so it is dismissed here.
        if (MProgressDialog.isShowing()) {
            MProgressDialog.dismissProgress();
        }

    }

    /** The stored scenes when the store has any, else the built-in ones. */
    private void showStoredScenes() {
        // Uses the count taken in onCreate. If a fetch succeeds it draws its own list and never
        // reaches this method, so the stale count does not matter there.
        if (count > 0) {
            sceneArrayList = ObjectBoxManager.getInstance().getAllData
                    (RecordSceneBean.class);
            listAdapter = new ListAdapter(mCtx, sceneArrayList);
            listView.setAdapter(listAdapter);
        } else {
            offlineData();
        }
    }

    /**
     * Appends eight fixed scenes to the current list and shows them with a toast. They are not
     * written to the store, so the next opening with an empty store also ends up here.
     */
    private void offlineData() {

        RecordSceneBean entrity = new RecordSceneBean();
        entrity.setCode("zhiding");
        entrity.setFullName("方案制定会");
        entrity.setShortName("制定");
        sceneArrayList.add(entrity);

        entrity = new RecordSceneBean();
        entrity.setCode("buzhi");
        entrity.setFullName("方案布置会");
        entrity.setShortName("布置");
        sceneArrayList.add(entrity);

        entrity = new RecordSceneBean();
        entrity.setCode("jiuce");
        entrity.setFullName("酒精测试");
        entrity.setShortName("酒");
        sceneArrayList.add(entrity);

        entrity = new RecordSceneBean();
        entrity.setCode("ruwang");
        entrity.setFullName("入网清点");
        entrity.setShortName("入网");
        sceneArrayList.add(entrity);

        entrity = new RecordSceneBean();
        entrity.setCode("mingling");
        entrity.setFullName("命令传递");
        entrity.setShortName("命令");
        sceneArrayList.add(entrity);

        entrity = new RecordSceneBean();
        entrity.setCode("kaitong");
        entrity.setFullName("开通前确认");
        entrity.setShortName("开通");
        sceneArrayList.add(entrity);

        entrity = new RecordSceneBean();
        entrity.setCode("xiadao");
        entrity.setFullName("下道清点");
        entrity.setShortName("下道");
        sceneArrayList.add(entrity);

        entrity = new RecordSceneBean();
        entrity.setCode("chuwang");
        entrity.setFullName("出网清点");
        entrity.setShortName("出网");
        sceneArrayList.add(entrity);

        listAdapter = new ListAdapter(mCtx, sceneArrayList);
        listView.setAdapter(listAdapter);

        Toast.makeText(mCtx, "正在使用默认数据", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the user id, token and company id from SPUtils as "userId", "token" and "groupId".
     * Four cases fall back to stored or default scenes: a non-200 status, a null body, a result
     * other than "000", and a network failure.
     */
    private void getSceneList() {
        Map<String, String> parms = new HashMap<>();

        parms.put("userId", SPUtils.getUserId(mCtx));
        parms.put("token", SPUtils.getToken(mCtx));
        parms.put("groupId", SPUtils.getCompanyId(mCtx));

        NetManager.getInstance(mCtx).getSceneList(parms, new ReqCallBack<RequestReocrdSceneResult>() {
            @Override
            public void onReqSuccess(Response<RequestReocrdSceneResult> result) {
                if (result.code() == 200 && result.body() != null) {
                    if ("000".equals(result.body().getResult())) {
                        if (result.body().getObj() != null) {

                            sceneArrayList = result.body().getObj();
                            // The stored scenes are replaced as a whole only after a "000" result
                            // with a non-null list. If obj is null, the screen falls back to the
                            // stored scenes or the defaults.
                            ObjectBoxManager.getInstance().removeAllData(RecordSceneBean.class);
                            // Done after removeAllData, so the store holds exactly the server
                            // list. An empty list clears the store and leaves count at zero for
                            // later openings.
                            ObjectBoxManager.getInstance().addDatas(sceneArrayList,
                                    RecordSceneBean.class);
                            listAdapter = new ListAdapter(mCtx, sceneArrayList);
                            listView.setAdapter(listAdapter);
                        } else {
                            showStoredScenes();
                        }
                    } else {
                        showStoredScenes();
                    }
                } else {
                    showStoredScenes();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                showStoredScenes();
            }
        });
    }

    /**
     * Splits the formatted current time on "_" into a date part and a time part. The date part
     * becomes the create time and the time part the create mark. The save string is
     * userId_code_timePart, so user "u1", code "AB12" and time part "093000" give
     * "u1_AB12_093000".
     */
    private void setRecordPathName(RecordSceneBean entrity) {
        String time = DateUtils.StrToDate4(System.currentTimeMillis());
        // Indexing times[1] below needs the formatted time to contain an underscore, as the
        // yyyyMMdd_HHmmss pattern in the log line shows.
        String[] times = time.split("_");
        Logger.d(TAG, "SceneRecordActivity yyyyMMdd_HHmmss: " + time);
        String markTime = times[1];
        String mark = entrity.getCode();
        // The chosen bean itself becomes the global current scene. The adapter compares row full
        // names against it to mark the row that is recording.
        GlobalVariable.recordSceneBean = entrity;
        GlobalVariable.recordSceneBean.setCreateMark(markTime);
        GlobalVariable.recordSceneBean.setCreateTime(times[0]);
        CommonUtils.setFileSaveString(mCtx, SPUtils.getUserId(mCtx) + "_" + mark + "_" + markTime);
    }

    /**
     * Caches a row's views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        public TextView nameTv;
        public TextView nickNameTv;
        public RelativeLayout rlayout;

    }

    /**
     * Draws each scene row and sends row clicks to the branch that matches the current mode flag.
     */
    class ListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context mContext;
        private List<RecordSceneBean> mEntries = new ArrayList<RecordSceneBean>();

        /**
         * Leaves mEntries as an empty list, so an adapter built this way shows no rows.
         */
        public ListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        public ListAdapter(Context context, List<RecordSceneBean> entries) {
            mContext = context;
            mEntries = entries;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mEntries.size();
        }

        @Override
        public Object getItem(int position) {
            return mEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, not scene ids.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.scene_record_list_item, parent, false);
                viewHolder.nameTv = (TextView) convertView.findViewById(R.id.scene_all_name);
                viewHolder.nickNameTv = (TextView) convertView.findViewById(R.id.scene_pinyin_name);
                viewHolder.rlayout = (RelativeLayout) convertView.findViewById(R.id.scene_re);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final String name = mEntries.get(position).getFullName();
            final String nickName = mEntries.get(position).getShortName();
            // Despite its name, this holds the scene code, which appears in brackets after the
            // short name.
            final String pingyinName = mEntries.get(position).getCode();
            viewHolder.nameTv.setText(name);

            // A row is disabled and greyed, with a "recording" note, when its full name equals the
            // current scene's and either recording flag is set. All custom scenes share one full
            // name, so any current custom scene marks every row with that full name.
            if (GlobalVariable.recordSceneBean != null &&
                    GlobalVariable.recordSceneBean.getFullName().equals(name)
                    && (GlobalVariable.ONLY_RECORD || GlobalVariable.SEND_AND_RECORD)) {
                viewHolder.rlayout.setEnabled(false);
                viewHolder.nameTv.setTextColor(getResources().getColor(R.color.color_a9));
                viewHolder.nickNameTv.setText("(" + nickName + "  正在录像中)");
            } else {
                viewHolder.rlayout.setEnabled(true);
                viewHolder.nameTv.setTextColor(getResources().getColor(R.color
                        .contact_color_text_big));
                viewHolder.nickNameTv.setText("(" + nickName + " " + pingyinName + ")");
            }

            // The listener is set again on each getView call, so a recycled row always acts on its
            // current position.
            viewHolder.rlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While only recording, the user must confirm first. The current monitor is
                    // then closed, and after 1000 ms the new scene is set and record-only
                    // monitoring is started again.
                    if (GlobalVariable.ONLY_RECORD) {
                        DialogUtil.showAlertDlg(mContext, "当前正在录像，是否结束录像开启" +
                                "新的录像？", new DialogUtil.OnDialogCallBackListener() {
                            @Override
                            public void onCallBack(DialogInterface dialog, int which) {
                                MProgressDialog.showProgress(mContext, "正在执行，请稍等");
                                // The close is issued before the delay, and the 1000 ms gap comes
                                // before the restart in this branch and in the two branches below.
                                CheckTypeUtil.closeMonitorOp(mContext);
                                UIThreadDispatcher.dispatchDelayed(new Runnable() {
                                                                       @Override
                                                                       public void run() {
                                                                           if (MProgressDialog.isShowing()) {
                                                                               MProgressDialog.dismissProgress();
                                                                           }
                                                                           // The position is read from mEntries when the
                                                                           // delayed task runs, 1000 ms after the click, not
                                                                           // when the row was clicked.
                                                                           setRecordPathName(mEntries.get(position));
                                                                           CheckTypeUtil.startMonitorOp(mContext, CheckTypeUtil.TYPE_ONLY_RECORD);
                                                                           finish();
                                                                       }
                                                                   }
                                        , 1000);
                                // The dialog is closed at once while the delayed restart is still
                                // pending. The progress dialog stays up until the task dismisses
                                // it.
                                dialog.dismiss();
                            }

                            @Override
                            public void onCallBackCancel(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                    } else if (GlobalVariable.SEND_AND_RECORD) {
                        DialogUtil.showAlertDlg(mContext, "当前正在录像，是否结束录像开启" +
                                "新的录像？", new DialogUtil.OnDialogCallBackListener() {
                            @Override
                            public void onCallBack(DialogInterface dialog, int which) {
                                MProgressDialog.showProgress(mContext, "正在执行，请稍等");
                                RtmpUtils.closeMonitorOp3(mContext);
                                UIThreadDispatcher.dispatchDelayed(new Runnable() {
                                                                       @Override
                                                                       public void run() {
                                                                           if (MProgressDialog.isShowing()) {
                                                                               MProgressDialog.dismissProgress();
                                                                           }
                                                                           TakePicUtil.getInstance(mContext).removeMonitorNotification();
                                                                           setRecordPathName(mEntries.get(position));
                                                                           RtmpUtils.switchDynamicLocalRecord();
                                                                           finish();
                                                                       }
                                                                   }
                                        , 1000);
                                dialog.dismiss();
                            }

                            @Override
                            public void onCallBackCancel(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    } else if (GlobalVariable.ONLY_MONITOR) {
                        setRecordPathName(mEntries.get(position));
                        RtmpUtils.switchDynamicLocalRecord();
                        finish();
                    } else {
                        MProgressDialog.showProgress(mContext, "正在执行，请稍等");
                        CheckTypeUtil.closeMonitorOp(mContext);
                        UIThreadDispatcher.dispatchDelayed(new Runnable() {
                                                               @Override
                                                               public void run() {
                                                                   if (MProgressDialog.isShowing()) {
                                                                       MProgressDialog.dismissProgress();
                                                                   }
                                                                   setRecordPathName(mEntries.get(position));
                                                                   CheckTypeUtil.startMonitorOp(mContext, CheckTypeUtil.TYPE_ONLY_RECORD);
                                                                   finish();
                                                               }
                                                           }
                                , 1000);
                    }

                }
            });

            return convertView;
        }
    }


    /**
     * Character.isDigit and isLetter also accept non-ASCII characters, but the ASCII-only regex
     * still has to match, so "名1" fails. An empty string fails both the flags and the regex. A
     * null argument throws at str.length().
     */
    public static boolean isLetterDigit(String str) {
        boolean isDigit = false;//定义一个boolean值，用来表示是否包含数字
        boolean isLetter = false;//定义一个boolean值，用来表示是否包含字母
        for (int i = 0; i < str.length(); i++) {   //循环遍历字符串
            if (Character.isDigit(str.charAt(i))) {     //用char包装类中的判断数字的方法判断每一个字符
                isDigit = true;
            }
            if (Character.isLetter(str.charAt(i))) {   //用char包装类中的判断字母的方法判断每一个字符
                isLetter = true;
            }
        }
        String regex = "^[a-zA-Z0-9]+$";
        // All three conditions must hold. For example, "1234" matches the regex but has no letter,
        // so it returns false.
        boolean isRight = isDigit && isLetter && str.matches(regex);
        return isRight;
    }
}
