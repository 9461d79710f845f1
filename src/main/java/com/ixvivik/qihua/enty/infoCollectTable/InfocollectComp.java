/*
 * Serializable data holder with public fields for one component row tied to a relation id; the
 * last two fields are flagged @DBInject(false), unlike the rest.
 */
package com.ixvivik.qihua.enty.infoCollectTable;

import com.ixvivik.qihua.db.DBInject;

import java.io.Serializable;

public class InfocollectComp implements Serializable
{
    public int    ID;
    public int    relationid;
    public int    type;
    public String name;
    public String descinfo;
    public int    sortindex;
    public String crname;
    public String crtime;
    
    @DBInject(false)
    public String value;
    @DBInject(false)
    public String extdata;
}
