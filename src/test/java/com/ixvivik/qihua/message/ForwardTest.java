/*
 * A Robolectric test of forwarding a received message from the long-press menu to four kinds of
 * target: a recent chat, a search hit, a department tree entry and a group. A second test forwards
 * into the file helper. Each forward opens a fresh ForwardMsgActivity, picks a target, confirms
 * the send dialog and checks the target's queue on the server stub.
 */
package com.ixvivik.qihua.message;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.message.chat.ForwardChoseContactActivity;
import com.ixvivik.qihua.message.chat.ForwardChoseGroupActivity;
import com.ixvivik.qihua.message.chat.ForwardMsgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixvivik.qihua.message.ChatSteps.*;
import static org.junit.Assert.assertTrue;

/** Forward a message to a recent chat, a colleague found by search, a group. */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {

    @Test
    public void toRecentChatColleagueAndGroup() {
        FragmentActivity main = login();
        // A message from WANG beforehand puts that chat among the recent chats for the first step;
        // the group with both colleagues is created for the last step.
        server().userSends(WANG, ZHANG, "好的");
        server().userCreatesGroup(LI, "项目组", ZHANG, WANG);
        server().userSends(LI, ZHANG, "进度表已更新");
        TestApp.idle();
        Activity chat = chat(openRow(main, "李四"));

        // a recent chat
        Activity forward = forward(chat, "进度表已更新");
        clickRow((ListView) forward.findViewById(R.id.contactListView), "王芳");
        confirm();
        assertTrue(server().waitingFor(WANG).toString(), server().waitingFor(WANG).contains("进度表已更新"));
        assertTrue(forward.isFinishing());

        // a colleague found by search
        forward = forward(chat, "进度表已更新");
        ((EditText) forward.findViewById(R.id.searchEdit)).setText("赵敏");
        // Idles after typing so the search result list is filled before a row is clicked.
        TestApp.idle();
        clickRow((ListView) forward.findViewById(R.id.searchlistview), "赵敏");
        confirm();
        assertTrue(server().waitingFor(ZHAO).toString(), server().waitingFor(ZHAO).contains("进度表已更新"));

        // a colleague in the department tree
        forward = forward(chat, "进度表已更新");
        forward.findViewById(R.id.select_contact).performClick();
        Activity tree = next(forward);
        assertTrue(String.valueOf(tree), tree instanceof ForwardChoseContactActivity);
        ListView depts = (ListView) tree.findViewById(R.id.contactListView);
        // The tree is tapped through twice: first the department opens, then the colleague inside
        // it is chosen.
        tapRow(depts, "研发部");
        tapRow(depts, "李四");
        confirm();
        assertTrue(server().waitingFor(LI).toString(), server().waitingFor(LI).contains("进度表已更新"));
        // The tree's result goes back to the forward screen, which then finishes.
        result(forward, tree);
        assertTrue(forward.isFinishing());

        // a group
        forward = forward(chat, "进度表已更新");
        forward.findViewById(R.id.select_group).performClick();
        Activity groups = next(forward);
        assertTrue(String.valueOf(groups), groups instanceof ForwardChoseGroupActivity);
        clickRow((ListView) groups.findViewById(R.id.listview), "项目组");
        confirm();
        // WANG already received the text in the first step, so this only requires a last
        // occurrence beyond position 0 in WANG's queue after the group send.
        assertTrue(server().waitingFor(WANG).toString(), server().waitingFor(WANG).lastIndexOf("进度表已更新") > 0);
    }

    @Test
    public void toMyFileHelper() {
        FragmentActivity main = login();
        server().userSends(LI, ZHANG, "报销模板");
        TestApp.idle();
        Activity chat = chat(openRow(main, "李四"));
        Activity forward = forward(chat, "报销模板");
        forward.findViewById(R.id.file_msg).performClick();
        assertTrue(((android.widget.TextView) dialog().getWindow().findViewById(R.id.alertDialog_title)).getText().toString()
                .contains("文件助手"));
        confirm();
        // The chat is left and closed before the helper's chat is opened through the plus menu;
        // its message list must then hold the forwarded text.
        chat.findViewById(R.id.back).performClick();
        close(chat);
        Activity helper = chat(plus(main, "文件助手"));
        assertTrue(messages(helper).toString(), messages(helper).toString().contains("报销模板"));
    }

    /**
     * Long-presses the message with the given text, taps Forward in its menu and requires the next
     * activity to be ForwardMsgActivity, so every forward starts from a fresh screen.
     */
    static Activity forward(Activity chat, String text) {
        longPress(chat, text).findViewById(R.id.btnForward).performClick();
        Activity forward = next(chat);
        assertTrue(String.valueOf(forward), forward instanceof ForwardMsgActivity);
        return forward;
    }

    /** Taps the tree row (its own click listener) whose texts contain text. */
    static void tapRow(ListView list, String text) {
        // Each row is inflated fresh from the adapter and matched on its texts joined by spaces.
        // The first match is clicked and idled; when none matches, the AssertionError lists all
        // rows.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (String.join(" ", texts(row)).contains(text)) {
                row.performClick();
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    /** 发送 in the "发送到 …" dialog. */
    static void confirm() {
        dialogClick(R.id.alertDialog_ok);
    }
}
