/*
 * Stand-in for the native libraries libqihuadll and libwebrtcdll and the server behind them (they can't be
 * had here): a Robolectric shadow of QihuaJni that implements the native methods the app calls. It never
 * shadows a method with a Java body, so all of the app's own code runs. Events go back through the app's
 * own entry, QihuaJni.HanderRecvMsg, as the native side's callbacks would.
 */
package com.ixvivik.qihua.shadows;

import android.content.Context;

import com.ixvivik.qihua.jni.QihuaJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(QihuaJni.class)
public class ShadowQihuaJni {

    /** Everything the native side keeps for one app process. */
    static class Session {
        final NativeDatabase db = new NativeDatabase();
        final ServerStandIn server = new ServerStandIn();
        String serverIp = "";
        int serverPort;
        String loginName;
        String password;
        int useCompId;
        boolean loggedIn;
        ServerStandIn.Member me;
        int ringType;
        int msgShowType;
        final Map<Class<?>, ServerPart> parts = new HashMap<Class<?>, ServerPart>();

        @SuppressWarnings("unchecked")
        <T extends ServerPart> T part(Class<T> type) {
            ServerPart part = parts.get(type);
            if (part == null) {
                try {
                    part = type.newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                parts.put(type, part);
            }
            return (T) part;
        }
    }

    static Session session = new Session();

    @RealObject
    private QihuaJni realJni;

    @Resetter
    public static void reset() {
        session.db.close();
        session = new Session();
        ReflectionHelpers.setStaticField(QihuaJni.class, "m_bInitJni", false);
        ReflectionHelpers.setStaticField(QihuaJni.class, "qihuaJni", new QihuaJni());
    }

    /** Sends an event to the app, as the native library's callback thread does. */
    void event(int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
        realJni.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
    }

    // ---------------- start ----------------

    @Implementation
    protected int InitPorgram(Context context) {
        return 1;
    }

    @Implementation
    protected int SetLogFile(String sipLog, String httpLog) {
        return 1;
    }

    @Implementation
    protected int SetSystemType(int systemType) {
        return 1;
    }

    @Implementation
    protected int SetFileDir(String dir) {
        return 1;
    }

    @Implementation
    protected int SetVersion(String version, int osType) {
        return 1;
    }

    @Implementation
    protected int SetMobileInfo(String manufacturer, String model, String osVersion) {
        return 1;
    }

    @Implementation
    protected int SetDeviceID(String deviceId) {
        return 1;
    }

    @Implementation
    protected int InitVolume(int volume) {
        return 1;
    }

    @Implementation
    protected int Run() {
        return 1;
    }

    // ---------------- database ----------------

    @Implementation
    protected int SetDatabase(String fileName) {
        return session.db.open(fileName);
    }

    @Implementation
    protected long JNIDBExecSql(String sql) {
        return session.db.exec(sql);
    }

    @Implementation
    protected int DBGetRecordCount(long ptr) {
        return session.db.count(ptr);
    }

    @Implementation
    protected int DBGetIntValue(long ptr, int row, int col) {
        return session.db.integer(ptr, row, col);
    }

    @Implementation
    protected String DBGetStrValue(long ptr, int row, int col) {
        return session.db.str(ptr, row, col);
    }

    @Implementation
    protected int DBRelease(long ptr) {
        return session.db.release(ptr);
    }

    // ---------------- login ----------------

    @Implementation
    protected int SetUseCompID(int compId) {
        session.useCompId = compId;
        return 1;
    }

    @Implementation
    protected int GetUseCompID() {
        return session.useCompId;
    }

    @Implementation
    protected int SupportCompanyTooMuch() {
        return 1;
    }

    @Implementation
    protected int SetUserInfo(String mobile, String pwd) {
        session.loginName = mobile;
        session.password = pwd;
        return 1;
    }

    @Implementation
    protected int SetServerInfo(String ip, int port) {
        session.serverIp = ip;
        session.serverPort = port;
        return 1;
    }

    @Implementation
    protected int MakeLogin() {
        Session s = session;
        List<ServerStandIn.Member> members = s.server.members(s.loginName);
        if (members.isEmpty()) {
            event(200002, 3, 0, "", "", "");
            return 1;
        }
        ServerStandIn.Member member = null;
        if (members.size() == 1) {
            member = members.get(0);
        } else {
            for (ServerStandIn.Member m : members) {
                if (m.compId() == s.useCompId) {
                    member = m;
                }
            }
            if (member == null) {
                // 多企业账号：先选择企业
                event(200002, 15, 0, "", "", "");
                return 1;
            }
        }
        if (!member.password().equals(s.password)) {
            event(200002, 4, 0, "", "", "");
            return 1;
        }
        if (member.company.get("expired").getAsBoolean()) {
            event(200002, 14, 0, "", "", "");
            return 1;
        }
        s.me = member;
        s.loggedIn = true;
        if (s.db.isOpen()) {
            s.server.fillOrganisation(s.db, member.company);
        }
        event(200002, 0, 0, "", "", "");
        event(200003, 0, 0, "", "", "");
        event(200004, 0, 0, "0", "0", "");
        for (int id : new int[]{200015, 200023, 200032, 200307, 200600, 200620, 200700}) {
            event(id, 0, 0, "", "", "");
        }
        return 1;
    }

    @Implementation
    protected int MakeLogout() {
        session.loggedIn = false;
        session.me = null;
        return 1;
    }

    @Implementation
    protected int IsLogined() {
        return session.loggedIn ? 1 : 0;
    }

    @Implementation
    protected int GetUserID() {
        return session.me == null ? 0 : session.me.user.get("id").getAsInt();
    }

    @Implementation
    protected String GetUserAccount() {
        return session.me == null ? "" : session.me.user.get("account").getAsString();
    }

    @Implementation
    protected int GetCompID() {
        return session.me == null ? 0 : session.me.compId();
    }

    @Implementation
    protected String GetCompName() {
        return session.me == null ? "" : session.me.company.get("name").getAsString();
    }

    @Implementation
    protected int GetMyCompanySize() {
        return session.server.members(session.loginName).size();
    }

    @Implementation
    protected int GetMyCompanyID(int index) {
        List<ServerStandIn.Member> members = session.server.members(session.loginName);
        return index >= 0 && index < members.size() ? members.get(index).compId() : 0;
    }

    @Implementation
    protected String GetMyCompanyName(int index) {
        List<ServerStandIn.Member> members = session.server.members(session.loginName);
        return index >= 0 && index < members.size() ? members.get(index).company.get("name").getAsString() : "";
    }

    @Implementation
    protected int SupportService(int serviceType) {
        return 1;
    }

    @Implementation
    protected String GetFileServer(String fileName) {
        return session.serverIp + ":" + session.serverPort + "/";
    }

    @Implementation
    protected int SendOnlineStatis(int type, String info, int duration, int count) {
        return 1;
    }

    @Implementation
    protected int SetRingType(int type) {
        session.ringType = type;
        return 1;
    }

    @Implementation
    protected int GetRingType() {
        return session.ringType;
    }

    @Implementation
    protected int SetMsgShowType(int showType) {
        session.msgShowType = showType;
        return 1;
    }

    @Implementation
    protected int GetMsgShowType() {
        return session.msgShowType;
    }

    // BEGIN DELEGATES (written by stubs/server/delegates.py from the *Server.java parts; do not edit)
    // END DELEGATES
}
