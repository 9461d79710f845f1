/*
 * Lets the user reorder grid cells by long-pressing one and dragging it. dispatchTouchEvent arms a
 * long-press timer on a cell and drops it if the finger strays past the touch slop; when the timer
 * fires, startDrag snapshots the cell into a bitmap and hides the cell. While dragging,
 * onTouchEvent takes the whole gesture, reports each crossing of another cell to the listener and
 * scrolls near the edges, and dispatchDraw paints the snapshot under the finger. hidePosition is
 * shared with layoutChildren so the hidden cell stays hidden after the adapter refreshes.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * 可拖动排序的GridView：长按一个条目后拖动，经过其它条目时回调 OnChanageListener.onChange(from, to)，
 * 由调用方调整数据并刷新适配器；被拖的条目在新位置上保持隐藏，松手后显示。
 */
public class DragGridView extends GridView {

    /**
     * 条目从 from 移到 to（调用方移动数据并 notifyDataSetChanged）
     */
    public interface OnChanageListener {
        void onChange(int from, int to);
    }

    private OnChanageListener onChanageListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final long longPressTimeout;

    /**
     * isDrag switches onTouchEvent into drag mode; superCancelled limits the grid to one synthetic
     * cancel per gesture.
     */
    private boolean isDrag = false;
    private boolean superCancelled = false;
    private int downX, downY;
    private int moveX, moveY;
    /**
     * Adapter position of the dragged cell; after each swap it names the cell's new slot.
     */
    private int dragPosition = INVALID_POSITION;
    private int hidePosition = INVALID_POSITION;
    /** 按下点相对被拖条目左上角的偏移 */
    private int offsetX, offsetY;
    private Bitmap dragBitmap;
    private final Paint dragPaint = new Paint();

    private final Runnable longClickRunnable = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        dragPaint.setAlpha(200);
    }

    public void setOnChangeListener(OnChanageListener onChanageListener) {
        this.onChanageListener = onChanageListener;
    }

    /**
     * 显示所有条目（取消拖动中的隐藏）
     */
    public void showAllItem() {
        hidePosition = INVALID_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 去掉拖动中的浮动图像（界面暂停时调用）
     */
    public void removeDragImage() {
        // The pending long press is dropped so a drag cannot start after this reset, and isDrag is
        // cleared so dispatchDraw stops painting the snapshot.
        handler.removeCallbacks(longClickRunnable);
        isDrag = false;
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
        showAllItem();
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = moveX = (int) ev.getX();
                downY = moveY = (int) ev.getY();
                // Touches on empty space yield INVALID_POSITION and never arm the timer.
                dragPosition = pointToPosition(downX, downY);
                superCancelled = false;
                if (dragPosition != INVALID_POSITION) {
                    handler.postDelayed(longClickRunnable, longPressTimeout);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) ev.getX();
                moveY = (int) ev.getY();
                if (!isDrag && (Math.abs(moveX - downX) > touchSlop || Math.abs(moveY - downY) > touchSlop)) {
                    // 普通滑动，不再当作长按
                    handler.removeCallbacks(longClickRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longClickRunnable);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startDrag() {
        // Children are indexed from the first visible cell, e.g. position 7 with first visible 4
        // is child 3; if that cell scrolled away or has no size, no drag starts.
        View itemView = getChildAt(dragPosition - getFirstVisiblePosition());
        if (itemView == null || itemView.getWidth() <= 0 || itemView.getHeight() <= 0) {
            return;
        }
        isDrag = true;
        offsetX = downX - itemView.getLeft();
        offsetY = downY - itemView.getTop();
        dragBitmap = Bitmap.createBitmap(itemView.getWidth(), itemView.getHeight(), Bitmap.Config.ARGB_8888);
        itemView.draw(new Canvas(dragBitmap));
        hidePosition = dragPosition;
        itemView.setVisibility(View.INVISIBLE);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDrag) {
            return super.onTouchEvent(ev);
        }
        // Earlier events of this gesture went to the grid as a press; one ACTION_CANCEL copy
        // clears its pressed or scrolling state before the drag consumes everything.
        if (!superCancelled) {
            // 拖动开始后让GridView放弃这次点击/滚动
            superCancelled = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveX = (int) ev.getX();
                moveY = (int) ev.getY();
                invalidate();
                swapItem(moveX, moveY);
                autoScroll(moveY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeDragImage();
                break;
            default:
                break;
        }
        return true;
    }

    private void swapItem(int x, int y) {
        // Dragging cell 2 over cell 5 reports onChange(2, 5), then treats 5 as both the drag and
        // hidden position; hovering over the same cell or a gap reports nothing.
        int tempPosition = pointToPosition(x, y);
        if (tempPosition != INVALID_POSITION && tempPosition != dragPosition) {
            int from = dragPosition;
            dragPosition = tempPosition;
            hidePosition = tempPosition;
            if (onChanageListener != null) {
                onChanageListener.onChange(from, tempPosition);
            }
            // Applied at once to the current children; layoutChildren repeats it after the
            // listener's adapter refresh lays out the grid again.
            applyHidePosition();
        }
    }

    /** 拖到上下边缘时滚动 */
    private void autoScroll(int y) {
        // With an 800 px tall grid the edge bands are the top and bottom 100 px; each move inside
        // one scrolls by at least 20 px over 10 ms.
        int edge = getHeight() / 8;
        int step = Math.max(touchSlop, 20);
        if (y < edge) {
            smoothScrollBy(-step, 10);
        } else if (y > getHeight() - edge) {
            smoothScrollBy(step, 10);
        }
    }

    private void applyHidePosition() {
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            // Child i shows adapter position first + i, so only the view for hidePosition is
            // hidden and reused views become visible again.
            getChildAt(i).setVisibility(first + i == hidePosition ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // 适配器刷新后复用的条目视图要重新设置显示/隐藏
        if (hidePosition != INVALID_POSITION) {
            applyHidePosition();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isDrag && dragBitmap != null) {
            // Drawn after the children so the snapshot floats above them, placed so the press
            // point keeps its offset from the snapshot's top-left corner.
            canvas.drawBitmap(dragBitmap, moveX - offsetX, moveY - offsetY, dragPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a pending long press from calling startDrag after the view leaves the window.
        handler.removeCallbacks(longClickRunnable);
        super.onDetachedFromWindow();
    }
}
