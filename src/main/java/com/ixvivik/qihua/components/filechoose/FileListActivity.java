/*
 * Hosts five FileDocomentFragment pages, DOC, PPT, XLS, PDF and TXT, in a ViewPager with a tab
 * strip, opening on the page chosen by the intent's "type" extra. It also keeps the needFilter
 * flag, which its fragments read through isNeedFilter when an item is tapped.
 */
package com.ixvivik.qihua.components.filechoose;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.components.adapter.FragmentViewPagerAdapter;
import com.ixvivik.qihua.view.PagerSlidingTabStrip;

import java.util.ArrayList;

public class FileListActivity extends CoreBaseActivity implements View.OnClickListener {
    private ListView listview;
    private FragmentViewPagerAdapter adapter;
    private PagerSlidingTabStrip pagerTab;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments = new ArrayList();
    private int type;
    private boolean needFilter = false;       //是否需要进行文件过滤，如附件查找界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filelist);
        initViewFromXML();
        initData();
    }

    public void initViewFromXML() {
        findViewById(R.id.back).setOnClickListener(this);
        pagerTab = (PagerSlidingTabStrip) findViewById(R.id.tab);
        viewPager = (ViewPager) findViewById(R.id.vp_viewpager);
    }

    public void initData() {
        // Category numbers 1 to 5 become page indexes 0 to 4; with no extra the default 1 opens
        // page 0, DOC.
        type = getIntent().getIntExtra("type", 1) - 1;
        needFilter = getIntent().getBooleanExtra("needFilter", false);

        // Each fragment's category is one more than its page index, in the same order as the tab
        // titles, so page 2 shows category 3, XLS.
        fragments.add(FileDocomentFragment.newInstance(1));
        fragments.add(FileDocomentFragment.newInstance(2));
        fragments.add(FileDocomentFragment.newInstance(3));
        fragments.add(FileDocomentFragment.newInstance(4));
        fragments.add(FileDocomentFragment.newInstance(5));
        adapter = new FragmentViewPagerAdapter(this.getSupportFragmentManager(), fragments, new String[]{"DOC", "PPT", "XLS", "PDF", "TXT"});
        viewPager.setAdapter(adapter);
        pagerTab.setViewPager(viewPager);
        viewPager.setCurrentItem(type);
    }

    /**
     * Read by FileDocomentFragment on every tap to decide whether to check the file size.
     */
    public boolean isNeedFilter() {
        return needFilter;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
