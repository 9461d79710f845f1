/*
 * Turns raw touch events into drag, fling and pinch-scale callbacks on one OnGestureListener. Each
 * event goes first to a platform ScaleGestureDetector, which reports pinch factors and focus
 * points. It then goes to a one-pointer tracker that keeps following an active pointer id when
 * fingers lift. A drag begins only once the pointer moves past the system touch slop. On release,
 * a fling is reported when the tracked velocity on either axis reaches the system minimum. The
 * VelocityTracker lives from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, and with no listener
 * set the callbacks are just dropped.
 */
package com.ixvivik.qihua.view.photoView.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.ixvivik.qihua.view.photoView.log.LogManager;

/**
 * GestureDetector 的实现：单指拖动/甩动 + 双指缩放，结果交给 OnGestureListener
 */
public class ScaleDragDetector implements GestureDetector {

    private static final String LOG_TAG = "ScaleDragDetector";
    private static final int INVALID_POINTER_ID = -1;

    private OnGestureListener mListener;
    private final ScaleGestureDetector mScaleDetector;
    private final float mTouchSlop;
    private final float mMinimumVelocity;

    private VelocityTracker mVelocityTracker;
    private boolean mIsDragging;
    private float mLastTouchX;
    private float mLastTouchY;
    private int mActivePointerId = INVALID_POINTER_ID;
    private int mActivePointerIndex = 0;

    public ScaleDragDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mTouchSlop = configuration.getScaledTouchSlop();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // Returning false for a NaN or infinite factor leaves the event unhandled, so
                // ScaleGestureDetector keeps accumulating span change instead of resetting against
                // a bad value.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                if (mListener != null) {
                    mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
        // 双击后拖动的单指缩放会和双击放大冲突，关闭
        mScaleDetector.setQuickScaleEnabled(false);
    }

    @Override
    public void setOnGestureListener(OnGestureListener onGestureListener) {
        this.mListener = onGestureListener;
    }

    @Override
    public boolean isScaling() {
        return mScaleDetector.isInProgress();
    }

    /**
     * Reads the active pointer's x, and falls back to the first pointer when MotionEvent throws
     * because the stored index is out of range for this event.
     */
    private float getActiveX(MotionEvent ev) {
        try {
            return ev.getX(mActivePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    private float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(mActivePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            mScaleDetector.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // 多指事件偶尔越界，忽略本次
            LogManager.getLogger().w(LOG_TAG, "scale detector failed", e);
        }

        // This first pass only updates the active pointer id, so the index computed below and the
        // coordinates read in the second pass already follow any finger change in this event.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mActivePointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // 抬起的是当前手指时换一个手指继续
                int pointerIndex = ev.getActionIndex();
                int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == mActivePointerId) {
                    // With two fingers down and the active one lifting at index 0, index 1 takes
                    // over; its position becomes the new reference, so the next move yields no
                    // jump.
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                    mLastTouchX = ev.getX(newPointerIndex);
                    mLastTouchY = ev.getY(newPointerIndex);
                }
                break;
            }
            default:
                break;
        }
        // After UP or CANCEL the id is invalid and pointer id 0 is looked up instead; a missing id
        // gives -1, which is clamped to index 0.
        mActivePointerIndex = ev.findPointerIndex(mActivePointerId != INVALID_POINTER_ID ? mActivePointerId : 0);
        if (mActivePointerIndex < 0) {
            mActivePointerIndex = 0;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
                mLastTouchX = getActiveX(ev);
                mLastTouchY = getActiveY(ev);
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = getActiveX(ev);
                float y = getActiveY(ev);
                float dx = x - mLastTouchX;
                float dy = y - mLastTouchY;
                // The last touch point only advances while dragging, so before the slop is crossed
                // the distance is measured from the down point. With a slop of 8 px, a move of (6,
                // 6) gives about 8.49 and starts the drag, and that whole (6, 6) delta goes out as
                // the first onDrag.
                if (!mIsDragging) {
                    mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
                }
                if (mIsDragging) {
                    if (mListener != null) {
                        mListener.onDrag(dx, dy);
                    }
                    mLastTouchX = x;
                    mLastTouchY = y;
                    if (mVelocityTracker != null) {
                        // Movements reach the tracker only while dragging, so jitter below the
                        // slop does not feed the fling velocity.
                        mVelocityTracker.addMovement(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsDragging && mVelocityTracker != null) {
                    mLastTouchX = getActiveX(ev);
                    mLastTouchY = getActiveY(ev);
                    mVelocityTracker.addMovement(ev);
                    // 1000 gives velocities in pixels per second, the same unit as the scaled
                    // minimum fling velocity.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float vX = mVelocityTracker.getXVelocity();
                    float vY = mVelocityTracker.getYVelocity();
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity && mListener != null) {
                        // The fling carries the release position and the velocity with both signs
                        // flipped.
                        mListener.onFling(mLastTouchX, mLastTouchY, -vX, -vY);
                    }
                }
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            default:
                break;
        }
        // Every event is reported as handled, whatever branch ran.
        return true;
    }
}
