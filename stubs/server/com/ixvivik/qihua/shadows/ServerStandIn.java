/*
 * Stand-in for the messaging/office server behind the native library (a server that can't be had here):
 * accounts, companies and the organisation come from stubs/server/accounts.json; login answers with the
 * status codes the app handles, and what the app sends is stored in the local tables it reads.
 */
package com.ixvivik.qihua.shadows;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServerStandIn {

    /** One person's membership of one company. */
    public static class Member {
        public JsonObject company;
        public JsonObject user;

        public int compId() {
            return company.get("id").getAsInt();
        }

        public String password() {
            return user.get("password").getAsString();
        }
    }

    private JsonObject data;
    /** Check codes sent by SMS, per mobile: the last one is the valid one. */
    private final Map<String, String> checkCodes = new java.util.HashMap<String, String>();
    /** How many codes each mobile was sent (the server's daily limit). */
    private final Map<String, Integer> codeSends = new java.util.HashMap<String, Integer>();
    /** Devices refused per login name (the admin's device blacklist): "account|deviceId". */
    private final java.util.Set<String> refusedDevices = new java.util.HashSet<String>();

    /** Most check codes one mobile may be sent (then "MAXTIMES"). */
    public static final int MAX_CODE_SENDS = 5;

    public ServerStandIn() {
        Reader reader = new InputStreamReader(ServerStandIn.class.getResourceAsStream("/accounts.json"),
                java.nio.charset.StandardCharsets.UTF_8);
        data = new Gson().fromJson(reader, JsonObject.class);
    }

    public String checkCode() {
        return data.get("checkCode").getAsString();
    }

    /**
     * Sends a new check code to the mobile (the "SMS") and remembers it; null for an unknown mobile,
     * "MAXTIMES" past the daily limit. The first code is the one in accounts.json, each later one differs
     * from the one before.
     */
    public synchronized String sendCheckCode(String mobile) {
        if (members(mobile).isEmpty()) {
            return null;
        }
        int sends = codeSends.containsKey(mobile) ? codeSends.get(mobile) : 0;
        if (sends >= MAX_CODE_SENDS) {
            return "MAXTIMES";
        }
        codeSends.put(mobile, sends + 1);
        String last = checkCodes.get(mobile);
        String code = last == null ? checkCode()
                : String.format(java.util.Locale.ROOT, "%06d", (Integer.parseInt(last) * 7 + 13) % 1000000);
        checkCodes.put(mobile, code);
        return code;
    }

    /** The last check code sent to the mobile, as the person reads it on the phone; null if none. */
    public synchronized String lastCheckCode(String mobile) {
        return checkCodes.get(mobile);
    }

    /** Whether the code is the last one sent to the mobile; a right code is used up. */
    public synchronized boolean useCheckCode(String mobile, String code) {
        String last = checkCodes.get(mobile);
        if (last == null || !last.equals(code)) {
            return false;
        }
        checkCodes.remove(mobile);
        return true;
    }

    /** Stores a new password for one membership (kept for this run of the stand-in). */
    public synchronized void setPassword(Member member, String password) {
        member.user.addProperty("password", password);
    }

    /** Takes a person out of a company's organisation; false if not there. */
    public synchronized boolean removeUser(Member member) {
        JsonArray users = member.company.getAsJsonArray("users");
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getAsJsonObject() == member.user) {
                users.remove(i);
                return true;
            }
        }
        return false;
    }

    public synchronized void setExpired(int compId, boolean expired) {
        JsonObject company = company(compId);
        if (company != null) {
            company.addProperty("expired", expired);
        }
    }

    public synchronized void refuseDevice(String account, String deviceId) {
        refusedDevices.add(account + "|" + deviceId);
    }

    public synchronized boolean deviceRefused(String account, String deviceId) {
        return refusedDevices.contains(account + "|" + deviceId);
    }

    /** Whether people in several companies choose the company at login ("multiCompany"). */
    public boolean multiCompany() {
        return data.get("multiCompany").getAsBoolean();
    }

    /** Whether the company has the service switched on (its "services"). */
    public boolean hasService(JsonObject company, int service) {
        return company != null && contains(company.getAsJsonArray("services"), service);
    }

    /** Whether the person may create items of the service (not in their "noCreate"). */
    public boolean mayCreate(JsonObject user, int service) {
        return user != null && !contains(user.getAsJsonArray("noCreate"), service);
    }

    private static boolean contains(JsonArray list, int value) {
        if (list != null) {
            for (JsonElement e : list) {
                if (e.getAsInt() == value) {
                    return true;
                }
            }
        }
        return false;
    }

    public JsonArray companies() {
        return data.getAsJsonArray("companies");
    }

    public JsonObject company(int compId) {
        for (JsonElement c : companies()) {
            if (c.getAsJsonObject().get("id").getAsInt() == compId) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** Every membership whose mobile or account is the login name. */
    public List<Member> members(String loginName) {
        List<Member> found = new ArrayList<Member>();
        if (loginName == null) {
            return found;
        }
        for (JsonElement c : companies()) {
            for (JsonElement u : c.getAsJsonObject().getAsJsonArray("users")) {
                JsonObject user = u.getAsJsonObject();
                if (loginName.equals(user.get("mobile").getAsString())
                        || loginName.equals(user.get("account").getAsString())) {
                    Member m = new Member();
                    m.company = c.getAsJsonObject();
                    m.user = user;
                    found.add(m);
                }
            }
        }
        return found;
    }

    /** Writes the company's organisation into the local tables the contacts screens read. */
    public void fillOrganisation(NativeDatabase db, JsonObject company) {
        int compId = company.get("id").getAsInt();
        db.write("DELETE FROM qihua_department");
        db.write("DELETE FROM qihua_employees");
        db.write("DELETE FROM qihua_userinfo");
        for (JsonElement d : company.getAsJsonArray("departments")) {
            JsonObject dept = d.getAsJsonObject();
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("DeptID", dept.get("id").getAsInt());
            row.put("ParentID", dept.get("parent").getAsInt());
            row.put("CompID", compId);
            row.put("Deptname", dept.get("name").getAsString());
            row.put("SortOrder", dept.get("sort").getAsInt());
            row.put("SeeFlag", 1);      // 可见（通讯录只列 SeeFlag = 1 的部门、人员）
            db.insert("qihua_department", row);
        }
        int order = 0;
        for (JsonElement u : company.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            String name = user.get("name").getAsString();
            String spell = Pinyin.full(name);
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("UserID", user.get("id").getAsInt());
            row.put("CompID", compId);
            row.put("Account", user.get("account").getAsString());
            row.put("Mobile", user.get("mobile").getAsString());
            row.put("PhoneExt", user.get("ext").getAsString());
            row.put("Name", name);
            row.put("FullSpell", spell);
            row.put("InitSpell", Pinyin.initials(name));
            row.put("Email", user.get("email").getAsString());
            row.put("Gender", user.get("gender").getAsInt());
            row.put("Position", user.get("position").getAsString());
            row.put("surname", name.substring(0, 1));
            row.put("firstspell", spell.isEmpty() ? "#" : spell.substring(0, 1).toUpperCase());
            row.put("SeeFlag", 1);
            db.insert("qihua_userinfo", row);
            Map<String, Object> emp = new LinkedHashMap<String, Object>();
            emp.put("UserID", user.get("id").getAsInt());
            emp.put("DeptID", user.get("dept").getAsInt());
            emp.put("Job", user.get("position").getAsString());
            emp.put("SortOrder", ++order);
            emp.put("SeeFlag", 1);
            db.insert("qihua_employees", emp);
        }
    }
}
