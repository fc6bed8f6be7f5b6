package com.bradalor.hailianphone.business;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.business.message.MsgDetailActivity;
import com.bradalor.hailianphone.sqlitedb.NotiTaskDB;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** J6: a listed notice opened from the list gets its full text from the server. */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void noticeDetailIsFetchedAndShown() throws Exception {
        ContentValues listed = new ContentValues();
        listed.put("messageNo", 501);
        listed.put("tasktype", 1);
        listed.put("title", "Shift briefing at 08:00");
        listed.put("createTime", System.currentTimeMillis());
        NotiTaskDB.insertMsg(backend.app, listed);

        Intent intent = new Intent(backend.app, MsgDetailActivity.class).putExtra("messageNo", 501).putExtra("messageType", 1);
        final MsgDetailActivity screen = Robolectric.buildActivity(MsgDetailActivity.class, intent).setup().get();
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "All patrol teams meet in the hall.".contentEquals(
                        ((TextView) screen.findViewById(R.id.msg_detail_content)).getText());
            }
        });
    }
}
