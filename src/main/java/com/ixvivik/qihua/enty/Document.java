/*
 * Serializable holder for one local document file.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 本机文档
 */
public class Document implements Serializable {
    public String fileName;
    public String filePath;
    public String fileType; // 扩展名: doc/docx/ppt/pptx/xls/xlsx/pdf/txt
    /**
     * The size is a long, so files of 2 GB or more keep their real size.
     */
    public long fileSize;
    public long lastmodified;
}
