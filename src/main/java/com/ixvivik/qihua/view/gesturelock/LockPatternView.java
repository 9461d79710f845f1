/*
 * Tracks one touch gesture over a 3x3 grid and turns the cells the finger passes into an ordered
 * list of distinct Cells, drawing a path through their centers. The list pattern keeps the order
 * and patternDrawLookup marks the chosen cells; addCellToPattern and resetPattern keep the two in
 * step. A press clears the last pattern, moves add hits and fill in a skipped middle cell, lifting
 * the finger hands a copy to the listener, and a cancel clears everything. The display mode, set
 * by the caller and reset to Correct on each new pattern, picks the color; when path drawing is
 * off, only Wrong shows lines and selected cells.
 */
package com.ixvivik.qihua.view.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势密码盘。手指按下开始、滑过的点依次连入图案，抬起时通过
 * OnPatternListener.onPatternDetected 交出图案（Cell 列表）。
 * 图案的文字形式是 Arrays.toString(cells)，每个 Cell 为 "(row=r,clmn=c)"，保存与比对都用它。
 */
public class LockPatternView extends View {

    /**
     * 盘上的一个点，按 (行, 列) 共 9 个，同一位置总是同一个实例
     */
    public static final class Cell {
        /**
         * Built once in the static block, so two Cells for the same position are the same object
         * and can be compared by reference.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    CELLS[i][j] = new Cell(i, j);
                }
            }
        }

        final int row;
        final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Rejects anything outside 0-2 with IllegalArgumentException instead of returning null.
         */
        static Cell of(int row, int column) {
            if (row < 0 || row > 2 || column < 0 || column > 2) {
                throw new IllegalArgumentException("row and column must be in range 0-2");
            }
            return CELLS[row][column];
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /**
     * 显示方式：Correct 正常，Animate 演示，Wrong 错误（红色）
     */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Capacity 9 because checkForNewHit refuses chosen cells, so each cell appears at most once.
     */
    private final ArrayList<Cell> pattern = new ArrayList<>(9);
    /**
     * Indexed [row][column]; true exactly for cells already in pattern, which lets duplicate
     * checks and drawing avoid scanning the list.
     */
    private final boolean[][] patternDrawLookup = new boolean[3][3];
    /**
     * Last finger position; while a pattern is in progress, a trailing line runs from the last
     * cell to this point.
     */
    private float inProgressX = -1;
    private float inProgressY = -1;
    /**
     * True from the first hit until the finger lifts or the gesture is cancelled; it controls only
     * the trailing line in onDraw.
     */
    private boolean patternInProgress = false;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean showPath = true;
    private OnPatternListener onPatternListener;

    /**
     * One third of the padded width or height, set in onSizeChanged; zero before the first layout,
     * so hit tests and drawing collapse to the padding corner until then.
     */
    private float squareWidth;
    private float squareHeight;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path currentPath = new Path();

    /**
     * ARGB colors: grey for idle circles, blue for selected, red when the mode is Wrong.
     */
    private static final int COLOR_NORMAL = 0xFFBBBBBB;
    private static final int COLOR_SELECTED = 0xFF1E88E5;
    private static final int COLOR_WRONG = 0xFFE53935;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(dp(1.5f));
        dotPaint.setStyle(Paint.Style.FILL);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(dp(3));
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        setClickable(true);
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    /**
     * 是否画出连线（关闭后只在显示错误时画线）
     */
    public void setShowPath(boolean showPath) {
        this.showPath = showPath;
        invalidate();
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /**
     * 清除当前图案
     */
    public void clearPattern() {
        // Unlike a touch-driven reset, this does not notify the listener.
        resetPattern();
    }

    private void resetPattern() {
        pattern.clear();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                patternDrawLookup[i][j] = false;
            }
        }
        // Any reset also drops a Wrong mode, so a new pattern always starts in Correct colors.
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The 240 dp default is used only when a spec is UNSPECIFIED; EXACTLY and AT_MOST specs
        // give their own size.
        int min = (int) dp(240);
        int w = resolveDimension(widthMeasureSpec, min);
        int h = resolveDimension(heightMeasureSpec, min);
        // 正方形
        int size = Math.min(w, h);
        // With a non-exact height the view becomes square on its width; for example, width EXACTLY
        // 1000 with height AT_MOST 1500 gives h = min(1000, 1500) = 1000, so 1000x1000.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            size = w;
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                size = Math.min(size, MeasureSpec.getSize(heightMeasureSpec));
            }
            h = size;
        }
        // With a non-exact width it shrinks to the height; for example, height EXACTLY 800 with
        // width AT_MOST 1000 gives 800x800. If both specs are EXACTLY, the given sizes are kept
        // even if they differ.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            w = Math.min(w, h);
        }
        setMeasuredDimension(w, h);
    }

    private int resolveDimension(int spec, int desired) {
        int size = MeasureSpec.getSize(spec);
        switch (MeasureSpec.getMode(spec)) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                return size;
            default:
                return desired;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // For example, 900 px wide with 30 px padding on each side gives 280 px per column.
        squareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3.0f;
        squareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3.0f;
    }

    private float centerXForColumn(int column) {
        // Padding plus whole columns plus half a column; with the numbers above, column 2 is at 30
        // + 560 + 140 = 730.
        return getPaddingLeft() + column * squareWidth + squareWidth / 2f;
    }

    private float centerYForRow(int row) {
        return getPaddingTop() + row * squareHeight + squareHeight / 2f;
    }

    private int getRowHit(float y) {
        // Only the middle 60% of each row counts: with squareHeight 280, hitSize is 168 and the
        // band of row 0 runs from paddingTop + 56 to paddingTop + 224. A finger between bands
        // returns -1 and adds nothing.
        float hitSize = squareHeight * 0.6f;
        float offset = getPaddingTop() + (squareHeight - hitSize) / 2f;
        for (int i = 0; i < 3; i++) {
            float top = offset + squareHeight * i;
            if (y >= top && y <= top + hitSize) {
                return i;
            }
        }
        return -1;
    }

    private int getColumnHit(float x) {
        float hitSize = squareWidth * 0.6f;
        float offset = getPaddingLeft() + (squareWidth - hitSize) / 2f;
        for (int i = 0; i < 3; i++) {
            float left = offset + squareWidth * i;
            if (x >= left && x <= left + hitSize) {
                return i;
            }
        }
        return -1;
    }

    private Cell checkForNewHit(float x, float y) {
        int row = getRowHit(y);
        if (row < 0) return null;
        int column = getColumnHit(x);
        if (column < 0) return null;
        // Already chosen cells give no hit, so sliding back over a cell never repeats it.
        if (patternDrawLookup[row][column]) return null;
        return Cell.of(row, column);
    }

    /**
     * 命中新点时加入图案；若与上一个点之间隔着一个未选的点（如 0 到 2），先把中间点加入
     */
    private Cell detectAndAddHit(float x, float y) {
        Cell cell = checkForNewHit(x, y);
        if (cell == null) {
            return null;
        }
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // A fill is considered only when neither offset is 1, which rules out neighbours and
            // knight moves such as (0,0) to (1,2).
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                int fillRow = last.row + (dRow > 0 ? 1 : dRow < 0 ? -1 : 0);
                int fillColumn = last.column + (dColumn > 0 ? 1 : dColumn < 0 ? -1 : 0);
                // Each offset must be 0 or ±2, leaving straight or diagonal jumps over one cell:
                // (0,0) to (0,2) fills (0,1), and (0,0) to (2,2) fills (1,1). An offset of (0,0)
                // cannot occur because the new cell is never the last one.
                if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
                    Cell fill = Cell.of(fillRow, fillColumn);
                    // If the middle cell was already chosen, the line simply passes over it and it
                    // is not added twice.
                    if (!patternDrawLookup[fill.row][fill.column]) {
                        addCellToPattern(fill);
                    }
                }
            }
        }
        addCellToPattern(cell);
        return cell;
    }

    private void addCellToPattern(Cell cell) {
        patternDrawLookup[cell.row][cell.column] = true;
        pattern.add(cell);
        if (onPatternListener != null) {
            // The listener gets a copy, so it can keep or change the list without touching the
            // view's own pattern.
            onPatternListener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled lets the events go to other views.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every press starts a fresh pattern and reports onPatternCleared, even when
                // nothing was drawn before.
                resetPattern();
                if (onPatternListener != null) {
                    onPatternListener.onPatternCleared();
                }
                Cell hit = detectAndAddHit(x, y);
                if (hit != null) {
                    patternInProgress = true;
                    displayMode = DisplayMode.Correct;
                    if (onPatternListener != null) {
                        onPatternListener.onPatternStart();
                    }
                } else {
                    patternInProgress = false;
                }
                inProgressX = x;
                inProgressY = y;
                invalidate();
                // Keeps a scrolling parent from taking over the drag while a pattern is being
                // drawn.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The press is consumed even when it misses every cell, so later moves still
                // arrive and can start the pattern.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Walks the batched historical samples and then the current point (i equal to the
                // history size), so a fast swipe cannot jump over a cell between two reported
                // positions.
                for (int i = 0; i < event.getHistorySize() + 1; i++) {
                    float hx = i < event.getHistorySize() ? event.getHistoricalX(i) : x;
                    float hy = i < event.getHistorySize() ? event.getHistoricalY(i) : y;
                    int before = pattern.size();
                    Cell c = detectAndAddHit(hx, hy);
                    // An empty pattern before this hit means the gesture began off the grid; the
                    // first cell reached by moving starts the pattern and fires onPatternStart
                    // once. With an empty pattern no middle cell can be filled in.
                    if (c != null && before == 0) {
                        patternInProgress = true;
                        displayMode = DisplayMode.Correct;
                        if (onPatternListener != null) {
                            onPatternListener.onPatternStart();
                        }
                    }
                }
                inProgressX = x;
                inProgressY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A lift with no cells reports nothing. Otherwise the pattern stays on screen,
                // without the trailing line, until the next press or clearPattern.
                if (!pattern.isEmpty()) {
                    patternInProgress = false;
                    if (onPatternListener != null) {
                        onPatternListener.onPatternDetected(new ArrayList<>(pattern));
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture, for example one taken over by a parent, is thrown away, not
                // reported as detected.
                patternInProgress = false;
                resetPattern();
                if (onPatternListener != null) {
                    onPatternListener.onPatternCleared();
                }
                return true;
            default:
                // Other actions, such as extra pointers, are not consumed.
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int activeColor = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_SELECTED;
        // Circles fill 30% of the smaller cell side and dots 30% of that; a 280 px cell gives
        // radius 84 and dot 25.2.
        float radius = Math.min(squareWidth, squareHeight) * 0.3f;
        float dotRadius = radius * 0.3f;

        // 连线：关闭显示路径时，只在错误状态下画
        boolean drawPath = showPath || displayMode == DisplayMode.Wrong;
        if (drawPath && !pattern.isEmpty()) {
            pathPaint.setColor(activeColor);
            // Reuses the same Path object each frame instead of allocating a new one.
            currentPath.rewind();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                float cx = centerXForColumn(cell.column);
                float cy = centerYForRow(cell.row);
                if (i == 0) {
                    currentPath.moveTo(cx, cy);
                } else {
                    currentPath.lineTo(cx, cy);
                }
            }
            // The open end follows the finger only while drawing; after lifting, the path ends at
            // the last cell.
            if (patternInProgress) {
                currentPath.lineTo(inProgressX, inProgressY);
            }
            canvas.drawPath(currentPath, pathPaint);
        }

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                float cx = centerXForColumn(j);
                float cy = centerYForRow(i);
                // With path drawing off and the mode not Wrong, chosen cells are drawn exactly
                // like unchosen ones, so the pattern stays hidden.
                boolean selected = patternDrawLookup[i][j] && drawPath;
                circlePaint.setColor(selected ? activeColor : COLOR_NORMAL);
                canvas.drawCircle(cx, cy, radius, circlePaint);
                dotPaint.setColor(selected ? activeColor : Color.TRANSPARENT);
                if (selected) {
                    canvas.drawCircle(cx, cy, dotRadius, dotPaint);
                }
            }
        }
    }
}
