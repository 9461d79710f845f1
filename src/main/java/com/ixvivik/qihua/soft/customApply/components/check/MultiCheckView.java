/*
 * Multi-select field that reuses SingleCheckView's options and text field but replaces the list
 * popup with a check-box dialog. The dialog starts with its boxes set from the current value and
 * records taps in a local array. It writes the joined result to contentEdit only on 确定, while 取消
 * discards the changes. With no options it falls back to the parent, which shows its no-options
 * toast.
 */
package com.ixvivik.qihua.soft.customApply.components.check;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 多选 (type 4): a dialog with one check box per CheckText option. The value is the checked labels
 * in option order, joined with commas, e.g. "A,C".
 */
public class MultiCheckView extends SingleCheckView {
    public static final String SEPARATOR = ",";

    public MultiCheckView(Activity activity) {
        super(activity);
    }

    public MultiCheckView(Activity activity, String attrs) {
        super(activity, attrs);
    }

    public MultiCheckView(Activity activity, String attrs, String value) {
        super(activity, attrs, value);
    }

    @Override
    protected void showChoices(View anchor) {
        if (options == null || options.isEmpty()) {
            super.showChoices(anchor);
            return;
        }
        final String[] items = options.toArray(new String[0]);
        // E.g. options A, B, C with the value "A,C" start as true, false, true; unchecking A,
        // checking B and confirming writes "B,C".
        final boolean[] checked = new boolean[items.length];
        List<String> current = getCheckedLabels();
        for (int i = 0; i < items.length; i++) {
            checked[i] = current.contains(items[i]);
        }
        new AlertDialog.Builder(context)
                .setTitle(TextUtils.isEmpty(name) ? "请选择" : name)
                .setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < items.length; i++) {
                            // The order follows the options list, not the order the boxes were
                            // ticked, and an empty selection writes an empty string.
                            if (checked[i]) {
                                if (sb.length() > 0) {
                                    sb.append(SEPARATOR);
                                }
                                sb.append(items[i]);
                            }
                        }
                        contentEdit.setText(sb.toString());
                    }
                })
                .show();
    }

    private List<String> getCheckedLabels() {
        // The value is split on the separator, so contains matches each label whole; an empty
        // value means nothing is checked.
        String text = getValue();
        if (TextUtils.isEmpty(text)) {
            return new ArrayList<>();
        }
        return Arrays.asList(text.split(SEPARATOR));
    }
}
