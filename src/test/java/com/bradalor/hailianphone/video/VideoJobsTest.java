package com.bradalor.hailianphone.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bradalor.hailianphone.AppHost;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.monitorplayer.daniu.SmartPlayerActivity;
import com.bradalor.hailianphone.util.SPSettingUtils;
import com.bradalor.hailianphone.util.SPUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Browsing the company's cameras, opening their live video and closing it. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        SPSettingUtils.setGBIp(host.app, "127.0.0.1");
        SPSettingUtils.setGBPort(host.app, String.valueOf(host.port));
        SPSettingUtils.setNVRUrl(host.app, "127.0.0.1");
        SPUtils.mSelectOnlineUserEntries.clear();
    }

    @Test
    public void cameraPickedInTheMonitorTabsOpensTheGatewaysStream() throws Exception {
        final VideoMonitorTabActivity tabs = Robolectric.buildActivity(VideoMonitorTabActivity.class).setup().get();
        final View page = host.waitFor(new Callable<View>() {
            @Override
            public View call() {
                for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
                    if (f instanceof CameraByCompanyFragment && f.getView() != null) {
                        ListView list = f.getView().findViewById(R.id.contact_listview);
                        if (list.getAdapter() != null && list.getAdapter().getCount() > 0) {
                            return f.getView();
                        }
                    }
                }
                return null;
            }
        });
        ListView list = page.findViewById(R.id.contact_listview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.adapter_main).performClick();
        page.findViewById(R.id.button_start).performClick();

        Intent player = host.nextStarted(SmartPlayerActivity.class);
        assertEquals("34020000001320000001", player.getStringExtra("deviceId"));
        assertEquals("rtmp://127.0.0.1:1935/rtp/34020000001320000001", player.getStringExtra("rtmpurl"));
        assertEquals("1", player.getStringExtra("type"));

        // Closing the tile stops the gateway's stream.
        final SmartPlayerActivity wall = Robolectric.buildActivity(SmartPlayerActivity.class, player).setup().get();
        wall.findViewById(R.id.btn_exit).performClick();
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (host.backend.store()) {
                    return host.backend.store().getAsJsonArray("gbStreams").size() == 0 && wall.isFinishing();
                }
            }
        });
    }

    @Test
    public void streamSentAfterTheFirstTileClosedPlaysInThatTile() throws Exception {
        // The platform player takes every stream and notes the ones it is given.
        final List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        ActivityController<SmartPlayerActivity> wall = Robolectric.buildActivity(SmartPlayerActivity.class, stream("3001")).setup();
        wall.newIntent(stream("3002"));
        wall.get().findViewById(R.id.btn_exit).performClick();
        wall.newIntent(stream("3003"));
        assertEquals(DataSource.toDataSource("rtmp://127.0.0.1:1935/live/3003"), played.get(played.size() - 1));
        assertEquals(View.VISIBLE, wall.get().findViewById(R.id.video_view).getVisibility());
        // With no online user to name them, each tile shows the user name its own intent carried.
        assertEquals("Cam 3003 3003", ((TextView) wall.get().findViewById(R.id.id_name)).getText().toString());
        assertEquals("Cam 3002 3002", ((TextView) wall.get().findViewById(R.id.id_name1)).getText().toString());
    }

    @Test
    public void streamWhoseIdRepeatsTheCompanyIdIsLabelledWithItsOwnId() {
        // The company id is 200: only the leading one is taken off 2001200.
        SmartPlayerActivity wall = Robolectric.buildActivity(SmartPlayerActivity.class, stream("2001200")).setup().get();
        assertEquals("Cam 2001200 1200", ((TextView) wall.findViewById(R.id.id_name)).getText().toString());
    }

    @Test
    public void floatingButtonAskedForByTheFirstStreamGoesWithTheScreen() {
        ActivityController<SmartPlayerActivity> wall = Robolectric.buildActivity(SmartPlayerActivity.class,
                stream("3001").putExtra("showFloatPPTView", true)).setup();
        View button = ReflectionHelpers.getField(wall.get(), "mFloatView");
        wall.newIntent(stream("3002"));
        wall.pause().stop().destroy();
        assertNull(button.getParent());
    }

    @Test
    public void companyCameraSearchFindsByNameAndShowsItsEmptyTextForNoHit() throws Exception {
        final VideoMonitorTabActivity tabs = Robolectric.buildActivity(VideoMonitorTabActivity.class).setup().get();
        host.waitFor(new Callable<View>() {
            @Override
            public View call() {
                for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
                    if (f instanceof CameraByCompanyFragment && f.getView() != null) {
                        return f.getView();
                    }
                }
                return null;
            }
        }).findViewById(R.id.top_search).performClick();
        final CameraByCompanySearchActivity search = Robolectric.buildActivity(CameraByCompanySearchActivity.class,
                host.nextStarted(CameraByCompanySearchActivity.class)).setup().get();
        final SearchView query = ReflectionHelpers.getField(search, "mSearchView");
        final ListView list = search.findViewById(android.R.id.list);
        // Typed again until the company's cameras have arrived.
        typeUntilFound(query, list, "gate");
        assertEquals("共找到1个设备", ((TextView) search.findViewById(R.id.search_count)).getText().toString());

        query.setQuery("lobby", false);
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 0;
            }
        });
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_conversations_search).getVisibility());
        assertEquals(search.getString(R.string.no_online_company),
                ((TextView) search.findViewById(android.R.id.empty)).getText().toString());
    }

    @Test
    public void onlineUsersTabListsTheOnlineColleaguesAndItsSearchFindsThem() throws Exception {
        final VideoMonitorTabActivity tabs = Robolectric.buildActivity(VideoMonitorTabActivity.class).setup().get();
        final View page = host.waitFor(new Callable<View>() {
            @Override
            public View call() {
                for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
                    if (f instanceof OnlineUserFragment && f.getView() != null) {
                        ListView list = f.getView().findViewById(R.id.contact_listview);
                        if (list.getAdapter().getCount() > 0) {
                            return f.getView();
                        }
                    }
                }
                return null;
            }
        });
        // Li Ming (1002) is the other user with a session.
        ListView list = page.findViewById(R.id.contact_listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("(1002)", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.user_id)).getText().toString());

        page.findViewById(R.id.top_search).performClick();
        final VideoMonitorSearchActivity search = Robolectric.buildActivity(VideoMonitorSearchActivity.class,
                host.nextStarted(VideoMonitorSearchActivity.class)).setup().get();
        final SearchView query = ReflectionHelpers.getField(search, "mSearchView");
        final ListView found = search.findViewById(android.R.id.list);
        // Typed again until the online users have arrived.
        typeUntilFound(query, found, "Li");
        assertEquals("共找到1位联系人", ((TextView) search.findViewById(R.id.search_count)).getText().toString());
    }

    /** A monitor stream intent for the user id. */
    private Intent stream(String id) {
        return new Intent(host.app, SmartPlayerActivity.class).putExtra("rtmpurl", "rtmp://127.0.0.1:1935/live/" + id)
                .putExtra("dstID", id).putExtra("userName", "Cam " + id);
    }

    /** Types the text into the search box again until the list shows a result. */
    private void typeUntilFound(final SearchView query, final ListView list, final String text) throws Exception {
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (list.getAdapter().getCount() > 0) {
                    return true;
                }
                query.setQuery("", false);
                query.setQuery(text, false);
                return false;
            }
        });
    }
}
