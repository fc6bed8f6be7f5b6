/*
 * Describes the PatrolPunchEntity model to ObjectBox: its name, its entity id of 10, its Java
 * class, its thirteen properties, which one is the key, the id getter and the cursor factory. The
 * EntityInfo methods return the static fields. PatrolPunchEntityCursor reads the property ids and
 * the id getter from here. Static fields are initialised in order from top to bottom, and the
 * properties need __INSTANCE to be set first.
 */
package com.bradalor.hailianphone.objectbox;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class PatrolPunchEntity_ implements EntityInfo<PatrolPunchEntity> {

    @Override
    public String getEntityName() {
        return "PatrolPunchEntity";
    }

    @Override
    public int getEntityId() {
        // Must stay equal to __ENTITY_ID.
        return 10;
    }

    @Override
    public Class<PatrolPunchEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return "PatrolPunchEntity";
    }

    public final static String __DB_NAME = "PatrolPunchEntity";
    public final static int __ENTITY_ID = 10;
    public final static String __ENTITY_NAME = "PatrolPunchEntity";
    public final static Class<PatrolPunchEntity> __ENTITY_CLASS = PatrolPunchEntity.class;
    /**
     * getCursorFactory returns this shared factory, which creates PatrolPunchEntityCursor
     * instances.
     */
    public final static CursorFactory<PatrolPunchEntity> __CURSOR_FACTORY = new PatrolPunchEntityCursor.Factory();
    @Internal
    final static PatrolPunchEntityIdGetter __ID_GETTER = new PatrolPunchEntityIdGetter();
    /**
     * Declared before the Property fields because each of their constructors reads __INSTANCE,
     * which would still be null if it were declared below them.
     */
    public final static PatrolPunchEntity_ __INSTANCE = new PatrolPunchEntity_();

    /**
     * oid is the only property built with the id flag set to true; it has ordinal 0 and property
     * id 1. Every other property has a property id one higher than its ordinal, for example
     * patrolType has ordinal 1 and id 2.
     */
    public final static Property<PatrolPunchEntity> oid = new Property<>(__INSTANCE, 0, 1, long.class, "oid", true, "oid");
    public final static Property<PatrolPunchEntity> patrolType = new Property<>(__INSTANCE, 1, 2, String.class, "patrolType");
    public final static Property<PatrolPunchEntity> patrolNo = new Property<>(__INSTANCE, 2, 3, String.class, "patrolNo");
    public final static Property<PatrolPunchEntity> patrolNos = new Property<>(__INSTANCE, 3, 4, String.class, "patrolNos");
    public final static Property<PatrolPunchEntity> siteId = new Property<>(__INSTANCE, 4, 5, String.class, "siteId");
    public final static Property<PatrolPunchEntity> checkTime = new Property<>(__INSTANCE, 5, 6, String.class, "checkTime");
    public final static Property<PatrolPunchEntity> recordAddr = new Property<>(__INSTANCE, 6, 7, String.class, "recordAddr");
    public final static Property<PatrolPunchEntity> longitude = new Property<>(__INSTANCE, 7, 8, String.class, "longitude");
    public final static Property<PatrolPunchEntity> latitude = new Property<>(__INSTANCE, 8, 9, String.class, "latitude");
    public final static Property<PatrolPunchEntity> patch = new Property<>(__INSTANCE, 9, 10, String.class, "patch");
    public final static Property<PatrolPunchEntity> userId = new Property<>(__INSTANCE, 10, 11, String.class, "userId");
    public final static Property<PatrolPunchEntity> groupId = new Property<>(__INSTANCE, 11, 12, String.class, "groupId");
    public final static Property<PatrolPunchEntity> companyId = new Property<>(__INSTANCE, 12, 13, String.class, "companyId");

    /**
     * The array follows ordinal order, from oid at position 0 to companyId at position 12.
     */
    @SuppressWarnings("unchecked")
    public final static Property<PatrolPunchEntity>[] __ALL_PROPERTIES = new Property[]{
            oid,
            patrolType,
            patrolNo,
            patrolNos,
            siteId,
            checkTime,
            recordAddr,
            longitude,
            latitude,
            patch,
            userId,
            groupId,
            companyId
    };

    /**
     * Marks oid as the key property.
     */
    public final static Property<PatrolPunchEntity> __ID_PROPERTY = oid;

    @Override
    public Property<PatrolPunchEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<PatrolPunchEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<PatrolPunchEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<PatrolPunchEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads oid directly, so the field must stay visible within this package.
     */
    @Internal
    static final class PatrolPunchEntityIdGetter implements IdGetter<PatrolPunchEntity> {
        @Override
        public long getId(PatrolPunchEntity object) {
            return object.oid;
        }
    }

}
