/*
 * Shows the members of one common contact group in a searchable list and lets the user open a
 * member's profile, remove a member or go on to add members. The group arrives as a serialized
 * "comGroup" extra. The search box's text watcher fills list with the members of comGroup that
 * match, and the adapter reads list directly. Removing a member sends the group's rebuilt member
 * set through mQihuaJni and waits for a type 200403 message in HanderRecvMsg. That handler reloads
 * the group from dbSevice and reruns the search; onResume reloads and reruns it the same way.
 */
package com.ixvivik.qihua.contacts.commonGroup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.activity.ComGroup_Choose;
import com.ixvivik.qihua.enty.ComGroup;
import com.ixvivik.qihua.enty.CommonContact;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;

public class MoreGroupPersonActivity extends BaseActivity implements View.OnClickListener{
    private DragListView more_geoupperson_lv;
    private MorePersonAdapter adapter;
    /**
     * Replaced by the intent extra and by each reload from dbSevice; the search watcher,
     * updateMember and showAddMemberView all read it.
     */
    private ComGroup comGroup = new ComGroup();
    /**
     * The rows currently displayed; a clicked position minus the header count indexes into it, so
     * it must change only together with an adapter notification.
     */
    private ArrayList<CommonContact> list = new ArrayList<>();
    private RelativeLayout title_layout_leftRel;
    private RelativeLayout title_layout_rightRel;
    private ClearEditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_groupperson_layout);
        // Without the extra, comGroup stays the default instance and list starts empty.
        if(getIntent().getSerializableExtra("comGroup") != null) {
            comGroup = (ComGroup) getIntent().getSerializableExtra("comGroup");
            list.addAll(comGroup.GroupMembers);
        }
        // Order matters: initView finds the list and search views, initData attaches the adapter
        // to that list, and initEdit needs both the edit text and the adapter before any text
        // change fires.
        initView();
        initData();
        initEdit();
    }

    public void initData(){
        adapter = new MorePersonAdapter(this);
        more_geoupperson_lv.setAdapter(adapter);
    }

    public void initView(){
        more_geoupperson_lv = (DragListView) findViewById(R.id.more_geoupperson_lv);
        more_geoupperson_lv.setOnItemLongClickListener(onItemLongClickListener);
        more_geoupperson_lv.setOnItemClickListener(onItemClickListener);
        title_layout_leftRel = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        title_layout_leftRel.setOnClickListener(this);
        title_layout_rightRel = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        title_layout_rightRel.setOnClickListener(this);
        more_geoupperson_lv.setRefreshableAndLoadMoreable(false,false);
        editText = (ClearEditText) findViewById(R.id.searchEdit);
    }

    /**
     * 为搜索框添加文本监听
     */
    private void initEdit() {

        editText.addTextChangedListener(new TextWatcher() {

            // Searches comGroup as it is now, so a group reloaded in onResume or HanderRecvMsg is
            // searched with its current members.
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // list is cleared and rebuilt from scratch on every change, so it never holds a
                // stale filter result.
                list.clear();
                String search = s.toString().trim();
                // Whitespace-only text trims to empty and shows every member. Matching is a
                // case-sensitive substring test on Name; for example "ab" matches "cab" but not
                // "AB".
                if (search != null && search.length() >= 1) {
                    for (CommonContact contact : comGroup.GroupMembers) {
                        if (contact.Name.contains(search))
                            list.add(contact);
                    }
                } else {
                    list.addAll(comGroup.GroupMembers);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // The list view counts header rows in position, so subtracting them gives the index
            // into list.
            final int index = position - more_geoupperson_lv.getHeaderViewsCount();

            UIAlertView uiAlertView = new UIAlertView();
            // The confirmation runs later in the dialog callback, which is why index is captured
            // as final.
            uiAlertView.show("提示", "确定要删除" + list.get(index).Name+"吗?", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean boo) {
                    if (boo) {
                          delMember(index);
                    }
                }
            },MoreGroupPersonActivity.this);
            return true;
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            final int index = position - more_geoupperson_lv.getHeaderViewsCount();
            CommonContact contact= list.get(index);

            // Contacts with isInCompany 1 open nothing when tapped.
            if (contact == null||contact.isInCompany==1){
                return;
            }
            // The signed-in user's own entry opens PersonalInfoActivity with its userInfor; every
            // other contact opens UserInforAcitvity with the whole contact.
            if (contact != null&&contact.userInfor!=null&&contact.userInfor.UserID==mQihuaJni.GetUserID()){
                MoreGroupPersonActivity.this.startActivity(new Intent(MoreGroupPersonActivity.this, PersonalInfoActivity.class).putExtra("User", contact.userInfor));
            }
            else{
                MoreGroupPersonActivity.this.startActivity(new Intent(MoreGroupPersonActivity.this,UserInforAcitvity.class).putExtra("contact",contact));
            }
        }
    };

    /**
     * Connectivity is checked before anything changes. The row leaves list at once, and list is
     * rebuilt from comGroup when the 200403 reply arrives.
     */
    private void delMember(int postion){
        if (!ConUtil.isConn(this)) {
            showToast("请检测网络连接");
            return;
        }
        String Name = list.get(postion).Name;
        list.remove(postion);
        updateMember(Name);
    }

    /**
     * Rebuilds the group's full member set without the removed name. StartCommonGroupUsers begins
     * the set, AddCommonGroupUsers adds each remaining member of comGroup.GroupMembers,
     * EncodeCommonGroupUsers turns the set into a string, and ModifyCommonGroupUsers sends it for
     * GroupID. A 0 from any step, or a null or empty encoding, stops with a toast. On success the
     * loading dialog stays up until HanderRecvMsg dismisses it.
     */
    private void updateMember(String name) {
        if (mQihuaJni.StartCommonGroupUsers() == 0) {
            showToast("删除联系人失败, 稍后再试");
            return;
        }
        for (CommonContact contact : comGroup.GroupMembers) {
            // Members are matched by Name, so every member sharing the removed name is left out of
            // the new set.
            if(name.equals(contact.Name))
                continue;
            if (mQihuaJni.AddCommonGroupUsers(contact.isInCompany, contact.Account,
                    contact.Name) == 0) {
                showToast("删除联系人失败, 稍后再试");
                return;
            }
        }
        String encodedUsers = mQihuaJni.EncodeCommonGroupUsers();
        if (encodedUsers == null || encodedUsers.length() == 0) {
            showToast("删除联系人失败, 稍后再试");
            return;
        }
        int result = mQihuaJni.ModifyCommonGroupUsers(comGroup.GroupID.intValue(), encodedUsers);
        if (result == 0) {
            showToast("删除联系人失败, 稍后再试");
        } else {
            showLoadingDialog("删除中...");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The group is reloaded by GroupID; a null result keeps the copy already held.
        ComGroup comGroup1 = dbSevice.getCommGroupById(comGroup.GroupID);
        if (comGroup1 != null) {
            comGroup = comGroup1;
        }
        // Setting the same text runs the search watcher, which rebuilds list from the reloaded
        // members and notifies the adapter.
        editText.setText(editText.getText().toString());
    }

    /**
     * Type 200403 follows a member update, 200402 a group-name change and 200404 a group deletion,
     * as their failure toasts show; result 0 means success for each.
     */
    @Override
    public void HanderRecvMsg(int type, int result, int data, String name, String content, String extern) {
        if (type == 200403) {
            dismissDialog();
            // Even on failure the group is reloaded and the search rerun, so a row removed early
            // in delMember comes back if the stored group still contains it.
            if (result != 0) {
                showToast("联系人删除失败");
            }
            ComGroup comGroup1 = dbSevice.getCommGroupById(comGroup.GroupID);
            if (comGroup1 != null) {
                comGroup = comGroup1;
            }
            editText.setText(editText.getText().toString());
        } else if (type == 200402) {
            dismissDialog();
            // Only the group object is refreshed here; list and the adapter are not rebuilt.
            if (result == 0) {
                ComGroup comGroup1 = dbSevice.getCommGroupById(comGroup.GroupID);
                if (comGroup1 != null) {
                    comGroup = comGroup1;
                }
            } else
                showToast("组名修改失败");
        } else if (type == 200404) {
            dismissDialog();
            if (result == 0) {
                // On success the group no longer exists, so the screen closes.
                finish();
            } else
                showToast("删除组失败");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.title_layout_rightRel:
                showAddMemberView();
                break;
        }
    }

    /**
     * Each member needs a dbSevice lookup, so the loop runs on a background thread, and
     * ComGroup_Choose is started on the UI thread afterwards. The chooser gets the group's name,
     * its id, type 200 and the members already in the group. Members with isInCompany 0 are passed
     * as UserID strings and others as Account values from the local-call lookup; a member whose
     * lookup returns null is dropped. The loop walks list rather than GroupMembers, so with a
     * search active only matching members count as already chosen.
     */
    private void showAddMemberView() {
        showLoadingDialog("请稍候...");
        new Thread() {
            @Override
            public void run() {
                final ArrayList<String> choosedUserIds = new ArrayList<String>();
                final ArrayList<String> choosedContactAccounts =  new ArrayList<String>();
                for (CommonContact contact : list) {
                    if (contact.isInCompany == 0) {
                        UserInfor userInfor = dbSevice.getUserInfor(contact.Account);
                        if (userInfor != null) {
                            choosedUserIds.add(""+userInfor.UserID);
                        }
                    } else {
                        UserInfor userInfor = dbSevice.getLocalContactFromQihua_LocalCall(contact.Account);
                        if (userInfor != null)
                            choosedContactAccounts.add(userInfor.Account);
                    }
                }
                MoreGroupPersonActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        Intent intent = new Intent(MoreGroupPersonActivity.this, ComGroup_Choose.class);
                        intent.putExtra("GROUP_NAME", comGroup.Groupname);
                        intent.putExtra("GROUP_ID", comGroup.GroupID);
                        intent.putExtra("GROUP_TYPE", 200);
                        intent.putStringArrayListExtra("organize_allReadyChoosed_users", choosedUserIds);
                        intent.putStringArrayListExtra("person_allReadyChoosed_contacts", choosedContactAccounts);
                        MoreGroupPersonActivity.this.startActivity(intent);
                    }
                });
            }
        }.start();
    }

    /**
     * Binds rows straight from the activity's list; getItem returns the position itself rather
     * than the contact.
     */
    public class MorePersonAdapter extends BaseAdapter{
        private MoreGroupPersonActivity mContextActivity;
        public MorePersonAdapter(MoreGroupPersonActivity context){
            this.mContextActivity=context;
        }
        @Override
        public int getCount() {
            if(list==null) return 0;
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContextActivity).inflate(R.layout.more_groupperson_item_layout, null);
                holder.hand_Img = (ImageView) convertView.findViewById(R.id.groupperson_headimg);
                holder.person_Name = (TextView) convertView.findViewById(R.id.person_name);
                holder.person_profession = (TextView) convertView.findViewById(R.id.person_profession);
                holder.person_post = (TextView) convertView.findViewById(R.id.person_post);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Views are recycled, so visibility is reset to visible for each row before the
            // company-only fields are decided.
            CommonContact contact = list.get(position);
            if (contact != null){
                holder.person_Name.setVisibility(View.VISIBLE);
                holder.person_profession.setVisibility(View.VISIBLE);
                holder.person_post.setVisibility(View.VISIBLE);
                holder.person_Name.setText(contact.Name);
                // Contacts with isInCompany 0 load their icon from the server URL joined with
                // user_icon, with a circle crop, and show position and department text. Others get
                // the default icon with only the name shown.
                if (contact.isInCompany == 0) {
                    UserInfor userInfor = dbSevice.getUserInfor(contact.Account);
                    if (userInfor != null) {
                        Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(userInfor.user_icon) + userInfor.user_icon)
                                .placeholder(R.drawable.moren_icon).transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())})
                                .into(holder.hand_Img);
                        holder.person_post.setText(userInfor.Position);
                        holder.person_profession.setText(dbSevice.getUserDeptStrAll(userInfor.UserID));
                    }
                } else {
                    Glide.with(QIhuaAPP.getInstance()).load(R.drawable.moren_icon)
                            .placeholder(R.drawable.moren_icon)
                            .transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())}).into(holder.hand_Img);
                    holder.person_Name.setVisibility(View.VISIBLE);
                    holder.person_profession.setVisibility(View.GONE);
                    holder.person_post.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        class ViewHolder{
            ImageView hand_Img;
            TextView person_Name;
            TextView person_profession;
            TextView person_post;

        }
    }

}
