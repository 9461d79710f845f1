/*
 * Part of the stand-in for the native library and its server (see ShadowQihuaJni): app versions and the
 * update check, the argument encoding of event texts, "seen" marks, and the server pushes that reach the
 * background relay (service/MyService) as events: a notice, an app message, a flow, a chat message ...
 * Each push stores the item for its recipient and, when the recipient is the logged-in user, writes it
 * into the local table the app reads and raises the event the app waits for, as the server would.
 */
package com.ixvivik.qihua.shadows;

import com.ixvivik.qihua.jni.QihuaJni;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class NotifyServer extends ServerPart {

    /** The part of the current session (the server side of the tests' world). */
    public static NotifyServer get() {
        return ShadowQihuaJni.session.part(NotifyServer.class);
    }

    // ---------------------------------------------------------------- releases

    private String releaseVersion;
    private String releaseDesc;
    private boolean releaseMust;
    private String releasePath;

    /** The server publishes an app package: later version checks of older apps are told of it. */
    public void publishRelease(String version, String desc, boolean mustUpdate, byte[] apk) {
        releaseVersion = version;
        releaseDesc = desc;
        releaseMust = mustUpdate;
        releasePath = "/apk/qihua-" + version + ".apk";
        HttpStandIn.FILES.put(releasePath, apk);
    }

    /** Version check: 100006 with the newest version, its description and (if newer) the flag and address. */
    public int CheckVersion() {
        String current = QihuaJni.VERSION;
        if (releaseVersion != null && compareVersions(releaseVersion, current) > 0) {
            String arg3 = EncodeArgument("mustupdate", releaseMust ? "1" : "0")
                    + EncodeArgument("url1", "http://" + fileServer() + releasePath);
            event(100006, 0, 0, releaseVersion, releaseDesc, arg3);
        } else {
            event(100006, 0, 0, current == null ? "" : current, "", "");
        }
        return 1;
    }

    /** "host:port" of the file server, from the server address the app set (it may carry the port). */
    String fileServer() {
        String ip = session().serverIp == null ? "" : session().serverIp.trim();
        if (ip.startsWith("http://")) {
            ip = ip.substring(7);
        }
        while (ip.endsWith("/")) {
            ip = ip.substring(0, ip.length() - 1);
        }
        return ip.indexOf(':') >= 0 ? ip : ip + ":" + session().serverPort;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? toInt(x[i]) : 0;
            int q = i < y.length ? toInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- argument encoding

    /** One "key=value;" item (value URL-encoded); items are concatenated. */
    public String EncodeArgument(String key, String value) {
        try {
            return key + "=" + URLEncoder.encode(value == null ? "" : value, "UTF-8") + ";";
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value of key in an encoded argument string, "" when absent. */
    public String DecodeArgument(String arg, String key) {
        if (arg == null || key == null) {
            return "";
        }
        for (String item : arg.split(";")) {
            int eq = item.indexOf('=');
            if (eq > 0 && item.substring(0, eq).equals(key)) {
                try {
                    return URLDecoder.decode(item.substring(eq + 1), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- pushes from the server

    private int nextServId = 5000;

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private boolean isMe(String account) {
        return me() != null && myAccount().equals(account);
    }

    private int insert(String table, Map<String, Object> values) {
        return (int) db().insert(table, values);
    }

    /** The service row of the 消息 list (isservice 1) for a kind, moved to the top. */
    void touchServiceRow(int servicetype, int lastId) {
        db().write("delete from qihua_messagenew where isservice = 1 and servicetype = ?", servicetype);
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("account", "service" + servicetype);
        row.put("msgid", lastId);
        row.put("crtime", now());
        row.put("isservice", 1);
        row.put("servicetype", servicetype);
        row.put("lastid", lastId);
        insert("qihua_messagenew", row);
    }

    /**
     * A notice (Type 0 公告, 1 调查, 2 通知; subtype 1 会议) sent by fromAccount to toAccount. Reaches the
     * recipient as event 100004 (arg3 carries the local id) and a list refresh 200015.
     *
     * @return the local ID, 0 when the recipient is not the logged-in user
     */
    public int pushNotice(String fromAccount, String fromName, String toAccount, int type, int subtype,
                          String subject, String url) {
        if (!isMe(toAccount)) {
            return 0;
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("ServID", nextServId++);
        row.put("Type", type);
        row.put("subtype", subtype);
        row.put("Subject", subject);
        row.put("URL", url);
        row.put("CreateTime", now());
        row.put("Senduser", fromAccount);
        row.put("sendname", fromName);
        row.put("recvusers", toAccount);
        row.put("RecvFlag", 1);
        int id = insert("qihua_noticeinfo", row);
        touchServiceRow(type == 0 ? 0 : type == 1 ? 1 : subtype == 1 ? 10 : 2, id);
        event(100004, 0, id, "", "", EncodeArgument("id", String.valueOf(id)));
        event(200015, 0, 0, "", "", "");
        return id;
    }

    /**
     * An app message (servtype 0 系统, 1–3 新闻, 4–6 会议请假) for toAccount: 100026 with the local id in
     * arg1, then the list refresh 200031.
     */
    public int pushAppMessage(String fromAccount, String fromName, String toAccount, int servtype, String desc,
                              String extData, int relationid) {
        if (!isMe(toAccount)) {
            return 0;
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("ServID", nextServId++);
        row.put("relationid", relationid);
        row.put("fromacc", fromAccount);
        row.put("fromname", fromName);
        row.put("msgdesc", desc);
        row.put("servtype", servtype);
        row.put("msgtime", now());
        row.put("ExtData", extData == null ? "" : extData);
        int id = insert("qihua_appmessage", row);
        touchServiceRow(9, id);
        event(100026, 0, id, String.valueOf(id), "", "");
        event(200031, 0, 0, "", "", "");
        return id;
    }

    /** A chat message from fromAccount to toAccount (a person): stored and announced with 100203. */
    public int pushChat(String fromAccount, String toAccount, String text) {
        if (!isMe(toAccount)) {
            return 0;
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("msgid", "S" + (nextServId++));
        row.put("fromuser", fromAccount);
        row.put("touser", toAccount);
        row.put("totype", 0);
        row.put("msgtype", 0);
        row.put("content", text);
        row.put("sendtime", now());
        int id = insert("qihua_message", row);
        db().write("delete from qihua_messagenew where isservice = 0 and account = ?", fromAccount);
        Map<String, Object> last = new LinkedHashMap<String, Object>();
        last.put("account", fromAccount);
        last.put("msgid", id);
        last.put("crtime", now());
        last.put("isservice", 0);
        last.put("lastid", id);
        insert("qihua_messagenew", last);
        event(100203, 0, id, fromAccount, toAccount, "");
        return id;
    }

    /** A work report (汇报) for toAccount: 100049 with the local id as plain text in arg3. */
    public int pushReport(int fromUserId, String fromName, String toAccount, String subject) {
        if (!isMe(toAccount)) {
            return 0;
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("servid", nextServId++);
        row.put("senduser", fromUserId);
        row.put("sendname", fromName);
        row.put("subject", subject);
        row.put("crtime", now());
        row.put("updatetime", now());
        row.put("remarkusers", toAccount);
        int id = insert("qihua_report_table", row);
        event(100049, 0, id, "", "", String.valueOf(id));
        return id;
    }

    /** A telephone notice (电话通知) for toAccount: 100020, arg3 carrying the encoded local id. */
    public int pushTelNotice(String fromAccount, String fromName, String toAccount, String subject) {
        if (!isMe(toAccount)) {
            return 0;
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("ServID", nextServId++);
        row.put("Subject", subject);
        row.put("RecvUsers", toAccount);
        row.put("SendUser", fromAccount);
        row.put("SendName", fromName);
        row.put("CreateTime", now());
        row.put("RecvFlag", 1);
        int id = insert("qihua_telnotify", row);
        touchServiceRow(7, id);
        event(100020, 0, id, "", "", EncodeArgument("id", String.valueOf(id)));
        return id;
    }

    /** A car (flowtype 1) or seal (2) application waiting for toAccount: 100029, arg3 carrying the encoded local id. */
    public int pushFlow(int fromUserId, String fromName, String toAccount, int flowtype, String reason) {
        if (!isMe(toAccount)) {
            return 0;
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("ServID", nextServId++);
        row.put("flowtype", flowtype);
        row.put("reason", reason);
        row.put("prompttext", "");
        row.put("crtime", now());
        row.put("updatetime", now());
        row.put("recvflag", 1);
        row.put("sendUser", fromUserId);
        row.put("sendname", fromName);
        row.put("approvalusers", toAccount);
        int id = insert("qihua_yqflowinfo", row);
        touchServiceRow(12, id);
        event(100029, 0, id, "", "", EncodeArgument("id", String.valueOf(id)));
        return id;
    }
}
