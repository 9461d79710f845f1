/*
 * Builds the 应用 tiles and their badge counts from the native session and local databases.
 * getAvailableSoftBeans asks SupportService which services are open and assembles the tiles in a
 * fixed default order, followed by the switched-on custom templates. getSoftBeans reorders that
 * list using the comma-joined icon keys that saveSoft stores in SharedPreferences under a key tied
 * to the user and company. getUnreadCount maps a tile's countType to a single query. The lazy
 * singleton keeps no state, so every call reads afresh.
 */
package com.ixvivik.qihua.fragmentTab.soft;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.db.DBServiceOfBoardRoom;
import com.ixvivik.qihua.db.DBServiceOfInfoCollect;
import com.ixvivik.qihua.db.DBServiceOfMeetingNotice;
import com.ixvivik.qihua.db.DBServiceOfReport;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.db.ScheduleDbManager;
import com.ixvivik.qihua.enty.Flow2template;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.ApprovalMsg.ApprovalMsgActivity;
import com.ixvivik.qihua.soft.ReserveRooms.activitys.MeetingRoomBookEnterActivity;
import com.ixvivik.qihua.soft.ally.AllyActivity;
import com.ixvivik.qihua.soft.announcement.AnnouncementListActivity;
import com.ixvivik.qihua.soft.apply.InformMe.InformMeActivity;
import com.ixvivik.qihua.soft.apply.MyApply.MyApplyActivity;
import com.ixvivik.qihua.soft.apply.NewApply.NoticeFlowActivity;
import com.ixvivik.qihua.soft.appmsg.AppMessageActivity;
import com.ixvivik.qihua.soft.callrecord.VoIPofMoreActivity;
import com.ixvivik.qihua.soft.collect.MyCollectActivity;
import com.ixvivik.qihua.soft.customApply.activities.ApplyManagerActivity;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;
import com.ixvivik.qihua.soft.customApply.utils.Flow2Util;
import com.ixvivik.qihua.soft.filecabinet.CompanyFileCabinet;
import com.ixvivik.qihua.soft.infoCollect.InfoColltectListActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingMinutesActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingNoticeActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingSingInListActivity;
import com.ixvivik.qihua.soft.news.AuditActivity;
import com.ixvivik.qihua.soft.news.NewsofMoreActivity;
import com.ixvivik.qihua.soft.notice.NotificationMainListActivity;
import com.ixvivik.qihua.soft.remind.RemindActivity;
import com.ixvivik.qihua.soft.report.activity.ReportInfoListActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleRecordActivity;
import com.ixvivik.qihua.soft.survey.SurveyMainActivity;
import com.ixvivik.qihua.soft.telNotice.TelNoticeActivity;
import com.ixvivik.qihua.soft.telmeeting.MeetingofMoreActivity;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tiles of the 应用 tab: one per office module the company has opened (SupportService), plus
 * the custom-application templates chosen in ApplyConfigSoftActivity (reached from the 移动审批
 * hub). The order the user drags
 * into is saved per account and company.
 */
public class SoftUtil {

    /**
     * These are the values of SoftBean.countType. getUnreadCount switches on them, so a new value
     * needs its own case there, or its badge stays 0.
     */
    public static final int COUNT_NONE = 0;
    public static final int COUNT_NOTICE = 1;
    public static final int COUNT_ANNOUNCEMENT = 2;
    public static final int COUNT_SURVEY = 3;
    public static final int COUNT_NEWS_APPROVE = 4;
    public static final int COUNT_MEETING_NOTICE = 5;
    public static final int COUNT_MEETING_MINUTES = 6;
    public static final int COUNT_MEETING_SINGIN = 7;
    public static final int COUNT_TEL_NOTICE = 8;
    public static final int COUNT_REMIND = 9;
    public static final int COUNT_CALL = 10;
    public static final int COUNT_SCHEDULE = 11;
    public static final int COUNT_FLOW = 12;
    public static final int COUNT_APPROVAL = 13;
    public static final int COUNT_FLOW2 = 14;
    public static final int COUNT_INFO_COLLECT = 15;
    public static final int COUNT_REPORT = 16;
    public static final int COUNT_BOARDROOM = 17;
    public static final int COUNT_APP_MESSAGE = 18;

    /**
     * The prefix joined with a template ID forms that tile's key, e.g. template 12 ->
     * "icon_flow2_12". That string is what the saved order stores.
     */
    public static final String FLOW2_ICON_PREFIX = "icon_flow2_";

    /**
     * A single preferences file holds the order strings for every account and company.
     */
    private static final String PREF_NAME = "qihua_soft_order";

    private static SoftUtil instance;

    /**
     * The method is synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized SoftUtil getInstance() {
        if (instance == null) {
            instance = new SoftUtil();
        }
        return instance;
    }

    private SoftUtil() {
    }

    /**
     * The native object is fetched from the application on each call rather than kept in a field.
     */
    private QihuaJni jni() {
        return QIhuaAPP.getInstance().getQIhuaJni();
    }

    /**
     * The argument is a native service number, and a nonzero reply means the company has that
     * service.
     */
    private boolean support(int service) {
        return jni().SupportService(service) != 0;
    }

    /**
     * The tiles in the saved order; tiles not in the saved order (new modules or templates) come
     * last, in their default order.
     */
    public List<SoftBean> getSoftBeans() {
        // A fresh list is built on each call, so removing matched tiles from it is safe for later
        // calls.
        List<SoftBean> all = getAvailableSoftBeans();
        List<String> order = getSavedOrder(QIhuaAPP.getInstance());
        List<SoftBean> result = new ArrayList<>();
        // Example: saved "icon_news,icon_notice" with available [notice, announcement, news] gives
        // [news, notice, announcement]. A saved key with no matching tile, such as a closed
        // service, is skipped. A repeated key matches only once, since its bean is removed.
        for (String key : order) {
            for (SoftBean bean : all) {
                if (key.equals(bean.softIcon)) {
                    result.add(bean);
                    // The break right after the remove stops iteration over the modified list,
                    // which would otherwise throw ConcurrentModificationException.
                    all.remove(bean);
                    break;
                }
            }
        }
        // Tiles the saved order does not name keep their default relative order at the end.
        result.addAll(all);
        return result;
    }

    /**
     * Saves the tiles' order (by icon key).
     */
    public void saveSoft(Context context, List<SoftBean> softBeans) {
        // With a null context or list, nothing is saved and the previous order stays.
        if (context == null || softBeans == null) {
            return;
        }
        StringBuilder value = new StringBuilder();
        for (SoftBean bean : softBeans) {
            if (value.length() > 0) {
                value.append(',');
            }
            // The built-in keys and the prefix-plus-ID keys contain no commas, so getSavedOrder
            // splits the string back into the same keys.
            value.append(bean.softIcon);
        }
        // commit writes synchronously, so the new order is stored before this method returns.
        prefs(context).edit().putString(orderKey(context), value.toString()).commit();
    }

    private List<String> getSavedOrder(Context context) {
        // A missing or empty value gives an empty order, and getSoftBeans then returns the default
        // order.
        String value = prefs(context).getString(orderKey(context), "");
        if (TextUtils.isEmpty(value)) {
            return new ArrayList<>();
        }
        // Arrays.asList returns a fixed-size view; copying it yields an ordinary modifiable list.
        return new ArrayList<>(Arrays.asList(value.split(",")));
    }

    private SharedPreferences prefs(Context context) {
        // Going through the application context means every caller's context opens the same file.
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private String orderKey(Context context) {
        // The key covers both account and company, so switching either one loads a separate order.
        String user = SharedPreferencesUtil.getUserName(context);
        int compId = 0;
        try {
            // If the native call throws anything, compId stays 0. Example: user "u1" in company 7
            // -> "order_u1_7", or "order_u1_0" after a failure.
            compId = jni().GetCompID();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "order_" + user + "_" + compId;
    }

    /**
     * Default order of the module tiles, each shown only when the company has the service.
     */
    private List<SoftBean> getAvailableSoftBeans() {
        // The order of the adds below is the default tile order used for unsaved keys.
        List<SoftBean> list = new ArrayList<>();
        if (support(3)) {
            list.add(new SoftBean("通知", "icon_notice", NotificationMainListActivity.class, COUNT_NOTICE));
        }
        if (support(4)) {
            list.add(new SoftBean("公告", "icon_announcement", AnnouncementListActivity.class, COUNT_ANNOUNCEMENT));
        }
        if (support(2)) {
            list.add(new SoftBean("新闻", "icon_news", NewsofMoreActivity.class, COUNT_NONE));
            // The news-approval tile appears only when service 2 is open and GetApproveAuth is
            // nonzero.
            if (jni().GetApproveAuth() != 0) {
                list.add(new SoftBean("新闻审批", "icon_news_approve", AuditActivity.class, COUNT_NEWS_APPROVE));
            }
        }
        if (support(7)) {
            list.add(new SoftBean("调查投票", "icon_survey", SurveyMainActivity.class, COUNT_SURVEY));
        }
        if (support(13)) {
            list.add(new SoftBean("会议通知", "icon_meeting_notice", MeetingNoticeActivity.class, COUNT_MEETING_NOTICE));
            list.add(new SoftBean("会议纪要", "icon_meeting_minutes", MeetingMinutesActivity.class, COUNT_MEETING_MINUTES));
        }
        // This tile has no service check, as do 信息收集, 工作汇报, 文件柜 and 盟友风采 below.
        list.add(new SoftBean("会议签到", "icon_meeting_singin", MeetingSingInListActivity.class, COUNT_MEETING_SINGIN));
        if (support(9)) {
            list.add(new SoftBean("电话通知", "icon_tel_notice", TelNoticeActivity.class, COUNT_TEL_NOTICE));
        }
        if (support(10)) {
            list.add(new SoftBean("提醒", "icon_remind", RemindActivity.class, COUNT_REMIND));
        }
        if (support(5)) {
            list.add(new SoftBean("电话会议", "icon_telmeeting", MeetingofMoreActivity.class, COUNT_NONE));
        }
        if (support(17)) {
            list.add(new SoftBean("语音通话", "icon_voip", VoIPofMoreActivity.class, COUNT_CALL));
        }
        if (support(18)) {
            list.add(new SoftBean("日程", "icon_schedule", ScheduleRecordActivity.class, COUNT_SCHEDULE));
        }
        if (support(11)) {
            // Service 11 adds three tiles together.
            list.add(new SoftBean("办事申请", "icon_flow", NoticeFlowActivity.class, COUNT_FLOW));
            // the car and seal applications: my own, and those I am informed of
            list.add(new SoftBean("我的申请", "icon_myapply", MyApplyActivity.class, COUNT_NONE));
            list.add(new SoftBean("知会我的", "icon_informme", InformMeActivity.class, COUNT_NONE));
        }
        // The approval tile appears when any one of the three services is open.
        if (support(11) || support(201) || support(13)) {
            list.add(new SoftBean("审批", "icon_approval", ApprovalMsgActivity.class, COUNT_APPROVAL));
        }
        if (support(19)) {
            list.add(new SoftBean("移动审批", "icon_flow2", ApplyManagerActivity.class, COUNT_FLOW2));
            // The templates follow the hub tile directly in the default order.
            list.addAll(getFlow2TemplateBeans());
        }
        list.add(new SoftBean("信息收集", "icon_info_collect", InfoColltectListActivity.class, COUNT_INFO_COLLECT));
        list.add(new SoftBean("工作汇报", "icon_report", ReportInfoListActivity.class, COUNT_REPORT));
        if (support(156)) {
            list.add(new SoftBean("会议室预订", "icon_boardroom", MeetingRoomBookEnterActivity.class, COUNT_BOARDROOM));
        }
        if (support(2) || support(13)) {
            list.add(new SoftBean("短消息", "icon_appmsg", AppMessageActivity.class, COUNT_APP_MESSAGE));
        }
        if (support(16)) {
            list.add(new SoftBean("我的收藏", "icon_collect", MyCollectActivity.class, COUNT_NONE));
        }
        list.add(new SoftBean("文件柜", "icon_filecabinet", CompanyFileCabinet.class, COUNT_NONE));
        list.add(new SoftBean("盟友风采", "icon_ally", AllyActivity.class, COUNT_NONE));
        // The package-name check means only that build adds this tile. Its path is null, so it
        // cannot be opened as an activity class.
        if ("com.ixvivik.qihua.hbgd".equals(QIhuaAPP.getInstance().getPackageName())) {
            // opens the separately installed forestry app (SoftFragment handles this key)
            list.add(new SoftBean("林业办公", "icon_soft_forestry", null, COUNT_NONE));
        }
        return list;
    }

    /**
     * The custom-application templates switched on in ApplyConfigSoftActivity.
     */
    private List<SoftBean> getFlow2TemplateBeans() {
        List<SoftBean> list = new ArrayList<>();
        Flow2Util flow2Util = new Flow2Util();
        // The templates are loaded first, then listed and checked one by one.
        flow2Util.initFlowTemplate();
        for (Flow2template template : flow2Util.getTemplates()) {
            // Only templates that isTemplateInSoft reports become tiles.
            if (flow2Util.isTemplateInSoft(template.ID)) {
                // SoftFragment passes the template id as "template"; the hub then covers that template
                SoftBean bean = new SoftBean(template.title, FLOW2_ICON_PREFIX + template.ID,
                        ApplyManagerActivity.class, COUNT_NONE);
                // iconUrl is set only on template tiles; the tiles built by the plain constructor
                // keep it null.
                bean.iconUrl = template.picurl;
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * The unread count shown on a tile's badge.
     */
    public int getUnreadCount(SoftBean bean) {
        // A null tile shows no badge.
        if (bean == null) {
            return 0;
        }
        // Any Exception from a database or native call gives 0 instead of failing the badge;
        // Errors are not caught.
        try {
            DBSevice db = QIhuaAPP.getInstance().dbSevice();
            switch (bean.countType) {
                case COUNT_NOTICE:
                    return db.GetServicMsgNotReadCount(2);
                case COUNT_ANNOUNCEMENT:
                    return db.getNoticeNoReadCountByType(0);
                case COUNT_SURVEY:
                    return db.getNoticeNoReadCountByType(1);
                case COUNT_NEWS_APPROVE:
                    // Without approve auth it returns 0 without querying, even if pending rows
                    // exist.
                    return jni().GetApproveAuth() == 0 ? 0 : new DBServiceNews(jni()).getAllNewsNotApproveCount();
                case COUNT_MEETING_NOTICE:
                    return db.getMeetingMsgNotReadCount(2);
                case COUNT_MEETING_MINUTES:
                    return db.getMeetingSummaryNotReadCount();
                case COUNT_MEETING_SINGIN:
                    // Several counts come from their own singleton managers rather than DBSevice.
                    return DBServiceOfMeetingNotice.getInstance().getUnSingInNoticeCount();
                case COUNT_TEL_NOTICE:
                    return db.getUnreadTelNoticeCount();
                case COUNT_REMIND:
                    return db.getUnreadRecvRemindCount();
                case COUNT_CALL:
                    return jni().UnReadCallTimes();
                case COUNT_SCHEDULE:
                    // The schedule badge is the sum of two unread counts.
                    return ScheduleDbManager.getInstance().getUnreadScheduleCount()
                            + ScheduleDbManager.getInstance().getUnreadScheduleRemindCount();
                case COUNT_FLOW:
                    return db.getFlowInfoNotReadCountNew();
                case COUNT_APPROVAL:
                    return db.getApprovalMsgNotReadCount();
                case COUNT_FLOW2:
                    // The unhandled count is queried with 0 and the current user's ID.
                    return ApplyDbManager.getInstance().getFLow2CApproveUnhandleCount(0, jni().GetUserID());
                case COUNT_INFO_COLLECT:
                    return DBServiceOfInfoCollect.getInstance().getNotAddInfoCollectCount();
                case COUNT_REPORT:
                    return DBServiceOfReport.getInstance().getNotReadReportCount();
                case COUNT_BOARDROOM:
                    return DBServiceOfBoardRoom.getInstance().getUnReadSharedBoardRoomOrderCount();
                case COUNT_APP_MESSAGE:
                    return db.getUnReadAppMessageCount();
                // COUNT_NONE and any unknown value fall through to 0.
                default:
                    return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
