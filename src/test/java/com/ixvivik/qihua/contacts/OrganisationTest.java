/*
 * Logs in, opens the 组织 page of the contacts tab and follows one visit through it: the first view,
 * opening a department, opening a colleague's card, then a refresh. Both ListViews are looked up
 * once and read again after every step, so the page must refill these same views rather than
 * replace them.
 */
package com.ixvivik.qihua.contacts;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.fragmentTab.MyPhoneListFragment;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrganisationTest {

    /** 组织: the tree shows the top departments, my department's people first; a department opens with its people. */
    @Test
    public void browseTreeRefreshAndOpenColleague() {
        FragmentActivity main = ContactsSteps.login("13800000001");
        MyPhoneListFragment tab = ContactsSteps.contactsTab(main);
        WorkGroupFragment org = ContactsSteps.page(tab, "组织", WorkGroupFragment.class);
        ListView tree = org.getView().findViewById(R.id.listview_group);
        ListView users = org.getView().findViewById(R.id.listview_group_user);
        assertEquals(Arrays.asList("总经办", "研发部", "市场部"), ContactsSteps.rows(tree));
        assertTrue(ContactsSteps.rows(users).get(0).contains("张三"));

        ContactsSteps.clickRow(tree, "研发部");
        // Opening 研发部 shows its sub-department 移动开发组 directly below it, and the people list now
        // holds only its one member.
        assertEquals(Arrays.asList("总经办", "研发部", "移动开发组", "市场部"), ContactsSteps.rows(tree));
        assertEquals(1, users.getAdapter().getCount());
        assertTrue(ContactsSteps.rows(users).get(0).contains("李四"));

        ContactsSteps.clickRow(users, "李四");
        Activity card = ContactsSteps.next(main);
        assertTrue(card instanceof UserInforAcitvity);
        // The card receives the colleague as a serialized UserInfor under the "User" extra.
        assertEquals("李四", ((UserInfor) card.getIntent().getSerializableExtra("User")).Name);

        // 刷新: UpdateCompany → 200003; the tree is built again and shows my department's people
        main.findViewById(R.id.Rl_refresh).performClick();
        // Pending work is run before anything is read, so the refresh reply has been handled by
        // the time the toast and the lists are checked.
        TestApp.idle();
        assertEquals("更新成功", ContactsSteps.toast());
        assertEquals(Arrays.asList("总经办", "研发部", "市场部"), ContactsSteps.rows(tree));
        assertTrue(ContactsSteps.rows(users).get(0).contains("张三"));
    }
}
