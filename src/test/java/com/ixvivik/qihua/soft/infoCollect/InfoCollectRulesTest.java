/*
 * Drives the info-collection flow as three users in turn. 张三 sends a collection built from the
 * 员工信息登记 template to 王芳 and 赵敏. 王芳 then submits twice, and the saved row must hold her second
 * answers while the sender's detail counts her once. Last, 张三 revokes the collection from his sent
 * list, and 赵敏's received row then reads 撤回. Each switchUser returns a new main activity, and the
 * steps after it must start from that activity.
 */
package com.ixvivik.qihua.soft.infoCollect;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.ixvivik.qihua.soft.notice.NoticeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Filled counts: changing one's answers counts once; a revoked collection can't be filled. */
@RunWith(RobolectricTestRunner.class)
public class InfoCollectRulesTest {

    /** Opens the first received collection and submits these answers. */
    static Activity fill(Activity main, String name, String dept) {
        Activity list = openApp(main, "信息收集");
        ListView received = pageList(list, R.id.collect_pager, 0, R.id.collect_listview);
        // Opens the received row that the helper treats as the first collection. The next activity
        // is read from the list, because tapping the row started it.
        tapRow(received, 1);
        Activity fill = TestApp.next(list);
        // On a first fill the title menu is already the submit button, so this click is skipped.
        if ("修改".equals(text(fill, R.id.title_right_menu))) {
            click(fill, R.id.title_right_menu); // filled before: 修改 first
        }
        // The template's first two text fields are taken as name and department. The helper
        // therefore assumes the form shows at least two EditTexts.
        List<EditText> fields = InfoCollectJobTest.edits(fill.findViewById(R.id.fillIn_component_box));
        fields.get(0).setText(name);
        fields.get(1).setText(dept);
        // Submits but leaves the confirm dialog open, so every caller answers it and checks the
        // toast itself.
        click(fill, R.id.title_right_menu);
        return fill;
    }

    @Test
    public void changedAnswersCountOnceAndARevokedCollectionIsNotFilled() {
        Activity main = login(ZHANGSAN);
        Activity list = openApp(main, "信息收集");
        click(list, R.id.iv_add);
        Activity form = TestApp.next(list);
        type(form, R.id.new_collect_title_EDIT, "通讯录核对");
        type(form, R.id.new_collect_content_EDIT, "核对个人信息");
        click(form, R.id.collect_template_selector_LL);
        popupItem("员工信息登记");
        click(form, R.id.sendUser_range_RL);
        choosePeople(form, "王芳", "赵敏");
        click(form, R.id.title_right_menu);
        answerDialog(true);
        assertTrue(toasted("发送成功"));

        // 王芳 fills it in, then changes her answers: still one of two
        Activity main2 = switchUser(main, WANGFANG);
        fill(main2, "王芳", "研发部");
        answerDialog(true);
        assertTrue(toasted("发送成功"));
        fill(main2, "王芳", "移动开发组");
        answerDialog(true);
        assertTrue(toasted("发送成功"));
        // Reads the single received row in 王芳's database. The second fill must have replaced her
        // earlier answers, not added a row.
        String answers = query("SELECT content FROM qihua_infocollect_table WHERE recvflag = 1").get(0)[0];
        // URLEncoder.encode with a named charset declares a checked exception, so it is rethrown
        // unchecked to keep the test signature plain.
        try {
            // (the answers are kept in the encoded form of the form components)
            assertTrue(answers, answers.contains(java.net.URLEncoder.encode("移动开发组", "UTF-8")));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }

        Activity main3 = switchUser(main2, ZHANGSAN);
        list = openApp(main3, "信息收集");
        click(list, R.id.send_collect);
        ListView sent = pageList(list, R.id.collect_pager, 1, R.id.collect_listview);
        tapRow(sent, 1);
        Activity detail = TestApp.next(list);
        TestApp.idle();
        // Two recipients and one of them answered, so the count is 1/2 even though 王芳 submitted
        // twice.
        assertEquals("已填(1/2)", text(detail, R.id.infoCollect_Filled));
        detail.finish();
        // 张三 revokes it
        tapTag(sent, 1, R.id.statuTag);
        // Confirms the revoke dialog opened by tapping the status tag of sent row 1.
        answerDialog(true);
        assertTrue(rows(sent).get(0), rows(sent).get(0).contains("撤回"));

        // 赵敏 can no longer fill it in
        Activity main4 = switchUser(main3, ZHAOMIN);
        Activity list4 = openApp(main4, "信息收集");
        ListView received = pageList(list4, R.id.collect_pager, 0, R.id.collect_listview);
        assertTrue(rows(received).get(0), rows(received).get(0).contains("撤回"));
    }
}
