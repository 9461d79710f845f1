package com.ixvivik.qihua.message;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import static com.ixvivik.qihua.message.ChatSteps.*;
import static org.junit.Assert.assertTrue;

/** Receiving into the open chat, into another chat (notification broadcast, unread count), and from my PC. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {

    @Test
    public void intoOpenChatAndAnotherOne() {
        FragmentActivity main = login();
        server().userSends(LI, ZHANG, "你好");
        TestApp.idle();
        Activity chat = chat(openRow(main, "李四"));

        server().userSends(LI, ZHANG, "晚上加班");
        TestApp.idle();
        List<String> shown = messages(chat);
        // The new message is the last one shown, carries 李四's name and sits on the left, the side
        // for other people.
        assertTrue(shown.toString(), shown.get(shown.size() - 1).contains("李四") && shown.get(shown.size() - 1).contains("晚上加班"));
        assertTrue(row(chat, "晚上加班").findViewById(R.id.sendMessageItem_left_parentLayout_Ll).isShown());

        server().userSends(WANG, ZHANG, "三点开会");
        TestApp.idle();
        // 王芳's message must not enter the open chat with 李四.
        assertTrue(messages(chat).toString(), !messages(chat).toString().contains("三点开会"));
        boolean broadcast = false;
        for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // The broadcast must have the notification action and a nonzero ID extra; a missing ID
            // reads as the default 0 and does not count.
            broadcast |= "com.ixvivik.qihua.norification.receiver".equals(i.getAction()) && i.getIntExtra("ID", 0) != 0;
        }
        assertTrue(broadcast);
        String row = OpenChatTest.rowWith(main, "王芳");
        // 王芳's row shows the message and an unread count of 1.
        assertTrue(row, row.contains("三点开会") && row.contains("1"));
    }

    /** An @ of me in a group marks its 消息 row; a plain message in another group leaves that row as it is. */
    @Test
    public void atMeMarksTheGroupRow() {
        FragmentActivity main = login();
        // userCreatesGroup returns the group's account, which is then used as the recipient for
        // messages to that group.
        String team = server().userCreatesGroup(LI, "项目组", ZHANG, WANG);
        String weekly = server().userCreatesGroup(WANG, "周报群", ZHANG, LI);
        server().userSends(LI, team, "@张三 请看下进度");
        server().userSends(WANG, weekly, "周报已发");
        TestApp.idle();
        assertTrue(OpenChatTest.rowWith(main, "请看下进度"), OpenChatTest.rowWith(main, "请看下进度").contains("[有人@我]"));
        assertTrue(OpenChatTest.rowWith(main, "周报已发"), !OpenChatTest.rowWith(main, "周报已发").contains("[有人@我]"));
    }

    @Test
    public void fromMyPcIntoFileHelper() {
        FragmentActivity main = login();
        Activity chat = chat(plus(main, "文件助手"));
        // A message from my own account to itself stands for my PC and lands in 文件助手, shown on the
        // left, unlike text sent from this phone.
        server().userSends(ZHANG, ZHANG, "电脑上的笔记");
        TestApp.idle();
        assertTrue(messages(chat).toString(), messages(chat).toString().contains("电脑上的笔记"));
        assertTrue(row(chat, "电脑上的笔记").findViewById(R.id.sendMessageItem_left_parentLayout_Ll).isShown());
    }
}
