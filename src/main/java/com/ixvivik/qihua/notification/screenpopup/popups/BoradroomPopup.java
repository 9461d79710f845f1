package com.ixvivik.qihua.notification.screenpopup.popups;

import android.app.Activity;
import android.content.Intent;

import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.db.DBServiceOfBoardRoom;
import com.ixvivik.qihua.enty.BoardRoomNew;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;

import java.util.List;

/**
 * 未读的会议室预订（别人预订、邀请我参加的会议）。
 */
public class BoradroomPopup extends BasePopup<BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean> {

    private static BoradroomPopup instance;

    public static synchronized BoradroomPopup getInstance() {
        if (instance == null) {
            instance = new BoradroomPopup();
        }
        return instance;
    }

    private BoradroomPopup() {
    }

    @Override
    public int getType() {
        return ScreenPopupManager.TYPE_BOARDROOM;
    }

    @Override
    protected List<BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean> loadUnread() {
        return DBServiceOfBoardRoom.getInstance().getUnReadSharedBoardRoomOrderList();
    }

    @Override
    protected int getId(BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean item) {
        return item.id;
    }

    @Override
    protected boolean openDetail(Activity activity, BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean item) {
        jni().SetSeeInfo(16, item.id);
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("key_webView_loadUrl", item.detailurl)
                .putExtra("key_webviewpagetitle", "预订详情")
                .putExtra("data", item)
                .putExtra("titleType", "预订详情");
        activity.startActivityForResult(intent, REQUEST_CODE_DETAIL);
        return true;
    }
}
