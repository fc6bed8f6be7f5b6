/*
 * Metadata for FaceScanEntity: four Property constants, oid, scanPath, scanTime and scanAddress,
 * give each field's position, id, type and name, and the EntityInfo methods return them with the
 * id getter and cursor factory. FaceScanEntityCursor takes its property ids from here, and
 * FaceScanModel sorts its pages by the oid constant.
 */
package com.bradalor.hailianphone.objectbox;

import io.objectbox.EntityInfo;

public final class FaceScanEntity_ implements EntityInfo<FaceScanEntity> {

    public static final FaceScanEntity_ __INSTANCE = new FaceScanEntity_();

    /**
     * The true flag makes oid the key property; FaceScanModel orders by it descending, so the
     * highest keys come first.
     */
    public static final io.objectbox.Property<FaceScanEntity> oid =  new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "oid", true, "oid");

    public static final io.objectbox.Property<FaceScanEntity> scanPath =  new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "scanPath");

	public static final io.objectbox.Property<FaceScanEntity> scanTime =  new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "scanTime");

    public static final io.objectbox.Property<FaceScanEntity> scanAddress =  new io.objectbox.Property<>(__INSTANCE, 3, 4, String.class, "scanAddress");

    /**
     * Order follows the ordinals 0 to 3 passed to each Property.
     */
    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<FaceScanEntity>[] __ALL_PROPERTIES = new io.objectbox.Property[]{oid, scanPath, scanTime,scanAddress};

    public static final io.objectbox.Property<FaceScanEntity> __ID_PROPERTY = oid;

    public static final Class<FaceScanEntity> __ENTITY_CLASS = FaceScanEntity.class;

    public static final String __ENTITY_NAME = "FaceScanEntity";

    public static final String __DB_NAME = "FaceScanEntity";

    /**
     * Shared by every transaction; createCursor builds a new FaceScanEntityCursor each time it is
     * called.
     */
    public static final io.objectbox.internal.CursorFactory<FaceScanEntity> __CURSOR_FACTORY = new FaceScanEntityCursor.Factory();

    @io.objectbox.annotation.apihint.Internal
    static final FaceScanEntityIdGetter __ID_GETTER = new FaceScanEntityIdGetter();

    /**
     * Each entity in the store carries its own number here: FaceCompareEntity_ has 5 and
     * FileOpEntity_ has 8.
     */
    public static final int __ENTITY_ID = 6;


    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<FaceScanEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public io.objectbox.Property<FaceScanEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<FaceScanEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.internal.IdGetter<FaceScanEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.internal.CursorFactory<FaceScanEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Returns the raw oid field, which is 0 until the object has been put.
     */
    @io.objectbox.annotation.apihint.Internal
    static final class FaceScanEntityIdGetter implements io.objectbox.internal.IdGetter<FaceScanEntity> {
        @Override
        public long getId(FaceScanEntity object) {
            return object.oid;
        }
    }

}
