/*
 * Stores attachment rows tied to a message number through the content provider at URI, and defines
 * the table, a cleanup trigger and the Attachment value type that moves between the database,
 * ContentValues and Parcels. Callers build an Attachment and add it with insertAttIfNotExist, then
 * change it later by its _id with updateAttachment or updateAttachmentStatus, so the id has to be
 * read back from a cursor first. The cursor-based constructor and copyFrom depend on the column
 * order of the CREATE statement.
 */
package com.bradalor.hailianphone.sqlitedb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AttachmentDB {
    /**
     * Resolves through DataProvider's ATTACHMENT code to the attachment table; cursors queried on
     * it are registered for notification, so writes through this URI mark them changed.
     */
    public static final Uri URI = Uri.parse("content://" + DataProvider.AUTHORITY + "/" + DataProvider.PATH_ATTACHMENT);
    public static final String TABLE_NAME = "attachment";
    public static final String COL_ID = "_id";
    public static final String COL_MSG_NO = "messageNo";
    public static final String COL_NAME = "filename";
    public static final String COL_URL = "url";
    public static final String COL_CONTENT_URI = "uri";
    public static final String COL_STATUS = "status";
    /**
     * Column order here (_id, messageNo, filename, url, uri, status) is the order the Cursor
     * constructor and copyFrom read at indexes 0 to 5; adding or reordering columns must keep them
     * in step.
     */
    public static final String SQL_ATTACHMENT_TABLE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_NAME + "(" +
            COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COL_MSG_NO + " INTEGER, " +
            COL_NAME + " TEXT, " +
            COL_URL + " TEXT, " +
            COL_CONTENT_URI + " TEXT, " +
            COL_STATUS + " INTEGER) ";

    /**
     * After each row removed from noti_task, removes every attachment whose messageNo equals that
     * row's messageNo, so attachments follow their task; noti_task must have a messageNo column
     * for the trigger to be created.
     */
    public static final String TRIGGER_DEL_BY_MSG = "CREATE TRIGGER ATT_DEL_BY_MSG AFTER DELETE ON noti_task FOR EACH ROW BEGIN DELETE FROM attachment WHERE messageNo = OLD.messageNo; END";
    private static final String[] PROJECTION_ID = new String[]{COL_ID};

    /**
     * Treats the pair (messageNo, url) as a row's identity: it looks for an _id with both values
     * and inserts only when the cursor is null or empty. Nothing is returned and the passed
     * object's id is not set, so a later update needs the id read back from the table.
     */
    public static void insertAttIfNotExist(Context context, Attachment attachment) {
        Cursor cursor = context.getContentResolver().query(URI, PROJECTION_ID, COL_MSG_NO + "=? AND " + COL_URL + "=?",
                new String[]{String.valueOf(attachment.msgId), attachment.url}, null);
        if (cursor == null || !cursor.moveToFirst()) {
            context.getContentResolver().insert(URI, attachment.toContentValue());
        }
        // The cursor is closed whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Rewrites every column except _id from the object, matching the row by id; an Attachment
     * never read back keeps id 0, and AUTOINCREMENT ids start at 1, so that update changes no row.
     */
    public static void updateAttachment(Context context, Attachment attachment) {
        context.getContentResolver().update(URI, attachment.toContentValue(), COL_ID + "=" + attachment.id, null);
    }

    /**
     * Sets only status and, when contentUri is non-null, the uri column; a null contentUri leaves
     * the stored value as it was. The passed object's fields are not changed.
     */
    public static void updateAttachmentStatus(Context context, Attachment attachment, int status, Uri contentUri) {
        ContentValues cv = new ContentValues();
        cv.put(COL_STATUS, status);
        if (contentUri != null) {
            cv.put(COL_CONTENT_URI, contentUri.toString());
        }
        context.getContentResolver().update(URI, cv, COL_ID + "=" + attachment.id, null);
    }

    /**
     * Value object for one attachment row, also passed between components as a Parcelable.
     */
    public static class Attachment implements Parcelable {
        public static final int STATUS_NOT_SAVED = -1;
        public static final int STATUS_DOWNLOADING = 2;
        public static final int STATUS_SAVED = 8;

        /**
         * Row _id; stays 0 until set from a cursor, a Parcel or copyFrom.
         */
        public int id;
        /**
         * Written to and read from the messageNo column.
         */
        public int msgId;
        public String name;
        public String url;
        public String contentUri;
        public int status;

        public static final String TYPE_WORD = "doc|docx";
        public static final String TYPE_XLS = "xls|xlsx";
        public static final String TYPE_PPT = "ppt|pptx";
        public static final String TYPE_PDF = "pdf";
        public static final String TYPE_TXT = "txt";
        /**
         * Joins to doc|docx|xls|xlsx|pdf|txt|ppt|pptx, pipe-separated extensions in that order.
         */
        public static final String TYPE_DOC = TYPE_WORD + "|" + TYPE_XLS + "|" + TYPE_PDF + "|" + TYPE_TXT + "|" + TYPE_PPT;
        public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
            @Override
            public Attachment createFromParcel(Parcel in) {
                return new Attachment(in);
            }

            @Override
            public Attachment[] newArray(int size) {
                return new Attachment[size];
            }
        };


        /**
         * New attachment with no content URI and status STATUS_NOT_SAVED; id is left 0.
         */
        public Attachment(int msgId, String name, String url) {
            this(msgId, name, url, null, STATUS_NOT_SAVED);
        }

        public Attachment(int msgId, String name, String url, String contentUri, int status) {
            this.name = name;
            this.url = url;
            this.contentUri = contentUri;
            this.msgId = msgId;
            this.status = status;
        }

        /**
         * Reads by position, so the cursor must return all six columns in table order, for example
         * from a query with a null projection; a cursor built with PROJECTION_ID alone does not
         * fit.
         */
        public Attachment(Cursor cursor) {
            this.id = cursor.getInt(0);
            this.msgId = cursor.getInt(1);
            this.name = cursor.getString(2);
            this.url = cursor.getString(3);
            this.contentUri = cursor.getString(4);
            this.status = cursor.getInt(5);
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them: name, url, contentUri,
         * msgId, status, id.
         */
        protected Attachment(Parcel in) {
            name = in.readString();
            url = in.readString();
            contentUri = in.readString();
            msgId = in.readInt();
            status = in.readInt();
            id = in.readInt();
        }

        /**
         * Omits _id, so an insert gets a new AUTOINCREMENT id and an update never changes it; a
         * null name, url or contentUri is stored as NULL.
         */
        public ContentValues toContentValue() {
            ContentValues cv = new ContentValues(5);
            cv.put(AttachmentDB.COL_MSG_NO, msgId);
            cv.put(AttachmentDB.COL_NAME, name);
            cv.put(AttachmentDB.COL_URL, url);
            cv.put(AttachmentDB.COL_CONTENT_URI, contentUri);
            cv.put(AttachmentDB.COL_STATUS, status);
            return cv;
        }

        /**
         * Copies every field, including id, contentUri and status, which equals ignores.
         */
        public void copyFrom(Attachment attachment) {
            this.id = attachment.id;
            this.name = attachment.name;
            this.url = attachment.url;
            this.contentUri = attachment.contentUri;
            this.msgId = attachment.msgId;
            this.status = attachment.status;
        }

        /**
         * Same positional column rule as the Cursor constructor.
         */
        public void copyFrom(Cursor cursor) {
            this.id = cursor.getInt(0);
            this.msgId = cursor.getInt(1);
            this.name = cursor.getString(2);
            this.url = cursor.getString(3);
            this.contentUri = cursor.getString(4);
            this.status = cursor.getInt(5);
        }

        /**
         * Two attachments are equal when msgId, name and url match, with null equal to null; id,
         * contentUri and status are ignored, so a saved and an unsaved copy of the same file
         * compare equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Attachment) {
                Attachment obj_att = (Attachment) obj;
                return obj_att.msgId == this.msgId
                        && TextUtils.equals(obj_att.name, this.name)
                        && TextUtils.equals(obj_att.url, this.url);
            }
            return false;
        }

        /**
         * Uses the same three fields as equals; for msgId 3 with null name and url it goes 3, then
         * 93, then 2883.
         */
        @Override
        public int hashCode() {
            int result = msgId;
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + (url != null ? url.hashCode() : 0);
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Write order must stay in step with the Parcel constructor; flags are not used.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(url);
            dest.writeString(contentUri);
            dest.writeInt(msgId);
            dest.writeInt(status);
            dest.writeInt(id);
        }
    }
}
