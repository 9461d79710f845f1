/*
 * Shows a first-run guide as a ViewPager of full-screen text pages, each with its own background
 * colour. An enter button appears only on the last page, and tapping it starts the login screen
 * and finishes the guide.
 */
package com.ixvivik.qihua.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.login.MainActivity;

/**
 * 首次使用的引导页：几页介绍，最后一页进入登录
 */
public class NewHandActivity extends BaseActivity {

    /**
     * PAGES and COLORS are read at the same position, so both arrays must keep the same length;
     * the page count comes from PAGES alone.
     */
    private static final String[] PAGES = {"企业消息，随时沟通", "组织通讯录，一键找到同事", "移动办公，审批日程会议随身带"};
    private static final int[] COLORS = {R.color.qihua_blue_style, R.color.green, R.color.orange};

    private ViewPager viewPager;
    private Button enterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        checkNotice(false);
        checkAuth(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_hand);
        setSwipeBackEnable(false);
        viewPager = (ViewPager) findViewById(R.id.new_hand_viewpager);
        enterButton = (Button) findViewById(R.id.new_hand_enter_btn);
        viewPager.setAdapter(new GuideAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // onPageSelected only fires on page changes, so the button's visibility on the
                // first page comes from the layout.
                enterButton.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewHandActivity.this, MainActivity.class));
                // Finishing removes the guide from the back stack, so pressing back on the login
                // screen does not return here.
                finish();
            }
        });
    }

    private class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the TextView itself, so identity is the match ViewPager needs,
            // and destroyItem can cast the same object back to remove it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are built in code and not reused; ViewPager calls destroyItem for pages it
            // drops and instantiateItem again when they come back.
            TextView page = new TextView(NewHandActivity.this);
            page.setText(PAGES[position]);
            page.setTextSize(22);
            page.setGravity(Gravity.CENTER);
            page.setTextColor(getResources().getColor(R.color.white));
            page.setBackgroundColor(getResources().getColor(COLORS[position]));
            container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
