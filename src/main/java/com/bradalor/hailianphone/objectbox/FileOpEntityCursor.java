/*
 * Writes FileOpEntity objects into ObjectBox. Its eight string fields go four at a time through
 * two collect400000 calls on the same cursor, and only the second call's return value is used as
 * the key, which put copies back into the entity.
 */
package com.bradalor.hailianphone.objectbox;

import io.objectbox.BoxStore;
import io.objectbox.Transaction;

public final class FileOpEntityCursor extends io.objectbox.Cursor<FileOpEntity> {


    private final static FileOpEntity_.FileOpEntityIdGetter ID_GETTER = FileOpEntity_.__ID_GETTER;

	/**
	 * Ids are cached once from FileOpEntity_; their order follows the two batches in put, not the
	 * field order in the entity class.
	 */
	private final static int __ID_opName = FileOpEntity_.opName.id;
	private final static int __ID_fileName = FileOpEntity_.fileName.id;
	private final static int __ID_opTime = FileOpEntity_.opTime.id;
	private final static int __ID_opUserID = FileOpEntity_.opUserID.id;
    private final static int __ID_filePath = FileOpEntity_.filePath.id;
    private final static int __ID_taskID = FileOpEntity_.taskID.id;
    private final static int __ID_hcode = FileOpEntity_.hcode.id;
    private final static int __ID_opType = FileOpEntity_.opType.id;

    @io.objectbox.annotation.apihint.Internal
    static final class Factory implements io.objectbox.internal.CursorFactory<FileOpEntity> {
        @Override
        public io.objectbox.Cursor<FileOpEntity> createCursor(io.objectbox.Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new FileOpEntityCursor(tx, cursor, boxStoreForEntities);
        }
    }

    @Override
    public final long getId(FileOpEntity entity) {
        return ID_GETTER.getId(entity);
    }

    public FileOpEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, FileOpEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long put(FileOpEntity entity) {
        // A null field is passed with id 0, so that slot carries no property.
        int __id1 = entity.opName != null ? __ID_opName : 0;
        int __id2 = entity.fileName != null ? __ID_fileName : 0;
        int __id3 = entity.opTime != null ? __ID_opTime : 0;
        int __id4 = entity.opUserID != null ? __ID_opUserID : 0;
        // First batch: opName, fileName, opTime and opUserID, sent with key 0 and flag 1; its
        // return value is ignored.
        collect400000(cursor, 0, 1, __id1, entity.opName, __id2, entity.fileName, __id3, entity.opTime, __id4, entity.opUserID);

        int __id5 = entity.filePath != null ? __ID_filePath : 0;
        int __id6 = entity.taskID != null ? __ID_taskID : 0;
        int __id7 = entity.hcode != null ? __ID_hcode : 0;
        int __id8 = entity.opType != null ? __ID_opType : 0;

        // Second batch: filePath, taskID, hcode and opType, sent after the first with flag 2; it
        // is the only call given entity.oid, and its return value becomes the key.
        long __assignedId =  collect400000(cursor, entity.oid, 2, __id5, entity.filePath, __id6, entity.taskID, __id7, entity.hcode, __id8, entity.opType);
        entity.oid = __assignedId;
        return __assignedId;
    }

}
