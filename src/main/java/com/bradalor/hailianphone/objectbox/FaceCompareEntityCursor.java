/*
 * Writes one FaceCompareEntity into the store through the ObjectBox native cursor. put pairs each
 * String field with its property id from FaceCompareEntity_, or with 0 when the field is null. It
 * sends the pairs in three ordered collect calls: four strings flagged PUT_FLAG_FIRST, four more
 * unflagged, then mark and bak with PUT_FLAG_COMPLETE and the entity key. The returned id is
 * written back into the entity's oid.
 */
package com.bradalor.hailianphone.objectbox;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Writes entity properties to as FlatBuffers offsets using a cursor (JNI access) and the ID property.
 */
public final class FaceCompareEntityCursor extends Cursor<FaceCompareEntity> {
    @Internal
    static final class Factory implements CursorFactory<FaceCompareEntity> {
        @Override
        public Cursor<FaceCompareEntity> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new FaceCompareEntityCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    /**
     * Shares the getter from FaceCompareEntity_, which reads oid straight from the field.
     */
    private static final FaceCompareEntity_.FaceCompareEntityIdGetter ID_GETTER = FaceCompareEntity_.__ID_GETTER;

    /**
     * Looked up once at class load from FaceCompareEntity_, so put reuses these ids on every call.
     */
    private static final int __ID_scanPath = FaceCompareEntity_.scanPath.id;
    private static final int __ID_SourceBgPath = FaceCompareEntity_.SourceBgPath.id;
    private static final int __ID_blackPath = FaceCompareEntity_.blackPath.id;
    private static final int __ID_smilar = FaceCompareEntity_.smilar.id;
    private static final int __ID_blackName = FaceCompareEntity_.blackName.id;
    private static final int __ID_blackUsrNum = FaceCompareEntity_.blackUsrNum.id;
    private static final int __ID_address = FaceCompareEntity_.address.id;
    private static final int __ID_time = FaceCompareEntity_.time.id;
    private static final int __ID_mark = FaceCompareEntity_.mark.id;
    private static final int __ID_bak = FaceCompareEntity_.bak.id;

    public FaceCompareEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, FaceCompareEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(FaceCompareEntity entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(FaceCompareEntity entity) {
        String scanPath = entity.getScanPath();
        // Null fields get id 0, so a null scanPath goes out as (0, null) and nothing is stored for
        // it.
        int __id1 = scanPath != null ? __ID_scanPath : 0;
        String SourceBgPath = entity.getSourceBgPath();
        int __id2 = SourceBgPath != null ? __ID_SourceBgPath : 0;
        String blackPath = entity.getBlackPath();
        int __id3 = blackPath != null ? __ID_blackPath : 0;
        String smilar = entity.getSmilar();
        int __id4 = smilar != null ? __ID_smilar : 0;

        // The first call must carry PUT_FLAG_FIRST, and the key stays 0 until the final call.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id1, scanPath, __id2, SourceBgPath, __id3, blackPath, __id4, smilar
        );

        String blackName = entity.getBlackName();
        int __id5 = blackName != null ? __ID_blackName : 0;
        String blackUsrNum = entity.getBlackUsrNum();
        int __id6 = blackUsrNum != null ? __ID_blackUsrNum : 0;
        String address = entity.getAddress();
        int __id7 = address != null ? __ID_address : 0;
        String time = entity.getTime();
        int __id8 = time != null ? __ID_time : 0;

        collect400000(cursor, 0, 0,
                __id5, blackName, __id6, blackUsrNum, __id7, address, __id8, time
        );

        String mark = entity.getMark();
        int __id9 = mark != null ? __ID_mark : 0;
        String bak = entity.getBak();
        int __id10 = bak != null ? __ID_bak : 0;

        // Only two of the three string slots are used here, and all remaining slots are zero.
        // Passing oid 0 makes the store pick a new id, which comes back as __assignedId.
        long __assignedId = collect313311(cursor, entity.getOid(), PUT_FLAG_COMPLETE,
                __id9, mark, __id10, bak, 0, null, 0, null,
                0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0);

        // With the id written back, saving the same object again updates its existing row.
        entity.setOid(__assignedId);

        return __assignedId;
    }
}
