/*
 * Shows info collections on two pager pages, received items on page 0 and sent items on page 1,
 * with two tab labels kept in step with the pager and a keyword search list laid over the pages.
 * onCreate registers a receiver for three actions, finds the views, builds the fragments and then
 * wires the adapters. Typed text runs a database keyword query for whichever page is current and
 * fills searchInfos, and the search list's click, long-click, revoke and resend handlers all read
 * from that list. Revoke and resend requests go out through mQihuaJni, and their results come back
 * through HanderRecvMsg, which dismisses the loading dialog and refreshes the fragments or the
 * search results.
 */
package com.ixvivik.qihua.soft.infoCollect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.db.DBServiceOfInfoCollect;
import com.ixvivik.qihua.enty.infoCollectTable.InfocollectEntity;
import com.ixvivik.qihua.soft.infoCollect.adapter.InfoCollectPagerAdapter;
import com.ixvivik.qihua.soft.infoCollect.adapter.InfoCollectSearchListAdapter;
import com.ixvivik.qihua.soft.infoCollect.fragment.InfoCollectLeftFragment;
import com.ixvivik.qihua.soft.infoCollect.fragment.InfoCollectRightFragment;
import com.ixvivik.qihua.soft.infoCollect.infoCollectInterface.InfoCollectTagClickListener;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, item-click and long-click listener, and as the
 * InfoCollectTagClickListener that the search adapter calls back for revoke and resend.
 */
public class InfoColltectListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, InfoCollectTagClickListener {

    private TextView title;


    private TextView receive_collect, send_collect;


    private ClearEditText collect_search_edit;

    private ViewPager collect_pager;
    private InfoCollectLeftFragment infoCollectLeftFragment;
    private InfoCollectRightFragment infoCollectRightFragment;
    /**
     * Holds the two fragments in page order, left at index 0 and right at index 1; the pager
     * adapter receives it cast to ArrayList, so it must stay an ArrayList.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private ListView infoCollect_searchList;
    /**
     * Rows behind the search list; searchInfos(...) points this field at each new query result,
     * and ListView positions index straight into it, so it has to match what the adapter was last
     * given.
     */
    private List<InfocollectEntity> searchInfos = new ArrayList<>();
    private InfoCollectSearchListAdapter searchListAdapter;

    /**
     * The receiver below matches incoming intents against these three action strings.
     */
    public static final String RevokeBroadcast = "com.ixvivik.qihua.soft.infoCollect.RevokeBroadcast";
    public static final String RefreshBroadcast = "com.ixvivik.qihua.soft.infoCollect.refresh";
    public static final String CurrentItemBroadcast = "com.ixvivik.qihua.soft.infoCollect.CurrentItemBroadcast";

    /**
     * Last text typed into the search box, kept so that a successful revoke can run the same
     * search again.
     */
    private String search_keyWord = "";

    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy.
     */
    private InfoCollectRefreshBroadcast infoCollectRefreshBroadcast = new InfoCollectRefreshBroadcast();
    private InfoCollectPagerAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_collect_list_layout);

        /**撤回、刷新及切换页面广播*/
        IntentFilter filter = new IntentFilter();
        filter.addAction(RevokeBroadcast);
        filter.addAction(RefreshBroadcast);
        filter.addAction(CurrentItemBroadcast);
        registerReceiver(infoCollectRefreshBroadcast, filter);

        // The order matters: initView finds the views the later calls use, and switchFragment must
        // fill fragments before initDate hands that list to the pager adapter.
        initView();
        switchFragment();
        defaultTab();
        initDate();
        DBServiceOfInfoCollect.getInstance();//打开数据库
    }

    private void initDate() {
        //搜索数据适配器
        searchListAdapter = new InfoCollectSearchListAdapter(searchInfos, this);
        searchListAdapter.addRevokeClickListener(this);
        infoCollect_searchList.setAdapter(searchListAdapter);
        // The adapter is given the same list object that switchFragment filled.
        myAdapter = new InfoCollectPagerAdapter(getSupportFragmentManager(), (ArrayList<Fragment>) fragments);
        collect_pager.setAdapter(myAdapter);
        // With only two pages, this keeps both fragments attached while the other page is showing,
        // so refreshData and RefreshList reach live fragments.
        collect_pager.setOffscreenPageLimit(2);
        // Starts on the received page, which matches the styling that defaultTab applies.
        collect_pager.setCurrentItem(0);
        // The listener is added after setCurrentItem(0), so that first selection does not fire it;
        // defaultTab provides the first tab styling instead.
        collect_pager.addOnPageChangeListener(onPageChangeListener);
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title_layout_title);
        title.setText("信息收集");

        /** 返回*/
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);

        /** 添加*/
        findViewById(R.id.iv_add).setOnClickListener(this);
        // The add button starts hidden in the shared title layout and is shown only on this
        // screen.
        findViewById(R.id.iv_add).setVisibility(View.VISIBLE);

        //选项卡
        receive_collect = (TextView) findViewById(R.id.receive_collect);
        receive_collect.setOnClickListener(this);
        send_collect = (TextView) findViewById(R.id.send_collect);
        send_collect.setOnClickListener(this);

        //搜索
        collect_search_edit = (ClearEditText) findViewById(R.id.collect_search_edit);
        collect_search_edit.addTextChangedListener(textWatcher);

        //ViewPager切换
        collect_pager = (ViewPager) findViewById(R.id.collect_pager);

        //搜索列表
        infoCollect_searchList = (ListView) findViewById(R.id.infoCollect_searchList);
        infoCollect_searchList.setOnItemClickListener(this);
        infoCollect_searchList.setOnItemLongClickListener(this);
    }

    /**
     * Fragment切换
     */
    private void switchFragment() {
        // Clearing first and reusing any existing fragment objects keeps the list at exactly two
        // entries if this runs more than once.
        fragments.clear();
        if (infoCollectLeftFragment == null) {
            infoCollectLeftFragment = new InfoCollectLeftFragment();
        }
        if (infoCollectRightFragment == null) {
            infoCollectRightFragment = new InfoCollectRightFragment();
        }
        fragments.add(infoCollectLeftFragment);
        fragments.add(infoCollectRightFragment);
    }

    /**
     * 默认被访问
     */
    private void defaultTab() {
        // Gives the same look as onPageSelected case 0: the selected tab gets a filled drawable
        // with white text, the other tab gets an outline with blue text.
        receive_collect.setBackgroundResource(R.drawable.corners_bgleft);
        receive_collect.setTextColor(ContextCompat.getColor(this, R.color.white));
        send_collect.setBackgroundResource(R.drawable.corners_bgright1);
        send_collect.setTextColor(ContextCompat.getColor(this, R.color.qihua_blue_style));
    }

    /**
     * 根据关键字搜索对应的数据
     */
    private void searchInfos(String keyword) {
        // Empty text hides the search list instead of querying, so clearing the box brings the
        // pager back into view.
        if (!TextUtils.isEmpty(keyword)) {
            // Clears the old list object, which the adapter may still hold, before the field is
            // pointed at the new query result.
            searchInfos.clear();
            // The boolean picks received (true) or sent (false) rows; typing "abc" while page 1 is
            // showing queries sent rows matching "abc".
            if (collect_pager.getCurrentItem() == 0) {//查找收到的数据
                searchInfos = DBServiceOfInfoCollect.getInstance().getInfoCollectByKeyWord(keyword, true);
            } else {//查找的是发送的数据
                searchInfos = DBServiceOfInfoCollect.getInstance().getInfoCollectByKeyWord(keyword, false);
            }

            // 加入当前显示的是哪个tab
            searchListAdapter.setDate(searchInfos, collect_pager.getCurrentItem());
            infoCollect_searchList.setVisibility(View.VISIBLE);
            searchListAdapter.notifyDataSetChanged();
        } else {
            // The adapter is not notified here, because the list is hidden until the next
            // non-empty search refills it.
            infoCollect_searchList.setVisibility(View.GONE);
            searchInfos.clear();
        }
    }

    //页面切换监听
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {

            //设置选项卡样式
            switch (i) {
                case 0:
                    receive_collect.setBackgroundResource(R.drawable.corners_bgleft);
                    receive_collect.setTextColor(ContextCompat.getColor(InfoColltectListActivity.this, R.color.white));
                    send_collect.setBackgroundResource(R.drawable.corners_bgright1);
                    send_collect.setTextColor(ContextCompat.getColor(InfoColltectListActivity.this, R.color.qihua_blue_style));
                    break;
                case 1:
                    receive_collect.setBackgroundResource(R.drawable.corners_bgleft1);
                    receive_collect.setTextColor(ContextCompat.getColor(InfoColltectListActivity.this, R.color.qihua_blue_style));
                    send_collect.setBackgroundResource(R.drawable.corners_bgright);
                    send_collect.setTextColor(ContextCompat.getColor(InfoColltectListActivity.this, R.color.white));
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    //搜索内容监听
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs on every edit, so each keystroke triggers a new database query with the full
            // current text.
            search_keyWord = editable.toString();
            searchInfos(editable.toString());
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回上一级
            case R.id.title_layout_leftRel:
                InfoColltectListActivity.this.finish();
                break;
            //添加
            case R.id.iv_add:
                startActivity(new Intent(this, NewInfoCollectActivity.class));
                break;
            //选项卡
            case R.id.receive_collect:
                // Only moves the pager; the tab styling follows through onPageSelected.
                collect_pager.setCurrentItem(0);
                break;
            case R.id.send_collect:
                collect_pager.setCurrentItem(1);
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is valid only because the ListView shows this same searchInfos list through
        // the adapter.
        InfocollectEntity entity = searchInfos.get(position);
        //收到的数据
        if (collect_pager.getCurrentItem() == 0) {
            // The revoke flag is a string compared with "1"; on the received page a revoked item
            // only shows a one-button notice, whose callback does nothing, and stops here.
            if (entity.Revoke.equals("1")) {//该收集已被撤回
                //弹出弹框
                new UIAlertView().show("提示", "该信息收集已被撤回，无法阅读", "确定", "", new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean btnRight) {

                    }
                }, this);

                return;
            }
        }
        // Sent, non-draft items open the fill-in screen after SetSeeInfo is called with the item
        // id; a sent-page item also carries FROM_TYPE_CODE 1. Drafts or sendstatus 1 open the
        // editor; any other mix, such as sendstatus 2 with draftflag 0, does nothing.
        if (entity.sendstatus == 0 && entity.draftflag == 0) {
            mQihuaJni.SetSeeInfo(14, entity.id);
            Intent intent = new Intent(this, FillInInfoCollectActivity.class);
            intent.putExtra("infoCollect", entity);
            if (collect_pager.getCurrentItem() == 1) {
                intent.putExtra("FROM_TYPE_CODE", 1);
            }
            startActivity(intent);
        } else if (entity.sendstatus == 1 || entity.draftflag == 1) {//草稿
            startActivity(new Intent(this, NewInfoCollectActivity.class).putExtra("infoCollect", entity));
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Final so that the dialog callbacks below can use the clicked entity.
        final InfocollectEntity ie = searchInfos.get(position);
        //收件箱还未填写不能删除
        if (collect_pager.getCurrentItem() == 0) {
            // A received item can be deleted only once it is filled, revoked or expired; an
            // unfilled, live item gets a toast instead.
            if (ie.filled == 1 || ie.Revoke.equals("1") || ie.expired == 1) {
                new UIAlertView().show("提示", "确定要删除吗？", "取消", "确定",
                        new UIAlertView.AlertCallBack() {
                            @Override
                            public void onCallBack(boolean btnRight) {
                                if (btnRight) {
                                    // Deletes the database row first, then removes the same object
                                    // from the search list, passes the list back to the adapter,
                                    // and refreshes the received page so that both views agree.
                                    DBServiceOfInfoCollect.getInstance().deleteInfoCollectById(ie.id);
                                    searchInfos.remove(ie);
                                    searchListAdapter.setDate(searchInfos, collect_pager.getCurrentItem());
                                    searchListAdapter.notifyDataSetChanged();

                                    infoCollectLeftFragment.refreshData();
                                }
                            }
                        }, this);
            } else {
                showToast("信息未填写，不能删除");
            }
        } else if (collect_pager.getCurrentItem() == 1){
            // Sent items have no preconditions; deleting one follows the same steps but refreshes
            // the sent page.
            new UIAlertView().show("提示", "确定要删除吗？", "取消", "确定",
                    new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean btnRight) {
                            if (btnRight) {
                                DBServiceOfInfoCollect.getInstance().deleteInfoCollectById(ie.id);
                                searchInfos.remove(ie);
                                searchListAdapter.setDate(searchInfos, collect_pager.getCurrentItem());
                                searchListAdapter.notifyDataSetChanged();

                                //刷新数据
                                infoCollectRightFragment.RefreshList();

                            }
                        }
                    }, this);
        }
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }


    /**
     * 单个撤回
     */

    @Override
    public void onRevoke(final InfocollectEntity entity) {
        // Without a connection only a toast is shown, and no dialog or request is made.
        if (!ConUtil.isConn(this)) {
            showToast("请检测网络连接");
            return;
        }

        new UIAlertView().show("提示", "确定撤回吗？", "取消", "确定",
                new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean btnRight) {
                        if (btnRight) {
                            showLoadingDialog("撤回中...");
                            // The result comes back as message 201003 in HanderRecvMsg, which
                            // dismisses this loading dialog.
                            mQihuaJni.RevokeInfoCollect(entity.id);//撤回信息
                        }
                    }
                }, this);


    }

    /**
     * 重新发送对象
     */
    private InfocollectEntity reSend_Object;

    /**
     * 重新发送
     */
    @Override
    public void reSend(final InfocollectEntity reSend_Object) {
        if (!ConUtil.isConn(this)) {
            showToast("请检测网络连接");
            return;
        }

        showLoadingDialog("发送中...");
        // The parameter has the same name as the field, so this. is needed to store it.
        this.reSend_Object = reSend_Object;
        mQihuaJni.CreateInfoCollect(reSend_Object.mbid, reSend_Object.title, reSend_Object.descinfo,
                reSend_Object.deadline, reSend_Object.recvusers, 0);


    }


    /**
     * A non-static inner class, so it can reach the fragments, the pager and its adapter directly.
     */
    public class InfoCollectRefreshBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            // Revoke and refresh actions both reload both pages, each guarded against a fragment
            // that has not been created yet.
            if (intent.getAction().equals(RevokeBroadcast) || intent.getAction().equals(RefreshBroadcast)) {
                if (infoCollectLeftFragment != null) {
                    infoCollectLeftFragment.refreshData();
                }

                if (infoCollectRightFragment != null) {
                    infoCollectRightFragment.RefreshList();
                }
            }


            // Switches to the sent page, notifies the pager adapter, and refreshes the right
            // fragment only if it is attached, so RefreshList never runs on a detached fragment.
            if (intent.getAction().equals(CurrentItemBroadcast)) {
                //切换到发送页面
                collect_pager.setCurrentItem(1);
                myAdapter.notifyDataSetChanged();
                if (infoCollectRightFragment != null && infoCollectRightFragment.isAdded()) {
                    infoCollectRightFragment.RefreshList();
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(infoCollectRefreshBroadcast);
    }

    @Override
    public void HanderRecvMsg(int msg, int wparam, int lparam, String data, String ser, String serpath) {
        // The base class handles the message first; the cases below only add this screen's
        // refreshes.
        super.HanderRecvMsg(msg, wparam, lparam, data, ser, serpath);
        switch (msg) {
            // Both message codes reload both pages.
            case 100046:
            case 201000:
                if (infoCollectLeftFragment != null) {
                    infoCollectLeftFragment.refreshData();
                }
                if (infoCollectRightFragment != null) {
                    infoCollectRightFragment.RefreshList();
                }
                break;
            case 100047://同步附件数据
                if (infoCollectLeftFragment != null) {
                    // A serpath of "0" skips setPicPath; otherwise data must hold a decimal
                    // integer id for Integer.parseInt.
                    if (!serpath.equals("0")) {
                        DBServiceOfInfoCollect.getInstance().setPicPath(Integer.parseInt(data));
                    }
                    infoCollectLeftFragment.refreshData();
                }

                break;

            case 100048://过期
                // Empty data skips the database update, but the received page is still reloaded.
                if (!TextUtils.isEmpty(data)) {
                    DBServiceOfInfoCollect.getInstance().updateExpiredById(Integer.valueOf(data));
                }

                if (infoCollectLeftFragment != null) {
                    infoCollectLeftFragment.refreshData();
                }
                break;
            case 201001://发送结果
                dismissDialog();
                // On wparam 0 the original record is deleted only when a resend stored one with a
                // non-zero id, and the success toast appears only in that branch.
                if (wparam == 0) {//发送成功
                    if (reSend_Object != null && reSend_Object.id != 0) {//重新发送，删除原草稿
                        DBServiceOfInfoCollect.getInstance().deleteInfoCollectById(reSend_Object.id);
                        showToast("发送成功");
                    }
                    // The sent page reloads only if it is the page showing and its fragment is
                    // attached.
                    if (collect_pager.getCurrentItem() == 1) {
                        if (infoCollectRightFragment != null && infoCollectRightFragment.isAdded()) {
                            infoCollectRightFragment.RefreshList();
                        }
                    }

                } else {
                    showToast("发送失败");

                }
                break;
            case 201003: //撤回结果
                dismissDialog();
                if (wparam == 0) {
                    showToast("撤回成功");
                    if (infoCollectRightFragment != null && infoCollectRightFragment.isAdded()) {
                        infoCollectRightFragment.RefreshList();
                    }

                    // Runs the saved keyword again so revoked rows show their new state; an empty
                    // keyword just hides the search list.
                    searchInfos(search_keyWord);

                } else {
                    showToast("撤回失败");
                }
                break;
            case 100053:
                // Reloads only the received page.
                infoCollectLeftFragment.refreshData();
                break;
            default:
                break;
        }

    }
}
