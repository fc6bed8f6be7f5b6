package com.bradalor.hailianphone.im;

import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.util.SPUtils;

/**
 * MQTT topics of the IM. A topic is "msg/<company id>/<receiver>": the receiver is a group number
 * for a group chat and the user id for the personal topic (MQService takes the third segment as
 * the contact). Read once, when the IM first uses them after login.
 */
public class Constant {
    public static final String RootTopic = "msg/" + SPUtils.getCompanyId(ContextUtil.get()) + "/";
    public static final String PersonalTopic = RootTopic + SPUtils.getUserId(ContextUtil.get());
}
