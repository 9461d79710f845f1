/*
 * Shared activity base that gives subclasses the application's database service and two helpers
 * for opening member pickers. Each helper shows a loading dialog, builds lists of already-chosen
 * members from the database on a worker thread, then switches back to the UI thread to dismiss the
 * dialog and start the picker with those lists as intent extras. Both helpers read dbSevice, so
 * they rely on onCreate having run first. Where a result is requested, it returns through the
 * calling activity's onActivityResult.
 */
package com.ixvivik.qihua.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.components.choose.activity.ChatGroup_choose;
import com.ixvivik.qihua.components.choose.activity.ConferenceCall;
import com.ixvivik.qihua.db.DBServiceOfChatMessage;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.threadUtil.ThreadManager;

import java.util.ArrayList;

public class BaseActivity extends CoreBaseActivity {

    public DBSevice dbSevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field is available from that call onward.
        dbSevice = QIhuaAPP.getInstance().dbSevice();
        super.onCreate(savedInstanceState);
    }



    /**
     * inviteType picks the starting selection: 0 preselects only the signed-in user, 1 also adds
     * the account named by groupaccount (only if the signed-in user is found), and 2 preselects
     * every user ID stored for the group with that account. Type 0 starts the picker plainly, type
     * 1 for request code 1002, type 2 for 1001 with the group attached; any other type only
     * dismisses the dialog.
     */
    public void showChatGroupAddMemberView(final Context context, final int inviteType, final String groupaccount, final String title) {
        final String userAccount = QIhuaAPP.getUserAccount(this);
        showLoadingDialog("请稍候...");
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Filled on the worker thread and read only after runOnUiThread posts back, so the
                // UI code sees the finished list.
                final ArrayList<String> memberIdArray = new ArrayList<>();

                switch (inviteType) {
                    case 0://单向
                        UserInfor userInfor = dbSevice.getUserInfor(userAccount);
                        if (userInfor != null) {
                            // UserID is turned into a string by concatenation because the picker
                            // receives IDs as a string list.
                            memberIdArray.add(userInfor.UserID + "");
                        }
                        break;
                    case 1://双向
                        userInfor = dbSevice.getUserInfor(userAccount);
                        if (userInfor != null) {
                            memberIdArray.add(userInfor.UserID + "");
                            UserInfor oppositeUserInfor = dbSevice.getUserInfor(groupaccount);
                            if (oppositeUserInfor != null) {
                                memberIdArray.add(oppositeUserInfor.UserID + "");
                            }
                        }
                        break;
                    case 2://群
                        ChatGroup chatGroup = DBServiceOfChatMessage.getInstance().GetChatGroupAccont(groupaccount);
                        // Expects groupaccount to name a stored group, as its GroupID is read
                        // directly.
                        ArrayList<String> userIds = dbSevice.GetUserIdInChatGroup(chatGroup.GroupID);
                        memberIdArray.addAll(userIds);
                        break;
                    default:
                        break;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        Intent intent = new Intent(context, ChatGroup_choose.class);
                        intent.putStringArrayListExtra("organize_allReadyChoosed_users", memberIdArray);
                        intent.putExtra("type", inviteType);
                        switch (inviteType) {
                            case 0://单向
                                startActivity(intent);
                                break;
                            case 1://双向
                                startActivityForResult(intent, 1002);

                                break;
                            case 2://群
                                // The group is looked up again on the UI thread rather than reused
                                // from the worker, then attached under "chatGroup".
                                ChatGroup chatGroup = DBServiceOfChatMessage.getInstance().GetChatGroupAccont(groupaccount);
                                intent.putExtra("chatGroup",chatGroup);

                                startActivityForResult(intent, 1001);
                                break;
                            default:
                                break;
                        }
                    }
                });

            }
        });

    }


    /**
     * Same flow as above for the conference picker, but on a new Thread and with three lists: user
     * IDs, outside contact accounts, and entries to lock when isShowManageType is true. Type 0
     * preselects the signed-in user; type 1 builds nothing and starts nothing; type 2 walks
     * groupAccounts and starts the picker for a result, using resultcode as the request code.
     */
    public void showMeetingAddMemberView(final Context context, final int inviteType, final int resultcode, final ArrayList<SelectMeetingPerson> groupAccounts, final boolean isShowManageType) {
        final String useraccount = QIhuaAPP.getUserAccount(this);

        showLoadingDialog("请稍候...");
        new Thread() {
            @Override
            public void run() {
                final ArrayList<String> memberIdArray = new ArrayList<>();
                final ArrayList<String> persons = new ArrayList<>();
                final ArrayList<String> disableMember = new ArrayList<>();
                String myself = useraccount;

                switch (inviteType) {
                    case 0://单向
                        UserInfor userInfor = dbSevice.getUserInfor(myself);
                        if (userInfor != null) {
                            memberIdArray.add(userInfor.UserID + "");
                        }
                        break;
                    case 1://双向
                        break;
                    case 2://群
                        for (Object item : groupAccounts) {
                            SelectMeetingPerson info = (SelectMeetingPerson) item;
                            // Entries with isincompany 0 are resolved to stored users and kept
                            // only if visible; all other entries go to persons by their account
                            // without any lookup.
                            if (info.isincompany == 0) {
                                userInfor = dbSevice.getUserInfor(info.Account);
                                if (userInfor == null) {
                                    continue;
                                }
                                // The user is rejected only when all four queried values (codes 0,
                                // 2, 3 and 4) are 0; for example 0, 0, 1, 0 keeps the user because
                                // one value is nonzero.
                                int phoneFlag = mQihuaJni.PhoneVisible(userInfor.UserID,0);
                                int pcFlag = mQihuaJni.PhoneVisible(userInfor.UserID,2);
                                int webFlag = mQihuaJni.PhoneVisible(userInfor.UserID,3);
                                int weChat = mQihuaJni.PhoneVisible(userInfor.UserID,4);
                                // SeeFlag is checked first, so a user with SeeFlag 0 gets only the
                                // first toast whatever the other four values are.
                                if (userInfor.SeeFlag == 0) {
                                    showToast("用户不可见");
                                } else if (phoneFlag == 0 && pcFlag == 0 && webFlag == 0 && weChat == 0){
                                    showToast("用户联系方式不可见");
                                }else{
                                    memberIdArray.add(userInfor.UserID + "");
                                    if (isShowManageType) {
                                        // For these entries disableMember holds user IDs, while
                                        // the branch below adds raw accounts to the same list.
                                        disableMember.add(userInfor.UserID + "");
                                    }
                                }
                            } else {
                                persons.add(info.Account);
                                if (isShowManageType) {
                                    disableMember.add(info.Account + "");
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        Intent intent = new Intent(context, ConferenceCall.class);
                        intent.putStringArrayListExtra("person_allReadyChoosed_contacts", persons);
                        intent.putStringArrayListExtra("organize_allReadyChoosed_users", memberIdArray);
                        intent.putStringArrayListExtra("organize_disable_users", disableMember);
                        intent.putExtra("type", inviteType);
                        switch (inviteType) {
                            case 0://单向
                                startActivity(intent);
                                break;
                            case 1://双向
                                // No picker is started for type 1, though the dialog has already
                                // been dismissed above.
                                break;
                            case 2://群
                                startActivityForResult(intent, resultcode);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }.start();
    }

   
}
