/*
 * Serializable approval-flow record with handling state, sender and revoke data, plus form fields
 * for car use (useCarType, driverMan, places, personCount) and seals (sealType, sealCount).
 * generateTempFlow snapshots the fields a user fills in, and isChanged compares such a snapshot
 * with another instance. A caller can keep a copy before editing and later ask whether the form
 * differs.
 */
package com.ixvivik.qihua.enty;

import android.text.TextUtils;

import java.io.Serializable;

public class YqflowInfo implements Serializable {
    public int ID;
    public int sendUser;
    public String revokeName;
    public int servID;
    public String sendname;
    public int handlestate; // 0:无需处理开启或未批准 1:未处理 2：同意 3：拒绝 4：转发
    public int handleflag; // 是否需要批准
    public int handleFinish; // 是否办结
    public String handletext;
    public String prompttext;
    public String canceldesc; // 撤销说明
    public int sendStatus; // 发送标志
    public int sendFlag; // 通知发送标志
    public int recvFlag; // 接收标志
    public String exeuser;
    public String approvalUsers; // 审批人
    public int seeFlag; // 是否查看标志
    public String crtime;
    public String updatetime;
    public int deleted;
    public String docfile;
    public String localDocFile; // 本地文档文件路径
    public int draftFlag; // 如果是从草稿编辑，再重新编辑，则标记为true，发送草稿后变为普通条目

    public int approvflag;
    public int flowtype;
    public int useCarType;
    public String startTime;
    public String endTime;
    public String driverMan;
    public String fromPlace;
    public String toPlace;
    public String passPlace;
    public int personCount;
    public String reason;
    public int isFast;
    public int sealType;
    public int sealCount;

    public int revoke;
    public String revokeTime;

    /**
     * sendUserInfo holds a full UserInfor for the sender; generateTempFlow does not copy it.
     */
    public UserInfor sendUserInfo;

    /**
     * Copies fifteen form fields into a new instance and leaves ID, servID, the handling, status
     * and revoke fields, and sendUserInfo at their defaults. Strings are copied as references,
     * which is fine because they are immutable.
     */
    public YqflowInfo generateTempFlow() {
        YqflowInfo yqflowInfo = new YqflowInfo();
        yqflowInfo.useCarType = useCarType;
        yqflowInfo.startTime = startTime;
        yqflowInfo.endTime = endTime;
        yqflowInfo.driverMan = driverMan;
        yqflowInfo.fromPlace = fromPlace;
        yqflowInfo.toPlace = toPlace;
        yqflowInfo.passPlace = passPlace;
        yqflowInfo.personCount = personCount;
        yqflowInfo.reason = reason;
        yqflowInfo.approvalUsers = approvalUsers;
        yqflowInfo.exeuser = exeuser;
        yqflowInfo.isFast = isFast;
        yqflowInfo.localDocFile = localDocFile;
        yqflowInfo.sealType = sealType;
        yqflowInfo.sealCount = sealCount;


        return yqflowInfo;
    }

    /**
     * Returns true for a null argument, or when any compared field differs. Strings treat null and
     * empty as equal: endTime null here and "" in the argument match, but "x" in the argument
     * against null here fails, since equals(null) is false. Int fields such as personCount and
     * sealCount must be exactly equal.
     */
    public boolean isChanged(YqflowInfo yqflowInfo) {
        if (yqflowInfo == null) {
            return true;
        }
        boolean useCarTypeResult = yqflowInfo.useCarType == useCarType;
        // The ternary calls equals only on the argument's value after it is known to be non-empty,
        // so a null on either side never throws.
        boolean startTimeResult = TextUtils.isEmpty(yqflowInfo.startTime) ? TextUtils.isEmpty(startTime) : yqflowInfo.startTime.equals(startTime);
        boolean endTimeResult = TextUtils.isEmpty(yqflowInfo.endTime) ? TextUtils.isEmpty(endTime) : yqflowInfo.endTime.equals(endTime);
        boolean driverManResult = TextUtils.isEmpty(yqflowInfo.driverMan) ? TextUtils.isEmpty(driverMan) : yqflowInfo.driverMan.equals(driverMan);
        boolean fromPlaceResult = TextUtils.isEmpty(yqflowInfo.fromPlace) ? TextUtils.isEmpty(fromPlace) : yqflowInfo.fromPlace.equals(fromPlace);
        boolean toPlaceResult = TextUtils.isEmpty(yqflowInfo.toPlace) ? TextUtils.isEmpty(toPlace) : yqflowInfo.toPlace.equals(toPlace);
        boolean passPlaceResult = TextUtils.isEmpty(yqflowInfo.passPlace) ? TextUtils.isEmpty(passPlace) : yqflowInfo.passPlace.equals(passPlace);
        boolean personCountResult = yqflowInfo.personCount == personCount;
        boolean reasonResult = TextUtils.isEmpty(yqflowInfo.reason) ? TextUtils.isEmpty(reason) : yqflowInfo.reason.equals(reason);
        boolean approvalUsersResult = TextUtils.isEmpty(yqflowInfo.approvalUsers) ? TextUtils.isEmpty(approvalUsers) : yqflowInfo.approvalUsers.equals(approvalUsers);
        boolean isFastResult = yqflowInfo.isFast == isFast;
        boolean localDocFileResult = TextUtils.isEmpty(yqflowInfo.localDocFile) ? TextUtils.isEmpty(localDocFile) : yqflowInfo.localDocFile.equals(localDocFile);
        boolean sealTypeResult = yqflowInfo.sealType == sealType;
        boolean sealCountResult = yqflowInfo.sealCount == sealCount;
        // The result negates all fourteen matches taken together, so a single differing field,
        // such as sealCount 1 against 2, is enough to report a change.
        return !(useCarTypeResult && startTimeResult && endTimeResult && driverManResult && fromPlaceResult && toPlaceResult && passPlaceResult
            && personCountResult && reasonResult && approvalUsersResult && isFastResult && localDocFileResult && sealTypeResult && sealCountResult);
    }
}
