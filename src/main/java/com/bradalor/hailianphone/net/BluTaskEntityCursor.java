/*
 * Stores BluTaskEntity objects in ObjectBox through a native cursor handle. The nested factory
 * builds the cursor, and the constructor binds it to the metadata in BluTaskEntity_. getId reads
 * oid through that class's id getter. put sends the twelve string properties in three native calls
 * of four each, then writes the id returned by the last call back into oid.
 */
package com.bradalor.hailianphone.net;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor implementation for "BluTaskEntity". Note that this is a low-level class: usually you should stick to the
 * {@link io.objectbox.Box} class, also retrieved by {@link BoxStore#boxFor}.
 */
public final class BluTaskEntityCursor extends Cursor<BluTaskEntity> {
    /**
     * ObjectBox reaches this factory through BluTaskEntity_.__CURSOR_FACTORY when a transaction
     * needs a cursor for this entity; it only passes its three arguments on.
     */
    @Internal
    static final class Factory implements CursorFactory<BluTaskEntity> {
        @Override
        public Cursor<BluTaskEntity> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new BluTaskEntityCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
    /**
     * Stateless reader shared with BluTaskEntity_; getId delegates to it, so it returns whatever
     * oid holds at that moment.
     */
    private static final BluTaskEntity_.BluTaskEntityIdGetter ID_GETTER = BluTaskEntity_.__ID_GETTER;


    /**
     * Property ids are copied from the metadata when the class loads: startTime is 2, rising to
     * reminderInfo at 13. put passes them so the native layer knows which column each value fills.
     */
    private static final int __ID_startTime = BluTaskEntity_.startTime.id;
    private static final int __ID_endTime = BluTaskEntity_.endTime.id;
    private static final int __ID_upStartAuthTime = BluTaskEntity_.upStartAuthTime.id;
    private static final int __ID_upEndAuthTime = BluTaskEntity_.upEndAuthTime.id;
    private static final int __ID_downStartAuthTime = BluTaskEntity_.downStartAuthTime.id;
    private static final int __ID_downEndAuthTime = BluTaskEntity_.downEndAuthTime.id;
    private static final int __ID_upId = BluTaskEntity_.upId.id;
    private static final int __ID_downId = BluTaskEntity_.downId.id;
    private static final int __ID_planNo = BluTaskEntity_.planNo.id;
    private static final int __ID_mac = BluTaskEntity_.mac.id;
    private static final int __ID_reminderTime = BluTaskEntity_.reminderTime.id;
    private static final int __ID_reminderInfo = BluTaskEntity_.reminderInfo.id;

    public BluTaskEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, BluTaskEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(BluTaskEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(BluTaskEntity entity) {
        // Each string is paired with its property id, or with 0 when it is null; an id of 0 makes
        // the native collect call skip that slot, so a null is left out rather than written.
        String startTime = entity.getStartTime();
        int __id1 = startTime != null ? __ID_startTime : 0;
        String endTime = entity.getEndTime();
        int __id2 = endTime != null ? __ID_endTime : 0;
        String upStartAuthTime = entity.getUpStartAuthTime();
        int __id3 = upStartAuthTime != null ? __ID_upStartAuthTime : 0;
        String upEndAuthTime = entity.getUpEndAuthTime();
        int __id4 = upEndAuthTime != null ? __ID_upEndAuthTime : 0;

        // PUT_FLAG_FIRST opens a multi-part put, whose key is only read on the completing call;
        // this part carries properties 2 to 5.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id1, startTime, __id2, endTime, __id3, upStartAuthTime, __id4, upEndAuthTime);

        String downStartAuthTime = entity.getDownStartAuthTime();
        int __id5 = downStartAuthTime != null ? __ID_downStartAuthTime : 0;
        String downEndAuthTime = entity.getDownEndAuthTime();
        int __id6 = downEndAuthTime != null ? __ID_downEndAuthTime : 0;
        String upId = entity.getUpId();
        int __id7 = upId != null ? __ID_upId : 0;
        String downId = entity.getDownId();
        int __id8 = downId != null ? __ID_downId : 0;

        // Middle part, flagged 0, carries properties 6 to 9; the calls must keep this first,
        // middle, complete order.
        collect400000(cursor, 0, 0,
                __id5, downStartAuthTime, __id6, downEndAuthTime, __id7, upId, __id8, downId);

        String planNo = entity.getPlanNo();
        int __id9 = planNo != null ? __ID_planNo : 0;
        String mac = entity.getMac();
        int __id10 = mac != null ? __ID_mac : 0;
        String reminderTime = entity.getReminderTime();
        int __id11 = reminderTime != null ? __ID_reminderTime : 0;
        String reminderInfo = entity.getReminderInfo();
        int __id12 = reminderInfo != null ? __ID_reminderInfo : 0;

        // PUT_FLAG_COMPLETE closes the put using entity.oid as the key: 0 asks the store to assign
        // a new id, and a non-zero id overwrites that record.
        long __assignedId = collect400000(cursor, entity.oid, PUT_FLAG_COMPLETE,
                __id9, planNo, __id10, mac, __id11, reminderTime, __id12, reminderInfo);
        // Writing the id back makes a second put of the same object update it instead of inserting
        // another record.
        entity.oid = __assignedId;
        return __assignedId;
    }


}
