package com.ixvivik.qihua.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ixvivik.qihua.view.photoView.PhotoView;

/**
 * 可双指缩放、拖动的图片（收藏详情的大图），行为同 PhotoView
 */
public class TouchImageView extends PhotoView {

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
