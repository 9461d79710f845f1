/*
 * Shows the stored app messages in a list, lets the user narrow them by service through a filter
 * panel that toggles open and shut, opens the matching screen when a message is tapped, and
 * deletes a message after a confirm dialog on long press. appMsgs is the one list shared with
 * AppMessageAdapter, so every reload clears and refills it in place and then notifies the adapter.
 * Which filter entries exist depends on the services the native layer reports as supported.
 * getCurrentFilter maps the selected entry back to a type code before dbSevice is queried.
 * Incoming messages tagged 200031 reload the list under the current filter.
 */
package com.ixvivik.qihua.soft.appmsg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.soft.news.AuditActivity;
import com.ixvivik.qihua.soft.news.IssuedActivity;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.UIAlertView;

import java.io.Serializable;
import java.util.ArrayList;

public class AppMessageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {
    private RelativeLayout title_btnBack;
    private ImageView iv_filter;
    private ImageView empty_view;
    private DragListView msg_list;
    private AppMessageAdapter adapter;
    /**
     * Labels for the filter panel, built once in initFilter; their index order is the same as the
     * positions AppMessageFilterAdapter stores as selected.
     */
    private ArrayList<String> filters = new ArrayList<String>();
    /**
     * Passed by reference to the adapter, so it must be changed in place; assigning a new list
     * here would leave the adapter showing the old one.
     */
    private ArrayList<AppMessage> appMsgs = new ArrayList<AppMessage>();
    private RelativeLayout app_filter;
    private ListView filter_list;
    private AppMessageFilterAdapter filterAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_message);
        // Views and adapter must exist before initData runs, because initData notifies the
        // adapter.
        initView();
        // Type 0 is what getCurrentFilter returns for "全部应用" or for any label it does not match.
        initData(0);
    }

    private void initView() {
        title_btnBack = (RelativeLayout) findViewById(R.id.title_btnBack);
        iv_filter = (ImageView) findViewById(R.id.iv_filter);
        title_btnBack.setOnClickListener(this);
        iv_filter.setOnClickListener(this);

        empty_view = (ImageView) findViewById(R.id.empty_view);
        msg_list = (DragListView) findViewById(R.id.lv_app_msg);
        // The list shows empty_view whenever the adapter count is 0.
        msg_list.setEmptyView(empty_view);
        adapter = new AppMessageAdapter(this, appMsgs);
        msg_list.setAdapter(adapter);
        msg_list.setOnItemClickListener(msgItemClickListener);
        msg_list.setOnItemLongClickListener(this);

        initFilter();
    }

    private void initFilter() {
        app_filter = (RelativeLayout) findViewById(R.id.app_filter);
        app_filter.setOnClickListener(this);
        filter_list = (ListView) findViewById(R.id.filter_list);

        // Each supported service adds its label, and "系统消息" is always added, so the list is never
        // empty.
        if (mQihuaJni.SupportService(2) == 1) {
            filters.add("新闻资讯");
        }
        if (mQihuaJni.SupportService(13) == 1) {
            filters.add("会议");
        }
        filters.add("系统消息");

        // The all-apps entry appears only when there is more than one choice; e.g. with news and
        // system messages the list becomes [全部应用, 新闻资讯, 系统消息], and index 0, the adapter's default
        // selection, is the all-apps entry.
        if (filters.size() > 1) {
            filters.add(0, "全部应用");
        }
        filterAdapter = new AppMessageFilterAdapter(this, filters);
        filter_list.setAdapter(filterAdapter);
        filter_list.setOnItemClickListener(filterItemClickListener);
    }

    private void initData(int type) {
        // Copies the query result into the shared list instead of assigning it, so the adapter
        // sees the new rows.
        ArrayList<AppMessage> msgs = dbSevice.getAppMessageList(type);
        appMsgs.clear();
        appMsgs.addAll(msgs);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btnBack: {
                // Back first closes an open filter panel, and finishes the activity only when the
                // panel is already hidden.
                if (app_filter.getVisibility() == View.VISIBLE) {
                    app_filter.setVisibility(View.GONE);
                } else {
                    finish();
                }
                break;
            }
            // Tapping the panel background or the filter icon toggles the panel in the same way.
            case R.id.app_filter:
            case R.id.iv_filter: {
                showOrHideFilter();
                break;
            }
        }
    }

    private void showOrHideFilter() {
        if (app_filter.getVisibility() == View.VISIBLE) {
            app_filter.setVisibility(View.GONE);
        } else {
            app_filter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a toast for a null notice and an alert for one whose Revoke is "1", and neither of
     * these navigates; only a readable notice is reported through SetSeeInfo with code 1 before
     * WebViewActivity starts with its URL, subject and type.
     */
    public void switchToNoticeWebView(Notice notice) {
        if (notice == null) {
            Toast.makeText(this, "通知不存在", Toast.LENGTH_SHORT).show();
        } else {
            if (notice.Revoke != null && notice.Revoke.equals("1")) {//通知被撤回了
                new UIAlertView().show("提示", "该通知已被撤回，无法阅读", "", "确定", null, this);
            } else {
                mQihuaJni.SetSeeInfo(1, notice.ID);
                Intent intent = new Intent(this, WebViewActivity.class).putExtra("key_webView_loadUrl", notice.URL).
                        putExtra("key_webviewpagetitle", notice.Subject).putExtra("key_compytitle", notice.Type + "").
                        putExtra("data", notice).putExtra("titleType", "通知");

                startActivity(intent);
            }
        }
    }

    private AdapterView.OnItemClickListener msgItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps that FastClickUtil flags as too quick are ignored entirely, so nothing is
            // marked seen.
            if (FastClickUtil.isFastClick()) {
                return;
            }
            // List positions count header views, so they are shifted to index appMsgs; e.g. with
            // one header, tapped position 3 reads appMsgs[2].
            final int realPosition = position-msg_list.getHeaderViewsCount();
            AppMessage msg = appMsgs.get(realPosition);
            switch (msg.servtype) {
                case 0:// 系统消息
                {
                    Intent intent = new Intent(AppMessageActivity.this, AppMessageWebActivity.class);
                    intent.putExtra("app", msg.msgdesc);
                    startActivity(intent);
                    break;
                }
                case 1: // 新闻审批
                    // The approval screen opens only with approve authority; without it the tap
                    // still marks the message seen below.
                    if (mQihuaJni.GetApproveAuth() == 1) {
                        Intent intent = new Intent(AppMessageActivity.this, AuditActivity.class);
                        startActivity(intent);
                    }
                    break;
                case 2:
                case 3: {
                    Intent intent = new Intent(AppMessageActivity.this, IssuedActivity.class);
                    startActivity(intent);
                    break;
                }
                // Leave messages open their ExtData URL and pass the message itself as the "data"
                // extra, cast to Serializable.
                case 4://请假申请-待审批
                case 5://请假申请-同意
                {
                    Intent intent = new Intent(AppMessageActivity.this, WebViewActivity.class);
                    intent.putExtra("key_webView_loadUrl", msg.ExtData).
                            putExtra("key_webviewpagetitle", "请假申请详情页").
                            putExtra("data", (Serializable) appMsgs.get(realPosition)).
                            putExtra("titleType", "CNLEAVE");
                    startActivity(intent);
                    break;
                }
                case 6://请假申请-拒绝
                {
                    Intent intent = new Intent(AppMessageActivity.this, WebViewActivity.class);
                    intent.putExtra("key_webView_loadUrl", msg.ExtData).
                            putExtra("key_webviewpagetitle", "请假申请详情页").
                            putExtra("data", (Serializable) appMsgs.get(realPosition)).
                            putExtra("titleType", "CNLEAVE");
                    startActivity(intent);
                    break;
                }
            }
            // Runs for every servtype, including ones with no matching case; the local SeeFlag
            // change hides the red badge and, for servtype 1, changes the adapter's body text.
            mQihuaJni.SetSeeInfo(7, msg.ID);
            msg.SeeFlag = 1;
            adapter.notifyDataSetChanged();
        }
    };

    private AdapterView.OnItemClickListener filterItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The selection is stored in the adapter first because getCurrentFilter reads it back;
            // the panel is then hidden and the list reloaded.
            filterAdapter.setSelected(position);
            showOrHideFilter();

            initData(getCurrentFilter());

        }
    };

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // The message object is captured now, so the dialog callback removes that exact item by
        // identity rather than by a position that may have changed.
        final int realPosition = position-msg_list.getHeaderViewsCount();
        final AppMessage msg = appMsgs.get(realPosition);

        new UIAlertView().show("提示", "确定要删除吗?", "取消", "确定", new UIAlertView.AlertCallBack() {

            @Override
            public void onCallBack(boolean isSure) {
                if (isSure) {
                    // Deletes from the database first, then removes the item from the shared list
                    // and redraws.
                    dbSevice.deleteAppMessage(msg.ID);
                    appMsgs.remove(msg);
                    adapter.notifyDataSetChanged();
                }
            }
        }, AppMessageActivity.this);

        // Returning true consumes the long press, so the item click listener does not also fire.
        return true;
    }

    /**
     * Maps the selected label to a dbSevice type: 1 news, 2 meeting, 3 system, 0 for the all-apps
     * entry. It compares labels rather than positions because which entries exist depends on the
     * supported services.
     */
    private int getCurrentFilter() {
        String filter = filters.get(filterAdapter.getSelected());
        if (filter.equals("新闻资讯")) {
            return 1;
        }
        if (filter.equals("会议")) {
            return 2;
        }
        if (filter.equals("系统消息")) {
            return 3;
        }
        return 0;
    }

    @Override
    public void HanderRecvMsg(int IMtag, int MType, int Clss_Id, String Sender, String Recver, String Content) {

        // Base handling runs first for every tag.
        super.HanderRecvMsg(IMtag, MType, Clss_Id, Sender, Recver, Content);

        // 应用消息更新
        if (IMtag == 200031) {
            initData(getCurrentFilter());
        }
    }
}
