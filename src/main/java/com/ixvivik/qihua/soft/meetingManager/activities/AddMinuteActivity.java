/*
 * Builds the screen for writing a meeting summary, which may be linked to a notice, and either
 * sends it or saves it as a draft through the native mQihuaJni bridge. init reads the passed
 * summary and notice id from the intent. restoreMinute then loads the notice and summary from
 * dbSevice, fills the form and snapshots the result into tempSummary so that setDraft can detect
 * edits. Recipient lists are resolved on background threads and applied on the UI thread.
 * sendMinute and setDraft copy the form into confNoticeSummary through setMinute before the native
 * create and send calls, and HanderRecvMsg handles the type 200033 reply. Attachments live in
 * flieList, capped at three, and are mirrored into localdocfile as a comma-terminated string.
 */
package com.ixvivik.qihua.soft.meetingManager.activities;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.adapter.SendFileListAdapter;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.ConfNoticeType;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.notice.TwoTabListActivity;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.UIAlertView;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class AddMinuteActivity extends AbstractAddMinuteActivity implements View.OnClickListener
                                                                , SendFileListAdapter.DelePositionListener{
    /**
     * Notice the summary is linked to, found by server id; null when nothing is linked.
     */
    private Notice associateNotice;
    /**
     * Server id of the notice to link, taken from the intent; 0 means none, and it is reset to 0
     * when the link is removed.
     */
    private int noticeId;
    /**
     * Set before the native create call so HanderRecvMsg can choose between the save and send
     * messages.
     */
    private boolean isDraft = false;
    /**
     * User ids, kept as strings, returned by GetConfNoticeLeave; getJoinUser leaves these users
     * out, and null means nobody is left out. It is written on a background thread.
     */
    private List<String> leaveIds;
    /**
     * True only while the summary has no server id; once it has one, the linked notice is fixed.
     */
    private boolean isCanModifyAssociate = true;
    /**
     * Snapshot taken at the end of restoreMinute. setDraft compares the form against it, and its
     * row is deleted when a send succeeds.
     */
    private ConfNoticeSummary tempSummary;
    /**
     * Summary being edited; setMinute copies the form fields into it before every send or save.
     */
    private ConfNoticeSummary confNoticeSummary;
    @Override
    protected void init() {
        // The extra may be absent, leaving this null; getAssociateNotice then falls back to
        // noticeId.
        confNoticeSummary = (ConfNoticeSummary) getIntent().getSerializableExtra("confNoticeSummary");
        noticeId = getIntent().getIntExtra("noticeId", 0);
    }

    @Override
    protected void restoreMinute() {
        // Order matters: the notice and stored summary are loaded first, initConfNoticeSummary
        // guarantees a non-null summary, the ServID check needs that summary, and the snapshot
        // comes last so that it reflects the restored form.
        getAssociateNotice();
        initConfNoticeSummary();
        isAssociateNoticeCanModify();
        restoreView();
        setAssociateView();
        fileAdapter.setFlieList(flieList);
        tempSummary = confNoticeSummary.generateSummary();
    }

    private void getAssociateNotice() {
        // The summary's own noticeid wins. noticeId is used only when the summary is missing or
        // unlinked, and then the stored summary for that notice replaces the current one, which
        // can also make it null. When both ids are 0, nothing changes.
        if (confNoticeSummary != null && confNoticeSummary.noticeid != 0) {
            associateNotice = dbSevice.getNoticeByServId(confNoticeSummary.noticeid);
        } else if (noticeId != 0){
            associateNotice = dbSevice.getNoticeByServId(noticeId);
            confNoticeSummary = dbSevice.getSummaryByNoticeServerID(noticeId);
        }
    }

    private void initConfNoticeSummary() {
        // An existing summary only has its recvusers resolved, with no departments. A new summary
        // copies subject, time, place and type from the notice, and filterNoticeLeave fills
        // recipients and join users asynchronously; with no notice it stays blank.
        if (confNoticeSummary != null) {
            setRecvUsers(null, confNoticeSummary.recvusers);
        } else {
            confNoticeSummary = new ConfNoticeSummary();
            if (associateNotice != null) {
                confNoticeSummary.noticeid = associateNotice.ServID;
                confNoticeSummary.subject = associateNotice.Subject;
                confNoticeSummary.joinTime = associateNotice.startTime;
                confNoticeSummary.joinPlace = associateNotice.place;
                confNoticeSummary.conftype = associateNotice.ConfType;
                filterNoticeLeave(associateNotice);
            }
        }
    }

    private void isAssociateNoticeCanModify() {
        isCanModifyAssociate = confNoticeSummary.ServID == 0;
    }

    private void setAssociateView() {
        // The icon and text colour show whether the link can change; the delete button appears
        // only when it can and a notice is actually linked.
        if (isCanModifyAssociate) {
            relative_notice_name.setTextColor(ContextCompat.getColor(this, R.color.black));
            relative_notice_add.setImageResource(R.drawable.tjfsfw);
        } else {
            relative_notice_add.setImageResource(R.drawable.add_disable);
            relative_notice_name.setTextColor(ContextCompat.getColor(this, R.color.normal_gray));
        }
        if (associateNotice != null) {
            relative_notice_name.setText(associateNotice.Subject);
        } else {
            relative_notice_name.setText("关联会议");
        }

        if (isCanModifyAssociate && associateNotice != null) {
            deleteAssociate.setVisibility(View.VISIBLE);
        } else {
            deleteAssociate.setVisibility(View.GONE);
        }
    }

    public boolean isMeetingStart(String data) {
        // Returns false only when the text parses as a moment still ahead, for example an hour
        // from now. Past times and unparseable text both count as started.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date recode;
        try {
            recode = simpleDateFormat.parse(data); //解析日期
            if (recode != null) {
                if (recode.getTime() > System.currentTimeMillis()) {
                    return false;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }

    private void filterNoticeLeave(final Notice notice) {
        // Runs off the UI thread because it calls the native leave query with the notice's local
        // ID, not its ServID. An empty reply leaves leaveIds untouched. setRecvAndJoinUsers is
        // started after the assignment, so getJoinUser sees the filled list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userlists = mQihuaJni.GetConfNoticeLeave(notice.ID);
                if (!TextUtils.isEmpty(userlists)) {
                    String[] leaveStrings = userlists.split(",");
                    leaveIds = Arrays.asList(leaveStrings);
                }
                setRecvAndJoinUsers(notice.recvdepartments, notice.recvusers);
            }
        }).start();
    }

    private void setRecvUsers(final String selectedDepartment, final String selectedUser) {
        // The user lookup runs on a worker thread; the helper, the department label and the dialog
        // are touched only inside runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                final ArrayList<UserInfor> worksArray = getRecvUsersFromNotice(selectedDepartment, selectedUser);
                AddMinuteActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fsfwHelper.setWorksArray(worksArray);
                        setDeptLabelText();
                        dismissDialog();
                    }
                });
            }
        }.start();
    }

    private void setRecvAndJoinUsers(final String selectedDepartment, final String selectedUser) {
        new Thread() {
            @Override
            public void run() {
                // Works like setRecvUsers, but also derives the join names, minus the leave list,
                // and writes JoinUser and recvusers back into the summary.
                final ArrayList<UserInfor> worksArray = getRecvUsersFromNotice(selectedDepartment, selectedUser);
                AddMinuteActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        confNoticeSummary.JoinUser = getJoinUser(worksArray);
                        fsfwHelper.setWorksArray(worksArray);
                        minute_join.setText(getSubString(minute_join, confNoticeSummary.JoinUser));
                        minute_join_content.setText(confNoticeSummary.JoinUser);
                        confNoticeSummary.recvusers = fsfwHelper.getRecvUsers();
                        // Copying the auto-filled recipients into the snapshot keeps setDraft from
                        // treating them as user edits; the snapshot is null until restoreMinute
                        // has finished.
                        if (tempSummary != null) {
                            tempSummary.recvusers = confNoticeSummary.recvusers;
                            tempSummary.JoinUser = confNoticeSummary.JoinUser;
                        }
                        setDeptLabelText();
                        dismissDialog();
                    }
                });

            }
        }.start();
    }

    private void restoreView() {
        minute_title.setText(confNoticeSummary.subject);
        String joinTime = confNoticeSummary.joinTime;
        // Keeps the first 16 characters, so "yyyy-MM-dd HH:mm:ss" is shown as "yyyy-MM-dd HH:mm"
        // without seconds.
        if (!TextUtils.isEmpty(joinTime) && joinTime.length() > 16) {
            joinTime = joinTime.substring(0, 16);
        }
        minute_start.setText(joinTime);
        minute_address.setText(confNoticeSummary.joinPlace);
        minute_join.setText(getSubString(minute_join, confNoticeSummary.JoinUser));
        minute_join_content.setText(confNoticeSummary.JoinUser);
        // Text already in the editor is kept, for example after a notice is re-linked; only an
        // empty editor is filled from the summary.
        if (TextUtils.isEmpty(minute_edit_content.getText().toString())) {
            minute_edit_content.setText(confNoticeSummary.content);
        }

        // The type label comes from matching the notice's ConfType against the stored types, with
        // "其他" as fallback when there is no notice or no match. Every branch ends in
        // restoreAttachement.
        Notice notice = dbSevice.getNoticeByServId(confNoticeSummary.noticeid);
        if (notice != null) {
            confNoticeSummary.conftype = notice.ConfType;
            ArrayList<ConfNoticeType> types = dbSevice.getConfNoticeType();
            for (ConfNoticeType confNoticeType : types) {
                if(confNoticeType.typeId == notice.ConfType){
                    String typeName = confNoticeType.typeName;
                    int typeId = confNoticeType.typeId;
                    minute_conf_type.setText(typeName);
                    restoreAttachement();
                    return;
                }
            }
            minute_conf_type.setText("其他");
            restoreAttachement();
        } else {
            minute_conf_type.setText("其他");
            restoreAttachement();
        }
    }

    private void restoreAttachement() {
        // split drops trailing empty strings, so a stored value of "a,b," restores as two files, a
        // and b.
        String loc = confNoticeSummary.localdocfile;
        flieList.clear();
        if (!TextUtils.isEmpty(loc)) {
            flieList.addAll(Arrays.asList(loc.split(",")));
        }
        fileAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setStartTime() {
        // The current text seeds the picker; a cancelled pick leaves the field as it was.
        String timeVa = minute_start.getText().toString();
        new QihuaDatePickerDialog(false).showPickerView(this, timeVa, new QihuaDatePickerDialog.DatePickerCallBack() {
            @Override
            public void onCallBack(boolean result, String time) {
                if(result){
                    minute_start.setText(time);
                }
            }

            @Override
            public void clearCallBack() {

            }
        });
    }

    @Override
    protected void sendMinute() {
        // The form is copied into the summary first, so checkEmpty validates what is on screen.
        setMinute();
        if (checkEmpty()) {
            new UIAlertView().show("提示", "您确认要发送吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean isOk) {
                    if (isOk) {
                        isDraft = false;
                        showLoadingDialog("发送中...");
                        // A null attachment string is passed to the native create call as an empty
                        // string.
                        String locdocfile = confNoticeSummary.localdocfile == null ? "" : confNoticeSummary.localdocfile;
                        MLog.i("aaa", "locdocfile== " + locdocfile);
                        // The id returned by the native create call keys the recipient, document
                        // and send calls that follow. The outcome arrives later in HanderRecvMsg,
                        // which closes the loading dialog.
                        int id = mQihuaJni.CreateConfNoticeSummary(confNoticeSummary.noticeid, confNoticeSummary.subject, confNoticeSummary.content,
                                confNoticeSummary.joinTime, confNoticeSummary.joinPlace, confNoticeSummary.JoinUser, locdocfile,
                                confNoticeSummary.conftype, confNoticeSummary.ServID);
                        mQihuaJni.SetRecvUsers(id, fsfwHelper.getRecvUsers());
                        if (!TextUtils.isEmpty(confNoticeSummary.localdocfile)) {
                            mQihuaJni.SetDocFile(id, confNoticeSummary.localdocfile);
                        }
                        mQihuaJni.SendConfNoticeSummary(id);
                    }
                }
            },this);

        }
    }

    private void setMinute() {
        String title = minute_title.getText().toString();
        // The time is stored exactly as displayed, usually the 16-character form set by
        // restoreView or the picker.
        String timeVa = minute_start.getText().toString();
        String address = minute_address.getText().toString();
        String join = minute_join_content.getText().toString();
        String content = minute_edit_content.getText().toString();
        confNoticeSummary.subject = title;
        confNoticeSummary.joinTime = timeVa;
        confNoticeSummary.joinPlace = address;
        confNoticeSummary.JoinUser = join;
        confNoticeSummary.content = content;
        confNoticeSummary.recvusers = fsfwHelper.getRecvUsers();
        String  typeName = minute_conf_type.getText().toString();
        // The type id is looked up from the displayed type name.
        int typeId = dbSevice.getConfNoticeTypeNameByID(typeName);
        confNoticeSummary.conftype = typeId;

    }

    private boolean checkEmpty() {
        // Checks run in order, and the first failure shows its toast and stops. Place, join users
        // and attachments are optional.
        if (TextUtils.isEmpty(confNoticeSummary.subject)) {
            Toast.makeText(this, "请填写会议名称", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(confNoticeSummary.joinTime)) {
            Toast.makeText(this, "请填写会议开始时间", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(confNoticeSummary.content)) {
            Toast.makeText(this, "纪要内容不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(confNoticeSummary.recvusers)) {
            Toast.makeText(this, "请选择发送人员", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    protected void setDraft() {
        setMinute();
        // The prompt appears only when the form differs from the snapshot. An unchanged form, or a
        // declined prompt, closes the screen without saving.
        if (confNoticeSummary.isChanged(tempSummary)) {
            new UIAlertView().show("提示", "纪要尚未发送，是否保存到\"我编写的\"？", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean isOk) {
                    if (isOk) {
                        isDraft = true;
                        // The draft passes an empty document string to the create call and
                        // attaches files through SetDocFile; SetDraft is called before the send.
                        int id = mQihuaJni.CreateConfNoticeSummary(confNoticeSummary.noticeid, confNoticeSummary.subject, confNoticeSummary.content,
                                confNoticeSummary.joinTime, confNoticeSummary.joinPlace,
                                confNoticeSummary.JoinUser, "", confNoticeSummary.conftype, confNoticeSummary.ServID);
                        mQihuaJni.SetRecvUsers(id, fsfwHelper.getRecvUsers());
                        if(!TextUtils.isEmpty(confNoticeSummary.localdocfile)){
                            mQihuaJni.SetDocFile(id, confNoticeSummary.localdocfile);
                        }
                        mQihuaJni.SetDraft(id);
                        mQihuaJni.SendConfNoticeSummary(id);
                        showLoadingDialog("正在保存...");
                    } else {
                        finish();
                    }
                }
            },this);
        } else {
            finish();
        }
    }

    @Override
    protected void setAttachment(String path) {
        List<String> inFlieList = new ArrayList<>();
        inFlieList.add(path);
        // Each path is added only if it is not already listed and fewer than three are attached; a
        // duplicate is ignored without any message.
        Iterator<String> it = inFlieList.iterator();

        while (it.hasNext()) {
            String filepath = it.next();
            if (!flieList.contains(filepath)) {
                if (flieList.size() >= 3) {
                    showToast("附件不能大于3个");
                } else {
                    flieList.add(filepath);
                }
            }
        }

        fileAdapter.setFlieList(flieList);
        int count = flieList.size();
        if(count > 3){
            count = 3;
        }
        // Rebuilds the attachment string with a trailing comma, so files a and b give "a,b,".
        String fileAtts = "";
        for (int i = 0; i < count; i++) {
            fileAtts += flieList.get(i);
            fileAtts += ",";
        }
        confNoticeSummary.localdocfile = fileAtts;
    }

    @Override
    protected void setAssociateNotice(Notice notice) {
        // Nulling the summary forces getAssociateNotice down the noticeId branch, which loads the
        // stored summary for the new notice or builds a fresh one. The snapshot is not retaken.
        if (notice != null) {
            confNoticeSummary = null;
            noticeId = notice.ServID;
            getAssociateNotice();
            initConfNoticeSummary();
            restoreView();
            setAssociateView();
        }
    }

    @Override
    protected void associateNotice() {
        // Blocked once the summary has a server id.
        if (!isCanModifyAssociate) {
            Toast.makeText(this, "不能修改", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, AssociateNoticeActivity.class);
        // Passes the local ID of the currently linked notice so the chooser can mark it.
        if (confNoticeSummary.noticeid != 0) {
            Notice notice = dbSevice.getNoticeByServId(confNoticeSummary.noticeid);
            if (notice != null) {
                intent.putExtra("associateId", notice.ID);
            }
        }
        startActivityForResult(intent, REQUEST_ASSOCIATE_NOTICE);
    }

    @Override
    protected void deleteAssociateNotice() {
        new UIAlertView().show("", "确定取消关联会议吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean isOk) {
                if (isOk) {
                    // Both ids are cleared so that a later reload does not link the notice again.
                    // The name is then forced back to the gray placeholder, overriding the colour
                    // set by setAssociateView.
                    noticeId = 0;
                    confNoticeSummary.noticeid = 0;
                    associateNotice = null;
                    setAssociateView();
                    relative_notice_name.setTextColor(ContextCompat.getColor(AddMinuteActivity.this, R.color.normal_gray));
                    relative_notice_name.setText("关联会议");
                }
            }
        },this);
    }

    private String getJoinUser(ArrayList<UserInfor> worksArray) {
        // Names are joined with "、", skipping users on leave. For A, B and C with B on leave, the
        // string is "、A、C", and the leading separator is cut to give "A、C"; with no users the
        // result is "".
        String str = "";
        for (UserInfor infor : worksArray) {
            if (leaveIds == null || !leaveIds.contains("" + infor.UserID)) {
                str += "、";
                str += infor.Name;
            }
        }
        if (!TextUtils.isEmpty(str)) {
            str = str.substring(1);
        }
        return str;
    }

    @Override
    public void HanderRecvMsg(int type, final int result, int dev, String srcip, String msgxml, String version) {
        super.HanderRecvMsg(type, result, dev, srcip, msgxml, version);
        // Only type 200033 is handled here. The local summary row is deleted whatever the result,
        // the snapshot's row only when result is 0, and then the sent list opens and this screen
        // closes.
        if (type == 200033) {
            dismissDialog();
            dbSevice.deleteConNoticeSummary(confNoticeSummary.id);
            if (result == 0) {
                dbSevice.deleteConNoticeSummary(tempSummary.id);
                if (isDraft) {
                    Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (isDraft) {
                    Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
                }
            }
            Intent intent = new Intent(this, MeetingMinutesActivity.class);
            intent.putExtra("fromValue", TwoTabListActivity.FROM_VALUE_SENT);
            startActivity(intent);
            finish();
        }
    }
    //判断附件是否超过最大值
    public boolean isFileOutOfSize(String filepath) {
        // An empty path counts as size 0. A limit of 0 means no limit; with a limit of 1000, a
        // file of 1500 bytes returns true.
        File file;
        long filesize = 0;
        if (!TextUtils.isEmpty(filepath)) {
            file = new File(filepath);
            filesize = file.length();
        }
        long maxsize = mQihuaJni.GetMaxFileSize();
        return maxsize != 0 && filesize > maxsize;
    }

    @Override
    public void deletePosition(int position) {
        // Removes by index, then rebuilds the comma-terminated string from at most the first three
        // entries.
        flieList.remove(position);
        fileAdapter.setFlieList(flieList);
        String fileAtts = "";
        for (int i = 0; i < flieList.size() && i < 3; i++) {
            fileAtts += flieList.get(i);
            fileAtts += ",";
        }
        confNoticeSummary.localdocfile = fileAtts;
    }
}
