/*
 * Plain data holder for one entry in a tree of types: a display name, a url, a numeric type, a
 * collapse flag and nested children. toString prints the children recursively through their own
 * toString.
 */
package com.ixvivik.qihua.soft.customApply.utils;

import java.util.List;

public class ApplyType {

    public String url;
    public String typeName;
    public List<ApplyType> childTypeList;
    public boolean collapse;
    public int type;

    @Override
    public String toString() {
        return "ApplyType{" +
                "url='" + url + '\'' +
                ", typeName='" + typeName + '\'' +
                ", childTypeList=" + childTypeList +
                ", collapse=" + collapse +
                ", type=" + type +
                '}';
    }
}
