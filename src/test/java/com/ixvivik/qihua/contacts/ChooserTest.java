/*
 * Follows a notice form for a common group through the people chooser and back. The group's two
 * members come preset, a third person is ticked, and one member is removed on the chosen-people
 * screen and then ticked again. The confirmed choice then returns to the form. The result is read
 * from the static ChooseHelper.allSelectedUser list, so its order follows the order of ticking.
 */
package com.ixvivik.qihua.contacts;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.components.choose.ChoosePeopleManagerActivity;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.UserInfor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChooserTest {

    /** A notice to a common group: 选择同事 opens Message_Choose with the group ticked; 赵敏 added comes back to the form. */
    @Test
    public void chosenPeopleReturnToTheForm() {
        FragmentActivity main = ContactsSteps.login("13800000001");
        PersonChatGroupFragment groups = CommonGroupTest.createGroup(main, "项目组", "李四", "王芳");
        ListView list = CommonGroupTest.list(groups);
        list.getAdapter().getView(0, null, list).performClick();
        Activity info = ContactsSteps.next(main);
        info.findViewById(R.id.com_group_notice).performClick();
        Activity form = ContactsSteps.next(info);
        TextView range = form.findViewById(R.id.send_choose_user_hint_textView);

        form.findViewById(R.id.send_choose_users_range_Rl).performClick();
        TestApp.idle();
        // The for-result request is only peeked at, not taken, so the chooser can still be opened
        // from it. The intent is kept to route the result back to the form.
        Intent request = Shadows.shadowOf(form).peekNextStartedActivityForResult().intent;
        Activity chooser = ContactsSteps.next(form);
        assertTrue(chooser instanceof Message_Choose);
        ListView tree = ChooserSteps.organize(chooser);
        // A chooser opened from a group's notice presets that group's members.
        assertTrue(ChooserSteps.isTicked(tree, "李四") && ChooserSteps.isTicked(tree, "王芳"));
        ChooserSteps.tick(tree, "赵敏");
        // Two preset members plus one ticked person give a count of three.
        assertEquals("已选择： 3个同事", ChooserSteps.label(chooser));

        // 已选择 → the chosen list (ChoosePeopleManagerActivity): taking 王芳 out unticks her in the tree
        chooser.findViewById(R.id.choose_hint).performClick();
        Activity chosen = ContactsSteps.next(chooser);
        assertTrue(chosen instanceof ChoosePeopleManagerActivity);
        ListView people = chosen.findViewById(R.id.lv_all);
        // The chosen list starts with the 组织 heading row, followed by the people in the order they
        // were added.
        assertEquals(Arrays.asList("组织", "李四", "王芳", "赵敏"), firstWords(ContactsSteps.rows(people)));
        for (int i = 0; i < ContactsSteps.adapter(people).getCount(); i++) {
            android.view.View row = ContactsSteps.adapter(people).getView(i, null, people);
            if (ContactsSteps.texts(row).contains("王芳")) {
                // The delete button in that member's row takes the member out of the choice; the
                // loop stops at the first match.
                row.findViewById(R.id.deleteDept).performClick();
                break;
            }
        }
        assertEquals(Arrays.asList("组织", "李四", "赵敏"), firstWords(ContactsSteps.rows(people)));
        // Removing a person on that screen also unticks them in the open tree and lowers the
        // label's count to two.
        assertFalse(ChooserSteps.isTicked(tree, "王芳"));
        assertEquals("已选择： 2个同事", ChooserSteps.label(chooser));
        ChooserSteps.tick(tree, "王芳");
        ChooserSteps.confirm(chooser);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(chooser).getResultCode());

        // The chooser's result is delivered to the form under the saved request intent.
        Shadows.shadowOf(form).receiveResult(request, Activity.RESULT_OK, Shadows.shadowOf(chooser).getResultIntent());
        List<String> names = new ArrayList<String>();
        for (UserInfor u : ChooseHelper.allSelectedUser) {
            names.add(u.Name);
        }
        // The member who was removed and ticked again now comes last, after the other two.
        assertEquals(Arrays.asList("李四", "赵敏", "王芳"), names); // in the order ticked
        // The form's range hint shows only the count.
        assertEquals("3个同事", range.getText().toString());
    }

    static List<String> firstWords(List<String> rows) {
        List<String> out = new ArrayList<String>();
        for (String r : rows) {
            // Keeps the text before the first space of each row.
            out.add(r.split(" ")[0]);
        }
        return out;
    }
}
