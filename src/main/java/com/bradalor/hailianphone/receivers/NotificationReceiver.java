/*
 * Routes three notification actions to their screens. The recorder action acts only while the
 * background video service exists with its floating view small, and then calls
 * CheckTypeUtil.startBackPassActivity. The incident and reply actions each open their activity
 * unless its static IS_SHOW_ACTIVITY flag shows it already on screen, so repeated taps do not
 * stack copies.
 */
package com.bradalor.hailianphone.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradalor.hailianphone.business.incident.IncidentReportActivity;
import com.bradalor.hailianphone.business.incident.MsgReplyTaskActivity;
import com.bradalor.hailianphone.video.BgVideoService;
import com.bradalor.hailianphone.video.CheckTypeUtil;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.android.notification.recorder".equals(intent.getAction())) {

            if (BgVideoService.instance() != null) {
                if (BgVideoService.instance().isFloatViewSmall()) {
                       CheckTypeUtil.startBackPassActivity(context);
                }
            }

        } else if ("INCIDENT_REPORT_ACTION".equals(intent.getAction())) {
            if (!IncidentReportActivity.IS_SHOW_ACTIVITY) {
                Intent intent_incident = new Intent(context,
                        IncidentReportActivity.class);
                // A receiver's context is not an activity, so the new-task flag is needed to start
                // an activity from here.
                intent_incident.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent_incident);
            }
        } else if ("REPLY_TASK_ACTION".equals(intent.getAction())) {
            if (!MsgReplyTaskActivity.IS_SHOW_ACTIVITY) {
                Intent intent_incident = new Intent(context,
                        MsgReplyTaskActivity.class);
                intent_incident.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent_incident);
            }
        }
    }
}
