package com.ixvivik.qihua.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件和目录操作
 */
public class FileHelper {

    /**
     * 路径上是否存在文件（或目录）。空路径返回 false。
     */
    public static boolean checkFileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return new File(path).exists();
    }

    /**
     * 建目录（含上级目录）。返回目录是否存在；路径上已有同名文件时建不成，返回 false。
     */
    public static boolean creatDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        if (dir.isDirectory()) {
            return true;
        }
        return dir.mkdirs();
    }

    /**
     * 删除一个文件。不存在或是目录时什么也不做，返回 false。
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * 删除文件或整个目录（连同其中所有内容）。
     */
    public static boolean deleteFileDirectory(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFileDirectory(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * 把 sourcePath 复制到 targetPath，目标的上级目录不存在时先建好，已有的目标被覆盖。
     * 源文件不存在或目标无法创建时抛出 FileNotFoundException；复制中途的读写错误只记录日志，
     * 此时目标可能不完整。
     */
    public static void copyFile(String sourcePath, String targetPath) throws FileNotFoundException {
        File target = new File(targetPath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(sourcePath);
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
