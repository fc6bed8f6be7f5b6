package com.bradalor.hailianphone.im;

/**
 * One row of a chat. viewType: even = received, odd = own; 0/1 text, 2/3 image, 4/5 voice,
 * 6/7 video. sendState: 0 sending, 1 done, 2 failed (failed own rows are kept in ObjectBox until
 * they are sent again). Rows sort by time (milliseconds as text).
 */
public class ChatMessageView implements Comparable<ChatMessageView> {
    long id;
    String contactsName;
    String contactsId;
    String content;
    String time;
    boolean isUnread;
    String contactsType;
    String messageNo;
    int viewType;
    String imageUrl;
    String imageIconUrl;
    String imageLocal;
    float UserVoiceTime;
    String UserVoicePath;
    String UserVoiceUrl;
    int sendState;
    String roleNo;
    String unreadNum;
    String videoPath;
    String videoUrl;
    String videoIconUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContactsName() {
        return contactsName;
    }

    public void setContactsName(String contactsName) {
        this.contactsName = contactsName;
    }

    public String getContactsId() {
        return contactsId;
    }

    public void setContactsId(String contactsId) {
        this.contactsId = contactsId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContactsType() {
        return contactsType;
    }

    public void setContactsType(String contactsType) {
        this.contactsType = contactsType;
    }

    public String getMessageNo() {
        return messageNo;
    }

    public void setMessageNo(String messageNo) {
        this.messageNo = messageNo;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageIconUrl() {
        return imageIconUrl;
    }

    public void setImageIconUrl(String imageIconUrl) {
        this.imageIconUrl = imageIconUrl;
    }

    public String getImageLocal() {
        return imageLocal;
    }

    public void setImageLocal(String imageLocal) {
        this.imageLocal = imageLocal;
    }

    public String getUserVoicePath() {
        return UserVoicePath;
    }

    public void setUserVoicePath(String userVoicePath) {
        this.UserVoicePath = userVoicePath;
    }

    public String getUserVoiceUrl() {
        return UserVoiceUrl;
    }

    public void setUserVoiceUrl(String userVoiceUrl) {
        this.UserVoiceUrl = userVoiceUrl;
    }

    public String getRoleNo() {
        return roleNo;
    }

    public void setRoleNo(String roleNo) {
        this.roleNo = roleNo;
    }

    public String getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(String unreadNum) {
        this.unreadNum = unreadNum;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoIconUrl() {
        return videoIconUrl;
    }

    public void setVideoIconUrl(String videoIconUrl) {
        this.videoIconUrl = videoIconUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /** Stamps the row with the current time. */
    public void setTime() {
        this.time = String.valueOf(System.currentTimeMillis());
    }

    public boolean isUnread() {
        return isUnread;
    }

    public void setUnread(boolean unread) {
        isUnread = unread;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public float getUserVoiceTime() {
        return UserVoiceTime;
    }

    public void setUserVoiceTime(float userVoiceTime) {
        UserVoiceTime = userVoiceTime;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    @Override
    public int compareTo(ChatMessageView other) {
        return Long.compare(timeOf(this), timeOf(other));
    }

    private static long timeOf(ChatMessageView view) {
        try {
            return Long.parseLong(view.time);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
