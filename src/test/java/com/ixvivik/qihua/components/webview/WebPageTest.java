/*
 * Tests the notice detail web screen. A notice is pushed from the server, then opened through the
 * 应用 tab's 通知 entry and its received list. The test-side WebView loads nothing, so the helpers
 * drive the screen's WebViewClient directly: pageLoaded reports the last requested URL as
 * finished, and tapLink passes a URL through shouldOverrideUrlLoading as a tapped link would. Link
 * parameters that carry paths or addresses are Base64-encoded with b64. One test covers the menu's
 * collect, remind and forward entries; the other covers the call, image, download and person
 * links.
 */
package com.ixvivik.qihua.components.webview;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.components.photobrowser.SendViewPagerActivity;
import com.ixvivik.qihua.fragmentTab.soft.SoftBean;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.shadows.NotifyServer;
import com.ixvivik.qihua.shadows.SettingsServer;
import com.ixvivik.qihua.soft.notice.NotificationMainListActivity;
import com.ixvivik.qihua.soft.remind.AddRemindActivity;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ADWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.ixvivik.qihua.setting.SettingsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /** 李四's notice for 张三, opened from 应用 → 通知; the page has loaded. */
    static WebViewActivity openNotice(Activity main) {
        // The loaded page URL is later checked against this notice path.
        NotifyServer.get().pushNotice("1001002", "李四", "1001001", 2, 0, "周五例会",
                "/PZDF_MS_MOBILE/notice/detail.do?id=7001");
        TestApp.idle();
        ((RadioButton) main.findViewById(R.id.tabRe03)).performClick();
        TestApp.idle();
        AdapterView<?> grid = main.findViewById(R.id.dragGridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            // Every grid item that is a SoftBean named 通知 is clicked, with no view passed and its
            // position used as the id.
            if (item instanceof SoftBean && "通知".equals(((SoftBean) item).softName)) {
                grid.performItemClick(null, i, i);
            }
        }
        TestApp.idle();
        Activity list = TestApp.next(main);
        ListView received = list.findViewById(R.id.lv_message_left);
        // The received list fills later, so the first row is tapped only once the adapter exists
        // and has rows.
        waitUntil(() -> received.getAdapter() != null && received.getAdapter().getCount() > 0);
        received.performItemClick(received.getAdapter().getView(0, null, received), 0, 0);
        TestApp.idle();
        WebViewActivity page = (WebViewActivity) TestApp.next(list);
        pageLoaded(page);
        return page;
    }

    static WebView web(WebViewActivity page) {
        // The screen's WebView sits inside an ADWebView wrapper and is reached through that
        // wrapper's webView field.
        return ((ADWebView) page.findViewById(R.id.webview_layout_webViewRel)).webView;
    }

    /** The browser has finished loading the page the screen asked for. */
    static void pageLoaded(WebViewActivity page) {
        WebView view = web(page);
        // Passing the last URL the WebView was asked to load makes the screen react as if that
        // page had just finished.
        Shadows.shadowOf(view).getWebViewClient().onPageFinished(view, Shadows.shadowOf(view).getLastLoadedUrl());
        TestApp.idle();
    }

    /** A link of the page is tapped. */
    static void tapLink(WebViewActivity page, String url) {
        WebView view = web(page);
        // The return value is ignored; the test only checks what the screen starts or shows
        // afterwards.
        Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        TestApp.idle();
    }

    /** Opens the page's menu and taps an item. */
    static void menu(WebViewActivity page, String item) {
        page.findViewById(R.id.web_title_right_more).performClick();
        // The popup is read from the application shadow as the latest one shown, so the more
        // button must have opened it just before.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View found = find(popup.getContentView(), item);
        if (found == null) {
            // The error names the missing item so that a removed or renamed entry is clear from
            // the failure.
            throw new AssertionError("no menu item " + item);
        }
        found.performClick();
        TestApp.idle();
    }

    static String b64(String s) {
        // NO_WRAP keeps the encoded text on one line so it can sit in a query parameter; getBytes
        // uses the platform's default charset.
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void noticeMenuCollectsRemindsAndForwards() {
        Activity main = loginZhangSan();
        WebViewActivity page = openNotice(main);
        // The page address is built from the notice's path, so the loaded URL must contain it.
        assertTrue(Shadows.shadowOf(web(page)).getLastLoadedUrl().contains("/PZDF_MS_MOBILE/notice/detail.do?id=7001"));
        assertTrue(shown(page.findViewById(R.id.web_title_right_more)));

        menu(page, "收藏");
        waitUntil(() -> "收藏成功".equals(toast()));
        assertEquals("收藏成功", toast());

        menu(page, "提醒");
        Activity remind = TestApp.next(page);
        assertTrue(String.valueOf(remind), remind instanceof AddRemindActivity);
        assertEquals(2, remind.getIntent().getIntExtra("type", 0));

        TestApp.idle();
        menu(page, "转发");
        // Forwarding starts a people chooser for a result. The test builds that chooser itself
        // from the request and passes its answer back below.
        Intent request = Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
        Activity chooser = Robolectric.buildActivity(activityClass(request), request).setup().get();
        TestApp.idle();
        ((TextView) chooser.findViewById(R.id.search_choose)).setText("王芳");
        TestApp.idle();
        ListView results = chooser.findViewById(R.id.searchlistview);
        View row = results.getAdapter().getView(0, null, results);
        (row.findViewById(R.id.Check1) != null ? row.findViewById(R.id.Check1) : row).performClick();
        chooser.findViewById(R.id.choose_BtnYes).performClick();
        TestApp.idle();
        Shadows.shadowOf(page).receiveResult(request, Shadows.shadowOf(chooser).getResultCode(), Shadows.shadowOf(chooser).getResultIntent());
        TestApp.idle();
        // The forward is sent only after the dialog's sure button is tapped. The page then closes
        // and the notice list opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.chatgroup_dialog_item_sureBtn).performClick();
        waitUntil(page::isFinishing);
        assertEquals("转发成功", toast());
        Activity list = TestApp.next(page);
        assertTrue(String.valueOf(list), list instanceof NotificationMainListActivity);
    }

    @Test
    public void pageLinksCallShowImagesDownloadAndOpenPeople() {
        Activity main = loginZhangSan();
        WebViewActivity page = openNotice(main);

        tapLink(page, "http://x/PZDF_MS_MOBILE/tocall.do?phone=13800000002");
        assertEquals("13800000002", confirm());
        Intent call = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());

        // The img parameter decodes to a comma-separated list of paths followed by the start index
        // after #. Here that is two paths and index 1, which match the asserted list size and
        // currentIndex.
        tapLink(page, "http://x/PZDF_MS_MOBILE/toshow.do?img=" + b64("pic/a.jpg,pic/b.jpg#1"));
        Activity images = TestApp.next(page);
        assertTrue(String.valueOf(images), images instanceof SendViewPagerActivity);
        assertEquals(1, images.getIntent().getIntExtra("currentIndex", -1));
        assertEquals(2, images.getIntent().getStringArrayListExtra("imgpathlist").size());

        // (the file stand-in looks files up by the whole address, query included)
        SettingsServer.get().holdFile("/files/agenda.doc?origName=议程.doc", "会议议程".getBytes());
        tapLink(page, "http://x/PZDF_MS_MOBILE/getFile.do?url=" + b64("http://127.0.0.1/files/agenda.doc?origName=议程.doc"));
        // Off Wi-Fi, the download first shows a warning that must be confirmed; its text is
        // checked here.
        assertEquals("您正在使用非wifi网络,继续下载吗?", confirm());
        File dir = new File(Utility.CreatSdcard() + "/attachment/");
        waitUntil(() -> dir.list() != null && dir.list().length > 0);
        // The saved name is origName with a dash and digits inserted before the extension, so
        // 议程.doc becomes a name such as 议程-123.doc.
        assertTrue(String.join(",", dir.list()), dir.list()[0].matches("议程-\\d+\\.doc"));

        tapLink(page, "http://x/PZDF_MS_MOBILE/UserInfoView.do?id=1002");
        Activity card = TestApp.next(page);
        assertTrue(String.valueOf(card), card instanceof UserInforAcitvity);
        // The signed-in user's own id opens the personal profile screen rather than a colleague's
        // card; the name asserted below confirms it.
        tapLink(page, "http://x/PZDF_MS_MOBILE/UserInfoView.do?id=1001");
        Activity mine = TestApp.next(page);
        assertTrue(String.valueOf(mine), mine instanceof PersonalInfoActivity);
        assertEquals("张三", text(mine, R.id.personalinfo_layout_name));
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Resolves the component's class by name; the unchecked cast is why the method
            // suppresses that warning. A class that cannot be found is rethrown as
            // IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
