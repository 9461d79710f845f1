/*
 * Checks that a member loses renaming, leaving and the manager rows once the manager turns the
 * mode switch and hands the group over, and that the settings of a one-to-one chat can start a new
 * group. Each test logs in, has server() create a group or deliver a message, and runs
 * TestApp.idle() so the event reaches the 消息 list. It then opens the chat and walks the activities
 * that follow it with chat(), settings() and next(), asserting on views of the screen that ends up
 * open.
 */
package com.ixvivik.qihua.message;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.contacts.GroupSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static com.ixvivik.qihua.message.ChatSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The group rules: what a member may do after the manager closed renaming/leaving; a group from a one-to-one chat. */
@RunWith(RobolectricTestRunner.class)
public class GroupRulesTest {

    @Test
    public void memberUnderClosedRules() {
        FragmentActivity main = login();
        server().userCreatesGroup(ZHANG, "项目组", LI, WANG);
        // Runs the pending work so the group's row is in the 消息 list before openRow searches for
        // it.
        TestApp.idle();
        Activity chat = chat(openRow(main, "项目组"));
        Activity settings = settings(chat);
        // as manager: members may no longer rename or leave; then hand the group over to 李四
        GroupSettingTest.tap(settings.findViewById(R.id.mode));
        settings.findViewById(R.id.rl_transfer).performClick();
        Activity members = next(settings);
        ListView list = (ListView) members.findViewById(R.id.more_geoupperson_lv);
        // performItemClick takes a list position, so the row showing 李四 is looked up by its text
        // first.
        Shadows.shadowOf(list).performItemClick(GroupCreateTest.position(list, "李四"));
        // The handover happens only once the confirm dialog's OK button is pressed.
        dialogClick(R.id.alertDialog_ok);
        result(settings, members);

        // now a member: no manager rows, no leaving, no renaming
        settings.finish();
        settings = settings(chat);
        assertFalse(settings.findViewById(R.id.ll_manger_all).isShown());
        assertFalse(settings.findViewById(R.id.qiut).isShown());
        assertFalse(settings.findViewById(R.id.update_chatgroup).isEnabled());
    }

    @Test
    public void groupFromOneToOneChatSettings() {
        FragmentActivity main = login();
        // An incoming message gives 李四 a row in the 消息 list to open.
        server().userSends(LI, ZHANG, "拉个群吧");
        TestApp.idle();
        Activity chat = chat(openRow(main, "李四"));
        Activity settings = settings(chat);
        // A one-to-one chat's settings also open as GroupSetting, the same screen that groups use.
        assertTrue(settings instanceof GroupSetting);
        settings.findViewById(R.id.setting_create_group).performClick();
        TestApp.idle();
        Activity choose = next(settings);
        pick(choose, "王芳");
        choose.findViewById(R.id.choose_BtnYes).performClick();
        // Runs the pending work so the choose screen is the next started activity when next() is
        // called.
        TestApp.idle();
        Activity group = chat(next(choose));
        // The title joins the three names with 、 in this order: me, the chat partner, then the
        // person picked.
        assertEquals("张三、李四、王芳", OpenChatTest.title(group));
        // Creating the group also finishes the one-to-one settings screen it started from.
        assertTrue(settings.isFinishing());
    }
}
