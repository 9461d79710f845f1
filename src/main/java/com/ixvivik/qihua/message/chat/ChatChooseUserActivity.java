/*
 * Lets the user pick group members to mention in a chat and returns them as one string. Members of
 * the group passed in the intent are loaded from the local chat database on a worker thread. They
 * are shown under a synthetic all-members row, and typing in the search box filters them by name,
 * spell, phone or position. Selections live in the public static chat_group_selected_users list,
 * which row checkboxes, the count hint, the confirm button and onActivityResult all read and
 * write, and onDestroy empties. Confirming builds an @-mention string and finishes with result
 * code 1000.
 */
package com.ixvivik.qihua.message.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.db.DBServiceOfChatMessage;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class ChatChooseUserActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private SelectAdapter adapter;
    private TextView choseNum, btnYes;
    private ChatGroup chatGroup;
    /**
     * Public and static, so the selection belongs to the class rather than to one instance and can
     * be reached from other classes.
     */
    public static ArrayList<UserInfor> chat_group_selected_users = new ArrayList<>();
    /**
     * The worker thread in initData replaces this list wholesale. It stays empty until then, so a
     * search typed earlier finds nothing.
     */
    private ArrayList<UserInfor> groupUsers = new ArrayList<>();
    private RelativeLayout titleBack;
    private TextView title;
    public ClearEditText searchEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_choose_user);
        initView();
        initData();
    }

    private void initView() {
        titleBack = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        title = (TextView) findViewById(R.id.title_layout_title);
        searchEdt = (ClearEditText) findViewById(R.id.search_choose);
        listView = (ListView) findViewById(R.id.searchlistview);
        choseNum = (TextView) findViewById(R.id.choose_hint);
        btnYes = (TextView) findViewById(R.id.choose_BtnYes);
        titleBack.setOnClickListener(this);
        btnYes.setOnClickListener(this);
        choseNum.setOnClickListener(this);
        adapter = new SelectAdapter();
        listView.setAdapter(adapter);
    }

    private void initData() {
        title.setText("选择联系人");
        showLoadingDialog("请稍等");
        // The intent must carry a ChatGroup under the key chatGroup. Its GroupID and UserAccount
        // select the members, and configGroupItem later reads its images.
        chatGroup = (ChatGroup) getIntent().getSerializableExtra("chatGroup");
        // The database query runs off the main thread. Showing the list is posted back with
        // runOnUiThread because the adapter and views may be touched only on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                groupUsers = DBServiceOfChatMessage.getInstance().GetChatGroupAllPerson(chatGroup.GroupID, chatGroup.UserAccount + "");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        showGroupUsers();
                    }
                });
            }
        }).start();
        // The watcher is attached after the load starts. An edit made before the load ends
        // filters, or redraws, from the still-empty member list.
        searchEdt.addTextChangedListener(watcher);
    }

    /**
     * Case-sensitive substring test. A null or empty field never matches, and key 13 matches a
     * mobile of 13800001111. The key itself is never empty here, because search calls this only
     * after checking it.
     */
    private boolean isLike(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            if (value.contains(key)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Collects members any of whose seven fields contain the key and shows them without the
     * all-members row. An empty key leaves the list as it is, because afterTextChanged handles
     * that case by calling showGroupUsers.
     */
    private void search(String key) {
        ArrayList<UserInfor> users = new ArrayList<>();
        if (!TextUtils.isEmpty(key)) {
            for (UserInfor user : groupUsers) {
                String userName = user.Name;
                String userInitSpell = user.InitSpell;
                String userMobile = user.Mobile;
                String userPosition = user.Position;
                String userPhoneExt = user.PhoneExt;
                String userIphone = user.Phone1;
                String userTel = user.Phone2;
                if (isLike(key, userName) || isLike(key, userInitSpell) || isLike(key, userMobile)
                        || isLike(key, userPosition) || isLike(key, userPhoneExt) || isLike(key, userIphone)
                        || isLike(key, userTel)
                        ) {
                    users.add(user);
                }
            }
            adapter.setData(users);
        }
    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Reads the box itself rather than s. Any non-empty text filters, and clearing the box
        // restores the full list headed by the all-members row.
        @Override
        public void afterTextChanged(Editable s) {
            String key = searchEdt.getText().toString();
            if (!TextUtils.isEmpty(key)) {
                search(key);
            } else {
                showGroupUsers();
            }
        }
    };

    /** 全体成员 first, then every member. */
    private void showGroupUsers() {
        ArrayList<UserInfor> users = new ArrayList<>();
        // The synthetic row has only a Name. getView recognizes it only when it sits at position 0
        // with exactly this name, so the name here and the two checks there must match.
        UserInfor allUser = new UserInfor();
        allUser.Name = "全体成员";
        users.add(allUser);
        users.addAll(groupUsers);
        adapter.setData(users);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_BtnYes:
                bottomBtnClick();
                break;
            case R.id.choose_hint:
                // The hint opens the selection manager only when something is chosen. Whatever
                // that screen returns, onActivityResult recounts from the static list.
                if (chat_group_selected_users.size() > 0) {
                    startActivityForResult(new Intent(ChatChooseUserActivity.this, ChatAtUserManagerActivity.class), 1000);
                }
                break;
            case R.id.title_layout_leftRel:
                finish();
                break;
        }
    }

    private void bottomBtnClick() {
        Intent intent = new Intent();
        String context = "";
        String AtUser = "";
        int userCount = groupUsers.size();
        int selectUserSize = chat_group_selected_users.size();
        if (userCount == 0 || userCount != selectUserSize) {
            for (UserInfor user : chat_group_selected_users) {
                context += " @" + user.Name+ " ";
            }
            AtUser = context.substring(2, context.length());
        } else {
            context = "全体成员 ";
            AtUser = context;
        }

        // The caller receives the text under selectedUser with result code 1000, the same number
        // used as the request code for the manager screen.
        intent.putExtra("selectedUser", AtUser);
        setResult(1000, intent);
        finish();
    }

    /**
     * Recounts after any returning activity, whatever the request or result code, so the hint,
     * checkboxes and confirm button follow the static list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setSelectUserNum();
    }

    /**
     * The hint is empty for no picks, the one user's name for one pick, and the count plus 个同事 for
     * more; for example, 3 gives 3个同事. notifyDataSetChanged redraws every row, so each checkbox,
     * including the all-members one, matches the list. Confirming is enabled only with at least
     * one pick.
     */
    private void setSelectUserNum() {
        int number = chat_group_selected_users.size();
        String hintStr = "";
        if (number == 1) {
            UserInfor user = chat_group_selected_users.get(0);
            if (user != null) {
                hintStr = user.Name;
            }
        } else if (number > 1) {
            hintStr = number + "个同事";
        }
        choseNum.setText(hintStr);
        adapter.notifyDataSetChanged();
        btnYes.setEnabled(number > 0);
    }

    /**
     * Keeps a row's views in that row's tag so a recycled row skips the lookups. imgIcon and
     * imgHead both point at the same view.
     */
    public class ViewHold {

        public ImageView imgIcon;
        public TextView txtContent, txtName, txtpost, txtAll;
        public RelativeLayout layoutTxt, rootRel;
        public CheckBox checkBox;
        public ImageView imgHead, img01, img02, img03, img04;
        public LinearLayout imageLinear, topLinear;
        public RelativeLayout topRel, bottomRel;

    }

    public class SelectAdapter extends BaseAdapter {

        /**
         * The adapter's own list. setData copies into it, so later changes to the list passed in
         * do not change what is shown.
         */
        private ArrayList<UserInfor> userList;

        public SelectAdapter() {
            super();
            userList = new ArrayList<UserInfor>();
        }


        public void setData(ArrayList<UserInfor> users) {
            userList.clear();
            userList.addAll(users);
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHold view;
            // Inflates the row and binds a new holder only for a new row. Otherwise it reuses the
            // holder stored in the tag.
            if (convertView == null) {
                view = new ViewHold();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qihua_chat_select_user_item, null, false);
                view.imgIcon = (ImageView) convertView.findViewById(R.id.imgHead);
                view.txtContent = (TextView) convertView.findViewById(R.id.txtContet);
                view.txtName = (TextView) convertView.findViewById(R.id.txtName);
                view.txtpost = (TextView) convertView.findViewById(R.id.txtpost);
                view.txtAll = (TextView) convertView.findViewById(R.id.all);
                view.layoutTxt = (RelativeLayout) convertView.findViewById(R.id.layoutTxt);
                view.checkBox = (CheckBox) convertView.findViewById(R.id.Check1);
                view.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
                view.topLinear = (LinearLayout) convertView.findViewById(R.id.qihua_person_team_topLinear);
                view.imageLinear = (LinearLayout) convertView.findViewById(R.id.qihua_person_team_headLayout);
                view.topRel = (RelativeLayout) convertView.findViewById(R.id.qihua_person_team_topRel_1);
                view.bottomRel = (RelativeLayout) convertView.findViewById(R.id.qihua_person_team_bottomRel_1);
                view.img01 = (ImageView) convertView.findViewById(R.id.qihua_person_team_imgHead01);
                view.img02 = (ImageView) convertView.findViewById(R.id.qihua_person_team_imgHead02);
                view.img03 = (ImageView) convertView.findViewById(R.id.qihua_person_team_imgHead03);
                view.img04 = (ImageView) convertView.findViewById(R.id.qihua_person_team_imgHead04);
                convertView.setTag(view);

            } else {
                view = (ViewHold) convertView.getTag();
            }
            final UserInfor userInfo = userList.get(position);
            // Each branch resets the views the other branch changes, because a recycled row may
            // last have shown the other kind of row.
            if (position == 0 && userInfo.Name.equals("全体成员")) {
                configGroupItem(userInfo, view);
            } else {
                Glide.with(QIhuaAPP.getInstance())
                        .load(QIhuaAPP.getSeverUrl(userInfo.user_icon) + userInfo.user_icon)
                        .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                        .placeholder(R.drawable.moren_icon)
                        .into(view.imgIcon);
                view.imageLinear.setVisibility(View.GONE);
                view.img01.setVisibility(View.GONE);
                view.img02.setVisibility(View.GONE);
                view.img03.setVisibility(View.GONE);
                view.img04.setVisibility(View.GONE);
                view.txtAll.setVisibility(View.GONE);

                view.layoutTxt.setVisibility(View.VISIBLE);
                view.txtContent.setText(userInfo.Position);
                view.txtContent.setText(dbSevice.getUserDeptStrDisplay(userInfo.UserID));
                view.txtName.setText(userInfo.Name);
                view.checkBox.setTag(position);
                view.txtpost.setText(userInfo.Position);
                // Checked state is rebuilt from the static selection on every bind, so it never
                // carries over from what the recycled row showed before.
                if (chat_group_selected_users.contains(userInfo)) {
                    view.checkBox.setChecked(true);
                } else {
                    view.checkBox.setChecked(false);
                }
            }

            // A new listener is set on every bind so it captures this row's current position and
            // user. A listener from an earlier bind would act on the wrong user.
            view.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox ck = (CheckBox) v;
                    // Checking the all-members row replaces the selection with every loaded
                    // member; unchecking it empties the selection.
                    if (position == 0 && userInfo.Name.equals("全体成员")) {
                        if (ck.isChecked()) {
                            chat_group_selected_users.clear();
                            for (UserInfor user : groupUsers) {
                                chat_group_selected_users.add(user);
                            }
                        } else {
                            chat_group_selected_users.clear();
                        }
                    } else {
                        // The contains test keeps a member from being added twice.
                        if (ck.isChecked()) {
                            if (!chat_group_selected_users.contains(userInfo)) {
                                chat_group_selected_users.add(userInfo);
                            }
                        } else {
                            chat_group_selected_users.remove(userInfo);
                        }
                    }
                    // Recounting also redraws all rows, so the all-members box follows the new
                    // count.
                    setSelectUserNum();
                }
            });


            return convertView;
        }

        /**
         * The all-members box is checked when the selection size equals the member count, so with
         * no members and nothing selected it shows as checked. Below it, up to four group avatars
         * are laid out according to how many images exist.
         */
        public void configGroupItem(UserInfor userInfor, ViewHold view) {

            if (chat_group_selected_users.size() == groupUsers.size()) {
                view.checkBox.setChecked(true);
            } else {
                view.checkBox.setChecked(false);
            }
            view.txtAll.setVisibility(View.VISIBLE);
            view.layoutTxt.setVisibility(View.GONE);
            if (chatGroup.images != null) {
                view.imageLinear.setVisibility(View.VISIBLE);
                // The first two images load before the layout branch. Every branch with one or
                // more images shows img01, and those with two or more show img02.
                if (chatGroup.images.size() >= 1) {

                    MLog.i("tag", "group url:" + QIhuaAPP.getSeverUrl(chatGroup.images.get(0)) + chatGroup.images.get(0));
                    Glide.with(QIhuaAPP.getInstance())
                            .load(QIhuaAPP.getSeverUrl(chatGroup.images.get(0)) + chatGroup.images.get(0))
                            .placeholder(R.drawable.moren_icon)
                            .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(view.img01);
                }
                if (chatGroup.images.size() >= 2) {

                    Glide.with(QIhuaAPP.getInstance())
                            .load(QIhuaAPP.getSeverUrl(chatGroup.images.get(1)) + chatGroup.images.get(1))
                            .placeholder(R.drawable.moren_icon)
                            .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(view.img02);
                }

                // Three or more images use topLinear: four images fill all four slots, and three
                // hide img04.
                if (chatGroup.images.size() >= 4) {
                    view.topLinear.setVisibility(View.VISIBLE);
                    view.img04.setVisibility(View.VISIBLE);
                    view.img03.setVisibility(View.VISIBLE);
                    view.img02.setVisibility(View.VISIBLE);
                    view.img01.setVisibility(View.VISIBLE);
                    view.topRel.setVisibility(View.GONE);
                    view.bottomRel.setVisibility(View.GONE);

                    Glide.with(QIhuaAPP.getInstance())
                            .load(QIhuaAPP.getSeverUrl(chatGroup.images.get(2)) + chatGroup.images.get(2))
                            .placeholder(R.drawable.moren_icon)
                            .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(view.img03);
                    Glide.with(QIhuaAPP.getInstance())
                            .load(QIhuaAPP.getSeverUrl(chatGroup.images.get(3)) + chatGroup.images.get(3))
                            .placeholder(R.drawable.moren_icon)
                            .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(view.img04);

                } else if (chatGroup.images.size() == 3) {
                    view.topLinear.setVisibility(View.VISIBLE);
                    view.topRel.setVisibility(View.GONE);
                    view.bottomRel.setVisibility(View.GONE);
                    view.img04.setVisibility(View.GONE);
                    view.img03.setVisibility(View.VISIBLE);
                    view.img02.setVisibility(View.VISIBLE);
                    view.img01.setVisibility(View.VISIBLE);

                    Glide.with(QIhuaAPP.getInstance())
                            .load(QIhuaAPP.getSeverUrl(chatGroup.images.get(2)) + chatGroup.images.get(2))
                            .placeholder(R.drawable.moren_icon)
                            .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(view.img03);

                } else if (chatGroup.images.size() == 2) {
                    // One or two images use topRel and bottomRel instead; with one image, img02 is
                    // hidden.
                    view.topLinear.setVisibility(View.GONE);
                    view.topRel.setVisibility(View.VISIBLE);
                    view.bottomRel.setVisibility(View.VISIBLE);
                    view.img01.setVisibility(View.VISIBLE);
                    view.img02.setVisibility(View.VISIBLE);
                } else if (chatGroup.images.size() == 1) {
                    view.topLinear.setVisibility(View.GONE);
                    view.img02.setVisibility(View.GONE);
                    view.img01.setVisibility(View.VISIBLE);
                    view.topRel.setVisibility(View.VISIBLE);
                    view.bottomRel.setVisibility(View.VISIBLE);
                } else {
                    // An empty list hides every slot but leaves imageLinear visible. Only a null
                    // list hides the container itself.
                    view.img02.setVisibility(View.GONE);
                    view.img01.setVisibility(View.GONE);
                    view.topRel.setVisibility(View.GONE);
                    view.bottomRel.setVisibility(View.GONE);
                    view.topLinear.setVisibility(View.GONE);
                }

            } else {
                view.imageLinear.setVisibility(View.GONE);
                view.img01.setVisibility(View.GONE);
                view.img02.setVisibility(View.GONE);
                view.img03.setVisibility(View.GONE);
                view.img04.setVisibility(View.GONE);
            }


        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the static list here resets the selection for the next opening. Without it,
        // earlier picks would reappear checked.
        super.onDestroy();
        chat_group_selected_users.clear();
    }
}
