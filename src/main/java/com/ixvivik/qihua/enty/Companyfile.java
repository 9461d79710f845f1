/*
 * Company file record; id and fileclass are boxed and may be null, while allowdownload is a
 * primitive that starts at 0.
 */
package com.ixvivik.qihua.enty;

public class Companyfile {
    public Integer id;
    public String subject;
    public String summary;
    public String createtime;
    public String filepath;
    public Integer fileclass;
    public String filename;
    public String filesize;
    public String senduser;
    public String sendname;
    public int allowdownload;
    public String localpath;//本地保存路径
}
