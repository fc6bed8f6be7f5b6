/*
 * Describes BluRecordTaskEntity to ObjectBox through static fields: its names, entity id, class,
 * five properties with oid as the id, and its cursor factory and id getter. Each interface method
 * returns one of these fields. BluRecordTaskEntityCursor reads its property ids from here when it
 * writes an object.
 */
package com.bradalor.hailianphone.net;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "BluRecordTaskEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class BluRecordTaskEntity_ implements EntityInfo<BluRecordTaskEntity> {

    // Leading underscores to make sure these properties come first

    public static final String __DB_NAME = "BluRecordTaskEntity";

    public static final int __ENTITY_ID = 13;

    public static final String __ENTITY_NAME = "BluRecordTaskEntity";

    public static final Class<BluRecordTaskEntity> __ENTITY_CLASS = BluRecordTaskEntity.class;

    public static final CursorFactory<BluRecordTaskEntity> __CURSOR_FACTORY = new BluRecordTaskEntityCursor.Factory();

    @Internal
    static final BluRecordTaskEntityIdGetter __ID_GETTER = new BluRecordTaskEntityIdGetter();

     /**
      * Static fields initialise in declaration order, so __INSTANCE must stay above the properties
      * that take it, or they would receive null.
      */
     public final static BluRecordTaskEntity_ __INSTANCE = new BluRecordTaskEntity_();

    /**
     * The arguments are the index in __ALL_PROPERTIES, the property id the cursor uses, and the
     * Java type and name. The true flag marks oid as the id property.
     */
    public final static Property<BluRecordTaskEntity> oid = new Property<BluRecordTaskEntity>(__INSTANCE, 0, 1, long.class, "oid", true, "oid");

    public final static Property<BluRecordTaskEntity> time = new Property<BluRecordTaskEntity>(__INSTANCE, 1, 2, String.class, "time");

    public final static Property<BluRecordTaskEntity> planNo = new Property<BluRecordTaskEntity>(__INSTANCE, 2, 3, String.class, "planNo");

    public final static Property<BluRecordTaskEntity> lockElectric = new Property<BluRecordTaskEntity>(__INSTANCE, 3, 4, String.class, "lockElectric");

    public final static Property<BluRecordTaskEntity> mac = new Property<BluRecordTaskEntity>(__INSTANCE, 4, 5, String.class, "mac");

    /**
     * Must follow the property fields for the same ordering reason, and its order matches each
     * property's index, 0 to 4.
     */
    public final static Property<BluRecordTaskEntity>[] __ALL_PROPERTIES = new Property[] {
            oid,
            time,
            planNo,
            lockElectric,
            mac
    };

    public final static Property<BluRecordTaskEntity> __ID_PROPERTY = oid;

    @SuppressWarnings("unchecked")
    @Override
    public Property<BluRecordTaskEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Internal
    static final class BluRecordTaskEntityIdGetter implements IdGetter<BluRecordTaskEntity> {

        @Override
        public long getId(BluRecordTaskEntity object) {
            return object.oid;
        }

    }

    @Override
    public Property<BluRecordTaskEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<BluRecordTaskEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public IdGetter<BluRecordTaskEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<BluRecordTaskEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

}
