/*
 * Robolectric tests for the pickers on the meeting-notice form. meetingForm reaches that form by
 * logging in, creating a two-member group, opening it and tapping 会议通知. Each test opens a picker,
 * drives it, then hands its result back to the form with receiveResult, because Robolectric does
 * not pass results between activities by itself. The TemporaryFolder card holds the pictures and
 * files the pickers read.
 */
package com.ixvivik.qihua.contacts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.components.choose.ChooseSingleUserActivity;
import com.ixvivik.qihua.components.photo.ImageChooserActivity;
import com.ixvivik.qihua.components.photobrowser.SendViewPagerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The pickers of a send form (the meeting notice a common group starts): one user, pictures, attachments. */
@RunWith(RobolectricTestRunner.class)
public class FormPickersTest {

    /**
     * JUnit creates a new folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder card = new TemporaryFolder();

    /** 会议组织者: ChooseSingleUserActivity, found by search; the form reads the extra "user". */
    @Test
    public void pickOneUser() {
        Activity form = meetingForm();
        form.findViewById(R.id.meeting_organizer_parent).performClick();
        // The request is only peeked, so ContactsSteps.next can still take and open the started
        // activity; receiveResult needs this same intent to match the form's pending request.
        Intent request = Shadows.shadowOf(form).peekNextStartedActivityForResult().intent;
        Activity single = ContactsSteps.next(form);
        assertTrue(single instanceof ChooseSingleUserActivity);
        ((EditText) single.findViewById(R.id.searchEdit)).setText("wang");
        TestApp.idle();
        ListView results = single.findViewById(R.id.searchlistview);
        ContactsSteps.clickRow(results, "王芳");
        assertTrue(single.isFinishing());
        Intent answer = Shadows.shadowOf(single).getResultIntent();
        // The form receives the picker's own code and intent, so it reads the extra "user" exactly
        // as the picker set it.
        Shadows.shadowOf(form).receiveResult(request, Shadows.shadowOf(single).getResultCode(), answer);
        assertEquals("王芳", ((TextView) form.findViewById(R.id.meeting_organizer)).getText().toString());
    }

    /** 图片 → 相册: ImageChooserActivity lists the card's pictures; two chosen come back; one is browsed and removed. */
    @Test
    public void pickAndBrowsePictures() throws Exception {
        // Two picture files are written and the media provider that lists them is registered; the
        // returned paths are later compared with what the chooser sends back.
        List<String> pictures = Gallery.install(new File(card.getRoot(), "DCIM/Camera"), "a.jpg", "b.jpg");
        Activity form = meetingForm();
        form.findViewById(R.id.photoPop).performClick();
        CardTest.choose("相册");
        Intent request = Shadows.shadowOf(form).peekNextStartedActivityForResult().intent;
        Activity chooser = ContactsSteps.next(form);
        assertTrue(chooser instanceof ImageChooserActivity);
        GridView grid = chooser.findViewById(R.id.child_grid);
        assertEquals(2, grid.getAdapter().getCount()); // bool 99: no camera cell
        for (int i = 0; i < 2; i++) {
            // Each cell is built with a null convertView and its checkbox clicked, ticking both
            // pictures.
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.child_checkbox).performClick();
        }
        assertEquals("已选择2张", ((TextView) chooser.findViewById(R.id.tv_select_num)).getText().toString());
        chooser.findViewById(R.id.txtPlus).performClick();
        Intent chosen = Shadows.shadowOf(chooser).getResultIntent();
        // The chosen paths come back in the order that install wrote them.
        assertEquals(pictures, chosen.getStringArrayListExtra("data"));
        Shadows.shadowOf(form).receiveResult(request, Activity.RESULT_OK, chosen);

        GridView images = form.findViewById(R.id.gridview_loadsendImg);
        // Two pictures plus the add cell give three items.
        assertEquals(3, images.getAdapter().getCount()); // two pictures and "+"
        images.measure(0, 0);
        // The grid is measured and laid out at a fixed size so that it has a child view at
        // position 0 for performItemClick.
        images.layout(0, 0, 480, 400);
        Shadows.shadowOf(images).performItemClick(0);
        Intent browse = Shadows.shadowOf(form).peekNextStartedActivityForResult().intent;
        Activity viewer = ContactsSteps.next(form);
        assertTrue(viewer instanceof SendViewPagerActivity);
        // 1/2 shows the first of the two pictures.
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.send_view_index)).getText().toString());
        viewer.findViewById(R.id.send_view_delete).performClick();
        TestApp.idle();
        // The viewer's result tells the form which picture was removed.
        Shadows.shadowOf(form).receiveResult(browse, Shadows.shadowOf(viewer).getResultCode(),
                Shadows.shadowOf(viewer).getResultIntent());
        assertEquals(2, images.getAdapter().getCount()); // b.jpg and "+"
        // After the first picture is removed, the second one moves to position 0.
        assertEquals(pictures.get(1), images.getAdapter().getItem(0));
    }

    /** 附件: files chosen in the file chooser list with name and size (at most 3); × removes one. */
    @Test
    public void attachmentList() throws Exception {
        Activity form = meetingForm();
        List<String> files = new ArrayList<String>();
        // Four files are made for a form that accepts three, so the last one should be refused.
        for (String name : new String[]{"议程.doc", "预算.xls", "纪要.txt", "多余.pdf"}) {
            File f = card.newFile(name);
            FileOutputStream out = new FileOutputStream(f);
            // 2048 zero bytes make each file show as 2KB in its row.
            out.write(new byte[2048]);
            out.close();
            files.add(f.getAbsolutePath());
        }
        for (String path : files) {
            form.findViewById(R.id.attachment).performClick();
            ShadowActivity.IntentForResult started = Shadows.shadowOf(form).getNextStartedActivityForResult();
            // When the form starts no file chooser, nothing is fed back for that file.
            if (started == null) {
                continue; // the form did not open the file chooser
            }
            // the file chooser (another area's screen) answers as a person's pick does: RESULT_OK and the file's Uri
            Shadows.shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(new File(path))));
        }
        // The fourth file is refused with this toast, and the list keeps the first three.
        assertEquals("附件不能大于3个", ContactsSteps.toast());
        ListView list = form.findViewById(R.id.lv_attachment_file);
        assertEquals(Arrays.asList("议程.doc 2KB", "预算.xls 2KB", "纪要.txt 2KB"), ContactsSteps.rows(list));
        // Index 1 is 预算.xls; its close button removes it from the list.
        list.getAdapter().getView(1, null, list).findViewById(R.id.attachment_close).performClick();
        assertEquals(Arrays.asList("议程.doc 2KB", "纪要.txt 2KB"), ContactsSteps.rows(list));
    }

    /** Main screen → 通讯录 → 组 → a new common group → 会议通知: the meeting-notice form. */
    private static Activity meetingForm() {
        FragmentActivity main = ContactsSteps.login("13800000001");
        PersonChatGroupFragment groups = CommonGroupTest.createGroup(main, "项目组", "李四", "王芳");
        ListView list = CommonGroupTest.list(groups);
        list.getAdapter().getView(0, null, list).performClick();
        Activity info = ContactsSteps.next(main);
        info.findViewById(R.id.com_group_conf_notice).performClick();
        return ContactsSteps.next(info);
    }
}
