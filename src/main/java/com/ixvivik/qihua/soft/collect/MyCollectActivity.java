/*
 * Shows the user's saved favourites in a list and lets them open or delete an entry. On first use
 * it asks the server through mQihuaJni and shows a loading dialog. When the 200104 reply arrives,
 * HanderRecvMsg reloads the list from the local database and sets the app-wide hasGetCollection
 * flag, so later visits read the database directly. A long press asks for confirmation and sends a
 * removal request. The matching row is dropped only when the 200106 reply reports success, with
 * exp1 carrying the removed id. A tap opens a detail screen chosen by the entry's type.
 */
package com.ixvivik.qihua.soft.collect;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.CollectInfo;
import com.ixvivik.qihua.utils.DataTools;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.threadUtil.ThreadManager;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */

public class MyCollectActivity extends BaseActivity implements OnClickListener {
    private ListView listView;
    private ImageView emptyView;
    private CollectAdapter adapter;
    private PopupWindow window;
    private View contentView;
    private Button delete = null;
    private TextView title;
    /**
     * List the adapter displays. It is only cleared, refilled or shrunk in place, and every change
     * is followed by notifyDataSetChanged.
     */
    private List<CollectInfo> list = new ArrayList<>();
    /**
     * Screen width in pixels, set by initScreen before any view is built, and used to centre the
     * delete popup.
     */
    private int screenW = 0;


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_my_collect);
        // initScreen runs before initView so screenW is ready before any list interaction can open
        // the popup.
        initScreen();
        initView();
        getData();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title_layout_title);
        emptyView = (ImageView) findViewById(R.id.empty_view);
        title.setText("我的收藏");
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.collect_list);
        // The ListView shows this image whenever the adapter has no rows, including while the
        // first server request is still pending.
        listView.setEmptyView(emptyView);
        adapter = new CollectAdapter(MyCollectActivity.this, list, dbSevice, mQihuaJni);
        listView.setAdapter(adapter);
        //长按删除
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
                UIAlertView alertView = new UIAlertView();
                alertView.show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean ok) {
                        if(ok){
                            showLoadingDialog("请稍等");
                            // Nothing is removed here; the row disappears only when HanderRecvMsg
                            // receives a successful 200106 reply.
                            mQihuaJni.RemCollection(list.get(position).id);
                        }
                    }
                }, MyCollectActivity.this);
                // Returning true consumes the long press, so the normal click listener does not
                // also fire.
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps arriving too soon after a previous one, so a double tap cannot open
                // two detail screens.
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                CollectInfo info = list.get(position);
                // Types 0 to 4 share the native detail screen and get the whole CollectInfo. Types
                // 5 to 9 open a web view loading info.content, and any other type does nothing.
                if (info.type == 0 || info.type == 1 || info.type == 2 || info.type == 3 || info.type == 4) {
                    Intent intent = new Intent(MyCollectActivity.this, CollectDetailActivity.class);
                    intent.putExtra("collect", info);
                    startActivity(intent);
                } else if (info.type == 5) {//跳转通知详情
                    // Notices and meeting items also pass the database record found by relationid
                    // as "data". deleteID lets the web page refer back to this favourite.
                    startActivity(new Intent(MyCollectActivity.this, WebViewActivity.class).putExtra("key_webView_loadUrl", info.content).putExtra("key_webviewpagetitle", info.subject).putExtra("key_compytitle", info.type + "")
                            .putExtra("key_webviewpagetitle", "官网").putExtra("deleteID", info.id).putExtra("data", dbSevice.getNoticeById(info.relationid)).putExtra("titleType", "通知"));
                } else if (info.type == 6) {//跳转公告详情
                    startActivity(new Intent(MyCollectActivity.this, WebViewActivity.class).putExtra("key_webView_loadUrl", info.content).putExtra("key_webviewpagetitle", info.subject).putExtra("key_compytitle", info.type + "")
                            .putExtra("deleteID", info.id).putExtra("titleType", "公告"));
                } else if (info.type == 7) {//跳转邮件详情
                    startActivity(new Intent(MyCollectActivity.this, WebViewActivity.class).putExtra("key_webView_loadUrl", info.content).putExtra("key_webviewpagetitle", info.subject).putExtra("deleteID", info.id)
                            .putExtra("key_compytitle", info.type + ""));
                }else if (info.type == 9) {//实时会议 的会议纪要
                    Intent intent = new Intent(MyCollectActivity.this, WebViewActivity.class);
                    intent.putExtra("key_webView_loadUrl", info.content);
                    intent.putExtra("data", dbSevice.getConfNoticeSummaryByID(info.relationid));
                    intent.putExtra("titleType", "会议纪要");
                    intent.putExtra("deleteID", info.id);
                    startActivity(intent);
                }else if (info.type == 8) {//跳转会议详情
                    startActivity(new Intent(MyCollectActivity.this, WebViewActivity.class).putExtra("key_webView_loadUrl", info.content).putExtra("key_webviewpagetitle", info.subject).putExtra("key_compytitle", "" + info.type)
                            .putExtra("deleteID", info.id).putExtra("data", dbSevice.getNoticeById(info.relationid)).putExtra("titleType", "huiyitongzhi"));
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
        }
    }

    /**
     * The popup is built once and reused. The click listener is replaced on each call so the
     * delete button acts on the row just chosen.
     */
    private void showRemoveCollectPopup(final int position, View view) {
        if (window == null) {
            window = new PopupWindow();
            contentView = LayoutInflater.from(this).inflate(R.layout.popup_collect_delete, null);
            delete = (Button) contentView.findViewById(R.id.delete);
            window.setContentView(contentView);//设置包含在布局中的控件
            window.setAnimationStyle(android.R.style.Animation_Dialog);// 添加动画
            window.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
            window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            window.setFocusable(true);
            window.setTouchable(true);
            window.setOutsideTouchable(true);
        }
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog("请稍等");
                mQihuaJni.RemCollection(list.get(position).id);
                window.dismiss();
            }
        });
        // 坐标
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int xPos = getMeasureWidth(contentView);
        int yPos = location[1];
        // 位置的确定
        window.showAtLocation(view, Gravity.NO_GRAVITY, (screenW-xPos)/2, yPos-DataTools.dip2px(view.getContext(),50));

    }

    /**
     * Measuring with UNSPECIFIED specs gives the view's natural width without any parent limit.
     * This works even before the popup has been shown.
     */
    public int getMeasureWidth(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    /**
     * 已获取过收藏时从数据库读取，否则向服务器请求
     */
    private void getData() {
        if (QIhuaAPP.hasGetCollection) {
            getCollectFromDb();
        } else {
            showLoadingDialog("请稍等");
            // The native collection request runs on a worker thread. Its result comes back later
            // through HanderRecvMsg, not as a return value.
            ThreadManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    mQihuaJni.GetCollection();
                }
            });
        }
    }

    private void getCollectFromDb() {
        list.clear();
        list.addAll(dbSevice.getCollectInfos());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void HanderRecvMsg(int reqtype, int result, int exp1, String xml, String session, String collectid) {
        super.HanderRecvMsg(reqtype, result, exp1, xml, session, collectid);

        switch (reqtype) {
            // Reply to GetCollection. The list is reloaded from the database whatever the result
            // code, and the flag is set so later visits skip the request.
            case 200104:
                getCollectFromDb();
                QIhuaAPP.hasGetCollection = true;
                dismissDialog();
                break;
            // Reply to RemCollection. The loading dialog is dismissed in every case, but the row
            // is removed only when result is 0.
            case 200106:
                dismissDialog();
                if (result == 0) {
                    removeItem(exp1);
                }
                break;
        }
    }

    /**
     * Removes only the first row whose id matches and then stops. If no row matches, the list and
     * adapter stay as they are.
     */
    private void removeItem(int id) {
        for(int index = 0;index < list.size();index++){
            if(list.get(index).id == id){
                list.remove(index);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    private void initScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;
    }

}
