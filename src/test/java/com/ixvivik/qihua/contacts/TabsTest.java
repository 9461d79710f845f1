/*
 * Turns on the personal address book and fills it from PhoneBook with two people. The personal tab
 * must list them in order with cleaned numbers, and a tap on one must start a call that is
 * recorded in 最近联系人. Typing in the search box must swap the tab pager for a results list, and
 * clearing it must bring the pager back.
 */
package com.ixvivik.qihua.contacts;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.contacts.CallRecord.CallRecordFragment;
import com.ixvivik.qihua.fragmentTab.MyPhoneListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /** 个人通讯录 (turned on in 更多) lists the phone's contacts; a call from it shows in 最近联系人; the search finds people. */
    @Test
    public void personalRecentAndSearch() {
        // Both permissions are granted before login, so the address-book reads and the call are
        // allowed.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS);
        // The first number carries a dash and a space, which both the list and the call must drop:
        // 139-0000 0009 becomes 13900000009.
        PhoneBook.install("陈静", "139-0000 0009", "Bob", "13900000010");
        FragmentActivity main = ContactsSteps.login("13800000001");

        ContactsSteps.turnOnPersonalBook(main);

        MyPhoneListFragment tab = ContactsSteps.contactsTab(main);
        MyPhotosFragment personal = ContactsSteps.page(tab, "个人通讯录", MyPhotosFragment.class);
        ListView book = personal.getView().findViewById(R.id.personal_listview);
        List<String> rows = ContactsSteps.rows(book);
        assertEquals(2, rows.size());
        // Rows are ordered by index letter, so Bob under B comes before 陈静 under C; the name's
        // first character follows the letter.
        assertTrue(rows.get(0), rows.get(0).startsWith("B B Bob 13900000010"));
        assertTrue(rows.get(1), rows.get(1).startsWith("C 陈 陈静 13900000009"));

        ContactsSteps.clickRow(book, "陈静");
        Intent call = ContactsSteps.nextIntentAny(main);
        // The tap starts an intent whose data is a tel: URI built from the cleaned number.
        assertEquals("tel:13900000009", call.getDataString());

        CallRecordFragment recent = ContactsSteps.page(tab, "最近联系人", CallRecordFragment.class);
        List<String> calls = ContactsSteps.rows((ListView) recent.getView().findViewById(R.id.call_record_listview));
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).contains("陈静") && calls.get(0).contains("呼出"));

        // search: the results list takes the pager's place; emptied, the tabs come back
        EditText search = tab.getView().findViewById(R.id.searchEdit);
        search.setText("李");
        // Pending work runs after each text change, so the list switch has already happened when
        // the views are read.
        TestApp.idle();
        ListView results = tab.getView().findViewById(R.id.searchlistview);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.pager).getVisibility());
        assertTrue(String.join("|", ContactsSteps.rows(results)).contains("李四"));
        search.setText("");
        TestApp.idle();
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.pager).getVisibility());
    }
}
