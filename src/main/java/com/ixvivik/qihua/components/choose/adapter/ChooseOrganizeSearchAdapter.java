/*
 * Lists user search results on the choose-people screen and keeps their checkboxes in step with
 * the organization tree. getView takes each row's checkbox state from
 * organizefragment.getUserState, using the user's ID and the userIds set. A click first checks the
 * limit and the user's permission through ChoosePeopleActivity. It then updates userIds, mirrors
 * the change into the fragment with checkedUser, and reports the single changed account to the
 * activity. setUserIds stores the caller's set, and clicks change that same set.
 */
package com.ixvivik.qihua.components.choose.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.base.CoreUtil;
import com.ixvivik.qihua.components.choose.ChoosePeopleActivity;
import com.ixvivik.qihua.components.choose.OnChooseListener;
import com.ixvivik.qihua.components.choose.fragment.ChooseOrganizeFragment;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ChooseOrganizeSearchAdapter extends BaseAdapter {



    /**
     * setSearchResults keeps this list unchanged when given null and still refreshes; otherwise it
     * adopts the caller's list itself, so clearSearchResults also empties that caller's list.
     */
    public ArrayList<UserInfor> searchResults =new ArrayList<>();

    /**
     * Keys are UserID values converted to strings with "" + UserID, the form the click handler
     * adds and removes.
     */
    private Set<String> userIds = new HashSet<>();

    private ChoosePeopleActivity choosePeopleActivity;
    private ChooseOrganizeFragment organizefragment;




    public ChooseOrganizeSearchAdapter(ChoosePeopleActivity choosePeopleActivity, ChooseOrganizeFragment organizefragment) {
        this.choosePeopleActivity = choosePeopleActivity;
        this.organizefragment = organizefragment;
    }

    public void setSearchResults(ArrayList<UserInfor> results) {
        if (results != null) {
            searchResults = results;
        }
        notifyDataSetChanged();
    }
    public void clearSearchResults(){
        if(searchResults!=null){
            searchResults.clear();
        }
        notifyDataSetChanged();
    }
    /**
     * Stores the reference without copying, so state lookups and click updates work on the
     * caller's set.
     */
    public void setUserIds(Set<String> userIds) {
        this.userIds = userIds;
    }

    public class ViewHold {
        public ImageView imgIcon;
        public TextView txtName;
        public ImageView phoneCall;
        public TextView txtContent;
        public TextView txtpost;
        public CheckBox checkBox;

    }
    @Override
    public int getCount() {
        return searchResults.size();
    }
    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHold hold;
        View convertView = view;
        // A row is inflated only when there is no view to reuse, and its ViewHold is cached in the
        // view's tag.
        if (convertView == null) {
            hold = new ViewHold();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qihua_group_user_item, null, false);
            hold.imgIcon = (ImageView) convertView.findViewById(R.id.imgHead);
            hold.txtContent = (TextView) convertView.findViewById(R.id.txtContet);
            hold.txtName = (TextView) convertView.findViewById(R.id.txtName);
            hold.phoneCall = (ImageView) convertView.findViewById(R.id.imgCall);
            hold.txtpost = (TextView) convertView.findViewById(R.id.txtpost);
            hold.checkBox = (CheckBox) convertView.findViewById(R.id.Check1);
            convertView.setTag(hold);
        } else {
            hold = (ViewHold) convertView.getTag();
        }

        Glide.with(CoreApp.INSTANCE).load(CoreApp.getSeverUrl(searchResults.get(position).user_icon) + searchResults.get(position).user_icon).transform(new GlideCircleTransform(CoreApp.INSTANCE)).placeholder(R.drawable.moren_icon).into(hold.imgIcon);


        hold.txtContent.setText(searchResults.get(position).Position);

        // The content line shows the department text that CoreUtil gives for the user's UserID.
        hold.txtContent.setText(CoreUtil.getInstance().getUserDeptStrDisplay(searchResults.get(position).UserID));
        hold.txtName.setText(searchResults.get(position).Name);
        hold.checkBox.setTag(position);
        hold.phoneCall.setTag(position);

        // Positions longer than 9 characters are cut to 9 characters plus "...": a 12-character
        // "ABCDEFGHIJKL" becomes "ABCDEFGHI...", while a 9-character value is shown unchanged.
        if (searchResults.get(position).Position.length() > 9) {
            hold.txtpost.setText(searchResults.get(position).Position.substring(0, 9) + "...");
        } else {
            hold.txtpost.setText(searchResults.get(position).Position);
        }

        hold.phoneCall.setVisibility(View.GONE);
        hold.checkBox.setVisibility(View.VISIBLE);
        // There are three states: already chosen and locked (checked and disabled), chosen
        // (checked and editable), and anything else (unchecked and editable).
        int userRet = organizefragment.getUserState(searchResults.get(position).UserID, userIds);
        if (userRet == ChooseHelper.ALREADY_CHOSEN_TYPE_DISABLE) {//已选且不可更改
            hold.checkBox.setButtonDrawable(R.drawable.xzlxr_xz_disable);
            hold.checkBox.setChecked(true);
            hold.checkBox.setEnabled(false);
        } else if (userRet == ChooseHelper.ALREADY_CHOSEN_TYPE_ENABLE) {//选中
            hold.checkBox.setButtonDrawable(R.drawable.checkbox_selector);
            hold.checkBox.setChecked(true);
            hold.checkBox.setEnabled(true);
        } else {//未选
            hold.checkBox.setButtonDrawable(R.drawable.checkbox_selector);
            hold.checkBox.setChecked(false);
            hold.checkBox.setEnabled(true);
        }

        hold.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                boolean checked = checkBox.isChecked();

                // The limit is tested with 1 because a search row adds exactly one user, and only
                // when checking.
                if (checked && choosePeopleActivity.isSetMaxChosenSize()) {
                    if (choosePeopleActivity.outOfMaxChosenSize(1)) {
                        Toast.makeText(choosePeopleActivity, "超过最大人数上限", Toast.LENGTH_SHORT).show();
                        checkBox.setChecked(false);
                        return;
                    }
                }
                // This permission test also runs on uncheck, and a refusal leaves the box
                // unchecked in either case.
                boolean isAllowToChoose = choosePeopleActivity.isUserAllowToChoose(searchResults.get(position));
                if (!isAllowToChoose) {
                    checkBox.setChecked(false);
                    return;
                }
                if (checked) {
                    userIds.add("" + searchResults.get(position).UserID);
                } else {
                    userIds.remove("" + searchResults.get(position).UserID);
                }


                // Mirrors the change into the organization tree so its checkboxes match this list.
                organizefragment.checkedUser(searchResults.get(position).UserID, checked);


                ArrayList<String> changeUsers = new ArrayList<>();
                // The change is reported by Account, not by the UserID used as the key in userIds.
                changeUsers.add(searchResults.get(position).Account);

                choosePeopleActivity.notifyChosenChange(changeUsers, checked, OnChooseListener.ChooseChangeType.CHOOSE_CHANGE_TYPE_ORGANIZE);


                choosePeopleActivity.setChosenUserCountLabel();

            }
        });


        return convertView;

    }
}
