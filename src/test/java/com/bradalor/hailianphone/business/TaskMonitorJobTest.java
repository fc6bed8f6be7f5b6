package com.bradalor.hailianphone.business;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.bradalor.hailianphone.sqlitedb.NotiTaskDB;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeSet;
import java.util.concurrent.Callable;

/** J9: supervision pages through the subordinates' tasks into the local store and drops tasks no longer listed. */
@RunWith(RobolectricTestRunner.class)
public class TaskMonitorJobTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void allPagesAreStoredAndStaleTasksRemoved() throws Exception {
        synchronized (backend.store()) {
            JsonArray tasks = backend.store().getAsJsonArray("tasks");
            JsonObject first = tasks.get(0).getAsJsonObject();
            for (int no = 702; no <= 717; no++) {
                JsonObject task = first.deepCopy();
                task.addProperty("no", no);
                tasks.add(task);
            }
        }
        ContentValues stale = new ContentValues();
        stale.put("messageNo", 650);
        stale.put("tasktype", 4);
        stale.put("title", "Closed long ago");
        NotiTaskDB.insertMsg(backend.app, stale);

        Robolectric.buildActivity(TaskMonitorActivity.class).setup();
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NotiTaskDB.getAllIdsByType(backend.app, 4).size() == 17;
            }
        });
        TreeSet<Integer> stored = NotiTaskDB.getAllIdsByType(backend.app, 4);
        assertEquals(701, (int) stored.first());
        assertEquals(717, (int) stored.last());
    }
}
