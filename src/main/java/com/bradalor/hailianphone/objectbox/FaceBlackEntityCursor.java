/*
 * Writes one FaceBlackEntity into the store through the ObjectBox native cursor. put reads each
 * field through its getter and pairs it with its property id from FaceBlackEntity_, or with 0 when
 * the value is null. It sends the pairs in four collect calls that must run in order: the first
 * flagged PUT_FLAG_FIRST, two unflagged, and the last flagged PUT_FLAG_COMPLETE and carrying the
 * entity key. The id the store returns is written back into the entity's oid, and the Factory lets
 * the store create this cursor for a transaction.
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
public final class FaceBlackEntityCursor extends Cursor<FaceBlackEntity> {
    @Internal
    static final class Factory implements CursorFactory<FaceBlackEntity> {
        @Override
        public Cursor<FaceBlackEntity> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new FaceBlackEntityCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    /**
     * Shares the getter instance from FaceBlackEntity_, so ids are read the same way here as in
     * the entity info.
     */
    private static final FaceBlackEntity_.FaceBlackEntityIdGetter ID_GETTER = FaceBlackEntity_.__ID_GETTER;

    /**
     * These are cached once at class load so put need not look them up on every call. They are the
     * schema ids (the second number in each FaceBlackEntity_ Property), not array positions;
     * blacklisttypename, for example, sends 13.
     */
    private static final int __ID_blackUrl = FaceBlackEntity_.blackUrl.id;
    private static final int __ID_blackPath = FaceBlackEntity_.blackPath.id;
    private static final int __ID_blackName = FaceBlackEntity_.blackName.id;
    private static final int __ID_blackType = FaceBlackEntity_.blackType.id;
    private static final int __ID_blackSex = FaceBlackEntity_.blackSex.id;
    private static final int __ID_blackCertType = FaceBlackEntity_.blackCertType.id;
    private static final int __ID_blackCertNum = FaceBlackEntity_.blackCertNum.id;
    private static final int __ID_blacklisttypename = FaceBlackEntity_.blacklisttypename.id;
    private static final int __ID_blackcerttypename = FaceBlackEntity_.blackcerttypename.id;
    private static final int __ID_faceId = FaceBlackEntity_.faceId.id;
    private static final int __ID_feature = FaceBlackEntity_.feature.id;
    private static final int __ID_mark = FaceBlackEntity_.mark.id;
    private static final int __ID_bak = FaceBlackEntity_.bak.id;

    /**
     * One converter per cursor, used only for the feature array inside put.
     */
    private final FeatureConverter featureConverter = new FeatureConverter();

    public FaceBlackEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, FaceBlackEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(FaceBlackEntity entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(FaceBlackEntity entity) {
        String blackUrl = entity.getBlackUrl();
        // A zero id marks a slot as empty, so a null blackUrl goes out as (0, null) and no value
        // is written for it.
        int __id1 = blackUrl != null ? __ID_blackUrl : 0;
        String blackPath = entity.getBlackPath();
        int __id2 = blackPath != null ? __ID_blackPath : 0;
        String blackName = entity.getBlackName();
        int __id3 = blackName != null ? __ID_blackName : 0;
        String blackType = entity.getBlackType();
        int __id4 = blackType != null ? __ID_blackType : 0;

        // Each collect400000 call carries four string slots. PUT_FLAG_FIRST starts a new record,
        // and the key argument stays 0 until the final call.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id1, blackUrl, __id2, blackPath, __id3, blackName, __id4, blackType
        );

        String blackSex = entity.getBlackSex();
        int __id5 = blackSex != null ? __ID_blackSex : 0;
        String blackCertType = entity.getBlackCertType();
        int __id6 = blackCertType != null ? __ID_blackCertType : 0;
        String blackCertNum = entity.getBlackCertNum();
        int __id7 = blackCertNum != null ? __ID_blackCertNum : 0;
        String blacklisttypename = entity.getBlacklisttypename();
        int __id8 = blacklisttypename != null ? __ID_blacklisttypename : 0;

        collect400000(cursor, 0, 0,
                __id5, blackSex, __id6, blackCertType, __id7, blackCertNum, __id8, blacklisttypename
        );

        String blackcerttypename = entity.getBlackcerttypename();
        int __id9 = blackcerttypename != null ? __ID_blackcerttypename : 0;
        String faceId = entity.getFaceId();
        int __id10 = faceId != null ? __ID_faceId : 0;
        float[] feature = entity.getFeature();
        int __id11 = feature != null ? __ID_feature : 0;
        String mark = entity.getMark();
        int __id12 = mark != null ? __ID_mark : 0;

        // feature is converted only when its id is non-zero, so a null array never reaches the
        // converter and its slot goes out as (0, null).
        collect400000(cursor, 0, 0,
                __id9, blackcerttypename, __id10, faceId, __id11, __id11 != 0 ? featureConverter.convertToDatabaseValue
                        (feature) : null, __id12, mark
        );

        String bak = entity.getBak();
        int __id13 = bak != null ? __ID_bak : 0;

        // This final call passes the entity's current oid as the key, with PUT_FLAG_COMPLETE to
        // finish the record. Only the first string slot is used, for bak; every other slot is
        // zeroed. With oid 0 the store assigns a fresh id, for example 5, and returns it here.
        long __assignedId = collect313311(cursor, entity.getOid(), PUT_FLAG_COMPLETE,
                __id13, bak, 0, null, 0, null, 0, null,
                0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0);

        // Writing the id back means a second put of the same object updates the stored row instead
        // of inserting another.
        entity.setOid(__assignedId);

        return __assignedId;
    }
}
