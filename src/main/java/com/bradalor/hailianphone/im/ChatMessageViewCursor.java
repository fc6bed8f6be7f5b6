package com.bradalor.hailianphone.im;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor unit for type {@link ChatMessageView}: writes its 16 strings four at a time, then the
 * numbers with the id.
 */
public final class ChatMessageViewCursor extends Cursor<ChatMessageView> {
    @Internal
    static final class Factory implements CursorFactory<ChatMessageView> {
        @Override
        public Cursor<ChatMessageView> createCursor(Transaction tx, long cursorHandle,
                                                    BoxStore boxStoreForEntities) {
            return new ChatMessageViewCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final ChatMessageView_.ChatMessageViewIdGetter ID_GETTER = ChatMessageView_.__ID_GETTER;

    private static final int __ID_contactsName = ChatMessageView_.contactsName.id;
    private static final int __ID_contactsId = ChatMessageView_.contactsId.id;
    private static final int __ID_content = ChatMessageView_.content.id;
    private static final int __ID_time = ChatMessageView_.time.id;
    private static final int __ID_isUnread = ChatMessageView_.isUnread.id;
    private static final int __ID_contactsType = ChatMessageView_.contactsType.id;
    private static final int __ID_messageNo = ChatMessageView_.messageNo.id;
    private static final int __ID_viewType = ChatMessageView_.viewType.id;
    private static final int __ID_imageUrl = ChatMessageView_.imageUrl.id;
    private static final int __ID_imageIconUrl = ChatMessageView_.imageIconUrl.id;
    private static final int __ID_imageLocal = ChatMessageView_.imageLocal.id;
    private static final int __ID_UserVoiceTime = ChatMessageView_.UserVoiceTime.id;
    private static final int __ID_UserVoicePath = ChatMessageView_.UserVoicePath.id;
    private static final int __ID_UserVoiceUrl = ChatMessageView_.UserVoiceUrl.id;
    private static final int __ID_sendState = ChatMessageView_.sendState.id;
    private static final int __ID_roleNo = ChatMessageView_.roleNo.id;
    private static final int __ID_unreadNum = ChatMessageView_.unreadNum.id;
    private static final int __ID_videoPath = ChatMessageView_.videoPath.id;
    private static final int __ID_videoUrl = ChatMessageView_.videoUrl.id;
    private static final int __ID_videoIconUrl = ChatMessageView_.videoIconUrl.id;

    public ChatMessageViewCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ChatMessageView_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(ChatMessageView entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(ChatMessageView entity) {
        String contactsName = entity.contactsName;
        int __id1 = contactsName != null ? __ID_contactsName : 0;
        String contactsId = entity.contactsId;
        int __id2 = contactsId != null ? __ID_contactsId : 0;
        String content = entity.content;
        int __id3 = content != null ? __ID_content : 0;
        String time = entity.time;
        int __id4 = time != null ? __ID_time : 0;
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id1, contactsName, __id2, contactsId, __id3, content, __id4, time);

        String contactsType = entity.contactsType;
        int __id5 = contactsType != null ? __ID_contactsType : 0;
        String messageNo = entity.messageNo;
        int __id6 = messageNo != null ? __ID_messageNo : 0;
        String imageUrl = entity.imageUrl;
        int __id7 = imageUrl != null ? __ID_imageUrl : 0;
        String imageIconUrl = entity.imageIconUrl;
        int __id8 = imageIconUrl != null ? __ID_imageIconUrl : 0;
        collect400000(cursor, 0, 0,
                __id5, contactsType, __id6, messageNo, __id7, imageUrl, __id8, imageIconUrl);

        String imageLocal = entity.imageLocal;
        int __id9 = imageLocal != null ? __ID_imageLocal : 0;
        String UserVoicePath = entity.UserVoicePath;
        int __id10 = UserVoicePath != null ? __ID_UserVoicePath : 0;
        String UserVoiceUrl = entity.UserVoiceUrl;
        int __id11 = UserVoiceUrl != null ? __ID_UserVoiceUrl : 0;
        String roleNo = entity.roleNo;
        int __id12 = roleNo != null ? __ID_roleNo : 0;
        collect400000(cursor, 0, 0,
                __id9, imageLocal, __id10, UserVoicePath, __id11, UserVoiceUrl, __id12, roleNo);

        String unreadNum = entity.unreadNum;
        int __id13 = unreadNum != null ? __ID_unreadNum : 0;
        String videoPath = entity.videoPath;
        int __id14 = videoPath != null ? __ID_videoPath : 0;
        String videoUrl = entity.videoUrl;
        int __id15 = videoUrl != null ? __ID_videoUrl : 0;
        String videoIconUrl = entity.videoIconUrl;
        int __id16 = videoIconUrl != null ? __ID_videoIconUrl : 0;
        collect400000(cursor, 0, 0,
                __id13, unreadNum, __id14, videoPath, __id15, videoUrl, __id16, videoIconUrl);

        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE,
                0, null, 0, null, 0, null, 0, null,
                0, 0, 0, 0, 0, 0,
                __ID_viewType, entity.viewType, __ID_sendState, entity.sendState, __ID_isUnread, entity.isUnread ? 1 : 0,
                __ID_UserVoiceTime, entity.UserVoiceTime, 0, 0);
        entity.id = __assignedId;
        return __assignedId;
    }
}
