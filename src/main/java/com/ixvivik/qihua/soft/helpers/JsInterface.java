/*
 * Keeps the Context it is given and exposes reportReview to JavaScript in a WebView through the
 * @JavascriptInterface annotation.
 */
package com.ixvivik.qihua.soft.helpers;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.ixvivik.qihua.base.BaseActivity;

public class JsInterface extends BaseActivity {
    private String stute = "";
    private Context mc;

    public JsInterface(Context context) {
        this.mc = context;
    }

    @JavascriptInterface
    public void reportReview() {
    }

}
