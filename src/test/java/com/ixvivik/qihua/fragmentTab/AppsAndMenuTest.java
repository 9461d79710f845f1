/*
 * Checks the 应用 tab and the "+" menu of the main screen after a real login. The grid must hold a
 * tile for each module, and a tap on each tile must start that module's screen. A drag made of raw
 * touch events must reorder the tiles, and the new order must survive a restart. A second account
 * lacks some services and a right, so some tiles and a menu entry are missing and a phone meeting
 * is refused; each of the menu's five entries must start its own screen.
 */
package com.ixvivik.qihua.fragmentTab;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixvivik.qihua.AppStart;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.fragmentTab.soft.SoftBean;
import com.ixvivik.qihua.login.LoginSteps;
import com.ixvivik.qihua.message.ChatSteps;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.soft.notice.NotificationMainListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The 应用 grid (a tile per module, a tap opens it, the dragged order is kept) and the "+" menu. */
@RunWith(RobolectricTestRunner.class)
public class AppsAndMenuTest {

    private static GridView openApps(InformationActivity main) {
        LoginSteps.openTab(main, R.id.tabRe03);
        return main.findViewById(R.id.dragGridView);
    }

    /**
     * Names come from the adapter's SoftBean items, so tiles out of view count too and the order
     * is the adapter's.
     */
    private static List<String> tiles(GridView grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((SoftBean) grid.getAdapter().getItem(i)).softName);
        }
        return names;
    }

    /** The screen the activity starts next (waits for the app's thread or HTTP reply), not created. */
    private static Intent started(Activity from) {
        // Polls for up to ten seconds of wall-clock time and runs pending work between tries,
        // because the screen may be started from the app's thread or after an HTTP reply. Intents
        // without a component are passed over and consumed, so only an intent that names a screen
        // counts; if none arrives the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                return intent;
            }
            TestApp.idle();
        }
        throw new AssertionError("nothing started");
    }

    @Test
    public void appsTabHasATileForEachModuleAndATapOpensIt() {
        InformationActivity main = LoginSteps.loginAs("13800000001", LoginSteps.PASSWORD);
        GridView grid = openApps(main);
        List<String> names = tiles(grid);
        for (String module : new String[]{"通知", "公告", "新闻", "调查投票", "会议通知", "会议纪要", "会议签到", "电话通知",
                "提醒", "电话会议", "语音通话", "日程", "办事申请", "我的申请", "知会我的", "审批", "移动审批", "信息收集", "工作汇报", "会议室预订",
                "短消息", "我的收藏", "文件柜", "盟友风采"}) {
            // The module list is a minimum: extra tiles are allowed, and the failure message shows
            // the names actually found.
            assertTrue(module + " in " + names, names.contains(module));
        }
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            SoftBean tile = (SoftBean) grid.getAdapter().getItem(i);
            TestApp.idle();
            // Each tap must start the screen named by the tile's path. started only reads the
            // intent and creates no screen, so the grid stays in front for the next tap.
            grid.performItemClick(grid.getChildAt(i), i, i);
            assertEquals(tile.softName, tile.path.getName(), started(main).getComponent().getClassName());
        }
        int notice = names.indexOf("通知");                                   // one of them, created
        TestApp.idle();
        // The tap is made with a null view because only the position matters. This time the screen
        // is created through TestApp.next.
        grid.performItemClick(null, notice, notice);
        TestApp.idle();
        assertTrue(TestApp.next(main) instanceof NotificationMainListActivity);
    }

    /** Long press on one tile, then move over another and let go, as a finger does. */
    private static void drag(GridView grid, int from, int to) {
        // Child indexes count from the first visible position, so both tiles must be on screen;
        // each touch is aimed at the centre of a tile.
        View a = grid.getChildAt(from - grid.getFirstVisiblePosition());
        View b = grid.getChildAt(to - grid.getFirstVisiblePosition());
        float ax = a.getLeft() + a.getWidth() / 2f, ay = a.getTop() + a.getHeight() / 2f;
        float bx = b.getLeft() + b.getWidth() / 2f, by = b.getTop() + b.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ax, ay, 0));
        // The finger stays down for 800 ms of main-looper time, so the grid's long press can fire
        // before any move.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        t = SystemClock.uptimeMillis();
        // Moves halfway, then onto the target, then lifts there, so the move arrives in two steps
        // as a finger's would.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (ax + bx) / 2, (ay + by) / 2, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, bx, by, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, bx, by, 0));
        TestApp.idle();
    }

    @Test
    public void draggedTileMovesAndTheOrderIsKeptForTheNextStart() {
        InformationActivity main = LoginSteps.loginAs("13800000001", LoginSteps.PASSWORD);
        GridView grid = openApps(main);
        List<String> before = tiles(grid);

        drag(grid, 1, 3);                                    // [A,B,C,D…] → [A,C,D,B…]
        List<String> expected = new ArrayList<String>(before);
        // Worked example: removing index 1 from [A,B,C,D] gives [A,C,D], and inserting B at 3
        // gives [A,C,D,B], the order the grid must show.
        expected.add(3, expected.remove(1));
        assertEquals(expected, tiles(grid));

        drag(grid, 3, 0);                                    // back to the front: [B,A,C,D…]
        // Removing index 3 (B) and inserting it at 0 then gives [B,A,C,D].
        expected.add(0, expected.remove(3));
        assertEquals(expected, tiles(grid));

        Activity again = LoginSteps.restart();                // the order is saved
        assertTrue(AppStart.describe(again), again instanceof InformationActivity);
        // The restarted app must come up on the main screen by itself, and its grid must show the
        // dragged order.
        assertEquals(expected, tiles(openApps((InformationActivity) again)));
    }

    /**
     * 孙丽's company has no phone meetings or room booking, and she may not send 通知: the tiles and the
     * menu entry are left out, and a phone meeting is refused when it is started.
     */
    @Test
    public void servicesSwitchedOffAndRightsMissingAreLeftOutOrRefused() {
        InformationActivity main = LoginSteps.loginAs("13800000006", LoginSteps.PASSWORD);
        List<String> names = tiles(openApps(main));
        assertTrue(names.toString(), names.contains("通知") && !names.contains("电话会议") && !names.contains("会议室预订"));
        LoginSteps.openTab(main, R.id.tabRe01);
        LoginSteps.tap(main, R.id.iv_add);
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = menu.getContentView().findViewById(R.id.popu_list);
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each entry's label is read from a row view built by the adapter.
            entries.add(((android.widget.TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.spinner_pop_item_text)).getText().toString());
        }
        // 发通知 is missing while 电话会议 is still offered, so the refusal only comes when the meeting
        // is started.
        assertTrue(entries.toString(), !entries.contains("发通知") && entries.contains("电话会议"));
        menu.dismiss();

        Activity choose = ChatSteps.plus(main, "电话会议");
        ChatSteps.pick(choose, "李四");
        choose.findViewById(R.id.choose_BtnYes).performClick();
        TestApp.idle();
        Activity confirm = TestApp.next(choose);
        confirm.findViewById(R.id.meeting_start).performClick();
        TestApp.idle();
        // The refusal shows as a toast after 李四 is chosen and start is pressed.
        assertEquals("您未开通此服务", ChatSteps.toast());
    }

    @Test
    public void plusMenuOpensEachOfItsEntries() {
        InformationActivity main = LoginSteps.loginAs("13800000001", LoginSteps.PASSWORD);
        // Camera and storage are granted before any entry is tried, 扫一扫 included.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginSteps.openTab(main, R.id.tabRe01);
        // Holds each entry's label and expected screen class in the menu's own order; the loop
        // index picks both the row and the expected class.
        String[][] entries = {
                {"发通知", "com.ixvivik.qihua.soft.notice.send.NewSendMessageActivity"},
                {"新建讨论组", "com.ixvivik.qihua.components.choose.activity.ChatGroup_choose"},
                {"电话会议", "com.ixvivik.qihua.components.choose.activity.ConferenceCall"},
                {"扫一扫", "com.ixvivik.zxing.android.CaptureActivity"},
                {"文件助手", ChatMessageAcivity.class.getName()}};
        for (int i = 0; i < entries.length; i++) {
            // The menu is opened anew for each entry, and each time it must be showing and hold
            // all five entries.
            LoginSteps.tap(main, R.id.iv_add);
            PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertNotNull(popup);
            assertTrue(popup.isShowing());
            ListView list = popup.getContentView().findViewById(R.id.popu_list);
            assertEquals(entries.length, list.getAdapter().getCount());
            View row = list.getAdapter().getView(i, null, list);
            assertTrue(AppStart.describe(main), ((android.widget.TextView) row.findViewById(R.id.spinner_pop_item_text))
                    .getText().toString().equals(entries[i][0]));
            list.performItemClick(row, i, i);
            Intent intent = started(main);
            assertEquals(entries[i][0], entries[i][1], intent.getComponent().getClassName());
            if (i == 4) {
                // 文件助手 opens the chat screen with the extra fileHelper set to 1; 0 is only the
                // default returned when the extra is absent.
                assertEquals(1, intent.getIntExtra("fileHelper", 0));
            }
        }
    }
}
