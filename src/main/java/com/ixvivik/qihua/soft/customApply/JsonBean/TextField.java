package com.ixvivik.qihua.soft.customApply.JsonBean;

/**
 * Attributes of a text field component (types 1 单行文本, 2 多行文本, 5 数字), parsed from the
 * component's descinfo JSON by Gson. max 0 means no length limit.
 */
public class TextField {
    private String title;
    private String placeholder;
    private boolean required;
    private int max;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    @Override
    public String toString() {
        return "TextField{title=" + title + ", placeholder=" + placeholder + ", required=" + required
                + ", max=" + max + "}";
    }
}
