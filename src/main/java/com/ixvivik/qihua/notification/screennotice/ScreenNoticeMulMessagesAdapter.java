/*
 * Shows a list of notices as rows with three text fields: a time, a type label and a content line.
 * getView reuses row views through a ViewHolder stored in each view's tag. It then dispatches on
 * the notice's type code to a config method, which loads the related record by msgid from one of
 * several stores and fills the row. Some config methods fall back to blanks or to the notice's own
 * subject when the lookup returns null; others use the record directly. setDatas swaps the backing
 * list and redraws.
 */
package com.ixvivik.qihua.notification.screennotice;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.db.DBServiceOfInfoCollect;
import com.ixvivik.qihua.db.DBServiceOfReport;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.db.ScheduleDbManager;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.Flow2flowinfo;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.MessageNotice;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.ReportEntity;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.enty.infoCollectTable.InfocollectEntity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;

public class ScreenNoticeMulMessagesAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the caller's list reference rather than a copy, so changes made to it elsewhere appear
     * only after the adapter is told to redraw, as setDatas does.
     */
    private ArrayList<MessageNotice> datas;
    private DBSevice db;
    private QihuaJni jni;

    public ScreenNoticeMulMessagesAdapter(Context context, ArrayList<MessageNotice> datas, DBSevice db, QihuaJni jni) {
        this.context = context;
        this.datas = datas;
        this.db = db;
        this.jni = jni;
    }

    public void setDatas(ArrayList<MessageNotice> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it is not stable when the list is replaced or reordered.
        return i;
    }

    @Override
    public View getView(int positon, View convertView, ViewGroup viewGroup) {
        View view;
        ViewHolder viewHolder;
        // A null convertView means no row is available to recycle, so one is inflated and its
        // three TextViews are looked up once and cached in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.cell_screennotice_mul, null);
            viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            // Recycled rows still hold the previous notice's text, so each config method has to
            // overwrite whichever fields it wants to change.
            viewHolder = (ViewHolder) view.getTag();
        }
        MessageNotice messageNotice = datas.get(positon);
        // Dispatch on the notice type; unlisted types are shown as plain notices
        switch (messageNotice.type) {
            case 100203:
                configMsgItem(viewHolder, messageNotice);
                break;
            case 3:
                configNewsItem(viewHolder, messageNotice);
                break;
            case 7:
                configTelNotice(viewHolder, messageNotice);
                break;
            case 8:
                configRemind(viewHolder, messageNotice);
                break;
            // Types 4, 5 and 6 share one rendering and differ only in the record each msgid points
            // to.
            case 4:
            case 5:
            case 6:
                configAskLeave(viewHolder, messageNotice);
                break;
            case 11:
                configCNSummary(viewHolder, messageNotice);
                break;
            case 12:
                configFlow(viewHolder, messageNotice);
                break;
            case 16:
                configFlow2(viewHolder, messageNotice);
                break;
            case 13:
                configApproval(viewHolder, messageNotice);
                break;
            case 14:
                configSchedule(viewHolder, messageNotice);
                break;
            case 15:
                configScheduleRemind(viewHolder, messageNotice);
                break;
            case 18:
                configCollectInfo(viewHolder, messageNotice);
                break;
            case 19:
                configReport(viewHolder, messageNotice);
                break;
            default:
                configNoticeItem(viewHolder, messageNotice);
                break;
        }
        return view;
    }

    /**
     * Takes the time from the report's crtime and uses a fixed label; the content is the notice's
     * subject, not text from the report.
     */
    private void configReport(ViewHolder viewHolder, MessageNotice messageNotice) {
        ReportEntity report = DBServiceOfReport.getInstance().getReportById(messageNotice.msgid);
        viewHolder.tv_time.setText(StringUtils.getNewsData(report.crtime));
        viewHolder.tv_name.setText("汇报");
        viewHolder.tv_content.setText(messageNotice.subject);
    }

    private void configCollectInfo(ViewHolder viewHolder, MessageNotice messageNotice) {
        InfocollectEntity infoCollectEntity = DBServiceOfInfoCollect.getInstance().getInfoCollectById(messageNotice.msgid);
        viewHolder.tv_time.setText(StringUtils.getNewsData(infoCollectEntity.crtime));
        viewHolder.tv_name.setText("信息收集");
        viewHolder.tv_content.setText(messageNotice.subject);
    }

    /**
     * Identical to configSchedule except for the label, so both read CreateTime from the same
     * schedule lookup.
     */
    private void configScheduleRemind(ViewHolder viewHolder, MessageNotice messageNotice) {
        Schedule schedule = ScheduleDbManager.getInstance().getScheduleById(messageNotice.msgid);
        viewHolder.tv_time.setText(StringUtils.getNewsData(schedule.CreateTime));
        viewHolder.tv_name.setText("日程提醒");
        viewHolder.tv_content.setText(messageNotice.subject);
    }

    private void configSchedule(ViewHolder viewHolder, MessageNotice messageNotice) {
        Schedule schedule = ScheduleDbManager.getInstance().getScheduleById(messageNotice.msgid);
        viewHolder.tv_time.setText(StringUtils.getNewsData(schedule.CreateTime));
        viewHolder.tv_name.setText("日程");
        viewHolder.tv_content.setText(messageNotice.subject);
    }

    /**
     * When no approval record exists, the time is blanked but the label and subject are still
     * shown, so the row stays readable.
     */
    private void configApproval(ViewHolder viewHolder, MessageNotice messageNotice) {
        ApproveMsg approveMsg = db.getApprovalMsg(messageNotice.msgid);
        if (approveMsg == null) {
            viewHolder.tv_time.setText("");
            viewHolder.tv_name.setText("审批事项");
            viewHolder.tv_content.setText(messageNotice.subject);
            return;
        }
        viewHolder.tv_time.setText(StringUtils.getNewsData(approveMsg.msgtime));
        viewHolder.tv_name.setText("审批事项");
        viewHolder.tv_content.setText(messageNotice.subject);
    }

    /**
     * The label is set before the lookup so it survives the early return; a missing record clears
     * time and content so a reused row does not keep another notice's text.
     */
    private void configFlow(ViewHolder viewHolder, MessageNotice messageNotice) {
        viewHolder.tv_name.setText("办事申请");
        YqflowInfo flowInfo = db.getFlowInfoByID(messageNotice.msgid);
        if (flowInfo == null) {
            viewHolder.tv_time.setText("");
            viewHolder.tv_content.setText("");
            return;
        }
        viewHolder.tv_time.setText(StringUtils.getNewsData(flowInfo.updatetime));
        // prompttext wins when it is non-empty, and TextUtils.isEmpty treats null as empty;
        // otherwise the reason text is shown.
        String content = TextUtils.isEmpty(flowInfo.prompttext) ? flowInfo.reason : flowInfo.prompttext;
        viewHolder.tv_content.setText(content);
    }

    private void configFlow2(ViewHolder viewHolder, MessageNotice messageNotice) {
        viewHolder.tv_name.setText("办事申请");
        Flow2flowinfo flowInfo = ApplyDbManager.getInstance().getFlow2ById(messageNotice.msgid);
        // When the record is missing, only the label is set before returning, and time and content
        // are left untouched.
        if (flowInfo == null) return;
        viewHolder.tv_time.setText(StringUtils.getNewsData(flowInfo.updatetime));
        String content = TextUtils.isEmpty(flowInfo.prompttext) ? flowInfo.descinfo : flowInfo.prompttext;
        viewHolder.tv_content.setText(content);
    }

    /**
     * Unlike most types, both the label and the content come from the summary record: the sender
     * name plus a fixed suffix, and the summary's own subject.
     */
    private void configCNSummary(ViewHolder viewHolder, MessageNotice messageNotice) {
        ConfNoticeSummary noticeSummary = db.getConfNoticeSummaryByID(messageNotice.msgid);
        viewHolder.tv_time.setText(StringUtils.getNewsData(noticeSummary.curtime));
        viewHolder.tv_name.setText(noticeSummary.sendName + "发出的会议纪要");
        viewHolder.tv_content.setText(noticeSummary.subject);
    }

    /**
     * The label is a bracketed prefix joined to the message's msgdesc, while the content stays the
     * notice subject.
     */
    private void configAskLeave(ViewHolder viewHolder, MessageNotice messageNotice) {
        AppMessage mAppMessage = db.getAppMessageById(messageNotice.msgid);
        viewHolder.tv_time.setText(StringUtils.getNewsData(mAppMessage.msgtime));
        viewHolder.tv_name.setText("[会议]-" + mAppMessage.msgdesc);
        viewHolder.tv_content.setText(messageNotice.subject);
    }

    /**
     * Label and content both come from the remind record: the sender name with a suffix, and the
     * record's Subject.
     */
    private void configRemind(ViewHolder viewHolder, MessageNotice messageNotice) {
        Recvremind recvremind = db.getRecvRemindById(messageNotice.msgid);
        viewHolder.tv_time.setText(StringUtils.getNewsData(recvremind.CreateTime));
        viewHolder.tv_name.setText(recvremind.SendName + "发出的提醒");
        viewHolder.tv_content.setText(recvremind.Subject);
    }

    /**
     * Builds the label by wrapping the sender name from the telephone notice record, and the
     * content comes from the record's Subject.
     */
    public void configTelNotice(ViewHolder viewHolder, MessageNotice messageNotice) {
        TelNotice telNotice = db.getTelNoticeById(messageNotice.msgid);
        viewHolder.tv_time.setText(StringUtils.getNewsData(telNotice.CreateTime));
        viewHolder.tv_name.setText("来自" + telNotice.SendName + "的电话通知");
        viewHolder.tv_content.setText(telNotice.Subject);
    }

    /**
     * Builds a chat preview: msgtype 0 and 9 show the text content, 5 to 8 show a bracketed
     * placeholder, and any other type leaves the preview empty before the sender prefix is added.
     */
    public void configMsgItem(ViewHolder viewHolder, MessageNotice messageNotice) {
        String subject = "";
        Message msg = db.GetUserMessage(messageNotice.msgid);
        if (msg == null) {
            viewHolder.tv_time.setText("");
            viewHolder.tv_name.setText("消息");
            viewHolder.tv_content.setText("");
            return;
        }
        switch (msg.msgtype) {
            case 0:
                subject = msg.content;
                break;
            case 6:
                subject = "[图片]";
                break;
            case 8:
                subject = "[小视频]";
                break;
            case 7:
                subject = "[语音]";
                break;
            case 5:
                subject = "[文件]";
                break;
            case 9:
                subject = msg.content;
                break;
        }
        UserInfor userfrom = db.getUserInfor(msg.fromuser);
        // A nonzero totype is treated as a group message and prefixed with the group name and the
        // sender, for example "(G)Ann:[图片]" for an image. When the sender has no name, the group
        // branch adds no prefix at all.
        if (msg.totype != 0) {
            if (userfrom != null && userfrom.Name != null)
                subject = "(" + jni.GetGroupName(msg.touser) + ")" + userfrom.Name + ":" + subject;
        } else {
            if (userfrom != null && userfrom.Name != null)
                subject = userfrom.Name + ":" + subject;
            else
                subject = msg.fromuser + ":" + subject;
        }
        MLog.i("news", "subject:=" + subject);
        viewHolder.tv_time.setText(StringUtils.getNewsData(msg.sendtime));
        viewHolder.tv_name.setText("消息");
        viewHolder.tv_content.setText(subject);
    }

    /**
     * Only reached through getView's default branch, so its own switch sees the type codes getView
     * does not list. Codes 0, 1 and 2 get their own labels, and anything else gets a generic
     * label.
     */
    public void configNoticeItem(ViewHolder viewHolder, MessageNotice messageNotice) {
        String Flag = "";
        switch (messageNotice.type) {
            case 0:
                Flag = "公告";
                break;
            case 1:
                Flag = "调查";
                break;
            case 2:
                Flag = "通知";
                // Type 2 costs an extra lookup, and subtype 1 upgrades the label to the meeting
                // variant.
                if (db.getNoticeById(messageNotice.msgid).subtype == 1)
                    Flag = "会议通知";
                break;
            default:
                Flag = "其他";
        }
        // The time here comes from the notice's senddate, since no linked record is read for these
        // types.
        viewHolder.tv_time.setText(StringUtils.getNewsData(messageNotice.senddate));
        viewHolder.tv_name.setText(Flag);
        viewHolder.tv_content.setText(messageNotice.subject);
    }

    /**
     * Creates a new DBServiceNews on every bind. ApproveFlag 0 and 2 replace the default label,
     * while any other flag or a missing record keeps the default, which ends with a trailing
     * space.
     */
    public void configNewsItem(ViewHolder viewHolder, MessageNotice messageNotice) {
        DBServiceNews dbServiceNews = new DBServiceNews(jni);
        NewsVo newsVo = dbServiceNews.getNewsByID(messageNotice.msgid);
        String Flag = "新闻 ";
        if (newsVo != null) {
            if (newsVo.ApproveFlag == 0) {
                Flag = "我的审批";
            } else if (newsVo.ApproveFlag == 2) {
                Flag = "您的新闻被驳回";
            }
        }

        viewHolder.tv_time.setText(StringUtils.getNewsData(messageNotice.senddate));
        viewHolder.tv_name.setText(Flag);
        viewHolder.tv_content.setText(messageNotice.subject);
    }

    /**
     * Caches the three row TextViews so recycled rows skip findViewById.
     */
    public class ViewHolder {
        public TextView tv_time, tv_name, tv_content;
    }
}
