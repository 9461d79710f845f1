/*
 * Part of the stand-in for the native library and its server: the contacts area (organisation refresh and
 * display names, pinning departments and people, phone visibility, common groups, the call log). What the
 * app sends is kept in this part's memory (the server's records) and written into the local tables the
 * screens read; the answers are the events and statuses the Java waits for.
 */
package com.ixvivik.qihua.shadows;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContactsServer extends ServerPart {

    /** One member of a common group as the server keeps it: type 0 = in the company (Account), 1 = a phone contact. */
    static class Member {
        int type;
        String account;
        String name;
    }

    /** A common group on the server, owned by one account. */
    static class Group {
        int id;
        String owner;
        String name;
        String createTime;
        List<Member> members = new ArrayList<Member>();
    }

    private final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
    private int nextGroupId = 1;
    private int clock;
    /** The batch that StartCommonGroupUsers opens and AddCommonGroupUsers fills. */
    private List<Member> batch;
    /** Pins kept by the server: "d-<dept>" and "u-<user>-d-<dept>" → toptime. */
    private final Map<String, String> pins = new LinkedHashMap<String, String>();

    private String now() {
        // a step per call, so that rows written in one second still keep their order
        long t = System.currentTimeMillis() + (clock++) * 1000L;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(t));
    }

    // ---------------- organisation ----------------

    /** Downloads the company again (the organisation in the local tables, the pins kept); answer 200003. */
    public int UpdateCompany() {
        if (me() == null) {
            event(200003, 1, 0, "", "", "");
            return 0;
        }
        server().fillOrganisation(db(), me().company);
        for (Map.Entry<String, String> pin : pins.entrySet()) {
            String[] key = pin.getKey().split("-");
            if (key[0].equals("d")) {
                db().write("UPDATE qihua_department SET istop = 1, toptime = ? WHERE DeptID = ?", pin.getValue(),
                        Integer.parseInt(key[1]));
            } else {
                db().write("UPDATE qihua_employees SET istop = 1, toptime = ? WHERE UserID = ? AND DeptID = ?",
                        pin.getValue(), Integer.parseInt(key[1]), Integer.parseInt(key[3]));
            }
        }
        event(200003, 0, 0, "", "", "");
        return 1;
    }

    private JsonObject department(int deptId) {
        if (me() == null) {
            return null;
        }
        for (JsonElement d : me().company.getAsJsonArray("departments")) {
            if (d.getAsJsonObject().get("id").getAsInt() == deptId) {
                return d.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject user(int userId) {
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

    /** The name the organisation tree shows at its top: the company's name; "" before login. */
    public String GetCompDiaplay() {
        return me() == null ? "" : me().company.get("name").getAsString();
    }

    /** The department's own name; "" for an unknown one. */
    public String GetDepartmentDisplay(int FuDepartment) {
        JsonObject d = department(FuDepartment);
        return d == null ? "" : d.get("name").getAsString();
    }

    /** The department's path from the top, e.g. "研发部->移动开发组"; "" for an unknown one. */
    public String GetDepartmentDisplayAll(int FuDepartment) {
        StringBuilder path = new StringBuilder();
        JsonObject d = department(FuDepartment);
        int guard = 0;
        while (d != null && guard++ < 50) {
            path.insert(0, path.length() == 0 ? d.get("name").getAsString() : d.get("name").getAsString() + "->");
            d = department(d.get("parent").getAsInt());
        }
        return path.toString();
    }

    /** Pins (top 1) or unpins (0) a department for me; 0 for an unknown department. */
    public int TopDepartment(int departmentId, int top) {
        if (department(departmentId) == null) {
            return 0;
        }
        String time = top == 1 ? now() : "";
        if (top == 1) {
            pins.put("d-" + departmentId, time);
        } else {
            pins.remove("d-" + departmentId);
        }
        db().write("UPDATE qihua_department SET istop = ?, toptime = ? WHERE DeptID = ?", top == 1 ? 1 : 0, time,
                departmentId);
        return 1;
    }

    /** Pins or unpins a person within one of their departments; 0 when they are not in it. */
    public int TopUser(int userId, int departmentId, int top) {
        JsonObject u = user(userId);
        if (u == null || u.get("dept").getAsInt() != departmentId) {
            return 0;
        }
        String time = top == 1 ? now() : "";
        String key = "u-" + userId + "-d-" + departmentId;
        if (top == 1) {
            pins.put(key, time);
        } else {
            pins.remove(key);
        }
        db().write("UPDATE qihua_employees SET istop = ?, toptime = ? WHERE UserID = ? AND DeptID = ?",
                top == 1 ? 1 : 0, time, userId, departmentId);
        return 1;
    }

    /**
     * Whether I may see a person's field (0 Mobile, 1 PhoneExt, 2 Phone1, 3 Phone2, 4 Phone3, 5 Email): 1 for the
     * people of my own company, 0 for anyone else or an unknown field.
     */
    public int PhoneVisible(int FuSessionId, int FuMobile) {
        JsonObject u = user(FuSessionId);
        if (u == null) {
            return 0;
        }
        return FuMobile >= 0 && FuMobile <= 5 ? 1 : 0;
    }

    // ---------------- common groups ----------------

    public int StartCommonGroupUsers() {
        if (me() == null) {
            return 0;
        }
        batch = new ArrayList<Member>();
        return 1;
    }

    /** Adds one member to the open batch: (type 0 company / 1 phone contact, account or number, name). */
    public int AddCommonGroupUsers(int groupId, String userIds, String userNames) {
        if (batch == null || userIds == null || userIds.isEmpty()) {
            return 0;
        }
        Member m = new Member();
        m.type = groupId;
        m.account = userIds;
        m.name = userNames == null ? "" : userNames;
        batch.add(m);
        return 1;
    }

    /** The batch as the server's member list (JSON); "" when nothing was added. */
    public String EncodeCommonGroupUsers() {
        if (batch == null || batch.isEmpty()) {
            return "";
        }
        String encoded = new Gson().toJson(batch);
        batch = null;
        return encoded;
    }

    private List<Member> decode(String encoded) {
        try {
            List<Member> list = new Gson().fromJson(encoded, new TypeToken<List<Member>>() {
            }.getType());
            return list == null ? new ArrayList<Member>() : list;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Group mine(int groupId) {
        Group g = groups.get(groupId);
        return g != null && g.owner.equals(myAccount()) ? g : null;
    }

    /** Answer 200401; the group and its members go into qihua_commongroup / qihua_commongroupmember. */
    public int CreateCommonGroup(String FsName, String FsUserIDs) {
        List<Member> members = decode(FsUserIDs);
        if (me() == null) {
            return 0;
        }
        if (FsName == null || FsName.trim().isEmpty() || members == null || members.isEmpty()) {
            event(200401, 1, 0, "", "", "");
            return 1;
        }
        Group g = new Group();
        g.id = nextGroupId++;
        g.owner = myAccount();
        g.name = FsName.trim();
        g.createTime = now();
        g.members = members;
        groups.put(g.id, g);
        writeGroup(g);
        event(200401, 0, g.id, String.valueOf(g.id), g.name, "");
        return 1;
    }

    /** Answer 200402. */
    public int ModifyCommonGroupName(int groupId, String name) {
        Group g = mine(groupId);
        if (g == null || name == null || name.trim().isEmpty()) {
            event(200402, 1, groupId, "", "", "");
            return 1;
        }
        g.name = name.trim();
        db().write("UPDATE qihua_commongroup SET subject = ? WHERE groupid = ?", g.name, g.id);
        event(200402, 0, groupId, String.valueOf(groupId), g.name, "");
        return 1;
    }

    /** Replaces the group's members with the encoded list; answer 200403. */
    public int ModifyCommonGroupUsers(int groupId, String userIds) {
        Group g = mine(groupId);
        List<Member> members = decode(userIds);
        if (g == null || members == null || members.isEmpty()) {
            event(200403, 1, groupId, "", "", "");
            return 1;
        }
        g.members = members;
        writeGroup(g);
        event(200403, 0, groupId, String.valueOf(groupId), "", "");
        return 1;
    }

    /** Answer 200404. */
    public int RemoveCommonGroup(int groupId) {
        Group g = mine(groupId);
        if (g == null) {
            event(200404, 1, groupId, "", "", "");
            return 1;
        }
        groups.remove(groupId);
        db().write("DELETE FROM qihua_commongroupmember WHERE groupid = ?", groupId);
        db().write("DELETE FROM qihua_commongroup WHERE groupid = ?", groupId);
        event(200404, 0, groupId, String.valueOf(groupId), "", "");
        return 1;
    }

    private void writeGroup(Group g) {
        StringBuilder friends = new StringBuilder();
        for (Member m : g.members) {
            friends.append(friends.length() == 0 ? "" : ",").append(m.account);
        }
        db().write("DELETE FROM qihua_commongroupmember WHERE groupid = ?", g.id);
        db().write("INSERT OR REPLACE INTO qihua_commongroup (groupid, subject, friends, createtime) VALUES (?, ?, ?, ?)",
                g.id, g.name, friends.toString(), g.createTime);
        for (Member m : g.members) {
            db().write("INSERT INTO qihua_commongroupmember (groupid, type, friendName, friendAcc) VALUES (?, ?, ?, ?)",
                    g.id, m.type, m.name, m.account);
        }
    }

    // ---------------- call log ----------------

    /** Records an outgoing call (who: an account or a number; name; the number dialled) in qihua_call. */
    public int WriteCall(String lstrCallID, String lstrLocal, String lstrRemote) {
        // 0 is success: MyIntentService marks the call record only then
        if (lstrCallID == null || lstrCallID.isEmpty()) {
            return 1;
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("calluser", lstrCallID);
        row.put("callname", lstrLocal == null ? "" : lstrLocal);
        row.put("callnumber", lstrRemote == null ? "" : lstrRemote);
        row.put("Outcall", 1);
        row.put("calltime", now());
        db().insert("qihua_call", row);
        return 0;
    }
}
