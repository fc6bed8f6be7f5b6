package com.bradalor.hailianphone.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.bradalor.hailianphone.AppHost;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.business.ContactGroupActivity;
import com.bradalor.hailianphone.business.ContactUserEntry;
import com.bradalor.hailianphone.business.MapDeviceDetailActivity;
import com.bradalor.hailianphone.business.MapOperationActivity;
import com.bradalor.hailianphone.business.message.NotificationTaskActivity;
import com.bradalor.hailianphone.im.IMChatActivity;
import com.bradalor.hailianphone.im.ListViewChatActivity;
import com.bradalor.hailianphone.maintentest.MainternTestActivity;
import com.bradalor.hailianphone.net.DeviceMemberBean;
import com.bradalor.hailianphone.sqlitedb.SqliteDBOpt;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bradalor.hailianphone.video.VideoMonitorTabActivity;
import com.bradalor.hmcttheme5.HmctToolbar;
import com.bradalor.mqtt.HmctMqttService;
import com.bradalor.mqtt.MQService;
import com.zhihu.matisse.Matisse;

import androidx.fragment.app.Fragment;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import hisense.phone.net.MemberBean;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The main screen's tabs (home menus, messages, contacts, mine) and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class VoipJobsTest {
    @Rule
    public final AppHost host = new AppHost();

    /** The talk-group servers, as the login (WelcomeFragment) sets them; no talk group yet. */
    @Before
    public void noTalkGroupYet() {
        Utils.pttGroupNum = null;
    }

    @Test
    public void homeShowsTheServersMenusAndOpensVideoMonitor() throws Exception {
        final PhoneActivity main = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        final GridView monitor = main.findViewById(R.id.monitor_grid);
        View cell = host.waitFor(new Callable<View>() {
            @Override
            public View call() {
                return monitor.getAdapter() == null || monitor.getAdapter().getCount() == 0 ? null
                        : monitor.getAdapter().getView(0, null, monitor);
            }
        });
        assertEquals("Video monitor", ((TextView) cell.findViewById(R.id.app_name)).getText().toString());
        cell.findViewById(R.id.app_icon).performClick();
        host.nextStarted(VideoMonitorTabActivity.class);
    }

    @Test
    public void homeMenuEditorSavesAHiddenMenuAndTheHomeDropsIt() throws Exception {
        ActivityController<PhoneActivity> controller = Robolectric.buildActivity(PhoneActivity.class).setup();
        final GridView monitor = controller.get().findViewById(R.id.monitor_grid);
        final VoipHomeSettingActivity editor = openMenuEditor(controller.get(), monitor);
        GridView grid = editor.findViewById(R.id.monitor_drag_grid);
        // "Video monitor" is switched off, then Done.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.app_visible).performClick();
        editor.findViewById(R.id.menu_edit_done).performClick();
        host.waitFor(editor::isFinishing);

        controller.pause().resume();
        host.waitFor(() -> monitor.getAdapter().getCount() == 1);
        assertEquals("Map", ((TextView) monitor.getAdapter().getView(0, null, monitor).findViewById(R.id.app_name)).getText().toString());
    }

    @Test
    public void homeKeepsItsMenuEditorWhenEveryMenuIsHidden() throws Exception {
        ActivityController<PhoneActivity> controller = Robolectric.buildActivity(PhoneActivity.class).setup();
        final GridView monitor = controller.get().findViewById(R.id.monitor_grid);
        final VoipHomeSettingActivity editor = openMenuEditor(controller.get(), monitor);
        // Every menu of the three groups is switched off, then Done.
        for (int id : new int[]{R.id.monitor_drag_grid, R.id.duty_drag_grid, R.id.file_drag_grid}) {
            GridView grid = editor.findViewById(id);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.app_visible).performClick();
            }
        }
        editor.findViewById(R.id.menu_edit_done).performClick();
        host.waitFor(editor::isFinishing);

        // The home shows no menu and keeps its edit button, to switch them on again.
        controller.pause().resume();
        host.waitFor(() -> monitor.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.menu_edit_home).getVisibility());
    }

    /** Waits for the home's two monitor menus, then opens the home menu editor. */
    private VoipHomeSettingActivity openMenuEditor(PhoneActivity main, GridView monitor) throws Exception {
        host.waitFor(() -> monitor.getAdapter() != null && monitor.getAdapter().getCount() == 2);
        main.findViewById(R.id.menu_edit_home).performClick();
        return Robolectric.buildActivity(VoipHomeSettingActivity.class,
                host.nextStarted(VoipHomeSettingActivity.class)).setup().get();
    }

    @Test
    public void contactsShowTheCompanyTreeAndDialling911OpensMaintenance() throws Exception {
        final PhoneActivity main = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        main.findViewById(R.id.tab_contacts).performClick();
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView contacts = main.findViewById(R.id.contact_listview);
                return contacts != null && contacts.getAdapter() != null && contacts.getAdapter().getCount() > 0;
            }
        });
        assertEquals("Harbour District Office", ((TextView) main.findViewById(R.id.contact_list_name)).getText().toString());
        main.findViewById(R.id.contact_keybord).performClick();
        View keyboard = shadowOf(host.app).getLatestPopupWindow().getContentView();
        ((TextView) keyboard.findViewById(R.id.address)).setText("911");
        keyboard.findViewById(R.id.DigitStar).performClick();
        host.nextStarted(MainternTestActivity.class);
    }

    @Test
    @Config(shadows = OwnTabWidget.class)
    public void homeNoticesMenuListsTheNoticesReceived() throws Exception {
        final PhoneActivity main = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        final GridView duty = main.findViewById(R.id.duty_grid);
        View cell = host.waitFor(() -> duty.getAdapter() == null || duty.getAdapter().getCount() < 2 ? null
                : duty.getAdapter().getView(1, null, duty));
        assertEquals("Notices", ((TextView) cell.findViewById(R.id.app_name)).getText().toString());
        cell.findViewById(R.id.app_icon).performClick();
        final NotificationTaskActivity inbox = Robolectric.buildActivity(NotificationTaskActivity.class,
                host.nextStarted(NotificationTaskActivity.class)).setup().get();
        // It opens on the tasks; the notices are the next page.
        inbox.findViewById(R.id.page_noti).performClick();
        View row = host.waitFor(new Callable<View>() {
            @Override
            public View call() {
                List<Fragment> pages = inbox.getSupportFragmentManager().getFragments();
                ListView list = pages.get(pages.size() - 1).requireView().findViewById(R.id.receive_list_view);
                return list.getAdapter() == null || list.getAdapter().getCount() == 0 ? null
                        : list.getAdapter().getView(0, null, list);
            }
        });
        assertEquals("Shift briefing at 08:00", ((TextView) row.findViewById(R.id.msg_list_title)).getText().toString());
    }

    @Test
    public void messagesTabListsTheChatsWithTheirUnreadCountsAndOpensTheGroupChat() throws Exception {
        // The IM broker and the user's call number, as the login saves them; paho's service, the host's part.
        SPSettingUtils.setMQTTUrl(host.app, "127.0.0.1");
        SPSettingUtils.setMQTTPort(host.app, "1883");
        SPUtils.setFsUserID(host.app, "2001001");
        ServiceController<MqttService> paho = Robolectric.buildService(MqttService.class).create();
        shadowOf(host.app).setComponentNameAndServiceForBindService(new ComponentName(host.app, MqttService.class),
                paho.get().onBind(new Intent(host.app, MqttService.class)));
        ActivityController<PhoneActivity> mainScreen = Robolectric.buildActivity(PhoneActivity.class).setup();
        PhoneActivity main = mainScreen.get();
        ServiceController<MQService> im = Robolectric.buildService(MQService.class, host.nextService(MQService.class)).create();
        // The IM service took the user's topic and the talk group's.
        host.waitFor(() -> ShadowLog.getLogsForTag("appdemo").stream()
                .filter(log -> log.msg.contains("mqtt Subscribe success")).count() == 2);
        send("msg/200/1001", "1002", "Li Ming", "At the east gate");
        send("msg/200/1001", "1003", "Zhao Lei", "Report filed");
        send("msg/200/880000000001", "1002", "Li Ming", "Gather in the hall");
        // The new-message notification opens the main screen on the conversation list.
        NotificationManager notices = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = host.waitFor(() -> shadowOf(notices).getNotification(HmctMqttService.DUIJIANG_NOTIFICATION_ID));
        mainScreen.newIntent(shadowOf(notice.contentIntent).getSavedIntent());
        // Li Ming's seeded message is unread too.
        final ListView list = host.waitFor(() -> main.findViewById(R.id.message_new_list));
        host.waitFor(() -> "1".equals(unread(list, "Patrol")) && "2".equals(unread(list, "Li Ming"))
                && "1".equals(unread(list, "Zhao Lei")));
        // Newest first: the group's message came last.
        assertEquals("Patrol", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.message_new_name)).getText().toString());

        list.performItemClick(null, 0, 0);
        Intent open = host.nextStarted(ListViewChatActivity.class);
        assertEquals(main.getString(R.string.im_type_group), open.getStringExtra("contactsType"));
        ActivityController<ListViewChatActivity> chatScreen = Robolectric.buildActivity(ListViewChatActivity.class, open).setup();
        final ListViewChatActivity chat = chatScreen.get();
        host.waitFor(() -> chat.tblist.size() > 0
                && "Gather in the hall".equals(chat.tblist.get(chat.tblist.size() - 1).getContent()));
        MqttClient group = new MqttClient("tcp://127.0.0.1:1883", "group-listener", new MemoryPersistence());
        group.connect();
        final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        group.subscribe("msg/200/880000000001", (topic, message) -> heard.add(new String(message.getPayload(), "UTF-8")));
        notices.cancelAll();
        chat.mEditTextContent.setText("On my way");
        chat.mess_send.performClick();
        assertTrue(host.waitFor(heard::poll).contains("On my way"));
        group.disconnect();
        // The user's own reply comes back on the group's topic and raises no notification.
        host.waitFor(() -> ShadowLog.getLogsForTag("appdemo").stream().anyMatch(log ->
                log.msg.startsWith("HmctMqttService messageArrived connect:") && log.msg.contains("On my way")));
        assertNull(shadowOf(notices).getNotification(HmctMqttService.DUIJIANG_NOTIFICATION_ID));
        // The server's answer to the send has come: it writes the conversation's summary too.
        host.waitFor(() -> chat.tblist.stream().anyMatch(row -> "On my way".equals(row.getContent()) && row.getSendState() == 1));

        // Left with the BACK key: the group's unread count is gone and the text left in the field is its draft.
        chat.mEditTextContent.setText("draft about the pump");
        chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(chat.isFinishing());
        shadowOf(main).receiveResult(open, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        chatScreen.pause().stop().destroy();
        host.waitFor(() -> unread(list, "Patrol") == null);
        int patrol = position(list, "Patrol");
        assertEquals(main.getString(R.string.im_draft, "draft about the pump"), ((TextView) list.getAdapter()
                .getView(patrol, null, list).findViewById(R.id.message_new_content)).getText().toString());
        list.performItemClick(null, patrol, 0);
        ActivityController<ListViewChatActivity> again = Robolectric.buildActivity(ListViewChatActivity.class,
                host.nextStarted(ListViewChatActivity.class)).setup();
        assertEquals("draft about the pump", again.get().mEditTextContent.getText().toString());
        again.pause().stop().destroy();
        im.destroy();
        paho.destroy();
    }

    /**
     * Robolectric's TabHost looks its TabWidget up in the activity; the platform's TabHost has its
     * own, found as soon as a page (the inbox's task list) sets it up, before it is attached.
     */
    @Implements(TabHost.class)
    public static class OwnTabWidget extends ShadowTabHost {
        @RealObject
        private TabHost tabHost;

        @Implementation
        @Override
        protected TabWidget getTabWidget() {
            return tabHost.findViewById(android.R.id.tabs);
        }
    }

    /** The unread count on the conversation list's row of name; null without one. */
    private static String unread(ListView list, String name) {
        int i = position(list, name);
        if (i < 0) {
            return null;
        }
        TextView count = list.getAdapter().getView(i, null, list).findViewById(R.id.message_new_unread);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
    }

    /** The position of the conversation list's row of name; -1 without one. */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.contentEquals(((TextView) row.findViewById(R.id.message_new_name)).getText())) {
                return i;
            }
        }
        return -1;
    }

    /** A colleague's IM message, sent through the backend, which publishes it on its topic. */
    private void send(String topic, String senderId, String senderName, String content) throws Exception {
        new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + host.port + "/IM/NVR/sendMessage")
                .post(new FormBody.Builder().add("topicId", topic).add("senderId", senderId)
                        .add("senderName", senderName).add("content", content).build()).build()).execute().close();
    }

    @Test
    public void chatSendsAPickedVideoWithItsFile() throws Exception {
        // A first chat with Li Ming: no conversation is stored yet.
        IMChatActivity chat = Robolectric.buildActivity(IMChatActivity.class, new Intent(host.app, IMChatActivity.class)
                .putExtra("contactsId", "1002").putExtra("contactsName", "Li Ming").putExtra("contactsType", "个人")).setup().get();
        File video = new File(host.app.getExternalFilesDir(null), "clip.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p'});
        // The panel's video button (code 1) opens the picker, which hands the file back.
        chat.tbbv.getChildAt(1).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Collections.singletonList(video.getPath()))));
        assertTrue(stored("type", "7").get("fileUrl").getAsString().endsWith("/clip.mp4"));
    }

    @Test
    public void aChatAfterAnotherUserLogsInGoesOnThatUsersCompanyTopic() throws Exception {
        assertEquals("msg/200/1002", chatSays("1002", "Li Ming", "Shift over").get("topicId").getAsString());
        // 1001 logs out and 3001 of company 300 logs in, in the same process.
        synchronized (host.store()) {
            for (String id : new String[]{"3001", "3002"}) {
                JsonObject account = new JsonObject();
                account.addProperty("id", id);
                account.addProperty("companyId", "300");
                host.store().getAsJsonArray("accounts").add(account);
            }
        }
        SPUtils.setCompanyId(host.app, "300");
        SPUtils.setUserId(host.app, "3001");
        assertEquals("msg/300/3002", chatSays("3002", "Chen Jie", "Shift started").get("topicId").getAsString());
    }

    /** Sends text in the chat with the contact; the IM message the backend stored. */
    private JsonObject chatSays(String contactId, String contactName, String text) throws Exception {
        ActivityController<ListViewChatActivity> chat = Robolectric.buildActivity(ListViewChatActivity.class,
                new Intent(host.app, ListViewChatActivity.class).putExtra("contactsId", contactId)
                        .putExtra("contactsName", contactName).putExtra("contactsType", "个人")).setup();
        chat.get().mEditTextContent.setText(text);
        chat.get().mess_send.performClick();
        JsonObject sent = stored("content", text);
        chat.pause().stop().destroy();
        return sent;
    }

    /** Waits for the IM message the backend stored with value under key. */
    private JsonObject stored(String key, String value) throws Exception {
        return host.waitFor(() -> {
            synchronized (host.store()) {
                for (JsonElement e : host.store().getAsJsonArray("imMessages")) {
                    if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
                        return e.getAsJsonObject();
                    }
                }
                return null;
            }
        });
    }

    @Test
    public void mineTabLogsOutAtTheServer() throws Exception {
        final PhoneActivity main = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        host.waitFor(new Callable<View>() {
            @Override
            public View call() {
                return main.findViewById(R.id.quit_layout);
            }
        }).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        AppHost.find(confirm.getWindow().getDecorView(), main.getString(R.string.setting_update_logout)).performClick();
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (host.backend.store()) {
                    return !host.backend.store().getAsJsonObject("sessions").has("token-1001");
                }
            }
        });
    }

    @Test
    public void imServiceLetsGoOfItsConnectionAndThreadWhenStopped() throws Exception {
        SPSettingUtils.setMQTTUrl(host.app, "127.0.0.1");
        SPSettingUtils.setMQTTPort(host.app, "1883");
        ServiceController<MqttService> paho = Robolectric.buildService(MqttService.class).create();
        shadowOf(host.app).setComponentNameAndServiceForBindService(new ComponentName(host.app, MqttService.class),
                paho.get().onBind(new Intent(host.app, MqttService.class)));
        ServiceController<MQService> im = Robolectric.buildService(MQService.class).create();
        host.waitFor(() -> ShadowLog.getLogsForTag("appdemo").stream()
                .anyMatch(log -> log.msg.contains("mqtt connect success")));
        // As at logout (MqttServiceUtil.stopMqttService).
        im.destroy();
        host.waitFor(() -> ReflectionHelpers.getStaticField(MQService.class, "hmctMqttService") == null);
        host.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("MqttService[")));
        paho.destroy();
    }

    @Test
    public void temporaryCallPicksOnlineColleaguesAndNeedsTheSignallingServer() throws Exception {
        SPUtils.setFsUserID(host.app, "2001001");
        final PhoneActivity main = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        main.findViewById(R.id.tab_callgroup).performClick();
        host.waitFor(new Callable<View>() {
            @Override
            public View call() {
                return main.findViewById(R.id.callgroup_temporary);
            }
        }).performClick();
        final VoipTemporaryCallActivity picker = Robolectric.buildActivity(VoipTemporaryCallActivity.class,
                host.nextStarted(VoipTemporaryCallActivity.class)).setup().get();
        final ListView online = picker.findViewById(R.id.voip_temporary_call_list);
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return online.getAdapter() != null;
            }
        });
        assertEquals(1, online.getAdapter().getCount());
        online.performItemClick(null, 0, 0);
        assertTrue(picker.findViewById(R.id.create_temp_call).isEnabled());
        picker.findViewById(R.id.create_temp_call).performClick();
        assertEquals("信令服务器不通不能进行呼叫", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void talkGroupTabShowsTheCurrentGroupAndFollowsTheSwitchKey() throws Exception {
        // The seed lists Harbour Watch first; Patrol is flagged as the default group.
        SPUtils.setFsUserID(host.app, "2001001");
        final PhoneActivity main = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        main.findViewById(R.id.tab_callgroup).performClick();
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.callgroup_name) != null
                        && "Patrol".equals(((TextView) main.findViewById(R.id.callgroup_name)).getText().toString());
            }
        });
        assertEquals("880000000001", ((TextView) main.findViewById(R.id.callgroup_number)).getText().toString());

        host.app.sendBroadcast(new Intent("android.intent.action.ACTION_SWITCH_PTT_CHANNEL").setPackage(host.app.getPackageName()));
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Harbour Watch".equals(((TextView) main.findViewById(R.id.callgroup_name)).getText().toString());
            }
        });
        assertEquals("880000000002", ((TextView) main.findViewById(R.id.callgroup_number)).getText().toString());
        main.findViewById(R.id.callgroup_members).performClick();
        VoipCallGroupMemberActivity members = Robolectric.buildActivity(VoipCallGroupMemberActivity.class,
                host.nextStarted(VoipCallGroupMemberActivity.class)).setup().get();
        final ListView list = members.findViewById(R.id.member_list);
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        assertEquals("Zhao Lei", ((MemberBean) list.getAdapter().getItem(1)).getUserName());
    }

    @Test
    public void mapShowsColleaguesInViewForAGroupCall() throws Exception {
        final PhoneActivity main = mapTabBesideLiMing();
        View call = host.waitFor(new Callable<View>() {
            @Override
            public View call() {
                View call = main.findViewById(R.id.right_callscreen_layout);
                return call.isEnabled() && call.hasOnClickListeners() ? call : null;
            }
        });
        call.performClick();
        Intent right = host.nextStarted(VoipMapRightCallActivity.class);
        List<?> users = (List<?>) right.getSerializableExtra("mapUsers");
        assertEquals(1, users.size());
        assertEquals("2001002", ((ContactUserEntry) users.get(0)).getCallNo());
    }

    @Test
    public void mapGroupCallPickerSelectsEveryoneAgainAfterOneIsDropped() throws Exception {
        ArrayList<ContactUserEntry> users = new ArrayList<>();
        for (String id : new String[]{"1002", "1003"}) {
            ContactUserEntry user = new ContactUserEntry();
            user.setId(id);
            user.setName("User " + id);
            users.add(user);
        }
        VoipMapRightCallActivity picker = Robolectric.buildActivity(VoipMapRightCallActivity.class,
                new Intent(host.app, VoipMapRightCallActivity.class).putExtra("mapUsers", users)).setup().get();
        ListView list = picker.findViewById(R.id.voip_voip_call_list);
        // Everyone comes picked; dropping one turns the right label into select-all, which picks everyone again.
        list.performItemClick(null, 0, 0);
        TextView right = ((HmctToolbar) ReflectionHelpers.getField(picker, "mHmctToolBar")).getTextRight();
        assertEquals(host.app.getString(R.string.msg_edit_receiver_all), right.getText().toString());
        right.performClick();
        for (int i = 0; i < 2; i++) {
            assertTrue(((CheckedTextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.msg_edit_receiver_item_checkbox)).isChecked());
        }
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void mapCallsAColleagueTheServerFindsOnline() throws Exception {
        // The screen size, as the launcher keeps it (the card's buttons work on a screen 750 px high).
        Utils.getDeviceSize(host.app);
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final PhoneActivity main = mapTabBesideLiMing();
        host.waitFor(() -> main.findViewById(R.id.right_callscreen_layout).hasOnClickListeners());
        // A tap on Li Ming's marker opens his card; its voice call first asks the server whether he is online.
        MapView map = main.findViewById(R.id.baidu_map);
        Point at = map.getMap().getProjection().toScreenLocation(new LatLng(36.0702, 120.3889));
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 5, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y - 5, 0));
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.contact_bottom_audio_call).performClick();
        // Online, the call is placed (and needs the signalling server); offline, it is refused.
        String said = host.waitFor(() -> "对方已离线".equals(ShadowToast.getTextOfLatestToast())
                || "信令服务器不通不能进行呼叫".equals(ShadowToast.getTextOfLatestToast()) ? ShadowToast.getTextOfLatestToast() : null);
        assertEquals("信令服务器不通不能进行呼叫", said);
    }

    @Test
    public void deviceMapOpensTheMapOperationScreenOnTheDevice() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DeviceMemberBean device;
        synchronized (host.backend.store()) {
            device = new Gson().fromJson(host.backend.store().getAsJsonArray("devices").get(0), DeviceMemberBean.class);
        }
        // Opening Li Ming's department stores its members for the map operation screen: him, online, in
        // his seeded role 1, which the screen has no marker icon for.
        Robolectric.buildActivity(ContactGroupActivity.class, new Intent(host.app, ContactGroupActivity.class)
                .putExtra("groupName", "Patrol Team 1").putExtra("groupId", "110")).setup();
        host.waitFor(() -> !SqliteDBOpt.getInstance(host.app).findMapAllUser().isEmpty());
        // The device's map, as its detail screen opens it, then its map operation button.
        MapDeviceDetailActivity deviceMap = Robolectric.buildActivity(MapDeviceDetailActivity.class,
                new Intent(host.app, MapDeviceDetailActivity.class).putExtra("devicebean", device)).setup().get();
        deviceMap.findViewById(R.id.baidu_map_refresh).performClick();
        MapOperationActivity map = Robolectric.buildActivity(MapOperationActivity.class,
                host.nextStarted(MapOperationActivity.class)).setup().get();
        // The phone's own fix lies elsewhere; the map centres on the device.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(36.0703);
        fix.setLongitude(120.3887);
        fix.setTime(System.currentTimeMillis());
        shadowOf(host.app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        MapStatus status = ((MapView) map.findViewById(R.id.baidu_map)).getMap().getMapStatus();
        assertEquals(36.0690, status.target.latitude, 1e-9);
        assertEquals(120.3840, status.target.longitude, 1e-9);
    }

    @Test
    public void mapLaterFixesNeitherAddOwnMarkersNorMoveTheCamera() throws Exception {
        MapView map = mapTabBesideLiMing().findViewById(R.id.baidu_map);
        shadowOf(Looper.getMainLooper()).idle();
        MapStatus first = map.getMap().getMapStatus();
        // A later fix elsewhere is stored: no marker is drawn there and the camera stays put.
        BDLocation fix = new BDLocation();
        ReflectionHelpers.setField(fix, "latitude", 36.0800);
        ReflectionHelpers.setField(fix, "longitude", 120.4000);
        host.app.sendBroadcast(new Intent("com.android.map.location.receive").putExtra("location", fix));
        shadowOf(Looper.getMainLooper()).idle();
        for (Object drawn : (List<?>) ReflectionHelpers.getField(map.getMap(), "overlays")) {
            assertTrue(!(drawn instanceof Marker) || ((Marker) drawn).getPosition().latitude != 36.0800);
        }
        assertEquals(first.target, map.getMap().getMapStatus().target);
    }

    /** The main screen on its map tab, the seeded users in field roles, and a fix beside Li Ming. */
    private PhoneActivity mapTabBesideLiMing() {
        SPUtils.setFsUserID(host.app, "2001001");
        // The map draws the field roles, 3 (police) and 5 (sheriff).
        synchronized (host.backend.store()) {
            for (JsonElement account : host.backend.store().getAsJsonArray("accounts")) {
                account.getAsJsonObject().addProperty("roleNo", "5");
            }
        }
        PhoneActivity main = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        main.findViewById(R.id.tab_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A fix beside Li Ming (1002), as the app's LocationService hands it on.
        BDLocation fix = new BDLocation();
        ReflectionHelpers.setField(fix, "latitude", 36.0703);
        ReflectionHelpers.setField(fix, "longitude", 120.3887);
        host.app.sendBroadcast(new Intent("com.android.map.location.receive").putExtra("location", fix));
        return main;
    }
}
