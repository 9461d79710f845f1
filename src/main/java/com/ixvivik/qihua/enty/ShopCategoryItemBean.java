/*
 * Read-only holder for a category's name and icon.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 下拉分类项 (名称和图标), 字段名与服务端 JSON 一致
 */
public class ShopCategoryItemBean implements Serializable {
    /**
     * No setters or constructor are declared, so both fields stay null unless something writes
     * them reflectively.
     */
    private String mallclassification_img;
    private String mallclassification_name;

    public String getMallclassification_img() {
        return mallclassification_img;
    }

    public String getMallclassification_name() {
        return mallclassification_name;
    }
}
