/*
 * Pages through the local store for meetings a minute can be linked to, with the title filter held
 * in keyword and the current page held in page. load is the single path for the first fill,
 * pull-to-refresh, load-more and every edit of the search box. It hands each page to
 * AssociateNoticeAdapter together with that page's number. The adapter also holds the selection,
 * which starts from the incoming associateId, and the OK button returns whatever id it reports.
 */
package com.ixvivik.qihua.soft.meetingManager.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.soft.meetingManager.adapters.AssociateNoticeAdapter;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.DragListView;

import java.util.List;

/**
 * 选择纪要要关联的会议：列出自己发出、还没有纪要的会议通知（每页 10 条，可按标题搜索），单选后点"确定"。
 * 进：associateId（已关联会议的本地 ID，可无）；出：RESULT_OK，associateId。
 */
public class AssociateNoticeActivity extends BaseActivity implements View.OnClickListener {

    private static final int PAGE_SIZE = 10;

    private DragListView listView;
    private ImageView emptyView;
    private ClearEditText searchEdit;
    private AssociateNoticeAdapter adapter;
    /**
     * Index of the last page shown; only load changes it, and only for page 0 or for a later page
     * that returned rows.
     */
    private int page = 0;
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_associate_notice);
        ((TextView) findViewById(R.id.title_layout_title)).setText("关联会议");
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        TextView ok = (TextView) findViewById(R.id.title_right_menu);
        ok.setText("确定");
        ok.setVisibility(View.VISIBLE);
        ok.setOnClickListener(this);

        int associateId = getIntent().getIntExtra("associateId", 0);
        listView = (DragListView) findViewById(R.id.lv_associate_notice);
        emptyView = (ImageView) findViewById(R.id.empty_view);
        searchEdit = (ClearEditText) findViewById(R.id.search_edt);
        adapter = new AssociateNoticeAdapter(this, dbSevice, associateId);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setRefreshableAndLoadMoreable(true, true);
        listView.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
                // load reads the database synchronously, so refresh and load-more are marked
                // complete right after it returns.
                load(0);
                listView.completeRefresh();
            }

            @Override
            public void onLoadMore() {
                load(page + 1);
                listView.completeLoadMore();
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
                // Every change restarts paging from page 0 under the trimmed text.
                keyword = s.toString().trim();
                load(0);
            }
        });
        load(0);
    }

    /**
     * 读第 newPage 页；读不到内容时不前进页码
     */
    private void load(int newPage) {
        // The offset is page times PAGE_SIZE, so page 2 starts at row 20.
        List<Notice> notices = dbSevice.getRelativeMeetingNotice(keyword, newPage * PAGE_SIZE);
        // An empty later page leaves page unchanged, so the next load-more asks for the same page
        // again. Page 0 is accepted even when it is empty.
        if (newPage > 0 && (notices == null || notices.isEmpty())) {
            showToast("没有更多了");
            return;
        }
        page = newPage;
        adapter.setList(newPage, notices);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_layout_leftRel) {
            finish();
        } else if (id == R.id.title_right_menu) {
            int associateId = adapter.getAssociateNoticeId();
            // An id of 0 is treated as no selection, so nothing is returned until a meeting is
            // picked.
            if (associateId == 0) {
                showToast("请选择要关联的会议");
                return;
            }
            Intent data = new Intent();
            data.putExtra("associateId", associateId);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
