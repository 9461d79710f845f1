/*
 * Part of the stand-in for the native library and its server: the settings area (own profile, login
 * mobile, login devices, PC login by QR code) and the network calls. What the app sends is kept in
 * the server's records (the account data of ServerStandIn, or this part's memory) and written into the
 * local tables the screens read; the answers are the events and statuses the Java waits for.
 */
package com.ixvivik.qihua.shadows;

import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.utils.DeviceUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class SettingsServer extends ServerPart {

    private static final Pattern PHONE = Pattern.compile("[0-9+\\-]{0,20}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern MOBILE = Pattern.compile("1[0-9]{10}");

    private int logoCount;

    // ---------------- own profile ----------------

    /** Phone numbers 2, office and home (the app calls them Phone1..3). Answer 200010. */
    public int ChangeMobile(String FuCompID, String FsMobile, String FsValuCode) {
        String[] phones = {nvl(FuCompID), nvl(FsMobile), nvl(FsValuCode)};
        for (String p : phones) {
            if (!PHONE.matcher(p).matches()) {
                event(200010, 1, 0, "", "", "");
                return 1;
            }
        }
        db().write("UPDATE qihua_userinfo SET Phone1=?, Phone2=?, Phone3=? WHERE UserID=?",
                phones[0], phones[1], phones[2], myUserId());
        event(200010, 0, 0, "", "", "");
        return 1;
    }

    /** Answer 200014. */
    public int ChangePhoneExt(String phoneExt) {
        String ext = nvl(phoneExt);
        if (!PHONE.matcher(ext).matches() || me() == null) {
            event(200014, 1, 0, "", "", "");
            return 1;
        }
        me().user.addProperty("ext", ext);
        db().write("UPDATE qihua_userinfo SET PhoneExt=? WHERE UserID=?", ext, myUserId());
        event(200014, 0, 0, "", "", "");
        return 1;
    }

    /** Answer 200047. */
    public int ChangeEmail(String FsEmail) {
        String email = nvl(FsEmail);
        if (!EMAIL.matcher(email).matches() || me() == null) {
            event(200047, 1, 0, "", "", "");
            return 1;
        }
        me().user.addProperty("email", email);
        db().write("UPDATE qihua_userinfo SET Email=? WHERE UserID=?", email, myUserId());
        event(200047, 0, 0, "", "", "");
        return 1;
    }

    /** Stores the picture on the "file server" and makes it the user's icon. Answer 100210. */
    public int UploadUserLogo(String FsFileName) {
        File file = new File(nvl(FsFileName));
        if (me() == null || !file.isFile() || file.length() == 0) {
            event(100210, 1, 0, "", "", "");
            return 1;
        }
        String name = "userlogo/" + myUserId() + "_" + (++logoCount) + ".jpg";
        String big = "userlogo/" + myUserId() + "_" + logoCount + "_big.jpg";
        try {
            byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
            holdFile("/" + name, bytes);
            holdFile("/" + big, bytes);
        } catch (java.io.IOException e) {
            event(100210, 1, 0, "", "", "");
            return 1;
        }
        me().user.addProperty("icon", name);
        db().write("UPDATE qihua_userinfo SET user_icon=?, user_bigicon=? WHERE UserID=?", name, big, myUserId());
        event(100210, 0, 0, String.valueOf(myUserId()), "", "");
        return 1;
    }

    /** Changes the mobile the person logs in with (every company's record of the person). Answer 200043. */
    public int ChangeLoginMobile(String FsMobile) {
        String mobile = nvl(FsMobile);
        if (me() == null || !MOBILE.matcher(mobile).matches()) {
            event(200043, 1, 0, mobile, "", "");
            return 1;
        }
        if (!server().members(mobile).isEmpty()) {
            event(200043, 2, 0, mobile, "", "");
            return 1;
        }
        String old = me().user.get("mobile").getAsString();
        for (ServerStandIn.Member m : server().members(old)) {
            m.user.addProperty("mobile", mobile);
        }
        db().write("UPDATE qihua_userinfo SET Mobile=? WHERE UserID=?", mobile, myUserId());
        event(200043, 0, 0, mobile, "", "");
        return 1;
    }

    // ---------------- login devices ----------------

    /** A device that has logged in to an account, as the server records it. */
    static class Device {
        String id;
        int type; // 1 phone, 2 PC
        String clientVersion = "";
        String brand = "";
        String model = "";
        String winInfo = "";
        boolean black;
        String loginTime;
    }

    /** The server's device records, by account. */
    private final Map<String, List<Device>> devices = new LinkedHashMap<String, List<Device>>();

    /** The account's devices; the first time, the ones it used before this session (a phone and a PC). */
    private List<Device> devicesOf(String account) {
        List<Device> list = devices.get(account);
        if (list == null) {
            list = new ArrayList<Device>();
            Device oldPhone = new Device();
            oldPhone.id = "m-" + account + "-1";
            oldPhone.type = 1;
            oldPhone.brand = "HUAWEI";
            oldPhone.model = "Mate 20";
            oldPhone.clientVersion = "3.0.5";
            oldPhone.loginTime = "2026-10-08 09:12:00";
            list.add(oldPhone);
            Device pc = new Device();
            pc.id = "p-" + account + "-1";
            pc.type = 2;
            pc.winInfo = "Windows 10 专业版";
            pc.clientVersion = "2.6.0";
            pc.loginTime = "2026-11-20 18:30:00";
            list.add(pc);
            devices.put(account, list);
        }
        return list;
    }

    private Device device(String account, String id) {
        for (Device d : devicesOf(account)) {
            if (d.id.equals(id)) {
                return d;
            }
        }
        return null;
    }

    /** This phone, as it logged in now. */
    private void recordThisPhone() {
        String id = DeviceUtil.getUniqueId(CoreApp.INSTANCE);
        Device d = device(myAccount(), id);
        if (d == null) {
            d = new Device();
            d.id = id;
            d.type = 1;
            devicesOf(myAccount()).add(d);
        }
        d.brand = android.os.Build.BRAND;
        d.model = android.os.Build.MODEL;
        d.clientVersion = CoreApp.VERSION == null ? "" : CoreApp.VERSION;
        if (d.loginTime == null) {
            d.loginTime = now();
        }
    }

    /** Writes the account's devices into qihua_userdevice. Answer 200038. */
    public int GetLoginDevice() {
        if (me() == null) {
            event(200038, 1, 0, "", "", "");
            return 1;
        }
        recordThisPhone();
        db().write("DELETE FROM qihua_userdevice");
        for (Device d : devicesOf(myAccount())) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("DeviceID", d.id);
            row.put("DevType", d.type);
            row.put("MClientV", d.type == 1 ? d.clientVersion : "");
            row.put("MBrand", d.brand);
            row.put("MModel", d.model);
            row.put("PClientV", d.type == 2 ? d.clientVersion : "");
            row.put("PWinInfo", d.winInfo);
            row.put("ISBlack", d.black ? 1 : 0);
            row.put("LoginTime", d.loginTime);
            db().insert("qihua_userdevice", row);
        }
        event(200038, 0, 0, "", "", "");
        return 1;
    }

    /** Bars a device of the account from logging in; not the phone asking. Answer 200036. */
    public int AddBlackDevice(String deviceId) {
        return setBlack(deviceId, true, 200036);
    }

    /** Lets a barred device log in again. Answer 300037. */
    public int RmBlackDevice(String deviceId) {
        return setBlack(deviceId, false, 300037);
    }

    private int setBlack(String deviceId, boolean black, int answer) {
        Device d = me() == null ? null : device(myAccount(), nvl(deviceId));
        if (d == null || d.id.equals(DeviceUtil.getUniqueId(CoreApp.INSTANCE)) || d.black == black) {
            event(answer, 1, 0, nvl(deviceId), "", "");
            return 1;
        }
        d.black = black;
        db().write("UPDATE qihua_userdevice SET ISBlack=? WHERE DeviceID=?", black ? 1 : 0, d.id);
        event(answer, 0, 0, d.id, "", "");
        return 1;
    }

    // ---------------- PC login by QR code ----------------

    private static final long QR_LIFETIME = 5 * 60 * 1000L;
    private final Map<String, Long> qrCodes = new LinkedHashMap<String, Long>();
    private int qrCount;

    /** The PC client asks the server for a login code and shows it as a QR code: the code's text. */
    public String pcShowsLoginCode() {
        String key = Long.toHexString(Double.doubleToLongBits(Math.random())) + (++qrCount);
        qrCodes.put(key, System.currentTimeMillis());
        return "http://" + session().serverIp + ":" + session().serverPort + "/yxt/qr/setuserinfo.xml?key=" + key;
    }

    /** The phone confirms the PC login of the scanned code: the PC is logged in as me. Answer 200045. */
    public int SetQRUserInfo(String info) {
        String text = nvl(info);
        int at = text.indexOf("key=");
        String key = at < 0 ? "" : text.substring(at + 4).split("&")[0];
        Long issued = qrCodes.remove(key);
        if (me() == null || issued == null || System.currentTimeMillis() - issued > QR_LIFETIME) {
            event(200045, 1, 0, "", "", "");
            return 1;
        }
        Device pc = new Device();
        pc.id = "p-" + myAccount() + "-qr" + qrCount;
        pc.type = 2;
        pc.winInfo = "Windows（扫码登录）";
        pc.loginTime = now();
        devicesOf(myAccount()).add(pc);
        event(200045, 0, 0, pc.id, "", "");
        return 1;
    }

    // ---------------- network calls ----------------

    /** One network call as the call server sees it; the other person is played through peer*() below. */
    public static class Call {
        public int dialog;
        public String peer = "";   // account, or the number dialled
        public boolean outgoing;
        public boolean video;
        public boolean connected;
        public boolean muted;
        public boolean ended;
        long start;
        String time;
    }

    private int nextDialog = 1000;
    private final Map<Integer, Call> calls = new LinkedHashMap<Integer, Call>();

    /** The part of the current session. */
    public static SettingsServer get() {
        return ShadowQihuaJni.session.part(SettingsServer.class);
    }

    /** The call in progress (ringing or connected), or null. */
    public Call currentCall() {
        Call current = null;
        for (Call c : calls.values()) {
            if (!c.ended) {
                current = c;
            }
        }
        return current;
    }

    /** The other person calls me (voice, or video when video is true). */
    public void peerCalls(String fromAccount, boolean video) {
        Call c = new Call();
        c.dialog = ++nextDialog;
        c.peer = fromAccount;
        c.video = video;
        c.time = now();
        calls.put(c.dialog, c);
        event(100101, 0, c.dialog, fromAccount, video ? "1" : "0", "");
    }

    /** The other person picks up my call. */
    public void peerAnswers() {
        Call c = currentCall();
        if (c != null && c.outgoing && !c.connected) {
            c.connected = true;
            c.start = System.currentTimeMillis();
            event(100105, 0, c.dialog, c.peer, "", "");
        }
    }

    /** The other person hangs up. */
    public void peerHangsUp() {
        Call c = currentCall();
        if (c != null) {
            end(c);
            event(100102, 0, c.dialog, c.peer, "", "");
        }
    }

    /** The other person asks to turn on video in the connected call. */
    public void peerAsksForVideo() {
        Call c = currentCall();
        if (c != null && c.connected) {
            event(100110, 0, c.dialog, c.peer, "", "");
        }
    }

    public int CreateDialogID() {
        return ++nextDialog;
    }

    public String GetCalloutPrefix() {
        return "";
    }

    /** Calls a colleague by account (or a number); the callee's phone rings (100104) or the call fails (100103). */
    public int MakeCall(String FsCallee, int mode, int FsPhone, Object surfaceViews) {
        String callee = nvl(FsCallee);
        Call c = new Call();
        c.dialog = mode;
        c.peer = callee;
        c.outgoing = true;
        c.video = FsPhone == 1;
        c.time = now();
        if (me() == null || callee.isEmpty() || callee.equals(myAccount())) {
            c.ended = true;
            calls.put(c.dialog, c);
            event(100103, 480, mode, callee, "", "");
            return 0;
        }
        Call other = currentCall();
        calls.put(c.dialog, c);
        if (other != null && other != c) {
            c.ended = true;
            event(100103, 486, mode, callee, "", "");
            return 1;
        }
        event(100104, 0, mode, callee, "", "");
        return 1;
    }

    /** Answers (1) or refuses (0) the incoming call. */
    public int MakeAnswer(int Success, int CallID, int Dialogid, Object surfaceView) {
        Call c = calls.get(CallID);
        if (c == null || c.ended) {
            return 0;
        }
        if (Success == 1) {
            c.connected = true;
            c.video = Dialogid == 1;
            c.start = System.currentTimeMillis();
        } else {
            end(c);
        }
        return 1;
    }

    public int RejectAnswer(int callId, int reason) {
        Call c = calls.get(callId);
        if (c == null || c.ended) {
            return 0;
        }
        end(c);
        return 1;
    }

    /** Hangs up: the call is released (100107). */
    public int CancelCall(int callId) {
        Call c = calls.get(callId);
        if (c == null || c.ended) {
            return 0;
        }
        end(c);
        event(100107, 0, callId, c.peer, "", "");
        return 1;
    }

    public int MuteSpeak(int callId, int mute) {
        Call c = calls.get(callId);
        if (c == null || !c.connected || c.ended) {
            return 0;
        }
        c.muted = mute == 1;
        return 1;
    }

    public int IsConfCall(String callId) {
        return 0;
    }

    /** The caller of an incoming call, for the call screen's text (200308: arg1 the caller, arg3 the name). */
    public int GetConfInfo(String confId) {
        String id = nvl(confId);
        List<ServerStandIn.Member> found = server().members(id);
        String name = found.isEmpty() ? id : found.get(0).user.get("name").getAsString();
        event(200308, 0, 0, id, "", name);
        return 1;
    }

    /** The call ends: the native side writes it into the call log (qihua_call). */
    private void end(Call c) {
        c.ended = true;
        int duration = c.connected ? (int) Math.max(1, (System.currentTimeMillis() - c.start) / 1000) : 0;
        List<ServerStandIn.Member> found = server().members(c.peer);
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("calluser", c.peer);
        row.put("callname", found.isEmpty() ? "" : found.get(0).user.get("name").getAsString());
        row.put("callnumber", found.isEmpty() ? c.peer : found.get(0).user.get("mobile").getAsString());
        row.put("Outcall", c.outgoing ? 1 : 0);
        row.put("videoflag", c.video ? 1 : 0);
        row.put("status", c.connected ? 1 : 0);
        row.put("duration", duration);
        row.put("calltime", c.time);
        db().insert("qihua_call", row);
    }

    // ---------------- web pages ----------------

    /** The address of a page of the server's web side: a path gets the server and who is asking; a full address stays. */
    public String CreateWebUrl(String FsFilePath, int FsFileType) {
        String path = nvl(FsFilePath);
        if (path.isEmpty() || path.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
            return path;
        }
        String url = "http://" + session().serverIp + ":" + session().serverPort + (path.startsWith("/") ? "" : "/") + path;
        if (me() != null) {
            url += (url.contains("?") ? "&" : "?") + "uid=" + myUserId() + "&compid=" + myCompId();
        }
        return url;
    }

    /** A file the server's web side holds (e.g. a page's attachment), at its path. */
    public void holdFile(String path, byte[] bytes) {
        HttpStandIn.FILES.put(path, bytes);
    }

    private int nextForward = 1;

    /** Forwards a notice (by its local id) to colleagues: each gets their copy. Answer 200030. */
    public int FWMsgNotice(int noticeId, String userIds, String comment) {
        return forward("qihua_noticeinfo", "ID", "ServID", noticeId, userIds, 200030);
    }

    /** Forwards meeting minutes (by local id) to colleagues. Answer 200046. */
    public int FWConfSummary(int meetId, String userIds, String comment) {
        return forward("qihua_confnoticesummary", "id", "ServID", meetId, userIds, 200046);
    }

    private int forward(String table, String idColumn, String servColumn, int localId, String userIds, int answer) {
        NoticesServer notices = session().part(NoticesServer.class);
        Map<String, Object> row = me() == null ? null : row(table, idColumn, localId);
        List<Integer> to = row == null ? new ArrayList<Integer>() : notices.recipients(userIds);
        to.remove(Integer.valueOf(myUserId()));
        if (to.isEmpty()) {
            event(answer, 1, localId, "", "", "");
            return 1;
        }
        int fwid = nextForward++;
        row.remove(idColumn);
        row.put("SendFlag", 0);
        row.put("RecvFlag", 1);
        row.put("SeeFlag", 0);
        row.put("fwid", fwid);
        for (int userId : to) {
            NoticesServer.Mail m = notices.mail(userId, table, servColumn + " = ? AND RecvFlag = 1", row.get(servColumn));
            m.row = new LinkedHashMap<String, Object>(row);
            if (table.equals("qihua_noticeinfo")) {
                m.event = 100004;
                m.eventArg3 = "id";
                Object type = row.get("Type");
                Object subtype = row.get("subtype");
                m.serviceType = "0".equals(String.valueOf(type)) ? 0 : "1".equals(String.valueOf(subtype)) ? 10 : 2;
            }
        }
        notices.deliver();
        event(answer, 0, localId, String.valueOf(fwid), "", "");
        return 1;
    }

    /** A local row as column → value (numbers as Integer), or null. */
    private Map<String, Object> row(String table, String idColumn, int id) {
        long h = db().exec("SELECT * FROM " + table + " WHERE " + idColumn + " = " + id);
        if (h == 0 || db().count(h) == 0) {
            db().release(h);
            return null;
        }
        List<String[]> names = db().query("PRAGMA table_info(" + table + ")");
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        for (int c = 0; c < names.size(); c++) {
            String type = names.get(c)[2];
            String value = db().str(h, 0, c);
            row.put(names.get(c)[1], type.startsWith("INT") ? (Object) db().integer(h, 0, c) : value);
        }
        db().release(h);
        return row;
    }

    static String nvl(String s) {
        return s == null ? "" : s.trim();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
