/*
 * Robolectric tests that check the list rules of three small-app screens: the app-message inbox
 * filters and deletion, the showcase search, and the file cabinet search with its Back handling.
 * Each test first seeds data on the shadow servers (NotifyServer, SmallAppsServer) and logs in
 * through TestApp. It then reaches a screen through SmallAppsSteps and changes its input. After
 * each change it calls TestApp.idle, so that queued work finishes before the rows are read. Rows
 * come back as strings of bracketed texts, and the checks are counts and substring matches on
 * those strings.
 */
package com.ixvivik.qihua.soft.smallapps;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.shadows.NotifyServer;
import com.ixvivik.qihua.shadows.SmallAppsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the small-app lists rest on: the inbox filters, the showcase and cabinet searches. */
@RunWith(RobolectricTestRunner.class)
public class SmallAppsRulesTest {

    /**
     * Receiver account for every pushed message. The inbox counts below depend on these messages
     * reaching the user that login() signs in.
     */
    private static final String ZHANGSAN = "1001001";

    private static Activity login() {
        return TestApp.login("13800000001", "Abc123456");
    }

    /**
     * List.toString gives "[row1, row2]". It serves as an assertion message and lets one contains
     * check look across all rows at once.
     */
    private static String join(List<String> rows) {
        return rows.toString();
    }

    /**
     * Opens the filter list by tapping iv_filter, then taps the row whose whole text is the label.
     * Item clicks use no view and pass i as both position and id. The idle call lets the list
     * reload before the caller reads it. An unknown label fails with the choices that were on
     * offer.
     */
    private static void chooseFilter(Activity inbox, String label) {
        inbox.findViewById(R.id.iv_filter).performClick();
        ListView filters = inbox.findViewById(R.id.filter_list);
        List<String> choices = SmallAppsSteps.rows(filters);
        for (int i = 0; i < choices.size(); i++) {
            // Matching is exact because rows() wraps each text in brackets. A row reading 会议
            // becomes "[会议]": the label "会议" matches it, but "会" does not.
            if (choices.get(i).equals("[" + label + "]")) {
                filters.performItemClick(null, i, i);
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no filter " + label + " in " + choices);
    }

    /** Each filter keeps its kinds (全部 / 新闻资讯 1–3 / 会议 4–6 / 系统 0); a deleted message stays out of all of them. */
    @Test
    public void inboxFiltersAndDeletion() {
        Activity main = login();
        NotifyServer server = NotifyServer.get();
        // The fourth argument is the kind. The pushes use 0, 2, 3, 5 and 6, which gives one system
        // message, two news and two meeting messages under the grouping in the test's doc comment.
        server.pushAppMessage("1001002", "李四", ZHANGSAN, 0, "系统升级", "", 0);
        server.pushAppMessage("1001002", "李四", ZHANGSAN, 2, "新闻已发布", "", 0);
        server.pushAppMessage("1001002", "李四", ZHANGSAN, 3, "新闻被驳回", "", 0);
        server.pushAppMessage("1001002", "李四", ZHANGSAN, 5, "请假通过", "", 0);
        server.pushAppMessage("1001002", "李四", ZHANGSAN, 6, "请假未通过", "", 0);
        TestApp.idle();

        // servicetype 9 selects the 消息 row that opens this inbox.
        Activity inbox = SmallAppsSteps.openMessageRow(main, 9);
        AdapterView<?> list = inbox.findViewById(R.id.lv_app_msg);
        assertEquals(5, SmallAppsSteps.rows(list).size());
        chooseFilter(inbox, "新闻资讯");
        String news = join(SmallAppsSteps.rows(list));
        // Only kinds 2 and 3 remain, so 2 rows.
        assertEquals(2, SmallAppsSteps.rows(list).size());
        assertTrue(news, news.contains("新闻已发布") && news.contains("新闻被驳回"));
        chooseFilter(inbox, "会议");
        assertEquals(2, SmallAppsSteps.rows(list).size());
        chooseFilter(inbox, "系统消息");
        // Only kind 0 remains.
        assertEquals(1, SmallAppsSteps.rows(list).size());

        // long press → 确定 deletes; the filter reloads from the database without it
        chooseFilter(inbox, "全部应用");
        List<String> all = SmallAppsSteps.rows(list);
        int at = -1;
        // Only one message contains 请假通过; 请假未通过 does not, because 未 sits between the characters.
        // The loop keeps the last match, and at stays -1 if nothing matches.
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).contains("请假通过")) {
                at = i;
            }
        }
        ((ListView) list).getOnItemLongClickListener().onItemLongClick(list, null,
                at + ((ListView) list).getHeaderViewsCount(), 0);
        SmallAppsSteps.answerDialog("确定");
        chooseFilter(inbox, "会议");
        List<String> meeting = SmallAppsSteps.rows(list);
        // The meeting filter drops from 2 to 1, and only 请假未通过 is left, which shows that the
        // reload leaves out the deleted message.
        assertEquals(1, meeting.size());
        assertTrue(meeting.get(0).contains("请假未通过"));
        chooseFilter(inbox, "全部应用");
        // Five pushed messages minus the deleted one.
        assertEquals(4, SmallAppsSteps.rows(list).size());
    }

    /** Showcase search: a mobile number matches from its start only; name, company and industry anywhere; best sortindex first. */
    @Test
    public void showcaseSearchRules() {
        SmallAppsServer server = SmallAppsServer.get();
        // All three cards are under 101. The arguments after the mobile number are the industries
        // joined by "、", the sortindex and the page address.
        server.addShowcase(101, "周杰", "华宇科技有限公司", "总经理", "13911112222", "信息技术、软件", 10, "http://x/1");
        server.addShowcase(101, "吴敏", "绿源农业", "董事长", "13688889999", "农业、科技", 20, "http://x/2");
        server.addShowcase(101, "郑强", "恒通物流", "经理", "13811112222", "物流", 5, "http://x/3");

        Activity ally = SmallAppsSteps.openApp(login(), "盟友风采");
        TextView search = ally.findViewById(R.id.search_ally);
        ListView found = ally.findViewById(R.id.lv_ally);

        // "1112222" occurs inside both 13911112222 and 13811112222, but at the start of neither.
        // Zero results shows that numbers match from their start only.
        search.setText("1112222");
        TestApp.idle();
        assertEquals("not a prefix of any number", 0, SmallAppsSteps.rows(found).size());
        // Only 周杰's number starts with 139.
        search.setText("139");
        TestApp.idle();
        List<String> rows = SmallAppsSteps.rows(found);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).contains("周杰"));

        // 科技 appears in 周杰's company name and in 吴敏's industries, and in nothing of 郑强's. 吴敏 has
        // sortindex 20 against 周杰's 10, so 吴敏 comes first.
        search.setText("科技");
        TestApp.idle();
        rows = SmallAppsSteps.rows(found);
        assertEquals("company or industry, higher sortindex first", 2, rows.size());
        assertTrue(join(rows), rows.get(0).contains("吴敏") && rows.get(1).contains("周杰"));
        // The stored "农业、科技" is shown as "农业 科技".
        assertTrue("industries are shown space-separated", rows.get(0).contains("农业 科技"));

        // An empty search hides the result list and shows the grid again.
        search.setText("");
        TestApp.idle();
        assertEquals(View.VISIBLE, ally.findViewById(R.id.gv_ally).getVisibility());
        assertEquals(View.GONE, found.getVisibility());
    }

    /** Cabinet search finds files by name in any folder; Back first clears the search, then leaves the folder. */
    @Test
    public void cabinetSearchAndBack() {
        SmallAppsServer server = SmallAppsServer.get();
        // addCabinetClass returns the folder id. That id is then given as the second argument of
        // the files placed in the folder.
        int rules = server.addCabinetClass(101, 0, "制度文件");
        server.addCabinetFile(101, rules, "制度文件", "考勤制度.doc", new byte[]{1}, "1001002", "李四", true);
        server.addCabinetFile(101, rules, "制度文件", "报销制度.doc", new byte[]{2}, "1001002", "李四", true);
        server.addCabinetFile(101, 0, "行政", "年会通知.txt", new byte[]{3}, "1001002", "李四", true);
        // This file also contains 考勤 but belongs to 102, so the single result at the next search
        // shows the search is limited to the user's company.
        server.addCabinetFile(102, 0, "分公司", "分公司考勤.doc", new byte[]{4}, "2001002", "孙丽", true);

        Activity cabinet = SmallAppsSteps.openApp(login(), "文件柜");
        ListView list = cabinet.findViewById(R.id.my_cabinet_list);
        ListView results = cabinet.findViewById(R.id.my_cabinet_list2);
        TextView search = cabinet.findViewById(R.id.file_search);

        search.setText("考勤");
        TestApp.idle();
        List<String> rows = SmallAppsSteps.rows(results);
        assertEquals("only this company's files", 1, rows.size());
        assertTrue(rows.get(0).contains("考勤制度.doc"));
        // 制度 matches both file names and also the folder name 制度文件. Two results shows that folders
        // are not counted.
        search.setText("制度");
        TestApp.idle();
        assertEquals("file names, not folder names", 2, SmallAppsSteps.rows(results).size());

        // Back clears the search and stays in the cabinet
        cabinet.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestApp.idle();
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, results.getVisibility());
        assertFalse(cabinet.isFinishing());

        // into the folder and Back out of it
        list.getAdapter().getView(indexOf(SmallAppsSteps.rows(list), "制度文件"), null, list).performClick();
        TestApp.idle();
        assertEquals(2, SmallAppsSteps.rows(list).size());
        cabinet.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestApp.idle();
        // The second Back returns to the top level. The title reverts, and the top level again
        // shows two rows: the folder and 年会通知.txt.
        assertEquals("文件柜", ((TextView) cabinet.findViewById(R.id.title_layout_title)).getText().toString());
        assertEquals(2, SmallAppsSteps.rows(list).size());
        cabinet.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With no search and no folder open, a third Back finishes the screen.
        assertTrue(cabinet.isFinishing());
    }

    /**
     * Returns the first row containing the text, or fails with all rows listed.
     */
    private static int indexOf(List<String> rows, String text) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row with " + text + " in " + rows);
    }
}
