/*
 * Looks up the most recent system call-log entry for one number through the ContentResolver and
 * copies its columns into a Call.
 */
package com.ixvivik.qihua.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.text.TextUtils;

import com.ixvivik.qihua.enty.Call;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 读取手机系统通话记录
 */
public class ClassUtils {

    /**
     * 系统通话记录中与该号码的最近一次通话；没有记录、号码为空或没有读通话记录的权限时返回 null。
     * 返回的 Call 中：status 为系统的通话类型（CallLog.Calls.TYPE：1 呼入，2 呼出，3 未接，5 拒接…），
     * Outcall 呼出为 1、其余为 0，duration 为秒数，calltime 为 "yyyy-MM-dd HH:mm:ss"，
     * callname 为系统记录的联系人姓名（可能为空）。
     */
    public static Call getCallHistoryList(Context context, ContentResolver resolver, String number) {
        if (resolver == null || TextUtils.isEmpty(number)) {
            return null;
        }
        Cursor cursor = null;
        try {
            // The number must match exactly as stored, so the same number written with spaces or a
            // country prefix finds nothing. Rows come newest first, and only the first is read.
            cursor = resolver.query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE,
                            CallLog.Calls.DATE, CallLog.Calls.DURATION},
                    CallLog.Calls.NUMBER + "=?", new String[]{number},
                    CallLog.Calls.DATE + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            Call call = new Call();
            // The indexes follow the projection order above: 0 number, 1 name, 2 type, 3 date, 4
            // duration.
            call.callnumber = cursor.getString(0);
            call.callname = cursor.getString(1);
            call.status = cursor.getInt(2);
            call.Outcall = call.status == CallLog.Calls.OUTGOING_TYPE ? 1 : 0;
            // DATE is milliseconds since the epoch, formatted in the device's default time zone.
            call.calltime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    .format(new Date(cursor.getLong(3)));
            // DURATION is read as long and narrowed to int seconds.
            call.duration = (int) cursor.getLong(4);
            return call;
        } catch (SecurityException e) {
            MLog.i("ClassUtils", "no permission to read call log: " + e.getMessage());
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The cursor is closed on every path, including the early return for an empty result.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
