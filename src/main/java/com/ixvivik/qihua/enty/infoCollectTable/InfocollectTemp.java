/*
 * Serializable data holder with public fields for one template record: creator, version, state,
 * title, description and sort order.
 */
package com.ixvivik.qihua.enty.infoCollectTable;

import java.io.Serializable;

public class InfocollectTemp implements Serializable
{
    public int    id;
    public String crname;
    public String crtime;
    public int    version;
    public int    state; // 状态
    public String title;
    public String descinfo;
    public int    sortindex;//排序
}
