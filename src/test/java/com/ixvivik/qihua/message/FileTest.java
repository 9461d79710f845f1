/*
 * Robolectric tests for sending files from a chat and for opening a received one. Outgoing files
 * are written to the shadow external storage and chosen through the file chooser, either from a
 * type list or by browsing folders. The chooser's result is handed back to the chat, and the
 * server stub's queue for the recipient is then checked. Upload tests idle only partly to see the
 * in-progress state before running everything. The download test fakes a received text file, taps
 * it, and checks both the opening intent and the bytes saved on disk.
 */
package com.ixvivik.qihua.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.components.filechoose.FileChooserManageActivity;
import com.ixvivik.qihua.components.filechoose.FileDocomentFragment;
import com.ipaulpro.afilechooser.FileChooserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static com.ixvivik.qihua.message.ChatSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Send a file picked by type or from the folder browser; upload progress; download on tap and open. */
@RunWith(RobolectricTestRunner.class)
public class FileTest {

    @Test
    public void pdfFromTypeListWithUploadProgress() throws IOException {
        // Storage must read as mounted before the file is written and before the chooser lists
        // anything.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File pdf = MediaTest.write(new File(Environment.getExternalStorageDirectory(), "Download/季度报告.pdf"), new byte[30000]);
        // the phone's shared storage, as a mounted volume
        StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        // Registers the external storage root as the primary mounted volume, so the PDF page can
        // reach files under it.
        Shadows.shadowOf(storage).addStorageVolume(new StorageVolume.Builder("emulated", Environment.getExternalStorageDirectory(),
                "内部存储", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setPrimary(true).build());
        Activity chat = MediaTest.chatWithLi();
        Activity chooser = openChooser(chat);
        chooser.findViewById(R.id.view_pdf).performClick();
        Activity list = next(chooser);
        TestApp.idle();
        ListView files = (ListView) documents((FragmentActivity) list).getView().findViewById(R.id.lv_listview);
        clickRow(files, "季度报告.pdf");
        result(chooser, list);
        // The chooser's result code and intent are delivered to the chat by hand, as if the
        // chooser had returned to it.
        Shadows.shadowOf(chat).receiveResult(chooser.getIntent(), Shadows.shadowOf(chooser).getResultCode(),
                Shadows.shadowOf(chooser).getResultIntent());

        // under way: the bar and "上传中" (100206)
        idleFor(150);
        // Only part of the queued work has run, so the row is still mid-upload: the progress bar
        // shows and the status reads 上传中.
        View row = row(chat, "季度报告.pdf");
        assertTrue(row.findViewById(R.id.Right_progress).isShown());
        assertEquals("上传中", ((TextView) row.findViewById(R.id.sendMessageItem_right_fileStatus_Tv)).getText().toString());
        // Running all remaining work finishes the upload: the bar is hidden and the recipient's
        // queue on the server names the file.
        TestApp.idle();
        assertFalse(row(chat, "季度报告.pdf").findViewById(R.id.Right_progress).isShown());
        assertTrue(server().waitingFor(LI).toString(), server().waitingFor(LI).toString().contains("季度报告.pdf"));
        assertTrue(pdf.isFile());
    }

    @Test
    public void uploadCancelledFromMenuShowsFailed() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaTest.write(new File(Environment.getExternalStorageDirectory(), "Download/预算.xlsx"), new byte[8000]);
        Activity chat = MediaTest.chatWithLi();
        Activity chooser = openChooser(chat);
        chooser.findViewById(R.id.view_sdcard).performClick();
        Activity browser = next(chooser);
        ListView list = find(browser.getWindow().getDecorView());
        clickRow(list, "Download");
        clickRow(list, "预算.xlsx");
        result(chooser, browser);
        Shadows.shadowOf(chat).receiveResult(chooser.getIntent(), Shadows.shadowOf(chooser).getResultCode(),
                Shadows.shadowOf(chooser).getResultIntent());
        // Idling only partly keeps the upload under way, so the long-press menu still offers
        // cancel.
        idleFor(150);
        View menu = longPress(chat, "预算.xlsx");
        assertTrue(menu.findViewById(R.id.pnlcancelLayout).isShown());
        menu.findViewById(R.id.btnCancel).performClick();
        TestApp.idle();
        // After cancelling, the row shows the send-error icon and the file never reaches the
        // recipient's queue.
        assertTrue(row(chat, "预算.xlsx").findViewById(R.id.send_message_right_sendError_icon).isShown());
        assertFalse(server().waitingFor(LI).toString().contains("预算.xlsx"));
    }

    @Test
    public void fileFromFolderBrowser() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaTest.write(new File(Environment.getExternalStorageDirectory(), "Download/合同.docx"), new byte[5000]);
        Activity chat = MediaTest.chatWithLi();
        Activity chooser = openChooser(chat);
        // 手机存储 browses the user's storage, with or without the volume scan
        chooser.findViewById(R.id.view_self).performClick();
        // Clicking the phone-storage entry must start an activity whose path extra is the external
        // storage root. Reading that intent with getNextStartedActivity takes it off the queue
        // before the sdcard entry is clicked.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
                Shadows.shadowOf(chooser).getNextStartedActivity().getStringExtra("path"));
        chooser.findViewById(R.id.view_sdcard).performClick();
        Activity browser = next(chooser);
        assertTrue(String.valueOf(browser), browser instanceof FileChooserActivity);
        ListView list = find(browser.getWindow().getDecorView());
        clickRow(list, "Download");
        clickRow(list, "合同.docx");
        result(chooser, browser);
        // Unlike the other two upload tests, the chooser's result reaches the chat through
        // result(chat, chooser) rather than receiveResult.
        result(chat, chooser);
        TestApp.idle();
        assertTrue(server().waitingFor(LI).toString(), server().waitingFor(LI).toString().contains("合同.docx"));
    }

    @Test
    public void receivedFileDownloadsOnTapAndOpens() throws IOException {
        network(true);
        FragmentActivity main = login();
        byte[] bytes = "会议纪要：下周一上线".getBytes("UTF-8");
        server().userSendsFile(LI, ZHANG, 5, "会议纪要.txt", bytes, 0);
        TestApp.idle();
        Activity chat = chat(openRow(main, "李四"));
        tap(chat, "会议纪要.txt");
        TestApp.idle();
        Intent open = null;
        Intent i;
        // Drains every activity started on the application and keeps the last ACTION_VIEW intent,
        // ignoring any others.
        while ((i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                open = i;
            }
        }
        assertNotNull("the downloaded file is opened", open);
        // The download is expected under FileUtils' base path in the downloder folder, with the
        // original file name and exactly the UTF-8 bytes sent.
        File downloaded = new File(new com.ixvivik.qihua.utils.FileUtils().Path() + "/qihua/downloder/会议纪要.txt");
        assertArrayEquals(bytes, Files.readAllBytes(downloaded.toPath()));
    }

    /**
     * Opens the chat's more panel and clicks the file-folder button, requiring the next activity
     * to be the chooser manager. It idles so the chooser's pages are ready before the caller
     * clicks one.
     */
    static Activity openChooser(Activity chat) {
        MediaTest.more(chat);
        chat.findViewById(R.id.BtnOpenFilefoler).performClick();
        Activity chooser = next(chat);
        assertTrue(String.valueOf(chooser), chooser instanceof FileChooserManageActivity);
        TestApp.idle();
        return chooser;
    }

    /**
     * Returns the first FileDocomentFragment that is both marked user-visible and has a view,
     * which is the page currently shown. Hidden pages of the same type are skipped, and an
     * AssertionError is thrown when none qualifies.
     */
    static Fragment documents(FragmentActivity list) {
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f instanceof FileDocomentFragment && f.getUserVisibleHint() && f.getView() != null) {
                return f;
            }
        }
        throw new AssertionError("no document page");
    }

    /**
     * The same pre-order depth-first search as EmojiTest.find, fixed to ListView: root itself
     * counts, the first ListView in child order wins, and null means there is none. It is used on
     * the browser's decor view because the list is found without an id.
     */
    static ListView find(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                ListView l = find(((android.view.ViewGroup) root).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }
}
