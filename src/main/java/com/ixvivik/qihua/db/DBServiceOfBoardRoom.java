/*
 * Reads and updates the local meeting-room tables qihua_room_info and qihua_boardroom_table
 * through the native QihuaJni database calls, and returns the rows as BoardRoomNew objects. The
 * typical read builds an SQL string, runs DBExecSql to get a long result handle, treats a handle
 * of 0 as no result, asks DBGetRecordCount for the row count, and copies each cell with
 * DBGetIntValue or DBGetStrValue by row and column index before handing the handle to DBRelease.
 * Cells are read by position, so each SELECT list and the indices used after it must stay in step.
 * String parameters go through escapeSql before they are quoted, and integer parameters are
 * concatenated as digits. getBoardRooms nests one booking query per room inside its own open
 * result.
 */
package com.ixvivik.qihua.db;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.BoardRoomNew;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.ArrayList;

/**
 * 会议室表相关操作类
 */
public class DBServiceOfBoardRoom {
    /**
     * The one shared instance of this class. getInstance creates it on first use and returns it
     * unchanged afterwards.
     */
    private static DBServiceOfBoardRoom instance = null;
    /**
     * The native database bridge, fetched once from the application object when the instance is
     * built. All SQL in this class runs through it, and its GetUserID supplies the current user
     * for the queries that are limited to that user.
     */
    private QihuaJni mQihuaJni = QihuaJni.getInstance(QIhuaAPP.getInstance());

    /**
     * Creates the instance on the first call only, so the native bridge lookup in the field
     * initializer runs once, and returns the same object on every later call.
     */
    public static DBServiceOfBoardRoom getInstance() {
        if (instance == null) {
            instance = new DBServiceOfBoardRoom();

        }
        return instance;
    }

    /**
     * 获取所有会议室及其当天的预定数据
     */
    public ArrayList<BoardRoomNew.BoardRoom> getBoardRooms(String timestr) {
        // Collects every room in sortno order, each one carrying its bookings for the date in
        // timestr. The result is always a list and never null: it is empty when the query yields
        // no handle or the room table has no rows.
        ArrayList<BoardRoomNew.BoardRoom> boardRooms = new ArrayList<>();

        // The seven selected columns map by position to indices 0 to 6 in the loop below, so id is
        // 0, maxcount is 2 and desc is 6. Adding or moving a column means shifting every index
        // after it.
        String sql = "select " +
                " id,roomname,maxcount,position,logo,sortno,desc " +
                " from qihua_room_info  order by sortno";
        long res;
        // DBExecSql returns a handle to the native result. The value 0 is the no-result signal
        // that every method here tests for before reading.
        res = mQihuaJni.DBExecSql(sql);
        if (res == 0) {
            mQihuaJni.DBRelease(res);
            return boardRooms;
        }
        // The row count sets the bound of the read loop. Row indices passed to the getters run
        // from 0 to count - 1.
        int count = mQihuaJni.DBGetRecordCount(res);
        // A valid handle with no rows still returns the empty list, after the handle is passed to
        // DBRelease.
        if (0 == count) {
            mQihuaJni.DBRelease(res);
            return boardRooms;
        }
        // Row i is read into a fresh BoardRoom. For example, with three rooms whose sortno values
        // are 1, 2 and 3, row 0 is the room with sortno 1.
        for (int i = 0; i < count; i++) {
            BoardRoomNew boardRoomNew = new BoardRoomNew();
            // BoardRoom is an inner class of BoardRoomNew, so a throwaway BoardRoomNew is created
            // only to act as the enclosing object the Java syntax requires.
            BoardRoomNew.BoardRoom boardRoom = boardRoomNew.new BoardRoom();
            boardRoom.id = mQihuaJni.DBGetIntValue(res, i, 0);
            boardRoom.roomname = mQihuaJni.DBGetStrValue(res, i, 1);
            boardRoom.maxcount = mQihuaJni.DBGetIntValue(res, i, 2);
            boardRoom.position = mQihuaJni.DBGetStrValue(res, i, 3);
            boardRoom.logo = mQihuaJni.DBGetStrValue(res, i, 4);
            boardRoom.sortno = mQihuaJni.DBGetIntValue(res, i, 5);
            boardRoom.desc = mQihuaJni.DBGetStrValue(res, i, 6);

            // Runs a second query for this room while res is still open, so n rooms cost n + 1
            // queries. The nested call opens and releases its own handle, which leaves res usable
            // for the rows that remain.
            boardRoom.boardroomOrderBeanList = getBoardRoomInfoByRoomID(boardRoom.id, timestr);
            boardRooms.add(boardRoom);
        }
        // Released only after the loop, because every row read above needs the handle to stay
        // open.
        mQihuaJni.DBRelease(res);
        return boardRooms;
    }


    /**
     * 获取会议室信息
     */
    public BoardRoomNew.BoardRoom getBoardRoomsByRoomName(String roomname) {
        // Looks up a room by exact name. The name is escaped and then placed between single
        // quotes, so a name such as it's is written as it''s in the SQL. When several rooms share
        // a name, the first row in sortno order wins.
        String sql = "select  id,roomname,maxcount,position,logo,sortno,desc  from qihua_room_info where roomname = '" + escapeSql(roomname) + "' order by sortno";
        long res;
        // Uses the same handle protocol as the other lookups: 0 means no result, and otherwise the
        // handle is read and then released.
        res = mQihuaJni.DBExecSql(sql);
        // A single-object lookup reports both no handle and no match as null, so callers must
        // check for null before use.
        if (res == 0) {
            mQihuaJni.DBRelease(res);
            return null;
        }
        // An empty result also yields null, after the handle has been released.
        int count = mQihuaJni.DBGetRecordCount(res);
        if (0 == count) {
            mQihuaJni.DBRelease(res);
            return null;
        }
        // Only row 0 is copied, using the same seven-column index map as getBoardRooms. Unlike
        // that method, boardroomOrderBeanList is left unset here.
        BoardRoomNew boardRoomNew = new BoardRoomNew();
        BoardRoomNew.BoardRoom boardRoom = boardRoomNew.new BoardRoom();
        boardRoom.id = mQihuaJni.DBGetIntValue(res, 0, 0);
        boardRoom.roomname = mQihuaJni.DBGetStrValue(res, 0, 1);
        boardRoom.maxcount = mQihuaJni.DBGetIntValue(res, 0, 2);
        boardRoom.position = mQihuaJni.DBGetStrValue(res, 0, 3);
        boardRoom.logo = mQihuaJni.DBGetStrValue(res, 0, 4);
        boardRoom.sortno = mQihuaJni.DBGetIntValue(res, 0, 5);
        boardRoom.desc = mQihuaJni.DBGetStrValue(res, 0, 6);
        // Released after all seven fields are copied out, since the getters read from the open
        // result.
        mQihuaJni.DBRelease(res);
        return boardRoom;
    }

    /**
     * 获取会议室信息
     */
    public BoardRoomNew.BoardRoom getBoardRoomsByRoomid(int roomid) {
        // Same lookup keyed on the integer id, concatenated without quotes. For roomid 4 the
        // condition reads where id = 4. The order by sortno only decides which row comes first if
        // the id matches more than one row.
        String sql = "select  id,roomname,maxcount,position,logo,sortno,desc  from qihua_room_info where id = " + roomid + " order by sortno";
        long res;
        res = mQihuaJni.DBExecSql(sql);
        // A missing handle returns null without reading anything.
        if (res == 0) {
            mQihuaJni.DBRelease(res);
            return null;
        }
        int count = mQihuaJni.DBGetRecordCount(res);
        // No matching room also returns null.
        if (0 == count) {
            mQihuaJni.DBRelease(res);
            return null;
        }

        // Fills one BoardRoom from row 0. As in the name lookup, the bookings list is not loaded.
        BoardRoomNew boardRoomNew = new BoardRoomNew();
        BoardRoomNew.BoardRoom boardRoom = boardRoomNew.new BoardRoom();
        boardRoom.id = mQihuaJni.DBGetIntValue(res, 0, 0);
        boardRoom.roomname = mQihuaJni.DBGetStrValue(res, 0, 1);
        boardRoom.maxcount = mQihuaJni.DBGetIntValue(res, 0, 2);
        boardRoom.position = mQihuaJni.DBGetStrValue(res, 0, 3);
        boardRoom.logo = mQihuaJni.DBGetStrValue(res, 0, 4);
        boardRoom.sortno = mQihuaJni.DBGetIntValue(res, 0, 5);
        boardRoom.desc = mQihuaJni.DBGetStrValue(res, 0, 6);
        // The handle is released once every field has been read.
        mQihuaJni.DBRelease(res);
        return boardRoom;
    }


    /**
     * 通过roomid 查找第一条预定信息
     */
    public BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean getBoardRoomOrderByRoomID(int roomid) {
        // Selects all 25 booking columns for one room among rows whose deleted flag is 0. The
        // order of these names fixes indices 0 to 24 used below. There is no ORDER BY, so which
        // matching booking counts as first depends on the order the database returns.
        String sql = "select id ," +
                "servid, " +
                "senduser," +
                "sendname," +
                "subject ," +
                "seldate ," +
                "starttime ," +
                "endtime ," +
                "roomid," +
                "personcount," +
                "desc ," +
                "RevokeUserId , " +
                "RevokeFlag," +
                "RevokeTime , " +
                "crtime , " +
                "updatetime ," +
                "sendstatus ," +
                "approveflag," +
                "handlestate ," +
                "approvereason," +
                "approvetime ," +
                "deleted ," +
                "seeflag," +
                "draftflag," +
                "detailurl " +
                "from qihua_boardroom_table where deleted = 0 and " +
                "roomid = " + roomid;

        long res;

        // Executes the booking query. A result of 0 means there is nothing to read.
        res = mQihuaJni.DBExecSql(sql);
        // No handle leads to null, as in the other single-row lookups.
        if (res == 0) {
            mQihuaJni.DBRelease(res);
            return null;
        }
        // The count only decides between null and reading row 0. Any further rows are ignored.
        int count = mQihuaJni.DBGetRecordCount(res);
        if (0 == count) {
            mQihuaJni.DBRelease(res);
            return null;
        }
        // BoardroomOrderBeanListBean is nested inside BoardRoom, which is nested inside
        // BoardRoomNew, so both outer objects are built only to construct the bean.
        BoardRoomNew boardRoomNew = new BoardRoomNew();
        BoardRoomNew.BoardRoom boardRoom = boardRoomNew.new BoardRoom();
        BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean boardroomOrderBeanList = boardRoom.new BoardroomOrderBeanListBean();
        {
            // Booking column map used by every booking read in this class: SQL seldate goes to
            // boardtime, endtime goes to stoptime, RevokeUserId goes to revokeuserid, and
            // personcount is read as a string even though the other counters are ints.
            boardroomOrderBeanList.id = mQihuaJni.DBGetIntValue(res, 0, 0);
            boardroomOrderBeanList.servid = mQihuaJni.DBGetIntValue(res, 0, 1);
            boardroomOrderBeanList.senduser = mQihuaJni.DBGetIntValue(res, 0, 2);
            boardroomOrderBeanList.sendname = mQihuaJni.DBGetStrValue(res, 0, 3);
            boardroomOrderBeanList.subject = mQihuaJni.DBGetStrValue(res, 0, 4);
            boardroomOrderBeanList.boardtime = mQihuaJni.DBGetStrValue(res, 0, 5);
            boardroomOrderBeanList.starttime = mQihuaJni.DBGetStrValue(res, 0, 6);
            boardroomOrderBeanList.stoptime = mQihuaJni.DBGetStrValue(res, 0, 7);
            boardroomOrderBeanList.roomid = mQihuaJni.DBGetIntValue(res, 0, 8);
            boardroomOrderBeanList.personcount = mQihuaJni.DBGetStrValue(res, 0, 9);
            boardroomOrderBeanList.desc = mQihuaJni.DBGetStrValue(res, 0, 10);
            boardroomOrderBeanList.revokeuserid = mQihuaJni.DBGetIntValue(res, 0, 11);
            boardroomOrderBeanList.RevokeFlag = mQihuaJni.DBGetIntValue(res, 0, 12);
            boardroomOrderBeanList.RevokeTime = mQihuaJni.DBGetStrValue(res, 0, 13);
            boardroomOrderBeanList.crtime = mQihuaJni.DBGetStrValue(res, 0, 14);
            boardroomOrderBeanList.updatetime = mQihuaJni.DBGetStrValue(res, 0, 15);
            boardroomOrderBeanList.sendstatus = mQihuaJni.DBGetIntValue(res, 0, 16);
            boardroomOrderBeanList.approveflag = mQihuaJni.DBGetIntValue(res, 0, 17);
            boardroomOrderBeanList.handlestate = mQihuaJni.DBGetIntValue(res, 0, 18);
            boardroomOrderBeanList.approvereason = mQihuaJni.DBGetStrValue(res, 0, 19);
            boardroomOrderBeanList.approvetime = mQihuaJni.DBGetStrValue(res, 0, 20);
            boardroomOrderBeanList.deleted = mQihuaJni.DBGetIntValue(res, 0, 21);
            boardroomOrderBeanList.seeflag = mQihuaJni.DBGetIntValue(res, 0, 22);
            boardroomOrderBeanList.draftflag = mQihuaJni.DBGetIntValue(res, 0, 23);
            boardroomOrderBeanList.detailurl = mQihuaJni.DBGetStrValue(res, 0, 24);
        }
        return boardroomOrderBeanList;
    }

    /**
     * 查询会议室预定信息
     */
    public ArrayList<BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean> getBoardRoomInfoByRoomID(int roomid, String timestr) {
        // Returns the bookings of one room on one date: rows that are not deleted, have sendstatus
        // 0, and whose seldate equals timestr as text. timestr must therefore use the same format
        // as the stored seldate. The list is empty when there is no handle or no match.
        ArrayList<BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean> boardRooms = new ArrayList<>();

        // roomid is concatenated unquoted, and timestr is escaped and quoted. For roomid 3 and a
        // date string d, the tail reads roomid = 3 and seldate = 'd'.
        String sql = "select id ," +
                "servid, " +
                "senduser," +
                "sendname," +
                "subject ," +
                "seldate ," +
                "starttime ," +
                "endtime ," +
                "roomid," +
                "personcount," +
                "desc ," +
                "RevokeUserId , " +
                "RevokeFlag," +
                "RevokeTime , " +
                "crtime , " +
                "updatetime ," +
                "sendstatus ," +
                "approveflag," +
                "handlestate ," +
                "approvereason," +
                "approvetime ," +
                "deleted ," +
                "seeflag," +
                "draftflag," +
                "detailurl " +
                "from qihua_boardroom_table where deleted = 0 and sendstatus =0 and " +
                "roomid = " + roomid + " and seldate = " + "'" + escapeSql(timestr) + "'";

        long res;

        // Each call opens its own handle, so this method can run while a caller such as
        // getBoardRooms still holds its own result.
        res = mQihuaJni.DBExecSql(sql);
        // No handle returns the empty list that was created up front.
        if (res == 0) {
            mQihuaJni.DBRelease(res);
            return boardRooms;
        }
        int count = mQihuaJni.DBGetRecordCount(res);
        // Zero matching bookings also return the empty list, after the release.
        if (0 == count) {
            mQihuaJni.DBRelease(res);
            return boardRooms;
        }
        // One bean per row i, filled by the 25-index booking map. Changing the SELECT list means
        // changing these reads in every booking method.
        for (int i = 0; i < count; i++) {
            BoardRoomNew boardRoomNew = new BoardRoomNew();
            BoardRoomNew.BoardRoom boardRoom = boardRoomNew.new BoardRoom();
            // A new enclosing BoardRoom per row exists only to construct the inner bean. It is
            // never added to any list.
            BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean boardroomOrderBeanList = boardRoom.new BoardroomOrderBeanListBean();
            {
                boardroomOrderBeanList.id = mQihuaJni.DBGetIntValue(res, i, 0);
                boardroomOrderBeanList.servid = mQihuaJni.DBGetIntValue(res, i, 1);
                boardroomOrderBeanList.senduser = mQihuaJni.DBGetIntValue(res, i, 2);
                boardroomOrderBeanList.sendname = mQihuaJni.DBGetStrValue(res, i, 3);
                boardroomOrderBeanList.subject = mQihuaJni.DBGetStrValue(res, i, 4);
                boardroomOrderBeanList.boardtime = mQihuaJni.DBGetStrValue(res, i, 5);
                boardroomOrderBeanList.starttime = mQihuaJni.DBGetStrValue(res, i, 6);
                boardroomOrderBeanList.stoptime = mQihuaJni.DBGetStrValue(res, i, 7);
                boardroomOrderBeanList.roomid = mQihuaJni.DBGetIntValue(res, i, 8);
                boardroomOrderBeanList.personcount = mQihuaJni.DBGetStrValue(res, i, 9);
                boardroomOrderBeanList.desc = mQihuaJni.DBGetStrValue(res, i, 10);
                boardroomOrderBeanList.revokeuserid = mQihuaJni.DBGetIntValue(res, i, 11);
                boardroomOrderBeanList.RevokeFlag = mQihuaJni.DBGetIntValue(res, i, 12);
                boardroomOrderBeanList.RevokeTime = mQihuaJni.DBGetStrValue(res, i, 13);
                boardroomOrderBeanList.crtime = mQihuaJni.DBGetStrValue(res, i, 14);
                boardroomOrderBeanList.updatetime = mQihuaJni.DBGetStrValue(res, i, 15);
                boardroomOrderBeanList.sendstatus = mQihuaJni.DBGetIntValue(res, i, 16);
                boardroomOrderBeanList.approveflag = mQihuaJni.DBGetIntValue(res, i, 17);
                boardroomOrderBeanList.handlestate = mQihuaJni.DBGetIntValue(res, i, 18);
                boardroomOrderBeanList.approvereason = mQihuaJni.DBGetStrValue(res, i, 19);
                boardroomOrderBeanList.approvetime = mQihuaJni.DBGetStrValue(res, i, 20);
                boardroomOrderBeanList.deleted = mQihuaJni.DBGetIntValue(res, i, 21);
                boardroomOrderBeanList.seeflag = mQihuaJni.DBGetIntValue(res, i, 22);
                boardroomOrderBeanList.draftflag = mQihuaJni.DBGetIntValue(res, i, 23);
                boardroomOrderBeanList.detailurl = mQihuaJni.DBGetStrValue(res, i, 24);
            }
            // Rows are appended in the order the database returns them, because the query has no
            // ORDER BY.
            boardRooms.add(boardroomOrderBeanList);
        }
        // Released after all rows are copied. The returned beans hold copied values and not the
        // handle.
        mQihuaJni.DBRelease(res);
        return boardRooms;
    }

    /**
     * 标记已删除
     */
    public void deleteBoardroomOrder(int servID) {
        // Soft delete: sets deleted to 1, which every read here that filters on deleted = 0 then
        // skips. The condition matches the ID column. A servID of 0 omits the WHERE clause and
        // marks every row deleted, while servID 12 ends the statement with where ID = 12.
        String sql = "update qihua_boardroom_table set deleted = 1 " + (servID != 0 ? " where ID = " + servID : "");
        // Nothing is read from an update, so its handle is released straight away.
        long res = mQihuaJni.DBExecSql(sql);
        mQihuaJni.DBRelease(res);
    }


    /**
     * 标记已查看
     */
    public void setBoardroomOrderSeeflag(int servID) {
        // Sets seeflag to 1, which drops the rows from the unread list and count queries that
        // require seeflag = 0. As with the soft delete, the ID column is matched, and 0 applies
        // the update to every row.
        String sql = "update qihua_boardroom_table set seeflag = 1 " + (servID != 0 ? " where ID = " + servID : "");
        // The handle is released at once, the same as for the soft delete.
        long res = mQihuaJni.DBExecSql(sql);
        mQihuaJni.DBRelease(res);
    }


    /**
     * 按主题搜索已审批的预定
     */
    public ArrayList<BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean> searchBoardRoomInfoBySubject(String subject) {
        // Substring search on subject among bookings that are not deleted, have approveflag 1 and
        // have sendstatus 0, newest crtime first. An empty subject gives like '%%', which matches
        // every row with a non-null subject. The % and _ characters in the argument keep their
        // LIKE wildcard meaning.
        ArrayList<BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean> boardRooms = new ArrayList<>();

        // The literal pieces carry their own spaces at the edges. Removing the leading space of "
        // sendstatus" would join it to the preceding and and break the statement.
        String sql = "select id ," +
                "servid, " +
                "senduser," +
                "sendname," +
                "subject ," +
                "seldate ," +
                "starttime ," +
                "endtime ," +
                "roomid," +
                "personcount," +
                "desc ," +
                "RevokeUserId , " +
                "RevokeFlag," +
                "RevokeTime , " +
                "crtime , " +
                "updatetime ," +
                "sendstatus ," +
                "approveflag," +
                "handlestate ," +
                "approvereason," +
                "approvetime ," +
                "deleted ," +
                "seeflag," +
                "draftflag," +
                "detailurl " +
                "from qihua_boardroom_table where deleted = 0 and subject like '%" + escapeSql(subject) + "%' and " +
                "approveflag= 1 and" + " sendstatus =0 order by crtime desc";

        long res;

        // Runs the search. A zero handle ends it with the empty list.
        res = mQihuaJni.DBExecSql(sql);
        if (res == 0) {
            mQihuaJni.DBRelease(res);
            return boardRooms;
        }
        // The count is the number of matching bookings, and the loop below reads exactly that many
        // rows.
        int count = mQihuaJni.DBGetRecordCount(res);
        if (0 == count) {
            mQihuaJni.DBRelease(res);
            return boardRooms;
        }
        // Rows arrive with the newest crtime first, and the list keeps that order.
        for (int i = 0; i < count; i++) {
            BoardRoomNew boardRoomNew = new BoardRoomNew();
            BoardRoomNew.BoardRoom boardRoom = boardRoomNew.new BoardRoom();
            BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean boardroomOrderBeanList = boardRoom.new BoardroomOrderBeanListBean();
            {
                boardroomOrderBeanList.id = mQihuaJni.DBGetIntValue(res, i, 0);
                boardroomOrderBeanList.servid = mQihuaJni.DBGetIntValue(res, i, 1);
                boardroomOrderBeanList.senduser = mQihuaJni.DBGetIntValue(res, i, 2);
                boardroomOrderBeanList.sendname = mQihuaJni.DBGetStrValue(res, i, 3);
                boardroomOrderBeanList.subject = mQihuaJni.DBGetStrValue(res, i, 4);
                boardroomOrderBeanList.boardtime = mQihuaJni.DBGetStrValue(res, i, 5);
                boardroomOrderBeanList.starttime = mQihuaJni.DBGetStrValue(res, i, 6);
                boardroomOrderBeanList.stoptime = mQihuaJni.DBGetStrValue(res, i, 7);
                boardroomOrderBeanList.roomid = mQihuaJni.DBGetIntValue(res, i, 8);
                boardroomOrderBeanList.personcount = mQihuaJni.DBGetStrValue(res, i, 9);
                boardroomOrderBeanList.desc = mQihuaJni.DBGetStrValue(res, i, 10);
                boardroomOrderBeanList.revokeuserid = mQihuaJni.DBGetIntValue(res, i, 11);
                boardroomOrderBeanList.RevokeFlag = mQihuaJni.DBGetIntValue(res, i, 12);
                boardroomOrderBeanList.RevokeTime = mQihuaJni.DBGetStrValue(res, i, 13);
                boardroomOrderBeanList.crtime = mQihuaJni.DBGetStrValue(res, i, 14);
                boardroomOrderBeanList.updatetime = mQihuaJni.DBGetStrValue(res, i, 15);
                boardroomOrderBeanList.sendstatus = mQihuaJni.DBGetIntValue(res, i, 16);
                boardroomOrderBeanList.approveflag = mQihuaJni.DBGetIntValue(res, i, 17);
                boardroomOrderBeanList.handlestate = mQihuaJni.DBGetIntValue(res, i, 18);
                boardroomOrderBeanList.approvereason = mQihuaJni.DBGetStrValue(res, i, 19);
                boardroomOrderBeanList.approvetime = mQihuaJni.DBGetStrValue(res, i, 20);
                boardroomOrderBeanList.deleted = mQihuaJni.DBGetIntValue(res, i, 21);
                boardroomOrderBeanList.seeflag = mQihuaJni.DBGetIntValue(res, i, 22);
                boardroomOrderBeanList.draftflag = mQihuaJni.DBGetIntValue(res, i, 23);
                boardroomOrderBeanList.detailurl = mQihuaJni.DBGetStrValue(res, i, 24);
            }
            boardRooms.add(boardroomOrderBeanList);
        }
        // Released after the loop, so the handle stays valid for every row read above.
        mQihuaJni.DBRelease(res);
        return boardRooms;
    }

    /**
     * 条件查询
     */
    public ArrayList<BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean> getBoardRoomInfoByNameSerchSubject(String sendname, String subject) {
        // Subject substring search over bookings that are not deleted and have sendstatus 0,
        // newest first, optionally limited to one sender name. Approval and draft state are not
        // filtered. sendname must not be null because equals is called on it. An empty sendname
        // drops the name condition, and any other value must match exactly.
        ArrayList<BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean> boardRooms = new ArrayList<>();

        // For sendname a, the optional piece inserts and sendname = 'a' just before order by. With
        // an empty sendname nothing is inserted, and the ordering clause follows sendstatus =0
        // directly.
        String sql = "select id ," +
                "servid, " +
                "senduser," +
                "sendname," +
                "subject ," +
                "seldate ," +
                "starttime ," +
                "endtime ," +
                "roomid," +
                "personcount," +
                "desc ," +
                "RevokeUserId , " +
                "RevokeFlag," +
                "RevokeTime , " +
                "crtime , " +
                "updatetime ," +
                "sendstatus ," +
                "approveflag," +
                "handlestate ," +
                "approvereason," +
                "approvetime ," +
                "deleted ," +
                "seeflag," +
                "draftflag," +
                "detailurl " +
                "from qihua_boardroom_table where deleted = 0 and subject like '%" + escapeSql(subject) + "%' and " +
                "sendstatus =0 " + (!sendname.equals("") ? " and sendname = '" + escapeSql(sendname) + "'" : "") + " order by crtime desc";

        long res;

        // The SQL is fully built before this call, so the sendname choice has already been made.
        res = mQihuaJni.DBExecSql(sql);
        if (res == 0) {
            mQihuaJni.DBRelease(res);
            return boardRooms;
        }
        // Zero rows leave the list empty. Otherwise, each row becomes one bean below.
        int count = mQihuaJni.DBGetRecordCount(res);
        if (0 == count) {
            mQihuaJni.DBRelease(res);
            return boardRooms;
        }
        // Reads rows in crtime-descending order with the shared 25-column map.
        for (int i = 0; i < count; i++) {
            BoardRoomNew boardRoomNew = new BoardRoomNew();
            BoardRoomNew.BoardRoom boardRoom = boardRoomNew.new BoardRoom();
            BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean boardroomOrderBeanList = boardRoom.new BoardroomOrderBeanListBean();
            {
                boardroomOrderBeanList.id = mQihuaJni.DBGetIntValue(res, i, 0);
                boardroomOrderBeanList.servid = mQihuaJni.DBGetIntValue(res, i, 1);
                boardroomOrderBeanList.senduser = mQihuaJni.DBGetIntValue(res, i, 2);
                boardroomOrderBeanList.sendname = mQihuaJni.DBGetStrValue(res, i, 3);
                boardroomOrderBeanList.subject = mQihuaJni.DBGetStrValue(res, i, 4);
                boardroomOrderBeanList.boardtime = mQihuaJni.DBGetStrValue(res, i, 5);
                boardroomOrderBeanList.starttime = mQihuaJni.DBGetStrValue(res, i, 6);
                boardroomOrderBeanList.stoptime = mQihuaJni.DBGetStrValue(res, i, 7);
                boardroomOrderBeanList.roomid = mQihuaJni.DBGetIntValue(res, i, 8);
                boardroomOrderBeanList.personcount = mQihuaJni.DBGetStrValue(res, i, 9);
                boardroomOrderBeanList.desc = mQihuaJni.DBGetStrValue(res, i, 10);
                boardroomOrderBeanList.revokeuserid = mQihuaJni.DBGetIntValue(res, i, 11);
                boardroomOrderBeanList.RevokeFlag = mQihuaJni.DBGetIntValue(res, i, 12);
                boardroomOrderBeanList.RevokeTime = mQihuaJni.DBGetStrValue(res, i, 13);
                boardroomOrderBeanList.crtime = mQihuaJni.DBGetStrValue(res, i, 14);
                boardroomOrderBeanList.updatetime = mQihuaJni.DBGetStrValue(res, i, 15);
                boardroomOrderBeanList.sendstatus = mQihuaJni.DBGetIntValue(res, i, 16);
                boardroomOrderBeanList.approveflag = mQihuaJni.DBGetIntValue(res, i, 17);
                boardroomOrderBeanList.handlestate = mQihuaJni.DBGetIntValue(res, i, 18);
                boardroomOrderBeanList.approvereason = mQihuaJni.DBGetStrValue(res, i, 19);
                boardroomOrderBeanList.approvetime = mQihuaJni.DBGetStrValue(res, i, 20);
                boardroomOrderBeanList.deleted = mQihuaJni.DBGetIntValue(res, i, 21);
                boardroomOrderBeanList.seeflag = mQihuaJni.DBGetIntValue(res, i, 22);
                boardroomOrderBeanList.draftflag = mQihuaJni.DBGetIntValue(res, i, 23);
                boardroomOrderBeanList.detailurl = mQihuaJni.DBGetStrValue(res, i, 24);
            }
            boardRooms.add(boardroomOrderBeanList);
        }
        // The handle is released once the last row is copied.
        mQihuaJni.DBRelease(res);
        return boardRooms;
    }

    /**
     * 条件查询
     */
    public ArrayList<BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean> getBoardRoomInfoNoDraftflagByNameSerchSubject(String sendname, String subject) {
        // Same search as getBoardRoomInfoByNameSerchSubject with draftflag = 0 added, so draft
        // bookings are left out. The same rules apply: sendname must not be null, and an empty
        // sendname removes the name condition.
        ArrayList<BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean> boardRooms = new ArrayList<>();

        // Apart from the added draftflag = 0, the clause order matches the other subject search:
        // subject LIKE, then sendstatus, then the optional name, then the ordering.
        String sql = "select id ," +
                "servid, " +
                "senduser," +
                "sendname," +
                "subject ," +
                "seldate ," +
                "starttime ," +
                "endtime ," +
                "roomid," +
                "personcount," +
                "desc ," +
                "RevokeUserId , " +
                "RevokeFlag," +
                "RevokeTime , " +
                "crtime , " +
                "updatetime ," +
                "sendstatus ," +
                "approveflag," +
                "handlestate ," +
                "approvereason," +
                "approvetime ," +
                "deleted ," +
                "seeflag," +
                "draftflag," +
                "detailurl " +
                "from qihua_boardroom_table where deleted = 0 and subject like '%" + escapeSql(subject) + "%' and " +
                "sendstatus =0 and draftflag = 0 " + (!sendname.equals("") ? " and sendname = '" + escapeSql(sendname) + "'" : "") + " order by crtime desc";

        long res;

        // A zero handle returns the empty list.
        res = mQihuaJni.DBExecSql(sql);
        if (res == 0) {
            mQihuaJni.DBRelease(res);
            return boardRooms;
        }
        // A valid handle with no rows also returns the empty list.
        int count = mQihuaJni.DBGetRecordCount(res);
        if (0 == count) {
            mQihuaJni.DBRelease(res);
            return boardRooms;
        }
        // Copies each non-draft match in crtime-descending order into its own bean.
        for (int i = 0; i < count; i++) {
            BoardRoomNew boardRoomNew = new BoardRoomNew();
            BoardRoomNew.BoardRoom boardRoom = boardRoomNew.new BoardRoom();
            BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean boardroomOrderBeanList = boardRoom.new BoardroomOrderBeanListBean();
            {
                boardroomOrderBeanList.id = mQihuaJni.DBGetIntValue(res, i, 0);
                boardroomOrderBeanList.servid = mQihuaJni.DBGetIntValue(res, i, 1);
                boardroomOrderBeanList.senduser = mQihuaJni.DBGetIntValue(res, i, 2);
                boardroomOrderBeanList.sendname = mQihuaJni.DBGetStrValue(res, i, 3);
                boardroomOrderBeanList.subject = mQihuaJni.DBGetStrValue(res, i, 4);
                boardroomOrderBeanList.boardtime = mQihuaJni.DBGetStrValue(res, i, 5);
                boardroomOrderBeanList.starttime = mQihuaJni.DBGetStrValue(res, i, 6);
                boardroomOrderBeanList.stoptime = mQihuaJni.DBGetStrValue(res, i, 7);
                boardroomOrderBeanList.roomid = mQihuaJni.DBGetIntValue(res, i, 8);
                boardroomOrderBeanList.personcount = mQihuaJni.DBGetStrValue(res, i, 9);
                boardroomOrderBeanList.desc = mQihuaJni.DBGetStrValue(res, i, 10);
                boardroomOrderBeanList.revokeuserid = mQihuaJni.DBGetIntValue(res, i, 11);
                boardroomOrderBeanList.RevokeFlag = mQihuaJni.DBGetIntValue(res, i, 12);
                boardroomOrderBeanList.RevokeTime = mQihuaJni.DBGetStrValue(res, i, 13);
                boardroomOrderBeanList.crtime = mQihuaJni.DBGetStrValue(res, i, 14);
                boardroomOrderBeanList.updatetime = mQihuaJni.DBGetStrValue(res, i, 15);
                boardroomOrderBeanList.sendstatus = mQihuaJni.DBGetIntValue(res, i, 16);
                boardroomOrderBeanList.approveflag = mQihuaJni.DBGetIntValue(res, i, 17);
                boardroomOrderBeanList.handlestate = mQihuaJni.DBGetIntValue(res, i, 18);
                boardroomOrderBeanList.approvereason = mQihuaJni.DBGetStrValue(res, i, 19);
                boardroomOrderBeanList.approvetime = mQihuaJni.DBGetStrValue(res, i, 20);
                boardroomOrderBeanList.deleted = mQihuaJni.DBGetIntValue(res, i, 21);
                boardroomOrderBeanList.seeflag = mQihuaJni.DBGetIntValue(res, i, 22);
                boardroomOrderBeanList.draftflag = mQihuaJni.DBGetIntValue(res, i, 23);
                boardroomOrderBeanList.detailurl = mQihuaJni.DBGetStrValue(res, i, 24);
            }
            boardRooms.add(boardroomOrderBeanList);
        }
        return boardRooms;
    }

    /**
     * 综合查询
     */
    public ArrayList<BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean> getBoardRoomInfoNoDraftflagByName(String sendname) {
        // Lists bookings that are not deleted, not drafts and have sendstatus 0, newest crtime
        // first, with no subject condition. An empty sendname returns every such booking, a
        // non-empty one returns only exact matches, and a null sendname throws from the equals
        // call.
        ArrayList<BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean> boardRooms = new ArrayList<>();

        // With an empty sendname the statement ends sendstatus =0  order by crtime desc. The
        // doubled space is harmless.
        String sql = "select id ," +
                "servid, " +
                "senduser," +
                "sendname," +
                "subject ," +
                "seldate ," +
                "starttime ," +
                "endtime ," +
                "roomid," +
                "personcount," +
                "desc ," +
                "RevokeUserId , " +
                "RevokeFlag," +
                "RevokeTime , " +
                "crtime , " +
                "updatetime ," +
                "sendstatus ," +
                "approveflag," +
                "handlestate ," +
                "approvereason," +
                "approvetime ," +
                "deleted ," +
                "seeflag," +
                "draftflag," +
                "detailurl " +
                "from qihua_boardroom_table where deleted = 0 and draftflag = 0 and sendstatus =0 " + (!sendname.equals("") ? " and sendname = '" + escapeSql(sendname) + "'" : "") + " order by crtime desc";

        long res;

        // Executes the name query. A zero handle returns the empty list.
        res = mQihuaJni.DBExecSql(sql);
        if (res == 0) {
            mQihuaJni.DBRelease(res);
            return boardRooms;
        }
        // The row count bounds the copy loop. Zero returns early.
        int count = mQihuaJni.DBGetRecordCount(res);
        if (0 == count) {
            mQihuaJni.DBRelease(res);
            return boardRooms;
        }
        // Each row becomes one bean with the shared column map, keeping the crtime-descending
        // order.
        for (int i = 0; i < count; i++) {
            BoardRoomNew boardRoomNew = new BoardRoomNew();
            BoardRoomNew.BoardRoom boardRoom = boardRoomNew.new BoardRoom();
            BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean boardroomOrderBeanList = boardRoom.new BoardroomOrderBeanListBean();
            {
                boardroomOrderBeanList.id = mQihuaJni.DBGetIntValue(res, i, 0);
                boardroomOrderBeanList.servid = mQihuaJni.DBGetIntValue(res, i, 1);
                boardroomOrderBeanList.senduser = mQihuaJni.DBGetIntValue(res, i, 2);
                boardroomOrderBeanList.sendname = mQihuaJni.DBGetStrValue(res, i, 3);
                boardroomOrderBeanList.subject = mQihuaJni.DBGetStrValue(res, i, 4);
                boardroomOrderBeanList.boardtime = mQihuaJni.DBGetStrValue(res, i, 5);
                boardroomOrderBeanList.starttime = mQihuaJni.DBGetStrValue(res, i, 6);
                boardroomOrderBeanList.stoptime = mQihuaJni.DBGetStrValue(res, i, 7);
                boardroomOrderBeanList.roomid = mQihuaJni.DBGetIntValue(res, i, 8);
                boardroomOrderBeanList.personcount = mQihuaJni.DBGetStrValue(res, i, 9);
                boardroomOrderBeanList.desc = mQihuaJni.DBGetStrValue(res, i, 10);
                boardroomOrderBeanList.revokeuserid = mQihuaJni.DBGetIntValue(res, i, 11);
                boardroomOrderBeanList.RevokeFlag = mQihuaJni.DBGetIntValue(res, i, 12);
                boardroomOrderBeanList.RevokeTime = mQihuaJni.DBGetStrValue(res, i, 13);
                boardroomOrderBeanList.crtime = mQihuaJni.DBGetStrValue(res, i, 14);
                boardroomOrderBeanList.updatetime = mQihuaJni.DBGetStrValue(res, i, 15);
                boardroomOrderBeanList.sendstatus = mQihuaJni.DBGetIntValue(res, i, 16);
                boardroomOrderBeanList.approveflag = mQihuaJni.DBGetIntValue(res, i, 17);
                boardroomOrderBeanList.handlestate = mQihuaJni.DBGetIntValue(res, i, 18);
                boardroomOrderBeanList.approvereason = mQihuaJni.DBGetStrValue(res, i, 19);
                boardroomOrderBeanList.approvetime = mQihuaJni.DBGetStrValue(res, i, 20);
                boardroomOrderBeanList.deleted = mQihuaJni.DBGetIntValue(res, i, 21);
                boardroomOrderBeanList.seeflag = mQihuaJni.DBGetIntValue(res, i, 22);
                boardroomOrderBeanList.draftflag = mQihuaJni.DBGetIntValue(res, i, 23);
                boardroomOrderBeanList.detailurl = mQihuaJni.DBGetStrValue(res, i, 24);
            }
            boardRooms.add(boardroomOrderBeanList);
        }
        // Released after every row has been copied.
        mQihuaJni.DBRelease(res);
        return boardRooms;
    }


    /**
     * 获取我的会议室预定列表
     */
    public ArrayList<BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean> getBoardRoomInfoByMy() {
        // Bookings of the current user: rows that are not deleted, have sendstatus 0 and whose
        // senduser equals GetUserID, newest first. The id is read from the native layer each time
        // the SQL is built and is written inside quotes, as in the other queries that use the id.
        ArrayList<BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean> boardRooms = new ArrayList<>();
        String sql = "select id ," +
                "servid, " +
                "senduser," +
                "sendname," +
                "subject ," +
                "seldate ," +
                "starttime ," +
                "endtime ," +
                "roomid," +
                "personcount," +
                "desc ," +
                "RevokeUserId , " +
                "RevokeFlag," +
                "RevokeTime , " +
                "crtime , " +
                "updatetime ," +
                "sendstatus ," +
                "approveflag," +
                "handlestate ," +
                "approvereason," +
                "approvetime ," +
                "deleted ," +
                "seeflag," +
                "draftflag," +
                "detailurl " +
                "from qihua_boardroom_table where deleted = 0 and" + " sendstatus =0 and " + "senduser= '" + mQihuaJni.GetUserID() + "' order by crtime desc";
        long res;

        // Each call runs a fresh query, so a change of user between calls is picked up.
        res = mQihuaJni.DBExecSql(sql);
        if (res == 0) {
            mQihuaJni.DBRelease(res);
            return boardRooms;
        }
        // A user with no bookings gets the empty list.
        int count = mQihuaJni.DBGetRecordCount(res);
        if (0 == count) {
            mQihuaJni.DBRelease(res);
            return boardRooms;
        }
        // Rows are copied in crtime-descending order into the list.
        for (int i = 0; i < count; i++) {
            BoardRoomNew boardRoomNew = new BoardRoomNew();
            BoardRoomNew.BoardRoom boardRoom = boardRoomNew.new BoardRoom();
            BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean boardroomOrderBeanList = boardRoom.new BoardroomOrderBeanListBean();
            {
                boardroomOrderBeanList.id = mQihuaJni.DBGetIntValue(res, i, 0);
                boardroomOrderBeanList.servid = mQihuaJni.DBGetIntValue(res, i, 1);
                boardroomOrderBeanList.senduser = mQihuaJni.DBGetIntValue(res, i, 2);
                boardroomOrderBeanList.sendname = mQihuaJni.DBGetStrValue(res, i, 3);
                boardroomOrderBeanList.subject = mQihuaJni.DBGetStrValue(res, i, 4);
                boardroomOrderBeanList.boardtime = mQihuaJni.DBGetStrValue(res, i, 5);
                boardroomOrderBeanList.starttime = mQihuaJni.DBGetStrValue(res, i, 6);
                boardroomOrderBeanList.stoptime = mQihuaJni.DBGetStrValue(res, i, 7);
                boardroomOrderBeanList.roomid = mQihuaJni.DBGetIntValue(res, i, 8);
                boardroomOrderBeanList.personcount = mQihuaJni.DBGetStrValue(res, i, 9);
                boardroomOrderBeanList.desc = mQihuaJni.DBGetStrValue(res, i, 10);
                boardroomOrderBeanList.revokeuserid = mQihuaJni.DBGetIntValue(res, i, 11);
                boardroomOrderBeanList.RevokeFlag = mQihuaJni.DBGetIntValue(res, i, 12);
                boardroomOrderBeanList.RevokeTime = mQihuaJni.DBGetStrValue(res, i, 13);
                boardroomOrderBeanList.crtime = mQihuaJni.DBGetStrValue(res, i, 14);
                boardroomOrderBeanList.updatetime = mQihuaJni.DBGetStrValue(res, i, 15);
                boardroomOrderBeanList.sendstatus = mQihuaJni.DBGetIntValue(res, i, 16);
                boardroomOrderBeanList.approveflag = mQihuaJni.DBGetIntValue(res, i, 17);
                boardroomOrderBeanList.handlestate = mQihuaJni.DBGetIntValue(res, i, 18);
                boardroomOrderBeanList.approvereason = mQihuaJni.DBGetStrValue(res, i, 19);
                boardroomOrderBeanList.approvetime = mQihuaJni.DBGetStrValue(res, i, 20);
                boardroomOrderBeanList.deleted = mQihuaJni.DBGetIntValue(res, i, 21);
                boardroomOrderBeanList.seeflag = mQihuaJni.DBGetIntValue(res, i, 22);
                boardroomOrderBeanList.draftflag = mQihuaJni.DBGetIntValue(res, i, 23);
                boardroomOrderBeanList.detailurl = mQihuaJni.DBGetStrValue(res, i, 24);
            }
            boardRooms.add(boardroomOrderBeanList);
        }
        // Released after every row has been copied.
        mQihuaJni.DBRelease(res);
        return boardRooms;
    }

    /**
     * 获取审批的数量
     */
    public int getApprovalBoardRoomCount() {
        // Counts bookings still waiting to be handled: not deleted, sendstatus 0, approveflag 1,
        // RevokeFlag other than 1, and handlestate 0. All 25 columns are selected, but only the
        // row count is used, and the ORDER BY has no effect on that number.
        long res;
        String sql = "select id ," +
                "servid, " +
                "senduser," +
                "sendname," +
                "subject ," +
                "seldate ," +
                "starttime ," +
                "endtime ," +
                "roomid," +
                "personcount," +
                "desc ," +
                "RevokeUserId , " +
                "RevokeFlag," +
                "RevokeTime , " +
                "crtime , " +
                "updatetime ," +
                "sendstatus ," +
                "approveflag," +
                "handlestate ," +
                "approvereason," +
                "approvetime ," +
                "deleted ," +
                "seeflag," +
                "draftflag," +
                "detailurl " +
                "from qihua_boardroom_table where deleted = 0 and" + " sendstatus =0 and approveflag = 1 and RevokeFlag !=1 and handlestate =0 order by crtime desc";
        // Runs the counting query. No cell values are read from it.
        res = mQihuaJni.DBExecSql(sql);
        // A missing handle returns 0, the same value as an empty match, so callers cannot tell the
        // two apart.
        if (res == 0) {
            mQihuaJni.DBRelease(res);
            return 0;
        }
        // The count is taken before DBRelease, while the handle is still held.
        int count = mQihuaJni.DBGetRecordCount(res);
        mQihuaJni.DBRelease(res);
        return count;
    }

    /**
     * 删除servid重复的预定，只保留id最小的一条
     */
    public void DelApprovalRepeat() {
        // Hard delete, unlike the flag-based deletion above. A row is removed when its servid
        // occurs more than once and its id is not the smallest id of a duplicated group. For
        // example, servid 7 on ids 3, 9 and 12 keeps 3 and deletes 9 and 12. A servid that occurs
        // once is never touched.
        String sql = "delete from qihua_boardroom_table where servid in (select servid from qihua_boardroom_table group by servid having count(*) > 1) and id not in (select min(id) from qihua_boardroom_table  group by servid having count(*)>1)";
        // The delete returns no rows to read, so the handle is released straight away.
        long res = mQihuaJni.DBExecSql(sql);
        mQihuaJni.DBRelease(res);
    }


    /**
     * 获取已审批的预定列表
     */
    public ArrayList<BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean> getBoardRoomInfoByName() {
        // Takes no name and applies no name condition. It returns every booking that is not
        // deleted, has approveflag 1 and has sendstatus 0, newest crtime first.
        ArrayList<BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean> boardRooms = new ArrayList<>();
        String sql = "select id ," +
                "servid, " +
                "senduser," +
                "sendname," +
                "subject ," +
                "seldate ," +
                "starttime ," +
                "endtime ," +
                "roomid," +
                "personcount," +
                "desc ," +
                "RevokeUserId , " +
                "RevokeFlag," +
                "RevokeTime , " +
                "crtime , " +
                "updatetime ," +
                "sendstatus ," +
                "approveflag," +
                "handlestate ," +
                "approvereason," +
                "approvetime ," +
                "deleted ," +
                "seeflag," +
                "draftflag," +
                "detailurl " +
                "from qihua_boardroom_table where deleted = 0 and approveflag= 1 and" + " sendstatus =0 order by crtime desc";
        long res;

        // A zero handle ends the method with the empty list.
        res = mQihuaJni.DBExecSql(sql);
        if (res == 0) {
            mQihuaJni.DBRelease(res);
            return boardRooms;
        }
        // Zero approved bookings also give the empty list.
        int count = mQihuaJni.DBGetRecordCount(res);
        if (0 == count) {
            mQihuaJni.DBRelease(res);
            return boardRooms;
        }
        // Copies each approved booking into a bean in crtime-descending order.
        for (int i = 0; i < count; i++) {
            BoardRoomNew boardRoomNew = new BoardRoomNew();
            BoardRoomNew.BoardRoom boardRoom = boardRoomNew.new BoardRoom();
            BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean boardroomOrderBeanList = boardRoom.new BoardroomOrderBeanListBean();
            {
                boardroomOrderBeanList.id = mQihuaJni.DBGetIntValue(res, i, 0);
                boardroomOrderBeanList.servid = mQihuaJni.DBGetIntValue(res, i, 1);
                boardroomOrderBeanList.senduser = mQihuaJni.DBGetIntValue(res, i, 2);
                boardroomOrderBeanList.sendname = mQihuaJni.DBGetStrValue(res, i, 3);
                boardroomOrderBeanList.subject = mQihuaJni.DBGetStrValue(res, i, 4);
                boardroomOrderBeanList.boardtime = mQihuaJni.DBGetStrValue(res, i, 5);
                boardroomOrderBeanList.starttime = mQihuaJni.DBGetStrValue(res, i, 6);
                boardroomOrderBeanList.stoptime = mQihuaJni.DBGetStrValue(res, i, 7);
                boardroomOrderBeanList.roomid = mQihuaJni.DBGetIntValue(res, i, 8);
                boardroomOrderBeanList.personcount = mQihuaJni.DBGetStrValue(res, i, 9);
                boardroomOrderBeanList.desc = mQihuaJni.DBGetStrValue(res, i, 10);
                boardroomOrderBeanList.revokeuserid = mQihuaJni.DBGetIntValue(res, i, 11);
                boardroomOrderBeanList.RevokeFlag = mQihuaJni.DBGetIntValue(res, i, 12);
                boardroomOrderBeanList.RevokeTime = mQihuaJni.DBGetStrValue(res, i, 13);
                boardroomOrderBeanList.crtime = mQihuaJni.DBGetStrValue(res, i, 14);
                boardroomOrderBeanList.updatetime = mQihuaJni.DBGetStrValue(res, i, 15);
                boardroomOrderBeanList.sendstatus = mQihuaJni.DBGetIntValue(res, i, 16);
                boardroomOrderBeanList.approveflag = mQihuaJni.DBGetIntValue(res, i, 17);
                boardroomOrderBeanList.handlestate = mQihuaJni.DBGetIntValue(res, i, 18);
                boardroomOrderBeanList.approvereason = mQihuaJni.DBGetStrValue(res, i, 19);
                boardroomOrderBeanList.approvetime = mQihuaJni.DBGetStrValue(res, i, 20);
                boardroomOrderBeanList.deleted = mQihuaJni.DBGetIntValue(res, i, 21);
                boardroomOrderBeanList.seeflag = mQihuaJni.DBGetIntValue(res, i, 22);
                boardroomOrderBeanList.draftflag = mQihuaJni.DBGetIntValue(res, i, 23);
                boardroomOrderBeanList.detailurl = mQihuaJni.DBGetStrValue(res, i, 24);
            }
            boardRooms.add(boardroomOrderBeanList);
        }
        // The handle is released after the final row.
        mQihuaJni.DBRelease(res);
        return boardRooms;
    }

    /**
     * 查询信息
     */
    public BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean getMyBoardRoomOrderByServID(int servID) {
        // Finds the current user's booking for one servid. It requires the row not to be deleted,
        // approveflag 1, not a draft, RevokeFlag other than 1 and sendstatus 0. senduser and
        // servid are concatenated unquoted here, unlike the quoted user id in
        // getBoardRoomInfoByMy. If several rows match, the newest crtime is read.
        String sql = "select id ," +
                "servid, " +
                "senduser," +
                "sendname," +
                "subject ," +
                "seldate ," +
                "starttime ," +
                "endtime ," +
                "roomid," +
                "personcount," +
                "desc ," +
                "RevokeUserId , " +
                "RevokeFlag," +
                "RevokeTime , " +
                "crtime , " +
                "updatetime ," +
                "sendstatus ," +
                "approveflag," +
                "handlestate ," +
                "approvereason," +
                "approvetime ," +
                "deleted ," +
                "seeflag," +
                "draftflag," +
                "detailurl " +
                "from qihua_boardroom_table where deleted = 0 and approveflag = 1 and draftflag = 0 and " + "RevokeFlag !=1 and " + "sendstatus =0 and " + "senduser = " + mQihuaJni.GetUserID() + " and servid = " + servID + " order by crtime desc";
        long res;

        // Any failed condition in the WHERE clause surfaces as a zero handle or zero rows, and
        // both yield null.
        res = mQihuaJni.DBExecSql(sql);
        if (res == 0) {
            mQihuaJni.DBRelease(res);
            return null;
        }
        // No qualifying booking for this user and servid returns null.
        int count = mQihuaJni.DBGetRecordCount(res);
        if (0 == count) {
            mQihuaJni.DBRelease(res);
            return null;
        }

        // Only row 0, the newest match, is copied with the shared column map.
        BoardRoomNew boardRoomNew = new BoardRoomNew();
        BoardRoomNew.BoardRoom boardRoom = boardRoomNew.new BoardRoom();
        BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean boardroomOrderBeanList = boardRoom.new BoardroomOrderBeanListBean();
        {
            boardroomOrderBeanList.id = mQihuaJni.DBGetIntValue(res, 0, 0);
            boardroomOrderBeanList.servid = mQihuaJni.DBGetIntValue(res, 0, 1);
            boardroomOrderBeanList.senduser = mQihuaJni.DBGetIntValue(res, 0, 2);
            boardroomOrderBeanList.sendname = mQihuaJni.DBGetStrValue(res, 0, 3);
            boardroomOrderBeanList.subject = mQihuaJni.DBGetStrValue(res, 0, 4);
            boardroomOrderBeanList.boardtime = mQihuaJni.DBGetStrValue(res, 0, 5);
            boardroomOrderBeanList.starttime = mQihuaJni.DBGetStrValue(res, 0, 6);
            boardroomOrderBeanList.stoptime = mQihuaJni.DBGetStrValue(res, 0, 7);
            boardroomOrderBeanList.roomid = mQihuaJni.DBGetIntValue(res, 0, 8);
            boardroomOrderBeanList.personcount = mQihuaJni.DBGetStrValue(res, 0, 9);
            boardroomOrderBeanList.desc = mQihuaJni.DBGetStrValue(res, 0, 10);
            boardroomOrderBeanList.revokeuserid = mQihuaJni.DBGetIntValue(res, 0, 11);
            boardroomOrderBeanList.RevokeFlag = mQihuaJni.DBGetIntValue(res, 0, 12);
            boardroomOrderBeanList.RevokeTime = mQihuaJni.DBGetStrValue(res, 0, 13);
            boardroomOrderBeanList.crtime = mQihuaJni.DBGetStrValue(res, 0, 14);
            boardroomOrderBeanList.updatetime = mQihuaJni.DBGetStrValue(res, 0, 15);
            boardroomOrderBeanList.sendstatus = mQihuaJni.DBGetIntValue(res, 0, 16);
            boardroomOrderBeanList.approveflag = mQihuaJni.DBGetIntValue(res, 0, 17);
            boardroomOrderBeanList.handlestate = mQihuaJni.DBGetIntValue(res, 0, 18);
            boardroomOrderBeanList.approvereason = mQihuaJni.DBGetStrValue(res, 0, 19);
            boardroomOrderBeanList.approvetime = mQihuaJni.DBGetStrValue(res, 0, 20);
            boardroomOrderBeanList.deleted = mQihuaJni.DBGetIntValue(res, 0, 21);
            boardroomOrderBeanList.seeflag = mQihuaJni.DBGetIntValue(res, 0, 22);
            boardroomOrderBeanList.draftflag = mQihuaJni.DBGetIntValue(res, 0, 23);
            boardroomOrderBeanList.detailurl = mQihuaJni.DBGetStrValue(res, 0, 24);
        }
        // Released before the ownership check, which needs only the copied senduser value.
        mQihuaJni.DBRelease(res);
        // Ownership is checked again in Java: a row whose senduser differs from GetUserID yields
        // null. The SQL already requires the same equality, so both checks must agree for a bean
        // to be returned.
        if (boardroomOrderBeanList.senduser != mQihuaJni.GetUserID()) {
            return null;
        }
        return boardroomOrderBeanList;
    }


    /**
     * 查询信息
     */
    public BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean getBoardRoomOrderByServID(int servID) {
        // Looks up a booking by servid with no other condition, so deleted, draft, revoked and
        // unsent rows are all returned. There is no ORDER BY, so when servid repeats before
        // DelApprovalRepeat runs, row 0 is whichever row the database returns first.
        String sql = "select id ," +
                "servid, " +
                "senduser," +
                "sendname," +
                "subject ," +
                "seldate ," +
                "starttime ," +
                "endtime ," +
                "roomid," +
                "personcount," +
                "desc ," +
                "RevokeUserId , " +
                "RevokeFlag," +
                "RevokeTime , " +
                "crtime , " +
                "updatetime ," +
                "sendstatus ," +
                "approveflag," +
                "handlestate ," +
                "approvereason," +
                "approvetime ," +
                "deleted ," +
                "seeflag," +
                "draftflag," +
                "detailurl " +
                "from qihua_boardroom_table where servid = " + servID;

        long res;

        // A zero handle means nothing was found and returns null.
        res = mQihuaJni.DBExecSql(sql);
        if (res == 0) {
            mQihuaJni.DBRelease(res);
            return null;
        }
        // No row with this servid also returns null.
        int count = mQihuaJni.DBGetRecordCount(res);
        if (0 == count) {
            mQihuaJni.DBRelease(res);
            return null;
        }

        // Copies row 0 in full, including the deleted and draftflag values, so callers can inspect
        // those flags themselves.
        BoardRoomNew boardRoomNew = new BoardRoomNew();
        BoardRoomNew.BoardRoom boardRoom = boardRoomNew.new BoardRoom();
        BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean boardroomOrderBeanList = boardRoom.new BoardroomOrderBeanListBean();
        {
            boardroomOrderBeanList.id = mQihuaJni.DBGetIntValue(res, 0, 0);
            boardroomOrderBeanList.servid = mQihuaJni.DBGetIntValue(res, 0, 1);
            boardroomOrderBeanList.senduser = mQihuaJni.DBGetIntValue(res, 0, 2);
            boardroomOrderBeanList.sendname = mQihuaJni.DBGetStrValue(res, 0, 3);
            boardroomOrderBeanList.subject = mQihuaJni.DBGetStrValue(res, 0, 4);
            boardroomOrderBeanList.boardtime = mQihuaJni.DBGetStrValue(res, 0, 5);
            boardroomOrderBeanList.starttime = mQihuaJni.DBGetStrValue(res, 0, 6);
            boardroomOrderBeanList.stoptime = mQihuaJni.DBGetStrValue(res, 0, 7);
            boardroomOrderBeanList.roomid = mQihuaJni.DBGetIntValue(res, 0, 8);
            boardroomOrderBeanList.personcount = mQihuaJni.DBGetStrValue(res, 0, 9);
            boardroomOrderBeanList.desc = mQihuaJni.DBGetStrValue(res, 0, 10);
            boardroomOrderBeanList.revokeuserid = mQihuaJni.DBGetIntValue(res, 0, 11);
            boardroomOrderBeanList.RevokeFlag = mQihuaJni.DBGetIntValue(res, 0, 12);
            boardroomOrderBeanList.RevokeTime = mQihuaJni.DBGetStrValue(res, 0, 13);
            boardroomOrderBeanList.crtime = mQihuaJni.DBGetStrValue(res, 0, 14);
            boardroomOrderBeanList.updatetime = mQihuaJni.DBGetStrValue(res, 0, 15);
            boardroomOrderBeanList.sendstatus = mQihuaJni.DBGetIntValue(res, 0, 16);
            boardroomOrderBeanList.approveflag = mQihuaJni.DBGetIntValue(res, 0, 17);
            boardroomOrderBeanList.handlestate = mQihuaJni.DBGetIntValue(res, 0, 18);
            boardroomOrderBeanList.approvereason = mQihuaJni.DBGetStrValue(res, 0, 19);
            boardroomOrderBeanList.approvetime = mQihuaJni.DBGetStrValue(res, 0, 20);
            boardroomOrderBeanList.deleted = mQihuaJni.DBGetIntValue(res, 0, 21);
            boardroomOrderBeanList.seeflag = mQihuaJni.DBGetIntValue(res, 0, 22);
            boardroomOrderBeanList.draftflag = mQihuaJni.DBGetIntValue(res, 0, 23);
            boardroomOrderBeanList.detailurl = mQihuaJni.DBGetStrValue(res, 0, 24);
        }

        // Released after the copy. The returned bean does not depend on the handle.
        mQihuaJni.DBRelease(res);
        return boardroomOrderBeanList;
    }


    /**
     * 通过id查询预定信息
     */
    public BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean getBoardRoomOrderByID(int id) {
        // Fetches a booking by its local id column that is not deleted, regardless of owner,
        // approval or send state. It returns null when the id is absent or the row is marked
        // deleted.
        String sql = "select id ," +
                "servid, " +
                "senduser," +
                "sendname," +
                "subject ," +
                "seldate ," +
                "starttime ," +
                "endtime ," +
                "roomid," +
                "personcount," +
                "desc ," +
                "RevokeUserId , " +
                "RevokeFlag," +
                "RevokeTime , " +
                "crtime , " +
                "updatetime ," +
                "sendstatus ," +
                "approveflag," +
                "handlestate ," +
                "approvereason," +
                "approvetime ," +
                "deleted ," +
                "seeflag," +
                "draftflag," +
                "detailurl " +
                "from qihua_boardroom_table where deleted = 0 and " + "id = " + id;

        long res;

        // Runs the id lookup. A zero handle returns null.
        res = mQihuaJni.DBExecSql(sql);
        if (res == 0) {
            mQihuaJni.DBRelease(res);
            return null;
        }
        // The id selects at most the rows carrying it, and zero rows return null.
        int count = mQihuaJni.DBGetRecordCount(res);
        if (0 == count) {
            mQihuaJni.DBRelease(res);
            return null;
        }
        // Copies row 0 with the 25-column booking map.
        BoardRoomNew boardRoomNew = new BoardRoomNew();
        BoardRoomNew.BoardRoom boardRoom = boardRoomNew.new BoardRoom();
        BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean boardroomOrderBeanList = boardRoom.new BoardroomOrderBeanListBean();
        {
            boardroomOrderBeanList.id = mQihuaJni.DBGetIntValue(res, 0, 0);
            boardroomOrderBeanList.servid = mQihuaJni.DBGetIntValue(res, 0, 1);
            boardroomOrderBeanList.senduser = mQihuaJni.DBGetIntValue(res, 0, 2);
            boardroomOrderBeanList.sendname = mQihuaJni.DBGetStrValue(res, 0, 3);
            boardroomOrderBeanList.subject = mQihuaJni.DBGetStrValue(res, 0, 4);
            boardroomOrderBeanList.boardtime = mQihuaJni.DBGetStrValue(res, 0, 5);
            boardroomOrderBeanList.starttime = mQihuaJni.DBGetStrValue(res, 0, 6);
            boardroomOrderBeanList.stoptime = mQihuaJni.DBGetStrValue(res, 0, 7);
            boardroomOrderBeanList.roomid = mQihuaJni.DBGetIntValue(res, 0, 8);
            boardroomOrderBeanList.personcount = mQihuaJni.DBGetStrValue(res, 0, 9);
            boardroomOrderBeanList.desc = mQihuaJni.DBGetStrValue(res, 0, 10);
            boardroomOrderBeanList.revokeuserid = mQihuaJni.DBGetIntValue(res, 0, 11);
            boardroomOrderBeanList.RevokeFlag = mQihuaJni.DBGetIntValue(res, 0, 12);
            boardroomOrderBeanList.RevokeTime = mQihuaJni.DBGetStrValue(res, 0, 13);
            boardroomOrderBeanList.crtime = mQihuaJni.DBGetStrValue(res, 0, 14);
            boardroomOrderBeanList.updatetime = mQihuaJni.DBGetStrValue(res, 0, 15);
            boardroomOrderBeanList.sendstatus = mQihuaJni.DBGetIntValue(res, 0, 16);
            boardroomOrderBeanList.approveflag = mQihuaJni.DBGetIntValue(res, 0, 17);
            boardroomOrderBeanList.handlestate = mQihuaJni.DBGetIntValue(res, 0, 18);
            boardroomOrderBeanList.approvereason = mQihuaJni.DBGetStrValue(res, 0, 19);
            boardroomOrderBeanList.approvetime = mQihuaJni.DBGetStrValue(res, 0, 20);
            boardroomOrderBeanList.deleted = mQihuaJni.DBGetIntValue(res, 0, 21);
            boardroomOrderBeanList.seeflag = mQihuaJni.DBGetIntValue(res, 0, 22);
            boardroomOrderBeanList.draftflag = mQihuaJni.DBGetIntValue(res, 0, 23);
            boardroomOrderBeanList.detailurl = mQihuaJni.DBGetStrValue(res, 0, 24);
        }

        // The handle is released once the fields are copied.
        mQihuaJni.DBRelease(res);
        return boardroomOrderBeanList;
    }


    /**
     * 获取自己最近一条已处理的会议室预定数据
     */
    public BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean getBoardRoomOrderlastid() {
        // Returns the current user's booking with the largest local id among rows that are not
        // deleted and have a handlestate other than 0, through order by id desc limit 1. Ordering
        // is by id, not crtime, and sendstatus is not filtered.
        String sql = "select id ," +
                "servid, " +
                "senduser," +
                "sendname," +
                "subject ," +
                "seldate ," +
                "starttime ," +
                "endtime ," +
                "roomid," +
                "personcount," +
                "desc ," +
                "RevokeUserId , " +
                "RevokeFlag," +
                "RevokeTime , " +
                "crtime , " +
                "updatetime ," +
                "sendstatus ," +
                "approveflag," +
                "handlestate ," +
                "approvereason," +
                "approvetime ," +
                "deleted ," +
                "seeflag," +
                "draftflag," +
                "detailurl " +
                "from qihua_boardroom_table where deleted = 0 and handlestate != 0 and " + "senduser = '" + mQihuaJni.GetUserID() + "' order by id desc limit 1";

        long res;

        // A zero handle returns null.
        res = mQihuaJni.DBExecSql(sql);
        if (res == 0) {
            mQihuaJni.DBRelease(res);
            return null;
        }
        // A user with no handled booking gets null.
        int count = mQihuaJni.DBGetRecordCount(res);
        if (0 == count) {
            mQihuaJni.DBRelease(res);
            return null;
        }
        // With limit 1, row 0 is the only row, and it is copied in full.
        BoardRoomNew boardRoomNew = new BoardRoomNew();
        BoardRoomNew.BoardRoom boardRoom = boardRoomNew.new BoardRoom();
        BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean boardroomOrderBeanList = boardRoom.new BoardroomOrderBeanListBean();
        {
            boardroomOrderBeanList.id = mQihuaJni.DBGetIntValue(res, 0, 0);
            boardroomOrderBeanList.servid = mQihuaJni.DBGetIntValue(res, 0, 1);
            boardroomOrderBeanList.senduser = mQihuaJni.DBGetIntValue(res, 0, 2);
            boardroomOrderBeanList.sendname = mQihuaJni.DBGetStrValue(res, 0, 3);
            boardroomOrderBeanList.subject = mQihuaJni.DBGetStrValue(res, 0, 4);
            boardroomOrderBeanList.boardtime = mQihuaJni.DBGetStrValue(res, 0, 5);
            boardroomOrderBeanList.starttime = mQihuaJni.DBGetStrValue(res, 0, 6);
            boardroomOrderBeanList.stoptime = mQihuaJni.DBGetStrValue(res, 0, 7);
            boardroomOrderBeanList.roomid = mQihuaJni.DBGetIntValue(res, 0, 8);
            boardroomOrderBeanList.personcount = mQihuaJni.DBGetStrValue(res, 0, 9);
            boardroomOrderBeanList.desc = mQihuaJni.DBGetStrValue(res, 0, 10);
            boardroomOrderBeanList.revokeuserid = mQihuaJni.DBGetIntValue(res, 0, 11);
            boardroomOrderBeanList.RevokeFlag = mQihuaJni.DBGetIntValue(res, 0, 12);
            boardroomOrderBeanList.RevokeTime = mQihuaJni.DBGetStrValue(res, 0, 13);
            boardroomOrderBeanList.crtime = mQihuaJni.DBGetStrValue(res, 0, 14);
            boardroomOrderBeanList.updatetime = mQihuaJni.DBGetStrValue(res, 0, 15);
            boardroomOrderBeanList.sendstatus = mQihuaJni.DBGetIntValue(res, 0, 16);
            boardroomOrderBeanList.approveflag = mQihuaJni.DBGetIntValue(res, 0, 17);
            boardroomOrderBeanList.handlestate = mQihuaJni.DBGetIntValue(res, 0, 18);
            boardroomOrderBeanList.approvereason = mQihuaJni.DBGetStrValue(res, 0, 19);
            boardroomOrderBeanList.approvetime = mQihuaJni.DBGetStrValue(res, 0, 20);
            boardroomOrderBeanList.deleted = mQihuaJni.DBGetIntValue(res, 0, 21);
            boardroomOrderBeanList.seeflag = mQihuaJni.DBGetIntValue(res, 0, 22);
            boardroomOrderBeanList.draftflag = mQihuaJni.DBGetIntValue(res, 0, 23);
            boardroomOrderBeanList.detailurl = mQihuaJni.DBGetStrValue(res, 0, 24);
        }
        return boardroomOrderBeanList;
    }

    /**
     * 通过id查询自己的预定信息
     */
    public BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean getBoardRoomOrderByID1(int id) {
        // Same as getBoardRoomOrderByID but also requires senduser to equal GetUserID, so another
        // user's booking with that id yields null.
        String sql = "select id ," +
                "servid, " +
                "senduser," +
                "sendname," +
                "subject ," +
                "seldate ," +
                "starttime ," +
                "endtime ," +
                "roomid," +
                "personcount," +
                "desc ," +
                "RevokeUserId , " +
                "RevokeFlag," +
                "RevokeTime , " +
                "crtime , " +
                "updatetime ," +
                "sendstatus ," +
                "approveflag," +
                "handlestate ," +
                "approvereason," +
                "approvetime ," +
                "deleted ," +
                "seeflag," +
                "draftflag," +
                "detailurl " +
                "from qihua_boardroom_table where deleted = 0 and senduser = '" + mQihuaJni.GetUserID() + "' and id = " + id;
        long res;

        // A zero handle returns null.
        res = mQihuaJni.DBExecSql(sql);
        if (res == 0) {
            mQihuaJni.DBRelease(res);
            return null;
        }
        // A missing, deleted or foreign booking gives zero rows and returns null.
        int count = mQihuaJni.DBGetRecordCount(res);
        if (0 == count) {
            mQihuaJni.DBRelease(res);
            return null;
        }
        // Copies the single owned booking from row 0.
        BoardRoomNew boardRoomNew = new BoardRoomNew();
        BoardRoomNew.BoardRoom boardRoom = boardRoomNew.new BoardRoom();
        BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean boardroomOrderBeanList = boardRoom.new BoardroomOrderBeanListBean();
        {
            boardroomOrderBeanList.id = mQihuaJni.DBGetIntValue(res, 0, 0);
            boardroomOrderBeanList.servid = mQihuaJni.DBGetIntValue(res, 0, 1);
            boardroomOrderBeanList.senduser = mQihuaJni.DBGetIntValue(res, 0, 2);
            boardroomOrderBeanList.sendname = mQihuaJni.DBGetStrValue(res, 0, 3);
            boardroomOrderBeanList.subject = mQihuaJni.DBGetStrValue(res, 0, 4);
            boardroomOrderBeanList.boardtime = mQihuaJni.DBGetStrValue(res, 0, 5);
            boardroomOrderBeanList.starttime = mQihuaJni.DBGetStrValue(res, 0, 6);
            boardroomOrderBeanList.stoptime = mQihuaJni.DBGetStrValue(res, 0, 7);
            boardroomOrderBeanList.roomid = mQihuaJni.DBGetIntValue(res, 0, 8);
            boardroomOrderBeanList.personcount = mQihuaJni.DBGetStrValue(res, 0, 9);
            boardroomOrderBeanList.desc = mQihuaJni.DBGetStrValue(res, 0, 10);
            boardroomOrderBeanList.revokeuserid = mQihuaJni.DBGetIntValue(res, 0, 11);
            boardroomOrderBeanList.RevokeFlag = mQihuaJni.DBGetIntValue(res, 0, 12);
            boardroomOrderBeanList.RevokeTime = mQihuaJni.DBGetStrValue(res, 0, 13);
            boardroomOrderBeanList.crtime = mQihuaJni.DBGetStrValue(res, 0, 14);
            boardroomOrderBeanList.updatetime = mQihuaJni.DBGetStrValue(res, 0, 15);
            boardroomOrderBeanList.sendstatus = mQihuaJni.DBGetIntValue(res, 0, 16);
            boardroomOrderBeanList.approveflag = mQihuaJni.DBGetIntValue(res, 0, 17);
            boardroomOrderBeanList.handlestate = mQihuaJni.DBGetIntValue(res, 0, 18);
            boardroomOrderBeanList.approvereason = mQihuaJni.DBGetStrValue(res, 0, 19);
            boardroomOrderBeanList.approvetime = mQihuaJni.DBGetStrValue(res, 0, 20);
            boardroomOrderBeanList.deleted = mQihuaJni.DBGetIntValue(res, 0, 21);
            boardroomOrderBeanList.seeflag = mQihuaJni.DBGetIntValue(res, 0, 22);
            boardroomOrderBeanList.draftflag = mQihuaJni.DBGetIntValue(res, 0, 23);
            boardroomOrderBeanList.detailurl = mQihuaJni.DBGetStrValue(res, 0, 24);
        }

        // Released after the copy.
        mQihuaJni.DBRelease(res);
        return boardroomOrderBeanList;
    }


    /**
     * 查询未读共享列表
     */
    public ArrayList<BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean> getUnReadSharedBoardRoomOrderList() {
        // Lists bookings not yet marked seen: not deleted, seeflag 0 and sendstatus 0, for any
        // sender and in no specified order. setBoardroomOrderSeeflag is what removes a row from
        // this list.
        ArrayList<BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean> boardRoomList = new ArrayList<>();
        long res;

        String sql = "select id ," +
                "servid, " +
                "senduser," +
                "sendname," +
                "subject ," +
                "seldate ," +
                "starttime ," +
                "endtime ," +
                "roomid," +
                "personcount," +
                "desc ," +
                "RevokeUserId , " +
                "RevokeFlag," +
                "RevokeTime , " +
                "crtime , " +
                "updatetime ," +
                "sendstatus ," +
                "approveflag," +
                "handlestate ," +
                "approvereason," +
                "approvetime ," +
                "deleted ," +
                "seeflag," +
                "draftflag," +
                "detailurl " +
                "from qihua_boardroom_table where deleted = 0 and seeflag= 0 and sendstatus =0 ";
        // Executes the unread query. A zero handle returns the empty list.
        res = mQihuaJni.DBExecSql(sql);
        if (res == 0) {
            mQihuaJni.DBRelease(res);
            return boardRoomList;
        }
        // No unseen bookings returns the empty list.
        int count = mQihuaJni.DBGetRecordCount(res);
        if (0 == count) {
            mQihuaJni.DBRelease(res);
            return boardRoomList;
        }

        // Each unseen booking becomes one bean. The order is whatever the database returns, since
        // there is no ORDER BY.
        for (int i = 0; i < count; i++) {
            BoardRoomNew boardRoomNew = new BoardRoomNew();
            BoardRoomNew.BoardRoom boardRoom = boardRoomNew.new BoardRoom();
            BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean boardroomOrderBeanList = boardRoom.new BoardroomOrderBeanListBean();
            {
                boardroomOrderBeanList.id = mQihuaJni.DBGetIntValue(res, i, 0);
                boardroomOrderBeanList.servid = mQihuaJni.DBGetIntValue(res, i, 1);
                boardroomOrderBeanList.senduser = mQihuaJni.DBGetIntValue(res, i, 2);
                boardroomOrderBeanList.sendname = mQihuaJni.DBGetStrValue(res, i, 3);
                boardroomOrderBeanList.subject = mQihuaJni.DBGetStrValue(res, i, 4);
                boardroomOrderBeanList.boardtime = mQihuaJni.DBGetStrValue(res, i, 5);
                boardroomOrderBeanList.starttime = mQihuaJni.DBGetStrValue(res, i, 6);
                boardroomOrderBeanList.stoptime = mQihuaJni.DBGetStrValue(res, i, 7);
                boardroomOrderBeanList.roomid = mQihuaJni.DBGetIntValue(res, i, 8);
                boardroomOrderBeanList.personcount = mQihuaJni.DBGetStrValue(res, i, 9);
                boardroomOrderBeanList.desc = mQihuaJni.DBGetStrValue(res, i, 10);
                boardroomOrderBeanList.revokeuserid = mQihuaJni.DBGetIntValue(res, i, 11);
                boardroomOrderBeanList.RevokeFlag = mQihuaJni.DBGetIntValue(res, i, 12);
                boardroomOrderBeanList.RevokeTime = mQihuaJni.DBGetStrValue(res, i, 13);
                boardroomOrderBeanList.crtime = mQihuaJni.DBGetStrValue(res, i, 14);
                boardroomOrderBeanList.updatetime = mQihuaJni.DBGetStrValue(res, i, 15);
                boardroomOrderBeanList.sendstatus = mQihuaJni.DBGetIntValue(res, i, 16);
                boardroomOrderBeanList.approveflag = mQihuaJni.DBGetIntValue(res, i, 17);
                boardroomOrderBeanList.handlestate = mQihuaJni.DBGetIntValue(res, i, 18);
                boardroomOrderBeanList.approvereason = mQihuaJni.DBGetStrValue(res, i, 19);
                boardroomOrderBeanList.approvetime = mQihuaJni.DBGetStrValue(res, i, 20);
                boardroomOrderBeanList.deleted = mQihuaJni.DBGetIntValue(res, i, 21);
                boardroomOrderBeanList.seeflag = mQihuaJni.DBGetIntValue(res, i, 22);
                boardroomOrderBeanList.draftflag = mQihuaJni.DBGetIntValue(res, i, 23);
                boardroomOrderBeanList.detailurl = mQihuaJni.DBGetStrValue(res, i, 24);
            }
            boardRoomList.add(boardroomOrderBeanList);
        }
        // The handle is released after the final row.
        mQihuaJni.DBRelease(res);
        return boardRoomList;
    }


    /**
     * 获取未读的共享数量
     */
    public int getUnReadSharedBoardRoomOrderCount() {
        // Counts unseen bookings, but unlike getUnReadSharedBoardRoomOrderList it also requires
        // senduser to equal GetUserID. This count can therefore be smaller than that list's size.
        long res;
        String sql = "select id ," +
                "servid, " +
                "senduser," +
                "sendname," +
                "subject ," +
                "seldate ," +
                "starttime ," +
                "endtime ," +
                "roomid," +
                "personcount," +
                "desc ," +
                "RevokeUserId , " +
                "RevokeFlag," +
                "RevokeTime , " +
                "crtime , " +
                "updatetime ," +
                "sendstatus ," +
                "approveflag," +
                "handlestate ," +
                "approvereason," +
                "approvetime ," +
                "deleted ," +
                "seeflag," +
                "draftflag," +
                "detailurl " +
                "from qihua_boardroom_table where deleted = 0 and seeflag= 0 and senduser = '" + mQihuaJni.GetUserID() + "' and " + "sendstatus =0 ";
        // Only the row count of this query is used. No cell values are read.
        res = mQihuaJni.DBExecSql(sql);
        // A missing handle reports 0 unread.
        if (res == 0) {
            mQihuaJni.DBRelease(res);
            return 0;
        }
        // The count is read before the release, while the handle is still held.
        int count = mQihuaJni.DBGetRecordCount(res);
        mQihuaJni.DBRelease(res);
        return count;
    }

    /**
     * 转义SQL字符串字面量中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal: it's becomes
        // it''s. A null value is returned as null, which string concatenation then writes as the
        // four letters null between the quotes. Only single quotes are changed, and LIKE wildcards
        // and other characters pass through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

}
