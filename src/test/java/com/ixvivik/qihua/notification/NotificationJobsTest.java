/*
 * Checks what happens after the relay service turns a server push into something on the device.
 * Each test logs in, runs the services that login asked to start, and then sets the scene: the
 * process is put in the background, or screen-off and screen-on broadcasts are sent. Pushes go
 * through the fake server, and the resulting status-bar entries are tapped through
 * NotifySteps.tap. That builds the hop activity from the entry's saved intent, and
 * NotifySteps.started drains the activities it launched. Other checks read the lock-screen list,
 * the full-screen pop-up, badge broadcasts, the keep-alive service and the call record that the
 * database lookup returns.
 */
package com.ixvivik.qihua.notification;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.AppStart;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.StartPageActivity;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.notification.screennotice.ScreenNoticeActivity;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupActivity;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.service.Service2;
import com.ixvivik.qihua.shadows.NotifyServer;
import com.ixvivik.qihua.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** What follows the relay: tapping, lock screen, pop-ups, screen state, badge, call services. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    /**
     * Recipient id that every push in this class is addressed to.
     */
    private static final String ZHANGSAN = "1001001";

    /**
     * Running the started services here creates and starts the relay, so it exists before any push
     * is sent.
     */
    private Activity loginWithRelay() {
        Activity main = TestApp.login("13800000001", "Abc123456");
        NotifySteps.runStartedServices(MyService.class);
        return main;
    }

    /** The tap opens the main screen and the item's page; after logging out it opens the splash. */
    @Test
    public void tapOpensMainScreenAndDetailOrSplashWhenLoggedOut() {
        Activity main = loginWithRelay();
        // In the background the relay posts to the status bar; in the foreground it only vibrates,
        // as RelayTest checks.
        NotifySteps.goToBackground();
        NotifyServer.get().pushAppMessage("1001002", "李四", ZHANGSAN, 4, "周一例会请假", "http://x/leave.do?id=7", 0);
        TestApp.idle();
        Notification n = NotifySteps.shade().get(0);

        // The hop activity finishes itself at once and passes the saved intent on to the real
        // screens.
        Activity skip = NotifySteps.tap(n);
        assertTrue(skip.isFinishing());
        List<Intent> opened = NotifySteps.started(skip);
        // Short class names joined by commas, oldest first: the main screen is started before the
        // item's web page.
        assertEquals(".fragmentTab.InformationActivity,.components.webview.WebViewActivity", NotifySteps.classes(opened));
        Intent detail = opened.get(1);
        assertEquals("http://x/leave.do?id=7", detail.getStringExtra("key_webView_loadUrl"));
        assertEquals("CNLEAVE", detail.getStringExtra("titleType"));

        // 更多 → 退出登录 → 确定, then the old notification is tapped
        NotifySteps.comeToForeground();
        main.findViewById(R.id.tabRe04).performClick();
        TestApp.idle();
        main.findViewById(R.id.set_layout_exitBtn).performClick();
        TestApp.idle();
        // The confirm button is found by its text inside the latest dialog's views.
        UpdateTest.findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        TestApp.idle();
        // Drains the intents started by logging out, so the next call sees only what the second
        // tap starts.
        NotifySteps.started(main);
        Activity skip2 = NotifySteps.tap(n);
        // After logout, the same old entry leads only to the splash screen, not to the item.
        assertEquals(".StartPageActivity", NotifySteps.classes(NotifySteps.started(skip2)));
    }

    /** Two notifications of different items: a tap on each opens its own item. */
    @Test
    public void eachNotificationOpensItsOwnItem() {
        loginWithRelay();
        NotifySteps.goToBackground();
        NotifyServer.get().pushTelNotice("1001002", "李四", ZHANGSAN, "明早八点集合");
        TestApp.idle();
        NotifyServer.get().pushChat("1001002", ZHANGSAN, "收到请回复");
        TestApp.idle();
        List<Notification> shade = NotifySteps.shade();
        // Two different items give two separate tappable entries.
        assertEquals(2, shade.size());
        for (Notification n : shade) {
            Activity skip = NotifySteps.tap(n);
            String opened = NotifySteps.classes(NotifySteps.started(skip));
            // The entry's title picks the expected screen; the entry without the telephone-notice
            // title is the chat one.
            if ("电话通知".equals(NotifySteps.title(n))) {
                assertTrue(opened, opened.contains("TelNotice"));
            } else {
                assertTrue(opened, opened.contains("ChatMessageAcivity"));
            }
        }
    }

    /** A flow arriving while the screen is off is listed over the lock screen; a double tap opens it. */
    @Test
    public void flowWhileScreenOffIsListedOnLockScreen() {
        Activity main = loginWithRelay();
        NotifySteps.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestApp.idle();
        // The app records the screen-off state in preferences under "screenlock_state".
        assertTrue(PreferenceHelper.getBoolean("screenlock_state", false));

        NotifyServer.get().pushFlow(1002, "李四", ZHANGSAN, 1, "周五去机场接客户");
        TestApp.idle();

        List<Intent> opened = NotifySteps.started(main);
        // A flow push while the screen is off starts only the lock-screen list.
        assertEquals(".notification.screennotice.ScreenNoticeActivity", NotifySteps.classes(opened));
        Intent started = opened.get(0);
        // Built from the started intent, so the list reads the same extras the app sent.
        ScreenNoticeActivity lock = Robolectric.buildActivity(ScreenNoticeActivity.class, started).setup().get();
        TestApp.idle();
        ListView list = lock.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        String row = NotifySteps.texts(list.getAdapter().getView(0, null, list));
        assertTrue(row, row.contains("办事申请") && row.contains("周五去机场接客户"));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // A single item click must not act; only a second click on the same row opens it.
        assertFalse("one tap only arms", lock.isFinishing());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(lock.isFinishing());
        // The second click starts the hop activity, marked with flag "flow" so it knows which kind
        // of item to open.
        Intent skip = NotifySteps.started(lock).get(0);
        assertEquals(IntentSkipActivity.class.getName(), skip.getComponent().getClassName());
        assertEquals("flow", skip.getStringExtra("flag"));
    }

    /** A notice that arrives while the screen is off pops up full screen when it comes back on; 查看详情 opens it. */
    @Test
    public void unreadNoticePopsUpWhenScreenComesOn() {
        Activity main = loginWithRelay();
        NotifySteps.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestApp.idle();
        NotifyServer.get().pushNotice("1001002", "李四", ZHANGSAN, 2, 0, "消防演练通知", "http://x/notice.do?id=1");
        TestApp.idle();
        // While the screen is off, the notice starts no screen; this call also drains the queue,
        // so the next check sees only what screen-on starts.
        assertEquals("no pop-up over the lock screen", "", NotifySteps.classes(NotifySteps.started(main)));

        NotifySteps.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestApp.idle();
        List<Intent> opened = NotifySteps.started(main);
        assertEquals(".notification.screenpopup.ScreenPopupActivity", NotifySteps.classes(opened));
        Intent started = opened.get(0);
        Activity popup = Robolectric.buildActivity(ScreenPopupActivity.class, started).setup().get();
        TestApp.idle();
        // The pop-up shows the notice's subject as pushed.
        assertEquals("消防演练通知", ((TextView) popup.findViewById(R.id.notice_subject)).getText().toString());

        popup.findViewById(R.id.notice_detail_btn).performClick();
        Intent detail = NotifySteps.started(popup).get(0);
        assertEquals(WebViewActivity.class.getName(), detail.getComponent().getClassName());
        // Its details button opens the web page at the URL that came with the notice.
        assertEquals("http://x/notice.do?id=1", detail.getStringExtra("key_webView_loadUrl"));
    }

    /** The unread count goes on the app icon; the next start clears it. */
    @Test
    public void unreadCountGoesOnAppIconAndStartClearsIt() {
        // the phone's launcher takes badge broadcasts
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "fr.neamar.kiss";
        launcher.activityInfo.name = "fr.neamar.kiss.BadgeReceiver";
        // Registers a receiver for the badge action in the shadow package manager, so the badge
        // intent resolves.
        Shadows.shadowOf(NotifySteps.app().getPackageManager())
                .addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);

        loginWithRelay();
        NotifyServer.get().pushChat("1001002", ZHANGSAN, "下午三点开会");
        NotifyServer.get().pushChat("1001003", ZHANGSAN, "收到");
        TestApp.idle();
        // Two chat pushes from two senders leave a count of 2 in the latest badge broadcast.
        assertEquals(2, lastBadgeCount());

        // Building the start page with setup runs its create, start and resume, and that must
        // broadcast a zero count.
        Robolectric.buildActivity(StartPageActivity.class).setup();
        assertEquals(0, lastBadgeCount());
    }

    /**
     * Scans the sent broadcasts newest first and returns the first badge count found; it returns
     * -1 when none was sent, which matches neither expected value.
     */
    private static int lastBadgeCount() {
        List<Intent> sent = Shadows.shadowOf(NotifySteps.app()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    /** The relay starts the keep-alive service; a colleague's incoming call is recorded in qihua_call. */
    @Test
    public void keepAliveRunsAndIncomingCallIsRecorded() throws Exception {
        // created is a static list that runStartedServices only appends to, so clearing it keeps
        // the lookup to services created in this test.
        NotifySteps.created.clear();
        loginWithRelay();
        Service2 keepAlive = NotifySteps.createdService(Service2.class);
        assertNotNull("the relay starts the keep-alive service", keepAlive);
        // The keep-alive service has called startForeground with a notification.
        assertNotNull("which stays in the foreground", Shadows.shadowOf(keepAlive).getLastForegroundNotification());

        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        ringing.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        ringing.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13800000002");
        // The phone-state broadcast reports a ringing call from a colleague's number.
        NotifySteps.app().sendBroadcast(ringing);
        TestApp.idle();
        // Runs the intent service that the broadcast asked to start.
        NotifySteps.runStartedServices(com.ixvivik.qihua.service.MyIntentService.class);
        Call call = null;
        // Polls up to ten times, 100 ms apart, which is about one second, because the record may
        // not be readable right after the service runs.
        for (int i = 0; i < 10 && call == null; i++) {
            Thread.sleep(100);
            call = QIhuaAPP.getInstance().dbSevice().GetCallByCallNumber("13800000002");
        }
        assertNotNull("the incoming call is in qihua_call", call);
        // The number is recorded against the sender id that the pushes in this class use for the
        // colleague.
        assertEquals("1001002", call.calluser);
    }
}
