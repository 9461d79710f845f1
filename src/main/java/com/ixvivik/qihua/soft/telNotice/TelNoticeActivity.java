/*
 * Hosts two TelNoticeFragment pages, received and sent, inside the shared two-tab list screen, and
 * connects the base class's hooks for title, add button, search and refresh to them. While the
 * screen is in front it registers itself as the JNI chat listener, so file download progress
 * reaches both pages. Certain server messages reload both pages. Lists are reset on pause and
 * rebuilt on resume unless a search keyword is still entered.
 */
package com.ixvivik.qihua.soft.telNotice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixvivik.qihua.message.chat.chatListener.ChatMessageListener;
import com.ixvivik.qihua.soft.notice.TwoTabListActivity;

/**
 * 电话通知：收到的 / 发出的两页（TelNoticeFragment），可搜索，+ 发电话通知。
 * 作为 jni 的聊天文件监听，把语音下载进度转给列表，以便下载完就播放。
 */
public class TelNoticeActivity extends TwoTabListActivity implements ChatMessageListener {

    /**
     * Index 0 in createFragments; searchPage and refreshPage map page 0 to this fragment and any
     * other page to sent.
     */
    private TelNoticeFragment received;
    private TelNoticeFragment sent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate because createFragments returns these fields, and the base
        // class may ask for them during its own onCreate.
        received = newFragment(TelNoticeFragment.NOTICE_RECEIVED);
        sent = newFragment(TelNoticeFragment.NOTICE_SENT);
        super.onCreate(savedInstanceState);
    }

    private static TelNoticeFragment newFragment(int type) {
        TelNoticeFragment fragment = new TelNoticeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getTitleText() {
        return "电话通知";
    }

    @Override
    protected Fragment[] createFragments() {
        return new Fragment[]{received, sent};
    }

    @Override
    protected boolean showAdd() {
        // The add button appears only when this permission check returns non-zero.
        return mQihuaJni.AuthServiceCreate(9) != 0;
    }

    @Override
    protected void onAdd() {
        startActivity(new Intent(this, AddTelNoticeActivity.class));
    }

    @Override
    protected void searchPage(final int page, final String keyword) {
        // 列表的搜索会直接改界面，放回 UI 线程
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Pages whose fragment is not attached are skipped.
                if (isAdded(page)) {
                    (page == 0 ? received : sent).searchData(keyword);
                }
            }
        });
    }

    @Override
    protected void refreshPage(int page) {
        (page == 0 ? received : sent).resetList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume, taking back the listener slot if another screen claimed it in
        // the meantime.
        mQihuaJni.chatMessageListener = this;
        // When a keyword is present, the search results are kept on return; otherwise both pages
        // reload.
        if (searchEdit.getText().toString().trim().isEmpty()) {
            refreshAll();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isAdded(0)) {
            received.resetList();
        }
        if (isAdded(1)) {
            sent.resetList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the slot only if it still points here, so a screen that registered later keeps
        // its listener.
        synchronized (mQihuaJni) {
            if (mQihuaJni.chatMessageListener == this) {
                mQihuaJni.chatMessageListener = null;
            }
        }
    }

    @Override
    public void HanderRecvMsg(int msgId, int status, int arg, String s1, String s2, String s3) {
        super.HanderRecvMsg(msgId, status, arg, s1, s2, s3);
        // Any of these message IDs reloads both pages; all other IDs are ignored here.
        switch (msgId) {
            case 100015:
            case 100016:
            case 200600:
            case 200601:
            case 200602:
            case 200603:
            case 200605:
                refreshAll();
                break;
        }
    }

    @Override
    public void getMessageFileProgress(final int id, final int progress) {
        // Progress is moved to the UI thread before it touches the adapters; each page ignores IDs
        // other than the download it is waiting for.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded(0)) {
                    received.updateProgress(id, progress);
                }
                if (isAdded(1)) {
                    sent.updateProgress(id, progress);
                }
            }
        });
    }

    /**
     * The remaining listener methods are not needed by this screen and do nothing.
     */
    @Override
    public void sendMessageFileProgress(int msgid, int progress) {
    }

    @Override
    public void sendMessageStateListener(int msgid, int state) {
    }

    @Override
    public void addMessage(int msgid) {
    }

    @Override
    public void sendAddTeam(int groupId, int chatType, int sessionTag, String groupName, String groupIcon, String endStr) {
    }
}
