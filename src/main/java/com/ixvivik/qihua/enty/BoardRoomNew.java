/*
 * Serializable response tree for meeting rooms: a code plus a list of rooms, each room carrying
 * its bookings as booking beans. Both nested classes are non-static inner classes, so code outside
 * must create them through an enclosing instance. Java serialization of a booking also writes the
 * room and the response it belongs to.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Response wrapper holding a code and a list of rooms. Within this file, BoardRoom means the
 * nested class below, not com.ixvivik.qihua.enty.BoardRoom.
 */
public class BoardRoomNew implements Serializable {
    public String code;
    /**
     * It has no initializer, so it stays null until assigned, unlike the eagerly created list in
     * the top-level BoardRoom class.
     */
    public ArrayList<BoardRoom> data;

    /**
     * All fields are public and there are no methods, so every field is read and written directly;
     * any field left unset keeps Java's default of null or 0.
     */
    public class BoardRoom implements Serializable {
        public int id;
        public String roomname;
        public String logo;
        public String desc;
        public String description;
        public String code;
        public String position;
        public int sortno;
        public String msg;
        public int compid; //公司id
        public String exp2;
        public String exp1;
        public int maxpersons;
        public int maxcount;
        /**
         * Null until assigned, like every list field in this file.
         */
        public ArrayList<BoardroomOrderBeanListBean> boardroomOrderBeanList;

        public int curPage;
        public int pageSize;
        public String address;
        /**
         * Because it is declared with a wildcard, elements come back as Object, and nothing but
         * null can be added through this reference.
         */
        public List<?> order;
        public int oldSortno;
        public int newSortno;


        public int roomid;
        public String roomids;

        public String deparmenttid; //可用部门id集合

        public int manageid; //管理员id

        public int userid; //用户id
        public String approveuser; //审批人
        public String starttime;  //生效时间
        public String stoptime;  //失效时间

        public int createuser;  //申请人
        public String createtime;  //申请时间
        public String updatetime;  //操作时间
        public String remark;
        public int subtype;
        public String picturefile;
        public int pictureFileState;
        public int status;
        public List<String> timePeriod;

        /**
         * Booking record; ApproveMsg.boardRoomOrder holds this type, so an approval message
         * carries this form rather than BoardRoomOrder.
         */
        public class BoardroomOrderBeanListBean implements Serializable {
            public int compid; //公司id
            public String exp1;
            public String exp2;
            public int RevokeFlag;
            public String RevokeTime;
            public String approveopinion;
            public int addType;
            public int id;
            public int orderid;
            public int userid;

            /**
             * Stored as a string, while the persons field below holds an int.
             */
            public String personcount; //参加人

            public String detailurl;
            public String boardtime;
            public int deleted;
            public int seeflag;
            public int draftflag;

            public int myType;


            public String meetingname;
            public String subject;
            public String meetingnameremark;



            public String crtime;
            public String updatetime;
            public String createtime;
            public int senduser;
            public String sendname;
            public int servid;
            public String desc;
            public int sendstatus;

            //申请人
            public String orderuserid;
            public String orderusername;

            //审批
            public int approveflag;
            public String approveuserid;
            public String approveusername;
            public int handlestate;
            public String approvereason;
            public String approvetime;

            //撤销
            public int revokeuserid;
            public String revokeusername;
            public String revokeropninion;
            public String revoketime;

            //操作系统
            public String os;

            public String starttime;
            public String stoptime;

            //会议室
            public int roomid;
            public String roomname;;

            //人数
            public int persons;

        }
    }
}
