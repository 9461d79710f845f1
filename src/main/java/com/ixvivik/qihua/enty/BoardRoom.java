/*
 * Serializable meeting room record; its booking list is created empty, so it is never null on a
 * new instance.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 会议室
 */
public class BoardRoom implements Serializable {
    public int id;
    public String logo;//头像
    public String roomname;//会议室名称
    public String desc;//描述
    public String description;//描述2
    public int maxcount;//最大容量
    public String position;//位置

    public int sortno;
    public ArrayList<BoardRoomOrder> boardroomorderArrayList = new ArrayList<>();

}
