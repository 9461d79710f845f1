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
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.UIAlertView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 新闻审批：等我审批的新闻。点开看详情；行上操作"同意"（ApproveMsgNews(ID, 0, "")）或
 * "驳回"（填原因，ReasonforRefusalActivity）。结果消息 200023。
 * 从通知栏进入时带着新闻（扩展 data），先打开那条新闻。
 */
public class AuditActivity extends BaseActivity {

    private static final int REQUEST_REJECT = 679;

    private NewsManager newsManager;
    private NewsListAdapter adapter;
    private DragListView listView;
    private ClearEditText searchEdit;
    private List<NewsVo> all = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        ((TextView) findViewById(R.id.title_layout_title)).setText("新闻审批");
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
        adapter.setOnActionClickListener(new NewsListAdapter.OnActionClickListener() {
            @Override
            public void onActionClick(View anchor, final NewsVo news) {
                new ListPopup(AuditActivity.this).show(anchor, Arrays.asList("同意", "驳回"), new ListPopup.ClickItemListener() {
                    @Override
                    public void onClick(int index) {
                        if (index == 0) {
                            agree(news);
                        } else {
                            reject(news);
                        }
                    }
                });
            }
        });
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setRefreshableAndLoadMoreable(true, false);
        listView.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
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
                int index = position - listView.getHeaderViewsCount();
                if (index < 0 || index >= adapter.getCount() || FastClickUtil.isFastClick()) {
                    return;
                }
                openNews(adapter.getList().get(index));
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
                adapter.setList(NewsManager.filter(all, s.toString().trim()));
            }
        });

        Object data = getIntent().getSerializableExtra("data");
        if (data instanceof NewsVo) {
            openNews((NewsVo) data);
        }
    }

    private void openNews(NewsVo vo) {
        startActivityForResult(new Intent(this, WebViewActivity.class)
                .putExtra("key_webView_loadUrl", vo.URL)
                .putExtra("key_webviewpagetitle", vo.Subject)
                .putExtra("key_compytitle", "" + vo.Type)
                .putExtra("data", (Serializable) vo)
                .putExtra("titleType", "新闻"), 100);
    }

    private void agree(final NewsVo news) {
        new UIAlertView().show("提示", "确定同意发布这条新闻？", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean isOk) {
                if (!isOk) {
                    return;
                }
                if (!ConUtil.isConn(AuditActivity.this)) {
                    showToast("网络连接失败");
                    return;
                }
                showLoadingDialog("请稍候...");
                mQihuaJni.ApproveMsgNews(news.ID, 0, "");
            }
        }, this);
    }

    private void reject(NewsVo news) {
        Intent intent = new Intent(this, ReasonforRefusalActivity.class);
        intent.putExtra("news", news);
        startActivityForResult(intent, REQUEST_REJECT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        all = newsManager.getAuditNews();
        adapter.setList(NewsManager.filter(all, searchEdit.getText().toString().trim()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        load();
    }

    @Override
    public void HanderRecvMsg(int msgId, int status, int arg, String s1, String s2, String s3) {
        super.HanderRecvMsg(msgId, status, arg, s1, s2, s3);
        switch (msgId) {
            case 200023:
                dismissDialog();
                if (status == 0) {
                    showToast("操作成功");
                } else if (status == 17) {
                    showToast("操作失败，新闻已被审批");
                } else {
                    showToast("操作失败");
                }
                load();
                break;
            case 100014:
            case 100026:
            case 200020:
            case 200031:
                load();
                break;
        }
    }
}
