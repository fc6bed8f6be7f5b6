/*
 * Writes PatrolPunchEntity objects into ObjectBox through the library's Cursor collect calls.
 * Factory builds the cursor for a transaction, and put() reads the twelve String properties
 * through the entity's getters. put() sends them in three batches of four, which must run in
 * order: the first batch opens the object and the last completes it. The key is the oid field: the
 * last call returns the stored id, and put() writes it back to oid. The property ids come from
 * PatrolPunchEntity_, so both classes must describe the same property ids.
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
 * Cursor unit for type {@link PatrolPunchEntity}.
 * Note: Do not use directly.
 */
public final class PatrolPunchEntityCursor extends Cursor<PatrolPunchEntity> {
    /**
     * ObjectBox gets this factory from PatrolPunchEntity_.__CURSOR_FACTORY and uses it to open a
     * cursor for each transaction.
     */
    @Internal
    static final class Factory implements CursorFactory<PatrolPunchEntity> {
        @Override
        public Cursor<PatrolPunchEntity> createCursor(Transaction tx, long cursorHandle,
                                                      BoxStore boxStoreForEntities) {
            return new PatrolPunchEntityCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    /**
     * The same getter as in PatrolPunchEntity_; it returns oid.
     */
    private static final PatrolPunchEntity_.PatrolPunchEntityIdGetter ID_GETTER =
            PatrolPunchEntity_.__ID_GETTER;

    /**
     * Property ids are copied once, when the class loads, and used as slot tags; for example,
     * __ID_patrolType is 2.
     */
    private static final int __ID_patrolType = PatrolPunchEntity_.patrolType.id;
    private static final int __ID_patrolNo = PatrolPunchEntity_.patrolNo.id;
    private static final int __ID_patrolNos = PatrolPunchEntity_.patrolNos.id;
    private static final int __ID_siteId = PatrolPunchEntity_.siteId.id;
    private static final int __ID_checkTime = PatrolPunchEntity_.checkTime.id;
    private static final int __ID_recordAddr = PatrolPunchEntity_.recordAddr.id;
    private static final int __ID_longitude = PatrolPunchEntity_.longitude.id;
    private static final int __ID_latitude = PatrolPunchEntity_.latitude.id;
    private static final int __ID_patch = PatrolPunchEntity_.patch.id;
    private static final int __ID_userId = PatrolPunchEntity_.userId.id;
    private static final int __ID_groupId = PatrolPunchEntity_.groupId.id;
    private static final int __ID_companyId = PatrolPunchEntity_.companyId.id;

    /**
     * PatrolPunchEntity_.__INSTANCE gives the base cursor this entity's metadata.
     */
    public PatrolPunchEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, PatrolPunchEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(PatrolPunchEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(PatrolPunchEntity entity) {
        // A null getter result gets tag 0, which leaves that property out of the stored object;
        // for example, a null siteId gives __id4 = 0.
        String patrolType = entity.getPatrolType();
        int __id1 = patrolType != null ? __ID_patrolType : 0;
        String patrolNo = entity.getPatrolNo();
        int __id2 = patrolNo != null ? __ID_patrolNo : 0;
        String patrolNos = entity.getPatrolNos();
        int __id3 = patrolNos != null ? __ID_patrolNos : 0;
        String siteId = entity.getSiteId();
        int __id4 = siteId != null ? __ID_siteId : 0;
        // The first batch passes PUT_FLAG_FIRST and object id 0; the real id is only given on the
        // final call.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id1, patrolType, __id2, patrolNo, __id3, patrolNos, __id4, siteId);

        String checkTime = entity.getCheckTime();
        int __id5 = checkTime != null ? __ID_checkTime : 0;
        String recordAddr = entity.getRecordAddr();
        int __id6 = recordAddr != null ? __ID_recordAddr : 0;
        String longitude = entity.getLongitude();
        int __id7 = longitude != null ? __ID_longitude : 0;
        String latitude = entity.getLatitude();
        int __id8 = latitude != null ? __ID_latitude : 0;
        // The middle batch passes flag 0 and adds four more properties to the object that is still
        // open.
        collect400000(cursor, 0, 0,
                __id5, checkTime, __id6, recordAddr, __id7, longitude, __id8, latitude);

        String patch = entity.getPatch();
        int __id9 = patch != null ? __ID_patch : 0;
        String userId = entity.getUserId();
        int __id10 = userId != null ? __ID_userId : 0;
        String groupId = entity.getGroupId();
        int __id11 = groupId != null ? __ID_groupId : 0;
        String companyId = entity.getCompanyId();
        int __id12 = companyId != null ? __ID_companyId : 0;
        // Twelve strings fit exactly into three four-slot calls, so the final call is also
        // collect400000. It passes entity.oid and PUT_FLAG_COMPLETE; an oid of 0 makes ObjectBox
        // assign a new id.
        long __assignedId = collect400000(cursor, entity.oid, PUT_FLAG_COMPLETE,
                __id9, patch, __id10, userId, __id11, groupId, __id12, companyId);
        // The id is written back into oid, so the next put() of this object updates the stored
        // object instead of adding a new one.
        entity.oid = __assignedId;
        return __assignedId;
    }
}
