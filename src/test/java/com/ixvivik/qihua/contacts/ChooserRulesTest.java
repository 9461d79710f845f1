/*
 * Tests the rules of Message_Choose, the people chooser that a form opens: disabled users,
 * already-chosen users, the maximum count, and the phone-contact page's pinyin order and letter
 * index. messageChoose builds the chooser with the extras a form would pass, keyed by user ids.
 * returned reads the confirmed choice from ChooseHelper.allSelectedUser, a static list shared by
 * all choosers, so it is only meaningful right after a confirm. ChooserSteps opens every
 * department of the 组织 tree before looking up any row.
 */
package com.ixvivik.qihua.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.components.choose.activity.ComGroup_Choose;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.adapter.ChooseContactAdapter;
import com.ixvivik.qihua.components.choose.fragment.ChooseContactFragment;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the people choosers rest on. */
@RunWith(RobolectricTestRunner.class)
public class ChooserRulesTest {

    /** Message_Choose as a form opens it (RecvUserHelper's extras). */
    static Activity messageChoose(String fromType, List<String> chosen, List<String> disabled) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Message_Choose.class);
        // Both id lists are copied into ArrayLists because the extra needs that type; an empty
        // list presets nothing.
        intent.putStringArrayListExtra("organize_allReadyChoosed_users", new ArrayList<String>(chosen));
        intent.putStringArrayListExtra("organize_disable_users", new ArrayList<String>(disabled));
        intent.putExtra("fromType", fromType);
        Activity chooser = Robolectric.buildActivity(Message_Choose.class, intent).setup().get();
        TestApp.idle();
        return chooser;
    }

    static List<String> returned() {
        List<String> names = new ArrayList<String>();
        // The static list holds what the last confirmed chooser produced, in order.
        for (UserInfor u : ChooseHelper.allSelectedUser) {
            names.add(u.Name);
        }
        return names;
    }

    /**
     * Disabled people (e.g. the approvers, for the copy-to list) show ticked and locked and are not returned;
     * already-chosen people come ticked, free to untick, and locked only for 追加 (addpart), where they are returned.
     */
    @Test
    public void disabledAndAlreadyChosenUsers() {
        ContactsSteps.login("13800000001");
        // In the copy-to flow, id 1003 comes preset and id 1002 is disabled; the assertions below
        // tie these ids to the rows they check.
        Activity copyTo = messageChoose("flow2Copy", Arrays.asList("1003"), Arrays.asList("1002"));
        ListView tree = ChooserSteps.organize(copyTo);
        assertFalse(ChooserSteps.isEnabled(tree, "李四"));
        // tick reports the box's state after the tap. A disabled person stays ticked, so true here
        // means locked, not newly chosen.
        assertTrue(ChooserSteps.tick(tree, "李四")); // the tap changes nothing
        assertTrue(ChooserSteps.isTicked(tree, "王芳"));
        // With one person chosen, the label shows that person's name; with two it switches to a
        // count, as in the next test.
        assertEquals("已选择： 王芳", ChooserSteps.label(copyTo));
        // Unticking the preset person returns false and leaves that person out of the result.
        assertFalse(ChooserSteps.tick(tree, "王芳"));
        assertTrue(ChooserSteps.tick(tree, "赵敏"));
        ChooserSteps.confirm(copyTo);
        // Only the newly ticked person comes back: the disabled one is never returned, and the
        // preset one was unticked.
        assertEquals(Arrays.asList("赵敏"), returned());

        Activity addpart = messageChoose("addpart", Arrays.asList("1003"), new ArrayList<String>());
        tree = ChooserSteps.organize(addpart);
        // For addpart, the preset person is locked but ticked and comes back first in the result,
        // followed by the person ticked here.
        assertFalse(ChooserSteps.isEnabled(tree, "王芳"));
        assertTrue(ChooserSteps.tick(tree, "王芳"));
        assertTrue(ChooserSteps.tick(tree, "李四"));
        ChooserSteps.confirm(addpart);
        assertEquals(Arrays.asList("王芳", "李四"), returned());
    }

    /** With a maximum set, a tick past it is refused and the count stays. */
    @Test
    public void maximumIsEnforced() {
        ContactsSteps.login("13800000001");
        Message_Choose chooser = (Message_Choose) messageChoose("notice", Arrays.asList("1002"), new ArrayList<String>());
        // The limit is set after the chooser is built but before any tick, so it applies to every
        // tick below.
        chooser.maxSelectedUser = 2; // a form allowing two people
        ListView tree = ChooserSteps.organize(chooser);
        assertTrue(ChooserSteps.tick(tree, "王芳"));
        // One preset person plus one ticked person reach the limit of two, and the label shows the
        // count.
        assertEquals("已选择： 2个同事", ChooserSteps.label(chooser));
        // A third tick is refused: the box stays unticked, a toast starting with 联系人不能超过 appears,
        // and the count stays at two.
        assertFalse(ChooserSteps.tick(tree, "赵敏"));
        assertTrue(ContactsSteps.toast().startsWith("联系人不能超过"));
        assertEquals("已选择： 2个同事", ChooserSteps.label(chooser));
        // unticking makes room again
        ChooserSteps.tick(tree, "李四");
        assertTrue(ChooserSteps.tick(tree, "赵敏"));
    }

    /** The chooser's 联系人 page: the phone's contacts by pinyin letter, "#" last, one heading per letter; the side bar jumps. */
    @Test
    public void pinyinSortingAndLetterSections() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Six phone contacts, given as name and number pairs. They mix Chinese names, a Latin name
        // and a name that starts with a digit.
        PhoneBook.install("张伟", "13900000001", "Bob", "13900000002", "阿明", "13900000003",
                "110报警", "110", "赵六", "13900000005", "白雪", "13900000006");
        FragmentActivity main = ContactsSteps.login("13800000001");
        ContactsSteps.turnOnPersonalBook(main);
        PersonChatGroupFragment groups = ContactsSteps.page(ContactsSteps.contactsTab(main), "组", PersonChatGroupFragment.class);
        groups.getView().findViewById(R.id.group_type_common).performClick();
        TestApp.idle();
        // Creating a common group asks for a name in an alert dialog, and confirming the dialog
        // opens the group chooser.
        groups.getView().findViewById(R.id.group_create_common).performClick();
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        CommonGroupTest.findEdit(ask.getWindow().getDecorView()).setText("组");
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Activity chooser = ContactsSteps.next(main);
        assertTrue(chooser instanceof ComGroup_Choose);
        chooser.findViewById(R.id.choose_tv_contacts).performClick();
        TestApp.idle();
        ChooseContactFragment page = null;
        // The page used is the last ChooseContactFragment among the chooser's fragments.
        for (Fragment f : ((FragmentActivity) chooser).getSupportFragmentManager().getFragments()) {
            if (f instanceof ChooseContactFragment) {
                page = (ChooseContactFragment) f;
            }
        }
        ListView list = page.getView().findViewById(R.id.country_lvcountry);
        List<String> rows = new ArrayList<String>();
        for (String r : ContactsSteps.rows(list)) {
            String[] w = r.split(" ");
            // A row whose text splits into more than three words carries a letter heading, with
            // the letter at word 0 and the name at word 2. Other rows give the name at word 1.
            rows.add(w.length > 3 ? w[0] + " " + w[2] : w[1]); // the heading (if shown) and the name
        }
        // Names sort by pinyin initial. The name beginning with 阿 goes under A; the Latin name and
        // the one beginning with 白 share a single B heading; the two Z names follow; and the name
        // beginning with a digit goes last, under #.
        assertEquals(Arrays.asList("A 阿明", "B Bob", "白雪", "Z 张伟", "赵六", "# 110报警"), rows);

        ChooseContactAdapter adapter = page.adapter;
        // Counting rows from 0 (one A row, then two B rows), the first Z row is at position 3. C
        // has no rows, so it gives -1.
        assertEquals(3, adapter.getPositionForSection('Z'));
        assertEquals(-1, adapter.getPositionForSection('C'));
        SideBar bar = page.getView().findViewById(R.id.sidrbar);
        // With the side bar listing A, B, Z and #, the expected selection of 3 is the first Z row.
        NamesTest.touch(bar, 2, 4); // letters A B Z #
        assertEquals(3, NamesTest.selection(list));
    }
}
