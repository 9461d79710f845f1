/*
 * Checks whether the storage volume that would hold a download path has at least MIN_FREE_BYTES
 * free.
 */
package com.ixvivik.qihua.components.update;

import java.io.File;

/**
 * 下载安装包前检查存储空间
 */
public class MemorySpaceCheck {
    /** 安装包下载至少需要的可用空间 */
    public static final long MIN_FREE_BYTES = 50L * 1024 * 1024;

    /**
     * 要保存的文件 path 所在的存储卷是否还有至少 MIN_FREE_BYTES 可用空间。
     * 文件(及其上级目录)尚不存在时，按最近一个已存在的上级目录所在的卷计算。
     */
    public static boolean hasEnoughMemory(String path) {
        if (path == null) return false;
        File dir = new File(path);
        // Walks up to the nearest existing ancestor: "/sdcard/app/new/a.apk" with only
        // "/sdcard/app" present measures "/sdcard/app".
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        // A relative path with no existing ancestor returns false.
        if (dir == null) return false;
        return dir.getUsableSpace() >= MIN_FREE_BYTES;
    }
}
