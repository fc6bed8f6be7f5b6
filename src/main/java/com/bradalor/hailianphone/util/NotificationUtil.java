/*
 * Lazily creates one process-wide holder of the system NotificationManager, used to cancel the
 * notification with a fixed ID. getInstantce uses double-checked locking on the volatile field, so
 * only the Context from the first call is kept.
 */
package com.bradalor.hailianphone.util;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtil {

    private NotificationManager mManager;

    private volatile static NotificationUtil sNotificationUtil;

	/**
	 * Only this ID is cancelled by cancelAllNotification; other notifications stay.
	 */
	private final int NOTIFICATION_ID_ACCOUNT_ONLINE = 1000;

    private Context mContext;

    private NotificationUtil(Context context) {
        this.mContext = context;
        mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationUtil getInstantce(Context context) {
        if (null == sNotificationUtil) {
            synchronized (NotificationUtil.class) {
                if (null == sNotificationUtil) {
                    sNotificationUtil = new NotificationUtil(context);
                }
            }
        }
        return sNotificationUtil;
    }

    public void cancelAllNotification() {
        cancelAccountOnline();
    }

    public void cancelAccountOnline() {
        if (null != mManager) {
            mManager.cancel(NOTIFICATION_ID_ACCOUNT_ONLINE);
        }
    }

}
