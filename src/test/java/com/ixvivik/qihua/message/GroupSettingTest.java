/*
 * Drives the group settings screen and the 消息 list's long-press menu, checking each change both on
 * screen and in the stores behind it. The stores are the native layer reached through QihuaJni and
 * the chat database read by groupId. renameMuteRulesClear runs its steps in order on one group.
 * The rename must come first, because the mode check later looks the group up by its new name.
 * tap, text and groupId are package-level helpers that GroupRulesTest also uses.
 */
package com.ixvivik.qihua.message;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.contacts.GroupSetting;
import com.ixvivik.qihua.jni.QihuaJni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.ixvivik.qihua.message.ChatSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Group settings: rename, new-message reminder (mute), manager rules, pin, clear, leave, dissolve. */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingTest {

    @Test
    public void renameMuteRulesClear() {
        FragmentActivity main = login();
        // created from my PC client: I manage it
        server().userCreatesGroup(ZHANG, "项目组", LI, WANG);
        // A message to the group's account puts history into the chat, so the later clear has
        // something to remove.
        server().userSends(LI, groupAccount("项目组"), "周报请按时交");
        TestApp.idle();
        Activity chat = chat(openRow(main, "项目组"));
        Activity settings = settings(chat);
        assertTrue(String.valueOf(settings), settings instanceof GroupSetting);
        String account = groupAccount("项目组");

        settings.findViewById(R.id.update_chatgroup).performClick();
        ((EditText) dialog().getWindow().findViewById(R.id.chatgroup_dialog_item_edit)).setText("新项目组");
        dialogClick(R.id.chatgroup_dialog_item_sureBtn);
        // The new name must show both in the settings row and in the title of the chat still open
        // beneath it.
        assertEquals("新项目组", text(settings, R.id.update_arrow));
        assertEquals("新项目组", text(chat, R.id.txtTitle));

        settings.findViewById(R.id.setting_setrel).performClick();
        // The item_system choice sets the reminder to 接收不提醒, and the native layer then reports
        // show type 1 for this group account.
        dialogClick(R.id.item_system);
        assertEquals("接收不提醒", text(settings, R.id.TXTnotifi));
        assertEquals(1, QihuaJni.getInstance(null).GetGroupMsgShowType(account));

        // manager: members may no longer rename or leave
        assertTrue(settings.findViewById(R.id.ll_manger_all).isShown());
        tap(settings.findViewById(R.id.mode));
        TestApp.idle();
        // The group is looked up by its new name because the rename above also changed Groupname
        // in the database.
        assertEquals(0, QihuaJni.getInstance(null).GroupMode(groupId("新项目组")));

        settings.findViewById(R.id.setting_cleanMessage).performClick();
        dialogClick(R.id.set_logout_dialog_item_sureBtn);
        // Clearing closes settings with a result for the chat, which then holds no messages.
        result(chat, settings);
        assertEquals(messages(chat).toString(), 0, messages(chat).size());
    }

    @Test
    public void pinFromMessageTab() {
        FragmentActivity main = login();
        server().userCreatesGroup(LI, "项目组", ZHANG, WANG);
        TestApp.idle();
        server().userSends(WANG, ZHANG, "晚点到");
        TestApp.idle();
        // Before pinning, 王芳's one-to-one row is on top because it has the newest message.
        assertTrue(rows(messageList(main)).get(0).contains("王芳"));
        longPressRow(main, "项目组").findViewById(R.id.btnTop).performClick();
        TestApp.idle();
        // A message that arrives after the pin would put 赵's row on top by recency, so the group
        // staying first shows that the pin wins.
        server().userSends(ZHAO, ZHANG, "收到");
        TestApp.idle();
        List<String> rows = rows(messageList(main));
        assertTrue(rows.toString(), rows.get(0).contains("项目组"));
        View menu = longPressRow(main, "项目组");
        // After pinning, the same menu button reads 取消置顶.
        assertEquals("取消置顶", ((TextView) menu.findViewById(R.id.btnTop)).getText().toString());
    }

    @Test
    public void leaveAndDissolve() {
        FragmentActivity main = login();
        server().userCreatesGroup(LI, "李四的组", ZHANG, WANG);
        server().userCreatesGroup(ZHANG, "我的组", LI, ZHAO);
        TestApp.idle();

        Activity chat = chat(openRow(main, "李四的组"));
        Activity settings = settings(chat);
        assertFalse(settings.findViewById(R.id.ll_manger_all).isShown());
        settings.findViewById(R.id.qiut).performClick();
        dialogClick(R.id.alertDialog_ok);
        assertEquals("退出成功", toast());
        result(chat, settings);
        assertTrue(chat.isFinishing());
        // Leaving finishes the chat and takes the group's row out of the 消息 list.
        assertFalse(rows(messageList(main)).toString().contains("李四的组"));

        chat = chat(openRow(main, "我的组"));
        settings = settings(chat);
        settings.findViewById(R.id.rl_dismiss).performClick();
        dialogClick(R.id.alertDialog_ok);
        assertEquals("已经成功解散", toast());
        // Dissolving finishes both the settings screen and the chat, and removes the row.
        assertTrue(settings.isFinishing());
        assertTrue(chat.isFinishing());
        assertFalse(rows(messageList(main)).toString().contains("我的组"));
    }

    /** A finger's tap (down and up) on a view such as a switch. */
    static void tap(View v) {
        // Both events share down time t so they form one gesture; the up comes 50 ms later at the
        // same point (5, 5), inside the view.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        TestApp.idle();
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView, and
     * NullPointerException if the activity has no view with that id.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Scans every group in the chat database and returns the first one whose name matches exactly.
     * If no group matches, it throws AssertionError naming the group so the test fails.
     */
    static int groupId(String name) {
        for (com.ixvivik.qihua.enty.ChatGroup g : com.ixvivik.qihua.db.DBServiceOfChatMessage.getInstance().GetAllChatGroup()) {
            if (name.equals(g.Groupname)) {
                return g.GroupID;
            }
        }
        throw new AssertionError("no group " + name);
    }
}
