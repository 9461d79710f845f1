package com.ixvivik.qihua.soft.netcall;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;

import static com.ixvivik.qihua.setting.SettingsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Which numbers the call pop-up offers (view/MakeCallPopupWindow, the phone icon of 百家姓). */
@RunWith(RobolectricTestRunner.class)
public class PhoneVisibilityTest {

    @Test
    public void onlyVisibleNumbersAreOfferedMobileFirst() {
        Activity main = loginZhangSan();
        // a colleague with only a mobile: the mobile, then the network call
        ListView names = namesList(main, "李四");
        nameRow(names, "李四").findViewById(R.id.names_item__call).performClick();
        assertEquals(Arrays.asList("手机拨打：13800000002", "网络拨打"), popupEntries());
        choose("手机拨打");
        Intent dial = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("tel:13800000002", dial.getDataString());
        waitUntil(() -> QIhuaAPP.getInstance().dbSevice().GetUserCallList("1001002").size() == 1);
        assertEquals(1, QIhuaAPP.getInstance().dbSevice().GetUserCallList("1001002").size());

        // my own row, once I have an office number too: 手机1 first, then the office phone
        Activity info = openFromMore(main, R.id.rl);
        info.findViewById(R.id.rl2).performClick();
        answerDialog(R.id.addphone_dialog_item_edit1, "02566668888", R.id.addphone_dialog_item_sureBtn);
        info.finish();
        names = namesList(main, "张三");
        nameRow(names, "张三").findViewById(R.id.names_item__call).performClick();
        assertEquals(Arrays.asList("手机1：13800000001", "办公电话：02566668888", "网络拨打"), popupEntries());
        // nobody calls himself over the network
        choose("网络拨打");
        assertEquals("自己不能给自己拨电话", toast());
        assertNull(TestApp.next(main));
    }
}
