/*
 * Part of the stand-in for the native library and its server: the approvals area.
 *
 * The server keeps the company's application templates (flow2 groups, templates and fields), the
 * custom applications with their approval chains and comments, the car and seal applications
 * (yqflow) with their approvers, handling records and messages, and the company's cars, drivers and
 * flow subtypes. Each user's local database gets the rows that concern that user: written at once
 * when the user is the logged-in one, and written at login (loggedIn) for the others.
 *
 * Argument meanings follow the app's callers (soft/customApply, soft/apply):
 *  - SendFlow2(mbid, content, approvers "u1,u2|u3", copy users "u1,u2", local doc/pic/rec paths,
 *    draft, EncodeArgument("fasttype",n)+EncodeArgument("fasttext",label)) -> 200902.
 *  - An approval chain's levels ("|") are passed in order; everyone on a level must agree before the
 *    next level gets the application; one 不同意 ends it (handlestate 2); the last level's
 *    agreement completes it (handlestate 1).
 *  - CreateFlow(flowtype, startTime, endTime, reason, isFast, draft), SetFlowParam/SetFlowIntParam
 *    (id, column index of DBSevice.getFlowInfo, value), SendFlow(id) -> 200701; car and seal
 *    approvers act one after another; after the last one agrees the handlers (exeuser) get it
 *    (handlestate 1 待办理). ApproveFlow state 1 同意 / 2 不同意 / 3 驳回 -> 200703, RevokeFlow -> 200702,
 *    FlowOutCar(flowId, driverUserId, carNumber, remark) -> 200706, FlowCloseCar(flowId, endTime,
 *    mileage, remark) -> 200707, FlowFinish(flowId, 4 done | 5 cannot, remark) -> 200708,
 *    FlowCancel(flowId, reason) -> 200709, SendFlowText -> 200710, RemoveFlowText -> 200711.
 *  - AddCar(carNumber, carType, carState, brand, model, km, desc), RemoveCar(carNumber), AddDriver,
 *    RemoveDriver; UploadUserFlowInfoToServer -> 200704.
 * Status 0 is success; a refusal answers the same event with a non-zero status:
 * 1 not allowed for this user or in this state, 2 a required field is empty, 3 an approver is also a
 * copy user, 4 no such template or flow, 5 no approver, 6 an unknown user.
 */
package com.ixvivik.qihua.shadows;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Holds the approval area's server state in memory and answers the app's calls on it: most public
 * calls check the caller and the application's state, report a refusal through event with a
 * non-zero status, and otherwise change a Flow2 or YqFlow. Changes to a sent application go
 * through changed, which raises its version, records who acted and calls syncFlow2 or syncYqFlow;
 * these copy the shared row into the logged-in user's database with that user's flags, keep the
 * device's seen and deleted flags through keepLocalFlags, and rewrite the approval, comment and
 * handling rows. The synced and msgIds maps are keyed per user, so someone who logs in later
 * receives each changed application as news. A car or seal application needs CreateFlow, then
 * SetFlowParam or SetFlowIntParam, then SendFlow; a custom application is sent by one SendFlow2
 * call.
 */
public class ApprovalsServer extends ServerPart {

    // ---------------- server-side state ----------------

    /** One custom application on the server. */
    static class Flow2 {
        int id;
        int compId;
        int sender;
        /** The shared columns of qihua_flow2_flowinfo. */
        final Map<String, Object> row = new LinkedHashMap<String, Object>();
        /**
         * One inner list per approval level, in the order given; SendFlow2 leaves out empty
         * levels, so an index here counts only non-empty levels.
         */
        final List<List<Integer>> levels = new ArrayList<List<Integer>>();
        /** The last level that has received the application. */
        int level;
        /** Approval rows of the levels reached, in order. */
        final List<Approval> approvals = new ArrayList<Approval>();
        /**
         * Insertion order is kept because ApproveFlow2 joins this set back into the fwuser column.
         */
        final Set<Integer> copy = new LinkedHashSet<Integer>();
        final List<Text> texts = new ArrayList<Text>();
        /**
         * Raised by changed; keepLocalFlags compares it with the version a user last received to
         * decide whether the row is news for that user.
         */
        int version = 1;
        /**
         * The user whose action made the current version; that user's own copy is written as seen.
         */
        int lastActor;

        /**
         * Linear search returning the first row for the user; only levels already reached have
         * rows, so null also means the user's level has not got the application yet.
         */
        Approval approval(int userId) {
            for (Approval a : approvals) {
                if (a.userId == userId) {
                    return a;
                }
            }
            return null;
        }

        boolean reachedApprover(int userId) {
            return approval(userId) != null;
        }

        /**
         * Approvers of later levels are not participants until their level is reached, so they get
         * no row and DownloadFlow2Detail refuses them.
         */
        boolean participant(int userId) {
            return userId == sender || reachedApprover(userId) || copy.contains(userId);
        }

        /**
         * Unboxes the Integer stored in the row; every path that builds a Flow2 row puts one
         * there, so this does not meet null for a sent application.
         */
        int handlestate() {
            return (Integer) row.get("handlestate");
        }

        boolean revoked() {
            return (Integer) row.get("Revoke") == 1;
        }
    }

    /** One car or seal application on the server. */
    static class YqFlow {
        int id;
        int compId;
        int sender;
        final Map<String, Object> row = new LinkedHashMap<String, Object>();
        final List<Integer> approvers = new ArrayList<Integer>();
        final List<Approval> approvals = new ArrayList<Approval>();
        /** Index of the approver whose turn it is (approvers.size() once all agreed). */
        int turn;
        final List<Integer> handlers = new ArrayList<Integer>();
        final List<Map<String, Object>> handles = new ArrayList<Map<String, Object>>();
        final List<Text> texts = new ArrayList<Text>();
        int version = 1;
        int lastActor;

        int handlestate() {
            return (Integer) row.get("handlestate");
        }

        boolean revoked() {
            return (Integer) row.get("Revoke") == 1;
        }

        /**
         * Approvers up to and including the current turn; with approvers [5, 7, 9] and turn 1,
         * users 5 and 7 are reached and 9 is not; once turn equals the list size, all are.
         */
        boolean reachedApprover(int userId) {
            int i = approvers.indexOf(userId);
            return i >= 0 && i <= turn;
        }

        /**
         * Handlers see the application only in states other than 0, 2 and 3; a revoked one keeps
         * handlestate 0, so handlers never receive it.
         */
        boolean handlerReached(int userId) {
            return handlers.contains(userId) && handlestate() != 0 && handlestate() != 2 && handlestate() != 3;
        }

        boolean participant(int userId) {
            return userId == sender || reachedApprover(userId) || handlerReached(userId);
        }
    }

    /**
     * state stays 0 until the approver acts and then holds the approve value passed in; sortorder
     * gives the row's place among all of the application's approval rows.
     */
    static class Approval {
        int userId;
        int sortorder;
        int state;
        String content = "";
        String crtime = "";
    }

    /**
     * Comment ids come from nextTextId, which both kinds of application share, so RemoveFlow2Text
     * and RemoveFlowText can look an id up across all flows.
     */
    static class Text {
        int id;
        int flowId;
        int userId;
        String content;
        String crtime;
    }

    /** A company's car-flow data: subtypes, cars and drivers. */
    static class FlowCompany {
        final Map<String, Map<String, Object>> cars = new LinkedHashMap<String, Map<String, Object>>();
        final Map<Integer, String> drivers = new LinkedHashMap<Integer, String>();
    }

    /**
     * Shared by SendFlow2 and CreateFlow, so a custom application and a car or seal application
     * never get the same id; drafts and CreateFlow rows that are never sent use up numbers too.
     */
    private int nextFlowId = 1;
    private int nextTextId = 1;
    private int nextHandleId = 1;
    private int nextMsgId = 1;
    private final Map<Integer, Flow2> flows2 = new LinkedHashMap<Integer, Flow2>();
    private final Map<Integer, YqFlow> yqflows = new LinkedHashMap<Integer, YqFlow>();
    /**
     * Rows built by CreateFlow and filled by SetFlowParam or SetFlowIntParam; SendFlow removes
     * them, and until then nothing is written to any database.
     */
    private final Map<Integer, Map<String, Object>> pendingYq = new HashMap<Integer, Map<String, Object>>();
    /**
     * Filled lazily by flowCompany, one entry per company id.
     */
    private final Map<Integer, FlowCompany> flowCompanies = new HashMap<Integer, FlowCompany>();
    /** "user:kind:flow" -> the flow version last written into that user's database. */
    private final Map<String, Integer> synced = new HashMap<String, Integer>();
    /** "kind:flow:user" -> the approval-message row id in that user's database. */
    private final Map<String, Integer> msgIds = new HashMap<String, Integer>();

    /**
     * What the server sends a user at login: the company's templates and car-flow data, and every
     * application that concerns the user; then the "flows downloaded" events 200900 and 200700.
     */
    public void loggedIn() {
        // Without a user or an open database nothing is written and no event is sent.
        if (me() == null || !db().isOpen()) {
            return;
        }
        // writeTemplates and writeFlowCompany clear their tables first, so a user of another
        // company ends up with empty template and car tables.
        writeTemplates();
        writeFlowCompany();
        // Every application of the company is offered; syncFlow2 and syncYqFlow themselves skip
        // users who are not participants.
        for (Flow2 f : flows2.values()) {
            if (f.compId == myCompId()) {
                syncFlow2(f);
            }
        }
        for (YqFlow f : yqflows.values()) {
            if (f.compId == myCompId()) {
                syncYqFlow(f);
            }
        }
        // The events come after all writes, so a listener reading the tables sees the finished
        // data.
        event(200900, 0, 0, "", "", "");
        event(200700, 0, 0, "", "", "");
    }

    // ---------------- templates ----------------

    /** Company 101's template groups, templates and fields. */
    private void writeTemplates() {
        // The tables are cleared before the company check, so only company 101 gets rows back.
        db().write("DELETE FROM qihua_flow2_group");
        db().write("DELETE FROM qihua_flow2_template");
        db().write("DELETE FROM qihua_flow2_component");
        if (myCompId() != 101) {
            return;
        }
        group(1, "人事", 1);
        group(2, "财务", 2);

        // The approver string "1003|1004" holds two levels, one user each; the last two arguments
        // are the copy users and the sort index.
        template(1, 1, "请假申请", "1003|1004", "", 1);
        field(101, 1, 0, 3, "请假类型", 1, "{\"title\":\"请假类型\",\"placeholder\":\"请选择\",\"required\":true,"
                + "\"option\":[\"事假\",\"病假\",\"年假\"]}");
        field(102, 1, 0, 1, "请假事由", 2, "{\"title\":\"请假事由\",\"placeholder\":\"请输入请假事由\",\"required\":true}");
        // Type 8 holds a start and an end; requiredFilled wants its value to have at least two
        // comma-separated parts.
        field(103, 1, 0, 8, "开始时间-结束时间", 3, "{\"title\":\"开始时间\",\"title2\":\"结束时间\",\"placeholder\":\"请选择\","
                + "\"required\":true,\"dateFormat\":\"年-月-日 时:分\",\"autoCompute\":true}");
        field(104, 1, 0, 12, "紧急程度", 4, "{\"title\":\"紧急程度\",\"required\":false,"
                + "\"option\":[[\"普通\",\"false\"],[\"紧急\",\"true\"]]}");

        template(2, 1, "加班申请", "1003", "", 2);
        field(201, 2, 0, 7, "加班日期", 1, "{\"title\":\"加班日期\",\"placeholder\":\"请选择\",\"required\":true,"
                + "\"dateFormat\":\"年-月-日\"}");
        field(202, 2, 0, 5, "加班时长", 2, "{\"title\":\"加班时长\",\"placeholder\":\"小时\",\"required\":true,\"max\":3}");
        field(203, 2, 0, 2, "加班内容", 3, "{\"title\":\"加班内容\",\"placeholder\":\"请输入\",\"required\":false}");

        template(3, 2, "报销申请", "1003", "1004", 1);
        field(301, 3, 0, 1, "报销事由", 1, "{\"title\":\"报销事由\",\"placeholder\":\"请输入\",\"required\":true}");
        field(302, 3, 0, 6, "报销金额", 2, "{\"title\":\"报销金额\",\"placeholder\":\"请输入金额\",\"required\":true,"
                + "\"uppercase\":true,\"thousands\":true}");
        // The detail field's description is not JSON but the relation id 310 that fields 311 and
        // 312 point at with isdetail 1; required() reads it as not required, and requiredFilled
        // skips type 13 anyway.
        field(303, 3, 0, 13, "费用明细", 3, "310");
        field(311, 310, 1, 1, "费用类型", 1, "{\"title\":\"费用类型\",\"placeholder\":\"请输入\",\"required\":false}");
        field(312, 310, 1, 5, "金额", 2, "{\"title\":\"金额\",\"placeholder\":\"请输入\",\"required\":false}");
        // Type 10 carries a caption and no required key; requiredFilled skips it by type.
        field(304, 3, 0, 10, "说明", 4, "{\"caption\":\"报销需附发票原件，交财务部审核\",\"linkUrl\":\"\",\"isShow\":false}");
    }

    private void group(int id, String name, int sort) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("ID", id);
        row.put("name", name);
        row.put("sortindex", sort);
        row.put("crname", "管理员");
        row.put("crtime", "2026-01-01 09:00:00");
        db().insert("qihua_flow2_group", row);
    }

    private void template(int id, int group, String title, String approvers, String copy, int sort) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("ID", id);
        row.put("groupid", group);
        row.put("title", title);
        row.put("approveuser", approvers);
        row.put("fwuser", copy);
        row.put("sortindex", sort);
        row.put("state", 1);
        row.put("version", 1);
        row.put("crname", "管理员");
        row.put("crtime", "2026-01-01 09:00:00");
        db().insert("qihua_flow2_template", row);
    }

    private void field(int id, int relation, int isDetail, int type, String name, int sort, String desc) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("ID", id);
        row.put("relationid", relation);
        row.put("isdetail", isDetail);
        row.put("type", type);
        row.put("name", name);
        row.put("sortindex", sort);
        row.put("descinfo", desc);
        row.put("crname", "管理员");
        row.put("crtime", "2026-01-01 09:00:00");
        db().insert("qihua_flow2_component", row);
    }

    /** A template of my company as the server knows it: title, version, and its top-level fields. */
    private Map<String, Object> serverTemplate(int mbid) {
        List<String[]> rows = db().query("SELECT title, version FROM qihua_flow2_template WHERE ID = ? AND state = 1",
                String.valueOf(mbid));
        if (rows.isEmpty() || myCompId() != 101) {
            return null;
        }
        Map<String, Object> t = new HashMap<String, Object>();
        t.put("title", rows.get(0)[0]);
        t.put("version", Integer.parseInt(rows.get(0)[1]));
        // Only top-level fields (isdetail 0) are listed, each as [ID, type, name, descinfo]
        // strings, which requiredFilled reads by position.
        t.put("fields", db().query("SELECT ID, type, name, descinfo FROM qihua_flow2_component WHERE relationid = ? "
                + "AND isdetail = 0 ORDER BY sortindex", String.valueOf(mbid)));
        return t;
    }

    // ---------------- form content ----------------

    /** One field record: [value,id,type,name,extdata], each part URL-encoded, so records nest. */
    public String CreateFlow2Content(int componentId, int type, String name, String value, String extData) {
        // URLEncoder also encodes ',', '[' and ']', so a value that is itself a record list cannot
        // break the bracket scan in records; "a,b" becomes "a%2Cb" while the ids stay plain
        // numbers.
        return "[" + enc(value) + "," + componentId + "," + type + "," + enc(name) + "," + enc(extData) + "]";
    }

    public int GetFlow2ParamCount(String content) {
        return records(content).size();
    }

    /** field 0 value, 1 component id, 2 type, 3 name, 4 extdata. */
    public String GetFlow2ParamValue(String content, int index, int field) {
        List<String[]> records = records(content);
        if (index < 0 || index >= records.size() || field < 0 || field > 4) {
            return "";
        }
        return dec(records.get(index)[field]);
    }

    /**
     * Takes each '[' up to the next ']' and splits on commas keeping empty parts (limit -1), so
     * "[v,1,3,n,]" gives five parts with an empty extdata; pieces without five parts are dropped,
     * an unclosed '[' ends the scan, and null gives an empty list.
     */
    private static List<String[]> records(String content) {
        List<String[]> list = new ArrayList<String[]>();
        if (content == null) {
            return list;
        }
        int start = content.indexOf('[');
        while (start >= 0) {
            int end = content.indexOf(']', start);
            if (end < 0) {
                break;
            }
            String[] parts = content.substring(start + 1, end).split(",", -1);
            if (parts.length == 5) {
                list.add(parts);
            }
            start = content.indexOf('[', end);
        }
        return list;
    }

    /** 0 per-level approver limit, 1 level limit, 2 copy-user limit. */
    public int GetFlow2UserLimit(int kind) {
        switch (kind) {
            case 0:
                return 5;
            case 1:
                return 5;
            default:
                return 50;
        }
    }

    /** 0 when someone is both a copy user and an approver, else 1. */
    public int Flow2CheckUser(String copyUsers, String approvers) {
        for (int id : ids(copyUsers)) {
            if (ids(approvers).contains(id)) {
                return 0;
            }
        }
        return 1;
    }

    /** The argument encoding of the native side (NotifyServer's "key=value;" items). */
    private String arg(String key, String value) {
        return session().part(NotifyServer.class).EncodeArgument(key, value);
    }

    private String argOf(String encoded, String key) {
        return session().part(NotifyServer.class).DecodeArgument(encoded, key);
    }

    // ---------------- custom applications ----------------

    public int SendFlow2(int mbid, String content, String approvers, String copyUsers, String localDocFile,
                         String localPicFile, String localRecFile, int draft, String extra) {
        // Returns 0 with no event only when nobody is logged in; every other outcome returns 1 and
        // is reported by event 200902.
        if (me() == null) {
            return 0;
        }
        // A missing template is checked for drafts too; the other checks apply only to a real send
        // and stop at the first failure, in the order 5, 3, 6, 2.
        int status = 0;
        Map<String, Object> template = serverTemplate(mbid);
        int fasttype = toInt(argOf(extra, "fasttype"));
        String fasttext = argOf(extra, "fasttext");
        if (template == null) {
            status = 4;
        } else if (draft != 1) {
            if (ids(approvers).isEmpty()) {
                status = 5;
            } else if (Flow2CheckUser(copyUsers, approvers) == 0) {
                status = 3;
            } else if (!knownUsers(approvers) || !knownUsers(copyUsers)) {
                status = 6;
            } else if (!requiredFilled(template, content)) {
                status = 2;
            }
        }
        if (status != 0) {
            event(200902, status, 0, "", "", "");
            return 1;
        }
        // An id is taken only once the checks have passed.
        int id = nextFlowId++;
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("id", id);
        // servid 0 marks a draft; a sent application uses its own id.
        row.put("servid", draft == 1 ? 0 : id);
        row.put("senduser", myUserId());
        row.put("sendname", userName(myUserId()));
        row.put("mbid", mbid);
        row.put("mbversion", template.get("version"));
        row.put("mbname", template.get("title"));
        row.put("fasttype", fasttype);
        row.put("fasttext", fasttext);
        row.put("content", nonNull(content));
        row.put("LocalDocFile", nonNull(localDocFile));
        row.put("LocalPicFile", nonNull(localPicFile));
        row.put("LocalRecFile", nonNull(localRecFile));
        row.put("approvalusers", nonNull(approvers));
        row.put("fwuser", nonNull(copyUsers));
        row.put("handlestate", 0);
        row.put("Revoke", 0);
        row.put("RevokeTime", "");
        row.put("crtime", now());
        row.put("updatetime", now());
        row.put("recvflag", 1);
        row.put("sendstatus", 0);
        row.put("draftflag", draft == 1 ? 1 : 0);
        row.put("descinfo", summary(content));
        row.put("prompttext", userName(myUserId()) + "的" + template.get("title"));
        // A draft goes straight into the sender's database and is not kept in flows2, so
        // DownloadFlow2Detail, RevokeFlow2 and ApproveFlow2 answer 4 for its id.
        if (draft == 1) {
            // A draft stays on this device.
            row.put("sendflag", 1);
            row.put("seeflag", 1);
            db().insert("qihua_flow2_flowinfo", row);
            event(200902, 0, id, "", "", "");
            return 1;
        }
        Flow2 f = new Flow2();
        f.id = id;
        f.compId = myCompId();
        f.sender = myUserId();
        f.row.putAll(row);
        // With "1003,1005||1004" the empty middle segment is dropped, giving two levels: [1003,
        // 1005] and [1004].
        for (String level : nonNull(approvers).split("\\|")) {
            List<Integer> users = ids(level);
            if (!users.isEmpty()) {
                f.levels.add(users);
            }
        }
        f.copy.addAll(ids(copyUsers));
        f.level = 0;
        // Approval rows are created for the first level only; later levels get theirs when
        // ApproveFlow2 reaches them.
        reachLevel(f, 0);
        // The sender is the last actor, so the sender's copy is written as seen and other users'
        // copies as unseen.
        f.lastActor = myUserId();
        flows2.put(id, f);
        syncFlow2(f);
        event(200902, 0, id, "", "", "");
        return 1;
    }

    /**
     * sortorder goes on from the rows already there, so rows keep one order across levels: level 0
     * [1003, 1005] gets 0 and 1, and level 1 [1004] then gets 2.
     */
    private void reachLevel(Flow2 f, int level) {
        f.level = level;
        int order = f.approvals.size();
        for (int user : f.levels.get(level)) {
            Approval a = new Approval();
            a.userId = user;
            a.sortorder = order++;
            f.approvals.add(a);
        }
    }

    /** Every required field of the template has a value in the content. */
    private boolean requiredFilled(Map<String, Object> template, String content) {
        // Maps each decoded component id to its decoded value; when a component appears twice, the
        // later record wins.
        Map<String, String> values = new HashMap<String, String>();
        for (String[] r : records(content)) {
            values.put(dec(r[1]), dec(r[0]));
        }
        @SuppressWarnings("unchecked")
        List<String[]> fields = (List<String[]>) template.get("fields");
        for (String[] field : fields) {
            int type = toInt(field[1]);
            if (type == 9 || type == 10 || type == 13 || !required(field[3])) {
                continue;
            }
            String value = values.get(field[0]);
            // For type 8, split drops trailing empty parts, so "a," counts as one part and fails,
            // while "a,b" passes.
            if (value == null || value.trim().isEmpty() || (type == 8 && value.split(",").length < 2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only a JSON object whose required member is true counts; a plain number such as "310" parses
     * to a non-object and gives false, and text that does not parse ends in the catch with false.
     */
    private static boolean required(String desc) {
        try {
            JsonElement e = new JsonParser().parse(desc);
            if (e.isJsonObject()) {
                JsonObject o = e.getAsJsonObject();
                return o.has("required") && o.get("required").getAsBoolean();
            }
        } catch (RuntimeException ignored) {
            // not a JSON description (a detail's relation id)
        }
        return false;
    }

    /** The first two filled fields, "name：value", for the list rows. */
    private String summary(String content) {
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (String[] r : records(content)) {
            String value = dec(r[0]);
            if (value.isEmpty() || "13".equals(dec(r[2])) || n == 2) {
                continue;
            }
            sb.append(n == 0 ? "" : "\n").append(dec(r[3])).append("：").append(value);
            n++;
        }
        return sb.toString();
    }

    public int DownloadFlow2Detail(int flowId) {
        Flow2 f = flows2.get(flowId);
        if (f == null || me() == null || !f.participant(myUserId())) {
            // Status 4 when the id is unknown, 1 when nobody is logged in or the user is not a
            // participant.
            event(200901, f == null ? 4 : 1, flowId, "", "", "");
            return 1;
        }
        syncFlow2(f);
        event(200901, 0, flowId, "", "", "");
        return 1;
    }

    /** Only the sender, and only while the application is still being approved. */
    public int RevokeFlow2(int id) {
        Flow2 f = flows2.get(id);
        // Allowed only to the sender, only once, and only while handlestate is still 0.
        if (f == null || me() == null || f.sender != myUserId() || f.revoked() || f.handlestate() != 0) {
            event(200903, f == null ? 4 : 1, id, "", "", "");
            return 1;
        }
        // handlestate stays 0 on a revoke; ApproveFlow2 checks revoked separately to stop further
        // approvals.
        f.row.put("Revoke", 1);
        f.row.put("RevokeTime", now());
        changed(f);
        event(200903, 0, id, "", "", "");
        return 1;
    }

    /**
     * approve 1 同意, 2 不同意; only an approver of the level that has the application, once.
     * copyUsers (optional) are added to the copy list.
     */
    public int ApproveFlow2(int flowId, int approve, String opinion, String copyUsers) {
        Flow2 f = flows2.get(flowId);
        // mine is null for anyone whose level has not been reached yet, which the check below
        // turns into status 1.
        Approval mine = f == null || me() == null ? null : f.approval(myUserId());
        if (f == null || mine == null || mine.state != 0 || f.revoked() || f.handlestate() != 0
                || !f.levels.get(f.level).contains(myUserId()) || (approve != 1 && approve != 2)) {
            event(200904, f == null ? 4 : 1, flowId, "", "", "");
            return 1;
        }
        mine.state = approve;
        mine.content = nonNull(opinion);
        mine.crtime = now();
        // One disagreement ends the application at once, even when others of the same level have
        // not acted; their rows stay at state 0.
        if (approve == 2) {
            f.row.put("handlestate", 2);
        } else if (levelAgreed(f)) {
            if (f.level + 1 < f.levels.size()) {
                reachLevel(f, f.level + 1);
            } else {
                f.row.put("handlestate", 1);
            }
        }
        // Copy users are added whatever the decision; the sender, anyone on any level (reached or
        // not) and ids not in the company are left out, and the set drops repeats.
        for (int user : ids(copyUsers)) {
            if (user != f.sender && !inChain(f, user) && knownUser(user)) {
                f.copy.add(user);
            }
        }
        f.row.put("fwuser", join(f.copy));
        changed(f);
        event(200904, 0, flowId, "", "", "");
        return 1;
    }

    /**
     * A user with no row yet or a row not at state 1 keeps the level open.
     */
    private static boolean levelAgreed(Flow2 f) {
        for (int user : f.levels.get(f.level)) {
            Approval a = f.approval(user);
            if (a == null || a.state != 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks at every level, including those not reached yet.
     */
    private static boolean inChain(Flow2 f, int user) {
        for (List<Integer> level : f.levels) {
            if (level.contains(user)) {
                return true;
            }
        }
        return false;
    }

    public int SendFlow2Text(int flowId, String text) {
        Flow2 f = flows2.get(flowId);
        if (f == null || me() == null || !f.participant(myUserId()) || text == null || text.trim().isEmpty()) {
            event(200906, f == null ? 4 : 1, flowId, "", "", "");
            return 1;
        }
        Text t = newText(flowId, text.trim());
        f.texts.add(t);
        changed(f);
        // Reports the new comment's id, whereas SendFlowText reports the application's id.
        event(200906, 0, t.id, "", "", "");
        return 1;
    }

    /** Only the writer removes a comment. */
    public int RemoveFlow2Text(int id) {
        // Searches every custom application; status 1 when the comment belongs to someone else or
        // nobody is logged in, 4 when no comment has the id.
        for (Flow2 f : flows2.values()) {
            for (Iterator<Text> it = f.texts.iterator(); it.hasNext(); ) {
                Text t = it.next();
                if (t.id == id) {
                    if (me() == null || t.userId != myUserId()) {
                        event(200907, 1, id, "", "", "");
                        return 1;
                    }
                    it.remove();
                    changed(f);
                    event(200907, 0, id, "", "", "");
                    return 1;
                }
            }
        }
        event(200907, 4, id, "", "", "");
        return 1;
    }

    /**
     * The version must rise before syncFlow2 so keepLocalFlags treats the write as news; only the
     * acting user's database is written now, and other users get the change at their next login.
     */
    private void changed(Flow2 f) {
        f.version++;
        f.lastActor = myUserId();
        f.row.put("updatetime", now());
        syncFlow2(f);
    }

    /** Writes the application, as it concerns the logged-in user, into that user's database. */
    private void syncFlow2(Flow2 f) {
        int me = myUserId();
        // Non-participants get nothing; draft rows never reach here because drafts are not in
        // flows2.
        if (me == 0 || !db().isOpen() || !f.participant(me)) {
            return;
        }
        // A copy of the shared row, so the per-user flags written next stay out of f.row.
        Map<String, Object> row = new LinkedHashMap<String, Object>(f.row);
        row.put("sendflag", me == f.sender ? 1 : 0);
        row.put("approvflag", f.reachedApprover(me) ? 1 : 0);
        row.put("fwflag", f.copy.contains(me) ? 1 : 0);
        // Runs before the insert because it reads the user's existing row to keep its flags.
        boolean news = keepLocalFlags(row, "qihua_flow2_flowinfo", "id", "seeflag", "deleted", "f2", f.id, f.version,
                f.lastActor);
        db().insert("qihua_flow2_flowinfo", row);
        // A new version touches service row 16 for the sender and copy users and row 13 for
        // reached approvers.
        if (news && (me == f.sender || f.copy.contains(me))) {
            touchServiceRow(16);
        }
        if (news && f.reachedApprover(me)) {
            touchServiceRow(13);
        }

        // Approval rows are deleted and written again in full, so a level reached since the last
        // sync appears with its new rows.
        db().write("DELETE FROM qihua_flow2_approvalinfo WHERE flowID = ?", f.id);
        for (Approval a : f.approvals) {
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            r.put("userid", a.userId);
            r.put("flowID", f.id);
            r.put("sortorder", a.sortorder);
            r.put("crtime", a.crtime);
            r.put("state", a.state);
            r.put("content", a.content);
            db().insert("qihua_flow2_approvalinfo", r);
        }
        // In this table the ID column holds the application id and MsgID the comment id, hence the
        // delete by ID.
        db().write("DELETE FROM qihua_flow2_text WHERE ID = ?", f.id);
        for (Text t : f.texts) {
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            r.put("ID", f.id);
            r.put("MsgID", t.id);
            r.put("userid", t.userId);
            r.put("content", t.content);
            r.put("crtime", t.crtime);
            db().insert("qihua_flow2_text", r);
        }
        // Only an approver whose level has been reached gets an inbox row; it is marked ended once
        // handlestate leaves 0.
        Approval mine = f.approval(me);
        if (mine != null) {
            approvalMessage(4, f.id, f.sender, (String) f.row.get("mbname"), (String) f.row.get("crtime"),
                    mine.state, f.revoked(), f.handlestate() != 0, mine.content);
        }
    }

    /**
     * Keeps the device's own seen and deleted flags of an existing row; a change made by someone
     * else since this user's last copy makes it unseen again.
     */
    private boolean keepLocalFlags(Map<String, Object> row, String table, String key, String seeCol, String delCol,
                                   String kind, int id, int version, int lastActor) {
        // Example: user 1004 last received version 2; 1003 acts and the version becomes 3; at
        // 1004's next login the stored 2 differs, so seeflag is 0 and true is returned as news; a
        // second sync at version 3 keeps the device's seeflag.
        int me = myUserId();
        List<String[]> old = db().query("SELECT " + seeCol + ", " + delCol + " FROM " + table + " WHERE " + key + " = ?",
                String.valueOf(id));
        String syncKey = me + ":" + kind + ":" + id;
        Integer seen = synced.get(syncKey);
        int see;
        if (!old.isEmpty() && seen != null && seen == version) {
            see = toInt(old.get(0)[0]);
        } else {
            // With no earlier row or a new version, the row counts as seen only for the user who
            // made the change.
            see = lastActor == me ? 1 : 0;
        }
        row.put(seeCol, see);
        // The deleted flag always comes from the device's existing row, or 0 when there is none,
        // so a new version does not bring back a row the user deleted.
        row.put(delCol, old.isEmpty() ? 0 : toInt(old.get(0)[1]));
        synced.put(syncKey, version);
        return seen == null || seen != version;
    }

    /** The approver's row in the shared approval inbox (qihua_approvemsg). */
    private void approvalMessage(int servtype, int flowId, int from, String desc, String time, int state,
                                 boolean revoked, boolean ended, String reason) {
        // An inbox id is taken once per type, application and user and reused, so later syncs
        // overwrite the same row; type 4 is used for custom applications and 3 for car and seal
        // ones.
        String key = servtype + ":" + flowId + ":" + myUserId();
        Integer msgId = msgIds.get(key);
        if (msgId == null) {
            msgId = nextMsgId++;
            msgIds.put(key, msgId);
        }
        List<String[]> old = db().query("SELECT SeeFlag, Deleted FROM qihua_approvemsg WHERE ID = ?", String.valueOf(msgId));
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("ID", msgId);
        r.put("LocalID", flowId);
        r.put("ServID", flowId);
        r.put("fromuser", from);
        r.put("fromname", userName(from));
        r.put("msgdesc", nonNull(desc));
        r.put("servtype", servtype);
        r.put("ExtData", "");
        r.put("msgtime", time);
        r.put("localtime", time);
        // Unlike keepLocalFlags, a change does not make the message unseen again: SeeFlag and
        // Deleted are copied from the old row, and a new row starts unseen.
        r.put("Deleted", old.isEmpty() ? 0 : toInt(old.get(0)[1]));
        r.put("SeeFlag", old.isEmpty() ? 0 : toInt(old.get(0)[0]));
        r.put("State", state);
        r.put("Revoke", revoked ? 1 : 0);
        r.put("Endflag", ended ? 1 : 0);
        r.put("Reason", nonNull(reason));
        db().insert("qihua_approvemsg", r);
    }

    private Text newText(int flowId, String content) {
        Text t = new Text();
        t.id = nextTextId++;
        t.flowId = flowId;
        t.userId = myUserId();
        t.content = content;
        t.crtime = now();
        return t;
    }

    // ---------------- car and seal applications ----------------

    private static final String[] YQ_COLUMNS = {"id", "ServID", "flowtype", "starttime", "endtime", "reason",
            "docfile", "LocalDocFile", "isfast", "approvalusers", "exeuser", "usecartype", "driverman", "fromplace",
            "toplace", "passplace", "personcount", "sealtype", "sealcount"};
    /**
     * Indexes into YQ_COLUMNS that SetFlowParam accepts; 0 to 2 (id, ServID, flowtype) cannot be
     * set.
     */
    private static final Set<Integer> YQ_STRING_PARAMS = set(3, 4, 5, 6, 7, 9, 10, 12, 13, 14, 15);
    /**
     * The integer columns isfast, usecartype, personcount, sealtype and sealcount; an index of the
     * other kind is refused, so SetFlowParam with index 8 returns 0.
     */
    private static final Set<Integer> YQ_INT_PARAMS = set(8, 11, 16, 17, 18);

    /** Starts an application (kept until SendFlow); returns its id. */
    public int CreateFlow(int flowType, String startTime, String endTime, String reason, int isFast, int draft) {
        // 0 marks a refusal; it cannot be a real id because nextFlowId starts at 1.
        if (me() == null || (flowType != 1 && flowType != 2)) {
            return 0;
        }
        int id = nextFlowId++;
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("id", id);
        row.put("flowtype", flowType);
        row.put("starttime", nonNull(startTime));
        row.put("endtime", nonNull(endTime));
        row.put("reason", nonNull(reason));
        row.put("isfast", isFast == 1 ? 1 : 0);
        row.put("draftflag", draft == 1 ? 1 : 0);
        // Columns already set from the arguments keep their values; the others get "" or 0 so
        // SendFlow can cast them without meeting null.
        for (int i : YQ_STRING_PARAMS) {
            if (!row.containsKey(YQ_COLUMNS[i])) {
                row.put(YQ_COLUMNS[i], "");
            }
        }
        for (int i : YQ_INT_PARAMS) {
            if (!row.containsKey(YQ_COLUMNS[i])) {
                row.put(YQ_COLUMNS[i], 0);
            }
        }
        pendingYq.put(id, row);
        return id;
    }

    /**
     * Returns 0 once SendFlow has removed the row, as well as for an index of the wrong kind.
     */
    public int SetFlowParam(int flowId, int index, String value) {
        Map<String, Object> row = pendingYq.get(flowId);
        if (row == null || !YQ_STRING_PARAMS.contains(index)) {
            return 0;
        }
        row.put(YQ_COLUMNS[index], nonNull(value));
        return 1;
    }

    public int SetFlowIntParam(int flowId, int index, int value) {
        Map<String, Object> row = pendingYq.get(flowId);
        if (row == null || !YQ_INT_PARAMS.contains(index)) {
            return 0;
        }
        row.put(YQ_COLUMNS[index], value);
        return 1;
    }

    public int SendFlow(int id) {
        // The row is removed before the checks, so after a refusal the id is gone and a new
        // CreateFlow is needed.
        Map<String, Object> row = pendingYq.remove(id);
        if (row == null || me() == null) {
            event(200701, 4, id, "", "", "");
            return 0;
        }
        boolean draft = (Integer) row.get("draftflag") == 1;
        String approvers = (String) row.get("approvalusers");
        String handlers = (String) row.get("exeuser");
        int status = 0;
        // Checks run in the order reason, approvers, known users, sender among approvers; an empty
        // handler list passes because knownUsers has nothing to check.
        if (!draft) {
            if (((String) row.get("reason")).trim().isEmpty()) {
                status = 2;
            } else if (ids(approvers).isEmpty()) {
                status = 5;
            } else if (!knownUsers(approvers) || !knownUsers(handlers)) {
                status = 6;
            } else if (ids(approvers).contains(myUserId())) {
                status = 1;
            }
        }
        if (status != 0) {
            event(200701, status, id, "", "", "");
            return 1;
        }
        row.put("ServID", draft ? 0 : id);
        row.put("sendUser", myUserId());
        row.put("sendname", userName(myUserId()));
        row.put("crtime", now());
        row.put("updatetime", now());
        row.put("sendstatus", 0);
        row.put("recvflag", 1);
        row.put("Revoke", 0);
        row.put("RevokeTime", "");
        row.put("revokename", "");
        row.put("handlestate", 0);
        row.put("handlefinish", 0);
        row.put("handletext", "");
        row.put("canceldesc", "");
        // flowtype 1 is a car application; any other value, which CreateFlow limits to 2, is a
        // seal application.
        row.put("prompttext", userName(myUserId()) + "的" + (((Integer) row.get("flowtype")) == 1 ? "车辆申请" : "用章申请"));
        if (draft) {
            row.put("sendflag", 1);
            row.put("seeflag", 1);
            db().insert("qihua_yqflowinfo", row);
            event(200701, 0, id, "", "", "");
            return 1;
        }
        YqFlow f = new YqFlow();
        f.id = id;
        f.compId = myCompId();
        f.sender = myUserId();
        f.row.putAll(row);
        f.approvers.addAll(ids(approvers));
        f.handlers.addAll(ids(handlers));
        // Rows for all approvers are made at once with sortorder equal to their position, but
        // reachedApprover hides them from approvers whose turn has not come.
        for (int i = 0; i < f.approvers.size(); i++) {
            Approval a = new Approval();
            a.userId = f.approvers.get(i);
            a.sortorder = i;
            f.approvals.add(a);
        }
        f.lastActor = myUserId();
        yqflows.put(id, f);
        syncYqFlow(f);
        event(200701, 0, id, "", "", "");
        return 1;
    }

    /** state 1 同意, 2 不同意, 3 驳回; only the approver whose turn it is. */
    public int ApproveFlow(int flowId, int approve, String opinion) {
        YqFlow f = yqflows.get(flowId);
        // Only the approver at position turn may act, and only once the earlier ones have agreed.
        if (f == null || me() == null || f.revoked() || f.handlestate() != 0 || f.turn >= f.approvers.size()
                || f.approvers.get(f.turn) != myUserId() || approve < 1 || approve > 3) {
            event(200703, f == null ? 4 : 1, flowId, "", "", "");
            return 1;
        }
        Approval a = f.approvals.get(f.turn);
        a.state = approve;
        a.content = nonNull(opinion);
        a.crtime = now();
        // With approvers [1003, 1004], 1003 agreeing moves turn to 1 and 1004 agreeing moves it to
        // 2, the list size, so handlestate becomes 1 and the handlers are reached; 2 or 3 is
        // stored as handlestate directly.
        if (approve == 1) {
            f.turn++;
            if (f.turn >= f.approvers.size()) {
                f.row.put("handlestate", 1);
            }
        } else {
            f.row.put("handlestate", approve);
        }
        changed(f);
        event(200703, 0, flowId, "", "", "");
        return 1;
    }

    /** Only the sender, while it is being approved. */
    public int RevokeFlow(int id) {
        YqFlow f = yqflows.get(id);
        if (f == null || me() == null || f.sender != myUserId() || f.revoked() || f.handlestate() != 0) {
            event(200702, f == null ? 4 : 1, id, "", "", "");
            return 1;
        }
        f.row.put("Revoke", 1);
        f.row.put("RevokeTime", now());
        f.row.put("revokename", userName(myUserId()));
        changed(f);
        event(200702, 0, id, "", "", "");
        return 1;
    }

    /** A handler sends an idle car with a driver. */
    public int FlowOutCar(int flowId, int driverId, String carNumber, String remark) {
        YqFlow f = yqflows.get(flowId);
        Map<String, Object> car = carNumber == null ? null : flowCompany().cars.get(carNumber);
        // Needs a car application at state 1, an existing car whose carstate is 0 and a driver who
        // is a company user; the driver does not have to be in the driver list.
        if (!mayHandle(f) || (Integer) f.row.get("flowtype") != 1 || f.handlestate() != 1 || car == null
                || (Integer) car.get("carstate") != 0 || !knownUser(driverId)) {
            event(200706, f == null ? 4 : 1, flowId, "", "", "");
            return 1;
        }
        // Car state 1 marks it as out until FlowCloseCar or FlowCancel sets it back to 0.
        car.put("carstate", 1);
        f.row.put("handlestate", 7);
        f.row.put("driverman", String.valueOf(driverId));
        // The car number is stored in the handling content because lastCarNumber reads it back
        // from there later.
        addHandle(f, 2, arg("carnumber", carNumber) + arg("driver", String.valueOf(driverId))
                + arg("remark", nonNull(remark)));
        // The car table in the user's database is rewritten before changed so the car screens see
        // the car as out.
        writeFlowCompany();
        changed(f);
        event(200706, 0, flowId, "", "", "");
        return 1;
    }

    /** A handler takes the car back: the car is idle again and its mileage grows. */
    public int FlowCloseCar(int flowId, String endTime, String mileage, String remark) {
        YqFlow f = yqflows.get(flowId);
        if (!mayHandle(f) || f.handlestate() != 7) {
            event(200707, f == null ? 4 : 1, flowId, "", "", "");
            return 1;
        }
        String carNumber = lastCarNumber(f);
        // A car removed since it went out is skipped, but the application still closes.
        Map<String, Object> car = flowCompany().cars.get(carNumber);
        if (car != null) {
            car.put("carstate", 0);
            // Non-numeric mileage counts as 0 and negative mileage is clamped to 0: kmvalue 12000
            // with mileage "85" becomes 12085.
            car.put("kmvalue", (Integer) car.get("kmvalue") + Math.max(0, toInt(mileage)));
        }
        f.row.put("handlestate", 4);
        f.row.put("handlefinish", 1);
        addHandle(f, 1, arg("endtime", nonNull(endTime)) + arg("mileage", nonNull(mileage))
                + arg("remark", nonNull(remark)));
        writeFlowCompany();
        changed(f);
        event(200707, 0, flowId, "", "", "");
        return 1;
    }

    /** A handler ends it: 4 done (sealed), 5 cannot be done. */
    public int FlowFinish(int flowId, int status, String remark) {
        YqFlow f = yqflows.get(flowId);
        // Status 4 is refused for car applications, which end through FlowCloseCar; status 5 is
        // allowed for both kinds.
        if (!mayHandle(f) || f.handlestate() != 1 || (status != 4 && status != 5)
                || (status == 4 && (Integer) f.row.get("flowtype") == 1)) {
            event(200708, f == null ? 4 : 1, flowId, "", "", "");
            return 1;
        }
        f.row.put("handlestate", status);
        f.row.put("handlefinish", 1);
        f.row.put("handletext", nonNull(remark));
        addHandle(f, 0, arg("remark", nonNull(remark)));
        changed(f);
        event(200708, 0, flowId, "", "", "");
        return 1;
    }

    /** The sender cancels an approved application (before the car is back). */
    public int FlowCancel(int flowId, String reason) {
        YqFlow f = yqflows.get(flowId);
        if (f == null || me() == null || f.sender != myUserId() || (f.handlestate() != 1 && f.handlestate() != 7)) {
            event(200709, f == null ? 4 : 1, flowId, "", "", "");
            return 1;
        }
        // A car that is out goes back to idle without any mileage being added.
        if (f.handlestate() == 7) {
            Map<String, Object> car = flowCompany().cars.get(lastCarNumber(f));
            if (car != null) {
                car.put("carstate", 0);
            }
            writeFlowCompany();
        }
        f.row.put("handlestate", 6);
        f.row.put("canceldesc", nonNull(reason));
        changed(f);
        event(200709, 0, flowId, "", "", "");
        return 1;
    }

    public int SendFlowText(int flowId, String text) {
        YqFlow f = yqflows.get(flowId);
        if (f == null || me() == null || !f.participant(myUserId()) || text == null || text.trim().isEmpty()) {
            event(200710, f == null ? 4 : 1, flowId, "", "", "");
            return 1;
        }
        Text t = newText(flowId, text.trim());
        f.texts.add(t);
        changed(f);
        event(200710, 0, flowId, "", "", "");
        return 1;
    }

    /**
     * Status 1 and success report the application's id; when no comment has the id, the comment id
     * itself is reported with status 4.
     */
    public int RemoveFlowText(int id) {
        for (YqFlow f : yqflows.values()) {
            for (Iterator<Text> it = f.texts.iterator(); it.hasNext(); ) {
                Text t = it.next();
                if (t.id == id) {
                    if (me() == null || t.userId != myUserId()) {
                        event(200711, 1, f.id, "", "", "");
                        return 1;
                    }
                    it.remove();
                    changed(f);
                    event(200711, 0, f.id, "", "", "");
                    return 1;
                }
            }
        }
        event(200711, 4, id, "", "", "");
        return 1;
    }

    /**
     * Callers check the state themselves; a null flow gives false, and the callers then answer 4.
     */
    private boolean mayHandle(YqFlow f) {
        return f != null && me() != null && !f.revoked() && f.handlers.contains(myUserId());
    }

    /**
     * state is the kind of handling as the callers use it: 0 finish, 1 car returned, 2 car sent
     * out.
     */
    private void addHandle(YqFlow f, int state, String content) {
        Map<String, Object> h = new LinkedHashMap<String, Object>();
        h.put("id", nextHandleId++);
        h.put("flowid", f.id);
        h.put("userid", myUserId());
        h.put("state", state);
        h.put("content", content);
        h.put("crtime", now());
        h.put("deleted", 0);
        f.handles.add(h);
    }

    /**
     * Looks from the newest record backwards and takes the first one with a non-empty car number,
     * so the latest car sent out wins.
     */
    private String lastCarNumber(YqFlow f) {
        for (int i = f.handles.size() - 1; i >= 0; i--) {
            String car = argOf((String) f.handles.get(i).get("content"), "carnumber");
            if (!car.isEmpty()) {
                return car;
            }
        }
        return "";
    }

    /**
     * Same order as for custom applications: raise the version before the sync so it counts as
     * news.
     */
    private void changed(YqFlow f) {
        f.version++;
        f.lastActor = myUserId();
        f.row.put("updatetime", now());
        syncYqFlow(f);
    }

    private void syncYqFlow(YqFlow f) {
        int me = myUserId();
        if (me == 0 || !db().isOpen() || !f.participant(me)) {
            return;
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>(f.row);
        row.put("sendflag", me == f.sender ? 1 : 0);
        row.put("approvflag", f.reachedApprover(me) ? 1 : 0);
        row.put("handleflag", f.handlerReached(me) ? 1 : 0);
        boolean news = keepLocalFlags(row, "qihua_yqflowinfo", "id", "seeflag", "deleted", "yq", f.id, f.version,
                f.lastActor);
        db().insert("qihua_yqflowinfo", row);
        // A new version touches service row 13 for reached approvers and row 12 for everyone else,
        // the sender and handlers included.
        if (news) {
            touchServiceRow(f.reachedApprover(me) ? 13 : 12);
        }

        db().write("DELETE FROM qihua_flowapproval WHERE flowID = ?", f.id);
        for (Approval a : f.approvals) {
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            r.put("flowID", f.id);
            r.put("userid", a.userId);
            r.put("usertype", 0);
            r.put("state", a.state);
            r.put("content", a.content);
            r.put("sortorder", a.sortorder);
            r.put("crtime", a.crtime);
            db().insert("qihua_flowapproval", r);
        }
        db().write("DELETE FROM qihua_flowtext WHERE id = ?", f.id);
        for (Text t : f.texts) {
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            r.put("id", f.id);
            r.put("userID", t.userId);
            r.put("content", t.content);
            r.put("crtime", t.crtime);
            r.put("msgId", t.id);
            db().insert("qihua_flowtext", r);
        }
        db().write("DELETE FROM qihua_flowhandle WHERE flowid = ?", f.id);
        for (Map<String, Object> h : f.handles) {
            db().insert("qihua_flowhandle", h);
        }
        // approvals was built in the same order as approvers, so the approver's position also
        // finds the approver's row.
        if (f.reachedApprover(me)) {
            Approval mine = f.approvals.get(f.approvers.indexOf(me));
            approvalMessage(3, f.id, f.sender, (String) f.row.get("reason"), (String) f.row.get("crtime"),
                    mine.state, f.revoked(), f.handlestate() != 0, mine.content);
        }
    }

    // ---------------- cars and drivers ----------------

    private FlowCompany flowCompany() {
        FlowCompany c = flowCompanies.get(myCompId());
        if (c == null) {
            c = new FlowCompany();
            if (myCompId() == 101) {
                car(c, "京A12345", 0, "大众", "帕萨特", 12000, "行政用车");
                car(c, "京B67890", 1, "别克", "GL8", 30500, "接待用车");
                c.drivers.put(1004, "2026-01-01 09:00:00");
            }
            flowCompanies.put(myCompId(), c);
        }
        return c;
    }

    private static void car(FlowCompany c, String number, int type, String brand, String model, int km, String desc) {
        Map<String, Object> car = new LinkedHashMap<String, Object>();
        car.put("carnumber", number);
        car.put("cartype", type);
        car.put("carstate", 0);
        car.put("carbrand", brand);
        car.put("carmodel", model);
        car.put("kmvalue", km);
        car.put("cardesc", desc);
        car.put("crtime", "2026-01-01 09:00:00");
        c.cars.put(number, car);
    }

    /** The company's subtypes, cars, drivers and today's driving limit, as the car screens read them. */
    private void writeFlowCompany() {
        if (me() == null || !db().isOpen()) {
            return;
        }
        // The four tables are cleared first, so a company other than 101 ends with them empty.
        db().write("DELETE FROM qihua_flowtypetoname");
        db().write("DELETE FROM qihua_flowcarinfo");
        db().write("DELETE FROM qihua_flowdriverinfo");
        db().write("DELETE FROM qihua_flowlimitinfo");
        if (myCompId() != 101) {
            return;
        }
        String[][] types = {{"1", "0", "轿车"}, {"1", "1", "商务车"}, {"2", "0", "公章"}, {"2", "1", "合同章"}};
        for (String[] t : types) {
            // The creation time is built by appending the subtype digit to a fixed prefix, giving
            // each subtype its own time.
            db().write("INSERT INTO qihua_flowtypetoname (type, subtype, name, crtime) VALUES (?, ?, ?, ?)",
                    toInt(t[0]), toInt(t[1]), t[2], "2026-01-01 09:00:0" + t[1]);
        }
        FlowCompany c = flowCompany();
        for (Map<String, Object> car : c.cars.values()) {
            db().insert("qihua_flowcarinfo", car);
        }
        for (Map.Entry<Integer, String> d : c.drivers.entrySet()) {
            db().write("INSERT INTO qihua_flowdriverinfo (userid, crtime) VALUES (?, ?)", d.getKey(), d.getValue());
        }
        // DAY_OF_WEEK runs from 1 for Sunday to 7; on Friday (6) the text names tail numbers 1 and
        // 6, and on Thursday (5) it names 0 and 5.
        int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        db().write("INSERT INTO qihua_flowlimitinfo (week, weekday, content, crtime) VALUES (?, ?, ?, ?)",
                week, week, "今日限行尾号 " + (week % 5) + " 和 " + (week % 5 + 5), "2026-01-01 09:00:00");
    }

    public int AddCar(String carNumber, int carType, int carState, String brand, String model, int km, String desc) {
        // The number is trimmed before the duplicate check and before it becomes the key; a blank
        // number, a duplicate or no user gives 0, and no event is sent.
        if (me() == null || carNumber == null || carNumber.trim().isEmpty()
                || flowCompany().cars.containsKey(carNumber.trim())) {
            return 0;
        }
        Map<String, Object> car = new LinkedHashMap<String, Object>();
        car.put("carnumber", carNumber.trim());
        car.put("cartype", carType);
        car.put("carstate", carState);
        car.put("carbrand", nonNull(brand));
        car.put("carmodel", nonNull(model));
        car.put("kmvalue", km);
        car.put("cardesc", nonNull(desc));
        car.put("crtime", now());
        flowCompany().cars.put(carNumber.trim(), car);
        writeFlowCompany();
        return 1;
    }

    public int RemoveCar(String carNumber) {
        // The number is used exactly as passed, without trimming, so it must match the key AddCar
        // stored.
        if (me() == null || flowCompany().cars.remove(carNumber) == null) {
            return 0;
        }
        writeFlowCompany();
        return 1;
    }

    public int AddDriver(int userId) {
        // Only company users not yet in the driver list are added.
        if (me() == null || !knownUser(userId) || flowCompany().drivers.containsKey(userId)) {
            return 0;
        }
        flowCompany().drivers.put(userId, now());
        writeFlowCompany();
        return 1;
    }

    public int RemoveDriver(int userId) {
        if (me() == null || flowCompany().drivers.remove(userId) == null) {
            return 0;
        }
        writeFlowCompany();
        return 1;
    }

    public int UploadUserFlowInfoToServer() {
        // Sends only the event: status 1 when nobody is logged in, 0 otherwise.
        event(200704, me() == null ? 1 : 0, 0, "", "", "");
        return 1;
    }

    // ---------------- helpers ----------------

    private JsonObject user(int id) {
        // Searches the logged-in user's company "users" array; gives null when nobody is logged in
        // or no entry has the id.
        if (me() == null) {
            return null;
        }
        for (JsonElement u : me().company.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsInt() == id) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private boolean knownUser(int id) {
        return user(id) != null;
    }

    private boolean knownUsers(String ids) {
        for (int id : ids(ids)) {
            if (!knownUser(id)) {
                return false;
            }
        }
        return true;
    }

    private String userName(int id) {
        JsonObject u = user(id);
        // An unknown id gives an empty name rather than null.
        return u == null ? "" : u.get("name").getAsString();
    }

    /** The user ids in "1,2|3" (order kept, duplicates dropped). */
    static List<Integer> ids(String s) {
        List<Integer> list = new ArrayList<Integer>();
        if (s == null) {
            return list;
        }
        // Splits on both separators, so levels are flattened; "1003,x|1004,1003" gives [1003,
        // 1004], because non-numbers, 0, negative ids and repeats are dropped.
        for (String part : s.split("[,|]")) {
            int id = toInt(part);
            if (id > 0 && !list.contains(id)) {
                list.add(id);
            }
        }
        return list;
    }

    private static String join(Set<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(sb.length() == 0 ? "" : ",").append(id);
        }
        return sb.toString();
    }

    private static Set<Integer> set(int... values) {
        Set<Integer> s = new LinkedHashSet<Integer>();
        for (int v : values) {
            s.add(v);
        }
        return s;
    }

    static int toInt(String s) {
        try {
            // Trims before parsing; null, blank or non-numeric text gives 0.
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A malformed escape such as "%zz" makes URLDecoder throw IllegalArgumentException, and then
     * the text is returned undecoded.
     */
    private static String dec(String s) {
        try {
            return URLDecoder.decode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
