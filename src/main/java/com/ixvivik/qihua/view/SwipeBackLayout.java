package com.ixvivik.qihua.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 右滑关闭界面的布局（R.layout.base 的根）。
 * attachToActivity 把 Activity 的 DecorView 内容移到本布局里，再把本布局放进 DecorView；
 * 开启手势时从屏幕左边缘向右滑动超过三分之一宽度（或快速甩动）即关闭 Activity，否则回弹。
 */
public class SwipeBackLayout extends FrameLayout {

    private Activity mActivity;
    private View mContentView;
    private boolean enableGesture = true;

    private final int mTouchSlop;
    private final int edgeSize;
    private final int minFlingVelocity;
    private final Scroller mScroller;
    private VelocityTracker velocityTracker;

    private float downX, downY, lastX;
    private boolean fromEdge = false;
    private boolean isDragging = false;
    private boolean finishingActivity = false;

    private final Drawable shadow;
    private final int shadowWidth;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 8;
        edgeSize = dp(30);
        shadowWidth = dp(12);
        mScroller = new Scroller(context);
        shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x00000000, 0x33000000});
        setWillNotDraw(false);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /**
     * 把Activity的内容挂到本布局下
     */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        Drawable background = a.getDrawable(0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        if (decorChild == null) {
            return;
        }
        // 窗口背景已被清空，由内容自己画背景，滑动时露出下层
        if (decorChild.getBackground() == null && background != null) {
            decorChild.setBackground(background);
        }
        decor.removeView(decorChild);
        addView(decorChild);
        mContentView = decorChild;
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 是否开启右滑关闭
     */
    public void setEnableGesture(boolean enable) {
        this.enableGesture = enable;
        if (!enable && getScrollX() != 0 && !finishingActivity) {
            mScroller.forceFinished(true);
            scrollTo(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableGesture || mActivity == null || finishingActivity) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getRawX();
                downY = ev.getRawY();
                fromEdge = ev.getX() <= edgeSize;
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (fromEdge) {
                    float dx = ev.getRawX() - downX;
                    float dy = Math.abs(ev.getRawY() - downY);
                    if (dx > mTouchSlop && dx > dy) {
                        isDragging = true;
                        lastX = ev.getRawX();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture || mActivity == null || finishingActivity) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 子View不处理按下时走到这里
                downX = lastX = event.getRawX();
                downY = event.getRawY();
                fromEdge = event.getX() <= edgeSize;
                isDragging = false;
                return fromEdge;
            case MotionEvent.ACTION_MOVE: {
                float x = event.getRawX();
                if (!isDragging && fromEdge) {
                    float dx = x - downX;
                    if (dx > mTouchSlop && dx > Math.abs(event.getRawY() - downY)) {
                        isDragging = true;
                    }
                }
                if (isDragging) {
                    int newScrollX = getScrollX() + (int) (lastX - x);
                    if (newScrollX > 0) {
                        newScrollX = 0;
                    }
                    scrollTo(newScrollX, 0);
                }
                lastX = x;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (isDragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity();
                    boolean fling = event.getActionMasked() == MotionEvent.ACTION_UP && vx > minFlingVelocity;
                    if (-getScrollX() >= getWidth() / 3 || fling) {
                        scrollOut();
                    } else {
                        scrollBack();
                    }
                }
                isDragging = false;
                fromEdge = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            }
            default:
                break;
        }
        return true;
    }

    /** 滑出屏幕后关闭Activity */
    private void scrollOut() {
        finishingActivity = true;
        int delta = getWidth() + getScrollX();
        mScroller.startScroll(getScrollX(), 0, -delta, 0, Math.max(100, Math.abs(delta)));
        postInvalidate();
    }

    /** 回到原位 */
    private void scrollBack() {
        int delta = getScrollX();
        mScroller.startScroll(getScrollX(), 0, -delta, 0, Math.max(100, Math.abs(delta)));
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        } else if (finishingActivity && mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
            mActivity.overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 内容左侧的阴影
        if (getScrollX() < 0 && mContentView != null) {
            int left = mContentView.getLeft() - shadowWidth;
            shadow.setBounds(left, mContentView.getTop(), mContentView.getLeft(), mContentView.getBottom());
            shadow.draw(canvas);
        }
    }
}
