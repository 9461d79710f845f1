/*
 * Turns a stored image path into a Glide model: a URL String, a File, or a server address built
 * with CoreApp.getSeverUrl.
 */
package com.ixvivik.qihua.components.photobrowser;

import android.text.TextUtils;

import com.ixvivik.qihua.base.CoreApp;

import java.io.File;

/**
 * 看图界面的图片地址：网络地址原样使用，"file:/" 开头或绝对路径按本地文件，
 * 其它(服务器文件名)拼上文件服务器地址。
 */
class PhotoSource {

    static Object toModel(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        if (path.startsWith("file:")) {
            String local = path.substring("file:".length());
            while (local.startsWith("//")) {
                local = local.substring(1);
            }
            return new File(local);
        }
        if (path.startsWith("/")) {
            return new File(path);
        }
        return CoreApp.getSeverUrl(path) + path;
    }
}
