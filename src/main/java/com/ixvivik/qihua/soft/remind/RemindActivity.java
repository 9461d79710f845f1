/*
 * Shows two remind lists on top of TwoTabListActivity, received on page 0 and sent on page 1, and
 * sends the base page's search and refresh calls to the matching fragment. The add button appears
 * only when the native check returns nonzero, and it opens AddRemindActivity with type 1.
 */
package com.ixvivik.qihua.soft.remind;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixvivik.qihua.soft.notice.TwoTabListActivity;

/**
 * 提醒：收到的提醒 / 我发出的提醒，可搜索，+ 新建自定义提醒。fromValue=100 打开"我发出的"。
 */
public class RemindActivity extends TwoTabListActivity {

    /**
     * Both fragments are built together with the activity, so createFragments and the page
     * callbacks always act on these same two instances.
     */
    private final RemindListFragment received = RemindListFragment.newInstance(RemindListFragment.TYPE_RECEIVED);
    private final RemindListFragment sent = RemindListFragment.newInstance(RemindListFragment.TYPE_SENT);

    @Override
    protected String getTitleText() {
        return "提醒";
    }

    @Override
    protected Fragment[] createFragments() {
        return new Fragment[]{received, sent};
    }

    @Override
    protected boolean showAdd() {
        return mQihuaJni.AuthServiceCreate(10) != 0;
    }

    @Override
    protected void onAdd() {
        Intent intent = new Intent(this, AddRemindActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    @Override
    protected void searchPage(int page, String keyword) {
        (page == 0 ? received : sent).searchData(keyword);
    }

    @Override
    protected void refreshPage(int page) {
        (page == 0 ? received : sent).initData();
    }
}
