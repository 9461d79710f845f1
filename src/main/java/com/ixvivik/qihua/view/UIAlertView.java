/*
 * Builds and shows a non-cancelable AlertDialog from a custom layout with an optional title, a
 * scrollable message and up to two buttons, then reports which button was tapped through
 * AlertCallBack. show returns this, so settings such as setCanceledOnTouchOutside can be chained
 * after it. That method needs show to have run first, because alertDialog stays null until then.
 */
package com.ixvivik.qihua.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixvivik.qihua.R;

public class UIAlertView {
    private AlertDialog alertDialog;
    /**
     * The click listeners read this field when a button is tapped, so calling show again on the
     * same instance also changes the callback for an earlier dialog.
     */
    private AlertCallBack alertCallBack;

    public UIAlertView() {
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    public UIAlertView show(String title, String content, String cancel, String ok, AlertCallBack alertCallBack, final Context context) {
        this.alertCallBack = alertCallBack;

        alertDialog = new AlertDialog.Builder(context).create();
        // Not cancelable, so the back key does not close it; only a button tap dismisses it.
        alertDialog.setCancelable(false);
        // The dialog is shown before setContentView is called on its window, so the custom layout
        // replaces the default content; the views are looked up only after that.
        alertDialog.show();

        Window window = alertDialog.getWindow();

        window.setContentView(R.layout.qihua_alertdialog_lauyout);

        TextView alertDialog_ok = (TextView) window.findViewById(R.id.alertDialog_ok);
        TextView alertDialog_title = (TextView) window.findViewById(R.id.alertDialog_title);
        TextView alertDialog_content = (TextView) window.findViewById(R.id.alertDialog_content);
        TextView alertDialog_cancel = (TextView) window.findViewById(R.id.alertDialog_cancel);
        View alert_line = (View) window.findViewById(R.id.alert_line);

        //限制最大高度
        int screenHeight = getScreenHeight(context);
        // The message is capped at 60% of the screen height and scrolls beyond that, e.g. a 1920
        // px screen gives 1152 px.
        int maxHeight = (int) (screenHeight * 0.6);
        alertDialog_content.setMaxHeight(maxHeight);
        alertDialog_content.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Each null or empty string hides its view instead of showing blank text.
        if (title != null && title.length() != 0) {
            alertDialog_title.setText(title);
        } else {
            alertDialog_title.setVisibility(View.GONE);
        }

        if (content != null && content.length() != 0) {
            alertDialog_content.setText(content);
        } else {
            alertDialog_content.setVisibility(View.GONE);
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

        // The divider between the buttons shows only when both labels are present.
        if (cancel == null || cancel.length() == 0 || ok == null || ok.length() == 0) {
            alert_line.setVisibility(View.GONE);
        }

        alertDialog_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs; cancel reports false and ok
                // reports true.
                alertDialog.dismiss();
                if (UIAlertView.this.alertCallBack != null) {
                    UIAlertView.this.alertCallBack.onCallBack(false);
                }

            }
        });

        alertDialog_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                alertDialog.dismiss();
                if (UIAlertView.this.alertCallBack != null) {
                    UIAlertView.this.alertCallBack.onCallBack(true);
                }

            }
        });

        return this;

    }


    /**
     * 获得屏幕高度
     *
     * @param context
     * @return
     */
    private int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Without metrics this returns 0, which sets the message's max height to 0.
        if (dm == null) {
            return 0;
        }
        return dm.heightPixels;
    }

    public interface AlertCallBack {
        void onCallBack(boolean b);
    }
}
