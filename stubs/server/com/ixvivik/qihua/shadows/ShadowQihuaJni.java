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
        /** The login name whose companies GetMyCompany* list (set by SetUserInfo and DownloadCompanyInfo). */
        String companiesOf;
        String deviceId = "";
        int useCompId;
        boolean loggedIn;
        ServerStandIn.Member me;
        int ringType;
        int msgShowType;
        /** People in several companies choose one at login (SupportCompanyTooMuch, the server's setting). */
        boolean multiCompany;
        /** The download after a login is waiting for the app (see login). */
        boolean download;
        /** The app has asked for its login state since its last logout (the main screen does, on resume). */
        boolean asked;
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

    /** Every part of the server; each may send the person what waits for them at login (loggedIn). */
    static final List<Class<? extends ServerPart>> PARTS = java.util.Arrays.asList(LoginServer.class,
            ChatServer.class, ContactsServer.class, SettingsServer.class, NotifyServer.class, SmallAppsServer.class,
            ApprovalsServer.class, ScheduleServer.class, RoomsServer.class, NoticesServer.class, MeetingsServer.class,
            ReportsServer.class, NewsServer.class);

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
        session.deviceId = deviceId == null ? "" : deviceId;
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

    @Implementation
    protected void LockDB() {
        session.db.lock();
    }

    @Implementation
    protected void UnlockDB() {
        session.db.unlock();
    }

    @Implementation
    protected int CreateTable() {
        return session.db.createTables();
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
        session.multiCompany = session.server.multiCompany();
        return session.multiCompany ? 1 : 0;
    }

    @Implementation
    protected int SetUserInfo(String mobile, String pwd) {
        session.loginName = mobile;
        session.companiesOf = mobile;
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
        login(session);
        return 1;
    }

    /** The server's answer to a login of the session's name and password, and the events after it. */
    static void login(Session s) {
        List<ServerStandIn.Member> members = s.server.members(s.loginName);
        if (members.isEmpty()) {
            send(200002, 3, 0, "", "", "");
            return;
        }
        ServerStandIn.Member member = null;
        if (members.size() == 1 || !s.multiCompany) {
            member = members.get(0);
        } else {
            for (ServerStandIn.Member m : members) {
                if (m.compId() == s.useCompId) {
                    member = m;
                }
            }
            if (member == null) {
                // 多企业账号：先选择企业
                send(200002, 15, 0, "", "", "");
                return;
            }
        }
        if (!member.password().equals(s.password)) {
            send(200002, 4, 0, "", "", "");
            return;
        }
        if (member.company.get("expired").getAsBoolean()) {
            send(200002, 14, 0, "", "", "");
            return;
        }
        if (s.server.deviceRefused(member.user.get("account").getAsString(), s.deviceId)) {
            // 此设备已被管理员拒绝
            send(200002, 19, 0, "", "", "");
            return;
        }
        s.me = member;
        s.loggedIn = true;
        if (s.db.isOpen()) {
            s.server.fillOrganisation(s.db, member.company);
        }
        send(200002, 0, 0, "", "", "");
        // the data follow the login answer over the network: they reach the main screen that the answer opens
        s.download = true;
        if (s.asked) {
            download(s);
        }
    }

    /** The data a login downloads: what each area's part holds for the person, then the "downloaded" events. */
    static void download(Session s) {
        s.download = false;
        send(200003, 0, 0, "", "", "");
        for (Class<? extends ServerPart> type : PARTS) {
            s.part(type).loggedIn();
        }
        send(200004, 0, 0, "0", "0", "");
        for (int id : new int[]{200015, 200023, 200032, 200307, 200600, 200620, 200700}) {
            send(id, 0, 0, "", "", "");
        }
    }

    static void send(int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
        QihuaJni.getInstance(null).HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
    }

    @Implementation
    protected int MakeLogout() {
        session.loggedIn = false;
        session.me = null;
        session.download = false;
        session.asked = false;
        return 1;
    }

    @Implementation
    protected int IsLogined() {
        session.asked = true;
        if (session.download && session.loggedIn) {
            download(session);
        }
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
        return session.server.members(session.companiesOf).size();
    }

    @Implementation
    protected int GetMyCompanyID(int index) {
        List<ServerStandIn.Member> members = session.server.members(session.companiesOf);
        return index >= 0 && index < members.size() ? members.get(index).compId() : 0;
    }

    @Implementation
    protected String GetMyCompanyName(int index) {
        List<ServerStandIn.Member> members = session.server.members(session.companiesOf);
        return index >= 0 && index < members.size() ? members.get(index).company.get("name").getAsString() : "";
    }

    @Implementation
    protected int SupportService(int serviceType) {
        // before the login answer, the company chosen for it (SetUseCompID)
        com.google.gson.JsonObject company = session.me != null ? session.me.company : session.server.company(session.useCompId);
        return session.server.hasService(company, serviceType) ? 1 : 0;
    }

    @Implementation
    protected String GetFileServer(String fileName) {
        // an address saved with its own port ("host:port") is used as it is
        if (session.serverIp.contains(":")) {
            return session.serverIp + "/";
        }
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

    @Implementation
    protected String CreateFlow2Content(int componentId, int type, String name, String value, String extData) {
        return session.part(ApprovalsServer.class).CreateFlow2Content(componentId, type, name, value, extData);
    }

    @Implementation
    protected int GetFlow2ParamCount(String content) {
        return session.part(ApprovalsServer.class).GetFlow2ParamCount(content);
    }

    @Implementation
    protected String GetFlow2ParamValue(String content, int index, int field) {
        return session.part(ApprovalsServer.class).GetFlow2ParamValue(content, index, field);
    }

    @Implementation
    protected int GetFlow2UserLimit(int kind) {
        return session.part(ApprovalsServer.class).GetFlow2UserLimit(kind);
    }

    @Implementation
    protected int Flow2CheckUser(String copyUsers, String approvers) {
        return session.part(ApprovalsServer.class).Flow2CheckUser(copyUsers, approvers);
    }

    @Implementation
    protected int SendFlow2(int mbid, String content, String approvers, String copyUsers, String localDocFile, String localPicFile, String localRecFile, int draft, String extra) {
        return session.part(ApprovalsServer.class).SendFlow2(mbid, content, approvers, copyUsers, localDocFile, localPicFile, localRecFile, draft, extra);
    }

    @Implementation
    protected int DownloadFlow2Detail(int flowId) {
        return session.part(ApprovalsServer.class).DownloadFlow2Detail(flowId);
    }

    @Implementation
    protected int RevokeFlow2(int id) {
        return session.part(ApprovalsServer.class).RevokeFlow2(id);
    }

    @Implementation
    protected int ApproveFlow2(int flowId, int approve, String opinion, String copyUsers) {
        return session.part(ApprovalsServer.class).ApproveFlow2(flowId, approve, opinion, copyUsers);
    }

    @Implementation
    protected int SendFlow2Text(int flowId, String text) {
        return session.part(ApprovalsServer.class).SendFlow2Text(flowId, text);
    }

    @Implementation
    protected int RemoveFlow2Text(int id) {
        return session.part(ApprovalsServer.class).RemoveFlow2Text(id);
    }

    @Implementation
    protected int CreateFlow(int flowType, String startTime, String endTime, String reason, int isFast, int draft) {
        return session.part(ApprovalsServer.class).CreateFlow(flowType, startTime, endTime, reason, isFast, draft);
    }

    @Implementation
    protected int SetFlowParam(int flowId, int index, String value) {
        return session.part(ApprovalsServer.class).SetFlowParam(flowId, index, value);
    }

    @Implementation
    protected int SetFlowIntParam(int flowId, int index, int value) {
        return session.part(ApprovalsServer.class).SetFlowIntParam(flowId, index, value);
    }

    @Implementation
    protected int SendFlow(int id) {
        return session.part(ApprovalsServer.class).SendFlow(id);
    }

    @Implementation
    protected int ApproveFlow(int flowId, int approve, String opinion) {
        return session.part(ApprovalsServer.class).ApproveFlow(flowId, approve, opinion);
    }

    @Implementation
    protected int RevokeFlow(int id) {
        return session.part(ApprovalsServer.class).RevokeFlow(id);
    }

    @Implementation
    protected int FlowOutCar(int flowId, int driverId, String carNumber, String remark) {
        return session.part(ApprovalsServer.class).FlowOutCar(flowId, driverId, carNumber, remark);
    }

    @Implementation
    protected int FlowCloseCar(int flowId, String endTime, String mileage, String remark) {
        return session.part(ApprovalsServer.class).FlowCloseCar(flowId, endTime, mileage, remark);
    }

    @Implementation
    protected int FlowFinish(int flowId, int status, String remark) {
        return session.part(ApprovalsServer.class).FlowFinish(flowId, status, remark);
    }

    @Implementation
    protected int FlowCancel(int flowId, String reason) {
        return session.part(ApprovalsServer.class).FlowCancel(flowId, reason);
    }

    @Implementation
    protected int SendFlowText(int flowId, String text) {
        return session.part(ApprovalsServer.class).SendFlowText(flowId, text);
    }

    @Implementation
    protected int RemoveFlowText(int id) {
        return session.part(ApprovalsServer.class).RemoveFlowText(id);
    }

    @Implementation
    protected int AddCar(String carNumber, int carType, int carState, String brand, String model, int km, String desc) {
        return session.part(ApprovalsServer.class).AddCar(carNumber, carType, carState, brand, model, km, desc);
    }

    @Implementation
    protected int RemoveCar(String carNumber) {
        return session.part(ApprovalsServer.class).RemoveCar(carNumber);
    }

    @Implementation
    protected int AddDriver(int userId) {
        return session.part(ApprovalsServer.class).AddDriver(userId);
    }

    @Implementation
    protected int RemoveDriver(int userId) {
        return session.part(ApprovalsServer.class).RemoveDriver(userId);
    }

    @Implementation
    protected int UploadUserFlowInfoToServer() {
        return session.part(ApprovalsServer.class).UploadUserFlowInfoToServer();
    }

    @Implementation
    protected int SendMsgIM(String FuUserID, String FsMessage, int GroupID, String SendTime) {
        return session.part(ChatServer.class).SendMsgIM(FuUserID, FsMessage, GroupID, SendTime);
    }

    @Implementation
    protected int JNISendMsgFile(String FsAccount, String FsLocalPathName, int FuFileType, String FuFontText, int Fusize, int Furd, int Futime) {
        return session.part(ChatServer.class).JNISendMsgFile(FsAccount, FsLocalPathName, FuFileType, FuFontText, Fusize, Furd, Futime);
    }

    @Implementation
    protected int RepeatSendMsg(int id) {
        return session.part(ChatServer.class).RepeatSendMsg(id);
    }

    @Implementation
    protected int RepeatSendFile(int fileId, int type) {
        return session.part(ChatServer.class).RepeatSendFile(fileId, type);
    }

    @Implementation
    protected int DeleteMessage(int id) {
        return session.part(ChatServer.class).DeleteMessage(id);
    }

    @Implementation
    protected int RevokeMsg(int id) {
        return session.part(ChatServer.class).RevokeMsg(id);
    }

    @Implementation
    protected int SeeMessage(String account) {
        return session.part(ChatServer.class).SeeMessage(account);
    }

    @Implementation
    protected String NewZipFile(String path) {
        return session.part(ChatServer.class).NewZipFile(path);
    }

    @Implementation
    protected int CalculatePictureX(int width, int height, int maxX) {
        return session.part(ChatServer.class).CalculatePictureX(width, height, maxX);
    }

    @Implementation
    protected int CalculatePictureY(int width, int height, int maxY) {
        return session.part(ChatServer.class).CalculatePictureY(width, height, maxY);
    }

    @Implementation
    protected int IsDeviceLogin(int deviceType) {
        return session.part(ChatServer.class).IsDeviceLogin(deviceType);
    }

    @Implementation
    protected int GetMaxTopNumber() {
        return session.part(ChatServer.class).GetMaxTopNumber();
    }

    @Implementation
    protected int AddMessageTop(String account, int isGroup, int top) {
        return session.part(ChatServer.class).AddMessageTop(account, isGroup, top);
    }

    @Implementation
    protected int DelMessageTop(String account, int isGroup, int top) {
        return session.part(ChatServer.class).DelMessageTop(account, isGroup, top);
    }

    @Implementation
    protected String CreateGroupAccount(int FuType) {
        return session.part(ChatServer.class).CreateGroupAccount(FuType);
    }

    @Implementation
    protected int CreateGroupChat(String name, String notice, String userIds, int type, int isContact) {
        return session.part(ChatServer.class).CreateGroupChat(name, notice, userIds, type, isContact);
    }

    @Implementation
    protected String GetGroupName(String FuGroupID) {
        return session.part(ChatServer.class).GetGroupName(FuGroupID);
    }

    @Implementation
    protected int GroupMode(int mode) {
        return session.part(ChatServer.class).GroupMode(mode);
    }

    @Implementation
    protected int GroupForbidExit(int forbid) {
        return session.part(ChatServer.class).GroupForbidExit(forbid);
    }

    @Implementation
    protected int IsGroupManager(String groupId, String userId) {
        return session.part(ChatServer.class).IsGroupManager(groupId, userId);
    }

    @Implementation
    protected int ModifyGroup(String FuGroupID, String FsName, String FsNotice, int FuType, int FuIsContact) {
        return session.part(ChatServer.class).ModifyGroup(FuGroupID, FsName, FsNotice, FuType, FuIsContact);
    }

    @Implementation
    protected int GetGroupMsgShowType(String FuGroupID) {
        return session.part(ChatServer.class).GetGroupMsgShowType(FuGroupID);
    }

    @Implementation
    protected int SetGroupMsgShowType(String groupId, int showType) {
        return session.part(ChatServer.class).SetGroupMsgShowType(groupId, showType);
    }

    @Implementation
    protected int LeaveGroup(String groupId) {
        return session.part(ChatServer.class).LeaveGroup(groupId);
    }

    @Implementation
    protected int DropGroup(String FuGroupID) {
        return session.part(ChatServer.class).DropGroup(FuGroupID);
    }

    @Implementation
    protected int GroupChangeManager(String FsGroupID, String FsUserID) {
        return session.part(ChatServer.class).GroupChangeManager(FsGroupID, FsUserID);
    }

    @Implementation
    protected int GroupAddUser(String FuGroupID, String FsUserIDs) {
        return session.part(ChatServer.class).GroupAddUser(FuGroupID, FsUserIDs);
    }

    @Implementation
    protected int GroupDelUser(String FuGroupID, String FsUserIDs) {
        return session.part(ChatServer.class).GroupDelUser(FuGroupID, FsUserIDs);
    }

    @Implementation
    protected int CreateConf(String FsName, String FsUserIDs) {
        return session.part(ChatServer.class).CreateConf(FsName, FsUserIDs);
    }

    @Implementation
    protected int UpdateCompany() {
        return session.part(ContactsServer.class).UpdateCompany();
    }

    @Implementation
    protected String GetCompDiaplay() {
        return session.part(ContactsServer.class).GetCompDiaplay();
    }

    @Implementation
    protected String GetDepartmentDisplay(int FuDepartment) {
        return session.part(ContactsServer.class).GetDepartmentDisplay(FuDepartment);
    }

    @Implementation
    protected String GetDepartmentDisplayAll(int FuDepartment) {
        return session.part(ContactsServer.class).GetDepartmentDisplayAll(FuDepartment);
    }

    @Implementation
    protected int TopDepartment(int departmentId, int top) {
        return session.part(ContactsServer.class).TopDepartment(departmentId, top);
    }

    @Implementation
    protected int TopUser(int userId, int departmentId, int top) {
        return session.part(ContactsServer.class).TopUser(userId, departmentId, top);
    }

    @Implementation
    protected int PhoneVisible(int FuSessionId, int FuMobile) {
        return session.part(ContactsServer.class).PhoneVisible(FuSessionId, FuMobile);
    }

    @Implementation
    protected int StartCommonGroupUsers() {
        return session.part(ContactsServer.class).StartCommonGroupUsers();
    }

    @Implementation
    protected int AddCommonGroupUsers(int groupId, String userIds, String userNames) {
        return session.part(ContactsServer.class).AddCommonGroupUsers(groupId, userIds, userNames);
    }

    @Implementation
    protected String EncodeCommonGroupUsers() {
        return session.part(ContactsServer.class).EncodeCommonGroupUsers();
    }

    @Implementation
    protected int CreateCommonGroup(String FsName, String FsUserIDs) {
        return session.part(ContactsServer.class).CreateCommonGroup(FsName, FsUserIDs);
    }

    @Implementation
    protected int ModifyCommonGroupName(int groupId, String name) {
        return session.part(ContactsServer.class).ModifyCommonGroupName(groupId, name);
    }

    @Implementation
    protected int ModifyCommonGroupUsers(int groupId, String userIds) {
        return session.part(ContactsServer.class).ModifyCommonGroupUsers(groupId, userIds);
    }

    @Implementation
    protected int RemoveCommonGroup(int groupId) {
        return session.part(ContactsServer.class).RemoveCommonGroup(groupId);
    }

    @Implementation
    protected int WriteCall(String lstrCallID, String lstrLocal, String lstrRemote) {
        return session.part(ContactsServer.class).WriteCall(lstrCallID, lstrLocal, lstrRemote);
    }

    @Implementation
    protected String SendCheckCode(String FsMobile, int FuType, String FsCompName) {
        return session.part(LoginServer.class).SendCheckCode(FsMobile, FuType, FsCompName);
    }

    @Implementation
    protected int DownloadCompanyInfo(String mobile, int compId, String fileName) {
        return session.part(LoginServer.class).DownloadCompanyInfo(mobile, compId, fileName);
    }

    @Implementation
    protected int ExpireCompany(int FuCompID) {
        return session.part(LoginServer.class).ExpireCompany(FuCompID);
    }

    @Implementation
    protected int ForgetChangePassword(String mobile, int type, String checkCode, String password, String compName) {
        return session.part(LoginServer.class).ForgetChangePassword(mobile, type, checkCode, password, compName);
    }

    @Implementation
    protected int CheckPasswordFormat(String FsPassword, int FuStrong, int FuWeak) {
        return session.part(LoginServer.class).CheckPasswordFormat(FsPassword, FuStrong, FuWeak);
    }

    @Implementation
    protected int ChangePassword(String FsPassword) {
        return session.part(LoginServer.class).ChangePassword(FsPassword);
    }

    @Implementation
    protected int SendLogFile(String fileName, int type) {
        return session.part(LoginServer.class).SendLogFile(fileName, type);
    }

    @Implementation
    protected int GetHistoryMessage() {
        return session.part(LoginServer.class).GetHistoryMessage();
    }

    @Implementation
    protected String CreateFileUrl(String fileName) {
        return session.part(LoginServer.class).CreateFileUrl(fileName);
    }

    @Implementation
    protected int StartSign(int id) {
        return session.part(MeetingsServer.class).StartSign(id);
    }

    @Implementation
    protected int ChangeSignSetting(int id, String start, String end, String wifi, String place, String address, String lon, String lat) {
        return session.part(MeetingsServer.class).ChangeSignSetting(id, start, end, wifi, place, address, lon, lat);
    }

    @Implementation
    protected int AppendConfNoticeUser(int meetId, String userIds) {
        return session.part(MeetingsServer.class).AppendConfNoticeUser(meetId, userIds);
    }

    @Implementation
    protected int JoinConfNoticeUser(int meetId, String userIds) {
        return session.part(MeetingsServer.class).JoinConfNoticeUser(meetId, userIds);
    }

    @Implementation
    protected int ModifyMsgNotice(int noticeId, String content) {
        return session.part(MeetingsServer.class).ModifyMsgNotice(noticeId, content);
    }

    @Implementation
    protected int ApproveConfLeave(int meetId, int approve, String opinion) {
        return session.part(MeetingsServer.class).ApproveConfLeave(meetId, approve, opinion);
    }

    @Implementation
    protected int CreateConfNoticeSummary(int noticeId, String subject, String content, String time, String place, String joinUsers, String docs, int type, int servId) {
        return session.part(MeetingsServer.class).CreateConfNoticeSummary(noticeId, subject, content, time, place, joinUsers, docs, type, servId);
    }

    @Implementation
    protected String GetConfNoticeLeave(int meetId) {
        return session.part(MeetingsServer.class).GetConfNoticeLeave(meetId);
    }

    @Implementation
    protected int SendConfNoticeSummary(int id) {
        return session.part(MeetingsServer.class).SendConfNoticeSummary(id);
    }

    @Implementation
    protected int RepeatSendConfNoticeSummary(int id) {
        return session.part(MeetingsServer.class).RepeatSendConfNoticeSummary(id);
    }

    @Implementation
    protected int CreateRemind(String subject, String stopTime, int remindType, int notifyId, int notifyWho) {
        return session.part(MeetingsServer.class).CreateRemind(subject, stopTime, remindType, notifyId, notifyWho);
    }

    @Implementation
    protected int SetRemindItem(int id, int index, String time, int method) {
        return session.part(MeetingsServer.class).SetRemindItem(id, index, time, method);
    }

    @Implementation
    protected int SendRemind(int id) {
        return session.part(MeetingsServer.class).SendRemind(id);
    }

    @Implementation
    protected int CreateTelNotice(String subject, int needAnswer, int repeatTimes, int repeatInterval, String stopTime) {
        return session.part(MeetingsServer.class).CreateTelNotice(subject, needAnswer, repeatTimes, repeatInterval, stopTime);
    }

    @Implementation
    protected int SendTelNotice(int id) {
        return session.part(MeetingsServer.class).SendTelNotice(id);
    }

    @Implementation
    protected int UpResultTelNotify(int id, int choice) {
        return session.part(MeetingsServer.class).UpResultTelNotify(id, choice);
    }

    @Implementation
    protected int SendTelNotifyReply(int id, int replyType, String content) {
        return session.part(MeetingsServer.class).SendTelNotifyReply(id, replyType, content);
    }

    @Implementation
    protected int FetchTelNotifyResult(int id) {
        return session.part(MeetingsServer.class).FetchTelNotifyResult(id);
    }

    @Implementation
    protected String AccountToUserID(String accounts) {
        return session.part(MeetingsServer.class).AccountToUserID(accounts);
    }

    @Implementation
    protected int CountItem(String list) {
        return session.part(MeetingsServer.class).CountItem(list);
    }

    @Implementation
    protected void GetConfHistory() {
        session.part(MeetingsServer.class).GetConfHistory();
    }

    @Implementation
    protected int DeleteConf(int id) {
        return session.part(MeetingsServer.class).DeleteConf(id);
    }

    @Implementation
    protected int CreateMsgNews(String subject, String summary, int channel, int praise, String topDays, int reply) {
        return session.part(NewsServer.class).CreateMsgNews(subject, summary, channel, praise, topDays, reply);
    }

    @Implementation
    protected int SendMsgNews(int id) {
        return session.part(NewsServer.class).SendMsgNews(id);
    }

    @Implementation
    protected int RepeatSendMsgNews(int id) {
        return session.part(NewsServer.class).RepeatSendMsgNews(id);
    }

    @Implementation
    protected int ApproveMsgNews(int id, int approve, String reason) {
        return session.part(NewsServer.class).ApproveMsgNews(id, approve, reason);
    }

    @Implementation
    protected int RevokeMsgNews(int id) {
        return session.part(NewsServer.class).RevokeMsgNews(id);
    }

    @Implementation
    protected int CreateMsgNotice(String title, String content, int needConfirm, int needAnswer, int needPraise, String topTime) {
        return session.part(NoticesServer.class).CreateMsgNotice(title, content, needConfirm, needAnswer, needPraise, topTime);
    }

    @Implementation
    protected int CreateMsgBoard(String title, String content, int praise, String topTime) {
        return session.part(NoticesServer.class).CreateMsgBoard(title, content, praise, topTime);
    }

    @Implementation
    protected int SetNoticeExtInfo(int noticeId, int subtype, String startTime, String endTime, String answerTime, String place, int confType, int confManager) {
        return session.part(NoticesServer.class).SetNoticeExtInfo(noticeId, subtype, startTime, endTime, answerTime, place, confType, confManager);
    }

    @Implementation
    protected int SetSignInfo(int meetId, int wifiOn, String signStart, String signEnd, String wifiName, String place, String placeDesc, String jPos, String wPos) {
        return session.part(NoticesServer.class).SetSignInfo(meetId, wifiOn, signStart, signEnd, wifiName, place, placeDesc, jPos, wPos);
    }

    @Implementation
    protected int SetDraft(int id) {
        return session.part(NoticesServer.class).SetDraft(id);
    }

    @Implementation
    protected int AddPictrueFile(int sendId, String fileName) {
        return session.part(NoticesServer.class).AddPictrueFile(sendId, fileName);
    }

    @Implementation
    protected int SetRecordFile(int sendId, String fileName, int size, int duration) {
        return session.part(NoticesServer.class).SetRecordFile(sendId, fileName, size, duration);
    }

    @Implementation
    protected int SetRecvDepartment(int sendId, String departments) {
        return session.part(NoticesServer.class).SetRecvDepartment(sendId, departments);
    }

    @Implementation
    protected int SetRecvUsers(int sendId, String users) {
        return session.part(NoticesServer.class).SetRecvUsers(sendId, users);
    }

    @Implementation
    protected int SetDocFile(int sendId, String files) {
        return session.part(NoticesServer.class).SetDocFile(sendId, files);
    }

    @Implementation
    protected int GetMaxFileSize() {
        return session.part(NoticesServer.class).GetMaxFileSize();
    }

    @Implementation
    protected int SendMsgNotice(int id) {
        return session.part(NoticesServer.class).SendMsgNotice(id);
    }

    @Implementation
    protected int SendMsgBoard(int id) {
        return session.part(NoticesServer.class).SendMsgBoard(id);
    }

    @Implementation
    protected int RepeatSendMsgNotice(int id) {
        return session.part(NoticesServer.class).RepeatSendMsgNotice(id);
    }

    @Implementation
    protected int RepeatSendMsgBoard(int id) {
        return session.part(NoticesServer.class).RepeatSendMsgBoard(id);
    }

    @Implementation
    protected int RevokeMsgNotice(int id) {
        return session.part(NoticesServer.class).RevokeMsgNotice(id);
    }

    @Implementation
    protected int RevokeMsgBoard(int id) {
        return session.part(NoticesServer.class).RevokeMsgBoard(id);
    }

    @Implementation
    protected int DeleteNotice(int id) {
        return session.part(NoticesServer.class).DeleteNotice(id);
    }

    @Implementation
    protected int SetSeeInfo(int kind, int id) {
        return session.part(NoticesServer.class).SetSeeInfo(kind, id);
    }

    @Implementation
    protected int AuthServiceCreate(int service) {
        return session.part(NoticesServer.class).AuthServiceCreate(service);
    }

    @Implementation
    protected int GetApproveAuth() {
        return session.part(NoticesServer.class).GetApproveAuth();
    }

    @Implementation
    protected int CheckVersion() {
        return session.part(NotifyServer.class).CheckVersion();
    }

    @Implementation
    protected String EncodeArgument(String key, String value) {
        return session.part(NotifyServer.class).EncodeArgument(key, value);
    }

    @Implementation
    protected String DecodeArgument(String arg, String key) {
        return session.part(NotifyServer.class).DecodeArgument(arg, key);
    }

    @Implementation
    protected int CreateReport(String subject, String content, String docs, String pictures, String records, String remarkUsers, String copyUsers, int draft, int id) {
        return session.part(ReportsServer.class).CreateReport(subject, content, docs, pictures, records, remarkUsers, copyUsers, draft, id);
    }

    @Implementation
    protected int RevokeReport(int id) {
        return session.part(ReportsServer.class).RevokeReport(id);
    }

    @Implementation
    protected int CreateInfoCollect(int templateId, String title, String desc, String deadline, String users, int draft) {
        return session.part(ReportsServer.class).CreateInfoCollect(templateId, title, desc, deadline, users, draft);
    }

    @Implementation
    protected int FillInfoCollect(int id, String content, String docs, String pictures, String records, int again) {
        return session.part(ReportsServer.class).FillInfoCollect(id, content, docs, pictures, records, again);
    }

    @Implementation
    protected int GetFilledCollectCount(int id) {
        return session.part(ReportsServer.class).GetFilledCollectCount(id);
    }

    @Implementation
    protected int RevokeInfoCollect(int id) {
        return session.part(ReportsServer.class).RevokeInfoCollect(id);
    }

    @Implementation
    protected int ApproveRoomOrder(int orderId, int approve, String opinion) {
        return session.part(RoomsServer.class).ApproveRoomOrder(orderId, approve, opinion);
    }

    @Implementation
    protected int RevokeRoomOrder(int id, String reason) {
        return session.part(RoomsServer.class).RevokeRoomOrder(id, reason);
    }

    @Implementation
    protected int CreateSchema(String title, String content) {
        return session.part(ScheduleServer.class).CreateSchema(title, content);
    }

    @Implementation
    protected int CreateModifySchema(int scheduleId, String title, String content) {
        return session.part(ScheduleServer.class).CreateModifySchema(scheduleId, title, content);
    }

    @Implementation
    protected int SetScheduleParam(int scheduleId, int index, String value) {
        return session.part(ScheduleServer.class).SetScheduleParam(scheduleId, index, value);
    }

    @Implementation
    protected int SetScheduleIntParam(int scheduleId, int index, int value) {
        return session.part(ScheduleServer.class).SetScheduleIntParam(scheduleId, index, value);
    }

    @Implementation
    protected int SendSchedule(int id) {
        return session.part(ScheduleServer.class).SendSchedule(id);
    }

    @Implementation
    protected int SendModifySchedule(int id) {
        return session.part(ScheduleServer.class).SendModifySchedule(id);
    }

    @Implementation
    protected int RevokeSchedule(int id) {
        return session.part(ScheduleServer.class).RevokeSchedule(id);
    }

    @Implementation
    protected int ChangeMobile(String FuCompID, String FsMobile, String FsValuCode) {
        return session.part(SettingsServer.class).ChangeMobile(FuCompID, FsMobile, FsValuCode);
    }

    @Implementation
    protected int ChangePhoneExt(String phoneExt) {
        return session.part(SettingsServer.class).ChangePhoneExt(phoneExt);
    }

    @Implementation
    protected int ChangeEmail(String FsEmail) {
        return session.part(SettingsServer.class).ChangeEmail(FsEmail);
    }

    @Implementation
    protected int UploadUserLogo(String FsFileName) {
        return session.part(SettingsServer.class).UploadUserLogo(FsFileName);
    }

    @Implementation
    protected int ChangeLoginMobile(String FsMobile) {
        return session.part(SettingsServer.class).ChangeLoginMobile(FsMobile);
    }

    @Implementation
    protected int GetLoginDevice() {
        return session.part(SettingsServer.class).GetLoginDevice();
    }

    @Implementation
    protected int AddBlackDevice(String deviceId) {
        return session.part(SettingsServer.class).AddBlackDevice(deviceId);
    }

    @Implementation
    protected int RmBlackDevice(String deviceId) {
        return session.part(SettingsServer.class).RmBlackDevice(deviceId);
    }

    @Implementation
    protected int SetQRUserInfo(String info) {
        return session.part(SettingsServer.class).SetQRUserInfo(info);
    }

    @Implementation
    protected int CreateDialogID() {
        return session.part(SettingsServer.class).CreateDialogID();
    }

    @Implementation
    protected String GetCalloutPrefix() {
        return session.part(SettingsServer.class).GetCalloutPrefix();
    }

    @Implementation
    protected int MakeCall(String FsCallee, int mode, int FsPhone, Object surfaceViews) {
        return session.part(SettingsServer.class).MakeCall(FsCallee, mode, FsPhone, surfaceViews);
    }

    @Implementation
    protected int MakeAnswer(int Success, int CallID, int Dialogid, Object surfaceView) {
        return session.part(SettingsServer.class).MakeAnswer(Success, CallID, Dialogid, surfaceView);
    }

    @Implementation
    protected int RejectAnswer(int callId, int reason) {
        return session.part(SettingsServer.class).RejectAnswer(callId, reason);
    }

    @Implementation
    protected int CancelCall(int callId) {
        return session.part(SettingsServer.class).CancelCall(callId);
    }

    @Implementation
    protected int MuteSpeak(int callId, int mute) {
        return session.part(SettingsServer.class).MuteSpeak(callId, mute);
    }

    @Implementation
    protected int IsConfCall(String callId) {
        return session.part(SettingsServer.class).IsConfCall(callId);
    }

    @Implementation
    protected int GetConfInfo(String confId) {
        return session.part(SettingsServer.class).GetConfInfo(confId);
    }

    @Implementation
    protected String CreateWebUrl(String FsFilePath, int FsFileType) {
        return session.part(SettingsServer.class).CreateWebUrl(FsFilePath, FsFileType);
    }

    @Implementation
    protected int FWMsgNotice(int noticeId, String userIds, String comment) {
        return session.part(SettingsServer.class).FWMsgNotice(noticeId, userIds, comment);
    }

    @Implementation
    protected int FWConfSummary(int meetId, String userIds, String comment) {
        return session.part(SettingsServer.class).FWConfSummary(meetId, userIds, comment);
    }

    @Implementation
    protected int AddCollection(int type, String peeruser, String peername, String relationacc, int relationid, String subject, String content, String picturefile, int filesize, int duration) {
        return session.part(SmallAppsServer.class).AddCollection(type, peeruser, peername, relationacc, relationid, subject, content, picturefile, filesize, duration);
    }

    @Implementation
    protected int GetCollection() {
        return session.part(SmallAppsServer.class).GetCollection();
    }

    @Implementation
    protected int RemCollection(int id) {
        return session.part(SmallAppsServer.class).RemCollection(id);
    }

    @Implementation
    protected int GetCompanyFile() {
        return session.part(SmallAppsServer.class).GetCompanyFile();
    }

    @Implementation
    protected int GetUserShow() {
        return session.part(SmallAppsServer.class).GetUserShow();
    }

    @Implementation
    protected int GetMsgFile(String name, String localPath, int flag) {
        return session.part(SmallAppsServer.class).GetMsgFile(name, localPath, flag);
    }

    @Implementation
    protected void CancelFile(int id) {
        session.part(SmallAppsServer.class).CancelFile(id);
    }
    // END DELEGATES
}
