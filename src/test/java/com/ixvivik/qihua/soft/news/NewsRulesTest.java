/*
 * This one test checks that a draft keeps the top time chosen for it. News written on the PC is
 * rejected, so its writer can edit it. The writer edits it and pins it for 3 days, then goes back
 * to save a draft. The draft is then reopened. The reject flow reuses NewsJobTest's row menu and
 * result helpers.
 */
package com.ixvivik.qihua.soft.news;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.shadows.NewsServer;
import com.ixvivik.qihua.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixvivik.qihua.soft.notice.NoticeSteps.*;
import static org.junit.Assert.assertEquals;

/** News top times: a draft kept on top for 3 days shows "3天" again when reopened (not "2天"). */
@RunWith(RobolectricTestRunner.class)
public class NewsRulesTest {

    @Test
    public void aDraftsTopTimeIsShownAsChosen() {
        // 张三 rejects 王芳's PC news so that she can edit it
        NewsServer.get().writeNewsOnPc();
        Activity main = login(ZHANGSAN);
        Activity audit = openApp(main, "新闻审批");
        NewsJobTest.rowAction((ListView) audit.findViewById(R.id.lv_news), 1, "驳回");
        // The reason screen is built from the request the approval list started, and returnResult
        // takes that request and hands the screen's result back.
        Activity reason = NewsJobTest.openForResult(audit);
        type(reason, R.id.news_reason_edit, "请改标题");
        click(reason, R.id.title_right_menu);
        NewsJobTest.returnResult(audit, reason);

        Activity main2 = switchUser(main, WANGFANG);
        Activity messages = openApp(main2, "短消息");
        ListView msgs = messages.findViewById(R.id.lv_app_msg);
        // The first row after the list's headers is the message about the rejection, and tapping
        // it opens the writer's own news list.
        tapRow(msgs, msgs.getHeaderViewsCount());
        Activity issued = TestApp.next(messages);
        ListView mine = issued.findViewById(R.id.lv_issued);
        NewsJobTest.rowAction(mine, mine.getHeaderViewsCount(), "编辑");
        Activity edit = TestApp.next(issued);
        type(edit, R.id.edit_tongzhi, "技术分享会（改）");
        switchOn(edit, R.id.set_layout_szzdBtn);
        popupItem("3天");
        // back: saved as a draft
        click(edit, R.id.title_layout_leftRel);
        answerDialog(true);
        issued = TestApp.next(edit);
        // Both the stored number and the label shown on reopening are checked, so a wrong value at
        // either end is caught.
        assertEquals("3", query("SELECT toptime FROM qihua_newsinfo WHERE draftflag = 1 AND Deleted = 0").get(0)[0]);
        mine = issued.findViewById(R.id.lv_issued);
        NewsJobTest.rowAction(mine, mine.getHeaderViewsCount(), "编辑");
        edit = TestApp.next(issued);
        assertEquals("3天", text(edit, R.id.zd_time));
    }
}
