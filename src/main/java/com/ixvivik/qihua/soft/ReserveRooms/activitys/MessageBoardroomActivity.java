/*
 * Lists booked meeting-room orders that are not drafts, reading them from the local booking
 * database. The list is filtered by subject as the user types and reloaded on resume, on
 * pull-to-refresh and on certain native messages. All of these paths go through refresh(), which
 * replaces the orders list and hands it to the adapter. A tap marks the order as seen and opens
 * its detail page in a web view. A long press deletes the order after confirmation, unless the
 * order is still awaiting approval.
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

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.db.DBServiceOfBoardRoom;
import com.ixvivik.qihua.enty.BoardRoomNew;
import com.ixvivik.qihua.soft.ReserveRooms.adapters.MessageBoardroomAdapter;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;

/**
 * 会议室预订消息：已提交（非草稿）的预订单，按提交时间倒序；可按主题搜索，点击看详情，长按删除。
 */
public class MessageBoardroomActivity extends CoreBaseActivity {

    private ClearEditText searchEdit;
    private DragListView listView;
    private ImageView emptyView;
    private MessageBoardroomAdapter adapter;
    /**
     * refresh() swaps in a new list each time. The click handlers read this field at click time,
     * so they always index the list currently shown.
     */
    private ArrayList<BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean> orders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_boardroom);
        initTitle("会议室预订");
        searchEdit = (ClearEditText) findViewById(R.id.message_boardroom_search_edit);
        listView = (DragListView) findViewById(R.id.message_boardroom_list);
        emptyView = (ImageView) findViewById(R.id.empty_view);
        // Pull-to-refresh is enabled and load-more is disabled, which is why onLoadMore is empty.
        listView.setRefreshableAndLoadMoreable(true, false);
        listView.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
                // The database read is synchronous, so the refresh indicator can be closed right
                // away.
                refresh();
                listView.completeRefresh();
            }

            @Override
            public void onLoadMore() {
            }
        });
        adapter = new MessageBoardroomAdapter(orders, this);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);
        searchEdit.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * 按搜索框内容重新读库
     */
    private void refresh() {
        // The key is trimmed, so a box holding only spaces counts as empty and lists every order.
        String key = searchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            orders = DBServiceOfBoardRoom.getInstance().getBoardRoomInfoNoDraftflagByName("");
        } else {
            orders = DBServiceOfBoardRoom.getInstance().getBoardRoomInfoNoDraftflagByNameSerchSubject("", key);
        }
        // The field now points at a new list, so the adapter must be given it or it would keep
        // drawing the old one.
        adapter.setBoardRoomOrders(orders);
    }

    /**
     * DragListView positions count header rows. With one header, position 1 maps to index 0, and a
     * tap on the header gives -1, which the callers reject.
     */
    private int toIndex(int position) {
        return position - listView.getHeaderViewsCount();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Repeated taps in quick succession are dropped, so the detail page is not opened
            // twice.
            if (FastClickUtil.isFastClick()) {
                return;
            }
            int index = toIndex(position);
            if (index < 0 || index >= orders.size()) {
                return;
            }
            BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean order = orders.get(index);
            // The order is marked seen both in the native layer (code 16) and in the local
            // database. The refresh in onResume then reads the updated flag after returning from
            // the detail page.
            mQihuaJni.SetSeeInfo(16, order.id);
            DBServiceOfBoardRoom.getInstance().setBoardroomOrderSeeflag(order.id);
            startActivity(new Intent(MessageBoardroomActivity.this, WebViewActivity.class)
                    .putExtra("key_webView_loadUrl", order.detailurl)
                    .putExtra("key_webviewpagetitle", "预订详情")
                    .putExtra("data", order)
                    .putExtra("titleType", "预订详情"));
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Every path returns true, so the long press is consumed and no item click follows it.
            int index = toIndex(position);
            if (index < 0 || index >= orders.size()) {
                return true;
            }
            final BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean order = orders.get(index);
            // 待审批的预订不能删
            if (order.RevokeFlag != 1 && order.handlestate == 0 && order.approveflag == 1) {
                showToast("待审批的不能删除");
                return true;
            }
            new UIAlertView().show("提示", "确定要删除吗?", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean isOK) {
                    if (isOK) {
                        DBServiceOfBoardRoom.getInstance().deleteBoardroomOrder(order.id);
                        // Reloading after the delete removes the row without waiting for onResume.
                        refresh();
                    }
                }
            }, MessageBoardroomActivity.this);
            return true;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The list is filtered on every keystroke. When the box becomes empty, all orders show
            // again and the soft keyboard is hidden.
            refresh();
            if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void HanderRecvMsg(int msgId, int status, int arg, String s1, String s2, String s3) {
        super.HanderRecvMsg(msgId, status, arg, s1, s2, s3);
        switch (msgId) {
            // Each of these native message IDs causes a reload from the database. Other IDs are
            // left to the base class only.
            case 100054:
            case 100055:
            case 100056:
            case 201202:
            case 201204:
            case 201205:
                refresh();
                break;
        }
    }

    @Override
    protected void titleBack() {
        finish();
    }
}
