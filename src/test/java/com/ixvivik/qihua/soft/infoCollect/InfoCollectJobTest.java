/*
 * Runs one collection form end to end: 张三 builds it from a template, previews and sends it to 王芳
 * and 赵敏, 王芳 fills it in, and 张三 then sees 1 of 2 filled. The steps come from NoticeSteps through
 * a static import, and TestApp.next reaches each screen a click started. Each switchUser returns a
 * new main screen, which the later steps start from. The fill is checked twice: in the stored
 * table and on the sender's detail screen.
 */
package com.ixvivik.qihua.soft.infoCollect;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvivik.qihua.AppStart;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.ixvivik.qihua.soft.notice.NoticeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A collection form made from a template is previewed, sent, filled in and counted. */
@RunWith(RobolectricTestRunner.class)
public class InfoCollectJobTest {

    /**
     * Collects the shown EditTexts under root, depth-first in layout order; isShown excludes any
     * field that is itself hidden or sits under a hidden ancestor.
     */
    static List<EditText> edits(View root) {
        List<EditText> found = new ArrayList<EditText>();
        if (root instanceof EditText && root.isShown()) {
            found.add((EditText) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(edits(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    @Test
    public void createsPreviewsSendsFillsAndCountsACollection() {
        Activity main = login(ZHANGSAN);
        Activity list = openApp(main, "信息收集");
        click(list, R.id.iv_add);
        Activity form = TestApp.next(list);
        type(form, R.id.new_collect_title_EDIT, "新员工信息");
        type(form, R.id.new_collect_content_EDIT, "请填写入职信息");
        click(form, R.id.collect_template_selector_LL);
        popupItem("员工信息登记");
        assertEquals("员工信息登记", text(form, R.id.collect_template__selector_TV));
        click(form, R.id.look_template_BTN);
        Activity preview = TestApp.next(form);
        String shown = AppStart.describe(preview);
        assertTrue(shown, shown.contains("姓名") && shown.contains("入职日期"));
        // The preview is finished so the following clicks act on the form again.
        preview.finish();
        click(form, R.id.sendUser_range_RL);
        choosePeople(form, "王芳", "赵敏");
        click(form, R.id.title_right_menu);
        answerDialog(true);
        assertTrue(toasted("发送成功"));

        // 王芳 fills it in
        Activity main2 = switchUser(main, WANGFANG);
        Activity list2 = openApp(main2, "信息收集");
        // Page 0 of the pager lists the received collections; exactly one must be there.
        ListView received = pageList(list2, R.id.collect_pager, 0, R.id.collect_listview);
        assertEquals(rows(received).toString(), 1, rows(received).size());
        tapRow(received, 1);
        Activity fill = TestApp.next(list2);
        // At least two shown fields are needed; the first two get the name and the group.
        List<EditText> fields = edits(fill.findViewById(R.id.fillIn_component_box));
        assertTrue(AppStart.describe(fill), fields.size() >= 2);
        fields.get(0).setText("王芳");
        fields.get(1).setText("移动开发组");
        click(fill, R.id.title_right_menu);
        answerDialog(true);
        assertTrue(toasted("发送成功"));
        // After 王芳 submits, the received row's filled column reads "1".
        assertEquals("1", query("SELECT filled FROM qihua_infocollect_table WHERE recvflag = 1").get(0)[0]);

        // 张三 sees how it is being filled in: 1 of 2
        Activity main3 = switchUser(main2, ZHANGSAN);
        list = openApp(main3, "信息收集");
        // send_collect switches to the sent list on page 1.
        click(list, R.id.send_collect);
        ListView sent = pageList(list, R.id.collect_pager, 1, R.id.collect_listview);
        tapRow(sent, 1);
        Activity detail = TestApp.next(list);
        TestApp.idle();
        // One of the two recipients has filled it in, shown as 已填(1/2).
        assertEquals("已填(1/2)", text(detail, R.id.infoCollect_Filled));
    }
}
