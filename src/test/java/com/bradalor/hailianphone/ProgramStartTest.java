package com.bradalor.hailianphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bradalor.hailianphone.activities.LauncherActivity;
import com.bradalor.hailianphone.activities.PhoneActivity;
import com.bradalor.hailianphone.assistant.AssistantActivity;
import com.bradalor.hailianphone.assistant.WelcomeFragment;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.net.IMManager;
import com.bradalor.hailianphone.net.RequestSendMessageResult;
import com.bradalor.hailianphone.socket.SocketManager;
import com.bradalor.hailianphone.util.SPUtils;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.google.gson.JsonObject;

import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import hisense.phone.net.ReqCallBack;
import servers.backend.BackendServer;
import servers.room.RoomServer;
import servers.signal.SignalServer;

/**
 * The program's start as a user goes through it: the launcher with its consent prompt, the login
 * form filled with a seeded user, the main screen with its tabs. The backend, the signalling
 * server and the RTC room server are the stand-ins in stubs/servers, started here on 127.0.0.1 and
 * free ports (the backend also on the ports the app's code fixes, see {@link AppHost}); the MQTT broker is mosquitto on 127.0.0.1:1883 and the RTMP server nginx on
 * 127.0.0.1:19350 when they run. The test plays the host: it starts the services and
 * activities the app asks for and answers the permission requests. Each screen reached is printed
 * with its visible text.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStartTest {
    private static final long TIMEOUT_MS = 30000;

    @Rule
    public final AppHost host = AppHost.notLoggedIn();
    private BackendServer backend;
    private int backendPort;
    private SignalServer signal;
    private RoomServer room;
    private Application app;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<Object> answeredRequests = new ArrayList<>();
    private Dialog printedDialog;
    private int startId;

    @Before
    public void startServers() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = host.backend;
        backendPort = host.port;
        signal = new SignalServer(backend.store());
        int signalPort = signal.open();
        room = new RoomServer(Collections.singletonMap("hailian", "hailian-key"));
        room.start();
        JsonObject settings = backend.store().getAsJsonObject("loginSettings");
        settings.addProperty("HLCS_HOST", "127.0.0.1");
        settings.addProperty("HLCS_PORT", String.valueOf(signalPort));
        settings.addProperty("FS_IP_ADDR", "127.0.0.1");
        settings.addProperty("VFS_SERVER_ADDR", "127.0.0.1:" + backendPort);
        settings.addProperty("EMQ_IP_ADDR", "127.0.0.1");
        settings.addProperty("EMQ_TCP_PORT", "1883");
        settings.addProperty("RTMP_ADDRESS", "127.0.0.1:19350");
        String[] roomServer = room.getRoomServerAddress().split(":");
        settings.addProperty("JUHAOKAN_HOST", roomServer[0]);
        settings.addProperty("JUHAOKAN_PORT", roomServer[1]);
        settings.addProperty("JUHAOKAN_SERVICE_ID", "hailian");
        settings.addProperty("JUHAOKAN_SERVICE_KEY", "hailian-key");
        // The host's part: paho's MQTT service, which the app's IM service binds to.
        ServiceController<MqttService> mqtt = Robolectric.buildService(MqttService.class).create();
        services.put(MqttService.class.getName(), mqtt);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                mqtt.get().onBind(new Intent(app, MqttService.class)));
    }

    @After
    public void stopServers() throws Exception {
        SocketManager.getInstance().unConnect();
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        signal.stop(1000);
        room.stop();
        // The app's process ends here: its call engine singleton (made by PhoneManager) goes too.
        ReflectionHelpers.setStaticField(SkyEngineKit.class, "avEngineKit", null);
    }

    @Test
    public void launcherThroughConsentAndLoginReachesTheMainScreen() throws Exception {
        final AssistantActivity login = openLoginForm();
        View form = login.findViewById(R.id.fragment_container);
        type(form, R.id.edit1, "127");
        type(form, R.id.edit2, "0");
        type(form, R.id.edit3, "0");
        type(form, R.id.edit4, "1");
        type(form, R.id.et_port_input, String.valueOf(backendPort));
        print(login, "server address filled");
        form.findViewById(R.id.tv_change_config).performClick();
        type(form, R.id.et_company, "200");
        type(form, R.id.et_username, "1001");
        type(form, R.id.et_pwd, "123456");
        print(login, "account filled");
        form.findViewById(R.id.bt_login).performClick();

        PhoneActivity main = waitFor(new Callable<PhoneActivity>() {
            @Override
            public PhoneActivity call() {
                return current(PhoneActivity.class);
            }
        });
        for (int id : new int[]{R.id.tab_home, R.id.tab_callgroup, R.id.tab_message, R.id.tab_contacts,
                R.id.tab_map, R.id.tab_mine}) {
            assertTrue(main.findViewById(id).isShown());
        }
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("VOIP_HOME_LIST"));
        settle(2000);
        print(main, "main screen");
        for (int id : new int[]{R.id.tab_callgroup, R.id.tab_message, R.id.tab_contacts, R.id.tab_map, R.id.tab_mine}) {
            main.findViewById(id).performClick();
            settle(1000);
            print(main, "tab " + ((TextView) main.findViewById(id)).getText());
        }

        // The IM service took its topics when the talk-group request (on 9321) answered, with no
        // error toast: a message that Li Ming (1002) sends to this user reaches it.
        assertFalse(ShadowToast.showedToast(" 原因:请检查填写的服务器地址及网络\n位置:/ptt/app/getPttGroupListByUserNum"));
        Map<String, String> message = new HashMap<>();
        message.put("topicId", "msg/200/1001");
        message.put("senderId", "1002");
        message.put("senderName", "Li Ming");
        message.put("roleNo", "5");
        message.put("content", "At the east gate");
        message.put("duration", "0");
        IMManager.sendMessage(IMManager.getRetrofit("127.0.0.1", String.valueOf(backendPort), 4), message, null,
                new ReqCallBack<RequestSendMessageResult>() {
                    @Override
                    public void onReqSuccess(hiretrofit2.Response<RequestSendMessageResult> result) {
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                    }
                });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GlobalVariable.isImNewInfo ? true : null;
            }
        });
    }

    @Test
    public void refusingConsentClosesTheLauncherBeforeAnythingStarts() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, LauncherActivity.class);
        launch(launch);
        clickInDialog(app.getString(R.string.entry_prompt_exit));
        settle(1500);
        assertTrue(activities.isEmpty());
        assertEquals(Collections.singleton(MqttService.class.getName()), services.keySet());
        assertFalse(SPUtils.getNoPrompt(app));
    }

    @Test
    public void loginFormSurvivesAnOverlongPortAndALoginCodeWithoutPort() throws Exception {
        final AssistantActivity login = openLoginForm();
        View form = login.findViewById(R.id.fragment_container);
        type(form, R.id.et_port_input, "9999999999");
        assertTrue(ShadowToast.showedToast("请输入合法的端口号（0-65535）"));
        assertFalse(form.findViewById(R.id.bt_login).isEnabled());

        // a login code as the scanner passes it on, with the server's address but no port
        WelcomeFragment.instance().onActivityResult(WelcomeFragment.REQUEST_CODE_QRSCAN_RESULT, Activity.RESULT_OK,
                new Intent().putExtra("type", 1).putExtra("resultString",
                        "http://127.0.0.1/user/leader/login?groupId=200&userId=1001&pwd=abc&type=qr"));
        settle(500);
        assertEquals(login, current(AssistantActivity.class));
    }

    /** Opens the launcher, agrees to the consent prompt and opens the login form's server settings. */
    private AssistantActivity openLoginForm() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, LauncherActivity.class);
        launch(launch);
        clickInDialog(app.getString(R.string.entry_prompt_agree));

        final AssistantActivity login = waitFor(new Callable<AssistantActivity>() {
            @Override
            public AssistantActivity call() {
                return current(AssistantActivity.class);
            }
        });
        login.findViewById(R.id.fragment_container).findViewById(R.id.tv_change_config).performClick();
        return login;
    }

    /** Runs the main looper and the host's part until call gives an answer or the time is up. */
    private <T> T waitFor(Callable<T> call) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            step();
            T answer = call.call();
            if (answer != null) {
                return answer;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("not reached in " + TIMEOUT_MS + " ms; on screen: " + describe());
    }

    private void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
            Thread.sleep(20);
        }
    }

    /** One turn of the host: the looper, then the services and activities asked for. */
    private void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent() == null) {
                System.out.println("   (no service answers " + service + ")");
                continue;
            }
            String name = service.getComponent().getClassName();
            ServiceController<? extends Service> running = services.get(name);
            if (running == null) {
                System.out.println("   (service " + service.getComponent().getShortClassName() + ")");
                running = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create();
                services.put(name, running);
            } else {
                running.withIntent(service);
            }
            running.startCommand(0, ++startId);
        }
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                continue;
            }
            launch(next);
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            Activity activity = controller.get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && !answeredRequests.contains(request)) {
                answeredRequests.add(request);
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            if (activity.isFinishing()) {
                activities.remove(controller);
                controller.pause().stop().destroy();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != printedDialog && dialog.isShowing()) {
            printedDialog = dialog;
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    private void launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        activities.add(controller);
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        if (!controller.get().isFinishing()) {
            print(controller.get(), "opened");
        }
    }

    private <A extends Activity> A current(Class<A> cls) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (cls.isInstance(controller.get()) && !controller.get().isFinishing()) {
                return cls.cast(controller.get());
            }
        }
        return null;
    }

    private void clickInDialog(String text) throws Exception {
        waitFor(new Callable<Dialog>() {
            @Override
            public Dialog call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() ? dialog : null;
            }
        });
        View button = AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in the dialog", button);
        button.performClick();
    }

    private static void type(View root, int id, String text) {
        EditText field = root.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }


    private String describe() {
        StringBuilder sb = new StringBuilder();
        for (ActivityController<? extends Activity> controller : activities) {
            sb.append(controller.get().getClass().getSimpleName()).append(' ');
        }
        return sb.toString();
    }

    private static void print(Activity activity, String when) {
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + when + ")");
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view instanceof EditText ? "field" : "text";
            CharSequence text = ((TextView) view).getText();
            if (view instanceof EditText && ((EditText) view).getTransformationMethod() != null
                    && ((EditText) view).getTransformationMethod().getClass().getSimpleName().startsWith("Password")) {
                text = text.toString().replaceAll(".", "*");
            }
            System.out.println("  " + kind + ": " + text.toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
