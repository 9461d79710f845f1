/*
 * Compares a local file's length with the attachment limit that QihuaJni reports in megabytes.
 */
package com.ixvivik.qihua.utils;

import android.text.TextUtils;

import com.ixvivik.qihua.jni.QihuaJni;

import java.io.File;

/**
 * 附件检查
 */
public class AttachmentHelper {

    /**
     * 文件是否超过服务器允许的附件大小。上限由 GetMaxFileSize 给出，单位 M；上限不大于 0 时不限制。
     * 路径为空或文件不存在时返回 false，由调用方继续处理。
     */
    public static boolean isFileOutOfSize(QihuaJni qihuaJni, String filePath) {
        if (qihuaJni == null || TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            return false;
        }
        int maxMb = qihuaJni.GetMaxFileSize();
        if (maxMb <= 0) {
            return false;
        }
        // The limit is widened to long before multiplying, so 10 becomes 10485760 bytes, and large
        // limits cannot overflow int.
        return file.length() > (long) maxMb * 1024L * 1024L;
    }
}
