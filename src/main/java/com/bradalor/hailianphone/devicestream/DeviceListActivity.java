/*
 * Shows the device group tree for the user's company in a list, and lets the user search users by
 * keyword in the same list. onCreate wires the views and the search box, then requests the tree.
 * getAllDevices and searchUsers send the stored user id, token and company id through NetManager
 * and, on a "000" result, put in a DeviceListAdapter or a VoipSearchContactsAdapter. Clearing the
 * search text puts the device adapter and group name back. While the activity is resumed, an
 * AlarmManager alarm broadcasts the "voip.contact.request.online" action: onResume schedules it
 * and onPause cancels it.
 */
package com.bradalor.hailianphone.devicestream;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.business.MapOperationActivity;
import com.bradalor.hailianphone.net.DeviceGroupBean;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestGetAllDevicesResult;
import com.bradalor.hailianphone.net.RequestSearchUsersResult;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hailianphone.voip.VoipSearchContactsAdapter;
import com.bradalor.hmcttheme5.HmctSearchView;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;

import java.util.HashMap;
import java.util.Map;

public class DeviceListActivity extends Activity implements View.OnClickListener {

    private final String TAG = "DeviceListActivity";
    private Context mContext = null;
    private TextView contactTitle;
    private ListView contactsList;
    private ImageView refreshIv;
    private ImageView locateIv;
    private ImageView searchIv;
    /**
     * AlarmManager that schedules and cancels the repeating broadcast. cancelAlertManager sets it
     * to null, and startRequestData looks it up again when it is null.
     */
    private AlarmManager am;
    private HmctSearchView hmctSearchView;

    /**
     * Set by the last successful getAllDevices. groupName is reused as the header text when the
     * search box is cleared.
     */
    private DeviceGroupBean deviceGroupBean;
    private DeviceListAdapter deviceListAdapter;
    private String groupName;
    private String groupId;
    
    /**
     * Holds the adapter for the latest non-empty search result and is replaced on each such
     * search.
     */
    private VoipSearchContactsAdapter voipSearchContactsAdapter;
    /**
     * noSearchLinearLayout is shown and contactLiLayout hidden when a search returns an empty user
     * list, and the reverse when users are found.
     */
    private LinearLayout noSearchLinearLayout;
    private LinearLayout contactLiLayout;
    private TextView numTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        mContext = this;
        contactTitle = (TextView) findViewById(R.id.contact_title_contact);
        contactsList = (ListView) findViewById(R.id.contact_listview);
        // Sets the title text from a fixed string.
        contactTitle.setText("\u8bbe\u5907\u5217\u8868");
        refreshIv = (ImageView) findViewById(R.id.contact_icon_left);
        // The left icon is hidden but keeps its click listener, which reloads the tree in onClick.
        refreshIv.setVisibility(View.GONE);
        refreshIv.setOnClickListener(this);
        locateIv = (ImageView) findViewById(R.id.contact_icon_right);
        locateIv.setOnClickListener(this);
        searchIv = (ImageView) findViewById(R.id.search_iv);
        searchIv.setOnClickListener(this);
        hmctSearchView = (HmctSearchView) findViewById(R.id.contact_searchview);
        hmctSearchView.setIconifiedByDefault(false);
        hmctSearchView.setQueryHint(getResources().getString(R.string.contact_search_hint));
        // Expands the search view so its text field shows, then clears focus so the field does not
        // take focus when the screen opens.
        hmctSearchView.onActionViewExpanded();
        hmctSearchView.clearFocus();
        
        // Typing never starts a search, because searches are only sent from the search icon. This
        // listener only restores the device tree when the text becomes empty.
        hmctSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView's default behaviour.
                return false;
            }
            
            public boolean onQueryTextChange(String newText) {
                // Example: after a search has shown 3 users, deleting all the text puts
                // deviceListAdapter back, and the header shows the group name instead of the
                // result count.
                if (TextUtils.isEmpty(newText)) {
                    contactLiLayout.setVisibility(View.VISIBLE);
                    noSearchLinearLayout.setVisibility(View.GONE);
                    contactsList.setAdapter(deviceListAdapter);
                    numTextView.setText(groupName);
                }
                return false;
            }
            
        });
        
        // These three views are read by the query listener and by the network callbacks.
        noSearchLinearLayout = (LinearLayout) findViewById(R.id.contact_search_null);
        contactLiLayout = (LinearLayout) findViewById(R.id.contact_li);
        numTextView = (TextView) findViewById(R.id.contact_list_num);

        // The request is asynchronous, and the list is filled in its callback.
        getAllDevices();
        
        // In the horizontal layout the title bar and the search layout are hidden, and
        // getCntSummary is not called.
        if (HelpUtils.isHorzLayout()) {
            RelativeLayout topRelayout = (RelativeLayout) findViewById(R.id.title_top);
            topRelayout.setVisibility(View.GONE);
            LinearLayout searchlayout = (LinearLayout) findViewById(R.id.search_layout);
            searchlayout.setVisibility(View.GONE);
        } else {
            getCntSummary();
        }
        // Looks up the alarm service now. startRequestData repeats the lookup if onPause has since
        // cleared the field.
        am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

    }
    
   @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, "DeviceListActivity onResume");
        // Schedules the repeating broadcast each time the screen returns to the foreground.
        // onPause cancels it, so it runs only while this activity is resumed.
        startRequestData();
    }

    @Override
    public void onPause() {
        Logger.i(TAG, "DeviceListActivity onPause()");
        super.onPause();
        cancelAlertManager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "DeviceListActivity onDestroy()");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        
            // Reload: asks again for the summary and the full device tree, and the tree callback
            // replaces the list adapter on success.
            case R.id.contact_icon_left:
                getCntSummary();
                getAllDevices();
                break;
            case R.id.contact_icon_right:
                Intent intent = new Intent();
                intent.setClass(mContext, MapOperationActivity.class);
                Bundle bundleMap = new Bundle();
                // Opens the map screen with the boolean extra "single" set to false.
                bundleMap.putBoolean("single", false);
                intent.putExtras(bundleMap);
                startActivity(intent);
                break;
            case R.id.search_iv:
                // Reads the typed text directly, and empty text sends no request. companyId is
                // passed as null, so this request carries no companyId entry.
                String keyString = hmctSearchView.getSearchTextView().getText().toString();
                if (!Utils.isEmpty(keyString)) {
                    searchUsers(keyString, null);
                }
                break;

            default:
                break;
        }
    }

    private void getCntSummary() {
        
    }
    
    /**
     * Loads the device group tree of the current company.
     */
    private void getAllDevices() {
        
        // Request parameters come from SPUtils storage. groupId is the stored company id, so the
        // tree starts at the company's top group.
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", SPUtils.getUserId(mContext));
        map.put("token", SPUtils.getToken(mContext));
        map.put("groupId", SPUtils.getCompanyId(mContext));
        
        NetManager.getInstance(mContext).getAllDevices(map, new ReqCallBack<RequestGetAllDevicesResult>() {

            @Override
            public void onReqSuccess(Response<RequestGetAllDevicesResult> result) {
                // There are three outcomes. HTTP 200 with a body and result "000" fills the list.
                // A 200 with another result toasts the server message followed by its result code
                // in parentheses. Any other status, or a missing body, toasts the HTTP message and
                // status code.
                if (result.code() == 200 && result.body() != null) {
                    if ("000".equals(result.body().getResult())) {
                        // A success that carries no group leaves the current list unchanged.
                        if (result.body().getGroup() != null) {
                            deviceGroupBean = result.body().getGroup();
                            groupName = deviceGroupBean.getName();
                            numTextView.setText(groupName);
                            // A new adapter is built for each load, since DeviceListAdapter works
                            // out its row split only in its constructor.
                            deviceListAdapter = new DeviceListAdapter(mContext, deviceGroupBean);
                            contactsList.setAdapter(deviceListAdapter);
                        }
                    } else {
                        Toast.makeText(mContext, result.body().getMsg() + "(" + result.body().getResult() + ")",
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(mContext, result.message() + "(" + result.code() + ")", Toast.LENGTH_SHORT).show();
                }

            }
            
            @Override
            public void onReqFailed(String errorString) {
                // On a request failure, the callback's error text is shown as a long toast.
                Toast.makeText(mContext, errorString, Toast.LENGTH_LONG).show();
            }
        });
        
    }

    /**
     * Searches users by keyword.
     * 
     * @param key
     * @param companyId
     */
    private void searchUsers(String key, String companyId) {
        // Sends the same user id, token and company groupId as getAllDevices, plus the keywords.
        Map<String, String> map = new HashMap<String, String>();

        map.put("userId", SPUtils.getUserId(mContext));
        map.put("token", SPUtils.getToken(mContext));
        map.put("keywords", key);
        map.put("groupId", SPUtils.getCompanyId(mContext));

        // companyId is optional and is sent only when it is non-null.
        if (null != companyId) {
            map.put("companyId", companyId);
        }

        NetManager.getInstance(mContext).searchUsers(map, new ReqCallBack<RequestSearchUsersResult>() {

            @Override
            public void onReqSuccess(Response<RequestSearchUsersResult> result) {
                if (result.code() == 200 && result.body() != null) {
                    if ("000".equals(result.body().getResult())) {
                        if (result.body().getUserList() != null) {
                            // A non-null but empty list shows the no-result layout and leaves the
                            // previous adapter attached. A null list changes nothing.
                            if (result.body().getUserList().isEmpty()) {
                                // empty
                                contactLiLayout.setVisibility(View.GONE);
                                noSearchLinearLayout.setVisibility(View.VISIBLE);
                            } else {
                                contactLiLayout.setVisibility(View.VISIBLE);
                                noSearchLinearLayout.setVisibility(View.GONE);
                                // Builds the header text around the number of returned users.
                                numTextView.setText("\u5171\u67e5\u8be2\u5230"
                                        + result.body().getUserList().size() + "\u4e2a\u7ed3\u679c");
                                // The search key is handed to the adapter along with the users.
                                voipSearchContactsAdapter = new VoipSearchContactsAdapter(mContext, result.body()
                                        .getUserList(), key);
                                contactsList.setAdapter(voipSearchContactsAdapter);
                            }

                        }
                    } else {
                        Toast.makeText(mContext, result.body().getMsg() + "(" + result.body().getResult() + ")",
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(mContext, result.message() + "(" + result.code() + ")", Toast.LENGTH_SHORT).show();
                }

            }
            
            @Override
            public void onReqFailed(String errorString) {
                Toast.makeText(mContext, errorString, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The first delivery is 100 ms from now. It then repeats every 120000 ms (2 minutes).
     */
    public void startRequestData() {
        Logger.i("DeviceListActivity", "DeviceListActivity startRequestData");
        Intent intent = new Intent();
        intent.setAction("voip.contact.request.online");
        // Uses request code 0 and no flags. cancelAlertManager builds an Intent with the same
        // action, which matches this PendingIntent, so it can cancel this alarm.
        PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);

        if (null == am) {
            am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        }
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // RTC_WAKEUP uses wall-clock time and wakes the device for each delivery.
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 100,
                    120000L, pIntent);
        } else {
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 100,
                    120000L, pIntent);
        }
    }

    public void cancelAlertManager() {
        Logger.i("DeviceListActivity", "DeviceListActivity cancelAlertManager");
        Intent intent = new Intent();
        intent.setAction("voip.contact.request.online");
        PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        if (null != am) {
            // Cancels the alarm for the matching PendingIntent and drops the manager reference.
            // startRequestData fetches the manager again on the next onResume.
            am.cancel(pIntent);
            am = null;
        }
    }

}
