/* Stand-in for the com.dk.view.drop library's WaterDrop (a drag-to-dismiss badge UI library not served by any
   registry): only the members this app calls. A small red round badge with optional text; while clickable it can be
   dragged, and letting go farther than CoverManager's max distance fades it out and hides it, otherwise it springs back. */
package com.dk.view.drop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

public class WaterDrop extends TextView {

    private float downRawX, downRawY;
    private boolean dragging;

    public WaterDrop(Context context) {
        this(context, null);
    }

    public WaterDrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(Color.RED);
        setBackground(bg);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (10 * density));
        setMinHeight((int) (10 * density));
        setIncludeFontPadding(false);
        // 默认可拖动；调用 setClickable(false) 可关掉
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                dragging = true;
                animate().cancel();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    setTranslationX(event.getRawX() - downRawX);
                    setTranslationY(event.getRawY() - downRawY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return true;
                }
                dragging = false;
                double dist = Math.hypot(getTranslationX(), getTranslationY());
                CoverManager cm = CoverManager.getInstance();
                if (event.getActionMasked() == MotionEvent.ACTION_UP && dist > cm.maxDragDistancePx(getContext())) {
                    animate().alpha(0f).scaleX(1.6f).scaleY(1.6f).setDuration(cm.explosionTime())
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    setVisibility(GONE);
                                    resetPosition();
                                }
                            }).start();
                } else {
                    resetPosition();
                }
                return true;
            default:
                return true;
        }
    }

    private void resetPosition() {
        setTranslationX(0);
        setTranslationY(0);
        setAlpha(1f);
        setScaleX(1f);
        setScaleY(1f);
    }
}
