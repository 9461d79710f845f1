/*
 * Fills the two-tab list screen for meeting notices and routes add, search and refresh from
 * TwoTabListActivity to the received or the written fragment by tab index.
 */
package com.ixvivik.qihua.soft.meetingManager.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixvivik.qihua.soft.meetingManager.fragments.MeetingNoticeReceiveFragment;
import com.ixvivik.qihua.soft.meetingManager.fragments.MeetingNoticeWriteFragment;
import com.ixvivik.qihua.soft.notice.TwoTabListActivity;
import com.ixvivik.qihua.soft.notice.send.NoticeManager;

/**
 * 会议通知：我收到的 / 我编写的（含草稿、发送失败），可搜索，+ 新建会议通知。
 * fromValue=100 打开"我编写的"。
 */
public class MeetingNoticeActivity extends TwoTabListActivity {

    /**
     * Held as fields, so the fragments returned by createFragments are the same ones searchPage
     * and refreshPage call.
     */
    private final MeetingNoticeReceiveFragment receiveFragment = new MeetingNoticeReceiveFragment();
    private final MeetingNoticeWriteFragment writeFragment = new MeetingNoticeWriteFragment();

    @Override
    protected String getTitleText() {
        return "会议通知";
    }

    @Override
    protected String getRightTabText() {
        return "我编写的";
    }

    @Override
    protected Fragment[] createFragments() {
        return new Fragment[]{receiveFragment, writeFragment};
    }

    @Override
    protected boolean showAdd() {
        // Same native permission check as the minutes screen; a result of zero hides the add
        // button.
        return mQihuaJni.AuthServiceCreate(13) != 0;
    }

    @Override
    protected void onAdd() {
        Intent intent = new Intent(this, AddMeetingNoticeActivity.class);
        intent.putExtra("title", "通知");
        // Passes NoticeManager.MEETING_NOTICE as noticeType to the notice editor, along with its
        // title extra.
        intent.putExtra("noticeType", NoticeManager.MEETING_NOTICE);
        startActivity(intent);
    }

    @Override
    protected void searchPage(int page, String keyword) {
        // Tab 0 is the received notices; any other index is the written tab.
        if (page == 0) {
            receiveFragment.searchData(keyword);
        } else {
            writeFragment.searchData(keyword);
        }
    }

    @Override
    protected void refreshPage(int page) {
        if (page == 0) {
            receiveFragment.initData();
        } else {
            writeFragment.initData();
        }
    }
}
