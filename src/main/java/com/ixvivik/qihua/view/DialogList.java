/*
 * Builds and shows a single-choice list dialog from the stored title and items. create() picks the
 * string that heads the dialog, builds and shows the AlertDialog, and passes each item tap to the
 * DialogOnitem callback.
 */
package com.ixvivik.qihua.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * 列表选择对话框。
 * firstIsTitle 为 true 时 items[0] 作为标题显示，其余作为可点条目，回调下标从 0 开始对应 items[1]；
 * 否则 title（可为 null）作为标题，items 全部可点。
 */
public class DialogList {
    private Context context;
    private boolean firstIsTitle;
    private String title;
    private String[] items;
    private DialogOnitem onitem;
    private AlertDialog dialog;

    public DialogList(Context context, boolean firstIsTitle, String title, String[] items, DialogOnitem onitem) {
        this.context = context;
        this.firstIsTitle = firstIsTitle;
        this.title = title;
        // A null items array becomes an empty one, so create() can read items.length without a
        // null check.
        this.items = items == null ? new String[0] : items;
        this.onitem = onitem;
    }

    /**
     * 创建并显示对话框
     */
    public AlertDialog create() {
        String dialogTitle = title;
        String[] shown = items;
        // With items {"A","B","C"}, "A" becomes the title and only {"B","C"} are listed; an empty
        // array falls back to title.
        if (firstIsTitle && items.length > 0) {
            dialogTitle = items[0];
            shown = new String[items.length - 1];
            System.arraycopy(items, 1, shown, 0, shown.length);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(dialogTitle)) {
            builder.setTitle(dialogTitle);
        }
        builder.setItems(shown, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // The dialog is already closing when the callback runs, and the callback is
                // skipped when none was given.
                d.dismiss();
                if (onitem != null) {
                    onitem.onItemClickListener(which);
                }
            }
        });
        builder.setCancelable(true);
        // Each create() call builds a fresh dialog and replaces the one kept in this field.
        dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
