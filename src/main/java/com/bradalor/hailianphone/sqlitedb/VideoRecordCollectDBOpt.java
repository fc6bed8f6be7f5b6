/*
 * Writes and removes rows of the video_record_collect table, using the names declared in
 * VideoRecordCollectDB. Each method opens a writable database from a helper built on "dispath.db"
 * at version 1, runs one statement and closes the database before returning.
 */
package com.bradalor.hailianphone.sqlitedb;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class VideoRecordCollectDBOpt {
    private SqliteDBHelper sqliteHelper;
    Context mContext = null;


    public VideoRecordCollectDBOpt(Context context) {
        mContext = context;

        if (null != context) {
            sqliteHelper = new SqliteDBHelper(mContext, "dispath.db", 1);
        }
    }

    public int saveCollectVideo(ContentValues recordCv) {
        int returnInt = 0;

        SQLiteDatabase sqldb = sqliteHelper.getWritableDatabase();
        if (null != sqldb) {
            // insert yields the new row id, or -1 when the insert fails, for example on a
            // duplicate record_id. The long is narrowed to int.
            returnInt = (int) sqldb.insert(VideoRecordCollectDB.TABLE_VIDEO_RECORD_COLLECT_NAME, null, recordCv);
            sqldb.close();
        }
        return returnInt;
    }

    public int cancelCollectVideo(String recordId) {
        int result = 0;
        SQLiteDatabase sqldb = sqliteHelper.getWritableDatabase();
        if (null != sqldb) {
            // record_id is the primary key, so the returned count is 0 or 1. The id is bound as an
            // argument rather than concatenated into the SQL.
            result = sqldb.delete(VideoRecordCollectDB.TABLE_VIDEO_RECORD_COLLECT_NAME,
                    VideoRecordCollectDB.COL_RECORD_ID + " = ?",
                    new String[]{recordId});
            sqldb.close();
        }
        return result;
    }
}
