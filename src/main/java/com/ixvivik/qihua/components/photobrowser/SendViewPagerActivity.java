/*
 * Shows a full-screen pager over the image list taken from the launch Intent. ImagePagerAdapter
 * reads the shared images list and loads each entry through PhotoSource.toModel, so local paths
 * and server names both work. Paging updates the "current/total" label through updateIndex. In
 * local-edit mode the delete button removes the shown image and returns the remaining list at
 * once, so each launch deletes at most one image.
 */
package com.ixvivik.qihua.components.photobrowser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseActivity;

import java.util.ArrayList;

/**
 * 左右滑动看图。extras：
 * "imgpathlist" 图片列表(本地路径或网络地址)；没有时用 "chooseimgitem" / "Url" 这一张；
 * "currentIndex" 初始位置；"TAG" 1 = 本地待发送图片，可删除；其它(10086 等)只看。
 * 删除时返回 RESULT_OK，"imagePaths" 为剩余的列表，"chooseimgitem" 为删掉的那张。
 */
public class SendViewPagerActivity extends CoreBaseActivity implements View.OnClickListener {
    /**
     * Only this TAG value shows the delete button; any other value, including the default 0, is
     * view-only.
     */
    public static final int TAG_LOCAL_EDIT = 1;

    private ViewPager viewPager;
    private TextView indexTv;
    private TextView deleteTv;
    /**
     * Filled once in onCreate and read by the adapter; it changes only when delete removes an
     * entry right before finishing.
     */
    private ArrayList<String> images = new ArrayList<>();
    private int tag;
    private ImagePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_view_pager_activity);
        viewPager = (ViewPager) findViewById(R.id.send_view_pager);
        indexTv = (TextView) findViewById(R.id.send_view_index);
        deleteTv = (TextView) findViewById(R.id.send_view_delete);
        findViewById(R.id.send_view_back).setOnClickListener(this);
        deleteTv.setOnClickListener(this);

        Intent intent = getIntent();
        tag = intent.getIntExtra("TAG", 0);
        // A list extra is used whenever present, even if empty; the single-image extras are read
        // only when it is absent.
        ArrayList<String> list = intent.getStringArrayListExtra("imgpathlist");
        if (list != null) {
            images.addAll(list);
        } else if (!TextUtils.isEmpty(intent.getStringExtra("chooseimgitem"))) {
            images.add(intent.getStringExtra("chooseimgitem"));
        } else if (!TextUtils.isEmpty(intent.getStringExtra("Url"))) {
            images.add(intent.getStringExtra("Url"));
        }
        int current = intent.getIntExtra("currentIndex", 0);
        // An out-of-range index falls back to the first page, e.g. currentIndex 5 with three
        // images opens page 0.
        if (current < 0 || current >= images.size()) current = 0;

        deleteTv.setVisibility(tag == TAG_LOCAL_EDIT ? View.VISIBLE : View.GONE);
        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndex();
            }
        });
        viewPager.setCurrentItem(current, false);
        // Called directly because no page-change event arrives when the start page is already the
        // current one.
        updateIndex();
    }

    private void updateIndex() {
        if (images.isEmpty()) {
            // With no images the label reads "0/0" instead of "1/0".
            indexTv.setText("0/0");
        } else {
            // Pages are 0-based, so the second of five reads "2/5".
            indexTv.setText((viewPager.getCurrentItem() + 1) + "/" + images.size());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send_view_back) {
            finish();
        } else if (id == R.id.send_view_delete) {
            // Deleting with an empty list just closes without setting a result.
            if (images.isEmpty()) {
                finish();
                return;
            }
            // Removes the page on screen. The result carries the shrunk list under "imagePaths"
            // and the removed path under "chooseimgitem", so the caller can drop the same entry
            // from its own data.
            String removed = images.remove(viewPager.getCurrentItem());
            Intent data = new Intent();
            data.putStringArrayListExtra("imagePaths", images);
            data.putExtra("chooseimgitem", removed);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Each page gets a fresh ImageView, and pic_default covers both loading and failure.
            Glide.with(SendViewPagerActivity.this).load(PhotoSource.toModel(images.get(position)))
                    .placeholder(R.drawable.pic_default).error(R.drawable.pic_default).fitCenter().into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The view itself is the page key, which is why isViewFromObject compares by identity.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes the pager rebuild all pages whenever the adapter
            // is notified, instead of keeping old images.
            return POSITION_NONE;
        }
    }
}
