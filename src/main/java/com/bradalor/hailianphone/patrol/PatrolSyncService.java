/*
 * Runs a foreground service that uploads locally stored patrol reports to the server, one at a
 * time, on its own HandlerThread. Each start intent with one of the two report actions becomes an
 * EVENT_PROCESS_NEXT message carrying the start ID and a type: 0 for a normal report and 1 for a
 * retry. The handler thread then runs processNext. processNext keeps taking the next uncompleted
 * report brief from PatrolHandle, posting it through NetManager and marking it completed, until
 * the queue is empty, the same record comes back twice, or a post fails. The outcome goes to
 * PatrolSyncRetryMgr, and the service then stops itself for that start ID.
 */
package com.bradalor.hailianphone.patrol;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import androidx.annotation.Nullable;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.util.SPUtils;

import hiretrofit2.Response;

import hisense.phone.net.RequestResult;

import java.util.HashMap;
import java.util.Map;

public class PatrolSyncService extends Service {
    private final static String TAG = "PatrolSyncService";
    /**
     * Looper of the worker HandlerThread. onDestroy quits it so the thread ends with the service.
     */
    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;

    private PatrolSyncRetryMgr mRetryMgr;

    /**
     * True while processNext's upload loop is running and reset to false when the loop ends. A
     * call that finds it true returns at once.
     */
    private boolean mProcessing; //确保只能处理一个标签塔

    // Handler that receives messages from the thread
    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only EVENT_PROCESS_NEXT is handled. arg1 holds the start ID to stop with, and arg2
            // holds the report type from onStartCommand.
            if (msg.what==EVENT_PROCESS_NEXT){
                processNext(msg.arg1, msg.arg2);
            }
        }
    }

    private static final int EVENT_PROCESS_NEXT = 100;

    public static final String ACTION_TASK_REPORT = "com.bradalor.hailianphone.patrol.action.TASK_REPORT";
    public static final String ACTION_TASK_REPORT_RETRY = "com.bradalor.hailianphone.patrol.action.TASK_REPORT_RETRY";


    @Override
    public void onCreate() {
        super.onCreate();

        // Runs first, so startForeground happens while the service is being created and before any
        // upload is queued.
        setForeground();

        // Start up the thread running the service.  Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);

        mRetryMgr = new PatrolSyncRetryMgr(this);

        mProcessing = false;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            Log.d(TAG, "onStartCommand: "+action+ ","+startId);
            // Both actions queue the same message and differ only in arg2. processNext passes that
            // value on to PatrolSyncRetryMgr.setRetry as the type.
            if (action.equals(ACTION_TASK_REPORT)){
                // For each start request, send a message to start a job and deliver the
                // start ID so we know which request we're stopping when we finish the job
                Message msg = mServiceHandler.obtainMessage(EVENT_PROCESS_NEXT);
                msg.arg1 = startId;
                msg.arg2 = 0; //type
                mServiceHandler.sendMessage(msg);
            }
            if (action.equals(ACTION_TASK_REPORT_RETRY)){
                // For each start request, send a message to start a job and deliver the
                // start ID so we know which request we're stopping when we finish the job
                Message msg = mServiceHandler.obtainMessage(EVENT_PROCESS_NEXT);
                msg.arg1 = startId;
                msg.arg2 = 1; //type
                mServiceHandler.sendMessage(msg);
            }

        }

        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mProcessing = false;
        // Stops the worker thread's message loop. Messages still queued are not processed.
        mServiceLooper.quit();
    }


    /**
     * Builds the ongoing notification that startForeground needs. Tapping it opens
     * PatrolMainActivity.
     */
    public void setForeground(){
        Intent notificationIntent = new Intent(this, PatrolMainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle("巡检巡逻")
                .setContentText("数据同步中...")
                .setTicker("海联")
                .setSmallIcon(R.drawable.logo)
                .setPriority(Notification.PRIORITY_LOW)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent);

        // From Android O a notification must name an existing channel. The channel, keyed by the
        // package name, is created before build().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = getPackageName();
            String CHANNEL_NAME = "通知";
            builder.setChannelId(CHANNEL_ID);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The process ID is used as the notification ID. startForeground requires a non-zero ID.
        startForeground(Process.myPid(), notification);

    }

    /**
     * Runs only on the handler thread. The while loop drains the report queue and ends in one of
     * three ways: the queue is empty, the same record is returned again, or a post fails. Only a
     * failure leaves success false.
     */
    private void processNext(int startId, int type){
        if (mProcessing==true){
            Log.d(TAG, "processNext do nothing, processing");
            return;
        }

        // -1 means no report has been handled yet in this call, so the first brief is never taken
        // for a repeat.
        long oldidx = -1;
        boolean success = true;
        int  taskno;
        String siteid;

        while (true){
            PatrolHandle.ReportBrief brief = PatrolHandle.get().getNextUncompletedReportBrief();
            // A repeated database index means the previous report was not recorded as completed.
            // Stopping here prevents reposting it without end. Example: the loop posts dbindex 7,
            // and if the next call returns 7 again, the loop breaks.
            if (brief == null || brief.dbindex == oldidx){//上次处理完，还没记录，进死循环了
                break;
            } else {
                Log.d(TAG, "processNext "
                        +brief.userId + ","+brief.patrolNo+":"+brief.siteId);
                oldidx = brief.dbindex;
                taskno = brief.patrolNo;
                siteid = brief.siteId;

            }

            // Set inside the loop, after a brief is found. A call that finds the queue empty never
            // sets the flag.
            mProcessing = true;
            try {
                // Every value is sent as a string, so the numeric fields are turned into text by
                // concatenating them with an empty string.
                Map<String, String> params = new HashMap<>();
                params.put("groupId", brief.groupId);
                params.put("token", SPUtils.getToken(this));
                params.put("userId", brief.userId);
                params.put("patrolNo", ""+brief.patrolNo);
                params.put("patrolType", ""+brief.patrolType);
                params.put("siteId", brief.siteId);
                params.put("deviceType", brief.deviceType);
                params.put("companyId", brief.companyId);
                params.put("recordAddr", brief.recordAddr);
                params.put("longitude", brief.longitude);
                params.put("latitude", brief.latitude);
                params.put("remarks", brief.remarks);
                params.put("checkTime", ""+brief.checkTime);
                // The call returns a Response right away, so the loop waits for each report's
                // result before fetching the next.
                Response<RequestResult> resp = NetManager.getInstance(this).postPatrolReport(params);
                if (resp != null && resp.body() != null) {
                    String result = resp.body().getResult();
                    Log.d(TAG, "postPatrolReport result error: "+result);

                    // "000" and the listed negative codes all count as done. The report is marked
                    // completed and the loop moves on. Any other code stops the loop and leaves
                    // that report uncompleted for a later run.
                    if ("000".equals(result)
                            ||"-103".equals(result)
                            ||"-102".equals(result)
                            ||"-101".equals(result)
                            ||"-109".equals(result)
                            ||"-111".equals(result)
                            ||"-112".equals(result)
                            )
                        {
                        //这几种错误也标记为completed，继续往下走，不然一遇到错误就死点上了
                        PatrolHandle.get().markReportCompleted(taskno,siteid);
                        success = true;
                        Log.d(TAG, "postPatrolReport mark report completed: "+siteid);
                    } else {
                        success = false;
                        break;
                    }
                } else {
                    // A missing response or body is treated the same as a rejected result: the
                    // loop stops and success is false.
                    Log.d(TAG, "postPatrolReport req fail");
                    success = false;
                    break;
                }
            } catch (Exception e){
                Log.d(TAG, "postPatrolReport exception: "+e);
                e.printStackTrace();
                success = false;
                break;
            }
        }

        // success stays true when the loop ends because the queue is empty or a record repeated.
        // An empty queue therefore gives setRetry(type, false), and a failed post gives
        // setRetry(type, true).
        mRetryMgr.setRetry(type,!success);
        mProcessing = false;
        // stopSelf(startId) stops the service only if no later start request has arrived, so
        // queued requests still get handled.
        stopSelf(startId);
    }

}
