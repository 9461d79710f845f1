/*
 * Converts a list of user records into a comma-separated string of their numeric ids, and converts
 * such a string back into a list. Building the string keeps the list order and drops nulls, zero
 * ids and repeated ids. Splitting parses each piece and looks the id up through CoreUtil, so only
 * users that lookup returns come back. The one shared instance is created lazily under a lock and
 * holds no state.
 */
package com.ixvivik.qihua.utils;

import android.text.TextUtils;

import com.ixvivik.qihua.base.CoreUtil;
import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员范围与用户 id 串（"3,8,12"）之间的转换。
 */
public class UserInfoUtil {

    private static UserInfoUtil instance;

    public static synchronized UserInfoUtil getInstance() {
        if (instance == null) {
            instance = new UserInfoUtil();
        }
        return instance;
    }

    private UserInfoUtil() {
    }

    /**
     * 把人员列表拼成逗号分隔的 UserID 串，如 id 3 和 8 得到 "3,8"。null、空列表得到 ""；
     * 列表中的 null 和 UserID 为 0 的项跳过，重复的 id 只写一次。
     */
    public String bulidSendUserRange(List<UserInfor> users) {
        if (users == null || users.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        List<Integer> seen = new ArrayList<Integer>();
        for (UserInfor user : users) {
            // Example: users with ids 3, 0, 8 and 3, plus a null entry, give "3,8". The seen list
            // is searched linearly for each user, so the cost grows with the square of the list
            // length.
            if (user == null || user.UserID == 0 || seen.contains(user.UserID)) {
                continue;
            }
            seen.add(user.UserID);
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(user.UserID);
        }
        return sb.toString();
    }

    /**
     * 把逗号分隔的 UserID 串还原成人员列表（从本地通讯录读取）。空项、非数字项和本地查不到的 id 跳过；
     * 从不返回 null。
     */
    public ArrayList<UserInfor> splitSendUserId(String userIds) {
        ArrayList<UserInfor> users = new ArrayList<UserInfor>();
        if (TextUtils.isEmpty(userIds)) {
            return users;
        }
        for (String s : userIds.split(",")) {
            String id = s.trim();
            if (id.length() == 0) {
                continue;
            }
            int userId;
            try {
                // Pieces are trimmed before parsing, so " 3, 8,,x" leads to lookups for 3 and 8
                // only. The empty piece and "x" are skipped.
                userId = Integer.parseInt(id);
            } catch (NumberFormatException e) {
                continue;
            }
            UserInfor user = CoreUtil.getInstance().getUserInfor(userId);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }
}
