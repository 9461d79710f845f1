/*
 * Checks each action of a message's long-press menu against what the chat, the clipboard, a toast
 * or server() show afterwards. Both tests open the chat with 李四 from an incoming 你好. The first
 * works on messages sent from this phone and on the received one. The second turns the network off
 * with network(false) so a send fails, then back on before resending.
 */
package com.ixvivik.qihua.message;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.message.chat.ForwardMsgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.ixvivik.qihua.message.ChatSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Long-press a message: copy, delete, withdraw, collect, forward; resend a failed one. */
@RunWith(RobolectricTestRunner.class)
public class MessageMenuTest {

    @Test
    public void copyDeleteWithdrawCollectForward() {
        FragmentActivity main = login();
        server().userSends(LI, ZHANG, "你好");
        TestApp.idle();
        Activity chat = chat(openRow(main, "李四"));
        // Two messages of my own are sent so copy, withdraw, collect and forward each have one to
        // act on.
        send(chat, "第一条");
        send(chat, "第二条");

        longPress(chat, "第一条").findViewById(R.id.btnCopy).performClick();
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the message text on the application's system clipboard.
        assertEquals("第一条", clip.getText().toString());

        View menu = longPress(chat, "第二条");
        menu.findViewById(R.id.btnWithdraw).performClick();
        TestApp.idle();
        assertFalse(messages(chat).toString(), messages(chat).toString().contains("第二条"));
        // Withdrawing removes 第二条 from the chat and leaves a 张三撤回了一条消息 notice waiting for 李四.
        assertTrue(server().waitingFor(LI).toString(), server().waitingFor(LI).contains("张三撤回了一条消息"));

        longPress(chat, "第一条").findViewById(R.id.btnCollect).performClick();
        TestApp.idle();
        assertEquals("收藏成功", toast());

        // Delete also works on a received message, and it removes the message from this chat.
        longPress(chat, "你好").findViewById(R.id.btnDelete).performClick();
        TestApp.idle();
        assertFalse(messages(chat).toString(), messages(chat).toString().contains("你好"));

        longPress(chat, "第一条").findViewById(R.id.btnForward).performClick();
        Activity forward = next(chat);
        assertTrue(String.valueOf(forward), forward instanceof ForwardMsgActivity);
        // The forward screen gets the whole Message as a serializable extra under the key message,
        // so this key must match the sender's.
        assertEquals("第一条", ((Message) forward.getIntent().getSerializableExtra("message")).content);
    }

    @Test
    public void failedTextIsResent() {
        FragmentActivity main = login();
        server().userSends(LI, ZHANG, "你好");
        TestApp.idle();
        Activity chat = chat(openRow(main, "李四"));
        // With the network off the send fails and my right-side row shows the ErrorRight1 mark.
        network(false);
        send(chat, "在吗");
        View error = row(chat, "在吗").findViewById(R.id.ErrorRight1);
        assertTrue(error.isShown());
        // no copy of a failed one to forward, withdraw or collect
        View menu = longPress(chat, "在吗");
        assertFalse(menu.findViewById(R.id.pnlForwardLayout).isShown());
        assertFalse(menu.findViewById(R.id.pnlWithdrawLayout).isShown());

        // The network is restored before the resend, so btnRest delivers the message and the error
        // mark goes away.
        network(true);
        menu.findViewById(R.id.btnRest).performClick();
        TestApp.idle();
        assertFalse(row(chat, "在吗").findViewById(R.id.ErrorRight1).isShown());
        assertTrue(server().waitingFor(LI).contains("在吗"));
    }
}
