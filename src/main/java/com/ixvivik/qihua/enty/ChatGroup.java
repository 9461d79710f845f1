/*
 * Serializable holder for a discussion group and the member avatars shown for it.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;
import java.util.List;

/**
 * 讨论组
 */
public class ChatGroup implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized groups readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;
    public int GroupID;
    public String GroupAccount; // 讨论组账号
    public String Groupname;
    public String Bulletin; // 公告
    public String UserAccount; // 管理员账号
    public List<String> images; // 成员头像(最多4个)
}
