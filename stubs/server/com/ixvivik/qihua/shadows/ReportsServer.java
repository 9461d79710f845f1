/*
 * Part of the stand-in for the native library and its server: work reports (工作汇报, qihua_report_table) and
 * information collection (信息收集, qihua_infocollect_table with the company's templates in
 * qihua_infocollect_temp / qihua_infocollect_comp). Sent items go to the sender's table and, through the
 * mailbox of NoticesServer, to each recipient's.
 */
package com.ixvivik.qihua.shadows;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReportsServer extends ServerPart {

    /** Who has filled each collection (by server id). */
    private final Map<Integer, Set<Integer>> filledBy = new HashMap<Integer, Set<Integer>>();

    private NoticesServer notices() {
        return session().part(NoticesServer.class);
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    // ------------------------------------------------------------------ reports

    /**
     * Creates (draft 1: saves) a report; answers 201101. A report needs at least one person to report to
     * and every attached file must upload (else it is stored as failed, sendstatus 1, to be resent).
     * The id of an earlier copy is not reused: the app deletes that copy itself on success.
     */
    public int CreateReport(String subject, String content, String docs, String pictures, String records,
            String remarkUsers, String copyUsers, int draft, int id) {
        if (me() == null) {
            return 0;
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("senduser", myUserId());
        row.put("sendname", notices().myName());
        row.put("subject", str(subject));
        row.put("content", str(content));
        row.put("LocalDocFile", str(docs));
        row.put("LocalPicFile", str(pictures));
        row.put("LocalRecFile", str(records));
        row.put("remarkusers", str(remarkUsers));
        row.put("fwusers", str(copyUsers));
        row.put("crtime", NoticesServer.now());
        row.put("updatetime", NoticesServer.now());
        row.put("sendflag", 1);
        row.put("seeflag", 1);
        List<Integer> to = notices().recipients(remarkUsers);
        List<Integer> copies = notices().recipients(copyUsers);
        int servId = notices().newServId();
        row.put("servid", servId);
        if (draft == 1) {
            row.put("draftflag", 1);
            db().insert("qihua_report_table", row);
            notices().keepOwnCopy("qihua_report_table", "servid = ? AND sendflag = 1", servId, row);
            event(201101, 0, id, "", "", "");
            return 1;
        }
        boolean failed = to.isEmpty() || !NoticesServer.missingFiles(docs, pictures, records).isEmpty();
        row.put("sendstatus", failed ? 1 : 0);
        if (!failed) {
            row.put("detailurl", notices().url("report/detail.do", servId));
            row.put("docfile", str(docs));
            row.put("picfile", str(pictures));
            row.put("recfile", str(records));
        }
        db().insert("qihua_report_table", row);
        if (!failed) {
            notices().keepOwnCopy("qihua_report_table", "servid = ? AND sendflag = 1", servId, row);
            Set<Integer> everyone = new HashSet<Integer>(to);
            everyone.addAll(copies);
            for (int userId : everyone) {
                Map<String, Object> copy = new LinkedHashMap<String, Object>(row);
                copy.put("sendflag", 0);
                copy.put("seeflag", 0);
                copy.put("remarkflag", to.contains(userId) ? 1 : 0);
                copy.put("fwflag", copies.contains(userId) ? 1 : 0);
                NoticesServer.Mail m = notices().mail(userId, "qihua_report_table", "servid = ? AND sendflag = 0", servId);
                m.row = copy;
                m.event = 100049;
                m.eventArg3 = "plain";
                m.serviceType = 19;
            }
            notices().deliver();
        }
        event(201101, failed ? 1 : 0, id, "", "", "");
        return 1;
    }

    /** Revokes a sent report: 201102 to the sender, the readers' copies become revoked (100052). */
    public int RevokeReport(int id) {
        List<String[]> rows = db().query("SELECT servid FROM qihua_report_table WHERE id = ? AND sendflag = 1 AND sendstatus = 0",
                String.valueOf(id));
        if (rows.isEmpty()) {
            event(201102, 1, id, "", "", "");
            return 1;
        }
        String now = NoticesServer.now();
        db().write("UPDATE qihua_report_table SET Revoke = 1, RevokeTime = ? WHERE id = ?", now, id);
        Map<String, Object> revoked = new LinkedHashMap<String, Object>();
        revoked.put("Revoke", 1);
        revoked.put("RevokeTime", now);
        notices().updateMails("qihua_report_table", Integer.parseInt(rows.get(0)[0]), revoked);
        notices().deliver();
        event(201102, 0, id, "", "", "");
        return 1;
    }

    // ------------------------------------------------------------------ information collection

    /** The company's collection templates (set up on the server by its administrator). */
    void companyData() {
        if (!db().query("SELECT id FROM qihua_infocollect_temp").isEmpty()) {
            return;
        }
        template(1, "员工信息登记", "新员工入职信息",
                new Object[][]{{"姓名", 1}, {"部门", 1}, {"入职日期", 7}, {"备注", 2}});
        template(2, "活动报名", "活动报名表",
                new Object[][]{{"姓名", 1}, {"参加人数", 5}});
    }

    private void template(int id, String title, String desc, Object[][] components) {
        Map<String, Object> t = new LinkedHashMap<String, Object>();
        t.put("id", id);
        t.put("title", title);
        t.put("descinfo", desc);
        t.put("sortindex", id);
        t.put("state", 1);
        t.put("version", 1);
        t.put("crname", "管理员");
        t.put("crtime", "2024-01-01 09:00:00");
        db().insert("qihua_infocollect_temp", t);
        for (int i = 0; i < components.length; i++) {
            Map<String, Object> c = new LinkedHashMap<String, Object>();
            c.put("ID", id * 100 + i + 1);
            c.put("relationid", id);
            c.put("name", components[i][0]);
            c.put("type", components[i][1]);
            c.put("descinfo", "");
            c.put("sortindex", i + 1);
            c.put("crname", "管理员");
            c.put("crtime", "2024-01-01 09:00:00");
            db().insert("qihua_infocollect_comp", c);
        }
    }

    /** Creates (type 1: saves a draft) a collection from a template for the chosen people; answers 201001. */
    public int CreateInfoCollect(int templateId, String title, String desc, String deadline, String users, int draft) {
        if (me() == null) {
            return 0;
        }
        List<String[]> template = db().query("SELECT title, version FROM qihua_infocollect_temp WHERE id = ?",
                String.valueOf(templateId));
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("senduser", myUserId());
        row.put("sendname", notices().myName());
        row.put("title", str(title));
        row.put("descinfo", str(desc));
        row.put("mbid", templateId);
        row.put("mbname", template.isEmpty() ? "" : template.get(0)[0]);
        row.put("mbversion", template.isEmpty() ? 0 : Integer.parseInt(template.get(0)[1]));
        row.put("deadline", NoticesServer.fullTime(deadline));
        row.put("recvusers", str(users));
        row.put("crtime", NoticesServer.now());
        row.put("updatetime", NoticesServer.now());
        row.put("sendflag", 1);
        row.put("seeflag", 1);
        int servId = notices().newServId();
        row.put("servid", servId);
        List<Integer> to = notices().recipients(users);
        if (draft == 1) {
            row.put("draftflag", 1);
            db().insert("qihua_infocollect_table", row);
            notices().keepOwnCopy("qihua_infocollect_table", "servid = ? AND sendflag = 1", servId, row);
            event(201001, 0, 0, "", "", "");
            return 1;
        }
        boolean failed = to.isEmpty() || template.isEmpty();
        row.put("sendstatus", failed ? 1 : 0);
        if (!failed) {
            row.put("detailurl", notices().url("infocollect/detail.do", servId));
        }
        db().insert("qihua_infocollect_table", row);
        if (!failed) {
            notices().keepOwnCopy("qihua_infocollect_table", "servid = ? AND sendflag = 1", servId, row);
            for (int userId : to) {
                Map<String, Object> copy = new LinkedHashMap<String, Object>(row);
                copy.put("sendflag", 0);
                copy.put("recvflag", 1);
                copy.put("seeflag", 0);
                NoticesServer.Mail m = notices().mail(userId, "qihua_infocollect_table", "servid = ? AND recvflag = 1", servId);
                m.row = copy;
                m.event = 100046;
                m.eventArg3 = "plain";
                m.serviceType = 18;
            }
            notices().deliver();
        }
        event(201001, failed ? 1 : 0, 0, "", "", "");
        return 1;
    }

    /**
     * Fills in (or changes) my answers to a received collection; answers 201002. Refused (status 1)
     * when the collection was revoked or its deadline has passed.
     */
    public int FillInfoCollect(int id, String content, String docs, String pictures, String records, int again) {
        List<String[]> rows = db().query("SELECT servid, Revoke, deadline FROM qihua_infocollect_table WHERE id = ? AND recvflag = 1",
                String.valueOf(id));
        if (rows.isEmpty() || "1".equals(rows.get(0)[1]) || expired(rows.get(0)[2])
                || !NoticesServer.missingFiles(docs, pictures, records).isEmpty()) {
            event(201002, 1, id, "", "", "");
            return 1;
        }
        int servId = Integer.parseInt(rows.get(0)[0]);
        db().write("UPDATE qihua_infocollect_table SET content = ?, LocalDocFile = ?, LocalPicFile = ?, LocalRecFile = ?,"
                + " docfile = ?, picfile = ?, recfile = ?, filled = 1, updatetime = ? WHERE id = ?",
                str(content), str(docs), str(pictures), str(records), str(docs), str(pictures), str(records),
                NoticesServer.now(), id);
        Set<Integer> fillers = filledBy.get(servId);
        if (fillers == null) {
            fillers = new HashSet<Integer>();
            filledBy.put(servId, fillers);
        }
        fillers.add(myUserId());
        Map<String, Object> count = new LinkedHashMap<String, Object>();
        count.put("filledcount", fillers.size());
        notices().updateMails("qihua_infocollect_table", servId, count);
        event(201002, 0, id, "", "", "");
        return 1;
    }

    private static boolean expired(String deadline) {
        if (deadline == null || deadline.isEmpty()) {
            return false;
        }
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA).parse(
                    NoticesServer.fullTime(deadline)).getTime() < System.currentTimeMillis();
        } catch (java.text.ParseException e) {
            return false;
        }
    }

    /** How many people have filled in one of my collections: 201004 with the number in arg1. */
    public int GetFilledCollectCount(int id) {
        List<String[]> rows = db().query("SELECT servid FROM qihua_infocollect_table WHERE id = ? AND sendflag = 1",
                String.valueOf(id));
        int count = 0;
        if (!rows.isEmpty()) {
            Set<Integer> fillers = filledBy.get(Integer.parseInt(rows.get(0)[0]));
            count = fillers == null ? 0 : fillers.size();
            db().write("UPDATE qihua_infocollect_table SET filledcount = ? WHERE id = ?", count, id);
        }
        event(201004, rows.isEmpty() ? 1 : 0, id, String.valueOf(count), "", "");
        return 1;
    }

    /** Revokes one of my collections: 201003; the recipients' copies become revoked (100053, arg3 their id). */
    public int RevokeInfoCollect(int id) {
        List<String[]> rows = db().query("SELECT servid FROM qihua_infocollect_table WHERE id = ? AND sendflag = 1 AND sendstatus = 0",
                String.valueOf(id));
        if (rows.isEmpty()) {
            event(201003, 1, id, "", "", "");
            return 1;
        }
        String now = NoticesServer.now();
        db().write("UPDATE qihua_infocollect_table SET Revoke = 1, RevokeTime = ? WHERE id = ?", now, id);
        Map<String, Object> revoked = new LinkedHashMap<String, Object>();
        revoked.put("Revoke", 1);
        revoked.put("RevokeTime", now);
        notices().updateMails("qihua_infocollect_table", Integer.parseInt(rows.get(0)[0]), revoked);
        notices().deliver();
        event(201003, 0, id, "", "", "");
        return 1;
    }
}
