/*
 * Part of the stand-in for the native library and its server: notices (通知), announcements (公告) and
 * the shared "build then send" natives (Create* returns an id; SetDraft, AddPictrueFile, SetRecordFile,
 * SetRecvDepartment, SetRecvUsers, SetDocFile fill it; Send* sends it). What is sent is stored in the
 * sender's local tables as the sent copy and kept on the "server" as mail for each recipient; a
 * recipient's copy is written into the local tables when that person is the one logged in (at once, or
 * when they log in later and the app calls GetApproveAuth / AuthServiceCreate / SetSeeInfo). The other
 * parts of this area (MeetingsServer, ReportsServer, NewsServer) use the same outbox and mailbox.
 */
package com.ixvivik.qihua.shadows;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class NoticesServer extends ServerPart {

    /** The stand-in's parts of other areas that may keep read marks (see SetSeeInfo). */
    private static final String[] OTHER_PARTS = {"SmallAppsServer", "ScheduleServer", "ApprovalsServer", "ChatServer",
            "RoomsServer", "ContactsServer", "SettingsServer", "NotifyServer"};

    /** Largest attachment the server takes (GetMaxFileSize). */
    static final int MAX_FILE_SIZE = 20 * 1024 * 1024;

    /** Something the app is building between a Create call and its Send call. */
    static class Outgoing {
        final String kind;
        final Map<String, Object> fields = new LinkedHashMap<String, Object>();
        final List<String> pictures = new ArrayList<String>();
        String record = "";
        int recordSize;
        int recordDuration;
        String docs = "";
        String users = "";
        String depts = "";
        boolean draft;

        Outgoing(String kind) {
            this.kind = kind;
        }

        String str(String key) {
            Object v = fields.get(key);
            return v == null ? "" : String.valueOf(v);
        }

        int num(String key) {
            Object v = fields.get(key);
            return v instanceof Number ? ((Number) v).intValue() : 0;
        }
    }

    /**
     * One thing the server keeps for one person: a row of a local table to add (once per local database:
     * a person's database changes with the company they log in to), and values the server changed later
     * (revoked, replied …) that are set again on their copy each time mail is delivered.
     */
    static class Mail {
        int to;
        String table;
        String match;          // finds the person's copy, e.g. "ServID = ? AND RecvFlag = 1"
        Object[] args;
        Map<String, Object> row;                                  // the copy to add
        final Map<String, Object> sticky = new LinkedHashMap<String, Object>();  // set on the copy
        int event;              // event sent when a new copy lands while its owner is logged in
        String eventArg3 = "";  // "id" → the encoded local id
        int serviceType = -1;   // 消息 tab row (qihua_messagenew) to touch, -1 none
        int linkNotice;         // ServID of a notice whose local ID goes into the row's noticeid
        long notBefore;         // not delivered before this time (a reminder at its time)
        String linkQuery;       // finds a local id (one argument: linkArg) that goes into the row's linkInto column
        Object linkArg;
        String linkInto;
        final Set<String> insertedIn = new java.util.HashSet<String>();
    }

    private final Map<Integer, Outgoing> outbox = new HashMap<Integer, Outgoing>();
    private int nextSendId = 1;
    private int nextServId = 5001;
    final List<Mail> mails = new ArrayList<Mail>();

    // ------------------------------------------------------------------ helpers for all parts

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    int newSendId(Outgoing o) {
        int id = nextSendId++;
        outbox.put(id, o);
        return id;
    }

    Outgoing outgoing(int id) {
        return outbox.get(id);
    }

    Outgoing take(int id) {
        return outbox.remove(id);
    }

    int newServId() {
        return nextServId++;
    }

    String url(String page, int servId) {
        return "http://" + session().serverIp + ":" + session().serverPort + "/PZDF_MS_MOBILE/" + page + "?id=" + servId
                + "&os=ANDROID";
    }

    /** A user of my company by id, or null. */
    JsonObject user(int userId) {
        if (me() == null) {
            return null;
        }
        for (JsonElement u : me().company.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsInt() == userId) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    String myName() {
        return me() == null ? "" : me().user.get("name").getAsString();
    }

    /** The user ids of a comma list (of user ids or accounts) that belong to my company, each once, in order. */
    List<Integer> recipients(String users) {
        Set<Integer> ids = new LinkedHashSet<Integer>();
        if (users != null && me() != null) {
            for (String part : users.split(",")) {
                String token = part.trim();
                for (JsonElement u : me().company.getAsJsonArray("users")) {
                    JsonObject user = u.getAsJsonObject();
                    if (token.equals(user.get("id").getAsString()) || token.equals(user.get("account").getAsString())) {
                        ids.add(user.get("id").getAsInt());
                    }
                }
            }
        }
        return new ArrayList<Integer>(ids);
    }

    /** Every user of my company. */
    List<Integer> everyone() {
        List<Integer> ids = new ArrayList<Integer>();
        for (JsonElement u : me().company.getAsJsonArray("users")) {
            ids.add(u.getAsJsonObject().get("id").getAsInt());
        }
        return ids;
    }

    /** Files that would not upload (missing or empty), from comma lists. */
    static List<String> missingFiles(String... lists) {
        List<String> missing = new ArrayList<String>();
        for (String list : lists) {
            if (list == null || list.isEmpty()) {
                continue;
            }
            for (String path : list.split(",")) {
                if (!path.isEmpty() && (!new File(path).isFile() || new File(path).length() == 0)) {
                    missing.add(path);
                }
            }
        }
        return missing;
    }

    /** The server keeps times as "yyyy-MM-dd HH:mm:ss" (the app sends them to the minute). */
    static String fullTime(String time) {
        if (time == null) {
            return "";
        }
        time = time.trim();
        return time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}") ? time + ":00" : time;
    }

    static String join(List<String> items) {
        StringBuilder b = new StringBuilder();
        for (String s : items) {
            b.append(b.length() == 0 ? "" : ",").append(s);
        }
        return b.toString();
    }

    /** Days of pinning ("1", "2", "3", "7"; anything else is none) to the pin's end time. */
    static String pinEnd(String days) {
        try {
            int d = Integer.parseInt(days.trim());
            if (d > 0) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, d);
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(c.getTime());
            }
        } catch (RuntimeException e) {
            // no pin
        }
        return "";
    }

    Mail mail(int to, String table, String match, Object... args) {
        Mail m = new Mail();
        m.to = to;
        m.table = table;
        m.match = match;
        m.args = args;
        mails.add(m);
        return m;
    }

    /** The server changes every copy of an item (each person's): e.g. revoked. */
    void updateMails(String table, Object key, Map<String, Object> values) {
        for (Mail m : mails) {
            if (m.table.equals(table) && m.args.length > 0 && String.valueOf(m.args[0]).equals(String.valueOf(key))) {
                if (m.row != null) {
                    m.row.putAll(values);
                }
                m.sticky.putAll(values);
            }
        }
    }

    /** Writes the logged-in person's mail into their local tables. */
    void deliver() {
        if (me() == null || !db().isOpen()) {
            return;
        }
        int meId = myUserId();
        String file = dbFile();
        session().part(MeetingsServer.class).companyData();
        session().part(ReportsServer.class).companyData();
        session().part(NewsServer.class).companyData();
        List<Mail> landed = new ArrayList<Mail>();
        List<Long> landedIds = new ArrayList<Long>();
        for (Mail m : new ArrayList<Mail>(mails)) {
            if (m.to != meId || m.notBefore > System.currentTimeMillis()) {
                continue;
            }
            String[] args = new String[m.args.length];
            for (int i = 0; i < args.length; i++) {
                args[i] = String.valueOf(m.args[i]);
            }
            List<String[]> found = db().query("SELECT rowid FROM " + m.table + " WHERE " + m.match, args);
            if (found.isEmpty() && m.row != null && !m.insertedIn.contains(file)) {
                if (m.linkNotice != 0) {
                    List<String[]> notice = db().query("SELECT ID FROM qihua_noticeinfo WHERE ServID = ? AND RecvFlag = 1",
                            String.valueOf(m.linkNotice));
                    if (notice.isEmpty()) {
                        continue;
                    }
                    m.row.put("noticeid", Integer.parseInt(notice.get(0)[0]));
                }
                if (m.linkQuery != null) {
                    List<String[]> link = db().query(m.linkQuery, String.valueOf(m.linkArg));
                    if (link.isEmpty()) {
                        continue;
                    }
                    m.row.put(m.linkInto, Integer.parseInt(link.get(0)[0]));
                }
                long rowId = db().insert(m.table, m.row);
                m.insertedIn.add(file);
                if (m.serviceType >= 0) {
                    touchServiceRow(m.serviceType);
                }
                if (m.event != 0) {
                    landed.add(m);
                    landedIds.add(rowId);
                }
            } else if (!found.isEmpty()) {
                m.insertedIn.add(file);
                if (!m.sticky.isEmpty()) {
                    StringBuilder set = new StringBuilder();
                    List<Object> values = new ArrayList<Object>();
                    for (Map.Entry<String, Object> e : m.sticky.entrySet()) {
                        set.append(set.length() == 0 ? "" : ", ").append(e.getKey()).append(" = ?");
                        values.add(e.getValue());
                    }
                    values.addAll(java.util.Arrays.asList(m.args));
                    db().write("UPDATE " + m.table + " SET " + set + " WHERE " + m.match, values.toArray());
                }
            }
        }
        for (int i = 0; i < landed.size(); i++) {
            Mail m = landed.get(i);
            int id = (int) (long) landedIds.get(i);
            String arg3 = "id".equals(m.eventArg3) ? session().part(NotifyServer.class).EncodeArgument("id", String.valueOf(id))
                    : "plain".equals(m.eventArg3) ? String.valueOf(id) : "";
            event(m.event, 0, id, "", "", arg3);
        }
    }

    /** Keeps the sender's copy on the server too (it comes back in a database the sender opens later). */
    Mail keepOwnCopy(String table, String match, Object key, Map<String, Object> row) {
        Mail m = mail(myUserId(), table, match, key);
        m.row = new LinkedHashMap<String, Object>(row);
        m.insertedIn.add(dbFile());
        return m;
    }

    /** What the server sends a person at login: their mail of this area (for a login hook of the stand-in). */
    public void loggedIn() {
        deliver();
    }

    // ------------------------------------------------------------------ natives: building a send

    public int CreateMsgNotice(String title, String content, int needConfirm, int needAnswer, int needPraise,
            String topTime) {
        Outgoing o = new Outgoing("notice");
        o.fields.put("Type", 2);
        o.fields.put("Subject", title == null ? "" : title);
        o.fields.put("Summary", content == null ? "" : content);
        o.fields.put("content", content == null ? "" : content);
        o.fields.put("needConfirm", needConfirm);
        o.fields.put("needAnswer", needAnswer);
        o.fields.put("needPraise", needPraise);
        o.fields.put("toptime", topTime == null ? "" : topTime);
        o.fields.put("subtype", 0);
        return newSendId(o);
    }

    public int CreateMsgBoard(String title, String content, int praise, String topTime) {
        Outgoing o = new Outgoing("board");
        o.fields.put("Type", 0);
        o.fields.put("Subject", title == null ? "" : title);
        o.fields.put("Summary", content == null ? "" : content);
        o.fields.put("content", content == null ? "" : content);
        o.fields.put("needPraise", praise);
        o.fields.put("toptime", topTime == null ? "" : topTime);
        return newSendId(o);
    }

    public int SetNoticeExtInfo(int noticeId, int subtype, String startTime, String endTime, String answerTime,
            String place, int confType, int confManager) {
        Outgoing o = outgoing(noticeId);
        if (o == null) {
            return 0;
        }
        o.fields.put("subtype", subtype);
        o.fields.put("starttime", fullTime(startTime));
        o.fields.put("stoptime", fullTime(endTime));
        o.fields.put("anstime", fullTime(answerTime));
        o.fields.put("joinplace", place == null ? "" : place);
        o.fields.put("ConfType", confType);
        o.fields.put("ConfManager", confManager);
        return 1;
    }

    public int SetSignInfo(int meetId, int wifiOn, String signStart, String signEnd, String wifiName, String place,
            String placeDesc, String jPos, String wPos) {
        Outgoing o = outgoing(meetId);
        if (o == null) {
            return 0;
        }
        o.fields.put("wifion", wifiOn);
        o.fields.put("signstarttime", fullTime(signStart));
        o.fields.put("signendtime", fullTime(signEnd));
        o.fields.put("wifiname", wifiName == null ? "" : wifiName);
        o.fields.put("signplace", place == null ? "" : place);
        o.fields.put("placedesc", placeDesc == null ? "" : placeDesc);
        o.fields.put("jpos", jPos == null ? "" : jPos);
        o.fields.put("wpos", wPos == null ? "" : wPos);
        return 1;
    }

    public int SetDraft(int id) {
        Outgoing o = outgoing(id);
        if (o == null) {
            return 0;
        }
        o.draft = true;
        return 1;
    }

    public int AddPictrueFile(int sendId, String fileName) {
        Outgoing o = outgoing(sendId);
        if (o == null || fileName == null || !new File(fileName).isFile()) {
            return 0;
        }
        o.pictures.add(fileName);
        return 1;
    }

    public int SetRecordFile(int sendId, String fileName, int size, int duration) {
        Outgoing o = outgoing(sendId);
        if (o == null) {
            return 0;
        }
        o.record = fileName == null ? "" : fileName;
        o.recordSize = size;
        o.recordDuration = duration;
        return 1;
    }

    public int SetRecvDepartment(int sendId, String departments) {
        Outgoing o = outgoing(sendId);
        if (o == null) {
            return 0;
        }
        o.depts = departments == null ? "" : departments;
        return 1;
    }

    /** 0 when none of the ids is a user of the company. */
    public int SetRecvUsers(int sendId, String users) {
        Outgoing o = outgoing(sendId);
        if (o == null) {
            return 0;
        }
        o.users = users == null ? "" : users;
        return recipients(o.users).isEmpty() ? 0 : 1;
    }

    public int SetDocFile(int sendId, String files) {
        Outgoing o = outgoing(sendId);
        if (o == null) {
            return 0;
        }
        o.docs = files == null ? "" : files;
        return 1;
    }

    public int GetMaxFileSize() {
        return MAX_FILE_SIZE;
    }

    // ------------------------------------------------------------------ natives: notices and announcements

    public int SendMsgNotice(int id) {
        Outgoing o = take(id);
        if (o == null || !"notice".equals(o.kind) || me() == null) {
            return 0;
        }
        int subtype = o.num("subtype");
        int sent = sendNoticeRow(o, 2);
        event(200016, sent == 0 ? 0 : 1, id, "", "", "");
        if (subtype == 1) {
            // 会议通知的列表（会议通知、会议签到）
            event(200015, 0, id, "", "", "");
        }
        return 1;
    }

    public int SendMsgBoard(int id) {
        Outgoing o = take(id);
        if (o == null || !"board".equals(o.kind) || me() == null) {
            return 0;
        }
        int sent = sendNoticeRow(o, 0);
        event(200018, sent == 0 ? 0 : 1, id, "", "", "");
        return 1;
    }

    /**
     * Stores the sender's copy and, when it is not a draft, sends it: the upload of every picture,
     * recording and attachment must succeed (a missing file fails the send: SendStatus 1, shown with
     * 重发). Returns 0 sent/saved, 1 failed.
     */
    private int sendNoticeRow(Outgoing o, int type) {
        Map<String, Object> row = new LinkedHashMap<String, Object>(o.fields);
        row.put("Type", type);
        row.put("SendFlag", 1);
        row.put("RecvFlag", 0);
        row.put("Senduser", myAccount());
        row.put("sendname", myName());
        row.put("CreateTime", now());
        row.put("recvusers", o.users);
        row.put("recvdepartments", o.depts);
        row.put("LocalPictureFile", join(o.pictures));
        row.put("LocalRecordFile", o.record);
        row.put("RecordDuration", o.recordDuration);
        row.put("localDocFile", o.docs);
        String end = pinEnd(o.str("toptime"));
        row.put("istop", end.isEmpty() ? 0 : 1);
        row.put("endtoptime", end);
        row.put("SeeFlag", 0);
        if (o.draft) {
            row.put("draftflag", 1);
            row.put("SendStatus", 0);
            row.put("ServID", newServId());
            db().insert("qihua_noticeinfo", row);
            keepOwnCopy("qihua_noticeinfo", "ServID = ? AND SendFlag = 1", row.get("ServID"), row);
            return 0;
        }
        List<Integer> to = recipients(o.users);
        if (type == 0 && to.isEmpty()) {
            to = everyone();
        }
        boolean failed = to.isEmpty() || !missingFiles(join(o.pictures), o.record, o.docs).isEmpty();
        row.put("draftflag", 0);
        row.put("SendStatus", failed ? 1 : 0);
        if (failed) {
            db().insert("qihua_noticeinfo", row);
            return 1;
        }
        int servId = newServId();
        row.put("ServID", servId);
        row.put("URL", url(type == 0 ? "board/detail.do" : "notice/detail.do", servId));
        db().insert("qihua_noticeinfo", row);
        keepOwnCopy("qihua_noticeinfo", "ServID = ? AND SendFlag = 1", servId, row);
        mailNotice(row, to);
        return 0;
    }

    /** The recipients' copies of a sent notice/announcement. */
    void mailNotice(Map<String, Object> sent, List<Integer> to) {
        int type = ((Number) sent.get("Type")).intValue();
        Object subtype = sent.get("subtype");
        boolean meeting = type == 2 && subtype instanceof Number && ((Number) subtype).intValue() == 1;
        for (int userId : to) {
            Map<String, Object> copy = new LinkedHashMap<String, Object>(sent);
            copy.put("SendFlag", 0);
            copy.put("RecvFlag", 1);
            copy.put("SeeFlag", 0);
            copy.put("SendStatus", 0);
            Mail m = mail(userId, "qihua_noticeinfo", "ServID = ? AND RecvFlag = 1", sent.get("ServID"));
            m.row = copy;
            m.event = 100004;
            m.eventArg3 = "id";
            m.serviceType = type == 0 ? 0 : meeting ? 10 : 2;
            if (meeting) {
                session().part(MeetingsServer.class).mailSignRow(userId, sent);
            }
        }
        deliver();
    }

    /** Sends again a notice whose send failed (SendStatus 1), from its stored copy. */
    public int RepeatSendMsgNotice(int id) {
        return repeat(id, 200016);
    }

    public int RepeatSendMsgBoard(int id) {
        return repeat(id, 200018);
    }

    private int repeat(int localId, int reply) {
        List<String[]> rows = db().query("SELECT Type, recvusers, LocalPictureFile, LocalRecordFile, localDocFile, subtype, starttime"
                + " FROM qihua_noticeinfo WHERE ID = ? AND SendFlag = 1", String.valueOf(localId));
        if (rows.isEmpty()) {
            event(reply, 1, localId, "", "", "");
            return 1;
        }
        String[] r = rows.get(0);
        int type = Integer.parseInt(r[0]);
        List<Integer> to = recipients(r[1]);
        if (type == 0 && to.isEmpty()) {
            to = everyone();
        }
        if (to.isEmpty() || !missingFiles(r[2], r[3], r[4]).isEmpty()) {
            db().write("UPDATE qihua_noticeinfo SET SendStatus = 1 WHERE ID = ?", localId);
            event(reply, 1, localId, "", "", "");
            return 1;
        }
        int servId = newServId();
        db().write("UPDATE qihua_noticeinfo SET SendStatus = 0, draftflag = 0, ServID = ?, URL = ?, CreateTime = ? WHERE ID = ?",
                servId, url(type == 0 ? "board/detail.do" : "notice/detail.do", servId), now(), localId);
        Map<String, Object> sent = rowOf("qihua_noticeinfo", "ID", localId);
        sent.remove("ID");
        keepOwnCopy("qihua_noticeinfo", "ServID = ? AND SendFlag = 1", servId, sent);
        mailNotice(sent, to);
        event(reply, 0, localId, "", "", "");
        return 1;
    }

    /** A local row as column → value (ints as Integer). */
    Map<String, Object> rowOf(String table, String idColumn, int id) {
        List<String[]> names = db().query("PRAGMA table_info(" + table + ")");
        List<String[]> rows = db().query("SELECT * FROM " + table + " WHERE " + idColumn + " = ?", String.valueOf(id));
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        if (rows.isEmpty()) {
            return row;
        }
        for (int i = 0; i < names.size(); i++) {
            String type = names.get(i)[2];
            String value = rows.get(0)[i];
            if ("INTEGER".equalsIgnoreCase(type)) {
                try {
                    row.put(names.get(i)[1], Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    row.put(names.get(i)[1], 0);
                }
            } else {
                row.put(names.get(i)[1], value);
            }
        }
        return row;
    }

    public int RevokeMsgNotice(int id) {
        return revoke(id, 200017);
    }

    public int RevokeMsgBoard(int id) {
        return revoke(id, 200019);
    }

    private int revoke(int localId, int reply) {
        List<String[]> rows = db().query("SELECT ServID FROM qihua_noticeinfo WHERE ID = ? AND SendFlag = 1 AND SendStatus = 0"
                + " AND draftflag = 0", String.valueOf(localId));
        if (rows.isEmpty()) {
            event(reply, 1, localId, "", "", "");
            return 1;
        }
        int servId = Integer.parseInt(rows.get(0)[0]);
        db().write("UPDATE qihua_noticeinfo SET Revoke = 1, RevokeName = ? WHERE ID = ?", myName(), localId);
        Map<String, Object> revoked = new LinkedHashMap<String, Object>();
        revoked.put("Revoke", 1);
        revoked.put("RevokeName", myName());
        updateMails("qihua_noticeinfo", servId, revoked);
        deliver();
        event(reply, 0, localId, "", "", "");
        return 1;
    }

    /** Deleting on the server side: the local row is removed by the app itself. */
    public int DeleteNotice(int id) {
        return 1;
    }

    /**
     * Marks an item read. The first argument is the kind (1 通知, 2 公告, 4 新闻, 8 会议通知, 15 工作汇报,
     * 14 会议纪要, …), the second the local id.
     */
    public int SetSeeInfo(int kind, int id) {
        switch (kind) {
            case 1:
            case 2:
                db().write("UPDATE qihua_noticeinfo SET SeeFlag = 1 WHERE ID = ?", id);
                break;
            case 4:
                db().write("UPDATE qihua_newsinfo SET SeeFlag = 1 WHERE ID = ?", id);
                break;
            case 8:
                db().write("UPDATE qihua_noticeinfo SET SeeFlag = 1 WHERE ID = ?", id);
                db().write("UPDATE qihua_meetsign SET seeflag = 1 WHERE noticeid = ?", id);
                break;
            default:
                session().part(MeetingsServer.class).seeInfo(kind, id);
                // the kinds of other areas (3 调查, 7 短消息, 10/13/16 审批, 11/12 日程 …): each part of the
                // stand-in that has a method seeInfo(int kind, int id) is told
                for (String name : OTHER_PARTS) {
                    try {
                        @SuppressWarnings("unchecked")
                        Class<? extends ServerPart> type = (Class<? extends ServerPart>) Class.forName(
                                "com.ixvivik.qihua.shadows." + name);
                        java.lang.reflect.Method m = type.getDeclaredMethod("seeInfo", int.class, int.class);
                        m.setAccessible(true);
                        m.invoke(session().part(type), kind, id);
                    } catch (ClassNotFoundException e) {
                        // no such part
                    } catch (NoSuchMethodException e) {
                        // that part keeps no read marks
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
                break;
        }
        deliver();
        return 1;
    }

    /** Whether I may create items of a service (3 通知, 4 公告, …): unless my "noCreate" names it. */
    public int AuthServiceCreate(int service) {
        deliver();
        return me() != null && server().mayCreate(me().user, service) ? 1 : 0;
    }

    /** News approval right: the company's 总经理 (first user) approves news. */
    public int GetApproveAuth() {
        deliver();
        if (me() == null) {
            return 0;
        }
        JsonObject first = me().company.getAsJsonArray("users").get(0).getAsJsonObject();
        return first.get("id").getAsInt() == myUserId() ? 1 : 0;
    }
}
