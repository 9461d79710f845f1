/*
 * Checks sending from the chat screen under Robolectric. Each test logs in, has the fake server
 * deliver a message or create a group, and opens that conversation from the main screen's list. A
 * send is judged in three places: the chat's message list, the error mark on the sent row, and
 * what the fake server holds for the recipient. The group test walks the mention flow through two
 * more screens, the member chooser and the chosen-members manager. Each screen's result is handed
 * back to the one below it before the send.
 */
package com.ixvivik.qihua.message;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.message.chat.ChatAtUserManagerActivity;
import com.ixvivik.qihua.message.chat.ChatChooseUserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import static com.ixvivik.qihua.message.ChatSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Send a text; @ members in a group; a refused send shows as failed. */
@RunWith(RobolectricTestRunner.class)
public class SendTest {

    @Test
    public void textReachesColleague() {
        FragmentActivity main = login();
        // An incoming message comes first, and the idle lets it reach the main screen's list
        // before the conversation row is opened by the colleague's name.
        server().userSends(LI, ZHANG, "你好");
        TestApp.idle();
        Activity chat = chat(openRow(main, "李四"));
        send(chat, "收到，马上处理");
        List<String> shown = messages(chat);
        // The new text must be the last entry, so a send that lands anywhere else fails; the whole
        // list is the failure message.
        assertTrue(shown.toString(), shown.get(shown.size() - 1).contains("收到，马上处理"));
        // A hidden error mark on the sent row means the send was accepted.
        assertFalse(row(chat, "收到，马上处理").findViewById(R.id.ErrorRight1).isShown());
        // The text must also be queued on the fake server for the recipient, not only drawn
        // locally.
        assertTrue(server().waitingFor(LI).contains("收到，马上处理"));
    }

    @Test
    public void atMembersInGroup() {
        FragmentActivity main = login();
        server().userCreatesGroup(LI, "项目组", ZHANG, WANG, ZHAO);
        TestApp.idle();
        Activity chat = chat(openRow(main, "项目组"));
        EditText edit = (EditText) chat.findViewById(R.id.MsgEdit);
        // Typing "@" into the box is what opens the member chooser; the idle lets that start go
        // through before next picks it up.
        edit.getText().append("@");
        TestApp.idle();
        Activity choose = next(chat);
        assertTrue(String.valueOf(choose), choose instanceof ChatChooseUserActivity);
        ListView users = (ListView) choose.findViewById(R.id.searchlistview);
        List<String> names = rows(users);
        // The first row must be the all-members entry, and the group's members must be listed
        // after it.
        assertTrue(names.toString(), names.get(0).contains("全体成员") && names.toString().contains("王芳"));
        check(users, "王芳");
        check(users, "赵敏");

        // the chosen ones, one taken out again
        choose.findViewById(R.id.choose_hint).performClick();
        Activity manager = next(choose);
        assertTrue(String.valueOf(manager), manager instanceof ChatAtUserManagerActivity);
        ListView chosen = (ListView) manager.findViewById(R.id.at_manager_listview);
        // Both ticked members are listed, in the order they were ticked, so position 1 is the
        // second one.
        assertEquals(2, chosen.getAdapter().getCount());
        View zhao = chosen.getAdapter().getView(1, null, chosen);
        zhao.findViewById(R.id.at_manager_item_remove).performClick();
        manager.findViewById(R.id.at_manager_back).performClick();
        // Hands the manager's result back to the chooser, which now holds only the member who was
        // left.
        result(choose, manager);

        choose.findViewById(R.id.choose_BtnYes).performClick();
        result(chat, choose);
        // Only the remaining member is inserted, as "@" plus the name plus one trailing space,
        // ready for the typed text.
        assertEquals("@王芳 ", edit.getText().toString());
        edit.getText().append("请看一下方案");
        chat.findViewById(R.id.txtSend).performClick();
        TestApp.idle();
        // The whole line, mention included, is queued on the server for the mentioned member.
        assertTrue(server().waitingFor(WANG).toString(), server().waitingFor(WANG).contains("@王芳 请看一下方案"));
    }

    @Test
    public void refusedSendShowsFailed() {
        FragmentActivity main = login();
        server().userSends(LI, ZHANG, "你好");
        TestApp.idle();
        Activity chat = chat(openRow(main, "李四"));
        // With the network off, the send must be refused locally.
        network(false);
        send(chat, "在吗");
        // The refusal is reported by a toast asking the user to check the network connection.
        assertEquals("请检查网络连接", toast());
        // The row is still shown, but with its error mark visible.
        assertTrue(row(chat, "在吗").findViewById(R.id.ErrorRight1).isShown());
        assertFalse(server().waitingFor(LI).contains("在吗"));
    }

    /** Ticks the check box of the row whose texts contain name. */
    static void check(ListView list, String name) {
        // Each row is built fresh with getView and a null convertView, so every row can be checked
        // and none is a recycled view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Matches on all visible texts of the row joined by spaces; the first row that matches
            // is ticked and the rest are left alone.
            if (String.join(" ", texts(row)).contains(name)) {
                row.findViewById(R.id.Check1).performClick();
                return;
            }
        }
        // No matching row fails the test and names the missing entry.
        throw new AssertionError("no " + name);
    }
}
