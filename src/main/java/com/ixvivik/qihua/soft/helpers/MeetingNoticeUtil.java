/*
 * Carries out the actions offered for a meeting notice: recording minutes, adding attendees or
 * joiners, and sending a change to the meeting. The notice is shared state, set in the constructor
 * or setNotice and refreshed from the database while the current recipients are collected.
 * addParticipants and addjoinpants open a user chooser through WebViewHelper with their request
 * codes. showPartDialog takes the chosen users and a type it compares against
 * ADD_CONF_REQUEST_CODE, confirms, then sends the request to QihuaJni. Each request shows a
 * loading dialog that this class never dismisses.
 */
package com.ixvivik.qihua.soft.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.meetingManager.activities.AddMinuteActivity;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeetingNoticeUtil {

    private DBSevice dbSevice;
    private QihuaJni mQihuaJni;
    private BaseActivity context;
    private Notice notice;
    private WebViewHelper helper;

    public MeetingNoticeUtil(BaseActivity context, QihuaJni mQihuaJni, DBSevice dbSevice, Object data, WebViewHelper helper){
        this.context = context;
        this.mQihuaJni = mQihuaJni;
        this.dbSevice = dbSevice;
        this.helper = helper;

        // notice stays null when data is not a Notice, and in that case isNeedChoice returns
        // false.
        if(null != data && data instanceof Notice){
            notice = (Notice)data;
        }
    }

    public void meetMinutesClick(){
        // Subtypes 1 and 2 first ask the page for an answer via PROMPT_GET_ANSWER_ADDMINUTE; every
        // other case opens the minutes screen directly.
        if(isNeedChoice()){
            helper.loadGetAnswer(WebViewHelper.PROMPT_GET_ANSWER_ADDMINUTE);
        }else{
            addMeetingMinutes();
        }
    }

    public void addMeetingMinutes(){
        final Intent intent = new Intent(context, AddMinuteActivity.class);
        // The minutes screen receives the server id, not the local ID that the native calls below
        // use.
        intent.putExtra("noticeId", notice.ServID);
        context.startActivity(intent);
    }

    public boolean isNeedChoice(){
        boolean need = false;
        if(null != notice){
            if(null != notice && null != notice.subtype){
                if(notice.subtype == 1 || notice.subtype == 2){
                    need = true;
                }
            }
        }
        return need;
    }

    //追加与会人员
    public void addParticipants(){
        // A fast repeat tap is ignored.
        if (FastClickUtil.isFastClick()) {
            return;
        }

        // A 16-character start time gets ":00" appended before the isEnd check. This edits the
        // shared notice, so later calls see 19 characters and skip the append.
        if(notice.startTime.length()==16){
            notice.startTime += ":00";
        }

        // Attendees can only be added before the start time; after it, a toast explains why and no
        // chooser opens.
        if(Utility.isEnd(notice.startTime)){
            Toast.makeText(context,"会议已开始，不能追加与会人",Toast.LENGTH_SHORT).show();
            return;
        }

        //已选中的人员
        ArrayList<UserInfor> selectUsers = getNoticeRecvUsers();

        // Passes the current recipients together with the request code that marks this as an
        // attendee addition.
        helper.chooseUser("addpart",WebViewHelper.ADD_CONF_REQUEST_CODE,selectUsers);
    }

    //加人
    public void addjoinpants(){
        if (FastClickUtil.isFastClick()) {
            return;
        }

        //已选中的人员
        ArrayList<UserInfor> selectUsers = getNoticeRecvUsers();

        // Unlike addParticipants, no start-time check is made before joiners are chosen.
        helper.chooseUser("addjoin",WebViewHelper.ADD_JOIN_REQUEST_CODE,selectUsers);

    }

    //收件人信息
    private ArrayList<UserInfor> getNoticeRecvUsers(){
        //已选中的人员
        ArrayList<UserInfor> selectUsers = new ArrayList<>();

        // The notice is reloaded by ServID, so the recipient list reflects the database, and the
        // field keeps the reloaded copy. Each id must parse as an integer or Integer.valueOf
        // throws NumberFormatException. Ids with no local user are skipped, and duplicates are
        // dropped through contains, which relies on UserInfor.equals.
        if(null != notice && !TextUtils.isEmpty(notice.recvusers)){
            notice = dbSevice.getNoticeByServId(notice.ServID);
            String[] recvUserIds = notice.recvusers.split(",");
            for(int i=0;i<recvUserIds.length;i++){
                String uId = recvUserIds[i];
                UserInfor infor = dbSevice.getUserInfor(Integer.valueOf(uId));
                if(infor!=null){
                    if(!selectUsers.contains(infor)){
                        selectUsers.add(infor);
                    }
                }
            }
        }

        return selectUsers;
    }

    /**
     * @param type 13、追加与会人  其他、加人
     */
    public void showPartDialog(ArrayList<UserInfor> userInfors , final int type){
        // One-element arrays let the dialog callback read the ids computed below while the
        // variable itself stays final.
        final String[] wids = {""};
        String[] wnames = {""};
        if(null != userInfors && userInfors.size()>0){
            //选中的userid
            String[] oldSelUserArr = notice.recvusers.split(",");
            List<String> oldSelUserList = Arrays.asList(oldSelUserArr);

            String users = "";
            String names = "";

            // Users who are already recipients of the notice are dropped, and the rest are joined
            // with leading commas that are cut off afterwards. Example: recipients "3,5" with
            // chosen users 5 and 7 give users ",7" and wids "7".
            for (int i = 0 ; i<userInfors.size();i++) {
                UserInfor infor = userInfors.get(i);
                if(oldSelUserList.contains(infor.UserID+"")){
                    //该人员已经被选择过了
                }else{
                    names += "," + userInfors.get(i).Name;
                    users += "," + infor.UserID;
                }
            }
            if(TextUtils.isEmpty(users)){
                wids[0] = "";
            }else{
                wids[0] = users.substring(1);
            }
            if(TextUtils.isEmpty(names)){
                wnames[0] = "";
            }else{
                wnames[0] = names.substring(1);
            }
        }


        // Shows only a toast when there is nothing new to send, because no one was chosen or
        // everyone chosen is already a recipient.
        if(TextUtils.isEmpty(wids[0])){
            Toast.makeText(context, "请选择人员", Toast.LENGTH_SHORT).show();
            return;
        }

        String title = "";
        // The attendee variant prefixes the names with a send-to label; any other type is treated
        // as joining.
        if(type == WebViewHelper.ADD_CONF_REQUEST_CODE){
            title = "追加与会人";
            wnames[0] = "发送给：" + wnames[0];
        }else{
            title = "加人";
        }

        final UIAlertView alert = new UIAlertView();

        alert.show(title, wnames[0], "取消", "发送", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean isTrue) {
                if(isTrue){
                    if(type == WebViewHelper.ADD_CONF_REQUEST_CODE){
                        // Uses the local notice ID, with the new user ids passed as one
                        // comma-separated string.
                        mQihuaJni.AppendConfNoticeUser(notice.ID,wids[0]+"");
                    }else{
                        mQihuaJni.JoinConfNoticeUser(notice.ID,wids[0]+"");
                    }

                    context.showLoadingDialog("发送中...");
                }
            }
        },context);
    }

    public void setNotice(Notice notice){
        this.notice = notice;
    }

    public void modifyMeeting(){
        final AlertDialog myDialog = new AlertDialog.Builder(context).create();
        // AlertDialog installs its own content when it is first shown, so the custom layout is set
        // on the window after show().
        myDialog.show();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_modify_meeting_notice, null);
        final TextView cancelBtn = (TextView) dialogView.findViewById(R.id.modify_cancel_btn);
        final TextView sendBtn = (TextView) dialogView.findViewById(R.id.modify_send_btn);
        final TextView modify_input_count = (TextView) dialogView.findViewById(R.id.modify_input_count);
        final EditText modify_content = (EditText) dialogView.findViewById(R.id.modify_content);
        modify_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The counter shows the current length against 200, for example "37/200".
                int count = modify_content.getText().length();
                modify_input_count.setText(count+ "/200");
            }
        });
        Window window  = myDialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  //键盘的弹出正常
        window.setContentView(dialogView);

        //设置new AlertDialog.Builder(this).create()不能点击其他区域不消失的问题。
        myDialog.setCanceledOnTouchOutside(false);

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = modify_content.getText().toString();
                // Empty content keeps the dialog open and shows a toast; otherwise the dialog
                // closes and the change is sent for the local notice ID.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(context, "请填写变更内容", Toast.LENGTH_SHORT).show();
                } else {
                    myDialog.dismiss();
                    mQihuaJni.ModifyMsgNotice(notice.ID,content);
                    context.showLoadingDialog("发送中...");
                }
            }
        });
    }

}
