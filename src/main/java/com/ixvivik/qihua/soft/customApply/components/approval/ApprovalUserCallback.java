/*
 * Receives add and remove requests from an approval grid, named by its itemViewTag.
 */
package com.ixvivik.qihua.soft.customApply.components.approval;

public interface ApprovalUserCallback {

    void delUser(String itemViewTag, String userId);

    void addUser(String itemViewTag);
}
