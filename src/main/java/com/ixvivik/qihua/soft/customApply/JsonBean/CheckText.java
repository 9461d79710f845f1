package com.ixvivik.qihua.soft.customApply.JsonBean;

import java.util.List;

/**
 * Attributes of a choice component (type 3 单选, type 4 多选): the title, hint, whether a choice
 * is required and the option labels, e.g. {"title":"类型","option":["事假","病假"]}.
 */
public class CheckText {
    private String title;
    private String placeholder;
    private boolean required;
    private List<String> option;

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

    public List<String> getOption() {
        return option;
    }

    public void setOption(List<String> option) {
        this.option = option;
    }

    @Override
    public String toString() {
        return "CheckText{title=" + title + ", placeholder=" + placeholder + ", required=" + required
                + ", option=" + option + "}";
    }
}
