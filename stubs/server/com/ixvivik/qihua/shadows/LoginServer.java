/*
 * Part of the stand-in for the native library and its server: the account side of logging in (check codes,
 * password rules and changes, the company list for a mobile, expiry), the log upload and the history
 * download of the 更多 tab, and what the server does to a session from outside (another device logs in, the
 * password is changed elsewhere, the admin removes the person, the company's service expires, the device is
 * refused, the server console logs the person out). Passwords and the rest change only the in-memory
 * accounts of this run (ServerStandIn), which start again from accounts.json in every test.
 */
package com.ixvivik.qihua.shadows;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoginServer extends ServerPart {

    /** The log files the server received (SendLogFile), by name. */
    private final List<String> receivedLogs = new ArrayList<String>();

    // ---------------- forgot password ----------------

    /**
     * Sends a check code by SMS to the mobile. The app calls it as (server ip, port, mobile); the answer is
     * the code, "" for a mobile the server doesn't know, "MAXTIMES" past the daily limit.
     */
    public String SendCheckCode(String FsMobile, int FuType, String FsCompName) {
        String code = server().sendCheckCode(FsCompName);
        return code == null ? "" : code;
    }

    /**
     * Downloads the companies of a mobile (called as (server ip, port, mobile)), which GetMyCompany* then
     * list; 1 when the mobile has at least one company.
     */
    public int DownloadCompanyInfo(String mobile, int compId, String fileName) {
        session().companiesOf = fileName;
        return server().members(fileName).isEmpty() ? 0 : 1;
    }

    /** 1 when the company's service has expired. */
    public int ExpireCompany(int FuCompID) {
        com.google.gson.JsonObject company = server().company(FuCompID);
        return company != null && company.get("expired").getAsBoolean() ? 1 : 0;
    }

    /**
     * Sets a new password with the check code, called as (server ip, port, mobile, check code, password),
     * for the company chosen with SetUseCompID (the only one when there is one). 0 = changed, 1 = wrong or
     * used check code, 2 = no such account in that company, 3 = the password breaks the rules.
     */
    public int ForgetChangePassword(String mobile, int type, String checkCode, String password, String compName) {
        String tel = checkCode;
        String code = password;
        String newPassword = compName;
        ServerStandIn.Member member = membership(tel, session().useCompId);
        if (member == null) {
            return 2;
        }
        if (CheckPasswordFormat(newPassword, 6, 16) != 1) {
            return 3;
        }
        if (!server().useCheckCode(tel, code)) {
            return 1;
        }
        server().setPassword(member, newPassword);
        return 0;
    }

    // ---------------- password rules and change ----------------

    /**
     * The password rules. The app passes the shortest and the longest length allowed (6, 16) and treats
     * 1 as "allowed"; its message says: letters, digits and symbols combined, no special characters.
     * 1 = allowed, 2 = too short or too long, 3 = a character that isn't a letter, digit or ASCII symbol
     * (spaces, Chinese …), 4 = only one kind of character (e.g. digits only).
     */
    public int CheckPasswordFormat(String FsPassword, int FuStrong, int FuWeak) {
        if (FsPassword == null || FsPassword.length() < FuStrong || FsPassword.length() > FuWeak) {
            return 2;
        }
        boolean letter = false;
        boolean digit = false;
        boolean symbol = false;
        for (char c : FsPassword.toCharArray()) {
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') {
                letter = true;
            } else if (c >= '0' && c <= '9') {
                digit = true;
            } else if (c > ' ' && c < 127) {
                symbol = true;
            } else {
                return 3;
            }
        }
        int kinds = (letter ? 1 : 0) + (digit ? 1 : 0) + (symbol ? 1 : 0);
        return kinds >= 2 ? 1 : 4;
    }

    /** Changes the logged-in person's password; the answer is event 200009 (0 = changed). */
    public int ChangePassword(String FsPassword) {
        ServerStandIn.Member member = me();
        if (member == null || !session().loggedIn) {
            event(200009, 1, 0, "", "", "");
            return 0;
        }
        if (CheckPasswordFormat(FsPassword, 6, 16) != 1) {
            event(200009, 2, 0, "", "", "");
            return 0;
        }
        server().setPassword(member, FsPassword);
        session().password = FsPassword;
        event(200009, 0, 0, "", "", "");
        return 1;
    }

    // ---------------- 更多: log upload, history, file urls ----------------

    /** Uploads a log file; the answer is event 200013 with the file's name in arg1 (0 = received). */
    public int SendLogFile(String fileName, int type) {
        File file = fileName == null ? null : new File(fileName);
        if (file == null || !file.isFile() || !session().loggedIn) {
            event(200013, 1, 0, fileName == null ? "" : fileName, "", "");
            return 0;
        }
        receivedLogs.add(file.getName());
        event(200013, 0, 0, fileName, "", "");
        return 1;
    }

    /**
     * Downloads the message history of the logged-in person: every conversation the chat part holds for
     * them is already in the local tables, so the answer is event 200044 with the number of messages.
     */
    public int GetHistoryMessage() {
        if (me() == null || !session().loggedIn || !db().isOpen()) {
            event(200044, 1, 0, "", "", "");
            return 0;
        }
        List<String[]> rows = db().query("SELECT count(*) FROM qihua_message WHERE Deleted = 0");
        event(200044, 0, 0, rows.isEmpty() ? "0" : rows.get(0)[0], "", "");
        return 1;
    }

    /** The download address of a file on the file server ("" for no file). */
    public String CreateFileUrl(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return "";
        }
        return "http://" + session().serverIp + ":" + session().serverPort + "/" + fileName;
    }

    // ---------------- what the server does from outside ----------------

    /** The same account logs in on another phone: this session is closed (100005). */
    public void loginElsewhere(String loginName) {
        if (isMe(loginName)) {
            session().loggedIn = false;
            event(100005, 0, 0, "", "", "");
        }
    }

    /** The password is changed from another device or by the admin: this session is closed (100010). */
    public void passwordChangedElsewhere(String loginName, String newPassword) {
        for (ServerStandIn.Member m : server().members(loginName)) {
            server().setPassword(m, newPassword);
        }
        if (isMe(loginName)) {
            session().loggedIn = false;
            event(100010, 0, 0, "", "", "");
        }
    }

    /** The admin removes the person from the company they are logged in to (100007). */
    public void removeFromCompany(String loginName, int compId) {
        ServerStandIn.Member member = membership(loginName, compId);
        if (member == null) {
            return;
        }
        boolean wasMe = isMe(loginName) && myCompId() == compId;
        server().removeUser(member);
        if (wasMe) {
            session().loggedIn = false;
            event(100007, 0, 0, "", "", "");
        }
    }

    /**
     * The company's service expires: the server drops its sessions; the library logs in again at once
     * and the server answers that login with status 14.
     */
    public void expireCompany(int compId) {
        server().setExpired(compId, true);
        if (session().loggedIn && myCompId() == compId) {
            // the library still knows its user and company (GetCompID) while it logs in again
            session().loggedIn = false;
            ShadowQihuaJni.login(session());
        }
    }

    /** The admin refuses this phone for the account (blacklist): a session on it is closed (100027). */
    public void refuseThisDevice(String loginName) {
        for (ServerStandIn.Member m : server().members(loginName)) {
            server().refuseDevice(m.user.get("account").getAsString(), session().deviceId);
        }
        if (isMe(loginName)) {
            session().loggedIn = false;
            event(100027, 0, 0, "", "", "");
        }
    }

    /** The server console logs the person out (100028: account, company name). */
    public void consoleLogout(String loginName) {
        if (isMe(loginName)) {
            String account = myAccount();
            String company = me().company.get("name").getAsString();
            session().loggedIn = false;
            event(100028, 0, 0, account, company, "");
        }
    }

    /** The check code last sent to the mobile, as the person reads it in the SMS. */
    public String smsCode(String mobile) {
        return server().lastCheckCode(mobile);
    }

    public List<String> receivedLogs() {
        return receivedLogs;
    }

    /** The part of the current session (for the test's "server side" steps). */
    public static LoginServer get() {
        return ShadowQihuaJni.session.part(LoginServer.class);
    }

    // ----------------

    private boolean isMe(String loginName) {
        if (me() == null || loginName == null) {
            return false;
        }
        return loginName.equals(me().user.get("mobile").getAsString()) || loginName.equals(myAccount());
    }

    private ServerStandIn.Member membership(String loginName, int compId) {
        List<ServerStandIn.Member> members = server().members(loginName);
        if (members.size() == 1 && (compId == 0 || members.get(0).compId() == compId)) {
            return members.get(0);
        }
        for (ServerStandIn.Member m : members) {
            if (m.compId() == compId) {
                return m;
            }
        }
        return null;
    }
}
