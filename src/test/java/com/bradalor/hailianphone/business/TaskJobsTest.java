package com.bradalor.hailianphone.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.business.incident.TaskAssignActivity;

import com.bradalor.hailianphone.sqlitedb.NotiTaskDB;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.TreeSet;
import java.util.concurrent.Callable;

/**
 * J9: supervision pages through the subordinates' tasks into the local store and drops tasks no
 * longer listed. J8: a task is assigned to the chosen person.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {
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

    @Test
    public void assignedTaskGoesToTheChosenPerson() throws Exception {
        Intent intent = new Intent(backend.app, TaskAssignActivity.class).putExtra("messageNo", "701")
                .putExtra("extra_name", "Zhao Lei").putExtra("extra_id", "1003");
        final TaskAssignActivity screen = Robolectric.buildActivity(TaskAssignActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et)).setText("Bring a new lock");
        Backend.click(screen.getWindow().getDecorView(), screen.getString(R.string.tx_task_submit));
        Backend.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.dialog_btn_submit));
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        synchronized (backend.store()) {
            JsonObject task = backend.store().getAsJsonArray("tasks").get(0).getAsJsonObject();
            assertEquals("1003", task.get("tasksprocessuser").getAsString());
            assertEquals("Bring a new lock", task.get("processInfo").getAsString());
        }
    }
}
