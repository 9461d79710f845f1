/*
 * Opens the device list from the 更多 tab and checks its three rows. The current phone's row ends in
 * （本机） and has no action button. A Windows device can be barred and then allowed again, each
 * through a confirm dialog followed by a toast.
 */
package com.ixvivik.qihua.setting;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.setting.gesturelock.set.MyEquipmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixvivik.qihua.setting.SettingsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    /** The row of the list whose name starts with the given text. */
    private static View row(Activity screen, String name) {
        // Each row is built again through adapter.getView with no view to reuse, so it always
        // shows the adapter's current data. The first name that starts with the text wins; if none
        // does, an AssertionError is thrown.
        ListView list = screen.findViewById(R.id.equipment_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.equipment_name)).getText().toString().startsWith(name)) {
                return row;
            }
        }
        throw new AssertionError("no device " + name);
    }

    private static String info(View row) {
        return ((TextView) row.findViewById(R.id.equipment_info)).getText().toString();
    }

    @Test
    public void barAndAllowAnotherDevice() {
        Activity main = loginZhangSan();
        Activity screen = openFromMore(main, R.id.set_layout_wdsb);
        assertTrue(screen instanceof MyEquipmentActivity);
        ListView list = screen.findViewById(R.id.equipment_list);
        assertEquals(3, list.getAdapter().getCount());
        // This phone's row is found by Build.BRAND, because its name begins with the brand.
        View thisPhone = row(screen, android.os.Build.BRAND);
        assertTrue(((TextView) thisPhone.findViewById(R.id.equipment_name)).getText().toString().endsWith("（本机）"));
        assertEquals(View.GONE, thisPhone.findViewById(R.id.equipment_action).getVisibility());

        row(screen, "Windows").findViewById(R.id.equipment_action).performClick();
        assertEquals("禁止后该设备将不能登录本账号，是否继续？", confirm());
        // The row is fetched again on each poll, because rows are built fresh. waitUntil gives up
        // after 30 s, and then the asserts after it fail.
        waitUntil(() -> info(row(screen, "Windows")).endsWith("已禁止登录"));
        assertEquals("已禁止该设备登录", toast());
        assertEquals("允许登录", ((TextView) row(screen, "Windows").findViewById(R.id.equipment_action)).getText().toString());

        row(screen, "Windows").findViewById(R.id.equipment_action).performClick();
        confirm();
        // Allowing the device again clears the 已禁止登录 suffix from the row's info text.
        waitUntil(() -> !info(row(screen, "Windows")).endsWith("已禁止登录"));
        assertEquals("已允许该设备登录", toast());
    }
}
