/*
 * A Robolectric test of the chat's emoji panel. With two characters typed and the cursor at their
 * end, it opens the panel and taps the grid's first emoji, expecting the text to grow past the
 * original prefix. It then clicks the panel's first Button and expects the original text back. A
 * generic depth-first view search finds the grid and the button without their ids.
 */
package com.ixvivik.qihua.message;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static com.ixvivik.qihua.message.ChatSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The emoji panel inserts and deletes emoji in the text field. */
@RunWith(RobolectricTestRunner.class)
public class EmojiTest {

    @Test
    public void insertAndDelete() {
        FragmentActivity main = login();
        Activity chat = chat(plus(main, "文件助手"));
        EditText edit = (EditText) chat.findViewById(R.id.MsgEdit);
        edit.setText("好的");
        // Cursor at offset 2, the end of the two-character text, so the emoji goes after it rather
        // than before.
        edit.setSelection(2);
        chat.findViewById(R.id.biaoqing).performClick();
        TestApp.idle();
        View panel = chat.findViewById(R.id.emojiconsLayout);
        assertTrue(panel.isShown());
        GridView grid = find(panel, GridView.class);
        String first = String.valueOf(grid.getAdapter().getItem(0));
        Shadows.shadowOf(grid).performItemClick(0);
        assertTrue(edit.getText().toString(), edit.getText().toString().startsWith("好的") && edit.getText().length() > 2);
        find(panel, Button.class).performClick();
        assertEquals("好的", edit.getText().toString());
    }

    /**
     * Searches pre-order and depth first, starting with root itself, and returns the first view of
     * the given type, or null when there is none. On the panel this yields the first GridView and
     * the first Button in child order.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
