/*
 * Plain value holder whose constructor takes value, id, type and name in that order, which differs
 * from the field order.
 */
package com.ixvivik.qihua.enty;

public class Content {
    public String value;
    public String type;
    public String name;
    public int id;
    public Content(String value, int id ,String type ,String name) {
        super();
        this.value = value;
        this.id = id;
        this.type = type;
        this.name = name;
    }
}
