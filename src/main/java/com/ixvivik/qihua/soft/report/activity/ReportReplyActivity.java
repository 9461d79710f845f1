/*
 * Collects a reply text and returns it to the calling activity as the "content" extra with
 * RESULT_OK, then closes. Submission is refused with a toast while the text is empty.
 */
package com.ixvivik.qihua.soft.report.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;

public class ReportReplyActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout title_layout_leftRel;
    private TextView title;
    private TextView submit;
    private EditText reply_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_reply_layout);
        initView();
    }

    private void initView() {
        title_layout_leftRel = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        title_layout_leftRel.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title_layout_title);
        title.setText("回复");
        submit = (TextView) findViewById(R.id.title_right_menu);
        submit.setVisibility(View.VISIBLE);
        submit.setText("发送");
        submit.setOnClickListener(this);
        reply_content = (EditText) findViewById(R.id.reply_content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                // Finishing here without setResult gives the caller RESULT_CANCELED and no data.
                finish();
                break;
            case R.id.title_right_menu:
                // The keyboard is hidden before finishing so it does not stay open over the screen
                // the user returns to.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                submitReply();
                break;
        }
    }

    private void submitReply() {
        String content = reply_content.getText().toString();
        // Empty input keeps the screen open; TextUtils.isEmpty does not treat whitespace-only text
        // as empty, so a single space is accepted.
        if (TextUtils.isEmpty(content)) {
            showToast("请填写回复内容");
            return;
        }
        Intent data = new Intent();
        data.putExtra("content", content);
        // Callers read the reply from the "content" extra in their onActivityResult.
        setResult(RESULT_OK, data);
        finish();
    }
}
