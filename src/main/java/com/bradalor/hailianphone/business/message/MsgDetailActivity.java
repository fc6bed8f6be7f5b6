/*
 * Shows one message's details and keeps its local copy in step with the server. onMsgLoaded fills
 * the title, time, degree, content and an image/video grid from a cursor row. When that row's
 * confirmCount is 0, it calls getCntSummary to confirm the message to the server with the stored
 * location. Separately, initView starts GetMsgDetailTask when the network is up. That task posts
 * to /msg/leader/getDetail, and drawDetailData writes the returned fields into the local database
 * and syncs attachments. The creator id and name fields end up with whatever the later of these
 * two paths wrote.
 */
package com.bradalor.hailianphone.business.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.business.AbstractMsgDetailActivity;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.sqlitedb.NotiTaskDB;
import com.bradalor.hailianphone.util.HttpUtils;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity allows user to view the details of a message.
 *
 */
public class MsgDetailActivity extends AbstractMsgDetailActivity implements View.OnClickListener {
    private LinearLayout msgDetailImgList;
    private TextView msgDetailTitle;
    private TextView msgDegree;
    private TextView msgDetailTime;
    private TextView msgDetailContent;
    private int msgReadNum;
    public static final int activityReceiveResultCode = 12;
    private String createUserId;
    private String createUserName;
    /**
     * The value that the server's trimmed result field must equal before drawDetailData stores
     * anything.
     */
    private final String RESULT_SUCCESS = "000";        
    /**
     * Cleared by GetMsgDetailTask before each parse and set by drawDetailData on a JSON error; the
     * task reads it to choose its result.
     */
    private boolean detailLoadFailed;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_list_item_detail);
        setToolbarTransparent(true);
        initToolbarBack(R.string.title_activity_noti_detail);
        setTransparentToolbarFullscreen();
        // 0xFFFFFFFF is opaque white, so the back icon and title stay visible on the transparent
        // full-screen toolbar.
        mHmctToolbar.getIconLeft().getDrawable().setTint(0xFFFFFFFF);
        mHmctToolbar.getCustomTitle().setTextColor(0xFFFFFFFF);
        
        initView();
	}
    
	@Override
	protected void initView() {
		super.initView();
		
        msgDetailTitle = (TextView) findViewById(R.id.msg_detail_content_title);
        msgDegree = (TextView) findViewById(R.id.msg_detail_degree);
        msgDetailTime = (TextView) findViewById(R.id.msg_detail_content_time);
        msgDetailContent = (TextView) findViewById(R.id.msg_detail_content);
        
        // Without a network no refresh starts, and only the locally loaded data is shown.
        if(Utils.isNetworkAvailable(mContext))
        	new GetMsgDetailTask().execute();
	}

	/**
	 * Reads the row the cursor currently points at and does not move the cursor.
	 */
	@Override
    protected void onMsgLoaded(Cursor msgCursor) {
        
        // get data from cursor
        msgReadNum = msgCursor.getInt(msgCursor.getColumnIndex("confirmCount"));
        createUserId = msgCursor.getString(msgCursor.getColumnIndex("createUserId"));
        createUserName = msgCursor.getString(msgCursor.getColumnIndex("createUserName"));
        msgDetailTitle.setText(msgCursor.getString(msgCursor.getColumnIndex("title")));
        SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.date_format_detail));
        // createTime is read as a long and formatted as epoch milliseconds with the
        // date_format_detail pattern.
        msgDetailTime.setText(dateFormat.format(msgCursor.getLong(msgCursor
                .getColumnIndex("createTime"))));
        msgDetailContent.setText(msgCursor.getString(msgCursor.getColumnIndex("detail")));
        msgDegree.setText(msgCursor.getString(msgCursor.getColumnIndex("emgdegree")));
        // getImageVideoList splits the urlS value into two strings, images at index 0 and videos
        // at index 1, and both feed the grid adapter.
        String[] arrayIV = getImageVideoList(msgCursor.getString(msgCursor.getColumnIndex("urlS")));
        imageList = arrayIV[0];
        videoList = arrayIV[1];

        imageAdapter = new ImageAdapter(mContext, imageList, videoList);
        gridView.setAdapter(imageAdapter);
        // The adapter also handles item taps, so it is installed both as the adapter and as the
        // item click listener.
        gridView.setOnItemClickListener(imageAdapter);
        
        // A confirmCount of 0 sends the confirmation request each time this row is loaded.
        if (msgReadNum == 0) {
            getCntSummary(this, msgNo);
        }
    }
    @Override
    public void onClick(View v) {

    }
    
	/**
	 * Runs on the GetMsgDetailTask worker thread, so it only writes to the database and to fields,
	 * never to views.
	 */
	protected void drawDetailData(String responseStr) {
        Log.d("AbstractMsgDetailActivity"," drawDetailData() ++ ");

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(responseStr);
            // Any missing required key throws JSONException, which marks the load failed. A result
            // other than "000" stores nothing but is not marked failed, so the task still returns
            // the response.
            String result = jsonObject.getString("result").trim();
            if (RESULT_SUCCESS.equals(result)) {
                JSONObject detailDataObj = jsonObject.getJSONObject("leaderMessageDetil");
                String title = detailDataObj.getString("title");
                String detail = detailDataObj.getString("detail");
                // Only emgdegree falls back to a resource string, noti_degree_def; createUser and
                // createUserName fall back to empty strings through optString.
                String emgDegree = detailDataObj.optString("emgdegree",
                        getString(R.string.noti_degree_def));
                String createTime = detailDataObj.getString("createTime");
                String urlS = detailDataObj.getString("urlS");

                createUserId = detailDataObj.optString("createUser");
                createUserName = detailDataObj.optString("createUserName");
                ContentValues msgContentValues = new ContentValues();
                msgContentValues.put("title", title);
                msgContentValues.put("detail", detail);
                msgContentValues.put("emgdegree", emgDegree);
                msgContentValues.put("createTime", createTime);
                msgContentValues.put("urlS", urlS);

                msgContentValues.put("createUserId", createUserId);
                msgContentValues.put("createUserName", createUserName);

                // The row is updated by msgId and msgType first, and only then are attachments
                // synced from urlS.
                NotiTaskDB.updateMsg(mContext, msgId, msgType, msgContentValues);

                syncMsgAtts(urlS);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            detailLoadFailed = true;
        }
    }
    
    /**
     * This async will sync the msg data with server.
     * 
     */

    public class GetMsgDetailTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            Log.d("AbstractMsgDetailActivity", "[InitMsgDataTask] doInBackground +++ msgNo" + msgNo);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("messageNo", msgNo));
            params.add(new BasicNameValuePair("userId", SPUtils.getUserId(mContext)));
            params.add(new BasicNameValuePair("groupId", SPUtils.getCompanyId(mContext)));
            params.add(new BasicNameValuePair("token", SPUtils.getToken(mContext)));

            String serverURL = (SPSettingUtils.getUseHttps(mContext) ? "https://" : "http://") + SPUtils.getServerIp(mContext) + ":"
                    + SPUtils.getServerPort(mContext) + "/msg/leader/getDetail";

            Log.d("AbstractMsgDetailActivity", "[InitMsgDataTask] serverURL = " + serverURL);
            String responseStr = HttpUtils.doPost(serverURL, params);

            Log.d("AbstractMsgDetailActivity", "MsgDetailActivity [InitMsgDataTask] responseStr = " + responseStr);

            // Reset before parsing so a failure from an earlier run does not carry over into this
            // one.
            detailLoadFailed = false;
            drawDetailData(responseStr);

            // "-1" signals a JSON failure to onPostExecute, which only logs the outcome.
            return detailLoadFailed ? "-1" : responseStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if ("-1".equals(result)) {
                Log.d("AbstractMsgDetailActivity", "MsgDetailActivity [InitMsgDataTask] onPostExecute fail");
            } else {
                Log.d("AbstractMsgDetailActivity", "MsgDetailActivity [InitMsgDataTask] onPostExecute sucee");
            }
        }
    }
        /**
     * This method confirms the message to the server, sending the current location.
     * 
     * @param context
     *            The Context to query from.
     */
    public static void getCntSummary(Context context, final String msgNo) {
        // Sends the user id, the token, the company id as groupId and the message number, plus the
        // last stored latitude, longitude and place description.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", SPUtils.getUserId(context));
        params.put("token", SPUtils.getToken(context));
        params.put("groupId", SPUtils.getCompanyId(context));
        params.put("messageNo", msgNo);
        
        String latitude = SPUtils.getLocationLatitude(context);
        String longitude = SPUtils.getLocationLongitude(context);
        String describe = SPUtils.getLocationDescribe(context);
        params.put("confirmPositionLat", latitude);
        params.put("confirmPositionLng", longitude);
        params.put("confirmPosition", describe);
        
        // Neither callback changes any local state, so the outcome of the confirmation is not
        // recorded here.
        NetManager.getInstance(context).confirmMessage(params, new ReqCallBack<RequestResult>() {

            @Override
            public void onReqSuccess(Response<RequestResult> result) {
                if (result.code() == 200) {
                    RequestResult resultJson = result.body();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
            }
        });
    }
    
}
