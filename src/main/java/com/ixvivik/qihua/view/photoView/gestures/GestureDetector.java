/*
 * Contract for turning raw MotionEvents into drag, fling and scale callbacks on an
 * OnGestureListener.
 */
package com.ixvivik.qihua.view.photoView.gestures;

import android.view.MotionEvent;

/**
 * 识别用户手势
 */
public interface GestureDetector {

    void setOnGestureListener(OnGestureListener onGestureListener);

    boolean isScaling();

    boolean onTouchEvent(MotionEvent ev);
}
