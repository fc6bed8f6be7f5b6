/*
 * Writes MessageEntity objects into ObjectBox through the library's Cursor collect calls. Factory
 * builds the cursor for a transaction, and put() reads the entity's fields directly. put() sends
 * the fourteen String properties to the native side in four calls, which must run in order: the
 * first call opens the object and the last one completes it. The last call stores the object and
 * returns its id. The property ids the cursor sends come from MessageEntity_, so both classes must
 * describe the same property ids.
 */
package com.bradalor.hailianphone.objectbox;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * CRUD operations on the entity
 */

/**
 * Cursor unit for type {@link MessageEntity}.
 * Note: Do not use directly.
 */
public final class MessageEntityCursor extends Cursor<MessageEntity> {
    /**
     * ObjectBox reaches this factory through MessageEntity_.__CURSOR_FACTORY and uses it to open a
     * cursor for each transaction that touches this entity.
     */
    @Internal
    static final class Factory implements CursorFactory<MessageEntity> {
        @Override
        public Cursor<MessageEntity> createCursor(Transaction tx, long cursorHandle,
                                                  BoxStore boxStoreForEntities) {
            return new MessageEntityCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    /**
     * Shared with MessageEntity_, so getId reads the same id field that put() writes back.
     */
    private static final MessageEntity_.MessageEntityIdGetter ID_GETTER =
            MessageEntity_.__ID_GETTER;

    /**
     * Property ids are copied from MessageEntity_ once, when the class loads; put() passes them as
     * slot tags. For example, __ID_messageNo is 2.
     */
    private static final int __ID_messageNo = MessageEntity_.messageNo.id;
    private static final int __ID_type = MessageEntity_.type.id;
    private static final int __ID_content = MessageEntity_.content.id;
    private static final int __ID_fileUrl = MessageEntity_.fileUrl.id;
    private static final int __ID_time = MessageEntity_.time.id;
    private static final int __ID_draft = MessageEntity_.draft.id;
    private static final int __ID_contactsId = MessageEntity_.contactsId.id;
    private static final int __ID_contactsName = MessageEntity_.contactsName.id;
    private static final int __ID_contactsRole = MessageEntity_.contactsRole.id;
    private static final int __ID_userId = MessageEntity_.userId.id;
    private static final int __ID_readState = MessageEntity_.readState.id;
    private static final int __ID_contactsType = MessageEntity_.contactsType.id;
    private static final int __ID_senderId = MessageEntity_.senderId.id;
    private static final int __ID_senderName = MessageEntity_.senderName.id;

    public MessageEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, MessageEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(MessageEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(MessageEntity entity) {
        String messageNo = entity.messageNo;
        // A null field gets tag 0, so that property is left out of the stored object. For example,
        // a null content gives __id3 = 0 and no content value is written.
        int __id1 = messageNo != null ? __ID_messageNo : 0;
        String type = entity.type;
        int __id2 = type != null ? __ID_type : 0;
        String content = entity.content;
        int __id3 = content != null ? __ID_content : 0;
        String fileUrl = entity.fileUrl;
        int __id4 = fileUrl != null ? __ID_fileUrl : 0;
        // The first batch carries PUT_FLAG_FIRST and object id 0; the id is only given on the
        // final call.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id1, messageNo, __id2, type, __id3, content, __id4, fileUrl);

        String time = entity.time;
        int __id5 = time != null ? __ID_time : 0;
        String draft = entity.draft;
        int __id6 = draft != null ? __ID_draft : 0;
        String contactsId = entity.contactsId;
        int __id7 = contactsId != null ? __ID_contactsId : 0;
        String contactsName = entity.contactsName;
        int __id8 = contactsName != null ? __ID_contactsName : 0;
        // Middle batches pass flag 0, which adds properties to the object the first call opened.
        collect400000(cursor, 0, 0,
                __id5, time, __id6, draft, __id7, contactsId, __id8, contactsName);

        String contactsRole = entity.contactsRole;
        int __id9 = contactsRole != null ? __ID_contactsRole : 0;
        String userId = entity.userId;
        int __id10 = userId != null ? __ID_userId : 0;
        String readState = entity.readState;
        int __id11 = readState != null ? __ID_readState : 0;
        String contactsType = entity.contactsType;
        int __id12 = contactsType != null ? __ID_contactsType : 0;
        collect400000(cursor, 0, 0,
                __id9, contactsRole, __id10, userId, __id11, readState, __id12, contactsType);

        String senderId = entity.senderId;
        int __id13 = senderId != null ? __ID_senderId : 0;
        String senderName = entity.senderName;
        int __id14 = senderName != null ? __ID_senderName : 0;
        // The final call carries the last two strings, pads the unused String, byte array, long,
        // int, float and double slots with tag 0, passes entity.id and sets PUT_FLAG_COMPLETE. An
        // entity.id of 0 makes ObjectBox assign a new id.
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE,
                __id13, senderId, __id14, senderName, 0, null, 0, null, 0, 0L, 0, 0L, 0, 0L,
                0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // The assigned id is written back so a later put() of the same object updates the stored
        // object instead of inserting it again.
        entity.id = __assignedId;
        return __assignedId;
    }
}
