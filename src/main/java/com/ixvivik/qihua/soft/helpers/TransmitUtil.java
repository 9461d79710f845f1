/*
 * Drives forwarding of a notice or a meeting summary from a web page. transmitClick goes straight
 * to transmit, or first asks the page through WebViewHelper for meeting and activity notices, and
 * transmit opens the colleague picker. When the picked users come back, showTransmitDialog builds
 * the recipient list and asks for a comment. send then shows a loading dialog and calls the
 * matching QihuaJni forward method on a background thread.
 */
package com.ixvivik.qihua.soft.helpers;

import android.text.TextUtils;
import android.widget.Toast;

import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.UIAlertViewEdit;

import java.util.ArrayList;

/**
 * "转发" in the web page menu: pick colleagues (request code 12, handled by WebViewHelper), add an
 * optional comment, then FWMsgNotice (a notice, reply 200030) or FWConfSummary (meeting minutes,
 * reply 200046). Meetings and activities first ask the page whether the user has confirmed
 * (prompt code 200).
 */
public class TransmitUtil {

    private final BaseActivity context;
    private final QihuaJni mQihuaJni;
    private final DBSevice dbSevice;
    private final WebViewHelper helper;
    /** a Notice or a ConfNoticeSummary */
    private Object notice;

    public TransmitUtil(BaseActivity context, QihuaJni mQihuaJni, DBSevice dbSevice, Object data, WebViewHelper helper) {
        this.context = context;
        this.mQihuaJni = mQihuaJni;
        this.dbSevice = dbSevice;
        this.helper = helper;
        setNotice(data);
    }

    /**
     * Other types are ignored, so a previously set notice is kept rather than cleared.
     */
    public void setNotice(Object data) {
        if (data instanceof Notice || data instanceof ConfNoticeSummary) {
            this.notice = data;
        }
    }

    public void transmitClick() {
        if (notice == null) {
            return;
        }
        if (isNeedChoice()) {
            helper.loadGetAnswer(WebViewHelper.PROMPT_GET_ANSWER_TRANSMIT);
        } else {
            transmit();
        }
    }

    private boolean isNeedChoice() {
        // Meeting summaries never need the confirmation step.
        if (notice instanceof Notice) {
            Integer subtype = ((Notice) notice).subtype;
            return subtype != null && (subtype == 1 || subtype == 2);
        }
        return false;
    }

    public void transmit() {
        // Rapid repeat taps are dropped so the picker does not open twice.
        if (notice == null || FastClickUtil.isFastClick()) {
            return;
        }
        helper.chooseUser("transmit", WebViewHelper.TRANSMIT_REQUEST_CODE);
    }

    /**
     * Asks for the optional comment and sends the forward to the chosen colleagues (the user
     * himself is left out).
     */
    public void showTransmitDialog(ArrayList<UserInfor> users) {
        if (notice == null || users == null) {
            return;
        }
        int myId = mQihuaJni.GetUserID();
        StringBuilder ids = new StringBuilder();
        StringBuilder names = new StringBuilder();
        for (UserInfor user : users) {
            if (user == null || user.UserID == myId) {
                continue;
            }
            String id = String.valueOf(user.UserID);
            // Wrapping both sides in commas matches whole ids only: with ids "12", id 1 is checked
            // as ",12," containing ",1,", which is false. E.g. picks 7, 7 and 9 plus the user
            // himself give ids "7,9" and two names joined with 、.
            if (("," + ids + ",").contains("," + id + ",")) {
                continue;
            }
            if (ids.length() > 0) {
                ids.append(',');
                names.append('、');
            }
            ids.append(id);
            names.append(user.Name);
        }
        // If every pick was filtered out, for example when only the user himself was chosen, a
        // prompt is shown and nothing is sent.
        if (ids.length() == 0) {
            Toast.makeText(context, "请选择转发人员", Toast.LENGTH_SHORT).show();
            return;
        }
        final String userIds = ids.toString();
        final UIAlertViewEdit dialog = new UIAlertViewEdit();
        dialog.show("转发给：" + names, "", "取消", "转发", "附言（选填）", new UIAlertViewEdit.AlertCallBackEdit() {
            @Override
            public void onCallBackEdit(boolean ok) {
                if (!ok) {
                    return;
                }
                // A comment of only whitespace is trimmed to an empty string before sending.
                String comment = dialog.alertDialog_content.getText().toString().trim();
                send(userIds, TextUtils.isEmpty(comment) ? "" : comment);
            }
        }, context);
    }

    private void send(final String userIds, final String comment) {
        context.showLoadingDialog("转发中...");
        // The notice is captured now, so a later setNotice cannot change what this thread
        // forwards.
        final Object target = notice;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The JNI forward call runs off the main thread, and nothing here waits for its
                // reply.
                if (target instanceof Notice) {
                    mQihuaJni.FWMsgNotice(((Notice) target).ID, userIds, comment);
                } else if (target instanceof ConfNoticeSummary) {
                    mQihuaJni.FWConfSummary(((ConfNoticeSummary) target).id, userIds, comment);
                }
            }
        }).start();
    }
}
