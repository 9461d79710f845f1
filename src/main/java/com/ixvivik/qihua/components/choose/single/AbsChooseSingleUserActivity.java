/*
 * Base screen for picking one user, either by browsing a department tree or by searching by text.
 * onCreate builds the views, then loads departments on a background thread and hands them to
 * ForwardChoseContactAdapter on the UI thread. A click on a user in the tree, which arrives
 * through the adapter's listener, and a click on a search result both end in onChooseUser, which
 * subclasses implement. Presses outside a focused text field hide the soft keyboard.
 */
package com.ixvivik.qihua.components.choose.single;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.base.CoreUtil;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

public abstract class AbsChooseSingleUserActivity extends CoreBaseActivity implements View.OnClickListener {

    private TextView title;

    private RelativeLayout backLayout;

    private ClearEditText searchEdit;
    private ListView contactListView;
    private ForwardChoseContactAdapter adapter;
    private ListView searchListView;
    private ForwardSearchAdapter searchAdapter;
    /**
     * Backing list of the search adapter; it is cleared and refilled in place so the adapter keeps
     * the same reference.
     */
    private ArrayList<UserInfor> userInfoList = new ArrayList<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView has to run before initData, because the loader posts its result to the adapter
        // created in initView.
        setContentView(R.layout.activity_single_chose_contact);
        initView();
        initData();

    }

    /**
     * Sets the header text view, which is assigned only in initView, so this works only after
     * onCreate has run.
     */
    public void setTitle(String title) {
        this.title.setText(title);
    }

    private void initView() {

        title = (TextView) this.findViewById(R.id.title_layout_title);
        backLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        searchEdit = (ClearEditText) findViewById(R.id.searchEdit);
        contactListView = (ListView) findViewById(R.id.contactListView);
        searchListView = (ListView) findViewById(R.id.searchlistview);

        backLayout.setOnClickListener(this);
        searchEdit.addTextChangedListener(textWatcher);
        adapter = new ForwardChoseContactAdapter(this);
        contactListView.setAdapter(adapter);
        // Tree rows hand the tapped user straight to the subclass.
        adapter.setUserItemClickListener(new ForwardChoseContactAdapter.UserItemClickListener() {
            @Override
            public void clickUserItem(UserInfor infor) {
                onChooseUser(infor);
            }
        });

        searchAdapter = new ForwardSearchAdapter(this, userInfoList);
        searchListView.setAdapter(searchAdapter);
        // Search results end in the same subclass callback as tree rows.
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                UserInfor userInfor = (UserInfor) searchAdapter.getItem(position);
                onChooseUser(userInfor);
            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            default:
                break;
        }
    }

    TextWatcher textWatcher = new TextWatcher() {

        // A non-empty query hides the tree and starts a new thread for each text change. That
        // thread runs the search, then the UI thread refills userInfoList if the query is still
        // current and notifies the adapter.
        // Empty text restores the tree and clears the results.
        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            final String searchContent = searchEdit.getText().toString();

            if (!TextUtils.isEmpty(searchContent)) {
                contactListView.setVisibility(View.GONE);
                searchListView.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<UserInfor> result = new ArrayList<>();
                        result.addAll(CoreUtil.getInstance().getFIndUserInfor(searchContent, true));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!searchContent.equals(searchEdit.getText().toString())) {
                                    return;
                                }
                                userInfoList.clear();
                                userInfoList.addAll(result);
                                searchAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }).start();
            } else {
                contactListView.setVisibility(View.VISIBLE);
                searchListView.setVisibility(View.GONE);
                userInfoList.clear();
                searchAdapter.notifyDataSetChanged();
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Shows a loading dialog and builds the tree data off the UI thread. It then dismisses the
     * dialog and fills the adapter through mHandler.
     */
    private void initData() {
        showLoadingDialog("请稍候...");
        new Thread() {

            @Override
            public void run() {
                final ArrayList<Department> parentDepts = CoreUtil.getInstance().getAllParrentDepartment();
                final Department department = new Department();
                // The company's display name is used when it has any non-blank text; otherwise the
                // company name is used.
                if (mQihuaJni.GetCompDiaplay().trim().equals("")
                        || mQihuaJni.GetCompDiaplay().trim().length() == 0) {
                    department.Deptname = mQihuaJni.GetCompName();
                } else {
                    department.Deptname = mQihuaJni.GetCompDiaplay();
                }
                department.DeptID = mQihuaJni.GetCompID();
                // The company becomes a synthetic root department with ParentID 0, and every
                // top-level department is re-parented under it.
                department.ParentID = 0;
                ArrayList<Department> childDepts = new ArrayList<Department>();

                for (Department childD : parentDepts) {
                    childD.ParentID = department.DeptID;
                    childD.parrentDept = department;
                    childDepts.add(childD);
                }
                department.childDepts = childDepts;
                // The root goes to index 0 because the adapter draws position 0 as a plain,
                // non-clickable header; the top-level departments follow it at positions 1 and on.
                parentDepts.add(0, department);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        // setAllDataSource appends rather than replaces, so running this load a
                        // second time would list the tree twice.
                        adapter.setAllDataSource(parentDepts);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press, the keyboard is hidden when the focused view is an EditText and the press
        // falls outside it; the event is still dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        // Other events go to the window first and fall back to onTouchEvent when nothing consumes
        // them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Compares the event's coordinates with the view's rectangle in window coordinates. The bounds
     * are exclusive, so a press exactly on an edge counts as outside. For a field at left 0 and
     * top 100, 300 wide and 50 high, a press at y 160 lies below bottom 150 and returns true.
     * Returns false when the focused view is not an EditText.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }


    /**
     * Called from the click handlers of either list with the user that was picked.
     */
    protected abstract void onChooseUser(UserInfor userInfor);

}
