/*
 * Holder for one meeting type's ID and name.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 会议类型 (qihua_confnoticetype)
 */
public class ConfNoticeType implements Serializable {
    public int typeId;
    public String typeName;
}
