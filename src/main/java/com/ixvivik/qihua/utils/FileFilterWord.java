package com.ixvivik.qihua.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * 只留下 Word 文档（.doc/.docx，不分大小写）和可继续查找的子目录，隐藏文件和隐藏目录除外。
 */
public class FileFilterWord implements FileFilter {

    @Override
    public boolean accept(File file) {
        if (file == null || file.isHidden()) {
            return false;
        }
        if (file.isDirectory()) {
            return file.canRead();
        }
        String name = file.getName().toLowerCase();
        return name.endsWith(".doc") || name.endsWith(".docx");
    }
}
