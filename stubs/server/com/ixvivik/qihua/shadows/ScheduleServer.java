/*
 * Part of the stand-in for the native library and its server: schedules (日程). The app builds an entry
 * with CreateSchema / CreateModifySchema, fills it with SetScheduleParam / SetScheduleIntParam and sends it
 * with SendSchedule / SendModifySchedule; RevokeSchedule withdraws it. The server keeps every entry; the
 * sender's copy goes into the sender's qihua_schedule at once (SendFlag 1), each participant's copy
 * (RecvFlag 1) and the reminders (qihua_schremind, when an entry's reminder time has come) are pushed to
 * that participant's device whenever he is the one logged in: on the next native call of this part, or
 * when the app's main looper next goes idle, as a push reaching an online device would.
 * Columns are the public fields of enty/Schedule and enty/ScheduleRemind (src/main/assets/schema/schedule.sql).
 */
package com.ixvivik.qihua.shadows;

import android.os.Looper;
import android.os.MessageQueue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ScheduleServer extends ServerPart {

    /** Parameter numbers of SetScheduleParam / SetScheduleIntParam (see ScheduleAddActivity.createSchedule). */
    static final int P_RECV_USER = 1, P_START = 2, P_STOP = 3, P_REPEAT_TYPE = 4, P_REPEAT_TEXT = 5,
            P_REPEAT_LAST = 6, P_REMIND_TYPE = 7, P_REMIND_TEXT = 8, P_END_TYPE = 9, P_END_TEXT = 10;

    /** Events the schedule screens wait for. */
    static final int EV_RECEIVED = 200800, EV_SENT = 200801, EV_REVOKED = 200802, EV_REMIND = 200803,
            EV_MODIFIED = 200804;

    /** 消息 tab rows (MessageListPersonFragment): 14 日程记录, 15 日程提醒. */
    static final int ROW_SCHEDULE = 14, ROW_REMIND = 15;

    /** What the app is building between CreateSchema / CreateModifySchema and the send. */
    static class Draft {
        int localId;              // CreateModifySchema: the local ID of the entry being changed
        String subject;
        String content;
        final Map<Integer, String> texts = new HashMap<Integer, String>();
        final Map<Integer, Integer> numbers = new HashMap<Integer, Integer>();

        String text(int key) {
            String v = texts.get(key);
            return v == null ? "" : v;
        }

        int number(int key) {
            Integer v = numbers.get(key);
            return v == null ? 0 : v;
        }
    }

    /** One entry as the server keeps it. */
    static class Entry {
        int servId;
        int senderId;
        String senderAccount;
        String senderName;
        String createTime;
        Draft values;
        boolean revoked;
        String revokeTime = "";
        int version;

        List<Integer> participants() {
            List<Integer> ids = new ArrayList<Integer>();
            for (String s : values.text(P_RECV_USER).split(",")) {
                try {
                    ids.add(Integer.parseInt(s.trim()));
                } catch (NumberFormatException e) {
                    // not a user id
                }
            }
            return ids;
        }
    }

    private final Map<Integer, Draft> drafts = new HashMap<Integer, Draft>();
    private int nextHandle = 1;
    private int nextServId = 8001;
    private int nextRemindId = 9001;
    private final Map<Integer, Entry> entries = new LinkedHashMap<Integer, Entry>();
    /** account → servId → version of the entry that account's device holds */
    private final Map<String, Map<Integer, Integer>> held = new HashMap<String, Map<Integer, Integer>>();
    /** account → "servId@remindTime" of the reminders its device has had */
    private final Map<String, Set<String>> reminded = new HashMap<String, Set<String>>();

    public ScheduleServer() {
        whenIdle(this, new Runnable() {
            @Override
            public void run() {
                deliver();
            }
        });
    }

    /**
     * Runs the task each time the app's main looper goes idle, for as long as this part belongs to the
     * current session (the server pushing to the device that is online).
     */
    static void whenIdle(final ServerPart part, final Runnable task) {
        final ShadowQihuaJni.Session owner = ShadowQihuaJni.session;
        Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (ShadowQihuaJni.session != owner || owner.parts.get(part.getClass()) != part) {
                    return false;
                }
                task.run();
                return true;
            }
        });
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** "yyyy-MM-dd HH:mm" (as the add screen shows it) → "yyyy-MM-dd HH:mm:ss" (as the lists compare it). */
    static String fullTime(String time) {
        if (time == null) {
            return "";
        }
        time = time.trim();
        return time.length() == 16 ? time + ":00" : time;
    }

    String myName() {
        return me() == null ? "" : me().user.get("name").getAsString();
    }

    // ------------------------------------------------------------------ natives

    public int CreateSchema(String title, String content) {
        deliver();
        Draft d = new Draft();
        d.subject = title == null ? "" : title;
        d.content = content == null ? "" : content;
        int handle = nextHandle++;
        drafts.put(handle, d);
        return handle;
    }

    public int CreateModifySchema(int scheduleId, String title, String content) {
        int handle = CreateSchema(title, content);
        drafts.get(handle).localId = scheduleId;
        return handle;
    }

    public int SetScheduleParam(int scheduleId, int index, String value) {
        Draft d = drafts.get(scheduleId);
        if (d == null) {
            return 0;
        }
        d.texts.put(index, value == null ? "" : value);
        return 1;
    }

    public int SetScheduleIntParam(int scheduleId, int index, int value) {
        Draft d = drafts.get(scheduleId);
        if (d == null) {
            return 0;
        }
        d.numbers.put(index, value);
        return 1;
    }

    /** A new entry: refused (status 1) without a subject, a participant or a start. */
    public int SendSchedule(int id) {
        Draft d = drafts.remove(id);
        if (d == null || me() == null) {
            return 0;
        }
        if (!acceptable(d)) {
            event(EV_SENT, 1, 0, "", "", "");
            return 1;
        }
        Entry e = new Entry();
        e.servId = nextServId++;
        e.senderId = myUserId();
        e.senderAccount = myAccount();
        e.senderName = myName();
        e.createTime = now();
        e.values = d;
        e.version = 1;
        entries.put(e.servId, e);

        Map<String, Object> row = columns(e);
        row.put("SendFlag", 1);
        row.put("RecvFlag", 0);
        row.put("SeeFlag", 1);
        long localId = db().insert("qihua_schedule", row);
        holds(myAccount()).put(e.servId, e.version);
        event(EV_SENT, 0, (int) localId, String.valueOf(e.servId), "", "");
        deliver();
        return 1;
    }

    /** The changed values of the sender's own entry (local ID), to every participant. */
    public int SendModifySchedule(int id) {
        Draft d = null;
        for (Draft each : drafts.values()) {
            if (each.localId == id) {
                d = each;
            }
        }
        Entry e = entryOfLocal(id);
        if (d == null || e == null || e.revoked || e.senderId != myUserId() || !acceptable(d)) {
            event(EV_MODIFIED, 1, id, "", "", "");
            return 1;
        }
        drafts.values().remove(d);
        e.values = d;
        e.version++;
        Map<String, Object> values = columns(e);
        values.remove("CreateTime");
        update("qihua_schedule", values, "ID = ?", id);
        holds(myAccount()).put(e.servId, e.version);
        event(EV_MODIFIED, 0, id, String.valueOf(e.servId), "", "");
        deliver();
        return 1;
    }

    /** Withdraws the sender's own entry (local ID) from every participant. */
    public int RevokeSchedule(int id) {
        Entry e = entryOfLocal(id);
        if (e == null || e.senderId != myUserId()) {
            event(EV_REVOKED, 1, id, "", "", "");
            return 1;
        }
        e.revoked = true;
        e.revokeTime = now();
        e.version++;
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        values.put("RevokeFlag", 1);
        values.put("RevokeTime", e.revokeTime);
        update("qihua_schedule", values, "ID = ?", id);
        holds(myAccount()).put(e.servId, e.version);
        event(EV_REVOKED, 0, id, String.valueOf(e.servId), "", "");
        deliver();
        return 1;
    }

    /** Read marks (SetSeeInfo kinds 11 日程 and 12 日程提醒; local IDs). */
    void seeInfo(int kind, int id) {
        if (kind == 11) {
            db().write("UPDATE qihua_schedule SET SeeFlag = 1 WHERE ID = ?", id);
        } else if (kind == 12) {
            db().write("UPDATE qihua_schremind SET SeeFlag = 1 WHERE ID = ?", id);
        }
    }

    // ------------------------------------------------------------------ the server's rules

    private static boolean acceptable(Draft d) {
        return d.subject.trim().length() > 0 && d.text(P_RECV_USER).trim().length() > 0
                && d.text(P_START).trim().length() > 0;
    }

    /**
     * When the reminder of an entry is due, "yyyy-MM-dd HH:mm:ss"; null for none. RemindType 0 none,
     * 1 at the start, 2 RemindText minutes before the start, 3 at the time in RemindText.
     */
    static String remindTime(int remindType, String remindText, String startTime) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            switch (remindType) {
                case 1:
                    return f.format(f.parse(fullTime(startTime)));
                case 2:
                    Date start = f.parse(fullTime(startTime));
                    return f.format(new Date(start.getTime() - Long.parseLong(remindText.trim()) * 60000L));
                case 3:
                    return f.format(f.parse(fullTime(remindText)));
                default:
                    return null;
            }
        } catch (ParseException e) {
            return null;
        } catch (NumberFormatException e) {
            return null;
        } catch (NullPointerException e) {
            return null;
        }
    }

    private Map<String, Object> columns(Entry e) {
        Draft d = e.values;
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("ServID", e.servId);
        row.put("SendStatus", 0);
        row.put("CreateTime", e.createTime);
        row.put("Subject", d.subject);
        row.put("Content", d.content);
        row.put("StartTime", fullTime(d.text(P_START)));
        row.put("StopTime", fullTime(d.text(P_STOP)));
        row.put("RepeatType", d.number(P_REPEAT_TYPE));
        row.put("RepeatText", d.text(P_REPEAT_TEXT));
        row.put("RepeatLast", d.number(P_REPEAT_LAST));
        row.put("RemindType", d.number(P_REMIND_TYPE));
        row.put("RemindText", d.text(P_REMIND_TEXT));
        row.put("EndType", d.number(P_END_TYPE));
        row.put("EndText", d.text(P_END_TEXT));
        row.put("SendName", e.senderName);
        row.put("RecvUser", d.text(P_RECV_USER));
        row.put("SendUserID", e.senderId);
        row.put("RevokeFlag", e.revoked ? 1 : 0);
        row.put("RevokeTime", e.revokeTime);
        return row;
    }

    private Entry entryOfLocal(int localId) {
        List<String[]> rows = db().query("SELECT ServID FROM qihua_schedule WHERE ID = ?", String.valueOf(localId));
        if (rows.isEmpty()) {
            return null;
        }
        return entries.get(Integer.parseInt(rows.get(0)[0]));
    }

    private Map<Integer, Integer> holds(String account) {
        Map<Integer, Integer> m = held.get(account);
        if (m == null) {
            m = new HashMap<Integer, Integer>();
            held.put(account, m);
        }
        return m;
    }

    private void update(String table, Map<String, Object> values, String where, Object... whereArgs) {
        StringBuilder set = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (Map.Entry<String, Object> v : values.entrySet()) {
            set.append(set.length() == 0 ? "" : ", ").append(v.getKey()).append(" = ?");
            args.add(v.getValue());
        }
        for (Object w : whereArgs) {
            args.add(w);
        }
        db().write("UPDATE " + table + " SET " + set + " WHERE " + where, args.toArray());
    }

    /** Pushes to the logged-in person what the server holds for him and his device lacks. */
    void deliver() {
        if (me() == null || !db().isOpen()) {
            return;
        }
        String account = myAccount();
        int meId = myUserId();
        Map<Integer, Integer> mine = holds(account);
        Set<String> remindedMine = reminded.get(account);
        if (remindedMine == null) {
            remindedMine = new HashSet<String>();
            reminded.put(account, remindedMine);
        }
        String now = now();
        int received = 0, reminders = 0, lastReceived = 0, lastRemind = 0;
        for (Entry e : new ArrayList<Entry>(entries.values())) {
            boolean participant = e.participants().contains(meId);
            if (e.senderId != meId && participant) {
                Integer version = mine.get(e.servId);
                if (version == null || version < e.version) {
                    Map<String, Object> row = columns(e);
                    List<String[]> copy = db().query(
                            "SELECT ID FROM qihua_schedule WHERE ServID = ? AND SendFlag = 0", String.valueOf(e.servId));
                    if (copy.isEmpty()) {
                        if (e.revoked) {
                            mine.put(e.servId, e.version);
                            continue;
                        }
                        row.put("SendFlag", 0);
                        row.put("RecvFlag", 1);
                        row.put("SeeFlag", 0);
                        lastReceived = (int) db().insert("qihua_schedule", row);
                    } else {
                        row.remove("CreateTime");
                        if (!e.revoked) {
                            row.put("SeeFlag", 0);
                        }
                        update("qihua_schedule", row, "ID = ?", copy.get(0)[0]);
                        lastReceived = Integer.parseInt(copy.get(0)[0]);
                    }
                    mine.put(e.servId, e.version);
                    received++;
                }
            }
            if (!participant || e.revoked) {
                continue;
            }
            String at = remindTime(e.values.number(P_REMIND_TYPE), e.values.text(P_REMIND_TEXT), e.values.text(P_START));
            if (at == null || at.compareTo(now) > 0 || !remindedMine.add(e.servId + "@" + at)) {
                continue;
            }
            Map<String, Object> remind = new LinkedHashMap<String, Object>();
            remind.put("ServID", nextRemindId++);
            remind.put("SchID", e.servId);
            remind.put("SeeFlag", 0);
            remind.put("Deleted", 0);
            remind.put("SendUserID", e.senderId);
            remind.put("SendName", e.senderName);
            remind.put("RemindTime", at);
            lastRemind = (int) db().insert("qihua_schremind", remind);
            reminders++;
        }
        if (received > 0) {
            touchServiceRow(ROW_SCHEDULE);
            event(EV_RECEIVED, 0, lastReceived, "", "", "");
        }
        if (reminders > 0) {
            touchServiceRow(ROW_REMIND);
            event(EV_REMIND, 0, lastRemind, "", "", "");
        }
    }
}
