/*
 * Shows one modal loading dialog at a time, with an inflated layout holding an animated image and
 * an optional message, and tears it down again. A shared, lazily created instance keeps the
 * current dialog and its animation in fields. Each showLoading first calls dismissDialog to close
 * whatever the previous call left open, and dismissDialog clears both fields.
 */
package com.ixvivik.qihua.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;

public class LoadingAlertDialog {

    private AnimationDrawable loading = null;
    private static LoadingAlertDialog instance;
    private Dialog loadingDialog = null;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static LoadingAlertDialog getInstance() {
        if (instance == null) {
            instance = new LoadingAlertDialog();
        }
        return instance;
    }

    public void showLoading(Context context, String message, boolean cancel) {
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // With cancel true, the dialog is made non-cancelable and onKeyListener consumes the first
        // back-key press. With false, the builder's default cancel behaviour applies.
        if (cancel) {
            builder.setOnKeyListener(onKeyListener);
            builder.setCancelable(false);
        }
        View root = LayoutInflater.from(context).inflate(R.layout.loading_dialog_view, null);
        loadingDialog = builder.create();
        loadingDialog.show();
        ImageView img = (ImageView) root.findViewById(R.id.loading_mark_iv);
        TextView txt = (TextView) root.findViewById(R.id.textView1);
        // A null or empty message hides the text view rather than leaving blank space, and setText
        // still runs afterwards.
        if (TextUtils.isEmpty(message)) {
            txt.setVisibility(View.GONE);
        }
        txt.setText(message);
        // The layout's image must carry an AnimationDrawable, otherwise this cast throws
        // ClassCastException.
        loading = (AnimationDrawable) img.getDrawable();
        loadingDialog.setContentView(root);
        Window window = loadingDialog.getWindow();
        loadingDialog.setCanceledOnTouchOutside(false);
        window.setGravity(Gravity.CENTER);
        // The window wraps its content and is centred on screen.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        window.setAttributes(lp);
        loading.start();
        loadingDialog.show();

    }

    public void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // The animation field is cleared only when it was still running; otherwise it stays set
        // until the next showLoading replaces it.
        if (loading != null && loading.isRunning()) {
            loading.stop();
            loading = null;
        }
    }

    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returns true, meaning consumed, only for the initial back-key event; repeats and all
            // other keys fall through.
            return ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0));
        }
    };
}
