/*
 * Describes UploadSceneEntity to ObjectBox: its name, entity id 11, three properties with oid as
 * the id property, and the cursor factory and id getter that ObjectBox uses to read and write
 * objects of the class. The get methods return the static fields below, so each caller sees the
 * same shared metadata objects.
 */
package com.bradalor.hailianphone.objectbox;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class UploadSceneEntity_ implements EntityInfo<UploadSceneEntity> {

    public static final String __DB_NAME = "UploadSceneEntity";

    public static final int __ENTITY_ID = 11;

    public static final String __ENTITY_NAME = "UploadSceneEntity";

    public static final Class<UploadSceneEntity> __ENTITY_CLASS = UploadSceneEntity.class;

    public static final CursorFactory<UploadSceneEntity> __CURSOR_FACTORY = new UploadSceneEntityCursor.Factory();

    @Internal
    static final UploadSceneEntityIdGetter __ID_GETTER = new UploadSceneEntityIdGetter();

    /**
     * Declared before the properties on purpose, because static fields initialize in textual order
     * and each Property takes __INSTANCE as its owner; moving this line below them would hand them
     * null.
     */
    public final static UploadSceneEntity_ __INSTANCE = new UploadSceneEntity_();

    /**
     * The true flag marks oid as the only id property, and __ID_PROPERTY below points to it.
     */
    public final static Property<UploadSceneEntity> oid = new Property<>(__INSTANCE, 0, 1, long.class, "oid", true, "oid");

    public final static Property<UploadSceneEntity> interExterSrorage = new Property<>(__INSTANCE, 1, 2, String.class, "interExterSrorage");

    public final static Property<UploadSceneEntity> dirPath = new Property<>(__INSTANCE, 2, 3, String.class, "dirPath");

    /**
     * The array order follows the ordinals passed to each Property: oid 0, interExterSrorage 1,
     * dirPath 2.
     */
    @SuppressWarnings("unchecked")
    public final static Property<UploadSceneEntity>[] __ALL_PROPERTIES = new Property[]{
        oid,
        interExterSrorage,
        dirPath
    };

    public final static Property<UploadSceneEntity> __ID_PROPERTY = oid;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<UploadSceneEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<UploadSceneEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<UploadSceneEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<UploadSceneEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<UploadSceneEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class UploadSceneEntityIdGetter implements IdGetter<UploadSceneEntity> {
        @Override
        public long getId(UploadSceneEntity object) {
            // Reads the oid field directly, so the id ObjectBox sees is whatever that field holds
            // on the object.
            return object.oid;
        }
    }
}
