/*
 * Serializable holder for one favourite item; callers fill it field by field.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 收藏 (qihua_collection)
 */
public class CollectInfo implements Serializable {
    public int id;
    public int type;
    public String peeruser;
    public String peername;
    public String relationacc;
    public int relationid;
    public String subject;
    public String content;
    public String picturefile;
    public String filepath;
    /**
     * The size is an int, so it cannot exceed Integer.MAX_VALUE.
     */
    public int filesize;
    public String duration;
    public String createtime;
}
