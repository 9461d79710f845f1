package com.ixvivik.qihua.soft.helpers;

import android.content.Intent;
import android.widget.Toast;

import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.remind.AddRemindActivity;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.Utility;

/**
 * "提醒" in the notice page menu: opens AddRemindActivity for the notice (type 2 notice, 3 meeting,
 * 4 activity). Meetings and activities first ask the page whether the user has confirmed
 * (prompt code 100), like MeetingNoticeUtil does for the minutes.
 */
public class RemindUtil {

    private final BaseActivity context;
    private final QihuaJni mQihuaJni;
    private final DBSevice dbSevice;
    private final WebViewHelper helper;
    private Notice notice;

    public RemindUtil(BaseActivity context, QihuaJni mQihuaJni, DBSevice dbSevice, Object data, WebViewHelper helper) {
        this.context = context;
        this.mQihuaJni = mQihuaJni;
        this.dbSevice = dbSevice;
        this.helper = helper;
        // only a Notice can get a remind
        if (data instanceof Notice) {
            notice = (Notice) data;
        }
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }

    public void remindClick() {
        if (notice == null) {
            return;
        }
        if (isNeedChoice()) {
            helper.loadGetAnswer(WebViewHelper.PROMPT_GET_ANSWER_REMIND);
        } else {
            remind();
        }
    }

    /** Meetings (subtype 1) and activities (subtype 2) carry a confirmation on the page. */
    private boolean isNeedChoice() {
        return notice != null && notice.subtype != null && (notice.subtype == 1 || notice.subtype == 2);
    }

    public void remind() {
        if (notice == null || FastClickUtil.isFastClick()) {
            return;
        }
        // a notice from a list may be a partial copy; the remind screen reads it by local ID
        Notice stored = notice.ID != null && notice.ID != 0 ? dbSevice.getNoticeById(notice.ID) : null;
        if (stored == null && notice.ServID != null) {
            stored = dbSevice.getNoticeByServId(notice.ServID);
        }
        if (stored == null) {
            Toast.makeText(context, "通知不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        int subtype = stored.subtype == null ? 0 : stored.subtype;
        int type;
        if (subtype == 1) {
            if (Utility.isEnd(stored.startTime)) {
                Toast.makeText(context, "会议已开始，不能设置提醒", Toast.LENGTH_SHORT).show();
                return;
            }
            type = 3;
        } else if (subtype == 2) {
            if (Utility.isEnd(stored.answerTime)) {
                Toast.makeText(context, "报名已截止，不能设置提醒", Toast.LENGTH_SHORT).show();
                return;
            }
            type = 4;
        } else {
            type = 2;
        }
        Intent intent = new Intent(context, AddRemindActivity.class);
        intent.putExtra("noticeId", stored.ID);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
}
