/* Stand-in for QBadgeView (a badge UI library not served by any registry): only the members this app calls.
   bindTarget puts the target view and this badge into one frame (in the target's place); the badge draws a number
   (0 hides it, over 99 shows "99+") in a coloured round box at the target's top-right corner. With a drag listener
   set, dragging the badge far away and letting go clears it and reports STATE_SUCCEED. */
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Keeps the badge's text, offsets and drag deltas in fields; onDraw and onTouchEvent both rebuild
 * the same box through computeBox from the view width, the offsets and the current drag deltas, so
 * the touch area follows what is drawn, and setBadgeNumber puts the deltas back to zero.
 */
public class QBadgeView extends View implements Badge {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final float density;

    private int number;
    private String text = "";
    private boolean showShadow = true;
    private float offsetX;
    private float offsetY;
    private View target;
    private OnDragStateChangedListener dragListener;

    private float dragDX, dragDY, downX, downY;
    private boolean dragging;

    public QBadgeView(Context context) {
        this(context, null);
    }

    public QBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        bgPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * density);
        offsetX = 1 * density;
        offsetY = 1 * density;
        setVisibility(GONE);
    }

    /** 显示的数字；0 或负数隐藏徽标，超过 99 显示 "99+"。 */
    @Override
    public Badge setBadgeNumber(int number) {
        this.number = number;
        if (number <= 0) {
            text = "";
            setVisibility(GONE);
        } else {
            text = number > 99 ? "99+" : String.valueOf(number);
            setVisibility(VISIBLE);
        }
        dragDX = dragDY = 0;
        invalidate();
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        if (showShadow) {
            bgPaint.setShadowLayer(2 * density, 0, 1 * density, Color.argb(0x55, 0, 0, 0));
        } else {
            bgPaint.clearShadowLayer();
        }
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        bgPaint.setColor(color);
        invalidate();
        return this;
    }

    /** 徽标离目标右上角的距离；isDpValue 为 true 时按 dp 计。 */
    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? offsetX * density : offsetX;
        this.offsetY = isDpValue ? offsetY * density : offsetY;
        invalidate();
        return this;
    }

    /**
     * 绑定目标：目标原来的位置换成一个 FrameLayout，里面放目标和本徽标（徽标盖在上面）。
     */
    @Override
    public Badge bindTarget(View targetView) {
        if (targetView == null) {
            return this;
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        this.target = targetView;
        ViewGroup parent = (ViewGroup) targetView.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(targetView);
            ViewGroup.LayoutParams lp = targetView.getLayoutParams();
            parent.removeView(targetView);
            FrameLayout holder = new FrameLayout(getContext());
            holder.setId(View.NO_ID);
            parent.addView(holder, index, lp);
            holder.addView(targetView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            holder.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.END));
        } else if (targetView instanceof ViewGroup) {
            ((ViewGroup) targetView).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return this;
    }

    @Override
    public Badge setOnDragStateChangedListener(OnDragStateChangedListener listener) {
        this.dragListener = listener;
        return this;
    }

    private void computeBox() {
        float h = textPaint.getTextSize() + 6 * density;
        float w = Math.max(h, textPaint.measureText(text) + 10 * density);
        float right = getWidth() - offsetX;
        float top = offsetY;
        box.set(right - w, top, right, top + h);
        box.offset(dragDX, dragDY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text.length() == 0) {
            return;
        }
        computeBox();
        float r = box.height() / 2;
        canvas.drawRoundRect(box, r, r, bgPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = box.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, box.centerX(), baseline, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragListener == null || text.length() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                computeBox();
                if (!box.contains(event.getX(), event.getY())) {
                    return false;
                }
                downX = event.getX();
                downY = event.getY();
                dragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    dragDX = event.getX() - downX;
                    dragDY = event.getY() - downY;
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                double dist = Math.hypot(dragDX, dragDY);
                boolean succeed = event.getActionMasked() == MotionEvent.ACTION_UP && dist > 60 * density;
                if (succeed) {
                    setBadgeNumber(0);
                    dragListener.onDragStateChanged(OnDragStateChangedListener.STATE_SUCCEED, this, target);
                } else {
                    dragDX = dragDY = 0;
                    invalidate();
                }
                return true;
            default:
                return dragging;
        }
    }
}
