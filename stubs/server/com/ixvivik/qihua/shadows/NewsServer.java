/*
 * Part of the stand-in for the native library and its server: company news (企业新闻, qihua_newsinfo) and
 * its approval. A news item is sent to the company's news approver (the one GetApproveAuth answers 1
 * for); approved, it is published to everyone; rejected, it goes back to its writer with the reason. The
 * writer and the approver are told through app messages (qihua_appmessage, 短消息: servtype 1 新闻审批,
 * 2 审批通过, 3 被驳回). News written on a PC reaches the server through writeNewsOnPc (companyData).
 */
package com.ixvivik.qihua.shadows;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewsServer extends ServerPart {

    /** The news channels of company 101 (set up by its administrator). */
    static final String[] CHANNELS = {"公司新闻", "行业动态"};

    private boolean seeded;
    private boolean pcNews;

    public static NewsServer get() {
        return ShadowQihuaJni.session.part(NewsServer.class);
    }

    /** 王芳 writes "技术分享会" on the PC: the server sends it to the approver at the next login. */
    public void writeNewsOnPc() {
        pcNews = true;
    }

    private NoticesServer notices() {
        return session().part(NoticesServer.class);
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    /** The company's news approver: its first user (总经理). */
    private int approver() {
        return me().company.getAsJsonArray("users").get(0).getAsJsonObject().get("id").getAsInt();
    }

    private JsonObject user(int id) {
        for (JsonElement u : me().company.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsInt() == id) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /** Channels, and (once, after writeNewsOnPc) the news written on the PC, waiting for approval. */
    void companyData() {
        if (db().query("SELECT NewsBarID FROM qihua_companynewsbar").isEmpty()) {
            for (int i = 0; i < CHANNELS.length; i++) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("NewsBarID", i + 1);
                row.put("NewsBarName", CHANNELS[i]);
                row.put("SortIndex", i + 1);
                row.put("CreateTime", "2024-01-01 09:00:00");
                db().insert("qihua_companynewsbar", row);
            }
        }
        if (pcNews && !seeded && me() != null && myCompId() == 101) {
            seeded = true;
            JsonObject writer = user(1003);
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("Type", 1);
            row.put("Subject", "技术分享会");
            row.put("Summary", "本周五下午在三楼举办技术分享会");
            row.put("content", "本周五下午在三楼举办技术分享会");
            row.put("Senduser", writer.get("account").getAsString());
            row.put("sendName", writer.get("name").getAsString());
            row.put("CreateTime", NoticesServer.now());
            row.put("isZan", 1);
            row.put("isHuifu", 1);
            submit(row, 1003);
        }
    }

    /** The server takes a news item of `writer` and sends it to the approver. */
    private void submit(Map<String, Object> row, int writer) {
        int servId = notices().newServId();
        row.put("ServID", servId);
        row.put("URL", notices().url("news/detail.do", servId));
        row.put("ApproveFlag", 0);
        row.put("SendStatus", 0);
        row.put("draftflag", 0);
        Map<String, Object> own = new LinkedHashMap<String, Object>(row);
        own.put("SendFlag", 1);
        own.put("RecvFlag", 0);
        own.put("SeeFlag", 1);
        NoticesServer.Mail mine = notices().mail(writer, "qihua_newsinfo", "ServID = ? AND SendFlag = 1", servId);
        mine.row = own;
        if (writer == myUserId()) {
            db().insert("qihua_newsinfo", own);
            mine.insertedIn.add(notices().dbFile());
        }
        Map<String, Object> toApprove = new LinkedHashMap<String, Object>(row);
        toApprove.put("SendFlag", 0);
        toApprove.put("RecvFlag", 1);
        toApprove.put("SeeFlag", 0);
        NoticesServer.Mail m = notices().mail(approver(), "qihua_newsinfo", "ServID = ? AND RecvFlag = 1", servId);
        m.row = toApprove;
        m.event = 200020;
        m.serviceType = 6;
        appMessage(approver(), row, 1, "您有一条新闻待审批：" + row.get("Subject"));
    }

    /** An app message (短消息) to a person about a news item. */
    private void appMessage(int to, Map<String, Object> news, int servtype, String text) {
        Map<String, Object> msg = new LinkedHashMap<String, Object>();
        int servId = notices().newServId();
        msg.put("ServID", servId);
        msg.put("relationid", news.get("ServID"));
        msg.put("fromacc", myAccount());
        msg.put("fromname", notices().myName());
        msg.put("msgdesc", text);
        msg.put("servtype", servtype);
        msg.put("msgtime", NoticesServer.now());
        msg.put("ExtData", "");
        NoticesServer.Mail m = notices().mail(to, "qihua_appmessage", "ServID = ?", servId);
        m.row = msg;
        m.event = 100026;
        m.serviceType = 9;
    }

    // ------------------------------------------------------------------ natives

    /** (subject, summary, channel, praise allowed, days on top, reply allowed) */
    public int CreateMsgNews(String subject, String summary, int channel, int praise, String topDays, int reply) {
        NoticesServer.Outgoing o = new NoticesServer.Outgoing("news");
        o.fields.put("Subject", str(subject));
        o.fields.put("Summary", str(summary));
        o.fields.put("content", str(summary));
        o.fields.put("Type", channel);
        o.fields.put("isZan", praise);
        o.fields.put("isHuifu", reply);
        o.fields.put("toptime", str(topDays));
        return notices().newSendId(o);
    }

    /** Sends (or saves, after SetDraft) a news item; answers 200021 (status 0 done). */
    public int SendMsgNews(int id) {
        NoticesServer.Outgoing o = notices().take(id);
        if (o == null || !"news".equals(o.kind) || me() == null) {
            return 0;
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>(o.fields);
        row.put("Senduser", myAccount());
        row.put("sendName", notices().myName());
        row.put("CreateTime", NoticesServer.now());
        row.put("LocalPictureFile", NoticesServer.join(o.pictures));
        row.put("PictureFile", NoticesServer.join(o.pictures));
        String end = NoticesServer.pinEnd(o.str("toptime"));
        row.put("istop", end.isEmpty() ? 0 : 1);
        row.put("endtoptime", end);
        if (o.draft) {
            row.put("SendFlag", 1);
            row.put("draftflag", 1);
            row.put("SeeFlag", 1);
            int servId = notices().newServId();
            row.put("ServID", servId);
            db().insert("qihua_newsinfo", row);
            notices().keepOwnCopy("qihua_newsinfo", "ServID = ? AND SendFlag = 1", servId, row);
            event(200021, 0, id, "", "", "");
            return 1;
        }
        submit(row, myUserId());
        notices().deliver();
        event(200021, 0, id, "", "", "");
        return 1;
    }

    /** Sends again one of my news (failed or rejected), as it is stored; answers 200021. */
    public int RepeatSendMsgNews(int id) {
        Map<String, Object> row = notices().rowOf("qihua_newsinfo", "ID", id);
        if (row.isEmpty()) {
            event(200021, 1, id, "", "", "");
            return 1;
        }
        db().write("UPDATE qihua_newsinfo SET Deleted = 1 WHERE ID = ?", id);
        row.remove("ID");
        row.put("CreateTime", NoticesServer.now());
        row.put("RejectReason", "");
        submit(row, myUserId());
        notices().deliver();
        event(200021, 0, id, "", "", "");
        return 1;
    }

    /**
     * The approver decides on a news item (approve 0 agree, 1 reject with the reason); answers 200023
     * (status 17 when it was already decided). Agreed, it is published to the whole company; rejected,
     * its writer gets it back with the reason.
     */
    public int ApproveMsgNews(int id, int approve, String reason) {
        List<String[]> rows = db().query("SELECT ServID, ApproveFlag, Senduser FROM qihua_newsinfo WHERE ID = ? AND RecvFlag = 1",
                String.valueOf(id));
        if (rows.isEmpty() || approver() != myUserId()) {
            event(200023, 1, id, "", "", "");
            return 1;
        }
        if (!"0".equals(rows.get(0)[1])) {
            event(200023, 17, id, "", "", "");
            return 1;
        }
        int servId = Integer.parseInt(rows.get(0)[0]);
        Map<String, Object> decided = new LinkedHashMap<String, Object>();
        decided.put("ApproveFlag", approve == 0 ? 1 : 2);
        decided.put("AppvoreTime", NoticesServer.now());
        decided.put("RejectReason", approve == 0 ? "" : str(reason));
        db().write("UPDATE qihua_newsinfo SET ApproveFlag = ?, AppvoreTime = ?, RejectReason = ? WHERE ID = ?",
                decided.get("ApproveFlag"), decided.get("AppvoreTime"), decided.get("RejectReason"), id);
        notices().updateMails("qihua_newsinfo", servId, decided);
        Map<String, Object> news = notices().rowOf("qihua_newsinfo", "ID", id);
        news.remove("ID");
        int writer = 0;
        for (JsonElement u : me().company.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("account").getAsString().equals(rows.get(0)[2])) {
                writer = u.getAsJsonObject().get("id").getAsInt();
            }
        }
        if (approve == 0) {
            for (int userId : notices().everyone()) {
                if (userId == myUserId()) {
                    continue;   // my copy is already there
                }
                Map<String, Object> copy = new LinkedHashMap<String, Object>(news);
                copy.put("SendFlag", 0);
                copy.put("RecvFlag", 1);
                copy.put("SeeFlag", 0);
                NoticesServer.Mail m = notices().mail(userId, "qihua_newsinfo", "ServID = ? AND RecvFlag = 1", servId);
                m.row = copy;
                m.event = 200022;
                m.serviceType = 3;
            }
            appMessage(writer, news, 2, "您的新闻《" + news.get("Subject") + "》已通过审批");
        } else {
            appMessage(writer, news, 3, "您的新闻《" + news.get("Subject") + "》被驳回：" + str(reason));
        }
        notices().deliver();
        event(200023, 0, id, "", "", "");
        return 1;
    }

    /** Revokes one of my published news: everyone's copy becomes revoked; answers 200020. */
    public int RevokeMsgNews(int id) {
        List<String[]> rows = db().query("SELECT ServID FROM qihua_newsinfo WHERE ID = ? AND SendFlag = 1", String.valueOf(id));
        if (rows.isEmpty()) {
            event(200020, 1, id, "", "", "");
            return 1;
        }
        Map<String, Object> revoked = new LinkedHashMap<String, Object>();
        revoked.put("Revoke", 1);
        revoked.put("RevokeTime", NoticesServer.now());
        revoked.put("revokename", notices().myName());
        db().write("UPDATE qihua_newsinfo SET Revoke = 1, RevokeTime = ?, revokename = ? WHERE ID = ?",
                revoked.get("RevokeTime"), revoked.get("revokename"), id);
        notices().updateMails("qihua_newsinfo", Integer.parseInt(rows.get(0)[0]), revoked);
        notices().deliver();
        event(200020, 0, id, "", "", "");
        return 1;
    }
}
