/*
 * Robolectric tests that run the phone-conference flow from start to finish. Each test opens the
 * chooser from the main screen's plus menu, picks participants, checks the count and member list
 * on the confirm screen, and starts the meeting. Each then expects the start toast. It also
 * reopens the phone meeting app from main and expects a history row counting three participants.
 * The second test first grants the contacts permission and seeds the device address book, so that
 * a personal contact can be picked beside a colleague.
 */
package com.ixvivik.qihua.message;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.components.choose.activity.ConferenceCall;
import com.ixvivik.qihua.components.choose.fragment.ChooseContactFragment;
import com.ixvivik.qihua.contacts.ContactsSteps;
import com.ixvivik.qihua.contacts.PhoneBook;
import com.ixvivik.qihua.soft.telmeeting.ConfirmationMeetingInforAcitvity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static com.ixvivik.qihua.message.ChatSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A phone conference with chosen colleagues. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceTest {

    @Test
    public void callChosenColleagues() {
        // The logged-in main activity is kept because the meeting history is opened from it at the
        // end, after the chooser and confirm screens are gone.
        FragmentActivity main = login();
        Activity choose = plus(main, "电话会议");
        assertTrue(String.valueOf(choose), choose instanceof ConferenceCall);
        pick(choose, "李四");
        pick(choose, "王芳");
        choose.findViewById(R.id.choose_BtnYes).performClick();
        // Lets the work queued by the Yes click run, so the confirm activity has been started
        // before it is fetched.
        TestApp.idle();
        Activity confirm = next(choose);
        assertTrue(String.valueOf(confirm), confirm instanceof ConfirmationMeetingInforAcitvity);
        // Three is the signed-in user plus the two picked colleagues; the user's own row carries
        // the （我） suffix checked below.
        assertEquals("参会人员（3人）", ((TextView) confirm.findViewById(R.id.meeting_member_count)).getText().toString());
        String members = rows((ListView) confirm.findViewById(R.id.meeting_member_list)).toString();
        assertTrue(members, members.contains("张三（我）") && members.contains("李四") && members.contains("王芳"));
        confirm.findViewById(R.id.meeting_start).performClick();
        TestApp.idle();
        assertEquals("会议已发起，请注意接听来电", toast());
        // Starting the meeting finishes the confirm screen.
        assertTrue(confirm.isFinishing());
        // it is in the phone meeting history (应用 → 电话会议)
        ListView held = com.ixvivik.qihua.soft.notice.NoticeSteps.openApp(main, "电话会议").findViewById(R.id.meeting_list);
        assertTrue(rows(held).toString(), rows(held).toString().contains("参会人（3）"));
    }

    /** A personal contact from the phone's address book, picked beside a colleague, is on the confirm screen and called. */
    @Test
    public void callAColleagueAndAPersonalContact() {
        // The permission and the address-book entry are set up before login, so that turning on
        // the personal book has a readable contact to show.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PhoneBook.install("陈静", "13900000009");
        FragmentActivity main = login();
        ContactsSteps.turnOnPersonalBook(main);
        Activity choose = plus(main, "电话会议");
        pick(choose, "李四");
        choose.findViewById(R.id.choose_tv_contacts).performClick();
        TestApp.idle();
        // Picks the personal contact inside the chooser's contact fragment. Row 0 is inflated
        // straight from the adapter, its texts must show the seeded name, and its check box is
        // clicked. If no such fragment is attached, the loop picks nothing.
        for (Fragment f : ((FragmentActivity) choose).getSupportFragmentManager().getFragments()) {
            if (f instanceof ChooseContactFragment) {
                ListView book = f.getView().findViewById(R.id.country_lvcountry);
                View row = book.getAdapter().getView(0, null, book);
                assertTrue(texts(row).toString(), texts(row).contains("陈静"));
                row.findViewById(R.id.contact_check).performClick();
            }
        }
        choose.findViewById(R.id.choose_BtnYes).performClick();
        TestApp.idle();
        Activity confirm = next(choose);
        // Three here is the user, the colleague and the personal contact, whose row must show both
        // the name and the phone number.
        assertEquals("参会人员（3人）", ((TextView) confirm.findViewById(R.id.meeting_member_count)).getText().toString());
        String members = rows((ListView) confirm.findViewById(R.id.meeting_member_list)).toString();
        assertTrue(members, members.contains("陈静") && members.contains("13900000009"));
        confirm.findViewById(R.id.meeting_start).performClick();
        TestApp.idle();
        assertEquals("会议已发起，请注意接听来电", toast());
        ListView held = com.ixvivik.qihua.soft.notice.NoticeSteps.openApp(main, "电话会议").findViewById(R.id.meeting_list);
        assertTrue(rows(held).toString(), rows(held).toString().contains("参会人（3）"));
    }
}
