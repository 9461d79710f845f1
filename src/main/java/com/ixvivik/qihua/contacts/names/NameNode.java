package com.ixvivik.qihua.contacts.names;

import com.ixvivik.qihua.enty.UserInfor;

/**
 * "百家姓"名单中的一行
 */
public class NameNode {
    /** 对应的用户 */
    public UserInfor userInfor;
    /** 索引首字母(A-Z 或 "#") */
    public String letter;
    /** 部门显示串(NamesAdapter 首次显示时填充) */
    public String deptStr;
    /** 姓是否为字母/数字等非汉字字符 */
    public boolean isSurNameChar;
    /** 是否为该首字母的第一行 */
    public boolean isFirstSection;
}
