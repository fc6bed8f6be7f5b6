/*
 * Writes CarCompareEntity objects into an ObjectBox store. Its Factory builds one cursor per
 * transaction, and property IDs are read from CarCompareEntity_ once at class load. put sends the
 * nine string fields in three ordered calls; the last call returns the stored ID, which is copied
 * back to the object.
 */
package com.bradalor.hailianphone.objectbox;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for once CarCompareEntity.
 */
public final class CarCompareEntityCursor extends Cursor<CarCompareEntity> {
    @Internal
    static final class Factory implements CursorFactory<CarCompareEntity> {
        @Override
        public Cursor<CarCompareEntity> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new CarCompareEntityCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final CarCompareEntity_.CarCompareEntityIdGetter ID_GETTER = CarCompareEntity_.__ID_GETTER;


    /**
     * Property IDs 2 through 10 from CarCompareEntity_; a schema change there changes what these
     * numbers point at.
     */
    private static final int __ID_bgPath = CarCompareEntity_.bgPath.id;
    private static final int __ID_carColor = CarCompareEntity_.carColor.id;
    private static final int __ID_carNum = CarCompareEntity_.carNum.id;
    private static final int __ID_carBlackType = CarCompareEntity_.carBlackType.id;
    private static final int __ID_blackCarId = CarCompareEntity_.blackCarId.id;
    private static final int __ID_address = CarCompareEntity_.address.id;
    private static final int __ID_time = CarCompareEntity_.time.id;
    private static final int __ID_mark = CarCompareEntity_.mark.id;
    private static final int __ID_bak = CarCompareEntity_.bak.id;

    public CarCompareEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CarCompareEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(CarCompareEntity entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(CarCompareEntity entity) {
        String bgPath = entity.bgPath;
        int __id1 = bgPath != null ? __ID_bgPath : 0;
        String carColor = entity.carColor;
        int __id2 = carColor != null ? __ID_carColor : 0;
        String carNum = entity.carNum;
        int __id3 = carNum != null ? __ID_carNum : 0;
        String carBlackType = entity.carBlackType;
        int __id4 = carBlackType != null ? __ID_carBlackType : 0;

        // Opens the put with PUT_FLAG_FIRST; a field whose value is null goes in with ID 0 and is
        // not written.
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id1, bgPath, __id2, carColor, __id3, carNum, __id4, carBlackType);

        String blackCarId = entity.blackCarId;
        int __id5 = blackCarId != null ? __ID_blackCarId : 0;
        String address = entity.address;
        int __id6 = address != null ? __ID_address : 0;
        String time = entity.time;
        int __id7 = time != null ? __ID_time : 0;
        String mark = entity.mark;
        int __id8 = mark != null ? __ID_mark : 0;

        collect400000(cursor, 0, 0, __id5, blackCarId, __id6, address, __id7, time, __id8, mark);

        String bak = entity.bak;
        int __id9 = bak != null ? __ID_bak : 0;

        // Only bak fills a real slot here; the two remaining string slots and every numeric and
        // byte-array slot are zero. PUT_FLAG_COMPLETE finishes the object and yields its ID, a new
        // one when oid is 0.
        long __assignedId = collect313311(cursor, entity.oid, PUT_FLAG_COMPLETE,
                __id9, bak,
                0, null, 0, null, 0, null, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Keeping the assigned ID on the object makes later puts update the same record.
        entity.oid = __assignedId;
        return __assignedId;
    }
}
