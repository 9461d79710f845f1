/*
 * Fills the two-tab list screen for meeting minutes. TwoTabListActivity asks it for the title, the
 * tab text and the fragments, and it routes add, search and refresh by tab index to the two
 * fragments held here.
 */
package com.ixvivik.qihua.soft.meetingManager.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixvivik.qihua.soft.meetingManager.fragments.MeetingMinutesLeftFragment;
import com.ixvivik.qihua.soft.meetingManager.fragments.MeetingMinutesRightFragment;
import com.ixvivik.qihua.soft.notice.TwoTabListActivity;

/**
 * 会议纪要：我收到的 / 我编写的，可搜索，+ 写纪要。fromValue=100 打开"我编写的"。
 */
public class MeetingMinutesActivity extends TwoTabListActivity {

    /**
     * Created once as fields, so createFragments and the search and refresh routing work on the
     * same instances.
     */
    private final MeetingMinutesLeftFragment leftFragment = new MeetingMinutesLeftFragment();
    private final MeetingMinutesRightFragment rightFragment = new MeetingMinutesRightFragment();

    @Override
    protected String getTitleText() {
        return "会议纪要";
    }

    @Override
    protected String getRightTabText() {
        return "我编写的";
    }

    @Override
    protected Fragment[] createFragments() {
        return new Fragment[]{leftFragment, rightFragment};
    }

    @Override
    protected boolean showAdd() {
        // The add button appears only when the native permission check returns nonzero.
        return mQihuaJni.AuthServiceCreate(13) != 0;
    }

    @Override
    protected void onAdd() {
        startActivity(new Intent(this, AddMinuteActivity.class));
    }

    @Override
    protected void searchPage(int page, String keyword) {
        // Tab 0 is the received list; any other index goes to the written list.
        if (page == 0) {
            leftFragment.searchData(keyword);
        } else {
            rightFragment.searchData(keyword);
        }
    }

    @Override
    protected void refreshPage(int page) {
        if (page == 0) {
            leftFragment.initData();
        } else {
            rightFragment.initData();
        }
    }
}
