/*
 * Part of the stand-in for the server: meeting rooms (会议室预订). The server keeps the rooms of each
 * company and the bookings made on them; RoomsHttp hands it the server's ".do" pages the rooms screens
 * ask over HTTP (room lists with a day's bookings, calendar marks, insert / update / delete a booking,
 * switches, the detail pages), and the natives ApproveRoomOrder / RevokeRoomOrder come here too.
 * A booking over a time already taken in the same room is refused; a refused or cancelled booking frees
 * its time. Each person's device gets the rows the rooms lists read (qihua_room_info, qihua_boardroom_table,
 * src/main/assets/schema/rooms.sql): the booker his own bookings (approveflag 0), a room's approver the
 * bookings he has to decide (approveflag 1); pushed whenever that person is the one logged in.
 */
package com.ixvivik.qihua.shadows;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixvivik.qihua.soft.ReserveRooms.activitys.ThisMouth;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RoomsServer extends ServerPart {

    /** Booking states (handlestate): 0 待审核, 1 已通过, 2 未通过, 3 已取消. */
    static final int PENDING = 0, PASSED = 1, REFUSED = 2, CANCELLED = 3;

    /** 消息 tab row of room bookings (MessageListPersonFragment case 20). */
    static final int ROW_BOOKINGS = 20;

    static class Room {
        int id;
        int compId;
        String name;
        int maxPersons;
        String address;
        String open;
        String close;
        int approver;       // user id who approves bookings, 0 when bookings need no approval
        int sort;

        Room(int id, int compId, String name, int maxPersons, String address, String open, String close,
             int approver, int sort) {
            this.id = id;
            this.compId = compId;
            this.name = name;
            this.maxPersons = maxPersons;
            this.address = address;
            this.open = open;
            this.close = close;
            this.approver = approver;
            this.sort = sort;
        }
    }

    static class Order {
        int id;
        int roomId;
        int userId;
        String userName;
        String date;
        String start;
        String stop;
        String subject;
        String remark;
        int persons;
        boolean draft;
        int state;
        boolean revoked;
        String approveReason = "";
        String approveTime = "";
        String revokeTime = "";
        String created;
        String updated;
        int version = 1;
        int changedBy;      // who made the last change (no push to his own device for it)

        /** Holds its room's time: submitted and neither refused nor cancelled. */
        boolean active() {
            return !draft && !revoked && (state == PENDING || state == PASSED);
        }
    }

    private final List<Room> rooms = new ArrayList<Room>();
    private final Map<Integer, Order> orders = new LinkedHashMap<Integer, Order>();
    private int nextOrderId = 7001;
    /** database file → "orderId/approveflag" → version that database holds */
    private final Map<String, Map<String, Integer>> held = new HashMap<String, Map<String, Integer>>();
    /** database files that have the rooms (qihua_room_info) */
    private final java.util.Set<String> roomsWritten = new java.util.HashSet<String>();

    public RoomsServer() {
        // The rooms of 启华示例科技 (company 101); 张三 (1001) approves the first and the hall.
        rooms.add(new Room(1, 101, "第一会议室", 20, "3楼301", "08:00", "18:00", 1001, 1));
        rooms.add(new Room(2, 101, "第二会议室", 8, "3楼302", "08:00", "20:00", 0, 2));
        rooms.add(new Room(3, 101, "多功能厅", 60, "1楼大厅", "09:00", "17:30", 1001, 3));
        rooms.add(new Room(11, 102, "分公司会议室", 12, "2楼", "08:30", "17:30", 0, 1));
        ScheduleServer.whenIdle(this, new Runnable() {
            @Override
            public void run() {
                deliver();
            }
        });
    }

    static String now() {
        return ScheduleServer.now();
    }

    // ------------------------------------------------------------------ the .do pages

    /** Answers one page of the server; the body is JSON except for the detail pages (HTML). */
    synchronized String page(String path, Map<String, String> q) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String body;
        if (name.equals("scheduledSwitch.do")) {
            JsonObject o = ok();
            o.addProperty("switchState", isApprover(num(q, "compid"), num(q, "userid")) ? 1 : 0);
            body = o.toString();
        } else if (name.equals("getApprovalSwitch.do")) {
            JsonObject o = ok();
            int need = 0;
            for (Room r : rooms) {
                if (r.compId == num(q, "compid") && r.approver != 0) {
                    need = 1;
                }
            }
            o.addProperty("data", need);
            body = o.toString();
        } else if (name.equals("quireSwitch.do")) {
            // a switch is on when the company has that service (157: calls from the contacts tab)
            JsonObject o = new JsonObject();
            o.addProperty("status", server().hasService(server().company(num(q, "CompID")), num(q, "serviceKey")) ? 1 : 0);
            body = o.toString();
        } else if (name.equals("getBoardroomOrdainInfoApp.do")) {
            body = roomList(companyOf(num(q, "userid")), 0, str(q, "startTime")).toString();
        } else if (name.equals("getBoardroomOrdainInfoSingleApp.do")) {
            Room r = room(num(q, "roomid"));
            body = roomList(r == null ? -1 : r.compId, num(q, "roomid"), str(q, "startTime")).toString();
        } else if (name.equals("calendarStatus.do")) {
            body = calendarStatus(companyOf(num(q, "userid")), str(q, "currentDate")).toString();
        } else if (name.equals("insertBoardroomOrderInfo.do")) {
            body = save(q, false).toString();
        } else if (name.equals("updateBoardroomOrderInfo.do")) {
            body = save(q, true).toString();
        } else if (name.equals("deleteBoardroomOrderInfo.do")) {
            Order o = orders.get(num(q, "orderid"));
            JsonObject r = new JsonObject();
            if (o != null && o.draft && o.userId == num(q, "userid")) {
                orders.remove(o.id);
                r.addProperty("state", "1");
            } else {
                r.addProperty("state", "0");
            }
            body = r.toString();
        } else if (name.equals("boardroomInfo.do")) {
            Room r = room(num(q, "roomid"));
            body = r == null ? html("会议室", "没有这个会议室")
                    : html(r.name, r.name + "<br>可容纳" + r.maxPersons + "人<br>" + r.address + "<br>开放时间 "
                    + r.open + "-" + r.close + (r.approver != 0 ? "<br>预订需审批" : ""));
        } else if (name.equals("orderDetail.do")) {
            body = detail(orders.get(num(q, "orderid")), num(q, "userid"));
        } else {
            return null;
        }
        deliver();
        return body;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", "ok");
        return o;
    }

    private static JsonObject error(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "error");
        o.addProperty("msg", msg);
        return o;
    }

    private static String str(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v.trim();
    }

    private static int num(Map<String, String> q, String key) {
        try {
            return Integer.parseInt(str(q, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Minutes since midnight of "HH:mm", -1 when it is not a time. */
    static int minutes(String hhmm) {
        try {
            String[] p = hhmm.trim().split(":");
            int h = Integer.parseInt(p[0]), m = Integer.parseInt(p[1]);
            return h >= 0 && h < 24 && m >= 0 && m < 60 ? h * 60 + m : (h == 24 && m == 0 ? 1440 : -1);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static boolean isDate(String date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        f.setLenient(false);
        try {
            f.parse(date);
            return date.length() == 10;
        } catch (ParseException e) {
            return false;
        }
    }

    Room room(int id) {
        for (Room r : rooms) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    /** The company a user belongs to (by the accounts of the server), -1 when unknown. */
    int companyOf(int userId) {
        for (JsonElement c : server().companies()) {
            for (JsonElement u : c.getAsJsonObject().getAsJsonArray("users")) {
                if (u.getAsJsonObject().get("id").getAsInt() == userId) {
                    return c.getAsJsonObject().get("id").getAsInt();
                }
            }
        }
        return -1;
    }

    String nameOf(int userId) {
        for (JsonElement c : server().companies()) {
            for (JsonElement u : c.getAsJsonObject().getAsJsonArray("users")) {
                if (u.getAsJsonObject().get("id").getAsInt() == userId) {
                    return u.getAsJsonObject().get("name").getAsString();
                }
            }
        }
        return "";
    }

    boolean isApprover(int compId, int userId) {
        for (Room r : rooms) {
            if (r.compId == compId && r.approver == userId && userId != 0) {
                return true;
            }
        }
        return false;
    }

    /** The submitted bookings that hold a room on a day. */
    List<Order> active(int roomId, String date) {
        List<Order> list = new ArrayList<Order>();
        for (Order o : orders.values()) {
            if (o.roomId == roomId && o.date.equals(date) && o.active()) {
                list.add(o);
            }
        }
        // by start time, as the timelines expect
        java.util.Collections.sort(list, new java.util.Comparator<Order>() {
            @Override
            public int compare(Order a, Order b) {
                return minutes(a.start) - minutes(b.start);
            }
        });
        return list;
    }

    /** The booking that a time of a room on a day would clash with (start < other end and end > other start). */
    Order clash(int roomId, String date, int start, int stop, int exceptId) {
        for (Order o : active(roomId, date)) {
            if (o.id != exceptId && start < minutes(o.stop) && stop > minutes(o.start)) {
                return o;
            }
        }
        return null;
    }

    /** The free half hours ("HH:mm-HH:mm") of a room on a day, from its opening to its closing time. */
    List<String> freeSlots(Room r, String date) {
        List<String> free = new ArrayList<String>();
        for (int s = minutes(r.open); s + 30 <= minutes(r.close); s += 30) {
            if (clash(r.id, date, s, s + 30, 0) == null) {
                free.add(hhmm(s) + "-" + hhmm(s + 30));
            }
        }
        return free;
    }

    static String hhmm(int minutes) {
        return String.format(Locale.CHINA, "%02d:%02d", minutes / 60, minutes % 60);
    }

    private JsonObject roomList(int compId, int onlyRoom, String date) {
        JsonObject o = ok();
        JsonArray data = new JsonArray();
        for (Room r : rooms) {
            if (r.compId != compId || (onlyRoom != 0 && r.id != onlyRoom)) {
                continue;
            }
            JsonObject room = new JsonObject();
            room.addProperty("id", r.id);
            room.addProperty("roomid", r.id);
            room.addProperty("roomname", r.name);
            room.addProperty("maxpersons", r.maxPersons);
            room.addProperty("maxcount", r.maxPersons);
            room.addProperty("address", r.address);
            room.addProperty("position", r.address);
            room.addProperty("sortno", r.sort);
            room.addProperty("compid", r.compId);
            room.addProperty("starttime", r.open);
            room.addProperty("stoptime", r.close);
            room.addProperty("manageid", r.approver);
            room.addProperty("approveuser", r.approver == 0 ? "" : nameOf(r.approver));
            room.addProperty("picturefile", "");
            JsonArray list = new JsonArray();
            for (Order b : active(r.id, date)) {
                list.add(orderJson(b));
            }
            room.add("boardroomOrderBeanList", list);
            data.add(room);
        }
        o.add("data", data);
        return o;
    }

    private JsonObject orderJson(Order b) {
        JsonObject j = new JsonObject();
        j.addProperty("id", b.id);
        j.addProperty("orderid", b.id);
        j.addProperty("servid", b.id);
        j.addProperty("roomid", b.roomId);
        Room r = room(b.roomId);
        j.addProperty("roomname", r == null ? "" : r.name);
        j.addProperty("boardtime", b.date);
        j.addProperty("starttime", b.start);
        j.addProperty("stoptime", b.stop);
        j.addProperty("meetingname", b.subject);
        j.addProperty("subject", b.subject);
        j.addProperty("meetingnameremark", b.remark);
        j.addProperty("persons", b.persons);
        j.addProperty("userid", b.userId);
        j.addProperty("orderuserid", String.valueOf(b.userId));
        j.addProperty("orderusername", b.userName);
        j.addProperty("draftflag", b.draft ? 1 : 0);
        j.addProperty("handlestate", b.state);
        // the timeline colours: 0 待审批, 1 已占用
        j.addProperty("approveflag", b.state == PENDING ? 0 : 1);
        return j;
    }

    /** Marks of the days of a month: "1" some booking, "2" no free half hour left in any room. */
    private JsonObject calendarStatus(int compId, String currentDate) {
        JsonObject o = ok();
        JsonArray data = new JsonArray();
        JsonObject days = new JsonObject();
        if (isDate(currentDate)) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(Integer.parseInt(currentDate.substring(0, 4)), Integer.parseInt(currentDate.substring(5, 7)) - 1, 1);
            int count = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int d = 1; d <= count; d++) {
                String date = currentDate.substring(0, 8) + String.format(Locale.CHINA, "%02d", d);
                boolean booked = false;
                boolean full = true;
                boolean anyRoom = false;
                for (Room r : rooms) {
                    if (r.compId != compId) {
                        continue;
                    }
                    anyRoom = true;
                    booked |= !active(r.id, date).isEmpty();
                    full &= freeSlots(r, date).isEmpty();
                }
                if (booked) {
                    days.addProperty(date, anyRoom && full ? "2" : "1");
                }
            }
        }
        data.add(days);
        o.add("data", data);
        return o;
    }

    /** insertBoardroomOrderInfo.do / updateBoardroomOrderInfo.do */
    private JsonObject save(Map<String, String> q, boolean update) {
        int userId = num(q, "orderuserid");
        Room r = room(num(q, "roomid"));
        boolean draft = num(q, "draftflag") == 1;
        String date = str(q, "boardtime");
        int start = minutes(str(q, "starttime"));
        int stop = minutes(str(q, "stoptime"));
        String subject = str(q, "meetingname");
        Order o = update ? orders.get(num(q, "orderid")) : null;
        if (update && (o == null || o.userId != userId || o.revoked || o.state == REFUSED)) {
            return error("预订不存在");
        }
        if (subject.isEmpty() || companyOf(userId) < 0) {
            return error("请填写会议名称");
        }
        if (!draft) {
            if (r == null || r.compId != companyOf(userId)) {
                return error("请选择会议室");
            }
            if (!isDate(date) || start < 0 || stop <= start) {
                return error("请选择会议时间");
            }
            if (start < minutes(r.open) || stop > minutes(r.close)) {
                return error("不在会议室开放时间内（" + r.open + "-" + r.close + "）");
            }
            Order other = clash(r.id, date, start, stop, o == null ? 0 : o.id);
            if (other != null) {
                return error("与现有时间冲突:" + other.start + "-" + other.stop + "（" + other.userName + ")");
            }
        }
        if (o == null) {
            o = new Order();
            o.id = nextOrderId++;
            o.userId = userId;
            o.userName = nameOf(userId);
            o.created = now();
            orders.put(o.id, o);
        } else {
            o.version++;
        }
        o.roomId = r == null ? 0 : r.id;
        o.date = date;
        o.start = start < 0 ? "" : hhmm(start);
        o.stop = stop < 0 ? "" : hhmm(stop);
        o.subject = subject;
        o.remark = str(q, "meetingnameremark");
        o.persons = num(q, "persons");
        o.draft = draft;
        o.state = draft || r == null || r.approver != 0 ? PENDING : PASSED;
        o.updated = now();
        o.changedBy = userId;
        JsonObject result = ok();
        result.addProperty("orderid", o.id);
        return result;
    }

    private String detail(Order o, int userId) {
        if (o == null) {
            return html("预订详情", "该预订已删除");
        }
        Room r = room(o.roomId);
        StringBuilder b = new StringBuilder();
        b.append(o.subject).append("<br>").append(r == null ? "" : r.name).append("<br>")
                .append(o.date).append(" ").append(o.start).append("-").append(o.stop).append("<br>")
                .append(o.persons).append("人<br>预订人：").append(o.userName).append("<br>")
                .append(o.revoked ? "已取消" : stateText(o.state));
        if (o.approveReason.length() > 0) {
            b.append("<br>审批意见：").append(o.approveReason);
        }
        if (!o.revoked && o.state == PENDING && r != null && r.approver == userId) {
            b.append("<br><a href=\"updatePassOrFail?orderid=").append(o.id).append("&type=1&approveuserid=")
                    .append(userId).append("&compid=").append(r.compId).append("\">通过</a>");
            b.append(" <a href=\"updatePassOrFail?orderid=").append(o.id).append("&type=2&approveuserid=")
                    .append(userId).append("&compid=").append(r.compId).append("\">不通过</a>");
        }
        if (o.userId == userId && o.active()) {
            b.append("<br><a href=\"cancelBook?orderid=").append(o.id).append("&revokeuserid=").append(userId)
                    .append("\">取消预定</a>");
        }
        return html("预订详情", b.toString());
    }

    static String stateText(int state) {
        switch (state) {
            case PENDING:
                return "待审核";
            case PASSED:
                return "已通过";
            case REFUSED:
                return "未通过";
            default:
                return "已取消";
        }
    }

    private static String html(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
                + "</body></html>";
    }

    // ------------------------------------------------------------------ natives

    /** Approve (1) or refuse (2) a booking; orderId is the local ID of the approver's row. */
    public int ApproveRoomOrder(int orderId, int approve, String opinion) {
        synchronized (this) {
            return approve(orderId, approve, opinion);
        }
    }

    private int approve(int orderId, int approve, String opinion) {
        Order o = orderOfLocal(orderId);
        Room r = o == null ? null : room(o.roomId);
        if (o == null || r == null || r.approver != myUserId() || o.revoked || o.state != PENDING
                || (approve != PASSED && approve != REFUSED)) {
            event(100054, 1, orderId, "", "", "");
            return 1;
        }
        o.state = approve;
        o.approveReason = opinion == null ? "" : opinion;
        o.approveTime = now();
        o.changedBy = myUserId();
        o.version++;
        deliver();
        event(100054, 0, orderId, "", "", "");
        return 1;
    }

    /** Cancel one's own booking; id is the local ID of the booker's row. */
    public int RevokeRoomOrder(int id, String reason) {
        synchronized (this) {
            return revoke(id, reason);
        }
    }

    private int revoke(int id, String reason) {
        Order o = orderOfLocal(id);
        if (o == null || o.userId != myUserId() || !o.active()) {
            event(100055, 1, 0, String.valueOf(id), "", "");
            return 1;
        }
        o.revoked = true;
        o.state = CANCELLED;
        o.revokeTime = now();
        o.changedBy = myUserId();
        o.version++;
        deliver();
        event(100055, 0, 0, String.valueOf(id), "", "");
        return 1;
    }

    private Order orderOfLocal(int localId) {
        if (me() == null) {
            return null;
        }
        List<String[]> rows = db().query("SELECT servid FROM qihua_boardroom_table WHERE id = ?", String.valueOf(localId));
        return rows.isEmpty() ? null : orders.get(Integer.parseInt(rows.get(0)[0]));
    }

    // ------------------------------------------------------------------ the device's rows

    /** Writes the logged-in person's rooms and bookings into his local tables, as pushes would. */
    synchronized void deliver() {
        if (me() == null || !db().isOpen()) {
            return;
        }
        int meId = myUserId();
        int compId = myCompId();
        String file = dbFile();
        for (Room r : roomsWritten.add(file) ? rooms : new ArrayList<Room>()) {
            if (r.compId == compId) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("id", r.id);
                row.put("roomname", r.name);
                row.put("maxcount", r.maxPersons);
                row.put("position", r.address);
                row.put("logo", "");
                row.put("sortno", r.sort);
                row.put("\"desc\"", r.address);
                db().insert("qihua_room_info", row);
            }
        }
        Map<String, Integer> mine = held.get(file);
        if (mine == null) {
            mine = new HashMap<String, Integer>();
            held.put(file, mine);
        }
        int event = 0, lastId = 0;
        for (Order o : new ArrayList<Order>(orders.values())) {
            Room r = room(o.roomId);
            if (o.userId == meId) {
                int id = upsert(mine, o, 0);
                if (id > 0 && o.changedBy != meId) {
                    // the approver's decision reached me
                    lastId = id;
                    event = 201205;
                }
            }
            if (r != null && r.approver == meId && o.userId != meId && !o.draft) {
                int id = upsert(mine, o, 1);
                if (id > 0 && o.changedBy != meId) {
                    // a booking to decide, or one its booker changed or cancelled
                    lastId = id;
                    event = Math.max(event, 201204);
                }
            }
        }
        // drafts the server no longer has
        for (String key : new ArrayList<String>(mine.keySet())) {
            int id = Integer.parseInt(key.substring(0, key.indexOf('/')));
            if (!orders.containsKey(id)) {
                mine.remove(key);
            }
        }
        if (event != 0) {
            touchServiceRow(ROW_BOOKINGS);
            event(event, 0, lastId, "", "", "");
        }
    }

    /** Adds or refreshes one booking row; the local ID when something changed, else 0. */
    private int upsert(Map<String, Integer> held, Order o, int approveflag) {
        String key = o.id + "/" + approveflag;
        Integer version = held.get(key);
        if (version != null && version >= o.version) {
            return 0;
        }
        held.put(key, o.version);
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("servid", o.id);
        row.put("senduser", o.userId);
        row.put("sendname", o.userName);
        row.put("subject", o.subject);
        row.put("seldate", o.date);
        row.put("starttime", o.start);
        row.put("endtime", o.stop);
        row.put("roomid", o.roomId);
        row.put("personcount", String.valueOf(o.persons));
        row.put("\"desc\"", o.remark);
        row.put("RevokeUserId", o.revoked ? o.userId : 0);
        row.put("RevokeFlag", o.revoked ? 1 : 0);
        row.put("RevokeTime", o.revokeTime);
        row.put("crtime", o.created);
        row.put("updatetime", o.updated);
        row.put("sendstatus", 0);
        row.put("approveflag", approveflag);
        row.put("handlestate", o.state);
        row.put("approvereason", o.approveReason);
        row.put("approvetime", o.approveTime);
        row.put("draftflag", o.draft ? 1 : 0);
        row.put("detailurl", ThisMouth.getBaseUrl() + "/PZDF_MS_MOBILE/boardroom/orderDetail.do?orderid=" + o.id
                + "&userid=" + myUserId());
        List<String[]> copy = db().query("SELECT id FROM qihua_boardroom_table WHERE servid = ? AND approveflag = ?",
                String.valueOf(o.id), String.valueOf(approveflag));
        if (copy.isEmpty()) {
            row.put("seeflag", 0);
            row.put("deleted", 0);
            return (int) db().insert("qihua_boardroom_table", row);
        }
        row.put("seeflag", 0);
        StringBuilder set = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (Map.Entry<String, Object> v : row.entrySet()) {
            set.append(set.length() == 0 ? "" : ", ").append(v.getKey()).append(" = ?");
            args.add(v.getValue());
        }
        args.add(copy.get(0)[0]);
        db().write("UPDATE qihua_boardroom_table SET " + set + " WHERE id = ?", args.toArray());
        return Integer.parseInt(copy.get(0)[0]);
    }
}
