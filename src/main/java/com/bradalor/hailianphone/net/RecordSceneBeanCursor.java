/*
 * Writes RecordSceneBean objects into an ObjectBox store by passing their string properties to the
 * native cursor. Factory lets the store create one RecordSceneBeanCursor for each transaction and
 * native cursor handle. put sends the five string properties in two collect calls, the first
 * opened with PUT_FLAG_FIRST and the second closed with PUT_FLAG_COMPLETE, then writes the id the
 * store assigns back into the entity's oid.
 */
package com.bradalor.hailianphone.net;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for RecordSceneBean.
 */
public final class RecordSceneBeanCursor extends Cursor<RecordSceneBean> {
    /**
     * Property ids are taken from the RecordSceneBean_ model, so each one matches the id the store
     * uses for that property.
     */
    private final static RecordSceneBean_.RecordSceneBeanIdGetter ID_GETTER = RecordSceneBean_.__ID_GETTER;
    private final static int __ID_code = RecordSceneBean_.code.id;
    private final static int __ID_shortName = RecordSceneBean_.shortName.id;
    private final static int __ID_fullName = RecordSceneBean_.fullName.id;
    private final static int __ID_createTime = RecordSceneBean_.createTime.id;
    private final static int __ID_createMark = RecordSceneBean_.createMark.id;

    @Internal
    static final class Factory implements CursorFactory<RecordSceneBean> {
        @Override
        public Cursor<RecordSceneBean> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new RecordSceneBeanCursor(tx, cursor, boxStoreForEntities);
        }
    }
    public RecordSceneBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, RecordSceneBean_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(RecordSceneBean entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its database. Internal usage only.
     * <p>
     * Null String properties are passed with property id 0 so they are skipped.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public final long put(RecordSceneBean entity) {
        String code = entity.getCode();
        int __id1 = code != null ? __ID_code : 0;
        String shortName = entity.getShortName();
        int __id2 = shortName != null ? __ID_shortName : 0;
        String fullName = entity.getFullName();
        int __id3 = fullName != null ? __ID_fullName : 0;
        String createTime = entity.getCreateTime();
        int __id4 = createTime != null ? __ID_createTime : 0;

        // collect400000 takes at most four strings, so code, shortName, fullName and createTime go
        // first with object id 0, and the fifth string must follow in a second call on the same
        // cursor.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id1, code,
                __id2, shortName,
                __id3, fullName,
                __id4, createTime);

        String createMark = entity.getCreateMark();
        int __id5 = createMark != null ? __ID_createMark : 0;

        // This call carries entity.oid, where 0 lets the store assign a new id, and fills every
        // unused slot with property id 0 so the store ignores it.
        long __assignedId = collect313311(cursor, entity.oid, PUT_FLAG_COMPLETE,
                __id5, createMark,
                0, null, 0, null, 0, null,
                0, 0L, 0, 0L, 0, 0L,
                0, 0, 0, 0, 0, 0,
                0, 0.0F, 0, 0.0);
        // Writing the assigned id back makes a later put of the same object update that record
        // instead of inserting another.
        entity.oid = __assignedId;

        return __assignedId;
    }
}
