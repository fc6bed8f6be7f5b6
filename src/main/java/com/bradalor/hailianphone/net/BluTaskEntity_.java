/*
 * Describes BluTaskEntity to ObjectBox: its names, entity id, thirteen properties, which property
 * is the id, how to read the id and how to build a cursor. One shared instance backs every
 * Property. The interface methods return static constants, so BluTaskEntityCursor and queries see
 * the same metadata.
 */
package com.bradalor.hailianphone.net;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "BluTaskEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class BluTaskEntity_ implements EntityInfo<BluTaskEntity> {

    public static final String __DB_NAME = "BluTaskEntity";

    public static final Class<BluTaskEntity> __ENTITY_CLASS = BluTaskEntity.class;

    public static final String __ENTITY_NAME = "BluTaskEntity";

    public static final int __ENTITY_ID = 12;

    /**
     * Handed to ObjectBox by getCursorFactory; it builds a BluTaskEntityCursor for each
     * transaction that needs one.
     */
    public static final CursorFactory<BluTaskEntity> __CURSOR_FACTORY = new BluTaskEntityCursor.Factory();

    @Internal
    static final BluTaskEntityIdGetter __ID_GETTER = new BluTaskEntityIdGetter();

    /**
     * Must stay above the Property fields, because static initialisers run in the order written; a
     * Property declared earlier would be built with a null entity.
     */
    public final static BluTaskEntity_ __INSTANCE = new BluTaskEntity_();

    /**
     * The arguments are entity, ordinal, property id, Java type and name, then, for oid only, the
     * id flag and database name. Ordinals run 0 to 12 and ids 1 to 13, with each id one above its
     * ordinal.
     */
    public final static Property<BluTaskEntity> oid = new Property<>(__INSTANCE, 0, 1, long.class, "oid", true, "oid");

    /**
     * String properties omit the id flag; BluTaskEntityCursor copies their ids, 2 here, when it
     * writes values.
     */
    public final static Property<BluTaskEntity> startTime = new Property<>(__INSTANCE, 1, 2, String.class, "startTime");

    public final static Property<BluTaskEntity> endTime = new Property<>(__INSTANCE, 2, 3, String.class, "endTime");

    public final static Property<BluTaskEntity> upStartAuthTime = new Property<>(__INSTANCE, 3, 4, String.class, "upStartAuthTime");

    public final static Property<BluTaskEntity> upEndAuthTime = new Property<>(__INSTANCE, 4, 5, String.class, "upEndAuthTime");

    public final static Property<BluTaskEntity> downStartAuthTime = new Property<>(__INSTANCE, 5, 6, String.class, "downStartAuthTime");

    public final static Property<BluTaskEntity> downEndAuthTime = new Property<>(__INSTANCE, 6, 7, String.class, "downEndAuthTime");

    public final static Property<BluTaskEntity> upId = new Property<>(__INSTANCE, 7, 8, String.class, "upId");

    public final static Property<BluTaskEntity> downId = new Property<>(__INSTANCE, 8, 9, String.class, "downId");

    public final static Property<BluTaskEntity> planNo = new Property<>(__INSTANCE, 9, 10, String.class, "planNo");

    public final static Property<BluTaskEntity> mac = new Property<>(__INSTANCE, 10, 11, String.class, "mac");

    public final static Property<BluTaskEntity> reminderTime = new Property<>(__INSTANCE, 11, 12, String.class, "reminderTime");

    public final static Property<BluTaskEntity> reminderInfo = new Property<>(__INSTANCE, 12, 13, String.class, "reminderInfo");

    /**
     * Listed in ordinal order, so index i holds the property with ordinal i, from oid at 0 to
     * reminderInfo at 12.
     */
    @SuppressWarnings("unchecked")
    public final static Property<BluTaskEntity>[] __ALL_PROPERTIES = new Property[]{
            oid,
            startTime,
            endTime,
            upStartAuthTime,
            upEndAuthTime,
            downStartAuthTime,
            downEndAuthTime,
            upId,
            downId,
            planNo,
            mac,
            reminderTime,
            reminderInfo
    };

    /**
     * The same object as oid, so getIdProperty and the id flag on oid name one property.
     */
    public final static Property<BluTaskEntity> __ID_PROPERTY = oid;

    /**
     * Each override returns a static constant, so repeated calls give the identical object.
     */
    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<BluTaskEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<BluTaskEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<BluTaskEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<BluTaskEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<BluTaskEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads the oid field directly; getId and put in BluTaskEntityCursor both rely on that field
     * being the id.
     */
    @Internal
    static final class BluTaskEntityIdGetter implements IdGetter<BluTaskEntity> {
        @Override
        public long getId(BluTaskEntity object) {
            return object.oid;
        }
    }

}
