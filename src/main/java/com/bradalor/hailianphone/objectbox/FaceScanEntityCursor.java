/*
 * Writes FaceScanEntity objects into ObjectBox: the factory builds one cursor per transaction, and
 * put packs the three string fields into a single native collect call.
 */
package com.bradalor.hailianphone.objectbox;

import io.objectbox.BoxStore;
import io.objectbox.Transaction;

public final class FaceScanEntityCursor extends io.objectbox.Cursor<FaceScanEntity> {


    private final static FaceScanEntity_.FaceScanEntityIdGetter ID_GETTER = FaceScanEntity_.__ID_GETTER;

	/**
	 * Property ids are looked up once from FaceScanEntity_ and reused on every put.
	 */
	private final static int __ID_scanPath = FaceScanEntity_.scanPath.id;
	private final static int __ID_scanTime = FaceScanEntity_.scanTime.id;
    private final static int __ID_scanAddress = FaceScanEntity_.scanAddress.id;

    @io.objectbox.annotation.apihint.Internal
    static final class Factory implements io.objectbox.internal.CursorFactory<FaceScanEntity> {
        @Override
        public io.objectbox.Cursor<FaceScanEntity> createCursor(io.objectbox.Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new FaceScanEntityCursor(tx, cursor, boxStoreForEntities);
        }
    }

    @Override
    public final long getId(FaceScanEntity entity) {
        return ID_GETTER.getId(entity);
    }

    public FaceScanEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, FaceScanEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long put(FaceScanEntity entity) {
        // A null string is sent with id 0, so that slot carries no property.
        int __id7 = entity.scanPath != null ? __ID_scanPath : 0;
        int __id8 = entity.scanTime != null ? __ID_scanTime : 0;
        int __id9 = entity.scanAddress != null ? __ID_scanAddress : 0;

        // Only the three string slots are filled and the rest get 0 or null; the returned key is
        // copied into entity.oid, so a new object holds its stored id after put.
        long __assignedId = collect313311(cursor, entity.oid, 3, __id7, entity.scanPath, __id8, entity.scanTime, __id9, entity.scanAddress, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		entity.oid = __assignedId;
        return __assignedId;
    }

}
