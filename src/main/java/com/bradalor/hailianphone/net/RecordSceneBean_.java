/*
 * Implements ObjectBox's EntityInfo for RecordSceneBean. It covers the entity's names, entity id
 * 9, one Property descriptor per field, the id property, a cursor factory and an id getter. All of
 * these sit in static finals that the instance methods simply return, and the nested id getter
 * reads oid straight off the entity.
 */
package com.bradalor.hailianphone.net;

import io.objectbox.EntityInfo;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "RecordSceneBean". Can be used for QueryBuilder and for referencing DB names.
 */
public final class RecordSceneBean_ implements EntityInfo<RecordSceneBean> {

    public static final String __DB_NAME = "RecordSceneBean";

    public static final int __ENTITY_ID = 9;

    public static final String __ENTITY_NAME = "RecordSceneBean";

    public static final Class<RecordSceneBean> __ENTITY_CLASS = RecordSceneBean.class;

    public static final io.objectbox.internal.CursorFactory<RecordSceneBean> __CURSOR_FACTORY = new RecordSceneBeanCursor.Factory();

    @Internal
    static final RecordSceneBeanIdGetter __ID_GETTER = new RecordSceneBeanIdGetter();

    /**
     * This must stay above the Property fields. Static fields initialise in textual order, and
     * each Property is handed __INSTANCE, which would still be null if this line moved below them.
     */
    public final static RecordSceneBean_ __INSTANCE = new RecordSceneBean_();

    /**
     * The arguments are the owning entity info, ordinal 0, property id 1, the type, the name, the
     * id flag set to true, and the database name. Each other property uses ordinal n with id n+1,
     * so createMark is ordinal 5, id 6.
     */
    public final static io.objectbox.Property<RecordSceneBean> oid = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "oid", true, "oid");

    public final static io.objectbox.Property<RecordSceneBean> code = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "code");

    public final static io.objectbox.Property<RecordSceneBean> shortName = new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "shortName");

    public final static io.objectbox.Property<RecordSceneBean> fullName = new io.objectbox.Property<>(__INSTANCE, 3, 4, String.class, "fullName");

    public final static io.objectbox.Property<RecordSceneBean> createTime = new io.objectbox.Property<>(__INSTANCE, 4, 5, String.class, "createTime");

    public final static io.objectbox.Property<RecordSceneBean> createMark = new io.objectbox.Property<>(__INSTANCE, 5, 6, String.class, "createMark");

    /**
     * The properties are listed in ordinal order, so slot i holds the property with ordinal i. A
     * new property has to be appended here as well as declared above.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<RecordSceneBean>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
        oid,
        code,
        shortName,
        fullName,
        createTime,
        createMark
    };

    public final static io.objectbox.Property<RecordSceneBean> __ID_PROPERTY = oid;

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<RecordSceneBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public io.objectbox.Property<RecordSceneBean>[] getAllProperties() {
        // Returns the shared static array itself, so a caller that writes into it changes what
        // every later call sees.
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<RecordSceneBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    @Internal
    public IdGetter<RecordSceneBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    @Internal
    public CursorFactory<RecordSceneBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class RecordSceneBeanIdGetter implements IdGetter<RecordSceneBean> {
        @Override
        public long getId(RecordSceneBean object) {
            // Reads the public oid field directly, so a null entity throws NullPointerException.
            return object.oid;
        }
    }

}
