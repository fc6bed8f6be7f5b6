package com.bradalor.hailianphone.im;

import io.objectbox.EntityInfo;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.IdGetter;

/**
 * Properties of entity "ChatMessageView" (entity id 14 of MyObjectBox's model; property ids as
 * there).
 */
public final class ChatMessageView_ implements EntityInfo<ChatMessageView> {

    public static final String __ENTITY_NAME = "ChatMessageView";
    public static final String __DB_NAME = "ChatMessageView";
    public static final int __ENTITY_ID = 14;
    public static final Class<ChatMessageView> __ENTITY_CLASS = ChatMessageView.class;
    public static final io.objectbox.internal.CursorFactory<ChatMessageView> __CURSOR_FACTORY = new ChatMessageViewCursor.Factory();

    @Internal
    static final ChatMessageViewIdGetter __ID_GETTER = new ChatMessageViewIdGetter();

    public static final ChatMessageView_ __INSTANCE = new ChatMessageView_();

    public static final io.objectbox.Property<ChatMessageView> id = new io.objectbox.Property<>(__INSTANCE, 0, 1,
            long.class, "id", true, "id");
    public static final io.objectbox.Property<ChatMessageView> contactsName = new io.objectbox.Property<>(__INSTANCE, 1, 2,
            String.class, "contactsName");
    public static final io.objectbox.Property<ChatMessageView> contactsId = new io.objectbox.Property<>(__INSTANCE, 2, 3,
            String.class, "contactsId");
    public static final io.objectbox.Property<ChatMessageView> content = new io.objectbox.Property<>(__INSTANCE, 3, 4,
            String.class, "content");
    public static final io.objectbox.Property<ChatMessageView> time = new io.objectbox.Property<>(__INSTANCE, 4, 5,
            String.class, "time");
    public static final io.objectbox.Property<ChatMessageView> isUnread = new io.objectbox.Property<>(__INSTANCE, 5, 6,
            boolean.class, "isUnread");
    public static final io.objectbox.Property<ChatMessageView> contactsType = new io.objectbox.Property<>(__INSTANCE, 6, 7,
            String.class, "contactsType");
    public static final io.objectbox.Property<ChatMessageView> messageNo = new io.objectbox.Property<>(__INSTANCE, 7, 8,
            String.class, "messageNo");
    public static final io.objectbox.Property<ChatMessageView> viewType = new io.objectbox.Property<>(__INSTANCE, 8, 9,
            int.class, "viewType");
    public static final io.objectbox.Property<ChatMessageView> imageUrl = new io.objectbox.Property<>(__INSTANCE, 9, 10,
            String.class, "imageUrl");
    public static final io.objectbox.Property<ChatMessageView> imageIconUrl = new io.objectbox.Property<>(__INSTANCE, 10, 11,
            String.class, "imageIconUrl");
    public static final io.objectbox.Property<ChatMessageView> imageLocal = new io.objectbox.Property<>(__INSTANCE, 11, 12,
            String.class, "imageLocal");
    public static final io.objectbox.Property<ChatMessageView> UserVoiceTime = new io.objectbox.Property<>(__INSTANCE, 12, 13,
            float.class, "UserVoiceTime");
    public static final io.objectbox.Property<ChatMessageView> UserVoicePath = new io.objectbox.Property<>(__INSTANCE, 13, 14,
            String.class, "UserVoicePath");
    public static final io.objectbox.Property<ChatMessageView> UserVoiceUrl = new io.objectbox.Property<>(__INSTANCE, 14, 15,
            String.class, "UserVoiceUrl");
    public static final io.objectbox.Property<ChatMessageView> sendState = new io.objectbox.Property<>(__INSTANCE, 15, 16,
            int.class, "sendState");
    public static final io.objectbox.Property<ChatMessageView> roleNo = new io.objectbox.Property<>(__INSTANCE, 16, 17,
            String.class, "roleNo");
    public static final io.objectbox.Property<ChatMessageView> unreadNum = new io.objectbox.Property<>(__INSTANCE, 17, 18,
            String.class, "unreadNum");
    public static final io.objectbox.Property<ChatMessageView> videoPath = new io.objectbox.Property<>(__INSTANCE, 18, 19,
            String.class, "videoPath");
    public static final io.objectbox.Property<ChatMessageView> videoUrl = new io.objectbox.Property<>(__INSTANCE, 19, 20,
            String.class, "videoUrl");
    public static final io.objectbox.Property<ChatMessageView> videoIconUrl = new io.objectbox.Property<>(__INSTANCE, 20, 21,
            String.class, "videoIconUrl");
    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<ChatMessageView>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            contactsName,
            contactsId,
            content,
            time,
            isUnread,
            contactsType,
            messageNo,
            viewType,
            imageUrl,
            imageIconUrl,
            imageLocal,
            UserVoiceTime,
            UserVoicePath,
            UserVoiceUrl,
            sendState,
            roleNo,
            unreadNum,
            videoPath,
            videoUrl,
            videoIconUrl
    };

    public static final io.objectbox.Property<ChatMessageView> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<ChatMessageView> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public io.objectbox.Property<ChatMessageView>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<ChatMessageView> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<ChatMessageView> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.internal.CursorFactory<ChatMessageView> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class ChatMessageViewIdGetter implements IdGetter<ChatMessageView> {
        @Override
        public long getId(ChatMessageView object) {
            return object.id;
        }
    }
}
