/*
 * Checks that the 消息 list shows a hint while my PC client is online, and that muting the phone
 * from the hint's screen changes that hint. rowsWithHeaders reads every adapter position, so hint
 * rows above the chats are included. clickHint finds and clicks the row holding client_login_root.
 */
package com.ixvivik.qihua.message;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.utils.Save;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixvivik.qihua.message.ChatSteps.*;
import static org.junit.Assert.assertTrue;

/** While my PC client is online, the phone can be muted (ClientLoginSettingActivity). */
@RunWith(RobolectricTestRunner.class)
public class PcOnlineTest {

    @Test
    public void muteWhilePcOnline() {
        FragmentActivity main = login();
        messageTab(main);
        // The PC login is reported only after the 消息 tab has been selected.
        server().pcLogin(true);
        TestApp.idle();
        assertTrue(rowsWithHeaders(main), rowsWithHeaders(main).contains("Windows云信通已登录"));
        Activity setting = clickHint(main);
        CheckBox mute = (CheckBox) setting.findViewById(R.id.pc_voice_icon_state);
        mute.performClick();
        // Checking the box stores the phone's mute state, which Save.getClientState reads as true.
        assertTrue(Save.getClientState(setting));
        // Going back, closing the setting screen and returning to main lets the list redraw its
        // hint.
        setting.findViewById(R.id.title_layout_leftRel).performClick();
        close(setting);
        returnTo(main);
        assertTrue(rowsWithHeaders(main), rowsWithHeaders(main).contains("手机消息通知已关闭"));
    }

    static String rowsWithHeaders(FragmentActivity main) {
        // Builds each row with a null convertView, joins its texts with spaces and separates rows
        // with " | ". This gives one string that contains() can search and that serves as an
        // assertion message.
        android.widget.ListView list = messageList(main);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            b.append(String.join(" ", texts(list.getAdapter().getView(i, null, list)))).append(" | ");
        }
        return b.toString();
    }

    static Activity clickHint(FragmentActivity main) {
        // Only a view holding client_login_root is clicked. The method then idles and returns the
        // activity that the click started.
        android.widget.ListView list = messageList(main);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View v = list.getAdapter().getView(i, null, list);
            if (v.findViewById(R.id.client_login_root) != null) {
                v.findViewById(R.id.client_login_root).performClick();
                TestApp.idle();
                return next(main);
            }
        }
        throw new AssertionError("no PC hint in " + rowsWithHeaders(main));
    }
}
