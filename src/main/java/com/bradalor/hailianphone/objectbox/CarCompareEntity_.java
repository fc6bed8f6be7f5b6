/*
 * Supplies ObjectBox with the CarCompareEntity schema: entity ID 2, ten properties with oid as the
 * ID, and the ID getter and cursor factory the store uses for reads and writes. All getters return
 * static constants, so one shared set of metadata serves every box and query on this entity.
 */
package com.bradalor.hailianphone.objectbox;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "CarCompareEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class CarCompareEntity_ implements EntityInfo<CarCompareEntity> {
    // Entity meta data:
    public static final String __ENTITY_NAME = "CarCompareEntity";
    public static final String __DB_NAME = "CarCompareEntity";
    public static final int __ENTITY_ID = 2;
    public static final Class<CarCompareEntity> __ENTITY_CLASS = CarCompareEntity.class;
    public static final CursorFactory<CarCompareEntity> __CURSOR_FACTORY = new CarCompareEntityCursor.Factory();
    @Internal
    static final CarCompareEntityIdGetter __ID_GETTER = new CarCompareEntityIdGetter();

    /**
     * Declared ahead of the Property fields because they receive it in their constructors, and
     * static fields initialize in source order.
     */
    public final static CarCompareEntity_ __INSTANCE = new CarCompareEntity_();

    /**
     * Ordinal 0, property ID 1, type long, flagged as the ID. The cursor never writes it as a
     * field; it only passes its value as the object ID.
     */
    public final static Property<CarCompareEntity> oid = new Property<>(__INSTANCE, 0, 1, long.class, "oid", true, "oid");
    public final static Property<CarCompareEntity> bgPath = new Property<>(__INSTANCE, 1, 2, String.class, "bgPath");
    public final static Property<CarCompareEntity> carColor = new Property<>(__INSTANCE, 2, 3, String.class, "carColor");
    public final static Property<CarCompareEntity> carNum = new Property<>(__INSTANCE, 3, 4, String.class, "carNum");
    public final static Property<CarCompareEntity> carBlackType = new Property<>(__INSTANCE, 4, 5, String.class, "carBlackType");
    public final static Property<CarCompareEntity> blackCarId = new Property<>(__INSTANCE, 5, 6, String.class, "blackCarId");
    public final static Property<CarCompareEntity> address = new Property<>(__INSTANCE, 6, 7, String.class, "address");
    public final static Property<CarCompareEntity> time = new Property<>(__INSTANCE, 7, 8, String.class, "time");
    /**
     * Unlike the other properties, mark and bak set an upper-case database name, MARK and BAK,
     * that differs from the Java field name.
     */
    public final static Property<CarCompareEntity> mark = new Property<>(__INSTANCE, 8, 9, String.class, "mark", false, "MARK");
    public final static Property<CarCompareEntity> bak = new Property<>(__INSTANCE, 9, 10, String.class, "bak", false, "BAK");

    @SuppressWarnings("unchecked")
    public final static Property<CarCompareEntity>[] __ALL_PROPERTIES = new Property[]{
            oid,
            bgPath,
            carColor,
            carNum,
            carBlackType,
            blackCarId,
            address,
            time,
            mark,
            bak
    };

    /**
     * getIdProperty returns this, so ID-based queries use oid.
     */
    public final static Property<CarCompareEntity> __ID_PROPERTY = oid;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<CarCompareEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<CarCompareEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<CarCompareEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<CarCompareEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<CarCompareEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class CarCompareEntityIdGetter implements IdGetter<CarCompareEntity> {
        @Override
        public long getId(CarCompareEntity object) {
            return object.oid;
        }
    }

}
