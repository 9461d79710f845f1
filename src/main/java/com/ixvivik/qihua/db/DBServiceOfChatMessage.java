package com.ixvivik.qihua.db;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.ArrayList;

/**
 * Chat groups and the conversation list of the 消息 tab.
 *
 * Tables (read through the native database calls, written by the native side):
 * qihua_ChatGroup (GroupID, GroupAccount, Groupname, Bulletin, UserAccount = manager),
 * qihua_ChatGroupMember (GroupId, UserAccount),
 * qihua_messagenew (account, msgid, crtime, isservice, servicetype, lastid): one row per
 * conversation; for a chat row (isservice 0) msgid is the local ID of its latest qihua_message row,
 * for a service row (isservice 1) servicetype names the module,
 * qihua_messagetop (account, isservice, servicetype, crtime): the pinned conversations
 * (AddMessageTop / DelMessageTop).
 */
public class DBServiceOfChatMessage {

    /** Rows GetChatGroupPerson returns: the member grid of the group settings page. */
    private static final int GROUP_PAGE_SIZE = 10;
    /** Rows each searchChatGroupPerson call returns (the member list pages on load-more). */
    private static final int SEARCH_PAGE_SIZE = 20;
    /** How many member avatars make up a group's icon. */
    private static final int GROUP_ICON_COUNT = 4;

    private static DBServiceOfChatMessage instance = null;

    private QihuaJni mQihuaJni = QihuaJni.getInstance(QIhuaAPP.getInstance());

    public static synchronized DBServiceOfChatMessage getInstance() {
        if (instance == null) {
            instance = new DBServiceOfChatMessage();
        }
        return instance;
    }

    private DBSevice dbSevice() {
        return QIhuaAPP.getInstance().dbSevice();
    }

    // ---------------------------------------------------------------- chat groups

    private static final String GROUP_COLUMNS = "GroupID,GroupAccount,Groupname,Bulletin,UserAccount";

    private ArrayList<ChatGroup> queryGroups(String sql) {
        ArrayList<ChatGroup> groups = new ArrayList<ChatGroup>();
        long handle = mQihuaJni.DBExecSql(sql);
        if (handle == 0) {
            mQihuaJni.DBRelease(handle);
            return groups;
        }
        int count = mQihuaJni.DBGetRecordCount(handle);
        for (int i = 0; i < count; i++) {
            ChatGroup group = new ChatGroup();
            group.GroupID = mQihuaJni.DBGetIntValue(handle, i, 0);
            group.GroupAccount = mQihuaJni.DBGetStrValue(handle, i, 1);
            group.Groupname = mQihuaJni.DBGetStrValue(handle, i, 2);
            group.Bulletin = mQihuaJni.DBGetStrValue(handle, i, 3);
            group.UserAccount = mQihuaJni.DBGetStrValue(handle, i, 4);
            groups.add(group);
        }
        mQihuaJni.DBRelease(handle);
        // The icons are read after the release, so only one handle is open at a time.
        for (ChatGroup group : groups) {
            group.images = getGroupImages(group);
        }
        return groups;
    }

    /**
     * The avatar paths (user_icon) of the first members, manager first. A member without an icon
     * gives "", so the size still follows the member count.
     */
    private ArrayList<String> getGroupImages(ChatGroup group) {
        ArrayList<String> images = new ArrayList<String>();
        String sql = "select a.user_icon from qihua_userinfo a, qihua_ChatGroupMember b where b.GroupId = " + group.GroupID
                + " and b.UserAccount = a.Account and a.Deleted = 0"
                + " order by case when b.UserAccount = " + sqlLiteral(group.UserAccount) + " then 0 else 1 end, a.FullSpell, a.Account"
                + " limit " + GROUP_ICON_COUNT;
        long handle = mQihuaJni.DBExecSql(sql);
        if (handle == 0) {
            mQihuaJni.DBRelease(handle);
            return images;
        }
        int count = mQihuaJni.DBGetRecordCount(handle);
        for (int i = 0; i < count; i++) {
            String icon = mQihuaJni.DBGetStrValue(handle, i, 0);
            images.add(icon == null ? "" : icon);
        }
        mQihuaJni.DBRelease(handle);
        return images;
    }

    /**
     * 根据讨论组账号查找讨论组, null if there is none.
     */
    public ChatGroup GetChatGroupAccont(String groupAccount) {
        if (groupAccount == null) {
            return null;
        }
        ArrayList<ChatGroup> groups = queryGroups("select " + GROUP_COLUMNS + " from qihua_ChatGroup where GroupAccount = "
                + sqlLiteral(groupAccount));
        return groups.isEmpty() ? null : groups.get(0);
    }

    /**
     * 根据讨论组ID查找讨论组, null if there is none.
     */
    public ChatGroup GetChatGroup(int groupId) {
        ArrayList<ChatGroup> groups = queryGroups("select " + GROUP_COLUMNS + " from qihua_ChatGroup where GroupID = " + groupId);
        return groups.isEmpty() ? null : groups.get(0);
    }

    /**
     * 所有讨论组, newest first.
     */
    public ArrayList<ChatGroup> GetAllChatGroup() {
        return queryGroups("select " + GROUP_COLUMNS + " from qihua_ChatGroup order by GroupID desc");
    }

    /**
     * 讨论组成员数 (members whose user row exists and is not deleted).
     */
    public int GetChatGroupCount(int groupId) {
        String sql = "select count(*) from qihua_userinfo a, qihua_ChatGroupMember b where b.GroupId = " + groupId
                + " and b.UserAccount = a.Account and a.Deleted = 0";
        return queryInt(sql);
    }

    /**
     * The first members of a group for the settings grid, the manager first.
     */
    public ArrayList<UserInfor> GetChatGroupPerson(int groupId, String managerAccount, int fromIndex) {
        return queryMembers(groupId, managerAccount, null, fromIndex, GROUP_PAGE_SIZE);
    }

    /**
     * Every member of a group, the manager first.
     */
    public ArrayList<UserInfor> GetChatGroupAllPerson(int groupId, String managerAccount) {
        return queryMembers(groupId, managerAccount, null, 0, -1);
    }

    /**
     * One page of members from fromIndex on, the manager first. A non-empty key keeps the members
     * whose name, account, pinyin or mobile contains it.
     */
    public ArrayList<UserInfor> searchChatGroupPerson(int groupId, String managerAccount, int fromIndex, String key) {
        return queryMembers(groupId, managerAccount, key, fromIndex, SEARCH_PAGE_SIZE);
    }

    private ArrayList<UserInfor> queryMembers(int groupId, String managerAccount, String key, int fromIndex, int pageSize) {
        ArrayList<UserInfor> users = new ArrayList<UserInfor>();
        StringBuilder sql = new StringBuilder();
        sql.append("select b.UserAccount from qihua_userinfo a, qihua_ChatGroupMember b where b.GroupId = ").append(groupId)
                .append(" and b.UserAccount = a.Account and a.Deleted = 0");
        if (key != null && key.trim().length() > 0) {
            String like = sqlLiteral("%" + key.trim() + "%");
            sql.append(" and (a.Name like ").append(like)
                    .append(" or a.Account like ").append(like)
                    .append(" or a.FullSpell like ").append(like)
                    .append(" or a.InitSpell like ").append(like)
                    .append(" or a.Mobile like ").append(like).append(")");
        }
        sql.append(" order by case when b.UserAccount = ").append(sqlLiteral(managerAccount))
                .append(" then 0 else 1 end, a.FullSpell, a.Account");
        if (pageSize > 0) {
            sql.append(" limit ").append(Math.max(fromIndex, 0)).append(",").append(pageSize);
        }
        ArrayList<String> accounts = new ArrayList<String>();
        long handle = mQihuaJni.DBExecSql(sql.toString());
        if (handle == 0) {
            mQihuaJni.DBRelease(handle);
            return users;
        }
        int count = mQihuaJni.DBGetRecordCount(handle);
        for (int i = 0; i < count; i++) {
            accounts.add(mQihuaJni.DBGetStrValue(handle, i, 0));
        }
        mQihuaJni.DBRelease(handle);
        DBSevice db = dbSevice();
        for (String account : accounts) {
            UserInfor user = db.getUserInfor(account, false);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    // ---------------------------------------------------------------- conversation list

    /**
     * The rows of the 消息 tab: one per conversation in qihua_messagenew. Pinned rows come first
     * (most recently pinned first), then the rest, newest first. A chat row carries its latest
     * message (content, sender, user or group) and MessageCont, the number of unread messages
     * for myAccount; a service row carries its servicetype and the module's unread count.
     */
    public ArrayList<Message> GetNewMessageList(String myAccount) {
        ArrayList<Message> result = new ArrayList<Message>();
        String sql = "select a.account, a.msgid, a.crtime, a.isservice, a.servicetype,"
                + " b.account, b.crtime, b.isservice, b.servicetype"
                + " from qihua_messagenew a left join qihua_messagetop b"
                + " on b.account = a.account and b.isservice = a.isservice"
                + " order by case when b.account is null then 1 else 0 end, b.crtime desc, a.crtime desc";
        long handle = mQihuaJni.DBExecSql(sql);
        if (handle == 0) {
            mQihuaJni.DBRelease(handle);
            return result;
        }
        ArrayList<Message> rows = new ArrayList<Message>();
        int count = mQihuaJni.DBGetRecordCount(handle);
        for (int i = 0; i < count; i++) {
            Message row = new Message();
            row.account = mQihuaJni.DBGetStrValue(handle, i, 0);
            row.msgid = mQihuaJni.DBGetIntValue(handle, i, 1);
            row.crtime = mQihuaJni.DBGetStrValue(handle, i, 2);
            row.isservice = mQihuaJni.DBGetIntValue(handle, i, 3);
            row.servicetype = mQihuaJni.DBGetIntValue(handle, i, 4);
            String top = mQihuaJni.DBGetStrValue(handle, i, 5);
            if (top != null && top.length() > 0) {
                row.accountTop = top;
                row.crtimeTop = mQihuaJni.DBGetStrValue(handle, i, 6);
                row.isserviceTop = mQihuaJni.DBGetIntValue(handle, i, 7);
                row.servicetypeTop = mQihuaJni.DBGetIntValue(handle, i, 8);
            }
            rows.add(row);
        }
        mQihuaJni.DBRelease(handle);

        for (Message row : rows) {
            Message message = row.isservice == 0 ? buildChatRow(row, myAccount) : buildServiceRow(row);
            if (message != null) {
                result.add(message);
            }
        }
        return result;
    }

    private Message buildChatRow(Message row, String myAccount) {
        if (row.account == null || row.account.length() == 0) {
            return null;
        }
        DBSevice db = dbSevice();
        Message message = row.msgid == null ? null : db.GetMessage(row.msgid, row.account);
        if (message == null) {
            // No latest message (history cleared): the conversation stays in the list with an
            // empty text. A group chat whose group is no longer stored is left out.
            ChatGroup group = GetChatGroupAccont(row.account);
            if (group == null && row.msgid != null
                    && queryInt("select count(*) from qihua_message where totype != 0 and ID = " + row.msgid) > 0) {
                return null;
            }
            message = new Message();
            message.content = "";
            message.msgtype = 0;
            if (group != null) {
                message.totype = 1;
                message.chatGroup = group;
                message.touser = group.GroupAccount;
                message.extString = mQihuaJni.GetGroupName(group.GroupAccount);
            } else {
                message.totype = 0;
                message.touser = row.account;
            }
        }
        if (message.totype != null && message.totype == 0 && message.userInfor == null) {
            UserInfor user = db.getUserInfor(row.account);
            if (user == null) {
                // A partner outside the organisation still gets a row, shown by account.
                user = new UserInfor();
                user.Account = row.account;
                user.Name = row.account;
            }
            message.userInfor = user;
        }
        message.account = row.account;
        message.isservice = 0;
        message.servicetype = row.servicetype;
        message.crtime = row.crtime != null ? row.crtime : message.sendtime;
        copyTop(row, message);
        message.MessageCont = getChatUnreadCount(message.totype == null ? 0 : message.totype, row.account, myAccount);
        return message;
    }

    private Message buildServiceRow(Message row) {
        Message message = new Message();
        message.account = row.account;
        message.msgid = row.msgid;
        message.crtime = row.crtime;
        message.isservice = 1;
        message.servicetype = row.servicetype;
        message.content = "";
        copyTop(row, message);
        message.MessageCont = getServiceUnreadCount(row.servicetype);
        return message;
    }

    private static void copyTop(Message row, Message message) {
        message.accountTop = row.accountTop;
        message.crtimeTop = row.crtimeTop;
        message.isserviceTop = row.isserviceTop;
        message.servicetypeTop = row.servicetypeTop;
    }

    /**
     * Unread messages of one chat: for a single chat those the partner sent to me (the file
     * helper, partner == me, counts my own), for a group those others sent to the group.
     */
    private int getChatUnreadCount(int totype, String chatAccount, String myAccount) {
        String sql;
        if (totype == 0) {
            sql = "select count(*) from qihua_message where Deleted = 0 and seeflag = 0 and totype = 0 and fromuser = "
                    + sqlLiteral(chatAccount) + " and touser = " + sqlLiteral(myAccount);
        } else {
            sql = "select count(*) from qihua_message where Deleted = 0 and seeflag = 0 and totype = " + totype
                    + " and touser = " + sqlLiteral(chatAccount) + " and fromuser != " + sqlLiteral(myAccount);
        }
        return queryInt(sql);
    }

    /**
     * Unread items of a service row, by the servicetype numbers of the message list
     * (MessageListPersonFragment): 0 公告, 1 调查投票, 2 通知, 3 新闻, 6 新闻审批, 7 电话通知, 8 提醒,
     * 9 短消息, 10 会议通知, 11 会议纪要, 12 流程, 13 审批, 14 日程记录, 15 日程提醒, 16 申请.
     * The others (calls, meetings, sign-in, collection, reports, rooms) keep no unread flag here.
     */
    private int getServiceUnreadCount(int servicetype) {
        DBSevice db = dbSevice();
        switch (servicetype) {
            case 0:
            case 1:
            case 2:
                return db.GetServicMsgNotReadCount(servicetype);
            case 3:
                return queryInt("select count(*) from qihua_newsinfo where Deleted = 0 and SeeFlag = 0 and RecvFlag = 1"
                        + " and Revoke = 0 and ApproveFlag != 0");
            case 6:
                return mQihuaJni.GetApproveAuth() == 0 ? 0 : new DBServiceNews(mQihuaJni).getAllNewsNotApproveCount();
            case 7:
                return db.getUnreadTelNoticeCount();
            case 8:
                return db.getUnreadRecvRemindCount();
            case 9:
                return db.getUnReadAppMessageCount();
            case 10:
                return db.getMeetingMsgNotReadCount(2);
            case 11:
                return db.getMeetingSummaryNotReadCount();
            case 12:
                return db.getFlowInfoNotReadCountNew();
            case 13:
                return db.getApprovalMsgNotReadCount();
            case 14:
                return ScheduleDbManager.getInstance().getUnreadScheduleCount();
            case 15:
                return ScheduleDbManager.getInstance().getUnreadScheduleRemindCount();
            case 16:
                return CoreDbManager.getInstance().getUnreadFlow2Count();
            default:
                return 0;
        }
    }

    /**
     * The unread total of the 消息 tab: the sum of the rows' unread counts.
     */
    public int GetNewMessageCount(String myAccount) {
        long total = 0;
        for (Message message : GetNewMessageList(myAccount)) {
            total += message.MessageCont;
        }
        return (int) total;
    }

    /**
     * 已置顶的会话数.
     */
    public int getTopNumber() {
        return queryInt("select count(*) from qihua_messagetop");
    }

    /**
     * Removes a chat row (a user or a group) from the conversation list; its messages stay.
     */
    public void DeleteServiceMessageAcount(String account) {
        execute("delete from qihua_messagenew where isservice = 0 and account = " + sqlLiteral(account));
    }

    /**
     * Removes a service row from the conversation list.
     */
    public void DeleteServiceMessage(int msgid) {
        execute("delete from qihua_messagenew where isservice = 1 and msgid = " + msgid);
    }

    /**
     * 清空讨论组聊天记录.
     */
    public void DeleteGroupMessageId(String groupAccount) {
        execute("update qihua_message set Deleted = 1 where totype != 0 and touser = " + sqlLiteral(groupAccount));
    }

    /**
     * 清空与某人的聊天记录 (both directions).
     */
    public void DeleteUserMessageId(String myAccount, String userAccount) {
        String me = sqlLiteral(myAccount);
        String other = sqlLiteral(userAccount);
        execute("update qihua_message set Deleted = 1 where totype = 0 and ((fromuser = " + me + " and touser = " + other
                + ") or (fromuser = " + other + " and touser = " + me + "))");
    }

    // ---------------------------------------------------------------- helpers

    private int queryInt(String sql) {
        int value = 0;
        long handle = mQihuaJni.DBExecSql(sql);
        if (handle != 0 && mQihuaJni.DBGetRecordCount(handle) > 0) {
            value = mQihuaJni.DBGetIntValue(handle, 0, 0);
        }
        mQihuaJni.DBRelease(handle);
        return value;
    }

    private void execute(String sql) {
        long handle = mQihuaJni.DBExecSql(sql);
        mQihuaJni.DBRelease(handle);
    }

    /**
     * Renders a value as a SQL string literal, doubling embedded single quotes; null becomes NULL.
     */
    private static String sqlLiteral(String value) {
        if (value == null) {
            return "NULL";
        }
        return "'" + value.replace("'", "''") + "'";
    }
}
