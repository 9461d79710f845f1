/*
 * Logs in with real data and checks the 消息, 通讯录 and 更多 tabs of the main screen. A chat and a
 * module notice are pushed through the chat and notice servers, found in the message list by their
 * Message fields, pinned with a long press and opened. Other tests cover the loading title, the
 * nine download events that end a later login's loading, and the contacts tab's first page. The 更多
 * tab's profile, settings actions and ring and vibrate switches are checked too, with the switches
 * read back through QihuaJni.
 */
package com.ixvivik.qihua.fragmentTab;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixvivik.qihua.AppStart;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.login.LoginSteps;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.shadows.ChatServer;
import com.ixvivik.qihua.shadows.NotifyServer;
import com.ixvivik.qihua.soft.notice.NotificationMainListActivity;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.LoginUtil;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The 消息, 通讯录 and 更多 tabs with real data (应用 and the "+" menu: AppsAndMenuTest). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static InformationActivity login(String name) {
        Activity main = TestApp.login(name, "Abc123456");
        // If the main screen does not come up, the failure message describes the screen that did,
        // or says that none did.
        assertTrue(main == null ? "no main screen" : AppStart.describe(main), main instanceof InformationActivity);
        return (InformationActivity) main;
    }

    private static void tap(Activity screen, int id) {
        // Pending work runs before the click as well as after it, so the view exists first and the
        // click's result has landed afterwards.
        TestApp.idle();
        screen.findViewById(id).performClick();
        TestApp.idle();
    }

    /** The list row of 李四's chat (isservice 0) or of a module (isservice 1, servicetype). */
    private static int row(ListView list, int isservice, int servicetype) {
        // Returns the first adapter position whose item is a Message of the wanted kind. A chat
        // row (isservice 0) is matched by account "1001002" and a module row by its servicetype.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Message && ((Message) item).isservice == isservice
                    && (isservice == 0 ? "1001002".equals(((Message) item).account) : ((Message) item).servicetype == servicetype)) {
                return i;
            }
        }
        throw new AssertionError("no row " + isservice + "/" + servicetype);
    }

    private static QihuaJni jni() {
        return QIhuaAPP.getInstance().getQIhuaJni();
    }

    @Test
    public void messageTabListsChatsAndModuleRowsWithUnreadCounts() {
        InformationActivity main = login("13800000001");
        tap(main, R.id.tabRe01);
        ChatServer.get().userSends("1001002", "1001001", "下午三点开会");                  // 李四 writes to me
        NotifyServer.get().pushNotice("1001002", "李四", "1001001", 2, 0, "放假通知", "");  // a 通知 for me
        // Both pushes are handled as pending work, so that work is run before the list is read.
        TestApp.idle();

        ListView list = main.findViewById(R.id.listview);
        int chatRow = row(list, 0, 0);
        int noticeRow = row(list, 1, 2);
        Message chat = (Message) list.getAdapter().getItem(chatRow);
        Message notice = (Message) list.getAdapter().getItem(noticeRow);
        assertEquals("1001002", chat.account);
        // MessageCont is the unread count, one message on each row.
        assertEquals(1, chat.MessageCont);
        assertEquals(1, notice.MessageCont);
        String shown = AppStart.describe(main);
        assertTrue(shown, shown.contains("李四") && shown.contains("下午三点开会") && shown.contains("通知"));

        // long press on the lower row → 置顶: it moves to the top (AddMessageTop → qihua_messagetop)
        int lower = Math.max(chatRow, noticeRow);
        Message pinned = (Message) list.getAdapter().getItem(lower);
        // The long-press listener is called directly on the lower of the two rows, and the 置顶
        // button is then tapped in the popup it opens.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(lower), lower, lower);
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LoginSteps.tap(menu.getContentView().findViewById(R.id.btnTop));
        // The first item after the header views must now be the pinned row, and its accountTop
        // must equal its account.
        Message first = (Message) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals(pinned.account, first.account);
        assertEquals(pinned.account, first.accountTop);
        // Pinning moved the rows, so both positions are looked up again.
        chatRow = row(list, 0, 0);
        noticeRow = row(list, 1, 2);

        // For the chat row only the started intent is checked, while the notice row's screen is
        // actually created.
        list.performItemClick(null, chatRow, 0);
        TestApp.idle();
        assertEquals(ChatMessageAcivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, noticeRow, 0);
        TestApp.idle();
        assertTrue(TestApp.next(main) instanceof NotificationMainListActivity);
    }

    /** The login's data reach the main screen it opens: 收取中... turns to 消息 without waiting for the timer. */
    @Test
    public void loadingTitleEndsWhenTheLoginDataArrive() {
        InformationActivity main = login("13800000001");
        tap(main, R.id.tabRe01);
        assertEquals("消息", ((android.widget.TextView) main.findViewById(R.id.title_page)).getText().toString());
    }

    /** On a later login all nine "downloaded" events end the loading: the ninth finds them all in. */
    @Test
    public void nineDownloadsEndALaterLoginsLoading() {
        LoginUtil util = LoginUtil.getInstance();
        // The finish list is cleared first, so events from earlier logins don't count.
        util.resetFinishList();
        int[] codes = {200003, 200004, 200015, 200023, 200032, 200307, 200600, 200620, 200700};
        for (int i = 0; i < codes.length; i++) {
            // isAllFinish records each code. It must return false for the first eight and true
            // only when the ninth, 200700, completes the set.
            assertEquals(i == codes.length - 1, util.isAllFinish(codes[i]));
        }
    }

    @Test
    public void contactsTabOpensOnTheOrganisation() {
        InformationActivity main = login("13800000001");                  // the first login opens 通讯录
        tap(main, R.id.tabRe02);
        assertEquals("通讯录", ((android.widget.TextView) main.findViewById(R.id.title_page)).getText().toString());
        String shown = AppStart.describe(main);
        assertTrue(shown, shown.contains("组织") && shown.contains("启华示例科技有限公司") && shown.contains("总经办"));
    }

    @Test
    public void moreTabShowsProfileAndRunsItsSettings() throws IOException {
        InformationActivity main = login("13800000001");
        tap(main, R.id.tabRe04);
        String shown = AppStart.describe(main);
        assertTrue(shown, shown.contains("张三") && shown.contains("总经办") && shown.contains("总经理"));
        assertEquals(View.GONE, main.findViewById(R.id.set_change_company).getVisibility());   // one company

        tap(main, R.id.set_layout_renewRel);                                // CheckVersion → 100006
        assertEquals("当前是最新版本", ShadowToast.getTextOfLatestToast());

        tap(main, R.id.set_layout_Synchronous);                             // GetHistoryMessage → 200044
        // Syncing asks for confirmation before it runs.
        LoginSteps.confirmAlert();
        assertEquals("同步完成", ShadowToast.getTextOfLatestToast());

        File log = new File(Constent.LogPath + "errorlog.txt");             // SendLogFile → 200013
        // The log directory is created before the file is written, and after the upload the file
        // must be gone.
        FileHelper.creatDir(Constent.LogPath);
        try (FileWriter w = new FileWriter(log)) {
            w.write("crash");
        }
        tap(main, R.id.set_layout_uploaderrFile);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertFalse(log.exists());

        SwitchButton ring = main.findViewById(R.id.set_layout_diaboloBtn);
        SwitchButton vibrate = main.findViewById(R.id.set_layout_shockBtn);
        assertTrue(ring.isChecked() && vibrate.isChecked());
        ring.toggle();                                                      // ring off
        vibrate.toggle();                                                   // vibrate off
        TestApp.idle();                                                     // the switch's animation ends
        // With both switches turned off, QihuaJni reports 1 for the ring type and for the message
        // show type.
        assertEquals(1, jni().GetRingType());
        assertEquals(1, jni().GetMsgShowType());
    }
}
