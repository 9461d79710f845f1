/*
 * Abstract base for screens that show two fragment pages, received and sent, with two tab labels,
 * a search box and a ViewPager. Subclasses supply the title, the two fragments, and the refresh
 * and search hooks; this class decides when those hooks run. An empty search text refreshes the
 * current page on the UI thread. A non-empty one starts a background thread that calls searchPage.
 * Both happen only when that page's fragment is added. Selecting a page by tab or by swipe
 * restyles the tabs and then refreshes or searches that page with the current text. An intent with
 * fromValue 100 opens or refreshes the sent page.
 */
package com.ixvivik.qihua.soft.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.adapter.FragmentViewPagerAdapter;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

/**
 * "我收到的 / 我发出的" 两页列表的公共外壳：标题栏（返回、标题、可选的 +），两个页签，搜索框和 ViewPager。
 * 页 0 是收到的，页 1 是发出的；带 fromValue=100 打开（或再次打开）时显示页 1 并刷新。
 */
public abstract class TwoTabListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Value of the "fromValue" extra that selects page 1 when the screen opens or receives a new
     * intent.
     */
    public static final int FROM_VALUE_SENT = 100;

    protected ViewPager pager;
    protected TextView leftTab, rightTab;
    protected ClearEditText searchEdit;
    protected ImageView addIcon;
    /**
     * Holds what createFragments returned, in page order; isAdded checks page indexes against its
     * size.
     */
    protected final ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Lets onResume choose the starting page only once, so later resumes keep the page the user is
     * on.
     */
    private boolean isFirstLoad = true;

    /** 标题文字 */
    protected abstract String getTitleText();

    /** 页 0（收到的）与页 1（发出的） */
    protected abstract Fragment[] createFragments();

    /** 按关键字搜索第 page 页；在工作线程中调用 */
    protected abstract void searchPage(int page, String keyword);

    /** 重新加载第 page 页（页面已加入时才调用） */
    protected abstract void refreshPage(int page);

    /** 是否显示右上角的 + */
    protected boolean showAdd() {
        return false;
    }

    /** 点 + */
    protected void onAdd() {
    }

    protected String getLeftTabText() {
        return "我收到的";
    }

    protected String getRightTabText() {
        return "我发出的";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_tab_list);
        ((TextView) findViewById(R.id.title_layout_title)).setText(getTitleText());
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        addIcon = (ImageView) findViewById(R.id.iv_add);
        addIcon.setOnClickListener(this);
        addIcon.setVisibility(showAdd() ? View.VISIBLE : View.GONE);
        leftTab = (TextView) findViewById(R.id.woshoudao);
        rightTab = (TextView) findViewById(R.id.wofachu);
        leftTab.setText(getLeftTabText());
        rightTab.setText(getRightTabText());
        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);

        // Cleared before filling, so the adapter receives only the fragments from this call.
        fragments.clear();
        for (Fragment fragment : createFragments()) {
            fragments.add(fragment);
        }
        pager = (ViewPager) findViewById(R.id.pager);
        // A limit of 2 keeps the other page's fragment alive while switching between the two
        // pages.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                styleTabs(position);
                // searchEdit is assigned further down in onCreate; page changes come from tabs,
                // swipes, onResume and onNewIntent, which all happen after onCreate finishes.
                String key = searchEdit.getText().toString().trim();
                if (TextUtils.isEmpty(key)) {
                    refreshIfAdded(position);
                } else {
                    startSearch(position, key);
                }
            }
        });

        searchEdit = (ClearEditText) findViewById(R.id.search_edt);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString().trim();
                // The search always applies to whichever page is showing.
                int page = pager.getCurrentItem();
                if (TextUtils.isEmpty(key)) {
                    refreshIfAdded(page);
                    // Clearing the search also hides the keyboard; typing leaves it open.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    }
                } else {
                    startSearch(page, key);
                }
            }
        });
    }

    private void startSearch(final int page, final String key) {
        // Each text change starts its own thread with no cancellation, so calls for successive
        // keywords can overlap and finish in any order; searchPage runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // isAdded is checked when the thread runs, not when the text changed.
                if (isAdded(page)) {
                    searchPage(page, key);
                }
            }
        }).start();
    }

    protected boolean isAdded(int page) {
        // Out-of-range pages return false; for example, page 2 with two fragments.
        return page >= 0 && page < fragments.size() && fragments.get(page).isAdded();
    }

    protected void refreshIfAdded(int page) {
        if (isAdded(page)) {
            refreshPage(page);
        }
    }

    /** 刷新两页 */
    protected void refreshAll() {
        refreshIfAdded(0);
        refreshIfAdded(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirstLoad) {
            isFirstLoad = false;
            // Any other fromValue, including a missing extra, shows page 0. styleTabs is called
            // directly because moving to the page already showing does not fire onPageSelected.
            int page = getIntent().getIntExtra("fromValue", 0) == FROM_VALUE_SENT ? 1 : 0;
            pager.setCurrentItem(page, false);
            styleTabs(page);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new extras.
        setIntent(intent);
        if (intent.getIntExtra("fromValue", 0) == FROM_VALUE_SENT) {
            // When page 1 is already showing, setCurrentItem would not fire onPageSelected, so the
            // page is refreshed directly. Otherwise the switch fires onPageSelected, which
            // refreshes or searches page 1.
            if (pager.getCurrentItem() == 1) {
                refreshIfAdded(1);
            } else {
                pager.setCurrentItem(1, false);
            }
        } else {
            // Other intents refresh the current page and ignore any search text.
            refreshIfAdded(pager.getCurrentItem());
        }
    }

    private void styleTabs(int page) {
        // Page 0 gives the left tab the filled style; every other page gives it to the right tab.
        if (page == 0) {
            leftTab.setBackgroundResource(R.drawable.corners_bgleft);
            leftTab.setTextColor(ContextCompat.getColor(this, R.color.white));
            rightTab.setBackgroundResource(R.drawable.corners_bgright1);
            rightTab.setTextColor(ContextCompat.getColor(this, R.color.qihua_blue_style));
        } else {
            leftTab.setBackgroundResource(R.drawable.corners_bgleft1);
            leftTab.setTextColor(ContextCompat.getColor(this, R.color.qihua_blue_style));
            rightTab.setBackgroundResource(R.drawable.corners_bgright);
            rightTab.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_layout_leftRel) {
            finish();
        } else if (id == R.id.woshoudao) {
            pager.setCurrentItem(0, false);
        } else if (id == R.id.wofachu) {
            pager.setCurrentItem(1, false);
        } else if (id == R.id.iv_add) {
            onAdd();
        }
    }
}
