/*
 * Metadata for FileOpEntity: nine Property constants describe the oid key and the eight string
 * fields by position, id, type and name, and the EntityInfo methods return them with the id getter
 * and cursor factory. FileOpEntityCursor reads its property ids from these constants when it
 * writes. Nothing here changes after the class loads.
 */
package com.bradalor.hailianphone.objectbox;

import io.objectbox.EntityInfo;

public final class FileOpEntity_ implements EntityInfo<FileOpEntity> {

    public static final FileOpEntity_ __INSTANCE = new FileOpEntity_();

    /**
     * Marked as the key by the true flag; it is the only long property, and every other one is a
     * String.
     */
    public static final io.objectbox.Property<FileOpEntity> oid =  new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "oid", true, "oid");

    public static final io.objectbox.Property<FileOpEntity> opName =  new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "opName");

	/**
	 * fileName takes ordinal 2, after opName, even though the entity class declares fileName
	 * first; these numbers set each position, not the order of declaration.
	 */
	public static final io.objectbox.Property<FileOpEntity> fileName =  new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "fileName");

	public static final io.objectbox.Property<FileOpEntity> opTime =  new io.objectbox.Property<>(__INSTANCE, 3, 4, String.class, "opTime");

    public static final io.objectbox.Property<FileOpEntity> opUserID =  new io.objectbox.Property<>(__INSTANCE, 4, 5, String.class, "opUserID");

    public static final io.objectbox.Property<FileOpEntity> filePath =  new io.objectbox.Property<>(__INSTANCE, 5, 6, String.class, "filePath");

    public static final io.objectbox.Property<FileOpEntity> taskID =  new io.objectbox.Property<>(__INSTANCE, 6, 7, String.class, "taskID");

    public static final io.objectbox.Property<FileOpEntity> hcode =  new io.objectbox.Property<>(__INSTANCE, 7, 8, String.class, "hcode");

    public static final io.objectbox.Property<FileOpEntity> opType =  new io.objectbox.Property<>(__INSTANCE, 8, 9, String.class, "opType");

    /**
     * Lists the properties in ordinal order, 0 to 8, matching the second argument of each
     * constructor above.
     */
    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<FileOpEntity>[] __ALL_PROPERTIES = new io.objectbox.Property[]{oid, opName, fileName,opTime,opUserID,filePath,taskID,hcode,opType};

    public static final io.objectbox.Property<FileOpEntity> __ID_PROPERTY = oid;

    public static final Class<FileOpEntity> __ENTITY_CLASS = FileOpEntity.class;

    public static final String __ENTITY_NAME = "FileOpEntity";

    public static final String __DB_NAME = "FileOpEntity";

    /**
     * One factory serves every transaction; each createCursor call returns a new
     * FileOpEntityCursor.
     */
    public static final io.objectbox.internal.CursorFactory<FileOpEntity> __CURSOR_FACTORY = new FileOpEntityCursor.Factory();

    @io.objectbox.annotation.apihint.Internal
    static final FileOpEntityIdGetter __ID_GETTER = new FileOpEntityIdGetter();

    /**
     * Entity number 8, set apart from 5 for FaceCompareEntity_ and 6 for FaceScanEntity_.
     */
    public static final int __ENTITY_ID = 8;


    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<FileOpEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public io.objectbox.Property<FileOpEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<FileOpEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.internal.IdGetter<FileOpEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.internal.CursorFactory<FileOpEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads the package-visible oid field directly; it holds 0 until FileOpEntityCursor.put stores
     * the assigned key.
     */
    @io.objectbox.annotation.apihint.Internal
    static final class FileOpEntityIdGetter implements io.objectbox.internal.IdGetter<FileOpEntity> {
        @Override
        public long getId(FileOpEntity object) {
            return object.oid;
        }
    }

}
