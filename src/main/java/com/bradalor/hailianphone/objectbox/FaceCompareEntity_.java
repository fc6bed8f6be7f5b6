/*
 * Describes FaceCompareEntity to ObjectBox: each static Property names one stored field with its
 * position, id, Java type and name, and the instance methods hand these tables, the id getter and
 * the cursor factory to the library. A cursor reads the property ids from here when it writes, and
 * queries use these Property constants to filter or sort. Every member is a static constant, so
 * the class holds no per-call state.
 */
package com.bradalor.hailianphone.objectbox;

import io.objectbox.EntityInfo;

public final class FaceCompareEntity_ implements EntityInfo<FaceCompareEntity> {

    public static final FaceCompareEntity_ __INSTANCE = new FaceCompareEntity_();

    /**
     * The only property built with the true flag, which marks oid as the key; __ID_PROPERTY and
     * the id getter both point back to it.
     */
    public static final io.objectbox.Property<FaceCompareEntity> oid =  new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "oid", true, "oid");

    public static final io.objectbox.Property<FaceCompareEntity> scanPath =  new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "scanPath");

    public static final io.objectbox.Property<FaceCompareEntity> SourceBgPath =  new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "SourceBgPath");

    public static final io.objectbox.Property<FaceCompareEntity> blackPath =  new io.objectbox.Property<>(__INSTANCE, 3, 4, String.class, "blackPath");

    public static final io.objectbox.Property<FaceCompareEntity> smilar =  new io.objectbox.Property<>(__INSTANCE, 4, 5, String.class, "smilar");

    public static final io.objectbox.Property<FaceCompareEntity> blackName =  new io.objectbox.Property<>(__INSTANCE, 5, 6, String.class, "blackName");

    public static final io.objectbox.Property<FaceCompareEntity> blackUsrNum =  new io.objectbox.Property<>(__INSTANCE, 6, 7, String.class, "blackUsrNum");

    public static final io.objectbox.Property<FaceCompareEntity> address =  new io.objectbox.Property<>(__INSTANCE, 7, 8, String.class, "address");

    public static final io.objectbox.Property<FaceCompareEntity> time =  new io.objectbox.Property<>(__INSTANCE, 8, 9, String.class, "time");

    /**
     * Unlike the fields above, mark and bak pass an explicit column name in capitals, so their
     * stored name differs from the Java field name.
     */
    public static final io.objectbox.Property<FaceCompareEntity> mark =  new io.objectbox.Property<>(__INSTANCE, 9, 10, String.class, "mark", false, "MARK");

    public static final io.objectbox.Property<FaceCompareEntity> bak =  new io.objectbox.Property<>(__INSTANCE, 10, 11, String.class, "bak", false, "BAK");

    /**
     * Listed in the same order as the ordinals given to each Property, 0 through 10; a new field
     * has to be appended here as well as declared as a constant.
     */
    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<FaceCompareEntity>[] __ALL_PROPERTIES = new io.objectbox.Property[]{oid, scanPath, SourceBgPath, blackPath, smilar, blackName, blackUsrNum, address, time, mark, bak};

    public static final io.objectbox.Property<FaceCompareEntity> __ID_PROPERTY = oid;

    public static final Class<FaceCompareEntity> __ENTITY_CLASS = FaceCompareEntity.class;

    public static final String __ENTITY_NAME = "FaceCompareEntity";

    public static final String __DB_NAME = "FaceCompareEntity";

    public static final io.objectbox.internal.CursorFactory<FaceCompareEntity> __CURSOR_FACTORY = new FaceCompareEntityCursor.Factory();

    @io.objectbox.annotation.apihint.Internal
    static final FaceCompareEntityIdGetter __ID_GETTER = new FaceCompareEntityIdGetter();

    /**
     * Sets this entity apart from the others in the store; FaceScanEntity_ uses 6 and
     * FileOpEntity_ uses 8.
     */
    public static final int __ENTITY_ID = 5;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<FaceCompareEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public io.objectbox.Property<FaceCompareEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<FaceCompareEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.internal.IdGetter<FaceCompareEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.internal.CursorFactory<FaceCompareEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads oid straight from the field rather than through a getter, so the entity's oid has to
     * stay visible within this package.
     */
    @io.objectbox.annotation.apihint.Internal
    static final class FaceCompareEntityIdGetter implements io.objectbox.internal.IdGetter<FaceCompareEntity> {
        @Override
        public long getId(FaceCompareEntity object) {
            return object.oid;
        }
    }

}
