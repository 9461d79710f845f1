/*
 * Collects meeting participants from the intent, keeps the current user first, and lets the user
 * edit the list and the subject before asking the JNI layer to start a phone conference. members
 * is the single source for the count line, the adapter, and the comma-separated number string sent
 * to CreateConf. Every path that fills members goes through addMembers, which drops entries
 * without a number and repeated numbers, and then through ensureSelfFirst. The creating flag is
 * held from the send until the result message, which blocks repeat starts and ignores results this
 * screen did not ask for.
 */
package com.ixvivik.qihua.soft.telmeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.db.DBServiceOfChatMessage;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ConUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认电话会议: the subject and the people to call (extra "data", a list of SelectMeetingPerson, or
 * "chatGroup" whose members are taken). People can be removed or added (ConferenceCall, type 2),
 * then CreateConf(subject, numbers) asks the server to call everyone; reply 200301.
 */
public class ConfirmationMeetingInforAcitvity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the member picker; results with other codes are ignored.
     */
    private static final int REQUEST_ADD_MEMBER = 1;

    /**
     * Participants in display and dial order; once ensureSelfFirst has run, index 0 holds the
     * current user.
     */
    private final ArrayList<SelectMeetingPerson> members = new ArrayList<>();
    private MemberAdapter adapter;
    private EditText subjectEdit;
    private TextView countTv;
    /**
     * True from the moment CreateConf is requested until its result arrives.
     */
    private boolean creating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation_meeting);
        ((TextView) findViewById(R.id.title_layout_title)).setText("电话会议");
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        TextView right = (TextView) findViewById(R.id.title_right_menu);
        right.setText("添加");
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);

        subjectEdit = (EditText) findViewById(R.id.meeting_subject);
        countTv = (TextView) findViewById(R.id.meeting_member_count);
        findViewById(R.id.meeting_start).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.meeting_member_list);
        adapter = new MemberAdapter(this);
        listView.setAdapter(adapter);

        initMembers();
        UserInfor me = QIhuaAPP.getUserInfor(this);
        // The default subject is the user's name followed by the suffix, or the suffix alone when
        // the name is unknown.
        subjectEdit.setText((me != null && !TextUtils.isEmpty(me.Name) ? me.Name : "") + "发起的电话会议");
        refresh();
    }

    @SuppressWarnings("unchecked")
    private void initMembers() {
        // Both extras may be present; their people are merged, with the explicit list added first.
        ArrayList<SelectMeetingPerson> data = (ArrayList<SelectMeetingPerson>) getIntent().getSerializableExtra("data");
        if (data != null) {
            addMembers(data);
        }
        ChatGroup chatGroup = (ChatGroup) getIntent().getSerializableExtra("chatGroup");
        if (chatGroup != null) {
            ArrayList<UserInfor> users = DBServiceOfChatMessage.getInstance()
                    .GetChatGroupAllPerson(chatGroup.GroupID, chatGroup.UserAccount);
            ArrayList<SelectMeetingPerson> list = new ArrayList<>();
            for (UserInfor user : users) {
                SelectMeetingPerson person = new SelectMeetingPerson();
                // Group members get their account as the number, and isincompany 0 makes their row
                // show 同事 instead of a number.
                person.isincompany = 0;
                person.name = user.Name;
                person.Account = user.Account;
                person.moble = user.Account;
                list.add(person);
            }
            addMembers(list);
        }
        ensureSelfFirst();
    }

    /** The one who calls the meeting is always in it, first. */
    private void ensureSelfFirst() {
        String myAccount = QIhuaAPP.getUserAccount(this);
        SelectMeetingPerson self = null;
        for (SelectMeetingPerson person : members) {
            if (myAccount.equals(person.Account)) {
                self = person;
                break;
            }
        }
        // If the user is absent, a new entry is built from the local user record, with the account
        // as the number. If present, the entry is taken out and put back at index 0, so [B, me, C]
        // becomes [me, B, C].
        if (self == null) {
            UserInfor me = dbSevice.getUserInfor(myAccount);
            self = new SelectMeetingPerson();
            self.isincompany = 0;
            self.Account = myAccount;
            self.moble = myAccount;
            self.name = me != null ? me.Name : myAccount;
        } else {
            members.remove(self);
        }
        members.add(0, self);
    }

    /** Adds people not yet in the list (by number). */
    private void addMembers(List<SelectMeetingPerson> list) {
        // Null entries and entries without a number are skipped. A number already listed keeps the
        // older entry, so a second person with number 1001 is dropped whatever their name.
        for (SelectMeetingPerson person : list) {
            if (person == null || TextUtils.isEmpty(person.moble)) {
                continue;
            }
            boolean exists = false;
            for (SelectMeetingPerson old : members) {
                if (person.moble.equals(old.moble)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                members.add(person);
            }
        }
    }

    private void refresh() {
        countTv.setText("参会人员（" + members.size() + "人）");
        adapter.notifyDataSetChanged();
    }

    /**
     * Identifies the user by account, not by number.
     */
    private boolean isSelf(SelectMeetingPerson person) {
        return QIhuaAPP.getUserAccount(this).equals(person.Account);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.title_right_menu:
                // Opens the shared member picker with the current members; its selection comes
                // back in onActivityResult under REQUEST_ADD_MEMBER.
                showMeetingAddMemberView(this, 2, REQUEST_ADD_MEMBER, members, false);
                break;
            case R.id.meeting_start:
                startMeeting();
                break;
        }
    }

    private void startMeeting() {
        // Checks run in this order: a pending request, the service and permission checks, at least
        // two people (the user plus one), the network, and a non-empty subject. The first failure
        // shows a toast and stops.
        if (creating) {
            return;
        }
        if (mQihuaJni.SupportService(5) == 0) {
            showToast("您未开通此服务");
            return;
        }
        if (mQihuaJni.AuthServiceCreate(5) == 0) {
            showToast("没有召开会议权限");
            return;
        }
        if (members.size() < 2) {
            showToast("请至少添加一位参会人员");
            return;
        }
        if (!ConUtil.isConn(this)) {
            showToast("网络不可用，请检查网络");
            return;
        }
        String subject = subjectEdit.getText().toString().trim();
        if (TextUtils.isEmpty(subject)) {
            showToast("请输入会议主题");
            return;
        }
        // Joins every member's number with commas in list order, so numbers 1001, 1002 and 1003
        // give "1001,1002,1003" with the user's own number first.
        StringBuilder numbers = new StringBuilder();
        for (SelectMeetingPerson person : members) {
            if (numbers.length() > 0) {
                numbers.append(',');
            }
            numbers.append(person.moble);
        }
        // Set before the thread starts, so a second tap during the request returns early.
        creating = true;
        showLoadingDialog("正在发起会议...");
        final String name = subject;
        final String userIds = numbers.toString();
        // CreateConf runs on a background thread; its outcome arrives later in HanderRecvMsg.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mQihuaJni.CreateConf(name, userIds);
            }
        }).start();
    }

    @Override
    public void HanderRecvMsg(int methodId, int status, int dialogId, String arg1, String arg2, String arg3) {
        super.HanderRecvMsg(methodId, status, dialogId, arg1, arg2, arg3);
        // Handled only while a request from this screen is pending. Clearing the flag on failure
        // allows another try, and success closes the screen.
        if (methodId == 200301 && creating) {
            creating = false;
            dismissDialog();
            if (status == 0) {
                showToast("会议已发起，请注意接听来电");
                finish();
            } else {
                showToast("发起会议失败");
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_MEMBER && resultCode == RESULT_OK && data != null) {
            ArrayList<SelectMeetingPerson> list = (ArrayList<SelectMeetingPerson>) data.getSerializableExtra("data");
            if (list != null) {
                // the picker returns the whole new selection
                members.clear();
                // Rebuilding through addMembers and ensureSelfFirst keeps numbers unique and the
                // user first, even if the picker's selection left the user out.
                addMembers(list);
                ensureSelfFirst();
                refresh();
            }
        }
    }

    private class MemberAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        MemberAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_meeting_member, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(R.id.meeting_member_name);
            TextView number = (TextView) convertView.findViewById(R.id.meeting_member_number);
            // Rows are recycled, so every bind sets the remove view again. The user's own row
            // hides it with INVISIBLE, which keeps its space while offering no removal.
            TextView remove = (TextView) convertView.findViewById(R.id.meeting_member_remove);
            final SelectMeetingPerson person = members.get(position);
            name.setText(isSelf(person) ? person.name + "（我）" : person.name);
            number.setText(person.isincompany == 0 ? "同事" : person.moble);
            if (isSelf(person)) {
                remove.setVisibility(View.INVISIBLE);
            } else {
                remove.setVisibility(View.VISIBLE);
                remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the person, then updates the count line and the list together.
                        members.remove(person);
                        refresh();
                    }
                });
            }
            return convertView;
        }
    }
}
