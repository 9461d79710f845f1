/*
 * Shows a department tree as a flat list of Department and UserInfor rows. Expanding a department
 * splices its members and sub-departments in right after it, and collapsing it removes them
 * recursively. Position 0 is always drawn as the root header and is not clickable. Indentation
 * comes from each item's NODE depth, and clicks on user rows go to the registered
 * UserItemClickListener.
 */
package com.ixvivik.qihua.components.choose.single;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.base.CoreUtil;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class ForwardChoseContactAdapter extends BaseAdapter {

    private Context context;
    /**
     * Rows currently shown, in display order; Department and UserInfor items are mixed, so every
     * read checks the type.
     */
    private ArrayList<Object> alldata = new ArrayList<>();

    private UserItemClickListener userItemClickListener;


    public ForwardChoseContactAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends to the current rows without clearing them.
     */
    public void setAllDataSource(ArrayList<Department> data) {
        alldata.addAll(data);
    }

    public void setUserItemClickListener(UserItemClickListener listener) {
        userItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return alldata.size();
    }

    @Override
    public Object getItem(int position) {

        return alldata.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertVie, ViewGroup parent) {

        ViewHolderCh holder;
        if (convertVie == null) {
            holder = new ViewHolderCh();
            convertVie = LayoutInflater.from(this.context).inflate(R.layout.item_single_chose_contact, null);
            holder.sanjiao = (ImageView) convertVie.findViewById(R.id.sanjiao);
            holder.imgIcon = (ImageView) convertVie.findViewById(R.id.imgHead);
            holder.pName = (TextView) convertVie.findViewById(R.id.pName);
            holder.child_post = (TextView) convertVie.findViewById(R.id.child_post);
            holder.cName = (TextView) convertVie.findViewById(R.id.cName);
            holder.cpost = (TextView) convertVie.findViewById(R.id.cpost);
            holder.ll = (LinearLayout) convertVie.findViewById(R.id.ll);
            convertVie.setTag(holder);
        } else {
            holder = (ViewHolderCh) convertVie.getTag();
        }
        // Each branch sets the visibility of sanjiao, pName and ll and sets or clears the click
        // listener, so a recycled row never keeps the previous item's state.
        final Object data = alldata.get(position);
        // The first row is cast to Department without a check, so the list must start with a
        // Department.
        if (position == 0) {
            convertVie.setPadding(15, 0, 0, 0);
            holder.sanjiao.setVisibility(View.GONE);
            holder.pName.setVisibility(View.VISIBLE);
            holder.ll.setVisibility(View.GONE);
            holder.pName.setText(((Department) data).Deptname);
            convertVie.setOnClickListener(null);
        } else {
            if (data instanceof Department) {
                Department dept = (Department) data;
                configeDeptItem(holder, dept);
                // Departments indent 20 per level and users 30, both from a base of 15; a user
                // with NODE 2 gets 15 + 60 = 75.
                int paddingValue = 15 + dept.NODE * 20;
                convertVie.setPadding(paddingValue, 0, 0, 0);
            } else if (data instanceof UserInfor) {
                UserInfor userInfor = (UserInfor) data;
                configeUserItem(holder, userInfor);
                int paddingValue = 15 + userInfor.NODE * 30;
                convertVie.setPadding(paddingValue, 0, 0, 0);
            }
            convertVie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Object data = alldata.get(position);
                    if (data instanceof Department) {
                        Department dept = (Department) data;
                        // isexpd picks the action: a collapsed department expands and an expanded
                        // one collapses.
                        if (!dept.isexpd) {
                            insertChild(dept, position);
                        } else {
                            removeChild(dept, position);
                        }
                    } else if (data instanceof UserInfor) {
                        if (userItemClickListener != null) {
                            UserInfor userInfor = (UserInfor) data;
                            userItemClickListener.clickUserItem(userInfor);
                        }
                    }
                }
            });
        }

        return convertVie;
    }



    private void configeDeptItem(ViewHolderCh holder, Department dept) {
        holder.sanjiao.setVisibility(View.VISIBLE);
        holder.pName.setVisibility(View.VISIBLE);
        holder.ll.setVisibility(View.GONE);
        holder.pName.setText(dept.Deptname);
        // tree_ex is shown for an expanded department and tree_ec for a collapsed one.
        if (dept.isexpd) {
            holder.sanjiao.setImageResource(R.drawable.tree_ex);
        } else {
            holder.sanjiao.setImageResource(R.drawable.tree_ec);
        }
    }

    private void configeUserItem(ViewHolderCh holder, UserInfor userInfor) {

        holder.sanjiao.setVisibility(View.GONE);
        holder.pName.setVisibility(View.GONE);
        holder.ll.setVisibility(View.VISIBLE);
        holder.cName.setText(userInfor.Name);
        holder.cpost.setText(userInfor.Position);
        holder.child_post.setText(CoreUtil.getInstance().getUserDeptStrAll(userInfor.UserID));

        // The icon URL is the server prefix for that icon followed by the icon path; moren_icon
        // shows while the image loads.
        String url = CoreApp.getSeverUrl(userInfor.user_icon) + userInfor.user_icon;
        Glide.with(CoreApp.INSTANCE).load(url).placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(CoreApp.INSTANCE)).into(holder.imgIcon);

    }

    /**
     * Members come first and sub-departments after them, each group in its own order, all inserted
     * directly after the department. p counts the rows inserted so far, so each new row goes after
     * the previous one; at position 4 with 2 users and 1 child department, rows land at 5, 6 and
     * 7. Users whose userstate is 1 are not inserted.
     */
    private void insertChild(Department dept, int positon) {
        dept.isexpd = !dept.isexpd;
        int p = 0;
        if (dept.users != null && dept.users.size() > 0) {
            for (UserInfor userData : dept.users) {
                if (userData.userstate.intValue() != 1) {
                    // Users get a depth one below their department; sub-departments keep whatever
                    // NODE they already carry.
                    userData.NODE = dept.NODE + 1;
                    alldata.add(positon + 1 + p, userData);
                    p++;
                }
            }
        }

        if (dept.childDepts != null && dept.childDepts.size() > 0) {
            for (Department childDept : dept.childDepts) {
                // Sub-departments always appear collapsed, since none of their own children are
                // inserted.
                childDept.isexpd = false;
                alldata.add(positon + 1 + p, childDept);
                p++;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The position is not used; removal works on the objects themselves.
     */
    private void removeChild(Department dept, int positon) {
        dept.isexpd = !dept.isexpd;
        remove(dept);
        notifyDataSetChanged();
    }

    /**
     * Removes the department's users and, recursively, every descendant department with its rows,
     * marking each one collapsed. Removal works by equality and drops only the first match; items
     * not in the list are ignored.
     */
    private void remove(Department dept) {

        if (dept.users != null) {
            for (UserInfor userData : dept.users) {
                alldata.remove(userData);
            }
        }

        if (dept.childDepts != null) {
            for (Department childDept : dept.childDepts) {
                childDept.isexpd = false;
                alldata.remove(childDept);
                remove(childDept);
            }
        }
    }


    class ViewHolderCh {
        ImageView imgIcon;
        TextView pName;
        TextView child_post;
        TextView cName;
        LinearLayout ll;
        ImageView sanjiao;
        TextView cpost;
    }

    /**
     * Receives the UserInfor of a tapped user row.
     */
    public interface UserItemClickListener {
        void clickUserItem(UserInfor user);
    }
}
