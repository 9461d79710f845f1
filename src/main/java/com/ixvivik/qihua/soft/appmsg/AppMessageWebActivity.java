/*
 * Shows the text passed in the "app" extra, which AppMessageActivity fills from a system message's
 * msgdesc, in one text view with a back button that finishes the screen.
 */
package com.ixvivik.qihua.soft.appmsg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;

public class AppMessageWebActivity extends BaseActivity {
    private RelativeLayout title_btnBack;
    private TextView appmessage_content;//内容

    //页面传递过来的数值
    private String appContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_message_webview);
        initView();
    }

    private void initView() {
        title_btnBack = (RelativeLayout) findViewById(R.id.title_btnBack);
        appmessage_content = (TextView) findViewById(R.id.appmessage_content);

        // A missing or empty extra leaves the view's layout text in place; otherwise two
        // full-width spaces indent the text like the start of a paragraph.
        appContent = getIntent().getStringExtra("app");
        if (!TextUtils.isEmpty(appContent)) {
            appmessage_content.setText("　　" + appContent);
        }

        title_btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
