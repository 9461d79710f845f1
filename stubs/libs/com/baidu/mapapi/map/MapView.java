/* Stand-in for the Baidu Map SDK's MapView (a map renderer, not served by any registry): only the members this app
   calls. A plain ViewGroup that draws a background grid, the centre and the "my location" point, shows the centre,
   zoom and my location as text, and pans the map when dragged. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

public class MapView extends FrameLayout {

    private BaiduMap map;
    private TextView statusText;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float lastX, lastY, downX, downY;
    private boolean dragging;
    private boolean paused;
    private int touchSlop;

    public MapView(Context context) {
        super(context);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xEE, 0xEB, 0xE3));
        setMinimumHeight((int) (200 * getResources().getDisplayMetrics().density));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        map = new BaiduMap(this);
        statusText = new TextView(context);
        statusText.setTextColor(Color.DKGRAY);
        statusText.setTextSize(12);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        statusText.setPadding(pad, pad, pad, pad);
        addView(statusText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));
        refresh();
    }

    public BaiduMap getMap() {
        return map;
    }

    /** 恢复绘制（页面回到前台）。 */
    public void onResume() {
        paused = false;
        refresh();
    }

    /** 暂停绘制（页面转到后台）。 */
    public void onPause() {
        paused = true;
    }

    public void onDestroy() {
        map.release();
    }

    /** 地图状态或我的位置变了：更新文字并重画。 */
    void refresh() {
        if (statusText == null || map == null) {
            return;
        }
        MapStatus s = map.getMapStatus();
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(Locale.US, "地图中心 %.6f, %.6f  缩放 %.0f",
                s.target.latitude, s.target.longitude, s.zoom));
        if (map.isMyLocationShown()) {
            MyLocationData d = map.myLocation();
            sb.append(String.format(Locale.US, "\n我的位置 %.6f, %.6f", d.latitude, d.longitude));
        }
        statusText.setText(sb.toString());
        if (!paused) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws only a grid and markers, with no map tiles or labels, unlike the Baidu SDK's
        // MapView, which renders the real map.
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // 背景网格
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.rgb(0xD8, 0xD4, 0xC8));
        float step = 48 * density;
        for (float x = 0; x < w; x += step) canvas.drawLine(x, 0, x, h, paint);
        for (float y = 0; y < h; y += step) canvas.drawLine(0, y, w, y, paint);

        float cx = w / 2f, cy = h / 2f;
        MapStatus s = map.getMapStatus();
        // 我的位置：相对中心按米换算成像素
        if (map.isMyLocationShown()) {
            MyLocationData d = map.myLocation();
            double mpp = BaiduMap.metersPerPixel(s.target.latitude, s.zoom);
            double north = (d.latitude - s.target.latitude) * 111320.0;
            double east = (d.longitude - s.target.longitude) * 111320.0 * Math.cos(Math.toRadians(s.target.latitude));
            float px = (float) (cx + east / mpp);
            float py = (float) (cy - north / mpp);
            float r = (float) Math.max(4 * density, d.accuracy / mpp);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(0x40, 0x1E, 0x88, 0xE5));
            canvas.drawCircle(px, py, r, paint);
            paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
            canvas.drawCircle(px, py, 5 * density, paint);
        }
        // 中心标记
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        canvas.drawCircle(cx, cy - 12 * density, 7 * density, paint);
        paint.setStrokeWidth(2 * density);
        canvas.drawLine(cx, cy - 12 * density, cx, cy, paint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.dispatchTouch(event);
        boolean canScroll = map.getUiSettings().scrollGestures;
        // Only one-finger panning is handled. Multi-touch is not told apart from one finger, so
        // pinch zoom and rotation do nothing here, unlike the Baidu SDK's map, where they change
        // the map.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!canScroll) {
                    return true;
                }
                if (!dragging && (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop)) {
                    dragging = true;
                    map.gestureStart();
                }
                if (dragging) {
                    map.gesturePan(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.gestureFinish();
                }
                return true;
            default:
                return true;
        }
    }
}
