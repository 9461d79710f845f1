package com.ixvivik.qihua.soft.customApply.components.check;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixvivik.qihua.view.ListPopup;

import java.util.List;

/**
 * Bottom list for picking one option, built on the project's ListPopup. The listener gets
 * (true, label, index) for a picked row and (false, null, -1) when the list is cancelled.
 */
public class SingleCheckPopup {
    private Activity activity;

    public SingleCheckPopup(Activity activity) {
        this.activity = activity;
    }

    public void show(View anchor, final List<String> data, final PopupClickListener listener) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // The keyboard would cover the bottom list.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
        }
        new ListPopup(activity).show(anchor, data, new ListPopup.ClickItemListener() {
            @Override
            public void onClick(int index) {
                if (listener != null && index >= 0 && index < data.size()) {
                    listener.onClick(true, data.get(index), index);
                }
            }
        }, new ListPopup.ClickCancelListener() {
            @Override
            public void isCancel() {
                if (listener != null) {
                    listener.onClick(false, null, -1);
                }
            }
        });
    }

    public interface PopupClickListener {
        void onClick(boolean isSingleTextSelect, String str, int position);
    }
}
