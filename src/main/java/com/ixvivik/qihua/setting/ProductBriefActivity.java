/*
 * Shows one web page in a WebView under a title bar, taking the address and the title from the
 * launching intent. An empty title falls back to "产品简介". An empty address loads nothing and only
 * hides the progress bar. Links open inside the same WebView, and the progress bar disappears once
 * a page finishes. The back key walks the WebView history before it leaves the activity, and the
 * WebView is destroyed along with the activity.
 */
package com.ixvivik.qihua.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;

/**
 * 产品简介: a plain web page (extras "key_webView_loadUrl" and "key_webviewpagetitle") without the
 * menus of WebViewActivity.
 */
public class ProductBriefActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_brief);
        String title = getIntent().getStringExtra("key_webviewpagetitle");
        String url = getIntent().getStringExtra("key_webView_loadUrl");
        ((TextView) findViewById(R.id.title_layout_title)).setText(TextUtils.isEmpty(title) ? "产品简介" : title);
        findViewById(R.id.title_layout_leftRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.product_brief_progress);
        webView = (WebView) findViewById(R.id.product_brief_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
                // Loading the new URL in this view and returning true keeps link navigation inside
                // this WebView instead of handing it to another app.
                view.loadUrl(newUrl);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String finishedUrl) {
                // Hidden after the first finished page; nothing shows it again for later
                // navigation.
                progressBar.setVisibility(View.GONE);
            }
        });
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            // With no URL no page ever finishes, so the bar is hidden here or it would keep
            // spinning.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, back returns to the previous page; only with no history
        // does the key close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
