/*
 * Wraps a RecordView in a focusable, screen-filling PopupWindow placed on the anchor's root view.
 * show first closes any popup this object already holds, then hides the keyboard, detaches the
 * view from an old parent and hooks the view's hide callback to dismiss. popupWindow is cleared
 * both by dismiss and by the window's own dismiss listener, so isShowing also reflects closes the
 * system performs.
 */
package com.ixvivik.qihua.soft.customApply.components.attachment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.ixvivik.qihua.view.RecordView;

/**
 * Shows a RecordView in a full-screen popup. The popup closes when the record view hides itself
 * (confirm, cancel or a touch outside its panel).
 */
public class RecordViewPopup {
    private Activity activity;
    private PopupWindow popupWindow;

    public RecordViewPopup(Activity activity) {
        this.activity = activity;
    }

    public void show(View anchor, RecordView recordView) {
        // A finishing activity cannot host a new window, so the call is ignored then.
        if (activity == null || activity.isFinishing() || recordView == null) {
            return;
        }
        dismiss();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
        }
        // A record view kept by its manager may still sit in the previous popup's window.
        if (recordView.getParent() instanceof ViewGroup) {
            ((ViewGroup) recordView.getParent()).removeView(recordView);
        }
        recordView.setOnHideRecordViewListener(new RecordView.OnHideRecordViewListener() {
            @Override
            public void onHide() {
                dismiss();
            }
        });
        popupWindow = new PopupWindow(recordView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x66000000));
        // Being focusable lets the popup take key events such as back, which closes it and fires
        // the dismiss listener.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
            }
        });
        popupWindow.showAtLocation(anchor.getRootView(), Gravity.CENTER, 0, 0);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Cleared even when the window was not showing, so no stale reference is kept.
        popupWindow = null;
    }
}
