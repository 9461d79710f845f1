/*
 * Turns each callback received through CommonCallBack into one log line. HanderRecvMsg switches on
 * the numeric methodid only to pick a readable event label, then hands that label to printLog
 * together with the unchanged status, dialogid and three string arguments. printLog formats them
 * into a single MLog.i call under TAG. No branch acts on the event or changes any state, and codes
 * that are not listed still reach printLog through the default branch. A separate static helper
 * appends timestamped lines to a per-day text file under Constent.LogPath, using the two shared
 * date formats and the file-name suffix held in static fields.
 */
package com.ixvivik.qihua.service;

import com.ixvivik.qihua.listener.CommonCallBack;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.MLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds no instance fields, so every instance behaves the same and each call is handled on its
 * own, with nothing carried over from earlier callbacks. The only shared data are the static
 * fields below, and those are used by the file helper alone.
 */
public class ServiceMessageListener implements CommonCallBack {
    /**
     * Passed with every MLog.i call from printLog, so every line this listener produces carries
     * the same tag and can be filtered as a group. Changing it changes how those lines are found,
     * not what they say.
     */
    private static final String TAG = "JniMessage服务器消息监听";

    /**
     * Full date-and-time pattern that starts each line written by writeLogtoFile. Being static,
     * one formatter is shared by all calls rather than built for each line.
     */
    private static SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Day-only pattern used to build the log file name. Every line written on the same calendar
     * day therefore appends to the same file, and a new file starts once the formatted day
     * changes.
     */
    private static SimpleDateFormat logfile = new SimpleDateFormat("yyyy-MM-dd"); //日志文件格式
    /**
     * Suffix placed directly after the formatted day to form the file name. With the pattern
     * above, the name is the ten-character day string followed by Log.txt, with no separator
     * between the two parts.
     */
    private static String MYLOGFILEName = "Log.txt"; //本Log文件名

    /**
     * Entry point of the CommonCallBack contract; its only result is one log line per call.
     * methodid alone selects the label, while status, dialogid, arg1, arg2 and arg3 pass through
     * untouched and may hold any value. Null strings are not rejected; they appear as the text
     * null in the output. The method returns nothing and throws nothing of its own, so the caller
     * sees the same outcome for every code.
     */
    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogid,
                              String arg1, String arg2, String arg3) {
        // The empty starting value is never logged, because every case, including default, assigns
        // str before calling printLog.
        String str = "";
        // Matching is by value, not by position, so the blocks below can stay out of numeric order
        // without effect. Java rejects a second case with the same value at compile time, so a new
        // code needs a number not yet used. Each case ends in break, so no label runs on into the
        // next one.
        switch (methodid) {
            // By their labels, the codes from 100001 to 100059 are server-side events and
            // notifications such as going offline, relogin, presence, kick-out, sign-in, reports
            // and room orders. They are not replies to a request, yet they are logged exactly like
            // every other code.
            case 100001:
                // The text after the event name is free text for whoever reads the log. Nothing
                // parses it, so it can be reworded without changing behaviour.
                str = "_EVENT_NETWORK_ERR_OFFLINE  客户端与服务端断开连接";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100002:
                str = "_EVENT_RELOGIN_SUCCESS";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100003:
                str = "_EVENT_REPORT_PRESENCE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100004:
                str = "_EVENT_REPORT_COMPNOTICE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100005:
                // No logout is started here. This branch only records the event, like every other
                // branch.
                str = "_EVENT_REPORT_KICKOUT强制退出";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100006:
                // arg1 to arg3 are logged as received. No version is compared or stored here.
                str = "_EVENT_REPORT_SERVERVERSION  APP版本升级回调";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100007:
                str = "_EVENT_REPORT_REMOVEMYSELF";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100008:
                str = "_EVENT_REPORT_REMOVEMYSELF";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100009:
                str = "_EVENT_REPORT_ADDCOMPUSER";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100010:
                str = "_EVENT_REPORT_CHANGEPASSWORD";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100011:
                str = "_EVENT_REPORT_SQLERROR";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100012:
                str = "_EVENT_REPORT_SOCKERROR";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100013:
                str = "_EVENT_REPORT_DNSERROR";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100014:
                str = "_EVENT_REPORT_COMPNEWS";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100015:
                str = "_EVENT_REPORT_WEBRTCMSG";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                // Whatever payload this push carries in arg1 to arg3 is logged in full. printLog
                // applies no length limit, so long argument strings produce equally long log
                // lines.
                break;

            case 100016:
                str = "_EVENT_REPORT_COMMONGROUP_ADD";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100017:
                str = "_EVENT_REPORT_COMMONGROUP_DEL";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100018:
                str = "_EVENT_REPORT_COMMONGROUP_MOD";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100019:
                str = "_EVENT_REPORT_RESETTABLE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100020:
                str = "_EVENT_REPORT_COMTELNOTIFY";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100021:
                str = "_EVENT_REPORT_COMREMIND";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100022:
                str = "_EVENT_REPORT_CHANGESEEINFO";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100023:
                str = "_EVENT_REPORT_COMPANYPROGRESS";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100024:
                str = "_EVENT_REPORT_CHANGEONLINE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100025:
                str = "_EVENT_REPORT_CNSUMMARY";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100026:
                str = "_EVENT_REPORT_APPMSG";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100027:
                str = "_EVENT_REPORT_BLACKME";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100028:
                // This second forced-exit code (100028, besides 100005) is handled identically to
                // the first. The two are told apart in the log only by methodid and label.
                str = "_EVENT_REPORT_SERVKICKOUT强制退出程序";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100029:
                str = "_EVENT_REPORT_COMEFLOWMSG";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100030:
                str = "_EVENT_REPORT_COMEALLROVEMSG";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100031:
                str = "_EVENT_REPORT_DELETECONFSUMMARY";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100032:
                str = "_EVENT_REPORT_COMPSCHEDULE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100033:
                str = "_EVENT_REPORT_SCHEDULEREMIND";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100034:
                str = "_EVENT_REPORT_QRUSERINFO";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100035:
                str = "_EVENT_REPORT_DBTIMER";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100036:
                str = "_EVENT_REPORT_COMEFLOW2MSG";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100037:
                str = "_EVENT_REPORT_RMALLROVEMSG删除审批消息";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100038:
                str = "_EVENT_REPORT_CHANGEMSGTOP";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            // The label describes the expected argument layout for this push: arg1 is a notice id
            // and arg2 the time signing became possible. The code does not check or read either
            // value; they reach the log only through the generic arg fields.
            case 100039:
                str = "_EVENT_REPORT_STARTSIGN表示到了签到时间，可以签到了，参数1是通知id，参数2是接收到可以签到的时间";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100040:
                str = "_EVENT_REPORT_ENDSIGN表示过了签到时间，不可以签到，参数1是通知id";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100041:
                str = "_EVENT_REPORT_OTHERDEV_SIGN其他端签到时(PC)，服务器推送到手机端的消息";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100042:
                str = "_EVENT_REPORT_TELNOTIFY_RESULT当有人接通电话通知时返回的消息";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100043:
                str = "_EVENT_REPORT_DELETE_SIGN删除会议签到消息(收到此消息时调用DeleteMeetSign接口)";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100044:
                str = "_EVENT_REPORT_CHN_SIGNSETTING签到设置";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100045:
                str = "_EVENT_REPORT_DEL_NEWSAPPROVE新闻审批当别人和自己都是审批者的时候，别人已经审批了某条新闻，自己就把这条新闻审批从界面给删掉";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100046:
                str = "_EVENT_REPORT_INFOCOLLECT新到的信息收集通知消息";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100047:
                str = "_EVENT_REPORT_OTHERDEV_FILL同一账号的某端已经把信息收集填上，给其他端发的通知消息";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;
            case 100048:
                // The label names arg1 as the expired collection id. A null or empty arg1 is
                // logged as it is, with no validation.
                str = "_EVENT_REPORT_INFOCOLLECT_EXPIRE信息收集过期消息回调,arg1是过期的信息收集id";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;
            case 100049:
                str = "_EVENT_REPORT_INFOREPORT收到一个新的汇报";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100050:
                str = "_EVENT_REPORT_REMARKED汇报点评回调";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100051:
                str = "_EVENT_REPORT_VOTEEXPIRE调查到期了，给ui发的通知";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100052:
                str = "_EVENT_REPORT_REVOKEREPORT发送方撤回汇报后，给ui发的通知";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100053:
                str = "_EVENT_REPORT_REVOKEINFOCOLLECT收到信息收集撤回的通知";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100054:
                str = "_EVENT_REPORT_NEWORDERAPPROVE收到新的会议室审批通知";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100055:
                str = "_EVENT_REPORT_REVOKEROOMORDER收到撤回预定的通知";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100056:
                str = "_EVENT_REPORT_REVOKEINFOROOMORDER收到预定的通知";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            // 100057 and 100058 have no case, so they fall to default and are logged with the
            // ====default==== label. Any other unlisted code behaves the same way.
            case 100059:
                str = "_EVENT_REPORT_UPDATESERVICESboss修改服务权限消息";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;
            //接口返回消息
            case 200400:
                // By their labels, the codes from 200400 through 201205 are mostly _EVENT_RES_
                // replies to client requests (common groups, phone notices, reminders, flows,
                // schedules, info collection, reports and meeting rooms). 201201 and 201205 carry
                // _EVENT_REPORT_ names instead. The label is only text, so this grouping has no
                // effect on handling.
                str = "_EVENT_RES_GETCOMMONGROUP";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200401:
                str = "_EVENT_RES_CREATECOMMONGROUP";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200402:
                str = "_EVENT_RES_MODIFYCOMMONGROUPNAME";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200403:
                str = "_EVENT_RES_MODIFYCOMMONGROUPUSER";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200404:
                str = "_EVENT_RES_REMOVECOMMONGROUP";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200600:
                str = "_EVENT_RES_GETTELNOTICE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200601:
                str = "_EVENT_RES__SENDTELNOTICE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200602:
                str = "_EVENT_RES_FETCHTELNOTICERESULT";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200603:
                str = "_EVENT_RES_REVOKETELNOTICE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200604:
                str = "_EVENT_RES_RECALLTELNOTICE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200605:
                str = "_EVENT_RES_UPRESULTTELNOTICE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200606:
                str = "_EVENT_RES_SENDTELNOTICEREPLY";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200620:
                str = "_EVENT_RES_GETREMIND登录成功获取提醒信息";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200621:
                str = "_EVENT_RES_SENDREMIND";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200622:
                str = "_EVENT_RES_GETREMINDDETAIL";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200700:
                // The 2007xx flow replies run from 200700 to 200711. The 2009xx FLOW2 block
                // further down is separate, so a FLOW reply and a FLOW2 reply for a similar action
                // carry different codes and labels.
                str = "_EVENT_RES_GETFLOW";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200701:
                str = "_EVENT_RES_SENDFLOW";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200702:
                str = "_EVENT_RES_REVOKEFLOW";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200703:
                str = "_EVENT_RES_APPROVEFLOW";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200704:
                str = "_EVENT_RES_UPLOADUSERFLOWINFO";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200705:
                str = "_EVENT_RES_SETFLOWTEXT";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200706:
                str = "_EVENT_RES_FLOWOUTCAR";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200707:
                str = "_EVENT_RES_FLOWCLOSECAR";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200708:
                str = "_EVENT_RES_FLOWFINISH";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200709:
                str = "_EVENT_RES_FLOWCANCEL";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200710:
                str = "_EVENT_RES_SENDFLOWTEXT";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200711:
                str = "_EVENT_RES_REMFLOWTEXT";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200800:
                // Schedule replies run from 200800 to 200804. Pushed schedule events use 100032
                // and 100033 instead, so each kind shows up as its own line.
                str = "_EVENT_RES_GETSCHEDULE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200801:
                str = "_EVENT_RES_SENDSCHEDULE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200802:
                str = "_EVENT_RES_REVOKESCHEDULE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200803:
                str = "_EVENT_RES_GETSCHREMIND";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200804:
                str = "_EVENT_RES_MODIFYSCHEDULE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200900:
                str = "_EVENT_RES_GETFLOW2  获取办事申请";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200901:
                str = "_EVENT_RES_DOWNLOADFLOW2DETAIL";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200902:
                str = "_EVENT_RES_SENDFLOW2";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200903:
                str = "_EVENT_RES_REVOKEFLOW2";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200904:
                str = "_EVENT_RES_APPROVEFLOW2";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200905:
                str = "_EVENT_RES_FLOW2FINISH";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200906:
                str = "_EVENT_RES_SENDFLOW2TEXT";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200907:
                str = "_EVENT_RES_REMFLOW2TEXT";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 201000:
                // The label says this reply arrives after a successful login. No login state is
                // checked here, so an early or repeated arrival is logged in the same way.
                str = "_EVENT_RES_GETINFOCOLLECT登录成功获取信息收集";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 201001:
                str = "_EVENT_RES_CREATEINFOCOLLECT";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 201002:
                str = "_EVENT_RES_FILLINFOCOLLECT";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 201003:
                str = "_EVENT_RES_REVOKEINFOCOLLECT";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 201004:
                str = "_EVENT_RES_GETFILLED_COLLECTCOUNT";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 201100:
                // The label marks 201100 as a refresh started from the PC side. It is logged like
                // any ordinary reply, and nothing is refreshed here.
                str = "_EVENT_RES_REPORTFRASH   PC端创建汇报刷新";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 201101:
                str = "_EVENT_RES_CREATEREPORT创建汇报的返回消息";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 201102:
                str = "_EVENT_RES_REVOKEREPORT撤回汇报的返回消息";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 201200:
                str = "_EVENT_RES_REVOKEBORDROOM获取会议室预约信息";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 201201:
                str = "_EVENT_REPORT_ROOMORDERAPPROVEDF";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 201202:
                str = "_EVENT_RES_BORDROOM";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 201203:
                str = "_EVENT_RES_GETBORDROOMSTATE获取所有会议室状态返回";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 201204:
                str = "_EVENT_RES_APPROVALBORDROOM收到会议室的审批消息";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 201205:
                str = "_EVENT_REPORT_ROOMORDERAPPROVED";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 300037:
                // A label beginning with _EVENT_RES_ does not need a 2xxxxx code. The text is
                // chosen purely by methodid, so 300037 maps to this label even though it sits
                // outside the neighbouring ranges.
                str = "_EVENT_RES_RMBLACKDEVICE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;
//			******************************************状态消息回调*************************************************************
            case 100101:
                // By the block comment above and the labels, the 1001xx codes track call state
                // (incoming, ringing, answer, release, video on and off). Call-state events are
                // still only logged. Their order is not checked, so a 100105 answer arriving
                // without an earlier 100104 ringing, or a repeated event, simply produces lines in
                // the order the callbacks happen.
                str = "_EVENT_COMING_CALL";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100102:
                str = "_EVENT_CLEAR_CALL";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100103:
                str = "_EVENT_CALL_FAILE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100104:
                str = "_EVENT_CALL_RINGING";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100105:
                str = "_EVENT_CALL_ANSWER";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100106:
                str = "_EVENT_CALL_NOANSWER";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100107:
                str = "_EVENT_CALL_RELEASE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100108:
                str = "_EVENT_COMING_CALLBUSY";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100109:
                str = "_EVENT_CALL_NETINFO";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100110:
                str = "_EVENT_OPEN_VIDEO";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100111:
                str = "_EVENT_CLOSE_VIDEO";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100112:
                str = "_EVENT_ALLOW_VIDEO";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100113:
                str = "_EVENT_NOALLOW_VIDEO";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100114:
                str = "_EVENT_INFO_OPENVIDEO";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100115:
                str = "_EVENT_INFO_CLOSEVIDEO";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100201:
                // The 1002xx block covers chat messages and file transfers. Failure codes such as
                // 100201 and 100202 go through the same MLog.i call as successes such as 100208,
                // so the label, not a log level, tells them apart.
                str = "_EVENT_SENDMSGFILE_FAIL聊天消息文件发送失败";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100202:
                str = "_EVENT_SENDMSG_FAIL";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100203:
                str = "_EVENT_COMING_MSG";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100204:
                str = "_EVENT_COMING_MSGFILE接收到聊天消息";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100205:
                str = "_EVENT_USER_LOGO";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100206:
                // Unlike the other cases, this label embeds dialogid, status and all three args,
                // so those values appear twice in the final line: once here and once in printLog's
                // own fields. For dialogid 7, status 40, arg1 "a", arg2 null and arg3 "b", the
                // label ends with =dialogid=7=status=40=arg1=a=arg2=null=arg3=b.
                str = "_EVENT_SENDFILE_PROGRESS发送文件类型消息的进度值=dialogid="
                        + dialogid + "=status=" + status + "=arg1=" + arg1
                        + "=arg2=" + arg2 + "=arg3=" + arg3;
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100207:
                // Built the same way as the send-progress label, so send and receive progress
                // lines differ only in the event name and text at the front. The concatenation
                // runs on every call, so each progress event builds both this label and printLog's
                // line.
                str = "_EVENT_GETFILE_PROGRESS接收文件类型消息的进度值=dialogid="
                        + dialogid + "=status=" + status + "=arg1=" + arg1
                        + "=arg2=" + arg2 + "=arg3=" + arg3;
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100208:
                // Success and failure of a send have separate codes (100208 versus 100202, and
                // 100209 versus 100201). The outcome is therefore visible from methodid alone,
                // without reading status.
                str = "_EVENT_SENDMSG_OK消息发送成功";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100209:
                str = "_EVENT_SENDMSGFILE_OK文件类型消息发送成功";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100210:
                str = "_EVENT_RES_UPLOADUSERLOGO修改用户头像";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100211:
                str = "_EVENT_RES_REVOKEMSG";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100301:
                // The 1003xx codes are discussion-group events (modify, drop, invite, member
                // changes, manager change). The three string arguments are passed on without being
                // split or parsed, whatever their format.
                str = "_EVENT_GROUP_MODIFY";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100302:
                str = "_EVENT_GROUP_DROP";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100303:
                str = "_EVENT_GROUP_INVITE接收到讨论组的邀请";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100304:
                str = "_EVENT_GROUP_DROPME讨论组管理员删除人员后台消息推送";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100305:
                str = "_EVENT_GROUP_DROPUSER";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100306:
                str = "_EVENT_GROUP_ANSWER";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100307:
                str = "_EVENT_GROUP_ADDUSER";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100308:
                str = "_EVENT_GROUP_CHANGEMANAGER";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100401:
                // The 1004xx codes are conference events, listed up to 100422. Higher codes in
                // this range have no case and fall to default.
                str = "_EVENT_ENTER_CONF";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100402:
                str = "_EVENT_LEAVE_CONF";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100403:
                str = "_EVENT_CONF_REFUSE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100404:
                str = "_EVENT_CONF_TIMEOUT";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100405:
                str = "_EVENT_CONF_RING";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100406:
                str = "_EVENT_CONF_REENTER";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100407:
                str = "_EVENT_CONF_DISCONNECT";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100408:
                str = "_EVENT_CONF_END";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100409:
                str = "_EVENT_CONF_MEETING";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100410:
                str = "_EVENT_CONF_HANGUPED";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100411:
                str = "_EVENT_CONF_DELETED";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100412:
                str = "_EVENT_HANGUP_CONF";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100413:
                str = "_EVENT_COMING_VIDEOCONF";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100414:
                str = "_EVENT_CONF_COMINGSHAREDOC";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100415:
                str = "_EVENT_CONF_PAGE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100416:
                str = "_EVENT_CONF_USERMSG";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100417:
                str = "_EVENT_CONF_LASER";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100418:
                str = "_EVENT_CONF_WBLINE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100419:
                str = "_EVENT_CONF_REQUESTSPEAK";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100420:
                str = "_EVENT_CONF_USERINFO";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100421:
                str = "_EVENT_CONF_SETCHAIRMAIN";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 100422:
                str = "_EVENT_CONF_REMCHAIRMAIN";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            //接口返回消息
            case 200001:
                str = "_EVENT_RES_INTERMSG";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200002:
                // Login-time replies such as 200002 and 200003 are logged as soon as they arrive.
                // Nothing here records that login happened, so later callbacks are handled no
                // differently.
                str = "_EVENT_RES_LOGIN登录回调";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200003:
                str = "_EVENT_RES_GETCOMPANY登陆时获取企业信息";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200004:
                str = "_EVENT_RES_GETOFFLINEMSG";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200005:
                str = "_EVENT_RES_GETPRESENCE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200006:
                str = "_EVENT_RES_CANCELPRESENCE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200007:
                str = "_EVENT_RES_DOWNLOADVERSION";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200008:
                str = "_EVENT_RES_SETAPNSTOKEN";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200009:
                str = "_EVENT_RES_CHANGEPASSWORD";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200010:
                str = "_EVENT_RES_CHANGEMOBILE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200011:
                str = "_EVENT_RES_SENDCHECKCODE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200012:
                str = "_EVENT_RES_SENDSMS";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200013:
                str = "_EVENT_RES_SENDLOGFILE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200014:
                str = "_EVENT_RES_CHANGEPHONEEXT";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200015:
                str = "_EVENT_RES_GETCOMPANYNOTICE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200016:
                str = "_EVENT_RES_SENDMSGNOTICE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200017:
                str = "_EVENT_RES_REVOKEMSGNOTICE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200018:
                str = "_EVENT_RES_SENDMSGBOARD";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200019:
                str = "_EVENT_RES_REVOKEMSGBOARD";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200020:
                str = "_EVENT_RES_GETCOMPANYNEWS";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200021:
                str = "_EVENT_RES_SENDMSGNEWS";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200022:
                str = "_EVENT_RES_REVOKEMSGNEWS";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200023:
                str = "_EVENT_RES_APPROVEMSGNEWS";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200024:
                str = "_EVENT_RES_GETBANNERINFO";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200025:
                str = "_EVENT_RES_GETNEWSTIMES";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200026:
                str = "_EVENT_RES_DOWNLOACPIC";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200027:
                str = "_EVENT_RES_GECOMPANYFILE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200028:
                str = "_EVENT_RES_SETSEEINFO";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200029:
                str = "_EVENT_RES_DOWNLOADFILE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200030:
                str = "_EVENT_RES_FWMSGNOTICE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200031:
                str = "_EVENT_RES_GETAPPMSG";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200032:
                str = "_EVENT_RES_GETCNSUMMARY";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200033:
                str = "_EVENT_RES_GETCNSUMMARY";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200034:
                str = "_EVENT_RES_APPENDCNUSER";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200035:
                str = "_EVENT_RES_JOINCNUSER";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200036:
                str = "_EVENT_RES_ADDBLACKDEVICE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200038:
                str = "_EVENT_RES_GETLOGINDEVICE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200039:
                str = "_EVENT_RES_KICKOUTDEVICE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200040:
                str = "_EVENT_RES_MOFIDYNOTICE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200041:
                str = "_EVENT_RES_GETUSERSHOW";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200042:
                str = "_EVENT_RES_APPROVECONFLEAVE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200043:
                str = "_EVENT_RES_CHANGELOGINMOBILE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200044:
                str = "_EVENT_RES_GETHISTORYMSG";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200045:
                str = "_EVENT_RES_SETQRUSERINFO";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200046:
                str = "_EVENT_RES_FWCONFSUMMARY";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200047:
                str = "_EVENT_RES_CHANGEEMAIL这个消息，代表置顶发生变化，发给ui的通知";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200048:
                // Pin add and remove replies are 200048 and 200049, while the pushed pin change is
                // 100038. A single pin action can therefore appear both as a reply line and as a
                // push line.
                str = "_EVENT_RES_ADDMESSAGETOP添加置顶的返回结果";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200049:
                str = "_EVENT_RES_DELMESSAGETOP删除置顶的返回结果";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200050:
                // The label says 0 means success and 1 failure, but the code never tests status.
                // The value is printed as a number whatever it is, so a failed sign-in is logged
                // exactly like a successful one except for that digit.
                str = "_EVENT_RES_STARTSIGN签到后结果，0为成功 1失败";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200051:
                str = "_EVENT_RES_CHNSIGNSETTING签到设置返回结果，0为成功1失败";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200052:
                str = "_EVENT_RES_GETSIGNINFO登录成功获取会议签到";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200053:
                // This label begins with _REQUEST_ rather than _EVENT_, yet the case is matched
                // and logged exactly like its neighbours, since only methodid selects it.
                str = "_REQUEST_HTTP_SENDONLINESTATIS";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200054:
                str = "_EVENT_RES_UPDATECOMPANY更新通讯录";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200101:
                // The 2001xx codes are replies for common-use and collection lists, with get, add
                // and remove for each. All six are logged the same way, without separating fetch
                // replies from change replies.
                str = "_EVENT_RES_GETCOMMONUSE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200102:
                str = "_EVENT_RES_ADDCOMMONUSE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200103:
                str = "_EVENT_RES_REMCOMMONUSE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200104:
                str = "_EVENT_RES_GETCOLLECTION";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200105:
                str = "_EVENT_RES_ADDCOLLECTION";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200106:
                str = "_EVENT_RES_REMCOLLECTION";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200201:
                // The 2002xx codes are discussion-group replies and the counterparts of the 1003xx
                // pushes. A push and a reply for the same group action give separate lines with
                // different methodid values.
                str = "_EVENT_RES_GETGROUP登录时获取群组信息";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200202:
                str = "_EVENT_RES_CREATEGROUP创建讨论组";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200203:
                str = "_EVENT_RES_MODIFYGROUP";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200204:
                str = "_EVENT_RES_DROPGROUP";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200205:
                str = "_EVENT_RES_ADDGROUPUSER";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200206:
                str = "_EVENT_RES_DELGROUPUSER删除讨论组人员";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200207:
                str = "_EVENT_RES_LEAVEGROUP离开讨论组";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200208:
                str = "_EVENT_RES_GROUPANSWER";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200209:
                str = "_EVENT_RES_RECVINVITE收到讨论组的邀请";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200210:
                str = "_EVENT_RES_GROUPCHANGEMANAGER";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200301:
                // The 2003xx conference replies run from 200301 to 200329 with no gap, and each
                // has its own label.
                str = "_EVENT_RES_CREATECONF";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200302:
                str = "_EVENT_RES_INVITETOCONF";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200303:
                str = "_EVENT_RES_DELCONFUSER";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200304:
                str = "_EVENT_RES_CLOSECONF";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200305:
                str = "_EVENT_RES_ENTERCONF";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200306:
                str = "_EVENT_RES_SETCONFMUTE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200307:
                // Several labels here mark data fetched after a successful login: 200620, 201000,
                // 200052, 200201, 200307 and 200003 among them. They arrive as ordinary callbacks
                // and are handled like the rest.
                str = "_EVENT_RES_CONFHIST登录成功时获取会议历史记录";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200308:
                str = "_EVENT_RES_CONFINFO";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200309:
                str = "_EVENT_RES_CONFHANGUP";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200310:
                str = "_EVENT_RES_DISPLAYCONF";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200311:
                str = "_EVENT_RES_CREATEVIDEOCONF";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200312:
                str = "_EVENT_RES_EXITVIDEOCONF";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200313:
                str = "_EVENT_RES_ANSVIDEOCONF";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200314:
                str = "_EVENT_RES_SEECONFMEMBER";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200315:
                str = "_EVENT_RES_SENDCONFDOC";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200316:
                str = "_EVENT_RES_SENDCONFDISPLAYPIC";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200317:
                str = "_EVENT_RES_SENDCONFLASER";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200318:
                str = "_EVENT_RES_SENDCONFLINE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200319:
                str = "_EVENT_RES_SENDCONFMSG";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200320:
                str = "_EVENT_RES_CONFREQUESTSPEAK";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200321:
                str = "_EVENT_RES_DOWNLOADSHAREDOC";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200322:
                str = "_EVENT_RES_REQUESTCHAIRMAN";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200323:
                str = "_EVENT_RES_RELEASECHAIRMAN";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200324:
                str = "_EVENT_RES_CONFTOMOBILE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200325:
                str = "_EVENT_RES_OPENCONFVIDEO";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200326:
                str = "_EVENT_RES_CLOSECONFVIDEO";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200327:
                str = "_EVENT_RES_UPDATECONFVIDEOWND";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200328:
                str = "_EVENT_RES_HSTCONFCREATE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            case 200329:
                str = "_EVENT_RES_HSTCONFINVITE";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;

            default:
                // Any methodid not matched above lands here, including zero and negative values,
                // so every callback still produces a line. The marker label makes such codes easy
                // to spot, while printLog's methodid field shows the actual number.
                str = "====default====";
                printLog(str, methodid, status, dialogid, arg1, arg2, arg3);
                break;
        }
    }

    /**
     * Builds one line from fixed field names in a fixed order, with methodid first and messageName
     * last, and passes it to MLog.i with TAG. It returns nothing and keeps no state. For example,
     * methodid 100002, status 0, dialogid 0 and three null args give " methodid : 100002 status :
     * 0 dialogid : 0 arg1 : null arg2 : null arg3 : null messageName : _EVENT_RELOGIN_SUCCESS".
     */
    private void printLog(String messageName, int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
        // The leading space and the single spaces around each colon are part of the text, so
        // anything that parses these lines must expect them. String concatenation turns null
        // arguments into the text null rather than throwing.
        MLog.i(TAG, " methodid : " + methodid + " status : " + status + " dialogid : " + dialogid + " arg1 : " + arg1 + " arg2 : " + arg2
                + " arg3 : " + arg3 + " messageName : " + messageName);
    }

    //Log.txt文件记录
    private static void writeLogtoFile(String showmsg, String showurl, String advinfo) {
        // Appends one timestamped line to the day's file under Constent.LogPath, creating the file
        // first when it is missing; any IOException is printed and kept from the caller. One Date
        // is taken and formatted twice, so the day in the file name and the time at the start of
        // the line come from the same instant and cannot disagree around midnight.
        Date mydate = new Date();
        // Only the day part is formatted here, so every call on the same day resolves to the same
        // file name.
        String date = logfile.format(mydate); //时间、日期格式化、创建按时间命名的txt文件
        // The line holds the full timestamp, showmsg, showurl and advinfo, joined by four spaces
        // each with no escaping. Null fields appear as null. A line break inside a field splits
        // one entry across several lines, since a line terminator is added only once, at the end.
        String message = myLogSdf.format(mydate) + "    " + showmsg + "    " + showurl + "    " + advinfo; //打印时间+调用接口+详细信息
        // This path is built by plain string concatenation. Constent.LogPath must therefore end
        // with a separator for the file to sit inside that directory rather than beside it with
        // the directory name as a prefix.
        File temp = new File(Constent.LogPath + date + MYLOGFILEName); //将当前时间用来命名Log文件

        // Creation is attempted only when the file is absent. createNewFile does not make missing
        // parent directories, so if the directory does not exist the call throws and the catch
        // below prints the stack trace.
        if (!temp.exists()) {
            try {
                temp.createNewFile();
            } catch (IOException e) {
                // The failure is printed and execution continues to the append step below, which
                // tries to open the file again on its own.
                e.printStackTrace();
            }
        }

        // The writer's target uses the File(parent, child) form of the same name parts, which
        // joins them with the platform separator.
        File myLogFile = new File(Constent.LogPath, date + MYLOGFILEName);
        try {
            // The true flag opens the file in append mode, so earlier lines of the day are kept
            // and each call adds to the end. FileWriter also creates the file when it is absent
            // and its directory exists.
            FileWriter writer = new FileWriter(myLogFile, true);
            // Buffering holds the message and line break in memory until close, so both reach the
            // file together.
            BufferedWriter bufferwriter = new BufferedWriter(writer);
            bufferwriter.write(message); //写入文件
            // Writes the platform line separator, so each successful call leaves exactly one
            // terminated line in the file.
            bufferwriter.newLine(); //换行
            // Closing the BufferedWriter flushes it and closes the FileWriter it wraps. Closing
            // that FileWriter again on the next line has no further effect.
            bufferwriter.close();
            writer.close();
        } catch (IOException e) {
            // An IOException from opening, writing or closing is printed and not rethrown, so the
            // caller cannot tell whether the line was written.
            e.printStackTrace();
        }
    }


}
