/*
 * Holder mapping a flow type and subtype pair to a display name.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 流程类型名称 (qihua_flowtypetoname)
 */
public class FlowType implements Serializable {
    public int type;
    public int subtype;
    public String name;
}
