/*
 * Robolectric tests of discussion groups. The first creates a group with two picked colleagues and
 * checks its title and invite notice. From the group's settings it adds a member through the
 * member grid, then, in the member list, removes that member and hands ownership over. After each
 * change it checks the member count stored in DBServiceOfChatMessage. The second test has the
 * server stub dissolve a group, remove the user and accept an invite, and reads each resulting
 * dialog on the main screen.
 */
package com.ixvivik.qihua.message;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.components.choose.activity.ChatGroup_choose;
import com.ixvivik.qihua.contacts.MoreGroupChatPersonActivity;
import com.ixvivik.qihua.db.DBServiceOfChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static com.ixvivik.qihua.message.ChatSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Create a discussion group, add and remove members, hand over; group events on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class GroupCreateTest {

    @Test
    public void createAddRemoveHandOver() {
        FragmentActivity main = login();
        Activity choose = plus(main, "新建讨论组");
        assertTrue(String.valueOf(choose), choose instanceof ChatGroup_choose);
        pick(choose, "李四");
        pick(choose, "王芳");
        choose.findViewById(R.id.choose_BtnYes).performClick();
        TestApp.idle();
        Activity chat = chat(next(choose));
        assertEquals("张三、李四、王芳", OpenChatTest.title(chat));
        assertTrue(messages(chat).toString(), messages(chat).toString().contains("你邀请李四、王芳加入了讨论组"));
        // The id is looked up by the generated group name, so later checks can read the stored
        // group directly.
        int groupId = GroupSettingTest.groupId("张三、李四、王芳");

        // add 赵敏 from the member grid's 添加
        Activity settings = settings(chat);
        GridView grid = (GridView) settings.findViewById(R.id.gridView1);
        // Four cells are the three members plus the add cell at index 3, which is inflated and
        // clicked directly.
        assertEquals(4, grid.getAdapter().getCount());
        grid.getAdapter().getView(3, null, grid).performClick();
        TestApp.idle();
        Activity add = next(settings);
        pick(add, "赵敏");
        add.findViewById(R.id.choose_BtnYes).performClick();
        TestApp.idle();
        result(settings, add);
        assertEquals("添加成功", toast());
        // Four members are stored after adding; the removal below brings the count back to three.
        assertEquals(4, DBServiceOfChatMessage.getInstance().GetChatGroupCount(groupId));

        // the member list: remove 赵敏, then hand the group to 李四
        settings.findViewById(R.id.rl_transfer).performClick();
        Activity members = next(settings);
        assertTrue(String.valueOf(members), members instanceof MoreGroupChatPersonActivity);
        ListView list = (ListView) members.findViewById(R.id.more_geoupperson_lv);
        int zhao = position(list, "赵敏");
        // The long-click listener is called directly, with a null view and the position as id; the
        // OK in the confirm dialog then removes the member.
        list.getOnItemLongClickListener().onItemLongClick(list, null, zhao, zhao);
        dialogClick(R.id.alertDialog_ok);
        assertEquals(3, DBServiceOfChatMessage.getInstance().GetChatGroupCount(groupId));
        int li = position(list, "李四");
        Shadows.shadowOf(list).performItemClick(li);
        dialogClick(R.id.alertDialog_ok);
        result(settings, members);
        // After handing over, the management section is hidden and the stored group's UserAccount
        // holds the new owner's account.
        assertFalse(settings.findViewById(R.id.ll_manger_all).isShown());
        assertEquals("1001002", DBServiceOfChatMessage.getInstance().GetChatGroup(groupId).UserAccount);
    }

    @Test
    public void groupEventsOnMainScreen() {
        FragmentActivity main = login();
        String weekly = server().userCreatesGroup(LI, "周报群", ZHANG, WANG);
        TestApp.idle();
        server().userDropsGroup(LI, weekly);
        TestApp.idle();
        assertEquals("讨论组周报群已被群主解散", dialogText());

        String team = server().userCreatesGroup(LI, "项目组", ZHANG, WANG);
        TestApp.idle();
        server().userRemovesMembers(LI, team, ZHANG);
        TestApp.idle();
        assertEquals("你已离开讨论组", dialogText());

        String mine = server().userCreatesGroup(ZHANG, "我的组", LI, WANG);
        TestApp.idle();
        server().userAnswersInvite(WANG, mine, true);
        TestApp.idle();
        assertEquals("王芳同意加入讨论组我的组", dialogText());
    }

    /**
     * Reads the dialog's content text first, then clicks tv_set to answer it, so each group
     * event's dialog is handled before the next event is sent.
     */
    static String dialogText() {
        Dialog d = dialog();
        TextView content = (TextView) d.getWindow().findViewById(R.id.tv_content);
        String text = content.getText().toString();
        d.getWindow().findViewById(R.id.tv_set).performClick();
        return text;
    }

    /**
     * Returns the index of the first row whose texts, joined by spaces, contain name. Rows are
     * inflated fresh from the adapter, so the index is an adapter position usable with the list's
     * listeners.
     */
    static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (String.join(" ", texts(row)).contains(name)) {
                return i;
            }
        }
        throw new AssertionError("no " + name);
    }
}
