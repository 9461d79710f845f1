/*
 * Walks the pin screen opened from the contacts title bar. Pinning a department moves it to the
 * front and flips its button. Opening a department lists its sub-departments and people, and
 * backing out twice leaves the screen. After leaving, the main screen's update must also show the
 * pinned department first in the 组织 tree. tapButton finds a row by its text and presses that row's
 * pin button.
 */
package com.ixvivik.qihua.contacts;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.contacts.Stick.TopContactsActivity;
import com.ixvivik.qihua.fragmentTab.MyPhoneListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PinTest {

    /** 置顶 from the 通讯录 title bar: a pinned department comes first, also in the 组织 tree after leaving. */
    @Test
    public void pinDepartmentAndPerson() {
        FragmentActivity main = ContactsSteps.login("13800000001");
        MyPhoneListFragment tab = ContactsSteps.contactsTab(main);
        main.findViewById(R.id.Rl_top).performClick();
        Activity pins = ContactsSteps.next(main);
        assertTrue(pins instanceof TopContactsActivity);
        ListView list = pins.findViewById(R.id.top_contacts_listview);
        // Each row reads as name, kind, arrow and button label, and all three departments start
        // unpinned.
        assertEquals(Arrays.asList("总经办 部门 > 置顶", "研发部 部门 > 置顶", "市场部 部门 > 置顶"), ContactsSteps.rows(list));

        tapButton(list, "市场部");
        assertEquals("设置成功", ContactsSteps.toast());
        // After pinning, 市场部 moves to the top and its button offers 取消置顶.
        assertEquals(Arrays.asList("市场部 部门 > 取消置顶", "总经办 部门 > 置顶", "研发部 部门 > 置顶"), ContactsSteps.rows(list));

        // into 研发部: its sub-department and its people
        ContactsSteps.clickRow(list, "研发部");
        assertEquals(Arrays.asList("移动开发组 部门 > 置顶", "李四 研发经理 置顶"), ContactsSteps.rows(list));
        tapButton(list, "李四");
        assertEquals("李四 研发经理 取消置顶", ContactsSteps.rows(list).get(1));

        pins.findViewById(R.id.top_contacts_back).performClick(); // up to the company
        assertEquals("市场部 部门 > 取消置顶", ContactsSteps.rows(list).get(0));
        pins.findViewById(R.id.top_contacts_back).performClick(); // leave: the main screen updates the organisation
        assertTrue(pins.isFinishing());
        TestApp.idle();
        assertEquals("更新成功", ContactsSteps.toast());
        WorkGroupFragment org = ContactsSteps.page(tab, "组织", WorkGroupFragment.class);
        ListView tree = org.getView().findViewById(R.id.listview_group);
        assertEquals(Arrays.asList("市场部", "总经办", "研发部"), ContactsSteps.rows(tree));
    }

    /** Taps the 置顶 / 取消置顶 button on the row with this text. */
    static void tapButton(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Asks the adapter for a view of each row instead of reading the list's children, so
            // rows out of sight can be found too; the first row whose texts include the text is
            // the one pressed.
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (ContactsSteps.texts(row).contains(text)) {
                row.findViewById(R.id.top_item_button).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
