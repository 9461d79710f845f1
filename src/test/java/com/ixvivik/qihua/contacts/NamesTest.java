package com.ixvivik.qihua.contacts;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.contacts.names.NamesFragment;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.fragmentTab.MyPhoneListFragment;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.view.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NamesTest {

    /** 百家姓: everyone by the letter of the surname; the side bar jumps to a letter, its box to a surname. */
    @Test
    public void sideBarJumpsToLetterAndSurname() {
        FragmentActivity main = ContactsSteps.login("13800000001");
        MyPhoneListFragment tab = ContactsSteps.contactsTab(main);
        NamesFragment names = ContactsSteps.page(tab, "百家姓", NamesFragment.class);
        ListView list = names.getView().findViewById(R.id.names_listview);
        // the letter heading shows on the first row of each letter only
        assertEquals(Arrays.asList("L 李四", "W 王芳", "Z 张三", "赵敏"), firstTwo(ContactsSteps.rows(list)));

        SideBar bar = names.getView().findViewById(R.id.names_sidebar);
        touch(bar, 2, 3); // "Z", the third of the letters L W Z
        assertEquals(2, selection(list));
        View box = names.getView().findViewById(R.id.names_box);
        assertEquals(View.VISIBLE, box.getVisibility());
        ListView surnames = box.findViewById(R.id.sidebar_box_listview);
        assertEquals(Arrays.asList("张", "赵"), ContactsSteps.rows(surnames));

        Shadows.shadowOf(surnames).performItemClick(1); // 赵
        assertEquals(3, selection(list));

        ContactsSteps.clickRow(list, "赵敏");
        Activity card = ContactsSteps.next(main);
        assertTrue(card instanceof UserInforAcitvity);
        assertEquals("赵敏", ((UserInfor) card.getIntent().getSerializableExtra("User")).Name);
    }

    private static java.util.List<String> firstTwo(java.util.List<String> rows) {
        java.util.List<String> out = new java.util.ArrayList<String>();
        for (String r : rows) {
            String[] words = r.split(" ");
            out.add(words.length > 1 && words[0].length() == 1 ? words[0] + " " + words[1] : words[0]);
        }
        return out;
    }

    static int selection(ListView list) {
        // the position the list was last told to show: the selected row, or in touch mode the row to bring back
        int selected = list.getSelectedItemPosition();
        return selected >= 0 ? selected : (Integer) ReflectionHelpers.getField(list, "mResurrectToPosition");
    }

    /** A finger down and up on the index'th of size letters of the side bar. */
    static void touch(SideBar bar, int index, int size) {
        float y = bar.getPaddingTop() + (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) * (index + 0.5f) / size;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
    }
}
