/*
 * Reports soft keyboard changes from its own resize events. The first size becomes the baseline
 * and reports INIT, and width changes reset the baseline. A height more than a fifth of the screen
 * below the tallest height seen reports SHOW once, and recovery reports HIDE once.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘弹出/收起的布局（窗口需为 adjustResize）。
 * 高度明显变小视为键盘弹出（KEYBOARD_STATE_SHOW），恢复则为收起（KEYBOARD_STATE_HIDE）。
 */
public class KeyboardLayout extends RelativeLayout {

    public static final byte KEYBOARD_STATE_SHOW = -3;
    public static final byte KEYBOARD_STATE_HIDE = -2;
    public static final byte KEYBOARD_STATE_INIT = -1;

    public interface onKybdsChangeListener {
        void onKeyBoardStateChange(int state);
    }

    private onKybdsChangeListener listener;
    private boolean hasInit = false;
    /**
     * hasKeyboard keeps SHOW and HIDE from repeating on every resize; maxHeight is the tallest
     * height seen since the last baseline.
     */
    private boolean hasKeyboard = false;
    private int maxHeight = 0;

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnkbdStateListener(onKybdsChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!hasInit) {
            hasInit = true;
            // A listener set after the first size change never receives INIT.
            maxHeight = h;
            if (listener != null) {
                listener.onKeyBoardStateChange(KEYBOARD_STATE_INIT);
            }
            return;
        }
        if (w != oldw) {
            // 屏幕旋转等宽度变化，重新记录基准高度
            maxHeight = h;
            hasKeyboard = false;
            return;
        }
        maxHeight = Math.max(maxHeight, h);
        // 高度少了屏幕的 1/5 以上认为是键盘弹出
        int threshold = getResources().getDisplayMetrics().heightPixels / 5;
        if (maxHeight - h > threshold) {
            if (!hasKeyboard) {
                hasKeyboard = true;
                if (listener != null) {
                    listener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
                }
            }
        } else if (hasKeyboard) {
            hasKeyboard = false;
            if (listener != null) {
                listener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
            }
        }
    }
}
