/*
 * Renders a department-and-user tree and turns checkbox clicks into selection changes. configView
 * binds each visible node, showing a department row or a user row depending on the type of the
 * node's payload, and attaches a CheckboxClickListener to the row's checkboxes. When a box is
 * checked, the listener first applies the maximum-count check and the per-user permission check,
 * then calls checkNode. checkNode reads the chosen accounts from ChooseOrganizeManager before and
 * after changing the tree, and reports the difference through OnChooseListener. The superclass is
 * given the manager's tree state manager, so the adapter and the manager share the same expand and
 * check state.
 */
package com.ixvivik.qihua.components.choose.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.components.choose.OnChooseListener;
import com.ixvivik.qihua.components.choose.manager.ChooseOrganizeManager;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.treeview.AbstractTreeViewAdapter;
import com.ixvivik.qihua.view.treeview.TreeNode;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class ChooseOrganizeAdapter extends AbstractTreeViewAdapter<Object> {
    /**
     * Only compared against "flow2Copy", which changes the noun in the over-limit toast to 抄送人;
     * null, empty or any other value keeps 联系人.
     */
    public String fromType;

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    private ChooseOrganizeManager chooseManager;
    private OnChooseListener onChooseListener;

    /**
     * Holds the views of both row layouts: department rows use sanjiao, pName and pCheck, while
     * user rows use the ll container with imgIcon, cName, cpost, child_post and childCheck.
     */
    class ViewHolder {
        ImageView sanjiao;
        ImageView imgIcon;
        CheckBox childCheck;
        CheckBox pCheck;
        TextView pName;
        TextView child_post;
        TextView cName;
        TextView cpost;
        LinearLayout ll;
    }

    /**
     * Used only in the toast text; whether the limit is exceeded is decided by
     * onChooseListener.outOfMaxChosenSize.
     */
    private int maxChooseCount;

    public ChooseOrganizeAdapter(Context context, ChooseOrganizeManager chooseManager, int maxChooseCount, OnChooseListener onChooseListener) {
        // Passing the manager's tree state manager here means getItem and treeStateManager read
        // the state that checkTreeNode later changes.
        super(context, chooseManager.getTreeStateManager());
        this.onChooseListener = onChooseListener;
        this.chooseManager = chooseManager;
        this.maxChooseCount = maxChooseCount;
    }

    @Override
    public Object initViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.sanjiao = (ImageView) view.findViewById(R.id.sanjiao);
        holder.imgIcon = (ImageView) view.findViewById(R.id.imgHead);
        holder.pName = (TextView) view.findViewById(R.id.pName);
        holder.child_post = (TextView) view.findViewById(R.id.child_post);
        holder.cName = (TextView) view.findViewById(R.id.cName);
        holder.cpost = (TextView) view.findViewById(R.id.cpost);
        holder.ll = (LinearLayout) view.findViewById(R.id.ll);
        holder.childCheck = (CheckBox) view.findViewById(R.id.childCheck);
        holder.pCheck = (CheckBox) view.findViewById(R.id.pCheck);
        return holder;
    }

    @Override
    protected void configView(int postion, View view, Object viewHolder) {
        ViewHolder holderParent = (ViewHolder) viewHolder;
        // Row views are reused, so the department layout is restored first, and the user branch
        // hides those views again.
        holderParent.sanjiao.setVisibility(View.VISIBLE);
        holderParent.pName.setVisibility(View.VISIBLE);
        holderParent.pCheck.setVisibility(View.VISIBLE);
        holderParent.ll.setVisibility(View.GONE);
        final TreeNode<Object> treeNode = getItem(postion);

        // A disabled node keeps its checked state on screen but gets the disabled drawable, and
        // neither box can be clicked.
        if (treeNode.enable) {
            holderParent.pCheck.setEnabled(true);
            holderParent.childCheck.setEnabled(true);
            holderParent.pCheck.setButtonDrawable(R.drawable.checkbox_selector);
            holderParent.childCheck.setButtonDrawable(R.drawable.checkbox_selector);
        } else {
            holderParent.pCheck.setEnabled(false);
            holderParent.childCheck.setEnabled(false);
            holderParent.pCheck.setButtonDrawable(R.drawable.xzlxr_xz_disable);
            holderParent.childCheck.setButtonDrawable(R.drawable.xzlxr_xz_disable);
        }
        Object nodeObject = treeNode.id;
        if (nodeObject instanceof Department) {
            Department department = (Department) nodeObject;
            holderParent.pName.setText(department.Deptname);
            // The row at position 0 never shows the expand arrow; other department rows show
            // tree_ex when expanded and tree_ec when collapsed.
            if (postion == 0) {
                holderParent.sanjiao.setVisibility(View.GONE);
            } else {
                holderParent.sanjiao.setVisibility(View.VISIBLE);
            }
            holderParent.pName.setVisibility(View.VISIBLE);
            holderParent.pCheck.setVisibility(View.VISIBLE);
            holderParent.ll.setVisibility(View.GONE);
            if (treeNode.expanded) {
                holderParent.sanjiao.setImageResource(R.drawable.tree_ex);
            } else {
                holderParent.sanjiao.setImageResource(R.drawable.tree_ec);
            }
            holderParent.pCheck.setChecked(treeNode.isChecked());
        } else {
            //显示联系人
            UserInfor userinfo = (UserInfor) nodeObject;
            // Any payload that is not a Department is cast to UserInfor here.
            holderParent.sanjiao.setVisibility(View.GONE);
            holderParent.pName.setVisibility(View.GONE);
            holderParent.pCheck.setVisibility(View.GONE);
            holderParent.ll.setVisibility(View.VISIBLE);
            holderParent.cName.setText(userinfo.Name);
            holderParent.childCheck.setChecked(treeNode.isChecked());
            if (userinfo != null) {
                // Users with a nonzero deptid show their job, and users with deptid 0 show their
                // Position.
                if (userinfo.deptid != 0) {
                    holderParent.cpost.setText(userinfo.job);
                } else {
                    holderParent.cpost.setText(userinfo.Position);
                }
                // The second line shows the department text that the native layer returns for the
                // user's deptid.
                holderParent.child_post.setText(QihuaJni.getInstance(CoreApp.INSTANCE).GetDepartmentDisplayAll(userinfo.deptid));

                // The avatar URL is a server prefix chosen from user_icon, followed by user_icon
                // itself; disk caching is off, so the image is fetched again rather than read from
                // the disk cache.
                Glide.with(context).load(CoreApp.getSeverUrl(userinfo.user_icon) + userinfo.user_icon)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transform(new GlideCircleTransform(context))
                        .placeholder(R.drawable.moren_icon).into(holderParent.imgIcon);
            }
        }
        // New listeners are attached on every bind, so a reused row acts on the node it currently
        // shows rather than on an earlier one.
        holderParent.childCheck.setOnClickListener(new CheckboxClickListener(treeNode));
        holderParent.pCheck.setOnClickListener(new CheckboxClickListener(treeNode));
    }


    /**
     * Derives the affected accounts from two snapshots, both filtered with the current
     * disabled-user set. For example, if before is {a,b} and checking a department makes end
     * {a,b,c,d}, then [c,d] is reported as checked; unchecking the same department from {a,b,c,d}
     * back to {a,b} reports [c,d] as unchecked.
     */
    private void checkNode(TreeNode<Object> treeNode, boolean checked) {
        LinkedHashSet<String> beforeAccounts = chooseManager.getChosenUserAccount(onChooseListener.calculateDisableUser());
        MLog.i("aaa", "checkNode beforeAccounts = " + beforeAccounts.toString());
        // This must stay between the two snapshots; otherwise the difference would be empty or
        // wrong.
        chooseManager.checkTreeNode(treeNode, checked);
        LinkedHashSet<String> endAccounts = chooseManager.getChosenUserAccount(onChooseListener.calculateDisableUser());
        MLog.i("aaa", "checkNode end = " + endAccounts.toString());
        ArrayList<String> changeUsers = new ArrayList<>();
        if (checked) {
            //check操作 丢失的是新选中的用户
            endAccounts.removeAll(beforeAccounts);
            changeUsers.addAll(endAccounts);
        } else {
            //uncheck操作 丢失的是新取消的用户
            beforeAccounts.removeAll(endAccounts);
            changeUsers.addAll(beforeAccounts);
        }
        onChooseListener.notifyChosenChange(changeUsers, checked, OnChooseListener.ChooseChangeType.CHOOSE_CHANGE_TYPE_ORGANIZE);
    }

    @Override
    public int getItemResource() {
        return R.layout.activity_organize_fragment_item2;
    }


    /**
     * Android toggles the CheckBox before onClick runs, so isChecked() is the new state; a
     * rejected check is undone with setChecked(false).
     */
    class CheckboxClickListener implements View.OnClickListener {
        private TreeNode<Object> treeNode;

        public CheckboxClickListener(TreeNode<Object> treeNode) {
            this.treeNode = treeNode;
        }

        @Override
        public void onClick(View v) {
            CheckBox checkBox = (CheckBox) v;
            if (checkBox.isChecked()) {

                if (onChooseListener.isSetMaxChosenSize()) {
                    // The size the tree state manager reports for this node is what is tested
                    // against the maximum.
                    int size = treeStateManager.getTempChosenSize(treeNode);
                    if (onChooseListener.outOfMaxChosenSize(size)) {
                        String lianXiRen = "联系人";
                        if (!TextUtils.isEmpty(fromType)) {
                            if (fromType.equals("flow2Copy")) {
                                lianXiRen = "抄送人";
                            }
                        }
                        Toast.makeText(context, lianXiRen + "不能超过" + maxChooseCount + "人", Toast.LENGTH_SHORT).show();
                        checkBox.setChecked(false);
                        return;
                    }

                }
                //判断是否允许勾选该用户
                if (treeNode.id instanceof UserInfor) {
                    // Only user nodes are asked isUserAllowToChoose; department nodes skip this
                    // test.
                    UserInfor userItem = (UserInfor) treeNode.id;
                    boolean isAllowToChoose = onChooseListener.isUserAllowToChoose(userItem);
                    if (!isAllowToChoose) {
                        checkBox.setChecked(false);
                        return;
                    }
                }

                checkNode(treeNode, checkBox.isChecked());
                onChooseListener.setChosenUserCountLabel();

            } else {
                // Unchecking skips both the limit check and the permission check.
                checkNode(treeNode, checkBox.isChecked());
                onChooseListener.setChosenUserCountLabel();
            }
            onChooseListener.setChosenUserCountLabel();
        }
    }
}
