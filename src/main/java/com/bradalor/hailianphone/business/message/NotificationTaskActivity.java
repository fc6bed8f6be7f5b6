/*
 * Hosts the report, notification and task message pages as lazily created fragments in one
 * container. Each fragment is tagged with its type number, and after recreation the tags are used
 * to recover them. Switching tabs first hides the other two fragments in one transaction, then
 * adds or shows the chosen one in another. When the app type is "2" and the page is the report,
 * the toolbar shows a plain title and no tabs. Static helpers start the activity on a given page
 * or post a notification that opens the task page.
 */
package com.bradalor.hailianphone.business.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.BaseActivityX;
import com.bradalor.hailianphone.compatibility.Compatibility;
import com.bradalor.hailianphone.voip.VoipMessageFragment;

public class NotificationTaskActivity extends BaseActivityX{
    public static final int TYPE_REPORT = 0;
    public static final int TYPE_NOTI = 1;
    public static final int TYPE_TASK = 2;
    /**
     * TYPE_MAIL has the same value as TYPE_TASK, so hiding TYPE_MAIL hides the task fragment.
     */
    public static final int TYPE_MAIL = 2;
    public static final String APP_TYPE_SWGL = "2";
    public static final int TYPE_MONITOR = 4;
    private static final String EXTRA_TYPE = "extra_type";

    private Fragment fragment_report;
    private Fragment fragment_noti;
    private Fragment fragment_task;
    private int type_page;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_task);
        if (savedInstanceState != null) {
            // After recreation the fragment manager has already restored added fragments; finding
            // them by tag stops getContentByType from creating second copies.
            fragment_report = getSupportFragmentManager().findFragmentByTag(String.valueOf(TYPE_REPORT));
            fragment_noti = getSupportFragmentManager().findFragmentByTag(String.valueOf(TYPE_NOTI));
            fragment_task = getSupportFragmentManager().findFragmentByTag(String.valueOf(TYPE_TASK));
        }
        // With no extra the page defaults to the task page.
        type_page = getIntent().getIntExtra(EXTRA_TYPE, TYPE_TASK);
        // The app type comes from a string resource, so the choice is fixed per build.
        boolean isSWGL = APP_TYPE_SWGL.equals(getString(R.string.app_type));
        if (isSWGL && type_page == TYPE_REPORT) {
            initToolbarBack(R.string.noti_task_report);
        } else {
            initToolbarBack("");
            ViewGroup customView = mHmctToolbar.getCustomView();
            customView.removeAllViews();
            customView.addView(getLayoutInflater().inflate(
                            isSWGL ? R.layout.notitask_tab_layout_swgl : R.layout.notitask_tab_layout ,
                            customView,
                            false));

            View icon_back = customView.findViewById(R.id.iv_back);
            icon_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // The radio buttons carry tags equal to the type values. The button for the start page
            // is checked before the listener is attached, so this does not fire a page switch; the
            // page is shown at the end of onCreate.
            RadioGroup rg = (RadioGroup) customView.findViewById(R.id.radio_group);
            ((RadioButton) rg.findViewWithTag(String.valueOf(type_page))).setChecked(true);

            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.page_noti: {
                            type_page = TYPE_NOTI;
                            // Leaving the notification page selected means hiding the task and
                            // report fragments.
                            hideContentByType(TYPE_MAIL , TYPE_REPORT);
                            break;
                        }

                        case R.id.page_task: {
                            type_page = TYPE_TASK;
                            hideContentByType(TYPE_NOTI , TYPE_REPORT);
                            break;
                        }

                        case R.id.page_report: {
                            type_page = TYPE_REPORT;
                            hideContentByType(TYPE_MAIL , TYPE_NOTI);
                            break;
                        }
                    }
                    setCurrentPage(type_page);
                }
            });
        }

        setCurrentPage(type_page);
    }

    /**
     * The type must be TYPE_REPORT, TYPE_NOTI or TYPE_TASK; any other value gets null from
     * getContentByType. A fragment is added with its type as tag the first time, and only shown
     * afterwards.
     */
    private void setCurrentPage(int type){
        Fragment fragment = getContentByType(type);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            ft.add(R.id.container, fragment, String.valueOf(type));
        } else {
            ft.show(fragment);
        }

        ft.commit();
    }

    /**
     * Only added fragments are hidden; a page never opened has no fragment in the manager to hide.
     */
    private void hideContentByType(int... types){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int type : types){
            Fragment fragment = getContentByType(type);
            if (fragment.isAdded()){
                ft.hide(fragment);
            }
        }

        ft.commit();
    }

    /**
     * Creates each page's fragment on first request and caches it in its field. The value passed
     * to produce equals that page's type constant.
     */
    private Fragment getContentByType(int type){
        Fragment target = null;
        switch (type) {
            case TYPE_NOTI: {
                target = fragment_noti;
                if (target == null) {
                    target = VoipMessageFragment.produce(1);
                    fragment_noti = target;
                }
                return target;
            }

            case TYPE_TASK: {
                target = fragment_task;
                if (target == null) {
                    target = VoipMessageFragment.produce(2);
                    fragment_task = target;
                }
                return target;
            }

            case TYPE_REPORT: {
                target = fragment_report;
                if (target == null) {
                    target = VoipMessageFragment.produce(0);
                    fragment_report = target;
                }
                return target;
            }
        }

        return null;
    }


    /**
     * Unlike onCreate, this falls back to TYPE_NOTI when the extra is absent.
     */
    public int getPageType() {
        return getIntent().getIntExtra(EXTRA_TYPE, TYPE_NOTI);
    }

    public static void startNotificationPage(Context context) {
        context.startActivity(new Intent(context, NotificationTaskActivity.class)
                .putExtra(EXTRA_TYPE, NotificationTaskActivity.TYPE_NOTI));
    }

    public static void startTaskPage(Context context) {
        context.startActivity(new Intent(context, NotificationTaskActivity.class)
                .putExtra(EXTRA_TYPE, NotificationTaskActivity.TYPE_TASK));
    }

    public static void startReportPage(Context context) {
        context.startActivity(new Intent(context, NotificationTaskActivity.class)
                .putExtra(EXTRA_TYPE, NotificationTaskActivity.TYPE_REPORT));
    }

    /**
     * send notification when the list in main interface should be refreshed
     * @param msgNo
     * @param msgTitle
     * @param msgDetail
     */
    public static void refreshListByNotification(Context context, String msgNo, String msgTitle, String msgDetail) {
        // msgNo should parse as an int. The notification id below reuses the request code, so a
        // non-numeric value falls back to 0. For example, "42" gives request code 42 and
        // notification id 42.
        Intent i = new Intent(context, NotificationTaskActivity.class).putExtra(EXTRA_TYPE, TYPE_TASK);
        int requestCode = 0;
        try {
            requestCode = Integer.parseInt(msgNo);
        } catch (Exception e) {
            // keep request code 0
        }
        // FLAG_UPDATE_CURRENT reuses a pending intent with the same request code and replaces its
        // extras.
        PendingIntent pi = PendingIntent.getActivity(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
        final Notification notification = Compatibility.createSimpleNotification(context, msgTitle, msgDetail, pi);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Posting with the same id replaces the earlier notification, so all messages whose
        // numbers fail to parse share id 0 and show one at a time.
        notificationManager.notify(requestCode, notification);
    }
}
