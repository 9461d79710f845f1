/*
 * Opens chats three ways (文件助手 from the plus menu, a one-to-one row and a group row) and checks
 * the title and the messages shown. oneToOneHistoryPageByPage depends on paging: a first page of
 * the 15 newest messages, then older ones when the list is scrolled to the top. title and rowWith
 * are shared with GroupRulesTest and ReceiveTest.
 */
package com.ixvivik.qihua.message;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import static com.ixvivik.qihua.message.ChatSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Open a chat (文件助手, one-to-one, discussion group) and read its history page by page. */
@RunWith(RobolectricTestRunner.class)
public class OpenChatTest {

    @Test
    public void fileHelperFromPlusMenu() {
        FragmentActivity main = login();
        // 文件助手 is opened from the plus menu, not from a row, so it needs no prior message.
        Activity chat = chat(plus(main, "文件助手"));
        assertEquals("文件助手", title(chat));
        send(chat, "备忘：周五交报告");
        List<String> shown = messages(chat);
        assertTrue(shown.toString(), shown.get(shown.size() - 1).contains("备忘：周五交报告"));
        // sent from this phone: shown as my own (right side)
        assertTrue(row(chat, "备忘：周五交报告").findViewById(R.id.sendMessageItem_right_parentLayout_Rl).isShown());
    }

    @Test
    public void oneToOneHistoryPageByPage() {
        FragmentActivity main = login();
        for (int i = 1; i <= 20; i++) {
            server().userSends(LI, ZHANG, "第" + i + "条");
        }
        TestApp.idle();
        String row = rowWith(main, "李四");
        // The 李四 row shows the newest message, 第20条.
        assertTrue(row, row.contains("第20条") && row.contains("20"));

        Activity chat = chat(openRow(main, "李四"));
        assertEquals("李四", title(chat));
        List<String> shown = messages(chat);
        // The first page holds the 15 newest of the 20 messages: 20 − 15 + 1 = 6, so it runs from
        // 第6条 to 第20条.
        assertEquals(shown.toString(), 15, shown.size());
        assertTrue(shown.get(0), shown.get(0).contains("第6条"));
        assertTrue(shown.get(14), shown.get(14).contains("第20条"));

        // scrolled to the top: the older page comes in above
        ListView list = chatList(chat);
        // The list is laid out before and after setSelection(0), so its positions are measured
        // when the top is selected.
        layout(chat);
        list.setSelection(0);
        layout(chat);
        // The list's scroll listener is called directly with SCROLL_STATE_IDLE, standing in for
        // the user's scroll coming to rest at the top.
        Shadows.shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestApp.idle();
        shown = messages(chat);
        // The older page brings in the remaining 5, for 20 in all, with 第1条 first.
        assertEquals(shown.toString(), 20, shown.size());
        assertTrue(shown.get(0), shown.get(0).contains("第1条"));
    }

    @Test
    public void discussionGroupFromMessageTab() {
        FragmentActivity main = login();
        server().userCreatesGroup(LI, "项目组", ZHANG, WANG);
        server().userSends(LI, groupAccount("项目组"), "明早九点碰头");
        TestApp.idle();
        Activity chat = chat(openRow(main, "项目组"));
        assertEquals("项目组", title(chat));
        List<String> shown = messages(chat);
        // The invitation line comes first, then 李四's message with his name.
        assertTrue(shown.toString(), shown.get(0).contains("李四邀请张三、王芳加入了讨论组"));
        assertTrue(shown.toString(), shown.get(1).contains("李四") && shown.get(1).contains("明早九点碰头"));
    }

    static String title(Activity chat) {
        return ((TextView) chat.findViewById(R.id.txtTitle)).getText().toString();
    }

    /**
     * Returns the first 消息 row containing the text. If there is none, it throws AssertionError
     * listing all rows.
     */
    static String rowWith(FragmentActivity main, String text) {
        for (String r : rows(messageList(main))) {
            if (r.contains(text)) {
                return r;
            }
        }
        throw new AssertionError("no 消息 row " + text + " in " + rows(messageList(main)));
    }
}
