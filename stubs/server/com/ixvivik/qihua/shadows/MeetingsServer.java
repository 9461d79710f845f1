/*
 * Part of the stand-in for the native library and its server: meeting notices' sign-in (qihua_meetsign),
 * added people, changes and leave, minutes (qihua_confnoticesummary), reminders, telephone notices and
 * the phone meeting history (qihua_confhistory). Meeting notices themselves are
 * notices (NoticesServer: CreateMsgNotice with subtype 1); this part adds what only meetings have.
 */
package com.ixvivik.qihua.shadows;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MeetingsServer extends ServerPart {

    private NoticesServer notices() {
        return session().part(NoticesServer.class);
    }

    /** The company's meeting types (set up by its administrator on the server). */
    static final String[] MEETING_TYPES = {"例会", "专题会", "培训会"};

    /** Company data this part keeps in the local tables: the meeting types. */
    void companyData() {
        if (db().query("SELECT TypeId FROM qihua_confnoticetype").isEmpty()) {
            for (int i = 0; i < MEETING_TYPES.length; i++) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("TypeId", i + 1);
                row.put("TypeName", MEETING_TYPES[i]);
                row.put("SortIndex", i + 1);
                db().insert("qihua_confnoticetype", row);
            }
        }
    }

    /** Each invitee of a meeting gets a sign-in row (not signed yet); it shows once sign-in is set up. */
    void mailSignRow(int userId, Map<String, Object> notice) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("signstatus", 0);
        row.put("recvtime", NoticesServer.now());
        row.put("seeflag", 0);
        row.put("deleted", 0);
        NoticesServer.Mail m = notices().mail(userId, "qihua_meetsign",
                "noticeid = (SELECT ID FROM qihua_noticeinfo WHERE ServID = ? AND RecvFlag = 1)", notice.get("ServID"));
        m.row = row;
        m.linkNotice = ((Number) notice.get("ServID")).intValue();
    }

    private static long time(String t) {
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA)
                    .parse(NoticesServer.fullTime(t)).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Signs me in to a meeting (my local notice id); answers 200050. Refused (status 1) before the
     * sign-in starts and after it ends; in time it is 正常 (status 1) up to the meeting's start and
     * 迟到 (2) after it. Whether the phone sees the meeting's Wi-Fi and is near enough is the app's check.
     */
    public int StartSign(int id) {
        List<String[]> rows = db().query("SELECT a.signstarttime, a.signendtime, a.starttime, b.signstatus FROM qihua_noticeinfo a,"
                + " qihua_meetsign b WHERE a.ID = ? AND b.noticeid = a.ID AND a.wifion = 1 AND a.Revoke = 0", String.valueOf(id));
        long now = System.currentTimeMillis();
        if (rows.isEmpty() || !"0".equals(rows.get(0)[3]) || now < time(rows.get(0)[0])
                || (time(rows.get(0)[1]) != 0 && now > time(rows.get(0)[1]))) {
            event(200050, 1, id, "", "", "");
            return 1;
        }
        int status = now <= time(rows.get(0)[2]) ? 1 : 2;
        db().write("UPDATE qihua_meetsign SET signstatus = ?, signtime = ? WHERE noticeid = ?", status, NoticesServer.now(), id);
        event(200050, 0, id, "", "", "");
        return 1;
    }

    /**
     * The organiser changes a meeting's sign-in (times, Wi-Fi, place; longitude, latitude); answers
     * 200051. Every invitee's copy follows.
     */
    public int ChangeSignSetting(int id, String start, String end, String wifi, String place, String address, String lon,
            String lat) {
        List<String[]> rows = db().query("SELECT ServID FROM qihua_noticeinfo WHERE ID = ? AND SendFlag = 1", String.valueOf(id));
        if (rows.isEmpty()) {
            event(200051, 1, id, "", "", "");
            return 1;
        }
        Map<String, Object> sign = new LinkedHashMap<String, Object>();
        sign.put("wifion", 1);
        sign.put("signstarttime", NoticesServer.fullTime(start));
        sign.put("signendtime", NoticesServer.fullTime(end));
        sign.put("wifiname", wifi == null ? "" : wifi);
        sign.put("signplace", place == null ? "" : place);
        sign.put("placedesc", address == null ? "" : address);
        sign.put("jpos", lon == null ? "" : lon);
        sign.put("wpos", lat == null ? "" : lat);
        StringBuilder set = new StringBuilder();
        java.util.List<Object> values = new java.util.ArrayList<Object>();
        for (Map.Entry<String, Object> e : sign.entrySet()) {
            set.append(set.length() == 0 ? "" : ", ").append(e.getKey()).append(" = ?");
            values.add(e.getValue());
        }
        values.add(id);
        db().write("UPDATE qihua_noticeinfo SET " + set + " WHERE ID = ?", values.toArray());
        notices().updateMails("qihua_noticeinfo", Integer.parseInt(rows.get(0)[0]), sign);
        notices().deliver();
        event(200051, 0, id, "", "", "");
        return 1;
    }

    /**
     * A meeting its organiser set up on the PC client (the server's web side): sent at once to the
     * invitees, with WiFi sign-in. Times are minutes from now (negative: already past). For tests that
     * need a meeting whose sign-in is already open, which the app itself never lets one set up.
     */
    public static void organisedOnPc(String organiserMobile, String title, int startIn, int signStartIn, int signEndIn,
            String wifi, String place, double lat, double lon, String... inviteeMobiles) {
        ShadowQihuaJni.Session session = ShadowQihuaJni.session;
        ServerStandIn.Member organiser = session.server.members(organiserMobile).get(0);
        NoticesServer notices = session.part(NoticesServer.class);
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA);
        long now = System.currentTimeMillis();
        int servId = notices.newServId();
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("Type", 2);
        row.put("subtype", 1);
        row.put("ServID", servId);
        row.put("Subject", title);
        row.put("Summary", title);
        row.put("content", title);
        row.put("URL", "/PZDF_MS_MOBILE/notice/detail.do?id=" + servId);
        row.put("Senduser", organiser.user.get("account").getAsString());
        row.put("sendname", organiser.user.get("name").getAsString());
        row.put("CreateTime", f.format(new java.util.Date(now)));
        row.put("starttime", f.format(new java.util.Date(now + startIn * 60000L)));
        row.put("anstime", f.format(new java.util.Date(now + startIn * 60000L)));
        row.put("joinplace", place);
        row.put("ConfManager", organiser.user.get("id").getAsInt());
        row.put("wifion", 1);
        row.put("signstarttime", f.format(new java.util.Date(now + signStartIn * 60000L)));
        row.put("signendtime", f.format(new java.util.Date(now + signEndIn * 60000L)));
        row.put("wifiname", wifi);
        row.put("signplace", place);
        row.put("placedesc", place);
        row.put("jpos", String.valueOf(lon));
        row.put("wpos", String.valueOf(lat));
        StringBuilder users = new StringBuilder();
        for (String mobile : inviteeMobiles) {
            users.append(users.length() == 0 ? "" : ",").append(session.server.members(mobile).get(0).user.get("id").getAsInt());
        }
        row.put("recvusers", users.toString());
        Map<String, Object> own = new LinkedHashMap<String, Object>(row);
        own.put("SendFlag", 1);
        NoticesServer.Mail mine = notices.mail(organiser.user.get("id").getAsInt(), "qihua_noticeinfo", "ServID = ? AND SendFlag = 1", servId);
        mine.row = own;
        for (String mobile : inviteeMobiles) {
            int userId = session.server.members(mobile).get(0).user.get("id").getAsInt();
            Map<String, Object> copy = new LinkedHashMap<String, Object>(row);
            copy.put("RecvFlag", 1);
            NoticesServer.Mail m = notices.mail(userId, "qihua_noticeinfo", "ServID = ? AND RecvFlag = 1", servId);
            m.row = copy;
            m.event = 100004;
            m.eventArg3 = "id";
            m.serviceType = 10;
            session.part(MeetingsServer.class).mailSignRow(userId, row);
        }
        notices.deliver();
    }

    // ------------------------------------------------------------------ changes of a sent meeting, leave

    /** 追加与会人 of a sent meeting (my local notice id): the people are added and get it; answers 200034. */
    public int AppendConfNoticeUser(int meetId, String userIds) {
        return addPeople(meetId, userIds, 200034);
    }

    /** 加人 of a sent meeting, as AppendConfNoticeUser; answers 200035. */
    public int JoinConfNoticeUser(int meetId, String userIds) {
        return addPeople(meetId, userIds, 200035);
    }

    private int addPeople(int meetId, String userIds, int reply) {
        List<String[]> rows = db().query("SELECT ServID, recvusers FROM qihua_noticeinfo WHERE ID = ? AND SendFlag = 1"
                + " AND subtype = 1 AND Revoke = 0", String.valueOf(meetId));
        List<Integer> added = notices().recipients(userIds);
        if (rows.isEmpty() || added.isEmpty()) {
            event(reply, 1, meetId, "", "", "");
            return 1;
        }
        List<Integer> all = new java.util.ArrayList<Integer>(notices().recipients(rows.get(0)[1]));
        added.removeAll(all);
        all.addAll(added);
        StringBuilder users = new StringBuilder();
        for (int id : all) {
            users.append(users.length() == 0 ? "" : ",").append(id);
        }
        Map<String, Object> changed = new LinkedHashMap<String, Object>();
        changed.put("recvusers", users.toString());
        db().write("UPDATE qihua_noticeinfo SET recvusers = ? WHERE ID = ?", users.toString(), meetId);
        notices().updateMails("qihua_noticeinfo", Integer.parseInt(rows.get(0)[0]), changed);
        Map<String, Object> sent = notices().rowOf("qihua_noticeinfo", "ID", meetId);
        sent.remove("ID");
        notices().mailNotice(sent, added);
        event(reply, 0, meetId, "", "", "");
        return 1;
    }

    /**
     * 变更 of a sent meeting (my local notice id): the change goes to its people as a meeting notice of
     * its own (modifyid: the meeting's ServID, content: the change); answers 200040.
     */
    public int ModifyMsgNotice(int noticeId, String content) {
        List<String[]> rows = db().query("SELECT ServID, recvusers FROM qihua_noticeinfo WHERE ID = ? AND SendFlag = 1"
                + " AND subtype = 1 AND Revoke = 0", String.valueOf(noticeId));
        if (rows.isEmpty()) {
            event(200040, 1, noticeId, "", "", "");
            return 1;
        }
        Map<String, Object> change = notices().rowOf("qihua_noticeinfo", "ID", noticeId);
        change.remove("ID");
        int servId = notices().newServId();
        change.put("ServID", servId);
        change.put("modifyid", Integer.parseInt(rows.get(0)[0]));
        change.put("content", content);
        change.put("Summary", content);
        change.put("CreateTime", NoticesServer.now());
        change.put("URL", notices().url("notice/detail.do", servId));
        db().insert("qihua_noticeinfo", change);
        notices().keepOwnCopy("qihua_noticeinfo", "ServID = ? AND SendFlag = 1", servId, change);
        notices().mailNotice(change, notices().recipients(rows.get(0)[1]));
        event(200040, 0, noticeId, "", "", "");
        return 1;
    }

    /** Meeting ServID → the user ids whose leave was agreed. */
    private final Map<Integer, java.util.Set<Integer>> leaves = new java.util.HashMap<Integer, java.util.Set<Integer>>();

    /**
     * The meeting page's leave form (toRequestLeave.do, a page of the server) was sent by `mobile` for
     * the meeting `servId`: its manager (or else its sender) gets it in the approval inbox (servtype 2,
     * 100030, 消息 row 13).
     */
    public static void leaveAsked(String mobile, int servId, String reason) {
        ShadowQihuaJni.Session session = ShadowQihuaJni.session;
        NoticesServer notices = session.part(NoticesServer.class);
        ServerStandIn.Member asking = session.server.members(mobile).get(0);
        int approver = 0;
        for (NoticesServer.Mail m : notices.mails) {
            if (m.table.equals("qihua_noticeinfo") && m.row != null && String.valueOf(servId).equals(String.valueOf(m.args[0]))
                    && Integer.valueOf(1).equals(m.row.get("SendFlag"))) {
                approver = m.row.get("ConfManager") instanceof Number && ((Number) m.row.get("ConfManager")).intValue() != 0
                        ? ((Number) m.row.get("ConfManager")).intValue() : m.to;
            }
        }
        int leaveId = notices.newServId();
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("ID", leaveId);
        row.put("LocalID", leaveId);
        row.put("ServID", leaveId);
        row.put("fromuser", asking.user.get("id").getAsInt());
        row.put("fromname", asking.user.get("name").getAsString());
        row.put("msgdesc", reason);
        row.put("servtype", 2);
        row.put("ExtData", "noticeid=" + servId);
        row.put("msgtime", NoticesServer.now());
        row.put("localtime", NoticesServer.now());
        row.put("State", 0);
        NoticesServer.Mail m = notices.mail(approver, "qihua_approvemsg", "ID = ?", leaveId);
        m.row = row;
        m.event = 100030;
        m.serviceType = 13;
        notices.deliver();
    }

    /** The manager's answer to a leave (0 agree, 1 disagree, with the opinion); answers 200042. */
    public int ApproveConfLeave(int meetId, int approve, String opinion) {
        List<String[]> rows = db().query("SELECT ExtData, fromuser FROM qihua_approvemsg WHERE ID = ? AND servtype = 2 AND State = 0",
                String.valueOf(meetId));
        if (rows.isEmpty()) {
            event(200042, 1, meetId, "", "", "");
            return 1;
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("State", approve == 0 ? 1 : 2);
        answer.put("Reason", opinion == null ? "" : opinion);
        db().write("UPDATE qihua_approvemsg SET State = ?, Reason = ? WHERE ID = ?", answer.get("State"), answer.get("Reason"), meetId);
        notices().updateMails("qihua_approvemsg", meetId, answer);
        if (approve == 0) {
            int servId = Integer.parseInt(rows.get(0)[0].substring(rows.get(0)[0].indexOf('=') + 1));
            if (!leaves.containsKey(servId)) {
                leaves.put(servId, new java.util.LinkedHashSet<Integer>());
            }
            leaves.get(servId).add(Integer.parseInt(rows.get(0)[1]));
        }
        event(200042, 0, meetId, "", "", "");
        return 1;
    }

    // ------------------------------------------------------------------ minutes (会议纪要)

    /** (meeting's server id or 0, subject, content, meeting time, place, attendees, attachments, type, draft's server id) */
    public int CreateConfNoticeSummary(int noticeId, String subject, String content, String time, String place,
            String joinUsers, String docs, int type, int servId) {
        NoticesServer.Outgoing o = new NoticesServer.Outgoing("minutes");
        o.fields.put("noticeid", noticeId);
        o.fields.put("subject", subject == null ? "" : subject);
        o.fields.put("content", content == null ? "" : content);
        o.fields.put("joinTime", time == null ? "" : time);
        o.fields.put("joinPlace", place == null ? "" : place);
        o.fields.put("JoinUser", joinUsers == null ? "" : joinUsers);
        o.fields.put("conftype", type);
        o.docs = docs == null ? "" : docs;
        return notices().newSendId(o);
    }

    /** The user ids (comma list) whose leave from a meeting (my local notice id) was agreed. */
    public String GetConfNoticeLeave(int meetId) {
        List<String[]> rows = db().query("SELECT ServID FROM qihua_noticeinfo WHERE ID = ?", String.valueOf(meetId));
        StringBuilder ids = new StringBuilder();
        if (!rows.isEmpty() && leaves.containsKey(Integer.parseInt(rows.get(0)[0]))) {
            for (int id : leaves.get(Integer.parseInt(rows.get(0)[0]))) {
                ids.append(ids.length() == 0 ? "" : ",").append(id);
            }
        }
        return ids.toString();
    }

    /** Sends (or saves after SetDraft) minutes to the chosen people; answers 200033, the readers get 100025. */
    public int SendConfNoticeSummary(int id) {
        NoticesServer.Outgoing o = notices().take(id);
        if (o == null || !"minutes".equals(o.kind) || me() == null) {
            return 0;
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>(o.fields);
        row.put("senduser", myAccount());
        row.put("sendName", notices().myName());
        row.put("recvusers", o.users);
        row.put("localdocfile", o.docs);
        row.put("docfile", o.docs);
        row.put("curtime", NoticesServer.now());
        row.put("SendFlag", 1);
        row.put("SeeFlag", 1);
        int servId = notices().newServId();
        row.put("ServID", servId);
        List<Integer> to = notices().recipients(o.users);
        if (o.draft) {
            row.put("draftflag", 1);
            db().insert("qihua_confnoticesummary", row);
            notices().keepOwnCopy("qihua_confnoticesummary", "ServID = ? AND SendFlag = 1", servId, row);
            event(200033, 0, id, "", "", "");
            return 1;
        }
        boolean failed = to.isEmpty() || !NoticesServer.missingFiles(o.docs).isEmpty();
        row.put("SendStatus", failed ? 1 : 0);
        row.put("URL", notices().url("confsummary/detail.do", servId));
        db().insert("qihua_confnoticesummary", row);
        if (!failed) {
            mailMinutes(row, servId, to);
        }
        event(200033, failed ? 1 : 0, id, "", "", "");
        return 1;
    }

    /** Sends again minutes whose send failed; answers 200033. */
    public int RepeatSendConfNoticeSummary(int id) {
        List<String[]> rows = db().query("SELECT recvusers, localdocfile FROM qihua_confnoticesummary WHERE id = ? AND SendFlag = 1",
                String.valueOf(id));
        if (rows.isEmpty() || notices().recipients(rows.get(0)[0]).isEmpty()
                || !NoticesServer.missingFiles(rows.get(0)[1]).isEmpty()) {
            event(200033, 1, id, "", "", "");
            return 1;
        }
        int servId = notices().newServId();
        db().write("UPDATE qihua_confnoticesummary SET SendStatus = 0, draftflag = 0, ServID = ?, URL = ? WHERE id = ?",
                servId, notices().url("confsummary/detail.do", servId), id);
        Map<String, Object> row = notices().rowOf("qihua_confnoticesummary", "id", id);
        row.remove("id");
        mailMinutes(row, servId, notices().recipients(rows.get(0)[0]));
        event(200033, 0, id, "", "", "");
        return 1;
    }

    /** Keeps my copy of sent minutes and delivers them to the readers (100025). */
    private void mailMinutes(Map<String, Object> row, int servId, List<Integer> to) {
        notices().keepOwnCopy("qihua_confnoticesummary", "ServID = ? AND SendFlag = 1", servId, row);
        for (int userId : to) {
            Map<String, Object> copy = new LinkedHashMap<String, Object>(row);
            copy.put("SendFlag", 0);
            copy.put("RecvFlag", 1);
            copy.put("SeeFlag", 0);
            NoticesServer.Mail m = notices().mail(userId, "qihua_confnoticesummary", "ServID = ? AND RecvFlag = 1", servId);
            m.row = copy;
            m.event = 100025;
            m.serviceType = 11;
        }
        notices().deliver();
    }

    // ------------------------------------------------------------------ reminders (提醒)

    /** (description, event time, type 1 自定义 2 通知 3 会议 4 活动 5 电话通知, the item's server id, 1 its receivers 2 me 3 both) */
    public int CreateRemind(String subject, String stopTime, int remindType, int notifyId, int notifyWho) {
        NoticesServer.Outgoing o = new NoticesServer.Outgoing("remind");
        o.fields.put("Subject", subject == null ? "" : subject);
        o.fields.put("StopTime", NoticesServer.fullTime(stopTime));
        o.fields.put("RemindType", remindType);
        o.fields.put("NotifyId", notifyId);
        o.fields.put("NotifyWho", notifyWho);
        return notices().newSendId(o);
    }

    /** One time of a reminder ("yyyy-MM-dd HH:mm[:ss]") and how (1 弹窗, 2 电话). */
    public int SetRemindItem(int id, int index, String time, int method) {
        NoticesServer.Outgoing o = notices().outgoing(id);
        if (o == null) {
            return 0;
        }
        o.fields.put("item" + index, NoticesServer.fullTime(time) + "|" + method);
        return 1;
    }

    /** The people a reminder goes to. */
    private java.util.Set<Integer> remindTargets(NoticesServer.Outgoing o) {
        java.util.Set<Integer> to = new java.util.LinkedHashSet<Integer>();
        int type = o.num("RemindType");
        int who = o.num("NotifyWho");
        if (type == 1) {
            to.addAll(notices().recipients(o.users));
            return to;
        }
        if (who == 1 || who == 3) {
            String receivers = "";
            List<String[]> rows = type == 5
                    ? db().query("SELECT RecvUsers FROM qihua_telnotify WHERE ServID = ?", String.valueOf(o.num("NotifyId")))
                    : db().query("SELECT recvusers FROM qihua_noticeinfo WHERE ServID = ?", String.valueOf(o.num("NotifyId")));
            if (!rows.isEmpty()) {
                receivers = rows.get(0)[0];
            }
            to.addAll(notices().recipients(receivers));
        }
        if (who == 2 || who == 3) {
            to.add(myUserId());
        }
        return to;
    }

    /**
     * Sends a reminder: my record of each of its times (qihua_sendremind), and for each person a
     * reminder that reaches them at that time (qihua_recvremind, 100019). Answers 200621.
     */
    public int SendRemind(int id) {
        NoticesServer.Outgoing o = notices().take(id);
        if (o == null || !"remind".equals(o.kind) || me() == null) {
            return 0;
        }
        java.util.Set<Integer> to = remindTargets(o);
        if (to.isEmpty()) {
            event(200621, 1, id, "", "", "");
            return 1;
        }
        StringBuilder users = new StringBuilder();
        for (int u : to) {
            // the app names the people of a reminder by account
            users.append(users.length() == 0 ? "" : ",").append(notices().user(u).get("account").getAsString());
        }
        int servId = notices().newServId();
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA);
        for (int i = 0; o.fields.containsKey("item" + i); i++) {
            String[] item = o.str("item" + i).split("\\|");
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("ServID", servId);
            row.put("Subject", o.str("Subject"));
            row.put("RecvUsers", users.toString());
            row.put("SendUser", myAccount());
            row.put("SendName", notices().myName());
            row.put("CreateTime", NoticesServer.now());
            row.put("RemindType", o.num("RemindType"));
            row.put("NotifyId", o.num("NotifyId"));
            row.put("NotifyWho", o.num("NotifyWho"));
            row.put("RemintTime", item[0]);
            row.put("StopTime", o.str("StopTime"));
            row.put("audiofile", o.record);
            row.put("audiosize", o.recordSize);
            row.put("audioduration", o.recordDuration);
            row.put("SeeFlag", 1);
            db().insert("qihua_sendremind", row);
            long at;
            try {
                at = f.parse(item[0]).getTime();
            } catch (java.text.ParseException e) {
                at = 0;
            }
            for (int userId : to) {
                Map<String, Object> copy = new LinkedHashMap<String, Object>(row);
                copy.remove("NotifyWho");
                copy.put("NotifyMethod", item.length > 1 ? Integer.parseInt(item[1]) : 1);
                copy.put("SeeFlag", 0);
                NoticesServer.Mail m = notices().mail(userId, "qihua_recvremind", "ServID = ? AND RemintTime = ?", servId, item[0]);
                m.row = copy;
                m.notBefore = at;
                m.event = 100019;
                m.serviceType = 8;
            }
        }
        notices().deliver();
        event(200621, 0, id, "", "", "");
        return 1;
    }

    // ------------------------------------------------------------------ telephone notices (电话通知)

    /** (subject, answer needed, redial times, redial interval in minutes, answer deadline) */
    public int CreateTelNotice(String subject, int needAnswer, int repeatTimes, int repeatInterval, String stopTime) {
        NoticesServer.Outgoing o = new NoticesServer.Outgoing("tel");
        o.fields.put("Subject", subject == null ? "" : subject);
        o.fields.put("NeedAnswer", needAnswer);
        o.fields.put("RepeatTimes", repeatTimes);
        o.fields.put("RepeatInteval", repeatInterval);
        o.fields.put("StopTime", NoticesServer.fullTime(stopTime));
        return notices().newSendId(o);
    }

    private String accounts(List<Integer> ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            b.append(b.length() == 0 ? "" : ",").append(notices().user(id).get("account").getAsString());
        }
        return b.toString();
    }

    /**
     * Sends (or saves after SetDraft) a telephone notice: the server calls each person and plays the
     * voice; answers 200601, each person gets it as 100020. A missing voice fails it (sendfail 1).
     */
    public int SendTelNotice(int id) {
        NoticesServer.Outgoing o = notices().take(id);
        if (o == null || !"tel".equals(o.kind) || me() == null) {
            return 0;
        }
        List<Integer> to = notices().recipients(o.users);
        Map<String, Object> row = new LinkedHashMap<String, Object>(o.fields);
        row.put("RecvUsers", accounts(to));
        row.put("SendUser", myAccount());
        row.put("SendName", notices().myName());
        row.put("CreateTime", NoticesServer.now());
        row.put("audiofile", o.record);
        row.put("audiosize", o.recordSize);
        row.put("audioduration", o.recordDuration);
        row.put("sendflag", 1);
        row.put("SeeFlag", 1);
        int servId = notices().newServId();
        row.put("ServID", servId);
        if (o.draft) {
            row.put("draftflag", 1);
            db().insert("qihua_telnotify", row);
            notices().keepOwnCopy("qihua_telnotify", "ServID = ? AND sendflag = 1", servId, row);
            event(200601, 0, id, "", "", "");
            return 1;
        }
        boolean failed = to.isEmpty() || !NoticesServer.missingFiles(o.record).isEmpty() || o.record.isEmpty();
        row.put("sendfail", failed ? 1 : 0);
        if (!failed) {
            // everyone answered the call (the phones of this stand-in always ring through)
            row.put("Received", accounts(to));
            row.put("NotDecide", accounts(to));
        }
        db().insert("qihua_telnotify", row);
        if (!failed) {
            notices().keepOwnCopy("qihua_telnotify", "ServID = ? AND sendflag = 1", servId, row);
            for (int userId : to) {
                Map<String, Object> copy = new LinkedHashMap<String, Object>(row);
                copy.put("sendflag", 0);
                copy.put("RecvFlag", 1);
                copy.put("SeeFlag", 0);
                copy.put("mychoide", 0);
                NoticesServer.Mail m = notices().mail(userId, "qihua_telnotify", "ServID = ? AND RecvFlag = 1", servId);
                m.row = copy;
                m.event = 100020;
                m.eventArg3 = "id";
                m.serviceType = 7;
            }
            notices().deliver();
        }
        event(200601, failed ? 1 : 0, id, "", "", "");
        return 1;
    }

    /** A people's answer lists after a choice: who joins, who does not, who has not decided. */
    private final Map<Integer, Map<String, Integer>> choices = new java.util.HashMap<Integer, Map<String, Integer>>();

    /** My answer to a received telephone notice (1 参加, 2 不参加, 3 待定); answers 200605 with the choice in arg1. */
    public int UpResultTelNotify(int id, int choice) {
        List<String[]> rows = db().query("SELECT ServID, RecvUsers, StopTime FROM qihua_telnotify WHERE ID = ? AND RecvFlag = 1",
                String.valueOf(id));
        if (rows.isEmpty() || choice < 1 || choice > 3
                || (!rows.get(0)[2].isEmpty() && time(rows.get(0)[2]) < System.currentTimeMillis())) {
            event(200605, 1, id, String.valueOf(choice), "", "");
            return 1;
        }
        int servId = Integer.parseInt(rows.get(0)[0]);
        db().write("UPDATE qihua_telnotify SET mychoide = ? WHERE ID = ?", choice, id);
        Map<String, Integer> byAccount = choices.get(servId);
        if (byAccount == null) {
            byAccount = new LinkedHashMap<String, Integer>();
            choices.put(servId, byAccount);
        }
        byAccount.put(myAccount(), choice);
        List<String> joined = new java.util.ArrayList<String>(), notJoin = new java.util.ArrayList<String>(),
                undecided = new java.util.ArrayList<String>();
        for (String account : rows.get(0)[1].split(",")) {
            Integer c = byAccount.get(account);
            (c == null || c == 3 ? undecided : c == 1 ? joined : notJoin).add(account);
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("Joined", NoticesServer.join(joined));
        result.put("NotJoin", NoticesServer.join(notJoin));
        result.put("NotDecide", NoticesServer.join(undecided));
        notices().updateMails("qihua_telnotify", servId, result);
        notices().deliver();
        event(200605, 0, id, String.valueOf(choice), "", "");
        return 1;
    }

    /** A reply to a telephone notice: kept as mine (MsgType 1) and sent to its sender (MsgType 0). */
    public int SendTelNotifyReply(int id, int replyType, String content) {
        List<String[]> rows = db().query("SELECT ServID, SendUser FROM qihua_telnotify WHERE ID = ? AND RecvFlag = 1",
                String.valueOf(id));
        if (rows.isEmpty()) {
            return 0;
        }
        int servId = Integer.parseInt(rows.get(0)[0]);
        Map<String, Object> mine = new LinkedHashMap<String, Object>();
        mine.put("MsgID", id);
        mine.put("MsgType", 1);
        mine.put("account", myAccount());
        mine.put("SendContent", content == null ? "" : content);
        mine.put("CreateTime", NoticesServer.now());
        db().insert("qihua_telnotifyreply", mine);
        List<Integer> sender = notices().recipients(rows.get(0)[1]);
        if (!sender.isEmpty()) {
            Map<String, Object> reply = new LinkedHashMap<String, Object>(mine);
            reply.put("MsgType", 0);
            NoticesServer.Mail m = notices().mail(sender.get(0), "qihua_telnotifyreply",
                    "account = ? AND CreateTime = ? AND MsgType = 0", myAccount(), mine.get("CreateTime"));
            m.row = reply;
            m.linkQuery = "SELECT ID FROM qihua_telnotify WHERE ServID = ? AND sendflag = 1";
            m.linkArg = servId;
            m.linkInto = "MsgID";
        }
        return 1;
    }

    /** The latest answers of a telephone notice are in the local table; answers 200602. */
    public int FetchTelNotifyResult(int id) {
        notices().deliver();
        event(200602, 0, id, "", "", "");
        return 1;
    }

    /** Accounts (comma list) to the user ids of my company. */
    public String AccountToUserID(String accounts) {
        StringBuilder b = new StringBuilder();
        for (int id : notices().recipients(accounts)) {
            b.append(b.length() == 0 ? "" : ",").append(id);
        }
        return b.toString();
    }

    /** How many items a comma list has. */
    public int CountItem(String list) {
        if (list == null || list.trim().isEmpty()) {
            return 0;
        }
        int n = 0;
        for (String item : list.split(",")) {
            if (!item.trim().isEmpty()) {
                n++;
            }
        }
        return n;
    }

    // ------------------------------------------------------------------ phone meetings (电话会议) history

    /**
     * The server records a phone meeting that was held (for the part that runs phone meetings to call
     * when one is created, or for a meeting held before): creator, subject and the people's accounts or
     * numbers. Everyone in it sees it in their history (GetConfHistory).
     */
    public static void conferenceHeld(String creatorAccount, String subject, String accounts, int minutesAgo) {
        ShadowQihuaJni.Session session = ShadowQihuaJni.session;
        NoticesServer notices = session.part(NoticesServer.class);
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA);
        long start = System.currentTimeMillis() - minutesAgo * 60000L;
        int servId = notices.newServId();
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("ServID", servId);
        row.put("Accounts", accounts);
        row.put("CreateTime", f.format(new java.util.Date(start)));
        row.put("EndTime", minutesAgo > 0 ? f.format(new java.util.Date(start + 30 * 60000L)) : "");
        row.put("EndFlag", minutesAgo > 0 ? 1 : 0);
        row.put("Subject", subject);
        row.put("ConfTermId", "C" + servId);
        row.put("Creator", creatorAccount);
        java.util.Set<String> people = new java.util.LinkedHashSet<String>();
        people.add(creatorAccount);
        people.addAll(java.util.Arrays.asList(accounts.split(",")));
        for (String account : people) {
            for (ServerStandIn.Member member : session.server.members(account)) {
                NoticesServer.Mail m = notices.mail(member.user.get("id").getAsInt(), "qihua_confhistory", "ServID = ?", servId);
                m.row = new LinkedHashMap<String, Object>(row);
            }
        }
    }

    /** Downloads my phone meeting history into the local table; answers 200307. */
    public void GetConfHistory() {
        notices().deliver();
        event(200307, 0, 0, "", "", "");
    }

    /** Deletes a meeting from my history. */
    public int DeleteConf(int id) {
        db().write("UPDATE qihua_confhistory SET Deleted = 1 WHERE ID = ?", id);
        return 1;
    }

    /** SetSeeInfo for the kinds of this part (5 电话通知, 6 提醒, 9 会议纪要, 14 信息收集, 15 工作汇报). */
    void seeInfo(int kind, int id) {
        switch (kind) {
            case 5:
                db().write("UPDATE qihua_telnotify SET SeeFlag = 1 WHERE ID = ?", id);
                break;
            case 6:
                db().write("UPDATE qihua_recvremind SET SeeFlag = 1 WHERE ID = ?", id);
                break;
            case 9:
                db().write("UPDATE qihua_confnoticesummary SET SeeFlag = 1 WHERE id = ?", id);
                break;
            case 14:
                db().write("UPDATE qihua_infocollect_table SET seeflag = 1 WHERE id = ?", id);
                break;
            case 15:
                db().write("UPDATE qihua_report_table SET seeflag = 1 WHERE id = ?", id);
                break;
            default:
                break;
        }
    }
}
