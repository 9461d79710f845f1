/*
 * Runs as an invisible routing activity for notification taps: the starting intent carries a
 * "flag" string and usually a serialized "message" extra, and the activity opens the screen that
 * matches them. onCreate hides the window, then initData checks three gates in order: the user
 * must be logged in, no password or gesture lock screen may be open, and any running network call
 * must be hung up after the user confirms. intentSkip then lets an open WebViewActivity decide
 * whether to go on, and dealData clears local notification records and picks a handler by flag.
 * Most handlers start InformationActivity with CLEAR_TOP, and then start the detail screen above
 * it, so going back lands on the main screen. dealData finishes the activity after its handler
 * returns.
 */
package com.ixvivik.qihua.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.StartPageActivity;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.db.DBServiceOfInfoCollect;
import com.ixvivik.qihua.db.DBServiceOfMeetingNotice;
import com.ixvivik.qihua.db.DBServiceOfReport;
import com.ixvivik.qihua.db.ScheduleDbManager;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.BoardRoomNew;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.Flow2flowinfo;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.ReportEntity;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.enty.infoCollectTable.InfocollectEntity;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.notification.screennotice.ScreenNoticeActivity;
import com.ixvivik.qihua.setting.gesturelock.GestureAuthActivity;
import com.ixvivik.qihua.setting.gesturelock.set.PasswordAuthActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;
import com.ixvivik.qihua.soft.customApply.activities.ApplyDetailActivity;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;
import com.ixvivik.qihua.soft.infoCollect.FillInInfoCollectActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingSingInDetailActivity;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;
import com.ixvivik.qihua.soft.news.AuditActivity;
import com.ixvivik.qihua.soft.remind.RemindActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleDetailActivity;
import com.ixvivik.qihua.soft.telNotice.TelNoticeDetailActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;
import com.ixvivik.qihua.view.UIAlertView;

/**
 * 带跳转页面的提醒
 */
public class IntentSkipActivity extends CoreBaseActivity {

    /**
     * Lets an open WebViewActivity answer intentSkip: true means go on to dealData; false means
     * drop ScreenNoticeActivity, finish, and return to the web page.
     */
    public interface IntentSkipListener {
        public void callback(boolean needExit);
    }

    /**
     * The order matters: the window is hidden before initData, which may start other screens or
     * finish at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置无activity窗口
        initViewFromXML();
        initData();
        fillView();
        initListener();
    }

    public void initViewFromXML() {
        // Keeps this activity from showing a window of its own, so the user sees only the screens
        // it starts.
        setVisible(false);
    }

    public void fillView() {
    }

    public void initListener() {
    }

    /**
     * Public handler for flag "news". It returns without starting anything when the extra is
     * missing or Revoke is 1; dealData still finishes the activity afterwards.
     */
    public void DataNews() {
        NewsVo item = (NewsVo) getIntent().getSerializableExtra("message");
        if (item == null ||  (item!=null&&item.Revoke == 1))
            return;

        Class<?> cls =  WebViewActivity.class;

        // An ApproveFlag of 0 sends the item to AuditActivity and skips SetSeeInfo. A null or
        // other ApproveFlag opens WebViewActivity and calls SetSeeInfo with code 4.
        if(item.ApproveFlag!=null &&item.ApproveFlag==0)
            cls= AuditActivity.class;
        else
            mQihuaJni.SetSeeInfo(4,item.ID);

        // The main screen starts first so the news page stacks above it. Only this handler adds
        // "from"="skip".
        Intent intent=new Intent(IntentSkipActivity.this,InformationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isNeedShowAuthPage", true);
        intent.putExtra("from","skip");
        startActivity(intent);

        Intent intentWeb = new Intent(IntentSkipActivity.this, cls);
        // Concatenating with "" turns the numeric Type into the string that key_compytitle
        // expects; the whole NewsVo goes along as "data".
        intentWeb.putExtra("key_webView_loadUrl", item.URL)
                .putExtra("key_webviewpagetitle", item.Subject)
                .putExtra("key_compytitle", "" + item.Type)
                .putExtra("data", item)
                .putExtra("titleType", "新闻");
        startActivity(intentWeb);
    }

    /**
     * Runs the three gates before any routing. Each early exit finishes without opening a target.
     */
    public void initData() {
        // When there is no saved login, the user goes to StartPageActivity and the notification
        // target is dropped.
        if (!SharedPreferencesUtil.getLoginState(getApplicationContext())) {
            startActivity(new Intent(this, StartPageActivity.class));
            finish();
            return;
        }

        // ScreenManager tracks live activities. If either lock screen is up, the tap is ignored so
        // that routing cannot bypass the lock.
        Activity pwdActivity=ScreenManager.getScreenManager().getActivity(PasswordAuthActivity.class);
        Activity gesActivity=ScreenManager.getScreenManager().getActivity(GestureAuthActivity.class);

        if(pwdActivity!=null||gesActivity!=null){
            finish();
            return;
        }

        // Must be final because the dialog callback below reads it.
        final Activity  activity= ScreenManager.getScreenManager().getActivity(TongHuaActivity.class);
        if(activity!=null){
            UIAlertView uiAlertView=new UIAlertView();
            // Confirming exits the call screen and then continues routing. Cancelling only
            // finishes this activity, so the call keeps going and nothing opens.
            uiAlertView.show("","是否挂断网络电话","取消","确定",new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean isPositive) {
                    if(isPositive){
                        ((TongHuaActivity)activity).exit();
                        intentSkip();
                    }
                    else
                        finish();
                }
            },this);
        }
        else
            intentSkip();
    }

    /**
     * Only an already-open WebViewActivity gets a say. Without one, routing goes straight to
     * dealData.
     */
    private void intentSkip(){
        Activity activity= ScreenManager.getScreenManager().getActivity(WebViewActivity.class);
        if(activity!=null){
            ((WebViewActivity)activity).intentSkip(new IntentSkipListener() {
                @Override
                public void callback(boolean needExit) {
                    if(needExit)
                        dealData();
                    else{
                        // On the false path the notice screen is popped and WebViewActivity is
                        // started again with no extras, so the existing page comes back.
                        ScreenManager.getScreenManager().popActivity(ScreenNoticeActivity.class);
                        finish();
                        Intent intent =new Intent(IntentSkipActivity.this,WebViewActivity.class);
                        startActivity(intent);

                    }
                }
            });
        }else
            dealData();
    }

    /**
     * Clears stored local notifications first, whatever the flag turns out to be.
     */
    private void dealData() {
        QIhuaAPP.getInstance().dbSevice().clearQihua_LocalNotication();
        // Each branch finishes and returns on its own. The catch prints any exception raised in a
        // handler, such as a failed cast of the extra or a failed number parse, and execution then
        // reaches the finish at the end. So the activity closes even on bad input, although the
        // main screen may already have started.
        try {
            if ("news".equals(getIntent().getStringExtra("flag"))) {
                DataNews();
                finish();
                return;
            } else if ("notice".equals(getIntent().getStringExtra("flag"))) {
                DataNotice();
                finish();
                return;
            } else if ("chat".equals(getIntent().getStringExtra("flag"))) {
                DataMessage();
                finish();
                return;
            } else if ("telNotice".equals(getIntent().getStringExtra("flag"))) {
                DataTelNotice();
                finish();
                return;
            } else if ("remind".equals(getIntent().getStringExtra("flag"))) {
                DataRemind();
                finish();
                return;
            } else if ("confSummary".equals(getIntent().getStringExtra("flag"))) {
                DataConfSummary();
                finish();
                return;
            } else if ("appMessage".equals(getIntent().getStringExtra("flag"))) {
                DataAppMsg();
                finish();
                return;
            } else if ("flow".equals(getIntent().getStringExtra("flag"))) {
                DataFlow();
                finish();
                return;
            }else if ("flow2".equals(getIntent().getStringExtra("flag"))) {
                DataFlow2();
                finish();
                return;
            } else if ("approval".equals(getIntent().getStringExtra("flag"))) {
                DataApproval();
                finish();
                return;
            } else if("schedule".equals(getIntent().getStringExtra("flag"))||
                    "scheduleRemind".equals(getIntent().getStringExtra("flag"))){
                DataSchedule();
                finish();
                return;
            }else if("infoCollect".equals(getIntent().getStringExtra("flag"))){
                DataInfoCollect();
                finish();
                return;
            }else if("report".equals(getIntent().getStringExtra("flag"))){
                DataReport();
                finish();
                return;
            }else if("singIn".equals(getIntent().getStringExtra("flag"))){
                DataSingIn();
                finish();
                return;
            }else if("roomOrder".equals(getIntent().getStringExtra("flag"))){
                DataRoomOrder();
                finish();
                return;
            }
            else {
                // A null or unknown flag only brings up the main screen.
                Intent intent = new Intent(IntentSkipActivity.this, InformationActivity.class);
                intent.putExtra("isNeedShowAuthPage", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } catch (Exception p) {
            p.printStackTrace();
        }

        finish();
    }

    /**
     * Handler for flag "roomOrder". It opens the booking detail page from a
     * BoardroomOrderBeanListBean and calls SetSeeInfo with code 16.
     */
    private void DataRoomOrder() {

        Intent intent = new Intent(IntentSkipActivity.this, InformationActivity.class);
        intent.putExtra("isNeedShowAuthPage", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean order = (BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean) getIntent().getSerializableExtra("message");
        mQihuaJni.SetSeeInfo(16,order.id);
        Intent intentWeb = new Intent(IntentSkipActivity.this, WebViewActivity.class);
        // Bundle extras keep the last value for a key, so the second key_webviewpagetitle put
        // replaces the subject with the fixed booking-detail title.
        intentWeb.putExtra("key_webView_loadUrl", order.detailurl)
                .putExtra("key_webviewpagetitle", order.subject)
                .putExtra("key_webviewpagetitle","预订详情")
                .putExtra("data", order)
                .putExtra("titleType","预订详情");
        startActivity(intentWeb);
    }

    /**
     * Handler for flag "singIn". It reloads the notice with its sign-in data from the database by
     * ID, marks that sign-in as seen by its noticeId, and opens the detail screen with the
     * reloaded copy rather than the intent's copy.
     */
    private void DataSingIn() {

        Intent intent = new Intent(IntentSkipActivity.this, InformationActivity.class);
        intent.putExtra("isNeedShowAuthPage", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        Notice notice = (Notice) getIntent().getSerializableExtra("message");
        if (notice == null)
            return;
        Notice data = DBServiceOfMeetingNotice.getInstance().getNoticeMeetingSigInsById(notice.ID);
        DBServiceOfMeetingNotice.getInstance().updateMeetingSingInSeeflag(data.meetingSingIn.noticeId);

        Intent intentd = new Intent(IntentSkipActivity.this, MeetingSingInDetailActivity.class);
        intentd.putExtra("meetingSingIn", data);
        startActivity(intentd);
    }


    /**
     * Handler for flag "report". It reloads the report by id, calls SetSeeInfo with code 15, and
     * opens the report's URL in WebViewActivity.
     */
    private void DataReport() {

        Intent intent = new Intent(IntentSkipActivity.this, InformationActivity.class);
        intent.putExtra("isNeedShowAuthPage", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        ReportEntity reportEntity = (ReportEntity) getIntent().getSerializableExtra("message");
        if (reportEntity == null)
            return;

        ReportEntity reportEntityTemp = DBServiceOfReport.getInstance().getReportById(reportEntity.id);

        mQihuaJni.SetSeeInfo(15,reportEntityTemp.id);

        // The suffix starts with "&", so it joins an existing query string. For example, a
        // detailurl ending in "?id=7" with user ID 12 becomes "?id=7&os=ANDROID&userid=12".
        String url = reportEntityTemp.detailurl+"&os=ANDROID&userid="+mQihuaJni.GetUserID();
        Intent intentWeb = new Intent(IntentSkipActivity.this, WebViewActivity.class);
        intentWeb.putExtra("key_webView_loadUrl", url);
        startActivity(intentWeb);

    }

    /**
     * Handler for flag "infoCollect". The stored record is loaded by id and passed as
     * "infoCollect" to the fill-in screen, after SetSeeInfo with code 14.
     */
    private void DataInfoCollect() {

        Intent intent = new Intent(IntentSkipActivity.this, InformationActivity.class);
        intent.putExtra("isNeedShowAuthPage", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        InfocollectEntity infocollectEntity = (InfocollectEntity) getIntent().getSerializableExtra("message");
        if (infocollectEntity == null)
            return;

        InfocollectEntity infocollectEntity1 = DBServiceOfInfoCollect.getInstance().getInfoCollectById(infocollectEntity.id);

        mQihuaJni.SetSeeInfo(14,infocollectEntity1.id);
        Intent intentWeb = new Intent(IntentSkipActivity.this, FillInInfoCollectActivity.class);
        intentWeb.putExtra("infoCollect", infocollectEntity1);
        startActivity(intentWeb);

    }

    /**
     * Unlike most handlers, this one does the database lookup and SetSeeInfo (code 11) before
     * starting the main screen. SetSeeInfo runs only when the schedule exists locally.
     */
    private void DataSchedule() {

        Schedule schedule = (Schedule) getIntent().getSerializableExtra("message");
        if (schedule == null)
            return;

        Schedule tempSchedule = ScheduleDbManager.getInstance().getScheduleById(schedule.ID);

        if (tempSchedule != null)
            mQihuaJni.SetSeeInfo(11,tempSchedule.ID);


        Intent intent = new Intent(IntentSkipActivity.this, InformationActivity.class);
        intent.putExtra("isNeedShowAuthPage", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // A missing or revoked schedule shows the "deleted" toast. Otherwise DeleteMe equal to 1
        // shows the "not viewable" toast. Only RevokeFlag other than 1 together with DeleteMe
        // other than 1 opens the detail screen with the database copy.
        if (tempSchedule == null
                || tempSchedule.RevokeFlag == 1) {
            Toast.makeText(IntentSkipActivity.this, "该日程已被删除，不可看", Toast.LENGTH_SHORT).show();
        } else {
            if (tempSchedule.DeleteMe == 1) {
                Toast.makeText(IntentSkipActivity.this, "该日程不可看", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent detailIntent = new Intent(IntentSkipActivity.this, ScheduleDetailActivity.class);
            detailIntent.putExtra("schedule", tempSchedule);
            startActivity(detailIntent);
        }

    }

    /**
     * Handler for flag "approval". It routes on servtype: 1 news, 2 meeting leave, 3 car or seal
     * flow, 4 custom flow, 5 boardroom booking. Any other value leaves only the main screen open.
     * Each sub-handler starts the main screen again before its own target.
     */
    private void DataApproval() {

        ApproveMsg approveMsg = (ApproveMsg) getIntent().getSerializableExtra("message");
        if (approveMsg == null)
            return;

        Intent intent = new Intent(IntentSkipActivity.this, InformationActivity.class);
        intent.putExtra("isNeedShowAuthPage", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        if (approveMsg.servtype == 1) {
            intentNews(approveMsg);
        } else if (approveMsg.servtype == 2) {
            intentConf(approveMsg);
        } else if (approveMsg.servtype == 3) {
            intentflow(approveMsg);
        }else if (approveMsg.servtype == 4) {
            intentflow2(approveMsg);
        } else if (approveMsg.servtype== 5) {
            intentBoardroom(approveMsg);
        }
    }

    /**
     * Opens the booking carried inside the approval message and calls SetSeeInfo with code 16.
     * When boardRoomOrder is null, only the main screen opens.
     */
    private void intentBoardroom(ApproveMsg approveMsg) {
        Intent intent2 = new Intent(IntentSkipActivity.this, InformationActivity.class);
        intent2.putExtra("isNeedShowAuthPage", true);
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent2);

        if (approveMsg != null && approveMsg.boardRoomOrder != null) {
            mQihuaJni.SetSeeInfo(16, approveMsg.boardRoomOrder.id);
            Intent intent = new Intent(IntentSkipActivity.this, WebViewActivity.class);
            intent.putExtra("key_webView_loadUrl", approveMsg.boardRoomOrder.detailurl);
            intent.putExtra("key_webviewpagetitle", approveMsg.boardRoomOrder.subject);
            // Replaces the subject put on the line above, so the page gets the fixed
            // booking-detail title.
            intent.putExtra("key_webviewpagetitle","预订详情");
            intent.putExtra("data", approveMsg.boardRoomOrder);
            intent.putExtra("titleType","预订详情");
            startActivity(intent);

        }
    }

    /**
     * Reloads the custom flow by LocalID and stores it back into the approval message. The detail
     * screen opens only when the record is found, after SetSeeInfo with code 13.
     */
    private void intentflow2(ApproveMsg approveMsg) {

        Intent intent2 = new Intent(IntentSkipActivity.this, InformationActivity.class);
        intent2.putExtra("isNeedShowAuthPage", true);
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent2);

        approveMsg.flow2flowinfo = ApplyDbManager.getInstance().getFlow2ById(approveMsg.LocalID);
        if (approveMsg.flow2flowinfo == null)
            return;

        mQihuaJni.SetSeeInfo(13,approveMsg.flow2flowinfo.id);
        Intent intent = new Intent(IntentSkipActivity.this, ApplyDetailActivity.class);
        intent.putExtra("flow2",approveMsg.flow2flowinfo);
        startActivity(intent);
    }

    /**
     * Finds the news item by its server ID through a DBServiceNews built on mQihuaJni. It always
     * opens WebViewActivity, unlike DataNews, which can choose AuditActivity.
     */
    private void intentNews(ApproveMsg approveMsg) {
        //新闻审批
        Intent intent2 = new Intent(IntentSkipActivity.this, InformationActivity.class);
        intent2.putExtra("isNeedShowAuthPage", true);
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent2);

        NewsVo news = new DBServiceNews(mQihuaJni).getNewsByServID(approveMsg.ServID);
        if (news == null)
            return;
        mQihuaJni.SetSeeInfo(4,news.ID);
        Intent intent = new Intent(IntentSkipActivity.this,WebViewActivity.class);

        intent.putExtra("key_webView_loadUrl", news.URL)
                .putExtra("key_webviewpagetitle", news.Subject)
                .putExtra("data", news)
                .putExtra("key_compytitle","" + news.Type);
        startActivity(intent);
    }

    /**
     * Loads the ExtData URL itself as a leave-record page, and reads the notice id from its
     * "noticeid" query parameter. For example, "noticeid=42" gives the string "42", which becomes
     * 42 and is looked up as a server id.
     */
    private void intentConf(ApproveMsg approveMsg) {
        //会议审批
        Intent intent2 = new Intent(IntentSkipActivity.this, InformationActivity.class);
        intent2.putExtra("isNeedShowAuthPage", true);
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent2);


        String idStr = (String) ConUtil.getUrlParams(approveMsg.ExtData).get("noticeid");
        if (idStr == null)
            return;
        // Surrounding whitespace is trimmed before parsing. A non-numeric value throws, and
        // dealData's catch handles it.
        int id = Integer.parseInt(idStr.trim());
        Notice itemNotice =  QIhuaAPP.getInstance().dbSevice().getNoticeByServId(id);
        if (itemNotice == null) {
            showToast("通知不存在");
            return;
        }

        // SetSeeInfo is called with code 8 before the page starts and with code 7 after it, both
        // for the same notice ID.
        mQihuaJni.SetSeeInfo(8,itemNotice.ID);
        Intent intent = new Intent(IntentSkipActivity.this, WebViewActivity.class);
        intent.putExtra("key_webView_loadUrl",approveMsg.ExtData)
                .putExtra("key_webviewpagetitle", "请假记录")
                .putExtra("data", itemNotice)
                .putExtra("urlJump","urlJump")
                .putExtra("titleType", "APPROVE_TYPE_CONFLEAVE");
        startActivity(intent);
        mQihuaJni.SetSeeInfo(7,itemNotice.ID);
    }

    /**
     * Calls SetSeeInfo with code 10 on both paths. A flowtype of 1 opens the car application
     * detail and any other value opens the seal detail. Both carry "from"="approval", which
     * DataFlow does not send.
     */
    private void intentflow(ApproveMsg approveMsg) {
        //流程审批
        Intent intent2 = new Intent(IntentSkipActivity.this, InformationActivity.class);
        intent2.putExtra("isNeedShowAuthPage", true);
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent2);

        if (approveMsg.yqflowInfo == null)
            return;
        Intent intent;

        if (approveMsg.yqflowInfo.flowtype == 1) {
            mQihuaJni.SetSeeInfo(10,approveMsg.yqflowInfo.ID);
            intent = new Intent(IntentSkipActivity.this, ApplyCarDetailActivity.class);
            intent.putExtra("flowId", approveMsg.yqflowInfo.ID);
            intent.putExtra("from", "approval");
            startActivity(intent);
        } else {
            mQihuaJni.SetSeeInfo(10,approveMsg.yqflowInfo.ID);
            intent = new Intent(IntentSkipActivity.this, ApplySealDetailActivity.class);
            intent.putExtra("flowId", approveMsg.yqflowInfo.ID);
            intent.putExtra("from", "approval");
            startActivity(intent);
        }
    }


    /**
     * Handler for flag "flow2". It uses the intent's own Flow2flowinfo with no database reload,
     * unlike intentflow2.
     */
    private void DataFlow2() {
        Flow2flowinfo item = (Flow2flowinfo) getIntent().getSerializableExtra("message");
        if (item == null)
            return;
        mQihuaJni.SetSeeInfo(13,item.id);


        Intent intent2 = new Intent(IntentSkipActivity.this, InformationActivity.class);
        intent2.putExtra("isNeedShowAuthPage", true);
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent2);

        Intent intent = new Intent(IntentSkipActivity.this, ApplyDetailActivity.class);
        intent.putExtra("flow2",item);
        startActivity(intent);
    }

    /**
     * Handler for flag "flow". It calls SetSeeInfo with code 10 and picks the car detail for
     * flowtype 1 and the seal detail otherwise, passing only the flow ID.
     */
    private void DataFlow() {

        YqflowInfo item = (YqflowInfo) getIntent().getSerializableExtra("message");
        if (item == null)
            return;
        mQihuaJni.SetSeeInfo(10,item.ID);

        Intent intent2 = new Intent(IntentSkipActivity.this, InformationActivity.class);
        intent2.putExtra("isNeedShowAuthPage", true);
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent2);
        Intent intent;
        if (item.flowtype == 1) {
            intent = new Intent(IntentSkipActivity.this, ApplyCarDetailActivity.class);
        } else {
            intent = new Intent(IntentSkipActivity.this, ApplySealDetailActivity.class);
        }
        intent.putExtra("flowId", item.ID);
        startActivity(intent);
    }


    /**
     * Handler for flag "confSummary". It calls SetSeeInfo with code 9 and opens the summary URL
     * with no page-title extra.
     */
    private void DataConfSummary() {
        ConfNoticeSummary confNoticeSummary = (ConfNoticeSummary) getIntent().getSerializableExtra("message");
        if (confNoticeSummary == null)
            return;

        mQihuaJni.SetSeeInfo(9,confNoticeSummary.id);

        Intent intent1 = new Intent(IntentSkipActivity.this, InformationActivity.class);
        intent1.putExtra("isNeedShowAuthPage", true);
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent1);

        Intent intent = new Intent(IntentSkipActivity.this, WebViewActivity.class);
        intent.putExtra("key_webView_loadUrl", confNoticeSummary.URL)
                .putExtra("data", confNoticeSummary)
                .putExtra("titleType", "会议纪要");
        startActivity(intent);
    }

    /**
     * Handler for flag "appMessage". It calls SetSeeInfo with code 7 for the message itself, then
     * routes on servtype. Types 5 and 6 open the related notice found by relationid, and 4 opens
     * ExtData as a leave record. Any other value leaves only the main screen.
     */
    private void DataAppMsg() {
        AppMessage item = (AppMessage) getIntent().getSerializableExtra("message");
        if (item == null)
            return;

        mQihuaJni.SetSeeInfo(7,item.ID);


        Intent intent2 = new Intent(IntentSkipActivity.this, InformationActivity.class);
        intent2.putExtra("isNeedShowAuthPage", true);
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent2);


        switch (item.servtype) {
            case 5:
            case 6: {
                switchToNoticeWebView(QIhuaAPP.getInstance().dbSevice().getNoticeByServId(item.relationid));
                break;
            }
            case 4: {
                Intent intent = new Intent(IntentSkipActivity.this, WebViewActivity.class);
                intent.putExtra("key_webView_loadUrl", item.ExtData);
                intent.putExtra("key_webviewpagetitle","请假记录");
                intent.putExtra("data", item);
                intent.putExtra("titleType","CNLEAVE");
                startActivity(intent);
            }
        }
    }

    /**
     * Shows a notice page unless the notice is null or Revoke is the string "1". In both of those
     * cases nothing opens and SetSeeInfo is not called.
     */
    public void switchToNoticeWebView(Notice itemNotice) {
        if (itemNotice == null)
            return;

        if(itemNotice.Revoke!=null&&itemNotice.Revoke.equals("1"))
            ;
        else
        {
            mQihuaJni.SetSeeInfo(1,itemNotice.ID);
            Intent intent = new Intent(IntentSkipActivity.this,WebViewActivity.class);

            intent.putExtra("key_webView_loadUrl", itemNotice.URL)
                    .putExtra("key_webviewpagetitle", itemNotice.Subject)
                    .putExtra("key_compytitle","" + itemNotice.Type)
                    .putExtra("data", itemNotice)
                    .putExtra("titleType", "通知");
            startActivity(intent);
        }
    }

    /**
     * Handler for flag "chat". A missing message, or a group message without a "ChatGroup" extra,
     * falls back to the main screen.
     */
    private void DataMessage() {

        Message item = (Message) getIntent().getSerializableExtra("message");

        if (item == null) {
            Intent intent = new Intent(IntentSkipActivity.this, InformationActivity.class);
            intent.putExtra("isNeedShowAuthPage", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return;
        }

        // totype 0 opens a one-to-one chat with userInfor as "User", and totype 1 opens the group
        // chat. Any other totype starts nothing, not even the main screen.
        if (item.totype == 0) {//个人聊天
            Intent intent2 = new Intent(IntentSkipActivity.this, InformationActivity.class);
            intent2.putExtra("isNeedShowAuthPage", true);
            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent2);

            Intent intent = new Intent(IntentSkipActivity.this, ChatMessageAcivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("User", item.userInfor);
            startActivity(intent);
        } else if (item.totype == 1) {

            ChatGroup chatgroup = (ChatGroup) getIntent().getSerializableExtra("ChatGroup");

            if (chatgroup == null) {
                Intent intent2 = new Intent(IntentSkipActivity.this, InformationActivity.class);
                intent2.putExtra("isNeedShowAuthPage", true);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
                return;
            }
            Intent intent2 = new Intent(IntentSkipActivity.this, InformationActivity.class);
            intent2.putExtra("isNeedShowAuthPage", true);
            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent2);
            Intent intent = new Intent(IntentSkipActivity.this, ChatMessageAcivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("ChatGroup", chatgroup);
            startActivity(intent);
        }
    }

    /**
     * Handler for flag "remind". It calls SetSeeInfo with code 6 for the reminder, then routes on
     * RemindType. Type 1 opens the reminder list, 5 tries the phone notice, and any other value
     * tries a regular notice, both found by NotifyId.
     */
    private void DataRemind() {
        Recvremind item = (Recvremind) getIntent().getSerializableExtra("message");
        if (item == null)
            return;
        mQihuaJni.SetSeeInfo(6,item.ID);
        Intent intent2 = new Intent(IntentSkipActivity.this, InformationActivity.class);
        intent2.putExtra("isNeedShowAuthPage", true);
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent2);


        if (item.RemindType == 1) {
            Intent intent = new Intent(IntentSkipActivity.this, RemindActivity.class);
            startActivity(intent);
        } else if (item.RemindType == 5) {
            // SetSeeInfo with code 5 is called for NotifyId even when the phone notice is not
            // stored. A null record or an ID of 0 falls back to the reminder list.
            TelNotice tel = QIhuaAPP.getInstance().dbSevice().getTelNoticeByServId(item.NotifyId);
            mQihuaJni.SetSeeInfo(5,item.NotifyId);
            if (tel != null&&tel.ID !=0) {
                Intent intent = new Intent(IntentSkipActivity.this, TelNoticeDetailActivity.class);
                intent.putExtra("TelNotice", tel);
                startActivity(intent);
            } else {
                Intent intent = new Intent(IntentSkipActivity.this, RemindActivity.class);
                startActivity(intent);
            }
        } else {
            Notice notice = QIhuaAPP.getInstance().dbSevice().getNoticeByServId(item.NotifyId);
            // ID is compared with null, so it is a boxed value. A null, a missing notice or an ID
            // of 0 all fall back to the reminder list.
            if (notice != null&&notice.ID !=null&&notice.ID !=0) {
                Intent intent = new Intent(IntentSkipActivity.this, WebViewActivity.class);
                intent.putExtra("key_webView_loadUrl", notice.URL)
                        .putExtra("key_webviewpagetitle", notice.Subject)
                        .putExtra("key_compytitle","" + notice.Type)
                        .putExtra("data", notice)
                        .putExtra("titleType", "通知");
                startActivity(intent);
            } else {
                Intent intent = new Intent(IntentSkipActivity.this, RemindActivity.class);
                startActivity(intent);
            }
        }

    }
    /**
     * Handler for flag "telNotice". It calls SetSeeInfo with code 5 and passes the intent's
     * TelNotice straight to the detail screen.
     */
    private void DataTelNotice() {

        TelNotice item = (TelNotice) getIntent().getSerializableExtra("message");
        if (item == null)
            return;
        mQihuaJni.SetSeeInfo(5,item.ID);

        Intent intent2 = new Intent(IntentSkipActivity.this, InformationActivity.class);
        intent2.putExtra("isNeedShowAuthPage", true);
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent2);

        Intent intent = new Intent(IntentSkipActivity.this, TelNoticeDetailActivity.class);
        intent.putExtra("TelNotice", item);
        startActivity(intent);
    }

    /**
     * Handler for flag "notice". Type is a string parsed as an int, and a non-numeric value throws
     * into dealData's catch.
     */
    private void DataNotice() {
        Notice item = (Notice) getIntent().getSerializableExtra("message");
        if (item == null)
            return;

        String titleType = "";
        // Type 0 calls SetSeeInfo with code 2, and Type 1 with code 3. For Type 2, subtype 1 uses
        // code 8 and any other subtype uses code 1. For example, Type "2" with subtype 1 calls
        // SetSeeInfo(8, ID) with title type "通知". Any other Type skips SetSeeInfo and still opens
        // the page with an empty titleType.
        switch(Integer.parseInt(item.Type)){
            case 0:
                mQihuaJni.SetSeeInfo(2,item.ID);
                titleType="公告";
                break;
            case 1:
                mQihuaJni.SetSeeInfo(3,item.ID);
                titleType="调查";
                break;
            case 2:
                if(item.subtype ==1){
                    mQihuaJni.SetSeeInfo(8,item.ID);
                }
                else
                    mQihuaJni.SetSeeInfo(1,item.ID);

                titleType="通知";
                break;
        }

        Intent intent2 = new Intent(IntentSkipActivity.this, InformationActivity.class);
        intent2.putExtra("isNeedShowAuthPage", true);
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent2);
        Intent intent = new Intent(IntentSkipActivity.this, WebViewActivity.class);
        intent.putExtra("key_webView_loadUrl", item.URL)
                .putExtra("key_webviewpagetitle", item.Subject)
                .putExtra("key_compytitle","" + item.Type)
                .putExtra("data", item)
                .putExtra("titleType", titleType);
        startActivity(intent);
    }

}
