/*
 * Form for rejecting a news item. It shows the item's subject, takes a reason, and sends the
 * rejection through the native layer when the title-bar submit button is tapped. The reply arrives
 * as message 200023. On success, or when the item was already approved, the screen finishes with
 * RESULT_OK. Other failures keep the screen open so the user can submit again. AuditActivity
 * reloads its list whenever this screen returns.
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
import com.ixvivik.qihua.utils.ConUtil;

/**
 * 驳回新闻：填写驳回理由后提交 ApproveMsgNews(ID, 1, 理由)，结果消息 200023 成功后以 RESULT_OK 返回。
 * 扩展 "news" 是要驳回的新闻。
 */
public class ReasonforRefusalActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Decision value passed to ApproveMsgNews; AuditActivity passes 0 to agree.
     */
    private static final int REJECT = 1;

    private NewsVo news;
    private EditText reasonEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_reason);
        // May be null; submit then stops with a toast instead of sending.
        news = (NewsVo) getIntent().getSerializableExtra("news");
        ((TextView) findViewById(R.id.title_layout_title)).setText("驳回理由");
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        TextView submit = (TextView) findViewById(R.id.title_right_menu);
        submit.setText("提交");
        submit.setVisibility(View.VISIBLE);
        submit.setOnClickListener(this);
        ((TextView) findViewById(R.id.news_reason_subject)).setText(news == null || news.Subject == null ? "" : news.Subject);
        reasonEdit = (EditText) findViewById(R.id.news_reason_edit);
        reasonEdit.setHint("请输入驳回理由");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_layout_leftRel) {
            finish();
        } else if (id == R.id.title_right_menu) {
            submit();
        }
    }

    private void submit() {
        // The checks run in order: item present, reason not blank after trimming, network
        // available. Only then are the dialog and request started, so a reason made only of spaces
        // stops at the second check.
        if (news == null) {
            showToast("新闻不存在");
            return;
        }
        String reason = reasonEdit.getText().toString().trim();
        if (TextUtils.isEmpty(reason)) {
            showToast("请输入驳回理由");
            return;
        }
        if (!ConUtil.isConn(this)) {
            showToast("网络连接失败");
            return;
        }
        showLoadingDialog("请稍候...");
        mQihuaJni.ApproveMsgNews(news.ID, REJECT, reason);
    }

    @Override
    public void HanderRecvMsg(int msgId, int status, int arg, String s1, String s2, String s3) {
        super.HanderRecvMsg(msgId, status, arg, s1, s2, s3);
        if (msgId == 200023) {
            // The loading dialog is closed for every 200023 reply, whatever its status.
            dismissDialog();
            if (status == 0) {
                showToast("已驳回");
                setResult(RESULT_OK);
                finish();
            } else if (status == 17) {
                showToast("操作失败，新闻已被审批");
                setResult(RESULT_OK);
                finish();
            } else {
                showToast("操作失败");
            }
        }
    }
}
