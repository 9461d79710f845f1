package com.ixvivik.qihua.components.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import com.ixvivik.qihua.components.imageselector.ImageSelectorActivity;

/**
 * 打开相册选图。结果(RESULT_OK)：extra "select_result" 为选中图片路径 ArrayList&lt;String&gt;，
 * "yuantu" 为 1(发送原图) 或 0。
 */
public class ImageSelectorUtils {

    /** 选中图片路径 */
    public static final String SELECT_RESULT = "select_result";
    /** 是否原图 */
    public static final String YUANTU = "yuantu";

    /**
     * @param activity       发起的界面
     * @param requestCode    请求码
     * @param isSingle       是否单选
     * @param maxSelectCount 多选时最多可选张数，0 表示不限
     * @param flag           1：总是发送原图(不显示"原图"选项)；0：由用户勾选"原图"
     */
    public static void openPhoto(Activity activity, int requestCode, boolean isSingle, int maxSelectCount, int flag) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(ImageSelectorActivity.EXTRA_SINGLE, isSingle);
        intent.putExtra(ImageSelectorActivity.EXTRA_MAX_COUNT, maxSelectCount);
        intent.putExtra(ImageSelectorActivity.EXTRA_FLAG, flag);
        activity.startActivityForResult(intent, requestCode);
    }
}
