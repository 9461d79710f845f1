/*
 * Checks searching a chat's history from its settings. The seeMessage entry closes settings and
 * puts the chat into search mode. Typing a word lists the matching messages in sent order, and
 * clicking one leaves search mode.
 */
package com.ixvivik.qihua.message;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.contacts.GroupSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.ixvivik.qihua.message.ChatSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Search a chat's history from the chat settings. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    @Test
    public void searchFromSettings() {
        FragmentActivity main = login();
        server().userSends(LI, ZHANG, "报销单据已提交");
        server().userSends(LI, ZHANG, "周五聚餐");
        server().userSends(LI, ZHANG, "报销进度如何");
        TestApp.idle();
        Activity chat = chat(openRow(main, "李四"));
        Activity settings = settings(chat);
        assertTrue(String.valueOf(settings), settings instanceof GroupSetting);
        settings.findViewById(R.id.setting_seeMessage).performClick();
        // Settings closes with a result, and the chat then shows its search layout.
        result(chat, settings);
        assertTrue(chat.findViewById(R.id.SeachLayout).isShown());

        ((EditText) chat.findViewById(R.id.EdSeach)).setText("报销");
        // Setting the text starts the search; idling lets the result list fill.
        TestApp.idle();
        ListView found = (ListView) chat.findViewById(R.id.listview_Seach);
        List<String> rows = rows(found);
        assertEquals(rows.toString(), 2, rows.size());
        // Two of the three messages contain 报销, listed in the order sent; 周五聚餐 is left out.
        assertTrue(rows.toString(), rows.get(0).contains("报销单据已提交") && rows.get(1).contains("报销进度如何"));

        clickRow(found, "报销单据已提交");
        assertTrue(chat.findViewById(R.id.txtTitle).isShown());
        // Clicking a result brings the title back and hides the search layout.
        assertTrue(!chat.findViewById(R.id.SeachLayout).isShown());
    }
}
