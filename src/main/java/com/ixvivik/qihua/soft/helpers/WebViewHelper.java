/*
 * Drives the title, overflow menu, button visibility and back navigation of a screen whose web
 * view shows a notice, announcement, news item, meeting summary or leave record. The host calls
 * configMenuVisible with each loaded URL. That call strips the query, decides whether the menu
 * bar, export button or add-person button appears, then rebuilds the menu labels through
 * configMenus. showMenu routes a tapped label to one of four utilities built in the constructor,
 * each given the same data object. Actions that need the page's confirmation inject a JavaScript
 * prompt tagged with a numeric code, and onJsPrompt finishes the action when the page answers.
 * activityResult handles returns from the user chooser and from other screens.
 */
package com.ixvivik.qihua.soft.helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.RecvUserHelper;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.IntentSkipActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.ADWebView;
import com.ixvivik.qihua.view.TitleBarMenu;
import com.ixvivik.qihua.view.UIAlertView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds per-screen state: the menu labels, the pending finish timer, the delete id and the
 * intent-skip listener. Create one instance per displayed item, since data and type are fixed at
 * construction.
 */
public class WebViewHelper {
    /**
     * The shown item. Its runtime class (Notice, NewsVo, ConfNoticeSummary or AppMessage),
     * together with type, picks which menu branch applies.
     */
    private Object data;
    private BaseActivity activity;
    /**
     * Either one of the title constants or one of the raw keys "CNLEAVE" and
     * "APPROVE_TYPE_CONFLEAVE". It is compared with type.equals, so configTitle and configMenus
     * need it non-null.
     */
    private String type;
    /**
     * Set only by configMenuVisible and null before that, which is why configMenus checks it
     * before hiding the bar.
     */
    private RelativeLayout menuBar;
    /**
     * Posts the delayed finish from makeTimer. The back answer in onJsPrompt clears every pending
     * callback on it.
     */
    private Handler handler;
    private TitleBarMenu titleBarMenu;
    /**
     * Labels passed to TitleBarMenu. showMenu matches the same strings, so each label is both
     * display text and command. configMenus clears and refills the list on each call.
     */
    private List<String> menus = new ArrayList<>();
    public static final String
            TITLE_TYPE_VALUE_NOTICE = "通知",
            TITLE_TYPE_VALUE_NEW = "新闻",
            TITLE_TYPE_VALUE_SURVEY = "调查",
            TITLE_TYPE_VALUE_ANNOUNCEMENT = "公告",
            TITLE_TYPE_VALUE_LEAVE_APPROVE = "审批说明",
            TITLE_TYPE_VALUE_LEAVE_RECORD = "请假记录",
            TITLE_TYPE_VALUE_LEAVE_RECORD1 = "请假记录",
            TITLE_TYPE_VALUE_RESERVATION_DETAILS = "预订详情",
            TITLE_TYPE_VALUE_MEETING_SUMMARY = "会议纪要";
    private QihuaJni mQihuaJni;
    private DBSevice dbSevice;
    /**
     * When non-zero, the whole menu becomes the single delete item and the bar is forced visible.
     * It is passed to collectUtil.deleteCollect.
     */
    private int deleteID = 0;
    private ADWebView adWebView;

    /**
     * Reused for every chooseUser call; chooseUser clears its list first.
     */
    private final RecvUserHelper fsfwHelper;

    /**
     * Path suffixes matched with endsWith against the URL after everything from the first '?' is
     * removed.
     */
    class Router {
        public static final String NOTICE_DETAIL = "/notice/detail.do";
        public static final String NOTICE_READ_BEFORE = "/notice/toJoinNoticeReadrec.do";
        public static final String NOTICE_READ_END = "/notice/toMeetingSign.do";
        public static final String REQUEST_LEAVE = "/notice/toRequestLeave.do";
        public static final String REQUEST_CON_SUMMARY = "/notice/toMeetingSummary.do";
    }

    private RemindUtil remindUtil;
    private TransmitUtil transmitUtil;
    private CollectUtil collectUtil;
    private MeetingNoticeUtil meetingNoticeUtil;

    /**
     * Each utility receives the same data and, except CollectUtil, this helper. The setNotice
     * calls in the config methods later point them at the notice the menu actually acts on.
     */
    public WebViewHelper(BaseActivity activity, Object data, String type, ADWebView adWebView) {
        this.activity = activity;
        this.data = data;
        this.type = type;
        this.adWebView = adWebView;
        handler = new Handler();
        mQihuaJni = QIhuaAPP.getInstance().getQIhuaJni();
        dbSevice = QIhuaAPP.getInstance().dbSevice();
        titleBarMenu = new TitleBarMenu(activity);

        fsfwHelper = new RecvUserHelper();
        collectUtil = new CollectUtil(mQihuaJni, dbSevice, data, activity);
        remindUtil = new RemindUtil(activity, mQihuaJni, dbSevice, data,this);
        transmitUtil = new TransmitUtil(activity, mQihuaJni, dbSevice, data,this);
        meetingNoticeUtil = new MeetingNoticeUtil(activity, mQihuaJni, dbSevice, data,this);
    }

    /**
     * Only fills the title when the page supplies none. Types without a matching branch leave the
     * TextView unchanged; "CNLEAVE" and "APPROVE_TYPE_CONFLEAVE" map to the same leave-record
     * text.
     */
    public void configTitle(final WebView webView,final TextView textView) {
        if (webView.getTitle().equals("")) {
            if (type.equals(TITLE_TYPE_VALUE_NOTICE)) textView.setText(TITLE_TYPE_VALUE_NOTICE);
            else if (type.equals(TITLE_TYPE_VALUE_ANNOUNCEMENT))
                textView.setText(TITLE_TYPE_VALUE_ANNOUNCEMENT);
            else if (type.equals(TITLE_TYPE_VALUE_SURVEY))
                textView.setText(TITLE_TYPE_VALUE_SURVEY);
            else if (type.equals(TITLE_TYPE_VALUE_NEW))
                textView.setText(TITLE_TYPE_VALUE_NEW);
            else if (type.equals(TITLE_TYPE_VALUE_MEETING_SUMMARY))
                textView.setText(TITLE_TYPE_VALUE_MEETING_SUMMARY);
            else if (type.equals("CNLEAVE"))
                textView.setText(TITLE_TYPE_VALUE_LEAVE_RECORD);
            else if (type.equals("审批说明"))
                textView.setText(TITLE_TYPE_VALUE_LEAVE_APPROVE);
            else if (type.equals("APPROVE_TYPE_CONFLEAVE"))
                textView.setText(TITLE_TYPE_VALUE_LEAVE_RECORD1);
        }
    }

    public void configMenus(String type) {
        configMenus(type, null);
    }

    /**
     * The url is the query-stripped page path, or null from the public overload. With null,
     * neither notice URL test passes, so a notice adds nothing.
     */
    private void configMenus(String type, String url) {
        MLog.i("webView", "configMenus==type" + type + "==url==" + url);
        menus.clear();
        // On the detail page the notice's own menu is built. On the meeting-summary page the
        // summary stored for that notice's ServID becomes the target of collect and forward
        // instead.
        if (type.equals(TITLE_TYPE_VALUE_NOTICE) && data instanceof Notice) {
            Notice notice = (Notice) this.data;
            if (notice != null && !TextUtils.isEmpty(url) && url.endsWith(Router.NOTICE_DETAIL)) {
                setNoticeMenu(notice);
                collectUtil.setNotice(notice);
                transmitUtil.setNotice(notice);
            } else if (!TextUtils.isEmpty(url) && url.endsWith(Router.REQUEST_CON_SUMMARY)) {
                ConfNoticeSummary confNoticeSummary = dbSevice.getSummaryByNoticeServerID(notice.ServID);
                addCollectService();
                menus.add("转发");
                collectUtil.setNotice(confNoticeSummary);
                transmitUtil.setNotice(confNoticeSummary);
            }
        } else if (type.equals(TITLE_TYPE_VALUE_ANNOUNCEMENT)) {
            addCollectService();
        } else if (type.equals(TITLE_TYPE_VALUE_MEETING_SUMMARY) && this.data != null && this.data instanceof ConfNoticeSummary) {
            configConfSummaryMenu(url);
        } else if (type.equals("CNLEAVE") && this.data != null && this.data instanceof AppMessage) {
            configLeaveMenu();
        } else if (type.equals("APPROVE_TYPE_CONFLEAVE") && this.data != null && this.data instanceof Notice) {
            configApproveLeaveMenu();
        } else if (type.equals("新闻") && this.data instanceof NewsVo) {
            NewsVo newsVo = (NewsVo) this.data;
            if (newsVo.ApproveFlag != null && newsVo.ApproveFlag != 0 && newsVo.ApproveFlag != 2) {
                addCollectService();
            }
        }

        // Runs after every branch, so a non-zero deleteID discards whatever was added above.
        if (deleteID != 0) {
            menus.clear();
            menus.add("删除");
        }
        // Hides an empty bar, even if configMenuVisible just made it visible.
        if (menuBar != null && menus.size() == 0) menuBar.setVisibility(View.GONE);
    }

    /**
     * Points all four utilities at the notice carried directly as data. Menu items are added only
     * when it is non-null.
     */
    private void configApproveLeaveMenu() {
        Notice notice = (Notice) this.data;
        collectUtil.setNotice(notice);
        remindUtil.setNotice(notice);
        transmitUtil.setNotice(notice);
        meetingNoticeUtil.setNotice(notice);
        if (notice != null)
            setNoticeMenu(notice);
    }

    /**
     * The leave message links to its notice via relationid. A lookup that returns null still
     * reaches the utilities, but adds no menu items.
     */
    private void configLeaveMenu() {
        AppMessage appMessage = (AppMessage) this.data;

        Notice notice = dbSevice.getNoticeByServId(appMessage.relationid);
        collectUtil.setNotice(notice);
        remindUtil.setNotice(notice);
        transmitUtil.setNotice(notice);
        meetingNoticeUtil.setNotice(notice);
        if (notice != null)
            setNoticeMenu(notice);
    }

    /**
     * The meeting utility gets the linked notice whenever one is found. Collect and forward target
     * that notice on the detail page and the summary itself otherwise.
     */
    private void configConfSummaryMenu(String url) {
        ConfNoticeSummary confNoticeSummary = (ConfNoticeSummary) this.data;
        Notice notice = dbSevice.getNoticeByServId(confNoticeSummary.noticeid);
        if (notice != null) {
            meetingNoticeUtil.setNotice(notice);
        }
        if (notice != null && !TextUtils.isEmpty(url) && url.endsWith(Router.NOTICE_DETAIL)) {
            setNoticeMenu(notice);
            collectUtil.setNotice(notice);
            transmitUtil.setNotice(notice);
        } else {
            addCollectService();
            menus.add("转发");
            collectUtil.setNotice(data);
            transmitUtil.setNotice(data);
        }
    }

    /**
     * Special items need subtype 1 and SendFlag "1". With both fwid and modifyid 0, it adds the
     * add-participants item and either the write or the modify minutes item, chosen by
     * getMeetingSummaryisSend returning 0 or not. Example: fwid 0 and modifyid 5 adds only the
     * change item; fwid 2 adds none of them. Subtype 2 adds nothing extra.
     */
    private void setNoticeMenu(Notice notice) {
        if (notice == null) return;
        if (notice.subtype != null && notice.subtype != 0) {
            if (notice.subtype == 1) {
                if (!TextUtils.isEmpty(notice.SendFlag) && notice.SendFlag.equals("1")) {
                    if (notice.fwid == 0 && notice.modifyid == 0) {
                        menus.add("追加与会人");
                        int isSend = dbSevice.getMeetingSummaryisSend(notice.ServID);
                        if (isSend == 0)
                            menus.add("编写会议纪要");
                        else
                            menus.add("修改会议纪要");
                    }
                    if (notice.fwid == 0)
                        menus.add("变更");
                }
            } else if (notice.subtype == 2) {
            }
        }
        // Remind is left out on meeting-summary screens; collect and forward follow for every
        // notice.
        if (!type.equals(WebViewHelper.TITLE_TYPE_VALUE_MEETING_SUMMARY))
            addRemindService();
        addCollectService();
        addTranspondService();
    }


    /**
     * Collect appears only when the native SupportService check for service 16 returns non-zero.
     */
    public void addCollectService() {
        if (mQihuaJni.SupportService(16) != 0)
            menus.add("收藏");
    }

    public void addTranspondService() {
        menus.add("转发");
    }

    /**
     * Both the native support check and the create-permission check for service 10 must be
     * non-zero.
     */
    public void addRemindService() {
        if (mQihuaJni.SupportService(10) != 0 && mQihuaJni.AuthServiceCreate(10) != 0)
            menus.add("提醒");
    }

    /**
     * A Notice under the notice type is shown unless Revoke equals "1", and its ServID is handed
     * to the web view as a side effect. Any other data is shown only for the announcement, news
     * and meeting-summary types.
     */
    public boolean isCanShowMenu() {
        boolean isCanShow = false;
        if (this.data != null) {
            if (!(this.data instanceof Notice && type.equals(TITLE_TYPE_VALUE_NOTICE))) {
                if (type.equals(TITLE_TYPE_VALUE_ANNOUNCEMENT)) isCanShow = true;
                else if (type.equals(TITLE_TYPE_VALUE_NEW)) isCanShow = true;
                else if (type.equals(TITLE_TYPE_VALUE_MEETING_SUMMARY)) isCanShow = true;
            } else {
                adWebView.setNoticeId(((Notice) this.data).ServID);
                if (((Notice) this.data).Revoke == null || !((Notice) this.data).Revoke.equals("1")) isCanShow = true;
            }
        }
        return isCanShow;
    }

    /**
     * Resolves the notice behind a summary, a leave message or an approval record, and allows the
     * menu only when that notice exists and is not revoked. Like isCanShowMenu, it also sets the
     * web view's notice id.
     */
    private boolean isCanShowMenuExt() {
        if (this.data == null) return false;
        Notice notice = null;
        if (type.equals(TITLE_TYPE_VALUE_MEETING_SUMMARY)) {
            ConfNoticeSummary confNoticeSummary = (ConfNoticeSummary) this.data;
            notice = dbSevice.getNoticeByServId(confNoticeSummary.noticeid);
        } else if (type.equals("CNLEAVE")) {
            AppMessage appMessage = (AppMessage) this.data;

            notice = dbSevice.getNoticeByServId(appMessage.relationid);
        } else if (type.equals("APPROVE_TYPE_CONFLEAVE")) {
            notice = (Notice) data;
        }
        if (notice != null) {
            adWebView.setNoticeId(notice.ServID);
            return notice.Revoke == null || !notice.Revoke.equals("1");
        }
        return false;
    }

    /**
     * True only for a Notice under the notice type whose SendFlag is "1".
     */
    public boolean isCanShowAddPerson() {
        if (this.data instanceof Notice && type.equals(TITLE_TYPE_VALUE_NOTICE)) {
            Notice notice = (Notice) this.data;
            if (!TextUtils.isEmpty(notice.SendFlag) && notice.SendFlag.equals("1")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same SendFlag test, applied to the notice resolved the same way as in isCanShowMenuExt. Any
     * other type yields false.
     */
    public boolean isCanShowAddPersonExt() {
        Notice notice = null;
        if (type.equals(TITLE_TYPE_VALUE_MEETING_SUMMARY)) {
            ConfNoticeSummary confNoticeSummary = (ConfNoticeSummary) this.data;
            notice = dbSevice.getNoticeByServId(confNoticeSummary.noticeid);
        } else if (type.equals("CNLEAVE")) {
            AppMessage appMessage = (AppMessage) this.data;
            notice = dbSevice.getNoticeByServId(appMessage.relationid);
        } else if (type.equals("APPROVE_TYPE_CONFLEAVE")) {
            notice = (Notice) data;
        }
        return (notice != null && !TextUtils.isEmpty(notice.SendFlag) && notice.SendFlag.equals("1"));
    }

    /**
     * Both export checks return false unconditionally, so configMenuVisible never shows the export
     * button.
     */
    public boolean isCanShowExport() {
        return false;
    }

    public boolean isCanShowExportExt() {
        return false;
    }

    /**
     * Everything is hidden first, so each call starts clean. With an empty URL it returns before
     * configMenus, and the previous labels stay in the list.
     */
    public void configMenuVisible(RelativeLayout menuBar, TextView exportBtn, TextView addPersonBtn, String url, int deleteID) {
        this.menuBar = menuBar;
        this.deleteID = deleteID;
        addPersonBtn.setVisibility(View.GONE);
        exportBtn.setVisibility(View.GONE);
        menuBar.setVisibility(View.GONE);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Removes the query so endsWith sees only the path. For example, a URL ending in
        // "/notice/detail.do?id=5" becomes one ending in "/notice/detail.do".
        int index = url.indexOf("?");
        if (index >= 0) {
            url = url.substring(0, index);
        }
        //通知详情
        if ((url.endsWith(Router.NOTICE_DETAIL) || url.endsWith(Router.REQUEST_CON_SUMMARY))
                && (isCanShowMenu() || isCanShowMenuExt())) {
            // Notice detail and meeting summary pages show the bar when either menu check allows
            // it. Otherwise, pages reached with back history can show only the export or
            // add-person button.
            menuBar.setVisibility(View.VISIBLE);
        } else if (adWebView.webView != null && adWebView.webView.canGoBack()) {
            //已读在前
            if (url.endsWith(Router.NOTICE_READ_BEFORE)) {
                if (isCanShowExport() || isCanShowExportExt())
                    exportBtn.setVisibility(View.VISIBLE);
            } else if (url.endsWith(Router.NOTICE_READ_END)) {
                if (isCanShowAddPerson() || isCanShowAddPersonExt())
                    addPersonBtn.setVisibility(View.VISIBLE);
            }
        } else if (isCanShowMenu()) {
            // A first page that is neither detail nor summary falls back to the plain menu check,
            // then to the delete id.
            menuBar.setVisibility(View.VISIBLE);
        } else {
            if (deleteID != 0) menuBar.setVisibility(View.VISIBLE);
        }
        // The query-stripped path is passed on, so the URL tests in configMenus see the same path
        // as above.
        configMenus(type, url);
    }

    /**
     * Back handling. A leave form that may be discarded, and a notice detail page that needs
     * confirmation, first ask the page via a JavaScript prompt. Everything else steps back in web
     * history or closes the activity.
     */
    public void activityFinish() {
        String url = adWebView.webView.getUrl();
        if (TextUtils.isEmpty(url)) {
            activity.finish();
            return;
        }
        int index = url.indexOf("?");
        if (index >= 0) {
            url = url.substring(0, index);
        }

        // isNeedChoice is true only for a Notice under the notice type with subtype 1 or 2.
        boolean canChange = isNeedChoice();
        //请假回退
        if (url.endsWith(Router.REQUEST_LEAVE) && ConUtil.isConn(activity)) {
            // Both JavaScript paths require a connection. Offline, the method falls through to a
            // plain back navigation.
            loadIsEmptyForm(PROMPT_IS_EMPTY_FORM);
        } else if (url.endsWith(Router.NOTICE_DETAIL) && canChange && ConUtil.isConn(activity)) {
            // The timer is a fallback: if no PROMPT_GET_ANSWER_BACK answer arrives within three
            // seconds, the activity closes anyway. The answer cancels the timer.
            loadGetAnswer(PROMPT_GET_ANSWER_BACK);
            makeTimer();
        } else {
            if (adWebView.webView.canGoBack()) {
                adWebView.hideReloadMsg();
                adWebView.webView.goBack();
            } else {
                activity.finish();
            }
        }
    }

    /**
     * Delay of 3000 ms. Every pending callback is removed when the back answer is handled.
     */
    private void makeTimer() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        }, 3000);
    }

    public boolean isNeedChoice() {
        boolean canChange = false;
        if (!TextUtils.isEmpty(type) && type.equals(TITLE_TYPE_VALUE_NOTICE) && this.data != null && this.data instanceof Notice) {
            Notice notice = (Notice) this.data;
            if (notice != null && notice.subtype != null) {
                if (notice.subtype == 1 || notice.subtype == 2) {
                    canChange = true;
                }
            }
        }
        return canChange;
    }

    /**
     * Each label maps to one utility call. Writing and modifying minutes share the same handler,
     * and unknown labels do nothing.
     */
    public void showMenu(View v) {
        titleBarMenu.show(v, menus, new TitleBarMenu.TitleBarMenuClickListener() {
            @Override
            public void onClick(int position, String itemName) {
                if (itemName.equals("收藏")) {
                    collectUtil.collect();
                } else if (itemName.equals("提醒")) {
                    remindUtil.remindClick();
                } else if (itemName.equals("转发")) {
                    transmitUtil.transmitClick();
                } else if (itemName.equals("编写会议纪要")) {
                    meetingNoticeUtil.meetMinutesClick();
                } else if (itemName.equals("修改会议纪要")) {
                    meetingNoticeUtil.meetMinutesClick();
                } else if (itemName.equals("追加与会人")) {
                    meetingNoticeUtil.addParticipants();
                } else if (itemName.equals("变更")) {
                    meetingNoticeUtil.modifyMeeting();
                }else if (itemName.equals("删除")) {
                    collectUtil.deleteCollect(deleteID);
                }
            }
        });
    }

    /**
     * Delegates to meetingNoticeUtil.
     */
    public void addjoinpants(){
        meetingNoticeUtil.addjoinpants();
    }

    /**
     * In the injected script, the page function's result becomes the prompt message and the code
     * becomes the default text, for example prompt(getAnswer(), '300'). If the page lacks
     * getAnswer, the message is false.
     */
    protected void loadGetAnswer(int promptCode) {
        adWebView.webView.loadUrl("javascript:prompt(typeof getAnswer === 'function'&&getAnswer()," + "'" + promptCode + "'" + ")");
    }

    /**
     * Same pattern as loadGetAnswer, using the page's isEmptyForm function.
     */
    protected void loadIsEmptyForm(int promptCode) {
        adWebView.webView.loadUrl("javascript:prompt(typeof isEmptyForm === 'function'&&isEmptyForm()," + "'" + promptCode + "'" + ")");
    }

    /**
     * Codes sent through the prompt and dispatched in onJsPrompt; each names the action to finish
     * once the page answers.
     */
    public static final int PROMPT_GET_ANSWER_REMIND = 100;

    public static final int PROMPT_GET_ANSWER_TRANSMIT = 200;//转发
    public static final int PROMPT_GET_ANSWER_BACK = 300;
    public static final int PROMPT_GET_ANSWER_ADDMINUTE = 400;
    public static final int PROMPT_IS_EMPTY_FORM = 500;

    public static final int PROMPT_INTENT_SKIP = 600;

    /**
     * Integer.parseInt throws on a non-numeric code, and unknown codes return false. For the
     * confirmation codes, "0" shows a not-yet-confirmed alert and any other answer, null included,
     * runs the action.
     */
    public boolean onJsPrompt(String defaultValue, String promptCode) {
        int code = Integer.parseInt(promptCode);
        switch (code) {
            case PROMPT_GET_ANSWER_REMIND:
                if (defaultValue != null && defaultValue.equals("0")) {
                    new UIAlertView().show("提示", "您还没有确认，请先确认", "", "知道了", null, activity);
                } else {
                    remindUtil.remind();
                }
                return true;
            case PROMPT_GET_ANSWER_TRANSMIT:
                if (defaultValue != null && defaultValue.equals("0")) {
                    new UIAlertView().show("提示", "您还没有确认，请先确认", "", "知道了", null, activity);
                } else {
                    transmitUtil.transmit();
                }
                return true;
            case PROMPT_GET_ANSWER_BACK:
                // Cancels the three-second fallback from makeTimer before deciding, so the
                // activity is not finished twice or while the alert is up.
                handler.removeCallbacksAndMessages(null);
                if (defaultValue != null && defaultValue.equals("0")) {
                    new UIAlertView().show("提示", "您还没有确认，请先确认", "", "知道了", null, activity);
                } else {
                    activity.finish();
                }
                return true;
            case PROMPT_IS_EMPTY_FORM:
                // "1" asks before going back or closing. Any other answer navigates back at once.
                // This case returns false, unlike the confirmation codes.
                if (defaultValue != null && defaultValue.equals("1")) {
                    new UIAlertView().show("提示", "确定放弃当前请假申请吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean isOK) {
                            if (isOK) {
                                if (adWebView.webView.canGoBack()) {
                                    adWebView.hideReloadMsg();
                                    adWebView.webView.goBack();
                                } else {
                                    activity.finish();
                                }
                            }
                        }
                    }, activity);
                } else {
                    if (adWebView.webView.canGoBack()) {
                        adWebView.hideReloadMsg();
                        adWebView.webView.goBack();
                    } else {
                        activity.finish();
                    }
                }
                return false;
            case PROMPT_GET_ANSWER_ADDMINUTE:
                if (defaultValue != null && defaultValue.equals("0")) {
                    new UIAlertView().show("提示", "您还没有确认，请先确认", "", "知道了", null, activity);
                } else {
                    meetingNoticeUtil.addMeetingMinutes();
                }
                return true;
            // Reports false for "0" and true otherwise. Nothing happens if no listener is
            // registered.
            case PROMPT_INTENT_SKIP:
                if (intentSkipListener != null) {
                    if (defaultValue != null && defaultValue.equals("0")) {
                        intentSkipListener.callback(false);
                    } else {
                        intentSkipListener.callback(true);
                    }
                }
                break;
        }
        return false;
    }


    /**
     * Request codes for the user chooser. TRANSMIT, ADD_CONF and ADD_JOIN are read back in
     * activityResult.
     */
    public static final int TRANSMIT_REQUEST_CODE = 12;
    public static final int ADD_CONF_REQUEST_CODE = 13;

    public static final int REMOVE_REQUEST_CODE = 14;
    public static final int ADD_JOIN_REQUEST_CODE = 15;

    /**
     * The preselected users replace the chooser's list, so a null list opens it with nothing
     * selected.
     */
    protected void chooseUser(String checkIDs, int requestCode, ArrayList<UserInfor> selected) {
        fsfwHelper.clearWorksArray();

        if (selected != null)
            fsfwHelper.setWorksArray(selected);
        fsfwHelper.chooseUser(activity, Message_Choose.class, checkIDs, requestCode);
    }

    protected void chooseUser(String checkIDs, int requestCode) {
        chooseUser(checkIDs, requestCode, null);
    }

    /**
     * Joins UserIDs with commas; substring(1) drops the leading comma. Example: ids 3, 7, 9 build
     * ",3,7,9", which becomes "3,7,9". A null or empty list gives "".
     */
    protected String getRecvUsers(ArrayList<UserInfor> recvDatas) {
        String str = "";

        if (recvDatas != null && recvDatas.size() > 0) {
            for (int i = 0; i < recvDatas.size(); i++) {
                str = str + "," + recvDatas.get(i).UserID;
            }

            str = str.substring(1);
        }

        return str;
    }

    // Quotes a value as a JavaScript string literal
    private static String jsString(String value) {
        // String.valueOf turns null into the text null, so a missing extra reaches the page as the
        // string "null" rather than as JavaScript null.
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * Acts only on RESULT_OK. Chooser results come from the static ChooseHelper.allSelectedUser
     * list and are shallow-copied before use.
     */
    public void activityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TRANSMIT_REQUEST_CODE) {
                // An empty forward selection shows a toast and stops, so the forward dialog never
                // opens with no recipients.
                ArrayList<UserInfor> selectedUser = (ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone();
                if (selectedUser == null || selectedUser.size() == 0) {
                    Toast.makeText(activity, "请选择转发人员", Toast.LENGTH_SHORT).show();
                    return;
                }
                transmitUtil.showTransmitDialog(selectedUser);
            } else if (requestCode == ADD_CONF_REQUEST_CODE) {
                ArrayList<UserInfor> selectedUser = (ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone();
                meetingNoticeUtil.showPartDialog(selectedUser, ADD_CONF_REQUEST_CODE);
            } else if (requestCode == ADD_JOIN_REQUEST_CODE) {
                ArrayList<UserInfor> selectedUser = (ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone();
                meetingNoticeUtil.showPartDialog(selectedUser, ADD_JOIN_REQUEST_CODE);
            } else if (requestCode == 1200) {
                //回退刷新
                adWebView.webView.reload();
            }else if (requestCode == 1300 && data != null){
                String content = data.getStringExtra("content");
                String ids = data.getStringExtra("userids");
                adWebView.webView.loadUrl("javascript:webreview(" + jsString(content) + "," + jsString(ids) + ")");
            }else if (requestCode == 1400 && data != null){
                String content = data.getStringExtra("content");
                adWebView.webView.loadUrl("javascript:webreply(" + jsString(content) + ")");
            }
            // 批准
            if (requestCode == 682) {
                // Requests 682 and 6666 are tested separately from the chain above. A missing
                // reason becomes an empty string, and missing id or state extras default to 0.
                activity.showLoadingDialog("请稍候...");
                String s = data.getStringExtra("reason");
                if (TextUtils.isEmpty(s))
                    s = "";
                int state = data.getIntExtra("state", 0);
                int id = data.getIntExtra("id", 0);
                mQihuaJni.ApproveRoomOrder(id, state, s);
            }
            // 撤销
            if (requestCode == 6666) {
                activity.showLoadingDialog("请稍候...");
                String s = data.getStringExtra("reason");
                if (TextUtils.isEmpty(s))
                    s = "";
                int id = data.getIntExtra("id", 0);
                mQihuaJni.RevokeRoomOrder(id, s);
            }
        }
    }

    /**
     * Dismisses the title-bar menu.
     */
    public void release() {
        titleBarMenu.dismiss();
    }

    /**
     * Kept in a field so onJsPrompt can answer PROMPT_INTENT_SKIP after the page responds.
     */
    IntentSkipActivity.IntentSkipListener intentSkipListener;

    /**
     * Answers true immediately unless the page is notice detail, isNeedChoice holds and a
     * connection exists. In that case the page is asked, and the answer arrives later through
     * onJsPrompt.
     */
    public void intentSkip(IntentSkipActivity.IntentSkipListener listener) {
        this.intentSkipListener = listener;
        String url = adWebView.webView.getUrl();
        if (TextUtils.isEmpty(url)) {
            intentSkipListener.callback(true);
            return;
        }
        int index = url.indexOf("?");
        if (index >= 0) {
            url = url.substring(0, index);
        }
        boolean canChange = isNeedChoice();

        if (!url.endsWith(Router.NOTICE_DETAIL) || !canChange || !ConUtil.isConn(activity)) {
            intentSkipListener.callback(true);
            return;
        }
        loadGetAnswer(PROMPT_INTENT_SKIP);
    }
}
