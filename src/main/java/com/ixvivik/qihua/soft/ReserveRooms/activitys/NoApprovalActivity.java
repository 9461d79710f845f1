/*
 * Shows the boardroom reservation orders stored in the local database and lets the user filter
 * them by subject, open one in a detail web page, or delete one by long press. onResume removes
 * duplicate approval rows, loads the list, builds a new adapter and attaches the click, long-click
 * and text listeners. searchData and refrushMessageDatas replace the shared boardRoomOrders list
 * and pass it to that adapter. Both click handlers index into that list, so it must match what the
 * adapter shows. The adapter is created in onResume before the text watcher is attached, so the
 * reload methods always have an adapter to update.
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
import com.ixvivik.qihua.soft.ReserveRooms.adapters.NoApprovalAdapter;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.UIAlertView;

import java.io.Serializable;
import java.util.ArrayList;

public class NoApprovalActivity extends CoreBaseActivity {

    private ClearEditText on_approval_search_edit;
    private NoApprovalAdapter adapter;
    private DragListView listView;

    /**
     * Shared by the adapter and both click handlers; each reload replaces it with a new list from
     * the database instead of editing it in place.
     */
    private ArrayList<BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean> boardRoomOrders = new ArrayList<>();
    private ImageView empty_view;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_approval_activity);
        initTitle("待我审批的");
        initView();
    }

    private void initView() {
        on_approval_search_edit = (ClearEditText) findViewById(R.id.on_approval_search_edit);
        listView = (DragListView) findViewById(R.id.boardroom_approvalList);
        empty_view = (ImageView) findViewById(R.id.empty_view);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so changes made on the detail page show up when the
        // user comes back.
        boardRoomOrders.clear();
        //去掉重复
        DBServiceOfBoardRoom.getInstance().DelApprovalRepeat();
        boardRoomOrders = DBServiceOfBoardRoom.getInstance().getBoardRoomInfoByName();
        adapter = new NoApprovalAdapter(this, boardRoomOrders);
        listView.setAdapter(adapter);
        listView.setEmptyView(empty_view);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);
        on_approval_search_edit.addTextChangedListener(textWatcher);
    }

    AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // Turns the list-view position into a data index by subtracting the header and footer
            // counts; with one header and no footer, position 1 maps to index 0.
            final int index = position-listView.getFooterViewsCount()-listView.getHeaderViewsCount();
            // Drafts and revoked orders can be deleted after confirmation whatever their
            // handlestate.
            if (boardRoomOrders.get(index).draftflag==1||boardRoomOrders.get(index).RevokeFlag==1){
                new UIAlertView().show("提示", "确定要删除吗?", "取消", "确定", new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean isSure) {
                        if (isSure)
                        {
                            DBServiceOfBoardRoom.getInstance().deleteBoardroomOrder(boardRoomOrders.get(index).id);
                            // Reloads from the database so the deleted order disappears and the
                            // adapter gets the fresh list.
                            refrushMessageDatas();
                        }
                    }
                }, NoApprovalActivity.this);
            }else {
                // Any other order can be deleted only when handlestate is non-zero; handlestate 0
                // is refused with a toast.
                if (boardRoomOrders.get(index).handlestate!=0) {
                    new UIAlertView().show("提示", "确定要删除吗?", "取消", "确定", new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean isSure) {
                            if (isSure)
                            {
                                DBServiceOfBoardRoom.getInstance().deleteBoardroomOrder(boardRoomOrders.get(index).id);
                                refrushMessageDatas();
                            }
                        }
                    }, NoApprovalActivity.this);
                } else
                {
                    showToast("待审批的不能删除");
                }
            }
            // Returning true consumes the long press, so a normal item click is not fired as well.
            return true;
        }
    };


    /**
     * Replaces the list with the database's subject search results; unlike onResume, it does not
     * remove duplicates first.
     */
    private void searchData(String keyword) {
        boardRoomOrders.clear();
        boardRoomOrders = DBServiceOfBoardRoom.getInstance().searchBoardRoomInfoBySubject(keyword);
        adapter.setBoardRoomOrders(boardRoomOrders);
    }

    /**
     * Runs the same query as onResume but keeps the existing adapter and only hands it the new
     * list.
     */
    private void refrushMessageDatas() {
        boardRoomOrders.clear();
        boardRoomOrders = DBServiceOfBoardRoom.getInstance().getBoardRoomInfoByName();
        adapter.setBoardRoomOrders(boardRoomOrders);
    }


    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Drops taps that come too quickly after the previous one, so the detail page opens
            // once.
            if (FastClickUtil.isFastClick()) {
                return;
            }
            final int index = position-listView.getFooterViewsCount()-listView.getHeaderViewsCount();
            // Passes the order id to mQihuaJni and marks the order as seen locally before opening
            // the page.
            mQihuaJni.SetSeeInfo(16, boardRoomOrders.get(index).id);
            DBServiceOfBoardRoom.getInstance().setBoardroomOrderSeeflag(boardRoomOrders.get(index).id);
            // The title key is put twice; Intent extras keep the last value, so the page title is
            // the fixed text, not the subject. The whole order also goes along as a Serializable
            // under "data".
            startActivity(new Intent(NoApprovalActivity.this, WebViewActivity.class).
                    putExtra("key_webView_loadUrl", boardRoomOrders.get(index).detailurl).putExtra("key_webviewpagetitle", boardRoomOrders.get(index).subject).
                    putExtra("key_webviewpagetitle", "预订详情").putExtra("data", (Serializable) boardRoomOrders.get(index)).putExtra("titleType", "预订详情"));
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String searchKeyWord = on_approval_search_edit.getText().toString();
            // A non-empty keyword filters by subject; clearing the field restores the full list.
            if (!TextUtils.isEmpty(searchKeyWord)) {
                searchData(searchKeyWord);
            } else {
                //key为空就当初始化了页面添加所有数据
                refrushMessageDatas();
                // Hides the soft keyboard once the field is emptied; the null check covers
                // getSystemService returning no manager.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(on_approval_search_edit.getWindowToken(), 0);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void titleBack() {
        finish();
    }
}
