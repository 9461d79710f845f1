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

    public ServerStandIn() {
        Reader reader = new InputStreamReader(ServerStandIn.class.getResourceAsStream("/accounts.json"),
                java.nio.charset.StandardCharsets.UTF_8);
        data = new Gson().fromJson(reader, JsonObject.class);
    }

    public String checkCode() {
        return data.get("checkCode").getAsString();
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
            db.insert("qihua_userinfo", row);
            Map<String, Object> emp = new LinkedHashMap<String, Object>();
            emp.put("UserID", user.get("id").getAsInt());
            emp.put("DeptID", user.get("dept").getAsInt());
            emp.put("Job", user.get("position").getAsString());
            emp.put("SortOrder", ++order);
            db.insert("qihua_employees", emp);
        }
    }
}
