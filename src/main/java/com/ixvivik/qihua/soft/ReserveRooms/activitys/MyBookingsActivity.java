/*
 * Shows the current user's meeting-room bookings from the local board-room database in a list,
 * narrowed by a search box, and lets the user open or delete them. The boardRoomOrders field is
 * replaced by a fresh query result on each reload or search, and the adapter is handed that new
 * list, so the click handlers index into whatever list is current. Tapping a draft reopens it for
 * editing in NewBookingActivity; tapping any other order opens its detail URL in WebViewActivity.
 * A long press deletes after confirmation: drafts are first deleted on the server, and other
 * orders are removed only locally. The list reloads in onResume, when the search box is cleared
 * and when certain incoming messages arrive.
 */
package com.ixvivik.qihua.soft.ReserveRooms.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.db.DBServiceOfBoardRoom;
import com.ixvivik.qihua.enty.BoardRoomNew;
import com.ixvivik.qihua.soft.ReserveRooms.adapters.MyBookingsAdapter;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.UIAlertView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 我的预订界面
 */
public class MyBookingsActivity extends CoreBaseActivity {

    private ImageView empty_view;//无预订时候显示的视图
    private ArrayList<BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean> boardRoomOrders;//会议室预订信息
    private ClearEditText mybook_search_edit;//我的包含搜索功能的查询去框
    private DragListView listView;
    private MyBookingsAdapter adapter;
    /**
     * The user's display name from the local user record, used as the name filter for subject
     * searches; it stays empty when no record exists.
     */
    private String name = "";
    /**
     * Helper used to send the server-side delete for drafts and to read the "state" field of its
     * JSON reply.
     */
    ThisMouth thisMouth=new ThisMouth();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_bookings);
        initTitle("我的预订");
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {

        // The user record is looked up once for the null check and again to read Name.
        if (QIhuaAPP.getInstance().dbSevice().getUserInfor(mQihuaJni.GetUserID())!=null){
            name = QIhuaAPP.getInstance().dbSevice().getUserInfor(mQihuaJni.GetUserID()).Name;
        }
        mybook_search_edit = (ClearEditText) findViewById(R.id.mybook_search_edit);
        listView = (DragListView) findViewById(R.id.mybook_List);
        empty_view = (ImageView) findViewById(R.id.empty_view);
        // Initial load; setEmptyView below makes empty_view appear whenever this list, or a later
        // one, is empty.
        boardRoomOrders = DBServiceOfBoardRoom.getInstance().getBoardRoomInfoByMy();
        adapter = new MyBookingsAdapter(boardRoomOrders, this);
        listView.setAdapter(adapter);
        listView.setEmptyView(empty_view);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);

        mybook_search_edit.addTextChangedListener(textWatcher);
    }

    // 搜索数据库。
    private void searchData(String keyword) {
        // Empties the list the adapter currently holds, then points the field at the new query
        // result, which the adapter receives next.
        boardRoomOrders.clear();
        boardRoomOrders = DBServiceOfBoardRoom.getInstance().getBoardRoomInfoByNameSerchSubject(name, keyword);
        adapter.setBoardRoomOrders(boardRoomOrders);
    }

    /*listview的点击事件*/
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Ignores rapid repeated taps so one order is not opened twice.
            if (FastClickUtil.isFastClick()) {
                return;
            }
            // Converts the list position to a data index, for example position 1 with one header
            // and no footer gives index 0.
            int index = i - listView.getFooterViewsCount() - listView.getHeaderViewsCount();
            // Marks the order as seen, both through the native call with type 16 and in the local
            // database, before navigating.
            mQihuaJni.SetSeeInfo(16, boardRoomOrders.get(index).id);
            DBServiceOfBoardRoom.getInstance().setBoardroomOrderSeeflag(boardRoomOrders.get(index).id);
            if (boardRoomOrders.get(index).draftflag == 1) {
                startActivity(new Intent(MyBookingsActivity.this
                        , NewBookingActivity.class).putExtra("boardRoomOrder", (Serializable) boardRoomOrders.get(index)).putExtra("draft", "draft"));
            } else {
                // Intent extras overwrite by key, so the second key_webviewpagetitle value
                // replaces the subject and the title ends up as the fixed detail title.
                startActivity(new Intent(MyBookingsActivity.this, WebViewActivity.class)
                        .putExtra("key_webView_loadUrl", boardRoomOrders.get(index).detailurl)
                        .putExtra("key_webviewpagetitle", boardRoomOrders.get(index).subject)
                        .putExtra("key_webviewpagetitle", "预订详情").putExtra("data", (Serializable) boardRoomOrders.get(index))
                        .putExtra("titleType", "预订详情"));
            }
        }
    };

    /*长按删除预约*/
    AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
            // Final so that the dialog callbacks below can use it.
            final int index = i - listView.getFooterViewsCount() - listView.getHeaderViewsCount();
            // Orders that are neither drafts nor revoked can be deleted only when handlestate is
            // nonzero; handlestate 0 gets the "pending approval cannot be deleted" toast instead.
            if (boardRoomOrders.get(index).draftflag != 1 && boardRoomOrders.get(index).RevokeFlag != 1) {
                if (boardRoomOrders.get(index).handlestate != 0) {
                    new UIAlertView().show("提示", "确定要删除吗?", "取消", "确定", new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean isOK) {
                            if (isOK) {
                                // Local delete followed by a full reload, so the adapter never
                                // keeps the removed row.
                                DBServiceOfBoardRoom.getInstance().deleteBoardroomOrder(boardRoomOrders.get(index).id);
                                refrushMessageDatas();
                            }
                        }
                    }, MyBookingsActivity.this);
                } else {
                    showToast("待审批的不能删除");
                }
            } else {
                // Drafts and revoked orders always get the confirmation dialog.
                new UIAlertView().show("提示", "确定要删除吗?", "取消", "确定", new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean isOK) {
                        if (isOK) {
                            if (boardRoomOrders.get(index).draftflag == 1) {
                                // The order is captured now because the server reply is handled
                                // later, and a reload in between replaces the list, so the index
                                // could then point at a different order.
                                final BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean order = boardRoomOrders.get(index);
                                Map<String, String> map = new LinkedHashMap<>();
                                // The server request uses servid, while local database calls use
                                // id.
                                map.put("orderid",boardRoomOrders.get(index).servid+"");//预约id
                                map.put("userid",mQihuaJni.GetUserID()+"");//用户id
                                thisMouth.setBoardAuthority("/PZDF_MS_MOBILE/boardroom/deleteBoardroomOrderInfo.do?", map, new ThisMouth.Realization() {
                                    @Override
                                    public void requestUrl(String resultt) {
                                        // Only state "1" deletes the local row and reloads the
                                        // list; any other state is just logged and the draft
                                        // stays.
                                        String state = thisMouth.getJsonResult(resultt, "state");
                                        if (state.equals("1")) {
                                            MLog.i("aaa","删除成功"+state);
                                            DBServiceOfBoardRoom.getInstance().deleteBoardroomOrder(order.id);
                                            refrushMessageDatas();
                                        }else {
                                            MLog.i("aaa","删除失败"+state);
                                        }
                                    }
                                },MyBookingsActivity.this);
                            } else {
                                // Revoked orders that are not drafts are removed locally without
                                // any server call.
                                DBServiceOfBoardRoom.getInstance().deleteBoardroomOrder(boardRoomOrders.get(index).id);
                                refrushMessageDatas();
                            }

                        }
                    }
                }, MyBookingsActivity.this);
            }
            // Returning true consumes the long press so no item click follows it.
            return true;

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes back, so changes made in NewBookingActivity appear;
        // this also runs right after onCreate.
        refrushMessageDatas();
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Reads the whole field rather than the changed range. Non-empty text runs a subject
            // search; empty text, for example after clearing, restores the full list and hides the
            // keyboard.
            String content = mybook_search_edit.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                searchData(content);
            } else {
                refrushMessageDatas();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mybook_search_edit.getWindowToken(), 0);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * 刷新数据
     */
    private void refrushMessageDatas() {
        // Same replace-and-hand-over pattern as searchData, but with the unfiltered query.
        boardRoomOrders.clear();
        boardRoomOrders = DBServiceOfBoardRoom.getInstance().getBoardRoomInfoByMy();
        adapter.setBoardRoomOrders(boardRoomOrders);
    }

    @Override
    protected void titleBack() {
        // Finishes the activity after the base class has handled the back action.
        super.titleBack();
        finish();
    }

    @Override
    public void HanderRecvMsg(int msgType, int param1, int param2, String data1, String data2, String data3) {
        // Listed message types reload the list; all other types are ignored.
        switch (msgType) {
            // 预订相关的消息，收到后刷新列表
            case 100054:
            case 100055:
            case 100056:
            case 201202:
            case 201204:
            case 201205:
                refrushMessageDatas();
                break;
        }
    }
}
