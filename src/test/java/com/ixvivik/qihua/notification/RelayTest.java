/*
 * Checks the background relay service, which turns fake-server pushes into status-bar
 * notifications. Every test logs in and requires that login started the relay. Most tests then put
 * the process in the background, send pushes and read the notification shade and the shadow
 * vibrator's total. The branches under test are the title and text for each event kind, the filter
 * on app-message kinds, silence while the saved login state is off, and vibration only in the
 * foreground. One test instead tears down the native connection and restarts the sticky service
 * with a null intent, to check that it logs in again on its own.
 */
package com.ixvivik.qihua.notification;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.os.Vibrator;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.shadows.NotifyServer;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The background relay, status-bar notifications and the branches they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RelayTest {

    /**
     * Recipient id that every push here is addressed to.
     */
    private static final String ZHANGSAN = "1001001";

    private static Activity loginWithRelay() {
        Activity main = TestApp.login("13800000001", "Abc123456");
        // runStartedServices returns the last started service of the given type, or null, so a
        // login that never starts the relay fails here.
        assertNotNull("login starts the background relay", NotifySteps.runStartedServices(MyService.class));
        return main;
    }

    /**
     * Returns the first tappable entry whose title matches, or null when there is none.
     */
    private static Notification find(String title) {
        for (Notification n : NotifySteps.shade()) {
            if (title.equals(NotifySteps.title(n))) {
                return n;
            }
        }
        return null;
    }

    /**
     * Total milliseconds the shadow vibrator was asked to run; 0 when nothing vibrated.
     */
    private static long vibratedMillis() {
        Vibrator vibrator = (Vibrator) NotifySteps.app().getSystemService(Context.VIBRATOR_SERVICE);
        return Shadows.shadowOf(vibrator).getMilliseconds();
    }

    /** A meeting-leave app message for 张三 reaches the status bar while the app is in the background. */
    @Test
    public void appMessageBecomesStatusBarNotification() {
        loginWithRelay();
        NotifySteps.goToBackground();

        NotifyServer.get().pushAppMessage("1001002", "李四", ZHANGSAN, 4, "周一例会请假", "http://x/leave.do?id=1", 0);
        TestApp.idle();

        List<Notification> shade = NotifySteps.shade();
        assertEquals(1, shade.size());
        Notification n = shade.get(0);
        // A kind-4 app message gets a meeting-prefixed title built from its subject, and a fixed
        // text about a leave request waiting for approval.
        assertEquals("[会议]-周一例会请假", NotifySteps.title(n));
        assertEquals("[会议]您有请假申请待审批。", NotifySteps.text(n));
        // The entry's channel id must name a channel that exists on the notification manager.
        assertNotNull("posted on the channel it created", NotifySteps.notificationManager().getNotificationChannel(n.getChannelId()));
        // One 500 ms vibration goes with the entry.
        assertEquals(500, vibratedMillis());
    }

    /** Restarted by the system after the native side went down, the relay logs in again with the saved account. */
    @Test
    public void relayLogsInAgainWhenNativeSideIsDown() {
        loginWithRelay();
        QihuaJni jni = QihuaJni.getInstance(NotifySteps.app());
        // the process died: the native library is gone and the server session with it
        jni.releaseJniConnect();
        // The static flag is cleared together with the connection, so isJniInit reports false
        // until the service sets things up again.
        QihuaJni.m_bInitJni = false;
        assertEquals(0, jni.IsLogined());

        // the system restarts the sticky service without an intent
        Robolectric.buildService(MyService.class, null).create().startCommand(0, 2);
        TestApp.idle();

        assertTrue(QihuaJni.isJniInit());
        assertEquals(1, jni.IsLogined());
        // Both the login flag and loginStateFinsh must read 1 after the restart.
        assertEquals(1, jni.loginStateFinsh);
    }

    /** Each trigger of §3 reaches its own notification text. */
    @Test
    public void eachEventKindBecomesItsNotification() {
        loginWithRelay();
        NotifySteps.goToBackground();
        NotifyServer server = NotifyServer.get();

        // Each push is followed by an idle before its entry is looked up by title.
        server.pushNotice("1001002", "李四", ZHANGSAN, 2, 0, "消防演练", "http://x/n.do?id=1");
        TestApp.idle();
        assertEquals("李四发出的通知 : 消防演练", NotifySteps.text(find("通知")));

        server.pushTelNotice("1001002", "李四", ZHANGSAN, "明早八点集合");
        TestApp.idle();
        assertEquals("李四发出的电话通知", NotifySteps.text(find("电话通知")));

        server.pushReport(1002, "李四", ZHANGSAN, "三月工作汇报");
        TestApp.idle();
        assertEquals("三月工作汇报", NotifySteps.text(find("汇报")));

        server.pushFlow(1002, "李四", ZHANGSAN, 2, "合同用章");
        TestApp.idle();
        assertEquals("合同用章", NotifySteps.text(find("办事申请")));

        server.pushChat("1001002", ZHANGSAN, "下午开会");
        TestApp.idle();
        // The chat text is prefixed with the sender's name, which is looked up from the sender id
        // because the chat push carries no name.
        assertEquals("（来自:李四）下午开会", NotifySteps.text(find("云信通")));
    }

    /** App messages: only meeting-leave kinds (4–6) that are unread are notified. */
    @Test
    public void appMessagesOtherThanMeetingLeaveOrAlreadySeenAreNotNotified() {
        loginWithRelay();
        NotifySteps.goToBackground();
        NotifyServer.get().pushAppMessage("1001002", "李四", ZHANGSAN, 0, "系统维护", "", 0);
        NotifyServer.get().pushAppMessage("1001002", "李四", ZHANGSAN, 1, "新闻待审批", "", 0);
        TestApp.idle();
        // Kinds 0 and 1 post nothing at all.
        assertEquals(0, NotifySteps.shade().size());

        NotifyServer.get().pushAppMessage("1001002", "李四", ZHANGSAN, 6, "请假被拒", "", 0);
        TestApp.idle();
        // Kind 6 posts an entry saying the leave request was not approved; it is entry 0 because
        // the earlier pushes added none.
        assertEquals("[会议]您的请假申请未通过。", NotifySteps.text(NotifySteps.shade().get(0)));
    }

    /** With the login state off (logged out), the relay turns nothing into a notification. */
    @Test
    public void nothingIsRelayedWhileLoginStateIsOff() {
        Activity main = loginWithRelay();
        NotifySteps.goToBackground();
        // Writes the logged-out state straight into preferences; the relay is still running.
        SharedPreferencesUtil.putLoginState(main, false);

        NotifyServer.get().pushNotice("1001002", "李四", ZHANGSAN, 2, 0, "消防演练", "http://x/n.do?id=1");
        NotifyServer.get().pushChat("1001002", ZHANGSAN, "在吗");
        TestApp.idle();

        assertEquals(0, NotifySteps.shade().size());
        // No vibration either, so the pushes are dropped before any alert.
        assertEquals(0, vibratedMillis());
    }

    /** In the foreground nothing goes to the status bar; vibration follows the 振动 setting of 更多. */
    @Test
    public void foregroundOnlyVibratesAndOnlyWhenVibrationIsOn() {
        Activity main = loginWithRelay();
        NotifySteps.comeToForeground();
        main.findViewById(R.id.tabRe04).performClick();
        TestApp.idle();
        SwitchButton vibration = main.findViewById(R.id.set_layout_shockBtn);
        // Vibration is on by default; the toggle turns it off.
        assertTrue(vibration.isChecked());
        vibration.toggle(false);

        NotifyServer.get().pushAppMessage("1001002", "李四", ZHANGSAN, 5, "请假通过", "", 0);
        TestApp.idle();
        // Even with a kind that notifies, the foreground posts no entry.
        assertEquals(0, NotifySteps.shade().size());
        assertEquals(0, vibratedMillis());

        vibration.toggle(false);
        NotifyServer.get().pushAppMessage("1001002", "李四", ZHANGSAN, 5, "请假通过", "", 0);
        TestApp.idle();
        assertEquals(0, NotifySteps.shade().size());
        // The first push added no vibration, so the whole 500 ms total comes from the second push,
        // made after vibration was turned back on.
        assertEquals(500, vibratedMillis());
    }
}
