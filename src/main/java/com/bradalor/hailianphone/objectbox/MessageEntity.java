package com.bradalor.hailianphone.objectbox;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * IM chat message kept on the device, with the draft of its conversation.
 */
@Entity
public class MessageEntity {
    @Id
    long id;
    public String messageNo;
    String type;
    String content;
    String fileUrl;
    String time;
    String draft;
    String contactsId;
    String contactsName;
    String contactsRole;
    String userId;
    String readState;
    String contactsType;
    String senderId;
    String senderName;

    public MessageEntity() {
    }

    /** ObjectBox reads a message through this constructor: all properties in model order. */
    public MessageEntity(long id, String messageNo, String type, String content, String fileUrl, String time,
                         String draft, String contactsId, String contactsName, String contactsRole, String userId,
                         String readState, String contactsType, String senderId, String senderName) {
        this.id = id;
        this.messageNo = messageNo;
        this.type = type;
        this.content = content;
        this.fileUrl = fileUrl;
        this.time = time;
        this.draft = draft;
        this.contactsId = contactsId;
        this.contactsName = contactsName;
        this.contactsRole = contactsRole;
        this.userId = userId;
        this.readState = readState;
        this.contactsType = contactsType;
        this.senderId = senderId;
        this.senderName = senderName;
    }

    public String getMessageNo() {
        return messageNo;
    }

    public void setMessageNo(String messageNo) {
        this.messageNo = messageNo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public String getContactsId() {
        return contactsId;
    }

    public void setContactsId(String contactsId) {
        this.contactsId = contactsId;
    }

    public String getContactsName() {
        return contactsName;
    }

    public void setContactsName(String contactsName) {
        this.contactsName = contactsName;
    }

    public String getContactsRole() {
        return contactsRole;
    }

    public void setContactsRole(String contactsRole) {
        this.contactsRole = contactsRole;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getReadState() {
        return readState;
    }

    public void setReadState(String readState) {
        this.readState = readState;
    }

    public String getContactsType() {
        return contactsType;
    }

    public void setContactsType(String contactsType) {
        this.contactsType = contactsType;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }
}
