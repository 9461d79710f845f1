/*
 * Turns app broadcasts into sound, vibration, screen-popup refreshes and system notifications. For
 * NOTIFI_ACTION, checkNotification reads the "ID", "type" and "arg3" extras and picks a handler by
 * type. Each handler loads its record from a local database service and stops if the record is
 * missing or already seen, revoked or otherwise filtered. Most handlers ask ScreenPopupManager to
 * refresh when the "screenlock_state" preference is false, then build a title and body. Each
 * record that passes its filters reaches configNotification, which posts a notification only while
 * the app's process is not in the foreground. The fields mContext, dbSevice and mQihuaJni must be
 * set by checkNotification before any handler runs.
 */
package com.ixvivik.qihua.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.db.DBServiceOfBoardRoom;
import com.ixvivik.qihua.db.DBServiceOfChatMessage;
import com.ixvivik.qihua.db.DBServiceOfInfoCollect;
import com.ixvivik.qihua.db.DBServiceOfMeetingNotice;
import com.ixvivik.qihua.db.DBServiceOfReport;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.db.ScheduleDbManager;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.BoardRoomNew;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.Flow2flowinfo;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.MessageNotice;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.ReportEntity;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.ScheduleRemind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.enty.infoCollectTable.InfocollectEntity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.screennotice.ScreenNoticeActivity;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.PreferenceHelper;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;

import java.io.Serializable;
import java.util.List;

public class QihuaNotification extends BroadcastReceiver {
    /**
     * The only action checkNotification acts on; intents with any other action set up the fields
     * and post nothing.
     */
    public static final String NOTIFI_ACTION = "com.ixvivik.qihua.norification.receiver";

    public static final String NOTIFI_GROUPNOTICE_ACTION = "com.ixvivik.qihua.norification.groupnotice_receiver";

    /**
     * These three fields are filled lazily in checkNotification and reused if the same receiver
     * instance handles another broadcast.
     */
    private DBSevice dbSevice = null;
    private QihuaJni mQihuaJni = null;
    /**
     * Set from QIhuaAPP.getInstance() rather than the broadcast's context; configNotification and
     * isAppOnForeground read it instead of their own parameter.
     */
    private Context mContext = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // All work, including database and QihuaJni calls, runs synchronously inside onReceive.
        checkNotification(intent);
    }

    /**
     * Static, so every instance shares it; only isFastClick reads or writes it, under the class
     * lock.
     */
    private static long lastRecieveTime;

    private void checkNotification(Intent intent) {
        // Order matters: initQihuaJni passes mContext to QihuaJni.getInstance, so mContext must be
        // assigned first.
        mContext = QIhuaAPP.getInstance();
        this.initDbSevice();
        this.initQihuaJni();
        if (intent.getAction().equals(NOTIFI_ACTION)) {
            // Only the chat (100203) and board-room (201202) cases use this ID; every other case
            // takes its key from arg3.
            int id = intent.getIntExtra("ID", -1);
            int type = intent.getIntExtra("type", 0);
            String arg3 = intent.getStringExtra("arg3");
            // For example, type 12 with arg3 goes to caseFlow, and type 100203 with ID 57 goes to
            // caseChatMessage with 57; unlisted types fall to default and do nothing.
            switch (type) {
                case 2:
                    this.notificationForNotice(arg3);
                    break;
                case 3:
                    this.notificationForNews(arg3);
                    break;
                case 7:
                    this.notificationForTelNotice(arg3);
                    break;
                case 8:
                    this.notificationForRemind(arg3);
                    break;

                case 9:
                    this.notificationForAppMsg(arg3);
                    break;
                case 11:
                    this.notificationForSummary(arg3);
                    break;
                case 12:
                    this.caseFlow(mContext, arg3);
                    break;
                case 13:
                    this.notificationForApproval(arg3);
                    break;

                case 14:
                    this.notificationForSchedule(arg3);
                    break;

                case 15:
                    this.notificationForScheduleRemind(arg3);
                    break;
                case 16:
                    this.notificationForFlow2(arg3);
                    break;
                case 17:
                    this.notificationForSingIn(arg3);
                    break;
                case 18:
                    this.notificationForInfoCollect(arg3);
                    break;
                case 19:
                    this.notificationForReport(arg3);
                    break;
                case 100203: {
                    this.caseChatMessage(mContext, id);
                    break;
                }
                case 201202: {
                    notificationForBordRoom(id);
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * Refreshes the board-room popup before the seeflag check, so a seen order still refreshes it
     * but gets no notification.
     */
    private void notificationForBordRoom(int id) {
        if (id == 0)
            return;
        BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean boardRoomOrder = DBServiceOfBoardRoom.getInstance().getBoardRoomOrderByID(id);
        if (boardRoomOrder == null)
            return;
        if (!isScreenLock()) {
            ScreenPopupManager.getInstance().notifyDataSetChanged(ScreenPopupManager.TYPE_BOARDROOM);
        }
        String subject = "会议室";
        String content = "会议室";
        // Revocation wins: with handlestate 1 and RevokeFlag 1 both branches here are skipped and
        // the revoke text below applies. A handlestate other than 1 or 2 keeps the default text.
        if (boardRoomOrder.handlestate == 1 && boardRoomOrder.RevokeFlag != 1)//通过
        {
            content = "您的预订申请已通过";
        } else if (boardRoomOrder.handlestate == 2 && boardRoomOrder.RevokeFlag != 1)//未通过
        {
            content = "您的预订申请未通过";
        }
        if (boardRoomOrder.RevokeFlag == 1)//撤销
        {
            content = "审核人取消了您的预订";
        }
        if (boardRoomOrder.seeflag != 1) {
            configNotification(mContext, id, subject, content, "roomOrder", boardRoomOrder);
        }
    }

    /**
     * Here arg3 is a plain decimal id read with Integer.parseInt, not a value passed through
     * DecodeArgument; non-numeric text throws NumberFormatException out of onReceive.
     */
    private void notificationForReport(String arg3) {
        if (TextUtils.isEmpty(arg3))
            return;
        int id = Integer.parseInt(arg3);
        ReportEntity re = DBServiceOfReport.getInstance().getReportById(id);
        if (re == null)
            return;

        if (!isScreenLock()) {
            ScreenPopupManager.getInstance().notifyDataSetChanged(ScreenPopupManager.TYPE_REPORT);
        }
        String subject = "汇报";
        String content = re.subject;
        // The record's own id becomes both the notification id and the PendingIntent request code
        // in configNotification.
        configNotification(mContext, re.id, subject, content, "report", re);
    }

    private void notificationForInfoCollect(String arg3) {
        if (TextUtils.isEmpty(arg3))
            return;
        int id = Integer.parseInt(arg3);
        InfocollectEntity info = DBServiceOfInfoCollect.getInstance().getInfoCollectById(id);
        if (info == null)
            return;

        if (!isScreenLock()) {
            ScreenPopupManager.getInstance().notifyDataSetChanged(ScreenPopupManager.TYPE_INFO_COLLECT);
        }
        String subject = "信息收集";
        String content = info.title;
        configNotification(mContext, info.id, subject, content, "infoCollect", info);
    }

    private void notificationForSingIn(String arg3) {
        if (TextUtils.isEmpty(arg3))
            return;
        int id = Integer.parseInt(arg3);
        Notice notice = DBServiceOfMeetingNotice.getInstance().getNoticeMeetingSigInsById(id);
        if (notice == null)
            return;

        // Only notices with Type 2 refresh the sign-in popup; Type must parse as an integer or
        // this line throws.
        if (!isScreenLock() && Integer.parseInt(notice.Type) == 2) {
            ScreenPopupManager.getInstance().notifyDataSetChanged(ScreenPopupManager.TYPE_MEETING_SINGIN);
        }
        String subject = "会议签到";
        String content = notice.Subject;
        configNotification(mContext, notice.ID, subject, content, "singIn", notice);
    }

    /**
     * Unlike most handlers, this one never refreshes a popup. The id comes from DecodeArgument and
     * must parse as an integer.
     */
    private void notificationForFlow2(String arg3) {
        if (!TextUtils.isEmpty(arg3)) {
            if (mQihuaJni != null) {
                String id = mQihuaJni.DecodeArgument(arg3, "id");
                Flow2flowinfo flow2 = ApplyDbManager.getInstance().getFlow2ById(Integer.valueOf(id));
                if (flow2 == null)
                    return;
                // The record is skipped only when both flags are 1; either flag alone still
                // produces a notification.
                if (flow2.fwflag == 1 && flow2.seeflag == 1) {
                    return;
                }

                String messageStr = "";
                // prompttext is preferred, and descinfo is used only when prompttext is empty.
                if (TextUtils.isEmpty(flow2.prompttext)) {
                    messageStr = flow2.descinfo;
                } else {
                    messageStr = flow2.prompttext;
                }
                String title = "办事申请";
                configNotification(mContext, flow2.id, title, messageStr, "flow2", flow2);
            }
        }
    }

    /**
     * Two lookups: the remind is found by the id in arg3, then its schedule by remind.SchID
     * through getScheduleByServId. The schedule decides whether anything is shown.
     */
    private void notificationForScheduleRemind(String arg3) {
        if (TextUtils.isEmpty(arg3)) {
            return;
        }
        int ID = Integer.valueOf(arg3);
        ScheduleRemind remind = ScheduleDbManager.getInstance().getScheduleRemindById(ID);
        if (remind == null) {
            return;
        }
        Schedule schedule = ScheduleDbManager.getInstance().getScheduleByServId(remind.SchID);
        if (remind == null || schedule == null || schedule.RevokeFlag == 1 || schedule.DeleteMe == 1) {
            return;
        }
        // The popup refresh comes before the empty-subject check, so a schedule with no Subject
        // refreshes the popup but posts nothing.
        if (!isScreenLock()) {
            ScreenPopupManager.getInstance().notifyDataSetChanged(ScreenPopupManager.TYPE_SCHEDULE_REMIND);
        }
        String messageStr = schedule.Subject;
        if (TextUtils.isEmpty(messageStr))
            return;
        String title = "日程提醒";
        // Uses schedule.ID, the same id notificationForSchedule uses. A remind therefore replaces
        // any notification still showing for that schedule, because notify with an equal id
        // replaces the earlier one.
        configNotification(mContext, schedule.ID, title, messageStr, "scheduleRemind", schedule);
    }

    private void notificationForSchedule(String arg3) {
        if (!TextUtils.isEmpty(arg3)) {
            if (mQihuaJni != null) {
                String id = mQihuaJni.DecodeArgument(arg3, "id");
                Schedule schedule = ScheduleDbManager.getInstance().getScheduleById(Integer.parseInt(id));
                // Revoked schedules, and those with SendFlag 1, are dropped before any popup
                // refresh.
                if (schedule == null || schedule.RevokeFlag == 1 || schedule.SendFlag == 1) {
                    return;
                }
                if (!isScreenLock()) {
                    ScreenPopupManager.getInstance().notifyDataSetChanged(ScreenPopupManager.TYPE_SCHEDULE);
                }
                String messageStr = schedule.Subject;
                String title = "日程";
                configNotification(mContext, schedule.ID, title, messageStr, "schedule", schedule);
            }
        }
    }

    private void notificationForApproval(String arg3) {
        if (TextUtils.isEmpty(arg3))
            return;
        if (dbSevice == null)
            return;
        int id = Integer.parseInt(arg3);
        ApproveMsg msg = dbSevice.getApprovalMsg(id);
        if (msg == null)
            return;
        // The popup refreshes before the State check, so approvals already handled still refresh
        // it; only State 0 goes on to a notification.
        if (!isScreenLock()) {
            ScreenPopupManager.getInstance().notifyDataSetChanged(ScreenPopupManager.TYPE_APPROVAL);
        }
        if (msg.State != 0) { // 0:未审批
            return;
        }
        // An empty result, from an unmatched servtype or a missing linked record, means no
        // notification is posted.
        String messageStr = this.getApprovalMsgContent(msg);
        if (TextUtils.isEmpty(messageStr))
            return;
        String title = "审批事项";
        configNotification(mContext, msg.ID, title, messageStr, "approval", msg);
    }

    private void notificationForAppMsg(String arg3) {
        if (TextUtils.isEmpty(arg3))
            return;
        if (dbSevice == null)
            return;
        int id = Integer.parseInt(arg3);
        AppMessage appMsg = dbSevice.getAppMessageById(id);
        if (appMsg == null)
            return;
        // Only servtype 4, 5 or 6 on an unseen message gets past here, so the switch below always
        // sets one of its three texts.
        if (!(appMsg.servtype == 4 || appMsg.servtype == 5 || appMsg.servtype == 6) || appMsg.SeeFlag == 1) { // 4代表会议请假申请5代表请假申请通过6代表拒绝
            return;
        }
        String messageStr = "";
        switch (appMsg.servtype) {
            case 4:
                messageStr = "[会议]您有请假申请待审批。";
                break;
            case 5:
                messageStr = "[会议]您的请假申请已通过。";
                break;
            case 6:
                messageStr = "[会议]您的请假申请未通过。";
                break;
        }
        String title = "[会议]" + "-" + appMsg.msgdesc;
        configNotification(mContext, appMsg.ID, title, messageStr, "appMessage", appMsg);
    }

    /**
     * No popup refresh here. A summary whose senduser equals the current account from
     * GetUserAccount is skipped, so the sender is not notified of their own summary.
     */
    private void notificationForSummary(String arg3) {
        if (!TextUtils.isEmpty(arg3)) {
            if (mQihuaJni != null) {
                if (dbSevice == null)
                    return;
                String id = mQihuaJni.DecodeArgument(arg3, "id");
                ConfNoticeSummary confSummary = dbSevice.getConfNoticeSummaryByID(Integer.parseInt(id));
                if (confSummary == null || confSummary.SeeFlag == 1) {
                    return;
                }
                if (confSummary.senduser.equals(mQihuaJni.GetUserAccount())) {
                    return;
                }
                String title = confSummary.sendName + "发出的会议纪要";
                configNotification(mContext, confSummary.id, title, confSummary.subject, "confSummary", confSummary);
            }
        }
    }

    /**
     * Handlers refresh popups only when this returns false; a missing preference counts as false.
     * notificationForNotice reads the same key directly instead.
     */
    private boolean isScreenLock() {
        boolean screenLock = PreferenceHelper.getBoolean("screenlock_state", false);
        MLog.i("qihuaNotification", "isScreenLock==" + screenLock);
        return screenLock;
    }

    private void notificationForRemind(String arg3) {
        if (!TextUtils.isEmpty(arg3)) {
            if (mQihuaJni != null) {
                if (dbSevice == null)
                    return;
                String id = mQihuaJni.DecodeArgument(arg3, "id");
                Recvremind remind = dbSevice.getRecvRemindById(Integer.parseInt(id));
                // SeeFlag is compared with null first, so a null flag counts as unseen and the
                // remind is notified.
                if (remind == null || (remind.SeeFlag != null && remind.SeeFlag == 1)) {
                    return;
                }
                if (!isScreenLock()) {
                    ScreenPopupManager.getInstance().notifyDataSetChanged(ScreenPopupManager.TYPE_REMIND);
                }
                String title = remind.SendName + "发出的提醒";
                String message = remind.Subject;
                configNotification(mContext, remind.ID, title, message, "remind", remind);
            }
        }
    }

    private void notificationForTelNotice(String arg3) {
        if (!TextUtils.isEmpty(arg3)) {
            if (mQihuaJni != null) {
                if (dbSevice == null)
                    return;
                String id = mQihuaJni.DecodeArgument(arg3, "id");
                TelNotice tel = dbSevice.getTelNoticeById(Integer.parseInt(id));
                if (tel == null || tel.SeeFlag == 1) {
                    return;
                }
                if (!isScreenLock()) {
                    ScreenPopupManager.getInstance().notifyDataSetChanged(ScreenPopupManager.TYPE_TEL_NOTICE);
                }
                String title = tel.SendName + "发出的电话通知";
                String message = tel.Subject;
                // A fixed text is passed as the title and the sender line as the body, reversing
                // the order the other handlers use.
                configNotification(mContext, tel.ID, "电话通知", title, "telNotice", tel);
            }
        }
    }

    /**
     * No popup refresh. Revoked or seen news is skipped, and the body depends on ApproveFlag: 0
     * gives the approval text plus Subject, 2 the rejection text, and 1 the Subject. Any other
     * value leaves the body empty but still posts.
     */
    private void notificationForNews(String arg3) {
        if (!TextUtils.isEmpty(arg3)) {
            if (mQihuaJni != null) {
                String id = mQihuaJni.DecodeArgument(arg3, "id");
                // A new DBServiceNews is built on each call, from the current mQihuaJni.
                NewsVo news = new DBServiceNews(mQihuaJni).getNewsByID(Integer.parseInt(id));
                if (news == null || (news != null && news.Revoke == 1)) {
                    return;
                }
                if (news.SeeFlag != null && news.SeeFlag == 1) {
                    return;
                }
                String content = "";
                if (news.ApproveFlag == 0) {
                    content = "我的审批: " + news.Subject;

                } else if (news.ApproveFlag == 2) {
                    content = "您的新闻被驳回";
                } else if (news.ApproveFlag == 1) {
                    content = "新闻 : " + news.Subject;
                }
                this.configNotification(mContext, news.ID, "新闻资讯", content, "news", news);
            }
        }
    }

    private void notificationForNotice(String arg3) {
        if (!TextUtils.isEmpty(arg3)) {
            if (mQihuaJni != null) {
                String id = mQihuaJni.DecodeArgument(arg3, "id");
                Notice notice = dbSevice.getNoticeById(Integer.parseInt(id));
                if (notice == null) {
                    return;
                }
                // A notice passes only when SendStatus is empty or "0".
                if ((!TextUtils.isEmpty(notice.SendStatus) && !notice.SendStatus.equals("0"))) {
                    return;
                }
                if (notice != null && notice.SeeFlag.equals("1")) {
                    return;
                }
                String content = "";
                String messageStr = "";
                // Only Type 2 notices refresh a popup, with subtype 1 choosing the meeting-notice
                // popup. The revoke and delete checks come after this, so a revoked Type 2 notice
                // still refreshes the popup.
                if (!PreferenceHelper.getBoolean("screenlock_state", false)
                        && Integer.parseInt(notice.Type) == 2) {
                    int msgType = ScreenPopupManager.TYPE_NORMAL_NOTICE;
                    if (notice.subtype == 1) {
                        msgType = ScreenPopupManager.TYPE_MEETING_NOTICE;
                    }
                    ScreenPopupManager.getInstance().notifyDataSetChanged(msgType);
                }
                if (!TextUtils.isEmpty(notice.Revoke) && notice.Revoke.equals("1"))
                    return;
                if (!TextUtils.isEmpty(notice.Deleted) && notice.Deleted.equals("1"))
                    return;

                // The sender's Name from the user table is preferred; sendname on the notice is
                // the fallback when there is no user record or its Name is empty.
                UserInfor sendUserInfor = dbSevice.getUserInfor(notice.sendUser);

                if (sendUserInfor != null && !TextUtils.isEmpty(sendUserInfor.Name)) {
                    content = sendUserInfor.Name + "发出的";
                } else {
                    content = notice.sendname + "发出的";
                }
                int type = Integer.parseInt(notice.Type);
                // Type outside 0 to 2, or subtype outside 0 to 2 when Type is 2, leaves messageStr
                // empty, giving an empty title and a body of just the sender part, " : " and
                // Subject.
                switch (type) {
                    case 0:
                        messageStr = "公告";
                        break;
                    case 1:
                        messageStr = "调查";
                        break;
                    case 2:
                        if (notice.subtype == 0) {
                            messageStr = "通知";
                        } else if (notice.subtype == 1) {
                            messageStr = "会议通知";
                        } else if (notice.subtype == 2) {
                            messageStr = "活动通知";
                        }
                        break;
                }
                // For Type 2, subtype 1, sender name N and Subject S, the body is N followed by
                // the suffix, the meeting-notice label, " : " and S, and the title is the label
                // alone.
                content = content + messageStr + " : " + notice.Subject;
                this.configNotification(mContext, notice.ID, messageStr, content, "notice", notice);
            }
        }
    }

    /**
     * 获取审批事项内容
     */
    private String getApprovalMsgContent(ApproveMsg msg) {
        String content = "";
        if (msg.servtype == 1) {
            content = "[新闻审批] 您有新闻资讯待审批";
        } else if (msg.servtype == 2) {
            content = "[会议请假] 您有会议请假待审批";
        } else if (msg.servtype == 3) {
            YqflowInfo yqInfo = dbSevice.getFlowInfoBySerID(msg.ServID);
            if (yqInfo == null)
                return "";

            if (yqInfo.flowtype == 2) { // 1:车辆申请 2:用章申请
                content = "[用章申请] 您有用章申请待审批";
            } else if (yqInfo.flowtype == 1) { // 1:车辆申请 2:用章申请
                content = "[车辆申请] 您有车辆申请待审批";
            }
        } else if (msg.servtype == 4) {
            Flow2flowinfo info = ApplyDbManager.getInstance().getFlow2ByServID(msg.ServID);
            if (info == null)
                return "";
            content = "[办事申请] 您有" + info.mbname + "待审批";
        } else if (msg.servtype == 5)//会议室预订审核
        {
            BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean bean = DBServiceOfBoardRoom.getInstance().getBoardRoomOrderByServID(msg.ServID);
            if (bean == null)
                return "";
            content = "[会议室预订] 您有" + bean.subject + "待审批";
        }
        return content;
    }

    /**
     * 办事申请处理
     */
    private void caseFlow(Context context, String arg3) {
        if (arg3 != null && arg3.length() > 0) {
            String id = mQihuaJni.DecodeArgument(arg3, "id");
            YqflowInfo info = dbSevice.getFlowInfoByID(Integer.valueOf(id));
            if (info == null) {
                return;
            }
            MessageNotice notice = new MessageNotice();
            notice.msgid = Integer.valueOf(id);
            notice.senduser = info.sendUser + "";
            // As in sendFlow, prompttext wins over reason when it is not empty.
            if (TextUtils.isEmpty(info.prompttext)) {
                notice.subject = info.reason;
            } else {
                notice.subject = info.prompttext;
            }
            notice.type = 12;
            notice.senddate = info.updatetime;
            dbSevice.instertToQihua_LocalNotication(notice);
            sendFlow(context, info);
        }
    }

    /**
     * Always sends the screen-notice broadcast, and may start the lock-screen activity, before
     * building the notification.
     */
    public void sendFlow(Context context, YqflowInfo info) {
        showLockScreenActivity(context);
        String messageStr = "";
        if (TextUtils.isEmpty(info.prompttext)) {
            messageStr = info.reason;
        } else {
            messageStr = info.prompttext;
        }

        String title = "办事申请";
        configNotification(context, info.ID, title, messageStr, "flow", info);
    }

    /**
     * Per instance, starting at 0, so the first chat message handled by a new instance passes the
     * one-second throttle.
     */
    long VibratorLastTime;

    /**
     * Messages from the logged-in user's own account and already-seen messages are skipped.
     * Non-text types become bracketed placeholders, and msgtype 9 never posts.
     */
    private void caseChatMessage(Context context, int id) {
        if (dbSevice == null || mQihuaJni == null)
            return;
        Message msg = dbSevice.GetUserMessage(id);
        UserInfor sender = dbSevice.getUserInfor(mQihuaJni.GetUserID());
        if (msg != null) {
            if (sender != null && msg.fromuser.equals(sender.Account)) {
                return;
            }
            if (msg.seeflag != null && msg.seeflag == 1) {
                return;
            }
            String messageStr = "";
            switch (msg.msgtype) {
                case 0:
                    messageStr = msg.content + "";
                    break;
                case 5:
                    messageStr = "[文件]";
                    break;
                case 6:
                    messageStr = "[图片]";
                    break;
                case 7:
                    messageStr = "[语音]";
                    break;
                case 8:
                    messageStr = "[小视频]";
                    break;
                case 9:
                    messageStr = "[系统通知]";
                    break;
                default:
                    messageStr = msg.content + "";
                    break;
            }

            // For group messages (totype 1), a group show type of 1 from GetGroupMsgShowType
            // suppresses the notification entirely.
            if (msg.totype == 1) {
                int showType = mQihuaJni.GetGroupMsgShowType(msg.touser + "");
                if (showType == 1) {
                    return;
                }
            }
            UserInfor infor = dbSevice.getUserInfor(msg.fromuser);
            if (infor == null)
                return;
            // The group prefix is added in front of this title. For group G, sender S and text hi,
            // the result is the discussion-group prefix with G, then S, a colon, the sender prefix
            // with S, and hi.
            String title = "（来自:" + infor.Name + "）" + messageStr;

            if (msg.totype == 1) {
                ChatGroup group = DBServiceOfChatMessage.getInstance().GetChatGroupAccont(msg.touser);
                if (group != null) {
                    String groupName = group.Groupname;
                    title = "（来自讨论组:" + groupName + "）" + infor.Name + ":" + title;
                }
            }

            if (msg.msgtype != 9) {
                boolean isClientState = Save.getClientState(context);
                // 判断是否是同一个客户端登录
                if (mQihuaJni.IsDeviceLogin(1) == 1 && isClientState) {
                    return;
                }


                long now = System.currentTimeMillis();
                // The timestamp is updated even when a message is suppressed. With messages at 0,
                // 800 and 1600 ms, only the first notifies, because each later gap from the
                // previous message is 800 ms.
                if (now - VibratorLastTime >= 1000) {
                    // Every chat message uses id 10010, so a newer chat notification replaces the
                    // older one instead of stacking.
                    this.configNotification(mContext, 10010, "云信通", title, "chat", msg);
                }
                VibratorLastTime = now;
            }
        }
    }

    /**
     * The broadcast is sent every time. Only when the screen-lock preference is true are existing
     * ScreenNoticeActivity screens popped and a new one started. FLAG_ACTIVITY_NEW_TASK is needed
     * because the context is not an Activity.
     */
    private void showLockScreenActivity(Context context) {
        boolean screenLock = PreferenceHelper.getBoolean("screenlock_state", false);
        Intent intent1 = new Intent("com.ixvivik.qihua.action.ACTION_SCREENNOTICE_NEWMESSAGE");
        context.sendBroadcast(intent1);
        if (screenLock) {
            ScreenManager.getScreenManager().popAllScreenNoticeActivity(ScreenNoticeActivity.class);
            Intent intent = new Intent(context, ScreenNoticeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void configNotification(Context context, int notification_id, String title, String messageStr, String type,
                                   Object data) {
        // Sound and vibration run before the foreground check, so they happen even when the app is
        // in front and no notification is posted.
        playNotification(context);
        palyVibrator(context);

        boolean isAppOnForeground = isAppOnForeground();
        if (isAppOnForeground) {
            MLog.i("qihuaNotification", "isAppOnForeground==前台");
            return;
        }
        MLog.i("qihuaNotification", "isAppOnForeground==后台");

        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created on every call from API 26; Android keeps the importance and
        // vibration of an existing channel, so edits here do not reach installs where it already
        // exists.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String channelId = "yxt_channel_id";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "云信通", importance);
            notificationChannel.enableVibration(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "yxt_channel_id");
        builder.setContentTitle(title).setContentText(messageStr).setTicker(messageStr).setAutoCancel(true)
                .setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.qihua_app_icon)
                .setDefaults(Notification.DEFAULT_LIGHTS);
        Intent intent = new Intent(context, IntentSkipActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The cast requires data to implement Serializable, otherwise this throws
        // ClassCastException. The "flag" extra carries the type string, for example "chat" or
        // "notice".
        intent.putExtra("message", (Serializable) data);
        intent.putExtra("flag", type);
        if (data instanceof Message) {
            Message message = (Message) data;
            // Only non-service group messages attach the ChatGroup, and only when the group lookup
            // finds one.
            if (message.isservice == 0 && message.totype == 1) {
                ChatGroup group = DBServiceOfChatMessage.getInstance().GetChatGroupAccont(message.touser);

                if (group != null) {
                    intent.putExtra("ChatGroup", group);
                }
            }
        }
        // Extras do not count when intents are compared, so each notification's own id is its
        // request code: FLAG_UPDATE_CURRENT then rewrites only that notification's extras.
        PendingIntent pending = PendingIntent.getActivity(context, notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pending);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notification_id, notification);
    }

    /**
     * 程序是否在前台运行
     *
     * @return
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) mContext.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = mContext.getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only accepted calls move the timestamp. With time 500 and calls at 0, 300 and 600 ms, the
     * call at 300 returns true and the one at 600 returns false and becomes the new reference.
     */
    public static synchronized boolean isFastClick(int time) {
        long now = System.currentTimeMillis();
        long t = now - lastRecieveTime;
        if (t < time) {
            return true;
        }
        lastRecieveTime = now;
        return false;
    }

    private void palyVibrator(Context context) {
        // Vibrates for 500 ms only when GetMsgShowType returns 0; a null context skips vibration.
        if (mQihuaJni.GetMsgShowType() == 0) {
            if (context != null) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
            }
        }
    }

    /**
     * Plays only when GetRingType returns 0. Exceptions are caught and printed, so a sound failure
     * does not stop configNotification from posting.
     */
    public void playNotification(Context cxt) {
        try {
            int soundtype = mQihuaJni.GetRingType();
            if (soundtype == 0) {
                play(cxt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds the most recent pool so the next play call can release it; at most one pool from this
     * class is kept alive at a time.
     */
    private static SoundPool sLastSoundPool;

    private void play(Context context) {
        if (sLastSoundPool != null) {
            sLastSoundPool.release();
            sLastSoundPool = null;
        }
        SoundPool soundPool = null;
        // From API 21 the builder path is used with one stream and music-stream attributes; older
        // devices use the equivalent deprecated constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(1);
            //设置音频流的合适的属性
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        sLastSoundPool = soundPool;
        // Each call releases the previous SoundPool and builds a new one. Loading is asynchronous, so playback starts in the
        // listener and only when the load status is 0.
        final int voiceId = soundPool.load(context, R.raw.shuidi, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                if (status == 0) {
                    soundPool.play(voiceId, 1, 1, 1, 0, 1);
                }
            }
        });
    }


    /**
     * Lazy, so a dbSevice already set on this instance is kept across broadcasts.
     */
    public void initDbSevice() {
        if (dbSevice == null)
            dbSevice = QIhuaAPP.getInstance().dbSevice();
    }

    /**
     * Depends on mContext, which checkNotification assigns just before calling this.
     */
    public void initQihuaJni() {
        if (mQihuaJni == null)
            mQihuaJni = QihuaJni.getInstance(mContext);
    }
}
