/*
 * End-to-end jobs of five small apps: favourites, file cabinet, showcase, app-message inbox and
 * surveys. Before each test, the setup resets a static collection flag, starts HttpStandIn, mounts
 * external storage and grants write permission; after each test, HttpStandIn is stopped. Each test
 * seeds SmallAppsServer or NotifyServer, logs in and opens its screen through SmallAppsSteps. It
 * then checks rows, toasts, started intents, dialogs and, for downloads, the bytes saved on
 * storage.
 */
package com.ixvivik.qihua.soft.smallapps;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.message.chat.ForwardMsgActivity;
import com.ixvivik.qihua.shadows.HttpStandIn;
import com.ixvivik.qihua.shadows.NotifyServer;
import com.ixvivik.qihua.shadows.SmallAppsServer;
import com.ixvivik.qihua.soft.appmsg.AppMessageActivity;
import com.ixvivik.qihua.soft.appmsg.AppMessageWebActivity;
import com.ixvivik.qihua.soft.collect.CollectDetailActivity;
import com.ixvivik.qihua.soft.survey.SurveyMainActivity;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;
import com.ixvivik.qihua.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The small apps' jobs, each from the 应用 grid or the 消息 rows. */
@RunWith(RobolectricTestRunner.class)
public class SmallAppsTest {

    /**
     * Receiver and owner account for the seeded favourites and pushed messages.
     */
    private static final String ZHANGSAN = "1001001";

    @Before
    public void device() {
        // a fresh app process; the server's file service where the app's address setting points; storage mounted
        QIhuaAPP.hasGetCollection = false;
        HttpStandIn.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Without this grant, the download to external storage in the cabinet test would not have
        // write permission.
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        // Stopping here lets the next test's setup start HttpStandIn again.
        HttpStandIn.stop();
    }

    private static Activity login() {
        return TestApp.login("13800000001", "Abc123456");
    }

    private static int indexOf(List<String> rows, String text) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row with " + text + " in " + rows);
    }

    /** 我的收藏 lists what was collected, opens a text, plays a voice note and removes one. */
    @Test
    public void favouritesOpenPlayAndRemove() {
        SmallAppsServer server = SmallAppsServer.get();
        // Three favourites of different types: a text, a voice note with 8 as its length and four
        // audio bytes, and a notice titled 消防演练 with a page address.
        server.collect(ZHANGSAN, 0, "1001002", "李四", "1001002", 11, "", "明天九点开会", "", 0, 0, null);
        server.collect(ZHANGSAN, 3, "1001002", "李四", "1001002", 12, "", "voice/v12.amr", "", 4, 8, new byte[]{1, 2, 3, 4});
        server.collect(ZHANGSAN, 5, "1001002", "李四", "", 3, "消防演练", "http://x/notice.do?id=3", "", 0, 0, null);
        // the phone decodes any audio file
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(8000, 0);
            }
        });

        Activity main = login();
        Activity collect = SmallAppsSteps.openApp(main, "我的收藏");
        ListView list = collect.findViewById(R.id.collect_list);
        List<String> rows = SmallAppsSteps.rows(list);
        assertEquals(3, rows.size());
        // The notice row also shows its sender, 李四.
        assertTrue(rows.toString(), rows.get(indexOf(rows, "[通知] 消防演练")).contains("李四"));

        Activity text = SmallAppsSteps.tapRow(collect, list, indexOf(rows, "明天九点开会"));
        assertTrue(text instanceof CollectDetailActivity);
        assertEquals("明天九点开会", ((TextView) text.findViewById(R.id.collect_msg)).getText().toString());
        text.finish();

        // The voice row shows the length given at seeding: 8 becomes "[语音] 8\"".
        Activity voice = SmallAppsSteps.tapRow(collect, list, indexOf(rows, "[语音] 8\""));
        assertTrue(voice instanceof CollectDetailActivity);
        voice.findViewById(R.id.sound_image).performClick();
        // Up to five idle passes wait for the icon to switch to the pause image; the loop stops as
        // soon as it does.
        for (int i = 0; i < 5 && !playing((ImageView) voice.findViewById(R.id.sound_image)); i++) {
            TestApp.idle();
        }
        assertTrue("the voice note plays", playing((ImageView) voice.findViewById(R.id.sound_image)));
        voice.finish();

        // The long press is given the data index as its position, with no header offset added.
        list.getOnItemLongClickListener().onItemLongClick(list, null, indexOf(rows, "明天九点开会"), 0);
        SmallAppsSteps.answerDialog("确定");
        rows = SmallAppsSteps.rows(list);
        // Three favourites minus the removed text leave 2.
        assertEquals(2, rows.size());
        assertTrue(!rows.toString().contains("明天九点开会"));
    }

    /**
     * Playing means the image shows collect_audio_pause. A missing drawable counts as not playing.
     */
    private static boolean playing(ImageView image) {
        Drawable d = image.getDrawable();
        return d != null && Shadows.shadowOf(d).getCreatedFromResId() == R.drawable.collect_audio_pause;
    }

    /** 文件柜 — browse a folder, download and open a file, forward it; a file without download right is refused. */
    @Test
    public void fileCabinetBrowseDownloadOpenAndForward() throws Exception {
        SmallAppsServer server = SmallAppsServer.get();
        int rules = server.addCabinetClass(101, 0, "制度文件");
        // UTF-8 bytes are kept so the downloaded file can be compared byte for byte.
        byte[] doc = "考勤制度全文".getBytes("UTF-8");
        server.addCabinetFile(101, rules, "制度文件", "考勤制度.doc", doc, "1001002", "李四", true);
        // The last argument false withholds the download right; the first file has true.
        server.addCabinetFile(101, 0, "财务", "工资表.xls", new byte[]{9}, "1001002", "李四", false);

        Activity main = login();
        Activity cabinet = SmallAppsSteps.openApp(main, "文件柜");
        ListView list = cabinet.findViewById(R.id.my_cabinet_list);
        List<String> rows = SmallAppsSteps.rows(list);
        assertEquals(2, rows.size());

        list.getAdapter().getView(indexOf(rows, "工资表.xls"), null, list).performClick();
        // The refused tap only toasts and downloads nothing.
        assertEquals("没有下载权限", SmallAppsSteps.toast());

        // Opening the folder sets the title to its name and lists only its one file.
        list.getAdapter().getView(indexOf(rows, "制度文件"), null, list).performClick();
        TestApp.idle();
        assertEquals("制度文件", ((TextView) cabinet.findViewById(R.id.title_layout_title)).getText().toString());
        rows = SmallAppsSteps.rows(list);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).contains("考勤制度.doc") && rows.get(0).contains("李四"));

        View row = list.getAdapter().getView(0, null, list);
        row.performClick();
        TestApp.idle();
        // Only when isNetworkAvailable returns 2 does the tap raise a dialog, which is then
        // confirmed with 确认.
        if (Utility.isNetworkAvailable(cabinet) == 2) {
            SmallAppsSteps.answerDialog("确认");
        }
        TestApp.idle();
        // The file is saved under the storage root, then the folder name, then the file name.
        File saved = new File(Utility.CreatSdcard() + "/制度文件/考勤制度.doc");
        assertTrue(saved.exists());
        assertArrayEquals(doc, Files.readAllBytes(saved.toPath()));
        Intent open = null;
        // The last ACTION_VIEW intent is kept, since the open request has no component for
        // startedOf to match.
        for (Intent i : SmallAppsSteps.started(cabinet)) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                open = i;
            }
        }
        // Which of the two outcomes holds depends on whether the saved path lies under the current
        // external storage directory.
        if (saved.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())) {
            assertNotNull("the downloaded file is opened", open);
        } else {
            // Constent's storage paths are fixed when the class first loads, i.e. in an earlier test of
            // this JVM, whose storage the FileProvider no longer shares: the app says so
            assertEquals("无法打开此文件", SmallAppsSteps.toast());
        }

        // The arrow on the file row starts forwarding. The intent's "message" extra must carry the
        // local path of the downloaded file.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_arrow).performClick();
        Intent forward = SmallAppsSteps.startedOf(cabinet, ForwardMsgActivity.class);
        assertNotNull("forwarding opens the chat picker", forward);
        assertEquals(saved.getPath(), ((com.ixvivik.qihua.enty.Message) forward.getSerializableExtra("message")).localpath);
    }

    /** 盟友风采 shows the company's cards, best first; search finds a card and opens its page. */
    @Test
    public void showcaseListSearchAndOpen() {
        SmallAppsServer server = SmallAppsServer.get();
        server.addShowcase(101, "周杰", "华宇科技有限公司", "总经理", "13911112222", "信息技术、软件", 10, "http://x/show/1");
        server.addShowcase(101, "吴敏", "绿源农业", "董事长", "13688889999", "农业", 20, "http://x/show/2");
        // This card is under 102, so only two cards show. 吴敏 (sortindex 20) comes before 周杰 (10).
        server.addShowcase(102, "孙丽", "分公司", "经理", "13700000000", "贸易", 30, "http://x/show/3");

        Activity main = login();
        Activity ally = SmallAppsSteps.openApp(main, "盟友风采");
        GridView grid = ally.findViewById(R.id.gv_ally);
        List<String> cards = SmallAppsSteps.rows(grid);
        assertEquals(2, cards.size());
        assertTrue(cards.get(0).contains("吴敏") && cards.get(1).contains("周杰"));

        ((TextView) ally.findViewById(R.id.search_ally)).setText("科技");
        TestApp.idle();
        ListView found = ally.findViewById(R.id.lv_ally);
        assertEquals(View.VISIBLE, found.getVisibility());
        List<String> rows = SmallAppsSteps.rows(found);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).contains("周杰"));

        Activity page = SmallAppsSteps.tapRow(ally, found, 0);
        assertTrue(page instanceof WebViewActivity);
        // The page opens with the card's address and the titleType "mengyou".
        assertEquals("http://x/show/1", page.getIntent().getStringExtra("key_webView_loadUrl"));
        assertEquals("mengyou", page.getIntent().getStringExtra("titleType"));
    }

    /** The 短消息 row opens the inbox; the 会议 filter keeps meeting messages; a system message opens as text. */
    @Test
    public void appMessagesFromMessageRowFilterAndOpen() {
        Activity main = login();
        NotifyServer.get().pushAppMessage("1001002", "李四", ZHANGSAN, 0, "系统将于今晚升级", "", 0);
        // Kinds 0, 4 and 1 give one system, one meeting and one news message.
        NotifyServer.get().pushAppMessage("1001002", "李四", ZHANGSAN, 4, "周一例会请假", "http://x/leave.do?id=5", 0);
        NotifyServer.get().pushAppMessage("1001002", "李四", ZHANGSAN, 1, "新产品发布待审批", "", 0);
        TestApp.idle();

        Activity inbox = SmallAppsSteps.openMessageRow(main, 9);
        assertTrue(inbox instanceof AppMessageActivity);
        AdapterView<?> msgs = inbox.findViewById(R.id.lv_app_msg);
        assertEquals(3, SmallAppsSteps.rows(msgs).size());

        inbox.findViewById(R.id.iv_filter).performClick();
        ListView filters = inbox.findViewById(R.id.filter_list);
        List<String> choices = SmallAppsSteps.rows(filters);
        // The choices read once are reused for the second filter, which assumes the filter rows
        // stay the same; the id passed is 0.
        filters.performItemClick(null, indexOf(choices, "会议"), 0);
        TestApp.idle();
        List<String> rows = SmallAppsSteps.rows(msgs);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).contains("周一例会请假"));

        // The filter list is opened again before the second choice.
        inbox.findViewById(R.id.iv_filter).performClick();
        filters.performItemClick(null, indexOf(choices, "系统消息"), 0);
        TestApp.idle();
        Activity text = SmallAppsSteps.tapRow(inbox, msgs, 0);
        assertTrue(text instanceof AppMessageWebActivity);
        // The content is trimmed and any U+3000 ideographic spaces are removed before comparing
        // with the pushed text.
        assertEquals("系统将于今晚升级", ((TextView) text.findViewById(R.id.appmessage_content)).getText().toString().trim()
                .replace("\u3000", ""));
    }

    /** The 调查 row opens the surveys; the survey page's vote marks it voted, after which it may be deleted. */
    @Test
    public void surveyFromMessageRowVoteThroughPage() {
        Activity main = login();
        // pushNotice returns the local notice id. It is used below to read the ServID that the
        // vote address must carry. servicetype 1 is the row that opens the surveys.
        int id = NotifyServer.get().pushNotice("1001002", "李四", ZHANGSAN, 1, 0, "食堂满意度调查", "http://x/survey.do?id=1");
        TestApp.idle();

        Activity surveys = SmallAppsSteps.openMessageRow(main, 1);
        assertTrue(surveys instanceof SurveyMainActivity);
        RecyclerView list = surveys.findViewById(R.id.recyclerView_survey);
        // The RecyclerView is measured and laid out by hand so that it creates child views;
        // getChildAt(0) has nothing to return without this.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        View item = list.getChildAt(0);
        assertTrue(SmallAppsSteps.texts(item).contains("食堂满意度调查"));

        item.performClick();
        TestApp.idle();
        // The intent is only recorded, so the page is built from it separately.
        Intent open = SmallAppsSteps.startedOf(surveys, WebViewActivity.class);
        assertNotNull(open);
        assertEquals("调查", open.getStringExtra("titleType"));
        WebViewActivity page = SmallAppsSteps.build(WebViewActivity.class, open);

        // not voted yet: it may not be deleted
        item.performLongClick();
        assertTrue(SmallAppsSteps.toast(), SmallAppsSteps.toast().contains("不能删除"));

        // the page, after the vote is submitted, goes to its webVote address
        int servId = QIhuaAPP.getInstance().dbSevice().getNoticeById(id).ServID;
        WebView web = findWebView(page.getWindow().getDecorView());
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://x/webVote.do?id=" + servId);
        TestApp.idle();

        // Laying out again rebinds the child to the updated data before the second long press.
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performLongClick();
        TestApp.idle();
        // After the vote, the long press offers the delete confirmation instead of the refusal
        // toast.
        assertNotNull(SmallAppsSteps.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否要删除此条"));

        // a search is still what the list shows when the person comes back from a survey
        NotifyServer.get().pushNotice("1001002", "李四", ZHANGSAN, 1, 0, "团建地点调查", "http://x/survey.do?id=2");
        TestApp.idle();
        assertEquals(2, list.getAdapter().getItemCount());
        ((TextView) surveys.findViewById(R.id.phone_notice_search)).setText("食堂");
        assertEquals(1, list.getAdapter().getItemCount());
        // callActivityOnResume acts as the return from a survey. The count stays 1, so the search
        // text still filters the list.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(surveys);
        TestApp.idle();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * Depth-first search for the first WebView under v, or null if there is none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
