/*
 * Describes the CarBlackEntity schema to ObjectBox: its entity name, entity ID 1, the twelve
 * Property objects used for queries, and which property is the ID. It also provides the factories
 * that let the store read IDs and open cursors. Every EntityInfo getter returns one of the static
 * constants, so all callers share the same metadata. These fields depend on static initialization
 * running from top to bottom.
 */
package com.bradalor.hailianphone.objectbox;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "CarBlackEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class CarBlackEntity_ implements EntityInfo<CarBlackEntity> {
    // Entity meta data:
    public static final String __ENTITY_NAME = "CarBlackEntity";
    public static final String __DB_NAME = "CarBlackEntity";
    public static final int __ENTITY_ID = 1;
    public static final Class<CarBlackEntity> __ENTITY_CLASS = CarBlackEntity.class;
    public static final CursorFactory<CarBlackEntity> __CURSOR_FACTORY = new CarBlackEntityCursor.Factory();
    @Internal
    static final CarBlackEntityIdGetter __ID_GETTER = new CarBlackEntityIdGetter();

    /**
     * Must be declared before the Property fields, because each passes __INSTANCE to its
     * constructor. Java runs static initializers in textual order, so moving this lower would hand
     * them null.
     */
    public final static CarBlackEntity_ __INSTANCE = new CarBlackEntity_();

    /**
     * The arguments are the zero-based ordinal, the one-based property ID the cursor uses, the
     * Java type, the field name, whether it is the ID property, and the database name. For
     * example, blackCarNum is ordinal 1 and ID 2.
     */
    public final static Property<CarBlackEntity> oid = new Property<>(__INSTANCE, 0, 1, long.class, "oid", true, "oid");
    public final static Property<CarBlackEntity> blackCarNum = new Property<>(__INSTANCE, 1, 2, String.class, "blackCarNum");
    public final static Property<CarBlackEntity> blackCarType = new Property<>(__INSTANCE, 2, 3, String.class, "blackCarType");
    public final static Property<CarBlackEntity> blackCarColor = new Property<>(__INSTANCE, 3, 4, String.class, "blackCarColor");
    public final static Property<CarBlackEntity> carId = new Property<>(__INSTANCE, 4, 5, String.class, "carId");
    public final static Property<CarBlackEntity> mark = new Property<>(__INSTANCE, 5, 6, String.class, "mark");
    public final static Property<CarBlackEntity> bak = new Property<>(__INSTANCE, 6, 7, String.class, "bak");
    public final static Property<CarBlackEntity> name = new Property<>(__INSTANCE, 7, 8, String.class, "name");
    public final static Property<CarBlackEntity> phone = new Property<>(__INSTANCE, 8, 9, String.class, "phone");
    public final static Property<CarBlackEntity> vehiclebrand = new Property<>(__INSTANCE, 9, 10, String.class, "vehiclebrand");
    public final static Property<CarBlackEntity> vehiclecolor = new Property<>(__INSTANCE, 10, 11, String.class, "vehiclecolor");
    public final static Property<CarBlackEntity> blacklisttypename = new Property<>(__INSTANCE, 11, 12, String.class, "blacklisttypename");

    @SuppressWarnings("unchecked")
    public final static Property<CarBlackEntity>[] __ALL_PROPERTIES = new Property[]{
            oid,
            blackCarNum,
            blackCarType,
            blackCarColor,
            carId,
            mark,
            bak,
            name,
            phone,
            vehiclebrand,
            vehiclecolor,
            blacklisttypename
    };

    /**
     * getIdProperty returns this, so ID-based queries go through oid.
     */
    public final static Property<CarBlackEntity> __ID_PROPERTY = oid;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<CarBlackEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<CarBlackEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<CarBlackEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<CarBlackEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<CarBlackEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class CarBlackEntityIdGetter implements IdGetter<CarBlackEntity> {
        @Override
        public long getId(CarBlackEntity object) {
            return object.oid;
        }
    }

}
