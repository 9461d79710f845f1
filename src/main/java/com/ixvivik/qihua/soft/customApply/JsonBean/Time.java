package com.ixvivik.qihua.soft.customApply.JsonBean;

/**
 * Attributes of a date/time component (type 7). dateFormat is one of "年-月-日 时:分", "年-月-日",
 * "年-月" or "时:分"; systemTime fills the field with the current time.
 */
public class Time {
    private String title;
    private String placeholder;
    private boolean required;
    private String dateFormat = "年-月-日 时:分";
    private boolean systemTime;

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

    /**
     * Never null: a missing key keeps the full date-and-time format.
     */
    public String getDateFormat() {
        return dateFormat == null ? "年-月-日 时:分" : dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public boolean isSystemTime() {
        return systemTime;
    }

    public void setSystemTime(boolean systemTime) {
        this.systemTime = systemTime;
    }

    @Override
    public String toString() {
        return "Time{title=" + title + ", placeholder=" + placeholder + ", required=" + required
                + ", dateFormat=" + dateFormat + ", systemTime=" + systemTime + "}";
    }
}
