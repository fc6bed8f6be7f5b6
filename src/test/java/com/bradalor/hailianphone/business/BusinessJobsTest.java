package com.bradalor.hailianphone.business;

import com.bradalor.hailianphone.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.LauncherActivity;
import com.bradalor.hailianphone.business.blulock.LockMainActivity;
import com.bradalor.hailianphone.business.incident.ComposeNotiActivity;
import com.bradalor.hailianphone.business.incident.EventReplyService;
import com.bradalor.hailianphone.business.incident.EventService;
import com.bradalor.hailianphone.business.incident.IncidentReportActivity;
import com.bradalor.hailianphone.business.incident.MsgReplyTaskActivity;
import com.bradalor.hailianphone.business.incident.MsgTaskDetailActivity;
import com.bradalor.hailianphone.business.incident.TaskAssignActivity;
import com.bradalor.hailianphone.business.incident.TaskSubordinateActivity;
import com.bradalor.hailianphone.business.message.MsgDetailActivity;
import com.bradalor.hailianphone.business.setting.AboutAppActivity;
import com.bradalor.hailianphone.business.setting.ModifyPasswordActivity;
import com.bradalor.hailianphone.business.setting.WorkTimeActivity;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.maintentest.MainternTestActivity;
import com.bradalor.hailianphone.net.BluTaskEntity;
import com.bradalor.hailianphone.net.BusiMemberBean;
import com.bradalor.hailianphone.objectbox.ObjectBoxManager;
import com.bradalor.hailianphone.sqlitedb.NotiTaskDB;
import com.bradalor.hailianphone.util.DateUtils;
import com.bradalor.hailianphone.ui.MixGridView;
import com.bradalor.hailianphone.util.Md5Util;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zhihu.matisse.Matisse;

import hisense.phone.freeswitch.esl.client.IEslEventListener;
import hisense.phone.freeswitch.esl.client.inbound.Client;
import hisense.phone.freeswitch.esl.client.transport.event.EslEvent;
import hisense.phone.net.RequestManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import servers.freeswitch.FreeswitchServer;

/**
 * The business jobs against the backend stand-in: J1 contact detail, J2 department list, J3 dial
 * pad, J6 notice and task details and the read receipt, J7 a notice and an incident report with
 * attachments, J8 task reply and assignment through the receiver picker, J9 task supervision, J16
 * attendance, J22 password change, J23 logout and version check.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessJobsTest {
    @Rule
    public final AppHost backend = new AppHost();

    @Test
    public void contactFoundBySearchIsCollected() throws Exception {
        BusiMemberBean member = new Gson().fromJson("{\"id\":\"1003\",\"name\":\"Zhao Lei\",\"callNo\":\"2001003\","
                + "\"roleNo\":\"1\",\"userStatusValue\":\"1\",\"authNo\":\"5\",\"companyName\":\"Harbour\"}", BusiMemberBean.class);
        Intent intent = new Intent(backend.app, ContactDetailActivity.class).putExtra("fromSearch", true).putExtra("membean", member);
        final ContactDetailActivity screen = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(R.id.contact_activity_soft_Button) != null;
            }
        });
        AppHost.click(screen.findViewById(R.id.contact_activity_soft_Button), "收藏联系人");
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (backend.store()) {
                    for (JsonElement e : backend.store().getAsJsonArray("collects")) {
                        JsonObject c = e.getAsJsonObject();
                        if (c.get("userId").getAsString().equals("1001") && c.get("callUserId").getAsString().equals("1003")) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void passwordChangeSendsDigestsAndKeepsTheNewOne() throws Exception {
        SPUtils.setUserPwd(backend.app, "123456");
        final ModifyPasswordActivity screen = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_old_pwd)).setText("123456");
        ((EditText) screen.findViewById(R.id.et_new_pwd)).setText("Quay#2026");
        ((EditText) screen.findViewById(R.id.et_renew_pwd)).setText("Quay#2026");
        screen.findViewById(R.id.bt_save_pwd).performClick();
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals("Quay#2026", SPUtils.getUserPwd(backend.app));
        synchronized (backend.store()) {
            assertEquals(Md5Util.getMd5("Quay#2026"),
                    backend.store().getAsJsonArray("accounts").get(0).getAsJsonObject().get("password").getAsString());
        }
    }

    @Test
    public void weakPasswordIsNotSent() throws Exception {
        SPUtils.setUserPwd(backend.app, "123456");
        ModifyPasswordActivity screen = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_old_pwd)).setText("123456");
        ((EditText) screen.findViewById(R.id.et_new_pwd)).setText("quay2026");
        ((EditText) screen.findViewById(R.id.et_renew_pwd)).setText("quay2026");
        screen.findViewById(R.id.bt_save_pwd).performClick();
        assertFalse(screen.isFinishing());
        assertEquals("123456", SPUtils.getUserPwd(backend.app));
    }

    @Test
    public void forcedPasswordChangeHidesTheBackIcon() throws Exception {
        SPUtils.setUpdatePassword(backend.app, "1");
        ModifyPasswordActivity screen = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        assertFalse(ReflectionHelpers.<com.bradalor.hmcttheme5.HmctToolbar>getField(screen, "mHmctToolBar").getIconLeft().isShown());
    }

    @Test
    public void logoutEndsTheSessionAndSchedulesTheLauncher() throws Exception {
        new LogoutAsyncTask(backend.app, (com.bradalor.hmcttheme5.HmctProgressDialog) null).execute("");
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (backend.store()) {
                    return !backend.store().getAsJsonObject("sessions").has("token-1001");
                }
            }
        });
        final AlarmManager alarms = (AlarmManager) backend.app.getSystemService(Context.ALARM_SERVICE);
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                    Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
                    if (intent != null && intent.getComponent() != null
                            && LauncherActivity.class.getName().equals(intent.getComponent().getClassName())) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertEquals(0, SPUtils.getAccountOnlineStatus(backend.app));
    }

    @Test
    public void dialPadNeedsSignallingAndOpensTheTestPage() throws Exception {
        KeyboardActivity pad = Robolectric.buildActivity(KeyboardActivity.class).setup().get();
        ((EditText) pad.findViewById(R.id.address)).setText("1002");
        pad.findViewById(R.id.DigitStar).performClick();
        assertNull(shadowOf(backend.app).getNextStartedActivity());
        assertEquals("信令服务器不通不能进行呼叫", ShadowToast.getTextOfLatestToast());

        ((EditText) pad.findViewById(R.id.address)).setText("911");
        pad.findViewById(R.id.DigitStar).performClick();
        assertEquals(MainternTestActivity.class.getName(), shadowOf(backend.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void railwayDialCodeOpensTheLockScreenWhichLoadsTheLockPlans() throws Exception {
        // The railway edition's switch (its builds set it; this build leaves it 0).
        GlobalVariable.TieLu = 1;
        try {
            ObjectBoxManager.getInstance().removeAllData(BluTaskEntity.class);
            KeyboardActivity pad = Robolectric.buildActivity(KeyboardActivity.class).setup().get();
            String[] today = DateUtils.StrToDateMMdd(System.currentTimeMillis()).split(":");
            ((EditText) pad.findViewById(R.id.address)).setText(today[0] + "73915024" + today[1]);
            pad.findViewById(R.id.DigitStar).performClick();
            Intent lock = shadowOf(backend.app).getNextStartedActivity();
            assertEquals(LockMainActivity.class.getName(), lock.getComponent().getClassName());

            Robolectric.buildActivity(LockMainActivity.class, lock).setup();
            List<BluTaskEntity> plans = AppHost.waitFor(new Callable<List<BluTaskEntity>>() {
                @Override
                public List<BluTaskEntity> call() {
                    List<BluTaskEntity> stored = ObjectBoxManager.getInstance().getAllData(BluTaskEntity.class);
                    return stored.size() == 2 ? stored : null;
                }
            });
            assertEquals("RP1201", plans.get(0).getPlanNo());
            assertEquals("C8:FD:19:12:34:56", plans.get(0).getMac());
            assertEquals("1765872000000", plans.get(0).getDownEndAuthTime());

            // Opened again, the screen names the plans it holds, and the completed one is dropped.
            Robolectric.buildActivity(LockMainActivity.class, lock).setup();
            AppHost.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    synchronized (backend.store()) {
                        return backend.store().getAsJsonArray("railPlans").size() == 1;
                    }
                }
            });
        } finally {
            GlobalVariable.TieLu = 0;
        }
    }

    @Test
    public void departmentListsItsOtherMembers() throws Exception {
        Intent intent = new Intent(backend.app, ContactGroupActivity.class).putExtra("groupName", "Patrol Team 1")
                .putExtra("groupId", "110");
        ContactGroupActivity screen = Robolectric.buildActivity(ContactGroupActivity.class, intent).setup().get();
        final ListView rows = screen.findViewById(R.id.group_listview);
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter() != null;
            }
        });
        assertEquals(1, rows.getAdapter().getCount());
        assertNotNull(AppHost.find(rows.getAdapter().getView(0, null, rows), "Li Ming"));
    }

    @Test
    public void newerReleaseOffersTheUpdateService() throws Exception {
        shadowOf(backend.app.getPackageManager()).setCanRequestPackageInstalls(true);
        AboutAppActivity host = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        new CheckVersionAsyncTask(backend.app, host, true).execute("");
        Dialog offer = AppHost.waitFor(new Callable<Dialog>() {
            @Override
            public Dialog call() {
                Dialog shown = ShadowDialog.getLatestDialog();
                return shown != null && shown.isShowing() ? shown : null;
            }
        });
        AppHost.click(offer.getWindow().getDecorView(), backend.app.getString(R.string.setting_update_immediately));
        backend.nextService(UpdateService.class);
    }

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
        AppHost.waitFor(new Callable<Boolean>() {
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
    public void assignedTaskGoesToThePersonPicked() throws Exception {
        Intent intent = new Intent(backend.app, TaskAssignActivity.class).putExtra("messageNo", "701");
        final TaskAssignActivity screen = Robolectric.buildActivity(TaskAssignActivity.class, intent).setup().get();
        AppHost.click(screen.getWindow().getDecorView(), screen.getString(R.string.tx_task_assign_bar));
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        TaskSubordinateActivity picker = Robolectric.buildActivity(TaskSubordinateActivity.class, pick).setup().get();
        final ListView people = picker.findViewById(android.R.id.list);
        AppHost.waitFor(() -> people.getAdapter().getCount() == 2);
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            if ("1003".equals(((Cursor) people.getAdapter().getItem(i)).getString(0))) {
                people.performItemClick(null, i, i);
            }
        }
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ((EditText) screen.findViewById(R.id.et)).setText("Bring a new lock");
        AppHost.click(screen.getWindow().getDecorView(), screen.getString(R.string.tx_task_submit));
        AppHost.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.dialog_btn_submit));
        AppHost.waitFor(new Callable<Boolean>() {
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

    @Test
    public void taskDetailComesFromTheServer() throws Exception {
        Intent intent = new Intent(backend.app, MsgTaskDetailActivity.class).putExtra("messageNo", 701).putExtra("messageType", 4);
        final MsgTaskDetailActivity screen = Robolectric.buildActivity(MsgTaskDetailActivity.class, intent).setup().get();
        AppHost.waitFor(() -> "Reported broken at night.".contentEquals(((TextView) screen.findViewById(R.id.msg_detail_content)).getText()));
        assertEquals("Facility Lock", ((TextView) screen.findViewById(R.id.msg_detail_content_event1)).getText().toString());
    }

    @Test
    public void noticeWithAPictureReachesThePeoplePicked() throws Exception {
        ComposeNotiActivity screen = Robolectric.buildActivity(ComposeNotiActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_title)).setText("Pier 3 closed");
        ((EditText) screen.findViewById(R.id.edit_text)).setText("Use the north gate today.");
        attach(screen, picture("pier3.jpg"));
        screen.findViewById(R.id.inner_recipient).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        TaskSubordinateActivity picker = Robolectric.buildActivity(TaskSubordinateActivity.class, pick).setup().get();
        final ListView people = picker.findViewById(android.R.id.list);
        AppHost.waitFor(() -> people.getAdapter().getCount() == 2);
        AppHost.click(picker.getWindow().getDecorView(), picker.getString(R.string.tx_select_all));
        AppHost.click(picker.getWindow().getDecorView(), picker.getString(android.R.string.ok));
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHost.click(screen.getWindow().getDecorView(), screen.getString(R.string.tx_task_submit));
        AppHost.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.dialog_btn_send));
        runService(EventService.class);
        JsonObject notice = sentBy("messages", "title", "Pier 3 closed");
        assertEquals(2, notice.getAsJsonArray("receivers").size());
        assertTrue(notice.getAsJsonArray("receivers").contains(new JsonPrimitive("1002")));
        assertTrue(notice.get("urlS").getAsString().endsWith("/pier3.jpg"));
    }

    @Test
    public void incidentReportGoesOutWithItsTypeAndPicture() throws Exception {
        final IncidentReportActivity screen = Robolectric.buildActivity(IncidentReportActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_title)).setText("Lamp out at pier 3");
        ((EditText) screen.findViewById(R.id.edit_text)).setText("The second lamp post is dark.");
        AppHost.waitFor(() -> !ReflectionHelpers.<List<?>>getField(screen, "options1Items").isEmpty());
        screen.findViewById(R.id.button_picker).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        AppHost.click(types.getWindow().getDecorView(), screen.getString(R.string.ok));
        attach(screen, picture("lamp.jpg"));
        AppHost.click(screen.getWindow().getDecorView(), screen.getString(R.string.tx_task_submit));
        AppHost.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.dialog_btn_upload));
        runService(EventService.class);
        JsonObject report = sentBy("tasks", "title", "Lamp out at pier 3");
        assertEquals("Lock", report.get("smallEventName").getAsString());
        assertEquals("2", report.get("taskstatus").getAsString());
        assertTrue(report.get("urlS").getAsString().endsWith("/lamp.jpg"));
    }

    @Test
    public void typePickerWithNoTypesListedLeavesTheReportOpen() throws Exception {
        synchronized (backend.store()) {
            backend.store().add("taskTypes", new JsonArray());
        }
        IncidentReportActivity screen = Robolectric.buildActivity(IncidentReportActivity.class).setup().get();
        screen.findViewById(R.id.button_picker).performClick();
        assertFalse(screen.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void reportWhosePictureWasDeletedGoesOutWithTheOtherOne() throws Exception {
        final IncidentReportActivity screen = Robolectric.buildActivity(IncidentReportActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_title)).setText("Fence down at pier 4");
        ((EditText) screen.findViewById(R.id.edit_text)).setText("Two panels are on the ground.");
        AppHost.waitFor(() -> !ReflectionHelpers.<List<?>>getField(screen, "options1Items").isEmpty());
        screen.findViewById(R.id.button_picker).performClick();
        AppHost.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.ok));
        String deleted = picture("fence1.jpg");
        attach(screen, deleted);
        attach(screen, picture("fence2.jpg"));
        AppHost.click(screen.getWindow().getDecorView(), screen.getString(R.string.tx_task_submit));
        AppHost.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.dialog_btn_upload));
        new File(deleted).delete();
        runService(EventService.class);
        JsonObject report = sentBy("tasks", "title", "Fence down at pier 4");
        assertTrue(report.get("urlS").getAsString().endsWith("/fence2.jpg"));
    }

    @Test
    public void replyWithAPictureIsKeptWithTheTask() throws Exception {
        Intent intent = new Intent(backend.app, MsgReplyTaskActivity.class).putExtra("messageNo", "701");
        final MsgReplyTaskActivity screen = Robolectric.buildActivity(MsgReplyTaskActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.msg_edit_msgContent)).setText("Lock replaced.");
        attach(screen, picture("lock.jpg"));
        AppHost.click(screen.getWindow().getDecorView(), screen.getString(R.string.voip_submit_bn));
        AppHost.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.dialog_btn_submit));
        runService(EventReplyService.class);
        AppHost.waitFor(screen::isFinishing);
        synchronized (backend.store()) {
            JsonObject task = backend.store().getAsJsonArray("tasks").get(0).getAsJsonObject();
            JsonObject reply = task.getAsJsonArray("procList").get(0).getAsJsonObject();
            assertEquals("Lock replaced.", reply.get("processInfo").getAsString());
            assertTrue(reply.get("urlS").getAsString().endsWith("/lock.jpg"));
            assertEquals("1", task.get("taskstatus").getAsString());
        }
    }

    @Test
    public void noticeDetailIsFetchedShownAndConfirmed() throws Exception {
        ContentValues listed = new ContentValues();
        listed.put("messageNo", 501);
        listed.put("tasktype", 1);
        listed.put("title", "Shift briefing at 08:00");
        listed.put("createTime", System.currentTimeMillis());
        NotiTaskDB.insertMsg(backend.app, listed);

        Intent intent = new Intent(backend.app, MsgDetailActivity.class).putExtra("messageNo", 501).putExtra("messageType", 1);
        final MsgDetailActivity screen = Robolectric.buildActivity(MsgDetailActivity.class, intent).setup().get();
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "All patrol teams meet in the hall.".contentEquals(
                        ((TextView) screen.findViewById(R.id.msg_detail_content)).getText());
            }
        });
        // Opened unread: the read receipt goes out.
        JsonObject receipt = sentBy("confirms", "messageNo", "501");
        assertEquals("1001", receipt.get("userId").getAsString());
    }

    @Test
    public void clockInReportsThePosition() throws Exception {
        SPSettingUtils.setLocationSwitch(backend.app, true);
        SPUtils.setLocationLatitude(backend.app, "36.0672");
        SPUtils.setLocationLongitude(backend.app, "120.3827");
        SPUtils.setLocationAddress(backend.app, "Zhongshan Road 2");
        final WorkTimeActivity screen = Robolectric.buildActivity(WorkTimeActivity.class).setup().get();
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Harbour day shift".contentEquals(((TextView) screen.findViewById(R.id.tv_tip)).getText());
            }
        });
        screen.findViewById(R.id.duty_item_on).findViewById(R.id.btn).performClick();
        JsonObject record = AppHost.waitFor(new Callable<JsonObject>() {
            @Override
            public JsonObject call() {
                synchronized (backend.store()) {
                    return backend.store().getAsJsonArray("attendRecords").size() == 0 ? null
                            : backend.store().getAsJsonArray("attendRecords").get(0).getAsJsonObject();
                }
            }
        });
        assertEquals("1", record.get("recordType").getAsString());
        assertEquals("36.0672", record.get("latitude").getAsString());
        assertEquals("Zhongshan Road 2", record.get("address").getAsString());
        AppHost.waitFor(() -> "上班打卡成功".equals(ShadowToast.getTextOfLatestToast()));

        // The rule is gone by the time the user clocks off: the refusal is told, not a success.
        synchronized (backend.store()) {
            backend.store().getAsJsonArray("attendRules").remove(0);
        }
        screen.findViewById(R.id.duty_item_off).findViewById(R.id.btn).performClick();
        AppHost.waitFor(() -> "no attendance rule".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void clockInScreenLeftBeforeItsRuleArrivesDoesNotCrash() throws Exception {
        Robolectric.buildActivity(WorkTimeActivity.class).create().destroy();
        // The rule's answer comes after the screen is gone; the location service still starts.
        AppHost.waitFor(() -> {
            Intent started = shadowOf(backend.app).getNextStartedService();
            return started != null && started.getComponent() != null
                    && LocationService.class.getName().equals(started.getComponent().getClassName());
        });
    }

    @Test
    public void audioConferenceFromTheCreateScreenDialsItsMemberInAtFreeswitch() throws Exception {
        // As the login does: the dispatch server at FS_IP_ADDR:9090, the user's call number.
        RequestManager.setServiceAddress(backend.app, "127.0.0.1");
        SPUtils.setFsUserID(backend.app, "2001001");
        FreeswitchServer freeswitch = new FreeswitchServer("CHANGE_ME");
        Client esl = new Client();
        final BlockingQueue<Map<String, String>> events = new LinkedBlockingQueue<>();
        try {
            esl.connect("127.0.0.1", freeswitch.start(0), "CHANGE_ME", 5);
            esl.addEventListener(new IEslEventListener() {
                @Override
                public void eventReceived(EslEvent event) {
                    events.add(event.getEventHeaders());
                }

                @Override
                public void backgroundJobResultReceived(EslEvent event) {
                }
            });
            esl.setEventSubscriptions("plain", "CUSTOM conference::maintenance");
            backend.backend.useFreeswitch(freeswitch);

            final ConferanceCreatActivity screen = Robolectric.buildActivity(ConferanceCreatActivity.class).setup().get();
            final ListView online = screen.findViewById(R.id.msg_edit_receiver_listview);
            AppHost.waitFor(() -> online.getAdapter() != null && online.getAdapter().getCount() == 1);
            online.performItemClick(null, 0, 0);
            AppHost.click(screen.findViewById(R.id.msg_edit_receiver_toadd), screen.getString(R.string.conferance_creat_add));
            String confNum = null;
            for (Intent sent : shadowOf(backend.app).getBroadcastIntents()) {
                if ("hisense.phone.conferance".equals(sent.getAction())) {
                    confNum = sent.getStringExtra("groupNum");
                }
            }
            final String conference = confNum;
            Map<String, String> joined = AppHost.waitFor(() -> {
                Map<String, String> event = events.poll();
                return event != null && "add-member".equals(event.get("Action")) ? event : null;
            });
            assertEquals(conference, joined.get("Conference-Name"));
            assertEquals("2001002", joined.get("Caller-Caller-ID-Number"));
        } finally {
            esl.close();
            freeswitch.close();
        }
    }

    /** A picture file of the user's own. */
    private String picture(String name) throws Exception {
        File file = new File(backend.app.getExternalFilesDir(null), name);
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0x10, 0x20, 0x30});
        return file.getAbsolutePath();
    }

    /** Attaches a file as the user does: the grid's pick tile opens the picker, which hands the path back. */
    private static void attach(Activity screen, String path) {
        MixGridView grid = screen.findViewById(R.id.gridview);
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.screenshot_image).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                Matisse.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Collections.singletonList(path))));
    }

    /** The host's part: the service the app started gets its start request. */
    private void runService(Class<? extends Service> type) {
        Robolectric.buildService(type, backend.nextService(type)).create().startCommand(0, 1);
    }

    /** Waits for the row of the store list whose key holds value. */
    private JsonObject sentBy(final String list, final String key, final String value) throws Exception {
        return AppHost.waitFor(() -> {
            synchronized (backend.store()) {
                for (JsonElement e : backend.store().getAsJsonArray(list)) {
                    if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
                        return e.getAsJsonObject();
                    }
                }
            }
            return null;
        });
    }
}
