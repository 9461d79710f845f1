/*
 * Shows news from the local database with a title search box and pull-to-refresh. load takes the
 * full list from news() into all and shows the part that matches the current search text. It runs
 * on resume, on refresh and on certain native messages. A change to the search text only filters
 * the cached list again. Subclasses change the title, the source list and the tap behaviour
 * through title(), news() and open(), as AuditActivity does. newsManager and adapter are created
 * in onCreate, so subclasses can use them only after super.onCreate.
 */
package com.ixvivik.qihua.soft.news;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 公司新闻：收到的新闻列表（可按标题搜索），点开看详情并标为已读。新闻审批（AuditActivity）是它的子类。
 */
public class NewsofMoreActivity extends BaseActivity {

    protected NewsManager newsManager;
    protected NewsListAdapter adapter;
    private DragListView listView;
    private ClearEditText searchEdit;
    /**
     * Unfiltered result of the last load; the search box filters this list without querying again.
     */
    private List<NewsVo> all = new ArrayList<>();

    protected String title() {
        return "新闻";
    }

    protected List<NewsVo> news() {
        return newsManager.getCompanyNews();
    }

    /** 点开一条：标为已读，看详情 */
    protected void open(NewsVo vo) {
        // Reports the item as seen to the native layer and sets SeeFlag on the in-memory item, so
        // the unread label disappears at once rather than on the next load.
        mQihuaJni.SetSeeInfo(4, vo.ID);
        vo.SeeFlag = 1;
        adapter.notifyDataSetChanged();
        startActivity(new Intent(NewsofMoreActivity.this, WebViewActivity.class)
                .putExtra("key_webView_loadUrl", vo.URL)
                .putExtra("key_webviewpagetitle", vo.Subject)
                .putExtra("key_compytitle", "" + vo.Type)
                .putExtra("data", vo)
                .putExtra("titleType", "新闻"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        ((TextView) findViewById(R.id.title_layout_title)).setText(title());
        findViewById(R.id.title_layout_leftRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        newsManager = new NewsManager(this, mQihuaJni);
        listView = (DragListView) findViewById(R.id.lv_news);
        ImageView emptyView = (ImageView) findViewById(R.id.empty_view);
        searchEdit = (ClearEditText) findViewById(R.id.search_edt);
        adapter = new NewsListAdapter(this, mQihuaJni);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        // Pull-to-refresh is on and load-more is off, so onLoadMore stays empty.
        listView.setRefreshableAndLoadMoreable(true, false);
        listView.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
                // load runs synchronously, so the refresh indicator can be closed right after it.
                load();
                listView.completeRefresh();
            }

            @Override
            public void onLoadMore() {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header views, so they are shifted to adapter indexes;
                // taps outside the items and rapid repeat taps are ignored.
                int index = position - listView.getHeaderViewsCount();
                if (index < 0 || index >= adapter.getCount() || FastClickUtil.isFastClick()) {
                    return;
                }
                open(adapter.getList().get(index));
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters only the cached list; new data arrives only through load.
                adapter.setList(NewsManager.filter(all, s.toString().trim()));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on other screens show up when the user returns.
        load();
    }

    protected void load() {
        all = news();
        // Applies the current search text again, so a reload keeps an active filter.
        adapter.setList(NewsManager.filter(all, searchEdit.getText().toString().trim()));
    }

    @Override
    public void HanderRecvMsg(int msgId, int status, int arg, String s1, String s2, String s3) {
        // The parent handles the message first; these message ids then trigger a reload.
        super.HanderRecvMsg(msgId, status, arg, s1, s2, s3);
        switch (msgId) {
            case 100014:
            case 200020:
            case 200022:
            case 200031:
                load();
                break;
        }
    }
}
