/*
 * Shows, for the message number passed in the intent, which recipients have and have not confirmed
 * it. onCreate reads the number and calls initView, which wires the back button and list and then
 * calls initData. initData starts a worker thread that posts the request and hands the response
 * string to the main-thread handler. The handler calls drawMsgReceiverData, which parses the JSON
 * into one flat list of rows and binds a new MsgDetailReceiverAdapter. The inner AsyncTask builds
 * the same request with fewer parameters and also ends in drawMsgReceiverData.
 */
package com.bradalor.hailianphone.business.message;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.sqlitedb.SqliteDBOpt;
import com.bradalor.hailianphone.util.HttpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.StatusBarUtils;
import com.bradalor.hailianphone.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 *   通知详情接受情况
 */
public class MsgDetailReceiverActivity extends Activity {
    /**
     * Only used as the log tag.
     */
    private final String TAG = "MsgDetailReceiverActivity";
    /**
     * Value of the response "result" field that means success; any other value is shown in a
     * toast.
     */
    private final String RESULT_OK = "000";

    private Context mContext;
    private MsgDetailReceiverAdapter mAdapter;
    private ListView mMsgReceiverListView;
    /**
     * Appended to by drawMsgReceiverData without being cleared, so each call adds a full new set
     * of rows to the same list.
     */
    private List<MsgDetailReceiverItemEntry> msgReceiverEntries;
    private String msgDetailNum;

    /**
     * Extra key; onCreate reads the same literal string.
     */
    public static final String MSG_DETAIL_MSGNO = "msg_detail_receiver_msgNo";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG,"onCreate ++ ");
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(MsgDetailReceiverActivity.this, R.color.actionbar_background_color);
        Utils.setRequestedOrientation(MsgDetailReceiverActivity.this);
        mContext = this;
        setContentView(R.layout.msg_detail_receiver_list);
        // getExtras() must be non-null here, so the launching intent has to carry an extras bundle
        // or onCreate throws.
        msgDetailNum = getIntent().getExtras().getString("msg_detail_receiver_msgNo"); // messageNo
        msgReceiverEntries = new ArrayList<MsgDetailReceiverItemEntry>();
        initView();
    }

    protected void initView(){
        ImageView backIv = (ImageView)findViewById(R.id.back_menu);
        TextView titleTv = (TextView) findViewById(R.id.title_contact);
        titleTv.setText(getString(R.string.msg_detail_read_status));
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mMsgReceiverListView = (ListView)findViewById(R.id.msg_detail_receiver_list);
        initData();
    }

    protected void initData(){
        // With no network, no request is made and the list view never gets an adapter.
        if(Utils.isNetworkAvailable(mContext)){
            Thread t = new Thread(initDetailReceiverThread);
            t.start();
        }
    }

    /**
     * Row order is: unread tag, unread users, divider, read tag, read users. For example,
     * noConfirmNum "2" with two unread ids and confirmNum "1" with one confirmer gives six rows. A
     * missing key throws, is caught below and only logged; rows added before the throw stay in the
     * list, but no adapter is set.
     */
    protected void drawMsgReceiverData(String responseStr){
        Logger.d(TAG, TAG+" drawMsgReceiverData() ++ ");
        try {
            JSONObject object = new JSONObject(responseStr);
            String result = object.getString("result").trim();
            String msg = object.getString("msg").trim();
            if(RESULT_OK.equals(result)){
                JSONObject obj = object.getJSONObject("obj");
                //未读的数量
                String noReadNum = obj.getString("noConfirmNum");
                MsgDetailReceiverItemEntry notReadTag = new MsgDetailReceiverItemEntry();
                notReadTag.setItemName(getResources().getString(R.string.msg_detail_receiver_notread))
                        .setitemNum(noReadNum).setMsgType(MsgDetailReceiverItemEntry.MSG_TYPE_TAG);
                msgReceiverEntries.add(notReadTag);

                JSONArray noReadArr = obj.getJSONArray("messageNoConfirmView");
                ArrayList<MsgDetailReceiverItemEntry> msgNoreadEntries = new ArrayList<MsgDetailReceiverItemEntry>();
                for(int noIndex = 0 ; noIndex < noReadArr.length() ; noIndex ++){
                    MsgDetailReceiverItemEntry entry = new MsgDetailReceiverItemEntry();
                    String userId = noReadArr.getJSONObject(noIndex).getString("noConfirmUserId");
                    // The name comes from the local SQLite store, and the user id is kept in
                    // itemNum, which the adapter shows in parentheses.
                    String userName = SqliteDBOpt.getInstance(mContext).getUnameByUserId(userId);
                    entry.setItemName(userName).setitemNum(userId).setMsgType(MsgDetailReceiverItemEntry.MSG_TYPE_UNREAD);
                    msgNoreadEntries.add(entry);
                }
                msgReceiverEntries.addAll(msgNoreadEntries);
                //分隔线
                MsgDetailReceiverItemEntry diliver = new MsgDetailReceiverItemEntry();
                diliver.setMsgType(MsgDetailReceiverItemEntry.MSG_TYPE_DIVIDER);
                msgReceiverEntries.add(diliver);
                //已读的数量
                String readNum = obj.getString("confirmNum");
                MsgDetailReceiverItemEntry readTag = new MsgDetailReceiverItemEntry();
                readTag.setItemName(getResources().getString(R.string.msg_detail_receiver_read))
                        .setitemNum(readNum).setMsgType(MsgDetailReceiverItemEntry.MSG_TYPE_TAG);
                msgReceiverEntries.add(readTag);
                //已读人员列表
                JSONArray readArr = obj.getJSONArray("messageConfirmView");
                ArrayList<MsgDetailReceiverItemEntry> msgreadEntries = new ArrayList<MsgDetailReceiverItemEntry>();
                for(int index = 0 ; index < readArr.length() ; index ++){
                    MsgDetailReceiverItemEntry entry = new MsgDetailReceiverItemEntry();
                    JSONObject readObj = readArr.getJSONObject(index);
                    String userId = readObj.getString("confirmUserId");
                    String userName = SqliteDBOpt.getInstance(mContext).getUnameByUserId(userId);
                    // The raw confirmTime value is converted with Utils.stampToDate before
                    // display.
                    String readTime = Utils.stampToDate(readObj.getString("confirmTime"));
                    String readPosition = readObj.getString("confirmPosition");
                    entry.setItemName(userName).setitemNum(userId).setMsgReadTime(readTime).setMsgReadPosition(readPosition)
                            .setMsgType(MsgDetailReceiverItemEntry.MSG_TYPE_READ);
                    msgreadEntries.add(entry);
                }
                msgReceiverEntries.addAll(msgreadEntries);
            }else{
                // The server text is shown with its code, as "msg(result)". Execution then
                // continues and binds the list as it stands, which is empty on a first call.
                Toast.makeText(mContext, msg + "(" + result + ")", Toast.LENGTH_SHORT).show();
            }
            Logger.d(TAG, TAG + " msgReceiverEntries length is " + msgReceiverEntries.size());
            // A new adapter is created on every call rather than notifying an existing one.
            mAdapter = new MsgDetailReceiverAdapter(mContext,msgReceiverEntries);
            mMsgReceiverListView.setAdapter(mAdapter);
        }catch (Exception E){
            Logger.d(TAG, E.toString());
        }
    }

    /*
     *  初始化接受者列表数据 - 异步方式
     */
    Handler handler = new Handler() {
        // Created in a field initializer during construction on the main thread, so handleMessage
        // runs there and may touch views. A "-1" or empty response is dropped silently.
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (!"-1".equals(result) && !Utils.isEmpty(result)) {
                drawMsgReceiverData(result);
            }
        }
    };

    Runnable initDetailReceiverThread = new Runnable() {
        @Override
        public void run() {
            String responseStr = "";
            // The message is obtained before the request so the finally block can always send it.
            // responseStr stays "" when msgDetailNum is empty or the post throws, and the handler
            // ignores it.
            Message msg = handler.obtainMessage();
            try {
                if (!Utils.isEmpty(msgDetailNum)) {
                    List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
                    paramsList.add(new BasicNameValuePair("messageNo", msgDetailNum));
                    // groupId, token and userId come from SPUtils preferences; the AsyncTask
                    // variant below omits them.
                    paramsList.add(new BasicNameValuePair("groupId", SPUtils.getCompanyId(mContext)));
                    paramsList.add(new BasicNameValuePair("token", SPUtils.getToken(mContext)));
                    paramsList.add(new BasicNameValuePair("userId", SPUtils.getUserId(mContext)));
                    String serverURL;
                    // The scheme follows the HTTPS setting, and the host and port come from stored
                    // preferences; both branches use the same path.
                    if (SPSettingUtils.getUseHttps(mContext)) {
                        serverURL = "https://" + SPUtils.getServerIp(mContext) + ":" + SPUtils.getServerPort(mContext) + "/msg/leader/confirm";
                    } else {
                        serverURL = "http://" + SPUtils.getServerIp(mContext) + ":" + SPUtils.getServerPort(mContext) + "/msg/leader/confirm";
                    }
                    responseStr = HttpUtils.doPost(serverURL, paramsList);
                    Logger.d(TAG, TAG + " [initDetailReceiverThread] responseStr = " + responseStr);
                }
            } catch (Exception e) {
                Logger.d(TAG, e.toString());
            }finally{
                msg.obj = responseStr;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * It sends only messageNo. doInBackground has no try/catch, and onPostExecute applies the same
     * "-1"/empty filter on the main thread.
     */
    public class initDetailReceiverTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            Logger.d(TAG,"[InitMsgDataTask] doInBackground +++");
            String responseStr = "";
            if(!Utils.isEmpty(msgDetailNum)){
                List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
                paramsList.add(new BasicNameValuePair("messageNo", msgDetailNum));
                String serverURL;
                if (SPSettingUtils.getUseHttps(mContext)){
                    serverURL = "https://" + SPUtils.getServerIp(mContext) + ":" + SPUtils.getServerPort(mContext) + "/msg/leader/confirm";
                }else{
                    serverURL = "http://" + SPUtils.getServerIp(mContext) + ":" + SPUtils.getServerPort(mContext) + "/msg/leader/confirm";
                }
                responseStr = HttpUtils.doPost(serverURL, paramsList);
                Logger.d(TAG,"[InitMsgDataTask] responseStr = " + responseStr);
            }
            return responseStr;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(!"-1".equals(result) && !Utils.isEmpty(result)){
                drawMsgReceiverData(result);
            }
        }
    }
}
