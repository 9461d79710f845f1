/*
 * Read-only screen that shows the subject of the news item passed in the "news" extra, with its
 * rejection time and reason. It reuses the layout of the rejection form.
 */
package com.ixvivik.qihua.soft.news;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.NewsVo;

/**
 * 查看自己新闻被驳回的理由（只读）。扩展 "news"。
 */
public class BeRejectedReasonActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_reason);
        NewsVo news = (NewsVo) getIntent().getSerializableExtra("news");
        ((TextView) findViewById(R.id.title_layout_title)).setText("被驳回理由");
        findViewById(R.id.title_layout_leftRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.title_right_menu).setVisibility(View.GONE);
        TextView subject = (TextView) findViewById(R.id.news_reason_subject);
        EditText reason = (EditText) findViewById(R.id.news_reason_edit);
        // The shared layout gives an editable box, so it is disabled and made unfocusable to keep
        // the reason read-only.
        reason.setEnabled(false);
        reason.setFocusable(false);
        // When the extra is missing, both fields keep their layout defaults.
        if (news != null) {
            // The time line is appended only when a time exists, so subject "A" with time "T"
            // shows "A", a newline, then the label and "T"; an empty reason shows a placeholder
            // instead.
            String time = TextUtils.isEmpty(news.AppvoreTime) ? "" : "\n驳回时间：" + news.AppvoreTime;
            subject.setText((news.Subject == null ? "" : news.Subject) + time);
            reason.setText(TextUtils.isEmpty(news.RejectReason) ? "（无）" : news.RejectReason);
        }
    }
}
