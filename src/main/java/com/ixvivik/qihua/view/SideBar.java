package com.ixvivik.qihua.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录右侧的首字母索引条。手指按下/滑动时回调当前字母，并在 setTextView 给的浮层里显示它。
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /** 默认的索引字母 */
    public static final String[] DEFAULT_LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final List<String> letters = new ArrayList<>();
    private int choose = -1;
    private final Paint paint = new Paint();
    private TextView mTextDialog;
    private OnTouchingLetterChangedListener listener;

    public SideBar(Context context) {
        super(context);
        init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        for (String s : DEFAULT_LETTERS) {
            letters.add(s);
        }
        paint.setAntiAlias(true);
        paint.setTextSize(sp(12));
    }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    /**
     * 触摸时显示当前字母的浮层
     */
    public void setTextView(TextView textDialog) {
        this.mTextDialog = textDialog;
        if (mTextDialog != null) {
            mTextDialog.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置要显示的字母（只显示实际存在的首字母）
     */
    public void setB(List<String> b) {
        String selected = getSelectedLetter();
        letters.clear();
        if (b != null) {
            letters.addAll(b);
        }
        choose = selected == null ? -1 : letters.indexOf(selected);
        requestLayout();
        invalidate();
    }

    /**
     * 当前选中的字母，没有时为 null
     */
    public String getSelectedLetter() {
        if (choose >= 0 && choose < letters.size()) {
            return letters.get(choose);
        }
        return null;
    }

    /**
     * 选中（高亮）某个字母，不回调监听器
     */
    public void chooseCharacter(String letter) {
        int index = letter == null ? -1 : letters.indexOf(letter);
        if (index != choose) {
            choose = index;
            invalidate();
        }
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int itemH = (int) sp(18);
        int wantW = (int) sp(24) + getPaddingLeft() + getPaddingRight();
        int wantH = itemH * Math.max(letters.size(), 1) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantW, widthMeasureSpec), resolveSize(wantH, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = letters.size();
        if (size == 0) {
            return;
        }
        int width = getWidth();
        int top = getPaddingTop();
        float singleHeight = (getHeight() - top - getPaddingBottom()) / (float) size;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < size; i++) {
            String s = letters.get(i);
            if (i == choose) {
                paint.setColor(Color.parseColor("#1E88E5"));
                paint.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                paint.setColor(Color.parseColor("#666666"));
                paint.setTypeface(Typeface.DEFAULT);
            }
            float x = width / 2f - paint.measureText(s) / 2f;
            float y = top + singleHeight * i + singleHeight / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(s, x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int size = letters.size();
        if (size == 0) {
            return super.dispatchTouchEvent(event);
        }
        int action = event.getAction();
        float y = event.getY() - getPaddingTop();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int c = height <= 0 ? 0 : (int) (y / height * size);
        if (c < 0) c = 0;
        if (c >= size) c = size - 1;

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                setBackgroundColor(0x22000000);
                if (c != choose || action == MotionEvent.ACTION_DOWN) {
                    choose = c;
                    String letter = letters.get(c);
                    if (listener != null) {
                        listener.onTouchingLetterChanged(letter);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(letter);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        return true;
    }
}
