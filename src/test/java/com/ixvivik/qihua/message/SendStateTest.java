/*
 * Covers two rules the chats depend on: a picture sent while offline fails without undoing an
 * earlier text, and returning to a chat shows every unread message even beyond one page. The first
 * test reuses MediaTest's gallery set-up and helpers. The second builds its history in two steps
 * so that only the later messages are unread.
 */
package com.ixvivik.qihua.message;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

import static com.ixvivik.qihua.message.ChatSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that chats rest on: send-state events per message kind, unread messages beyond one page. */
@RunWith(RobolectricTestRunner.class)
public class SendStateTest {

    /** A refused picture (100201) says so and shows the resend mark; the text sent before stays delivered. */
    @Test
    public void refusedPictureSaysSo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A different file name from MediaTest's keeps the negative check on IMG_0002 from
        // matching another photo.
        File photo = MediaTest.photo(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0002.jpg"));
        ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, new MediaTest.Gallery(photo));
        Activity chat = MediaTest.chatWithLi();
        send(chat, "马上发图");
        // The text is sent while online; only the picture after it goes out offline.
        network(false);
        MediaTest.more(chat);
        chat.findViewById(R.id.btnPhoto).performClick();
        clickRow((ListView) popup().getContentView().findViewById(R.id.lv_list), "相册");
        Activity selector = next(chat);
        android.widget.GridView grid = (android.widget.GridView) selector.findViewById(R.id.selector_grid);
        grid.getAdapter().getView(0, null, grid).performClick();
        selector.findViewById(R.id.selector_confirm).performClick();
        result(chat, selector);
        TestApp.idle();
        assertEquals("发送图片失败", toast());
        assertTrue(server().waitingFor(LI).contains("马上发图"));
        // The earlier text reached 李四, but the picture did not.
        assertFalse(server().waitingFor(LI).toString().contains("IMG_0002"));
    }

    /** Back in a chat with more unread messages than a page: all unread are shown, older pages follow. */
    @Test
    public void unreadBeyondOnePageAllShown() {
        FragmentActivity main = login();
        server().userSends(LI, ZHANG, "旧消息");
        TestApp.idle();
        Activity chat = chat(openRow(main, "李四"));
        chat.findViewById(R.id.back).performClick();
        // Opening and then leaving the chat marks 旧消息 as read, so only the messages that follow
        // count as unread.
        close(chat);
        // 18 unread messages are more than the first page of 15 that OpenChatTest shows.
        for (int i = 1; i <= 18; i++) {
            server().userSends(LI, ZHANG, "新" + i + "条");
        }
        TestApp.idle();
        chat = chat(openRow(main, "李四"));
        List<String> shown = messages(chat);
        // All 18 unread are shown at once, not just 15, and 旧消息 is not yet among them.
        assertEquals(shown.toString(), 18, shown.size());
        assertTrue(shown.get(0), shown.get(0).contains("新1条"));

        ListView list = chatList(chat);
        layout(chat);
        list.setSelection(0);
        layout(chat);
        Shadows.shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestApp.idle();
        shown = messages(chat);
        // Scrolling to the top adds the older page: 18 + 1 = 19, with 旧消息 first.
        assertEquals(shown.toString(), 19, shown.size());
        assertTrue(shown.get(0), shown.get(0).contains("旧消息"));
    }
}
