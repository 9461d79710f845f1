/*
 * Announcement screen built on TwoTabListActivity's two tabs: received and sent. The base class
 * calls back here for the fragments, whether to show the add button, what to do on add, and search
 * or refresh of a given page. The page index picks which fragment handles the call.
 */
package com.ixvivik.qihua.soft.announcement;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixvivik.qihua.soft.notice.TwoTabListActivity;
import com.ixvivik.qihua.soft.notice.send.NewSendMessageActivity;

/**
 * 公告：我收到的（AnnouncementFragmentLeft）/ 我发出的（AnnouncementFragmentRight），可搜索；
 * 有发布权限时右上角 + 新建公告。fromValue=100 打开"我发出的"。
 */
public class AnnouncementListActivity extends TwoTabListActivity {

    /**
     * Each fragment is created once per activity and returned from createFragments. Search and
     * refresh therefore reach the same instances that are on screen.
     */
    private final AnnouncementFragmentLeft left = new AnnouncementFragmentLeft();
    private final AnnouncementFragmentRight right = new AnnouncementFragmentRight();

    @Override
    protected String getTitleText() {
        return "公告";
    }

    @Override
    protected Fragment[] createFragments() {
        return new Fragment[]{left, right};
    }

    @Override
    protected boolean showAdd() {
        // The add button appears only when the native permission check for type 4 returns nonzero.
        return mQihuaJni.AuthServiceCreate(4) != 0;
    }

    @Override
    protected void onAdd() {
        Intent intent = new Intent(this, NewSendMessageActivity.class);
        intent.putExtra("title", "公告");
        startActivity(intent);
    }

    @Override
    protected void searchPage(int page, String keyword) {
        // Page 0 is the received tab. Any other page number goes to the sent tab.
        if (page == 0) {
            left.searchData(keyword);
        } else {
            right.searchData(keyword);
        }
    }

    @Override
    protected void refreshPage(int page) {
        if (page == 0) {
            left.initData();
        } else {
            right.initData();
        }
    }
}
