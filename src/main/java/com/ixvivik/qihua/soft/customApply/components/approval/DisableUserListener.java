package com.ixvivik.qihua.soft.customApply.components.approval;

import java.util.ArrayList;

/**
 * 已选择人员被更改后通知回调
 */

public interface DisableUserListener {
    // 已禁用用户被更新,type=1更新抄送人,type=2更新审批人
    void disableUsers(ArrayList<String> userList, int type);

    // 删除已选择人员更新返回禁用数组
    void deletedChangeUser(ArrayList<String> userList , int type);
}
