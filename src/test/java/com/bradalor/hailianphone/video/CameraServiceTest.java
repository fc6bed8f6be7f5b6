package com.bradalor.hailianphone.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.bradalor.hailianphone.AppHost;
import com.bradalor.hailianphone.JhkManager;
import com.bradalor.hailianphone.common.GlobalVariable;
import com.bradalor.hailianphone.socket.ISocketMessage;
import com.bradalor.hailianphone.socket.SocketManager;
import com.bradalor.hailianphone.uvccam.UvcCameraService;
import com.dalsanor.skywebrtc.MessUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

import hisense.phone.monitor.utils.CommonUtils;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import servers.room.RoomServer;

/** The camera service as the home menu's video upload starts it, its push to a remote monitor, and the USB camera service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraServiceTest.PlatformAudioParameters.class)
public class CameraServiceTest {
    /** Takes one key=value without the ';' Robolectric asks for, as the platform does. */
    @Implements(AudioManager.class)
    public static class PlatformAudioParameters extends ShadowAudioManager {
        @Implementation
        @Override
        protected void setParameters(String keyValuePairs) {
            super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
        }
    }

    // PhoneService, which the app runs beneath these, has made the PhoneManager.
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void menuStartsTheCameraServiceInTheAskedMode() throws Exception {
        Application app = host.app;
        CheckTypeUtil.checkAndStartDialog(app, CheckTypeUtil.TYPE_ONLY_PREVIEW);
        Intent start = host.nextService(BgVideoService.class);
        assertEquals(CheckTypeUtil.TYPE_ONLY_PREVIEW, start.getIntExtra("record_type", -1));
        host.nextStarted(BackPassActivity.class);

        ServiceController<BgVideoService> service = Robolectric.buildService(BgVideoService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GlobalVariable.ONLY_PREVIEW);
        assertEquals(service.get(), BgVideoService.instance());
        service.destroy();
    }

    @Test
    public void remoteMonitorPushesIntoTheRoomOfTheLogin() throws Exception {
        Application app = host.app;
        RoomServer rooms = new RoomServer(Collections.singletonMap("svc", "key"));
        rooms.start();
        // the room server of the login, and the RTC kit as PhoneActivity sets it up
        MessUtils.UserId = "2001001";
        MessUtils.serviceId = "svc";
        MessUtils.serviceKey = "key";
        MessUtils.jhk_server_port = rooms.getRoomServerAddress();
        JhkManager.instance().firstInitJhk();
        ServiceController<BgVideoService> service = Robolectric.buildService(BgVideoService.class,
                new Intent(app, BgVideoService.class).putExtra("record_type", CheckTypeUtil.TYPE_ONLY_PREVIEW)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // the platform asks for the live video while the camera previews
        CheckTypeUtil.startRemoteMonitorOp(app, CheckTypeUtil.TYPE_ONLY_MONITOR);
        // the login's room holds this user's stream, which a player entering it is told of
        String room = host.store().getAsJsonObject("loginSettings").get("ROOM_NO").getAsString();
        AppHost.waitFor(() -> rooms.roomState(room).containsKey("2001001") && !rooms.roomState(room).get("2001001").isEmpty());
        service.destroy();
        JhkManager.instance().destroyHjkManager();
        rooms.stop();
    }

    @Test
    public void backOnTheCameraScreenShrinksTheUsbCameraOverlay() throws Exception {
        GlobalVariable.ONLY_RECORD = true;
        ServiceController<UvcCameraService> service = Robolectric.buildService(UvcCameraService.class).create();
        // back on the camera screen leaves the recording going behind a 1x1 overlay
        Robolectric.buildActivity(BackPassActivity.class).setup().get().onBackPressed();
        assertEquals(1, service.get().mTextureView.getRootView().getLayoutParams().width);
        service.destroy();
    }

    @Test
    public void usbCameraServiceNoLongerStartsThePushWhenARoomIsEnteredAfterItEnds() throws Exception {
        Robolectric.buildService(UvcCameraService.class).create().destroy();
        // nor does it hear the screen or the system keys
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
        CommonUtils.setWebrtcStatus(0);
        // a listener added after the service's is told of the entry only after the service would be
        CountDownLatch heard = new CountDownLatch(1);
        ISocketMessage later = (ISocketMessage) Proxy.newProxyInstance(ISocketMessage.class.getClassLoader(), new Class<?>[] {ISocketMessage.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onEnterRoom")) {
                        heard.countDown();
                    }
                    return null;
                });
        SocketManager.getInstance().addSocketMessageListener(later);
        SocketManager.getInstance().callJHKEnterRoom(0);
        assertTrue(heard.await(5, TimeUnit.SECONDS));
        SocketManager.getInstance().removeSocketMessageListener(later);
        assertEquals(0, CommonUtils.getWebrtcStatus());
    }
}
