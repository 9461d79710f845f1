/*
 * Reuses the news list screen from NewsofMoreActivity, but fills it with the news that is waiting
 * for this user's approval and opens details in a way that returns a result. Each row gets an
 * action button. Its popup either asks for confirmation and sends an approval through the native
 * layer, or starts ReasonforRefusalActivity for a rejection. Replies arrive as messages in
 * HanderRecvMsg, which closes the loading dialog, shows the outcome and reloads. Coming back from
 * the detail or rejection screen also reloads, so an item that was decided drops out of the list.
 */
package com.ixvivik.qihua.soft.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.Arrays;
import java.util.List;

/**
 * 新闻审批：等我审批的新闻。点开看详情；行上操作"同意"（ApproveMsgNews(ID, 0, "")）或
 * "驳回"（填原因，ReasonforRefusalActivity）。结果消息 200023。
 * 从通知栏进入时带着新闻（扩展 data），先打开那条新闻。
 */
public class AuditActivity extends NewsofMoreActivity {

    /**
     * Request code for the rejection screen; onActivityResult reloads for every request code, so
     * this value is not checked there.
     */
    private static final int REQUEST_REJECT = 679;

    @Override
    protected String title() {
        return "新闻审批";
    }

    @Override
    protected List<NewsVo> news() {
        return newsManager.getAuditNews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate because the adapter is created there; a non-null listener is
        // what makes the adapter show the per-row action button.
        adapter.setOnActionClickListener(new NewsListAdapter.OnActionClickListener() {
            @Override
            public void onActionClick(View anchor, final NewsVo news) {
                new ListPopup(AuditActivity.this).show(anchor, Arrays.asList("同意", "驳回"), new ListPopup.ClickItemListener() {
                    @Override
                    public void onClick(int index) {
                        // Follows the order of the popup list: index 0 is agree, anything else is
                        // reject.
                        if (index == 0) {
                            agree(news);
                        } else {
                            reject(news);
                        }
                    }
                });
            }
        });

        // Runs after the list is set up, so a NewsVo passed in "data" opens its detail straight
        // away on top of the list.
        Object data = getIntent().getSerializableExtra("data");
        if (data instanceof NewsVo) {
            open((NewsVo) data);
        }
    }

    /**
     * Unlike the parent, this does not mark the item as read, and it uses startActivityForResult
     * so that returning triggers onActivityResult and a reload.
     */
    @Override
    protected void open(NewsVo vo) {
        startActivityForResult(new Intent(this, WebViewActivity.class)
                .putExtra("key_webView_loadUrl", vo.URL)
                .putExtra("key_webviewpagetitle", vo.Subject)
                .putExtra("key_compytitle", "" + vo.Type)
                .putExtra("data", vo)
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
                // The dialog stays up until the 200023 reply reaches HanderRecvMsg; the decision
                // value 0 means agree, while ReasonforRefusalActivity sends 1 to reject.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        load();
    }

    @Override
    public void HanderRecvMsg(int msgId, int status, int arg, String s1, String s2, String s3) {
        // Status 17 is reported separately as already approved; every other non-zero status gets
        // the generic failure toast.
        if (msgId == 200023) {
            dismissDialog();
            if (status == 0) {
                showToast("操作成功");
            } else if (status == 17) {
                showToast("操作失败，新闻已被审批");
            } else {
                showToast("操作失败");
            }
        }
        // The parent handler still runs, so its own reload cases apply; this class also reloads on
        // the approval reply and on 100026.
        super.HanderRecvMsg(msgId, status, arg, s1, s2, s3);
        if (msgId == 200023 || msgId == 100026) {
            load();
        }
    }
}
