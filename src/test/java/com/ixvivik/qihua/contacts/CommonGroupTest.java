/*
 * Robolectric tests that walk the contacts 组 page through creating a common group and then using
 * that group's info screen. createGroup opens the 通讯录 tab and the common-group list, fills the
 * name dialog, ticks people in the chooser and returns the group fragment. The tests then read
 * that fragment's rows through list and the info screen's member grid through cells and cell.
 * manageGroup relies on order: the same info activity and group fragment stay alive through every
 * step, so each step starts from the state the one before left.
 */
package com.ixvivik.qihua.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.components.choose.activity.ComGroup_Choose;
import com.ixvivik.qihua.contacts.commonGroup.GroupInfo;
import com.ixvivik.qihua.fragmentTab.MyPhoneListFragment;
import com.ixvivik.qihua.soft.meetingManager.activities.AddMeetingNoticeActivity;
import com.ixvivik.qihua.soft.notice.send.NewSendMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each test logs in and creates its own group rather than sharing one between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonGroupTest {

    /** 组 → 常用组 → 新建: name it, choose 李四 and 王芳; the group is listed with two members. */
    @Test
    public void createFromGroupsTab() {
        FragmentActivity main = ContactsSteps.login("13800000001");
        PersonChatGroupFragment groups = createGroup(main, "项目组", "李四", "王芳");
        // A row's text is its visible texts joined by spaces, so the member count appears as the
        // row renders it, and one row means only the new group is listed.
        assertEquals(Arrays.asList("项目组( 2 )"), ContactsSteps.rows(list(groups)));
    }

    /** A common group's screen: rename, add and remove members, notice, meeting notice, SMS, delete. */
    @Test
    public void manageGroup() {
        FragmentActivity main = ContactsSteps.login("13800000001");
        PersonChatGroupFragment groups = createGroup(main, "项目组", "李四", "王芳");
        ContactsSteps.rows(list(groups)); // rows built, as on screen
        // The row view is built by the adapter and clicked directly, so its own click listener
        // opens the group; ContactsSteps.next then creates the screen it started.
        list(groups).getAdapter().getView(0, null, list(groups)).performClick();
        Activity info = ContactsSteps.next(main);
        assertTrue(info instanceof GroupInfo);
        // The two action cells follow the members, so two members give four cells.
        assertEquals(Arrays.asList("李四", "王芳", "添加", "删除"), cells(info));

        // rename: ModifyCommonGroupName → 200402
        info.findViewById(R.id.update_groupName).performClick();
        ((EditText) ContactsSteps.dialogButton(R.id.chatgroup_dialog_item_edit)).setText("研发小组");
        ContactsSteps.dialogButton(R.id.chatgroup_dialog_item_sureBtn).performClick();
        // Lets queued work settle before the title is read back.
        TestApp.idle();
        assertEquals("研发小组", ((TextView) info.findViewById(R.id.groupInfo_group_name)).getText().toString());

        // add: the chooser shows the members ticked, 赵敏 is added → 200403
        cell(info, "添加").findViewById(R.id.groupinfo_hand_img).performClick();
        TestApp.idle();
        // The chooser is created from the intent the add cell started; it must be the same chooser
        // class that createGroup used.
        Activity chooser = ContactsSteps.next(info);
        assertTrue(chooser instanceof ComGroup_Choose);
        ListView tree = ChooserSteps.organize(chooser);
        assertTrue(ChooserSteps.isTicked(tree, "李四"));
        ChooserSteps.tick(tree, "赵敏");
        ChooserSteps.confirm(chooser);
        assertEquals("联系人添加成功", ContactsSteps.toast());
        assertEquals(Arrays.asList("李四", "王芳", "赵敏", "添加", "删除"), cells(info));

        // remove 李四: 删除 turns on the badges, a badge removes its member → 200403
        cell(info, "删除").findViewById(R.id.groupinfo_hand_img).performClick();
        cell(info, "李四").findViewById(R.id.groupinfo_del_img).performClick();
        TestApp.idle();
        assertEquals(Arrays.asList("王芳", "赵敏", "添加", "删除"), cells(info));

        // nextIntentAny is used because the SMS intent below has no component and nextIntent would
        // skip it; sendUser holds a comma-separated list with one entry per remaining member.
        info.findViewById(R.id.com_group_notice).performClick();
        Intent notice = ContactsSteps.nextIntentAny(info);
        assertEquals(NewSendMessageActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("1001003,1001004", notice.getStringExtra("sendUser"));
        assertEquals(3, notice.getIntExtra("fromtype", 0));

        info.findViewById(R.id.com_group_conf_notice).performClick();
        Intent meeting = ContactsSteps.nextIntentAny(info);
        assertEquals(AddMeetingNoticeActivity.class.getName(), meeting.getComponent().getClassName());
        assertEquals("1001003,1001004", meeting.getStringExtra("sendUser"));

        info.findViewById(R.id.com_group_sms).performClick();
        Intent sms = ContactsSteps.nextIntentAny(info);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The smsto: address lists the numbers of the two remaining members separated by ';'.
        assertEquals("smsto:13800000004;13800000005", sms.getDataString());

        // 全部组员: a member added there is listed on return, and the search finds them
        info.findViewById(R.id.more_person_layout).performClick();
        Activity more = ContactsSteps.next(info);
        more.findViewById(R.id.title_layout_rightRel).performClick();
        TestApp.idle();
        Activity adding = ContactsSteps.next(more);
        ChooserSteps.tick(ChooserSteps.organize(adding), "李四");
        ChooserSteps.confirm(adding);
        // The adding screen is finished without more being resumed, so onResume is called by hand;
        // the test relies on more reloading its list when resumed.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(more);
        ListView members = more.findViewById(R.id.more_geoupperson_lv);
        assertTrue(ContactsSteps.rows(members).toString(), ContactsSteps.rows(members).toString().contains("李四"));
        ((EditText) more.findViewById(R.id.searchEdit)).setText("李");
        // Typing 李 narrows the member list to one row, the one holding 李四.
        assertEquals(1, ContactsSteps.rows(members).size());
        assertTrue(ContactsSteps.rows(members).get(0).contains("李四"));

        // delete the group → 200404: the screen closes and 组 no longer lists it
        info.findViewById(R.id.del_Group).performClick();
        TestApp.idle();
        assertTrue(info.isFinishing());
        // Deleting finishes the info screen and leaves the group fragment's adapter with no rows.
        assertEquals(0, list(groups).getAdapter().getCount());
    }

    /** From the main screen: 通讯录 → 组 → 常用组 → 新建常用组, name, choose the people, 确定. */
    static PersonChatGroupFragment createGroup(FragmentActivity main, String name, String... people) {
        MyPhoneListFragment tab = ContactsSteps.contactsTab(main);
        PersonChatGroupFragment groups = ContactsSteps.page(tab, "组", PersonChatGroupFragment.class);
        groups.getView().findViewById(R.id.group_type_common).performClick();
        TestApp.idle();
        groups.getView().findViewById(R.id.group_create_common).performClick();
        // The name prompt is a platform AlertDialog, so it is taken from ShadowAlertDialog and its
        // text field is found by walking the window's view tree.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        findEdit(ask.getWindow().getDecorView()).setText(name);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity chooser = ContactsSteps.next(main);
        assertTrue(chooser instanceof ComGroup_Choose);
        ListView tree = ChooserSteps.organize(chooser);
        // tick must report success for all of the given people, or the group would be created with
        // fewer members.
        assertTrue(ChooserSteps.tick(tree, people));
        ChooserSteps.confirm(chooser);
        assertEquals("创建成功", ContactsSteps.toast());
        assertTrue(chooser.isFinishing());
        // A finished chooser and a hidden empty view together show that the group was saved and
        // listed.
        assertFalse(groups.getView().findViewById(R.id.group_empty).isShown());
        return groups;
    }

    static ListView list(PersonChatGroupFragment groups) {
        // Read from the fragment's view on every call, so callers see the adapter as it is after
        // any refresh.
        return groups.getView().findViewById(R.id.group_listview);
    }

    /**
     * Depth-first search that returns the first EditText under v in child-index order, or null
     * when the tree has none.
     */
    static EditText findEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /** The names under the member grid's cells. */
    static List<String> cells(Activity info) {
        GridView grid = info.findViewById(R.id.gridView_group_member);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built anew with a null convertView, so the names reflect the adapter's
            // current data even when the grid has not been laid out.
            View cell = grid.getAdapter().getView(i, null, grid);
            out.add(((TextView) cell.findViewById(R.id.groupinfo_person_name)).getText().toString());
        }
        return out;
    }

    /**
     * Returns a freshly built cell whose views carry the listeners the adapter attached, so clicks
     * on it behave as on screen; the name must match exactly.
     */
    static View cell(Activity info, String name) {
        GridView grid = info.findViewById(R.id.gridView_group_member);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (name.contentEquals(((TextView) cell.findViewById(R.id.groupinfo_person_name)).getText())) {
                return cell;
            }
        }
        // No cell carries that exact name, which fails the calling test.
        throw new AssertionError("no cell " + name);
    }
}
