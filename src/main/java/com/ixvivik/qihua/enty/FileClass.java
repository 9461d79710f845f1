/*
 * Serializable holder for one file-cabinet category.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 文件柜分类 (qihua_fileclass)
 */
public class FileClass implements Serializable {
    public int id;
    public int fileclass;
    public String subject;
    public String createtime;
    /**
     * parentid links a category to another category's id.
     */
    public int parentid;
}
