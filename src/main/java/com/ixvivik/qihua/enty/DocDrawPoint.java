/*
 * Serializable point of a document annotation.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 文档标注点 (相对坐标 0..1)
 */
public class DocDrawPoint implements Serializable {
    public float x;
    public float y;

    /**
     * The values are stored as given; nothing here checks that they lie in 0..1.
     */
    public DocDrawPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
