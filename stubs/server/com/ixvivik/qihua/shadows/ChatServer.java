/*
 * Part of the stand-in for the native library and its server: chat. What the app sends is stored in the
 * local tables the chat screens read (qihua_message, qihua_messagenew, qihua_messagetop, qihua_ChatGroup,
 * qihua_ChatGroupMember) and answered with the events the screens wait for. The server keeps every
 * message and discussion group; a message or group event for someone else waits in that person's inbox,
 * one for the logged-in person is written into the local tables at once, with its event (100203 for a
 * message, dialogid = the local qihua_message.ID). File bytes go to the server's file service
 * (HttpStandIn.FILES), which GetMsgFile (SmallAppsServer) downloads from.
 *
 * Sending fails (100202 / 100201) when the phone has no network or the recipient is unknown to the
 * server (not a colleague of the company, not a group the sender belongs to).
 */
package com.ixvivik.qihua.shadows;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChatServer extends ServerPart {

    public static ChatServer get() {
        return ShadowQihuaJni.session.part(ChatServer.class);
    }

    /** A message may be withdrawn this long after it was sent. */
    static final long REVOKE_LIMIT_MS = 2 * 60 * 1000;
    /** Time between two steps of a file upload (progress events), on the main looper. */
    static final long UPLOAD_STEP_MS = 100;

    /** One message as the server keeps it. */
    static class Msg {
        int serverId;
        String from;
        String to;
        int totype;
        int msgtype;
        String content = "";
        String filepath = "";
        String font = "";
        int filesize;
        int duration;
        String unzipurl = "";
        int unzipflag;
        String sendtime;
        int deviceType = 2;
    }

    /** A discussion group as the server keeps it. */
    static class Group {
        int id;
        String account;
        String name = "";
        String bulletin = "";
        String manager;
        final List<String> members = new ArrayList<String>();
        int mode = 1;     // 1: members may rename (and leave when forbid is 0)
        int forbid = 0;   // 1: members may not leave
    }

    /** Something waiting for a person who is not logged in here. */
    static class Mail {
        Msg msg;          // a message, or
        int event;        // a group event (100302, 100304 ...)
        String arg1 = "";
        String arg2 = "";
        String arg3 = "";
    }

    private final Map<String, List<Mail>> inbox = new HashMap<String, List<Mail>>();
    private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    private final Map<String, Integer> showTypes = new HashMap<String, Integer>();
    private final Map<String, String> zips = new HashMap<String, String>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private int nextServerId = 70001;
    private int nextGroupId = 1;
    private int nextGroupAccount = 1;
    private int nextConf = 1;
    private long lastTime;
    private boolean pcOnline;

    // ================================================================== sending

    /** A text: stored, then 100208 (delivered) or 100202 (refused), dialogid = the local ID. */
    public int SendMsgIM(String FuUserID, String FsMessage, int GroupID, String SendTime) {
        if (me() == null || !db().isOpen() || empty(FuUserID) || FsMessage == null) {
            return 0;
        }
        Msg m = newMsg(myAccount(), FuUserID, 0);
        m.content = FsMessage;
        int id = storeSent(m);
        send(id, m, 100208, 100202);
        return id;
    }

    /**
     * A file (5 file, 6 picture, 7 voice, 8 video): stored at once with sending = 1; the upload then
     * reports 100206 progress (0–1000) and ends with 100209, or 100201 when refused or cancelled.
     * Fusize is the voice length in seconds; Futime 1 sends a picture's original as well.
     */
    public int JNISendMsgFile(String FsAccount, String FsLocalPathName, int FuFileType, String FuFontText, int Fusize,
                              int Furd, int Futime) {
        if (me() == null || !db().isOpen() || empty(FsAccount) || empty(FsLocalPathName)) {
            return 0;
        }
        File file = new File(FsLocalPathName);
        if (!file.isFile() || file.length() == 0) {
            return 0;
        }
        Msg m = newMsg(myAccount(), FsAccount, FuFileType);
        m.filesize = (int) file.length();
        m.filepath = file.getName();
        m.font = FuFontText == null ? "" : FuFontText;
        if (FuFileType == 7) {
            m.duration = Fusize;
        }
        int id = storeSent(m);
        db().write("UPDATE qihua_message SET localpath = ?, localsend = 1 WHERE ID = ?", FsLocalPathName, id);
        clearCancel(id);
        upload(id, m, FsLocalPathName, Futime, 0);
        return id;
    }

    /** Sends a failed text again. */
    public int RepeatSendMsg(int id) {
        Msg m = fromLocal(id);
        if (m == null) {
            return 0;
        }
        db().write("UPDATE qihua_message SET sending = 1, sendfail = 0 WHERE ID = ?", id);
        send(id, m, 100208, 100202);
        return 1;
    }

    /** Uploads a failed file message again. */
    public int RepeatSendFile(int fileId, int type) {
        Msg m = fromLocal(fileId);
        List<String[]> row = db().query("SELECT localpath, unzipflag FROM qihua_message WHERE ID = ?", String.valueOf(fileId));
        if (m == null || row.isEmpty() || !new File(row.get(0)[0]).isFile()) {
            return 0;
        }
        db().write("UPDATE qihua_message SET sending = 1, sendfail = 0 WHERE ID = ?", fileId);
        clearCancel(fileId);
        upload(fileId, m, row.get(0)[0], parse(row.get(0)[1]), 0);
        return 1;
    }

    private void send(int id, Msg m, int ok, int fail) {
        if (refused(m)) {
            db().write("UPDATE qihua_message SET sending = 0, sendfail = 1 WHERE ID = ?", id);
            event(fail, 1, id, m.to, "", "");
            return;
        }
        m.serverId = nextServerId++;
        db().write("UPDATE qihua_message SET sending = 0, sendfail = 0, issend = 1, msgid = ?, content = ?, filepath = ?,"
                        + " font = ?, filesize = ?, duration = ?, unzipurl = ?, unzipflag = ? WHERE ID = ?",
                m.serverId, m.content, m.filepath, m.font, m.filesize, m.duration, m.unzipurl, m.unzipflag, id);
        deliver(m);
        event(ok, 0, id, m.to, "", "");
    }

    /** The upload, one progress step at a time on the main looper. */
    private void upload(final int id, final Msg m, final String path, final int original, final int step) {
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cancelled(id) || refused(m)) {
                    db().write("UPDATE qihua_message SET sending = 0, sendfail = 1 WHERE ID = ?", id);
                    event(100201, 1, id, m.to, "", "");
                    return;
                }
                if (step < 3) {
                    event(100206, (step + 1) * 300, id, m.to, "", "");
                    upload(id, m, path, original, step + 1);
                    return;
                }
                try {
                    store(m, path, original);
                } catch (IOException e) {
                    db().write("UPDATE qihua_message SET sending = 0, sendfail = 1 WHERE ID = ?", id);
                    event(100201, 1, id, m.to, "", "");
                    return;
                }
                event(100206, 1000, id, m.to, "", "");
                send(id, m, 100209, 100201);
            }
        }, UPLOAD_STEP_MS);
    }

    /** Puts the file on the file service; a picture's display copy is its compressed copy (NewZipFile). */
    private void store(Msg m, String path, int original) throws IOException {
        String dir = "chatfile/" + nextServerId + "/";
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        String name = new File(path).getName();
        if (m.msgtype == 6) {
            String zip = zips.get(path);
            byte[] shown = zip != null && new File(zip).length() > 0 ? Files.readAllBytes(new File(zip).toPath()) : bytes;
            m.content = putFile(dir + "s_" + name, shown);
            if (original == 1) {
                m.unzipurl = putFile(dir + name, bytes);
                m.unzipflag = 1;
            }
            if (empty(m.font)) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, o);
                m.font = o.outWidth > 0 ? o.outWidth + "x" + o.outHeight : "";
            }
        } else {
            m.content = putFile(dir + name, bytes);
        }
        m.filepath = m.content;
    }

    private static String putFile(String path, byte[] bytes) {
        HttpStandIn.FILES.put("/" + path, bytes);
        return path;
    }

    // ================================================================== receiving (the server's side)

    /**
     * Someone's client sends a text (from the PC when from is the recipient himself): it reaches each
     * recipient; the logged-in one gets it in the local tables with 100203.
     */
    public void userSends(String from, String to, String text) {
        Msg m = newMsg(from, to, 0);
        m.content = text;
        m.serverId = nextServerId++;
        if (from.equals(to)) {
            m.deviceType = 1;
        }
        deliver(m);
    }

    /** Someone's client sends a file (5 file, 6 picture, 7 voice, 8 video) of the given bytes. */
    public void userSendsFile(String from, String to, int msgtype, String name, byte[] bytes, int seconds) {
        Msg m = newMsg(from, to, msgtype);
        m.serverId = nextServerId++;
        m.content = putFile("chatfile/" + m.serverId + "/" + name, bytes);
        m.filepath = m.content;
        m.filesize = bytes.length;
        m.duration = seconds;
        if (msgtype == 6) {
            m.unzipurl = m.content;
            m.unzipflag = 1;
        }
        deliver(m);
    }

    /** What is waiting on the server for someone not logged in here: the texts (or file names) of the messages. */
    public List<String> waitingFor(String account) {
        List<String> out = new ArrayList<String>();
        List<Mail> box = inbox.get(account);
        if (box != null) {
            for (Mail mail : box) {
                if (mail.msg != null) {
                    out.add(mail.msg.msgtype == 0 || mail.msg.msgtype == 9 ? mail.msg.content : mail.msg.filepath);
                }
            }
        }
        return out;
    }

    /** To each recipient of the message but the sender's own device. */
    private void deliver(Msg m) {
        Group g = groups.get(m.to);
        List<String> to = new ArrayList<String>();
        if (g != null) {
            to.addAll(g.members);
            to.remove(m.from);
        } else if (!m.from.equals(m.to) || m.deviceType != 2 || !m.from.equals(myAccount())) {
            to.add(m.to);
        }
        for (String account : to) {
            Mail mail = new Mail();
            mail.msg = m;
            post(account, mail);
        }
    }

    private void post(String account, Mail mail) {
        if (account.equals(myAccount()) && db().isOpen()) {
            land(mail);
            return;
        }
        List<Mail> box = inbox.get(account);
        if (box == null) {
            box = new ArrayList<Mail>();
            inbox.put(account, box);
        }
        box.add(mail);
    }

    /** Writes what arrived for the logged-in person and sends its event. */
    private void land(Mail mail) {
        if (mail.msg == null) {
            event(mail.event, 0, 0, mail.arg1, mail.arg2, mail.arg3);
            return;
        }
        Msg m = mail.msg;
        Map<String, Object> row = row(m);
        row.put("msgid", m.serverId);
        row.put("seeflag", 0);
        row.put("issend", 0);
        row.put("sending", 0);
        if (m.totype == 1 && m.msgtype == 0 && (m.content.contains("@" + me().user.get("name").getAsString())
                || m.content.contains("全体成员"))) {
            row.put("atflag", 1);
        }
        long id = db().insert("qihua_message", row);
        String chat = m.totype == 1 ? m.to : m.from;
        touchConversation(chat, (int) id, m.sendtime);
        event(100203, 0, (int) id, chat, "", String.valueOf(m.serverId));
    }

    // ================================================================== other message natives

    public int DeleteMessage(int id) {
        db().write("UPDATE qihua_message SET Deleted = 1 WHERE ID = ?", id);
        return 1;
    }

    /** Withdraws my own sent message within two minutes: 100211, 0 done (it becomes a notice line), 1 refused. */
    public int RevokeMsg(int id) {
        List<String[]> rows = db().query("SELECT fromuser, touser, msgid, sendtime, sendfail FROM qihua_message WHERE ID = ?",
                String.valueOf(id));
        boolean ok = !rows.isEmpty() && rows.get(0)[0].equals(myAccount()) && parse(rows.get(0)[2]) != 0
                && parse(rows.get(0)[4]) == 0 && !networkDown()
                && System.currentTimeMillis() - time(rows.get(0)[3]) <= REVOKE_LIMIT_MS;
        if (ok) {
            db().write("UPDATE qihua_message SET msgtype = 9, content = ? WHERE ID = ?", "你撤回了一条消息", id);
            String name = me().user.get("name").getAsString();
            for (List<Mail> box : inbox.values()) {
                for (Mail mail : box) {
                    if (mail.msg != null && mail.msg.serverId == parse(rows.get(0)[2])) {
                        mail.msg.msgtype = 9;
                        mail.msg.content = name + "撤回了一条消息";
                    }
                }
            }
        }
        event(100211, ok ? 0 : 1, id, "", "", "");
        return 1;
    }

    /** The chat was opened: its messages count as seen. */
    public int SeeMessage(String account) {
        if (!db().isOpen() || account == null) {
            return 0;
        }
        db().write("UPDATE qihua_message SET seeflag = 1 WHERE seeflag = 0 AND ((totype = 0 AND fromuser = ? AND touser = ?)"
                + " OR (totype = 1 AND touser = ?))", account, myAccount(), account);
        return 1;
    }

    /** A compressed copy's path for a picture (the app writes the copy there). */
    public String NewZipFile(String path) {
        if (empty(path)) {
            return "";
        }
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qihua_zip");
        dir.mkdirs();
        String zip = new File(dir, "zip_" + new File(path).getName()).getAbsolutePath();
        zips.put(path, zip);
        return zip;
    }

    public int CalculatePictureX(int width, int height, int maxX) {
        if (width <= 0 || height <= 0) {
            return maxX / 2;
        }
        return width >= height ? Math.min(width, maxX) : Math.max(1, Math.min(height, maxX) * width / height);
    }

    public int CalculatePictureY(int width, int height, int maxY) {
        if (width <= 0 || height <= 0) {
            return maxY / 2;
        }
        return height >= width ? Math.min(height, maxY) : Math.max(1, Math.min(width, maxY) * height / width);
    }

    /** 1 while my PC client is logged in (deviceType 1). */
    public int IsDeviceLogin(int deviceType) {
        return deviceType == 1 && pcOnline ? 1 : 0;
    }

    /** My PC client logs in or out: 100024. */
    public void pcLogin(boolean online) {
        pcOnline = online;
        event(100024, 0, 0, "", "", "");
    }

    // ------------------------------------------------------------------ the 消息 tab's pinned rows

    /** The most rows my company lets the 消息 tab pin ("maxTop"). */
    public int GetMaxTopNumber() {
        return me() == null ? 0 : me().company.get("maxTop").getAsInt();
    }

    public int AddMessageTop(String account, int isGroup, int top) {
        if (!db().isOpen() || empty(account)) {
            return 0;
        }
        db().write("DELETE FROM qihua_messagetop WHERE account = ? AND isservice = ?", account, isGroup);
        db().write("INSERT INTO qihua_messagetop (account, isservice, servicetype, crtime) VALUES (?, ?, ?, ?)",
                account, isGroup, top, now());
        event(200047, 0, 0, account, "", "");
        return 1;
    }

    public int DelMessageTop(String account, int isGroup, int top) {
        if (!db().isOpen() || empty(account)) {
            return 0;
        }
        db().write("DELETE FROM qihua_messagetop WHERE account = ? AND isservice = ?", account, isGroup);
        event(200048, 0, 0, account, "", "");
        return 1;
    }

    // ================================================================== discussion groups

    public String CreateGroupAccount(int FuType) {
        return String.valueOf(880000 + nextGroupAccount++);
    }

    /**
     * A new group of me and the given accounts (at least two colleagues): 200202 with the group account in
     * arg1 (1 = no network, 2 = refused). The app passes the account from CreateGroupAccount as the name.
     */
    public int CreateGroupChat(String name, String notice, String userIds, int type, int isContact) {
        if (me() == null) {
            return 0;
        }
        if (networkDown()) {
            event(200202, 1, 0, "", "", "");
            return 1;
        }
        List<String> members = colleagues(userIds);
        members.remove(myAccount());
        if (members.size() < 2) {
            event(200202, 2, 0, "", "", "");
            return 1;
        }
        Group g = new Group();
        g.id = nextGroupId++;
        g.account = name != null && name.matches("88\\d{4}") && !groups.containsKey(name) ? name : CreateGroupAccount(1);
        if (!g.account.equals(name) && name != null) {
            g.name = name;
        }
        g.bulletin = notice == null ? "" : notice;
        g.manager = myAccount();
        g.members.add(myAccount());
        g.members.addAll(members);
        groups.put(g.account, g);
        writeGroup(g);
        notice(g, myAccount(), "你邀请" + names(members) + "加入了讨论组", names(members) + "加入了讨论组");
        event(200202, 0, g.id, g.account, "", "");
        return 1;
    }

    /** Someone else creates a group with me in it (as his client does). */
    public String userCreatesGroup(String creator, String name, String... others) {
        Group g = new Group();
        g.id = nextGroupId++;
        g.account = CreateGroupAccount(1);
        g.name = name == null ? "" : name;
        g.manager = creator;
        g.members.add(creator);
        for (String o : others) {
            if (!g.members.contains(o)) {
                g.members.add(o);
            }
        }
        groups.put(g.account, g);
        if (g.members.contains(myAccount())) {
            writeGroup(g);
        }
        notice(g, creator, null, nameOf(creator) + "邀请" + names(others) + "加入了讨论组");
        return g.account;
    }

    /** The manager dissolves his group (as his client does): the members get 100302. */
    public void userDropsGroup(String manager, String account) {
        Group g = groups.get(account);
        if (g == null || !manager.equals(g.manager)) {
            return;
        }
        drop(g, manager);
    }

    /** The manager removes members (as his client does): each removed member gets 100304. */
    public void userRemovesMembers(String manager, String account, String... accounts) {
        Group g = groups.get(account);
        if (g == null || !manager.equals(g.manager)) {
            return;
        }
        for (String a : accounts) {
            removeMember(g, a, 100304);
        }
    }

    /** An invited colleague answers (100306 to the manager; arg3 "1" agreed); a refusal takes him out. */
    public void userAnswersInvite(String account, String groupAccount, boolean agree) {
        Group g = groups.get(groupAccount);
        if (g == null) {
            return;
        }
        if (!agree) {
            removeMember(g, account, 0);
        }
        Mail mail = new Mail();
        mail.event = 100306;
        mail.arg1 = g.account;
        mail.arg2 = account;
        mail.arg3 = agree ? "1" : "0";
        post(g.manager, mail);
    }

    public String GetGroupName(String FuGroupID) {
        Group g = groups.get(FuGroupID);
        if (g == null) {
            List<String[]> rows = db().isOpen()
                    ? db().query("SELECT Groupname FROM qihua_ChatGroup WHERE GroupAccount = ?", String.valueOf(FuGroupID))
                    : new ArrayList<String[]>();
            return rows.isEmpty() ? "" : rows.get(0)[0];
        }
        return displayName(g);
    }

    public int GroupMode(int mode) {
        Group g = group(mode);
        return g == null ? 0 : g.mode;
    }

    public int GroupForbidExit(int forbid) {
        Group g = group(forbid);
        return g == null ? 1 : g.forbid;
    }

    public int IsGroupManager(String groupId, String userId) {
        Group g = groups.get(groupId);
        return g != null && g.manager.equals(userId) ? 1 : 0;
    }

    /**
     * Rename (up to 16 characters; members only when the group's mode allows it) and, for the manager, the
     * mode and exit rule: 200203 with the new name in arg1 (0 done, 1 no network, 2 refused).
     */
    public int ModifyGroup(String FuGroupID, String FsName, String FsNotice, int FuType, int FuIsContact) {
        Group g = groups.get(FuGroupID);
        if (networkDown()) {
            event(200203, 1, 0, "", "", "");
            return 1;
        }
        boolean manager = g != null && g.manager.equals(myAccount());
        if (g == null || !g.members.contains(myAccount()) || (!manager && g.mode != 1)
                || (FsName != null && FsName.length() > 16)) {
            event(200203, 2, g == null ? 0 : g.id, "", "", "");
            return 1;
        }
        String oldName = displayName(g);
        if (FsName != null && !FsName.isEmpty() && !FsName.equals(oldName)) {
            g.name = FsName;
        }
        if (FsNotice != null && !FsNotice.isEmpty()) {
            g.bulletin = FsNotice;
        }
        if (manager) {
            g.mode = FuType;
            g.forbid = FuIsContact;
        }
        writeGroup(g);
        if (!displayName(g).equals(oldName)) {
            notice(g, myAccount(), "你修改讨论组名称为“" + g.name + "”", nameOf(myAccount()) + "修改讨论组名称为“" + g.name + "”");
        }
        event(200203, 0, g.id, displayName(g), g.account, "");
        return 1;
    }

    public int GetGroupMsgShowType(String FuGroupID) {
        Integer t = showTypes.get(myAccount() + "/" + FuGroupID);
        return t == null ? 0 : t;
    }

    public int SetGroupMsgShowType(String groupId, int showType) {
        showTypes.put(myAccount() + "/" + groupId, showType);
        return 1;
    }

    /** Leaving: refused when the group forbids it (not for the manager, whose role passes on): 200207. */
    public int LeaveGroup(String groupId) {
        Group g = groups.get(groupId);
        if (networkDown()) {
            event(200207, 1, 0, "", "", "");
            return 1;
        }
        if (g == null || !g.members.contains(myAccount())
                || (!g.manager.equals(myAccount()) && (g.mode != 1 || g.forbid == 1))) {
            event(200207, 2, g == null ? 0 : g.id, "", "", "");
            return 1;
        }
        int id = g.id;
        removeMember(g, myAccount(), 0);
        event(200207, 0, id, groupId, "", "");
        return 1;
    }

    /** Dissolving, by the manager only: 200204 (0 done, 2 refused); the others get 100302. */
    public int DropGroup(String FuGroupID) {
        Group g = groups.get(FuGroupID);
        if (g == null || !g.manager.equals(myAccount()) || networkDown()) {
            event(200204, g == null || networkDown() ? 1 : 2, 0, "", "", "");
            return 1;
        }
        int id = g.id;
        drop(g, myAccount());
        event(200204, 0, id, FuGroupID, "", "");
        return 1;
    }

    /** Handing over, by the manager to a member: 200210. */
    public int GroupChangeManager(String FsGroupID, String FsUserID) {
        Group g = groups.get(FsGroupID);
        if (g == null || !g.manager.equals(myAccount()) || !g.members.contains(FsUserID) || FsUserID.equals(myAccount())
                || networkDown()) {
            event(200210, 2, g == null ? 0 : g.id, "", "", "");
            return 1;
        }
        g.manager = FsUserID;
        writeGroup(g);
        notice(g, myAccount(), "你已将管理员转让给" + nameOf(FsUserID), nameOf(myAccount()) + "已将管理员转让给" + nameOf(FsUserID));
        event(200210, 0, g.id, g.account, FsUserID, "");
        return 1;
    }

    /** Adding colleagues, by a member: 200205 (0 done, 1 no network, 2 nobody new). */
    public int GroupAddUser(String FuGroupID, String FsUserIDs) {
        Group g = groups.get(FuGroupID);
        if (networkDown()) {
            event(200205, 1, 0, "", "", "");
            return 1;
        }
        List<String> added = new ArrayList<String>();
        if (g != null && g.members.contains(myAccount())) {
            for (String a : colleagues(FsUserIDs)) {
                if (!g.members.contains(a)) {
                    g.members.add(a);
                    added.add(a);
                }
            }
        }
        if (added.isEmpty()) {
            event(200205, 2, g == null ? 0 : g.id, "", "", "");
            return 1;
        }
        writeGroup(g);
        notice(g, myAccount(), "你邀请" + names(added) + "加入了讨论组", nameOf(myAccount()) + "邀请" + names(added) + "加入了讨论组");
        event(200205, 0, g.id, g.account, "", "");
        return 1;
    }

    /** Removing members, by the manager only: 200206; each removed member gets 100304. */
    public int GroupDelUser(String FuGroupID, String FsUserIDs) {
        Group g = groups.get(FuGroupID);
        if (networkDown()) {
            event(200206, 1, 0, "", "", "");
            return 1;
        }
        if (g == null || !g.manager.equals(myAccount())) {
            event(200206, 2, 0, "", "", "");
            return 1;
        }
        List<String> removed = new ArrayList<String>();
        for (String a : FsUserIDs.split(",")) {
            a = a.trim();
            if (!a.equals(myAccount()) && g.members.contains(a)) {
                removeMember(g, a, 100304);
                removed.add(a);
            }
        }
        event(200206, removed.isEmpty() ? 2 : 0, g.id, g.account, "", "");
        return 1;
    }

    // ================================================================== phone conference

    /** The server calls everyone on the list (numbers, or colleagues' accounts): 200301 (0 calling, 2 refused). */
    public int CreateConf(String FsName, String FsUserIDs) {
        int parties = 0;
        if (FsUserIDs != null) {
            for (String n : FsUserIDs.split(",")) {
                if (!n.trim().isEmpty()) {
                    parties++;
                }
            }
        }
        boolean ok = me() != null && !networkDown() && !empty(FsName) && parties >= 2;
        event(200301, ok ? 0 : 2, ok ? nextConf++ : 0, FsName == null ? "" : FsName, FsUserIDs == null ? "" : FsUserIDs, "");
        if (ok) {
            // it is in everyone's phone meeting history (电话会议)
            MeetingsServer.conferenceHeld(myAccount(), FsName, FsUserIDs, 0);
        }
        return ok ? 1 : 0;
    }

    // ================================================================== helpers

    private Msg newMsg(String from, String to, int msgtype) {
        Msg m = new Msg();
        m.from = from;
        m.to = to;
        m.totype = groups.containsKey(to) ? 1 : 0;
        m.msgtype = msgtype;
        m.sendtime = now();
        return m;
    }

    /** My sent message in the local tables, with sending = 1. */
    private int storeSent(Msg m) {
        Map<String, Object> row = row(m);
        row.put("seeflag", 1);
        row.put("issend", 1);
        row.put("sending", 1);
        row.put("localsend", 1);
        long id = db().insert("qihua_message", row);
        touchConversation(m.to, (int) id, m.sendtime);
        return (int) id;
    }

    private static Map<String, Object> row(Msg m) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("fromuser", m.from);
        row.put("touser", m.to);
        row.put("totype", m.totype);
        row.put("msgtype", m.msgtype);
        row.put("content", m.content);
        row.put("sendtime", m.sendtime);
        row.put("deviceType", m.deviceType);
        row.put("filepath", m.filepath);
        row.put("font", m.font);
        row.put("filesize", m.filesize);
        row.put("duration", m.duration);
        row.put("unzipurl", m.unzipurl);
        row.put("unzipflag", m.unzipflag);
        return row;
    }

    /** The local message as the server would know it (for a resend). */
    private Msg fromLocal(int id) {
        if (!db().isOpen()) {
            return null;
        }
        List<String[]> rows = db().query("SELECT fromuser, touser, totype, msgtype, content, font, filesize, duration, sendtime,"
                + " filepath FROM qihua_message WHERE ID = ? AND Deleted = 0", String.valueOf(id));
        if (rows.isEmpty() || !rows.get(0)[0].equals(myAccount())) {
            return null;
        }
        String[] r = rows.get(0);
        Msg m = newMsg(r[0], r[1], parse(r[3]));
        m.content = r[4];
        m.font = r[5];
        m.filesize = parse(r[6]);
        m.duration = parse(r[7]);
        m.filepath = r[9];
        return m;
    }

    /** The conversation's row of the 消息 tab points at its latest message. */
    private void touchConversation(String account, int id, String time) {
        List<String[]> rows = db().query("SELECT rowid FROM qihua_messagenew WHERE account = ? AND isservice = 0", account);
        if (rows.isEmpty()) {
            db().write("INSERT INTO qihua_messagenew (account, msgid, crtime, isservice, servicetype, lastid) VALUES (?, ?, ?, 0, 0, 0)",
                    account, id, time);
        } else {
            db().write("UPDATE qihua_messagenew SET msgid = ?, crtime = ? WHERE account = ? AND isservice = 0", id, time, account);
        }
    }

    /** A notice line (msgtype 9) in the group: mine to me, theirs to the others. */
    private void notice(Group g, String actor, String mine, String theirs) {
        for (String member : new ArrayList<String>(g.members)) {
            Msg m = newMsg(actor, g.account, 9);
            m.totype = 1;
            m.serverId = nextServerId++;
            m.content = member.equals(actor) && mine != null ? mine : theirs;
            Mail mail = new Mail();
            mail.msg = m;
            post(member, mail);
        }
    }

    private void writeGroup(Group g) {
        if (!db().isOpen() || !g.members.contains(myAccount())) {
            return;
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("GroupID", g.id);
        row.put("GroupAccount", g.account);
        row.put("Groupname", displayName(g));
        row.put("Bulletin", g.bulletin);
        row.put("UserAccount", g.manager);
        db().insert("qihua_ChatGroup", row);
        db().write("DELETE FROM qihua_ChatGroupMember WHERE GroupId = ?", g.id);
        for (String a : g.members) {
            db().write("INSERT INTO qihua_ChatGroupMember (GroupId, UserAccount) VALUES (?, ?)", g.id, a);
        }
    }

    private void removeLocalGroup(Group g) {
        if (db().isOpen()) {
            db().write("DELETE FROM qihua_ChatGroup WHERE GroupID = ?", g.id);
            db().write("DELETE FROM qihua_ChatGroupMember WHERE GroupId = ?", g.id);
        }
    }

    /** Takes a member out; the manager's role passes to the next member. event: what the member gets, 0 none. */
    private void removeMember(Group g, String account, int event) {
        if (!g.members.remove(account)) {
            return;
        }
        if (account.equals(g.manager) && !g.members.isEmpty()) {
            g.manager = g.members.get(0);
        }
        if (account.equals(myAccount())) {
            removeLocalGroup(g);
        } else {
            writeGroup(g);
        }
        if (event != 0) {
            Mail mail = new Mail();
            mail.event = event;
            mail.arg1 = g.account;
            mail.arg2 = displayName(g);
            post(account, mail);
        }
        notice(g, account, null, nameOf(account) + "已退出讨论组");
    }

    private void drop(Group g, String manager) {
        groups.remove(g.account);
        for (String member : g.members) {
            if (member.equals(myAccount())) {
                removeLocalGroup(g);
            }
            if (!member.equals(manager)) {
                Mail mail = new Mail();
                mail.event = 100302;
                mail.arg1 = g.account;
                mail.arg2 = displayName(g);
                post(member, mail);
            }
        }
    }

    /** The name, or the first members' names when none was given. */
    private String displayName(Group g) {
        if (!empty(g.name)) {
            return g.name;
        }
        List<String> first = g.members.subList(0, Math.min(3, g.members.size()));
        return names(first) + (g.members.size() > 3 ? "等" : "");
    }

    private Group group(int id) {
        for (Group g : groups.values()) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    /** The accounts of a comma list that are colleagues of my company, each once. */
    private List<String> colleagues(String accounts) {
        List<String> list = new ArrayList<String>();
        if (accounts == null) {
            return list;
        }
        for (String a : accounts.split(",")) {
            a = a.trim();
            if (userByAccount(a) != null && !list.contains(a)) {
                list.add(a);
            }
        }
        return list;
    }

    /** Refused: no network, or a recipient the server doesn't know (or a group I'm not in). */
    private boolean refused(Msg m) {
        if (networkDown()) {
            return true;
        }
        Group g = groups.get(m.to);
        if (g != null) {
            return !g.members.contains(m.from);
        }
        return userByAccount(m.to) == null;
    }

    private boolean networkDown() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    /** Cancelling (CancelFile, kept by SmallAppsServer, which answers that native) an upload of mine. */
    @SuppressWarnings("unchecked")
    private Map<Integer, Boolean> cancels() {
        try {
            Field f = SmallAppsServer.class.getDeclaredField("cancelled");
            f.setAccessible(true);
            return (Map<Integer, Boolean>) f.get(SmallAppsServer.get());
        } catch (Exception e) {
            return new HashMap<Integer, Boolean>();
        }
    }

    private boolean cancelled(int id) {
        return cancels().remove(id) != null;
    }

    private void clearCancel(int id) {
        cancels().remove(id);
    }

    private JsonObject userByAccount(String account) {
        if (me() == null || account == null) {
            return null;
        }
        for (JsonElement u : me().company.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("account").getAsString().equals(account)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private String nameOf(String account) {
        JsonObject u = userByAccount(account);
        return u == null ? account : u.get("name").getAsString();
    }

    private String names(Iterable<String> accounts) {
        StringBuilder b = new StringBuilder();
        for (String a : accounts) {
            b.append(b.length() == 0 ? "" : "、").append(nameOf(a));
        }
        return b.toString();
    }

    private String names(String[] accounts) {
        return names(java.util.Arrays.asList(accounts));
    }

    /** Server time, one second apart at least, so messages keep their order. */
    private synchronized String now() {
        long t = Math.max(System.currentTimeMillis() / 1000 * 1000, lastTime + 1000);
        lastTime = t;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(t));
    }

    private static long time(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(s).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static int parse(String s) {
        try {
            return (int) Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
