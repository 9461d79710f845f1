/*
 * RadioButton whose top compound drawable is forced to a 20dp square, whatever that drawable's
 * intrinsic size.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.ixvivik.qihua.utils.DataTools;

//=================================================================
//名称	：MyRadioButton
//功能	：自定义RadioButton以限制顶部图片大小
//================================================================
public class MyRadioButton extends RadioButton {
    public MyRadioButton(Context context) {
        super(context);
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        // The super call first gives every drawable its intrinsic bounds. Only top is then
        // resized, and setCompoundDrawables reapplies all four without touching bounds, so left,
        // right and bottom keep their intrinsic sizes.
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        //将顶部图片固定为20dp大小
        if (top != null) {
            // At density 3, for example, the top image becomes 60 by 60 pixels.
            top.setBounds(0, 0, DataTools.dip2px(getContext(), 20), DataTools.dip2px(getContext(), 20));
        }
        setCompoundDrawables(left, top, right, bottom);
    }
}
