package com.ixvivik.qihua.soft.customApply.JsonBean;

import java.util.List;

/**
 * Attributes of the urgency component (type 12). Each option is [label, flag]; the flag "true"
 * marks the option as urgent, e.g. [["普通","false"],["紧急","true"]].
 */
public class Emergency {
    private String title;
    private boolean required;
    private List<List<String>> option;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public List<List<String>> getOption() {
        return option;
    }

    public void setOption(List<List<String>> option) {
        this.option = option;
    }

    @Override
    public String toString() {
        return "Emergency{title=" + title + ", required=" + required + ", option=" + option + "}";
    }
}
