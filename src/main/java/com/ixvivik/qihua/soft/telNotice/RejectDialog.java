/*
 * Shows a modal prompt with a multi-line box for the reason for declining, and reports the outcome
 * through a callback. Cancel reports false with an empty string; confirm reports true with the
 * trimmed text. The dialog is kept in a field so dismiss can close it later.
 */
package com.ixvivik.qihua.soft.telNotice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 选择"不参加"时填写原因的对话框
 */
public class RejectDialog {

    public interface TelNoticeRejectCallback {
        void onRejectCallBack(boolean isOk, String content);
    }

    /**
     * Holds the most recently shown dialog; each show call replaces it.
     */
    private AlertDialog dialog;

    public void show(final Activity activity, final TelNoticeRejectCallback callback) {
        final EditText input = new EditText(activity);
        input.setHint("请输入不参加的原因");
        input.setMinLines(3);
        // Caps the reason at 200 characters as it is typed.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        dialog = new AlertDialog.Builder(activity)
                .setTitle("不参加")
                .setView(input)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callback != null) {
                            callback.onRejectCallBack(false, "");
                        }
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String content = input.getText().toString().trim();
                        // Blank or whitespace-only input raises a toast and skips the callback.
                        if (content.isEmpty()) {
                            Toast.makeText(activity, "请输入不参加的原因", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (callback != null) {
                            callback.onRejectCallBack(true, content);
                        }
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Does nothing if show was never called or the dialog is already closed.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
