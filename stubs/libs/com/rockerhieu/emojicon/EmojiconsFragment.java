/* Stand-in for the emojicon library's EmojiconsFragment (an emoji UI library not served by any registry): only the
   members this app calls. A fragment holding the emoji grid and a backspace key (which calls the Activity's
   OnEmojiconBackspaceClickedListener); input/backspace edit an EditText at its cursor. */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * Builds one emoji grid in a child fragment above a plain backspace button, where the library's
 * fragment shows the emoji in pages of categories with tabs; the grid container keeps a fixed id
 * so the grid fragment is added only once.
 */
public class EmojiconsFragment extends Fragment {

    /** 删除键被点击。 */
    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    /** 放表情网格的容器 id（固定值，界面重建后子 Fragment 还能找到它）。 */
    private static final int GRID_CONTAINER_ID = 0x00EE0101;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout gridContainer = new FrameLayout(context);
        gridContainer.setId(GRID_CONTAINER_ID);
        root.addView(gridContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        Button backspace = new Button(context);
        backspace.setText("\u232B");
        backspace.setContentDescription("backspace");
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof OnEmojiconBackspaceClickedListener) {
                    ((OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(v);
                }
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END;
        root.addView(backspace, lp);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(GRID_CONTAINER_ID) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(GRID_CONTAINER_ID, new EmojiconGridFragment())
                    .commit();
        }
    }

    /** 把表情插到光标处（有选中的文字就替换它）。 */
    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            text.append(emojicon.getEmoji());
            return;
        }
        text.replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0,
                emojicon.getEmoji().length());
    }

    /** 删除光标前的一个字符（表情按一个字符算）；有选中的文字就删掉选中部分。 */
    public static void backspace(EditText editText) {
        if (editText == null) {
            return;
        }
        // Edits the Editable directly, removing one code point plus a trailing U+FE0F, where the
        // library's backspace sends a KEYCODE_DEL key event to the EditText instead.
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            start = end = text.length();
        }
        int from = Math.min(start, end);
        int to = Math.max(start, end);
        if (from != to) {
            text.delete(from, to);
            return;
        }
        if (from == 0) {
            return;
        }
        int before = Character.offsetByCodePoints(text, from, -1);
        // 连在后面的变体选择符（如 U+FE0F）一起删
        if (before > 0 && text.charAt(before) == '\uFE0F') {
            before = Character.offsetByCodePoints(text, before, -1);
        }
        text.delete(before, from);
    }
}
