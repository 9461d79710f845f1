/*
 * Shows up to four member avatars as one square group picture. The four ImageViews are created
 * once and never removed. setUrls decides how many are visible and starts the image loads.
 * onMeasure then sizes every visible child to a full or half cell, and onLayout places the first
 * shownCount children. count is the state these steps share, and an empty list still shows one
 * default image through shownCount.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论组的组合头像：最多取前 4 个成员头像拼在一个方块里
 * （1 个占满，2 个左右并排，3 个上一下二，4 个田字格），每个头像裁成圆形。
 */
public class ChatGroupView extends ViewGroup {

    private static final int MAX = 4;
    private final List<ImageView> imageViews = new ArrayList<>();
    /**
     * Number of avatars set by the last setUrls call, from 0 to 4. A value of 0 means the default
     * image is shown in slot 0.
     */
    private int count = 0;

    public ChatGroupView(Context context) {
        super(context);
        init(context);
    }

    public ChatGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        for (int i = 0; i < MAX; i++) {
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setVisibility(GONE);
            imageViews.add(iv);
            addView(iv);
        }
    }

    /**
     * 设置成员头像地址（服务器相对地址，前面补服务器地址）
     */
    public void setUrls(List<String> urls) {
        count = urls == null ? 0 : Math.min(urls.size(), MAX);
        for (int i = 0; i < MAX; i++) {
            ImageView iv = imageViews.get(i);
            if (i < count) {
                iv.setVisibility(VISIBLE);
                String url = urls.get(i);
                if (!TextUtils.isEmpty(url) && !url.startsWith("http") && !url.startsWith("file://")) {
                    url = QIhuaAPP.getSeverUrl(url) + url;
                }
                Glide.with(getContext().getApplicationContext())
                        .load(url)
                        .placeholder(R.drawable.moren_icon)
                        .transform(new GlideCircleTransform(getContext().getApplicationContext()))
                        .into(iv);
            } else {
                // Clearing cancels any pending load so an earlier request cannot fill a slot that
                // is now hidden. It runs before slot 0 receives the default image.
                Glide.clear(iv);
                iv.setImageDrawable(null);
                iv.setVisibility(GONE);
            }
        }
        if (count == 0) {
            // 没有成员头像时显示默认头像
            ImageView iv = imageViews.get(0);
            iv.setVisibility(VISIBLE);
            iv.setImageResource(R.drawable.moren_icon);
        }
        requestLayout();
    }

    private int shownCount() {
        return count == 0 ? 1 : count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 45 dp is the size used when the parent does not fix a dimension. resolveSize still caps
        // it at an AT_MOST limit.
        int def = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
        int w = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec) : resolveSize(def, widthMeasureSpec);
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : resolveSize(def, heightMeasureSpec);
        // 正方形：取较小边
        int size = Math.min(w, h);
        // The view keeps a non-square size only when both dimensions are exact. Even then, the
        // avatars are sized from the smaller side and centred by onLayout.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY
                || MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            w = size;
            h = size;
        }
        int n = shownCount();
        // Example: a 90 px square with three avatars gives 45 px cells, while a single avatar
        // fills all 90 px.
        int cell = n == 1 ? size : size / 2;
        for (int i = 0; i < MAX; i++) {
            ImageView iv = imageViews.get(i);
            if (iv.getVisibility() != GONE) {
                iv.measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        int size = Math.min(w, h);
        // The square is centred in the view; for example, a 120×90 view gives left 15 and top 0.
        int left = (w - size) / 2;
        int top = (h - size) / 2;
        int n = shownCount();
        int half = size / 2;
        for (int i = 0; i < n; i++) {
            ImageView iv = imageViews.get(i);
            int x, y;
            if (n == 1) {
                iv.layout(left, top, left + size, top + size);
                continue;
            } else if (n == 2) {
                x = left + i * half;
                // Two avatars sit side by side, shifted down by a quarter of the square so the row
                // is centred vertically. For size 90, half is 45 and y is top + 22.
                y = top + half / 2;
            } else if (n == 3) {
                if (i == 0) {
                    // The first of three avatars is centred on the top row, and the other two fill
                    // the bottom row from left to right.
                    x = left + half / 2;
                    y = top;
                } else {
                    x = left + (i - 1) * half;
                    y = top + half;
                }
            } else {
                x = left + (i % 2) * half;
                y = top + (i / 2) * half;
            }
            iv.layout(x, y, x + half, y + half);
        }
    }
}
