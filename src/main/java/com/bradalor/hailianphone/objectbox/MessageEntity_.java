/*
 * Describes the MessageEntity model to ObjectBox: its name, its entity id of 7, its Java class,
 * its fifteen properties, which of them is the id, the id getter and the cursor factory. The
 * EntityInfo methods return the static fields, so callers get the same shared instances each time.
 * MessageEntityCursor reads the property ids and the id getter from here when it writes objects.
 * Static fields are initialised in order from top to bottom, and the properties depend on
 * __INSTANCE.
 */
package com.bradalor.hailianphone.objectbox;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "MessageEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class MessageEntity_ implements EntityInfo<MessageEntity> {

    @Override
    public String getEntityName() {
        return "MessageEntity";
    }

    @Override
    public int getEntityId() {
        // Matches __ENTITY_ID; these two values must stay the same.
        return 7;
    }

    @Override
    public Class<MessageEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return "MessageEntity";
    }

    public final static String __DB_NAME = "MessageEntity";
    public final static int __ENTITY_ID = 7;
    public final static String __ENTITY_NAME = "MessageEntity";
    public final static Class<MessageEntity> __ENTITY_CLASS = MessageEntity.class;
    /**
     * ObjectBox calls getCursorFactory, which returns this shared factory, to create
     * MessageEntityCursor instances.
     */
    public final static CursorFactory<MessageEntity> __CURSOR_FACTORY = new MessageEntityCursor.Factory();
    @Internal
    final static MessageEntityIdGetter __ID_GETTER = new MessageEntityIdGetter();
    /**
     * Declared before the Property fields on purpose: they pass __INSTANCE to their constructors,
     * and if it were declared below them they would receive null during static initialisation.
     */
    public final static MessageEntity_ __INSTANCE = new MessageEntity_();

    /**
     * The arguments are the owning entity, the ordinal, the property id, the Java type and the
     * name, and for the id property also the id flag and the database name. For example, messageNo
     * has ordinal 1 and property id 2.
     */
    public final static Property<MessageEntity> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<MessageEntity> messageNo = new Property<>(__INSTANCE, 1, 2, String.class, "messageNo");
    public final static Property<MessageEntity> type = new Property<>(__INSTANCE, 2, 3, String.class, "type");
    public final static Property<MessageEntity> content = new Property<>(__INSTANCE, 3, 4, String.class, "content");
    public final static Property<MessageEntity> fileUrl = new Property<>(__INSTANCE, 4, 5, String.class, "fileUrl");
    public final static Property<MessageEntity> time = new Property<>(__INSTANCE, 5, 6, String.class, "time");
    public final static Property<MessageEntity> draft = new Property<>(__INSTANCE, 6, 7, String.class, "draft");
    public final static Property<MessageEntity> contactsId = new Property<>(__INSTANCE, 7, 8, String.class, "contactsId");
    public final static Property<MessageEntity> contactsName = new Property<>(__INSTANCE, 8, 9, String.class, "contactsName");
    public final static Property<MessageEntity> contactsRole = new Property<>(__INSTANCE, 9, 10, String.class, "contactsRole");
    public final static Property<MessageEntity> userId = new Property<>(__INSTANCE, 10, 11, String.class, "userId");
    public final static Property<MessageEntity> readState = new Property<>(__INSTANCE, 11, 12, String.class, "readState");
    public final static Property<MessageEntity> contactsType = new Property<>(__INSTANCE, 12, 13, String.class, "contactsType");
    public final static Property<MessageEntity> senderId = new Property<>(__INSTANCE, 13, 14, String.class, "senderId");
    public final static Property<MessageEntity> senderName = new Property<>(__INSTANCE, 14, 15, String.class, "senderName");

    /**
     * The array follows ordinal order, so position 0 is id and position 14 is senderName.
     */
    @SuppressWarnings("unchecked")
    public final static Property<MessageEntity>[] __ALL_PROPERTIES = new Property[]{
            id,
            messageNo,
            type,
            content,
            fileUrl,
            time,
            draft,
            contactsId,
            contactsName,
            contactsRole,
            userId,
            readState,
            contactsType,
            senderId,
            senderName
    };

    /**
     * Marks id as the key property; it is the only property built with the id flag set to true.
     */
    public final static Property<MessageEntity> __ID_PROPERTY = id;

    @Override
    public Property<MessageEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<MessageEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<MessageEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<MessageEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads the id field directly, without a getter, so the field must stay visible within the
     * package.
     */
    @Internal
    static final class MessageEntityIdGetter implements IdGetter<MessageEntity> {
        @Override
        public long getId(MessageEntity object) {
            return object.id;
        }
    }

}
