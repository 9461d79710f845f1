/*
 * Shows a two-page notice screen: a "received" fragment on page 0 and a "sent" fragment on page 1.
 * A keyword box lays a result list from the local database over whichever page is current. Tab
 * clicks and launch intents all move the ViewPager, and onPageSelected restyles the two tabs and
 * either clears the search or reloads that page's fragment. Searches run on a background thread
 * and post results to the UI thread, dropping any result whose keyword no longer matches the
 * field. Deletes, revokes and resends go through the native bridge, and replies arriving in
 * HanderRecvMsg refresh the fragments and the search list.
 */
package com.ixvivik.qihua.soft.notice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.adapter.FragmentViewPagerAdapter;
import com.ixvivik.qihua.components.imageselector.utils.DateUtils;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.soft.notice.adapter.NotificationSearchListAdapter;
import com.ixvivik.qihua.soft.notice.notificationInterface.NotificationStateTagClickListener;
import com.ixvivik.qihua.soft.notice.send.NewSendMessageActivity;
import com.ixvivik.qihua.soft.notice.send.NoticeManager;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.TitleBarMenu;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：通知界面
 */
public class NotificationMainListActivity extends BaseActivity implements View.OnClickListener, TextWatcher, ViewPager.OnPageChangeListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, NotificationStateTagClickListener {

    private RelativeLayout iv_back;//标题栏
    private ImageView iv_add;
    private TextView wofachude, woshoudaode;//左右切换布局
    private ViewPager pager;//viewpager页面
    /**
     * Both fragments are created with the activity, so the refresh helpers can always reach them;
     * their isAdded checks decide whether initData may run yet.
     */
    NotificationLeftFragment layoutLeft = new NotificationLeftFragment();//我收到的
    NotificationRightFragment layoutRight = new NotificationRightFragment();//我发出的

    private ClearEditText search_editText;
    private RelativeLayout searchListView_RelativeLayout;
    private TitleBarMenu titleBarMenu;

    /**
     * Order matters: index 0 must be the received fragment and index 1 the sent one, because every
     * branch on pager.getCurrentItem() assumes that mapping.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();//我发出的，我收到的
    /**
     * Replaced wholesale by each search or refresh result, then pushed to the adapter with
     * setData; item clicks and long clicks index straight into it.
     */
    private ArrayList<Notice> notices_SearchData = new ArrayList<>();//搜索返回数据
    private ListView notice_search_Listview;
    private ImageView emptyView;
    private NotificationSearchListAdapter searchListAdapter;
    /**
     * Set in onCreate and cleared in the first onResume, so the launch intent's page choice is
     * applied once and later resumes keep the page the user left.
     */
    private boolean isFirstLoad = false;
    private List<String> menus = new ArrayList<>();
    /**
     * Latest trimmed search text; background results are compared against it before they are
     * shown, and refreshSearchList re-queries with it.
     */
    private String keyword = "";

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_layout);

        isFirstLoad = true;
        // initView must run first because initData uses the pager and the result ListView it looks
        // up.
        initView();
        initData();
        //默认不弹出输入键盘
        InputMethodManager manager = ((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE));
        manager.hideSoftInputFromWindow(search_editText.getWindowToken(), 0);
    }


    private void initData() {
        titleBarMenu = new TitleBarMenu(this);
        //菜单数据
        menus.add("普通通知");
        menus.add("活动通知");

        //viewpager数据
        fragments.clear();
        fragments.add(layoutLeft);
        fragments.add(layoutRight);
        FragmentViewPagerAdapter fragmentViewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(fragmentViewPagerAdapter);

        //搜索适配器
        searchListAdapter = new NotificationSearchListAdapter(notices_SearchData, this, dbSevice, pager.getCurrentItem());
        searchListAdapter.addStateTagClickListener(this);
        notice_search_Listview.setAdapter(searchListAdapter);
        notice_search_Listview.setEmptyView(emptyView);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstLoad) {
            isFirstLoad = false;
            // A fromValue of 100 opens the sent page; any other value, including a missing extra
            // (default 0), opens the received page. The tabs are styled here directly rather than
            // through setSelect, so no fragment reload or search clearing happens at launch.
            int value = getIntent().getIntExtra("fromValue", 0);
            if (value == 100) {
                pager.setCurrentItem(1, false);//我发出的
                wofachude.setBackgroundResource(R.drawable.corners_bgright);
                wofachude.setTextColor(ContextCompat.getColor(this, R.color.white));
                woshoudaode.setBackgroundResource(R.drawable.corners_bgleft1);
                woshoudaode.setTextColor(ContextCompat.getColor(this, R.color.qihua_blue_style));
            } else {
                pager.setCurrentItem(0, false);//我收到的
                woshoudaode.setBackgroundResource(R.drawable.corners_bgleft);
                woshoudaode.setTextColor(ContextCompat.getColor(this, R.color.white));
                wofachude.setBackgroundResource(R.drawable.corners_bgright1);
                wofachude.setTextColor(ContextCompat.getColor(this, R.color.qihua_blue_style));
            }
        }
    }

    //fromValue为100时切换到我发出的，已在该页则刷新
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With 100, if the sent page is already showing, it is reloaded directly, because moving
        // to the same page would not reach setSelect; otherwise the page switch triggers
        // onPageSelected, which reloads it. Other values leave the screen unchanged.
        int value = intent.getIntExtra("fromValue", 0);
        if (value == 100) {
            if (pager.getCurrentItem() == 1 && layoutRight != null && layoutRight.isAdded()) {
                layoutRight.initData();
            } else {
                pager.setCurrentItem(1, false);//我发出的
            }
        }
    }

    private void initView() {
        woshoudaode = findViewById(R.id.woshoudaode);
        woshoudaode.setOnClickListener(this);
        wofachude = findViewById(R.id.wofachude);
        wofachude.setOnClickListener(this);
        iv_back = findViewById(R.id.title_btnBack);
        iv_back.setOnClickListener(this);
        iv_add = findViewById(R.id.iv_add);
        iv_add.setOnClickListener(this);
        // The add button is shown only when the native AuthServiceCreate(3) call returns nonzero.
        if (mQihuaJni.AuthServiceCreate(3) == 0) {
            iv_add.setVisibility(View.GONE);
        } else {
            iv_add.setVisibility(View.VISIBLE);
        }
        search_editText = findViewById(R.id.search_news);
        search_editText.addTextChangedListener(this);
        searchListView_RelativeLayout = findViewById(R.id.searchListView_RelativeLayout);

        emptyView = findViewById(R.id.empty_view);
        notice_search_Listview = findViewById(R.id.notice_search_Listview);
        notice_search_Listview.setOnItemClickListener(this);
        notice_search_Listview.setOnItemLongClickListener(this);

        pager = findViewById(R.id.pager);
        pager.addOnPageChangeListener(this);
        // A limit of 2 keeps both neighbouring fragments alive off screen, so refreshing the
        // hidden page still finds it added.
        pager.setOffscreenPageLimit(2);
    }

    @SuppressLint("NewApi")
    private void setSelect(int position) {
        switch (position) {
            case 0:
                woshoudaode.setBackgroundResource(R.drawable.corners_bgleft);
                woshoudaode.setTextColor(ContextCompat.getColor(this, R.color.white));
                wofachude.setBackgroundResource(R.drawable.corners_bgright1);
                wofachude.setTextColor(ContextCompat.getColor(this, R.color.qihua_blue_style));

                // While a search is active, clearing the text fires afterTextChanged, which hides
                // the result overlay; the fragment itself is reloaded only when no search text was
                // present.
                if (!TextUtils.isEmpty(search_editText.getText().toString().trim())) {
                    search_editText.setText("");
                } else {
                    //非搜索时刷新我收到的
                    if (layoutLeft != null && layoutLeft.isAdded()) {
                        layoutLeft.initData();
                    }
                }
                break;
            case 1:
                woshoudaode.setBackgroundResource(R.drawable.corners_bgleft1);
                woshoudaode.setTextColor(ContextCompat.getColor(this, R.color.qihua_blue_style));
                wofachude.setBackgroundResource(R.drawable.corners_bgright);
                wofachude.setTextColor(ContextCompat.getColor(this, R.color.white));

                if (!TextUtils.isEmpty(search_editText.getText().toString().trim())) {
                    search_editText.setText("");
                } else {
                    //非搜索时刷新我发出的
                    if (layoutRight != null && layoutRight.isAdded()) {
                        layoutRight.initData();
                    }
                }
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // Tab clicks only move the pager; the styling and reloads follow from onPageSelected.
        switch (v.getId()) {
            case R.id.title_btnBack:
                finish();
                break;
            case R.id.woshoudaode://我收到的
                pager.setCurrentItem(0, false);
                break;
            case R.id.wofachude://我发出的
                pager.setCurrentItem(1, false);
                break;
            case R.id.iv_add://新增按钮
                showMenu();
                break;

        }
    }


    /**
     * Every page change, whether by swipe, tab click or onNewIntent, reaches setSelect through
     * this callback.
     */
    @Override
    public void onPageSelected(int position) {
        setSelect(position);
    }

    //加号弹出菜单
    private void showMenu() {
        titleBarMenu.show(iv_add, menus, new TitleBarMenu.TitleBarMenuClickListener() {

            @Override
            public void onClick(int position, String msg) {
                //启动发布页面
                Intent intent = new Intent(NotificationMainListActivity.this, NewSendMessageActivity.class);
                intent.putExtra("titleStr", "通知标题");
                intent.putExtra("contentStr", "通知内容");
                intent.putExtra("title", "通知");

                // A position other than 0 or 1 starts the send screen without a noticeType extra.
                if (position == 0) {//普通通知
                    intent.putExtra("noticeType", NoticeManager.NORMAL_NOTICE);
                } else if (position == 1) {//活动通知
                    intent.putExtra("noticeType", NoticeManager.ACTIVITY_NOTICE);
                }
                startActivity(intent);
            }
        });
    }


    // 点击edittext外部自动关闭键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked for hiding the keyboard; every other action goes to the
        // window and falls back to onTouchEvent when the window does not consume it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            // A null focus fails the instanceof test in isShouldHideInput, so getWindowToken is
            // only reached on a focused EditText.
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {
        //判断得到的焦点控件是否包含EditText
        if ((v instanceof EditText)) {
            // Compares the touch point with the field's window rectangle. Example: a field at left
            // 40, top 100, size 600 by 80 spans x 40–640 and y 100–180, so a touch at (300,150)
            // keeps the keyboard and one at (300,300) hides it. The comparisons are strict, so a
            // touch exactly on an edge such as x = 40 counts as outside.
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            //判断焦点位置坐标是否在空间内，如果点击的位置在本EditText的区域之外，返回true，隐藏键盘
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the title-bar menu created in initData when the activity is destroyed.
        titleBarMenu.dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        //根据关键字实时从数据库查找数据
        keyword = editable.toString().trim();
        // An empty keyword hides the keyboard and the overlay and empties the result list; no
        // database query is made.
        if (TextUtils.isEmpty(keyword)) {
            //先收起键盘
            InputMethodManager imm = (InputMethodManager) NotificationMainListActivity.this.getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(search_editText.getWindowToken(), 0);
            }
            searchListView_RelativeLayout.setVisibility(View.GONE);
            notices_SearchData.clear();
        } else {
            searchListView_RelativeLayout.setVisibility(View.VISIBLE);
            // Captured per keystroke so the worker's result can later be checked against whatever
            // the field holds when it finishes.
            final String searchKey = keyword;
            // Each change starts its own thread, so results can arrive out of order;
            // searchNoticeData discards stale ones on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MLog.i("search", "=keyword=" + searchKey);
                    // The current page is read when the worker runs, not when the key was typed.
                    searchNoticeData(pager.getCurrentItem(), searchKey);
                }
            }).start();
        }
    }

    private void searchNoticeData(final int currentItem, final String keyword) {
        final ArrayList<Notice> result;
        // Both pages pass 2 as the first argument; the second is 0 for the received page and 1 for
        // the sent page.
        if (currentItem == 0) {
            result = dbSevice.searchNoticeByType(2, 0, keyword);
        } else {
            result = dbSevice.searchNoticeByType(2, 1, keyword);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: typing "ab" then "abc" starts two searches; if the "ab" query finishes
                // last, its key differs from the field's "abc" and its result is dropped.
                if (!keyword.equals(NotificationMainListActivity.this.keyword)) {
                    return;
                }
                notices_SearchData = result;
                if (notices_SearchData.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                // Passes the page that was searched, so rows are drawn for that page's layout.
                searchListAdapter.setData(notices_SearchData, currentItem);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //搜索列表点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps in quick succession, as judged by FastClickUtil, are ignored so the same screen is
        // not opened twice.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        // The list position is used directly as the index into notices_SearchData.
        if (pager.getCurrentItem() == 0) {//我收到的
            clickLeftItem(position);
        } else {
            clickRightItem(position);
        }
    }

    //"我收到的"  页面搜索列表点击事件
    private void clickLeftItem(int position) {
        // A revoked notice only shows an alert; nothing is opened and it is not marked as seen.
        if (notices_SearchData.get(position).Revoke.equals("1")) {//被撤回
            new UIAlertView().show("提示", "该通知已被撤回，无法阅读", "", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean isOK) {
                }
            }, this);
        } else {//显示通知内容
            // Marks the notice as seen through the native bridge before opening its URL in the web
            // view with request code 100.
            mQihuaJni.SetSeeInfo(1, notices_SearchData.get(position).ID);
            startActivityForResult(new Intent(this, WebViewActivity.class).
                    putExtra(
                            "key_webView_loadUrl",
                            notices_SearchData.get(position).URL)
                    .putExtra("data", notices_SearchData.get(position))
                    .putExtra("titleType", "通知"), 100);


        }
    }

    //"我发出的"  页面搜索列表点击事件
    private void clickRightItem(int position) {
        // The draft test runs first, so a draft opens the editor with isflag set even if its
        // SendStatus is "1". A SendStatus of "1" opens the editor without isflag; anything else
        // opens the web view with subject and type.
        if (notices_SearchData.get(position).draftflag != null && notices_SearchData.get(position).draftflag == 1) {
            Intent intent = new Intent(this, NewSendMessageActivity.class);
            intent.putExtra("title", "通知");
            intent.putExtra("reSend", notices_SearchData.get(position));
            intent.putExtra("isflag", true);
            startActivityForResult(intent, 100);
        } else if (notices_SearchData.get(position).SendStatus.equals("1")) {//编辑重发
            Intent intent = new Intent(this, NewSendMessageActivity.class);
            intent.putExtra("reSend", notices_SearchData.get(position));
            intent.putExtra("title", "通知");
            startActivityForResult(intent, 100);
        } else {
            startActivityForResult(new Intent(this, WebViewActivity.class)
                    .putExtra(
                            "key_webView_loadUrl",
                            notices_SearchData.get(position).URL)
                    .putExtra(
                            "key_webviewpagetitle",
                            notices_SearchData.get(position).Subject)
                    .putExtra("key_compytitle",
                            "" + notices_SearchData.get(position).Type).putExtra("data", notices_SearchData.get(position)).putExtra("titleType", "通知"), 100);
        }

    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts header and footer counts; with neither, pos equals position.
        int pos = position - notice_search_Listview.getHeaderViewsCount() - notice_search_Listview.getFooterViewsCount();
        if (pager.getCurrentItem() == 0) {//我收到的
            leftListItemLongClick(pos);
        } else {//我发出的
            rightListItemLongClick(pos);
        }

        // Returning true consumes the long press, so the item-click listener does not also fire
        // for it.
        return true;
    }


    //已读、草稿或已撤回的条目才能删除
    private void rightListItemLongClick(int position) {
        Notice workNoticeEntity = notices_SearchData.get(position);
        // A sent notice can be deleted once it is seen, is a draft (draftflag 1) or is revoked;
        // any other is refused with a toast.
        if (workNoticeEntity.SeeFlag.equals("1") || (workNoticeEntity.draftflag != null && workNoticeEntity.draftflag == 1) || workNoticeEntity.Revoke.equals("1")) {
            new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean isOK) {
                    if (isOK) {
                        if (notices_SearchData.contains(notices_SearchData.get(position))) {
                            // Removes the notice from the native side and the local database, then
                            // from the list. The follow-up refreshSearchList re-queries the
                            // database, so the overlay ends up showing database state.
                            mQihuaJni.DeleteNotice(notices_SearchData.get(position).ID);
                            dbSevice.delNoticeById(notices_SearchData.get(position).ID);
                            notices_SearchData.remove(position);
                            searchListAdapter.setData(notices_SearchData, pager.getCurrentItem());
                            refreshRightFragment();
                            refreshSearchList();
                        }
                    }
                }
            }, this);
        } else {
            showToast("此条未读，禁止删除");
        }

    }

    //只有已读的条目才能删除
    private void leftListItemLongClick(int position) {
        // A received notice can be deleted only when its SeeFlag is "1".
        if (notices_SearchData != null && notices_SearchData.get(position).SeeFlag.equals("1")) {
            new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean isOK) {
                    if (isOK) {
                        if (notices_SearchData.contains(notices_SearchData.get(position))) {
                            mQihuaJni.DeleteNotice(notices_SearchData.get(position).ID);
                            dbSevice.delNoticeById(notices_SearchData.get(position).ID);
                            notices_SearchData.remove(position);
                            searchListAdapter.setData(notices_SearchData, pager.getCurrentItem());
                            // Only the received fragment is reloaded, since the deleted row came
                            // from that page.
                            refreshLeftFragment();
                            refreshSearchList();
                        }
                    }
                }
            }, this);
        } else {
            showToast("此条未读，禁止删除");
        }
    }

    //撤回
    @Override
    public void onRevoke(final Notice notice) {
        // The loading dialog stays up until the native reply reaches HanderRecvMsg, which
        // dismisses it on success and on failure.
        new UIAlertView().show("提示", "确定撤回？", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean isOK) {
                if (isOK) {
                    showLoadingDialog("正在撤回，请稍候");
                    mQihuaJni.RevokeMsgNotice(notice.ID);
                }
            }
        }, this);
    }

    //重发
    @Override
    public void reSend(Notice notice) {
        // For subtype 2, a start time at or before now blocks the resend and sends the user to the
        // detail screen to change it; other subtypes skip the check.
        if (notice.subtype == 2 && (DateUtils.getDateParse(notice.startTime).getTime() <= System.currentTimeMillis())) {//开始时间不能小于当前时间
            showToast("开始时间不能小于当前时间，请进入详情修改");
            return;
        }
        showLoadingDialog("发送中...");
        // Sets the shared NoticeManager flag so the reply handler picks the "send" wording for its
        // toast; HanderRecvMsg resets it afterwards.
        NoticeManager.isSendorSave = NoticeManager.SEND_SUCCESS_OR_FAIl;
        mQihuaJni.RepeatSendMsgNotice(notice.ID);
    }

    @Override
    public void HanderRecvMsg(int mesageID, int result, int wparam, String msgbody, String userid, String from) {
        // The base class handles the message first; only the two IDs below get screen-specific
        // handling.
        super.HanderRecvMsg(mesageID, result, wparam, msgbody, userid, from);
        switch (mesageID) {
            // On success, the wording follows the shared flag (send or save); a flag of any other
            // value shows no toast but still refreshes the sent page and the search list.
            case 200016://重发通知
                if (result == 0) {
                    if (NoticeManager.isSendorSave == NoticeManager.SEND_SUCCESS_OR_FAIl) {
                        showToast("发送成功");
                    } else if (NoticeManager.isSendorSave == NoticeManager.SAVE_SUCCESS_OR_FAIL) {
                        showToast("保存成功");
                    }
                    refreshRightFragment();
                    refreshSearchList();
                } else {
                    if (NoticeManager.isSendorSave == NoticeManager.SEND_SUCCESS_OR_FAIl) {
                        showToast("发送失败");
                    } else if (NoticeManager.isSendorSave == NoticeManager.SAVE_SUCCESS_OR_FAIL) {
                        showToast("保存失败");
                    }
                }
                // Reset after both success and failure, so a later reply cannot reuse a stale
                // mode.
                NoticeManager.isSendorSave = 0;
                dismissDialog();
                break;
            // A revoke changes rows on both pages, so both fragments and the search list are
            // reloaded on success.
            case 200017://撤回
                if (result == 0) {
                    showToast("撤回成功");
                    refreshRightFragment();
                    refreshLeftFragment();
                    refreshSearchList();
                } else {
                    showToast("撤回失败");
                }
                dismissDialog();
                break;
        }
    }

    /**
     * Reloads the sent fragment only once it is attached; before that, initData is skipped.
     */
    private void refreshRightFragment() {
        if (layoutRight != null && layoutRight.isAdded()) {
            layoutRight.initData();
        }
    }

    private void refreshLeftFragment() {
        if (layoutLeft != null && layoutLeft.isAdded()) {
            layoutLeft.initData();
        }
    }

    /**
     * Queries on the calling thread, then posts the view update; runOnUiThread runs it at once
     * when already on the UI thread. It uses the stored keyword and does not change the overlay's
     * visibility.
     */
    private void refreshSearchList() {
        if (pager.getCurrentItem() == 0) {
            notices_SearchData = dbSevice.searchNoticeByType(2, 0, keyword);
        } else {
            notices_SearchData = dbSevice.searchNoticeByType(2, 1, keyword);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (notices_SearchData.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                // Guards against a call before initData has created the adapter.
                if (searchListAdapter != null) {
                    searchListAdapter.setData(notices_SearchData, pager.getCurrentItem());
                }
            }
        });
    }
}
