package com.ixvivik.qihua.soft.customApply.JsonBean;

/**
 * Attributes of a start/end time component (type 8): title labels the start, title2 the end.
 * autoCompute shows the length of the interval.
 */
public class TimeInterval extends Time {
    private String title2;
    private boolean autoCompute;

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public boolean isAutoCompute() {
        return autoCompute;
    }

    public void setAutoCompute(boolean autoCompute) {
        this.autoCompute = autoCompute;
    }

    @Override
    public String toString() {
        return "TimeInterval{" + super.toString() + ", title2=" + title2 + ", autoCompute=" + autoCompute + "}";
    }
}
