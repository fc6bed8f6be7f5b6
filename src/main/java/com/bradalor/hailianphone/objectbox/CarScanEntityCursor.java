/*
 * Writes CarScanEntity objects into an ObjectBox store. The Factory creates a cursor for each
 * transaction, and put passes the five string fields in two ordered native calls. The second call
 * completes the object and returns its ID.
 */
package com.bradalor.hailianphone.objectbox;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for once CarScanEntity.
 */
public final class CarScanEntityCursor extends Cursor<CarScanEntity> {
    @Internal
    static final class Factory implements CursorFactory<CarScanEntity> {
        @Override
        public Cursor<CarScanEntity> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new CarScanEntityCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final CarScanEntity_.CarScanEntityIdGetter ID_GETTER = CarScanEntity_.__ID_GETTER;


    /**
     * Property IDs read from CarScanEntity_ when this class loads; they tag each value sent in
     * put.
     */
    private static final int __ID_scanPath = CarScanEntity_.scanPath.id;
    private static final int __ID_scanTime = CarScanEntity_.scanTime.id;
    private static final int __ID_scanAddress = CarScanEntity_.scanAddress.id;
    private static final int __ID_scanCarNum = CarScanEntity_.scanCarNum.id;
    private static final int __ID_scanCarColor = CarScanEntity_.scanCarColor.id;

    public CarScanEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CarScanEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(CarScanEntity entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(CarScanEntity entity) {
        String scanPath = entity.scanPath;
        // Null strings are sent with ID 0, so the native put skips them.
        int __id1 = scanPath != null ? __ID_scanPath : 0;
        String scanTime = entity.scanTime;
        int __id2 = scanTime != null ? __ID_scanTime : 0;
        String scanAddress = entity.scanAddress;
        int __id3 = scanAddress != null ? __ID_scanAddress : 0;
        String scanCarNum = entity.scanCarNum;
        int __id4 = scanCarNum != null ? __ID_scanCarNum : 0;

        // This call has four string slots, so the fifth field waits for the next call.
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id1, scanPath, __id2, scanTime, __id3, scanAddress, __id4, scanCarNum);

        String scanCarColor = entity.scanCarColor;
        int __id5 = scanCarColor != null ? __ID_scanCarColor : 0;

        // Only one string slot carries data, and all other slots are zero. With oid 0 the store
        // assigns a fresh ID; otherwise it replaces the record with that ID.
        long __assignedId = collect313311(cursor, entity.oid, PUT_FLAG_COMPLETE,
                __id5, scanCarColor,
                0, null, 0, null, 0, null, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        entity.oid = __assignedId;
        return __assignedId;
    }
}
