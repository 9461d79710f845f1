/*
 * Shows the flow records of one template and lets the user switch template, search the records and
 * open one. onResume passes the saved filter position to getCurrentFilter, which maps it to a
 * template id, clears the search box and calls initData. initData queries the database on a worker
 * thread and posts the rows to the UI thread, where they replace listFlow and go to the adapter.
 * Typing text instead runs a combined search that also matches native parameter values. Taps
 * outside a focused text field hide the keyboard, and tapping a row opens the detail screen unless
 * another user revoked that record.
 */
package com.ixvivik.qihua.soft.customApply.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.enty.Flow2flowinfo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.customApply.adapters.AppMessageFilterAdapter;
import com.ixvivik.qihua.soft.customApply.adapters.MessageApplyAdapter;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;
import com.ixvivik.qihua.soft.customApply.utils.Flow2Util;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.ScreenUtil;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.popuputil.SlidingOptionsPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 来往申请
 */
public class MessageApplyActivity extends CoreBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Filter labels for the popup menu, loaded by initFilter for template 0. More than six of them
     * caps the popup height.
     */
    private List<String> stateFilters = new ArrayList<>();
    /**
     * Rows currently shown. The adapter is built over this list and onItemClick indexes into it,
     * so it has to match what the adapter displays.
     */
    private List<Flow2flowinfo> listFlow = new ArrayList<>();
    /**
     * 模板ID
     */
    private int mbid = 0;
    private ListView lv_apply;
    private MessageApplyAdapter adapter;
    private ClearEditText apply_search;
    private ImageView iv_filter;
    private AppMessageFilterAdapter filterAdapter;
    private Flow2Util flow2Util;
    /**
     * Position last picked in the filter popup. onResume reloads with it, so the choice is kept
     * when the user comes back from the detail screen.
     */
    private int index = 0;

    private RelativeLayout title_btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_apply);

        // init must run before initFilter, because initFilter reads flow2Util. The views from
        // initView must exist before onResume, which clears apply_search. The search watcher is
        // attached once here.
        init();
        initView();
        initFilter();
        initSearch();
    }

    private void init() {
        // The template id read from the launching intent defaults to 0, but getCurrentFilter
        // replaces it from the filter index on every resume.
        mbid = getIntent().getIntExtra("mbid", 0);
        flow2Util = new Flow2Util();
        flow2Util.initFlowTemplate();
        title_btnBack= (RelativeLayout) findViewById(R.id.title_btnBack);
        iv_filter = (ImageView) findViewById(R.id.iv_filter);
        title_btnBack.setOnClickListener(this);
        iv_filter.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btnBack:
                finish();
                break;
            case R.id.iv_filter:
                rightMenu();
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getCurrentFilter(index);
    }


    private void initView() {
        apply_search = findViewById(R.id.apply_search);
        lv_apply = (ListView) findViewById(R.id.lv_apply);
        adapter = new MessageApplyAdapter(this, listFlow);
        lv_apply.setAdapter(adapter);
        lv_apply.setOnItemClickListener(this);

    }

    private void initSearch() {

        apply_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text runs the search. Clearing the box, including the setText("")
                // in getCurrentFilter, falls back to the full list for the current template.
                if(apply_search.getText().toString()!=null&&(apply_search.getText().toString().length()>=1)){


                    // The text is captured here, so the worker thread searches for the value typed
                    // at this moment.
                    final String str = apply_search.getText().toString();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final List<Flow2flowinfo> list = ApplyDbManager.getInstance().queryFlow2flowinfoList(4, 0, mbid, str);
                            // A second query with empty text fetches every record of the template,
                            // so a record whose parameter values match can be found even when the
                            // first query does not return it.
                            final List<Flow2flowinfo> listKeys = ApplyDbManager.getInstance().queryFlow2flowinfoList(4, 0, mbid, "");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Text matches from the database come first and parameter
                                    // matches are appended after them. For example, with text
                                    // "ab", a record returned by the first query is listed first,
                                    // and a record with a parameter value of "xaby" is added after
                                    // it.
                                    listFlow.clear();

                                    listFlow.addAll(list);

                                    for (Flow2flowinfo flow2flowinfo : listKeys) {
                                        // Each record's content is asked for its parameter count,
                                        // and the value at each index j (second argument 0) is
                                        // tested for the text. The contains check on listFlow
                                        // stops a record from being added twice when several of
                                        // its values match or the first query already returned it.
                                        int nCount = QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamCount(flow2flowinfo.content);

                                        for (int j = 0; j < nCount; j++) {
                                            String content = QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamValue(flow2flowinfo.content, j, 0);

                                            if (content != null && content.contains(str) && !listFlow.contains(flow2flowinfo)) {
                                                listFlow.add(flow2flowinfo);
                                            }


                                        }
                                    }

                                    adapter.setList(listFlow);
                                    adapter.notifyDataSetChanged();

                                }
                            });
                            dismissDialog();
                        }

                    }).start();

                }else {
                    initData(mbid);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 右侧菜单
     */
    private void rightMenu() {
        // More than six filters give a fixed height of 850, so seven filters produce an 850-high
        // popup. Six or fewer use WRAP_CONTENT.
        int height = stateFilters.size() > 6 ? 850 : WindowManager.LayoutParams.WRAP_CONTENT;
        SlidingOptionsPopupWindow.getInstance().
                showSlidingOptionsPopupWindow(MessageApplyActivity.this, filterAdapter,
                        findViewById(R.id.iv_filter), ScreenUtil.getScreenSize(this).getWidth(), height, 0, 0,
                        new SlidingOptionsPopupWindow.onItemClicklistener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                filterAdapter.setSelected(position);
                                getCurrentFilter(position);
                                // Stored so the next onResume reloads this same template and not
                                // the first one.
                                index = position;
                            }
                        });
    }


    /**
     * 初始筛选条件
     */
    private void initFilter() {
        stateFilters = flow2Util.getTypeFilters(0);
        filterAdapter = new AppMessageFilterAdapter(this, stateFilters);
    }

    /**
     * 根据筛选条件取出消息
     */
    private int getCurrentFilter(int index) {
        // mbid is set first, so clearing the text, which fires onTextChanged with empty text and
        // calls initData as well, loads the new template too.
        mbid = flow2Util.getMbIdByIndex(index);
        apply_search.setText("");
        initData(mbid);
        // The return value is always 0, and no caller uses it.
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a loading dialog that is still showing when the activity is destroyed.
        dismissDialog();
    }

    /**
     * 根据筛选条件取出消息(后台刷新)
     *
     * @param mbid 筛选条件
     */
    private void initData(final int mbid) {
        // The parameter shadows the field, so the worker queries with the id passed in. The dialog
        // is dismissed from the worker right after the UI update has been posted.
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Flow2flowinfo> list = ApplyDbManager.getInstance().queryFlow2flowinfoList(4, 0, mbid, "");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listFlow.clear();
                        listFlow.addAll(list);
                        // The adapter gets the fresh list itself, while listFlow holds a copy of
                        // its rows, and listFlow is what onItemClick reads.
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                    }
                });
                dismissDialog();
            }
        }).start();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps that FastClickUtil reports as too quick are ignored.
        if (FastClickUtil.isFastClick())
            return;
        // Header rows shift the position, so subtracting their count gives the index into
        // listFlow.
        position = position - lv_apply.getHeaderViewsCount();
        final Flow2flowinfo list = listFlow.get(position);
        // SetSeeInfo is called off the UI thread, and the check below does not wait for it.
        new Thread() {
            public void run() {
                super.run();
                mQihuaJni.SetSeeInfo(13, list.id);
            }
        }.start();
        // A revoked record is blocked only when someone else sent it. The current user can still
        // open a request of their own that was revoked.
        if (list.Revoke == 1 && list.senduser != mQihuaJni.GetUserID()) {
            showToast("申请已撤回不能查看");
        } else {
            Intent intent = new Intent(this, ApplyDetailActivity.class);
            intent.putExtra("flow2", list);
            startActivity(intent);
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked. Every other action passes straight through.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                // When the keyboard was actually hidden, the down event is consumed, so that tap
                // does not reach the view under it. If nothing was hidden, the tap is handled
                // normally.
                if (hideInputMethod(this, v)) {   //隐藏键盘
                    return true;
                }
            }
            //不能注销Activity的dispatchTouchEvent，否则父类方法不能执行
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window bounds. The comparisons are strict: for a field at left 0 with width 100, x = 50
     * keeps the keyboard and x = 100 counts as outside. A null focus or a focus that is not an
     * EditText returns false.
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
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
        return false;
    }

    /**
     * 多种隐藏软件盘方法的其中一种
     *
     * @param context 上下文
     * @param v       当前焦点View
     */
    public static Boolean hideInputMethod(Context context, View v) {
        // Returns false when the input method service is unavailable or nothing was hidden, and
        // the caller then lets the touch through.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return false;
    }
}
