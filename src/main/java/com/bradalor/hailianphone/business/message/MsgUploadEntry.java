/*
 * Holds the field-name keys for an outgoing message upload: sender id, receiver ids, title,
 * detail, extension, and photo and photo-preview files.
 */
package com.bradalor.hailianphone.business.message;

/**
 * common entry use for send msg for upload
 */
public class MsgUploadEntry {
    public static String FROM_USER_ID = "fromUserId";
    public static String TO_USER_IDS  = "userIds";
    public static String MSG_TITLE    = "title";
    public static String MSG_DETAIL   = "detail";
    public static String MSG_EXTENDS  = "extendS";
    public static String MSG_PHOTOFILES  = "photoFile";
    public static String MSG_PRE_PHOTOFILES  = "photoPreviewFile";
}
