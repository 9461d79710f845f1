/*
 * Builds a notice or announcement through the native QihuaJni interface and either sends it or
 * stores it as a draft. The public send and draft methods share one private routine. That routine
 * creates the message and keeps its id in notifyID. It then attaches images, a recording,
 * departments, users and a document file under that id before the final send call. Each failing
 * step shows a short toast and returns false. The class also turns recipient ids into users from
 * the local database and checks a file against the native size limit.
 */
package com.ixvivik.qihua.soft.notice.send;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.ConUtil;

import java.io.File;
import java.util.ArrayList;

public class NoticeManager {
    public static final int SEND_SUCCESS_OR_FAIl = 111, SAVE_SUCCESS_OR_FAIL = 222, MEETING_LOACTION_CHOOSE_CODE = 333;
    /**
     * Values passed as type to sendNotify. The three notice kinds share one create path, while the
     * announcement has its own.
     */
    public static final int ANNOUNCE = 100, NORMAL_NOTICE = 200, MEETING_NOTICE = 300, ACTIVITY_NOTICE = 400;//发布公告、普通通知、会议通知、活动通知
    public static int isSendorSave;
    public static int isWiFiLocation = 0;
    /**
     * Id from the latest native create call. Every attachment and send helper addresses the
     * message through it, so the helpers only make sense after the create step of the same run.
     */
    private int notifyID = 0;
    private Context context;
    private QihuaJni mQihuaJni;
    /**
     * Native sub-kind sent with the extension info: 0 for normal, 1 for meeting, 2 for activity.
     */
    private int mNotifyType;
    private DBSevice dbSevice;


    public NoticeManager(Context context, QihuaJni mQihuaJni, DBSevice dbSevice) {
        this.context = context.getApplicationContext();
        this.mQihuaJni = mQihuaJni;
        this.dbSevice = dbSevice;
    }

    /**
     * 存草稿
     *
     * @param notify
     * @param type
     * @return
     */
    public boolean setDraft(Notice notify, int type) {
        // Runs the same build path with save set, which marks the message as a draft and lets it
        // pass without recipients.
        return sendNotify(notify, type, true);
    }

    public boolean sendNotify(Notice notify, int type) {
        return sendNotify(notify, type, false);
    }

    /**
     * 发送消息
     *
     * @param notify
     * @param type
     */
    private boolean sendNotify(Notice notify, int type, boolean save) {
        // Without a network connection the method returns before any native call and shows no
        // toast.
        if (!ConUtil.isConn(context)) {
            return false;
        }
        if (type == ANNOUNCE) {
            // Announcements carry only the subject, summary, like flag and top time. Concatenating
            // with "" turns each one into a string.
            notifyID = mQihuaJni.CreateMsgBoard("" + notify.Subject,
                    "" + notify.Summary, notify.isZan + 0,
                    "" + notify.toptime);
        } else if (type == NORMAL_NOTICE || type == ACTIVITY_NOTICE || type == MEETING_NOTICE) {
            notifyID = mQihuaJni.CreateMsgNotice(notify.Subject, notify.Summary,
                    notify.isQueRen, notify.isHuifu,
                    notify.isZan, notify.toptime);
            if (type == NORMAL_NOTICE) mNotifyType = 0;
            if (type == MEETING_NOTICE)
                mNotifyType = 1;
            if (type == ACTIVITY_NOTICE) mNotifyType = 2;
            // Start, stop and answer times, the place and the conference fields are attached for
            // every notice kind, not only meetings.
            mQihuaJni.SetNoticeExtInfo(notifyID, mNotifyType, notify.startTime,
                    notify.stopTime, notify.answerTime,
                    notify.place, notify.ConfType, notify.ConfManager);
            // Sign-in details, including the location coordinates, are set only when wifiOn is 1.
            if (notify.wifiOn == 1) {
                mQihuaJni.SetSignInfo(notifyID, notify.wifiOn,
                        notify.singInStartTime, notify.singInEndTime,
                        notify.wifiName, notify.singInPlace, notify.placeDesc, notify.jPos,
                        notify.wPos);
            }
        }
        // Must come after the create step because it needs the new notifyID.
        if (save)
            mQihuaJni.SetDraft(notifyID);
        // The steps below run in order and stop at the first failure, so any later attachments are
        // never added.
        if (!sendImg(notify)) {
            Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!sendRecord(notify)) {
            Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (setReciveDepts() == 0){
            Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
            return false;
        }
        // A zero from the user step fails a send but is ignored when saving. For example, a null
        // recipient list still lets setDraft reach the final call.
        if (setReciveUsers(notify) == 0&&!save) {//保存时，可以不选人
            Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!setDocFile(notify)) {
            Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
            return false;
        }
        int result = 0;
        if (type == ANNOUNCE) {
            result = mQihuaJni.SendMsgBoard(notifyID);
        } else if (type == NORMAL_NOTICE || type == ACTIVITY_NOTICE || type == MEETING_NOTICE) {
            result = mQihuaJni.SendMsgNotice(notifyID);
        }
        // The native send returns zero on failure, and the toast text depends on whether this run
        // was a save or a send.
        if (result == 0) {
            if (save)
                Toast.makeText(context, "保存失败,稍后再试", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;

    }

    /**
     * 设置上传附件
     *
     * @param notify
     * @return
     */
    private boolean setDocFile(Notice notify) {
        // A null notice or no document path counts as success.
        if (notify != null && notify.localDocFile != null) {
            if (mQihuaJni.SetDocFile(notifyID, notify.localDocFile) == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 添加图片
     *
     * @param notify
     * @return
     */
    private boolean sendImg(Notice notify) {
        if (notify != null && notify.imgPaths != null
                && notify.imgPaths.size() > 0) {
            boolean isSuccess = true;
            // Every image is tried even after one fails, and a single zero result makes the whole
            // step fail.
            for (int i = 0; i < notify.imgPaths.size(); i++) {
                int result = mQihuaJni.AddPictrueFile(notifyID, notify.imgPaths.get(i));
                if (result == 0) {

                    isSuccess = false;
                }
            }
            return isSuccess;
        }
        return true;
    }

    private boolean sendRecord(Notice notify) {
        if (notify != null && notify.soundPath != null && notify.soundPath.length() > 0) {
            File file = new File(notify.soundPath);
            long sound_size = 0;
            if (file.exists()) {
                // A missing file leaves the size at 0, and the long length is cast to int for the
                // native call.
                sound_size = file.length();
            }
            int result = mQihuaJni.SetRecordFile(notifyID, notify.soundPath, (int) sound_size, notify.audioduration);
            if (result == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 设置接收部门
     *
     * @return
     */
    private int setReciveDepts() {
        return mQihuaJni.SetRecvDepartment(notifyID, "");
    }

    /**
     * 设置接收用户
     *
     * @param notify
     * @return
     */
    private int setReciveUsers(Notice notify) {
        // Null recipients return 0, which sendNotify treats as a failure only when it is not
        // saving.
        if (notify.recvusers != null) {
            return mQihuaJni.SetRecvUsers(notifyID, notify.recvusers);
        }
        return 0;
    }

    /**
     * 获取接收人
     *
     * @param notice
     * @param whichType
     * @param noticeType
     * @return
     */
    public ArrayList<UserInfor> getRecvUsers(Notice notice, int whichType, int noticeType) {
        ArrayList<UserInfor> recvUsers = new ArrayList<>();
        if (notice != null && !TextUtils.isEmpty(notice.recvusers)) {
            // recvusers is a comma-separated id list. For "5,7,5" there are three lookups, but
            // user 5 is added only once because contains filters repeats.
            String[] recUseIds = notice.recvusers.split(",");
            for (int i = 0; i < recUseIds.length; i++) {
                String recUserId = recUseIds[i];
                UserInfor user;
                // When whichType is 3 the id is looked up as a string. Any other value parses it
                // as an int, which throws on an id that is not numeric.
                if (whichType == 3) {
                    user = dbSevice.getUserInfor(recUserId, false);
                } else {
                    user = dbSevice.getUserInfor(Integer.parseInt(recUserId));
                }
                if (user != null && !recvUsers.contains(user)) {
                    recvUsers.add(user);
                }
            }
        }
        // An announcement with no resolved recipients falls back to every non-null employee of the
        // current company.
        if (noticeType == ANNOUNCE && recvUsers.size() == 0) {
            ArrayList<UserInfor> userInfors = dbSevice.getAllEmpoyeesList(mQihuaJni.GetCompID());
            for (UserInfor userInfor : userInfors) {
                if (userInfor != null) {
                    recvUsers.add(userInfor);
                }
            }
        }
        return recvUsers;
    }

    /**
     * 返回文件是否超过大小
     *
     * @param path
     * @return
     */
    public boolean isFileOutOfSize(String path) {
        long size = 0;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            // File.length returns the size in bytes, and 0 for a missing file.
            size = file.length();//单位b
        }
        long maxSize = mQihuaJni.GetMaxFileSize();
        // A maximum of 0 turns the check off. Otherwise a 3000-byte file against a 2048 limit
        // returns true.
        if (maxSize != 0 && size > maxSize) {
            return true;
        }
        return false;
    }

}
