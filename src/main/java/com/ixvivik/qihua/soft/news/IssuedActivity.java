/*
 * Lists the news items the user has sent or drafted, read from a local news database, and lets the
 * user open, edit, delete, resend or search them. IssuedActivityAdapter renders the rows and calls
 * back into DelNews, EditNews, ReSendNews and ShowLiyou from its per-row popup. mlist is the list
 * both classes share: each refresh either reassigns it and hands it to the adapter with setList,
 * or refills it in place, and then calls notifyDataSetChanged. Callbacks from the native layer
 * arrive through HanderRecvMsg and trigger reloads, and a touch outside the focused EditText hides
 * the keyboard.
 */
package com.ixvivik.qihua.soft.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.threadUtil.ThreadManager;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.UIAlertView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IssuedActivity extends BaseActivity implements View.OnClickListener {

    private Context           context;
    private DBServiceNews     dbnews;
    private RelativeLayout    title_btnBack;
    private List<NewsVo>      mlist;
    private ListView          lv_issued;
    private IssuedActivityAdapter adapter;
    private ClearEditText     search_news;
    private ImageView empty_view;
    /**
     * Dialog id returned by the last RepeatSendMsgNews call. HanderRecvMsg compares it with the
     * incoming dialogId so the failure toast shows only for this screen's own resend. It stays 0
     * until a resend is made.
     */
    int resendId = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issued);
        QIhuaAPP.destoryActivity("news");
        context = this;
        // Must be created before initView, which reads from it straight away.
        dbnews = new DBServiceNews(mQihuaJni);
        initView();
        initEdit();
    }

    private void initView() {
        title_btnBack = (RelativeLayout) findViewById(R.id.title_btnBack);
        title_btnBack.setOnClickListener(this);
        lv_issued =  findViewById(R.id.lv_issued);

        search_news = findViewById(R.id.search_news);

        empty_view = findViewById(R.id.empty_view);

        mlist = new ArrayList<NewsVo>();
        // Runs before the first read, so the initial list reflects whatever it removes; the empty
        // list created just above is replaced by the query result.
        dbnews.DelNewsRepeat();
        mlist = dbnews.getSendNews();
        // The adapter keeps the same list reference as mlist. In-place changes such as remove,
        // clear or addAll appear after notifyDataSetChanged, but whenever mlist is reassigned
        // setList must be called as well.
        adapter = new IssuedActivityAdapter(mlist, context, this,mQihuaJni);
        lv_issued.setAdapter(adapter);
        lv_issued.setEmptyView(empty_view);
        lv_issued.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long lId) {
                // Taps that come too quickly after the previous one are dropped, so a double tap
                // opens only one screen.
                if(FastClickUtil.isFastClick()){
                    return;
                }
                 NewsVo vo = mlist.get(position);
                // Drafts (draftflag 1) and items with SendStatus 1 open in the editor. Every other
                // item opens in the web view with its URL, its subject, the whole NewsVo and its
                // Type as a string. draftflag is checked for null before it is unboxed.
                if(vo.draftflag != null && vo.draftflag == 1) {
                    EditNews(vo);
                } else if(vo.SendStatus == 1) {
                    EditNews(vo);
                }
                else {
                    startActivity(new Intent(IssuedActivity.this, WebViewActivity.class)
                            .putExtra("key_webView_loadUrl",mlist.get(position).URL)
                            .putExtra("key_webviewpagetitle",mlist.get(position).Subject)
                            .putExtra("data", (Serializable) mlist.get(position))
                            .putExtra("key_compytitle", mlist.get(position).Type + ""));

                }
            }
        });

        lv_issued.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final  NewsVo newsVo =    mlist.get(position);
                // Delete is offered only for drafts, for items with SendStatus 1, or for items
                // that are not revoked and have ApproveFlag 2. For example, Revoke 1 with
                // ApproveFlag 2 on a non-draft with SendStatus 0 shows no dialog and returns
                // false. Returning true consumes the long press, so no ordinary click follows it.
                if(newsVo != null && ((newsVo.draftflag != null && newsVo.draftflag == 1) || (newsVo != null && newsVo.SendStatus == 1) || ((!(newsVo.Revoke == 1)) && (newsVo.ApproveFlag == 2)))) {

                    new UIAlertView().show("删除信息",  "是否要删除此条", "取消", "确定",
                            new UIAlertView.AlertCallBack() {
                                @Override
                                public void onCallBack(boolean isConfirm) {
                                    if (isConfirm) {
                                        DelNews(newsVo);
                                    }
                                }
                            }, IssuedActivity.this);
                    return  true;
                }
                return  false;
            }
        });


    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.title_btnBack){
            finish();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the list when the activity is brought back to the front with a new intent.
        updateList();
    }

    /**
     * Deletes the database row by ID first. The list is changed and the view refreshed only if the
     * item is found, and contains and remove depend on how NewsVo defines equality.
     */
    public void DelNews(NewsVo vo)
    {
        dbnews.DelNews(vo.ID);
        if(mlist.contains(vo)) {
            mlist.remove(vo);
            adapter.setList(mlist);
            adapter.notifyDataSetChanged();
        }
    }

    public void EditNews(NewsVo vo)
    {
        Intent it = new Intent(context, AddNewsActivity.class);
        it.putExtra("news", vo);
        // Request code 100 is matched in onActivityResult to reload the list once the editor
        // closes.
        startActivityForResult(it, 100);
    }

    public void ShowLiyou(NewsVo vo)
    {
        Intent intent = new Intent(context, BeRejectedReasonActivity.class);
        intent.putExtra("news", vo);
        startActivity(intent);
    }

    /**
     * With no network it shows a toast and stops before the loading dialog. That dialog is
     * dismissed when HanderRecvMsg receives method 200021.
     */
    public void ReSendNews(NewsVo vo)
    {
        if(!ConUtil.isConn(this)) {
            showToast("网络连接失败");
            return;
        }
        showLoadingDialog("正在发送...");
        resendId = mQihuaJni.RepeatSendMsgNews(vo.ID);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The list reloads whenever the editor (request code 100) returns, whatever its result.
        if(requestCode == 100) {
            updateList();
        }
    }

    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogId, String arg1, String arg2, String arg3) {
        // The base class handles the message first; the switch below only decides which messages
        // refresh this list.
        super.HanderRecvMsg(methodid,status,dialogId,arg1,arg2,arg3);

        MLog.i("aaa","status"+status + "  methodid"+methodid +" dialogid"+dialogId + " arg1"+arg1+" arg2"+arg2);

        // 200020 and 200031 only reload the list. 200021 carries the resend result: the dialog is
        // dismissed, status 0 reloads the list, and any other status shows a toast only when
        // dialogId matches resendId. Other ids are ignored here.
        switch(methodid) {
            case 200020:
            case 200031:
                updateList();
                break;
            case 200021:
                dismissDialog();
                if(status == 0) {
                    updateList();
                } else {
                    if(resendId == dialogId)
                        showToast("发送失败");
                }
                break;
            default:
                break;
        }
    }

    private void updateList()
    {
        // Reads on the calling thread and replaces the mlist reference, which is why setList must
        // follow.
        mlist = dbnews.getSendNews();
        adapter.setList(mlist);
        adapter.notifyDataSetChanged();
    }

    private void initEdit(){
        search_news.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the trimmed text is empty, for example after the last character is deleted
                // or only spaces remain, the list is cleared at once and the full list is reloaded
                // on a worker thread. The keyboard is then hidden. Otherwise searchNews is called
                // with the trimmed text and 100.
                if (search_news.getText().toString().trim() == null || search_news.getText().toString().trim().length() <= 0) {
                    mlist.clear();
                    adapter.notifyDataSetChanged();

                    ThreadManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            final List<NewsVo> result = dbnews.getSendNews();
                            // The result is posted to the UI thread before mlist and the adapter
                            // are touched. Clearing and refilling keeps the same list reference
                            // the adapter holds.
                            lv_issued.post(new Runnable() {
                                @Override
                                public void run() {
                                    mlist.clear();
                                    mlist.addAll(result);
                                    adapter.setList(mlist);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });


                    InputMethodManager inputManager = (InputMethodManager) IssuedActivity.this
                            .getSystemService(INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.hideSoftInputFromWindow(search_news.getWindowToken(), 0);
                    }
                } else {
                    ThreadManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            final List<NewsVo> result = dbnews.searchNews(search_news.getText().toString().trim(), 100);
                            lv_issued.post(new Runnable() {
                                @Override
                                public void run() {
                                    mlist.clear();
                                    mlist.addAll(result);
                                    adapter.setList(mlist);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN the keyboard is hidden when the touch falls outside the focused EditText,
        // and the event then follows normal dispatch. Any other action goes to the window first,
        // and onTouchEvent runs only if the window leaves it unhandled.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imms = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imms != null) {
                    imms.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its bounds
     * in window coordinates. For example, a field at (20,100) that is 300 by 50 contains touches
     * where 20<x<320 and 100<y<150. The inequalities are strict, so a touch exactly on an edge
     * counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // A null or non-EditText focus never hides the keyboard.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hides the search field's keyboard for any touch that reaches this handler.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search_news.getWindowToken(), 0);
        return super.onTouchEvent(event);
    }
}
