/*
 * Lets the user browse the organisation one department at a time and toggle the pinned state of
 * departments and of the people inside them. ChooseDbManager.initOrganize loads the org data once
 * on a worker thread behind a loading dialog. After that, showCurrent rebuilds the rows for the
 * department on top of the path stack, pinned entries first. Row taps push a department onto the
 * stack; the back button and the back key pop it and leave the screen only from the root.
 * toggleTop calls the native layer, updates the row object on success and re-sorts; it also sets
 * changed, which finish turns into one local broadcast.
 */
package com.ixvivik.qihua.contacts.Stick;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.components.choose.manager.ChooseDbManager;
import com.ixvivik.qihua.contacts.WorkGroupFragment;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 通讯录置顶设置：逐级浏览部门，对部门(TopDepartment)或部门内的人员(TopUser)置顶/取消置顶。
 * 有改动时退出后发送广播 WorkGroupFragment.CONTACTS_TOP_ACTION，主界面据此更新通讯录。
 */
public class TopContactsActivity extends CoreBaseActivity implements View.OnClickListener {

    private TextView titleTv;
    private TextView pathTv;
    private ListView listView;
    private TextView emptyTv;

    private ChooseDbManager dbManager;
    /**
     * A mixed list of Department and UserInfor, departments first; the adapter and toggleTop tell
     * them apart with instanceof.
     */
    private final ArrayList<Object> rows = new ArrayList<>();
    /**
     * The departments entered from the root. Empty means the company root, queried as id 0.
     */
    private final Stack<Department> path = new Stack<>();
    private RowAdapter adapter;
    /**
     * Set by any successful toggle, even one later reversed; finish reads and clears it.
     */
    private boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_contacts_activity);
        findViewById(R.id.top_contacts_back).setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.top_contacts_title);
        pathTv = (TextView) findViewById(R.id.top_contacts_path);
        listView = (ListView) findViewById(R.id.top_contacts_listview);
        emptyTv = (TextView) findViewById(R.id.top_contacts_empty);
        titleTv.setText("置顶设置");
        adapter = new RowAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only department rows navigate; people are changed through their row button.
                Object row = rows.get(position);
                if (row instanceof Department) {
                    path.push((Department) row);
                    showCurrent();
                }
            }
        });

        dbManager = new ChooseDbManager(mQihuaJni);
        showLoadingDialog("请稍候...");
        new Thread() {
            @Override
            public void run() {
                // Must finish before showCurrent, which reads from dbManager. Posting back keeps
                // showCurrent on the main thread.
                dbManager.initOrganize(false);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        showCurrent();
                    }
                });
            }
        }.start();
    }

    /** 显示当前部门(栈顶，空栈为公司根 0)下的子部门和人员，置顶的在前 */
    private void showCurrent() {
        int deptId = path.isEmpty() ? 0 : path.peek().DeptID;
        ArrayList<Department> depts = dbManager.getChildDepartment(deptId);
        // The root lists departments only; people are read only inside a department.
        ArrayList<UserInfor> users = deptId == 0 ? new ArrayList<UserInfor>() : dbManager.getUserInDept(deptId);
        rows.clear();
        addSorted(depts, users);
        adapter.notifyDataSetChanged();
        emptyTv.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);

        // Builds the breadcrumb from the company name and each stacked department, so two levels
        // down gives "Comp > A > B".
        StringBuilder sb = new StringBuilder(mQihuaJni.GetCompName() == null ? "" : mQihuaJni.GetCompName());
        for (Department d : path) {
            sb.append(" > ").append(d.Deptname);
        }
        pathTv.setText(sb.toString());
    }

    private void addSorted(ArrayList<Department> depts, ArrayList<UserInfor> users) {
        // Four passes keep the original order within each group: pinned departments, other
        // departments, pinned people, other people.
        for (Department d : depts) if (isTop(d.isTop)) rows.add(d);
        for (Department d : depts) if (!isTop(d.isTop)) rows.add(d);
        for (UserInfor u : users) if (u.isTop == 1) rows.add(u);
        for (UserInfor u : users) if (u.isTop != 1) rows.add(u);
    }

    private static boolean isTop(Integer top) {
        // Department isTop is an Integer; null counts as not pinned.
        return top != null && top == 1;
    }

    private void toggleTop(Object row) {
        if (row instanceof Department) {
            Department d = (Department) row;
            // Flips between 1 and 0. A native return of 0 is treated as failure and leaves the row
            // unchanged.
            int top = isTop(d.isTop) ? 0 : 1;
            if (mQihuaJni.TopDepartment(d.DeptID, top) == 0) {
                showToast("设置失败，请稍后再试");
                return;
            }
            d.isTop = top;
        } else if (row instanceof UserInfor) {
            UserInfor u = (UserInfor) row;
            // Pins the person within the department being viewed. The person's own deptid is used
            // only when the stack is empty.
            int deptId = path.isEmpty() ? u.deptid : path.peek().DeptID;
            int top = u.isTop == 1 ? 0 : 1;
            if (mQihuaJni.TopUser(u.UserID, deptId, top) == 0) {
                showToast("设置失败，请稍后再试");
                return;
            }
            u.isTop = top;
        } else {
            return;
        }
        changed = true;
        showToast("设置成功");
        // 重新排序
        ArrayList<Department> depts = new ArrayList<>();
        ArrayList<UserInfor> users = new ArrayList<>();
        // Re-sorts the rows already shown rather than reloading from dbManager, so only the
        // toggled object moves. The two lists are split back out with instanceof.
        for (Object o : rows) {
            if (o instanceof Department) depts.add((Department) o);
            else if (o instanceof UserInfor) users.add((UserInfor) o);
        }
        rows.clear();
        addSorted(depts, users);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_contacts_back) {
            goBack();
        }
    }

    /** 返回上一级部门；已在公司根时退出 */
    private void goBack() {
        if (!path.isEmpty()) {
            // Goes up one level and rebuilds the rows for the new top of the stack.
            path.pop();
            showCurrent();
            return;
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // CoreBaseActivity 的返回键直接 finish()，这里先逐级返回
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true keeps the key from reaching the base class.
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Sends at most one broadcast and clears the flag, so a repeated finish does not broadcast
        // again.
        if (changed) {
            changed = false;
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent(WorkGroupFragment.CONTACTS_TOP_ACTION));
        }
        super.finish();
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_contacts_item, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(R.id.top_item_name);
            TextView detail = (TextView) convertView.findViewById(R.id.top_item_detail);
            TextView topBtn = (TextView) convertView.findViewById(R.id.top_item_button);
            // Captured so the button toggles the row bound at this position.
            final Object row = rows.get(position);
            boolean top;
            if (row instanceof Department) {
                Department d = (Department) row;
                name.setText(d.Deptname);
                detail.setText("部门 >");
                top = isTop(d.isTop);
            } else {
                // Every non-Department row is a UserInfor, because only those two types are ever
                // added to rows.
                UserInfor u = (UserInfor) row;
                name.setText(u.Name);
                detail.setText(u.Position == null ? "" : u.Position);
                top = u.isTop == 1;
            }
            // Pinned entries are drawn in the blue style colour.
            name.setTextColor(getResources().getColor(top ? R.color.qihua_blue_style : R.color.common_font_black_two_color));
            topBtn.setText(top ? "取消置顶" : "置顶");
            // A new listener on each bind keeps a recycled view tied to its current row.
            topBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleTop(row);
                }
            });
            return convertView;
        }
    }
}
