/*
 * Describes the CarScanEntity type to ObjectBox: its name, its entity id, one Property per
 * persisted field, the id property, how to read an id, and how to create cursors. Query code and
 * the ObjectBox runtime read these static constants. Each Property points back at the shared
 * __INSTANCE so it knows which entity it belongs to. The getters only return the static constants,
 * so every caller sees the same objects.
 */
package com.bradalor.hailianphone.objectbox;

import io.objectbox.EntityInfo;

/**
 * Properties for entity "CarScanEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class CarScanEntity_ implements EntityInfo<CarScanEntity> {

    public static final String __ENTITY_NAME = "CarScanEntity";
    public static final String __DB_NAME = "CarScanEntity";

    public static final int __ENTITY_ID = 3;
    public static final Class<CarScanEntity> __ENTITY_CLASS = CarScanEntity.class;
    public static final io.objectbox.internal.CursorFactory<CarScanEntity> __CURSOR_FACTORY = new CarScanEntityCursor.Factory();

    @io.objectbox.annotation.apihint.Internal
    static final CarScanEntityIdGetter __ID_GETTER = new CarScanEntityIdGetter();

    /**
     * This is declared before the Property fields because Java runs static initialisers in text
     * order. Each Property below takes __INSTANCE as its owner and would otherwise get null.
     */
    public static final CarScanEntity_ __INSTANCE = new CarScanEntity_();

    /**
     * The arguments are owner, ordinal (position in __ALL_PROPERTIES), property id, Java type and
     * name. The trailing true and "oid" mark this as the id property and give its database name.
     * Here the ordinals run 0 to 5 and the ids 1 to 6, so each id is its ordinal plus one.
     */
    public static final io.objectbox.Property<CarScanEntity> oid = new io.objectbox.Property<>(__INSTANCE, 0, 1,
            long.class, "oid", true, "oid");

    public static final io.objectbox.Property<CarScanEntity> scanPath = new io.objectbox.Property<>(__INSTANCE, 1, 2,
            String.class, "scanPath");

    public static final io.objectbox.Property<CarScanEntity> scanTime = new io.objectbox.Property<>(__INSTANCE, 2, 3,
            String.class, "scanTime");

    public static final io.objectbox.Property<CarScanEntity> scanAddress = new io.objectbox.Property<>(__INSTANCE, 3,
            4, String.class, "scanAddress");

    public static final io.objectbox.Property<CarScanEntity> scanCarNum = new io.objectbox.Property<>(__INSTANCE, 4, 5,
            String.class, "scanCarNum");

    public static final io.objectbox.Property<CarScanEntity> scanCarColor = new io.objectbox.Property<>(__INSTANCE, 5,
            6, String.class, "scanCarColor");

    /**
     * The array order matches the ordinal given to each Property, so __ALL_PROPERTIES[2] is
     * scanTime with ordinal 2.
     */
    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<CarScanEntity>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            oid,
            scanPath,
            scanTime,
            scanAddress,
            scanCarNum,
            scanCarColor
    };

    /**
     * This must come after oid is initialised, or it would capture null under text-order static
     * initialisation.
     */
    public static final io.objectbox.Property<CarScanEntity> __ID_PROPERTY = oid;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<CarScanEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public io.objectbox.Property<CarScanEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<CarScanEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.internal.IdGetter<CarScanEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.internal.CursorFactory<CarScanEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @io.objectbox.annotation.apihint.Internal
    static final class CarScanEntityIdGetter implements io.objectbox.internal.IdGetter<CarScanEntity> {
        @Override
        public long getId(CarScanEntity object) {
            // Reads the package-private oid field directly, which works only because this getter
            // is in the same package as CarScanEntity.
            return object.oid;
        }
    }

}
