/*
 * Shows a web page in the activity's ADWebView and wires its title bar and page callbacks to a
 * WebViewHelper. onCreate reads the intent extras first, then builds the views and the helper,
 * because initView uses the url, type and data that loadDate stores. The helper does most of the
 * work: menus, titles, JavaScript prompts, result handling and finishing. HanderRecvMsg reacts to
 * command IDs from the base activity by dismissing the dialog, showing a toast, reloading the page
 * or moving to another list screen.
 */
package com.ixvivik.qihua.components.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.notification.IntentSkipActivity;
import com.ixvivik.qihua.soft.helpers.WebViewHelper;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingMinutesActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingNoticeActivity;
import com.ixvivik.qihua.soft.notice.NotificationMainListActivity;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.ADWebView;

public class WebViewActivity extends BaseActivity implements View.OnClickListener, ADWebView.ADWebViewListener {
    /**
     * Public so other code, such as the helper, can update the title and menu views directly.
     */
    public TextView title, exportMenu, addMenu;

    private ADWebView mWebView = null;
    private String url = "";
    private String type;
    public RelativeLayout menuBar;
    /**
     * Serializable "data" intent extra, or null if it is absent; it is handed to the helper and
     * checked for a Notice when forwarding succeeds.
     */
    private Object data;
    private WebViewHelper helper;

    /**
     * Taken from the "deleteID" extra, 0 if that extra is absent, and passed to the helper each
     * time a page finishes loading.
     */
    public int deleteID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        setSwipeBackEnable(false);
        checkNotice(false);
        loadDate();
        initView();
    }

    private void loadDate() {
        // This local shadows the field; the raw extra goes through CreateWebUrl with 0 before it
        // is stored in the field that initView loads.
        String url = getIntent().getStringExtra("key_webView_loadUrl");

        this.url = mQihuaJni.CreateWebUrl(url, 0);
        if (getIntent().getStringExtra("titleType") != null) {
            type = getIntent().getStringExtra("titleType");
        } else {
            type = "新闻";
        }
        MLog.i("webView", "loadDate==type==: " + type + " ==url== : " + this.url);
        data = getIntent().getSerializableExtra("data");
        deleteID = getIntent().getIntExtra("deleteID", 0);
    }

    private void initView() {
        findViewById(R.id.web_title_leftRel).setOnClickListener(this);
        title = (TextView) findViewById(R.id.web_title_centerTitle);
        menuBar = (RelativeLayout) findViewById(R.id.web_title_right_more);
        menuBar.setOnClickListener(this);
        // All three menu views start hidden; they only appear if configMenuVisible shows them
        // after a page finishes.
        menuBar.setVisibility(View.GONE);
        exportMenu = (TextView) findViewById(R.id.web_right_menu1);
        exportMenu.setOnClickListener(this);
        exportMenu.setVisibility(View.GONE);
        addMenu = (TextView) findViewById(R.id.web_right_menu2);
        addMenu.setOnClickListener(this);
        addMenu.setVisibility(View.GONE);
        mWebView = (ADWebView) findViewById(R.id.webview_layout_webViewRel);
        mWebView.setActivity(this);
        mWebView.loadUrl(url);
        mWebView.setADWebViewListener(this);

        // The helper is created only after mWebView is found, because it keeps a reference to that
        // view.
        helper = new WebViewHelper(this, data, type, mWebView);
        helper.configMenus(type);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the helper, and super is not called.
        helper.activityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the selected users held by ChooseHelper, so a later screen does not start with
        // this screen's choices.
        ChooseHelper.clearAllSelectedUser();

        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
            // The view is hidden before ReleaseWeb; both steps are skipped if initView never
            // assigned mWebView.
            mWebView.ReleaseWeb();
        }
        helper.release();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed (true). A fast repeat press is dropped, and the helper decides
        // how to finish, instead of the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // ignore if fast click
            if (FastClickUtil.isFastClick()) {
                return true;
            }

            helper.activityFinish();

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The left title area behaves like the back key, with the same fast-click guard.
            case R.id.web_title_leftRel:
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                helper.activityFinish();
                break;
            case R.id.web_title_right_more:
                helper.showMenu(menuBar);
                break;
            case R.id.web_right_menu1:
                // The export menu only shows a toast here; it does no export.
                Toast.makeText(this, "请在PC上导出", Toast.LENGTH_SHORT).show();
                break;
            case R.id.web_right_menu2:
                helper.addjoinpants();
                break;
        }

    }

    public Context GetContext() {
        // Returns the application context, not this activity.
        return getApplicationContext();
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                              JsPromptResult result) {
        // Only the message and default value reach the helper; its boolean answer is returned to
        // the WebView as the result of the prompt.
        return helper.onJsPrompt(message, defaultValue);
    }

    @Override
    public boolean onPageFinished(WebView view, String url) {
        // Runs on every finished load, so the menus and the title follow the page now shown.
        helper.configMenuVisible(menuBar, exportMenu, addMenu, url, deleteID);
        helper.configTitle(view, title);
        return false;
    }

    @Override
    public void HanderRecvMsg(int nCmdID, int nprama1, int nprama2, String strprama1, String strprama2, String strprama3) {
        // The base handler runs first, then this screen adds its own reaction to each command ID.
        super.HanderRecvMsg(nCmdID, nprama1, nprama2, strprama1, strprama2, strprama3);

        switch (nCmdID) {
            case 200030: {
                dismissDialog();
                // For this command, nprama1 == 0 means success. Each successful branch opens a
                // list screen with fromValue 100 and finishes this one.
                if (nprama1 == 0) {
                    showToast("转发成功");
                    if (type.equals("会议纪要")
                            || type.equals("CNLEAVE")) {
                        Intent i = new Intent(this, MeetingNoticeActivity.class);
                        i.putExtra("fromValue", 100);
                        startActivity(i);
                        finish();
                    } else if (type.equals("通知") && data != null
                            && data instanceof Notice && ((Notice) data).subtype == 1) {
                        Intent i = new Intent(this, MeetingNoticeActivity.class);
                        i.putExtra("fromValue", 100);
                        startActivity(i);
                        finish();
                    } else {
                        Intent i = new Intent(this, NotificationMainListActivity.class);
                        i.putExtra("fromValue", 100);
                        startActivity(i);
                        finish();
                    }
                } else {
                    showToast("转发失败");
                }
            }

            break;

            case 100054:
            case 100055:
            case 201200:
            case 201204:
            case 201205: {
                dismissDialog();
                // These command IDs all dismiss the dialog and reload the current page.
                mWebView.webView.reload();
            }
            break;
            case 200035: {
                showToast("添加人成功");
                mWebView.webView.reload();
                dismissDialog();
            }
            break;

            case 200034: {
                showToast("添加与会人成功");
                mWebView.webView.reload();
                dismissDialog();
            }
            break;

            case 200040: {
                dismissDialog();
                if (nprama1 == 0) {
                    showToast("变更成功");
                } else {
                    showToast("变更失败");
                }
            }
            break;

            case 200046: {
                dismissDialog();
                if (nprama1 == 0) {
                    showToast("转发成功");
                    Intent i = new Intent(this, MeetingMinutesActivity.class);
                    i.putExtra("fromValue", 100);
                    startActivity(i);
                    finish();
                } else {
                    showToast("转发失败");
                }
            }

            break;

            case 200105: {
                dismissDialog();
                if (nprama1 == 0) {
                    showToast("收藏成功");
                } else if (nprama1 == 1) {
                    showToast("已收藏");
                } else {
                    showToast("收藏失败");
                }
            }
            break;

            default: {

                break;
            }
        }
    }

    /**
     * Passes the listener straight to the helper.
     */
    public void intentSkip(IntentSkipActivity.IntentSkipListener listener) {
        helper.intentSkip(listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
