/*
 * Static helpers that map network beans onto MessageEntity records. A message counts as a group
 * message when its sender id equals the group number of some CallGroupBean in the given list, with
 * contacts type "1" for groups and "2" for everything else.
 */
package com.bradalor.hailianphone.im;

import com.bradalor.hailianphone.net.BusiUnreadMessageBean;
import com.bradalor.hailianphone.objectbox.MessageEntity;

import hisense.phone.net.CallGroupBean;

import java.util.ArrayList;

public class IMBeanUtil {

    /**
     * Linear search that returns the name of the first group whose number equals id, or null when
     * none matches; the list must not be null.
     */
    public static String getGroupName(ArrayList<CallGroupBean> groupIdList, String id) {
        for (CallGroupBean bean : groupIdList) {
            if (bean.getGroupNum().equals(id)) {
                return bean.getGroupName();
            }
        }
        return null;
    }

    /**
     * Joins group numbers with commas, so groups 101 and 102 give "101,102"; a null or empty list
     * gives null, not an empty string.
     */
    public static String getGroupNumStrings(ArrayList<CallGroupBean> groupIdList) {
        if (groupIdList != null && groupIdList.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (CallGroupBean bean : groupIdList) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(bean.getGroupNum());
            }
            return builder.toString();
        }
        return null;
    }

    public static MessageEntity convertBusiUnreadToMessageBean(BusiUnreadMessageBean bean, ArrayList<CallGroupBean> groupIdList, String userId) {
        MessageEntity messageBean = new MessageEntity();
        messageBean.setMessageNo(bean.getMessageNo() + "");
        messageBean.setType(bean.getType() + "");
        messageBean.setContent(bean.getContent());
        messageBean.setTime(bean.getCreateTime() + "");
        messageBean.setContactsId(bean.getSenderId());
        messageBean.setContactsName(bean.getSenderName());
        messageBean.setUserId(bean.getReceiverId());
        // When the sender id is a group number, the entity is recast as a group message: the
        // contact name becomes the group name and the owner becomes the given userId rather than
        // the receiver id.
        String groupName = IMBeanUtil.getGroupName(groupIdList, bean.getSenderId());
        if (groupName != null) {
            messageBean.setContactsType("1");
            messageBean.setContactsName(groupName);
            messageBean.setUserId(userId);
        } else {
            messageBean.setContactsType("2");
        }
        return messageBean;
    }

    public static MessageEntity convertReceiveMessageBean(ReceiveMessageBean bean, MessageEntity entity) {
        // Reuses the given entity when one is passed, overwriting its fields, and builds a new one
        // only when it is null; contactsId and contactsType are left untouched.
        MessageEntity messageBean = entity;
        if (messageBean == null) {
            messageBean = new MessageEntity();
        }
        messageBean.setMessageNo(bean.getMessageNo() + "");
        messageBean.setType(bean.getType() + "");
        messageBean.setContactsRole(bean.getRoleNo());
        messageBean.setContent(bean.getContent());
        // The time stored is the local receive time in milliseconds, not a time taken from the
        // bean, and the message is marked read with "1".
        messageBean.setTime(System.currentTimeMillis() + "");
        messageBean.setContactsName(bean.getSenderName());
        messageBean.setReadState("1");
        messageBean.setSenderId(bean.getSenderId());
        messageBean.setSenderName(bean.getSenderName());
        return messageBean;
    }

    public static MessageEntity getEmptyGroupMessageEntity(String userId, String contactsId, String contactsName) {
        // Builds an unread ("0") group conversation with empty content and the current time, for a
        // group that has no messages yet.
        MessageEntity bean = new MessageEntity();
        bean.setTime(System.currentTimeMillis() + "");
        bean.setContactsId(contactsId);
        bean.setContactsName(contactsName);
        bean.setUserId(userId);
        bean.setContent("");
        bean.setReadState("0");
        bean.setContactsType("1");
        return bean;
    }
}
