/*
 * Serializable holder linking one member to a common group.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 常用组成员 (qihua_commongroupmember)
 */
public class CommonContact implements Serializable {
    public int GroupId;
    public int isInCompany; // 1 公司内联系人
    public String Name;
    public String Account;
    /**
     * Filled by callers that resolve the account.
     */
    public UserInfor userInfor;
}
