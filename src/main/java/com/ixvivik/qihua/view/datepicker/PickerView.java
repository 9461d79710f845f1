/*
 * Draws a vertical scroll wheel of strings: the selected entry sits between two horizontal lines
 * at the center, with up to three neighbours on each side shrunk and faded by a parabola of their
 * distance from the center. A drag adds to mMoveLen, the shared offset that every draw reads. Each
 * time that offset passes half an item spacing, doMove steps mCurrentSelected and pulls the offset
 * back by one spacing. On release, doUp schedules a MyTimerTask on the Timer every 10 ms; its
 * messages reach updateHandler, which walks the offset back to zero and then reports the selection
 * to the OnSelectListener.
 */
package com.ixvivik.qihua.view.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.DataTools;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerView extends View {
    public static final String TAG = "PickerView";
    /**
     * text之间间距和minTextSize之比
     */
    public static final float MARGIN_ALPHA = 1.6f;
    /**
     * 自动回滚到中间的速度
     */
    public static final float SPEED = 2;

    /**
     * Extra padding in pixels per item, 0 by default and set to 30 by setWidth(int, int); it
     * widens the divider gap, raises the drag threshold and pushes each neighbour's baseline out
     * by twice its value.
     */
    private int itemExt = 0;
    private List<String> mDataList;

    /**
     * Index into mDataList of the centered entry; setSelected does not range-check it, so callers
     * must pass a valid index before the next draw.
     */
    private int mCurrentSelected;

    private float mMaxTextSize = 65;

    private float mMinTextSize = 40;

    private float mMaxTextAlpha = 255;
    private float mMinTextAlpha = 80;


    private int mViewHeight = 280;

    private int mViewWidth = 20;

    /**
     * Number of neighbours drawn on each side of the selected entry.
     */
    private int otherCount = 3;

    private int mColorText = getResources().getColor(R.color.light_black_color);

    private int lineColor = getResources().getColor(R.color.light_black_color);
    private Paint mPaint;


    /**
     * Vertical drag offset in pixels from the rest position, positive when content is pulled down;
     * doMove keeps it near half an item spacing at most and updateHandler eases it back to 0.
     */
    private float mMoveLen = 0;
    /**
     * Set by onMeasure; onDraw draws nothing until the view has been measured once.
     */
    private boolean isInit = false;
    private OnSelectListener mSelectListener;
    private Timer timer;
    private MyTimerTask mTask;

    /**
     * Whether indices wrap around the list ends; checkRecycle forces this off for lists shorter
     * than 3.
     */
    private boolean isRecycle = true;
    /**
     * When true, an entry equal to "24" is drawn as "00", while performSelect still reports the
     * stored string.
     */
    private boolean reset24 = false;

    /**
     * A no-argument Handler binds to the Looper of the constructing thread, normally the UI
     * thread, so the timer thread only posts messages and mMoveLen is changed here. Each message
     * moves the offset SPEED pixels toward zero: 7 becomes 5, 3, 1, and at 1 it snaps to 0, stops
     * the task and fires performSelect.
     */
    Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (Math.abs(mMoveLen) < SPEED) {
                mMoveLen = 0;
                // Ticks still queued after the cancel find mTask null, so one release gives one
                // onSelect call.
                if (mTask != null) {
                    mTask.cancel();
                    mTask = null;
                    performSelect();
                }
            } else {
                mMoveLen = mMoveLen - mMoveLen / Math.abs(mMoveLen) * SPEED;
            }
            invalidate();
        }

    };

    public PickerView(Context context) {
        super(context);
        init();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mSelectListener = listener;
    }

    private void performSelect() {
        if (mSelectListener != null)
            mSelectListener.onSelect(mDataList.get(mCurrentSelected));
    }

    /**
     * 公式 ：文字宽度 = PickerView宽度 *（4/6）;
     */
    private int getPickerViewTextSize(String text, int pickerView_width) {
        // Starts from the current mMaxTextSize and steps down one unit at a time until the
        // measured width fits, so this can keep or shrink the size but never grow it; if nothing
        // above mMinTextSize fits it returns mMinTextSize, and a non-positive width returns the
        // start size.
        int textSize = (int) mMaxTextSize;
        if (pickerView_width <= 0) {
            return textSize;
        }
        do {
            if (getTextWidth(text, textSize) <= pickerView_width) {
                return textSize;
            }
            textSize--;
            MLog.i("tag", "picker view:" + textSize + " --- " + getTextWidth(text, textSize) + " ------ " + pickerView_width);
        } while (textSize > mMinTextSize);
        return (int) mMinTextSize;
    }

    private float getTextWidth(String text, float textSize) {
        // A fresh Paint, so the measurement uses default settings apart from the size, not
        // mPaint's.
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }

    /**
     * 设置文字大小基于宽度
     *
     * @param width
     */
    public void setWidth(int width) {
        mViewWidth = width;
        // Fits a two-character sample into two thirds of the width, e.g. width 120 gives an
        // 80-pixel target; the minimum is then 5 below the maximum and the height 6.8 times it, so
        // a fitted 60 gives min 55 and height 408.
        mMaxTextSize = getPickerViewTextSize("00", width * 4 / 6);
        mMinTextSize = mMaxTextSize - 5;
        mViewHeight = (int) (mMaxTextSize * 6.8);
        invalidate();
    }

    /**
     * 设置宽度和文字大小
     *
     * @param width    宽度
     * @param textsize 文字大小
     */
    public void setWidth(int width, int textsize) {
        if (textsize == 0) {
            setWidth(width);
            return;
        }
        // An explicit size also turns on the 30-pixel item padding; height is 3.6 times the size
        // plus 180, e.g. size 50 gives 360.
        itemExt = 30;
        mViewWidth = width;
        mMaxTextSize = DataTools.sp2px(getContext(), textsize);
        mMinTextSize = mMaxTextSize - 10;
        mViewHeight = (int) (mMaxTextSize * 3.6) + itemExt * 6;
        invalidate();
    }

    public void setLineColor(int color) {
        lineColor = color;
        invalidate();
    }

    public void setHeight(int height) {
        mViewHeight = height;
        invalidate();
    }

    public void setData(List<String> datas) {
        mDataList = datas;
        mCurrentSelected = 0;
        // Selection goes back to the first entry, and recycling is re-checked because a short list
        // cannot wrap.
        checkRecycle();
        invalidate();
    }

    public void setSelected(int selected) {
        mCurrentSelected = selected;
        if (mDataList != null) {
            invalidate();
        }
    }

    public int getSelection() {
        return mCurrentSelected;
    }

    public void setRecycle(boolean recycle) {
        isRecycle = recycle;
        checkRecycle();
    }

    /**
     * Can only turn recycling off, so setRecycle(true) on a list under 3 entries is overridden;
     * with 3 or more, one add or subtract of the size in drawOtherText covers offsets up to
     * otherCount.
     */
    private void checkRecycle() {
        if (mDataList != null) {
            if (mDataList.size() < 3) {
                isRecycle = false;
            }
        }
    }

    public void setReset24(boolean reset24) {
        this.reset24 = reset24;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow cancels and drops the Timer, and a cancelled Timer cannot schedule
        // again, so re-attaching needs a new one.
        if (timer == null) {
            timer = new Timer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's measure specs: the size is always mViewWidth by mViewHeight.
        setMeasuredDimension(mViewWidth, mViewHeight);
        isInit = true;
        invalidate();
    }

    private void init() {
        // Only the maximum is set here; mMinTextSize keeps its field default until a setWidth
        // call.
        mMaxTextSize = DataTools.dip2px(getContext(), 20.0f);
        timer = new Timer();
        mDataList = new ArrayList<>();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(mColorText);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isInit)
            return;
        if (mDataList != null && mDataList.size() > 0)
            drawData(canvas);
    }


    private void drawData(Canvas canvas) {
        // 先绘制选中的text再往上往下绘制其余的text
        float scale = parabola(mViewHeight / 8.0f, mMoveLen);
        float size = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
        mPaint.setTextSize(size);
        mPaint.setAlpha((int) ((mMaxTextAlpha - mMinTextAlpha) * scale + mMinTextAlpha));
        // text居中绘制，注意baseline的计算才能达到居中，y值是text中心坐标
        float x = (float) (mViewWidth / 2.0);
        float y = (float) (mViewHeight / 2.0 + mMoveLen);
        FontMetricsInt fmi = mPaint.getFontMetricsInt();
        float centerY = mViewHeight / 2 ;


        // Font top is negative and bottom positive, so subtracting their average places the
        // glyphs' vertical middle at y.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        // The two dividers sit mMaxTextSize/2 + 10 + itemExt − 2 pixels above and below the view
        // center, inset 20 pixels at each side, and do not move with the drag.
        mPaint.setColor(lineColor);

        //第一条线
        canvas.drawLine(20, centerY - mMaxTextSize / 2 - 10  - itemExt + 2, mViewWidth - 20, centerY - mMaxTextSize / 2 - 10 - itemExt + 2, mPaint);
        //第二条线
        canvas.drawLine(20, centerY + mMaxTextSize / 2 + 10 + itemExt - 2, mViewWidth - 20, centerY + mMaxTextSize / 2 + 10 + itemExt - 2, mPaint);
        mPaint.setColor(mColorText);
        String selected = mDataList.get(mCurrentSelected);

        if (selected.equals("24") && reset24)
            selected = "00";

        canvas.drawText(StringUtils.subStr(selected, 10), x, baseline, mPaint);
        // Draws neighbours 1 to otherCount, above with −1 and below with +1.
        for (int i = 1; i < otherCount + 1; i++) {
            drawOtherText(canvas, i, -1);
            drawOtherText(canvas, i, 1);
        }
        // Leaves mPaint fully opaque after the faded neighbours.
        mPaint.setAlpha(255);
    }

    /**
     * @param canvas
     * @param position 距离mCurrentSelected的差值
     * @param type     1表示向下绘制，-1表示向上绘制
     */
    private void drawOtherText(Canvas canvas, int position, int type) {
        // Distance of this neighbour from the center: position spacings of 1.6 × mMinTextSize,
        // shifted by the drag in this direction. E.g. min 40, position 1, offset 10: above gives
        // 64 − 10 = 54, below 64 + 10 = 74.
        float newSize = (float) (mMinTextSize * MARGIN_ALPHA * position + type * mMoveLen);
        // Neighbours fade over a fifth of the height, a wider range than the eighth used for the
        // selected text.
        float scale = parabola(mViewHeight / 5.0f, newSize);
        float newSizeText = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
        mPaint.setTextSize(newSizeText);
        mPaint.setAlpha((int) ((mMaxTextAlpha - mMinTextAlpha) * scale + mMinTextAlpha));
        float y = (float) (mViewHeight / 2.0 + type * newSize);

        FontMetricsInt fmi = mPaint.getFontMetricsInt();
        // Padding moves each neighbour a further 2 × itemExt away from the center in its own
        // direction.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0)) + itemExt * 2 * type;
        int index = mCurrentSelected + type * position;
        int length = mDataList.size();

        if (isRecycle) {
            if (index < 0)
                index += length;
            if (index >= length)
                index -= length;
        }

        // Without recycling, positions past either end are left blank.
        if (index >= 0 && index < length) {
            String text = mDataList.get(index);
            if (text.equals("24") && reset24)
                text = "00";
            canvas.drawText(StringUtils.subStr(text, 10), (float) (mViewWidth / 2.0), baseline, mPaint);
        }
    }


    /**
     * @param a 半圆的半径，表示String可能的最大移动距离
     * @param x 当前已移动到的y值与中间值的差值
     */
    private float parabola(float a, float x) {
        // Clamped to 0 once |x| ≥ a, so far items stay at minimum size and alpha.
        float y = (float) (1 - Math.pow(x / a, 2));
        return y < 0 ? 0 : y;
    }

    public interface OnSelectListener {

        void onSelect(String text);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int actionType = event.getActionMasked();
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
                doDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                doMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                doUp(event);
                break;
        }
        // Claims every event so the view keeps receiving the MOVE and UP events of the gesture.
        return true;
    }

    private float mLastDownY;

    private void doDown(MotionEvent event) {
        // A new touch stops any running snap-back but keeps mMoveLen, so the drag continues from
        // the current offset.
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        mLastDownY = event.getY();
    }

    private void doMove(MotionEvent event) {
        // Adds the movement since the previous event; mLastDownY is moved forward at the end.
        mMoveLen += (event.getY() - mLastDownY);

        // Past half a spacing plus padding, the previous entry becomes selected and the offset
        // drops by one spacing: with min 40 and no padding the threshold is 32 and the spacing 64,
        // so offset 35 selects entry − 1 with offset −29.
        if (mMoveLen > MARGIN_ALPHA * mMinTextSize / 2 + itemExt * 2) {

            mCurrentSelected--;
            if (isRecycle) {
                if (mCurrentSelected < 0)
                    mCurrentSelected = mDataList.size() - 1;
            } else {
                // At the first entry without recycling, this event's movement is taken back out
                // and the selection stays at 0.
                if (mCurrentSelected < 0) {
                    mCurrentSelected = 0;
                    mMoveLen -= (event.getY() - mLastDownY);
                    return;
                }
            }

            mMoveLen -= MARGIN_ALPHA * mMinTextSize;
        } else if (mMoveLen < -(MARGIN_ALPHA * mMinTextSize / 2 + itemExt * 2)) {

            // Dragging up past the threshold selects the next entry, mirroring the branch above.
            mCurrentSelected++;
            if (isRecycle) {
                if (mCurrentSelected >= mDataList.size())
                    mCurrentSelected = 0;
            } else {
                if (mCurrentSelected >= mDataList.size()) {
                    mCurrentSelected = mDataList.size() - 1;
                    mMoveLen -= (event.getY() - mLastDownY);
                    return;
                }
            }
            mMoveLen += MARGIN_ALPHA * mMinTextSize;
        }

        mLastDownY = event.getY();
        invalidate();
    }

    private void doUp(MotionEvent event) {
        // 抬起手后mCurrentSelected的position由当前位置move到中间选中位置
        if (Math.abs(mMoveLen) < 0.0001) {
            // A release with no remaining offset starts no snap-back and therefore sends no
            // onSelect call.
            mMoveLen = 0;
            return;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        // Replaces any earlier task so only one runs at a time; it fires at once and then every 10
        // ms on the Timer's thread.
        mTask = new MyTimerTask(updateHandler);
        timer.schedule(mTask, 0, 10);
    }

    class MyTimerTask extends TimerTask {

        Handler handler;

        public MyTimerTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Only posts to the handler; all view state is changed on the handler's thread.
            handler.sendMessage(handler.obtainMessage());
        }

    }
}
