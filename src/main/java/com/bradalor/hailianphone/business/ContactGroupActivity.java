/*
 * Shows the members of one group. On creation it fetches the group's member list and its online
 * and total counts from the server, fills a list view, and copies the group's sub-companies and
 * members into a local SQLite database on a background task. While the screen is resumed, a
 * repeating alarm sends the "voip.contact.request.online" broadcast, and the activity's own
 * receiver answers it by fetching both again. The same receiver applies each per-user
 * online/offline broadcast to the database, the in-memory group and the visible row. The static
 * instance field points at the live activity between onCreate and onDestroy.
 */
package com.bradalor.hailianphone.business;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.net.BusiCGroupBean;
import com.bradalor.hailianphone.net.BusiGroupBean;
import com.bradalor.hailianphone.net.BusiMemberBean;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestCntSummaryResult;
import com.bradalor.hailianphone.net.RequestGetAllUsersResult;
import com.bradalor.hailianphone.net.SummaryBean;
import com.bradalor.hailianphone.sqlitedb.SqliteDBHelper;
import com.bradalor.hailianphone.sqlitedb.SqliteDBOpt;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hailianphone.voip.VoipContactsAdapter;
import com.bradalor.hmcttheme5.HmctToolbar;
import com.bradalor.hmcttheme5.VisionUtils;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ContactGroupActivity extends AppCompatActivity{
    private static final String TAG = ContactGroupActivity.class.getSimpleName();
    private final String USER_ATATUS_OFF2 = "0";
    private final String USER_ATATUS_OFF = "9";
    private TextView toolBarTitle,groupTitle;
    private ListView contactsList;
    private ImageView leftIcon;
    private VoipContactsAdapter voipContactsAdapter;
    private String groupId;
    private String groupName;
    private Context mContext;
    private BusiGroupBean busiGroupBean;
    private HmctToolbar mHmctToolBar;
    private SqliteDBHelper sqliteHelper;
    /**
     * Package-private and reassigned on the background thread each time InitContactDataTask runs,
     * so it holds the connection of the latest run.
     */
    SQLiteDatabase sqldb;
    SqliteDBOpt contactOpt;
    private AlarmManager am;
    public static final String NUMBER = "number";
    public static final String NAME = "name";
    public static final String MEMBER_STATU = "memberStatu";
    /**
     * Static and overwritten on each onCreate, so it refers to the most recently created screen
     * and is null after that screen's onDestroy.
     */
    public static ContactGroupActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        Logger.d(TAG, "onCreate ++ ");
        VisionUtils.initVisionTheme(this,0);
        super.onCreate(savedInstanceState);
        Utils.setRequestedOrientation(this);
        mContext = this;
        instance = this;
        setContentView(R.layout.contact_activity_group);
        // Without extras, groupName and groupId stay null; the title is then blank and the null
        // groupId is still sent with both requests.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            groupName = bundle.getString("groupName");
            groupId = bundle.getString("groupId");
        }
        initActionBar();
        Logger.d(TAG, "onCreate ++ "+groupName + " " + groupId);
        sqliteHelper = new SqliteDBHelper(mContext,
                "dispath.db", 1);
        contactsList = (ListView)findViewById(R.id.group_listview);
        leftIcon = (ImageView)findViewById(R.id.contact_group_left_icon);
        leftIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });
        groupTitle = (TextView)findViewById(R.id.contact_group_title);
        groupTitle.setText(groupName);
        // One receiver handles two actions: status pushes for single users and the alarm broadcast
        // that asks for a full reload.
        IntentFilter statusIntentFilter = new IntentFilter("com.bradalor.dispatchleader.ACTION_USER_LINE_STATUS");
        statusIntentFilter.addAction("voip.contact.request.online");
        registerReceiver(statusLineReceiver,statusIntentFilter);
        // These run once here, and onResume arms an alarm that fires 3 s later and runs them
        // again, so a fresh screen requests twice in quick succession.
        getAllUsers();
        getCntSummary();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, "ContactGroupActivity onResume");
        // Re-armed on every resume. The PendingIntent matches the earlier one (same action,
        // request code 0), so AlarmManager replaces the old alarm instead of adding a second one.
        startRequestData();
    }

    @Override
    public void onPause() {
        Logger.i(TAG, "ContactGroupActivity onPause()");
        super.onPause();
        // Stops the periodic reload while the screen is not in front. The receiver stays
        // registered until onDestroy, so status pushes are still applied.
        cancelAlertManager();
    }

    @Override
    protected void onDestroy(){
        Logger.d(TAG, "onDestroy() ++ ");
        // Pairs with registerReceiver in onCreate and closes the helper created there. Nothing
        // here touches the alarm, which onPause already cancelled.
        unregisterReceiver(statusLineReceiver);
        sqliteHelper.close();
        instance = null;
        super.onDestroy();
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mHmctToolBar = new HmctToolbar(this,toolbar);
        mHmctToolBar.setNormalModeWithBack(this,getDrawable(R.drawable.actionbar_background_vision),groupName);
        toolBarTitle = mHmctToolBar.getCustomTitle();
    }

    /**
     * Scans the children for the first member whose id equals userId, stores the new status on
     * that member and returns its position, or -1 when there is no group, no children or no match.
     * With children [A, B, C] and userId B, B's status is set and 1 is returned. Because
     * getAllUsers removed the signed-in user from this same list, the position lines up with the
     * adapter row.
     */
    private int checkUserById(String userId, String status){
        int userIndex = -1;
        if (busiGroupBean == null || busiGroupBean.getChildren() == null || busiGroupBean.getChildren().isEmpty()){
            return userIndex;
        }
        for (int i = 0; i < busiGroupBean.getChildren().size(); i++){
            if (busiGroupBean.getChildren().get(i).getId().equals(userId)){
                busiGroupBean.getChildren().get(i).setUserStatusValue(status);
                userIndex = i;
                break;
            }
        }
        return userIndex;
    }

    BroadcastReceiver statusLineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.bradalor.dispatchleader.ACTION_USER_LINE_STATUS")) {
                String userId = intent.getStringExtra("memberID");
                String status = intent.getStringExtra("status");
                ContentValues updatedValues = new ContentValues();
                updatedValues.put("userId", userId);
                updatedValues.put("status", status);
                // The database is updated first. A positive return means a stored row was changed,
                // and only then are the in-memory bean and the single list row patched.
                int updateStatusCount = SqliteDBOpt.getInstance(mContext).updateUserOnOffline(updatedValues);
                if (updateStatusCount > 0) {
                    int userIndex = checkUserById(userId, status);
                    if (userIndex > -1 && voipContactsAdapter != null) {
                        voipContactsAdapter.setBusiGroupBean(busiGroupBean);
                        voipContactsAdapter.updataView(userIndex,contactsList,status);
                    }
                } else {
                    // No stored row matched, so the user is not in the loaded list. For an
                    // "online" status ("1") a toast asks the person to refresh the department's
                    // members instead of adding the row.
                    if ("1".equals(status)) {
                        Toast.makeText(mContext, "有人员上线，请刷新部门成员", Toast.LENGTH_SHORT).show();
                    }
                }
            }else if ("voip.contact.request.online".equals(intent.getAction())) {
                Logger.i(TAG, "ContactGroupActivity statusLineReceiver request data");
                // Alarm-driven reload: this rebuilds the whole adapter and recounts the title.
                getAllUsers();
                getCntSummary();
            }
        }
    };

    private void getAllUsers() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        // The screen's groupId goes under the key "companyId", and the stored company id goes
        // under "groupId".
        params.put("companyId", groupId);
        params.put("groupId", SPUtils.getCompanyId(mContext));
        NetManager.getInstance(mContext).getAllUsers(params, new ReqCallBack<RequestGetAllUsersResult>() {
            @Override
            public void onReqSuccess(Response<RequestGetAllUsersResult> response) {
                if (response.code() == 200 && response.body() != null) {
                    Logger.d(TAG, "getAllUsers result:" + response.body().getResult());
                    // "000" is the only result treated as success. Any other result, or a missing
                    // group, is ignored without a message, and the current list stays.
                    if ("000".equals(response.body().getResult()) && response.body().getGroup() != null) {
                        busiGroupBean = response.body().getGroup();
                        // The server's name replaces the one from the intent, so titles set later
                        // by getCntSummary use it.
                        groupName = busiGroupBean.getName();
                        // Removes only the first member whose id equals the signed-in user, so the
                        // list never shows yourself. The loop condition also guards against a null
                        // children list.
                        for (int i = 0; busiGroupBean.getChildren() != null && i < busiGroupBean.getChildren().size(); i++){
                            if (busiGroupBean.getChildren().get(i).getId().equals(SPUtils.getUserId(mContext))){
                                busiGroupBean.getChildren().remove(i);
                                break;
                            }
                        }
                        // A new adapter on every successful reload resets the list view. The
                        // background task then gets the same bean object the adapter shows.
                        voipContactsAdapter = new VoipContactsAdapter(mContext,busiGroupBean,false);
                        contactsList.setAdapter(voipContactsAdapter);
                        new InitContactDataTask(busiGroupBean).execute();
                    }
                } else {
                    // A non-200 response or an empty body shows the HTTP message and code.
                    Toast.makeText(mContext, response.message() + "(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String s) {
                Toast.makeText(mContext, s, Toast.LENGTH_LONG).show();
            }
        });
    }



    /**
     * Copies one group's sub-companies and members into the "company" and "user" tables. It also
     * publishes each member's call number and status into the shared online map held by
     * PhoneActivity.
     */
    public class InitContactDataTask extends AsyncTask<String, Void, String> {
        private BusiGroupBean busiGroupBean;

        public InitContactDataTask(BusiGroupBean busiGroupBean){
            this.busiGroupBean = busiGroupBean;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // All inserts share one transaction. It is committed only if the try block reaches
            // setTransactionSuccessful; otherwise endTransaction in finally rolls every insert
            // back.
            sqldb = sqliteHelper.getWritableDatabase();
            sqldb.beginTransaction();
            try {
                // Starts as an empty map. When PhoneActivity exists, its map is used instead and
                // is written back after the loop, so entries are added to what it already holds.
                ConcurrentMap<String, String> eslOnlineMap = new ConcurrentHashMap<>();
                if(PhoneActivity.isInstanciated()) {
                    eslOnlineMap = PhoneActivity.instance().getEslOnlineMap();
                    Logger.d(TAG, "ContactGroupActivity getEslOnlineMap size:" + eslOnlineMap.size());
                }
                if (busiGroupBean.getcGroup() != null && !busiGroupBean.getcGroup().isEmpty()){
                    for (int i = 0; i < busiGroupBean.getcGroup().size(); i++){
                        BusiCGroupBean busiCGroupBean = busiGroupBean.getcGroup().get(i);
                        ContentValues companyCv = new ContentValues();
                        companyCv.put("id", busiCGroupBean.getId());
                        companyCv.put("name", busiCGroupBean.getName());
                        companyCv.put("uper_id", busiCGroupBean.getUperId());
                        // SQLiteDatabase.insert returns -1 when a row is rejected. The loop only
                        // logs this and goes on with the next sub-company.
                        long companyRes = sqldb.insert("company", null, companyCv);
                        if (-1 == companyRes) {
                            Logger.d(TAG, "CompanyDB insert fail");
                        }
                    }

                }
                if (busiGroupBean.getChildren() != null && !busiGroupBean.getChildren().isEmpty()){
                    for (int i = 0; i < busiGroupBean.getChildren().size(); i++){
                        BusiMemberBean busiMemberBean = busiGroupBean.getChildren().get(i);
                        ContentValues userCv = new ContentValues();
                        String cStatus = busiMemberBean.getUserStatusValue();
                        // status "9" is stored as offline ("0")
                        if (USER_ATATUS_OFF.equals(cStatus)){
                            cStatus = USER_ATATUS_OFF2;
                        }
                        // Keyed by member id with value "callNo:status". For example, member "u7"
                        // with call number "8001" and server status "9" is stored as "8001:0".
                        eslOnlineMap.put(busiMemberBean.getId(), busiMemberBean.getCallNo()+":"+cStatus);
                        userCv.put("loc_report_time", busiMemberBean.getReportTime());
                        userCv.put("loc_address", busiMemberBean.getAddress());
                        userCv.put("longitude", busiMemberBean.getLongitude());
                        userCv.put("latitude", busiMemberBean.getLatitude());
                        userCv.put("_id", busiMemberBean.getId());
                        Logger.d(TAG, "user insert " + busiMemberBean.getId() + ", cStatus:" + cStatus);
                        userCv.put("name", busiMemberBean.getName());
                        userCv.put("call_no", busiMemberBean.getCallNo());
                        userCv.put("role_no", busiMemberBean.getRoleNo());
                        userCv.put("status", cStatus);
                        // The row's company number is the group's id, not a field of the member.
                        userCv.put("company_no", busiGroupBean.getId());
                        userCv.put("authno", busiMemberBean.getAuthNo());
                        userCv.put("auth_name", busiMemberBean.getAuthName());
                        // This inner catch keeps one failing member from aborting the loop, so the
                        // transaction can still commit the others.
                        try {
                            long userRes = sqldb.insert("user", null, userCv);
                            if (-1 == userRes) {
                                Logger.d(TAG, "user insert fail");
                            } else {
                                Logger.d(TAG, "user insert " + userRes);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                if(PhoneActivity.isInstanciated()) {
                    PhoneActivity.instance().setEslOnlineMap(eslOnlineMap);
                }
                sqldb.setTransactionSuccessful();
            } catch (Exception e) {
                // An exception that escapes the loops is logged, setTransactionSuccessful is
                // skipped, and the rollback in finally discards the whole batch.
                Logger.i(TAG, "VoipContactsFragment " + Log.getStackTraceString(e));
            } finally {
                sqldb.endTransaction();
            }
            // The returned string is not used; onPostExecute does nothing with it.
            return "result";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }

    private void getCntSummary() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("token", SPUtils.getToken(mContext));
        params.put("groupId", SPUtils.getCompanyId(mContext));
        // Sends the same key swap as getAllUsers: this screen's groupId goes under "companyId".
        params.put("companyId", groupId);
        NetManager.getInstance(mContext).getUserCntSummary(params, new ReqCallBack<RequestCntSummaryResult>() {
            @Override
            public void onReqSuccess(Response<RequestCntSummaryResult> response) {
                if (response.code() == 200 && response.body() != null) {
                    if ("000".equals(response.body().getResult())) {
                        Logger.i(TAG, "getSummary :" + response.body().getSummary());
                        if (response.body().getSummary() != null) {
                            SummaryBean summaryBean = response.body().getSummary();
                            // Both counts arrive as strings and are parsed with Integer.parseInt,
                            // so they must be decimal integers. Negative values are then shown as
                            // 0.
                            int onlineCount = Integer.parseInt(summaryBean.getOnlineCnt());
                            int allCount = Integer.parseInt(summaryBean.getTotalCnt());
                            Logger.i(TAG, "getUserCntSummary onlineCount:" + onlineCount + ", allCount:" + allCount);
                            if (onlineCount <= 0)
                                onlineCount = 0;
                            if (allCount <= 0)
                                allCount = 0;
                            // For online "3", total "10" and name "Ops", both titles read
                            // "Ops(3/10)". The name is the server's if getAllUsers answered first,
                            // otherwise the one from the intent.
                            groupTitle.setText(groupName+"("+onlineCount+"/"+allCount+")");
                            toolBarTitle.setText(groupName+"("+onlineCount+"/"+allCount+")");
                        }
                    } else {
                        // The body's msg and result code are shown when the result is not "000".
                        Toast.makeText(mContext, response.body().getMsg() + "(" + response.body().getResult() + ")", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, response.message() + "(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String s) {
                Toast.makeText(mContext, s, Toast.LENGTH_LONG).show();
            }
        });
    }

    // Schedules a repeating broadcast that triggers a refresh of the member list and counts
    public void startRequestData() {
        Logger.i(TAG, "VoipContactsFragment startRequestData");
        Intent intent = new Intent();
        intent.setAction("voip.contact.request.online");
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        if (am == null) {
            am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        }
        // Wakes the device on wall-clock time. It first fires 3000 ms from now, then every 2 * 60
        // * 1000 = 120000 ms, and statusLineReceiver catches each broadcast.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3000, 2 * 60 * 1000, pi);
    }

    public void cancelAlertManager() {
        Logger.i(TAG, "VoipContactsFragment cancelAlertManager");
        Intent intent = new Intent();
        intent.setAction("voip.contact.request.online");
        // Builds a PendingIntent equal to the one in startRequestData (same action, request code
        // 0) so cancel matches it. If am is still null, no alarm was ever set and nothing is done.
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        if (am != null) {
            am.cancel(pi);
        }
    }
}
