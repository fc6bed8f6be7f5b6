package com.bradalor.hailianphone.im;

import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.util.SPUtils;

/**
 * MQTT topics of the IM. A topic is "msg/<company id>/<receiver>": the receiver is a group number
 * for a group chat and the user id for the personal topic (MQService takes the third segment as
 * the contact). Read from the saved login at each use, so a later login gets its own topics.
 */
public class Constant {
    public static String getRootTopic() {
        return "msg/" + SPUtils.getCompanyId(ContextUtil.get()) + "/";
    }

    public static String getPersonalTopic() {
        return getRootTopic() + SPUtils.getUserId(ContextUtil.get());
    }
}
