package com.bradalor.hailianphone.sqlitedb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticeStorageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private int count(android.net.Uri uri) {
        try (Cursor c = app.getContentResolver().query(uri, null, "messageNo=77", null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void taskWithAttachmentsIsStoredOnceAndDeletedWithThem() {
        ContentValues task = new ContentValues();
        task.put(NotiTaskDB.COL_MSG_NO, 77);
        task.put(NotiTaskDB.COL_TASK_TYPE, 2);
        task.put(NotiTaskDB.COL_TITLE, "Check the east gate");
        task.put(NotiTaskDB.COL_READ_STATE, 0);
        NotiTaskDB.insertMsg(app, task);
        AttachmentDB.Attachment plan = new AttachmentDB.Attachment(77, "plan.pdf", "/files/plan.pdf");
        AttachmentDB.insertAttIfNotExist(app, plan);
        AttachmentDB.insertAttIfNotExist(app, plan);
        AttachmentDB.insertAttIfNotExist(app, new AttachmentDB.Attachment(77, "map.png", "/files/map.png"));
        assertEquals(2, count(AttachmentDB.URI));
        assertTrue(NotiTaskDB.getAllIdsByType(app, 2).contains(77));

        NotiTaskDB.deleteById(app, 2, 77);

        assertEquals(0, count(NotiTaskDB.URI));
        assertEquals(0, count(AttachmentDB.URI));
    }
}
