package com.ixvivik.qihua.utils.popuWindowUtil;

/**
 * 弹框列表的一项：可选的图标资源和标题。
 */
public class PopuItemDataEntity {
    private Integer icon;
    private String title;

    /**
     * @param icon  图标资源 id，为 null 时不显示图标
     * @param title 标题
     */
    public PopuItemDataEntity(Integer icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public Integer getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
