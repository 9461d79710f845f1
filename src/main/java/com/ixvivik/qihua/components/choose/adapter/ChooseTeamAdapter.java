/*
 * Backs a list of a team tree in which group rows expand or collapse and both group and user rows
 * carry checkboxes for choosing people. The adapter keeps the visible row list and the full node
 * list that ChooseTeamManager returns. Expanding a group inserts its direct children from the full
 * list after it, and collapsing removes them. Checking a user or a group first passes the
 * OnChooseListener's gates, then updates the manager's chosen state. The accounts whose state
 * changed are then reported back to the listener, split by whether the manager has a user id for
 * them.
 */
package com.ixvivik.qihua.components.choose.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.base.CoreUtil;
import com.ixvivik.qihua.components.choose.OnChooseListener;
import com.ixvivik.qihua.components.choose.manager.ChooseTeamManager;
import com.ixvivik.qihua.components.choose.manager.TeamNode;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.Iterator;

public class ChooseTeamAdapter extends BaseAdapter {
    private Context context = null;
    private OnChooseListener onChooseListener;
    private ChooseTeamManager chooseTeamManager;
    /**
     * Visible rows in display order; getCount, getItem and the click handlers read it, and refData
     * inserts into and removes from it in place.
     */
    private ArrayList<TeamNode> nodes = new ArrayList<>();
    /**
     * Every node of the tree, searched by parentId to find a group's children and by account to
     * find duplicates of a user.
     */
    private ArrayList<TeamNode> allNodes = new ArrayList<>();

    public ChooseTeamAdapter(Context context, ChooseTeamManager chooseTeamManager,OnChooseListener onChooseListener) {
        this.context = context;
        this.chooseTeamManager = chooseTeamManager;
        this.onChooseListener = onChooseListener;
        // These replace the empty lists from the field initializers, so both fields refer to the
        // manager's lists from here on.
        nodes = chooseTeamManager.getNodes();
        allNodes = chooseTeamManager.getAllNodes();
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public Object getItem(int position) {
        return nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it follows whatever node sits there and shifts when
        // a group above is expanded or collapsed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Views are recycled: a new row view is inflated only when none is passed in, and its
        // child lookups are cached in a ViewHolder stored as the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.commongroup, null);
            holder = new ViewHolder();
            holder.sanjiao = (ImageView)view.findViewById(R.id.sanjiao);
            holder.imgIcon = (ImageView)view.findViewById(R.id.imgHead);
            holder.imgHeadText =  (TextView) view.findViewById(R.id.imgHeadText);
            holder.txtName = (TextView)view.findViewById(R.id.txtName);
            holder.txtContent = (TextView)view.findViewById(R.id.txtContet);
            holder.txt_post = (TextView)view.findViewById(R.id.txt_post);
            holder.textView = (TextView)view.findViewById(R.id.tree_view_item_name);
            holder.ll = (LinearLayout)view.findViewById(R.id.ll);
            holder.childCheck = (CheckBox)view.findViewById(R.id.Check1);
            holder.groupCheck = (CheckBox)view.findViewById(R.id.Check2);
            view.setTag(holder);

        } else {
            holder = (ViewHolder)view.getTag();
        }
        // Because a recycled view may still show a previous row, each branch below resets
        // visibility, checked state and text for the views it uses.
        final TeamNode node = nodes.get(position);
        // The enable flag drives both checkboxes regardless of row type, swapping the button
        // drawable as well as the enabled state.
        if (node.enable) {
            holder.groupCheck.setEnabled(true);
            holder.childCheck.setEnabled(true);
            holder.groupCheck.setButtonDrawable(R.drawable.checkbox_selector);
            holder.childCheck.setButtonDrawable(R.drawable.checkbox_selector);
        }else {
            holder.groupCheck.setEnabled(false);
            holder.childCheck.setEnabled(false);
            holder.groupCheck.setButtonDrawable(R.drawable.xzlxr_xz_disable);
            holder.childCheck.setButtonDrawable(R.drawable.xzlxr_xz_disable);
        }
        if (node.isgroup) {
            holder.groupCheck.setVisibility(View.VISIBLE);
            holder.childCheck.setVisibility(View.GONE);
            // A group's checked state is asked of the manager each bind rather than read from
            // node.isChoosed.
            holder.groupCheck.setChecked(chooseTeamManager.isGroupNodeChecked(node));
            if (node.expand) {
                holder.sanjiao.setImageResource(R.drawable.tree_ex);
            } else {
                holder.sanjiao.setImageResource(R.drawable.tree_ec);
            }
            holder.textView.setText(node.name);
            holder.textView.setVisibility(View.VISIBLE);
            holder.sanjiao.setVisibility(View.VISIBLE);
            holder.ll.setVisibility(View.GONE);
        } else {
            holder.groupCheck.setVisibility(View.GONE);
            holder.childCheck.setVisibility(View.VISIBLE);
            holder.childCheck.setChecked(chooseTeamManager.isUserNodeChecked(node));
            holder.sanjiao.setVisibility(View.GONE);
            holder.textView.setVisibility(View.GONE);
            holder.ll.setVisibility(View.VISIBLE);
            // Cleared first so that, if no UserInfor is found below, texts left from a recycled
            // row are not shown.
            holder.txtContent.setText("");
            holder.txt_post.setText("");
            // Rows with isInCompany 0 look up a UserInfor by account and show its icon; any other
            // value shows a one-letter text avatar and the account itself.
            if (node.isInCompany == 0) {
                holder.imgHeadText.setVisibility(View.GONE);
                holder.imgIcon.setVisibility(View.VISIBLE);

                UserInfor userInfor = CoreUtil.getInstance().getUserInfor(node.account);
                if (userInfor != null) {
                    // The found UserInfor is cached on the node; the child checkbox handler needs
                    // it for isUserAllowToChoose, so that check is skipped for a node never bound
                    // with a found user.
                    node.userInfor = userInfor;
                    Glide.with(CoreApp.INSTANCE).load(CoreApp.getSeverUrl(userInfor.user_icon) + userInfor.user_icon).placeholder(R.drawable.moren_icon).transform(new BitmapTransformation[]{new GlideCircleTransform(CoreApp.INSTANCE)}).into(holder.imgIcon);
                    holder.txtContent.setText(CoreUtil.getInstance().getUserDeptStrDisplay(userInfor.UserID));
                    // Long positions are cut to nine characters plus an ellipsis, e.g. a
                    // twelve-character title shows its first nine characters followed by "...".
                    if (userInfor.Position.length() > 9) {
                        holder.txt_post.setText(userInfor.Position.substring(0,9) + "...");
                    } else {
                        holder.txt_post.setText(userInfor.Position);
                    }
                }
            } else {
                holder.imgHeadText.setVisibility(View.VISIBLE);
                holder.imgIcon.setVisibility(View.GONE);
                holder.txtContent.setText(node.account);
                // The avatar colour cycles by row position modulo 6, e.g. position 7 gives 1 and
                // so green; the colour of a given person changes when rows shift.
                switch (position % 6){
                    case 0:
                        holder.imgHeadText.setBackgroundResource(R.drawable.color_blue);
                        break;
                    case 1:
                        holder.imgHeadText.setBackgroundResource(R.drawable.color_green);
                        break;
                    case 2:
                        holder.imgHeadText.setBackgroundResource(R.drawable.color_light_blue);
                        break;
                    case 3:
                        holder.imgHeadText.setBackgroundResource(R.drawable.color_orange);
                        break;
                    case 4:
                        holder.imgHeadText.setBackgroundResource(R.drawable.color_yellow);
                        break;
                    case 5:
                        holder.imgHeadText.setBackgroundResource(R.drawable.color_pink);
                        break;
                }
            }
            // Shows the first character of the name, or "无" when the name is empty.
            holder.imgHeadText.setText(TextUtils.isEmpty(node.name)?"无":node.name.substring(0,1));
            holder.txtName.setText(node.name);
        }
        // Listeners are set again on every bind, capturing this bind's position and reading the
        // node from nodes at click time.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamNode node = nodes.get(position);
                if (!node.isgroup) return;

                // Only group rows react; the expand flag is flipped before refData, which reads it
                // to decide between inserting and removing children.
                node.expand = !node.expand;
                refData(position, node);

            }
        });
        holder.childCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The CheckBox has already toggled when onClick runs, so isChecked true means an
                // attempt to check; each rejection puts it back to unchecked.
                CheckBox cb = (CheckBox) view;
                TeamNode node = nodes.get(position);
                if (cb.isChecked()) {
                    if (node.isInCompany == 1 && !onChooseListener.isAllowChooseContact()) {
                        cb.setChecked(false);
                        Toast.makeText(context, "仅支持组织内联系人", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (node.isInCompany == 0 && node.userInfor != null && !onChooseListener.isUserAllowToChoose(node.userInfor)) {
                        cb.setChecked(false);
                        return;
                    }
                    // A single user adds one to the chosen count, so one is passed to the size
                    // check.
                    if (onChooseListener.isSetMaxChosenSize()) {
                        if (onChooseListener.outOfMaxChosenSize(1)) {
                            Toast.makeText(context,"超过最大人数上限", Toast.LENGTH_SHORT).show();
                            cb.setChecked(false);
                            return;
                        }
                    }
                }
                // The node flag is flipped rather than copied from the checkbox, relying on the
                // two agreeing when the click arrives.
                node.isChoosed = !node.isChoosed;
                nodeDidSelected(node);
            }
        });
        holder.groupCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CheckBox cb = (CheckBox) view;
                TeamNode node = nodes.get(position);
                if (cb.isChecked()) {
                    // Checking a group is refused when the listener forbids contacts and any
                    // direct child of the group has isInCompany 1.
                    if (!onChooseListener.isAllowChooseContact() && isHaveUserPhoneContact(node)) {
                        cb.setChecked(false);
                        Toast.makeText(context, "仅支持组织内联系人", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (onChooseListener.isSetMaxChosenSize()) {
                        // The manager reports how many would be chosen by checking this group, and
                        // that count is passed to the listener's limit check.
                        int tempChosenSize = chooseTeamManager.getTempChosenSize(node);
                        if (onChooseListener.outOfMaxChosenSize(tempChosenSize)) {
                            Toast.makeText(context,"超过最大人数上限", Toast.LENGTH_SHORT).show();
                            cb.setChecked(false);
                            return;
                        }
                    }
                }
                node.isChoosed = !node.isChoosed;
                groupDidSelected(node);
            }
        });
        return view;
    }

    /**
     * Scans the full list for a direct child of the node with isInCompany 1; deeper descendants
     * are not examined.
     */
    private boolean isHaveUserPhoneContact(TeamNode node) {
        for (TeamNode teamNode : allNodes) {
            if (teamNode.parentId == node.nodeId && teamNode.isInCompany == 1) {
                return true;
            }
        }
        return false;
    }

    private void refData(int position, TeamNode node) {
        // Children are inserted in allNodes order, each right after the previous one, e.g. a group
        // at 3 with children A and B puts A at 4 and B at 5; only direct children are added.
        if (node.expand) {
            for (TeamNode n : allNodes) {
                if (n.parentId == node.nodeId) {
                    nodes.add(++position, n);
                }
            }
        } else {
            // The loop walks a clone so that removing from nodes during iteration does not throw
            // ConcurrentModificationException.
            ArrayList<TeamNode> temp = (ArrayList<TeamNode>) nodes.clone();
            Iterator<TeamNode> iterator = temp.iterator();
            while (iterator.hasNext()) {
                TeamNode n = iterator.next();
                if (n.parentId == node.nodeId) {
                    nodes.remove(n);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Every node with the same account gets the clicked node's state and is added to or removed
     * from the chosen users, so a person listed under several groups stays consistent; group check
     * states are then recomputed.
     */
    public void nodeDidSelected(TeamNode node) {
        for (TeamNode n : allNodes) {
            if (TextUtils.equals(n.account, node.account)) {
                n.isChoosed = node.isChoosed;
                if (n.isChoosed) {
                    chooseTeamManager.addToAlreadyChosenUser(n);
                } else {
                    chooseTeamManager.removeFromAlreadyChosenUser(n);
                }
            }
        }
        chooseTeamManager.checkGroupNode();
        notifyDataSetChanged();
        onChooseListener.setChosenUserCountLabel();

        // notify
        ArrayList<String> accounts = new ArrayList<>();
        // Only the clicked account is reported, once, even when several nodes share it.
        accounts.add(node.account);
        notifyAddChosen(accounts, node.isChoosed);
        onChooseListener.setChosenUserCountLabel();
    }

    /**
     * Snapshots the chosen accounts before and after the manager cascades the group's state, then
     * reports only the difference. For example, before {a} and after {a, b, c} when checking
     * reports b and c as added.
     */
    private void groupDidSelected(TeamNode node) {
        ArrayList<String> beforeChosenList = new ArrayList<>();
        ArrayList<String> lastChosenList = new ArrayList<>();
        ArrayList<String> notifyList = new ArrayList<>();

        // Both snapshots use the listener's disabled-user list, so those users never appear in the
        // difference.
        beforeChosenList.addAll(chooseTeamManager.getChosenUser(onChooseListener.calculateDisableUser()));
        chooseTeamManager.checkChildNode(node);
        chooseTeamManager.checkGroupNode();
        notifyDataSetChanged();

        lastChosenList.addAll(chooseTeamManager.getChosenUser(onChooseListener.calculateDisableUser()));
        if (node.isChoosed) {
            lastChosenList.removeAll(beforeChosenList);
            notifyList.addAll(lastChosenList);
        } else {
            beforeChosenList.removeAll(lastChosenList);
            notifyList.addAll(beforeChosenList);
        }
        notifyAddChosen(notifyList, node.isChoosed);
        onChooseListener.setChosenUserCountLabel();
    }

    /**
     * Accounts for which the manager returns user id 0 go to the contact list, the others as user
     * id strings; both lists are sent every time, even when empty.
     */
    private void notifyAddChosen(ArrayList<String> notifyList, boolean isAdd){
        ArrayList<String> userChosenList = new ArrayList<>();
        ArrayList<String> contactChosenList = new ArrayList<>();
        for (String account : notifyList) {
            int userId = chooseTeamManager.getUserIdByAccount(account);
            if (userId == 0) {
                // 如果没有id，则同步的肯定是联系人
                contactChosenList.add(account);
            } else {
                userChosenList.add(userId + "");
            }
        }
        onChooseListener.notifyChosenChange(userChosenList, isAdd, OnChooseListener.ChooseChangeType.CHOOSE_CHANGE_TYPE_TEAM_USER);
        onChooseListener.notifyChosenChange(contactChosenList, isAdd, OnChooseListener.ChooseChangeType.CHOOSE_CHANGE_TYPE_TEAM_CONTACT);
    }



    /**
     * Caches the row's child views, found once per inflated view.
     */
    class ViewHolder{
        ImageView sanjiao;
        ImageView imgIcon;
        TextView imgHeadText;
        TextView txtName;
        TextView txtContent;
        TextView txt_post;
        TextView textView;
        LinearLayout ll;
        CheckBox childCheck;
        CheckBox groupCheck;
    }
}
