/*
 * Displays a drawable through a matrix made of two parts: baseMatrix places the image by the
 * chosen scale type, and suppMatrix adds the user's zoom and pan on top. Touches go to a
 * ScaleDragDetector for drag, fling and pinch callbacks and to a platform GestureDetector for tap,
 * long press and double tap; both change suppMatrix. After each change checkAndDisplayMatrix keeps
 * the image inside the view and records which horizontal edge is showing, which onDrag uses to
 * decide whether the parent may intercept. Setting an image, a size or a scale type rebuilds
 * baseMatrix and drops the zoom through update. Zoom animations and flings run as Runnables posted
 * to the view.
 */
package com.ixvivik.qihua.view.photoView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.ixvivik.qihua.view.photoView.gestures.GestureDetector;
import com.ixvivik.qihua.view.photoView.gestures.OnGestureListener;
import com.ixvivik.qihua.view.photoView.gestures.ScaleDragDetector;
import com.ixvivik.qihua.view.photoView.log.LogManager;

/**
 * 可缩放查看的图片：双指缩放、拖动、甩动，双击在 1 倍 / 1.75 倍 / 3 倍之间切换。
 * setScaleType 设定的是图片的初始摆放方式（默认 FIT_CENTER），绘制内部总是用矩阵。
 * 在 ViewPager 中，未放大或拖到边缘时把横向滑动让给 ViewPager。
 */
public class PhotoView extends ImageView implements OnGestureListener {

    private static final String LOG_TAG = "PhotoView";
    /**
     * Scales are relative to the base placement, so 1.0 means the image as the scale type placed
     * it.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;
    private static final int ZOOM_DURATION = 200;

    /**
     * Which horizontal edge of a zoomed image is showing: NONE means both sides overflow, BOTH
     * means the image is no wider than the view.
     */
    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    private final Matrix baseMatrix = new Matrix();
    /**
     * Scratch product of baseMatrix and suppMatrix, rebuilt by every getDrawMatrix call.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Holds all user zoom and pan; cleared whenever the base placement is recomputed.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Reused by getDisplayRect, so each call overwrites the rectangle returned by the previous
     * one.
     */
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    /** 图片的初始摆放方式；在父类构造（读取布局属性）时就可能被赋值，所以不给字段初值 */
    private ScaleType pvScaleType;
    /**
     * Stays false while ImageView's constructor runs; overrides it calls, such as setImageDrawable
     * for a src attribute, skip update because this class's final fields are assigned only after
     * super returns.
     */
    private boolean ready;
    private GestureDetector scaleDragDetector;
    private android.view.GestureDetector tapDetector;
    private FlingRunnable currentFling;
    /**
     * Starts as BOTH, so before any bounds check a drag lets the parent take over.
     */
    private int scrollEdge = EDGE_BOTH;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A missing or MATRIX type from layout attributes becomes FIT_CENTER, because MATRIX is
        // reserved for drawing.
        if (pvScaleType == null || pvScaleType == ScaleType.MATRIX) {
            pvScaleType = ScaleType.FIT_CENTER;
        }
        // Calls the super method directly, since the override ignores MATRIX, so that ImageView
        // draws with the image matrix set here.
        super.setScaleType(ScaleType.MATRIX);
        scaleDragDetector = new ScaleDragDetector(context);
        scaleDragDetector.setOnGestureListener(this);
        tapDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Waits until the double-tap window has passed, so a double tap does not also
                // count as a click.
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                float x = e.getX();
                float y = e.getY();
                // Cycles through three levels: below 1.75 goes to 1.75, from 1.75 up to just below
                // 3 goes to 3, and 3 or more goes back to 1, each anchored at the tapped point.
                if (scale < MID_SCALE) {
                    setScale(MID_SCALE, x, y);
                } else if (scale < MAX_SCALE) {
                    setScale(MAX_SCALE, x, y);
                } else {
                    setScale(MIN_SCALE, x, y);
                }
                return true;
            }
        });
        ready = true;
        // Runs once with the detectors in place, covering any image or scale type set during super
        // construction.
        update();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Null and MATRIX are ignored so the internal MATRIX mode cannot be replaced.
        if (scaleType == null || scaleType == ScaleType.MATRIX) {
            return;
        }
        pvScaleType = scaleType;
        if (ready) {
            update();
        }
    }

    @Override
    public ScaleType getScaleType() {
        // Can be called during the super constructor, before pvScaleType has a value.
        return pvScaleType == null ? ScaleType.FIT_CENTER : pvScaleType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (ready) {
            update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (ready) {
            update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (ready) {
            update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (ready) {
            update();
        }
    }

    /** 重新计算初始矩阵并清除缩放 */
    private void update() {
        // Order matters: a running fling must stop before suppMatrix is reset, and the bounds
        // check runs against the new base.
        cancelFling();
        updateBaseMatrix(getDrawable());
        suppMatrix.reset();
        checkAndDisplayMatrix();
    }

    private int getImageViewWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getImageViewHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private void updateBaseMatrix(Drawable d) {
        baseMatrix.reset();
        if (d == null) {
            return;
        }
        float viewWidth = getImageViewWidth();
        float viewHeight = getImageViewHeight();
        int drawableWidth = d.getIntrinsicWidth();
        int drawableHeight = d.getIntrinsicHeight();
        // A view not yet laid out, or a drawable without an intrinsic size (reported as -1),
        // leaves the base as identity.
        if (viewWidth <= 0 || viewHeight <= 0 || drawableWidth <= 0 || drawableHeight <= 0) {
            return;
        }
        float widthScale = viewWidth / drawableWidth;
        float heightScale = viewHeight / drawableHeight;
        ScaleType type = getScaleType();
        // CENTER only centers the image at its own size, without scaling.
        if (type == ScaleType.CENTER) {
            baseMatrix.postTranslate((viewWidth - drawableWidth) / 2f, (viewHeight - drawableHeight) / 2f);
        } else if (type == ScaleType.CENTER_CROP) {
            // The larger scale fills the view and crops the overflow; a 500x500 image in a
            // 1000x500 view scales by 2 to 1000x1000 and shifts up by 250.
            float scale = Math.max(widthScale, heightScale);
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
        } else if (type == ScaleType.CENTER_INSIDE) {
            // Capping at 1 means small images are never enlarged, only centered.
            float scale = Math.min(1.0f, Math.min(widthScale, heightScale));
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
        } else {
            RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            Matrix.ScaleToFit fit;
            if (type == ScaleType.FIT_START) {
                fit = Matrix.ScaleToFit.START;
            } else if (type == ScaleType.FIT_END) {
                fit = Matrix.ScaleToFit.END;
            } else if (type == ScaleType.FIT_XY) {
                fit = Matrix.ScaleToFit.FILL;
            } else {
                // FIT_CENTER and any other remaining type fall back to centered fitting.
                fit = Matrix.ScaleToFit.CENTER;
            }
            baseMatrix.setRectToRect(src, dst, fit);
        }
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        // postConcat applies the user's zoom and pan after the base placement, in view
        // coordinates.
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private RectF getDisplayRect(Matrix matrix) {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(displayRect);
        return displayRect;
    }

    /** 当前缩放倍数（相对初始摆放） */
    private float getScale() {
        // The scale is read from suppMatrix only; the square root of scaleX² + skewY² is the
        // length of the x-axis column, which equals the zoom factor when there is no rotation.
        suppMatrix.getValues(matrixValues);
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float skewY = matrixValues[Matrix.MSKEW_Y];
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    private void checkAndDisplayMatrix() {
        // Skips setting the matrix when there is no drawable, but bounds are corrected before the
        // image is shown.
        if (checkMatrixBounds()) {
            super.setImageMatrix(getDrawMatrix());
        }
    }

    /**
     * 把图片限制在视图里：比视图小时居中，比视图大时不露出空白。返回 false 表示还没有图片或尺寸
     */
    private boolean checkMatrixBounds() {
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null) {
            return false;
        }
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0;
        float deltaY = 0;
        int viewHeight = getImageViewHeight();
        int viewWidth = getImageViewWidth();

        // A shorter image is centered: height 600 with top at 100 in a 1000 px view gives deltaY =
        // 200 - 100 = 100. A taller one is pulled so no gap shows above or below.
        if (height <= viewHeight) {
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }

        // The same rule applies horizontally, and it also records which edge is showing for
        // onDrag.
        if (width <= viewWidth) {
            deltaX = (viewWidth - width) / 2 - rect.left;
            scrollEdge = EDGE_BOTH;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
            scrollEdge = EDGE_LEFT;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
            scrollEdge = EDGE_RIGHT;
        } else {
            scrollEdge = EDGE_NONE;
        }
        // The correction goes into suppMatrix, so later gestures start from the corrected
        // position.
        suppMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    private void setScale(float scale, float focalX, float focalY) {
        // Animates from the current scale rather than jumping.
        post(new AnimatedZoomRunnable(getScale(), scale, focalX, focalY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a drawable, touches get the default ImageView handling.
        if (getDrawable() == null) {
            return super.onTouchEvent(ev);
        }
        ViewParent parent = getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // A new touch stops any running fling, so the image stays under the finger.
                cancelFling();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 缩得比原图小时弹回
                if (getScale() < MIN_SCALE) {
                    RectF rect = getDisplayRect(getDrawMatrix());
                    if (rect != null) {
                        // Springs back to 1 around the image's current center, after a pinch that
                        // onScale allowed down to 0.75.
                        post(new AnimatedZoomRunnable(getScale(), MIN_SCALE, rect.centerX(), rect.centerY()));
                    }
                }
                break;
            default:
                break;
        }
        // Both detectors see every event, and the view always consumes the touch.
        scaleDragDetector.onTouchEvent(ev);
        tapDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Drag deltas are dropped during a pinch; onScale handles movement through its focus
        // point.
        if (scaleDragDetector.isScaling()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        // The bounds check also refreshes scrollEdge, which the parent decision below reads.
        checkAndDisplayMatrix();

        // 拖到边缘（或未放大）时让父控件（如ViewPager）接管
        ViewParent parent = getParent();
        if (parent != null) {
            // The parent may take over when the image is no wider than the view, when its left
            // edge shows and the finger moves right by at least 1 px, or when its right edge shows
            // and the finger moves left. It does so only if the move is mostly horizontal; any
            // other drag keeps the touch here.
            if (scrollEdge == EDGE_BOTH
                    || (scrollEdge == EDGE_LEFT && dx >= 1f)
                    || (scrollEdge == EDGE_RIGHT && dx <= -1f)) {
                if (Math.abs(dx) > Math.abs(dy)) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
            } else {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        currentFling = new FlingRunnable(getContext());
        // Velocities are cut to whole pixels per second for OverScroller.
        currentFling.fling(getImageViewWidth(), getImageViewHeight(), (int) velocityX, (int) velocityY);
        post(currentFling);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Zooming in is allowed only below 3, and zooming out only above 0.75. The check is made
        // before applying, so one step can pass the limit a little: at 2.9 a factor of 1.1 gives
        // 3.19.
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE * 0.75f || scaleFactor > 1f)) {
            suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    private void cancelFling() {
        if (currentFling != null) {
            currentFling.cancelFling();
            currentFling = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the fling so it does not keep posting frames after the view leaves the window.
        cancelFling();
        super.onDetachedFromWindow();
    }

    /** 缩放动画 */
    private class AnimatedZoomRunnable implements Runnable {
        private final float focalX, focalY;
        private final long startTime;
        private final float zoomStart, zoomEnd;

        AnimatedZoomRunnable(float currentZoom, float targetZoom, float focalX, float focalY) {
            this.focalX = focalX;
            this.focalY = focalY;
            this.startTime = SystemClock.uptimeMillis();
            this.zoomStart = currentZoom;
            this.zoomEnd = targetZoom;
        }

        @Override
        public void run() {
            // Progress is the elapsed share of 200 ms, capped at 1 and then eased; at 100 ms the
            // eased value is 0.5, so a zoom from 1 to 1.75 targets 1.375.
            float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) ZOOM_DURATION);
            t = interpolator.getInterpolation(t);
            float scale = zoomStart + t * (zoomEnd - zoomStart);
            // suppMatrix holds an absolute scale, so each frame applies only the ratio to reach
            // the target; from a current scale of 1.2 to 1.375, that is about 1.146.
            float deltaScale = scale / getScale();
            suppMatrix.postScale(deltaScale, deltaScale, focalX, focalY);
            checkAndDisplayMatrix();
            if (t < 1f) {
                // Reposts every frame until the end time, with a final frame at exactly t = 1.
                postOnAnimation(this);
            }
        }
    }

    /** 甩动后的惯性滑动 */
    private class FlingRunnable implements Runnable {
        private final OverScroller scroller;
        private int currentX, currentY;

        FlingRunnable(Context context) {
            scroller = new OverScroller(context);
        }

        void cancelFling() {
            scroller.forceFinished(true);
        }

        void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
            RectF rect = getDisplayRect(getDrawMatrix());
            if (rect == null) {
                return;
            }
            // Scroll positions are the negated left and top: an image 2000 px wide in a 1000 px
            // view with left at -300 starts at 300 and may move between 0 and 1000.
            int startX = Math.round(-rect.left);
            int minX, maxX, minY, maxY;
            if (viewWidth < rect.width()) {
                minX = 0;
                maxX = Math.round(rect.width() - viewWidth);
            } else {
                // An axis where the image fits gets a range of a single point, so the fling does
                // not move along it.
                minX = maxX = startX;
            }
            int startY = Math.round(-rect.top);
            if (viewHeight < rect.height()) {
                minY = 0;
                maxY = Math.round(rect.height() - viewHeight);
            } else {
                minY = maxY = startY;
            }
            currentX = startX;
            currentY = startY;
            LogManager.getLogger().d(LOG_TAG, "fling start:" + startX + "," + startY + " max:" + maxX + "," + maxY);
            if (startX != maxX || startY != maxY) {
                scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
            }
        }

        @Override
        public void run() {
            // Ends the posting loop once the scroller has been stopped or has finished.
            if (scroller.isFinished()) {
                return;
            }
            if (scroller.computeScrollOffset()) {
                int newX = scroller.getCurrX();
                int newY = scroller.getCurrY();
                // A larger scroll offset means the image moves left or up, so the translation is
                // old minus new; going from 300 to 340 moves the image by -40.
                suppMatrix.postTranslate(currentX - newX, currentY - newY);
                checkAndDisplayMatrix();
                currentX = newX;
                currentY = newY;
                postOnAnimation(this);
            }
        }
    }
}
