/*
 * Full-screen web page for a form's explanation link. onCreate sets the title, then initView
 * configures the WebView, cleans the address with normalizeUrl and loads it. The progress bar
 * follows the page's load progress. The back key steps back through the page history before it
 * closes the screen, and onDestroy stops and releases the WebView.
 */
package com.ixvivik.qihua.soft.customApply.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseActivity;

/**
 * Opens the link of a form's explanation text. Extras: "key_webView_loadUrl" (the address) and
 * "key_webviewpagetitle" (the title, 审批说明 when absent).
 */
public class ApplyWebViewActivity extends CoreBaseActivity {
    public static final String KEY_URL = "key_webView_loadUrl";
    public static final String KEY_TITLE = "key_webviewpagetitle";

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_webview);
        String title = getIntent().getStringExtra(KEY_TITLE);
        initTitle(TextUtils.isEmpty(title) ? "审批说明" : title);
        initView();
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.apply_web_progress);
        webView = (WebView) findViewById(R.id.apply_web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport with overview mode scales a page laid out wider than the screen down to
        // fit it.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Links stay inside this screen.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https addresses are loaded in this view; any other scheme returns
                // false, which lets the WebView load the address on its own.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Hidden at 100, and shown again when a later page reports lower progress.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        String url = normalizeUrl(getIntent().getStringExtra(KEY_URL));
        // A null or blank extra stops here with the bar hidden, so no progress bar stays on an
        // empty page.
        if (TextUtils.isEmpty(url)) {
            showToast("链接地址为空");
            progressBar.setVisibility(View.GONE);
            return;
        }
        webView.loadUrl(url);
    }

    /**
     * A link typed without a scheme, e.g. "www.example.com/a", is opened as http.
     */
    static String normalizeUrl(String url) {
        if (url == null) {
            return null;
        }
        url = url.trim();
        if (url.isEmpty()) {
            return url;
        }
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        return url;
    }

    @Override
    protected void titleBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back walks the page history first and closes only from the first page; returning
            // true marks the key as handled.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where initView never ran; clearing the field keeps
        // onKeyDown away from the destroyed view.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
