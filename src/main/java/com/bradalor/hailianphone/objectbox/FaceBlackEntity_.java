/*
 * Describes FaceBlackEntity to ObjectBox: entity name, entity id 4, one Property per persisted
 * field, the oid id property, an id getter and a cursor factory. Each Property carries two
 * numbers: an ordinal matching its place in __ALL_PROPERTIES, and a property id that
 * FaceBlackEntityCursor sends when writing. The two numbers do not follow the same order. The
 * getters only return the static constants, and every Property names the shared __INSTANCE as its
 * owner.
 */
package com.bradalor.hailianphone.objectbox;

import io.objectbox.EntityInfo;

/**
 * Properties for entity "FaceBlackEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class FaceBlackEntity_ implements EntityInfo<FaceBlackEntity> {

    public static final String __ENTITY_NAME = "FaceBlackEntity";
    public static final String __DB_NAME = "FaceBlackEntity";

    public static final int __ENTITY_ID = 4;
    public static final Class<FaceBlackEntity> __ENTITY_CLASS = FaceBlackEntity.class;
    /**
     * Gives the store a FaceBlackEntityCursor.Factory, so writes for this entity go through
     * FaceBlackEntityCursor.put.
     */
    public static final io.objectbox.internal.CursorFactory<FaceBlackEntity> __CURSOR_FACTORY = new FaceBlackEntityCursor.Factory();

    @io.objectbox.annotation.apihint.Internal
    static final FaceBlackEntityIdGetter __ID_GETTER = new FaceBlackEntityIdGetter();

    /**
     * This must be declared before the Property fields. Static initialisers run top to bottom, and
     * each Property below takes __INSTANCE as its owner.
     */
    public static final FaceBlackEntity_ __INSTANCE = new FaceBlackEntity_();

    /**
     * The true flag and the "oid" database name mark this as the id property, which __ID_PROPERTY
     * refers to.
     */
    public static final io.objectbox.Property<FaceBlackEntity> oid = new io.objectbox.Property<>(__INSTANCE, 0, 1,
            long.class, "oid", true, "oid");

    public static final io.objectbox.Property<FaceBlackEntity> blackUrl = new io.objectbox.Property<>(__INSTANCE, 1, 2
            , String.class, "blackUrl");

    public static final io.objectbox.Property<FaceBlackEntity> blackPath = new io.objectbox.Property<>(__INSTANCE, 2
            , 3, String.class, "blackPath");

    public static final io.objectbox.Property<FaceBlackEntity> blackName = new io.objectbox.Property<>(__INSTANCE, 3
            , 4, String.class, "blackName");

    public static final io.objectbox.Property<FaceBlackEntity> blackType = new io.objectbox.Property<>(__INSTANCE, 4
            , 5, String.class, "blackType");

    public static final io.objectbox.Property<FaceBlackEntity> blackSex = new io.objectbox.Property<>(__INSTANCE, 5, 6
            , String.class, "blackSex");

    public static final io.objectbox.Property<FaceBlackEntity> blackCertType = new io.objectbox.Property<>(__INSTANCE
            , 6, 7, String.class, "blackCertType");

    public static final io.objectbox.Property<FaceBlackEntity> blackCertNum = new io.objectbox.Property<>(__INSTANCE,
            7, 8, String.class, "blackCertNum");

    /**
     * This has ordinal 8 but property id 13. blacklisttypename and blackcerttypename (id 14) have
     * ids above faceId (9) through bak (12), so ordinal and id are not interchangeable. The cursor
     * always sends .id.
     */
    public static final io.objectbox.Property<FaceBlackEntity> blacklisttypename = new io.objectbox.Property<>
            (__INSTANCE, 8, 13, String.class, "blacklisttypename");

    public static final io.objectbox.Property<FaceBlackEntity> blackcerttypename = new io.objectbox.Property<>
            (__INSTANCE, 9, 14, String.class, "blackcerttypename");

    public static final io.objectbox.Property<FaceBlackEntity> faceId = new io.objectbox.Property<>(__INSTANCE, 10, 9
            , String.class, "faceId");

    /**
     * Declared with database type String, plus FeatureConverter and float[] as the Java type. The
     * column is a String while the entity holds a float array.
     */
    public static final io.objectbox.Property<FaceBlackEntity> feature = new io.objectbox.Property<>(__INSTANCE, 11, 10
            , String.class, "feature", false, "feature", FeatureConverter.class, float[].class);

    public static final io.objectbox.Property<FaceBlackEntity> mark = new io.objectbox.Property<>(__INSTANCE, 12, 11,
            String.class, "mark");

    public static final io.objectbox.Property<FaceBlackEntity> bak = new io.objectbox.Property<>(__INSTANCE, 13, 12,
            String.class, "bak");

    /**
     * Each entry's array position equals its ordinal; for example, feature, with ordinal 11, sits
     * at index 11.
     */
    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<FaceBlackEntity>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            oid,
            blackUrl,
            blackPath,
            blackName,
            blackType,
            blackSex,
            blackCertType,
            blackCertNum,
            blacklisttypename,
            blackcerttypename,
            faceId,
            feature,
            mark,
            bak
    };

    /**
     * Set after oid is initialised, so it holds the id Property rather than null.
     */
    public static final io.objectbox.Property<FaceBlackEntity> __ID_PROPERTY = oid;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<FaceBlackEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public io.objectbox.Property<FaceBlackEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<FaceBlackEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.internal.IdGetter<FaceBlackEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.internal.CursorFactory<FaceBlackEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @io.objectbox.annotation.apihint.Internal
    static final class FaceBlackEntityIdGetter implements io.objectbox.internal.IdGetter<FaceBlackEntity> {
        @Override
        public long getId(FaceBlackEntity object) {
            // Reads the package-private oid field directly, which works because FaceBlackEntity is
            // in the same package.
            return object.oid;
        }
    }

}
