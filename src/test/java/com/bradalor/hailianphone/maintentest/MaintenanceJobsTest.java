package com.bradalor.hailianphone.maintentest;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.SPSettingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The hidden engineering settings: a page picked from the menu writes its setting. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceJobsTest {
    @Test
    public void otherPageSwitchStoresTheDataAirbagSetting() {
        MainternTestActivity screen = Robolectric.buildActivity(MainternTestActivity.class).setup().get();
        ListView menu = screen.findViewById(R.id.event_listview);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if ("其它".equals(((TextView) row.findViewById(R.id.backpass_tv)).getText().toString())) {
                row.findViewById(R.id.backpass_rl).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SPSettingUtils.getDataAirbag(screen));
        ((CompoundButton) screen.findViewById(R.id.save_dataairbag)).setChecked(true);
        assertTrue(SPSettingUtils.getDataAirbag(screen));
    }
}
