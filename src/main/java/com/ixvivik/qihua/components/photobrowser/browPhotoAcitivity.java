/*
 * Shows one image full screen from the "Url" extra, resolved through PhotoSource.toModel, and
 * closes on a tap on either the image or the surrounding root view.
 */
package com.ixvivik.qihua.components.photobrowser;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseActivity;

/**
 * 查看头像大图。extras："Url" 服务器文件名(或完整地址/本地路径)，"defaultIcon" 加载前/失败时的图片，
 * "photo_Tag" 来源标记(3 = 头像)。点击图片关闭。
 */
public class browPhotoAcitivity extends CoreBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brow_photo_activity);
        ImageView imageView = (ImageView) findViewById(R.id.brow_photo_image);
        String url = getIntent().getStringExtra("Url");
        // Without a "defaultIcon" extra, moren_icon serves as both the placeholder and the error
        // image.
        int defaultIcon = getIntent().getIntExtra("defaultIcon", R.drawable.moren_icon);

        // A missing or empty Url becomes an empty string in toModel rather than being passed on as
        // null.
        Glide.with(this).load(PhotoSource.toModel(url)).placeholder(defaultIcon).error(defaultIcon)
                .fitCenter().into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This listener lets taps outside the image's bounds close the screen too.
        findViewById(R.id.brow_photo_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
