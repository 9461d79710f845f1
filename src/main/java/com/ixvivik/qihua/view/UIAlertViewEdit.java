/*
 * Shows a non-cancelable AlertDialog holding a text field with an optional title, prefilled text,
 * a hint and two buttons, and reports ok or cancel through AlertCallBackEdit. The field is exposed
 * as the public alertDialog_content, so the caller reads the entered text from it inside the
 * callback. After an ok callback returns, the field is emptied.
 */
package com.ixvivik.qihua.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;

public class UIAlertViewEdit {
    private AlertCallBackEdit alertCallBack;
    InputMethodManager im;
    /**
     * Overwritten on each show, and the button listeners read this field, so a second show on the
     * same instance points an earlier dialog's listeners at the new field.
     */
    public EditText alertDialog_content;
    public UIAlertViewEdit() {
    }

    public void show(String title, String content, String cancel, String ok,String sample, AlertCallBackEdit alertCallBack, final Context context) {
        this.alertCallBack = alertCallBack;
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutView = layoutInflater.inflate(R.layout.chatgroup_dialog_item, null, true);
        Window window = alertDialog.getWindow();
        // Wrap-content sizing lets the inflated view decide the dialog size.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // AlertDialog windows can carry FLAG_ALT_FOCUSABLE_IM, which keeps the soft keyboard from
        // serving the EditText; clearing it lets the keyboard open for typing.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(layoutView);
        Button alertDialog_ok = (Button) layoutView.findViewById(R.id.chatgroup_dialog_item_sureBtn);
        TextView alertDialog_title = (TextView) layoutView.findViewById(R.id.title);
        alertDialog_content = (EditText) layoutView.findViewById(R.id.chatgroup_dialog_item_edit);
        // sample becomes the hint shown while the field is empty.
        alertDialog_content.setHint(sample);
        Button alertDialog_cancel = (Button) layoutView.findViewById(R.id.chatgroup_dialog_item_cancleBtn);
        ImageView alert_line = (ImageView) layoutView.findViewById(R.id.alert_line);

        if (title != null && title.length() != 0) {
            alertDialog_title.setText(title);
        } else {
            alertDialog_title.setVisibility(View.GONE);
        }

        if (cancel != null && cancel.length() != 0) {
            alertDialog_cancel.setText(cancel);
        } else {
            alertDialog_cancel.setVisibility(View.GONE);
        }

        if (ok != null && ok.length() != 0) {
            alertDialog_ok.setText(ok);
        } else {
            alertDialog_ok.setVisibility(View.GONE);
        }

        // The divider shows only when both buttons have labels.
        if (cancel == null || cancel.length() == 0 || ok == null || ok.length() == 0) {
            alert_line.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(content)) {
            alertDialog_content.setText(content);
            // Moves the cursor to the end of the prefilled text.
            alertDialog_content.setSelection(content.length());
        }

        alertDialog_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden using the field's window token before dismiss, while that
                // token is still attached.
                imm.hideSoftInputFromWindow(alertDialog_content.getWindowToken(), 0);
                alertDialog.dismiss();
                if (UIAlertViewEdit.this.alertCallBack != null) {
                    UIAlertViewEdit.this.alertCallBack.onCallBackEdit(false);
                }

            }
        });

        alertDialog_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(alertDialog_content.getWindowToken(), 0);
                alertDialog.dismiss();
                if (UIAlertViewEdit.this.alertCallBack != null) {
                    UIAlertViewEdit.this.alertCallBack.onCallBackEdit(true);
                }
                // The text is cleared after the callback, so the caller must read it inside
                // onCallBackEdit(true); a cancel leaves the text in place.
                alertDialog_content.setText("");

            }
        });

    }

    public interface AlertCallBackEdit {
        void onCallBackEdit(boolean b);
    }
}
