/*
 * Shows incoming items one at a time in a narrowed dialog-style window: notices, phone notices,
 * reminders, approvals, schedules, schedule reminders, meeting sign-ins, info collections, reports
 * and boardroom bookings. The ScreenPopupManager singleton holds the queue: configView reads its
 * current type, item and count, then hands them to a per-type config method that toggles a shared
 * set of views and fills their text. The close and next buttons tell that type's popup singleton
 * to close or advance, then call configView again to show whatever the manager now reports. When
 * the manager reports a type with no case, exit either renders again or releases the manager and
 * pops this activity.
 */
package com.ixvivik.qihua.notification.screenpopup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.db.DBServiceOfBoardRoom;
import com.ixvivik.qihua.db.ScheduleDbManager;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.BoardRoomNew;
import com.ixvivik.qihua.enty.Flow2flowinfo;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.ReportEntity;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.ScheduleRemind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.enty.infoCollectTable.InfocollectEntity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.screenpopup.popups.ApprovalPopup;
import com.ixvivik.qihua.notification.screenpopup.popups.BoradroomPopup;
import com.ixvivik.qihua.notification.screenpopup.popups.InfoCollectPopup;
import com.ixvivik.qihua.notification.screenpopup.popups.MeetingNoticePopup;
import com.ixvivik.qihua.notification.screenpopup.popups.MeetingNoticeSingInPopup;
import com.ixvivik.qihua.notification.screenpopup.popups.NormalNoticePopup;
import com.ixvivik.qihua.notification.screenpopup.popups.RemindPopup;
import com.ixvivik.qihua.notification.screenpopup.popups.ReportPopup;
import com.ixvivik.qihua.notification.screenpopup.popups.SchedulePopup;
import com.ixvivik.qihua.notification.screenpopup.popups.ScheduleRemindPopup;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.StringUtils;
import com.rockerhieu.emojicon.EmojiconTextView;

public class ScreenPopupActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Cached from the manager on every configView call. closeWindow, next, detail and playAudio
     * all branch on it, so it must match the item on screen.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_popup);
        // init touches no view fields, so it can run before initView. configView writes to the
        // views and must run after initView has looked them up.
        init();
        initView();
        configView();
    }

    /**
     * One set of views serves every item type. Each config method sets the visibility and text of
     * the views it cares about, so a view it does not set keeps whatever the previously shown item
     * left there.
     */
    private TextView title,subject,time,from,boardroom_person_count;
    private Button btnDetail,btnNext;
    private EmojiconTextView summary;
    private ImageView close;

    private LinearLayout audioParent;
    private TextView audioDuration;
    private ProgressBar audioProgress;
    private ImageView audioImage;

    /**
     * Shown for approvals, where it holds the shortened fast text of a flow record. Every other
     * layout hides it.
     */
    private TextView fast;

    private void initView() {
        title = (TextView) findViewById(R.id.notice_title);
        fast = (TextView) findViewById(R.id.fast);
        subject = (TextView) findViewById(R.id.notice_subject);
        close = (ImageView) findViewById(R.id.close_popup);
        time = (TextView) findViewById(R.id.notice_time);
        summary = (EmojiconTextView) findViewById(R.id.notice_summary);
        from = (TextView) findViewById(R.id.remind_from);
        boardroom_person_count = (TextView)findViewById(R.id.boardroom_person_count);
        btnDetail = (Button) findViewById(R.id.notice_detail_btn);

        btnNext = (Button) findViewById(R.id.remind_next);
        btnDetail.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        close.setOnClickListener(this);

        audioParent = (LinearLayout) findViewById(R.id.audio_parent);
        audioDuration = (TextView) findViewById(R.id.audio_duration);
        audioProgress = (ProgressBar) findViewById(R.id.audio_progress);
        audioImage = (ImageView) findViewById(R.id.audio_image);
        // The only way to start playback is by tapping this image. It can only be reached when the
        // current layout makes audioParent visible.
        audioImage.setOnClickListener(this);

    }

    private void init() {
        checkNotice(false);
        setSwipeBackEnable(false);
        // Touching outside the window does not finish the activity. Together with onKeyDown, this
        // leaves the buttons and exit as the only ways out.
        setFinishOnTouchOutside(false);
        setWindowSize();
        // Built once with the application object rather than the activity. Every later playAudio
        // call reuses it and rebinds its views.
        playAudioUtil = new PlayAudioUtil(QIhuaAPP.getInstance());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity is reused and the new intent's extras are never read. It only triggers a
        // fresh render from the manager's current state.
        configView();
    }

    public void configView() {
        // The type decides both the cast of getViewData's result and which config method runs.
        // Each case fetches the count for the same type so the title can show how many items are
        // queued.
        type = ScreenPopupManager.getInstance().getCurrentType();
        // Reset here on every render because configRemindView hides the subject. Without this, an
        // item shown after a reminder would have no subject line.
        subject.setVisibility(View.VISIBLE);
        switch (type) {
            case ScreenPopupManager.TYPE_MEETING_NOTICE:
            case ScreenPopupManager.TYPE_NORMAL_NOTICE:
                Notice notice = (Notice) ScreenPopupManager.getInstance().getViewData(type);
                int count = ScreenPopupManager.getInstance().getDataCount(type);
                configNoticeView(notice, count);
                break;
            case ScreenPopupManager.TYPE_TEL_NOTICE:
                TelNotice telNotice = (TelNotice) ScreenPopupManager.getInstance().getViewData(type);
                count = ScreenPopupManager.getInstance().getDataCount(type);
                configTelNoticeView(telNotice, count);
                break;
            case ScreenPopupManager.TYPE_REMIND:
                Recvremind recvremind = (Recvremind) ScreenPopupManager.getInstance().getViewData(type);
                count = ScreenPopupManager.getInstance().getDataCount(type);
                configRemindView(recvremind, count);
                break;
            case ScreenPopupManager.TYPE_APPROVAL:
                ApproveMsg approveMsg = (ApproveMsg) ScreenPopupManager.getInstance().getViewData(type);
                count = ScreenPopupManager.getInstance().getDataCount(type);
                configApprovalView(approveMsg, count);
                break;

            case ScreenPopupManager.TYPE_SCHEDULE:
                Schedule schedule = (Schedule) ScreenPopupManager.getInstance().getViewData(type);
                 count = ScreenPopupManager.getInstance().getDataCount(type);
                configScheduleView(schedule,count);
                break;

            case ScreenPopupManager.TYPE_SCHEDULE_REMIND:
                ScheduleRemind scheduleRemind = (ScheduleRemind) ScreenPopupManager.getInstance().getViewData(type);
                count = ScreenPopupManager.getInstance().getDataCount(type);
                configScheduleRemindView(scheduleRemind,count);
                break;
            case ScreenPopupManager.TYPE_MEETING_SINGIN:
                notice = (Notice) ScreenPopupManager.getInstance().getViewData(type);
                count = ScreenPopupManager.getInstance().getDataCount(type);
                configMeetingSinginView(notice, count);
                break;

            case ScreenPopupManager.TYPE_INFO_COLLECT:
                InfocollectEntity infocollectEntity = (InfocollectEntity) ScreenPopupManager.getInstance().getViewData(type);
                count = ScreenPopupManager.getInstance().getDataCount(type);
                configInfoCollectView(infocollectEntity, count);
                break;

            case ScreenPopupManager.TYPE_BOARDROOM:
                BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean boardroomOrderBean = (BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean) ScreenPopupManager.getInstance().getViewData(type);
                count = ScreenPopupManager.getInstance().getDataCount(type);
                configBoardRoomView(boardroomOrderBean, count);

                break;
            case ScreenPopupManager.TYPE_REPORT:
                ReportEntity reportEntity = (ReportEntity) ScreenPopupManager.getInstance().getViewData(type);
                count = ScreenPopupManager.getInstance().getDataCount(type);
                configReportView(reportEntity, count);
                break;
            // A type with no case, such as one the manager reports when its queue is empty, goes
            // to exit instead of rendering.
            default:
                exit();
                break;
        }
    }

    private void configBoardRoomView(BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean boardroomOrderBean, int count) {
        audioParent.setVisibility(View.GONE);
        from.setVisibility(View.VISIBLE);
        boardroom_person_count.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.GONE);
        close.setVisibility(View.VISIBLE);
        fast.setVisibility(View.GONE);
        // Visibility is set twice in this method; both calls set it to visible.
        boardroom_person_count.setVisibility(View.VISIBLE);
        btnDetail.setVisibility(View.VISIBLE);
        // With count 3, the title reads "您收到3个会议室预订".
        title.setText("您收到" + count + "个会议室预订");
        // Appending "" turns the value into a String; a null subject is shown as the text "null".
        subject.setText(boardroomOrderBean.subject + "");
        time.setText(StringUtils.getNewsData(boardroomOrderBean.crtime) + "  来自： "+boardroomOrderBean.sendname);
        summary.setText("会议时间：" + boardroomOrderBean.boardtime + " " + boardroomOrderBean.starttime + "-" + boardroomOrderBean.stoptime);

        // The booking only carries a room id, so the room name comes from the boardroom table. If
        // no room is found, the line shows the label with an empty name.
        BoardRoomNew.BoardRoom boardRoomsByRoomid = DBServiceOfBoardRoom.getInstance().getBoardRoomsByRoomid(boardroomOrderBean.roomid);
        String roomname = "";
        if (boardRoomsByRoomid!=null){
            roomname = boardRoomsByRoomid.roomname;
        }
        from.setText("会议室：" + roomname);
        boardroom_person_count.setText("参会人数：" + boardroomOrderBean.personcount);
    }

    private void configReportView(ReportEntity reportEntity, int count) {
        audioParent.setVisibility(View.GONE);
        from.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        close.setVisibility(View.VISIBLE);
        fast.setVisibility(View.GONE);
        boardroom_person_count.setVisibility(View.GONE);
        btnDetail.setVisibility(View.VISIBLE);
        title.setText("您收到" + count + "条汇报");
        subject.setText(reportEntity.subject + "");
        time.setText(StringUtils.getNewsData(reportEntity.crtime)+" 来自 "+reportEntity.sendname);
        // The content is set as is, with no "" appended, unlike the subject line.
        summary.setText(reportEntity.content);
    }

    private void configInfoCollectView(InfocollectEntity infocollectEntity, int count) {
        audioParent.setVisibility(View.GONE);
        from.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        close.setVisibility(View.VISIBLE);
        fast.setVisibility(View.GONE);
        boardroom_person_count.setVisibility(View.GONE);
        btnDetail.setVisibility(View.VISIBLE);
        title.setText("您收到" + count + "条信息收集");
        subject.setText(infocollectEntity.title + "");
        time.setText(StringUtils.getNewsData(infocollectEntity.crtime)+" 来自: "+infocollectEntity.sendname);
        summary.setText(infocollectEntity.descinfo);
    }

    private void configMeetingSinginView(Notice notice, int count) {
        audioParent.setVisibility(View.GONE);
        from.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        close.setVisibility(View.VISIBLE);
        fast.setVisibility(View.GONE);
        boardroom_person_count.setVisibility(View.GONE);
        btnDetail.setVisibility(View.VISIBLE);
        title.setText("您收到" + count + "条会议签到");
        subject.setText(notice.Subject + "");
        time.setText(StringUtils.getNewsData(notice.CreateTime)+" 来自 "+notice.sendname);
        // The summary is built from the notice's start time, e.g. a startTime of "9:00" gives
        // "会议将于9:00开始,请签到。".
        summary.setText("会议将于" + notice.startTime + "开始,请签到。");
    }

    private void configNoticeView(Notice notice, int count) {
        audioParent.setVisibility(View.GONE);
        from.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        // Unlike most types, both notice kinds hide the close button, leaving the detail button as
        // the way forward.
        close.setVisibility(View.GONE);
        boardroom_person_count.setVisibility(View.GONE);
        fast.setVisibility(View.GONE);
        btnDetail.setVisibility(View.VISIBLE);
        String subType = "通知";
        // Only subtype 1 gets the meeting-notice label; any other value falls back to the plain
        // notice label.
        if(notice.subtype ==1)
            subType = "会议通知";
        title.setText("您有" + count + "条新" +subType);
        subject.setText(notice.Subject + "");
        time.setText(StringUtils.getNewsData(notice.CreateTime)+" 来自 "+notice.sendname);
        summary.setText(notice.Summary + "");

    }

    @SuppressLint("SetTextI18n")
    private void configRemindView(Recvremind recvremind, int count) {
        // Reminders put their subject into the summary view instead, so the subject line is
        // hidden.
        subject.setVisibility(View.GONE);
        from.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
        close.setVisibility(View.VISIBLE);
        fast.setVisibility(View.GONE);
        btnDetail.setVisibility(View.VISIBLE);
        boardroom_person_count.setVisibility(View.GONE);
        title.setText("您有" + count + "条新提醒");
        time.setText(StringUtils.getNewsData(recvremind.CreateTime)+recvremind.SendName + "发来了一个提醒");
        summary.setText(recvremind.Subject + "");
        // NotifyMethod 1 hides the audio player; any other value shows it, along with the duration
        // set below.
        if(recvremind.NotifyMethod == 1){
            audioParent.setVisibility(View.GONE);
        }else{
            audioParent.setVisibility(View.VISIBLE);
        }
        // Overrides the visible setting made above: with one reminder there is nothing to advance
        // to, so the next button is hidden. With more than one, it is shown.
        if (count == 1){
            btnNext.setVisibility(View.GONE);
        }else {
            btnNext.setVisibility(View.VISIBLE);
        }
        audioDuration.setText(recvremind.audioduration+"秒");
        String fromTitle = "";
        // The reminder's source picks the from line. Type 1 also hides the detail button. Types 2
        // to 4 look up a notice by NotifyId, and type 5 looks up a phone notice. A missing record
        // leaves the brackets empty, e.g. "来自通知  <>". Any other type leaves the from line blank.
        switch (recvremind.RemindType) {
            case 1:
                btnDetail.setVisibility(View.GONE);
                fromTitle = "来自提醒";
                break;
           case 2:
                Notice notice = dbSevice.getNoticeByServId(recvremind.NotifyId);
                if (notice!=null)
                {
                    fromTitle = notice.Subject;
                }
                fromTitle = "来自通知  <" + fromTitle + ">";
                break;
            case 3: // 会议通知
               notice = dbSevice.getNoticeByServId(recvremind.NotifyId);
                if (notice!=null)
                {
                    fromTitle = notice.Subject;
                }
                fromTitle = "来自会议通知" + "  <" + fromTitle + ">";
                break;
            case 4: // 活动通知
               notice = dbSevice.getNoticeByServId(recvremind.NotifyId);
                if (notice!=null)
                {
                    fromTitle = notice.Subject;
                }
                fromTitle = "来自活动通知" + "  <" + fromTitle + ">";
                break;
            case 5: // 电话通知
                TelNotice tnt = dbSevice.getTelNoticeByServId(recvremind.NotifyId);
                if (tnt != null) {
                    fromTitle = tnt.Subject;
                }
                fromTitle = "来自电话通知" + "  <" + fromTitle + ">";
                break;
            default:
                break;
        }
        from.setText(fromTitle);

    }

    private void configTelNoticeView(final TelNotice telNotice, int count) {
        // Phone notices always show the audio player, and their subject fills both the subject and
        // the summary lines.
        audioParent.setVisibility(View.VISIBLE);
        from.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        close.setVisibility(View.GONE);
        fast.setVisibility(View.GONE);
        btnDetail.setVisibility(View.VISIBLE);
        boardroom_person_count.setVisibility(View.GONE);
        title.setText("您有" + count + "条电话通知");
        subject.setText(telNotice.Subject + "");
        time.setText(StringUtils.getNewsData(telNotice.CreateTime)+" 来自 "+telNotice.SendName);
        summary.setText(telNotice.Subject + "");
        // The duration is shown in seconds, e.g. 12 becomes "12秒"; playAudio passes the same value
        // to the player.
        audioDuration.setText(telNotice.audioduration+"秒");


    }

    /**
     * The title starts as the general approval label and is replaced for servtype 5, and for 4
     * when a flow record is found.
     */
    private void configApprovalView(ApproveMsg approveMsg, int count) {
        audioParent.setVisibility(View.GONE);
        from.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        close.setVisibility(View.VISIBLE);
        // The fast label is shown by default for approvals. The servtype 5 branch below hides it
        // again.
        fast.setVisibility(View.VISIBLE);
        btnDetail.setVisibility(View.VISIBLE);
        boardroom_person_count.setVisibility(View.GONE);
        // Time and sender come from the approval message itself. The servtype 5 branch replaces
        // them with the booking's own values.
        time.setText(StringUtils.getNewsData(approveMsg.msgtime)+" 来自 "+approveMsg.fromname);
        String subjectInfo = "";
        title.setText("您有" + count + "条新审批事项");
        // For servtype 3, the flow record's flowtype picks the subject: 2 gives the seal label, 1
        // the vehicle label. Any other flowtype leaves the subject empty.
        if (approveMsg.servtype == 3) {
            YqflowInfo yqflowInfo = dbSevice.getFlowInfoBySerID(approveMsg.ServID);
            if(yqflowInfo.flowtype == 2)
                subjectInfo = "用章申请";
            else if(yqflowInfo.flowtype == 1)
                subjectInfo = "车辆申请";
            title.setText("您有" + count + "条新审批事项");
        }
        subject.setText(subjectInfo + "");
        // An empty or null reason leaves the summary untouched, so it still holds text from the
        // previously shown item. The servtype 4 branch may overwrite it.
        if (!TextUtils.isEmpty(approveMsg.Reason))
            summary.setText(approveMsg.Reason + "");
        // A servtype 5 approval is a boardroom booking. It gets the same layout as
        // configBoardRoomView, overwriting the subject, time and summary set above and showing the
        // from and person-count lines.
        if (approveMsg.servtype == 5) {
            BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean boardroomOrderBean = DBServiceOfBoardRoom.getInstance().getBoardRoomOrderByServID(approveMsg.ServID);
            boardroom_person_count.setVisibility(View.VISIBLE);
            fast.setVisibility(View.GONE);
            from.setVisibility(View.VISIBLE);
            title.setText("您收到" + count + "个会议室预订");
            subject.setText(boardroomOrderBean.subject + "");
            time.setText(StringUtils.getNewsData(boardroomOrderBean.crtime) + " 来自：" + boardroomOrderBean.sendname);
            summary.setText("会议时间：" + boardroomOrderBean.boardtime + " " + boardroomOrderBean.starttime + "-" + boardroomOrderBean.stoptime);

            BoardRoomNew.BoardRoom boardRoomsByRoomid = DBServiceOfBoardRoom.getInstance().getBoardRoomsByRoomid(boardroomOrderBean.roomid);
            String roomname = "";
            if (boardRoomsByRoomid != null) {
                roomname = boardRoomsByRoomid.roomname;
            }
            from.setText("会议室：" + roomname);
            boardroom_person_count.setText("参会人数：" + boardroomOrderBean.personcount);
        }
        // Servtype 4 only changes the view when the flow record exists. Otherwise the general
        // title and the reason-based summary stay.
        if(approveMsg.servtype == 4 )
        {
            Flow2flowinfo flow2flowinfo = ApplyDbManager.getInstance().getFlow2ByServID(approveMsg.ServID);
            if (flow2flowinfo != null) {
                   String subject1 = flow2flowinfo.mbname;
                // The record's template name is used in both the title and the subject, e.g. count
                // 2 with a name N gives "您有2条N待审批".
                title.setText("您有" + count + "条" + subject1 + "待审批");
                subject.setText(subject1);
                String  fast1 = flow2flowinfo.fasttext;
                // Fast text longer than four characters is cut to its first three plus "..."
                // ("ABCDEF" becomes "ABC..."). Four or fewer characters are shown whole.
                if(fast1.length()>4)
                    fast1 = fast1.substring(0,3)+"...";
               fast.setText(fast1);
                // The native parser reports how many parameters the flow content holds. Each index
                // is then read field by field, with column 0 as the name and column 2 as the type.
                int paramCount = QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamCount(flow2flowinfo.content);
                for (int i = 0; i < paramCount; i ++) {
                    String pname = QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamValue(flow2flowinfo.content, i, 0);
                    String pSize = QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamValue(flow2flowinfo.content, i, 1);
                    String pType = QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamValue(flow2flowinfo.content, i, 2);
                    String pValueName = QihuaJni.getInstance(CoreApp.INSTANCE).GetFlow2ParamValue(flow2flowinfo.content, i, 4);
                    if (null != pType) {


                        // Types "1" and "2" both put the parameter name into the summary. Each
                        // match overwrites the last, so the final matching parameter is what stays
                        // on screen. With no match, the summary keeps its earlier text.
                        if(pType.equals("1"))
                        {
                            summary.setText(pname);
                        }else if(pType.equals("2"))
                        {
                            summary.setText(pname);
                        }
                    }
                }
            }
        }
    }

    private void configScheduleView(Schedule schedule, int count) {
        subject.setVisibility(View.VISIBLE);
        audioParent.setVisibility(View.GONE);
        from.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        close.setVisibility(View.VISIBLE);
        fast.setVisibility(View.GONE);
        btnDetail.setVisibility(View.VISIBLE);
        boardroom_person_count.setVisibility(View.GONE);
        title.setText("您有" + count + "条新日程");
        time.setText(StringUtils.getNewsData(schedule.CreateTime) + "  " + "来自：" + schedule.SendName);
        subject.setText(schedule.Subject);
        String startTime = "开始时间：";
        // Times of 16 or more characters are cut to their first 16, so a value shaped like
        // yyyy-MM-dd HH:mm:ss is shown as yyyy-MM-dd HH:mm. Shorter values show only the label.
        if (schedule.StartTime.length() >= 16) {
            startTime = "开始时间：" + schedule.StartTime.substring(0, 16);
        }
        String stopTime = "结束时间：";
        if (schedule.StopTime.length() >= 16) {
            stopTime = "结束时间：" + schedule.StopTime.substring(0, 16);
        }
        // Start and stop go on separate lines of the summary.
        summary.setText(startTime + "\n" + stopTime);
    }

    private void configScheduleRemindView(ScheduleRemind scheduleRemind, int count) {
        subject.setVisibility(View.VISIBLE);
        audioParent.setVisibility(View.GONE);
        from.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        close.setVisibility(View.VISIBLE);
        fast.setVisibility(View.GONE);
        btnDetail.setVisibility(View.VISIBLE);
        boardroom_person_count.setVisibility(View.GONE);
        title.setText("您有" + count + "条日程提醒");
        // The time line uses the reminder's RemindTime, not a creation time, together with the
        // sender.
        time.setText(StringUtils.getNewsData(scheduleRemind.RemindTime) + "  " + "来自：" + scheduleRemind.SendName);
        // The reminder only carries the schedule's server id, so subject and times come from the
        // schedule table. If no schedule is found, the method returns early and the subject and
        // summary keep the previous item's text.
        Schedule schedule = ScheduleDbManager.getInstance().getScheduleByServId(scheduleRemind.SchID);
        if (schedule == null) {
            return;
        }
        subject.setText(schedule.Subject);
        String startTime = "开始时间：";
        if (schedule.StartTime.length() >= 16) {
            startTime = "开始时间：" + schedule.StartTime.substring(0, 16);
        }
        String stopTime = "结束时间：";
        if (schedule.StopTime.length() >= 16) {
            stopTime = "结束时间：" + schedule.StopTime.substring(0, 16);
        }
        summary.setText(startTime + "\n" + stopTime);
    }

    @Override
    public void onClick(View v) {
        // The four clickable views all share this listener, told apart by their view id.
        switch (v.getId()) {
            case R.id.close_popup:
                closeWindow();
                break;
            case R.id.notice_detail_btn:
                detail();
                break;
            case R.id.remind_next:
                next();
                break;
            case R.id.audio_image:
                playAudio();
                break;
        }
    }

    private void detail() {
        // Repeated taps within FastClickUtil's window are dropped, so the detail screen is not
        // opened twice for one item.
        if (FastClickUtil.isFastClick()){
            return;
        }
        // Opening the detail is left to the manager, keyed by the cached type. onActivityResult
        // re-renders when that screen returns a result.
        ScreenPopupManager.getInstance().switchToDetail(this, type);
    }

    private void closeWindow() {
        // Each type closes through its own popup singleton, and configView then shows the
        // manager's next state. The phone notice type has no branch here, and its layout hides the
        // close button anyway.
        if (type == ScreenPopupManager.TYPE_REMIND) {
            RemindPopup.getInstance().close();
            configView();
        } else if (type == ScreenPopupManager.TYPE_APPROVAL) {
            ApprovalPopup.getInstance().close();
            configView();
        } else if (type == ScreenPopupManager.TYPE_SCHEDULE) {
            SchedulePopup.getInstance().close();
            configView();
        } else if (type == ScreenPopupManager.TYPE_SCHEDULE_REMIND) {
            ScheduleRemindPopup.getInstance().close();
            configView();
        } else if (type == ScreenPopupManager.TYPE_MEETING_SINGIN) {
            MeetingNoticeSingInPopup.getInstance().close();
            configView();
        } else if (type == ScreenPopupManager.TYPE_NORMAL_NOTICE) {
            NormalNoticePopup.getInstance().close();
            configView();
        }else if (type == ScreenPopupManager.TYPE_MEETING_NOTICE) {
            MeetingNoticePopup.getInstance().close();
            configView();
        }else if (type == ScreenPopupManager.TYPE_INFO_COLLECT) {
            InfoCollectPopup.getInstance().close();
            configView();
        }else if (type == ScreenPopupManager.TYPE_REPORT) {
            ReportPopup.getInstance().close();
            configView();
        }else if (type == ScreenPopupManager.TYPE_BOARDROOM) {
            BoradroomPopup.getInstance().close();
            configView();
        }
    }

    private void next() {
        // Only reminders can advance; theirs is the only layout that can show the next button.
        if (type == ScreenPopupManager.TYPE_REMIND) {
            RemindPopup.getInstance().next();
            configView();
        }
    }

    private PlayAudioUtil playAudioUtil;

    private void playAudio() {
        // The icon, progress bar and duration views are rebound before each play so the player
        // updates the views currently on screen.
        playAudioUtil.setView(audioImage,audioProgress,audioDuration);
        switch (type)
        {
            // Each type passes its own duration and audio file, with a different second argument
            // to webSound: 8 for reminders and 7 for phone notices. Other types do nothing here.
            case ScreenPopupManager.TYPE_REMIND:
                Recvremind remind = (Recvremind) ScreenPopupManager.getInstance().getViewData(type);
                playAudioUtil.setDuration(remind.audioduration);
                playAudioUtil.webSound(remind.audiofile,8);
                break;
            case ScreenPopupManager.TYPE_TEL_NOTICE:
                TelNotice telNotice = (TelNotice) ScreenPopupManager.getInstance().getViewData(type);
                playAudioUtil.setDuration(telNotice.audioduration);
                playAudioUtil.webSound(telNotice.audiofile,7);
                break;
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Renders again from the manager before the base handling, so the popup reflects any
        // change made on the screen that just returned.
        configView();
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void exit() {
        // While the manager still reports unread items, the popup stays open and renders again.
        // Otherwise the manager is released and this activity is removed through the screen stack
        // helper.
        if (ScreenPopupManager.getInstance().isHasUnReadMessage(true)) {
            configView();
        } else {
            ScreenPopupManager.getInstance().release();
            ScreenManager.getScreenManager().popActivity(ScreenPopupActivity.class);
        }
    }

    /**
     * Only the width is changed; the height keeps the window's existing setting.
     */
    private void setWindowSize() {
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window takes 75% of the display width, e.g. a 1080-pixel-wide display gives 810
        // pixels, cast down to an int.
        params.width = (int)(dm.widthPixels * 0.75);
        this.getWindow().setAttributes(params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the back key must not dismiss the popup
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the key, so the base class never sees it. Every other key
            // falls through to the default handling below.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
