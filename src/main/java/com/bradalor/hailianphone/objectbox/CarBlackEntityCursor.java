/*
 * Writes CarBlackEntity objects into an ObjectBox store. The nested Factory creates one cursor per
 * transaction, and property IDs are read once from CarBlackEntity_ into static constants. put
 * streams the eleven string fields to the native cursor in three batches, then stores the assigned
 * ID back on the object. The batches must run in order: the first carries PUT_FLAG_FIRST, the last
 * carries PUT_FLAG_COMPLETE, and only the last returns the ID.
 */
package com.bradalor.hailianphone.objectbox;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for once CarBlackEntity.
 */
public final class CarBlackEntityCursor extends Cursor<CarBlackEntity> {
    @Internal
    static final class Factory implements CursorFactory<CarBlackEntity> {
        @Override
        public Cursor<CarBlackEntity> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new CarBlackEntityCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final CarBlackEntity_.CarBlackEntityIdGetter ID_GETTER = CarBlackEntity_.__ID_GETTER;


    /**
     * Cached property IDs 2 through 12, taken from CarBlackEntity_; the native side keys each
     * value by these numbers, so they must match that class.
     */
    private static final int __ID_blackCarNum = CarBlackEntity_.blackCarNum.id;
    private static final int __ID_blackCarType = CarBlackEntity_.blackCarType.id;
    private static final int __ID_blackCarColor = CarBlackEntity_.blackCarColor.id;
    private static final int __ID_carId = CarBlackEntity_.carId.id;
    private static final int __ID_mark = CarBlackEntity_.mark.id;
    private static final int __ID_bak = CarBlackEntity_.bak.id;
    private static final int __ID_name = CarBlackEntity_.name.id;
    private static final int __ID_phone = CarBlackEntity_.phone.id;
    private static final int __ID_vehiclebrand = CarBlackEntity_.vehiclebrand.id;
    private static final int __ID_vehiclecolor = CarBlackEntity_.vehiclecolor.id;
    private static final int __ID_blacklisttypename = CarBlackEntity_.blacklisttypename.id;

    public CarBlackEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CarBlackEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(CarBlackEntity entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(CarBlackEntity entity) {
        String blackCarNum = entity.blackCarNum;
        // A null field is sent with property ID 0, which tells the native put to skip that slot
        // rather than write a value.
        int __id1 = blackCarNum != null ? __ID_blackCarNum : 0;
        String blackCarType = entity.blackCarType;
        int __id2 = blackCarType != null ? __ID_blackCarType : 0;
        String blackCarColor = entity.blackCarColor;
        int __id3 = blackCarColor != null ? __ID_blackCarColor : 0;
        String carId = entity.carId;
        int __id4 = carId != null ? __ID_carId : 0;

        collect400000(cursor, 0, PUT_FLAG_FIRST, __id1, blackCarNum, __id2, blackCarType, __id3, blackCarColor, __id4, carId);

        String mark = entity.mark;
        int __id5 = mark != null ? __ID_mark : 0;
        String bak = entity.bak;
        int __id6 = bak != null ? __ID_bak : 0;
        String name = entity.name;
        int __id7 = name != null ? __ID_name : 0;
        String phone = entity.phone;
        int __id8 = phone != null ? __ID_phone : 0;

        collect400000(cursor, 0, 0, __id5, mark, __id6, bak, __id7, name, __id8, phone);

        String vehiclebrand = entity.vehiclebrand;
        int __id9 = vehiclebrand != null ? __ID_vehiclebrand : 0;
        String vehiclecolor = entity.vehiclecolor;
        int __id10 = vehiclecolor != null ? __ID_vehiclecolor : 0;
        String blacklisttypename = entity.blacklisttypename;
        int __id11 = blacklisttypename != null ? __ID_blacklisttypename : 0;

        // Three string slots carry data; the remaining string, byte-array, long, int, float and
        // double slots are all zeroed. An oid of 0 makes the store assign a new ID; otherwise the
        // existing object is overwritten.
        long __assignedId = collect313311(cursor, entity.oid, PUT_FLAG_COMPLETE,
                __id9, vehiclebrand, __id10, vehiclecolor, __id11, blacklisttypename,
                0, null, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Writing the ID back lets a second put of the same object update it instead of inserting
        // a copy.
        entity.oid = __assignedId;
        return __assignedId;
    }
}
