package com.ixvivik.qihua.soft.customApply.JsonBean;

/**
 * Attributes of an explanation text component (type 10): the caption, an optional link opened in
 * a web page, and whether the text is shown on the form.
 */
public class ExplainText {
    private String caption;
    private String linkUrl;
    private boolean isShow;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public boolean isIsShow() {
        return isShow;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    @Override
    public String toString() {
        return "ExplainText{caption=" + caption + ", linkUrl=" + linkUrl + ", isShow=" + isShow + "}";
    }
}
