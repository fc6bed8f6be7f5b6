/*
 * Writes UploadSceneEntity objects into ObjectBox through a single collect call. Factory builds
 * the cursor for a transaction, and put() reads the two String fields directly. It sends them in
 * one call that both opens and completes the object, then writes the returned id back to oid.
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
 * Cursor unit for type {@link UploadSceneEntity}.
 * Note: Do not use directly.
 */
public final class UploadSceneEntityCursor extends Cursor<UploadSceneEntity> {
    @Internal
    static final class Factory implements CursorFactory<UploadSceneEntity> {
        @Override
        public Cursor<UploadSceneEntity> createCursor(Transaction tx, long cursorHandle,
                                                      BoxStore boxStoreForEntities) {
            return new UploadSceneEntityCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final UploadSceneEntity_.UploadSceneEntityIdGetter ID_GETTER =
            UploadSceneEntity_.__ID_GETTER;

    /**
     * Property ids are copied from UploadSceneEntity_ once, when the class loads, and passed as
     * slot tags.
     */
    private static final int __ID_interExterSrorage = UploadSceneEntity_.interExterSrorage.id;
    private static final int __ID_dirPath = UploadSceneEntity_.dirPath.id;

    public UploadSceneEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UploadSceneEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(UploadSceneEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(UploadSceneEntity entity) {
        String interExterSrorage = entity.interExterSrorage;
        int __id1 = interExterSrorage != null ? __ID_interExterSrorage : 0;
        String dirPath = entity.dirPath;
        int __id2 = dirPath != null ? __ID_dirPath : 0;
        // Both strings fit into one call, so the flags are combined with OR to open and complete
        // the object at once. A null field gets tag 0 and is not stored, and the unused slots are
        // padded with tag 0. An oid of 0 makes ObjectBox assign a new id.
        long __assignedId = collect313311(cursor, entity.oid, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id1, interExterSrorage, __id2, dirPath, 0, null, 0, null, 0, 0L, 0, 0L, 0, 0L,
                0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // The id is written back so that saving this object again updates the stored object
        // instead of inserting a new one.
        entity.oid = __assignedId;
        return __assignedId;
    }
}
