/*
 * Writes BluRecordTaskEntity objects into an ObjectBox store. The nested Factory makes a cursor
 * per transaction, and getId reads oid through the getter in BluRecordTaskEntity_. put passes the
 * four string properties to the native collect call and copies the returned id back into the
 * entity.
 */
package com.bradalor.hailianphone.net;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

// Must be public or package private to match entity class.
/** Cursor for a table where entities of type {@link BluRecordTaskEntity} are stored. */
public final class BluRecordTaskEntityCursor extends Cursor<BluRecordTaskEntity> {

  // Persitent (in DB) field IDs found by Code Generator (in ID order).
  private final static int __ID_time = BluRecordTaskEntity_.time.id;
  private final static int __ID_planNo = BluRecordTaskEntity_.planNo.id;
  private final static int __ID_lockElectric = BluRecordTaskEntity_.lockElectric.id;
  private final static int __ID_mac = BluRecordTaskEntity_.mac.id;
  // End persitent field IDs.

  @Internal
  static final class Factory implements CursorFactory<BluRecordTaskEntity> {
    @Override
    public Cursor<BluRecordTaskEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new BluRecordTaskEntityCursor(tx, cursor, boxStore);
    }
  }

  @Internal
  private final static BluRecordTaskEntity_.BluRecordTaskEntityIdGetter ID_GETTER = BluRecordTaskEntity_.__ID_GETTER;

  public BluRecordTaskEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, BluRecordTaskEntity_.__INSTANCE, boxStore);
  }

  @Override
  public final long getId(BluRecordTaskEntity entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public final long put(BluRecordTaskEntity entity) {
    String time = entity.getTime();
    // A null string gets property id 0, so the collect call skips that value instead of writing
    // it.
    int __id1 = time != null ? __ID_time : 0;
    String planNo = entity.getPlanNo();
    int __id2 = planNo != null ? __ID_planNo : 0;
    String lockElectric = entity.getLockElectric();
    int __id3 = lockElectric != null ? __ID_lockElectric : 0;
    String mac = entity.getMac();
    int __id4 = mac != null ? __ID_mac : 0;

    // An oid of 0 makes ObjectBox assign a new id, while a nonzero oid replaces the stored object.
    long __assignedId = collect400000(cursor, entity.oid, 3,
        __id1, time, __id2, planNo, __id3, lockElectric, __id4, mac);
    // Storing the id back makes a second put of the same object update it rather than insert a
    // copy.
    entity.oid = __assignedId;
    return __assignedId;
  }

}
