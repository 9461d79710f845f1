/*
 * Serializable approval message that carries, besides its scalar fields, up to five typed payload
 * references, one for each kind of item it can point to.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

public class ApproveMsg implements Serializable {
       public int ServID;
       public int fromuser;
       public int servtype;
       public int Revoke;
       public String Reason;
       public int State;
       public String msgdesc;
       public String msgtime;
       public int Endflag;
       public String fromname;
       public int ID;
       public int SeeFlag;
       public int LocalID;
       public String  localtime;
       public int Deleted;
       public String ExtData;
       public YqflowInfo yqflowInfo;//办事指南
       public Flow2flowinfo flow2flowinfo;//移动应用
       public NewsVo newsVo;//通知通告
       /**
        * This uses the booking bean nested in BoardRoomNew, not the top-level BoardRoomOrder
        * class.
        */
       public BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean boardRoomOrder;//会议
       public Notice notice;//公文
}
